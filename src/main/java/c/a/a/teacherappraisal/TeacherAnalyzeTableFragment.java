/*
 * Shows the appraisal details for one question as a spreadsheet. onCreate reads the question,
 * message, sender and group ids from the arguments. onViewCreated binds the views and asks
 * SummaryLogic for the question's report, and handleResponse passes a successful reply of request
 * 10496 to showSheetData. That method either shows the empty view or builds a TableData from the
 * column names and rows and binds it; tapping a row that has params opens a read-only text screen
 * with its extension text.
 */
package c.a.a.teacherappraisal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 考评明细表格
 */
@SuppressWarnings("unused")
@FragmentName("TeacherAnalyzeTableFragment")
public class TeacherAnalyzeTableFragment extends BaseFragment2 implements View.OnClickListener , SpreadSheet.SheetItemListener{

    private String messageFromUserId;

    private Long questionId;

    private String msgId;
    private String groupNumber;

    private SpreadSheet table;

    private LinearLayout emptyView;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teacher_analyze_table, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies arriving after detach are ignored.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Only request 10496 is handled here; other ids go to the superclass.
        if(requestId != 10496) {
            super.handleResponse(response);
        } else {
            ReportData reportData = (ReportData) response.getData();
            // Code 1 means success; otherwise the response message is shown and the sheet is left
            // as it was.
            if (reportData == null || reportData.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            showSheetData(reportData.getTable());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_img_btn:
            getActivity().onBackPressed();
            return;
        default:
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Bundle.getLong returns 0 when the key is absent, so questionId is never null and holds 0
        // in that case.
        questionId = data.getLong("question_id");
        Long optionId = data.getLong("option_id");
        // The key is spelled exactly as TeacherAppraisalAnalyzeFragment.createIntent writes it, so
        // both sides must change together.
        messageFromUserId = data.getString("messaeg_from_user_id");
        msgId = data.getString("msg_id");
        groupNumber = data.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         table = (SpreadSheet) view.findViewById(R.id.table);
        table.setOnItemClickListener(this);

        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitleText(this, R.string.teacher_appraisal_detail);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        // The handler is set up before the request below is sent.
        initHandler();
        SummaryLogic requester = new SummaryLogic(getActivity());
        // The question id goes out as text: 42 becomes "42", and a missing question_id becomes
        // "0".
        requester.getNewSummaryReportForQuestion(groupNumber,getCurrentUserId(), messageFromUserId, msgId, String.valueOf(questionId), new WeakRefResponseListener(this));
    }

    private void showSheetData(ReportData.ReportTable table) {
        if (table == null || table.getDatas() == null || table.getDatas().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        List<ReportData.ReportTable.ReportRow> datas = table.getDatas();
        // If columns are missing or empty, the method returns with the empty view already hidden
        // and the sheet left unbound.
        List<String> columns = table.getColumns();
        if(datas == null  || columns == null || datas.isEmpty() || columns.isEmpty())
            return;
        TableData tableData = new TableData();
        tableData.setHeaders(columns);
        tableData.setRows(datas);
        bindSpreadSheet(tableData);
    }

    private void bindSpreadSheet(TableData data) {
        // The column binder gets the header list as its object and the cell binder gets one row,
        // so index and columnIndex pick text from those lists.
        table.setData(data, new SpreadSheet.ColumnBinder() {

            @Override
            public void bindColumn(TextView v, Object object, int index) {
                List<String> headers = (List<String>)object;

                if(headers == null || headers.isEmpty())
                    return;
                v.setText(headers.get(index));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView v, Object object, int index, int columnIndex) {
                ReportData.ReportTable.ReportRow row = (ReportData.ReportTable.ReportRow) object;
                List<String> columns = row.getColumns();
                if(columns == null || columns.isEmpty())
                    return;
                // Each cell shows the row's own text for that column; for example, columnIndex 2
                // shows the row's third column value.
                v.setText(columns.get(columnIndex));
            }
        });
    }

    @Override
    public void onSheetItemSelected(int position, Object data) {
        ReportData.ReportTable.ReportRow row = (ReportData.ReportTable.ReportRow) data;
        if(row == null)
            return;

        // Rows without params ignore the tap.
        JsonObject params = row.getParams();
        if(params != null) {
            JsonElement extension = params.get("extension");
            // A missing extension opens the screen with empty text.
            String value = "";
            if(extension != null)
                value = extension.getAsString();
            Intent intent = NormalActivity.createEditTextIntent(getActivity());
            // read_only is put on the intent alongside the text extras that carry value.
            intent.putExtra("read_only", true);
            EditSingleText.putTextExtras(intent, getString(R.string.publish_project_text_hint), value, null, 0, null, 100, true, Integer.MAX_VALUE);
            startActivity(intent);
        }
    }
}
