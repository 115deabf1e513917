/*
 * Binds PreferenceItem rows into the pref_item_a layout: the key always, the value only when the
 * item shows it, and the arrow when the item is clickable.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.StringUtils;

public class PreferenceListFragment<T extends PreferenceItem> extends SimpleAdapterFragment<T> {

    @Override
    public void bindItem(BaseRVHolderWrapper holder, T info) {
        super.bindItem(holder, info);
        holder.setText(R.id.key, StringUtils.nullToEmpty(info.getKey()));

        boolean isValueVisible = info.isValueVisible();
        holder.setVisible(R.id.value, isValueVisible);
        // Hidden values are not written, so a hidden row keeps whatever text the recycled view
        // held.
        if (isValueVisible) {
            holder.setText(R.id.value, StringUtils.nullToEmpty(info.getValue()));
        }
        holder.setVisible(R.id.arrow, info.isClickable());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }
}
