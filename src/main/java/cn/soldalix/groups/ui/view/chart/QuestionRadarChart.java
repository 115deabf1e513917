/*
 * Draws one grey spoke per option from the centre, evenly spaced starting straight up and going
 * clockwise. It then fills a translucent polygon whose vertex on each spoke sits at radius × count
 * / max, so the most chosen option touches the rim. With fewer than three options nothing is
 * drawn.
 */
package cn.soldalix.groups.ui.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * Options as the axes of a radar: each point lies out from the centre by the option's count.
 */
public class QuestionRadarChart extends ChartView {
    private final Path path = new Path();

    public QuestionRadarChart(Context context) {
        super(context);
    }

    public QuestionRadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = options.size();
        if (count < 3) {
            return;
        }
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // max is at least 1, so all-zero counts collapse to the centre instead of dividing by
        // zero.
        int max = Math.max(1, getMax());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        // The path is reused across draws, so it must be reset here or earlier polygons would pile
        // up.
        path.reset();
        for (int i = 0; i < count; i++) {
            // Subtracting π/2 puts option 0 straight up. Screen y grows downward, so rising angles
            // go clockwise; with 4 options the spokes point up, right, down and left.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), paint);
            float r = radius * options.get(i).getJoinCount() / max;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            // The first vertex starts the path; close() joins the last vertex back to it.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        // The same paint draws both, so style and colour switch after the spokes.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x803F8EF0);
        canvas.drawPath(path, paint);
    }
}
