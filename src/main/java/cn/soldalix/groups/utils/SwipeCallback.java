package cn.soldalix.groups.utils;

import android.support.v7.widget.RecyclerView;

/**
 * onSwiped is left empty, so a completed swipe changes no data.
 */
public class SwipeCallback extends android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback {
    // 滑动时不做任何处理
    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    }
}
