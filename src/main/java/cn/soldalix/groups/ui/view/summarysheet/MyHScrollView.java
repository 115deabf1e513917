package cn.soldalix.groups.ui.view.summarysheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link HorizontalScrollView} that notifies registered
 * {@link ScrollListener}s when its scroll position changes.
 */
public class MyHScrollView extends HorizontalScrollView {

    ScrollListenerList scrollListeners = new ScrollListenerList();

    public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Register a ScrollListener that will be called every time the Scrollview's
     * scroll position changes.
     */
    public void addScrollListener(ScrollListener listener) {
        scrollListeners.addListener(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // This is null when the superclass constructor triggers a scroll change, because field
        // initializers have not run yet. Listeners hear the change before super handles it.
        if (scrollListeners != null) {
            scrollListeners.dispatchScroll(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Stays true until the first top-edge MOVE of a gesture is rewritten. Only a top-edge UP or
     * CANCEL sets it back.
     */
    boolean edgeDragging = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // for top-edge events, the first move of a gesture is delivered as a down event
        if (MotionEvent.EDGE_TOP == event.getEdgeFlags()) {
            if (event.getAction() == MotionEvent.ACTION_MOVE && edgeDragging) {
                // This changes the event in place, so super and anything reading the event later
                // see a DOWN.
                event.setAction(MotionEvent.ACTION_DOWN);
                edgeDragging = false;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                edgeDragging = true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Wrapper for a list of {@link ScrollListener} objects which will notify
     * each registered listener when a scroll occurs.
     */
    public static class ScrollListenerList {

        public List<ScrollListener> listeners = new ArrayList<ScrollListener>();

        public ScrollListenerList() {
            super();
        }

        /**
         * There is no duplicate check, so a listener added twice is called twice.
         */
        public void addListener(ScrollListener listener) {
            listeners.add(listener);
        }

        public void dispatchScroll(int l, int t, int oldl, int oldt) {
            if (null == listeners || listeners.size() == 0) {
                return;
            }
            // Listeners are called in registration order, and null entries are skipped.
            for (ScrollListener listener : listeners) {
                if (listener != null) {
                    listener.onScrolled(l, t, oldl, oldt);
                }
            }
        }
    }

    /**
     * Listener interface which will be called by {@link HorizontalScrollView}
     * objects on each scroll change.
     */
    public interface ScrollListener {
        /**
         * Called every time the ScrollView's scroll position changes.
         */
        public void onScrolled(int l, int t, int oldl, int oldt);
    }


    public MyHScrollView(Context context) {
        super(context);
    }

    public MyHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

}
