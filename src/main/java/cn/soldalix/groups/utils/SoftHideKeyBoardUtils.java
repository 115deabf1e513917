/*
 * Resizes an activity's content view when the soft keyboard appears or hides by watching global
 * layout changes. On each layout it measures the visible window height; when that changes, a gap
 * over a quarter of the root view height is taken as an open keyboard and the content height is
 * shrunk to the visible area, otherwise the first measured height is restored. Call assistActivity
 * after the content view is set, since the constructor reads the first child of
 * android.R.id.content and casts its layout params to FrameLayout.LayoutParams.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftHideKeyBoardUtils {
    private View contentView;
    private int usableHeightInitial;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams contentLayoutParams;
    private boolean firstLayout = true;

    private SoftHideKeyBoardUtils(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        if (contentView.getViewTreeObserver() != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            // The height at the first layout is the one restored when the gap
                            // falls back to a quarter or less.
                            if (firstLayout) {
                                usableHeightInitial = contentView.getHeight();
                                firstLayout = false;
                            }
                            adjustContentHeight(activity);
                        }
                    });
        }
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight(Activity activity) {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int displayHeight = contentView.getRootView().getHeight();
            int heightDifference;
            heightDifference = displayHeight - usableHeightNow;
            // Example: root 1920 and visible 1000 give a gap of 920, above 480, so on API 19 and
            // up the height becomes 1000 plus the status bar height.
            if (heightDifference > (displayHeight / 4)) {
                if (Build.VERSION.SDK_INT >= 19) {
                    int statusBarHeight = getStatusBarHeight(activity);
                    contentLayoutParams.height = (displayHeight - heightDifference) + statusBarHeight;// keyboard probably just became visible
                } else {
                    contentLayoutParams.height = displayHeight - heightDifference;
                }
            } else {
                // keyboard probably just became hidden
                contentLayoutParams.height = usableHeightInitial;
            }
            contentView.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    public static void assistActivity(Activity activity) {
        // The instance is not kept here; the registered layout listener refers to it and keeps it
        // working.
        new SoftHideKeyBoardUtils(activity);
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);

        return r.bottom - r.top;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen","android");
        // Returns 0 when the system has no status_bar_height dimension or it cannot be read.
        if (resourceId != 0) {
            try {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException e) {
                FileLogger.errorWithThrowable("SoftHideKeyBoardUtils", "getStatusBarHeight error", e);
            }
        }
        return statusBarHeight;
    }
}
