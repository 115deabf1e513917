/*
 * Forwards DiffUtil list updates to a BaseQuickAdapter. Each data-list position is shifted by the
 * adapter's header count so the matching row changes. StageListAdapter passes one of these to
 * dispatchUpdatesTo after it replaces its data.
 */
package cn.soldalix.architecture.cloud_classroom.adpter;

import android.support.v7.util.ListUpdateCallback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.soldalix.groups.utils.FileLogger;

import com.chad.library.adapter.base.BaseQuickAdapter;

/*
 * 实现列表更新回调接口，封装了adapter对notifyItemRangeChanged、notifyItemRangeInserted、notifyItemMoved、notifyItemRangeRemoved四个方法的调用。
 */
public final class AdapterUpdateCallback implements ListUpdateCallback {
    @NonNull
    private final BaseQuickAdapter adapter;

    public AdapterUpdateCallback(@NonNull BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }


    public void log(String msg) {
        FileLogger.debug("StageAdapterListUpdate", msg);
    }

    @Override
    public void onChanged(int position, int count, @Nullable Object payload) {
        // DiffUtil positions count data rows only, so the header rows are added on top: with 1
        // header, a change at data position 2 notifies adapter position 3.
        adapter.notifyItemRangeChanged(adapter.getHeaderLayoutCount() + position, count, payload);
        log("onChanged#position#" + position + "#count#" + count + "#payload#" + payload);
    }

    // a、onInserted，非首次加载，新增list中的加入位置

    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(adapter.getHeaderLayoutCount() + position, count);
        log("onInserted#position#" + position + "#count#" + count);
    }

    // b、onMoved，非首次加载，list中的排序有变化

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        // Both ends get the same header offset, so the move stays relative to the data rows.
        adapter.notifyItemMoved(fromPosition + adapter.getHeaderLayoutCount(), toPosition + adapter.getHeaderLayoutCount());
    }

    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(adapter.getHeaderLayoutCount() + position, count);
        log("onRemoved#position#" + position + "#count#" + count);
    }
}
