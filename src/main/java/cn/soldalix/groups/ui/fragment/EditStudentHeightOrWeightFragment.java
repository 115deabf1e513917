/*
 * Lets the user enter a child's height or weight as a whole number and saves it to the server. The
 * intent extras decide which of the two is edited (mSubmitType 1 means height), plus the hint, the
 * starting text, the maximum digit count and the unit label. The right title button calls
 * submitValue, which stores the text in pendingValue and sends a user update. On success,
 * handleResponse returns pendingValue to the caller in the text extra.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

/***
 * 孩子身高体重输入界面
 */
@FragmentName("EditStudentHeightOrWeightFragment")
public class EditStudentHeightOrWeightFragment extends BaseFragment {

    /**
     * Used directly as the hint string, not as a resource id.
     */
    @SimpleAutowire(value = "action_type")
    private String mHintRes;

    @SimpleAutowire(value = "userId")
    private String mUserId;

    @SimpleAutowire(value = "category_name")
    private int mSubmitType;//1 height 2 weight

    @SimpleAutowire(value = "text")
    private String mValue;

    /**
     * Applied as a LengthFilter, so it caps how many digits can be typed.
     */
    @SimpleAutowire(value = "max_length")
    private int mMaxLength;

    /**
     * String resource id for the unit label; 0 leaves the label as the layout has it.
     */
    @SimpleAutowire("category_id")
    private int mUnitRes;

    private TextView unitView;
    private EditText valueEdit;
    private UserManager userManager;
    /**
     * The text being submitted, kept so it can be returned to the caller once the server accepts
     * it.
     */
    private String pendingValue;


    public static Intent newIntent(Context context,String hintRes,String userId,int selectorType, String value, int maxLength,int unitId) {
        Intent intent = BaseFragment.createIntent(context, EditStudentHeightOrWeightFragment.class);
        AutowireUtils.injectIntentExtras(intent, EditStudentHeightOrWeightFragment.class, hintRes,userId,selectorType,value,maxLength,unitId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.input_weight_height;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request id 10 is treated as the reply to submitValue; every other response goes to
        // the base class.
        if (response.getRequestInfo().getRequestId() != 10) {
            super.handleResponse(response);
        } else {
            dismissLoading();
            BaseResp2 data = (BaseResp2) response.getData();
            if (data != null && data.getCode() == 1) {
                Intent i = new Intent();
                i.putExtra("text", pendingValue);
                finishWithResult(i);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        }
    }

    @Override
    protected void onRightImageButtonClick(View view, int tag) {
        super.onRightImageButtonClick(view, tag);
        // An empty field shows a prompt naming weight when the type is 2, and height otherwise.
        if (StringUtils.isEmpty(valueEdit.getText().toString())) {
           if(mSubmitType == 2)
               showMessage(getFormattedString(R.string.hint_input_what, R.string.band_weight));
           else
               showMessage(getFormattedString(R.string.hint_input_what, R.string.band_height));
            return;
        }

        submitValue(valueEdit.getText().toString());
    }

    /**
     * Builds a user detail with the id parsed from mUserId (when present), status "1" and either
     * height or weight, then sends it with the current user id.
     */
    protected void submitValue(String value){
        this.pendingValue = value;
        UserInfoWrapper wrapper = new UserInfoWrapper();
        UserInfoWrapper.UserDetail detail = new UserInfoWrapper.UserDetail();
        if(!StringUtils.isEmpty(mUserId))
            detail.setId(Long.parseLong(mUserId));
        if(StringUtils.isEmpty(value)){
            showToastText(R.string.weight_height_not_null_hint);
            return;
        }
        // A value too large for an int fails to parse, for example eleven digits when the maximum
        // length allows them. In that case both height and weight are set to 0, the error is
        // logged, and the request is still sent.
        try {
            if(1 == mSubmitType){
                detail.height = Integer.parseInt(value);
            }else {
                detail.weight = Integer.parseInt(value);
            }
        }catch (Exception ex){
            detail.height = 0;
            detail.weight = 0;
            FileLogger.error("EditStudentHeightOrWeightFragment","parse weight or heiht error");
        }
        detail.setStatus("1");
        wrapper.setUser(detail);
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        // The UserManager is created on the first submit and reused for later ones.
        if(userManager == null){
            userManager = new UserManager(getActivity());
        }
        userManager.requestRegisterWithString(wrapper, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(mSubmitType == 1)
            UIAction.setTitleText(this, R.string.band_height);
        else
            UIAction.setTitleText(this, R.string.band_weight);

        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        valueEdit = (EditText) view.findViewById(R.id.value);
        // Number input only, so the typed text is digits without a sign or a decimal point.
        valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(mMaxLength);
        valueEdit.setFilters(filters);
        if(!StringUtils.isEmpty(mHintRes))
            valueEdit.setHint(mHintRes);
        if(!StringUtils.isEmpty(mValue))
            valueEdit.setText(mValue);
        unitView = (TextView)view.findViewById(R.id.key);
        if(mUnitRes != 0)
            unitView.setText(mUnitRes);
    }
}
