/*
 * Reads the scanned code, client name, platform and URL from the arguments in onCreate. login
 * picks one of two request senders by platform, and handleResponse reacts by request id.
 * onActivityCreated may send a silent first request. OK sends a second request with a progress
 * indicator after setting mSubmitted, the one flag that tells the two replies apart. Cancel closes
 * with no result, while the title's back button goes to the activity's back handling.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequestSender;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ScreenResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Login confirmation for a scanned code. On start a screen's code is marked scanned silently (not
 * for platform "1"), and OK signs it in with a progress indicator, closing the screen on success.
 */
@FragmentName("ScanLoginFragment")
public class ScanLoginFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * The scanned code sent with every login request; when it is empty, login sends nothing.
     */
    private String text;
    private String clientName;
    /**
     * Only the exact string "1" selects the UserManager path in login and skips the silent request
     * in onActivityCreated; null or any other value uses CategoryRequestSender.
     */
    private String platform;
    private String platformUrl;

    /**
     * Stays false until OK is tapped and is never reset, so only replies that arrive after the tap
     * show a toast and close the screen.
     */
    private boolean mSubmitted = false;

    @Nullable
    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_login, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply can arrive after the fragment is detached; this return drops it before any
        // toast, loading or result call is made.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 39 replies carry a BaseResp2; a null body or any code other than 1 is
            // reported as an error. On success the case breaks out of the switch, so
            // super.handleResponse still runs, unlike request 10757, which returns.
            case 39: {
                BaseResp2 resp = (BaseResp2) response.getData();
                dismissLoading();
                if (resp == null || resp.getCode() != 1) {
                    showResponseError(response);
                    return;
                } else {
                    if (mSubmitted) {
                        showToastText(R.string.action_successful);
                        finishWithResult(new Intent());
                    }
                }
            }
            break;
            // Request 10757 replies carry a ScreenResp and follow the same success rule (code 1),
            // but both branches return, so the base class never sees them.
            case 10757: {
                ScreenResp category = (ScreenResp) response.getData();
                dismissLoading();
                if (category != null && category.getCode() == 1) {
                    if (mSubmitted) {
                        showToastText(R.string.action_successful);
                        finishWithResult(new Intent());
                    }
                } else {
                    showResponseError(response);
                    return;
                }
            }
            return;
        }
        super.handleResponse(response);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This attempt shows no progress indicator and only marks a screen's code scanned. Because
        // mSubmitted is still false, its success gives no toast and does not finish the screen.
        // Platform "1" has no such step: its request signs the code in, so only OK sends it.
        if (!"1".equals(platform)) {
            login(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.ok:
                // Set before sending so the reply to this request passes the check in
                // handleResponse; tapping OK again sends another request.
                mSubmitted = true;
                login(true);
                break;
            case R.id.cancel:
                finishSelf();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        text = bundle.getString("text");
        clientName = bundle.getString("clientName");
        platform = bundle.getString("platform");
        platformUrl = bundle.getString("platform_url");
        if (StringUtils.isEmpty(text)) {
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.scan_login_title);
        UIAction.setTitleLeftButton(view, R.drawable.ic_back, this);
        TextView textView = (TextView) view.findViewById(R.id.tip);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        // Only a clientName of exactly "client" picks the other-client tip and ico_vp; null, empty
        // or any other name picks the PC tip and ico_win.
        if (StringUtils.isEmpty(clientName) || !"client".equals(clientName)) {
            textView.setText(getFormattedString(R.string.scan_login_pc_tip, R.string.app_name));
            imageView.setImageResource(R.drawable.ico_win);
        } else {
            textView.setText(getFormattedString(R.string.scan_login_other_client_tip, R.string.app_name));
            imageView.setImageResource(R.drawable.ico_vp);
        }
        view.findViewById(R.id.ok).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    /**
     * 登录
     *
     * @param showProgress 显示等待提示
     */
    private void login(boolean showProgress) {
        // Without a code neither the silent request nor OK does anything, and no progress
        // indicator is shown.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        initHandler();
        if (showProgress) {
            showLoadingRes(R.string.submitting_data, false);
        }
        if (!StringUtils.isEmpty(platform) && "1".equals(platform)) {
            // The stored token is passed as the user id with any "Bearer " text removed, e.g.
            // "Bearer ab12" becomes "ab12"; a null or empty token is passed unchanged.
            String userId = UserInfo.getInstance().getToken();
            userId = StringUtils.isEmpty(userId) ? userId : userId.replace("Bearer ", "");
            new UserManager(getActivity().getApplicationContext()).requestQrcodeLogin(text, userId, createWeakResponseListener());
        } else {
            StringUtils.isEmpty(platformUrl);
            new CategoryRequestSender(getActivity().getApplicationContext()).requestScanLogin(
                    text, showProgress, new WeakRefResponseListener(this));
        }
    }
}
