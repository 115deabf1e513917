/*
 * Draws every data set of a LineData as a line inside the view's padding. setUpData stores the
 * data and asks for a redraw. onDraw finds one minimum and one maximum for x and for y across all
 * sets, so all lines share a single scale, and maps each entry onto the padded area with y growing
 * upward. When there are no entries, it draws the no-data text in the middle instead.
 */
package cn.soldalix.architecture.sport_measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A student's heart rate during a sport measurement, drawn as a line over time: each data set of
 * the line data is one line, its entries scaled to the view. With no data the "no data" text shows.
 */
public class HeartRateChartView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    /**
     * It starts empty, so nothing is shown for missing data until setNoDataText is called.
     */
    private String noDataText = "";

    public HeartRateChartView(Context context) {
        this(context, null);
    }

    public HeartRateChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        // A stroke of 2 dp and a text size of 12 sp, converted to pixels with the screen's density
        // and scaled density.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // getLineColor is called from the constructor, before a subclass's own fields are set, so
        // an override must not depend on those fields.
        linePaint.setColor(getLineColor());
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The colour of the lines. */
    protected int getLineColor() {
        return Color.rgb(0xE0, 0x45, 0x45);
    }

    public void setNoDataText(String text) {
        // Null is stored as "", so onDraw never draws a null string.
        noDataText = text != null ? text : "";
        invalidate();
    }

    public void setUpData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text's baseline sits at the vertical centre, so the text appears slightly above the
        // middle.
        if (data == null || data.getEntryCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        // Because getEntryCount is above zero at this point, at least one entry exists and these
        // bounds are always replaced by real values.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // When all values are equal, a span of 1 avoids dividing by zero. For example, if every y
        // is 80, then spanY is 1 and each point lands on the bottom edge.
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // For example, with minX 0, maxX 10, width 200 and left padding 10, an entry at x
                // = 5 is drawn at 10 + 5/10·200 = 110.
                float x = getPaddingLeft() + (e.getX() - minX) / spanX * w;
                // The canvas y axis grows downward, so the value is subtracted from the bottom:
                // maxY lands on the top padding and minY on the bottom.
                float y = getPaddingTop() + h - (e.getY() - minY) / spanY * h;
                // Each set starts a new path at its first entry, so separate sets are never
                // joined. A set with a single entry only moves the pen and draws nothing.
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
