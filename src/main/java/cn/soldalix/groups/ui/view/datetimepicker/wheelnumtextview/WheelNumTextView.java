/*
 * Draws five rows centred on currentItem, reading each through itemAt. itemAt wraps the index on a
 * cyclic wheel; otherwise it returns null past the ends, so those rows stay blank. A drag builds
 * up a pixel offset, and each full row crossed calls stepTo, which moves currentItem by one. On
 * release, a leftover of more than half a row takes one more step, and the changed listeners then
 * get the drag's start and end items. setCurrentItem jumps straight to an item. Each notification
 * calls all three OnWheelChangedListener methods on every listener.
 */
package cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel that shows the items of its adapter in a column, the current one in the middle with its
 * label. Dragging it up or down moves the current item, item by item; a cyclic wheel wraps around
 * at its ends. Changing listeners hear each step of a drag, changed listeners the final item.
 */
public class WheelNumTextView extends View {

    /**
     * An odd count keeps one row in the middle. onDraw draws rows -2 through +2, and each row is a
     * fifth of the view height.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private final ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    private float lastY;
    /**
     * Pixels dragged that have not yet become whole rows. During a move it stays under one row, it
     * shifts every drawn row, and it is reset to zero on release.
     */
    private float dragOffset;
    /**
     * The item under the finger at touch-down, so the release reports the whole drag as one change
     * even if it passed several items.
     */
    private int dragStartItem;

    public WheelNumTextView(Context context) {
        this(context, null);
    }

    public WheelNumTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(18 * density);
        currentPaint.setColor(Color.BLACK);
        currentPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Text size in pixels, for all rows. */
    public void setTextSize(int px) {
        textPaint.setTextSize(px);
        currentPaint.setTextSize(px);
        // requestLayout is needed because onMeasure works out the size from currentPaint's text
        // size.
        requestLayout();
        invalidate();
    }

    /** Colour of the rows above and below the chosen one. */
    public void setItemTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Colour of the chosen row. */
    public void setValueTextColor(int color) {
        currentPaint.setColor(color);
        invalidate();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Clamps the current item when the new adapter has fewer items; for example, item 8 with 5
        // items becomes 4, and an empty adapter gives 0. No listener is told.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item; an index outside the items wraps on a cyclic wheel and is ignored on
     * another one. Changed listeners hear of a real change.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // The double modulo maps negative indexes into range. With count 10, -3 becomes (-3 %
            // 10 + 10) % 10 = 7, and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Returns early on an unchanged index, so changed listeners hear only real moves.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        notify(changedListeners, old, index);
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    public void removeChangedListener(OnWheelChangedListener listener) {
        changedListeners.remove(listener);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private void notify(ArrayList<OnWheelChangedListener> listeners, int old, int now) {
        // Iterates over a copy, so a listener may add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (OnWheelChangedListener l : new ArrayList<>(listeners)) {
            // All three callbacks go to every listener, in this order. The interface defaults are
            // empty, so a listener overrides just the one it uses.
            l.onChanged(this, old, now);
            l.onValueChanged(this, old, now);
            l.onWheelChanged(this, old, now);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // At least 1, so before layout (height 0) the drag loop in onTouchEvent cannot run
        // forever. Height 250 gives 50.
        return Math.max(1, getHeight() / VISIBLE_ITEMS);
    }

    private String itemAt(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows each twice the current text size, and a width of five text sizes.
        // resolveSize lets the parent's constraints win.
        int h = (int) (VISIBLE_ITEMS * currentPaint.getTextSize() * 2);
        int w = (int) (currentPaint.getTextSize() * 5);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float cx = getWidth() / 2f;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            String text = itemAt(currentItem + i);
            if (text == null) {
                continue;
            }
            Paint p = i == 0 ? currentPaint : textPaint;
            // The label is added to the middle row only.
            if (i == 0 && label != null) {
                text = text + label;
            }
            // Row i is centred at mid-height + i × h, shifted by the drag. Subtracting half of
            // descent + ascent (ascent is negative) centres the glyphs on that line. With height
            // 250 and h 50, row -2 is centred at 25.
            float y = getHeight() / 2f + i * h + dragOffset - (p.descent() + p.ascent()) / 2;
            canvas.drawText(text, cx, y, p);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel does not consume the touch, so it can reach the parent.
        if (getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragOffset = 0;
                dragStartItem = currentItem;
                // Stops a parent, such as a scrolling container, from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down makes the offset positive and shifts the rows down, which
                // brings earlier items into view.
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                int h = itemHeight();
                // The loop handles a fast move that crosses several rows in one event, pulling the
                // offset back toward zero by one row per step. With h 50, an offset of 130 takes
                // two steps to earlier items and leaves 30.
                while (Math.abs(dragOffset) >= h) {
                    int step = dragOffset > 0 ? -1 : 1;
                    dragOffset += step * h;
                    stepTo(currentItem + step);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps on release: more than half a row left over counts as one more step in the
                // drag's direction. With h 50, -30 moves to the next item, while 20 is dropped.
                if (Math.abs(dragOffset) > itemHeight() / 2f) {
                    stepTo(currentItem + (dragOffset > 0 ? -1 : 1));
                }
                dragOffset = 0;
                invalidate();
                // Changed listeners get only the start and end items. A drag that ends on its
                // start item notifies none of them, though changing listeners heard each step.
                if (currentItem != dragStartItem) {
                    notify(changedListeners, dragStartItem, currentItem);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void stepTo(int index) {
        int count = getItemsCount();
        // Without cycling, a step past either end is ignored while the move loop still takes back
        // the row, so the wheel simply stops at the first or last item. onTouchEvent only gets
        // here with items present, so count is never zero in the modulo.
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        int old = currentItem;
        currentItem = index;
        notify(changingListeners, old, index);
    }
}
