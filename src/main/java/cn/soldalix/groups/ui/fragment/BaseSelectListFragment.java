/*
 * Base for screens that show a titled, tappable list inside the pref_list_view layout.
 * onViewCreated wires the back button, the list and the optional title. Subclasses provide the
 * title and the item converter and push data through setItems. setItems creates the
 * CheckableListAdapter on first use and reuses it afterwards.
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
import cn.soldalix.groups.ui.adapter.CheckableListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 带列表选择的界面
 */
public abstract class BaseSelectListFragment<T> extends BaseFragment2 implements
        View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Assigned in onViewCreated, so setItems and getListView give usable results only after that
     * point.
     */
    private ListView listView;


    protected ListView getListView() {
        return listView;
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    /**
     * Get the title to show
     *
     * @return the title to show
     */
    protected abstract CharSequence getListTitle();

    /**
     * Create the item converter for the list item
     *
     * @return the item converter
     */
    protected abstract CheckableListAdapter.ItemCallback<T> createItemConverter();

    /**
     * 创建列表Adapter
     *
     * @return 列表Adapter
     */
    protected CheckableListAdapter<T> createAdapter() {
        // Each call makes a new adapter. setItems calls it only while the list has no adapter.
        CheckableListAdapter<T> adapter = new CheckableListAdapter<>(getActivity(),
                R.layout.select_list_item, false);
        adapter.setCallback(createItemConverter());
        return adapter;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Does nothing here, although the list reports every tap to this fragment. Subclasses override
     * it to react to taps.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        CharSequence title = getListTitle();
        // A null title leaves whatever title the screen already had.
        if (title != null) {
            UIAction.setTitle(this, title);
        }
    }

    /**
     * 设置列表数据
     *
     * @param list      列表数据
     * @param forceEmpty 当列表数据为空时是否显示空视图
     */
    protected void setItems(List<T> list, boolean forceEmpty) {
        // With forceEmpty and a null or empty list, any previous items are cleared and the
        // empty view is attached.
        if (forceEmpty && (list == null || list.isEmpty())) {
            CheckableListAdapter adapter = (CheckableListAdapter) listView.getAdapter();
            if (adapter != null) {
                //noinspection unchecked
                adapter.setItems(new ArrayList<T>());
                adapter.notifyDataSetChanged();
            }
            // The empty view is looked up only once. If the fragment has no view yet, the list is
            // still cleared but the empty view is not attached.
            if (listView.getEmptyView() == null) {
                View view = getView();
                if (view == null) {
                    return;
                }
                View empty = view.findViewById(R.id.empty_view);
                listView.setEmptyView(empty);
            }
            return;
        }
        // Without forceEmpty, a null or empty list goes straight to the adapter like any other
        // list.
        CheckableListAdapter adapter = (CheckableListAdapter) listView.getAdapter();
        if (adapter == null) {
            // The first call builds and attaches the adapter. Later calls swap the items and
            // notify, so the ListView keeps a single adapter.
            adapter = createAdapter();
            //noinspection unchecked
            adapter.setItems(list);
            listView.setAdapter(adapter);
        } else {
            //noinspection unchecked
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }
}
