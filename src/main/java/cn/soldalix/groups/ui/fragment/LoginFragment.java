/*
 * Runs the login screen: onViewCreated builds the form, the two tabs switch between SMS-code and
 * password modes, and doLogin checks the input and sends the request through UserManager with a
 * weak-reference listener. Replies come back to handleResponse by request id, which leads to a
 * forced password change, a repeated-error dialog, a captcha requirement, third-party account
 * binding, region choice, or entry into the app. Screens started for a result report back through
 * onActivityResult, and several paths end in completeLogin or handleErrorResponse, which open the
 * main screen and finish the host activity. The flags isLoggingIn and needCaptcha, loginErrorCount
 * and the QQ accessToken are state shared by these callbacks.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.third_login.BindingThirdPartAcctFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.TokenResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.ForgetPwd;
import cn.soldalix.groups.ui.LoginQRCode;
import cn.soldalix.groups.ui.OVStart;
import cn.soldalix.groups.ui.Register;
import cn.soldalix.groups.ui.SwipeCaptchaConfirm;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.DeviceUtils;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.ui.comm_view.CheckPhoneEditText;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
@FragmentName("LoginFragment")
public class LoginFragment extends BaseFragment2 implements View.OnClickListener,
        TextView.OnEditorActionListener, View.OnTouchListener {
    /**
     * Time of the last logo tap, used to detect a quick double tap; being static, it is shared by
     * every instance of this fragment.
     */
    private static long lastLogoClickTime;
    /**
     * Helper for WeChat and QQ login, set in onActivityCreated from the application context and
     * released in onDestroyView.
     */
    private ShareLoginHelper thirdPartyLogin;

    protected EditText accountEdit;

    protected EditText passwordEdit;

    protected Button loginButton;

    protected TextView forgetPwdText;

    private TextView loginWithCodeText;

    private TextView scanLoginText;

    protected CheckBox agreementCheck;

    /**
     * Mirrors the agreement checkbox; checkAgreement blocks password, SMS, WeChat and QQ login
     * while it is false.
     */
    protected boolean isAgreed;

    /**
     * Also holds the kick-out notice built by showKickedDialog, so onDestroyView dismisses that
     * dialog too.
     */
    private AlertDialogExt progressDialog;
    // 登录出错的次数
    private int loginErrorCount;
    /**
     * Reset-password prompt, created once when login errors pile up and reused on later errors.
     */
    private AlertDialogExt errorDialog;
    private UserManager userManager;
    /**
     * Guards against overlapping login requests: doLogin sets it just before sending and returns
     * early while it is true, and the failure and hand-off branches of handleResponse clear it.
     */
    private boolean isLoggingIn;
    /**
     * Set when the server asks for a human check (code 132 or token error "132"); while true, the
     * login button and IME Done open the swipe captcha instead of logging in, and a completed
     * login clears it.
     */
    private boolean needCaptcha;

    /**
     * QQ access token from the last successful QQ authorisation; handleResponse passes it as the
     * "search_keyword" extra when it opens the QQ binding screen.
     */
    private String accessToken;

    /**
     * 显示踢出提醒对话框
     */
    private void showKickedDialog() {
        // The dialog needs a live activity; this method runs from a posted Runnable, so the
        // fragment may already be detached when it executes.
        if (!isAdded()) {
            return;
        }
        // An empty message means there was no kick-out, and then no dialog is shown.
        String message = AppPreferences.getKickOutMessage(getActivity());
        if (!StringUtils.isEmpty(message)) {
            progressDialog = UIAction.createCustomDialog(getActivity());
            // The dialog cannot be cancelled, so the OK button is the only way it closes.
            UIAction.setDialogNonCancelable(progressDialog);
            progressDialog.setTitle(R.string.tip);
            progressDialog.setMessage(message);
            progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The message is cleared only when the user confirms, so it shows
                            // again on each login screen until it has been acknowledged.
                            AppPreferences.clearKickOutMessage(getActivity());
                        }
                    });
            progressDialog.show();
        }
    }

    /**监测网络是否有效*/
    private boolean checkNetwork() {
        // Shows a toast and returns false when there is no network; onActivityCreated calls it
        // only for that warning, while doLogin uses the result to stop.
        boolean netIsWorking = Utility.isNetworkAvailable(getActivity());
        if (!netIsWorking) {
            showToast(R.string.network_broken_should_check);
            return false;
        }
        return true;
    }

    /** 检查协议是否同意 */
    private boolean checkAgreement() {
        // Returns true at once when agreed; otherwise it asks the user to tick the agreement and
        // returns false.
        if (isAgreed) {
            return true;
        }
        showToastRes(R.string.please_select_agreenment);
        return false;
    }

    /**
     * Builds a display string from the installed versionName through the version title format; if
     * the package lookup fails it returns "", and the logo handler then shows no toast.
     */
    private String getAppVersionName() {
        Activity activity = getActivity();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            return getString(R.string.settings_version_title_format, pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Puts the cursor after any existing text in both fields, for example after
     * fillLastAccountName has filled in the account.
     */
    private void moveCursorsToEnd() {
        accountEdit.setSelection(accountEdit.length());
        passwordEdit.setSelection(passwordEdit.length());
    }

    private void startCaptchaConfirm() {
        // Request code 4; onActivityResult runs doLogin again only when the result carries a true
        // boolean "text" extra.
        Intent captchaConfirm = new Intent(getActivity(), SwipeCaptchaConfirm.class);
        startActivityForResult(captchaConfirm, 4);
    }

    /**
     * The back button shows when the launch intent has IS_FROM_VINK or an earlier launch stored
     * the start-from-other-app flag; that flag is saved again here and cleared when back or the
     * title is tapped.
     */
    private void setupBackButton(View view) {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        if ((intent != null && intent.hasExtra("IS_FROM_VINK"))
                || AppPreferences.isStartFromOtherApp()) {
            View back = view.findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
            AppPreferences.saveStartFromOtherApp(true);
        }
    }

    /**
     * Gets the main-screen intent from the application object; the boolean argument is passed as
     * false in every call here.
     */
    private void startMainActivity() {
        Intent intent = MGApp.getInstance().getMainActivityIntent(getActivity(), false);
        startActivity(intent);
    }

    /**
     * With the message flag off, the user types from the login reply are stored before the main
     * screen opens; otherwise the main screen opens directly.
     */
    private void enterAfterLogin(Response response) {
        if (CommUtils.isMessageFlagOff()) {
            saveUserTypesAndEnter(response);
        } else {
            startMainActivity();
        }
    }

    private void saveUserTypesAndEnter(Response response) {
        // Assumes the reply data is a LoginResp; completeLogin, handleErrorResponse and region
        // selection all pass one.
        LoginResp loginResp = (LoginResp) response.getData();

        List<String> userTypes = loginResp.getUserTypes();
        // The type list is stored as JSON only when it is non-empty, so an empty reply leaves any
        // earlier stored value unchanged.
        if (Utility.isCollectionNotEmpty(userTypes)) {
            UserPreferences.setStringPref("user_types", JsonUtils.getGson().toJson(userTypes));
        }
        boolean isTeacher = false;
        boolean isAdmin = false;
        // Scans every type: one sub-type-two entry marks a teacher, and a type-three or type-four
        // entry marks an admin. For example, a user with only an admin type gets "3" below.
        if (Utility.isCollectionNotEmpty(userTypes)) {
            for (String s : userTypes) {
                if (CommUtils.isSubTypeTwo(s)) {
                    isTeacher = true;
                }
                if (CommUtils.isTypeThree(s) || CommUtils.isTypeFour(s)) {
                    isAdmin = true;
                }
            }
        }
        // "2" when a teacher type is present, otherwise "3"
        String using = "2";
        if(isTeacher && isAdmin) {
            using = "2";
        } else if(isTeacher) {
            using = "2";
        } else {
            using = "3";
        }
        UserPreferences.setStringPref("using_user_type", using);
        startMainActivity();
    }

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * True in SMS-code mode, where the second field holds a verification code rather than a
     * password; set by setLoginMode.
     */
    protected boolean isSmsLogin;

    /**
     * Verify-code button; its countdown starts when the server confirms that a code was sent.
     */
    private GetVerifyCodeButton verifyCodeButton;

    protected TextView loginWithCodeTab;
    protected TextView loginWithPwdTab;
    private View accountLayout;

    /**
     * Fills in the account saved from the last login and moves focus to the second field so the
     * user can type there at once; onActivityCreated calls it only on a fresh start for
     * non-visitors.
     */
    protected void fillLastAccountName() {
        String accountName = AppPreferences.getLastLoginAccountName(getActivity());
        if (!StringUtils.isEmpty(accountName)) {
            accountEdit.setText(accountName);
            passwordEdit.requestFocus();
        }
        moveCursorsToEnd();
    }

    /**显示域名配置对话框*/
    public void showDomainConfigDialog() {
        // Only in debug builds; in other builds the method does nothing.
        if (AppConfig.isDebugBuild) {
            final OptionsDialog dialog = OptionsDialog.create(getActivity());
            // Item 0 is a warning entry, and picking it does nothing (see the check below).
            dialog.addItem(0, "如不是开发人员，请不要设置。会导致一些意外！");
            dialog.addItem(1, "https://m.campus.example");
            dialog.addItem(2, "http://m.portal.example");
            dialog.addItem(3, "http://staging.agile.campus.example");
            dialog.addItem(4, "http://school.partner.example:9008");
            dialog.addItem(5, "http://dev.portal.example:7060");
            dialog.addItem(6, "https://m.partner-cn.example");
            dialog.addItem(7, "https://hd.portal.example:9008");
            dialog.addItem(8, "http://hd.portal.example:9008");
            dialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog d, OptionsDialog.OptionItem item) {
                    if (item.getId() == 0) {
                        // 如果是第一个提示项,不操作
                        return;
                    }
                    String text = (String) item.getText();
                    // Only a non-empty, valid URL is applied; it is saved to preferences and set
                    // as the API base URL at once, so later requests use the new host.
                    boolean notEmpty = StringUtils.isNotEmpty(text) && StringUtils.isValidUrl(text);
                    if (notEmpty) {
                        AppPreferences.saveDomainConfigUrl(text);
                        ApiUrls.setBaseUrl(text);
                        ToastUtil.showShort(getActivity(), R.string.action_successful);
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void finishWithResult(Intent data) {
        super.finishWithResult(data);
    }

    /**
     * 设置登录模式
     * @param isSmsMode 短信登录?
     */
    protected boolean setLoginMode(boolean isSmsMode) {
        // Switches the second field between SMS code and password: the verify-code button shows
        // only in SMS mode, the hints change, and the input type drops the password variation so a
        // code is shown in plain text. Always returns true.
        isSmsLogin = isSmsMode;
        verifyCodeButton.setVisibility(isSmsLogin ? View.VISIBLE : View.GONE);
        accountEdit.setHint(isSmsLogin ? R.string.login_hint_mobile : R.string.login_hint_account_name);
        passwordEdit.setHint(isSmsLogin ? R.string.login_hint_sms : R.string.login_hint_password);
        if (isSmsLogin) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts every creation in SMS-code mode by running the code tab's click handler, which
        // onViewCreated has already wired; that handler also clears the second field.
        loginWithCodeTab.performClick();
        // On recreation the saved state holds the field text instead, and visitors do not get the
        // last account filled in.
        if (savedInstanceState == null && !UserInfo.getInstance().visitor) {
            fillLastAccountName();
        }

        checkNetwork();
        if (!UserInfo.getInstance().visitor) {
            // For non-visitors, the cached login info is cleared and the kick-out notice is posted
            // to the main looper, so it shows after the current setup has finished.
            UserManager.clearCacheLoginInfo();
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showKickedDialog();
                }
            });
        }

        initHandler();
        // Both helpers use the application context so they do not hold the activity.
        userManager = new UserManager(getActivity().getApplicationContext());
        thirdPartyLogin = ShareLoginHelper.getInstance(getActivity().getApplicationContext());
        if (CommUtils.isFeatureDisabledC()) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Any returning screen ends the loading view, whatever the result.
        dismissLoading();
        // Results other than RESULT_OK all go to the base class, so a cancelled sub-screen leaves
        // the fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 1 is the forced password change started from handleResponse; the old
                // password is cleared so it is not sent again.
                case 1:// 修改密码成功
                    // 清空密码
                    passwordEdit.setText("");
                    break;

                case 2: {
                    // Request 2 returns an account name in the "text" extra; it is filled in and
                    // the password field is cleared.
                    if (data != null) {
                        String text = data.getStringExtra("text");
                        accountEdit.setText(StringUtils.nullToEmpty(text));
                        passwordEdit.setText("");
                    }
                    break;
                }

                case 3: {
                    // Request 3 returns the agreement choice, which is saved to user preferences
                    // and shown on the checkbox.
                    isAgreed = data.getBooleanExtra("result_operate_type", false);
                    UserPreferences.setUserAgreementProtocol(getActivity(), "user_protocol", isAgreed);
                    agreementCheck.setChecked(isAgreed);
                    break;
                }

                case 4:
                    // Request 4 is the swipe captcha; only a passed check goes on to log in, with
                    // full input validation and the current mode.
                    if(data.getBooleanExtra("text", false)) {
                        // 验证通过,直接登录.
                        doLogin(true, isSmsLogin);
                    }
                    break;

                case 5: // 选择省，登录
                    // Request 5 is region selection: the chosen login reply comes back as JSON,
                    // and a missing, empty or unparsable value ends the flow quietly.
                    if (!data.hasExtra("text")) {
                        return;
                    }
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    LoginResp loginResp = Utility.fromJsonString(json, LoginResp.class);
                    if (loginResp == null) {
                        return;
                    }

                    // Wraps the parsed reply in a Response so completeLogin can handle it like a
                    // server reply.
                    Response response = new Response();
                    response.setData(loginResp);
                    completeLogin(response);
                    break;

                // QQ login results
                case 10102:
                case 11101:
                    // Forwards these results to the Tencent SDK, which calls qqLoginListener with
                    // the outcome.
                    Tencent.onActivityResultData(requestCode,resultCode,data,qqLoginListener);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles QQ authorisation: on completion it reads access_token and openid from the JSON
     * result, keeps the token in accessToken and asks UserManager for a QQ login, whose reply
     * comes back through handleResponse.
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The progress view is shown before any checks, and the server reply later dismisses
            // it.
            showProgress(R.string.please_wait);
            if (o == null) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) o;
            String openID = null;
            try {
                accessToken = jsonResponse.getString("access_token");
                openID = jsonResponse.getString("openid");
                userManager.requestQqLogin(openID, accessToken, new WeakRefResponseListener(LoginFragment.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Failure and cancellation only show a message and make no server request.
            showMessage(getString(R.string.login_fail));
        }

        @Override
        public void onCancel() {
            showMessage(getString(R.string.user_cancal));
        }
    };

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Both login entry points share this order: the agreement first, then the captcha if the
        // server asked for it, then doLogin with input validation in the current mode.
        if (id == R.id.login) {
            if (!checkAgreement()) {
                return;
            }
            if (needCaptcha) {
                // 需要人机识别
                startCaptchaConfirm();
            } else {
                doLogin(true, isSmsLogin);
            }
        } else if (id == R.id.register) {
            Intent intent = Register.createIntent(getActivity());
            startActivity(intent);
        } else if (id == R.id.forget_pwd) {
            Intent intent = ForgetPwd.createIntent(getActivity());
            startActivity(intent);
        } else if (id == R.id.account_name_layout) {
            if (!accountEdit.isFocused()) {
                accountEdit.requestFocus();
            }
            UiUtils.showSoftInput(getActivity(), accountEdit);
        } else if (id == R.id.password_layout) {
            if (!passwordEdit.isFocused()) {
                passwordEdit.requestFocus();
            }
            UiUtils.showSoftInput(getActivity(), passwordEdit);
        } else if (id == R.id.tour) {
            Intent intent = OVStart.createIntent(getActivity());
            startActivity(intent);
        } else if (id == R.id.scan_login) {
            Intent intent = LoginQRCode.createIntent(getActivity());
            startActivity(intent);
        } else if (id == R.id.domain_config_image_view) {
            showDomainConfigDialog();
        } else if (id == R.id.login_wechat) {
            if (!checkAgreement()) {
                return;
            }
            // WeChat login also needs the agreement; the fragment is passed twice, and its reply
            // comes back to handleResponse.
            thirdPartyLogin.wxLogin(this, this, false);
        } else if (id == R.id.login_qq) {
            if (!checkAgreement()) {
                return;
            }
            ShareLoginHelper.getInstance(getActivity().getApplicationContext()).qqLogin(this,qqLoginListener );
        } else if (R.id.back == id || R.id.title == id) {
            getActivity().finish();
            AppPreferences.saveStartFromOtherApp(false);
        } else if (id == R.id.login_with_code) {
            // Code tab: SMS mode, button reads OK, and the second field is cleared so a password
            // is never kept as a code.
            setLoginMode(true);
            loginWithCodeTab.setSelected(true);
            loginWithPwdTab.setSelected(false);
            loginButton.setText(R.string.ok);
            passwordEdit.setText("");
        } else if (id == R.id.login_with_pwd) {
            setLoginMode(false);
            loginWithCodeTab.setSelected(false);
            loginWithPwdTab.setSelected(true);
            // The password tab shows and wires the forgot-password link; the code tab does not
            // hide it again.
            forgetPwdText.setOnClickListener(this);
            forgetPwdText.setText(R.string.login_act_forget_pwd);
            forgetPwdText.setVisibility(View.VISIBLE);
            loginButton.setText(R.string.login_act_login);
            passwordEdit.setText("");
        } else if (id == R.id.btn_get_pic) {
            // Requesting a code needs a non-empty number that passes the phone check;
            // CheckPhoneEditText.checkPhoneNumber decides whether it is valid.
            String account = accountEdit.getText().toString().trim();
            if (account.length() < 1) {
                showToastRes(R.string.register_input_mobile_hint_mobile_num);
                return;
            }
            if (!CheckPhoneEditText.checkPhoneNumber(getAppContext(), account)) {
                return;
            }
            showProgress(R.string.please_wait);
            // 手机号验证码登录
            if (CommUtils.isFeatureDisabledC()) {
                userManager.requestVerifyCodeByDevice(account, 0, createWeakResponseListener());
            } else {
                userManager.requestPhoneSmsCode(account, createWeakResponseListener());
            }

        } else if (id == R.id.online_server) {
            String path;
            // The flags are tested in order and the first that holds picks the web path; with none
            // set, the default visitor chat path is used.
            if (CommUtils.isFeatureDisabledB()) {
                path = "/weixin/cmcc.html#/visitorIM";
            } else if (CommUtils.isFeatureDisabledC()) {
                path = "/weixin/classTrees.html#/visitorIM";
            } else if (CommUtils.isMessageFlagOff()) {
                path = "/weixin/lydz.html#/visitorIM";
            } else {
                path = "/weixin/#/visitorIM";
            }
            String url = ApiUrls.buildApiUrl(path);
            Intent viewPageIntent = ViewWebPage.createIntent(getActivity(), getString(R.string.class_tree_online_server), url);
            startActivity(viewPageIntent);
        } else if (id == R.id.logo) {
            // A second tap within 200 ms shows the version. For example, taps at 1000 and 1150 ms
            // differ by 150, so the version toast appears and the time resets to 0; a third tap at
            // 1300 ms then only records its time.
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastLogoClickTime < 200) {
                String appVersionName = getAppVersionName();
                if (!StringUtils.isEmpty(appVersionName)) {
                    ToastUtil.showShort(getAppContext(), appVersionName);
                }
                lastLogoClickTime = 0;
            } else {
                lastLogoClickTime = currentTimeMillis;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses any dialog still showing and drops the references, so no dialog outlives the
        // view.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }

        // Releases the third-party login helper together with the view; onActivityCreated gets it
        // again when the fragment is recreated.
        if (thirdPartyLogin != null) {
            thirdPartyLogin.release();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME Done on the second field logs in only when both fields have text, and otherwise does
        // nothing without a message. Returning false leaves the key to the default handling.
        if (v == passwordEdit && actionId == EditorInfo.IME_ACTION_DONE) {
            if (accountEdit.length() > 0 && passwordEdit.length() > 0) {
                if (!checkAgreement()) {
                    return false;
                }
                if (needCaptcha) {
                    // 需要人机识别
                    startCaptchaConfirm();
                } else {
                    doLogin(true, isSmsLogin);
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The error counter restarts each time the screen resumes, so the reset prompt needs three
        // errors in one visible session.
        loginErrorCount = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both field texts so onViewStateRestored can put them back after recreation.
        outState.putString("state_account_name",  accountEdit.getText().toString());
        outState.putString("state_password", passwordEdit.getText().toString());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch down on the background hides the keyboard; returning false lets the touch carry
        // on to other views.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            UiUtils.hideSoftInput(getActivity(), getView());
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain the window, tabs, online_server, account_name_layout,
        // password_layout, login, check, scan_login and key views, which are used without null
        // checks.
        View window = view.findViewById(R.id.window);
        window.setOnTouchListener(this);

        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        if (logo != null) {
            logo.setOnClickListener(this);
        }

        loginWithCodeTab = (TextView) view.findViewById(R.id.login_with_code);
        loginWithPwdTab = (TextView) view.findViewById(R.id.login_with_pwd);
        loginWithPwdTab.setOnClickListener(this);
        view.findViewById(R.id.online_server).setOnClickListener(this);

        if (CommUtils.isFeatureDisabledB()) {
            view.findViewById(R.id.online_server).setVisibility(View.GONE);
        }

        forgetPwdText = (TextView) view.findViewById(R.id.forget_pwd);

        accountLayout = view.findViewById(R.id.account_name_layout);
        accountLayout.setOnClickListener(this);
        ((ClearableEditView) accountLayout).setHideVisibility(View.INVISIBLE);
        accountEdit = (EditText) accountLayout.findViewById(R.id.text);

        View passwordLayout = view.findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        ((ClearableEditView) passwordLayout).setHideVisibility(View.GONE);
        passwordEdit = (EditText) passwordLayout.findViewById(R.id.text);
        // Starts in masked password input; onActivityCreated then switches to SMS mode through the
        // code tab.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        loginButton = (Button) view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        agreementCheck = (CheckBox) view.findViewById(R.id.check);
        agreementCheck.setChecked(isAgreed);
        // Keeps the flag and the stored preference in step with the checkbox whenever the user
        // toggles it.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreementCheck.setChecked(isChecked);
                UserPreferences.setUserAgreementProtocol(getActivity(), "user_protocol", isChecked);
                isAgreed = isChecked;
            }
        });

        scanLoginText = (TextView) view.findViewById(R.id.scan_login);
        // The scan-login entry is always hidden here, so its click branch runs only if something
        // shows it again.
        scanLoginText.setVisibility(View.GONE);

        View register = view.findViewById(R.id.register);
        if (register != null) {
            register.setOnClickListener(this);
        }

        View forgetPwd = view.findViewById(R.id.forget_pwd);
        if (forgetPwd != null) {
            forgetPwd.setOnClickListener(this);
        }

        View tour = view.findViewById(R.id.tour);
        if (tour != null) {
            tour.setOnClickListener(this);
        }

        passwordEdit.setOnEditorActionListener(this);
        // Gives the second field a Done key, which onEditorAction handles.
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // 非默认版本隐藏注册
        if (AppConfig.version != Versions.DEFAULT) {
            View divider = null;
            if (register != null) {
                register.setVisibility(View.GONE);
            }
            divider = view.findViewById(R.id.footer_divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }

        // 沉浸状态栏
        if (AppConfig.enableLogging && Build.VERSION.SDK_INT >= 19) {
            final String brand = DeviceUtils.getDeviceBrand();
            if (brand == null || DeviceUtils.isMatchingBrand(brand)) {
                Activity context = getActivity();
                int height = UiUtils.getStatusBarHeight(context);
                if (height > 0) {
                    View logoView = view.findViewById(R.id.logo);
                    if (logoView != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) logoView.getLayoutParams();
                        params.topMargin += height;
                        ((MGRelativeLayout) view).setTranslucentStatus(height);
                        // The extra status bar mode is applied only for a known matching brand,
                        // not when the brand is null.
                        if (DeviceUtils.isMatchingBrand(brand)) {
                            DeviceUtils.applyStatusBarMode(context, 1);
                        }
                        UIAction.setImmersiveStatus(getActivity(), true);
                    }
                }
            }
        }

        // The domain switch icon shows only in debug builds, matching showDomainConfigDialog.
        if (AppConfig.isDebugBuild) {
            View domainView = view.findViewById(R.id.domain_config_image_view);
            ViewUtil.showIfHidden(domainView);
            domainView.setOnClickListener(this);
        }

        // WeChat and QQ buttons are wired only when feature B is not disabled; otherwise taps on
        // them do nothing.
        if (!CommUtils.isFeatureDisabledB()) {
            ImageView wechat = (ImageView) view.findViewById(R.id.login_wechat);
            wechat.setOnClickListener(this);

            ImageView qq = (ImageView) view.findViewById(R.id.login_qq);
            qq.setOnClickListener(this);
            setupStateIcon(wechat, R.drawable.ic_wechat_press, R.drawable.ic_wechat_nor);
            setupStateIcon(qq, R.drawable.ic_qq_press, R.drawable.ic_qq_nor);
        }

        TextView key = (TextView) view.findViewById(R.id.key);
        // The link movement method makes the clickable spans below respond to taps.
        key.setMovementMethod(LinkMovementMethod.getInstance());
        String agreement = getString(R.string.agreement_fmt);
        SpannableString spannableString = new SpannableString(agreement);
        key.setVisibility(View.VISIBLE);
        //   用户协议
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String title = getString(R.string.user_agreenment_or_privacy_policy);
                String url = "https://www.campus.example/m/agreement.html";
                Intent intent = ViewWebPage.createIntent(getActivity(), title, url);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.link_text));
                ds.setUnderlineText(false);
            }
        }, 2, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String title = getString(R.string.user_agreenment_or_privacy_policy);
                // The privacy URL comes from ApiUrls, so it follows the configured base URL, while
                // the user agreement uses a fixed address.
                String url = ApiUrls.getPrivacyUrl();
                Intent intent = ViewWebPage.createIntent(getActivity(), title, url);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.link_text));
                ds.setUnderlineText(false);
            }
        }, 9, agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        key.setText(spannableString);

        loginWithCodeText = (TextView) view.findViewById(R.id.login_with_code);
        loginWithCodeText.setOnClickListener(this);
        // The verify-code button stays hidden until setLoginMode turns on SMS mode.
        verifyCodeButton = (GetVerifyCodeButton) view.findViewById(R.id.btn_get_pic);
        verifyCodeButton.setOnClickListener(this);
        // 根据条件决定是否显示返回按钮
        setupBackButton(view);
        // Visitors always get a back button, whatever the launch intent says.
        if (UserInfo.getInstance().visitor) {
            View back = view.findViewById(R.id.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(this);
        }

        UiUtils.setStatusBarStyle(getActivity(), false, R.color.transparent, true);
        if (CommUtils.isMessageFlagOff()) {
            ((ImageView)view.findViewById(R.id.logo)).setImageResource(R.drawable.ic_login_logo);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onActivityCreated, so it puts back the saved second field that the code-tab
        // click had cleared.
        if (savedInstanceState != null) {
            accountEdit.setText(StringUtils.nullToEmpty(savedInstanceState.getString("state_account_name")));
            passwordEdit.setText(StringUtils.nullToEmpty(savedInstanceState.getString("state_password")));
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's container attaches the view, so it is inflated with attachToRoot false.
        return inflater.inflate(getRootLayoutId(), container, false);
    }

    /**
     * Subclasses may return a different layout, but it needs the same view ids.
     */
    protected int getRootLayoutId() {
        return R.layout.login;
    }

    /**
     * Builds a state list for a social icon: the pressed drawable for state_pressed, and the
     * normal one for the empty state set. The empty set matches any state, so it has to be added
     * last or it would hide the pressed image.
     */
    private void setupStateIcon(ImageView imageView, final int pressed, final int normal) {
        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newBuilder();
        builder.attachTo(imageView);
        builder.useStateListDrawable();
        builder.addState(new DrawableBuilder.DrawableProvider() {
                                     @Override
                                     public Drawable get() {
                                         return getResources().getDrawable(pressed);
                                     }
                                 }, new int[]{android.R.attr.state_pressed}
        );
        builder.addState(new DrawableBuilder.DrawableProvider() {
                                     @Override
                                     public Drawable get() {
                                         return getResources().getDrawable(normal);
                                     }
                                 }, new int[0]
        );
        builder.apply();
    }

    @Override
    protected boolean shouldApplyNotch() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment has left its activity; it is ignored then, since
        // the handlers below need getActivity().
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        switch (request.getRequestId()) {
            // Ids 2 and 33 carry a LoginResp from a direct login, as 37 does after a token
            // exchange, and all three are handled the same way.
            case 2:
            case 33:
                LoginResp loginResp = (LoginResp) response.getData();
                dismissLoading();
                // Code 1 with account status or account type "u" and a non-empty tokenId means the
                // password must be changed first: ChangePwd opens with the submitted credentials
                // under request 1, and the normal flow stops.
                if (loginResp != null && loginResp.getCode() == 1
                        && ((loginResp.getAccountStatus() != null && "u".equalsIgnoreCase(loginResp.getAccountStatus()))
                            || (loginResp.getAccount() != null && "u".equalsIgnoreCase(loginResp.getAccount().getType())))) {
                    isLoggingIn = false;
                    String tokenId = loginResp.getTokenId();
                    if (!StringUtils.isEmpty(tokenId)) {
                        UserManager.LoginData loginData = (UserManager.LoginData) request.getData();
                        Intent intent = ChangePwd.newCredentialsIntent(getActivity(), loginData.getAccountName(), loginData.getPassword(), tokenId);
                        startActivityForResult(intent, 1);
                        break;
                    }
                }

                // Parsed as (non-null and updateAccount "1") or account status "1"; either one
                // sets the per-client flag that asks the user to change the password later.
                if (loginResp != null && "1".equals(loginResp.getUpdateAccount())
                        || (loginResp != null && loginResp.getAccount() != null && "1".equals(loginResp.getAccount().getStatus()))) {
                    UserPreferences.setShowChangePwd(getActivity(), MGApp.getClientId(getActivity()), true);
                }

                // Code 27 counts input errors; the count goes 0, 1, 2, 3 and the reset prompt
                // first shows on the third, after which each further error shows it again until
                // "no" resets the count.
                if (loginResp != null && loginResp.getCode() == 27) {
                    loginErrorCount++;
                    if (loginErrorCount > 2) {
                        if (errorDialog == null) {
                            errorDialog = UIAction.createCustomDialog(getActivity());
                        }
                        errorDialog.setMessageResId(R.string.login_input_error_more_than_thirt);
                        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                getActivity().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loginErrorCount = 0;
                                        errorDialog.dismiss();
                                    }
                                });
                        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                getActivity().getString(R.string.login_input_error_reset),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = ForgetPwd.createIntent(getActivity());
                                        startActivity(intent);
                                    }
                                });
                        errorDialog.show();// 弹出 重置密码对话框
                    }
                } else if(loginResp != null && loginResp.getCode() == 132) {
                    // 需要人机识别
                    needCaptcha = true;
                }

                // Code 1 goes on to region choice or entry into the app; any other code clears the
                // in-progress flag and shows the server message, with a generic login error as
                // fallback.
                if (loginResp != null && loginResp.getCode() == 1) {
                    handleErrorResponse(response);
                } else {
                    isLoggingIn = false;
                    UIAction.showResponseMessage(this, getActivity(),
                            response, R.string.login_err_login_error);
                }
                break;

            // A verification code was sent: the loading view ends and the button starts its
            // countdown.
            case 0:
            case 32:
                dismissLoading();
                verifyCodeButton.startCountdown();
                break;

            case 22: {
                // Reply carrying WeChat user info. A null body shows the server message; code 1
                // logs in, and code 18 opens account binding with the avatar, the stored WeChat
                // login code and the openId.
                LoginResp resp = (LoginResp) response.getData();
                if (resp == null) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    dismissLoading();
                    break;
                } else {
                    int code = resp.getCode();
                    if (code == 1) {
                        handleErrorResponse(response);
                    } else if (code == 18) {
                        LoginResp.WeixinUserInfo weixinUserInfo = resp.weixinUserInfo;
                        // 进入绑定第三方登录页面
                        if (weixinUserInfo != null) {
                            Intent intent = BindingThirdPartAcctFragment.newIntent(getActivity(), weixinUserInfo.headimgurl, thirdPartyLogin.getWxLoginCode(), weixinUserInfo.openId, true, false);
                            intent.putExtra("info", true);
                            startActivity(intent);
                        }
                    }
                }
                dismissLoading();
                break;
            }

            case 26: {
                LoginResp resp = (LoginResp) response.getData();
                if (resp == null) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    dismissLoading();
                    break;
                } else {
                    // Reply carrying QQ user info: as for WeChat, but binding also opens for
                    // visitors whatever the code, and the saved QQ access token goes along as
                    // "search_keyword".
                    int code = resp.getCode();
                    if (code == 1) {
                        handleErrorResponse(response);
                    } else if (code == 18 || UserInfo.getInstance().visitor) {
                        LoginResp.QqUserInfo qqUserInfo = resp.qqUserInfo;
                        // 进入绑定第三方登录页面
                        if (qqUserInfo != null) {
                            Intent intent = BindingThirdPartAcctFragment.newIntent(getActivity(), qqUserInfo.figureurl_2, null, qqUserInfo.openId, true, true);
                            intent.putExtra("info", true);
                            intent.putExtra("search_keyword", accessToken);
                            startActivity(intent);
                        }
                    }
                }
                dismissLoading();
                break;
            }

            case 38: {
                dismissLoading();
                verifyCodeButton.startCountdown();
                break;
            }

            case 36: {
                // Token exchange reply; the request data tells which platform, QQ or WX, started
                // it.
                UserManager.LoginData loginData = (UserManager.LoginData) response.getRequestInfo().getData();
                TokenResp tokenResp = (TokenResp) response.getData();
                // Success means no error description and a user id. The token refresh service
                // restarts, and the app login runs again with the region call using "Bearer " plus
                // the access token, replying under id 37. The return leaves loading shown and
                // isLoggingIn set until that reply arrives.
                if (tokenResp != null && StringUtils.isEmpty(tokenResp.getErrorDescription()) && tokenResp.getUserId() != null) {
                    MGApp.restartTokenRefreshService(getActivity());
                    userManager.loginWithRegion(accountEdit.getText().toString().trim(),
                            passwordEdit.getText().toString().trim(), 0L, true,
                            String.valueOf(tokenResp.getUserId()), "Bearer " + tokenResp.getAccessToken(),
                            37, createWeakResponseListener());
                    return;
                }
                isLoggingIn = false;

                String platform = (loginData != null ? loginData.getLoginType() : "");
                if (tokenResp != null) {
                    // Token error "18" with attached user info opens account binding for the
                    // matching platform; the user info is handed to BindingThirdPartAcctFragment
                    // before the screen starts. If the info is missing, only the loading view is
                    // dismissed.
                    if (String.valueOf(18).equals(tokenResp.getError())) {
                        if (tokenResp.getObj() != null) {
                            if ("QQ".equals(platform)) {// 跳转到QQ绑定
                                LoginResp.QqUserInfo qqUserInfo = tokenResp.getObj().getQqUserInfo();
                                if (qqUserInfo == null) {
                                    dismissLoading();
                                    return;
                                }
                                Intent intent = BindingThirdPartAcctFragment.newIntent(getActivity(), qqUserInfo.figureurl_2, null, qqUserInfo.openId, true, true);
                                intent.putExtra("info", true);
                                intent.putExtra("search_keyword", accessToken);
                                BindingThirdPartAcctFragment.handleQqUserInfo(qqUserInfo);
                                startActivity(intent);
                            } else if ("WX".equals(platform)) {// 跳转到微信绑定
                                LoginResp.WeixinUserInfo weixinUserInfo = tokenResp.getObj().getWeixinUserInfo();
                                if (weixinUserInfo == null) {
                                    dismissLoading();
                                    return;
                                }
                                Intent intent = BindingThirdPartAcctFragment.newIntent(getActivity(), weixinUserInfo.headimgurl, thirdPartyLogin.getWxLoginCode(), weixinUserInfo.openId, true, false);
                                intent.putExtra("info", true);
                                BindingThirdPartAcctFragment.handleWeixinUserInfo(weixinUserInfo);
                                startActivity(intent);
                            }
                        }
                    } else if (!StringUtils.isEmpty(tokenResp.getErrorDescription())) {
                        showMessage(tokenResp.getErrorDescription());
                        if (String.valueOf(132).equals(tokenResp.getError())) {
                            needCaptcha = true;
                        }
                    }
                }
                dismissLoading();
                break;
            }

            case 37: {
                // Reply to the app login sent after a good token exchange; it follows the same
                // steps as ids 2 and 33.
                LoginResp loginResp2 = (LoginResp) response.getData();
                dismissLoading();
                if (loginResp2 != null && loginResp2.getCode() == 1
                        && ((loginResp2.getAccountStatus() != null && "u".equalsIgnoreCase(loginResp2.getAccountStatus()))
                            || (loginResp2.getAccount() != null && "u".equalsIgnoreCase(loginResp2.getAccount().getType())))) {
                    isLoggingIn = false;
                    String tokenId = loginResp2.getTokenId();
                    if (!StringUtils.isEmpty(tokenId)) {
                        UserManager.LoginData loginData = (UserManager.LoginData) request.getData();
                        Intent intent = ChangePwd.newCredentialsIntent(getActivity(), loginData.getAccountName(), loginData.getPassword(), tokenId);
                        startActivityForResult(intent, 1);
                        break;
                    }
                }

                if (loginResp2 != null && "1".equals(loginResp2.getUpdateAccount())
                        || (loginResp2 != null && loginResp2.getAccount() != null && "1".equals(loginResp2.getAccount().getStatus()))) {
                    UserPreferences.setShowChangePwd(getActivity(), MGApp.getClientId(getActivity()), true);
                }

                if (loginResp2 != null && loginResp2.getCode() == 27) {
                    loginErrorCount++;
                    if (loginErrorCount > 2) {
                        if (errorDialog == null) {
                            errorDialog = UIAction.createCustomDialog(getActivity());
                        }
                        errorDialog.setMessageResId(R.string.login_input_error_more_than_thirt);
                        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                getActivity().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loginErrorCount = 0;
                                        errorDialog.dismiss();
                                    }
                                });
                        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                getActivity().getString(R.string.login_input_error_reset),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = ForgetPwd.createIntent(getActivity());
                                        startActivity(intent);
                                    }
                                });
                        errorDialog.show();// 弹出 重置密码对话框
                    }
                } else if(loginResp2 != null && loginResp2.getCode() == 132) {
                    // 需要人机识别
                    needCaptcha = true;
                }

                if (loginResp2 != null && loginResp2.getCode() == 1) {
                    handleErrorResponse(response);
                } else {
                    isLoggingIn = false;
                    UIAction.showResponseMessage(this, getActivity(),
                            response, R.string.login_err_login_error);
                }
                break;
            }

            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void handleErrorResponse(Response response) {
        // Despite its name, this runs for code 1 replies and finishes the login: more than one
        // region means the user picks one first, otherwise the app is entered directly.
        LoginResp loginResp = (LoginResp) response.getData();
        if (loginResp != null && loginResp.getCode() == 1) {
            List<TokenResp.RegionInfo> regionInfos = loginResp.getRegionInfos();
            // With two or more regions, the whole reply goes as JSON together with the submitted
            // account name to the region picker under request 5, whose result reaches
            // completeLogin through onActivityResult.
            if (regionInfos != null && !regionInfos.isEmpty() && regionInfos.size() > 1) {
                String json = Utility.toJsonString(loginResp);
                String accountName = "";
                UserManager.LoginData loginData = (UserManager.LoginData) response.getRequestInfo().getData();
                if (loginData != null) {
                    accountName = loginData.getAccountName();
                }
                Intent intent = SelectLoginRegionFragment.createIntent(getAppContext(), json, accountName);
                isLoggingIn = false;
                startActivityForResult(intent, 5);
                return;
            }
        }
        // Same closing steps as completeLogin: clear captcha and user state, reset the time lock
        // for the current user, enter the app, finish this activity, record the login time and
        // start push.
        needCaptcha = false;
        MGApp.getInstance().clearUserState();
        UserPreferences.setUserTimeLocker(getActivity(), getCurrentUserId(), "");
        enterAfterLogin(response);

        // getActivity() still returns the activity right after finish(), because the fragment is
        // detached later, so the two calls after it work.
        getActivity().finish();
        AppPreferences.saveUserLastLoginTime(getActivity(), new Date());
        MGApp.initPushService(getAppContext());
    }

    protected void completeLogin(Response response) {
        // Used when a reply comes back from region selection; it skips the region check and enters
        // the app at once.
        needCaptcha = false;
        MGApp.getInstance().clearUserState();
        UserPreferences.setUserTimeLocker(getActivity(), getCurrentUserId(), "");

        enterAfterLogin(response);
        getActivity().finish();
        AppPreferences.saveUserLastLoginTime(getActivity(), new Date());
        MGApp.initPushService(getAppContext());
    }

    /**
     * Validates and sends one login. It returns early while a login is in progress, when there is
     * no network, or when the fields are missing or empty; toasts for empty input show only when
     * checkInput is true.
     */
    private synchronized void doLogin(boolean checkInput, boolean isSmsLogin) {
        if (isLoggingIn) {
            return;
        }

        if (!checkNetwork()) {
            UiUtils.hideSoftInput(getActivity(), getView());
            isLoggingIn = false;
            return;
        }

        if (accountEdit == null || passwordEdit == null) {
            return;
        }

        String accountName = accountEdit.getText().toString().trim();
        if (accountName.length() < 1) {
            if (checkInput) {
                // The message follows the mode: the SMS hint asks for a phone number or code, and
                // the password hint asks for an account or password.
                showToastRes(isSmsLogin ? R.string.register_input_mobile_hint_mobile_num : R.string.login_hint_err_empty_account_name);
            }
            return;
        }

        String password = passwordEdit.getText().toString().trim();
        if (password.length() < 1) {
            if (checkInput) {
                showToastRes(isSmsLogin ? R.string.register_input_mobile_hint_verify_code : R.string.login_hint_err_empty_password);
            }
            return;
        }

        // The keyboard is hidden before sending so the loading view can be seen.
        UiUtils.hideSoftInput(getActivity(), getView());

        // Set just before the request; the handleResponse branches clear it on failure or
        // hand-off, and a successful login finishes the activity.
        isLoggingIn = true;
        if(isSmsLogin) {
            // SMS mode sends the phone number and code; password mode sends the account and
            // password through login2, and the reply comes to handleResponse.
            userManager.requestVerifyCodeLogin(accountName, password, createWeakResponseListener());
        } else {
            userManager.login2(accountName, password, 0L, true, createWeakResponseListener());
        }
        showLoadingRes(R.string.login_logining, false);
    }
}
