/*
 * Draws a scan overlay on top of a camera preview: a centred square, four dimming rectangles
 * around it, the square's outline, optional text above and below, and, while running, a line that
 * moves down the square and wraps back to its top. Each setter stores its value and invalidates,
 * so the next onDraw picks it up. The line moves because every onDraw that draws it also schedules
 * another redraw of the square 30 ms later. stop() clears the running flag, so the next draw
 * leaves the line out and schedules nothing more.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The frame drawn over a camera preview while scanning a code: the square to aim at, the rest
 * dimmed, a moving scan line, and the scan text above and tip text below. stop() ends the line.
 */
public class ViewfinderView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Object decoder;
    private String scanText;
    private String scanTipText;
    private boolean running = true;
    private int lineOffset;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(0xFF3F8CE8);
        framePaint.setStrokeWidth(4);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    /**
     * The decoder whose frame this view shows.
     */
    public void setZXing(Object decoder) {
        this.decoder = decoder;
        invalidate();
    }

    public void setScanText(String text) {
        this.scanText = text;
        invalidate();
    }

    public void setScanTipText(String text) {
        this.scanTipText = text;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    Rect getFrame() {
        // The side is two thirds of the shorter view side, using integer division. For example,
        // 1080x1920 gives 720, left 180 and top 600, so the square spans 180..900 by 600..1320.
        // Before layout both sizes are 0, which gives an empty rect at the origin.
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect f = getFrame();
        int w = getWidth();
        int h = getHeight();
        // The four rectangles cover everything outside the frame without overlapping: full-width
        // bands above and below it, and side pieces only as tall as the frame.
        canvas.drawRect(0, 0, w, f.top, maskPaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, maskPaint);
        canvas.drawRect(f.right, f.top, w, f.bottom, maskPaint);
        canvas.drawRect(0, f.bottom, w, h, maskPaint);
        framePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(f, framePaint);
        if (scanText != null) {
            // The scan text's baseline sits one text size above the frame top. The tip text sits
            // two text sizes below the bottom, so its ascent clears the outline.
            canvas.drawText(scanText, w / 2f, f.top - textPaint.getTextSize(), textPaint);
        }
        if (scanTipText != null) {
            canvas.drawText(scanTipText, w / 2f, f.bottom + 2 * textPaint.getTextSize(), textPaint);
        }
        // The height check keeps the modulo away from zero before layout. The offset grows by 8 px
        // per frame and wraps; with height 720 it runs 8, 16, ... 712, then back to 0.
        if (running && f.height() > 0) {
            lineOffset = (lineOffset + 8) % f.height();
            canvas.drawLine(f.left, f.top + lineOffset, f.right, f.top + lineOffset, framePaint);
            // Only the frame area is redrawn. Each draw schedules the next one, so the animation
            // lasts until stop() clears running.
            postInvalidateDelayed(30, f.left, f.top, f.right, f.bottom);
        }
    }
}
