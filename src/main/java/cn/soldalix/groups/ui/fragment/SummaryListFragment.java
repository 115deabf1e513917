package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

/**
 * The summary page of an evaluation (EvaluationViewPageFragment): the summary of the group's
 * messages inside the pager. The pager turns off the content inset (needInset) and marks whether
 * the page belongs to an approval flow (needApprove; false for a grade or a leaderboard).
 */
@FragmentName("SummaryListFragment")
public class SummaryListFragment extends SummaryFragment {

    protected Boolean needInset = true;
    protected Boolean needApprove = true;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!needInset) {
            Utility.adjustContentInset(view, getActivity());
        }
    }
}
