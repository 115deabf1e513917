/*
 * Drives a document approval screen offering agree ("4") and disagree ("5"). Once the activity
 * exists, it queries the message's approvers. The 9735 reply fills two header rows, each added
 * only on its first non-empty reply: an approval chain grouped by approve order, and a list of
 * reviewers. Tapping the chain opens ModifyDocumentApprovalFragment through
 * AbsSelectApprovalPerFragment and reloads when that screen returns. Tapping the reviewer row
 * opens a member picker that excludes current reviewers and sends the picks through addReviewers.
 * A 9738 reply dismisses the progress and reloads the approvers.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.transport.data.ApprovalResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 公文审批
 */
@FragmentName("DocumentApprovalFragment")
public class DocumentApprovalFragment extends ApprovalCommendFragment {

    /**
     * Created lazily in loadApprovers. The add-reviewer callback uses it directly, relying on the
     * load in onActivityCreated having run first.
     */
    private ApprovalService approvalLogic;

    @Override
    protected void addApprovalOptions(List<CategoryResp.Category> list) {
        // The string resources become the category labels, and "4" and "5" become their status
        // values.
        list.add(createCategory(R.string.approval_agree, "4"));
        list.add(createCategory(R.string.approval_disagree, "5"));
    }

    /**
     * Reviewers from the latest 9735 reply; their ids are disabled in the add-reviewer picker.
     */
    private List<GroupRelationInfo> persons;

    /**
     * The chain and reviewer rows are created once, and later replies only update their text.
     */
    private LinearLayout approverLayout;
    private TextView chainView;
    private TextView chainHintView;

    private LinearLayout personLayout;
    private TextView personText;
    private TextView personValue;

    /**
     * Built on the first chain tap from the inherited group fields and reused afterwards.
     */
    private ParameterEntity parameterEntity;

    private void loadApprovers() {
        if (approvalLogic == null) {
            approvalLogic = new ApprovalService(getAppContext());
        }
        // The reply comes back to handleResponse under request id 9735.
        approvalLogic.queryApprovers(mMsgId, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 9738) {
            dismissLoading();
            loadApprovers();
        } else if (requestId == 9735) {
            ApprovalResp2 compost = (ApprovalResp2) response.getData();
            // Each reply replaces the inherited selectedPersons. That list is later sorted in
            // place and serialized for the approver editor.
            selectedPersons = compost.approvers;
            persons = compost.persons;
            if (Utility.isCollectionNotEmpty(selectedPersons)) {
                if (approverLayout == null) {
                    approverLayout = (LinearLayout) addHeader(R.layout.pref_item);
                    approverLayout.setOnClickListener(this);
                    chainView = (TextView) approverLayout.findViewById(R.id.key);
                    chainView.setSingleLine();
                    // The key text takes the spare width with weight 1 and is cut off with an
                    // ellipsis. The hint on the right keeps weight 0, so it stays fully visible.
                    chainView.setMaxEms(15);
                    LinearLayout.LayoutParams keyParams = (LinearLayout.LayoutParams) chainView.getLayoutParams();
                    keyParams.weight = 1.0F;
                    chainView.setLayoutParams(keyParams);
                    chainView.setEllipsize(TextUtils.TruncateAt.END);
                    chainHintView = (TextView) approverLayout.findViewById(R.id.value);
                    LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) chainHintView.getLayoutParams();
                    valueParams.weight = 0.0F;
                    chainHintView.setLayoutParams(valueParams);
                    chainHintView.setGravity(Gravity.RIGHT);
                }
                handleTransitionMetaData(selectedPersons);
            }
            if (Utility.isCollectionNotEmpty(persons)) {
                if (personLayout == null) {
                    personLayout = (LinearLayout) addHeader(R.layout.pref_item);
                    // This id routes taps on the reviewer row to the custom_id branch of onClick.
                    personLayout.setId(R.id.custom_id);
                    personLayout.setOnClickListener(this);
                    personText = (TextView) personLayout.findViewById(R.id.key);
                    personText.setSingleLine();
                    personText.setMaxEms(15);
                    personText.setEllipsize(TextUtils.TruncateAt.END);
                    personValue = (TextView) personLayout.findViewById(R.id.value);
                    personValue.setGravity(Gravity.RIGHT);
                }
                // Names are joined with "、" and deleteLast drops the trailing one; for example,
                // reviewers A and B show "A、B".
                StrBuilder.Builder builder = StrBuilder.newBuilder();
                for (GroupRelationInfo p : persons) {
                    builder.append(p.name);
                    builder.append("、");
                }
                builder.deleteLast();
                personText.setText(builder.build());
                personValue.setText(R.string.edit_watch_per);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        loadApprovers();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) { // 修改审批人
            if (parameterEntity == null) {
                parameterEntity = ParameterEntity.builder().groupId(mGroupId)
                        .groupName(mGroupName).groupNumber(mGroupNumber).build();
            }
            Intent intent = AbsSelectApprovalPerFragment.newIntent(getActivity(), parameterEntity,
                    JsonUtils.getInstance().toJson(selectedPersons), ModifyDocumentApprovalFragment.class);
            intent.putExtra("msg_id", mMsgId);
            startActivityWithCallback(intent, 1, new ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    loadApprovers();
                }
            });

        } else if (id == R.id.custom_id) { // 添加审阅人
            // Null means no member is disabled when there are no reviewers yet.
            ArrayList<String> disableIds = null;
            if (Utility.isCollectionNotEmpty(persons)) {
                disableIds = Utility.getGroupIdList(persons);
            }
            Intent i = GroupMembers.createMultiSelectIntent(getActivity(),
                    GroupSession.getGroupId2(), GroupSession.getGroupNumber(), GroupSession.getGroupName(),
                    true, null, disableIds);
            GroupMembers.putSelectType(i, 6);
            GroupMembers.putSelectAll(i, false);
            GroupMembers.putShowSelectAll(i, true);
            startActivityWithCallback(i, 11111, new ResultCallback() {

                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String text = data.getStringExtra("text");
                    // The picker returns a JSON list under "text"; an empty or unparsable list
                    // sends nothing.
                    List<GroupRelationInfo> list = Utility.fromJsonList(text, GroupRelationInfo.class);
                    if (Utility.isCollectionEmpty(list)) {
                        return;
                    }
                    ApprovalResp2 approval = new ApprovalResp2();
                    List<ApprovalResp2.ApproverRef> approverEntities = CollectionUtils.newList();
                    approval.msgId = mMsgId;
                    for (GroupRelationInfo e : list) {
                        ApprovalResp2.ApproverRef entity = new ApprovalResp2.ApproverRef();
                        // The groupId field of each reference is filled with the group number.
                        entity.groupId = mGroupNumber;
                        entity.userId = e.getUserId();
                        approverEntities.add(entity);
                    }
                    // The references travel as a JSON string in msgJson, alongside the message id.
                    approval.msgJson = JsonUtils.getInstance().toJson(approverEntities);
                    showProgress(R.string.please_wait);
                    approvalLogic.addReviewers(approval, new WeakRefResponseListener(DocumentApprovalFragment.this));
                }
            });
        } else {
            super.onClick(v);
        }
    }

    /**
     * Builds the chain text from approvers grouped by approveOrder. After sorting, equal orders
     * sit next to each other. The first item of each order appends every name at that order,
     * separated by "，". Later items of the same order append nothing, because their order is not
     * above tempOrder. Orders of 0 or less are never printed, since tempOrder starts at 0. If the
     * highest order is 1, the last comma is dropped. Otherwise it becomes " > ". For example, A
     * and B at order 1 and C at order 2 give "A，B > C > ".
     */
    private void handleTransitionMetaData(List<GroupRelationInfo> list) {
        // The sort works on the list passed in, so selectedPersons itself ends up ordered.
        Collections.sort(list, new Comparator<GroupRelationInfo>() {
            @Override
            public int compare(GroupRelationInfo o1, GroupRelationInfo o2) {
                return o1.approveOrder.compareTo(o2.approveOrder);
            }
        });
        StringBuilder builder = new StringBuilder();
        int maxOrder = 0;
        Integer tempOrder = 0;
        for (GroupRelationInfo item : list) {
            Integer order = item.approveOrder;
            boolean hasData = false;
            for (GroupRelationInfo info : list) {
                // The inner loop scans the whole list, so maxOrder already holds the highest order
                // after the first outer pass.
                if (info.approveOrder > maxOrder) {
                    maxOrder = info.approveOrder;
                }
                // Skips names of other orders, and orders already emitted in an earlier pass.
                if (!info.approveOrder.equals(order) || order <= tempOrder) {
                    continue;
                }
                builder.append(info.getName());
                builder.append("，");
                hasData = true;
            }
            tempOrder = order;
            if (maxOrder == 1 && hasData) {
                builder.deleteCharAt(builder.length() - 1);
            } else if (builder.length() > 0 && maxOrder > 1 && hasData) {
                builder.deleteCharAt(builder.length() - 1);
                builder.append(" > ");
            }
        }
        chainView.setText(builder.toString());
        chainHintView.setText(R.string.edit_approval_per);
    }
}
