package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A popup over a message card.
 */
public class MessagePopupView extends PopupWindow {

    public MessagePopupView(Context context) {
        super(context);
    }

    /**
     * What a page does with the popup's actions.
     */
    public interface Listener {
    }
}
