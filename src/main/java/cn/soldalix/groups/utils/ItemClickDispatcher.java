package cn.soldalix.groups.utils;

import android.view.View;

/**
 * Hands a click on a list item to a callback together with the item's data: set it as the item
 * view's click listener.
 */
public class ItemClickDispatcher implements View.OnClickListener {

    /** Told of a click on an item, with the item's data. */
    public interface Callback {
        void onItemClick(Object data, View view, ItemClickDispatcher dispatcher);
    }

    private final Object data;
    private final Callback callback;

    public ItemClickDispatcher(Object data, Callback callback) {
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onItemClick(data, v, this);
        }
    }
}
