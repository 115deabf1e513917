// Stand-in for android_extend (com.guo.android_extend), which no registry serves.
package com.guo.android_extend.tools;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

public final class CameraHelper {
    private CameraHelper() {
    }

    /** Focuses (and meters) on a small area around the touched point, then auto-focuses. */
    public static void touchFocus(Camera camera, MotionEvent event, View view, Camera.AutoFocusCallback callback) {
        if (event.getAction() != MotionEvent.ACTION_DOWN || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        int x = (int) (event.getX() / view.getWidth() * 2000 - 1000);
        int y = (int) (event.getY() / view.getHeight() * 2000 - 1000);
        Rect area = new Rect(Math.max(-1000, x - 100), Math.max(-1000, y - 100), Math.min(1000, x + 100), Math.min(1000, y + 100));
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() > 0) {
            p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        if (p.getMaxNumMeteringAreas() > 0) {
            p.setMeteringAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        camera.setParameters(p);
        camera.autoFocus(callback);
    }
}
