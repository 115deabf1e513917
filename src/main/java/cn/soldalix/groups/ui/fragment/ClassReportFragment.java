/*
 * Shows how the members of one class group responded to one sent message, one key-value row per
 * member. newIntent puts the message id, group number and group name as extras, and onCreate reads
 * the same keys from the arguments. After the activity is created, MessageManager requests the
 * report, and handleResponse fills the adapter for request 1108 or shows the empty state and the
 * server message.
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

import java.util.List;

/**
 * 班级回执情况
 *
 */
@FragmentName("ClassReportFragment")
public class ClassReportFragment extends WithKVRecycleViewFragment<SmsGroupInfo> {

    /**
     * msgId, groupNumber and groupName stay null when there are no arguments, and are passed to
     * the request as they are.
     */
    private String msgId;

    private String groupNumber;

    private String groupName;

    /**
     * 创建班级报表intent
     *
     * @param context     上下文
     * @param id          消息id
     * @param number      班级number
     * @param name        班级名称
     */
    public static Intent newIntent(Context context, String id, String number, String name) {
        Intent intent = BaseFragment.createIntent(context, ClassReportFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("group_number", number);
        intent.putExtra("group_name", name);
        return intent;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no group name, the title falls back to the generic send-report string.
        setTitleText(groupName == null ? getString(R.string.sms_send_report) : groupName);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_right;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment is the listener, so the reply arrives in handleResponse as request 1108.
        MessageManager.getInstance(getAppContext()).requestSchoolClassSendReport(this.msgId, this.groupNumber, this);
    }

    /**
     * 显示班级信息
     *
     * @param list 群组信息列表
     */
    private void showReportList(List<SmsGroupInfo> list) {
        // A null or empty list shows the empty state, and the adapter keeps any earlier data.
        if (Utility.isCollectionEmpty(list)) {
            // 如果群为空 则显示空
            refreshEmptyState();
            return;
        }
        adapter.setNewData(list);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();// 获取请求ID
        if (requestId == 1108) {
            GroupReceiverResp groupReceiverResp = (GroupReceiverResp) response.getData();
            // Code 1 means the receivers list is shown; any other code shows the empty state and
            // the server's message.
            if (1 == groupReceiverResp.getCode()) {
                showReportList(groupReceiverResp.getReceivers());
            } else {
                refreshEmptyState();
                showMessage(groupReceiverResp.getMessage());
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, SmsGroupInfo item) {
        super.bindItem(helper, item);
        helper.setText(R.id.key, item.getUserName());
       // Status "0" gets the hint color; any other status, including null, gets the key color.
       if("0".equals(item.getStatus())){
            helper.setTextColor(R.id.value, getResources().getColor(R.color.pref_item_value_hint_normal));
        }else{
            helper.setTextColor(R.id.value, getResources().getColor(R.color.pref_item_key_normal));
        }
    }
}
