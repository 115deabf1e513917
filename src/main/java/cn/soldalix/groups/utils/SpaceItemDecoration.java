/*
 * Adds a fixed gap after each RecyclerView item by giving the item's right edge an offset of space
 * pixels.
 */
package cn.soldalix.groups.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;


    /** No gap; the items keep their own margins. */
    public SpaceItemDecoration() {
        this(0);
    }

    public SpaceItemDecoration(int space) {
        this.space = space;

    }

    @SuppressLint("NewApi")
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Only the right edge is set, so the last item also gets a trailing gap.
        outRect.right = space;
    }
}
