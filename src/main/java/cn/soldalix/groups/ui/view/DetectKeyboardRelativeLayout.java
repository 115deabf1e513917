/*
 * Works out the soft keyboard's height from how far the window's visible display frame stops short
 * of the root view's height, and keeps it in keyboardHeight. Detection runs after each layout, or
 * after each measure when detectOnMeasure is set. It reports only changes: setSelectedAt, or
 * onPanelSwitch then enableEditMode, followed by onKeyboardHeightChanged and
 * onKeyboardStateChanged. keyboardHeight also decides whether a touch-down may hide the keyboard.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

/**
 * A layout that finds out whether the soft keyboard covers part of the window, from the visible
 * display frame, and tells its callback: setSelectedAt(height) when the keyboard shows,
 * onPanelSwitch(0) when it hides, and onLayout on every layout. With an interactive callback, a
 * touch outside the focused view hides a shown keyboard.
 */
public class DetectKeyboardRelativeLayout extends RelativeLayout {

    private LayoutCallback callback;
    /**
     * When false, detect returns at once and keyboardHeight keeps its last value.
     */
    private boolean detectEnabled = true;
    /**
     * Chooses where detect runs: in onMeasure when true, in onLayout when false, never in both.
     */
    private boolean detectOnMeasure;
    private boolean displayFrameOnMeasure;
    private int keyboardHeight;
    /**
     * Reused for each display-frame query, so no Rect is allocated on every measure and layout.
     */
    private final Rect frame = new Rect();

    public DetectKeyboardRelativeLayout(Context context) {
        super(context);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetectKeyboardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setCallback(LayoutCallback callback) {
        this.callback = callback;
    }

    public void setDetectEnabled(boolean enabled) {
        this.detectEnabled = enabled;
    }

    public void setDetectOnMeasure(boolean detectOnMeasure) {
        this.detectOnMeasure = detectOnMeasure;
    }

    /**
     * When set, the layout measures itself no taller than the visible display frame.
     */
    public void setDisplayFrameOnMeasure(boolean displayFrameOnMeasure) {
        this.displayFrameOnMeasure = displayFrameOnMeasure;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public boolean isKeyboardShown() {
        return keyboardHeight > 0;
    }

    public void requestDetect() {
        detect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayFrameOnMeasure) {
            getWindowVisibleDisplayFrame(frame);
            int visible = frame.height();
            // Example: a 1920-pixel spec with a 1100-pixel visible frame becomes 1100 with the
            // same mode; a spec already within the frame, or an empty frame, is left alone.
            if (visible > 0 && MeasureSpec.getSize(heightMeasureSpec) > visible) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(visible, MeasureSpec.getMode(heightMeasureSpec));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (detectOnMeasure) {
            detect();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callback != null) {
            // The first argument passed here is always true.
            callback.onSizeChanged(true, w, h, oldw, oldh);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (callback != null) {
            // The callback's onLayout runs before detect, so during it keyboardHeight still holds
            // the value from the previous pass.
            callback.onLayout(changed, l, t, r, b);
        }
        if (!detectOnMeasure) {
            detect();
        }
    }

    private void detect() {
        if (!detectEnabled) {
            return;
        }
        getWindowVisibleDisplayFrame(frame);
        int screenHeight = getRootView().getHeight();
        // Example: a root height of 2000 and a frame bottom of 1200 give covered 800, which is
        // above 2000 / 4 = 500, so the height is 800; a frame bottom of 1880 gives 120 and counts
        // as no keyboard.
        int covered = screenHeight - frame.bottom;
        // Less than a quarter of the screen is taken by bars, not by a keyboard.
        int height = covered > screenHeight / 4 ? covered : 0;
        // Only changes reach the callback, so repeated layouts while the keyboard stays up fire
        // nothing.
        if (height == keyboardHeight) {
            return;
        }
        // Stored before the callback check, so getKeyboardHeight stays current even with no
        // callback set.
        keyboardHeight = height;
        if (callback == null) {
            return;
        }
        if (height > 0) {
            callback.setSelectedAt(height);
        } else {
            callback.onPanelSwitch(0);
            callback.enableEditMode();
        }
        // These two run for both showing and hiding, after the call above; the state passed is 1
        // for shown and 0 for hidden.
        callback.onKeyboardHeightChanged(height);
        callback.onKeyboardStateChanged(height > 0 ? 1 : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && keyboardHeight > 0
                && callback != null && callback.isInteractive()) {
            android.view.View focus = findFocus();
            if (focus != null) {
                Rect r = new Rect();
                focus.getGlobalVisibleRect(r);
                if (!r.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
            }
        }
        // The event is not consumed here, so children still receive the touch that hid the
        // keyboard.
        return super.onInterceptTouchEvent(ev);
    }
}
