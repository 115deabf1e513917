/*
 * Spaces the items of a BaseSectionQuickAdapter in a GridLayoutManager so that each run of items
 * between headers forms its own grid, with its own first and last rows. getItemOffsets binds to
 * the adapter it finds and registers an observer that rebuilds the section ranges on every data
 * change. It converts the dp sizes to pixels on first use. Headers get no offset, and any other
 * layout manager or adapter gets the default offsets.
 */
package cn.soldalix.groups.ui.view;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.ArrayList;
import java.util.List;

public class SectionGridDecoration extends RecyclerView.ItemDecoration {

    /**
     * Inclusive range of data positions holding one section's items, headers excluded.
     */
    private class SectionRange {
        public int startPos = 0;
        public int endPos = 0;

        public int getSize() {
            return endPos - startPos + 1;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Section{");
            sb.append("startPos=").append(startPos);
            sb.append(", endPos=").append(endPos);
            sb.append('}');
            return sb.toString();
        }

        public boolean contains(int position) {
            return position >= startPos && position <= endPos;
        }
    }

    private float itemWidthDp;
    private float topDp;
    private float sideDp;
    private float bottomDp;
    /**
     * Pixel sizes converted from the dp values, with -1 meaning not computed yet. rightPx comes
     * from bottomDp, and gapPx is the total of each column's left and right offsets.
     */
    private int itemWidthPx = -1, topPx = -1, leftPx, rightPx, gapPx;
    private BaseSectionQuickAdapter adapter;
    private List<SectionRange> sections = new ArrayList<>();
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebuildSections();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            rebuildSections();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            rebuildSections();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            rebuildSections();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            rebuildSections();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            rebuildSections();
        }
    };

    public SectionGridDecoration(float itemWidthDp, float topDp, float sideDp, float bottomDp) {
        this.itemWidthDp = itemWidthDp;
        this.topDp = topDp;
        this.sideDp = sideDp;
        this.bottomDp = bottomDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean hasGridLayout = parent.getLayoutManager() instanceof GridLayoutManager;
        boolean hasSectionAdapter = parent.getAdapter() instanceof BaseSectionQuickAdapter;

        if (!hasGridLayout || !hasSectionAdapter) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        BaseSectionQuickAdapter<SectionEntity, BaseViewHolder> adapter
                = (BaseSectionQuickAdapter<SectionEntity, BaseViewHolder>) parent.getAdapter();
        if (this.adapter != adapter) {
            bindAdapter(adapter);
        }

        int spanCount = layoutManager.getSpanCount();
        int viewPos = parent.getChildAdapterPosition(view);
        // Header views added to the adapter come before the data, so they are subtracted to get a
        // data position.
        int position = viewPos - this.adapter.getHeaderLayoutCount();

        SectionEntity sectionItem = adapter.getItem(position);
        if (sectionItem == null || sectionItem.isHeader) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        SectionRange section = findSection(position);

        if (itemWidthPx < 0 || topPx < 0) {
            computePixelSizes(parent, spanCount);
        }

        outRect.top = topPx;
        outRect.bottom = 0;
        // 1-based position of the item inside its section
        int sectionPosition = ((position + 1) - section.startPos);
        // For spanCount 3, remainder 1 is the first column, 0 the last, and anything else a middle
        // column. In a section starting at 5, position 7 has section position 3, so it is in the
        // last column.
        int indexInRow = sectionPosition % spanCount;
        if (indexInRow == 1) {
            outRect.left = leftPx;
            outRect.right = gapPx - leftPx;
        } else if (indexInRow == 0) {
            outRect.left = gapPx - leftPx;
            outRect.right = leftPx;
        } else {
            // With leftPx 16, itemWidthPx 8 and spanCount 3, gapPx is (32 + 16) / 3 = 16. The
            // first column gets 16/0, the middle 8/8 and the last 0/16, so every column adds up to
            // gapPx.
            outRect.left = leftPx + ((sectionPosition - 1) % spanCount) * (itemWidthPx - gapPx);
            outRect.right = gapPx - outRect.left;
        }
        // The first row of a section takes rightPx as its top instead of topPx.
        if (sectionPosition - spanCount <= 0) {
            outRect.top = rightPx;
        }
        if (isLastRowItem(sectionPosition, spanCount, section.getSize())) {
            outRect.bottom = rightPx;
        }
    }

    /**
     * The old adapter's observer is removed so that its changes stop rebuilding sections.
     */
    private void bindAdapter(BaseSectionQuickAdapter<SectionEntity, BaseViewHolder> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerAdapterDataObserver(dataObserver);
        rebuildSections();
    }

    /**
     * Walks the data once: a header ends the current section at the item before it and starts a
     * new one after it, and other items extend the end. Headers H, a, b, H, c give sections 1 to 2
     * and 4 to 4.
     */
    private void rebuildSections() {
        if (adapter != null) {
            sections.clear();

            SectionRange sectionObj = new SectionRange();
            int itemCount = adapter.getData().size();
            for (int i = 0; i < itemCount; i++) {
                SectionEntity item = (SectionEntity) adapter.getItem(i);
                if (item != null && item.isHeader) {
                    if (i != 0) {
                        sectionObj.endPos = i - 1;
                        sections.add(sectionObj);
                    }
                    sectionObj = new SectionRange();
                    sectionObj.startPos = i + 1;
                } else {
                    sectionObj.endPos = i;
                }
            }
            // SectionRange does not override equals, so this compares identity; the section still
            // open after the loop is added here.
            if (!sections.contains(sectionObj)) {
                sections.add(sectionObj);
            }
        }
    }

    /**
     * Computed once and kept. Below API 17 the metrics stay as constructed.
     */
    private void computePixelSizes(RecyclerView parent, int spanCount) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            parent.getDisplay().getMetrics(metrics);
        }
        itemWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemWidthDp, metrics);
        topPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topDp, metrics);
        leftPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideDp, metrics);
        rightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomDp, metrics);
        // Integer division drops any remainder pixels.
        gapPx = (int) ((leftPx * 2 + itemWidthPx * (spanCount - 1)) / spanCount);
    }

    private SectionRange findSection(int position) {
        for (SectionRange region : sections) {
            if (region.contains(position)) {
                return region;
            }
        }
        return null;
    }

    /**
     * Section positions are 1-based. Size 7 with spanCount 3 leaves 1 item in the last row, so
     * only 7 counts; size 6 fills its rows, so 4 to 6 count.
     */
    private boolean isLastRowItem(int sectionPosition, int spanCount, int size) {
        int remainder = size % spanCount;
        if (remainder == 0) {
            return sectionPosition > size - spanCount;
        }
        return sectionPosition > size - remainder;
    }
}
