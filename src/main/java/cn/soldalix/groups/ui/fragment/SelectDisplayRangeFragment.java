/*
 * Shows a checkable tree of groups that a post can be shown to, and returns the checked choices to
 * the caller. onCreate reads the arguments, including ids to pre-check under "selected_ids_in".
 * onActivityCreated starts one of two group queries, and handleResponse passes a successful tree
 * to showGroupTree, which builds the rows and the adapter. When the confirm button is pressed,
 * onRightImageButtonClick reads the checked state back out of the adapter, rebuilds selectedIds
 * and returns it with the checked child groups. selectedIds therefore works first as the pre-check
 * input and then as the returned output.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ExpandableGroup;
import cn.soldalix.groups.logic.transport.data.ExpandableNode;
import cn.soldalix.groups.logic.transport.data.GroupSelectItem;
import cn.soldalix.groups.logic.transport.data.GroupTarget;
import cn.soldalix.groups.logic.transport.data.GroupTreeResp;
import cn.soldalix.groups.logic.transport.data.SelectableGroup;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.DisplayRangeAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.RecyclerViewFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择展示范围
 *
 */
@FragmentName("SelectDisplayRangeFragment")
public class SelectDisplayRangeFragment extends RecyclerViewFragment {

    private String groupName;
    private String groupNumber;
    private DisplayRangeAdapter adapter;
    /**
     * Taken from the arguments and may be null; onRightImageButtonClick rebuilds it and returns
     * it.
     */
    private ArrayList<String> selectedIds;
    private String messageType;
    private boolean isEducation;

    /**
     * A null or empty selection means nothing is checked, so every row starts unchecked.
     */
    private boolean isSelected(String groupId) {
        if (Utility.isCollectionNotEmpty(selectedIds)){
            return selectedIds.contains(groupId);
        }
        return false;
    }


    @Override
    protected void handleResponse(Response response) {
        // Both request ids carry a GroupTreeResp and are handled the same way.
        int id = response.getRequestInfo().getRequestId();
        switch (id) {
            case 1105:
            case 1109:
                dismissLoading();
                GroupTreeResp treeResp = (GroupTreeResp) response.getData();
                // A missing body or any code other than 1 counts as failure: the response message
                // is shown and the list is left as it was.
                if (treeResp == null || treeResp.getCode() != 1) {
                    // 处理失败
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                if (1 == treeResp.getCode()) {
                    showGroupTree(treeResp);
                } else {
                    showMessage(treeResp.getMessage());
                }

                break;
            default:
                super.handleResponse(response);
                break;
        }

    }


    @Override
    protected void onRightImageButtonClick(View view, int eventType) {
        // Before the tree has loaded there are no rows to read, so the button does nothing.
        if (adapter == null) {
            return;
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        // Cleared first, so ids that were pre-checked but are now unchecked are not returned.
        selectedIds.clear();
        List<MultiItemEntity> adapterData = adapter.getData();
        List<GroupTarget> targets = new ArrayList<>();
        for (MultiItemEntity item : adapterData) {
            // Only ExpandableNode rows are read; the ExpandableGroup header rows added for each
            // campus are skipped.
            if (item instanceof ExpandableNode) {
                ExpandableNode item1 = (ExpandableNode) item;
                String parentId = item1.getId();
                // A checked parent node adds only its id, including fixed ids such as "id_school",
                // to selectedIds; only checked children become GroupTarget entries.
                if (item1.isChecked()) {
                    if (!selectedIds.contains(parentId)) {
                        selectedIds.add(parentId);
                    }
                }
                List<GroupSelectItem> subItems = item1.getSubItems();
                if (!Utility.isCollectionEmpty(subItems)) {
                    for (GroupSelectItem subItem : subItems) {
                        if (subItem.isChecked()) {
                            String childId = subItem.getId();
                            // The same id can sit under more than one node, so duplicates are
                            // skipped to keep selectedIds and targets unique.
                            if (selectedIds.contains(childId)) {
                                continue;
                            }
                            selectedIds.add(childId);
                            GroupTarget target = new GroupTarget();
                            target.setUserId(subItem.getId());
                            // Child ids must be numeric strings, since Long.parseLong throws on
                            // anything else.
                            target.setId(Long.parseLong(subItem.getId()));
                            target.setGroupId(subItem.getGroupId());
                            target.setUserTypeFromCode(subItem.getType());
                            target.setName(subItem.getName());
                            targets.add(target);
                        }
                    }
                }
            }

        }
        Intent intent = new Intent();
        // "text" carries the targets as JSON, and "selected_ids_in" is the same key onCreate
        // reads, so the caller can pass this list back in to restore the check marks.
        intent.putExtra("text", GroupTarget.toJsonList(targets));
        intent.putStringArrayListExtra("selected_ids_in", selectedIds);
        finishWithResult(intent);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MessageManager messageManager = MessageManager.getInstance(getAppContext());
        showLoadingData();
        // createIntent sets no "message_type", so it reads as null here and the school group query
        // is used instead of the typed list query.
        if (messageType != null ) {
            messageManager.queryGroupList(messageType, groupNumber, this);
        } else {
            messageManager.querySchoolGroup(groupNumber,this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // With no arguments every field keeps its default: isEducation is false and selectedIds is
        // null.
        if (arguments != null) {
            groupName = arguments.getString("group_name");
            String remoteId = arguments.getString("group_number");
            // The "group_number" argument is converted with the current user id before any query
            // uses it.
            groupNumber = Utility.getRemoteId(getActivity(), getCurrentUserId(), remoteId);
            messageType = arguments.getString("message_type");
            isEducation = arguments.getBoolean("is_education", false);
            selectedIds = arguments.getStringArrayList("selected_ids_in");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.publish_school_dynamic_notice_range));
        setSubTitle(StringUtils.nullToEmpty(groupName));
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
    }

    @Override
    protected boolean hasSubTitle() {
        return true;
    }

    /**
     * Sets the message type and the education flag; onActivityCreated uses the type to pick the
     * typed group query.
     */
    public static Intent createIntentWithType(Context context, String messageType, String groupName,
                                              String groupNumber, boolean isEducation) {
        Intent intent = BaseFragment.createIntent(context, SelectDisplayRangeFragment.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        intent.putExtra("is_education", isEducation);
        return intent;
    }

    /**
     * Leaves out type and education flag, giving the school query and the non-education tree
     * layout.
     */
    public static Intent createIntent(Context context, String groupName, String groupNumber) {
        Intent intent = BaseFragment.createIntent(context, SelectDisplayRangeFragment.class);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Builds the rows in a fixed order: a top node (id "id_education" or "id_school"), the
     * "id_department" node holding resp.getGroups(), then for each campus a header followed by one
     * node per entry with its classes as children, and last, in education mode only, the
     * "id_organization" node. For example, outside education mode, one campus with two entries
     * gives five rows: school, department, header and two nodes.
     */
    private void showGroupTree(GroupTreeResp resp) {
        List<MultiItemEntity> list = new ArrayList<>();
        if (isEducation) { //判断是否属于教育部门
            ExpandableNode itemNode = new ExpandableNode();
            itemNode.setName(groupName);
            itemNode.setId("id_education");
            itemNode.setChecked(isSelected("id_education"));
            list.add(itemNode);
            ExpandableNode itemNode1 = new ExpandableNode();
            itemNode1.setId("id_department");
            itemNode1.setChecked( isSelected("id_department"));
            itemNode1.setName(getString(R.string.all_department));
            List<SelectableGroup> groups = resp.getGroups();
            for(SelectableGroup group:groups){
                GroupSelectItem item = new GroupSelectItem();
                String groupId = group.getId();
                item.setId(groupId);
                item.setName(group.getName());
                item.setType(group.getType());
                item.setGroupId(group.getGroupId());
                item.setChecked( isSelected(groupId));
                itemNode1.addSubItem(item);
                // Only in education mode does the department node start expanded, and only when it
                // has at least one group.
                itemNode1.setExpand(true);
            }
            list.add(itemNode1);
        } else {
            ExpandableNode node = new ExpandableNode();
            node.setName(groupName);
            node.setId("id_school");
            node.setChecked(isSelected("id_school"));
            list.add(node);
            ExpandableNode itemNode1 = new ExpandableNode();
            itemNode1.setName(getString(R.string.all_department));
            itemNode1.setId("id_department");
            itemNode1.setChecked(isSelected("id_department"));
            List<SelectableGroup> groups = resp.getGroups();
            for(SelectableGroup g:groups){
                GroupSelectItem item = new GroupSelectItem();
                String groupId = g.getId();
                item.setId(groupId);
                item.setName(g.getName());
                item.setType(g.getType());
                item.setGroupId(g.getGroupId());
                item.setChecked(isSelected(groupId));
                itemNode1.addSubItem(item);

            }
            list.add(itemNode1);
        }

        List<GroupTreeResp.GradeGroup> gradeGroups = resp.getCampuses();
        for (GroupTreeResp.GradeGroup gradeGroup : gradeGroups) {
            ExpandableGroup eg = new ExpandableGroup();
            eg.setName(gradeGroup.getName());
            list.add(eg);
            List<GroupTreeResp.ClassGroup> campuses = gradeGroup.getGrades();
            for (GroupTreeResp.ClassGroup classGroup : campuses) {
                ExpandableNode expandableNode = new ExpandableNode();
                String classId = classGroup.getId();
                expandableNode.setName(classGroup.getName());
                expandableNode.setId(classId);
                expandableNode.setType(classGroup.getType());
                expandableNode.setGroupId(classGroup.getGroupId());
                // Each campus entry can itself be checked by its own id, separately from its child
                // classes.
                expandableNode.setChecked(isSelected(classId));
                List<SelectableGroup> classes = classGroup.getClasses();
                for (SelectableGroup group : classes) {
                    GroupSelectItem item = new GroupSelectItem();
                    String groupId = group.getId();
                    item.setId(groupId);
                    item.setName(group.getName());
                    item.setType(group.getType());
                    item.setGroupId(group.getGroupId());
                    item.setChecked(isSelected(groupId));
                    expandableNode.addSubItem(item);
                }
                list.add(expandableNode);
            }
        }

        if (isEducation) {
            ExpandableNode schoolGroupNode = new ExpandableNode();
            schoolGroupNode.setId("id_organization");
            schoolGroupNode.setChecked(isSelected("id_organization"));
            schoolGroupNode.setName(getString(R.string.all_organization));
            List<SelectableGroup> schoolGroups = resp.getSchoolGroups();
            for (SelectableGroup group : schoolGroups) {
                GroupSelectItem item = new GroupSelectItem();
                String groupId = group.getId();
                item.setId(groupId);
                item.setName(group.getName());
                item.setType(group.getType());
                item.setGroupId(group.getGroupId());
                item.setChecked(isSelected(groupId));
                schoolGroupNode.addSubItem(item);
            }
            list.add(schoolGroupNode);
        }
        // The first response creates the adapter and attaches it after the layout manager is set;
        // later responses only swap the data, keeping the same adapter.
        if (adapter == null) {
            adapter = new DisplayRangeAdapter(list);
            recyclerView.setBackgroundColor(Color.WHITE);
            setupLayoutManager();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setNewData(list);
        }
    }

}
