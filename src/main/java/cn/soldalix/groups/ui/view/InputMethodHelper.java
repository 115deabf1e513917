/*
 * Keeps the last known soft keyboard height in a static cache backed by app preferences, and uses
 * it to tell whether a keyboard is available.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.AppPreferences;

import java.util.List;

public class InputMethodHelper {

    /**
     * -1 means not loaded yet; getKeyboardHeight then reads the saved value.
     */
    private static int keyboardHeight = -1;

    public static int getKeyboardHeight() {
        if (keyboardHeight == -1) {
            keyboardHeight = AppPreferences.getLastKeyboardHeight(MGApp.getInstance());
        }
        return keyboardHeight;
    }

    public static void setKeyboardHeight(int keyboardHeight) {
        // Heights below 1 are ignored, and preferences are written only when the value changes.
        if (keyboardHeight < 1) {
            return;
        }
        if (keyboardHeight != InputMethodHelper.keyboardHeight
                && Build.VERSION.SDK_INT >= 9) {
            AppPreferences.saveLastKeyboardHeight(MGApp.getInstance(), keyboardHeight);
        }
        InputMethodHelper.keyboardHeight = keyboardHeight;
    }

    public static boolean hasEnabledInputMethod(Context context) {
        // With no known height the result is false, even if input methods are enabled.
        if (getKeyboardHeight() < 1) {
            return false;
        }
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return false;
        }

        List<InputMethodInfo> list = manager.getEnabledInputMethodList();
        return list != null && list.size() >= 1;
    }

}
