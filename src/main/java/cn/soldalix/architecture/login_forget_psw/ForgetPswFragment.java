/*
 * Sets a new password on the account being recovered. The verify code can arrive as a number or as
 * text: the first newInstance stores only the parsed long, and the second also keeps the original
 * text. submitPassword sends that text first and falls back to the long. The request carries the
 * phone and the new password in a PasswordReset, with the code and the student number passed
 * beside it. When the reply has code 1, the user is sent to log in.
 */
package cn.soldalix.architecture.login_forget_psw;

import cn.soldalix.groups.utils.StringUtils;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.PasswordReset;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.fragment.InputPwdFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The last step of a forgotten password: a new password, entered twice, replaces the old one of
 * the account that the picture and SMS codes verified (by phone, or by student number).
 */
@FragmentName("ForgetPswFragment")
public class ForgetPswFragment extends InputPwdFragment {

    /**
     * This is null when the arguments held no "verify_code", which newInstance leaves out when the
     * code is null.
     */
    private Long verifyCode;
    private String studentNo;
    private String phone;

    public static ForgetPswFragment newInstance(Long verifyCode, String studentNo, String phone) {
        ForgetPswFragment fragment = new ForgetPswFragment();
        Bundle args = new Bundle();
        if (verifyCode != null) {
            args.putLong("verify_code", verifyCode);
        }
        args.putString("student_no", studentNo);
        args.putString("phone", phone);
        fragment.setArguments(args);
        return fragment;
    }

    /** The reset step after the SMS code check (InputMobileFragment, next step 1). */
    public static ForgetPswFragment newInstance(String phone, String verifyCode, String title, String studentNo) {
        // An empty code becomes null. Long.valueOf throws NumberFormatException on a code that is
        // not numeric, so such a code fails here.
        ForgetPswFragment fragment = newInstance(StringUtils.isEmpty(verifyCode) ? null : Long.valueOf(verifyCode),
                studentNo, phone);
        fragment.getArguments().putString("title", title);
        // The text is kept as given because the long drops leading zeros: a code typed as "0123"
        // would be sent as 123 from the long alone.
        fragment.getArguments().putString("verify_code_text", verifyCode);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // containsKey tells "no code" apart from a code of 0, since getLong returns 0 for
            // both.
            verifyCode = args.containsKey("verify_code") ? args.getLong("verify_code") : null;
            studentNo = args.getString("student_no");
            phone = args.getString("phone");
        }
    }

    @Override
    protected String getStepTitle() {
        // A title passed through the second newInstance overrides the default, and a null or empty
        // one falls back to the forget-password title.
        String title = getArguments() != null ? getArguments().getString("title") : null;
        if (!StringUtils.isEmpty(title)) {
            return title;
        }
        return getString(R.string.forget_pwd_title);
    }

    @Override
    protected void submitPassword(String pwd) {
        PasswordReset reset = new PasswordReset();
        PasswordReset.ValidateInfo info = reset.new ValidateInfo();
        info.setMobile(phone);
        info.setNewPwd(pwd);
        reset.setValidate(info);
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        String codeText = getArguments() != null ? getArguments().getString("verify_code_text") : null;
        if (StringUtils.isEmpty(codeText)) {
            codeText = verifyCode != null ? String.valueOf(verifyCode) : null;
        }
        new UserManager(getAppContext()).resetPassword(reset, codeText,
                studentNo, new WeakRefResponseListener(this));
    }

    /**
     * A reset password sends the user to log in with it.
     */
    @Override
    protected void handleResponse(Response response) {
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // Only code 1 counts as success. A null body or any other code shows the response's error
        // and keeps the user on this step to try again.
        if (resp != null && resp.getCode() == 1) {
            showToastText(R.string.forget_pwd_success);
            startActivity(Login.createBaseIntent(getActivity()));
            finishSelf();
        } else {
            showResponseError(response);
        }
    }
}
