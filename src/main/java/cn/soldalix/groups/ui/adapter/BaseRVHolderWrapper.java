/*
 * View holder used by the recycler adapters here, adding a public int index field.
 */
package cn.soldalix.groups.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class BaseRVHolderWrapper extends BaseViewHolder {

    public int index;

    public BaseRVHolderWrapper(View view) {
        super(view);
    }
}
