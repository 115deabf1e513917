/*
 * Reuses MyResourceCourseListFragment with the list_view layout as its content and no extra view
 * setup of its own.
 */
package cn.soldalix.groups.ui.fragment;

import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("MyTeacherSpaceTabItemFragment")
public class TeacherSpaceTabFragment extends MyResourceCourseListFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.list_view;
    }

    @Override
    protected void initViews(View view) {

    }
}
