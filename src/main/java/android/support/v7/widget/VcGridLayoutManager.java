package android.support.v7.widget;

import android.content.Context;

/**
 * The grid of a lesson's design messages (two spans a row; the page's SpanSizeLookup widens the
 * header and footer rows).
 */
public class VcGridLayoutManager extends GridLayoutManager {

    public VcGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
