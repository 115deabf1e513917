/*
 * Detail page for one exam-results tab. buildParams builds the query from the tab's own params
 * instead of from its arguments. attachExtras records the tab's name as select_tab_id so that the
 * report pager opened from here can reselect this tab.
 */
package app.examreport;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.homework.HomeWorkSummaryFragment;

import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;

@FragmentName("ExamResultsReportPage")
public class ExamResultsReportPage extends HomeWorkSummaryFragment {

    @Override
    @NonNull
    protected HashMap<String, String> buildParams(String queryType, String reportType, String type) {
        // The queryType, reportType and type arguments are not used; every value comes from
        // summaryData and the fragment fields.
        HashMap<String, String> pop = new HashMap<>();
        ReportTemplate.ReportTab.ReportParams reportParams = summaryData.getParams();
        // Without params the page finishes itself and returns the empty map.
        if (reportParams == null) {
            finishSelf();
            return pop;
        }
        if (!StringUtils.isEmpty(reportParams.startDate)) {
            pop.put("startDate", reportParams.startDate);
        }
        if (!StringUtils.isEmpty(reportParams.endDate)) {
            pop.put("endDate", reportParams.endDate);
        }
        if (!StringUtils.isEmpty(reportParams.getQueryType())) {
            pop.put("queryType", reportParams.getQueryType());
        }
        if (!StringUtils.isEmpty(reportParams.getReportType())) {
            pop.put("reportType", reportParams.getReportType());
        }
        if (StringUtils.isNotEmpty(userId)) {
            pop.put("userId", userId);
        }
        // These five keys are always put, even when level or version is null.
        pop.put("groupId", groupNumber);
        pop.put("type", messageType);
        pop.put("level", reportParams.level);
        pop.put("version", reportParams.version);
        pop.put("noTempletReport", "1");
        return pop;
    }

    @Override
    public Intent attachExtras(Intent intent) {
        // The tab's name is what ExamResultsReportFragment compares in bindSummaryList to pick its
        // starting tab.
        intent.putExtra("select_tab_id", summaryData.getName());
        super.attachExtras(intent);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }
}
