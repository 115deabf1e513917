package cn.soldalix.groups.ui.view.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of a questionnaire question's options: each option is one value, its join count.
 * Subclasses draw the values as bars, pie slices or a radar polygon.
 */
public abstract class ChartView extends View {
    /** One colour per option, repeated when there are more options. */
    protected static final int[] COLORS = {0xFF3F8EF0, 0xFFF5A623, 0xFF4CAF50, 0xFFE5484D, 0xFF9B59B6, 0xFF00A6A6};

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final List<QuestionInfo.Option> options = new ArrayList<>();

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        setMinimumHeight((int) (160 * getResources().getDisplayMetrics().density));
    }

    public void setDatas(List<QuestionInfo.Option> datas) {
        options.clear();
        if (datas != null) {
            options.addAll(datas);
        }
        invalidate();
    }

    protected int getTotal() {
        int total = 0;
        for (QuestionInfo.Option o : options) {
            total += o.getJoinCount();
        }
        return total;
    }

    protected int getMax() {
        int max = 0;
        for (QuestionInfo.Option o : options) {
            max = Math.max(max, o.getJoinCount());
        }
        return max;
    }

    protected int colorAt(int index) {
        return COLORS[index % COLORS.length];
    }

    protected void useTextPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
    }
}
