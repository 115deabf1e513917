package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.utils.FragmentName;

/**
 * The home tab of the open version's main page: the card message list of the chosen group.
 */
@FragmentName("HomeTabFragment")
public class HomeTabFragment extends CardMessageListFragment {
}
