package cn.soldalix.groups.utils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * An adapter that shows another one: every call goes to the wrapped adapter unless a subclass
 * answers it (MemberGridController adds its slots after the members this way). A change of the
 * wrapped adapter is announced as a change of this one.
 */
public class WrapperAdapter<T extends ListAdapter> extends BaseAdapter implements WrapperListAdapter {

    private final T inner;

    public WrapperAdapter(T inner) {
        this.inner = inner;
        inner.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return inner;
    }

    @Override
    public int getCount() {
        return inner.getCount();
    }

    @Override
    public Object getItem(int position) {
        return inner.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return inner.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return inner.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return inner.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inner.getView(position, convertView, parent);
    }
}
