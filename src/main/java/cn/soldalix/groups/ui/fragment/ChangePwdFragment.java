/*
 * Changes a password in one of two modes, which onCreate picks from the arguments. In the normal
 * mode the user types the old password and the logged-in account name is used. In the
 * initial-password mode the account name, old password and token all come from the arguments, and
 * a tip header replaces the old-password field. Submitting validates the fields, may first route
 * through an SMS confirmation screen, and then sends the change request. The response handler
 * either finishes with RESULT_OK or logs the user out to the login page.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SmsConfirm;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

/**
 * 修改密码
 */
@FragmentName("ChangePwdFragment")
public class ChangePwdFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * True only when both account_name and token arrive as non-empty arguments. It selects the
     * title, the layout, the hints, the submit path and the post-success behaviour.
     */
    private boolean isInitialPwd;
    private EditText oldPwdView;
    private EditText newPwdView;
    private EditText confirmPwdView;
    private String accountName;
    private String oldPwd;
    /**
     * Only sent with the request in initial mode; the normal mode passes null instead.
     */
    private String token;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn:
                submitByMode();
                break;
        }
    }

    /**
     * Both submit paths validate the input again on every click, so a half-filled form only
     * produces a toast.
     */
    private void submitByMode() {
        if (!isInitialPwd) {
            submitPwdChange();
        } else {
            submitInitialPwd();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            accountName = data.getString("account_name");
            oldPwd = data.getString("old_pwd");
            token = data.getString("token");

            // 如果accountName不空且token不空认为是初始化密码
            if (!StringUtils.isEmpty(accountName) && !StringUtils.isEmpty(token)) {
                isInitialPwd = true;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, isInitialPwd ? R.string.change_initial_pwd_title : R.string.change_pwd_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        View layout;

        // In normal mode the old-password field is inflated from its stub. Otherwise oldPwdView
        // stays null, which is why only submitPwdChange checks it.
        if (!isInitialPwd) {
            layout = ((ViewStub) view.findViewById(R.id.old_pwd_stub)).inflate();
            oldPwdView = (EditText) layout.findViewById(R.id.text);
            oldPwdView.setHint(R.string.change_pwd_hint_old_pwd);
            oldPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            UIAction.setBackgroundResourceKeepPadding(layout, R.drawable.bg_input_line_divider);
        } else {
            RelativeLayout window = (RelativeLayout) view.findViewById(R.id.window);
            layout = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, window, false);
            final TextView textView = (TextView) layout.findViewById(R.id.section_title);
            textView.setText(R.string.change_initial_pwd_tip);

            // Gives the header the id R.id.old_pwd, so RelativeLayout rules in the window that
            // name that id resolve to this header.
            layout.setId(R.id.old_pwd);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
            // Index 1 places the header directly after the window's first child, and the BELOW
            // rule anchors it under the title bar.
            window.addView(layout, 1, layoutParams);
        }

        layout = view.findViewById(R.id.new_pwd);
        newPwdView = (EditText) layout.findViewById(R.id.text);
        newPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        UIAction.setBackgroundResourceKeepPadding(layout, R.drawable.bg_input_line_divider);

        layout = view.findViewById(R.id.confirm_new_pwd);
        confirmPwdView = (EditText) layout.findViewById(R.id.text);
        confirmPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The confirm row gets the background without a divider because it is the last input row.
        UIAction.setBackgroundResourceKeepPadding(layout, R.drawable.bg_input_line_divider_none);

        if (!isInitialPwd) {
            newPwdView.setHint(R.string.change_pwd_hint_new_pwd);
            confirmPwdView.setHint(R.string.change_pwd_hint_confirm_new_pwd);
        }else {
            newPwdView.setHint(R.string.change_initial_pwd_hint_new_pwd);
            confirmPwdView.setHint(R.string.change_initial_pwd_hint_confirm_new_pwd);
        }
    }

    /**
     * 提交初始密码的修改
     */
    private void submitInitialPwd() {
        // The fields are assigned in onViewCreated, so a click that arrives before the view exists
        // does nothing.
        if (newPwdView == null || confirmPwdView == null) {
            return;
        }

        // Input is trimmed, so a password made only of spaces counts as empty, and leading or
        // trailing spaces are never sent.
        String newPwd = newPwdView.getText().toString().trim();
        if (StringUtils.isEmpty(newPwd)) {
            showToastText(R.string.change_initial_pwd_hint_new_pwd);
            return;
        }

        String confirmNewPwd = confirmPwdView.getText().toString().trim();
        if (StringUtils.isEmpty(confirmNewPwd)) {
            showToastText(R.string.change_initial_pwd_hint_confirm_new_pwd);
            return;
        }

        // The comparison is exact and case-sensitive, made after trimming; for example, "abc" and
        // "abc " match, but "abc" and "ABC" do not.
        if (!newPwd.equals(confirmNewPwd)) {
            showToastText(R.string.change_pwd_err_new_pwd_not_equals);
            return;
        }
        UiUtils.hideSoftInput(getActivity(), getView());

        // When the SMS interval has expired, nothing is sent yet; confirmSmsThenSubmit re-enters
        // this method after a successful confirmation, and the same checks run again.
        if (UserPreferences.isSmsIntervalExpired(getCurrentUserId())) {
            confirmSmsThenSubmit();
            return;
        }

        // The handler has to exist before the request starts so that the WeakRefResponseListener
        // can deliver the reply to handleResponse.
        initHandler();
        new UserManager(getActivity().getApplicationContext()).changePassword
                (accountName, oldPwd, newPwd, token, new WeakRefResponseListener(this));
        // The loading dialog stays up until handleResponse dismisses it on the matching request
        // id.
        showLoadingRes(R.string.submitting_data, false);
    }

    /**
     * 校验旧密码和新密码后提交修改
     */
    private void submitPwdChange() {
        if (oldPwdView == null || newPwdView == null || confirmPwdView == null) {
            return;
        }

        // This local shadows the oldPwd field, so normal mode sends what the user typed, not any
        // argument value.
        String oldPwd = oldPwdView.getText().toString().trim();
        if (StringUtils.isEmpty(oldPwd)) {
            showToastText(R.string.change_pwd_hint_old_pwd);
            return;
        }

        String newPwd = newPwdView.getText().toString().trim();
        if (StringUtils.isEmpty(newPwd)) {
            showToastText(R.string.change_pwd_hint_new_pwd);
            return;
        }

        String confirmNewPwd = confirmPwdView.getText().toString().trim();
        if (StringUtils.isEmpty(confirmNewPwd)) {
            showToastText(R.string.change_pwd_hint_confirm_new_pwd);
            return;
        }

        if (!newPwd.equals(confirmNewPwd)) {
            showToastText(R.string.change_pwd_err_new_pwd_not_equals);
            return;
        }
        UiUtils.hideSoftInput(getActivity(), getView());

        if (UserPreferences.isSmsIntervalExpired(getCurrentUserId())) {
            confirmSmsThenSubmit();
            return;
        }

        initHandler();
        new UserManager(getActivity().getApplicationContext()).changePassword
                (UserInfo.getInstance().getLoginAccountName(), oldPwd, newPwd, null, new WeakRefResponseListener(this));
        showLoadingRes(R.string.submitting_data, false);
    }

    /**
     * 短信验证的请求码
     */
    private static final int REQUEST_SMS_CALLBACK = 0xE001;

    /**
     * send sms rcode and then submit
     * 发送sms验证码并且提交
     */
    private void confirmSmsThenSubmit() {
        // The SMS screen receives accountName under the "text" extra.
        Intent intent = new Intent(getActivity(), SmsConfirm.class);
        intent.putExtra("text", accountName);
        startActivityWithCallback(intent, REQUEST_SMS_CALLBACK, new ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // Any result other than RESULT_OK, such as the user backing out, abandons the
                // submission.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (requestCode == REQUEST_SMS_CALLBACK) {
                    // The submit reruns only when the returned intent carries a true boolean
                    // "text" extra, and it follows the same mode switch as submitByMode.
                    if (data.getBooleanExtra("text", false)) {
                        if (!isInitialPwd) {
                            submitPwdChange();
                        } else {
                            submitInitialPwd();
                        }
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_pwd, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached; without this guard getActivity()
        // below could be null.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 5:
                dismissLoading();
                BaseResp2 data = (BaseResp2) response.getData();
                // A code of 1 means success. Any other code, or missing data, shows the server's
                // message and leaves the form as it is.
                if (data != null && data.getCode() == 1) {
                    showToastRes(R.string.change_pwd_successful);
                    if (isInitialPwd) {
                        // In initial mode the caller receives RESULT_OK, and this screen closes
                        // without logging anyone out.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        // In normal mode the session is cleared, the login page is opened, and a
                        // local broadcast asks open activities to close, so the user has to sign
                        // in with the new password.
                        UserManager.logout(getActivity());
                        Utility.resetAllIllegalStates(getActivity());
                        startActivity(MGApp.getInstance().getLoginPageIntent(getActivity(), true));
                        // 发送广播关闭所有的Activity
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("cn.soldalix.school.action.FINISH_ACTIVITIES"));
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
        }
    }
}
