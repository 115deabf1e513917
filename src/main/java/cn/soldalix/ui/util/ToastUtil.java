/*
 * Shows short toasts one at a time: each show cancels the toast held in the shared static field
 * before showing the new one, and exceptions from showing it are logged instead of thrown.
 */
package cn.soldalix.ui.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ToastUtil {

    private static Toast currentToast;


    public static void show(Context context, String text) {
        Toast toast = makeToast(context, text, Toast.LENGTH_SHORT);
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = toast;
        showCurrentToast();
    }

    private static void showCurrentToast() {
        // Locks on the class, the same monitor that the synchronized static makeToast uses.
        synchronized (ToastUtil.class) {
            try {
                if (currentToast != null) {
                    currentToast.show();
                }

            } catch (Exception e) {
                Log.e("ToastUtil", "toast show error" + e.getMessage());
            }
        }

    }

    public synchronized static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }


}
