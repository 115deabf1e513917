package cn.soldalix.groups.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable piece of text in the link colour (or the colour set), without underline. It hands
 * its data to the listener when tapped: the one given, or else the OnSpanClickListener kept in the
 * TextView's tag R.id.tag_on_span_click_listener.
 */
public class ColorClickableSpan extends ClickableSpan {

    public interface OnSpanClickListener {
        void onSpanClick(Object data, View view, ColorClickableSpan span);
    }

    private final Object data;
    private final OnSpanClickListener listener;
    private Integer textColor;

    public ColorClickableSpan() {
        this(null, null);
    }

    public ColorClickableSpan(Object data) {
        this(data, null);
    }

    public ColorClickableSpan(Object data, OnSpanClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    @Override
    public void onClick(View widget) {
        OnSpanClickListener l = listener;
        if (l == null && widget != null) {
            Object tag = widget.getTag(cn.soldalix.groups.R.id.tag_on_span_click_listener);
            l = tag instanceof OnSpanClickListener ? (OnSpanClickListener) tag : null;
        }
        if (l != null) {
            l.onSpanClick(data, widget, this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor != null ? textColor : ds.linkColor);
        ds.setUnderlineText(false);
    }
}
