/*
 * While setInScrollContainer(true) is on, passes ListView an AT_MOST height of a very large size,
 * so the list measures every row and reports their total height. Otherwise, and by default since
 * the flag starts false, it measures as a normal list.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, once told it sits in a scrolling container, measures as tall as all its rows.
 */
public class ExtendListView extends ListView {

    private boolean inScrollContainer;

    public ExtendListView(Context context) {
        super(context);
    }

    public ExtendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExtendListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setInScrollContainer(boolean inScrollContainer) {
        this.inScrollContainer = inScrollContainer;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (inScrollContainer) {
            // Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec leaves after
            // its two mode bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
