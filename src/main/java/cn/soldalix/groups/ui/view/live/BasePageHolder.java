/*
 * Wraps one inflated page view and caches its child views by id in a SparseArray, so each
 * findViewById runs once per id.
 */
package cn.soldalix.groups.ui.view.live;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The views of one page of a pager, found once.
 */
public class BasePageHolder {

    public final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public BasePageHolder(View itemView) {
        this.itemView = itemView;
    }

    public static BasePageHolder create(ViewGroup container, int layoutId, LayoutInflater inflater) {
        // attachToRoot is false: the container supplies layout params, but the caller must add the
        // page itself.
        return new BasePageHolder(inflater.inflate(layoutId, container, false));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }
}
