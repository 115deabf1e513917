/*
 * Shows the screen that confirms a finished payment. The caller packs the payer's name and a
 * remark into an Intent, and onCreate reads them back from the arguments. onViewCreated binds the
 * views and sets the title, and onActivityCreated fills the two text views. Tapping the confirm
 * button calls finishWithResult with an empty Intent, and other clicks go to the base class.
 */
package app.publish.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.huawei.hms.R;

@FragmentName("PaySuccessFragment")
public class PaySuccessFragment extends BaseFragment {

    private String userName;
    private String remark;

    protected TextView payObjView;
    protected TextView priceView;
    protected Button confirmButton;

    /**
     * The keys "userName" and "remark" must match the ones onCreate reads. PaymentDetailFragment
     * passes the per-capita amount as the remark, so 12.5 arrives as the text "12.5".
     */
    public static Intent newIntent(Context context, String userName, String remark) {
        Intent intent = BaseFragment.createIntent(context, PaySuccessFragment.class);
        intent.putExtra("userName", userName);
        intent.putExtra("remark", remark);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        return cn.soldalix.groups.R.layout.pay_success_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        showTitle(cn.soldalix.groups.R.string.payment_pay_success);
    }

    private void initViews(View view){
        ImageView circleView = (ImageView) view.findViewById(R.id.icon);
        priceView = (TextView) view.findViewById(cn.soldalix.groups.R.id.price);
        payObjView = (TextView) view.findViewById(cn.soldalix.groups.R.id.pay_obj);
        confirmButton = (Button) view.findViewById(cn.soldalix.groups.R.id.button);
        // The fragment itself is the listener, so onClick must keep checking this button's id.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Android runs this after onCreate, so userName and remark are already filled. A null
        // remark is turned into an empty string before formatting, but userName goes into the
        // format as it is.
        payObjView.setText(getString(cn.soldalix.groups.R.string.payment_obj, userName));
        priceView.setText(getString(cn.soldalix.groups.R.string.food_unpaid_price_fmt, StringUtils.nullToEmpty(remark)));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cn.soldalix.groups.R.id.button){
            // The empty Intent only signals that the screen is done; the caller gets no data back.
            finishWithResult(new Intent());
        }else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        userName = bundle.getString("userName");
        remark = bundle.getString("remark");
    }
}
