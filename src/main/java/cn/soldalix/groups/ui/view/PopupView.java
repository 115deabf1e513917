package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A popup on a message page; release() closes it for good.
 */
public class PopupView extends PopupWindow {

    public PopupView(Context context) {
        super(context);
    }

    public void release() {
        if (isShowing()) {
            dismiss();
        }
        setContentView(null);
    }

    /**
     * What a page does with the popup's actions.
     */
    public interface Listener {
    }
}
