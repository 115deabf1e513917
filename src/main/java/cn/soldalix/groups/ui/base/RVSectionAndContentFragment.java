/*
 * Base fragment that shows a list of section rows and content rows in a RecyclerView, using a
 * vertical LinearLayoutManager by default. getAdapter builds one RVSectionAndContentAdapter on
 * first use, and addHeader, addFooter and onViewCreated all share that instance. onViewCreated
 * attaches the adapter and layout manager, registers this fragment for item events and row clicks,
 * and installs the empty view. Subclasses supply getItemLayoutId and may override bindItem,
 * onItemChanged and onItemClick, which do nothing here.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

@FragmentName("RVSectionAndContentFragment")
public abstract class RVSectionAndContentFragment<T extends MultiItemEntity> extends RecyclerViewFragment
        implements RVSectionAndContentAdapter.ItemEventListener<T>,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Null until getAdapter or onViewCreated first runs, and shared by every method here after
     * that.
     */
    protected RVSectionAndContentAdapter<T> adapter;

    public View addFooter(@LayoutRes int footId){
        // Returns null while getRecyclerView() is null, so the caller must check the result before
        // using it.
        if (getRecyclerView() == null) {
            return null;
        }
        // Inflated with the RecyclerView as parent but not attached, so the view gets the
        // RecyclerView's layout params and only the adapter places it.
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


    public RVSectionAndContentAdapter<T> getAdapter() {
        if (adapter == null) {
            // Created with no initial data, so rows come only from later calls on the adapter.
            // Both layout ids are read once here, so later changes to getItemLayoutId or
            // getSectionLayoutId have no effect.
            adapter = new RVSectionAndContentAdapter<>(getItemLayoutId(), getSectionLayoutId(), null);
        }
        return adapter;
    }

    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    public void refreshEmptyView() {
        if (adapter != null) {
            // The empty layout is inflated against recyclerView, so call this only after that
            // field is set.
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reuses any adapter that addHeader or addFooter already created, so the header and footer
        // views they added are kept.
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());

        if (adapter != null) {
            adapter.setItemEventListener(this);
            adapter.setOnItemClickListener(this);
            // Runs last, once the adapter is attached to the RecyclerView that will show the empty
            // view.
            refreshEmptyView();
        }
    }

    public void bindItem(BaseRVHolderWrapper holder, T item) {
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, T item) {
    }

    /**
     * Row layout that getAdapter passes to the adapter the one time it builds it.
     */
    protected abstract int getItemLayoutId();

    protected int getSectionLayoutId() {
        return R.layout.list_section_item;
    }

    /** Whether the list mixes section rows in with its content rows; it may by default. */
    protected boolean hasSections() {
        return true;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {

    }
}
