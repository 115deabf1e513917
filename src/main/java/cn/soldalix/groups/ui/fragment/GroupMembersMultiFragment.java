package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The member picker opened with the group's avatar (GroupMembers action type 2); it selects
 * members as SelectGroupMembersFragment does.
 */
@FragmentName("GroupMembersMultiFragment")
public class GroupMembersMultiFragment extends SelectGroupMembersFragment {
}
