// Stand-in for android_extend (com.guo.android_extend), which no registry serves.
// A GL renderer is not rebuilt: the view is a transparent overlay that draws the rectangles
// given to its render's draw_rect with a Canvas, mapped from the preview frame to the view.
package com.guo.android_extend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CameraGLSurfaceView extends View {
    private final GLES2Render render = new GLES2Render();
    private int frameWidth;
    private int frameHeight;
    private boolean mirror;

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLES2Render getGLES2Render() {
        return render;
    }

    void setFrame(int width, int height, boolean mirror) {
        this.frameWidth = width;
        this.frameHeight = height;
        this.mirror = mirror;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect[] rects = render.rects;
        if (rects == null || frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        float sx = getWidth() / (float) frameWidth;
        float sy = getHeight() / (float) frameHeight;
        for (Rect r : rects) {
            float left = r.left * sx;
            float right = r.right * sx;
            if (mirror) {
                float l = getWidth() - right;
                right = getWidth() - left;
                left = l;
            }
            canvas.drawRect(left, r.top * sy, right, r.bottom * sy, render.paint);
        }
    }

    /** Holds what to draw over the preview. */
    public class GLES2Render {
        final Paint paint = new Paint();
        Rect[] rects;

        GLES2Render() {
            paint.setStyle(Paint.Style.STROKE);
        }

        public void draw_rect(Rect[] rects, int color, int thickness) {
            this.rects = rects;
            paint.setColor(color);
            paint.setStrokeWidth(thickness);
            postInvalidate();
        }
    }
}
