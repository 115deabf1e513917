/*
 * Simple list fragment that only supplies the key–value row layout pref_item_a to the generic
 * adapter base.
 */
package cn.soldalix.architecture.comm;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("WithKVRecycleViewFragment")
public class WithKVRecycleViewFragment<T> extends SimpleAdapterFragment<T> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }
}
