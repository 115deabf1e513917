package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.KeyValueAdapter;

/**
 * A list with one text row per item of type T, shown through a KeyValueAdapter. The row text
 * comes from getItemText and the row layout from getItemLayoutResId.
 *
 * As in BaseListFragment, the text and layout hooks are reached under several names (getItemTitle,
 * getPrimaryText, getItemLabel; getItemLayoutId, getItemLayout), each falling back to the next,
 * and the adapter under getAdapter, getItemAdapter, getKeyValueAdapter and getListAdapter.
 */
public abstract class BaseListFragment3<T> extends BaseListFragment {

    private KeyValueAdapter<T> adapter;

    // ---- row text ----

    protected CharSequence getItemText(T item) {
        return getItemTitle(item);
    }

    protected CharSequence getItemTitle(T item) {
        return getPrimaryText(item);
    }

    protected CharSequence getPrimaryText(T item) {
        return getItemLabel(item);
    }

    protected CharSequence getItemLabel(T item) {
        return item != null ? String.valueOf(item) : "";
    }

    // ---- row layout ----

    protected int getItemLayoutResId() {
        return getItemLayoutId();
    }

    protected int getItemLayoutId() {
        return getItemLayout();
    }

    protected int getItemLayout() {
        return R.layout.pref_item_a;
    }

    /** Whether rows show their arrow. */
    protected boolean showArrow() {
        return true;
    }

    /** Whether the screen stays in portrait. */
    protected boolean isPortraitOnly() {
        return true;
    }

    // ---- adapter ----

    /** Builds the adapter on first use and puts it on the list. */
    protected KeyValueAdapter<T> createAdapter() {
        if (adapter == null) {
            adapter = new KeyValueAdapter<T>(getActivity(), getItemLayoutResId()) {
                @Override
                public View createView(int position, View convertView, ViewGroup parent) {
                    View view = super.createView(position, convertView, parent);
                    View arrow = view.findViewById(R.id.arrow);
                    if (arrow != null && !showArrow()) {
                        arrow.setVisibility(View.GONE);
                    }
                    return view;
                }
            };
            adapter.setTitleProvider(this::getItemText);
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
        return adapter;
    }

    protected KeyValueAdapter<T> getAdapter() {
        return createAdapter();
    }

    protected KeyValueAdapter<T> getItemAdapter() {
        return createAdapter();
    }

    protected KeyValueAdapter<T> getKeyValueAdapter() {
        return createAdapter();
    }

    protected KeyValueAdapter<T> getListAdapter() {
        return createAdapter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isPortraitOnly() && getActivity() != null) {
            getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        createAdapter();
    }
}
