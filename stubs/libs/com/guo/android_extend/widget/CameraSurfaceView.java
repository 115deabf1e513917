// Stand-in for android_extend (com.guo.android_extend), which no registry serves.
// Shows the camera preview of the Camera that the listener opens, and hands each preview frame
// to the listener (onPreview), then to the overlay view (onBeforeRender / onAfterRender).
package com.guo.android_extend.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private OnCameraListener listener;
    private CameraGLSurfaceView overlay;
    private boolean mirror;
    private Camera camera;
    private int format;
    private int width;
    private int height;

    public interface OnCameraListener {
        Camera setupCamera();

        void setupChanged(int format, int width, int height);

        boolean startPreviewImmediately();

        Object onPreview(byte[] data, int width, int height, int format, long timestamp);

        void onBeforeRender(CameraFrameData data);

        void onAfterRender(CameraFrameData data);
    }

    public CameraSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    public void setupGLSurafceView(CameraGLSurfaceView view, boolean autoFit, boolean mirror, int degree) {
        this.overlay = view;
        this.mirror = mirror;
    }

    public void debug_print_fps(boolean preview, boolean render) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (listener == null) {
            return;
        }
        camera = listener.setupCamera();
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            Camera.Parameters p = camera.getParameters();
            format = p.getPreviewFormat();
            width = p.getPreviewSize().width;
            height = p.getPreviewSize().height;
            camera.setPreviewCallback(this);
            listener.setupChanged(format, width, height);
            if (listener.startPreviewImmediately()) {
                camera.startPreview();
            }
        } catch (Exception e) {
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int f, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (Exception ignored) {
                // the camera is already released
            }
            camera = null;
        }
    }

    /**
     * Unlike the library, which draws each preview frame through the GL view between
     * onBeforeRender and onAfterRender, this stub only hands the overlay the frame size and mirror
     * flag, while this SurfaceView shows the preview itself.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (listener == null) {
            return;
        }
        long now = System.nanoTime() / 1000000;
        CameraFrameData frame = new CameraFrameData(width, height, format, data, now);
        frame.setParams(listener.onPreview(data, width, height, format, now));
        listener.onBeforeRender(frame);
        if (overlay != null) {
            overlay.setFrame(width, height, mirror);
        }
        listener.onAfterRender(frame);
    }
}
