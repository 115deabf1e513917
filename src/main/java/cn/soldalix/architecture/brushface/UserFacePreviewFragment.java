/*
 * Shows the user's registered face image and lets the user capture a new one. The user id and the
 * face image id arrive as intent extras, read into the autowired fields. onViewCreated displays
 * the image, and the reset button opens DetectFaceCameraPreviewFragment with request code 1. When
 * that screen returns RESULT_OK, this screen finishes with a result too, so its own caller can
 * reload.
 */
package cn.soldalix.architecture.brushface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CustomSelectorBtn;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;

import com.soldalix.SimpleAutowire;

@FragmentName("UserFacePreviewFragment")
/**
 * 用户人脸ID预览
 */
public class UserFacePreviewFragment extends BaseFragment {


    @SimpleAutowire("userId")
    private String mUserId;

    @SimpleAutowire("detect_face_img_id")
    private String mFaceId;

    private CustomSelectorBtn resetButton;

    /**
     * The extra keys must match the SimpleAutowire names on mUserId and mFaceId, because those
     * fields are read from them.
     */
    public static void start(@NonNull Fragment fragment, String userId, String faceId, int requestCode) {
        Intent intent = createIntent(fragment.getActivity(), UserFacePreviewFragment.class);
        intent.putExtra("userId", userId);
        intent.putExtra("detect_face_img_id", faceId);
        fragment.startActivityForResult(intent, requestCode);
    }

    private void startFaceCapture() {
        DetectFaceCameraPreviewFragment.start(this, mUserId, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled capture, leaves this preview open.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 1 comes only from startFaceCapture. A successful capture closes this
            // preview with an empty intent, which passes the success on to the screen that opened
            // it.
            case 1: {
                Intent intent = new Intent();
                this.finishWithResult(intent);
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reset_btn: {
                startFaceCapture();
            }
            break;

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.settings_act_face_register);
        resetButton = (CustomSelectorBtn) findViewByIdSafe(R.id.reset_btn);
        resetButton.setOnClickListener(this);
        ImageView image = (ImageView) findViewByIdSafe(R.id.face_image_view);
        // mFaceId is handed straight to ImageLoader as the image source.
        ImageLoader.displayImage(getActivity(), mFaceId, image, -1);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_user_face_preview;
    }

}
