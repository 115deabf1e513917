/*
 * Draws a bitmap scaled into a box getSize() wide that keeps the bitmap's proportions. The base
 * class uses the same box for hit testing and the frame. The colour comes from the board, or is
 * black with no board, and drawing does not use it.
 */
package cn.soldalix.ui.comm_view.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;

/**
 * A picture stamped on the board; size is its width, (x, y) its top left corner.
 */
public class DoodleStamp extends DoodleSelectableItem {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DoodleStamp(DoodleCore core, Bitmap bitmap, float size, float x, float y) {
        super(core, DoodlePen.BITMAP, core == null ? new DoodleColor(0xFF000000) : core.getColor(), size, x, y);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected RectF getBounds() {
        float width = getSize();
        // Example: size 200 and a 400 x 300 bitmap give a 200 x 150 box. A missing or zero-width
        // bitmap gives a square.
        float height = bitmap == null || bitmap.getWidth() == 0 ? width : width * bitmap.getHeight() / bitmap.getWidth();
        return new RectF(x, y, x + width, y + height);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }
}
