package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * Picks the members to evaluate (GroupMembers action type 3, the students of a group); it
 * selects members as SelectGroupMembersFragment does.
 */
@FragmentName("GroupMembersEvaluateFragment")
public class GroupMembersEvaluateFragment extends SelectGroupMembersFragment {
}
