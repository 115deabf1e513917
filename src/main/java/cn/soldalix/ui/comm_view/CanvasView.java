/*
 * Signature-style drawing pad: finger strokes are built into a Path while moving, then painted
 * onto an off-screen white bitmap on release. onSizeChanged creates that bitmap and its canvas,
 * onDraw shows the bitmap with the live path on top, and clear() wipes it back to white. The drawn
 * flag and getBitmap let callers tell whether anything was drawn and read the result;
 * onSizeChanged has to run before touch handling, onDraw or clear use the bitmap.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CanvasView extends  View
{
    private Bitmap bitmap;

    /**
     * Canvas backed by bitmap; committed strokes are drawn here so they persist across frames.
     */
    private Canvas bufferCanvas;

    private Paint paint = new Paint();

    private Paint bitmapPaint;

    private Path path;

    private float lastX;

    private float lastY;

    public boolean drawn;

    public CanvasView(Context context) {
        this(context, null);
    }


    public CanvasView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CanvasView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(10f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);


        path = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
    }


    private void startPath(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    private void continuePath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 px on both axes are skipped. For example, from (10,10) a point at (12,13)
        // is ignored, while (16,10) adds a curve through (10,10) ending at the midpoint (13,10).
        if (dx >= 4f || dy >= 4f) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
        invalidate();
    }

    private void commitPath() {
        // The finished path is drawn onto the bitmap, then reset so onDraw does not paint it a
        // second time on top.
        bufferCanvas.drawPath(path, paint);
        path.reset();
    }

    public boolean isDrawn(){
        return drawn;
    }

    // 释放绘制用的位图
    public void recycleBitmap(){
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops parents such as scroll views from taking over the gesture in the middle of a
        // stroke.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startPath(x, y);
                // drawn turns true on the first touch, and only clear() or a resize sets it back to false.
                drawn = true;
                break;
            case MotionEvent.ACTION_MOVE:
                continuePath(x, y);
                break;
            case MotionEvent.ACTION_UP:
                commitPath();
                break;

            default:
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Any earlier drawing is discarded on resize, since the new bitmap starts out white.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor("#FFFFFF"));
        bufferCanvas = new Canvas(bitmap);
        drawn = false;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(bitmap.isRecycled()){

            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.drawPath(path, paint);
    }

    public void clear() {
        // Clearing to transparent and then erasing to white leaves the same white background that
        // onSizeChanged creates.
        bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        bitmap.eraseColor(Color.parseColor("#FFFFFF"));
        invalidate();
        drawn = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public Bitmap getBitmap(){
        return  bitmap;
    }
}
