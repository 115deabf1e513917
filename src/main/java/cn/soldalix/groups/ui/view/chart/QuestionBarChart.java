/*
 * Draws one bar per option in equal slots across the padded width. Bars are scaled so the highest
 * count fills the chart height, with the count above each bar and the option's 1-based number
 * below it.
 */
package cn.soldalix.groups.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Options as vertical bars, the tallest bar for the most chosen option, the count above it.
 */
public class QuestionBarChart extends ChartView {

    public QuestionBarChart(Context context) {
        super(context);
    }

    public QuestionBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = options.size();
        if (count == 0) {
            return;
        }
        // One and a half text sizes are reserved above the bars for counts and below them for
        // numbers; the bars get the height that remains.
        float textHeight = paint.getTextSize() * 1.5f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight * 2;
        float slot = width / count;
        // max is at least 1, so all-zero counts draw flat bars instead of dividing by zero.
        int max = Math.max(1, getMax());
        float bottom = getPaddingTop() + textHeight + height;
        for (int i = 0; i < count; i++) {
            int value = options.get(i).getJoinCount();
            // Each bar is half its slot wide and centred in it, starting a quarter of the way in.
            // For example, width 400 with 4 options gives slot 100, and bar 1 spans 125..175.
            float left = getPaddingLeft() + slot * i + slot / 4;
            // A count equal to max reaches the top of the bar area; a count of 0 leaves top equal
            // to bottom, an empty bar.
            float top = bottom - height * value / max;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colorAt(i));
            canvas.drawRect(left, top, left + slot / 2, bottom, paint);
            useTextPaint();
            canvas.drawText(String.valueOf(value), left, top - paint.getTextSize() / 2, paint);
            canvas.drawText(String.valueOf(i + 1), left, bottom + textHeight, paint);
        }
    }
}
