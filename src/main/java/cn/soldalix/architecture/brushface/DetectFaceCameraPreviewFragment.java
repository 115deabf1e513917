/*
 * Captures a face from the camera and registers it for one user. onActivityCreated asks for the
 * camera permission, onPermissionsGranted starts the preview, and onFaceCaptured saves the bitmap
 * and uploads it. handleResponse chains the two replies by request id: a good upload reply passes
 * the returned file id to detectFace, which sends it through modifyFace2, and a good modify reply
 * deletes the saved image and finishes with a result. The loading dialog stays up across both
 * requests.
 */
package cn.soldalix.architecture.brushface;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FaceDetectManager;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.FaceDetectResp;
import cn.soldalix.groups.logic.transport.data.FaceDetectResp.FaceDetectItem;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.camera.DetectFaceCameraPreviewView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@FragmentName("DetectFaceCameraPreviewFragment")
/**
 * 人脸检测相机预览
 */
public class DetectFaceCameraPreviewFragment extends BaseFragment implements DetectFaceCameraPreviewView.OnDetectFaceCallBack {


    /**
     * Filled from the "userId" extra that start puts in. detectFace parses it with Long.parseLong,
     * so it must hold a decimal number or NumberFormatException is thrown.
     */
    @SimpleAutowire("userId")
    private String mUserId;

    public static void start(@NonNull Fragment fragment, String userId, int requestCode) {
        Intent intent = createIntent(fragment.getActivity(), DetectFaceCameraPreviewFragment.class);
        NormalActivity.setFullScreen(intent);
        intent.putExtra("userId", userId);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Wraps the user id and the uploaded file id (used as the face value) into a one-item detects
     * list and sends it with modifyFace2. handleResponse's 15362 branch handles the reply.
     */
    private void detectFace(String face, String userId) {
        FaceDetectResp result = new FaceDetectResp();
        FaceDetectItem item = new FaceDetectItem();
        item.userId = Long.parseLong(userId);
        item.face = face;
        List<FaceDetectItem> list = new ArrayList<>(1);
        list.add(item);
        result.detects = list;
        FaceDetectManager detectManager = new FaceDetectManager(getAppContext());
        detectManager.modifyFace2(result, new WeakRefResponseListener(this));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Only the first permission in the list is checked. The capture callback is registered
        // only after the camera permission is granted, so onFaceCaptured cannot run before that.
        if (Manifest.permission.CAMERA.equals(perms.get(0))) {
            DetectFaceCameraPreviewView view = (DetectFaceCameraPreviewView) findViewByIdSafe(R.id.detectFaceCameraPreviewView);
            view.startPreview();
            view.setOnDetectFaceCallBack(this);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        super.handleResponse(response);
        // A reply may arrive after the fragment is detached. Returning here keeps getActivity and
        // the views from being touched then.
        if (!isAdded()) return;
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Upload reply. It goes on to detectFace only when the code is 1, the file info and
            // its id are present and mUserId is non-empty; the dialog stays shown because the next
            // request is already running. Every other case falls through to dismiss the dialog and
            // show the response message.
            case 768: {
                FileResp fileInfo = (FileResp) response.getData();
                if (fileInfo != null && fileInfo.getCode() == 1) {
                    FileResp.FileInfo file = fileInfo.getFile();
                    String url = file != null ? file.getId() : null;
                    if (file != null) {
                        if (!StringUtils.isEmpty(url)) {
                            if (StringUtils.isNotEmpty(mUserId)) {
                                detectFace(url, mUserId);
                                return;
                            }
                        }
                    }
                }
                dismissLoading();
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // Modify reply. The dialog is dismissed in every case. On code 1 the copy at FILE_PATH
            // under MGApp.getImageDir() is deleted before finishing with an empty intent.
            case 15362: {
                dismissLoading();
                BaseResp2 resp = (BaseResp2) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    File imageF = new File(MGApp.getImageDir(), FILE_PATH);
                    if (imageF.exists()) {
                        imageF.delete();
                    }
                    showToastText(R.string.action_successful);
                    Intent intent = new Intent();
                    this.finishWithResult(intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setFinishOnCancel(false);
        permissionManager.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
    }

    private final static String FILE_PATH = "Faces/temp.jpg";

    @Override
    public void onFaceCaptured(Bitmap bitmap) {
        // A null file means saving failed. The dialog is then dismissed and a failure toast shown,
        // and nothing is uploaded.
        showLoadingRes(R.string.submitting_data, false);
        File file = IoUtils.saveBitmap(bitmap, 78, FILE_PATH);
        if (file == null) {
            dismissLoading();
            showToastRes(R.string.action_failed);
            return;
        }
        initHandler();
        showLoadingRes(R.string.please_wait, false);
        FileManager fileManager = FileManager.getInstance(getActivity().getApplicationContext());
        // FILE_PATH is passed as both name arguments of the upload, and handleResponse's 768
        // branch handles the reply.
        fileManager.upload(file.getPath(), FILE_PATH, FILE_PATH, null, new WeakRefResponseListener(this));
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_detect_face_camera_preview;
    }

}
