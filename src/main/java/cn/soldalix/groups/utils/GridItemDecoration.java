/*
 * Sets item offsets for a two-column grid: odd adapter positions sit in the right column and even
 * ones in the left. Each item gets full spacing on its outer side and half on its inner side, so
 * two neighbours together leave one full spacing between columns.
 */
package cn.soldalix.groups.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Objects;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @SuppressLint("NewApi")
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first two layout positions form the top row and also get spacing above them.
        if (parent.getChildLayoutPosition(view) == 0 || parent.getChildLayoutPosition(view) == 1) {
            outRect.top = this.spacing;

            if (parent.getChildAdapterPosition(view) % 2 != 0) {
                outRect.right = this.spacing;
                outRect.left = this.spacing / 2;
            } else {
                outRect.left = this.spacing;
                outRect.right = this.spacing / 2;
            }

            outRect.bottom = this.spacing;
        } else {
            if (parent.getChildAdapterPosition(view) % 2 != 0) {//双数
                outRect.right = this.spacing;
                outRect.left = this.spacing / 2;
            } else {//单数
                outRect.left = this.spacing;
                outRect.right = this.spacing / 2;
            }
            if (Objects.requireNonNull(parent.getAdapter()).getItemCount() > 0) {
                // The last item, or the item isLastRow picks, gets a 72 dp bottom offset instead
                // of the spacing.
                if (parent.getChildLayoutPosition(view) == Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1 || isLastRow(view, parent)) {
                    outRect.bottom = UiUtils.dp2px(view.getContext(), 72);
                } else {
                    outRect.bottom = this.spacing;
                }
            } else {
                outRect.bottom = this.spacing;
            }
        }
    }

    @SuppressLint("NewApi")
    private boolean isLastRow(View view, RecyclerView parent) {
        int size = Objects.requireNonNull(parent.getAdapter()).getItemCount();
        // With an even count, size - 2 is the left item of the last row; for 6 items that is
        // position 4, while position 5 is caught as the last item by the caller.
        if (size % 2 == 0) { //是双数
            return parent.getChildLayoutPosition(view) == size - 2;
        } else {//是单数
            return parent.getChildLayoutPosition(view) == size;
        }
    }
}
