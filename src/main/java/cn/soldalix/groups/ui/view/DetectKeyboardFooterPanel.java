package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

/**
 * The panels under an input box (faces, media, voice input, apps), shown in place of the soft
 * keyboard. Each child is one panel, counted from 0; a ViewStub child is inflated the first time
 * its panel shows. At most one panel shows at a time, as tall as the keyboard was. The listeners
 * hear when a panel is inflated, shown and hidden.
 */
public class DetectKeyboardFooterPanel extends FrameLayout {

    private OnInflateListener onInflateListener;
    private OnShowListener onShowListener;
    private OnHideListener onHideListener;
    private DetectKeyboardRelativeLayout keyboardLayout;
    private int shownIndex = -1;
    private int panelIndex;
    private int panelHeight;

    public DetectKeyboardFooterPanel(Context context) {
        this(context, null);
    }

    public DetectKeyboardFooterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = (int) (260 * getResources().getDisplayMetrics().density);
    }

    public void setOnInflateListener(OnInflateListener listener) {
        this.onInflateListener = listener;
    }

    public void setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
    }

    public void setOnHideListener(OnHideListener listener) {
        this.onHideListener = listener;
    }

    public void setDetectKeyboardRelativeLayout(DetectKeyboardRelativeLayout layout) {
        this.keyboardLayout = layout;
    }

    /**
     * The height a panel gets; it follows the keyboard's height once that is known.
     */
    public void setHeight(int height) {
        if (height > 0) {
            panelHeight = height;
            refreshLayout();
        }
    }

    /**
     * Called with the keyboard's height when the keyboard shows: the panels make way for it.
     */
    public void setSelectedAt(int keyboardHeight) {
        setHeight(keyboardHeight);
        hidePanels();
    }

    public void setPanelIndex(int index) {
        this.panelIndex = index;
    }

    public void setPanelState(int index) {
        setPanelIndex(index);
    }

    public int getShowViewIndex() {
        return shownIndex;
    }

    public boolean isPanelOpen() {
        return shownIndex >= 0;
    }

    public boolean isShowing() {
        return isPanelOpen();
    }

    /**
     * With no panel open, touches go to the input as usual.
     */
    public boolean isInteractive() {
        return !isPanelOpen();
    }

    public void showPanelAt(int index) {
        showPanel(index);
    }

    public void selectPanel(int index) {
        showPanel(index);
    }

    public void switchPanel(int index) {
        showPanel(index);
    }

    /**
     * Shows the panel at the index and hides the others; an index with no panel hides all.
     */
    public void showPanel(int index) {
        if (index < 0 || index >= getChildCount()) {
            hidePanels();
            return;
        }
        panelIndex = index;
        if (keyboardLayout != null && keyboardLayout.getKeyboardHeight() > 0) {
            panelHeight = keyboardLayout.getKeyboardHeight();
        }
        View panel = getChildAt(index);
        if (panel instanceof ViewStub) {
            ViewStub stub = (ViewStub) panel;
            int stubId = stub.getId();
            panel = stub.inflate();
            if (onInflateListener != null) {
                onInflateListener.onPanelInflated(this, panel, index, stubId);
            }
        }
        int old = shownIndex;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ViewStub)) {
                child.setVisibility(child == panel ? VISIBLE : GONE);
            }
        }
        shownIndex = indexOfChild(panel);
        setVisibility(VISIBLE);
        refreshLayout();
        if (old >= 0 && old != shownIndex && onHideListener != null) {
            onHideListener.onPanelHidden(this, getChildAt(old), old);
        }
        if (onShowListener != null) {
            onShowListener.onPanelShown(this, panel, shownIndex);
        }
    }

    /**
     * Hides the open panel; returns whether one was open.
     */
    public boolean hidePanels() {
        int old = shownIndex;
        if (old < 0) {
            return false;
        }
        shownIndex = -1;
        View panel = getChildAt(old);
        if (panel != null) {
            panel.setVisibility(GONE);
        }
        setVisibility(GONE);
        if (onHideListener != null) {
            onHideListener.onPanelHidden(this, panel, old);
        }
        return true;
    }

    public void hidePanel() {
        hidePanels();
    }

    public boolean dismissPanel() {
        return hidePanels();
    }

    /**
     * Whether the keyboard may take the place of the panels now: always, once they are closed.
     */
    public boolean canSwitchPanel(int identity) {
        return !isPanelOpen() || identity != shownIndex;
    }

    public boolean onPanelSwitch(int identity) {
        return canSwitchPanel(identity);
    }

    /**
     * The parent was laid out again: keep the open panel as tall as the keyboard was.
     */
    public void layoutChildren(boolean changed, int l, int t, int r, int b) {
        if (changed && keyboardLayout != null && keyboardLayout.getKeyboardHeight() > 0) {
            setHeight(keyboardLayout.getKeyboardHeight());
        }
    }

    public void onParentLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(changed, l, t, r, b);
    }

    /** The open panel is as tall as the keyboard was; with none open, the panels take no room. */
    public void refreshLayout() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (shownIndex >= 0 && lp != null && lp.height != panelHeight) {
            lp.height = panelHeight;
            setLayoutParams(lp);
        } else {
            requestLayout();
        }
    }

    public interface OnInflateListener {
        default void onPanelInflated(DetectKeyboardFooterPanel panel, View view, int index, int stubId) {
            onInflate(panel, view, index, stubId);
        }

        default void onInflate(DetectKeyboardFooterPanel panel, View view, int index, int stubId) {
            onInflate2(panel, view, index);
        }

        default void onInflate2(DetectKeyboardFooterPanel panel, View view, int index) {
        }
    }

    public interface OnShowListener {
        default void onPanelShown(DetectKeyboardFooterPanel panel, View view, int index) {
            onPanelShow(panel, view, index);
        }

        default void onPanelShow(DetectKeyboardFooterPanel panel, View view, int index) {
            onShow(panel, view, index);
        }

        default void onShow(DetectKeyboardFooterPanel panel, View view, int index) {
            onPanelClicked(panel, view, index);
        }

        default void onPanelClicked(DetectKeyboardFooterPanel panel, View view, int index) {
            onKeyboardChanged(panel, view, index);
        }

        default void onKeyboardChanged(DetectKeyboardFooterPanel panel, View view, int index) {
        }
    }

    public interface OnHideListener {
        void onPanelHidden(DetectKeyboardFooterPanel panel, View view, int index);
    }
}
