// Stand-in for MPAndroidChart data (com.github.mikephil.charting), which no registry serves.
package com.github.mikephil.charting.data;

/** A point (x, y) of a chart, with optional attached data. */
public class Entry extends BaseEntry {
    private float x;

    public Entry() {
    }

    public Entry(float x, float y) {
        super(y);
        this.x = x;
    }

    public Entry(float x, float y, Object data) {
        super(y, data);
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }
}
