package cn.soldalix.ui.comm_view.doodle;

import cn.soldalix.ui.comm_view.doodle.core.PenItem;

/**
 * The pens: a brush draws strokes; with the text and stamp pens a touch selects and moves texts
 * and stamps.
 */
public enum DoodlePen implements PenItem {
    BRUSH,
    TEXT,
    BITMAP;

    @Override
    public boolean isSelectable() {
        return this != BRUSH;
    }
}
