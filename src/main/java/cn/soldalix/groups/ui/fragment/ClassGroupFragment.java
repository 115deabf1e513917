package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Creates a class group: the group form of CreateGroupFragment, opened by CreateGroup with
 * "group_type" 3; the new group is sent as a class (type "2", as the app's pages read a class).
 */
@FragmentName("ClassGroupFragment")
public class ClassGroupFragment extends CreateGroupFragment {

    @Override
    protected int getTitleResId() {
        return R.string.create_class_group_title;
    }

    @Override
    protected String getNewGroupType() {
        return "2";
    }
}
