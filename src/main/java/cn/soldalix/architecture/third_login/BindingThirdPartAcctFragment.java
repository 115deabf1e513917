/*
 * Lets the user enter an account name and password to bind an external account, identified by
 * openId, to that account. A tap on the login button checks the network and the two fields, then
 * sends a bindQq or bindWx request depending on isQQ and shows a progress dialog. Replies come
 * back to handleResponse, which dispatches on the request id. After a successful bind, toHome
 * decides between opening the main screen and finishing with the nickname and id as a result. The
 * loggingIn flag is shared by onClick, handleResponse and onLoadingCancelled so that a second tap
 * cannot send a duplicate request.
 */
package cn.soldalix.architecture.third_login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.TokenResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Register;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.LinkMovementMethod;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("BindingThirdPartAcctFragment")
public class BindingThirdPartAcctFragment extends BaseFragment {

    @SimpleAutowire("extra_url")
    String headerUrl;

    @SimpleAutowire("msg_id")
    String openId;

    @SimpleAutowire("isBn")
    boolean isQQ;

    @SimpleAutowire("is_new")
    boolean toHome;

    /**
     * Read from the "search_keyword" argument in onCreate and passed only to bindQq.
     */
    private String searchKeyword;

    private View accountNameLayout;
    private EditText accountNameEdit;
    private EditText passwordEdit;
    private Button loginButton;

    /**
     * Set true once a bind is sent; cleared by the replies to 27, 23 and 37, by a failed 36 reply
     * and by onLoadingCancelled. While it is true, further login taps are ignored.
     */
    private boolean loggingIn;

    /**
     * The Context parameter is named bundle; the values go to AutowireUtils.injectIntentExtras in
     * the order listed.
     */
    public static Intent newIntent(Context bundle, String headerUrl, String optId, String searchKeyword, boolean isQQ, boolean toHome) {
        Intent intent = createIntent(bundle, BindingThirdPartAcctFragment.class);
        AutowireUtils.injectIntentExtras(intent,
                BindingThirdPartAcctFragment.class, optId, headerUrl, searchKeyword, isQQ, toHome);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.binding_third_part_layout;
    }

    /**
     * Returns false after showing a toast when no network is available, so the caller only needs
     * to stop.
     */
    private boolean checkNetwork() {
        // Check the network
        if (!Utility.isNetworkAvailable(getActivity())) {
            showToastText(R.string.network_broken_should_check);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // Checks run in a fixed order: duplicate guard, network, views present, non-empty account,
        // non-empty password. Only the network failure also hides the keyboard.
        if (v.getId() == R.id.login) {
            if (loggingIn) {
                return;
            }

            if (!checkNetwork()) {
                UiUtils.hideSoftInput(getActivity(), getView());
                return;
            }

            // Both views stay null until onViewCreated has run.
            if (accountNameEdit == null || passwordEdit == null) {
                return;
            }

            // Input is trimmed, so an entry of only spaces counts as empty.
            String accountName = accountNameEdit.getText().toString().trim();

            if (accountName.length() < 1) {
                showToastText(R.string.login_hint_err_empty_account_name);
                return;
            }

            String password = passwordEdit.getText().toString().trim();
            if (password.length() < 1) {
                showToastText(R.string.login_hint_err_empty_password);
                return;
            }

            UiUtils.hideSoftInput(getActivity(), getView());
            // Set only after every check passes, so a rejected tap leaves the button usable.
            loggingIn = true;

            initHandler();
            if (isQQ) {
                userManager.bindQq(accountName, password, openId,searchKeyword,
                        getResponseListener());
            } else {
                // Unlike the bindQq branch, this reply goes through a WeakRefResponseListener on
                // this fragment instead of getResponseListener().
                userManager.bindWx(accountName, password, openId, new WeakRefResponseListener(this));
            }

            showProgressDialog(R.string.login_logining, false);
        }  else {
            super.onClick(v);
        }
    }

    /**
     * Created in onViewCreated; onClick, doLogin and handleResponse all use it, so none of them
     * may run earlier.
     */
    private UserManager userManager;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, getString(R.string.binding_v_xiao_acc,getString(R.string.app_name)));

        TextView tv = view.findViewById(R.id.register);
        tv.setVisibility(View.GONE);
        setupRegisterLink(tv);

        view.findViewById(R.id.window).setOnClickListener(this);

        accountNameLayout = view.findViewById(R.id.account_name_layout);
        accountNameLayout.setOnClickListener(this);
        ((ClearableEditView) accountNameLayout).setHideVisibility(View.INVISIBLE);
        accountNameEdit = accountNameLayout.findViewById(com.huawei.hms.R.id.text);

        View passwordLayout = view.findViewById(R.id.password_layout);
        passwordLayout.setOnClickListener(this);
        ((ClearableEditView) passwordLayout).setHideVisibility(View.INVISIBLE);
        passwordEdit = passwordLayout.findViewById(com.huawei.hms.R.id.text);
        // Password variation masks the typed characters.
        passwordEdit.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        loginButton = view.findViewById(R.id.login);
        loginButton.setOnClickListener(this);

        ImageView mLogo = view.findViewById(R.id.logo);
        ImageLoader.loadAvatarDirect(getActivity(),headerUrl,mLogo);
        // Built from the application context rather than the activity.
        userManager = new UserManager(getActivity().getApplicationContext());
    }

    /**
     * Clears the guard when the progress dialog is cancelled, so the user can tap login again.
     */
    @Override
    protected void onLoadingCancelled() {
        loggingIn = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // searchKeyword is read from the fragment arguments here, not injected like the other
        // fields.
        searchKeyword = bundle.getString("search_keyword");
    }

    /**
     * Called from the success branches of the bind and login replies: it marks the app as logged
     * in, starts the main activity and finishes the host activity.
     */
    protected void handleErrorResponse(Response response) {
        MGApp.getInstance().onLoggedIn();
        // 进入应用
        startActivity(MGApp.getInstance().getMainActivityIntent(getActivity(), true));
        getActivity().finish();
    }

    private void setupRegisterLink(TextView tv) {
        String tip = getString(R.string.regist_now);
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.without_account,
                getString(R.string.app_name), tip));
        // Example: if the full text is "No account? Register now" and tip is "Register now", index
        // is 12 and the span runs from 12 to the end.
        int index = ssb.toString().indexOf(tip);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = Register.createIntent(getActivity());
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the default draw state but removes the underline.
                ds.setUnderlineText(false);
            }
        };
        ssb.setSpan(clickableSpan, index, ssb.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
        // A movement method is needed before a TextView passes taps on to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Sends a password login with the trimmed field values; the reply is handled by
     * handleResponse.
     */
    private void doLogin() {
        userManager.loginWithPassword(accountNameEdit.getText().toString().trim(),
                passwordEdit.getText().toString().trim(),
                true,
                getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            case 27:
                hideProgressDialog();
                LoginResp resp = (LoginResp) response.getData();
                loggingIn = false;
                // A code of 1 is treated as success; any other code goes to showResponseError.
                if (resp.getCode() == 1) {
                    showToastText(R.string.bind_succ);
                    if (toHome) {
                        handleErrorResponse(response);
                    } else {
                        LoginResp.QqUserInfo userInfo = resp.qqUserInfo;
                        if (userInfo == null) {
                            // Returns without finishing, so the fragment stays open with only the
                            // success toast shown.
                            return;
                        }

                        Intent intent = new Intent();
                        // The result carries the nickname under "text" and the id under "msg_id".
                        intent.putExtra("text", userInfo.nickname);
                        intent.putExtra("msg_id", userInfo.openId);
                        finishWithResult(intent);
                    }
                } else {
                    showResponseError(response);
                }
                break;
            case 23:
                hideProgressDialog();
                resp = (LoginResp) response.getData();
                loggingIn = false;
                if (resp.getCode() == 1) {
                    showToastText(R.string.bind_succ);
                    if (toHome) {
                        handleErrorResponse(response);
                    } else {
                        LoginResp.WeixinUserInfo weixinUserInfo = resp.weixinUserInfo;
                        if (weixinUserInfo == null) {
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("text", weixinUserInfo.nickName);
                        // For this account type "msg_id" carries unionId, not openId.
                        intent.putExtra("msg_id", weixinUserInfo.unionId);
                        finishWithResult(intent);
                    }
                } else {
                    showResponseError(response);
                }
                break;
            case 36: {
                UserManager.LoginData loginData= (UserManager.LoginData) request.getData();
                TokenResp tokenResp= (TokenResp) response.getData();
                // Continues only when a token is present, its message is empty and a userId
                // exists. Example: userId 42 and access token "abc" pass "42" and "Bearer abc".
                // The dialog stays up and loggingIn stays true while the follow-up login is
                // pending.
                if (tokenResp != null && StringUtils.isEmpty(tokenResp.getMessage()) && tokenResp.getUserId() != null) {
                    userManager.loginWithRegion(accountNameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(), 0L, true, String.valueOf(tokenResp.getUserId()), "Bearer " + tokenResp.getAccessToken(), 37, getResponseListener());
                    break;
                }
                // On any other outcome the guard is cleared, the server message is shown if it has
                // one, and the dialog is closed.
                loggingIn = false;
                if (tokenResp != null && !StringUtils.isEmpty(tokenResp.getMessage())) {
                    showMessage(tokenResp.getMessage());
                }
                hideProgressDialog();
                break;
            }
            case 37:
                hideProgressDialog();
                LoginResp userInfo = (LoginResp) response.getData();
                loggingIn = false;
                // On success this always goes to the main screen, whatever toHome is.
                if (userInfo.getCode() == 1) {
                    showToastText(R.string.bind_succ);
                    handleErrorResponse(response);
                    break;
                }

                showResponseError(response);
                break;
            case 42:
            case 43: {
                // The data is cast to TokenResp, but only the code from BaseResp2 is read. This
                // branch neither hides the dialog nor changes loggingIn.
                BaseResp2 baseResp = (TokenResp) response.getData();
                if (baseResp != null && baseResp.getCode() == 1) {
                    if (toHome) {
                        doLogin();
                    }
                    break;
                }
                showResponseError(response);
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }
    public static void handleWeixinUserInfo(LoginResp.WeixinUserInfo info) {}
    public static void handleQqUserInfo(LoginResp.QqUserInfo info){}
}
