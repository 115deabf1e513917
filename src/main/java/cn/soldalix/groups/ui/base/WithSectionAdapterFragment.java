/*
 * Base fragment for a list that mixes section headers with content rows, shown in a vertical
 * LinearLayoutManager by default. getAdapter builds one WithSectionAdatper on first use from
 * getItemLayoutId and getSectionLayoutId, with no initial data. onViewCreated attaches the adapter
 * and registers this fragment as both the section listener and the row-click listener. Subclasses
 * supply the item layout and override bindItem, onItemChanged and onItemClick, which do nothing
 * here.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.WithSectionAdatper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;

@FragmentName("WithSectionAdapterFragment")
public abstract class WithSectionAdapterFragment<T extends SectionEntity> extends RecyclerViewFragment
        implements BaseQuickAdapter.OnItemClickListener,
        WithSectionAdatper.SectionListener {

    /**
     * Declared without a type argument, so the class's T is not checked against the items the
     * adapter holds. It stays null until getAdapter first runs.
     */
    protected WithSectionAdatper adapter;

    public WithSectionAdatper getAdapter() {
        if (adapter == null) {
            // Both layout ids are read only at this first creation, so later overrides do not
            // rebuild the adapter.
            adapter = new WithSectionAdatper<>(getItemLayoutId(), getSectionLayoutId(), null);
        }
        return adapter;
    }

    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    protected void refreshEmptyView() {
        if (adapter != null) {
            // The empty layout is inflated against recyclerView, so call this only after
            // onViewCreated has run.
            adapter.setEmptyView(R.layout.list_empty_view, recyclerView);
        }
    }

    protected void hideEmptyView() {
        // getEmptyView is read without a null check, so refreshEmptyView must have installed an
        // empty view first.
        ViewUtil.showIfHidden(adapter.getEmptyView().findViewById(R.id.empty_view));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reuses any adapter already created by an earlier getAdapter call.
        adapter = getAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(createLayoutManager());

        if (adapter != null) {
            adapter.setSectionListener(this);
            adapter.setOnItemClickListener(this);
        }
    }


    /**
     * Items arrive as SectionWrapper, not T, because that is the type the SectionListener
     * callbacks take.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, SectionWrapper item) {
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, SectionWrapper item) {
    }

    protected abstract int getItemLayoutId();

    /**
     * Default header layout for section rows. Override it to change how sections look.
     */
    protected int getSectionLayoutId() {
        return R.layout.list_section_item;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {

    }
}
