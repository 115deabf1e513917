package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The result of paying for an app, opened from the payment notice of an official account. An
 * empty order means that nothing was paid.
 */
@FragmentName("AppPayResultFragment")
public class AppPayResultFragment extends BaseFragment2 implements View.OnClickListener {

    public static Intent createIntent(Context context, String orderId, String businessCategoryId) {
        return NormalActivity.createIntent(context, AppPayResultFragment.class)
                .putExtra("order_id", orderId)
                .putExtra("business_category_id", businessCategoryId);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_pay_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.app_pay_result_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        Bundle args = getArguments();
        String orderId = args == null ? null : args.getString("order_id");
        ((TextView) view.findViewById(R.id.pay_tip)).setText(StringUtils.isEmpty(orderId)
                ? getString(R.string.app_pay_result_unpaid)
                : getString(R.string.app_pay_result_order_fmt, orderId));
        view.findViewById(R.id.pay_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getActivity().onBackPressed();
    }
}
