/*
 * Colours text with a colour resource's value, looked up once when the span is built.
 */
package cn.soldalix.groups.utils.span;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

/**
 * Text in a colour resource.
 */
public class ColorTextSpan extends ForegroundColorSpan {

    public ColorTextSpan(Context context, int colorRes, String text) {
        super(context.getResources().getColor(colorRes));
    }
}
