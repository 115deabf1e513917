package cn.soldalix.ui.comm_view.doodle.core;

import android.graphics.Paint;

/**
 * The colour an item is drawn in.
 */
public interface ColorItem {

    int getColor();

    /**
     * Sets the paint up to draw in this colour.
     */
    void config(Paint paint);

    ColorItem copy();
}
