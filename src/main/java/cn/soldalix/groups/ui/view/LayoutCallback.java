package cn.soldalix.groups.ui.view;

/**
 * Hears a DetectKeyboardRelativeLayout: its layouts, the keyboard showing (setSelectedAt and
 * onKeyboardHeightChanged with its height, onKeyboardStateChanged with 1) and hiding
 * (onPanelSwitch(0), onKeyboardHeightChanged(0), onKeyboardStateChanged(0)), and size changes.
 */
public interface LayoutCallback {

    default boolean isInteractive() {
        return false;
    }

    default boolean onPanelSwitch(int panelHeight) {
        return false;
    }

    default void onLayout(boolean viewChanged, int newLeft, int newTop, int newRight, int newBottom) {
    }

    default void setSelectedAt(int currentItem) {
    }

    default void onKeyboardHeightChanged(int keyboardHeight) {
    }

    default void onKeyboardStateChanged(int state) {
    }

    default void onSizeChanged(boolean changed, int w, int h, int oldw, int oldh) {
    }

    /** The keyboard hid: a page that edits in place may take touches again. */
    default void enableEditMode() {
    }
}
