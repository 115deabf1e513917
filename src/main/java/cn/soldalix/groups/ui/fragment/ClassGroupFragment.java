package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Creates a class group: the group form of CreateGroupFragment, opened by CreateGroup with
 * "group_type" 3, which the form sends as the new group's type.
 */
@FragmentName("ClassGroupFragment")
public class ClassGroupFragment extends CreateGroupFragment {

    @Override
    protected int getTitleResId() {
        return R.string.create_class_group_title;
    }
}
