/*
 * A ClickableSpan that keeps its text, color and listener. The text widget calls onClick on a tap
 * and updateDrawState when drawing the span.
 */
package cn.soldalix.groups.ui.view.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A piece of text that can be tapped; the tap goes to the listener with the text.
 */
public class TextClickSpan extends ClickableSpan {

    private final String text;
    private final int color;
    private final OnTextClickListener listener;

    public TextClickSpan(String text, int color, OnTextClickListener listener) {
        this.text = text;
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a tap does nothing.
        if (listener != null) {
            listener.onTextClick(widget, text);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        // The given color replaces the link color, and the default link underline is turned off.
        ds.setUnderlineText(false);
    }

    public interface OnTextClickListener {
        /**
         * The default is empty, so an implementation overrides only what it needs.
         */
        default void onTextClick(View widget, String text) {
        }
    }
}
