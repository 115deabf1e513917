package cn.soldalix.groups.ui.fragment;

import android.widget.AbsListView;

import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 评价分类
 */
@FragmentName("EvaluateCategoryFragment")
public class EvaluateCategoryFragment extends BaseFragment2 implements AbsListView.OnScrollListener, MemberGrid.OnGridItemClickListener {
}
