/*
 * Image span that draws its drawable centred vertically on the text line instead of on the
 * baseline.
 */
package cn.soldalix.groups.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Twice the line's glyph centre (ascent is negative). With y=40, ascent=-30, descent=8
        // this is 58, and bounds 0..20 give transY=19, so the image's centre falls at 29.
        float fontHeight = fm.ascent + y + y + fm.descent;
        int transY = (int) ((fontHeight / 2) - (b.getBounds().bottom + b.getBounds().top) / 2);
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
