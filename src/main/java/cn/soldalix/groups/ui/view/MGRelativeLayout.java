/*
 * Stops the status bar from being counted twice in window insets: after setTranslucentStatus,
 * fitSystemWindows subtracts the given height from the top inset before normal fitting.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MGRelativeLayout extends RelativeLayout {

    private boolean translucentStatus;
    private int statusBarHeight;

    public MGRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (translucentStatus) {
            // The framework's Rect is changed in place; a top of 75 with height 75 becomes 0, and
            // with height 100 it is clamped from -25 to 0.
            insets.top -= statusBarHeight;
            if (insets.top < 0) insets.top = 0;
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * setFitsSystemWindows is only called on API 14 and later, but the flag and height are stored
     * on every version.
     */
    public void setTranslucentStatus(int h) {
        int ver = Build.VERSION.SDK_INT;
        if (ver >= 14) {
            setFitsSystemWindows(true);
        }
        translucentStatus = true;
        statusBarHeight = h;
    }

    public MGRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MGRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
