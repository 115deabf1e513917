package cn.soldalix.groups.logic.capture;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.scanner.ScanDecoder;

/**
 * Runs the camera decode loop of a scan screen: starts the preview, asks the decoder for one
 * frame at a time, and hands the first decoded text to the screen.
 */
public class CaptureHandler extends Handler {

    private static final int DECODE_SUCCEEDED = 1;
    private static final int DECODE_FAILED = 2;

    private final ScanCallback2 callback;
    private final ScanDecoder decoder;
    private boolean running;

    public CaptureHandler(ScanCallback2 callback, ScanDecoder decoder) {
        super(Looper.getMainLooper());
        this.callback = callback;
        this.decoder = decoder;
        if (decoder != null) {
            decoder.startPreview();
            running = true;
            decoder.requestDecode(this, DECODE_SUCCEEDED, DECODE_FAILED);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        switch (msg.what) {
            case DECODE_SUCCEEDED:
                // One result per handler; the screen makes a new handler to scan again.
                running = false;
                callback.onScanResult((String) msg.obj, null);
                break;
            case DECODE_FAILED:
                decoder.requestDecode(this, DECODE_SUCCEEDED, DECODE_FAILED);
                break;
        }
    }

    /** Stops decoding and the preview, and drops the pending results. */
    public void quitSynchronously() {
        running = false;
        if (decoder != null) {
            decoder.stopPreview();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
