/*
 * Shows a list of key/value rows with a check box, binding each CheckBoxItem's texts and checked
 * state to the pref_item_with_check row layout.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("CheckBoxRecycleViewFragment")
public abstract class CheckBoxListFragment extends SimpleAdapterFragment<CheckBoxListFragment.CheckBoxItem> {
    public interface CheckBoxItem {
        String getKey();

        String getValue();

        boolean isChecked();
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CheckBoxItem info) {
        super.bindItem(holder, info);
        // A null key or value is shown as empty text rather than passed to the holder.
        holder.setText(R.id.key, StringUtils.nullToEmpty(info.getKey()));
        holder.setText(R.id.value, StringUtils.nullToEmpty(info.getValue()));
        holder.setChecked(R.id.checkbox, info.isChecked());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }
}
