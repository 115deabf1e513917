/*
 * Base fragment for a flat list in a RecyclerView, using a vertical LinearLayoutManager by
 * default. getAdapter builds the adapter once through createAdapter, which by default wraps
 * getItemLayoutId in a SimpleAdapterWrapper, so headers, footers, setData and onViewCreated all
 * share one instance. onViewCreated attaches the adapter and registers this fragment for row
 * clicks and child-view clicks. When the adapter is a SimpleAdapter, it also registers for
 * row-creation and binding callbacks. setData replaces the rows and then calls onRefreshData, and
 * clicks and new rows are forwarded to onItemSelected and onItemViewCreated.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.adapter.SimpleAdapterWrapper;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class SimpleAdapterFragment<T> extends RecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener,
        SimpleAdapter.ItemListener<T>,
        BaseQuickAdapter.OnItemChildClickListener{

    /**
     * Its concrete class is decided by createAdapter, which subclasses can override. It is null
     * until getAdapter first runs.
     */
    protected BaseQuickAdapter<T, BaseViewHolder> adapter;

    public View addFooter(@LayoutRes int footId){
        // Returns null while getRecyclerView() is null. The view is inflated against the
        // RecyclerView without being attached, so the adapter alone places it.
        if (getRecyclerView() == null) {
            return null;
        }
        View foot = LayoutInflater.from(getActivity()).inflate(footId, getRecyclerView(), false);
        getAdapter().addFooterView(foot);
        return foot;
    }

    public View addHeader(@LayoutRes int headerId){
        if (getRecyclerView() == null) {
            return null;
        }
        View header = LayoutInflater.from(getActivity()).inflate(headerId, getRecyclerView(), false);
        getAdapter().addHeaderView(header);
        return header;
    }

    public void setData(List<T> data) {
        // The adapter's list is replaced before onRefreshData runs, so that hook already sees the
        // new rows.
        getAdapter().setNewData(data);
        onRefreshData();
    }

    /**
     * Called after setData has replaced the data.
     */
    protected void onRefreshData() {
    }

    public BaseQuickAdapter getAdapter() {
        if (adapter == null) {
            // createAdapter runs only here and only once, so an override is used for the
            // fragment's whole life.
            adapter = createAdapter();
        }
        return adapter;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected void hideEmptyView() {
        // Reads the field directly, so the adapter must already exist. The null check covers the
        // case where no empty view has been installed yet.
        View view = adapter.getEmptyView();
        if (view != null) {
            // Only the child with id empty_view is hidden, not the whole empty layout.
            ViewUtil.setGone(view.findViewById(R.id.empty_view));
        }
    }

    protected BaseQuickAdapter createAdapter() {
        // Starts with no data. Rows arrive later through setData.
        return new SimpleAdapterWrapper<>(getItemLayoutId(), null);
    }

    public void refreshEmptyView() {
        if (adapter != null) {
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    public void setWhiteBackground() {
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    protected void refreshEmptyState() {
        refreshEmptyView();
        // refreshEmptyView has just installed the empty layout, so getEmptyView has a view to
        // search. The adapter must already exist before this method is called.
        ViewUtil.showIfHidden(adapter.getEmptyView().findViewById(R.id.empty_view));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = getAdapter();
        // Here the layout manager is set before the adapter.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);

        if (adapter != null) {
            // Only a SimpleAdapter is given this fragment as its item listener. Other adapter
            // types returned by createAdapter are not wired to bindItem or onRowCreated here.
            if (adapter instanceof SimpleAdapter) {
                ((SimpleAdapter) adapter).setItemListener(this);
            }
            adapter.setOnItemClickListener(this);
            adapter.setOnItemChildClickListener(this);
        }
    }

    protected abstract int getItemLayoutId();

    @Override
    public void bindItem(BaseRVHolderWrapper holder, T item) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter argument is dropped, so subclasses receive only the clicked view and its
        // position.
        onItemSelected(view, position);
    }

    /** A tapped row. By default a tap does nothing. */
    protected void onItemSelected(View view, int position) {
    }

    @Override
    public void onRowCreated(View view, int viewType) {
        // Passes the inflated row and its view type through unchanged.
        onItemViewCreated(view, viewType);
    }

    /** A row's view, just inflated for its view type. By default it stays as inflated. */
    protected void onItemViewCreated(View view, int viewType) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
