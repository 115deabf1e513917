/*
 * Gives every RecyclerView item the same fixed offsets on all four sides, either one value for all
 * or four separate ones; adjacent items add their offsets, so two items with spacing 8 end up 16
 * apart.
 */
package cn.soldalix.groups.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int top;
    private int bottom;
    private int left;
    private int right;

    public SpacingItemDecoration(int spacing) {
        this.top = spacing;
        this.bottom = spacing;
        this.left = spacing;
        this.right = spacing;
    }

    /**
     * Argument order is top, bottom, left, right.
     */
    public SpacingItemDecoration(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.right = right;
        this.left = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = top;
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
