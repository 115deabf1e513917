package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.BackPressListener;

/**
 * A page of message cards that the main page hosts; a double tap on the title bar scrolls it
 * back to the first card.
 */
public abstract class BaseCardListFragment extends BaseFragment implements BackPressListener {

    public abstract void scrollToTop();

    /** Main's back press comes here first; true when the page took it. */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
