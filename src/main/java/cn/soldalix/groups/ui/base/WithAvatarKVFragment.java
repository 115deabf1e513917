/*
 * Plain SimpleAdapterFragment list whose rows use the praxis_rank_item layout. All other behaviour
 * comes from the superclass.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("WithAvatarKVFragment")
public class WithAvatarKVFragment<T> extends SimpleAdapterFragment<T> {


    @Override
    protected int getItemLayoutId() {
        return R.layout.praxis_rank_item;
    }

}
