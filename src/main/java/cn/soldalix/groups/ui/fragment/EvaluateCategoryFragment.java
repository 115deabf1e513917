package cn.soldalix.groups.ui.fragment;

import android.view.View;
import android.widget.AbsListView;

import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 评价分类
 */
@FragmentName("EvaluateCategoryFragment")
public class EvaluateCategoryFragment extends BaseFragment2 implements AbsListView.OnScrollListener, MemberGrid.OnGridItemClickListener {

    // The page holds no list yet, so scrolling changes nothing.
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    // Nor does it show a member grid, so a grid tap changes nothing.
    @Override
    public boolean onGridItemClick(MemberGrid grid, int position, int type, View view, Object data) {
        return false;
    }
}
