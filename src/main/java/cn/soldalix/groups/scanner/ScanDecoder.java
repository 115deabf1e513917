package cn.soldalix.groups.scanner;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the camera on a preview surface and decodes preview frames.
 */
public interface ScanDecoder {

    /** The size of the view that shows the preview. */
    void init(Context context, int width, int height);

    void openDriver(SurfaceHolder holder) throws IOException;

    void closeDriver();

    void startPreview();

    void stopPreview();

    /**
     * Decodes the next preview frame; the result is sent to handler as what with the text in obj,
     * or as failWhat when the frame holds no code.
     */
    void requestDecode(Handler handler, int what, int failWhat);

    void release();
}
