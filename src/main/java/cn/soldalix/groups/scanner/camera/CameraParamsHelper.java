package cn.soldalix.groups.scanner.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * Picks camera settings for a preview shown on a screen of a given size.
 */
@SuppressWarnings("deprecation")
public class CameraParamsHelper {

    /**
     * The supported preview size whose shape is nearest the screen's (taken in landscape, as the
     * camera reports its sizes), the largest of those that are no bigger than the screen. The
     * current preview size when the camera lists none.
     */
    public static Point findBestPreviewSize(Camera.Parameters parameters, Point screenSize) {
        Camera.Size current = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty() || screenSize == null) {
            return new Point(current.width, current.height);
        }
        int screenLong = Math.max(screenSize.x, screenSize.y);
        int screenShort = Math.min(screenSize.x, screenSize.y);
        double screenRatio = (double) screenLong / screenShort;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            if (sizeLong > screenLong || sizeShort > screenShort) {
                continue;
            }
            double diff = Math.abs((double) sizeLong / sizeShort - screenRatio);
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        if (best == null) {
            best = current;
        }
        return new Point(best.width, best.height);
    }
}
