package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The summary table of a report as a page of a tab host: the host may hide its title bar and its
 * filter row, which it sets before the view is made.
 */
@FragmentName("TableFragment")
public class TableFragment extends SummaryFragment {

    /** Whether the page shows its own title bar. */
    public boolean needHeader = true;

    /** Whether the page shows the filter row above the sheet. */
    public boolean showSearchBar = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View titleBar = view.findViewById(R.id.title_bar);
        if (!needHeader && titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
        if (!showSearchBar && switchRootView != null) {
            switchRootView.setVisibility(View.GONE);
        }
    }
}
