/*
 * Runs a camera preview, finds faces in each frame and sends a cropped face, as a Base64 JPEG with
 * the school id, to a face search service. Faces come from the AFT_FSDKEngine in onPreview when
 * that engine initialised, and otherwise from the camera's own face detection, which detectFaces
 * sets up once. Either path returns rectangles that onAfterRender draws in green on the GL view.
 * The AtomicBoolean detecting lets only one search run at a time: it is set before an upload
 * starts and cleared on failure, an empty result or a match. paused, set in onStop and after a
 * match, makes onPreview report no faces until onResume.
 */
package cn.soldalix.architecture.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import cn.soldalix.architecture.brushface.util.FaceCropper;
import cn.soldalix.groups.R;
import cn.soldalix.groups.scanner.camera.CameraParamsHelper;
import cn.soldalix.groups.logic.FaceDetectManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.FaceDetectResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.Base64Utils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.arcsoft.facetracking.AFT_FSDKEngine;
import com.arcsoft.facetracking.AFT_FSDKError;
import com.arcsoft.facetracking.AFT_FSDKFace;
import com.guo.android_extend.tools.CameraHelper;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;
import com.guo.android_extend.widget.CameraSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements the camera setup, preview, autofocus, touch and surface callbacks itself, so
 * CameraSurfaceView, the camera and the surface holder all call back into this one fragment.
 */
@FragmentName("ScanFaceFragment")
public class FaceScanFragment extends BaseFragment implements View.OnTouchListener, CameraSurfaceView.OnCameraListener, Camera.AutoFocusCallback, SurfaceHolder.Callback {
    /**
     * Read from the "school_id" argument and parsed into a long for each search; while it is null
     * no request is sent.
     */
    private String schoolId;
    private MGReceiver receiver;

    private FaceDetectManager faceService;
    private Point screenSize;
    private Point previewSize;

    /**
     * Holds the frame and face rectangle for the next upload; it is replaced on single-face frames
     * and released after cropping or in onDestroyView.
     */
    private FaceCropper faceCropper;
    private int displayOrientation;
    private boolean mirrorPreview;
    /**
     * Written by the camera face-detection listener and returned from onPreview on the fallback
     * path; onStop clears it.
     */
    private Rect[] faceRects;
    private int faceCount;
    /**
     * faceDetectStarted makes detectFaces install the listener only once; faceDetectReady becomes
     * true only after startFaceDetection has succeeded.
     */
    private boolean faceDetectStarted;
    private boolean faceDetectReady;

    //face
    private AFT_FSDKEngine faceEngine;
    /**
     * Reused for every frame: the engine fills it, the rectangles are copied out, then it is
     * cleared.
     */
    private List<AFT_FSDKFace> faceList;

    //camera
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    private CameraSurfaceView cameraView;
    private CameraGLSurfaceView glSurfaceView;

    private AtomicBoolean detecting = new AtomicBoolean(false);
    private boolean paused;
    private boolean loading;

    /**
     * Creates the service lazily and runs uploadFaceSync on the IO scheduler, so cropping, JPEG
     * compression and Base64 encoding stay off the preview callback; the returned disposable goes
     * to addDisposable.
     */
    private void uploadFace() {
        if (faceService == null) {
            faceService = new FaceDetectManager(getAppContext());
        }
        if (loading) {
            showLoadingRes(R.string.please_wait, true);
            loading = true;
        }
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                uploadFaceSync();
            }
        }));
    }

    private void uploadFaceSync() {
        // Clears detecting so a later frame can try again when there is nothing to crop or the
        // screen was paused after detection.
        if (faceCropper == null || !detecting.get() || paused) {
            detecting.set(false);
            return;
        }
        // The id is parsed with Long.parseLong below, so a request cannot be built without it;
        // this case is only logged.
        if (schoolId == null) {
            FileLogger.error("ScanFaceFragment", "mSchooId == null");
            return;
        }
        // 人脸图片剪裁放大
        Bitmap face = faceCropper.cropFace(200);
        faceCropper.release();
        // 人脸图片转Base64
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the full JPEG quality before the bytes are Base64 encoded.
        face.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        String faceData = Base64Utils.encodeToString(baos.toByteArray());
        if (StringUtils.isEmpty(faceData)) {
            FileLogger.error("ScanFaceFragment", "face == null");
            return;
        }
        // The request carries a one-item list holding the Base64 face and the school id; a school
        // id that is not numeric makes parseLong throw.
        FaceDetectResp d = new FaceDetectResp();
        FaceDetectResp.FaceDetectItem item = new FaceDetectResp.FaceDetectItem();
        List<FaceDetectResp.FaceDetectItem> items = new ArrayList<>(1);
        items.add(item);
        d.detects = items;
        item.face = faceData; // Base64
        item.schoolId = Long.parseLong(schoolId);

        faceService.searchUserByFaceData(d, new WeakRefResponseListener(this));
    }

    public static FaceScanFragment newInstance() {
        Bundle args = new Bundle();
        FaceScanFragment fragment = new FaceScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isCameraOpen() {
        return camera != null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen size is taken here because setupCamera needs it to choose the preview size.
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenSize = new Point(display.getWidth(), display.getHeight());
        //face
        faceEngine = new AFT_FSDKEngine();
        faceList = new ArrayList<AFT_FSDKFace>();
        // If the engine reports a nonzero error code, it is uninitialised and set to null, and
        // onPreview falls back to the camera's built-in face detection.
        AFT_FSDKError err = faceEngine.AFT_FSDK_InitialFaceEngine("", "", 5, 16, 1);
        if (err != null && err.getCode() != 0) {
            faceEngine.AFT_FSDK_UninitialFaceEngine();
            faceEngine = null;
        }

        initHandler();

        Bundle bundle = getArguments();
        if (bundle != null) {
            schoolId = bundle.getString("school_id");
        }
        // Closes this screen when the close-fragment broadcast arrives; the isAdded check skips
        // fragments that are no longer attached.
        receiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int index) {
                if (!isAdded()) {
                    return;
                }
                finishSelf();
            }
        }, "cn.soldalix.school.action.CLOSE_FRAGMENT");
    }

    @Override
    public void onAfterRender(CameraFrameData data) {
        if (glSurfaceView != null) {
            // Casts the frame params to Rect[], which matches the arrays that every branch of
            // onPreview returns.
            glSurfaceView.getGLES2Render().draw_rect((Rect[]) data.getParams(), Color.GREEN, 5);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        FileLogger.debug("ScanFaceFragment", "onAutoFocus() " + success);
    }

    @Override
    public void onBeforeRender(CameraFrameData data) {
    }

    @Override
    public void onDestroyView() {
        // Frees the crop buffer, the face engine and the broadcast receiver that were set up in
        // onActivityCreated and onPreview.
        super.onDestroyView();
        if (faceCropper != null) {
            faceCropper.release();
        }
        if (faceEngine != null) {
            faceEngine.AFT_FSDK_UninitialFaceEngine();
        }
        if (receiver != null) {
            receiver.unregister();
        }
    }

    /**
     * Shared empty result, so frames without faces allocate no array.
     */
    private final Rect[] noFaces = new Rect[0];

    @Override
    public Object onPreview(byte[] data, int width, int height, int format, long timestamp) {
        if (paused) {
            return noFaces;
        }

        if (faceEngine != null) {
            faceEngine.AFT_FSDK_FaceFeatureDetect(data, width, height, 2050, faceList);

            faceCount = faceList.size();

            if (faceCount == 0) {
                return noFaces;
            }

            // Each rectangle is copied so the returned array stays valid after faceList is cleared
            // below.
            final Rect[] rects = new Rect[faceCount];
            for (int i = 0; i < faceCount; i++) {
                rects[i] = new Rect(faceList.get(i).getRect());
            }
            // A search starts only when none is running. Only a single-face frame replaces the
            // crop source; with several faces the upload still runs on the previous cropper, or
            // clears detecting if there is none.
            if (!detecting.get()) {
                detecting.set(true);
                if (rects.length == 1) { // 多人脸不截取
                    faceCropper = new FaceCropper(data, width, height, rects[0]);
                }
                uploadFace();
            }
            faceList.clear();
            return rects;
        }

        // Fallback path: detectFaces installs the camera listener on the first frame, and later
        // frames just return its latest rectangles.
        return detectFaces(data, width, height) ? faceRects : noFaces;
    }


    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }


    @Override
    public void onStop() {
        super.onStop();
        paused = true;
        faceRects = null;
        faceCount = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isCameraOpen()) {
            try {
                CameraHelper.touchFocus(camera, event, v, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.smart_terminal_v_pos_face_detect_switch);
        //摄像头
        glSurfaceView = (CameraGLSurfaceView) findViewByIdSafe(R.id.glsurfaceView);
        cameraView = (CameraSurfaceView) findViewByIdSafe(R.id.surfaceView);

        glSurfaceView.setOnTouchListener(this);
        cameraView.setOnCameraListener(this);

        // Only a front camera gets a mirrored preview; with the back camera set above,
        // mirrorPreview is false.
        boolean isBackCamera = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK;
        displayOrientation = Utility.getCameraDisplayOrientation(getActivity(), cameraId, false);
        mirrorPreview = !isBackCamera;

        cameraView.setupGLSurafceView(glSurfaceView, true, mirrorPreview, displayOrientation);
        cameraView.debug_print_fps(false, false);
        SurfaceHolder holder = cameraView.getHolder();
        // The surface callback is registered so that surfaceCreated can start autofocus once the
        // surface exists.
        if (holder != null) {
            holder.addCallback(this);
        }
    }

    @Override
    public Camera setupCamera() {
        try {
            camera = Camera.open(cameraId);
            if (!isCameraOpen()) {
                return null;
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            previewSize = CameraParamsHelper.findBestPreviewSize(parameters, screenSize);
            parameters.setPreviewSize(previewSize.x, previewSize.y);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(displayOrientation);
        } catch (Exception e) {
            if (isCameraOpen()) {
                camera.release();
                camera = null;
            }
        }
        return camera;
    }

    @Override
    public void setupChanged(int format, int width, int height) {

    }

    @Override
    public boolean startPreviewImmediately() {
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        triggerAutoFocus();
    }

    private void triggerAutoFocus() {
        if (isCameraOpen()) {
            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_scan_face;
    }

    @Override
    protected void handleFailedResponse(Response response) {
        super.handleFailedResponse(response);
        // Hides the progress indicator and clears detecting so the next detected face starts a new
        // search.
        dismissLoading();
        detecting.set(false);
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the response carrying this request id is handled; all others are ignored.
        if (response.getRequestInfo().getRequestId() == 15363) {
            loading = false;
            dismissLoading();
            UserBaseInfoResp resp = (UserBaseInfoResp) response.getData();
            UserBaseInfoResp.UserBaseData data = resp.getUser();
            // If no user was found, or the user belongs to no group, a toast is shown and scanning
            // resumes because detecting is cleared.
            if (data == null) {
                showToastText(R.string.user_empty);
                detecting.set(false);
            } else {
                List<GroupRelationInfo> groups = data.getRelations();
                if (Utility.isCollectionEmpty(groups)) {
                    showToastText(R.string.user_empty);
                    detecting.set(false);
                } else {
                    // 人员信息查询，优先取第一班级
                    ArrayList<GroupRelationInfo> l = new ArrayList<GroupRelationInfo>();
                    GroupRelationInfo first = groups.get(0);
                    l.add(first);
                    Intent intent = NormalActivity.buildGroupIntent(getActivity(), first.getGroupId(),
                            first.getGroupName(), first.getGroupId(), "1005", l, null);
                    intent.putExtra("from_where", "3");
                    startActivity(intent);
                    // Pausing stops detection while the group page is open; onResume clears it
                    // when the user comes back.
                    paused = true;
                    detecting.set(false);
                }
            }
        }
    }

    /**
     * Sets up camera face detection on its first call only; every later call just reports whether
     * detection is running and has produced rectangles.
     */
    private boolean detectFaces(final byte[] data, final int width, final int height) {
        if (faceDetectStarted) {
            return faceDetectReady && faceRects != null;
        }

        faceDetectStarted = true;

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                int num = parameters.getMaxNumDetectedFaces();
                if (num > 0) {
                    final Matrix matrix = new Matrix();
                    // Camera face rectangles span -1000 to 1000 on each axis. Scaling by size/2000
                    // and shifting by half the size maps them into frame pixels: for width 640,
                    // -1000 becomes -320+320=0 and 1000 becomes 320+320=640.
                    matrix.postScale(width / 2000f, height / 2000f);
                    matrix.postTranslate(width / 2f, height / 2f);

                    final List<Rect> detected = new ArrayList<Rect>();
                    camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                        @Override
                        public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                            detected.clear();
                            for (Camera.Face face : faces) {
                                // Faces with a score below 50, and null entries, are dropped.
                                if (face != null && face.score >= 50 && face.rect != null) {
                                    RectF rf = new RectF(face.rect);
                                    RectF dst = new RectF(0, 0, 0, 0);
                                    matrix.mapRect(dst, rf);
                                    int l = (int) dst.left;
                                    int t = (int) dst.top;
                                    int r = (int) dst.right;
                                    int b = (int) dst.bottom;
                                    Rect faceRect = new Rect(l, t, r, b);
                                    detected.add(faceRect);
                                }
                            }
                            // These values are written from the detection callback and read by
                            // onPreview on the next frame.
                            faceRects = detected.toArray(new Rect[0]);
                            faceCount = detected.size();
                            // 多人脸不直接上传
                            if (faceCount == 1 && !detecting.get()) {
                                detecting.set(true);
                                if (faceCropper != null) {
                                    faceCropper.release();
                                }
                                faceCropper = new FaceCropper(data, width, height, faceRects[0]);
                                uploadFace();
                            }
                        }
                    });
                    if (camera != null) {
                        try {
                            // faceDetectReady stays false if this call throws, and because
                            // faceDetectStarted is already true, setup is not tried again.
                            camera.startFaceDetection();
                            faceDetectReady = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return faceDetectReady && faceRects != null;
    }
}
