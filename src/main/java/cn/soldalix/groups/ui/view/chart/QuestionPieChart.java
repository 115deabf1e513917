/*
 * Draws the options as pie slices in option order, clockwise from straight up, each sweeping 360 ×
 * count / total degrees. The oval is a square as large as the padded area allows, centred on the
 * view.
 */
package cn.soldalix.groups.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Options as pie slices sized by their share of all answers.
 */
public class QuestionPieChart extends ChartView {
    private final RectF oval = new RectF();

    public QuestionPieChart(Context context) {
        super(context);
    }

    public QuestionPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int total = getTotal();
        // Draws nothing when there are no options or every count is zero, which also guards the
        // division below.
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        float start = -90;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < options.size(); i++) {
            // Float division keeps the slices exact. For example, counts 1, 1, 2 (total 4) sweep
            // 90, 90 and 180, starting at -90, 0 and 90.
            float sweep = 360f * options.get(i).getJoinCount() / total;
            paint.setColor(colorAt(i));
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
