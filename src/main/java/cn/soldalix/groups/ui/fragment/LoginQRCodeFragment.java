/*
 * Signs in from a picture of a QR code. The pick_code button opens an image picker, and
 * onActivityResult decodes the chosen picture with ZXing. loginWithCode takes "account" and
 * "token" from the code's text and sends the login request. handleResponse saves a successful
 * login and replaces this screen with the main page. The account stays in a field between the
 * request and its response, because saving the login needs it.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Signs in with a login QR code (the login page's scan button; no sign-in needed to open it).
 * The code is read from a picture of it; its text carries the account and a token of the auth
 * server as the query parameters "account" and "token" (for example
 * "login?account=13800000000&amp;token=..."). The account signs in with the token
 * (UserManager.loginWithRegion, request 37), and a signed-in user goes to the main page.
 */
@FragmentName("LoginQRCodeFragment")
public class LoginQRCodeFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Request codes: the first for the image picker, the second the id the login request is sent
     * with, which handleResponse matches.
     */
    static final int REQUEST_PICK_CODE = 1;
    private static final int REQUEST_LOGIN = 37;

    private String account;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_qr_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.login_qr_code_title);
        view.findViewById(R.id.pick_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.pick_code) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests go to the base class.
        if (requestCode != REQUEST_PICK_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled or empty pick does nothing and shows no message.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        if (text == null) {
            showToastText(R.string.login_qr_code_unreadable);
            return;
        }
        loginWithCode(text);
    }

    /** The text of the QR code in the picture; null when there is none. */
    private String decode(Uri picture) {
        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(picture);
            // A stream that cannot be opened, or that is not a readable bitmap, gives null, and
            // the caller then shows the unreadable-code toast.
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // All pixels are copied as ARGB ints with row stride w, so a 1000×800 picture takes
            // 800000 ints; RGBLuminanceSource derives luminance from them.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new MultiFormatReader().decode(binary).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (Exception e) {
            FileLogger.errorWithThrowable("LoginQRCodeFragment", "decode error", e);
            return null;
        } finally {
            // The stream is closed on every path, including the early return for a null bitmap.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // nothing to do
                }
            }
        }
    }

    /** Signs in with the account and token of a code's text; a code without both is refused. */
    void loginWithCode(String text) {
        Uri uri = Uri.parse(text.trim());
        // An opaque text such as "mailto:x" has no query parameters, so both values stay null and
        // the code is refused.
        String codeAccount = uri.isHierarchical() ? uri.getQueryParameter("account") : null;
        String token = uri.isHierarchical() ? uri.getQueryParameter("token") : null;
        if (StringUtils.isEmpty(codeAccount) || StringUtils.isEmpty(token)) {
            showToastText(R.string.login_qr_code_invalid);
            return;
        }
        account = codeAccount;
        showLoadingRes(R.string.please_wait, false);
        initHandler();
        // For example, "login?account=alice&token=t1" signs in as "alice" with the header value
        // "Bearer t1".
        new UserManager(getAppContext()).loginWithRegion(codeAccount, null, 0L, true, null,
                "Bearer " + token, REQUEST_LOGIN, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A response that arrives after the page is detached is dropped, because its views and
        // activity are gone.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != REQUEST_LOGIN) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        LoginResp resp = (LoginResp) response.getData();
        // Success needs code 1 and a user id; anything else goes to showResponseMessage with the
        // failed-login text.
        if (resp == null || resp.getCode() != 1 || StringUtils.isEmpty(resp.getUserId())) {
            UIAction.showResponseMessage(this, getActivity(), response, R.string.login_qr_code_failed);
            return;
        }
        new UserManager(getAppContext()).saveLoginInfo2(resp, account);
        startActivity(MGApp.getInstance().getMainActivityIntent(getActivity(), true));
        // Finishing the activity keeps the back button from returning to this page after login.
        getActivity().finish();
    }
}
