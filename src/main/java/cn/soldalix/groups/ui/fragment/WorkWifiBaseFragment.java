/*
 * Base list for attendance Wi-Fi entries: each row shows the name and address, plus a delete
 * button and checkbox whose state comes from hooks subclasses override. Tapping delete removes the
 * row from the adapter, then passes the removed item to onItemDeleted.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AttendanceInnerEntinty;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class WorkWifiBaseFragment extends SimpleAdapterFragment<AttendanceInnerEntinty.WorkAttendanceWifi> {

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemChildClick(adapter, view, position);
        AttendanceInnerEntinty.WorkAttendanceWifi item = this.adapter.getItem(position);
        this.adapter.remove(position);
        onItemDeleted(item);
    }

    /**
     * Hook called after the row is already gone from the adapter; empty here.
     */
    public void onItemDeleted(AttendanceInnerEntinty.WorkAttendanceWifi item) {
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, AttendanceInnerEntinty.WorkAttendanceWifi item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.wifiName));
        holder.setText(R.id.value, StringUtils.nullToEmpty(item.wifiAddr));
        // The delete button and checkbox follow isDeletable and isCheckable, which both return
        // false here.
        holder.setGone(R.id.del, isDeletable());
        holder.addOnClickListener(R.id.del);

        holder.setGone(R.id.checkbox, isCheckable());
        holder.setChecked(R.id.checkbox, isItemChecked(item));
    }

    public boolean isDeletable() {
        return false;
    }

    protected boolean isItemChecked(AttendanceInnerEntinty.WorkAttendanceWifi item) {
        return false;
    }

    public boolean isCheckable() {
        return false;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_work_wifi;
    }

}
