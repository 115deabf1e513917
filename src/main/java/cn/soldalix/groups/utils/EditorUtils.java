package cn.soldalix.groups.utils;

import android.content.SharedPreferences;

/**
 * Saves a SharedPreferences edit.
 */
public class EditorUtils {

    /** Writes at once; true when it was stored. */
    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }

    /** Writes in the background. */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
