/*
 * Dialog-style activity that confirms the user with an SMS code. onCreate inflates the dialog
 * layout into a FrameLayout and wires the buttons to onClick. It takes the phone number from the
 * "text" extra, or else from the stored profile for the current token, and finishes if none is
 * found. onClick sends a code request or a check request through a lazily built UserManager, and
 * onResponse handles both replies. A successful send starts the button countdown; a successful
 * check records the SMS time and returns RESULT_OK with a boolean "text" extra.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 短信验证码认证
 */
public class SmsConfirm extends MGBaseFragmentActivity implements View.OnClickListener, Response.ResponseListener {

    private TextView tipView;
    private EditText codeInput;
    private UserManager userManager;
    private GetVerifyCodeButton verifyButton;

    /**
     * Set once in onCreate, from the extra or the profile. A non-empty value is needed for the
     * screen to stay open.
     */
    private String phone;
    /**
     * Assigned only when the phone had to come from the profile lookup; it stays null when the
     * extra supplied it.
     */
    private ContentQueries.UserProfile verifyInfo;

    /**
     * Built on first use with the application context, then reused for every later request.
     */
    private UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(getApplicationContext());
        }
        return userManager;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_pic:
                // Keeps an empty number from being sent. onCreate normally guarantees phone is set
                // before the buttons can be used.
                if(StringUtils.isEmpty(phone)) {
                    return;
                }
                showProgressDialog(R.string.submitting_data);
                // The reply returns to onResponse through the WeakRefResponseListener wrapper
                // around this activity.
                getUserManager().sendVerifyCode(phone, new WeakRefResponseListener(this));
                break;
            case R.id.close:
                finish();
                break;
            case R.id.confirm:
                String code = codeInput.getText().toString();
                if (StringUtils.isEmpty(code)) {
                    // Empty input shows a prompt built from please_input_fmt and login_hint_sms,
                    // and no request is sent.
                    showMessage(getString(R.string.please_input_fmt, getString(R.string.login_hint_sms)));
                    return;
                }
                // No progress dialog is shown for the check request. Its reply still goes to
                // onResponse.
                getUserManager().checkVerifyCode(phone, code, new WeakRefResponseListener(this));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        LayoutInflater.from(this).inflate(R.layout.sms_confirm_dialog, layout, true);
        // The cast assumes dialog_layout's parent in the inflated layout gives margin-capable
        // params. The 40dp top and bottom margins are set before setContentView.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.findViewById(R.id.dialog_layout).getLayoutParams();
        int dp40 = UiUtils.dp2px(this, 40.0F);
        params.topMargin = params.bottomMargin = dp40;
        setContentView(layout);

        findViewById(R.id.close).setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.sms_confirm_dialog_tip);

        verifyButton = (GetVerifyCodeButton) findViewById(R.id.btn_get_pic);
        verifyButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.text);

        // Only a "text" extra supplies the phone here, read as a String.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("text")) {
                phone = getIntent().getStringExtra("text");
            }
        }
        // Falls back to the stored profile for getToken() and its mobile number. With no profile,
        // the screen finishes and the return stops the rest of the setup.
        if (StringUtils.isEmpty(phone)) {
            verifyInfo = ContentQueries.UserProfile.findByUserId(this, getToken());
            if (verifyInfo == null) {
                finish();
                return;
            }
            phone = verifyInfo.getMobile();
        }
        // Checked again after the fallback, so a profile without a mobile number also closes the
        // screen.
        if (StringUtils.isEmpty(phone)) {
            finish();
            return;
        }
        // The confirm listener is attached only once a phone number is known.
        tipView.setText(getString(R.string.sms_confirm_dialog_tip, UiUtils.maskPhoneNumber(phone)));
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onResponse(Response response) {
        // Runs for every response, including check replies that never showed a dialog.
        hideProgressDialog();
        Request r = response.getRequestInfo();
        // A response without request info cannot be routed and is dropped.
        if (r == null) {
            return;
        }
        // Ids 38 and 49 share one branch, and 50 and 51 share another. Any other id is ignored.
        switch (r.getRequestId()) {
            case 38:
            case 49:
                BaseResp2 resp2 = (BaseResp2) response.getData();
                // Success means non-null BaseResp2 data with a code of exactly 1. Missing data or
                // any other code shows the response message through UIAction.showResponseMessage.
                if (resp2 == null || resp2.getCode() != 1) {
                    UIAction.showResponseMessage(null, this, response, 0);
                } else {
                    // The countdown starts only after a successful reply, not when the button is
                    // pressed.
                    verifyButton.startCountdown();
                }
                break;
            case 50:
            case 51:
                BaseResp2 resp3 = (BaseResp2) response.getData();
                if (resp3 == null || resp3.getCode() != 1) {
                    UIAction.showResponseMessage(null, this, response, 0);
                } else {
                    // Records the current time in milliseconds, keyed by the user's token, before
                    // the activity finishes.
                    UserPreferences.setUserLastSmsTime(this, getToken(), System.currentTimeMillis());
                    Intent intent = new Intent();
                    // Reuses the "text" key but with a boolean true, whereas the launch intent
                    // carried the phone string under that key.
                    intent.putExtra("text", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected boolean isSkipAuth() {
        return true;
    }
}
