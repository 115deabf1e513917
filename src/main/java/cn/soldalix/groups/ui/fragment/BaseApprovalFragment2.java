package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Approval steps, one row each (layout base_leave_approve_list_fragment, list approve_list):
 * the subclass builds the steps in createGroups. "Add" on a step opens the group's member picker
 * (request 16386) after onViewReady names that step's view; the picked members come back to
 * onSelectionChanged. Tapping a member goes to onItemSelected, and the title's OK button to
 * onSubmit. Arguments: "group_number", "group_name", "group_id".
 */
public abstract class BaseApprovalFragment2 extends BaseFragment implements SelectManagerView.SelectEventListener {

    protected static final int REQUEST_SELECT_MEMBERS = 16386;

    protected SelectManagerGroup managerGroup;
    protected ArrayList<SelectManagerGroup.GroupItem> groupItems;
    /** Index in groupItems of the step whose members are being picked. */
    protected int currentGroupIndex = -1;
    protected String groupNumber;
    protected String groupName;
    protected String groupId;

    abstract ArrayList<SelectManagerGroup.GroupItem> createGroups();

    /** The OK button was tapped. */
    protected void onSubmit(View v, int type) {
    }

    /** The view of the step that is about to receive picked members. */
    public void onViewReady(SelectManagerView view, int type) {
    }

    /** Members were picked for the current step. */
    protected void onSelectionChanged(ArrayList<GroupRelationInfo> selects, int type) {
    }

    /** A member shown in a step was tapped. */
    public void onItemSelected(SelectManagerView view, SelectManagerView.Member member) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.base_leave_approve_list_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            groupName = args.getString("group_name");
            groupId = args.getString("group_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        managerGroup = (SelectManagerGroup) view.findViewById(R.id.approve_list);
        managerGroup.setEventListener(this);
        groupItems = createGroups();
        managerGroup.setData(groupItems);
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        onSubmit(view, id);
    }

    @Override
    protected void onRightImageButtonClick(View view, int id) {
        onSubmit(view, id);
    }

    @Override
    public void onAddRequested(SelectManagerView managerView, int level) {
        currentGroupIndex = -1;
        for (int i = 0; i < groupItems.size(); i++) {
            if (groupItems.get(i).level == level) {
                currentGroupIndex = i;
                break;
            }
        }
        onViewReady(managerView, level);
        // Members already in the step are passed to the picker as selected.
        ArrayList<String> userIds = new ArrayList<>();
        List<SelectManagerView.Member> members = managerView.getDatas();
        if (Utility.isCollectionNotEmpty(members)) {
            for (SelectManagerView.Member member : members) {
                userIds.add(String.valueOf(member.getUserId2()));
            }
        }
        Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, null, userIds);
        GroupMembers.putSelectType(intent, 1);
        GroupMembers.putShowSelectAll(intent, false);
        startActivityForResult(intent, REQUEST_SELECT_MEMBERS);
    }

    @Override
    public void onMemberSelected(SelectManagerView managerView, SelectManagerView.Member member) {
        onItemSelected(managerView, member);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (requestCode != REQUEST_SELECT_MEMBERS || resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        List<GroupRelationInfo> list = Utility.fromJsonList(data.getStringExtra("text"), GroupRelationInfo.class);
        if (Utility.isCollectionNotEmpty(list)) {
            onSelectionChanged(new ArrayList<>(list), requestCode);
        }
    }
}
