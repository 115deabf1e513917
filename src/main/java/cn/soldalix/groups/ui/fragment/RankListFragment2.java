package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.soldalix.groups.logic.transport.data.ReportItem;
import cn.soldalix.groups.ui.adapter.RankAdapter2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The rank list page of an evaluation summary (EvaluationViewPageFragment): the ranked rows of
 * the group's report for the message type and dates in the arguments, with no filter bar.
 */
@FragmentName("RankListFragment2")
public class RankListFragment2 extends RankListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        requestRank(buildParams(null));
    }

    /** The report's dates, query and time type; a filter item's query type replaces the default. */
    @Override
    protected Map<String, String> buildParams(ReportItem reportItem) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("reportType", "1");
        put(params, "startDate", startTime);
        put(params, "endDate", endTime);
        put(params, "timeType", timeType);
        put(params, "queryType", reportItem != null && reportItem.queryType != null ? reportItem.queryType : queryType);
        put(params, "gradeId", gradeId);
        params.put("isNeedApprove", Boolean.TRUE.equals(needApprove) ? "1" : "0");
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    @Override
    protected List<ReportItem> getReportItems() {
        return new ArrayList<ReportItem>();
    }

    /** A ranked row holds only its rank, icon, name and value, so a tap opens nothing, as on the leaderboard. */
    @Override
    public void onItemClick(RankAdapter2.ItemViewHolder holder, int position) {
    }
}
