/*
 * Shows a homework questionnaire report summary whose tabs come from a ReportTab given through
 * setSummary. onActivityCreated turns each named child into a switch item that carries its report
 * type, query type and extension, marks the first one selected and requests its report. Tapping a
 * switch item requests the report for that item. Request parameters combine the date range and
 * msgId held by BaseSummaryFragment with the userId and id arguments. The response for request
 * 10496 shows or hides the introduction view before the base class handles it. loadData and
 * loadContent are empty, so data is loaded only through loadReport.
 */
package app.homework;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.ReportItem;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseSummaryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 家校作业问卷显示统计结果列表
 */
@FragmentName("HomeWorkSummaryFragment")
public class HomeWorkSummaryFragment extends BaseSummaryFragment {
    protected String userId;

    protected ReportTemplate.ReportTab summaryData;
    /**
     * Must be called before onActivityCreated, because without summary data no switch items are
     * built and no report is requested.
     */
    public void setSummary(ReportTemplate.ReportTab summary) {
        this.summaryData = summary;
    }

    @NonNull
    protected HashMap<String, String> buildParams(String type, String queryType, String extension) {
        HashMap<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startDate", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endDate", endTime);
        }
        if (!StringUtils.isEmpty(msgId)) {
            params.put("msgId", msgId);
        }
        if (!StringUtils.isEmpty(id)) {
            params.put("id", id);
        }
        if (!StringUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
        if (!StringUtils.isEmpty(queryType)) {
            params.put("queryType", queryType);
        }
        if (!StringUtils.isEmpty(type)) {
            params.put("reportType", type);
        }
        if (!StringUtils.isEmpty(extension)) {
            params.put("extension", extension);
        }
        return params;
    }

    protected void loadReport(String type, String queryType, String extension) {
        HashMap<String, String> params = buildParams(type, queryType, extension);
        // The handler is set up before the request is sent.
        initHandler();
        WeakRefResponseListener listener = new WeakRefResponseListener(this);
        getTransportService().getReportSummary(getCurrentUserId(), groupNumber, messageType, params, listener);
    }


    /**
     * Read from the "id" argument and sent as the "id" request parameter.
     */
    private String id;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (summaryData != null) {
            List<ReportTemplate.ReportTab.ReportChild> children = summaryData.getChildren();
            //设置title
            if(summaryData.getParams()!=null && !StringUtils.isEmpty(summaryData.getParams().getTitle())){
                dateText.setText(StringUtils.nullToEmpty(summaryData.getParams().getTitle()));
            }
            String firstReportType = null;
            String firstQueryType = null;
            String firstExtension = null;
            if (children != null && !children.isEmpty()) {
                ArrayList<ReportItem> switchItems = new ArrayList<>();

                // The index counts every child, skipped ones included. With children [null, A], A
                // is added at index 1, so no item is marked selected, the first values stay null,
                // and the initial report is requested without a type, query type or extension.
                int index = 0;
                for (ReportTemplate.ReportTab.ReportChild item : children) {
                    // Null or unnamed children get no switch item.
                    if(item == null || StringUtils.isEmpty(item.getName())){
                        index ++;
                        continue;
                    }
                    ReportItem subItem = new ReportItem();
                    ReportTemplate.ReportTab.ReportParams itemParams = item.getParams();
                    if(itemParams != null) {
                        if (!StringUtils.isEmpty(itemParams.getReportType())) {
                            subItem.reportType = itemParams.getReportType();
                        }

                        if (!StringUtils.isEmpty(itemParams.getQueryType())) {
                            subItem.queryType = itemParams.getQueryType();
                        }

                        if (!StringUtils.isEmpty(itemParams.getExtension())) {
                            subItem.extension = itemParams.getExtension();
                        }
                    }
                    subItem.setData(item.getName());
                    if (index == 0) {
                        firstReportType = subItem.reportType;
                        firstQueryType = subItem.queryType;
                        firstExtension = subItem.extension;
                        subItem.setIsSelect(true);
                    }
                    switchItems.add(subItem);
                    index ++;
                }

                // The switch bar is filled only when there are children.
                setSwitchItems(switchItems);
            }

            // The first report is requested even without children. In that case it uses only the
            // common parameters.
            loadReport(firstReportType, firstQueryType, firstExtension);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each value is read only when its key is present, so an absent key keeps the field's
            // current value.
            if (bundle.containsKey("msg_id")) {
                this.msgId = bundle.getString("msg_id");
            }
            if (bundle.containsKey("userId")) {
                this.userId = bundle.getString("userId");
            }
            if (bundle.containsKey("id")) {
                this.id = bundle.getString("id");
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Utility.hideTitleBar(view, getActivity());
        // Set after super.onViewCreated, so these flags override whatever the base class set up
        // there.
        this.showPushSet = false;
        this.hasHistory = true;
    }

    @Override
    public void onItemClick(View view, int position, List<ReportItem> items) {
        if (items != null && !items.isEmpty()) {
            // The tapped position is highlighted before the report for that item is requested.
            switchAdapter.setSelectedPosition(position);
            ReportItem item = items.get(position);
            String queryType = item.queryType;
            loadReport(item.reportType, queryType, item.extension);
        }
    }
    @Override
    protected void loadData() {
    }

    @Override
    protected void loadContent(String moreIds) {
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();

        // Only the report summary, request 10496, gets special handling. The base class still
        // processes it afterwards.
        if (requestId != 10496) {
            super.handleResponse(response);
        } else {
            ReportTemplate template = (ReportTemplate)response.getData();
            if (null != template && template.getCode() == 1) {
                ReportTemplate.ReportTable table  = template.getTable();
                // The introduction is shown only when the returned table has at least one row.
                if (table != null && table .getDatas() != null && !table.getDatas().isEmpty()) {
                    introductionView.setVisibility(View.VISIBLE);
                }else {
                    introductionView.setVisibility(View.GONE);
                }
            } else {
                // A failed or non-1 result shows the response message and hides the introduction.
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                if (introductionView != null) {
                    introductionView.setVisibility(View.GONE);
                }
            }

            // The summary title is applied again on every report response.
            if (summaryData != null && summaryData.getParams() != null && !StringUtils.isEmpty(summaryData.getParams().getTitle())) {
                dateText.setText(StringUtils.nullToEmpty(summaryData.getParams().getTitle()));
            }

            super.handleResponse(response);
        }
    }
    @Override
    protected boolean isLoadableType() {
        return false;
    }
}
