/*
 * Asks for a mobile number and a picture verify code, checks them with the server, then moves to a
 * password-reset step. Loading the picture records a timestamp, and that same timestamp is sent
 * with the typed code, so the server checks the code against the image shown last. Responses come
 * back through handleResponse by request id. Request 9 sets noRelation from whether the account
 * has a relation, and navigateAfterVerify reads that flag to choose the next fragment. Navigation
 * happens only when the "next" argument is 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.login_forget_psw.ForgetPswFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.TokenResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.FragmentUtils;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

@FragmentName("InputPictureVerifyCodeFragment")
public class InputPictureVerifyCodeFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * From the "next" argument, defaulting to 0; only 1 leads anywhere in navigateAfterVerify.
     */
    private int nextStep;
    private String title;
    private EditText mobileInput;
    private ImageView verifyImage;
    private EditText pictureCodeInput;
    private UserManager userManager;
    /**
     * Set on every image refresh and sent with the typed code, so a refresh makes a code typed for
     * the previous image fail.
     */
    private long requestTimestamp;
    /**
     * Written in handleResponse just before navigateAfterVerify reads it, so it always reflects
     * the latest response.
     */
    private boolean noRelation;

    /**
     * A new time on each call changes the URL, so the loader fetches a fresh image rather than
     * reusing the previous one.
     */
    private void refreshVerifyImage() {
        requestTimestamp = System.currentTimeMillis();

        String url = ApiUrls.formatApiUrl("/base/aas/verifycode.json?ts=%d",requestTimestamp);

        ImageLoader.loadRounded(getActivity(), url, verifyImage, R.drawable.white);
    }


    public static InputPictureVerifyCodeFragment newInstance(int nextStep, String title) {
        Bundle args = new Bundle(2);
        args.putInt("next", nextStep);
        args.putString("title", title);
        InputPictureVerifyCodeFragment fragment = new InputPictureVerifyCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created on first use with the application context, so it does not hold on to the activity.
     */
    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(getActivity().getApplicationContext());
        }
        return userManager;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_picture_verify_code, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, when dismissing the dialog or
        // navigating would fail.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 9: {
                dismissLoading();
                UserManager.CheckVerifyCodeData data = (UserManager.CheckVerifyCodeData) response.getData();
                UserManager.CheckVerifyCodeData relation = data.relation;
                String studentNo = null;
                String verifyCode;
                Long receptionId = null;
                // With no relation, the response message is passed on as the first argument to
                // navigateAfterVerify, and the other two arguments stay null.
                if (relation == null) {
                    noRelation = true;
                    verifyCode = data.getMessage();
                } else {
                    noRelation = false;
                    GroupResp groupResp = data.groupMap;
                    // The group data is serialized to JSON and passed on as the third argument,
                    // together with the relation's userId and studentNo.
                    studentNo = JsonUtils.getGson().toJson(groupResp);

                    receptionId = relation.userId;
                    verifyCode = relation.studentNo;
                }
                navigateAfterVerify(verifyCode, receptionId, studentNo);
                break;
            }
            case 14:
                dismissLoading();
                break;
            // Only a non-null token together with an 11-character number continues; it forces the
            // no-relation path and passes the typed number as the first argument.
            case 44: {
                dismissLoading();
                TokenResp data = (TokenResp) response.getData();
                if (data != null) {
                    String phone = mobileInput.getText().toString().trim();
                    if (!StringUtils.isEmpty(phone)) {
                        // only an 11-digit mobile number continues
                        if (phone.length() == 11) {
                            noRelation = true;
                            navigateAfterVerify(mobileInput.getText().toString().trim(), null, null);
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
        }
    }

    public void submitVerifyCode(String phone, String verifyCode) {
        // The handler is set up before the request so the listener has somewhere to deliver; the
        // code and timestamp are saved right after the request is sent.
        initHandler();
        showLoadingRes(R.string.please_wait,true);

        getUserManager().checkAccountByPhone2(phone, requestTimestamp,verifyCode, createWeakResponseListener());

        AppPreferences.saveCodeAndTime(verifyCode,requestTimestamp);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first picture once the activity exists, because the image needs getActivity().
        refreshVerifyImage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_btn:
            case R.id.title_right_img_btn:
                // The title button can be clicked before onViewCreated has assigned the input
                // fields.
                if (mobileInput == null) {
                    return;
                }
                String phone = mobileInput.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    showToastText(R.string.register_mobile_stuNo_hint_mobile_num);
                } else {
                    // Only shorter numbers are rejected here; the input filter allows up to 15
                    // characters, so a 12-character entry passes this check.
                    if (phone.length() < 11) {
                        showToastText(R.string.register_mobile_stuNo_hint_mobile_num);
                    } else {
                        String verifyString = UIAction.getText((TextView) pictureCodeInput);
                        if (StringUtils.isEmpty(verifyString)) {
                            showToastText(R.string.register_input_mobile_hint_verify_code);
                        } else {
                            UiUtils.hideSoftInput(getActivity(),getView());
                            submitVerifyCode(phone, verifyString);
                        }
                    }
                }

                break;
            case R.id.btn_get_pic:
                refreshVerifyImage();
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            nextStep = arg.getInt("next", 0);
            title = arg.getString("title");
            arg.getBoolean("isRegister", false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleLeftImageBtn(view, R.drawable.ic_back, this);

        TextView titleTv = (TextView) view.findViewById(R.id.title_text);
        titleTv.setText(StringUtils.nullToEmpty(title));

        UIAction.setTitleRightTextBtn(view, R.string.register_input_mobile_act_next, this);

        View mobileView = view.findViewById(R.id.mobile_num);
        mobileInput = (EditText) mobileView.findViewById(R.id.text);
        mobileInput.setHint(R.string.register_mobile_stuNo_hint_mobile_num);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // The number field accepts at most 15 characters and the picture code field at most 4.
        InputFilter[] filters = {new InputFilter.LengthFilter(15)};
        mobileInput.setFilters(filters);
        UIAction.setViewBackground(mobileView, R.drawable.bg_input_line_divider);

        View codeView = view.findViewById(R.id.pic_verify_code);

        verifyImage = (ImageView) view.findViewById(R.id.image_verify_code);

        pictureCodeInput = (EditText) codeView.findViewById(R.id.text);
        pictureCodeInput.setHint(R.string.register_input_mobile_hint_picture_verify_code);
        pictureCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        InputFilter[] verifyfilters = {new InputFilter.LengthFilter(4)};
        pictureCodeInput.setFilters(verifyfilters);
        Button refreshBtn = (Button) codeView.findViewById(R.id.btn_get_pic);
        refreshBtn.setText(R.string.register_input_mobile_act_get_picture_verify_code);
        refreshBtn.setOnClickListener(this);

    }

    /**
     * Does nothing unless nextStep is 1. With a relation it shows ForgetPswFragment with the id,
     * the group JSON and the first argument; without one it adds InputMobileFragment with the
     * forget-password title on the back stack, so pressing back returns here.
     */
    private void navigateAfterVerify(String phone, Long verifyCode, String studentNo) {
        if (nextStep == 1) {
            if (!noRelation) {
                FragmentUtils.showFragment(getFragmentManager(), R.id.content_frame, ForgetPswFragment.newInstance(verifyCode, studentNo, phone));
            } else {
                String forgetPSW = getString(R.string.forget_pwd_title);
                getFragmentManager().beginTransaction().add(R.id.content_frame,
                        InputMobileFragment.newInstance(1, forgetPSW, phone))
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    /**
     * Returns true so that responses reach handleResponse.
     */
    @Override
    protected boolean isResponseEnabled() {
        return true;
    }
}
