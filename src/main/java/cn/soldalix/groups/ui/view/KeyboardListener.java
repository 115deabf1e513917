package cn.soldalix.groups.ui.view;

/**
 * Told about the back key and the soft keyboard showing or hiding.
 */
public interface KeyboardListener {

    /**
     * Returns true when the key was used up.
     */
    boolean onKeyBack(int keyCode);

    void onKeyboardStateChanged(boolean isShow, int keyboardHeight, int x, int y, int duration);
}
