/*
 * Shows the detail summary of one exam result message. newIntent stores the message id, group
 * number and message type, and onCreate copies them into inherited fields. loadData then sends the
 * summary detail query with them, and the reply comes back through handleResponse via a
 * weak-reference listener. Only the reply with request id 10501 is handled here; every other
 * response goes to the superclass.
 */
package app.examreport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseSummaryFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ExamReslutDetailFragment")
public class ExamResultDetailFragment extends BaseSummaryFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String messageType) {
        Intent i = NormalActivity.createIntent(context, ExamResultDetailFragment.class);
        i.putExtra("msg_id", msgId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("message_type", messageType);
        return i;
    }

    @Override
    protected void loadData() {
        getTransportService().querySummaryDetail(groupNumber, "1123", msgId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 10501) {
            super.handleResponse(response);
            return;
        }
        ReportTemplate data = (ReportTemplate) response.getData();
        // A missing body or any code other than 1 shows the error and keeps the previous
        // reportData, so the summary is not redrawn.
        if (data == null || data.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }
        this.reportData = data;
        // The reply is kept in reportData, and only its table is drawn.
        showSummary(data.getTable());
    }

    @Override
    protected void setupTitleBar(View view) {
        UIAction.setTitleRes(this, R.string.detail);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
    }

    @Override
    protected boolean isLoadableType() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Reads the keys newIntent writes; the bundle is used without a null check, so the
        // fragment must be created with arguments.
        msgId = bundle.getString("msg_id");
        gradeName = bundle.getString("group_name");
        groupNumber = bundle.getString("group_number");
        messageType = bundle.getString("message_type");
    }
}
