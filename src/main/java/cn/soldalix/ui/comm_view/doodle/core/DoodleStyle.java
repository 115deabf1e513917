package cn.soldalix.ui.comm_view.doodle.core;

/**
 * An item that can be selected, then moved or restyled (a text or a stamp).
 */
public interface DoodleStyle extends DoodleItem {

    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * True when the board point lies on the item.
     */
    boolean contains(float x, float y);

    void moveBy(float dx, float dy);
}
