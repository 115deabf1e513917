package cn.soldalix.groups.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing of the two-column course grid. With a banner, the first row is the banner header: it
 * gets no spacing and the columns count from the row after it.
 */
public class BannerLoader extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean hasBanner;

    public BannerLoader(int spacing, boolean hasBanner) {
        this.spacing = spacing;
        this.hasBanner = hasBanner;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (hasBanner) {
            if (position == 0) {
                return;
            }
            position--;
        }
        // Outer edges get the full spacing and the gap between the columns half from each side.
        boolean left = position % 2 == 0;
        outRect.left = left ? spacing : spacing / 2;
        outRect.right = left ? spacing / 2 : spacing;
        outRect.top = position < 2 ? spacing : 0;
        outRect.bottom = spacing;
    }
}
