/*
 * Shows a camera preview on this view's surface and turns on the camera's face detection. The
 * first face report takes one still picture, decodes it to a Bitmap and hands it to the callback.
 * If startPreview is called before the surface is valid, it only sets pendingStart, and
 * surfaceCreated calls it again. stopPreview releases the camera and clears both flags, and
 * surfaceDestroyed calls it. A new surface therefore needs another startPreview call.
 */
package cn.soldalix.groups.ui.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A front-camera preview that watches for a face. When the camera finds one, it takes a picture
 * once and hands it to the callback.
 */
@SuppressWarnings("deprecation")
public class DetectFaceCameraPreviewView extends SurfaceView implements SurfaceHolder.Callback,
        Camera.FaceDetectionListener {

    private Camera camera;
    private OnDetectFaceCallBack callBack;
    /**
     * Set on the first face report so that later reports are ignored. Only stopPreview clears it,
     * so each camera session yields at most one picture.
     */
    private boolean capturing;
    /**
     * Set when startPreview met an invalid surface; surfaceCreated retries the start when it is
     * true.
     */
    private boolean pendingStart;

    public DetectFaceCameraPreviewView(Context context) {
        this(context, null);
    }

    public DetectFaceCameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnDetectFaceCallBack(OnDetectFaceCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Opens the front camera (or the first one) and starts looking for a face.
     */
    public void startPreview() {
        // An open camera makes this a no-op, so repeated calls never open a second camera.
        if (camera != null) {
            return;
        }
        if (getHolder().getSurface() != null && !getHolder().getSurface().isValid()) {
            pendingStart = true;
            return;
        }
        pendingStart = false;
        // The id starts at 0, so a device without a front camera uses camera 0. The loop takes the
        // first front-facing camera it finds.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        try {
            camera = Camera.open(id);
            camera.setPreviewDisplay(getHolder());
            camera.setFaceDetectionListener(this);
            camera.startPreview();
            // Face detection starts only when the camera reports it can detect faces. Otherwise
            // the preview runs but onFaceDetection is not called.
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                camera.startFaceDetection();
            }
        } catch (Exception e) {
            // A failure anywhere in open, setPreviewDisplay or start goes through stopPreview,
            // which releases whatever was opened and leaves camera null so a later startPreview
            // can try again.
            Log.e("DetectFaceCameraPreview", "Could not start camera preview", e);
            stopPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            // The listener is cleared before stopping and releasing, so no face report reaches
            // this view for a released camera.
            camera.setFaceDetectionListener(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        capturing = false;
        pendingStart = false;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera c) {
        // Skips reports after the first face, empty face arrays, and reports that arrive after
        // stopPreview has nulled the camera.
        if (capturing || faces == null || faces.length == 0 || camera == null) {
            return;
        }
        capturing = true;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                // decodeByteArray returns null for data it cannot decode; in that case the
                // callback is not called.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (callBack != null && bitmap != null) {
                    callBack.onFaceCaptured(bitmap);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (pendingStart) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    public interface OnDetectFaceCallBack {
        void onFaceCaptured(Bitmap bitmap);
    }
}
