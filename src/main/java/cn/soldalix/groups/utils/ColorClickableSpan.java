package cn.soldalix.groups.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable piece of text in the link colour, without underline. It hands its data to the
 * listener when tapped.
 */
public class ColorClickableSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onSpanClick(Object data, View view, ColorClickableSpan span);
    }

    private final Object data;
    private final OnSpanClickListener listener;

    public ColorClickableSpan() {
        this(null, null);
    }

    public ColorClickableSpan(Object data, OnSpanClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onSpanClick(data, widget, this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
