package cn.soldalix.groups.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The reply bar under a message list: it tells its Listener when the keyboard or a panel shows
 * or hides, when the footer's height changes, and asks it whether a back press closes the bar.
 */
public class InputPanel extends LinearLayout {

    public interface Listener {

        /** True when a back press while the bar shows should close it. */
        boolean consumeBackPress();

        void onKeyboardShown(int state);

        boolean onKeyboardHidden(int state);

        void onFooterHeightChanged(int heightFlag);

        /** 0 when no panel shows. */
        void onPanelStateChanged(int state);

        void onItemCountChanged(int count);
    }

    private Listener listener;

    public InputPanel(Context context) {
        super(context);
    }

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Closes the keyboard and the panels. */
    public void hide() {
        UiUtils.hideSoftInput(getContext(), getWindowToken());
        if (listener != null) {
            listener.onKeyboardHidden(0);
            listener.onPanelStateChanged(0);
        }
    }
}
