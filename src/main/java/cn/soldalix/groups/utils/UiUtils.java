/*
 * Stateless Android helpers for views and windows. Sizes come from the resources' display metrics
 * or the display's real size, keyboard calls go through InputMethodManager, and window helpers
 * add, clear or replace window and system UI flags. Masking helpers hide the middle of personal
 * numbers. Many methods are aliases that forward to one implementation, so changing the
 * implementation changes each alias too.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

/**
 * Screen sizes, dp conversion, the soft keyboard, full screen and masking of private numbers.
 */
public class UiUtils {

    // ---- sizes ----

    public static int dp2px(Context context, float dp) {
        // applyDimension multiplies by the density; adding 0.5 before the cast rounds positive
        // values to the nearest pixel. At density 1.5, 10dp gives 15 and 3dp gives 4.5 + 0.5, cast
        // to 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        // The height is looked up by its resource name in the "android" package, and 0 is returned
        // when the resource isn't found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The height of the app's title bar (48dp). */
    public static int getTitleBarHeight(Context context) {
        return dp2px(context, 48);
    }

    public static int getScreenWidth(Context context) {
        // These are the resources' display metrics, which can be smaller than the size read by
        // getRealScreenWidth, which asks the display itself.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    /** Width and height of the screen, in pixels. */
    public static int[] getScreenSize(Context context) {
        return new int[]{getScreenWidth(context), getScreenHeight(context)};
    }

    private static Point realSize(Activity activity) {
        Point p = new Point();
        // getRealSize fills the Point with the display's full size, including the area of the
        // system bars.
        activity.getWindowManager().getDefaultDisplay().getRealSize(p);
        return p;
    }

    /** The full display height, system bars included. */
    public static int getRealScreenHeight(Activity activity) {
        return realSize(activity).y;
    }

    public static int getRealScreenWidth(Activity activity) {
        return realSize(activity).x;
    }

    // ---- keyboard ----

    public static void hideSoftInput(Context context, IBinder token) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view that isn't attached has no window token; the call is then skipped instead of
        // passing null.
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public static void hideSoftInputFromToken(Context context, IBinder token) {
        hideSoftInput(context, token);
    }

    public static void hideSoftInput(Context context, View view) {
        if (view != null) {
            hideSoftInput(context, view.getWindowToken());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    /** Focuses the edit and shows the keyboard for it. */
    public static void showSoftInput(Context context, EditText edit) {
        // Focus is requested first because InputMethodManager shows the keyboard for the view that
        // has focus.
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput3(Context context, EditText edit) {
        showSoftInput(context, edit);
    }

    public static void showKeyboard(Context context, EditText edit) {
        showSoftInput(context, edit);
    }

    /** The page opens with the keyboard hidden and resizes for it. */
    public static void initSoftInput(Activity activity, View view) {
        if (activity != null) {
            // Both modes are OR'd into one value that replaces any soft input mode set before; the
            // view argument takes no part.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    // ---- touches ----

    /** Sends a cancel to the view, so a long press in progress ends. */
    public static void dispatchCancelTouch(View view) {
        if (view == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A cancel event needs no position, so 0,0 and meta state 0 are given; both times are set
        // to now.
        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        view.dispatchTouchEvent(e);
        // recycle returns the event to the MotionEvent pool, so it must not be used after this
        // line.
        e.recycle();
    }

    public static void cancelTouch(View view) {
        dispatchCancelTouch(view);
    }

    /** Marks the view as the selected one. */
    public static void markSelected(View view) {
        view.setSelected(true);
    }

    /** Stops a fling and goes back to the top. */
    public static void resetScroll(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            // A zero-distance smooth scroll stops a running fling before setSelection jumps to the
            // first row.
            list.smoothScrollBy(0, 0);
            list.setSelection(0);
        } else if (view != null) {
            // Views that aren't lists go back to their origin with scrollTo.
            view.scrollTo(0, 0);
        }
    }

    /** Lets neither the back key nor a touch outside close the dialog. */
    public static void disableDialogCancel(Dialog dialog) {
        // setCancelable covers the back key and setCanceledOnTouchOutside covers touches outside
        // the dialog; the key listener below also consumes back key events.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Returning true for KEYCODE_BACK consumes both its down and up events; any other
                // key is passed on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    // ---- windows ----

    public static void setFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void applyFullScreen(Window window) {
        setFullScreen(window);
    }

    public static void clearFullScreen(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideSystemUi(Window window) {
        // This sets the whole system UI visibility, replacing any flags set before; with
        // IMMERSIVE_STICKY, bars swiped into view hide again by themselves.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void showSystemUi(Window window) {
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this also clears a light status bar flag set by
        // setStatusBarStyle.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * The status bar colour (a colour resource), dark icons when lightBar, and content drawn under
     * the bar when translucent.
     */
    public static void setStatusBarStyle(Activity activity, boolean lightBar, int colorRes, boolean translucent) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The window draws its own bar background only with this flag, and without it
        // setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
        // The current flags are read first so that flags set elsewhere survive.
        int flags = window.getDecorView().getSystemUiVisibility();
        // translucent only adds the layout flags; passing false leaves layout flags that are
        // already set.
        if (translucent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // The light status bar flag exists from API 23; on older versions the flags are left as
        // they are.
        if (lightBar && Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (Build.VERSION.SDK_INT >= 23) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    // ---- masking ----

    /** "13812345678" gives "138****5678"; shorter text is returned unchanged. */
    public static String maskPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // The first 3 characters and "****" are followed by a tail of min(4, length − 7)
        // characters: 11 characters keep 4 and 9 keep 2.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - Math.min(4, phone.length() - 7));
    }

    /** Keeps the first 4 and last 4 characters of an ID card number. */
    public static String maskIdCard(String id) {
        // With 8 characters or fewer nothing would lie between the kept ends, so the text is
        // returned as it is.
        if (id == null || id.length() <= 8) {
            return id;
        }
        StringBuilder sb = new StringBuilder(id.substring(0, 4));
        // One '*' for each hidden character: an 18-character number gets 10.
        for (int i = 4; i < id.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(id.substring(id.length() - 4)).toString();
    }
}
