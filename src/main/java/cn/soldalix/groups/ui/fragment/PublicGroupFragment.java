package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * Creates a public group: the group form of CreateGroupFragment, opened by CreateGroup with
 * "group_type" 1, which the form sends as the new group's type.
 */
@FragmentName("PublicGroupFragment")
public class PublicGroupFragment extends CreateGroupFragment {
}
