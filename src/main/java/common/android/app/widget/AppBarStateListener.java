package common.android.app.widget;

import android.support.design.widget.AppBarLayout;

/**
 * Turns an app bar's offset into a state: 1 expanded (offset 0), 2 collapsed (scrolled its whole
 * range), 4 in between. Every offset change is reported with the state it gives.
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public static final int EXPANDED = 1;
    public static final int COLLAPSED = 2;
    public static final int IDLE = 4;

    private int state = IDLE;

    public abstract void onStateChanged(AppBarLayout layout, int state, int offset);

    @Override
    public final void onOffsetChanged(AppBarLayout layout, int offset) {
        state = stateOf(offset, layout.getTotalScrollRange());
        onStateChanged(layout, state, offset);
    }

    public int getState() {
        return state;
    }

    static int stateOf(int offset, int totalScrollRange) {
        if (offset == 0) {
            return EXPANDED;
        }
        if (Math.abs(offset) >= totalScrollRange) {
            return COLLAPSED;
        }
        return IDLE;
    }
}
