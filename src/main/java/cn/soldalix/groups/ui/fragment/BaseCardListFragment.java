package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.ui.base.BaseFragment;

/**
 * A page of message cards that the main page hosts; a double tap on the title bar scrolls it
 * back to the first card.
 */
public abstract class BaseCardListFragment extends BaseFragment {

    public abstract void scrollToTop();
}
