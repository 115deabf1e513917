/*
 * Draws the dots in onDraw from count and current alone. Each setter calls invalidate, so the row
 * redraws. Dot size follows the view height, and the row is centred across the width.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page, with the current page's dot highlighted.
 */
public class IndexBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public IndexBar(Context context) {
        super(context);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        // Shrinking the count pulls current back to the last dot, or to 0 when there are none.
        if (current >= count) {
            current = Math.max(0, count - 1);
        }
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With one page or none, no dots are drawn.
        if (count <= 1) {
            return;
        }
        // Example: height 40 gives radius 10 and centres 30 apart. Three dots on width 300 start
        // at (300 - 60) / 2 = 120.
        float radius = getHeight() / 4f;
        float gap = radius * 3;
        float start = (getWidth() - (count - 1) * gap) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFF3F8CE8 : 0xFFC8C8C8);
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
