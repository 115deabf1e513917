/*
 * Lays children out in rows that wrap at the available width. onMeasure and onLayout walk the
 * children with the same cursor rules, so both passes must skip GONE children alike and wrap at
 * the same child for the measured height to match the placed rows.
 */
package cn.soldalix.groups.ui.view.keywordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when one does not fit, like words in
 * a line of text. Children are spaced by the spacing on both axes.
 */
public class FlowLayout extends ViewGroup {

    private int spacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default gap is 6dp converted to pixels with the screen density, for example 12 px at
        // density 2.
        spacing = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        // requestLayout makes both passes run again with the new gap.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit nothing wraps: all children go in one row, and the width becomes the
        // widest row instead of the full width offered.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the gap after the previous child. With maxWidth 300, gap 6 and
            // three children of 100 px, the cursor runs 0, 106, 212; the third child would end at
            // 312, so it starts a new row. The x > 0 test puts a child wider than the row on a row
            // of its own instead of wrapping it before itself.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // Subtracting the trailing gap from the cursor, the example above gives a widest row
            // of 206.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, h);
        }
        int width = unbounded ? widest : maxWidth;
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // In bounded mode, width plus padding equals the spec size, so the view takes the full
        // width it is offered.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the width actually laid out. When unbounded, the measured width equals the widest
        // row, so if the parent keeps that width the single row still fits without wrapping.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
