/*
 * Measures and draws one line of text, setting the paint to the item's size on each call, so a
 * size change needs no other update.
 */
package cn.soldalix.ui.comm_view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.soldalix.ui.comm_view.doodle.core.ColorItem;
import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;

/**
 * A text written on the board; (x, y) is its top left corner and size its text size.
 */
public class DoodleText extends DoodleSelectableItem {

    private String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleText(DoodleCore core, String text, float size, ColorItem color, float x, float y) {
        super(core, DoodlePen.TEXT, color, size, x, y);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        refresh();
    }

    @Override
    protected RectF getBounds() {
        paint.setTextSize(getSize());
        Rect r = new Rect();
        String s = text == null ? "" : text;
        paint.getTextBounds(s, 0, s.length(), r);
        float width = paint.measureText(s);
        // The height is the measured glyph height but never less than the text size, so a short or
        // empty text still has a box to grab.
        return new RectF(x, y, x + width, y + Math.max(r.height(), getSize()));
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (text == null) {
            return;
        }
        paint.setTextSize(getSize());
        getColor().config(paint);
        // Text is drawn from its baseline, and ascent is negative, so subtracting it puts the tops
        // of the letters at y.
        canvas.drawText(text, x, y - paint.ascent(), paint);
    }
}
