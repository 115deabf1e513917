package cn.soldalix.ui.comm_view.doodle.core;

/**
 * What a touch on the board makes: a stroke, a text or a stamp.
 */
public interface PenItem {

    /**
     * True when a touch with this pen selects and moves items instead of drawing.
     */
    boolean isSelectable();
}
