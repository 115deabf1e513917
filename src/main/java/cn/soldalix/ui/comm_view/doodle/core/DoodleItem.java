package cn.soldalix.ui.comm_view.doodle.core;

import android.graphics.Canvas;

/**
 * An item on a board, in the board's (the picture's) pixels. Items outlive their board: a page
 * keeps them and attaches them to the next board made for it.
 */
public interface DoodleItem extends cn.soldalix.ui.comm_view.doodle.model.DoodleItem {

    /**
     * Moves the item to another board.
     */
    void attachTo(DoodleCore core);

    DoodleCore getCore();

    PenItem getPen();

    ColorItem getColor();

    float getSize();

    void setSize(float size);

    void setColor(ColorItem color);

    void draw(Canvas canvas);
}
