/*
 * Builds intents for the group members screen and chooses its fragment. Each factory writes group
 * and option extras. The "action_type" extra then decides which fragment createFragment builds: 1
 * selects members, 2 gives the multi view, 3 the evaluation view, and anything else the plain
 * list. createMultiSelectIntent is the base that createTypedIntent, createAvatarIntent and several
 * aliases build on; later putExtra calls replace values an earlier step wrote under the same key.
 * The set*, new*, build* and second createIntent methods forward to the put* helpers or write a
 * single key.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.GroupMembersEvaluateFragment;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment;
import cn.soldalix.groups.ui.fragment.GroupMembersMultiFragment;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

/**
 * 群里面的成员。
 *
 */
public class GroupMembers extends MGBaseFragmentActivity {

    /**
     * The chained putExtra calls each return the same intent. A null argument is stored as a null
     * extra. No "action_type" is written, so createFragment falls through to GroupMembersFragment.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return new Intent(context, GroupMembers.class)
                .putExtra("group_id", groupId)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("group_type", groupType);
    }

    /**
     * 设置选择类型
     */
    public static Intent putSelectType(Intent i, int selectType) {
        return i.putExtra("select_type", selectType);
    }

    /**
     * 显示全选
     */
    public static Intent putShowSelectAll(Intent i, boolean showSelectAll) {
        return i.putExtra("show_select_all", showSelectAll);
    }

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    @Override
    public void onBackPressed() {
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    /** 全选 */
    public static Intent putSelectAll(Intent i, boolean selectAll) {
        return i.putExtra("select_all", selectAll);
    }

    /**
     * A missing "action_type" reads as 0 and selects GroupMembersFragment. For example,
     * createAvatarIntent writes 2, giving GroupMembersMultiFragment, and createEvaluateIntent
     * writes 3, giving GroupMembersEvaluateFragment.
     */
    public static GroupMembersFragment createFragment(Intent intent) {
        int actionType  = intent.getIntExtra("action_type", 0);
        Class<? extends GroupMembersFragment> cls;
        if (actionType == 1) {
            cls = SelectGroupMembersFragment.class;
        } else if (actionType == 2) {
            cls = GroupMembersMultiFragment.class;
        } else if (actionType == 3){
            cls = GroupMembersEvaluateFragment.class;
        } else {
            cls = GroupMembersFragment.class;
        }
        // The cast narrows the result to GroupMembersFragment, which the bound on cls guarantees
        // for each of the four classes.
        return (GroupMembersFragment) MGBaseFragmentActivity.createFragment(cls, intent);
    }

    /**
     * @param context 上下文
     * @param groupId  群id
     * @param groupNumber 群号
     * @param title 页面标题
     * @param multiSelect 是否多选
     * @param selectedIds 已选择的人员
     * @param filterIds 过滤的人员
     * @return Intent
     */
    public static Intent createMultiSelectIntent(Context context, String groupId, String groupNumber, String title,
                                                 boolean multiSelect, ArrayList<String> selectedIds, ArrayList<String> filterIds) {
        // The title is stored as "group_name", and "group_type" is stored as null. "action_type" 1
        // leads to SelectGroupMembersFragment.
        Intent i = createIntent(context, groupId, groupNumber, title, null);
        i.putExtra("action_type", 1);
        i.putExtra("multi_select", multiSelect);
        // The id lists are written only when Utility.isCollectionNotEmpty accepts them, so an
        // empty or null list leaves the key absent rather than storing an empty list.
        if (Utility.isCollectionNotEmpty(selectedIds)) {
            i.putExtra("selected_ids_in", selectedIds);
        }
        if (Utility.isCollectionNotEmpty(filterIds)) {
            i.putExtra("filter_ids", filterIds);
        }
        return i;
    }

    public static Intent putShowGroupInfo(Intent i, boolean showGroupInfo) {
        return i.putExtra("show_group_info", showGroupInfo);
    }


    /**
     * @param context 上下文
     * @param groupId  群id
     * @param groupNumber 群号
     * @param title 页面标题
     * @param multiSelect 是否多选
     * @param selectedIds 已选择的人员
     * @param filterIds 过滤的人员
     * @param groupType 群类别
     * @return Intent
     */
    public static Intent createTypedIntent(Context context, String groupId, String groupNumber, String title,
                                           boolean multiSelect, ArrayList<String> selectedIds, ArrayList<String> filterIds, String groupType) {
        // Writing "group_type" after createMultiSelectIntent replaces the null that the
        // five-argument createIntent stored.
        Intent i = createMultiSelectIntent(context, groupId, groupNumber, title, multiSelect, selectedIds,filterIds);
        i.putExtra("group_type", groupType);
        return i;
    }

    public static Intent createAvatarIntent(Context context, String groupId, String groupNumber, String title,
                                            boolean multiSelect, ArrayList<String> selectedIds, ArrayList<String> filterIds, String groupType, String avatar) {
        // "action_type" 2 overwrites the 1 set by createMultiSelectIntent. The result opens
        // GroupMembersMultiFragment, while "multi_select", the id lists, "group_type" and
        // "group_avatar" stay in the intent.
        Intent i = createMultiSelectIntent(context, groupId, groupNumber, title, multiSelect, selectedIds, filterIds);
        i.putExtra("group_type", groupType);
        i.putExtra("group_avatar", avatar);
        i.putExtra("action_type", 2);
        return i;
    }

    /**
     * @param context 上下文
     * @param groupNumber 群号
     * @param categoryId  分类ID
     * @param multiSelect 是否多选
     * @return Intent
     */
    public static Intent createSelectIntent(Context context, String groupNumber, String categoryId, boolean multiSelect) {
        // Built directly, not through createIntent, so "group_id", "group_name" and "group_type"
        // are absent. "select_type" 11 and "action_type" 1 lead to SelectGroupMembersFragment,
        // with the select-all control turned on.
        Intent i = new Intent(context, GroupMembers.class);
        i.putExtra("select_type", 11);
        i.putExtra("action_type", 1);
        i.putExtra("group_number", groupNumber);
        i.putExtra("category_id", categoryId);
        i.putExtra("multi_select", multiSelect);
        GroupMembers.putShowSelectAll(i, true);
        return i;
    }

    /**
     * 创建考评相关人 跳转群对象信息的Intent
     *
     * @param context 上下文
     * @param groupId 群id
     * @param groupNumber 群号
     * @param title 标题
     * @param isMulti 是否多选
     * @return Intent
     */
    public static Intent createEvaluateIntent(Context context, String groupId, String groupNumber, String title, boolean isMulti) {
        // The caller's title goes to "group_name", while "title" receives the fixed
        // group_evaluate_relative_members string. "show_user_types" holds the single value "4".
        // "action_type" 3 leads to GroupMembersEvaluateFragment.
        Intent i = new Intent(context,GroupMembers.class);
        i.putExtra("group_id",groupId);
        i.putExtra("group_number",groupNumber);
        i.putExtra("group_name",title);
        i.putExtra("multi_select",isMulti);
        i.putExtra("action_type",3);
        GroupMembers.putTitle(i,context.getString(R.string.group_evaluate_relative_members));
        ArrayList<String> userTypeList = new ArrayList<>();
        userTypeList.add("4");
        GroupMembers.putShowUserTypes(i,userTypeList);
        return i;
    }

    /**
     * 显示的用户类型
     */
    public static Intent putShowUserTypes(Intent i, ArrayList<String> userTypes) {
        return i.putExtra("show_user_types", userTypes);
    }

    /**
     * Both values go in one chain, so the error message int is stored even when the count is the
     * only value the caller needs.
     */
    public static Intent putMaxCount(Intent i, int maxCount, int maxCountErrorMsg) {
        return i.putExtra("max_count", maxCount).putExtra("max_count_error_msg", maxCountErrorMsg);
    }

    public static void putDefaultShow(Intent i, int defaultShow) {
        i.putExtra("default_show", defaultShow);
    }

    public static void putTitle(Intent i, String title) {
        i.putExtra("title", title);
    }

    /**
     * 是否允许空列表
     */
    public static void putAllowEmpty(Intent i, boolean allowEmpty){
        // This key is spelled "allowEmpty", unlike the snake_case keys elsewhere in this class, so
        // any reader must use that exact spelling.
        i.putExtra("allowEmpty",allowEmpty);
    }

    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String groupType) {
        return createIntent(context, groupId, groupNumber, groupName, groupType);
    }

    /**
     * This seven-argument createIntent is an overload, told apart from the five-argument one by
     * its parameters. It yields the same intent as createMultiSelectIntent, with "action_type" 1.
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String title,
                                      boolean multiSelect, ArrayList<String> selectedIds, ArrayList<String> filterIds) {
        return createMultiSelectIntent(context, groupId, groupNumber, title, multiSelect, selectedIds, filterIds);
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, String title,
                                   boolean multiSelect, ArrayList<String> selectedIds, ArrayList<String> filterIds) {
        return createMultiSelectIntent(context, groupId, groupNumber, title, multiSelect, selectedIds, filterIds);
    }

    public static Intent buildIntent(Context context, String groupId, String groupNumber, String title,
                                     boolean multiSelect, ArrayList<String> selectedIds, ArrayList<String> filterIds) {
        return createMultiSelectIntent(context, groupId, groupNumber, title, multiSelect, selectedIds, filterIds);
    }

    /** select_type, the kind of members SelectGroupMembersFragment lists and returns. */
    public static Intent setSelectMode(Intent i, int selectType) {
        // setSelectMode, setSelectType, setRequestType and setFromType all write the same
        // "select_type" key, so the last call on an intent wins.
        return putSelectType(i, selectType);
    }

    public static Intent setSelectType(Intent i, int selectType) {
        return putSelectType(i, selectType);
    }

    public static Intent setRequestType(Intent i, int selectType) {
        return putSelectType(i, selectType);
    }

    public static Intent setFromType(Intent i, int selectType) {
        return putSelectType(i, selectType);
    }

    /**
     * Despite its name, this writes "default_show" through putDefaultShow and returns nothing.
     */
    public static void setMemberType(Intent i, int defaultShow) {
        putDefaultShow(i, defaultShow);
    }

    public static Intent setSelectAll(Intent i, boolean selectAll) {
        return putSelectAll(i, selectAll);
    }

    public static Intent setSelectAllEnabled(Intent i, boolean showSelectAll) {
        return putShowSelectAll(i, showSelectAll);
    }

    /**
     * Writes "multi_select" directly. On an intent from createMultiSelectIntent, this replaces the
     * value given there.
     */
    public static Intent setSelectable(Intent i, boolean multiSelect) {
        return i.putExtra("multi_select", multiSelect);
    }

    public static Intent setMaxCount(Intent i, int maxCount, int maxCountErrorMsg) {
        return putMaxCount(i, maxCount, maxCountErrorMsg);
    }

    /**
     * setMaxCount and setMaxSelectCount both write "max_count" and "max_count_error_msg" through
     * putMaxCount.
     */
    public static Intent setMaxSelectCount(Intent i, int maxCount, int maxCountErrorMsg) {
        return putMaxCount(i, maxCount, maxCountErrorMsg);
    }

    public static void setAllowEmpty(Intent i, boolean allowEmpty) {
        putAllowEmpty(i, allowEmpty);
    }

    public static void setTitle(Intent i, String title) {
        putTitle(i, title);
    }

    /** The group card of SelectGroupMembersFragment, where whole groups are picked. */
    public static Intent setCanCreateGroup(Intent i, boolean showGroupInfo) {
        return putShowGroupInfo(i, showGroupInfo);
    }

    /**
     * Writes "select_place_reserve"; no helper in this class writes that key.
     */
    public static Intent setShowPending(Intent i, boolean placeReserve) {
        return i.putExtra("select_place_reserve", placeReserve);
    }

    /** The member list's header (GroupMembersFragment "show_header"). */
    public static Intent setShowSelf(Intent i, boolean showHeader) {
        return i.putExtra("show_header", showHeader);
    }
}
