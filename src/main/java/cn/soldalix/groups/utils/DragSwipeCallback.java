/*
 * Adapts ItemTouchHelper to a listener so RecyclerView items can be reordered by long-press drag
 * in any of the four directions while swiping stays off. Each move is reported with both holders
 * and their adapter positions, and the end of a gesture is passed on through onItemClear.
 */
package cn.soldalix.groups.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragSwipeCallback extends ItemTouchHelper.Callback {

    private DragListener listener;

    public DragSwipeCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        listener.onItemClear(recyclerView, viewHolder);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags are zero, matching isItemViewSwipeEnabled returning false.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder move) {
        // Positions are read before the listener runs, and true is returned whatever the listener
        // does, so ItemTouchHelper treats every move as done.
        listener.onItemMove(recyclerView,
                source,
                move,
                source.getAdapterPosition(),
                move.getAdapterPosition());
        return true;
    }

    public interface DragListener {
        void onItemMove(RecyclerView recyclerView,
                        RecyclerView.ViewHolder source,
                        RecyclerView.ViewHolder target, int from, int to);

        void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);
    }
}
