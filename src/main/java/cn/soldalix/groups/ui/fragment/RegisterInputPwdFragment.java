/*
 * Takes over from the parent password screen once a password is submitted. It registers the mobile
 * number and verification code passed in the arguments, and on success logs in with the same
 * credentials. After the login response it finishes the hosting activity, first opening the login
 * page intent if login succeeded. Flags guard against sending the register or login request twice.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

/**
 * 注册时，输入密码.
 */
@FragmentName("RegisterInputPwdFragment")
public class RegisterInputPwdFragment extends InputPwdFragment {

    /**
     * Cleared when the register response arrives, so a failed registration can be retried.
     */
    private boolean registering;
    /**
     * Never cleared in this class, so each instance sends at most one login request.
     */
    private boolean loggingIn;
    private String mobileNum;
    private String verifyCode;

    /**
     * The mobile number and verification code travel in the arguments and are read back in
     * onCreate.
     */
    public static RegisterInputPwdFragment newInstance(String mobileNum, String verifyCode) {
        Bundle args = new Bundle(2);
        args.putString("mobile_num", mobileNum);
        args.putString("verify_code", verifyCode);
        RegisterInputPwdFragment fragment = new RegisterInputPwdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mobileNum = args.getString("mobile_num");
            verifyCode = args.getString("verify_code");
        }
    }

    @Override
    protected synchronized void submitPassword(String password) {
        if (registering) {
            return;
        }
        registering = true;
        UiUtils.hideSoftInput(getActivity(), getView());
        initHandler();
        UserManager um = new UserManager(getActivity().getApplicationContext());
        um.register(mobileNum, verifyCode, password, null, new WeakRefResponseListener(this));
        showLoadingRes(R.string.register_registering, false);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // The indicator is dismissed for every response; the login step shows its own indicator
        // again.
        dismissLoading();
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // Register result. The login uses the mobile number and password stored in the request
            // data, so it matches what was sent in the registration.
            case 1: {
                registering = false;
                BaseResponse resp = (BaseResponse) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showToastRes(R.string.register_successful);
                    // 成功，自动登录.
                    UserManager.ModifyUserData data = ((UserManager.ModifyUserData) r.getData());
                    registerAndLogin(data.getMobileNum(), data.getPassword());
                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
            }
            break;
            // Login result: both success and failure finish the activity, and only success opens
            // the login page intent first.
            case 2: {
                BaseResponse resp = (BaseResponse) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = MGApp.getInstance().getLoginPageIntent(getActivity(), true);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    // 登录失败
                    UIAction.handleResponseError(this, getActivity(), response, R.string.login_err_login_error);
                    getActivity().finish();
                }
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Runs only after a successful registration; the loggingIn flag prevents a second login
     * request.
     */
    private synchronized void registerAndLogin(String mobileNum, String password) {
        if (loggingIn) {
            return;
        }
        loggingIn = true;
        UserManager um = new UserManager(getActivity().getApplicationContext());
        um.login(mobileNum
                , password, 0, true, new WeakRefResponseListener(this));
        showLoadingRes(R.string.login_logining, false);
    }
}
