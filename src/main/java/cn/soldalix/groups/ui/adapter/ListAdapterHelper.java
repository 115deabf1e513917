/*
 * Wraps one row and caches its child views by id in a SparseArray, so binding a recycled row again
 * skips findViewById. Each setter looks up its view through getView, does nothing when the row has
 * no view with that id, and returns the helper so calls can be chained.
 */
package cn.soldalix.groups.ui.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Finds the child views of one row once and sets their text, visibility, tags and listeners.
 */
public class ListAdapterHelper {

    private final View itemView;
    /**
     * Only views that were found are cached; an id the row lacks is searched again on every call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ListAdapterHelper(View itemView) {
        this.itemView = itemView;
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            if (v != null) {
                views.put(id, v);
            }
        }
        // The cast is unchecked: if the caller's expected type does not match the view, for
        // example setText on an ImageView id, a ClassCastException is thrown where the result is
        // assigned.
        return (T) v;
    }

    public ListAdapterHelper setText(int id, CharSequence text) {
        TextView v = getView(id);
        if (v != null) {
            v.setText(text);
        }
        return this;
    }

    /**
     * textRes is a string resource id that is looked up, not a number to show as text.
     */
    public ListAdapterHelper setText(int id, int textRes) {
        TextView v = getView(id);
        if (v != null) {
            v.setText(textRes);
        }
        return this;
    }

    /**
     * Hidden views are GONE, so they take no room.
     */
    public ListAdapterHelper setVisible(int id, boolean visible) {
        View v = getView(id);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ListAdapterHelper setTag(int id, Object tag) {
        View v = getView(id);
        if (v != null) {
            v.setTag(tag);
        }
        return this;
    }

    public ListAdapterHelper setOnClickListener(int id, View.OnClickListener listener) {
        View v = getView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return this;
    }
}
