/*
 * Edits the ordered approver list of a document message, as a subclass of
 * AbsSelectApprovalPerFragment. loadInitialList turns the current approvers' JSON into sectioned
 * rows. Each order gets a header row (itemType 1), then its approvers, then an add/remove row
 * (itemType 3) if the order is at or after the current user's own. It also keeps a snapshot of the
 * original approvers. On the right button, the edited rows are compared with that snapshot and the
 * merged list is sent with the message id. A 9736 reply closes the screen with a result.
 */
package cn.soldalix.architecture.approval;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ApprovalResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

@FragmentName("ModifyDocumentApprovalFragment")
public class ModifyDocumentApprovalFragment extends AbsSelectApprovalPerFragment {

    /**
     * Snapshot of the original approvers without control rows; on submit it also gains deletion
     * marks and the newly added people.
     */
    private List<GroupRelationInfo> approvers;

    /**
     * The current user's first entry in the original list; it is put back whenever its order is
     * rewritten.
     */
    private GroupRelationInfo selfInfo;

    private String msgId;

    @Override
    protected boolean isInOrder(int index, GroupRelationInfo item) {
        return super.isInOrder(index, item)
                && !"4".equals(item.getApproveStatus())
                && !item.getUserId2().equals(getCurrentUserId());
    }

    @Override
    protected void handleResponse(Response response) {
        // The screen closes on any 9736 reply, without checking its content.
        if (response.getRequestInfo().getRequestId() == 9736) {
            dismissLoading();
            finishWithResult(createResultIntent());
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View v, int payStatus) {
        // An empty edit list sends nothing and leaves the screen open.
        if (Utility.isCollectionNotEmpty(members)) {
            showLoadingRes(R.string.please_wait, false);
            // Control rows are stripped from the edited rows, as they were from the snapshot, so
            // the comparison below sees only people.
            removeControlItems(members);
            // Matching is by getUserId2. For example, original [A, B] and edited [B, C]: A is
            // marked "d", B is removed from the edited rows, and C remains. After the merge the
            // list is [A(d), B, C].
            for (GroupRelationInfo owner : approvers) {
                boolean flag = true;
                for (ListIterator<GroupRelationInfo> iterator = members.listIterator(); iterator.hasNext(); ) {
                    GroupRelationInfo item = iterator.next();
                    //判断修改前的人员 当前修改后的人员是否存在，如果不存在。标记为删除
                    if (owner.getUserId2().equals(item.getUserId2())) {
                        flag = false;
                        //移除该人员。剩下的就是新增
                        iterator.remove();
                        // Only the first matching edited row is consumed for each original entry.
                        break;
                    }
                }
                if (flag) {
                    owner.setAction("d");
                }
            }
            //需要新增的人员
            approvers.addAll(members);

            ApprovalResp2 info = new ApprovalResp2();
            info.approvers = approvers;
            info.msgId = msgId;
            // The message id is stamped on every entry, whether kept, deleted or added.
            for (GroupRelationInfo r : info.approvers) {
                r.msgId = msgId;
            }

            initHandler();
            MessageManager.getInstance(getAppContext()).modifyDocumentApprovers2(info, getCurrentUserId(),
                    mParameter.groupNumber, new WeakRefResponseListener(this));
        }
    }

    private void restoreSelf() {
        // Runs only when the order being edited is the one holding the current user's entry.
        if (selfInfo != null && selectedOrder.equals(selfInfo.approveOrder)) {
            List<GroupRelationInfo> list = CollectionUtils.newSizedList(1);
            list.add(0, selfInfo);
            insertAtOrder(selectedOrder, list);
        }
    }

    @Override
    protected void restoreFromJson(String json) {
        // An empty selection for the order leaves only the current user re-inserted, if they
        // belong to that order.
        if (StringUtils.isEmpty(json)) {
            restoreSelf();
            return;
        }
        List<GroupRelationInfo> entities = Utility.fromJsonList(json, GroupRelationInfo.class);
        // An unparsable or empty list returns without inserting anything, not even the current
        // user.
        if (Utility.isCollectionEmpty(entities)) {
            return;
        }
        // The current user is placed first within their order.
        if (selfInfo != null && selectedOrder.equals(selfInfo.approveOrder)) {
            entities.add(0, selfInfo);
        }
        insertAtOrder(selectedOrder, entities);
    }

    @Override
    protected List<GroupRelationInfo> loadInitialList(String json) {
        List<GroupRelationInfo> approvers = Utility.fromJsonList(json, GroupRelationInfo.class);
        members = new ArrayList<>();
        // With no approvers, three empty order sections are shown.
        if (Utility.isCollectionEmpty(approvers)) {
            addOrderSection(members, null, 1);
            addOrderSection(members, null, 2);
            addOrderSection(members, null, 3);
            return members;
        }

        // maxOrder starts at 1 and is raised to at least 3 below; for example, orders 1 and 4 give
        // sections 1 to 4.
        int maxOrder = 1;
        // Stays 0 when the current user is not an approver; then "order >= selfInfoOrder" holds
        // for every order, and each section gets an add/remove row.
        Integer selfInfoOrder = 0;
        String personId;

        for (GroupRelationInfo entity : approvers) {
            Integer order = entity.approveOrder; //顺序
            if (order > maxOrder) {
                maxOrder = order;
            }

            personId = entity.getUserId();
            // Records the current user's first entry and its order.
            if (selfInfoOrder == 0 && getCurrentUserId().equals(personId)) { // 自己所在的顺序
                selfInfoOrder = order;
                selfInfo = entity;
            }
        }

        if (maxOrder < 3) {
            maxOrder = 3;
        }


        // Sections are numbered 1 to maxOrder, so an approver whose order falls outside that range
        // is not placed.
        for (int i = 0; i < maxOrder; i++) {
            int order = i + 1;
            GroupRelationInfo owner = new GroupRelationInfo();
            owner.itemType = 1;
            owner.approveOrder = order;
            members.add(owner);
            for (GroupRelationInfo o : approvers) {
                if (order == o.approveOrder) {
                    members.add(o);
                }
            }

            // For example, with the current user at order 2, orders 2 and 3 get add/remove rows
            // and order 1 does not.
            if (order >= selfInfoOrder) {
                owner = new GroupRelationInfo();
                owner.name = getString(R.string.approval_item_add_or_del);
                owner.itemType = 3;
                owner.approveOrder = order;
                members.add(owner);
            }
        }
        // The copy is stripped of control rows, while members keeps them for display.
        this.approvers = new ArrayList<>(members);
        removeControlItems(this.approvers);
        return members;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The "msg_id" extra is set by DocumentApprovalFragment when it opens this editor.
        msgId = bundle.getString("msg_id");
    }

    @Override
    protected void removeOrder(Integer order) {
        for (Iterator<?> it = members.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof GroupRelationInfo) {
                GroupRelationInfo r = (GroupRelationInfo) o;
                if (order == -1 && !StringUtils.isEmpty(r.getUserId())) {
                    String tag = r.getRole();
                    if ("executor".equals(tag)) {
                        it.remove();
                        continue;
                    }
                }
                if (order.equals(r.approveOrder)
                        && !StringUtils.isEmpty(r.getUserId())
                        && !"4".equals(r.getApproveStatus())) {
                    it.remove();
                }
            }
        }
    }

    @Override
    protected void bindAdapter(RVSectionAndContentAdapter<GroupRelationInfo> adapter) {
        // Gives the add/remove rows (itemType 3) their own layout.
        adapter.registerItemType(3, R.layout.group_member_header_item);
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }
}
