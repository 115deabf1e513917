/*
 * Category picker whose title is the inherited exitView resource, or show_time when exitView is
 * -1.
 */
package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 选择类型
 */
@FragmentName("SelectCategoryBaseFragment")
public class SelectCategoryBaseFragment extends SelectCategoryFragment {
	//标题resid
	@Override
	protected int getTitleResId() {
		if(-1!=exitView){
			return exitView;
		}
		return R.string.show_time;
	}
}
