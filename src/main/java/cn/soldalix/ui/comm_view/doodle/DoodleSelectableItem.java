/*
 * Adds a position, a selected flag and hit testing to DoodleItemBase. Subclasses supply getBounds
 * and drawContent, and draw puts the selection frame over the content. Position and selection
 * changes go through refresh, so the board commits after each one.
 */
package cn.soldalix.ui.comm_view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.soldalix.ui.comm_view.doodle.core.ColorItem;
import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;
import cn.soldalix.ui.comm_view.doodle.core.DoodleStyle;
import cn.soldalix.ui.comm_view.doodle.core.PenItem;

/**
 * An item placed at a point that can be selected and dragged; a selected one shows a frame.
 */
public abstract class DoodleSelectableItem extends DoodleItemBase implements DoodleStyle {

    protected float x;
    protected float y;
    private boolean selected;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected DoodleSelectableItem(DoodleCore core, PenItem pen, ColorItem color, float size, float x, float y) {
        super(core, pen, color, size);
        this.x = x;
        this.y = y;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFF2196F3);
    }

    /**
     * The item's bounds in picture pixels.
     */
    protected abstract RectF getBounds();

    protected abstract void drawContent(Canvas canvas);

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        refresh();
    }

    @Override
    public boolean contains(float px, float py) {
        // Copied so the inset does not change the rect getBounds returned.
        RectF bounds = new RectF(getBounds());
        // The hit area grows on each side by a quarter of the size, and by at least 8: size 100
        // adds 25, and size 20 adds 8.
        float slop = Math.max(8, getSize() / 4);
        bounds.inset(-slop, -slop);
        return bounds.contains(px, py);
    }

    @Override
    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        refresh();
    }

    @Override
    public void draw(Canvas canvas) {
        drawContent(canvas);
        if (selected) {
            // The frame width grows with the size: size 100 gives 5, and below 40 it stays at 2.
            framePaint.setStrokeWidth(Math.max(2, getSize() / 20));
            canvas.drawRect(getBounds(), framePaint);
        }
    }
}
