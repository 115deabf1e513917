/*
 * Base for summary screens with a switchable tab row above a table; subclasses supply the tab
 * items and the request parameters for each tab. Selecting a tab highlights it and requests that
 * tab's report. A response with request id 10496 decides whether the spreadsheet is shown before
 * the base class handles it.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *  上方可左右切换的tab,下方显示表格
 */

@FragmentName("TabSwitchTableFragment")
public abstract class TabSwitchTableFragment extends BaseSummaryFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The tabs are built after the base setup. prepareItems receives an empty list, and the
        // list it returns is the one used.
        super.onActivityCreated(savedInstanceState);
        List<ReportItem> items = new ArrayList<>();
        items = prepareItems(items);
        setTabItems(items);
    }

    protected abstract List<ReportItem> prepareItems(List<ReportItem> items);

    public void requestTable(String userId, String messageType, String classId
            , boolean visitorKey, Map<String, String> params) {
        // The handler is set up before the request so that its response can be delivered.
        initHandler();
        getTransportService().getNewSummaryReportWithFlag(userId, messageType, classId, visitorKey, params, new WeakRefResponseListener(this));
    }

    public abstract Map<String, String> buildParams(ReportItem reportItem);

    @Override
    public void onItemClick(View v, int pos, List<ReportItem> items) {
        // Highlights the tab, then requests its table, using the group number as the class id and
        // a visitor flag of true.
        super.onItemClick(v, pos, items);
        switchAdapter.setSelectedPosition(pos);
        ReportItem reportItem = items.get(pos);
        requestTable(getCurrentUserId(), messageType, groupNumber, true, buildParams(reportItem));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 10496) {
            ReportData data = (ReportData) response.getData();
            // A missing result or a code other than 1 shows the response message and stops,
            // without calling the base class.
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            ReportData.ReportTable table = data.getTable();
            if (table == null) {
                return;
            }
            List<ReportData.ReportTable.ReportRow> datas = table.getDatas();
            // A table with no rows hides the spreadsheet.
            if (datas == null || datas.isEmpty()) {
                spreadSheet.setVisibility(View.GONE);
            } else {
                spreadSheet.setVisibility(View.VISIBLE);
            }
            super.handleResponse(response);
        } else {
            super.handleResponse(response);
        }
    }
}
