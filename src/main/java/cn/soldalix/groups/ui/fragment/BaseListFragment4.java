package cn.soldalix.groups.ui.fragment;

/**
 * The list base of the pickers and detail lists that fill listView with their own adapter; the
 * layout, title, header and empty-text hooks are those of BaseListFragment.
 */
public abstract class BaseListFragment4 extends BaseListFragment {

    /** Leaves the page as the back key does. */
    protected void goBack() {
        getActivity().onBackPressed();
    }
}
