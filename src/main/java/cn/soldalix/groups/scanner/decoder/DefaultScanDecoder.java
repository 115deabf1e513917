package cn.soldalix.groups.scanner.decoder;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import cn.soldalix.groups.scanner.ScanDecoder;

import java.io.IOException;

/**
 * Decodes QR and bar codes from the back camera's preview with zxing, one frame per request, on
 * a background thread.
 */
@SuppressWarnings("deprecation")
public class DefaultScanDecoder implements ScanDecoder {

    private final MultiFormatReader reader = new MultiFormatReader();
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    private boolean previewing;
    private int viewWidth;
    private int viewHeight;

    @Override
    public void init(Context context, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);
    }

    @Override
    public synchronized void closeDriver() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    @Override
    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    @Override
    public synchronized void requestDecode(final Handler handler, final int what, final int failWhat) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                final Camera.Size size = cam.getParameters().getPreviewSize();
                decoderHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String text = decode(data, size.width, size.height);
                        Message.obtain(handler, text != null ? what : failWhat, text).sendToTarget();
                    }
                });
            }
        });
    }

    /** The text of the code in an NV21 frame, or null. */
    public String decode(byte[] data, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private synchronized Handler decoderHandler() {
        if (decodeHandler == null) {
            decodeThread = new HandlerThread("scan-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        return decodeHandler;
    }

    @Override
    public synchronized void release() {
        closeDriver();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }
}
