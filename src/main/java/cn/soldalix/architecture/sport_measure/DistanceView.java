package cn.soldalix.architecture.sport_measure;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A student's pace during a sport measurement, drawn as HeartRateChartView draws the heart rate,
 * in blue.
 */
public class DistanceView extends HeartRateChartView {

    public DistanceView(Context context) {
        super(context);
    }

    public DistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLineColor() {
        return Color.rgb(0x1E, 0x6F, 0xD9);
    }
}
