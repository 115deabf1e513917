/*
 * Final step of publishing a leave request: choose approvers, add backup persons and send the
 * message. The leave message arrives as JSON, and the date range comes from the arguments. Loading
 * runs in two stages: the overridden loadApproveData first fetches the group's leave rules (9741)
 * to show the backup persons and the edit flag. Only then does super.loadApproveData query
 * approvers for the date range, whose parameters are never null. Collected approvers and backups
 * are appended to the message's praise infos, and the message is published. Responses 1026 and
 * 1027 finish or show the server's message.
 */
package app.groups.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRuleInfo;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup.GroupItem;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("PublishLeaveAndSelectApprovelFragment")
public class PublishLeaveFragment extends ApproveSettingBaseFragment {

    private SelectManagerView approverView;
    private String startDate;
    private String endDate;

    private boolean canEdit;
    private LeaveMessageData leaveData;
    /**
     * Count of praise infos the message had before any publish attempt, or -1 until the first
     * attempt. For example, with 2 original entries, an attempt adding 3 approvers and 1 backup
     * leaves 6; a retry trims back to 2 before adding again.
     */
    private int basePraiseCount = -1;

    public static Intent newIntent(Context context, String startDate,
                                   String endDate, String groupNumber, String groupId,
                                   String groupName, String messageData) {
        Intent intent = BaseFragment.createIntent(context,
                PublishLeaveFragment.class);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("json_string", messageData);
        return intent;
    }

    @Override
    protected void loadApproveData() {
        approveLoader.loadLeaveApproveRules(groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void setApproveData(List<GroupItem> data) {
        super.setApproveData(data);
    }

    @Override
    Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("startTime", startDate);
        params.put("endTime", endDate);

        return params;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {

            case 1026:
            case 1027:
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                // A null body or a code other than 1 shows the response message and keeps the
                // screen open for a retry.
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                } else {
                    finishWithResult(new Intent());
                }
                break;

            case 9741:
                dismissLoading();
                GroupRuleInfo responseData = (GroupRuleInfo) response.getData();
                List<GroupRelationInfo> persons = responseData != null ? responseData.persons : null;
                if (Utility.isCollectionNotEmpty(persons)) {
                    GroupRelationInfo member = persons.get(0);
                } else {
                    persons = new ArrayList<>();
                }
                // The backup persons go in as level -1 under the record-person title, using a copy
                // of the list and an empty list when there are none.
                approverView.setLevelTitleAndMembers(-1, getString(R.string.put_on_record_person_tittle), new ArrayList(persons));
                List<MetaData> metaDatas = responseData != null ? responseData.metaDatas : null;
                if (Utility.isCollectionNotEmpty(metaDatas)) {
                    // canEdit changes only when a meta record is present. Otherwise both views
                    // keep their current edit state.
                    canEdit = "1".equals(metaDatas.get(0).getObj());
                    approverView.setCanEdit(canEdit);
                    approveList.setCanEdit(canEdit);
                }

                // The approver query starts only after the rules response, so the backup row is
                // filled before the approval levels arrive.
                super.loadApproveData();
                break;
            default:
                super.handleResponse(response);
        }
    }

	/* 发送请假 */

    /**
     * 发布请假信息
     */
    protected void submitLeave() {
        // An id is assigned only when missing. leaveData keeps it, so a retry after a failed
        // publish reuses the same id.
        if (StringUtils.isEmpty(leaveData.getMessageId())) {
            leaveData.setMessageId(MessageManager.getMessage());
        }
        MessageManager.getInstance(getAppContext())
                .publishLeaveMessage(leaveData, getCurrentUserId(), true,
                        new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        startDate = args.getString("startDate");
        endDate = args.getString("endDate");

        String jsonMessageData = args.getString("json_string");
        // leaveData must parse to a non-null object, because onMembersCollected and submitLeave
        // use it directly.
        leaveData = JsonUtils.getGson().fromJson(jsonMessageData,
                LeaveMessageData.class);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View footView = approveList.addFooter(R.layout.publish_leave_and_select_approvel_footer);
        approverView = footView.findViewById(R.id.backup_view);
        approverView.setEventListener(this);

        showTitle(R.string.publish_leave_and_select_approvel_title);
    }

    @Override
    public void onMembersCollected(List<GroupRelationInfo> members) {
        super.onMembersCollected(members);
        // With no approvers selected, a hint is shown and nothing is published.
        if (Utility.isCollectionEmpty(members)) {
            showToastRes(R.string.crm_exchange_hint_selcet_audit);
        } else {
            showProgress(R.string.please_wait);
            List<PraiseInfo> praiseInfos = leaveData.getPraiseInfos();
            if (praiseInfos == null) {
                praiseInfos = new ArrayList<>();
                leaveData.setPraiseInfos(praiseInfos);
            }
            // Entries appended by an earlier attempt are removed first, so a retry adds them once.
            if (basePraiseCount < 0) {
                basePraiseCount = praiseInfos.size();
            } else if (praiseInfos.size() > basePraiseCount) {
                praiseInfos.subList(basePraiseCount, praiseInfos.size()).clear();
            }
            // Approvers are added with type "to", and backup persons below with type "executor".
            praiseInfos.addAll(PraiseInfo.fromRelations(members, "to"));
            List<SelectManagerView.Member> backUpMembers = approverView.getDatas();
            if (Utility.isCollectionNotEmpty(backUpMembers)) {
                List<GroupRelationInfo> backUpUsers = new ArrayList<>();
                // The raw cast requires every backup item to be a GroupRelationInfo; the items set
                // in handleResponse are.
                for (GroupRelationInfo member : (List<GroupRelationInfo>) (List) backUpMembers) {
                    backUpUsers.add(member);
                }
                praiseInfos.addAll(PraiseInfo.fromRelations(backUpUsers, "executor"));
            }
            submitLeave();
        }
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }
}
