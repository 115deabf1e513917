/*
 * Summary screen that loads a report for a date range given in its arguments and hides the
 * principal and manager views once the activity is created.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;

import java.util.HashMap;
import java.util.Map;

@FragmentName("SummaryInnerFragment")
public class SummaryInnerFragment extends SummaryFragment {

    private String timeType;

    @Override
    protected void loadData() {
        // Message types "1049" and "1109" use the newer report call, sending start date, end date
        // and time type as named arguments; every other type uses the range call with an empty
        // final argument.
        if ("1049".equals(messageType) || "1109".equals(messageType)) {
            Map<String, String> uriArgs = new HashMap<String, String>();
            uriArgs.put("startDate", startTime);
            uriArgs.put("endDate", endTime);
            uriArgs.put("timeType", timeType);
            transportService.getNewSummaryReport(getCurrentUserId(), groupNumber, messageType, uriArgs, new WeakRefResponseListener(this));
        }else {
            transportService.getSummaryReportByRange(getCurrentUserId(),messageType, groupNumber,startTime, endTime,"", new WeakRefResponseListener(this));
        }
    }

    @Override
    protected void loadContent(String content) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(principalView!=null){
            principalView.setVisibility(View.GONE);
        }
        if(managerItemView!=null){
            managerItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Arguments are required: start_time, end_time and the value under "is_edit_class", which is
     * used as the time type; a null bundle would throw here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        startTime = bundle.getString("start_time");
        endTime = bundle.getString("end_time");
        timeType=bundle.getString("is_edit_class");
    }
}
