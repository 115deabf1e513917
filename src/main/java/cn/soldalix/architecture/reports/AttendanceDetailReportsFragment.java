/*
 * Shows an attendance detail spreadsheet for one group message and lets the user attach a remark
 * to a row. When the activity is created the title is set and loadData requests report data for
 * the group and message id. The reply comes back through handleResponse, which shows the table or
 * the server message. Tapping a row opens a single-line remark editor for that row's id, and any
 * return from it reloads the data.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.base.AbsSpreadSheetFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.AttendanceRemarkFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.HashMap;
import java.util.Map;

/**
 * 考勤明细报告
 */

@FragmentName("AttendanceDetailReportsFragment")
public class AttendanceDetailReportsFragment extends AbsSpreadSheetFragment {

    /**
     * Builds the launch intent; the two values are passed in the same order as the autowired
     * fields below are declared, groupNumber then msgId.
     */
    public static Intent newIntent(Context context, String groupNumber, String masgId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, AttendanceDetailReportsFragment.class);
        AutowireUtils.injectIntentExtras(intent,
                AttendanceDetailReportsFragment.class,
                 groupNumber,masgId);
        return intent;
    }

    @SimpleAutowire(value = "group_number")
    String groupNumber;

    @SimpleAutowire(value = "msg_id")
    String msgId;


    @Override
    protected void loadData() {
        Map<String, String> param = new HashMap<>();
        param.put("fromUserId", getCurrentUserId());
        param.put("groupId", groupNumber);
        param.put("msgId",msgId);
        param.put("noTempletReport","1"); // 非模板数据

        SummaryLogic summaryLogic = new SummaryLogic(getActivity().getApplicationContext());
        // The weak listener routes the reply to handleResponse under request id 10509.
        summaryLogic.requestReportData(groupNumber, "1237", param,createWeakResponseListener());

    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 10509) {
            ReportTemplate reportTemplate = (ReportTemplate) response.getData();
            // A missing template or any code other than 1 shows the response message instead of
            // replacing the table.
            if (reportTemplate == null || reportTemplate.getCode()!=1){
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }else {
                showData(reportTemplate.getTable());
            }

        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(R.string.attendance_title);

        loadData();
    }

    /**
     * Rows without a ReportRow or without params are ignored, so only rows carrying params open
     * the editor.
     */
    @Override
    public void onSheetItemSelected(int position, Object item) {
        super.onSheetItemSelected(position, item);

        ReportTemplate.ReportTable.ReportRow reportRow = (ReportTemplate.ReportTable.ReportRow) item;
        if (reportRow == null) {
            return;
        }
        JsonObject map = reportRow.getParams();
        if (map == null) {
            return;
        }
        // If the params have no "id" key, id is null and String.valueOf turns it into the text
        // "null".
        String id = JsonUtils2.getStringValue(map, "id", null);
        Intent intent = AttendanceRemarkFragment.newIntent(getActivity(), String.valueOf(id));

        String title = getString(R.string.crm_client_info_v1p1_remark);
        String content = null;
        String hint = getString(R.string.patrol_content_hint);
        int contentDescriptionResId = R.string.patrol_content_hint;
        String headerHintContent = getString(R.string.patrol_content_hint);
        int maxLength = 10;
        boolean required = true;
        int inputTypeBase = 1000;

        // The editor is configured with a 10-character limit and a required entry before it is
        // launched.
        EditSingleText.putTextExtras(intent, title, content, hint, contentDescriptionResId,  headerHintContent, maxLength, required, inputTypeBase);
        // The callback reloads the whole report whatever resultCode comes back, including a
        // cancel.
        startActivityWithCallback(intent, 4105, new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                 loadData();
            }
        });

    }



}
