/*
 * Page holding one RecyclerView. It picks a layout with or without a sub-title, finds the list by
 * R.id.recycle_view once the view is created, and can give it a vertical LinearLayoutManager.
 */
package cn.soldalix.groups.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("BaseRecyclerViewFragment")
public abstract class RecyclerViewFragment extends BaseFragment {
    protected RecyclerView recyclerView;

    /**
     * Both layouts, and a subclass's own, must contain R.id.recycle_view, or recyclerView stays
     * null.
     */
    @Override
    protected int getLayoutId() {
        return hasSubTitle() ? R.layout.recycler_view_with_sub_title : R.layout.recycler_view;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Does nothing before onViewCreated has found the list; returns this so calls can be chained.
     */
    protected RecyclerViewFragment setupLayoutManager() {
        if (null != recyclerView) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        return this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the super call, which sets the back button, so both are ready before
        // onActivityCreated.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
    }

    protected boolean hasSubTitle() {
        return false;
    }
}
