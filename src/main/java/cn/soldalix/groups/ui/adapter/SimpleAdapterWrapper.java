package cn.soldalix.groups.ui.adapter;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * The plain SimpleAdapter: one row layout, rows bound by the item listener.
 */
public class SimpleAdapterWrapper<T> extends SimpleAdapter<T> {

    public SimpleAdapterWrapper(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }
}
