package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel of app entries that can be folded away. Folding hides it and tells the listener, so
 * that the page can take it out.
 */
public class AppsEntryLayout extends LinearLayout {

    private boolean collapsed;
    private Listener listener;

    public AppsEntryLayout(Context context) {
        super(context);
    }

    public AppsEntryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Folds the panel away; then runs the end action, if any.
     */
    public void collapse(Runnable endAction) {
        collapsed = true;
        setVisibility(GONE);
        if (listener != null) {
            listener.onEntryLayoutClosed(this);
        }
        if (endAction != null) {
            endAction.run();
        }
    }

    public interface Listener {
        void onEntryLayoutClosed(AppsEntryLayout layout);
    }
}
