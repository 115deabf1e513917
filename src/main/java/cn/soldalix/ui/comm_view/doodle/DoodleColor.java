/*
 * Wraps one fixed ARGB int as a ColorItem. config sets it on a paint, and copy returns a new
 * holder with the same value.
 */
package cn.soldalix.ui.comm_view.doodle;

import android.graphics.Paint;

import cn.soldalix.ui.comm_view.doodle.core.ColorItem;

/**
 * A plain ARGB colour.
 */
public class DoodleColor implements ColorItem {

    private final int color;

    public DoodleColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void config(Paint paint) {
        paint.setColor(color);
    }

    @Override
    public ColorItem copy() {
        return new DoodleColor(color);
    }
}
