package cn.soldalix.groups.ui.fragment;

import android.view.View;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A publish screen that picks a media file of the phone (the video publish screen): the phone's
 * videos (BaseLoaderListFragment) in the screen's own layout, which holds the list and the form
 * around it.
 */
@FragmentName("PublishMediaFragment")
public class PublishMediaFragment extends BaseLoaderListFragment {

    @Override
    protected int getRootLayoutId() {
        return getItemLayoutId();
    }

    /** The screen's layout; it holds the list (android.R.id.list) and its empty view. */
    protected int getItemLayoutId() {
        return R.layout.file_choose_list;
    }

    /** The list of the phone's media (android.R.id.list); null before the view is made. */
    public ListView getListView() {
        View view = getView();
        return view == null ? null : (ListView) view.findViewById(android.R.id.list);
    }

    /** The phone's media are all listed at once; screens that page them return true. */
    protected boolean canLoadMore() {
        return false;
    }
}
