package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reply input under a message's detail page: the chat footer, which can also close its open
 * face or media panel whenever the input is reset (after a reply is sent).
 */
public class ReplyFooterPanel extends ImFooterPanel {

    private boolean closePanel;

    public ReplyFooterPanel(Context context) {
        super(context);
    }

    public ReplyFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClosePanel(boolean closePanel) {
        this.closePanel = closePanel;
    }

    @Override
    public void resetInput() {
        super.resetInput();
        if (closePanel && getPanelsView() != null) {
            getPanelsView().hidePanels();
        }
    }
}
