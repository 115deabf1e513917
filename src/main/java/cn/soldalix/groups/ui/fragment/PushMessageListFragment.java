package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The messages pushed (recommended) to a group: the message search with the push list's own
 * menu rules, which BaseMessageFragment applies to this screen only (a message whose push type
 * is "3" gets no menu).
 */
@FragmentName("PushMessageListFragment")
public class PushMessageListFragment extends SearchMessageFragment {
}
