package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportItem;

import java.util.List;

/**
 * The base of the summary pages of one message or app. The summary itself (tables, switch
 * tabs, footer, requests) stands in SummaryFragment; this adds the fields that the detail pages
 * keep and the names under which they fill the switch tabs.
 */
public abstract class BaseSummaryFragment extends SummaryFragment {

    protected String messageId;

    protected String groupName;

    /** The last loaded report of a pushed message. */
    protected ReportData pushMessage;

    /** An introduction row that a page shows when its report has one; null if the layout has none. */
    protected View introductionView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        introductionView = view.findViewById(R.id.introduction);
    }

    /** Shows the items as the switch tabs above the table. */
    protected void setSwitchItems(List<ReportItem> items) {
        showSwitchItems(items);
    }

    protected void setTabItems(List<ReportItem> items) {
        showSwitchItems(items);
    }
}
