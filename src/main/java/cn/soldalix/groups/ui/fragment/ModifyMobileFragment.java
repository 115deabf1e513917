/*
 * Changes a user's mobile number: the inherited mobile screen collects the new number and a
 * verification code, and this class sends them to the server and returns the number. The code
 * button checks the number before asking for a code. checkVerifyCode stores the number in mobile
 * and sends the update through UserManager. For request 6, handleResponse finishes with the stored
 * number under "text" when the result code is 1, and otherwise shows the response message.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.UserInfo2;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckPhoneEditText;

@FragmentName("ModifyMobileFragment")
public class ModifyMobileFragment extends InputMobileFragment {
    private String groupId;
    private String mobile;
    @Override
    protected void setupTitle(View root, String title) {
        TextView mTitleView = (TextView) root.findViewById(R.id.title_text);
        mTitleView.setText(StringUtils.safeText(title));
        // A null title is passed through StringUtils.safeText. The OK button uses this fragment as
        // its listener, so its clicks reach onClick and from there the base class.
        UIAction.setRightTitleImageButton(root, R.drawable.ic_ok, this);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return ;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 6:
                BaseResp2 resp = (BaseResp2) response.getData();
                // Only a non-null response whose code equals 1 counts as success; the number
                // returned is the one checkVerifyCode saved in mobile.
                if (resp != null && resp.getCode()==(1)) {
                    Intent intent = new Intent();
                    intent.putExtra("text", mobile);
                    finishWithResult(intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // group_id is read here and later parsed as a number in checkVerifyCode.
        groupId = bundle.getString("group_id");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn){
            if (mobileEdit == null) {
                return;
            }

            String phone = mobileEdit.getText().toString().trim();
            if (StringUtils.isBlank(phone)) {
                showToastText(R.string.register_input_mobile_hint_mobile_num);
            } else if (CheckPhoneEditText.checkPhoneNumber(getAppContext(), phone) && canRequestVerifyCode()) {
                GetVerifyCodeButton verifyCodeButton = (GetVerifyCodeButton) view;
                verifyCodeButton.requestVerifyCode(phone);
                codeEdit.requestFocus();
                codeEdit.setSelection(codeEdit.length());
            }
        } else {
            super.onClick(view);
        }

    }

    @Override
    public boolean showsMobileInput() {
        // The new number is typed on this screen, so the number row is shown.
        return true;
    }

    @Override
    public void checkVerifyCode(String phone, String verifyCode) {
        mobile= phone;
        UserInfoWrapper userInfoWrapper = new UserInfoWrapper();
        UserInfoWrapper.UserDetail userDetail = new UserInfoWrapper.UserDetail();
        // groupId must hold a decimal number: Long.parseLong throws NumberFormatException for
        // anything else, including null.
        userDetail.setId(Long.parseLong(groupId));
        userDetail.setMobile(mobile);
        userDetail.setValidateCode(verifyCode);
        userDetail.setStatus("1");
        userInfoWrapper.setUser(userDetail);

        initHandler();
        UserInfo2 userInfo = new UserInfo2();
        userInfo.setUserId(groupId);
        userInfo.setMobile(mobile);
        new UserManager(getActivity()).requestRegisterWithData(userInfoWrapper, userInfo, new WeakRefResponseListener(this));

    }
}
