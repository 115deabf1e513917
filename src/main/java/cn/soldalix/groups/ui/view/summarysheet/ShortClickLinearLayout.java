/*
 * Turns a single tap anywhere on the layout, children included, into one onShortClick call on the
 * listener set by setCustomClickListener. Every touch is intercepted and fed to a gesture
 * detector, which reports a tap once it is sure the tap is not the start of a double tap.
 */
package cn.soldalix.groups.ui.view.summarysheet;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ShortClickLinearLayout extends LinearLayout {


    public ShortClickLinearLayout(Context context) {
        this(context, null);
    }

    public ShortClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGestureDetector(context);
    }


    private GestureDetectorCompat gestureDetector;

    private void initGestureDetector(Context context) {
        gestureDetector = new GestureDetectorCompat(context, new SingleTapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true, so child views never receive touches and every event reaches onTouchEvent.
        return true;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        gestureDetector.onTouchEvent(event);

        // Returning true while a listener is set keeps the rest of each gesture coming here, which
        // the detector needs to confirm the tap.
        return super.onTouchEvent(event) || clickListener != null;
    }

    class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (clickListener != null) {
                clickListener.onShortClick(ShortClickLinearLayout.this);

                return true;
            }

            return super.onSingleTapConfirmed(e);
        }

    }

    public void setCustomClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    private ClickListener clickListener;

    public interface ClickListener {
        void onShortClick(ShortClickLinearLayout layout);
    }
}
