/*
 * Holds the state all doodle items share and implements the DoodleItem getters and setters over
 * it. setColor and setSize end in refresh, which commits the attached DoodleCore. The pen is fixed
 * at construction, while attachTo can move the item to another board.
 */
package cn.soldalix.ui.comm_view.doodle;

import cn.soldalix.ui.comm_view.doodle.core.ColorItem;
import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;
import cn.soldalix.ui.comm_view.doodle.core.DoodleItem;
import cn.soldalix.ui.comm_view.doodle.core.PenItem;

/**
 * What every item keeps: its board, pen, colour and size. Changes redraw the board.
 */
public abstract class DoodleItemBase implements DoodleItem {

    private DoodleCore core;
    private final PenItem pen;
    private ColorItem color;
    private float size;

    protected DoodleItemBase(DoodleCore core, PenItem pen, ColorItem color, float size) {
        this.core = core;
        this.pen = pen;
        this.color = color;
        this.size = size;
    }

    @Override
    public void attachTo(DoodleCore core) {
        this.core = core;
    }

    @Override
    public DoodleCore getCore() {
        return core;
    }

    @Override
    public PenItem getPen() {
        return pen;
    }

    @Override
    public ColorItem getColor() {
        return color;
    }

    @Override
    public void setColor(ColorItem color) {
        this.color = color;
        refresh();
    }

    @Override
    public float getSize() {
        return size;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
        refresh();
    }

    /**
     * An item with no board (core null) only keeps the new value and commits nothing.
     */
    protected void refresh() {
        if (core != null) {
            core.commit();
        }
    }
}
