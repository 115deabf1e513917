package cn.soldalix.ui.comm_view.doodle.core;

import cn.soldalix.ui.comm_view.doodle.SaveCallback;

import java.util.List;

/**
 * A board: the picture, the items drawn on it and the pen they are drawn with.
 */
public interface DoodleCore {

    List<DoodleItem> getAllItem();

    void addItem(DoodleItem item);

    /**
     * Puts back items kept from an earlier board of the same picture.
     */
    void restoreItems(List<DoodleItem> items);

    /**
     * Redraws the board after its items changed.
     */
    void commit();

    /**
     * Takes back the last item; false when there is none.
     */
    boolean undo();

    void clear();

    void clearSelection();

    /**
     * Draws the items onto a copy of the picture and hands it to the listener's onSave. In the
     * background the listener runs on a worker thread and the callback comes back on the main one.
     */
    void save(SaveCallback callback, boolean background);

    /**
     * True while a save is running.
     */
    boolean isBusy();

    void release();

    void setColor(ColorItem color);

    ColorItem getColor();

    void setSize(float size);

    float getSize();

    /**
     * One unit of pen size in picture pixels, so that a size looks alike on any picture.
     */
    float getUnitSize();

    void setPen(PenItem pen);

    PenItem getPen();

    void setShape(ShapeItem shape);

    void setDoodleRotation(int degrees);

    int getDoodleRotation();

    void setDoodleMinScale(float scale);

    void setDoodleMaxScale(float scale);

    void setZoomerScale(float scale);

    /**
     * Whether a stroke may go on past the picture's edge.
     */
    void setIsDrawableOutside(boolean drawableOutside);
}
