/*
 * Simple doodle board whose strokes persist on a transparent bitmap. A touch down starts a new
 * Path, moves extend it with smoothing curves, and release draws it onto the bitmap's canvas;
 * onDraw paints the bitmap and then the current path over it. Colour and stroke width apply to
 * later strokes, drawing can be turned off with setDoodleEnabled, and clear() empties both bitmap
 * and path.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * <P>Title: 简单涂鸦板</P>
 */

public class DoodleView extends View {
    protected Canvas canvas;
    protected Bitmap bitmap;
    protected Paint bitmapPaint;
    protected Paint paint;

    protected Path path;
    protected float lastX;
    protected float lastY;
    /**
     * Starts at 0, so a first setColor(0) returns early without touching paint.
     */
    protected int color;
    protected float strokeWidth;
    private boolean doodleEnabled = true;

    public DoodleView(Context context) {
        super(context);
        initPaint(context);
    }

    protected void initPaint(Context context){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    public boolean isDoodleEnabled() {
        return doodleEnabled;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmap != null && !bitmap.isRecycled()){
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        }
        if(path != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initBitmap(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass to views underneath while drawing is off.
        if(!doodleEnabled){
            return false;
        }
        // Masking drops the pointer index so multi-touch events map to their base action.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                path = new Path();
                path.moveTo(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move adds a curve with the previous point as control and the midpoint as
                // end; from (0,0) to (10,20) it ends at (5,10).
                path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Finishes the curve at the last touch point, since quadTo stopped at a midpoint.
                path.lineTo(lastX, lastY);
                if(canvas != null) {
                    canvas.drawPath(path, paint);
                }
                invalidate();
                break;
        }
        return true;
    }

    public void setColor(int color){
        if(this.color == color){
            return;
        }
        this.color = color;
        if(path != null) {
            // The current path is already on the bitmap after release; rewinding drops the overlay
            // so it is not repainted in the new colour.
            path.rewind();
        }
        paint.setColor(color);
    }

    public void setDoodleEnabled(boolean doodleEnabled) {
        this.doodleEnabled = doodleEnabled;
    }

    public void setStrokeWidth(float strokeWidth){
        if(strokeWidth == this.strokeWidth){
            return;
        }
        this.strokeWidth = strokeWidth;
        if (path != null) {
            path.rewind();
        }
        paint.setStrokeWidth(strokeWidth);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    protected void initBitmap(int w, int h, int oldw, int oldh){
        // Created only once, so later size changes keep the first bitmap and its size.
        if(bitmap == null){
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
        }
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    public void clear() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        // Unlike CanvasView, the board is left transparent rather than white.
        bitmap.eraseColor(Color.parseColor("#00000000"));
        // 尚未绘制过时没有路径
        if (path != null) {
            path.reset();
        }
        invalidate();
    }
}
