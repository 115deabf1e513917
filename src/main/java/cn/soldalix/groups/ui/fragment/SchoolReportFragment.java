/*
 * Shows an SMS send report as a key-value list with one row per group, showing its name and
 * summary. createIntent packs the message id and group number, onCreate reads the message id back,
 * and onActivityCreated asks MessageManager for the report with this fragment as listener. For
 * request 1107, handleResponse fills the adapter when the code is 1 and shows the empty state
 * otherwise. Tapping a row opens the class report for that group.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupReceiverResp;
import cn.soldalix.groups.logic.transport.data.SmsGroupInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 短信发送报告
 * Use the {@link SchoolReportFragment#createIntent(Context, String, String)} factory method to
 * create an intent.
 */
@FragmentName("SchoolReportFragment")
public class SchoolReportFragment extends WithKVRecycleViewFragment<SmsGroupInfo> {

    /**
     * Message whose report is queried and then passed on to the class report; it stays null when
     * no arguments were given.
     */
    private String msgId;

    /**
     * A failed request only switches to the empty state, without any error text.
     */
    @Override
    protected void handleFailedResponse(Response response) {
        refreshEmptyState();
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1107: {
                GroupReceiverResp r = (GroupReceiverResp) response.getData();
                // Code 1 fills the list; any other code shows the empty state plus the server's
                // message.
                if (1 == r.getCode()) {
                    showReports(r.getGroupInfos());
                } else {
                    refreshEmptyState();
                    showMessage(r.getMessage());
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MessageManager.getInstance(getAppContext()).querySmsReport(msgId, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msgId = args.getString("msg_id");
            args.getString("group_number");
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        SmsGroupInfo info = (SmsGroupInfo) adapter.getItem(position);
        if (info != null && info.getGroupId() != null) {
            startActivity(ClassReportFragment.newIntent(getActivity(), msgId, info.getGroupId(), info.getGroupName()));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleText(getString(R.string.sms_send_report));
    }

    public static Intent createIntent(Context context, String msgId, String groupNumber) {

        Intent intent = BaseFragment.createIntent(context, SchoolReportFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * A null or empty list shows the empty state and leaves the adapter's current data untouched.
     */
    private void showReports(List<SmsGroupInfo> reports) {
        if (Utility.isCollectionEmpty(reports)) {
            refreshEmptyState();
            return;
        }
        adapter.setNewData(reports);
    }

    /**
     * Each row shows the group name as its key and the group's summary as its value.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, SmsGroupInfo item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.getGroupName());
        holder.setText(R.id.value, item.getSummary());
    }

}
