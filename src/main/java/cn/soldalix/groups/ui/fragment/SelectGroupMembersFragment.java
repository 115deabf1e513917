/*
 * Drives a member picker: selectType chooses which member list is requested and which cache key
 * stores it, and the loaded list is trimmed by filter ids and user types before it is shown. Taps
 * on rows or grid cells change a choice that is kept in parallel collections: selectedIds2 holds
 * user id strings, the inherited selectedIds holds numeric ids, and selectedMembers feeds the
 * horizontal chip bar. refreshSelectState and refreshList repaint these views after each change.
 * With showGroupInfo, a group card header adds whole groups as choices. Single select returns the
 * tapped member at once, while multi select waits for the confirm button.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.Chat;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.HorizontalMemberAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.GroupCardHeaderView;
import cn.soldalix.groups.ui.view.HorizontalSelectGroupMemberView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.ui.comm_view.CheckableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择群成员
 */
@FragmentName("SelectGroupMembersFragment")
public class SelectGroupMembersFragment extends BaseGroupMemberFragment
        implements HorizontalMemberAdapter.OnItemClickListener, GroupCardHeaderView.OnSelectItemClickListener {
    /**
     * Set by refreshSelectState from the result of updateSelectAll. It decides whether a tap on
     * the select-all row clears or fills the selection, and it is sent back as select_all on
     * confirm.
     */
    private boolean allSelected; // 是否全选
    protected String messageType;
    /**
     * Set only in multi-select mode by updateMembers, after duplicates are removed. Select-all
     * adds every entry of this list.
     */
    private List<GroupRelationInfo> loadedMembers; // 从后台接口获取到的加载出来的成员
    /**
     * Selected user id strings, in the order they were picked; getSelectedMembers returns members
     * in this order. Both adapters are handed this same list object, so if the field is ever
     * reassigned the new list has to be passed to them again, as refreshSelectState does for the
     * grid.
     */
    protected ArrayList<String> selectedIds2;
    protected View selectAllLayout;  //全选框
    protected CheckBox selectAllCheckBox;  //全选的checkbox
    protected TextView selectAllText;
    private GroupCardHeaderView groupCardHeader;
    private HorizontalSelectGroupMemberView horizontalSelectView; //横向显示的View
    /**
     * Backs the horizontal chip bar. onItemClick removes from it by index, so its order has to
     * match what the bar shows.
     */
    public ArrayList<GroupRelationInfo> selectedMembers; // 选择好的members
    public HorizontalMemberAdapter adapter;

    protected boolean showSelectAll = true;
    protected boolean selectAll;
    private MemberListAdapter memberListAdapter;
    private MemberGridAdapter memberGridAdapter;
    private boolean multiSelect;
    /**
     * Chooses the request in requestMembers, the cache key in getCacheKey, the title in
     * updateTitle and several type-specific branches. The default 0 matches none of them and falls
     * through to the base class.
     */
    private int selectType = 0; //选择成员的后台请求类型
    private ArrayList<String> userTypes; //要显示的成员类型
    private ArrayList<String> filterIds; // 过滤指定成员的Id
    /**
     * Checked only in onMemberClick when a single member is added. For example, with maxCount 3
     * and three ids already held, a fourth tap is refused.
     */
    private int maxCount = Integer.MAX_VALUE; //选择的最大数量
    private int maxCountErrorRes; //超出最大数量的错误提示
    private boolean allowEmpty = false; //是否允许空选择
    private String dialogTitle; //如果不能为空，则提示请选择...
    private String categoryId;
    private String userType;   //用户类型
    private boolean placeReserve;
    private int titleRes; //标题
    private boolean showGroupInfo = false;

    /**
     * Group card entries the user picked. Deselect-all puts them back into selectedMembers, so
     * only plain members are cleared.
     */
    protected ArrayList<GroupRelationInfo> selectedGroupInfos;
    /**
     * Makes updateMembers send the class group request only once per fragment, even when member
     * lists are delivered again.
     */
    private boolean requestSent;
    /**
     * User ids toggled on the group card. onSelectItemClick flips an id in and out of this list,
     * and deselect-all re-adds these ids to selectedIds2.
     */
    protected ArrayList<String> toggledIds;

    /**
     * Copy of the confirmed picks, taken before finishSelection because that method empties the
     * list it is given. finishSelection then removes group card entries from this copy before
     * passing it to NormalActivity.
     */
    private ArrayList<GroupRelationInfo> pickedMembers;

    /**
     * Returns 0 here; subclasses can override it. MemberGridAdapter.createView treats a nonzero
     * value as a marker to store on each item, so with 0 it just loads the avatar whenever the
     * item's marker is empty.
     */
    public int initGridView() {

        return 0;
    }

    /**
     * Inflates the group card and adds it to listView as a non-selectable header. When the card
     * finishes loading, selectedMembers is rebuilt from getSelectedMembers, which can now also
     * append the groups selected on the card. With showGroupInfo set, this is where the chip list
     * gets filled, because updateMembers skips that step.
     */
    private void initGroupCardHeader() {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View headerLayout = li.inflate(R.layout.group_card_header_view, listView, false);
        groupCardHeader = (GroupCardHeaderView) headerLayout.findViewById(R.id.group_card_view);
        listView.addHeaderView(groupCardHeader, null, false);
        groupCardHeader.setOnLoadFinish(new GroupCardHeaderView.OnLoadFinishListener() {
            @Override
            public void onLoadFinished2() {
                ArrayList<GroupRelationInfo> members = (ArrayList<GroupRelationInfo>) getSelectedMembers(getMembers());
                // An empty or null result leaves selectedMembers as it was instead of clearing it.
                if (members != null && !members.isEmpty()) {
                    selectedMembers.clear();
                    selectedMembers.addAll(members);
                    refreshList();
                }
            }
        });
        groupCardHeader.setOnSelectItemClickListener(this);
    }

    /**
     * Reloads the card with the current selectedIds2 so its checkboxes match the selection. Does
     * nothing unless the card exists and showGroupInfo is on.
     */
    private void refreshGroupCard() {
        if (groupCardHeader != null && showGroupInfo) {
            groupCardHeader.loadGroups(this, getCurrentUserId(), groupId, selectedIds2);
        }
    }
    /**
     * The group card is added before the select-all row, so it sits above that row in the list.
     * The select-all row is built only when showSelectAll is true, which is the default.
     */
    @Override
    protected void addHeaderViews() {
        if (showGroupInfo) {
            initGroupCardHeader();
        }

        // 添加全选view
        if (showSelectAll) {
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            View selectAllView = inflater.inflate(R.layout.select_all_view, getListView(), false);
            if (!StringUtils.isEmpty(messageType)) {
                // These two message types show a divider under the select-all row. finishSelection
                // uses the same two types to open NormalActivity instead of returning a result.
                if ("1005".equals(messageType) || "1264".equals(messageType)) {
                    View devider = selectAllView.findViewById(R.id.devider);
                    devider.setVisibility(View.VISIBLE);
                }
            }
            selectAllLayout = selectAllView.findViewById(R.id.group);
            selectAllLayout.setOnClickListener(this);
            selectAllCheckBox = (CheckBox) selectAllView.findViewById(R.id.checkbox);
            selectAllText = (TextView) selectAllView.findViewById(R.id.text);
            selectAllText.setText(R.string.select_all);
            // The row starts hidden. refreshSelectState later hands it to updateSelectAll together
            // with its checkbox and label.
            selectAllLayout.setVisibility(View.GONE);

            // Added with isSelectable false, so the list does not treat it as a selectable item.
            // Its clicks come through setOnClickListener(this) and reach onClick under R.id.group.
            getListView().addHeaderView(selectAllView, null, false);

            if (!isRoleSort()) {
                UIAction.setBackgroundRes(selectAllLayout, R.drawable.bg_notify_list_item);
            } else {
                UIAction.setBackgroundRes(selectAllLayout, R.drawable.bg_input_line_divider_none);
            }
        }
    }

    /**
     * Maps selectType to a cache name and, apart from the early returns, builds the key through
     * buildGroupFileKey with the current user and groupNumber. For example, selectType 2 gives
     * buildGroupFileKey(user, "work", groupNumber, null). Types with no entry, such as 0, 10 or
     * 12, leave key null and use the base class key. Most names match the tag strings passed in
     * requestMembers.
     */
    @Override
    protected String getCacheKey() {
        String currentUserID = getCurrentUserId();
        String key;
        if (selectType == 1) {
            key = "group_members";
        } else if (selectType == 2) {
            key = "work";
        } else if (selectType == 6 || selectType == 23 || selectType == 7 || selectType == 9) {
            key = "account";
        } else if (selectType == 3) {
            key = "chat";
        } else if (selectType == 4) {
            // A manager of the group gets the same triple key as selectType 13. This matches
            // requestMembers, which sends managers the same queryClassMembers request that type 13
            // uses.
            if (ContentQueries.Member.isManager(getActivity(), groupNumber, currentUserID, currentUserID)) {
                key = GroupClassRequest.formatTripleKey(currentUserID, groupNumber, "4");
                return key;
            } else {
                key = "group_child";
                ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, currentUserID);
                // For a non-manager in a group of type "22", the key is built with a null
                // groupNumber. Otherwise the code falls through and builds "group_child" with the
                // group's number.
                if (g != null && "22".equals(g.getType())) {
                    key = GroupManager.buildGroupFileKey(currentUserID, key, null, null);
                    return key;
                }
            }
        } else if (selectType == 5) {
            key = "activity_members";
        } else if (selectType == 8) {
            key = "managers";
        } else if (selectType == 11) {
            key = "including_people";
        } else if (selectType == 13) {
            key = GroupClassRequest.formatTripleKey(getCurrentUserId(), groupNumber, "4");
            return key;
        } else if (selectType == 14) {
            key = "2";
        } else if (selectType == 18) {
            key = "1048";
        } else if (selectType == 19) {
            key = "school_student_list";
        } else if (selectType == 20) {
            key = "get_parent_list";
        } else if (selectType == 21) {
            key = "customer";
        } else if (selectType == 22) {
            key = "all_teacher";
        } else {
            key = null;
        }
        if (!StringUtils.isEmpty(key)) {
            key = GroupManager.buildGroupFileKey(currentUserID, key, groupNumber, null);
            return key;
        }
        return super.getCacheKey();
    }

    /**
     * Handles a tap on a chip in the horizontal bar, and that tap always deselects. The member at
     * position is read from selectedMembers before it is removed there, and its user id and
     * numeric id are dropped from every other selection list. Afterwards the list adapter,
     * select-all state and group card are refreshed so all views agree, and onSelectionChanged
     * reports the change.
     */
    @Override
    public void onItemClick(View view, int position) {
        GroupRelationInfo member = selectedMembers.get(position);
        if (member == null) {
            return;
        }

        String userId = member.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        if (selectedIds2 != null && selectedIds2.contains(userId))
            selectedIds2.remove(userId);
        if (toggledIds != null && toggledIds.contains(userId)) {
            toggledIds.remove(userId);
        }
        if (selectedIds != null && selectedIds.contains(member.getId()))
            selectedIds.remove(member.getId());

        // Removes by index rather than by object, so the bar's positions have to match
        // selectedMembers.
        selectedMembers.remove(position);
        if (selectedGroupInfos != null && selectedGroupInfos.contains(member)) {
            selectedGroupInfos.remove(member);
        }


        refreshList();
        if (memberListAdapter != null) {
            memberListAdapter.setSelectedIds(selectedIds2);
            memberListAdapter.notifyDataSetChanged();
        }
        refreshSelectState();
        refreshGroupCard();
        onSelectionChanged();
    }

    /**
     * listView 的成员数据去重
     *
     * @param members ListView集合
     * @return 去重后的集合
     */
    public ArrayList<GroupRelationInfo> removeDuplicates(ArrayList<GroupRelationInfo> members) {
        // Keeps the first entry for each getUserId2 value and removes later ones in place,
        // returning the same list. j counts down from the end to i+1, so a removal only shifts
        // entries that were already checked. Example: [A, B, A, C, B] becomes [A, B, C, B] when i
        // is 0, then [A, B, C] when i is 1.
        if (members == null || members.isEmpty())
            return members;
        for (int i = 0; i < members.size() - 1; i++)

        {
            for (int j = members.size() - 1; j > i; j--) {
                if (members.get(j).getUserId2().equals(members.get(i).getUserId2())) {
                    members.remove(j);
                }
            }
        }
        return members;
    }

    /**
     * Runs the base update, then works only in multi-select mode. It records the loaded list,
     * drops duplicate users and syncs the selection with it. A preselection passed in the
     * arguments wins over select_all, because the ids are filled from all members only when
     * selectedIds2 is empty.
     */
    @Override
    protected void updateMembers(List<GroupRelationInfo> members) {
        super.updateMembers(members);
        if (multiSelect) {
            // loadedMembers is the list passed in, so removeDuplicates below edits that same list
            // object.
            loadedMembers = members;

            removeDuplicates((ArrayList<GroupRelationInfo>) loadedMembers);

            if (selectAll) {
                if (loadedMembers != null && !loadedMembers.isEmpty()) {

                    if (selectedIds2 == null) {
                        selectedIds2 = new ArrayList<String>();
                        selectedIds2.clear();
                    }

                    if (selectedIds2.isEmpty()) {
                        String userId;
                        for (GroupRelationInfo mem : loadedMembers) {
                            userId = mem.getUserId();
                            if (!selectedIds2.contains(userId)) {
                                selectedIds2.add(userId);
                            } else {
                                selectedIds2.remove(userId);
                            }
                        }
                    }
                    // selectedIds2 may have just been replaced by a new list, so the grid adapter
                    // is handed the current one again.
                    if (memberGridAdapter != null) {
                        memberGridAdapter.setSelectedIds(selectedIds2);
                    }
                }
            }
            // initHandler is called before the request is sent. The reply comes back through
            // handleResponse via the weak-reference listener.
            if (showGroupInfo && !requestSent) {
                initHandler();
                new GroupClassRequest(getActivity().getApplicationContext()).queryClassGroupList(getCurrentUserId(), groupNumber, groupId, new WeakRefResponseListener(this));
                requestSent = true;
            }
            // Without the group card, selectedMembers is rebuilt here from the ids. With the card,
            // the rebuild waits for the card's onLoadFinished2 callback so the card's groups can
            // be matched too.
            if (!showGroupInfo) {
                if (multiSelect) {
                    ArrayList<GroupRelationInfo> rls = (ArrayList<GroupRelationInfo>) (getSelectedMembers(getMembers()));
                    selectedMembers.clear();
                    if (rls != null) {
                        selectedMembers.addAll(rls);
                        refreshList();
                    }
                }
            }
            refreshSelectState();

        }
    }

    /**
     * selectType 3 uses the sub_group_members layout; every other type keeps the base layout.
     */
    @Override
    protected int getLayoutResId() {
        if (3 == selectType) {
            return R.layout.sub_group_members;
        } else {
            return super.getLayoutResId();
        }
    }

    /**
     * Maps selectedIds2 to member objects by matching getUserId against a copy of members, keeping
     * the order of selectedIds2. When the group card is shown, its selected groups are first
     * appended to the list passed in, so they can match too. The result is deduplicated and is
     * null when nothing matches. Example: ids [u2, u1] with members [u1, u2, u3] give [u2, u1].
     */
    public List<GroupRelationInfo> getSelectedMembers(List<GroupRelationInfo> members) {
        if (members == null) {
            return null;
        }

        appendSelectedGroups(members);


        ArrayList<GroupRelationInfo> relationInfos = new ArrayList<>();
        relationInfos.addAll(members);
        ArrayList<GroupRelationInfo> rls = new ArrayList<>();
        if (selectedIds2 != null) {
            for (String id : selectedIds2) {
                for (GroupRelationInfo relation : relationInfos) {
                    if (id.equals(relation.getUserId())) {
                        rls.add(relation);
                    }
                }
            }
        }
        removeDuplicates(rls);
        relationInfos.clear();
        return rls.isEmpty() ? null : rls;
    }

    /**
     * Sets up the chip bar for multi select and is skipped when defaultShow is 1. The adapter is
     * created once, with selectedMembers, and the click listener is set again on each call.
     */
    protected synchronized void initHorizontalView(View view) {

        if (defaultShow == 1) {
            return;
        }
        horizontalSelectView = ((HorizontalSelectGroupMemberView) view.findViewById(R.id.recyler_root_view));
        if (adapter == null) {
            adapter = new HorizontalMemberAdapter(selectedMembers, getActivity());
            adapter.setMemberView(horizontalSelectView);
        }
        horizontalSelectView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Picks the title by selectType. A titleRes from the arguments overrides the default for type
     * 8, and type 13 prefers the title argument. Types not listed here use the base title.
     */
    @Override
    protected void updateTitle(String title) {
        if (selectType == 3) {
            UIAction.setTitle(this, R.string.select_group_to_view_members_title);
            UIAction.setSubTitle(this, StringUtils.nullToEmpty(title));
        } else if (selectType == 8) {
            if (placeReserve) {
                UIAction.setTitle(this, R.string.select_reserve_person);
            } else {
                UIAction.setTitle(this, R.string.crm_contract_to);
            }
            if (titleRes != 0) {
                UIAction.setTitle(this, titleRes);
            }
            UIAction.setSubTitle(this, StringUtils.nullToEmpty(title));
        } else if (selectType == 10) {
            // Type 10 needs the view to center the title and hide the subtitle. Before the view
            // exists, it falls back to the base title.
            View v = getView();
            if (v == null) {
                super.updateTitle(title);
                return;
            }
            TextView titleTextView = (TextView) v.findViewById(R.id.title_text);
            UIAction.setTitle(this, R.string.select_message_at_member_title);
            TextView subTitleView = (TextView) v.findViewById(R.id.sub_title_text);
            subTitleView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleTextView.setLayoutParams(titleLp);
        } else if (selectType == 11) {
            UIAction.setTitle(this, R.string.publish_hand_over_including_people);
        } else if (selectType == 12) {
            UIAction.setTitle(this, R.string.publish_hand_over_inheritor_people);
        } else if (selectType == 13) {
            if (!StringUtils.isEmpty(dialogTitle)) {
                UIAction.setTitle(this, dialogTitle);
            } else {
                UIAction.setTitle(this, R.string.encourage_title);
            }
            UIAction.setSubTitle(this, groupName);
        } else if (selectType == 14) {
            UIAction.setTitle(this, R.string.publish_approval_person);
            UIAction.setSubTitle(this, groupName);
        } else if (selectType == 23) {
            UIAction.setTitle(this, R.string.video_meeting_person);
            UIAction.setSubTitle(this, groupName);
        } else {
            super.updateTitle(title);
        }
    }

    /**
     * The section index is hidden only for type 14 and shown for all other types.
     */
    @Override
    protected void showSectionIndexer() {
        if (sectionIndexer != null) {
            sectionIndexer.setVisibility(selectType != 14 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps a reference to the grid adapter so later selection changes can push selectedIds2 to
     * it.
     */
    @Override
    protected BaseGridAdapter createGridAdapter() {
        memberGridAdapter = new MemberGridAdapter(getActivity(), getCurrentUserId(), multiSelect);
        memberGridAdapter.setSelectedIds(selectedIds2);
        return memberGridAdapter;
    }

    @Override
    protected void addFooterViews() {
    }

    @Override
    protected void updateActionsVisibility() {
        // 不操作
    }

    /**
     * Three buttons are handled here: the confirm image button, the select-all row (R.id.group)
     * and the right text button. Any other view goes to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) { // 多选时的确定按钮
            // On an empty selection with allowEmpty, types 1 and 2 return a result with empty text
            // and select_all false, and other types return an empty Intent. Without allowEmpty,
            // type 13 shows its own toast and the rest show the dialogTitle prompt, which is
            // skipped when no title was given.
            if (selectedIds2 == null || selectedIds2.isEmpty()) {
                if (allowEmpty) {
                    // 如果允许空选择，则发回结果
                    if (2 == selectType || 1 == selectType) {
                        finishSelection((ArrayList<GroupRelationInfo>) null, false);
                    } else {
                        finishWithResult(new Intent());
                    }
                } else {
                    if (selectType == 13) {
                        showToastText(R.string.please_select_encourage_person_tip);
                    } else {
                        showSelectTip();
                    }
                }
                return;
            }
            List<GroupRelationInfo> members = getMembers();
            // With no loaded members, nothing can match the selected ids, so the tap is ignored
            // without a message.
            if (members == null || members.isEmpty()) {
                return;
            }

            ArrayList<GroupRelationInfo> rls = (ArrayList<GroupRelationInfo>) selectMembers(members, true); // 获取选择的
            // Types 11 and 12 accept at most 8 people. Picking 9 shows a message and keeps the
            // screen open.
            if (((selectType == 12) || (selectType == 11)) && rls != null && (rls.size() > 8)) {
                showMessage(getString(R.string.publish_hand_over_most_people));
                return;
            }
            // The copy is needed because finishSelection clears rls after turning it into JSON.
            if (rls != null) {
                if (pickedMembers == null) {
                    pickedMembers = new ArrayList<>();
                }
                pickedMembers.clear();
                pickedMembers.addAll(rls);
            }

            finishSelection(rls, allSelected);

        } else if (id == R.id.group) {  //全選
            // Deselect-all clears every list. When the group card is shown, it then restores the
            // card's toggled ids and group entries, so groups picked on the card survive.
            if (allSelected) {
                if (this.selectedIds2 != null)
                    this.selectedIds2.clear();
                if (this.selectedIds != null)
                    this.selectedIds.clear();
                if (this.selectedMembers != null)
                    this.selectedMembers.clear();
                if (showGroupInfo && !toggledIds.isEmpty()) {
                    for (String item : toggledIds) {
                        selectedIds2.add(item);
                    }
                    if (selectedGroupInfos != null && !selectedGroupInfos.isEmpty()) {
                        selectedMembers.addAll(selectedGroupInfos);
                    }
                }
            } else {
                //全选
                if (this.selectedIds2 == null) {
                    selectedIds2 = new ArrayList<String>();
                }
                if (this.selectedIds == null) {
                    selectedIds = new ArrayList<Long>();
                }

                // Select-all adds every loaded member's user id, and also its numeric id when that
                // is present. A member joins the chip list only when its numeric id is newly
                // added, only in multi select, and not when defaultShow is 1. So a member with a
                // null id is marked selected but gets no chip.
                String userId2;
                if (loadedMembers != null && !loadedMembers.isEmpty()) {
                    for (GroupRelationInfo mem : loadedMembers) {
                        userId2 = mem.getUserId();
                        if (!this.selectedIds2.contains(userId2)) {
                            this.selectedIds2.add(userId2);
                        }
                        if (mem.getId() != null) {
                            long id2 = mem.getId();
                            if (!this.selectedIds.contains(id2)) {
                                this.selectedIds.add(id2);
                                if (multiSelect && (defaultShow != 1) && (!selectedMembers.contains(mem))) {
                                    selectedMembers.add(mem);
                                }

                            }
                        }
                    }
                }

            }
            // Repaints in this order: the select-all row and grid first, then the chip bar, then
            // listeners are notified.
            refreshSelectState();
            refreshList();
            onSelectionChanged();

        } else if (id == R.id.title_right_btn) {
            // Type 3 opens the group chat for groupNumber. Outside dual-panel mode, the picker
            // also finishes with an empty result; in dual-panel mode it stays open.
            if (selectType == 3) {
                if (groupNumber != null) {
                    if (!isInDualPanel()) {
                        Intent intent = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
                        Chat.putFromList(intent, true);
                        startActivity(intent);
                        finishWithResult(new Intent());
                    } else {
                        Intent intent = Chat.newIntent(getActivity(), groupNumber, "2", groupName);
                        Chat.putFromList(intent, true);
                        startActivity(intent);
                    }
                }
            } else {
                super.onClick(v);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Reads the caller's options from the arguments. maxCount defaults to no limit and
     * showSelectAll to true. When there is no bundle, all fields keep their declared defaults
     * until the null checks below.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("show_group_info")) {
                showGroupInfo = bundle.getBoolean("show_group_info");
            }
            if (bundle.containsKey("selected_ids_in")) {
                // This list becomes selectedIds2, and every later selection change edits it in
                // place.
                selectedIds2 = bundle.getStringArrayList("selected_ids_in");
            }
            if (bundle.containsKey("filter_ids")) {
                filterIds = bundle.getStringArrayList("filter_ids");
            }
            multiSelect = bundle.getBoolean("multi_select", false);
            selectType = bundle.getInt("select_type", 0);
            selectAll = bundle.getBoolean("select_all", false);
            userTypes = bundle.getStringArrayList("show_user_types");
            showSelectAll = bundle.getBoolean("show_select_all", true);
            maxCount = bundle.getInt("max_count", Integer.MAX_VALUE);
            maxCountErrorRes = bundle.getInt("max_count_error_msg", 0);
            allowEmpty = bundle.getBoolean("allowEmpty", false);
            dialogTitle = bundle.getString("title");
            placeReserve = bundle.getBoolean("select_place_reserve", false);
            titleRes = bundle.getInt("title_res");
            bundle.getString("simple_message");
            if (bundle.containsKey("message_type"))
                messageType = bundle.getString("message_type");
            categoryId = bundle.getString("category_id");
            userType = bundle.getString("user_type");
        }
        // After onCreate, selectedIds2, toggledIds and selectedMembers are never null. selectedGroupInfos
        // exists only when the group card is shown.
        if (selectedIds2 == null) {
            selectedIds2 = new ArrayList<String>();
        }
        if (toggledIds == null) {
            toggledIds = new ArrayList<String>();
        }
        if (showGroupInfo && selectedGroupInfos == null) {
            selectedGroupInfos = new ArrayList<>();
        }
        if (selectedMembers == null) {
            selectedMembers = new ArrayList<>();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectedIds2 != null) {
            selectedIds2.clear();
        }
        if (filterIds != null) {
            filterIds.clear();
        }
    }

    /**
     * Sets up the title buttons once the view exists. Type 13 also hides the search bar. Type 3
     * has no confirm button, and its group chat button appears only when the locally stored group
     * has getIsChat equal to 1. Other types show the OK button and the chip bar in multi select.
     * Single select hides the button because onMemberClick finishes on the first tap.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (selectType == 13) {
            if (searchBarLayout != null) {
                searchBarLayout.setVisibility(View.GONE);
            }
        }
        if (selectType == 3) {
            ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
            if (g != null && 1 == g.getIsChat()) { // 支持在线聊天，才有群聊
                UIAction.setRightTextButton(getView(), R.string.group_chat, this);
            }
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        } else {
            if (this.multiSelect) {
                UIAction.setRightImageButton(getView(), R.drawable.ic_ok, this);
                initHorizontalView(view);
            } else {
                view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recomputes allSelected through updateSelectAll, passing the loaded member count (0 when
     * nothing is loaded). It then gives the grid the current selectedIds2 and refreshes the grid
     * only if it is visible.
     */
    protected void refreshSelectState() {
        // horizontalSelectView is assigned only in initHorizontalView, so it stays null in the
        // grid (defaultShow 1), which has no select-all row.
        this.allSelected = horizontalSelectView != null && horizontalSelectView.updateSelectAll(selectAllLayout, selectAllText, selectAllCheckBox, selectedIds2, this.groupId, loadedMembers == null ? 0 : loadedMembers.size(), memberListAdapter);
        if (memberGridAdapter != null) {
            memberGridAdapter.setSelectedIds(selectedIds2);
            MemberGridExtGridView gridView = getGridView();
            if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                gridView.refresh();
            }
        }
    }

    /**
     * Pushes selectedMembers to the chip bar. Has no effect before initHorizontalView runs or when
     * defaultShow is 1.
     */
    public void refreshList() {
        if (horizontalSelectView != null)
            horizontalSelectView.updateMembers(selectedMembers, sectionIndexer);
    }

    /**
     * 显示提示消息：请选择...
     */
    protected void showSelectTip() {
        // Formats please_select_fmt_toast with dialogTitle. With no dialogTitle, nothing is shown.
        if (StringUtils.isEmpty(dialogTitle)) {
            return;
        }
        showMessage(getString(R.string.please_select_fmt_toast, dialogTitle));
    }

    // 显示群卡片时，把卡片中选中的群也加入成员列表
    private void appendSelectedGroups(List<GroupRelationInfo> members) {
        if (!showGroupInfo) {
            return;
        }
        if (groupCardHeader == null) {
            return;
        }
        ArrayList<GroupRelationInfo> selectGroups = groupCardHeader.getSelectGroups();
        if (selectGroups != null && selectGroups.size() > 0) {
            // Adds to the list passed in, so the card's groups become part of that caller's list.
            members.addAll(selectGroups);
        }
    }

    /**
     * Toggles a group on the group card. The row's CheckBox, kept as the view tag, is checked or
     * cleared directly. The group's user id is added to or removed from selectedIds2, the card's
     * getSelectGroups list, selectedMembers and selectedGroupInfos together. toggledIds is flipped
     * separately so that deselect-all in onClick can restore card picks. Only the chip bar is
     * refreshed here.
     */
    @Override
    public void onSelectItemClick(View view, int position, GroupRelationInfo groupRelationInfo) {
        if (groupRelationInfo == null) {
            return;
        }

        String userId = groupRelationInfo.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        CheckBox checkBox = (CheckBox) view.getTag();
        view.setTag(checkBox);
        if (selectedIds2.contains(userId)) {
            checkBox.setChecked(false);
            selectedIds2.remove(userId);
            groupCardHeader.getSelectGroups().remove(groupRelationInfo);
            if (selectedMembers != null) {
                selectedMembers.remove(groupRelationInfo);
            }
            if (selectedGroupInfos != null) {
                selectedGroupInfos.remove(groupRelationInfo);
            }
        } else {
            checkBox.setChecked(true);
            selectedIds2.add(userId);
            groupCardHeader.getSelectGroups().add(groupRelationInfo);
            if (selectedMembers != null) {
                selectedMembers.add(groupRelationInfo);
            }
            if (selectedGroupInfos != null) {
                selectedGroupInfos.add(groupRelationInfo);
            }
        }


        if (toggledIds.contains(userId)) {
            toggledIds.remove(userId);
        } else {
            toggledIds.add(userId);
        }
        refreshList();
    }

    @Override
    protected void handleResponse(Response response) {
        // Ignores replies that arrive after the fragment is detached, because the handlers below
        // use getActivity and views.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // The listed request ids carry member lists and go to handleMembersResponse. Id 2060
        // carries a GroupResp: code 1 reloads the group card with the current selection, and any
        // other code shows the error. All other ids go to the base class.
        switch (requestId) {
            case 264:
            case 267:
            case 277:
            case 282:
            case 283:
            case 289:
            case 306:
            case 312:
            case 319:
            case 337:
            case 364:
            case 2054: {
                handleMembersResponse(response);
            }
            break;
            case 2060: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (showGroupInfo) {
                        if (groupCardHeader != null) {
                            groupCardHeader.loadGroups(this, getCurrentUserId(), groupId, selectedIds2);
                        }
                    }
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    /**
     * No fixed items are put at the head of the grid.
     */
    @Override
    protected List<GridItem> getGridHeadItems() {
        return null;
    }

    /**
     * After the base pass, drops members whose getUserId2 is in filterIds and, when userTypes is
     * given, every member whose type is not in that list. Null entries are dropped too, but only
     * when at least one filter is set. The loop runs backwards so remove(i) does not shift entries
     * still to be checked. Example: userTypes ["3"] keeps only members of type "3".
     */
    @Override
    protected List<GroupRelationInfo> removeDeletedMembers(List<GroupRelationInfo> members) {
        super.removeDeletedMembers(members);
        // 过滤掉不需要显示的(根据UserId、UserType过滤)
        if (members != null && !members.isEmpty()) {
            boolean hasFilterUserIds = filterIds != null && !filterIds.isEmpty();
            boolean hasFilterUserTypes = userTypes != null && !userTypes.isEmpty();
            if (hasFilterUserIds || hasFilterUserTypes) {
                int len = members.size();
                for (int i = len - 1; i >= 0; --i) {
                    GroupRelationInfo info = members.get(i);
                    if (info == null
                            || (filterIds != null && filterIds.contains(info.getUserId2()))
                            || (userTypes != null && !userTypes.contains(info.getUserType()))) {
                        members.remove(i);
                    }
                }
            }
        }
        return members;
    }

    /**
     * Sends the member request that matches selectType, each with a WeakRefResponseListener on
     * this fragment. num is forwarded only by the calls that take it. Types without a branch here,
     * such as 0, 10 or 12, use the base request.
     */
    @Override
    protected void requestMembers(long num) {
        String userId = getCurrentUserId();
        if (selectType == 1) { // 获取班级或群的成员
            getGroupLogic().requestGroupMembers(userId, groupType, groupNumber, "group_members", true, num, new WeakRefResponseListener(this));
        } else if (selectType == 2) { // 获取作业成员
            getGroupLogic().requestWorkMembers(userId, groupNumber, num, "work", true, new WeakRefResponseListener(this));
        } else if (selectType == 6 || selectType == 23 || selectType == 7 || selectType == 9) { // 获取所有成员
            getGroupLogic().requestAllMembers(userId, groupNumber, num, "account", true, new WeakRefResponseListener(this));
        } else if (selectType == 3) { // 获取群聊成员
            getGroupLogic().requestChatMembers(userId, groupNumber, "chat", true, new WeakRefResponseListener(this));
        } else if (selectType == 4) { // 有权限的用户获取子群成员
            // This manager check matches the one in getCacheKey, so the reply lines up with the
            // triple key chosen there.
            boolean isManager = ContentQueries.Member.isManager(getActivity(), groupNumber, userId, userId);
            if (isManager) {
                new GroupClassRequest(getActivity().getApplicationContext()).queryClassMembers(groupNumber, "4", messageType, num,
                        getCurrentUserId(), new WeakRefResponseListener(this));
            } else {
                getGroupLogic().requestChildGroupMembers(userId, groupNumber, "group_child", true, num, new WeakRefResponseListener(this));
            }
        } else if (selectType == 5) { // 活动成员
            getGroupLogic().requestActivityMembers(getCurrentUserId(), groupNumber, "activity_members", true, new WeakRefResponseListener(this));
        } else if (selectType == 8) { // 获取管理层列表
            getGroupLogic().requestManagers(getCurrentUserId(), groupNumber, "managers", true, num, new WeakRefResponseListener(this));
        } else if (selectType == 11) { // 获取交接班列表
            getGroupLogic().requestHandOverPeople(groupNumber, categoryId, new WeakRefResponseListener(this));
        } else if (selectType == 13) { // 获取班级成员
            new GroupClassRequest(getActivity().getApplicationContext()).queryClassMembers(groupNumber, "4", messageType, num,
                    getCurrentUserId(), new WeakRefResponseListener(this));
        } else if (selectType == 14) { // 获取发布后审批人列表
            getGroupLogic().requestApprovalPersons(groupNumber, Integer.valueOf("2"), getCurrentUserId(), new WeakRefResponseListener(this));
        } else if (selectType == 18) { //选择多个收件人
            getGroupLogic().requestSessionMembers(groupNumber, getCurrentUserId(), "1048", new WeakRefResponseListener(this));
        } else if (selectType == 19) { //学生列表
            // Type 19 needs getPId of the locally stored group. If the group is not found locally,
            // no request is sent.
            ContentQueries.GroupInfo2 g = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
            if (g == null)
                return;
            getGroupLogic().requestSchoolStudents(getCurrentUserId(), "school_student_list", g.getPId(), true, new WeakRefResponseListener(this));
        } else if (selectType == 20) { //家长列表
            // Type 20 asks for user type "3", while type 21 uses the user_type argument instead.
            getGroupLogic().requestMembersByUserType(getCurrentUserId(), groupType, groupNumber, "get_parent_list", "3", true, 0, new WeakRefResponseListener(this));
        } else if (selectType == 21) { //客户
            getGroupLogic().requestMembersByUserType(getCurrentUserId(), groupType, groupNumber, "customer", userType, true, 0, new WeakRefResponseListener(this));
        } else if (selectType == 22) { //所有老师
            getGroupLogic().requestAllTeachers(getCurrentUserId(), groupType, groupNumber, "all_teacher", true, new WeakRefResponseListener(this));

        } else {
            super.requestMembers(num);
        }
    }

    /**
     * Delegates to getSelectedMembers. The confirm button goes through this method, so a subclass
     * can override it to change what is returned.
     */
    public List<GroupRelationInfo> selectMembers(List<GroupRelationInfo> members, boolean setResult) {
        return getSelectedMembers(members);
    }

    /**
     * 选中后的动作
     */
    protected void finishSelection(ArrayList<GroupRelationInfo> members, boolean selectAll) {
        // Each member is stripped of metadata, relations, JSON extras, pinyin and timestamps
        // before Gson writes the list into the text extra, which keeps that JSON smaller. The list
        // is then cleared. A null list gives empty text.
        Intent intent = new Intent();
        if (members != null) {
            for (GroupRelationInfo info : members) {
                info.setMetaDatas(null);
                info.setUserRelations(null);
                info.setCommonJson(null);
                info.setExtraText(null);
                info.setIsAudit(null);
                info.setExtension(null);
                info.setPinyin(null);
                info.setCreateTime(null);
                info.setModifyTime(null);
            }
            intent.putExtra("text", JsonUtils.getGson().toJson(members));
            members.clear();
        } else {
            intent.putExtra("text", "");
        }

        intent.putExtra("select_all", selectAll);

        ArrayList<String> groupIds;
        if (!StringUtils.isEmpty(messageType)) {
            groupIds = new ArrayList<>();
            // Card groups are sent only as group ids, so they are removed from pickedMembers.
            // Types 1005 and 1264 then start NormalActivity and return no result. Without a card,
            // even these types fall through to finishWithResult.
            if (groupCardHeader != null) {
                ArrayList<GroupRelationInfo> list = groupCardHeader.getSelectGroups();
                if (list != null && !list.isEmpty()) {
                    for (GroupRelationInfo item : list) {
                        groupIds.add(item.getGroupId());
                        if (pickedMembers.contains(item)) {
                            pickedMembers.remove(item);
                        }
                    }
                }
                if ("1005".equals(messageType) || "1264".equals(messageType)) {
                    startActivity(NormalActivity.newIntent(getActivity(), groupId, groupName, groupNumber,
                            messageType, pickedMembers, groupIds));
                    return;
                }
            }
        }

        finishWithResult(intent);
    }

    /**
     * Handles a tap on a member row or grid cell. The numeric id is toggled in selectedIds first,
     * and then the user id decides the real state. In single select, selectedIds2 is cleared, so
     * the tap always selects and then finishes with the member's JSON and group_number. In multi
     * select, the id is toggled in selectedIds2 and selectedMembers together, followed by a
     * repaint.
     */
    @Override
    protected synchronized void onMemberClick(int postion, GroupRelationInfo groupRelationInfo, View view) {
        if (groupRelationInfo == null) {
            return;
        }

        Long id = groupRelationInfo.getId();
        if (selectedIds == null) {
            selectedIds = new ArrayList<Long>();
        }

        boolean currentCheckBoxState;

        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }

        String userId = groupRelationInfo.getUserId();
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        if (!multiSelect && selectedIds2 != null) {
            selectedIds2.clear();
        }

        if (selectedIds2 != null && selectedIds2.contains(userId)) {
            currentCheckBoxState = false;

            // 移除选中
            selectedIds2.remove(userId);

            // 移除列表
            selectedMembers.remove(groupRelationInfo);
        } else {
            currentCheckBoxState = true;

            if (selectedIds2 == null) {
                selectedIds2 = new ArrayList<String>();
            }
            // Adding past maxCount is refused. With maxCount 3 and three ids held, the fourth tap
            // shows maxCountErrorRes formatted with 3 (if that resource is set) and undoes the
            // selectedIds toggle made above.
            if (selectedIds2.size() >= maxCount) {
                if (maxCountErrorRes != 0) {
                    showMessage(getString(maxCountErrorRes, maxCount));
                }
                selectedIds.remove(id);
                return;
            }
            // 添加选中
            selectedIds2.add(userId);

            // 添加列表
            selectedMembers.add(groupRelationInfo);

        }

        if (memberGridAdapter != null) {
            memberGridAdapter.setSelectedIds(selectedIds2);
            MemberGridExtGridView gridView = getGridView();
            if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
                gridView.refresh();
            }
        }

        // 设置选中状态
        if (memberListAdapter != null && multiSelect) {
            memberListAdapter.setSelectedIds(selectedIds2);
            ListView listView = getListView();
            if (listView != null && listView.getVisibility() == View.VISIBLE) {
                boolean needUpdate = false;
                // When the tapped view carries a GroupMemberViewHolder, only its checkbox is
                // updated. Otherwise the whole list is redrawn.
                Object holder = view.getTag();
                if (holder instanceof GridItemViews.GroupMemberViewHolder) {
                    ((GridItemViews.GroupMemberViewHolder) holder).checkBox.setChecked(currentCheckBoxState);
                    needUpdate = true;
                }
                if (!needUpdate) {
                    memberListAdapter.notifyDataSetChanged();
                }
            }
        }

        // 单选时，需要结束
        if (!multiSelect) {
            Intent intent = new Intent();
            intent.putExtra("text", groupRelationInfo.toJsonString());
            intent.putExtra("group_number", groupNumber);
            finishWithResult(intent);
        } else {
            refreshSelectState();
            refreshList();
        }

    }

    /**
     * Applies the same search text to the group card entries when the card is shown.
     */
    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        super.onSearchTextChanged(searchBar, text);
        if (groupCardHeader != null && showGroupInfo) {
            groupCardHeader.filterItems(text);
        }
    }

    /**
     * Clearing the search shows all group card entries again.
     */
    @Override
    public void onSearchCleared(SearchBar searchBar) {
        super.onSearchCleared(searchBar);
        if (groupCardHeader != null && showGroupInfo) {
            groupCardHeader.showItems();
        }
    }

    /**
     * Checkboxes appear only in multi select, and only in that mode does the list adapter get
     * selectedIds2.
     */
    @Override
    protected MemberListAdapter createListAdapter() {
        memberListAdapter = new MemberListAdapter(getActivity());
        memberListAdapter.setSelectMode(multiSelect);
        if (multiSelect) {
            memberListAdapter.setSelectedIds(selectedIds2);
        }

        return memberListAdapter;
    }

    /**
     * Grid cells with a name, avatar and checkbox. The checkbox state comes from the id list given
     * to setSelectedIds, matched by getUserId2.
     */
    class MemberGridAdapter extends BaseGridAdapter {
        private ArrayList<String> selectedIds;

        public MemberGridAdapter(Context context, String currentUserId, boolean multiSelect) {
            super(context, currentUserId);
        }

        /**
         * Keeps the reference rather than a copy, so later edits to that list show on the next
         * redraw.
         */
        public void setSelectedIds(ArrayList<String> ids) {
            selectedIds = ids;
        }

        /**
         * Recycles convertView through its ViewHolder tag. The checkbox is made non-clickable and
         * attached to the CheckableItemView root, so taps land on the cell rather than on the box.
         */
        @Override
        public View createView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.grid_item_select, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                CheckableHelper.CheckableItemView civ = (CheckableHelper.CheckableItemView) convertView;
                civ.setCheckableChild(holder.checkBox);
                holder.checkBox.setClickable(false);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GroupRelationInfo item = (GroupRelationInfo) getItem(position);
            if (item != null) {
                holder.nameView.setText(StringUtils.nullToEmpty(item.getName()));

                // The avatar loads only when getIsNeedLoadMore is empty. With a nonzero
                // initGridView value, that marker is then set so the load runs only once per item.
                int icon = initGridView();
                String pinXin = item.getIsNeedLoadMore();
                if (icon != 0 && StringUtils.isEmpty(pinXin)) {
                    ImageLoaderUtils.displayAvatar(holder.iconView, item.getAvatar());
                    item.setIsNeedLoadMore(String.valueOf(icon));
                } else if (StringUtils.isEmpty(pinXin)) {
                    ImageLoaderUtils.displayAvatar(holder.iconView, item.getAvatar());

                }

                if (selectedIds != null && selectedIds.contains(item.getUserId2())) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                // A null item resets a recycled cell: the pending avatar load is cancelled, the
                // default avatar is shown and the box is cleared.
                holder.nameView.setText("");
                ImageLoaderUtils.cancelDisplay(holder.iconView);
                holder.iconView.setImageResource(R.drawable.ic_avatar_def_2);
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        public class ViewHolder extends BaseGridViewHolder {
            public CheckBox checkBox;
        }
    }

    /**
     * List rows that show checkboxes in select mode, checked from the list given to
     * setSelectedIds.
     */
    public class MemberListAdapter extends BaseListAdapter {
        private List<String> selectedIds4;

        public MemberListAdapter(Context context) {
            super(context);
        }

        /**
         * Only rows of view type 1 that have a getUserId2 can be selected.
         */
        @Override
        protected boolean isSelectable(int position, int itemViewType) {
            if (itemViewType == 1) {
                GroupRelationInfo gr = (GroupRelationInfo) getItem(position);
                if (gr != null && gr.getUserId2() != null) {
                    return true;
                }
            }
            return false;
        }

        public void setSelectedIds(List<String> ids) {
            selectedIds4 = ids;
        }

        /**
         * Shows a checked or clear box only in select mode and only for members that have a
         * getUserId2; otherwise the box is hidden.
         */
        @Override
        protected void updateCheckBox(GroupRelationInfo gr, GridItemViews.GroupMemberViewHolder holder) {
            if (isSelectMode() && gr != null && gr.getUserId2() != null) {
                holder.checkBox.setChecked(selectedIds4 != null && selectedIds4.contains(gr.getUserId2()));
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
    }

}
