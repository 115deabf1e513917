/*
 * Abstract base for list screens whose rows show a primary and a secondary text. onViewCreated
 * wires the back button, an optional title, the list's item clicks and an empty view.
 * onActivityCreated then attaches the adapter, so listView must already be set by that point. The
 * adapter is created once and reads each row's texts through TextProvider, which forwards to the
 * subclass's getPrimaryText and getSecondaryText.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.UIAction;

@Deprecated
public abstract class SimpleListFragment<T> extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    protected ListView listView;
    protected SimpleListAdapter<T> adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        // The returned id is passed to setTitleText. The default 0 skips the call and leaves the
        // title unset.
        int layoutRes = getHeaderLayoutId();
        if (layoutRes != 0) {
            UIAction.setTitleText(this, layoutRes);
        }
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // Enabled by default; subclasses return false from isEmptyViewEnabled to keep the list
        // without an empty view.
        if (isEmptyViewEnabled()) {
            UIAction.setListEmptyView(listView, getActivity(), null);
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(getListLayoutRes(), parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // createAdapter returns the existing adapter if there is one, so a recreated view gets the
        // same adapter and data.
        listView.setAdapter(createAdapter());
    }

    protected int getHeaderLayoutId() {
        return 0;
    }

    protected int getListLayoutRes() {
        return R.layout.pref_list_view;
    }

    protected int getItemLayoutRes() {
        return R.layout.pref_item_a;
    }

    protected boolean isCheckable() {
        return false;
    }

    protected boolean isEmptyViewEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other clicks do nothing unless a subclass overrides
        // onClick.
        if (v.getId() == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    protected abstract String getPrimaryText(T t);

    protected abstract String getSecondaryText(T t);

    /**
     * Inner, not static, because it calls the enclosing fragment's abstract text getters for each
     * row.
     */
    public class TextProvider implements SimpleListAdapter.SimpleItem<T> {
        @Override
        public CharSequence getKey(T t) {
            return getPrimaryText(t);
        }

        @Override
        public CharSequence getValue(T t) {
            return getSecondaryText(t);
        }
    }

    /**
     * Created lazily with the subclass's row layout and checkable flag, then reused on every later
     * call.
     */
    protected SimpleListAdapter<T> createAdapter() {
        if (adapter == null) {
            adapter = new SimpleListAdapter<>(getActivity(), getItemLayoutRes(), isCheckable());
            adapter.setItemProvider(new TextProvider());
        }
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
