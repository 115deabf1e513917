/*
 * An ItemTouchHelper callback that passes the drag and swipe directions to its superclass but
 * rejects every move and does nothing when an item is swiped.
 */
package cn.soldalix.groups.utils;

import android.support.v7.widget.RecyclerView;

public class SwipeCallback extends android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback {
    public SwipeCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    // 不支持拖动排序
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    // 滑动时不做任何处理
    @Override
    public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    }
}
