/*
 * Draws dividers between the items of a RecyclerView laid out in one direction. The constructors
 * read a drawable and may build a fill paint; getItemOffsets reserves dividerSize pixels after
 * each item, on the right for horizontal lists and at the bottom for vertical ones, and onDraw
 * paints into that gap with whichever of the drawable and the paint exist.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;

/**
 * 适配RecyclerView的分隔线
 *
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Taken from the styled attributes; when it is null only the paint draws.
     */
    private Drawable divider;
    private int orientation;
    /**
     * Set only by the four-argument constructor, so the two-argument form draws with the drawable
     * alone.
     */
    private Paint paint;
    private int dividerSize = 6;

    private static final int[] DIVIDER_ATTRS = new int[]{
            R.color.transparent
    };

    /**
     * default divider will be used
     *
     * @param context
     * @param orientation 布局方向，横向或者纵向
     */
    public DividerItemDecoration(Context context, int orientation) {
        if (orientation == LinearLayoutManager.HORIZONTAL || orientation == LinearLayoutManager.VERTICAL) {
            this.orientation = orientation;
            final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
            divider = a.getDrawable(0);
            a.recycle();
        } else {
            // Any orientation other than the two LinearLayoutManager constants is rejected here,
            // so the draw methods never see another value.
            throw new IllegalArgumentException("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u53c2\u6570\uff01");
        }
    }

    /**
     * 自定义分隔线
     *
     * @param context
     * @param orientation 布局方向，横向或者纵向
     * @param dividerSize 分隔线宽度
     * @param dividerColor 分隔线颜色
     */
    public DividerItemDecoration(Context context, int orientation, int dividerSize, int dividerColor) {
        // Runs the orientation check and drawable lookup first, then overrides the default size of
        // 6 and adds the paint.
        this(context, orientation);
        this.dividerSize = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin: with bottom 100, margin 4 and size
            // 6 it spans y 104 to 110, across the padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            // When both exist, the paint's rectangle is drawn over the drawable.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same as the vertical case turned sideways: the strip starts past the right margin
            // and spans the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only one side gets an offset, right for HORIZONTAL and bottom for VERTICAL, which
        // matches where the draw methods paint.
        outRect.set(0, 0, orientation == LinearLayoutManager.HORIZONTAL ? dividerSize : 0, orientation == LinearLayoutManager.VERTICAL ? dividerSize : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Any non-VERTICAL orientation draws horizontally; the constructor allows only HORIZONTAL
        // there.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
