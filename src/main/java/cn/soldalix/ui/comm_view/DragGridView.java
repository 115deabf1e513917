/*
 * Handles every touch in dispatchTouchEvent before the grid sees it. ACTION_DOWN records the cell
 * under the finger and schedules startDrag on a main-thread Handler after dragResponseMS. Leaving
 * that cell before the delay cancels the drag. Once dragging, moves are consumed and reported to
 * OnChangeListener, and the lift reaches the grid as a cancel. dragPosition follows each report,
 * so the next move is counted from the item's new cell.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose cells are reordered by dragging: a press held for the drag response time picks
 * the cell under the finger, and each time the finger reaches another cell the listener is told
 * to move the picked item there (the adapter then refreshes the grid).
 */
public class DragGridView extends GridView {

    /**
     * onItemMove receives adapter positions: the cell the item is in now and the cell the finger
     * is now over.
     */
    public interface OnChangeListener {
        void onItemMove(int from, int to);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean moveEnable = true;
    /**
     * How long a press must be held before it becomes a drag, in milliseconds; one second by
     * default.
     */
    private long dragResponseMS = 1000L;
    private OnChangeListener onChangeListener;
    private int dragPosition = AdapterView.INVALID_POSITION;
    private boolean dragging;

    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            // A press that landed between cells has INVALID_POSITION and never starts a drag.
            if (dragPosition != AdapterView.INVALID_POSITION) {
                dragging = true;
                // Child views are counted from the first visible cell, so the adapter position is
                // offset by getFirstVisiblePosition().
                View cell = getChildAt(dragPosition - getFirstVisiblePosition());
                if (cell != null) {
                    cell.setPressed(true);
                }
            }
        }
    };

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMoveEnable(boolean moveEnable) {
        this.moveEnable = moveEnable;
    }

    public void setDragResponseMS(long dragResponseMS) {
        this.dragResponseMS = dragResponseMS;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!moveEnable) {
            return super.dispatchTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragPosition = position;
                dragging = false;
                handler.postDelayed(startDrag, dragResponseMS);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Moving to another cell, or off all cells, during the hold cancels the
                    // pending drag, so the gesture stays an ordinary scroll or tap.
                    if (position != dragPosition) {
                        handler.removeCallbacks(startDrag);
                    }
                    break;
                }
                if (position != AdapterView.INVALID_POSITION && position != dragPosition) {
                    if (onChangeListener != null) {
                        onChangeListener.onItemMove(dragPosition, position);
                    }
                    dragPosition = position;
                }
                // Move events during a drag are consumed and never reach the grid, so the grid
                // does not scroll while an item is dragged.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(startDrag);
                if (dragging) {
                    dragging = false;
                    dragPosition = AdapterView.INVALID_POSITION;
                    // The grid gets a cancel instead of the up, so the pressed cell does not fire
                    // an item click when the drag ends.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
