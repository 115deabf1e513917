/*
 * Collects an SMS verify code, and in subclasses also a mobile number, checks it on the server,
 * and then opens the next registration or password step. onCreate reads the next, title and phone
 * arguments, and onViewCreated builds the inputs according to showsMobileInput().
 * onActivityCreated creates the UserManager and clicks the get-code button, so a code is requested
 * as soon as the screen opens. The title's right button runs verifyAndSubmit, which may pass
 * through the swipe captcha first and then calls checkVerifyCode. Responses come back through
 * handleResponse: a check with result code 1 opens the next fragment, and a code-sent reply starts
 * the button countdown.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.architecture.login_forget_psw.ForgetPswFragment;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SwipeCaptchaConfirm;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GetVerifyCodeButton;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

@FragmentName("InputMobileFragment")
public class InputMobileFragment extends BaseFragment2 implements View.OnClickListener {

    protected EditText mobileEdit;
    protected EditText codeEdit;

    /**
     * A value of 1 leads to the forget-password step; 0 (the default when the argument is missing)
     * and any other value lead to the register-password step.
     */
    private int nextStep;
    private String title;
    private GetVerifyCodeButton getCodeButton;
    /**
     * Built in onActivityCreated, so it is null until then; both checkVerifyCode and the get-code
     * click depend on it.
     */
    protected UserManager userManager;
    /**
     * The number taken from the arguments; when the mobile input is hidden it is the number
     * checked, and it is always the number sent when requesting a code.
     */
    private String phone;
    /**
     * Set from showsMobileInput() in onViewCreated. It decides whether mobileEdit is assigned at
     * all, so every read of mobileEdit checks this first.
     */
    private boolean mobileInputShown;

    /**
     * Starts SwipeCaptchaConfirm with request code 57345; the callback re-enters verifyAndSubmit
     * only on RESULT_OK with the boolean extra "text" set to true.
     */
    private void openSwipeCaptcha() {
        // Ask for the swipe captcha first, then submit again once it has been passed
        startActivityWithCallback(new Intent(getActivity(), SwipeCaptchaConfirm.class),
                57345, new ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK) {
                            return;
                        }
                        switch (requestCode) {
                            case 57345:
                                if (data.getBooleanExtra("text", false)) {
                                    // Re-entering reads the inputs again and tests the SMS
                                    // interval again before checking.
                                    verifyAndSubmit();
                                }
                                break;
                        }
                    }
                });
    }

    private void verifyAndSubmit() {
        String verifyCode = null;
        final String mobileNum;
        // With the number input shown, both trimmed fields must be non-empty; for example " 138 "
        // becomes "138", while "   " fails and shows the hint toast.
        if (mobileInputShown) {
            if (mobileEdit == null || codeEdit == null) {
                return;
            }

            mobileNum = mobileEdit.getText().toString().trim();
            verifyCode = codeEdit.getText().toString().trim();

            if (mobileNum.length() < 1) {
                showToastText(R.string.register_input_mobile_hint_mobile_num);
                return;
            }

            if (verifyCode.length() < 1) {
                showToastText(R.string.register_input_mobile_hint_verify_code);
                return;
            }

        } else {
            if (codeEdit == null) {
                return;
            }
            mobileNum = null;
            verifyCode = codeEdit.getText().toString().trim();

            if (verifyCode.length() < 1) {
                showToastText(R.string.register_input_mobile_hint_verify_code);
                return;
            }
        }
        // Hides the keyboard before either the captcha screen or the loading dialog appears.
        UiUtils.hideSoftInput(getActivity(), getView());

        // Once the stored SMS interval for the current user has expired, the captcha must be
        // passed before the code is checked.
        if (UserPreferences.isSmsIntervalExpired(getCurrentUserId())) {
            openSwipeCaptcha();
        } else {
            checkVerifyCode(!mobileInputShown ? phone : mobileNum, verifyCode);
        }
    }

    /**
     * A nextStep of 1 opens ForgetPswFragment with the step-2 title. Any other value, including the
     * default 0, opens the password step. It is added over content_frame on the back stack, so
     * Back returns here with the inputs kept.
     */
    private void showNextStep(final String mobileNum, final String verifyCode) {
        Fragment f;
        if (nextStep == 1) {
            f = ForgetPswFragment.newInstance(mobileNum, verifyCode,
                    getString(R.string.input_mobile_title_step_2), null);
        } else {
            f = RegisterInputPwdFragment.newInstance(mobileNum, verifyCode);
        }

        getFragmentManager().beginTransaction().add(R.id.content_frame, f).addToBackStack(null).commit();
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; returning early avoids touching
        // views and resources that no longer exist.
        if (!isAdded()) {
            return;
        }
        // Dismissed before the switch, so every branch, including the default, closes the dialog.
        dismissLoading();
        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            // Delegated to the protected handleCheckResult so a subclass can change how a check
            // result is handled.
            case 3:
                handleCheckResult(response, r);
                break;
            // Uses the same success rule (code 1) as handleCheckResult, but failures go through
            // showResponseError instead.
            case 51:
                BaseResponse res = (BaseResponse) response.getData();
                if (res != null && res.getCode() == 1) {
                    // The number and code come from the sent request, not from the inputs, so the
                    // next step receives exactly the values that passed, even if the fields were
                    // edited meanwhile.
                    UserManager.CheckVerifyCodeData requestData = (UserManager.CheckVerifyCodeData) r.getData();
                    showNextStep(requestData.getMobileNum(), requestData.getVerifyCode());
                } else {
                    showResponseError(response);
                }
                break;
            // Both ids are treated as a code that was sent: the toast and countdown run without
            // reading the response body. The countdown starts only here, not at click time.
            case 14:
            case 38:
                ToastUtil.showLong(getAppContext(), R.string.register_input_mobile_get_verify_code_ok);
                getCodeButton.startCountdown();
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    public void checkVerifyCode(final String mobileNum, final String verifyCode) {
        // initHandler runs before the request so the weak listener has a handler to deliver the
        // response to handleResponse.
        initHandler();
        showLoadingRes(R.string.please_wait, true);
        userManager.requestCheckVerifyCode(mobileNum, verifyCode, createWeakResponseListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        Context applicationContext = activity.getApplicationContext();
        userManager = new UserManager(applicationContext);
        // userManager is assigned on the line above because this click reaches the R.id.btn branch
        // of onClick, which uses it.
        getCodeButton.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
            case R.id.title_right_img_btn:
                verifyAndSubmit();
                break;
            case R.id.btn:
                // The saved timestamp and picture code from AppPreferences go with the request; if
                // the code is empty, or a subclass refuses, nothing is sent and no loading is
                // shown.
                long timeMillis = AppPreferences.getSavedTimeMillis();
                String picCode = AppPreferences.getCode();
                if (StringUtils.isEmpty(picCode) || !canRequestVerifyCode()) {
                    return;
                }
                initHandler();
                showLoadingRes(R.string.please_wait, true);
                userManager.requestPicVerifyCode(phone, picCode, timeMillis, new WeakRefResponseListener(this));
                break;
        }
    }

    /**
     * Whether a verify code may be requested now; a subclass may refuse.
     */
    public boolean canRequestVerifyCode() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            nextStep = bundle.getInt("next", 0);
            title = bundle.getString("title");
            phone = bundle.getString("phone");
            // Read for presence only; the value is not stored.
            bundle.getBoolean("isRegister", false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view may never have been created, so the button can still be null here.
        if (getCodeButton != null) {
            getCodeButton.markDestroyed();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        setupTitle(view, title);

        // Evaluated on each view creation; the base class returns false, and subclasses turn on
        // the number input.
        mobileInputShown = showsMobileInput();

        View mobileView = view.findViewById(R.id.mobile_num);
        // Hidden by default and made visible only in number-input mode, so mobileEdit stays
        // unassigned otherwise.
        mobileView.setVisibility(View.GONE);
        if (mobileInputShown) {
            mobileView.setVisibility(View.VISIBLE);
            mobileEdit = (EditText) mobileView.findViewById(R.id.text);
            mobileEdit.setHint(R.string.register_input_mobile_hint_mobile_num);
            mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            Utility.setPhoneInputFilter(mobileEdit);
            UIAction.setBackgroundResourceKeepPadding(mobileView, R.drawable.bg_input_line_divider);
        }

        View codeView = view.findViewById(R.id.verify_code);
        // Without a number input, the section title shows the phone argument masked, centred, so
        // the user knows where the code was sent.
        if (!mobileInputShown) {
            TextView sectionTitle = (TextView) view.findViewById(R.id.section_title);
            sectionTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            sectionTitle.setText(getString(R.string.modify_hint, UiUtils.maskPhoneNumber(phone)));
        }
        codeEdit = (EditText) codeView.findViewById(R.id.text);
        codeEdit.setHint(R.string.register_input_mobile_hint_verify_code);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        UIAction.setBackgroundResourceKeepPadding(codeView, R.drawable.bg_input_line_divider);
        // The button lives inside the code row with id btn, which is why onClick handles it under
        // R.id.btn.
        getCodeButton = (GetVerifyCodeButton) codeView.findViewById(R.id.btn);
        getCodeButton.setText(R.string.register_input_mobile_act_get_verify_code);
        getCodeButton.setOnClickListener(this);
    }

    public static InputMobileFragment newInstance(int next, String title, String phone) {
        // The 2 is only an initial capacity; the Bundle grows to hold the three entries.
        // isRegister is never put, so onCreate reads its default.
        Bundle bundle = new Bundle(2);
        bundle.putInt("next", next);
        bundle.putString("title", title);
        bundle.putString("phone", phone);
        InputMobileFragment fragment = new InputMobileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_mobile, container, false);
    }

    /**
     * Protected so subclasses can change the title bar; a null title is shown as empty text.
     */
    protected void setupTitle(View view, String title) {
        ((TextView) view.findViewById(R.id.title_text)).setText(StringUtils.nullToEmpty(title));
        ((TextView) view.findViewById(R.id.title_text_1)).setText(R.string.input_mobile_title_step_1);
        UIAction.setRightTitleButton(view, R.string.register_input_mobile_act_next, this);
    }

    /**
     * Result code 1 means the code was accepted; any other result, or a null body, shows the
     * server message.
     */
    protected void handleCheckResult(Response response, Request request) {
        BaseResponse res = (BaseResponse) response.getData();
        if (res != null && res.getCode() == 1) {
            UserManager.CheckVerifyCodeData requestData = (UserManager.CheckVerifyCodeData) request.getData();
            showNextStep(requestData.getMobileNum(), requestData.getVerifyCode());
        } else {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    public boolean showsMobileInput() {
        return false;
    }
}
