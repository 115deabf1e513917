/*
 * Shows the members of one group as a sectioned, searchable list or as a grid with optional head
 * tiles and a delete mode. On activity creation it shows cached member and count data right away,
 * then requests fresh data. Responses arrive in handleResponse and are routed by request id.
 * Member data passes through updateMembers, which sorts and splits it into separate grid and list
 * collections and rebuilds the section index. Local broadcasts trigger refetches, a title change,
 * or closing on the next resume. The grid and list views are inflated lazily from ViewStubs, so
 * every path that touches them checks for null first.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.TimestampResp;
import cn.soldalix.groups.logic.transport.data.UserStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.IconItemFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.ListSectionIndexer;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.SectionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@FragmentName("GroupMembersFragment")
public class GroupMembersFragment extends BaseFragment2 implements View.OnClickListener,
        MemberGrid.OnGridItemClickListener, AdapterView.OnItemClickListener, SearchBar.OnSearchListener,
        BackPressListener, AbsListView.OnScrollListener, MembersGridView.OnMeasureListener {
    // 默认显示
    public int defaultShow = 0;
    // 排序方式, 1 为按角色排序
    public int displayMode = 1;
    public ListView listView;// 列表
    /**
     * Holds the latest unsorted member data. updateMembers may clear the previous list, so other
     * code must not keep a reference to it.
     */
    public List<GroupRelationInfo> members; // 群成员
    /**
     * Reset on every search change; the old list is cleared only when a different list replaces
     * it.
     */
    private ArrayList<GroupRelationInfo> filteredMembers; // 本地搜索结果过滤的群成员
    protected int unActiveCount;// 未激活用户个数
    protected MembersGridView gridView;
    protected SectionIndexerView sectionIndexer;
    protected SearchBar searchBar;
    protected String groupName;
    protected View clientContactView;
    protected View memberHeaderView;
    protected View addMembersView;
    protected View removeMembersView;
    protected TextView unSignCountText;
    protected View classInfoView;
    protected View sectionHeaderView;
    protected ArrayList<Long> selectedIds;
    protected String groupType;
    private AddPersonReceiver addPersonReceiver;
    private BroadcastReceiver groupNameReceiver;
    private GroupNumberReceiver groupExitReceiver;
    protected String groupId;
    protected String groupNumber;
    private boolean needMemberCount;
    private TextView memberCountText;
    private TextView unActiveText;
    private View unActiveContainer;
    private ImageView unActiveArrow;
    protected LinearLayout searchBarLayout;
    private EditText searchEditText;
    private GroupManager groupRequester;
    /**
     * Sorted copy handed to the grid adapter; it is a different object from members in role-sort
     * mode.
     */
    private List<GroupRelationInfo> gridMembers;
    /**
     * Left raw because, in display mode 2, the list mixes String section labels with
     * GroupRelationInfo rows.
     */
    private List listMembers;
    private GroupMembersGridAdapter gridAdapter;
    private GroupMembersListAdapter listAdapter;
    /**
     * Ids deleted in this session; removeDeletedMembers drops them from every later result, cached
     * or fresh, until the view is destroyed.
     */
    private ArrayList<Long> removedIds;
    private ImageButton switchButton;
    protected View unSignMembersView;
    private boolean selectMode;
    private MGReceiver refreshReceiver;
    private ListSectionIndexer indexHelper;
    private View listViewContainer;
    private SectionIndexerView teacherStudentIndexer;
    private List<GridItem> gridItems;
    /**
     * Despite the name, it is set from the manager check in refreshMembers. When true, requests
     * use timestamp 0 and an empty result clears the screen.
     */
    private boolean loadedFromCache;
    /**
     * Set once the add-members screen returns RESULT_OK, so onResume does not close the fragment
     * for a pending add.
     */
    private boolean resultReceived;
    /**
     * Set by an ADD_PERSON broadcast; onResume closes the fragment if no add result arrived.
     */
    private boolean memberAddedPending;
    /**
     * Set when an exit broadcast names this group; onResume then closes the fragment.
     */
    private boolean groupChanged;

    private boolean showHeader;

    private String title;

    private AlertDialogExt deleteDialog;

    private String userRole;
    private String parentGroupNumber;
    private String parentGroupName;
    // 是否显示老师
    private boolean showTeacher;
    /**
     * When set, handleMembersResult keeps only members whose getUserType2 equals it.
     */
    private String showType;

    /**
     * 网格显示
     */
    private synchronized void initGridView() {
        // A ViewStub removes itself once inflated, so a second inflate is impossible; the gridView
        // check and the null stub check both make this method idempotent.
        if (gridView != null) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        ViewStub stub = (ViewStub) view.findViewById(R.id.grid_view_stub);

        if (stub == null) {
            return;
        }
        View v = stub.inflate();
        gridView = (MembersGridView) v.findViewById(R.id.grid);
        gridView.setOnGridItemClickListener(this);
        // Type 0 and type 1 tiles from this factory are the add and delete tiles handled as ids 0
        // and 1 in onGridItemClick.
        gridView.setOtherItemViewFactory(new GridItemViewFactory());
        gridAdapter = createGridAdapter();
        List<GridItem> gridItems = getGridHeadItems();
        gridAdapter.setHeadItems(gridItems);
        this.gridItems = gridItems;
        // The measure callback exists only to learn the column count that pads head items to whole
        // rows, so it is registered only when head items exist.
        if (gridItems != null && !gridItems.isEmpty()) {
            gridView.setOnMeasureListener(this);
        }
        gridAdapter.setMembers(gridMembers);
        gridAdapter.setOnDeleteClickListener(this);
        gridView.setMembers(gridAdapter);
        // Runs after gridView is assigned, so the grid is visible when flags are checked for role
        // "1".
        updateActionsVisibility();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only to leave select mode: selections are cleared and the
        // adapter is redrawn without checkboxes. Returning false lets the host handle the press
        // normally.
        if (selectMode) {
            selectMode = false;
            switchButton.setVisibility(View.VISIBLE);
            if (selectedIds != null) {
                selectedIds.clear();
            }
            if (listAdapter != null) {
                listAdapter.setSelectMode(false);
                listAdapter.notifyDataSetChanged();
            }
            updateTitle(groupName);
            return true;
        }
        return false;
    }

    protected void addFooterViews() {
        // NOP
    }

    /**
     * Hook for subclasses; null means no head tiles, so getCount has nothing to pad and onMeasured
     * is never registered.
     */
    protected List<GridItem> getGridHeadItems() {
        return null;
    }

    /**
     * Orders members with nulls last, then, when sortByRole is on, user type "2" before all other
     * types, then by the extractor's string key.
     */
    class MemberComparator implements Comparator<GroupRelationInfo> {
        private SortKeyExtractor keyExtractor;
        private boolean sortByRole;

        public MemberComparator(SortKeyExtractor keyExtractor) {
            this.keyExtractor = keyExtractor;
        }

        public void setSortByRole(boolean sortByRole) {
            this.sortByRole = sortByRole;
        }

        @Override
        public int compare(GroupRelationInfo lhs, GroupRelationInfo rhs) {
            // Both null returns 1, so two nulls are not reported as equal; this only matters if
            // nulls reach the sort.
            if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            }
            // 先排序老师
            if(sortByRole){
                // Only the "2"-versus-not-"2" case is decided here; two members on the same side
                // fall through to the key comparison.
                String lType = lhs.getUserType();
                String rType = rhs.getUserType();
                if ("2".equals(lType)  && !"2".equals(rType)) {
                    return -1;
                } else if (!"2".equals(lType)  && "2".equals(rType)) {
                    return 1;
                }
            }

            // 排序
            String lKey = keyExtractor.getSortKey(lhs);
            String rKey = keyExtractor.getSortKey(rhs);
            // Keys from SortKeyExtractor are never null, so compareTo cannot fail here.
            return lKey.compareTo(rKey);
        }
    }

    /**
     * Builds keys whose two-digit prefix fixes the group order: "01" for type "2" when showTeacher
     * is off, "10" plus the uppercased pinyin when it starts with A–Z, and "30" for everything
     * else. For example, pinyin "wang" gives "10WANG", "3d" gives "303D", and null gives "30".
     */
    public class SortKeyExtractor implements SectionHelper.SectionSortKeyProvider<GroupRelationInfo> {
        @Override
        public String getSortKey(GroupRelationInfo item) {
            if (item == null) {
                //  空对象放到最后
                return "30";
            }
            String key = item.getPinyin();
            if (key != null) {
                key = key.toUpperCase();
            }
            // Tested before the null-pinyin check, so a type "2" member without pinyin still gets
            // "01" and is placed first.
            if ("2".equals(item.getUserType()) && !showTeacher) {
                return "01";
            }
            if (key == null) return "30";
            // 拼音第一个字符是字母时, 返回10+key,
            // 否则返回30(30比10大,保证把字母放到最前面)+key返回
            char c;
            if (key.length() < 1) {
                return "30" + key;
            }
            c = key.charAt(0);
            if (c < 'A' || c > 'Z') {
                return "30" + key;
            }
            return "10" + key;
        }
    }

    public class SectionExtractor implements SectionHelper.SectionKeyProvider<GroupRelationInfo> {
        @Override
        public String getSectionKey(GroupRelationInfo item, String sortKey) {
            // Maps the sort-key prefix to a section: "01" becomes "*", "10" takes the letter after
            // the prefix ("10WANG" gives "W"), and everything else, including "30" keys, becomes
            // "#".
            if (sortKey != null && sortKey.startsWith("01")) {
                return "*";
            } else if (sortKey != null && sortKey.startsWith("10")) {// 排序键以10开头时, 取第3个字符为分节key
                return String.valueOf(sortKey.charAt(2));
            } else {
                return "#";
            }
        }
    }

    public class SectionTitleExtractor implements SectionHelper.SectionTitleProvider<GroupRelationInfo> {
        @Override
        public String getSectionTitle(GroupRelationInfo item, String sectionKey, String defaultTitle) {
            // Only the "*" section gets a localized title; letter and "#" sections keep their
            // default title.
            if ("*".equals(defaultTitle)) {
                return getString(R.string.list_section_teacher);
            }
            return defaultTitle;
        }
    }

    /**
     * Adds the header and footer rows to listView, so it must run after initListView has created
     * the list. Returns early when the group is missing from the local database, which also leaves
     * needMemberCount false.
     */
    protected void addHeaderViews() {
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.groupUri, groupNumber, getCurrentUserId());
        if (groupInfo == null) {
            return;
        }
        // needMemberCount uses the same condition as the un-signed row below. It is decided here,
        // before refreshMembers runs, so the count request is made only if the list headers were
        // built first.
        if (!"g".equals(groupInfo.getStatus()) && ("1".equals(userRole) || (!"2".equals(groupType) && !"18".equals(groupType)))) {
            needMemberCount = true;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // 客户联系人
        if("16".equals(groupType)) {
            clientContactView = addHeaderItemView(inflater, R.drawable.ico_customer_contacts, getString(R.string.crm_client_info_contacts), "client_contact");
        }
        if ("2".equals(groupType)) {
            classInfoView = addHeaderItemView(inflater, R.drawable.ic_group_members_list_information, getString(R.string.class_group_info_title), "class_group_info");
        }
        int isInvite = groupInfo.getIsInvite();
        // Differs from the member-count rule only by isInvite == 1, which lets invite-enabled
        // groups of type "2" or "18" show the add row to non-role-"1" users.
        if (!"g".equals(groupInfo.getStatus()) && ("1".equals(userRole) || (isInvite == 1 || (!"2".equals(groupType) && !"18".equals(groupType))))) {
            addMembersView = addHeaderItemView(inflater, R.drawable.ic_group_members_list_add, getString("16".equals(groupType) ?R.string.group_members_add_client_members: R.string.group_members_add_members), "add_members");
        }
        if (!"g".equals(groupInfo.getStatus()) && ("1".equals(userRole) || (!"2".equals(groupType) && !"18".equals(groupType)))) {
            unSignMembersView = addListItemView(inflater, R.drawable.ico_notsignin, getString(R.string.group_un_sign_members), "un_sign_members");
            // mobile_num in the reused list-item layout shows the un-active count set in
            // updateMemberCounts.
            unSignCountText = (TextView) unSignMembersView.findViewById(R.id.mobile_num);
            UIAction.setBackgroundResourceKeepPadding(unSignMembersView, R.drawable.bg_pref_item_divider_none);
        }
        if ("1".equals(userRole)) {
            removeMembersView = addFooterItemView(inflater, R.drawable.ic_grid_del, getString("16".equals(groupType) ?R.string.group_members_remove_client_members: R.string.group_members_remove_members), "remove_members");
        }
        // Without a remove row below it, the class info row switches to the no-divider background.
        if (null != classInfoView && !"1".equals(userRole)) {
            UIAction.setBackgroundResourceKeepPadding(classInfoView, R.drawable.bg_pref_item_divider_none);
        }
    }

    protected String getCacheKey() {
        // Uses the same "school_members"/"group_members" choice as requestMembers, so cache and
        // network data are stored under matching keys.
        return GroupManager.buildGroupFileKey(getCurrentUserId(), "5".equals(groupType) ? "school_members" : "group_members", groupNumber, null);
    }

    protected IntentFilter createExitGroupFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.school.action.EXIT_GROUP");
        filter.addAction("cn.soldalix.school.action.EXIT_CLIENT");
        return filter;
    }

    protected MemberGridExtGridView getGridView() {
        return gridView;
    }

    protected GroupManager getGroupLogic() {
        return groupRequester;
    }

    protected GroupMembersGridAdapter createGridAdapter() {
        return new GroupMembersGridAdapter(getActivity(), getCurrentUserId());
    }

    protected GroupMembersListAdapter createListAdapter() {
        GroupMembersListAdapter listAdapter = new GroupMembersListAdapter(getActivity());
        listAdapter.setCurrentNumber(getCurrentUserId());
        return listAdapter;
    }

    protected void openAddMembers() {
        // Group type "16" with a parent group selects from the parent's members under request code
        // 2; otherwise a known groupId opens the normal add screen under code 1. With neither,
        // nothing opens. Current user ids are passed so the picker can tell existing members; null
        // means no members are loaded.
        if ("16".equals(groupType) && !StringUtils.isEmpty(parentGroupNumber)) {
            ArrayList<String> users = null;
            if (members != null && !members.isEmpty()) {
                users = new ArrayList<String>();
                for (GroupRelationInfo info : members) {
                    users.add(info.getUserId());
                }
            }
            startActivityForResult(NormalActivity.selectParentGroupMembers(getActivity(), parentGroupNumber, parentGroupName, null, users, groupNumber), 2);
        } else if (null != groupId) {
            ArrayList<String> users = null;
            if (members != null && !members.isEmpty()) {
                users = new ArrayList<String>();
                for (GroupRelationInfo info : members) {
                    users.add(info.getUserId());
                }
            }
            startActivityForResult(NormalActivity.addGroupMembers(getActivity(), groupId, groupNumber, groupName, groupType, users), 1);
        }

    }

    protected int getSectionIndexerRes() {
        // Types "2", "12", "13", "14", "6" and "5" get the class-style indexer drawable.
        return ("2".equals(groupType)
                || "12".equals(groupType)
                || "13".equals(groupType)
                || "14".equals(groupType)
                || "6".equals(groupType)
                || "5".equals(groupType)) ?
                R.drawable.section_indexer_class : R.drawable.section_indexer;
    }

    protected void updateTitle(String name) {
        // A title argument replaces the default members title; the group name goes into the
        // subtitle, or an empty string when null.
        UIAction.setTitleText(this, title == null ? getString(R.string.group_info_members) : title);
        UIAction.setSubTitleText(this, StringUtils.emptyIfNull(name));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String userId = getCurrentUserId();
        // The database name, when found, replaces the group_name argument read in onCreate.
        final ContentQueries.GroupInfo2 groupInfo =
                ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.groupUri,
                        groupNumber, userId);
        if (groupInfo != null) {
            groupName = groupInfo.getName();
        }
        updateTitle(groupName);
        initHandler();
        // Created before refreshMembers because requestMembers and requestMemberCount call it.
        groupRequester = new GroupManager(getActivity().getApplicationContext());

        refreshMembers();
        groupExitReceiver = new GroupNumberReceiver();
        GroupManager.registerLocalReceiver(getActivity(), groupExitReceiver, createExitGroupFilter());

        addPersonReceiver = new AddPersonReceiver();
        GroupManager.registerLocalReceiver(getActivity(), addPersonReceiver, createMemberChangeFilter());

        groupNameReceiver = new GroupNameReceiver();
        GroupManager.registerLocalReceiver(getActivity(), groupNameReceiver, new IntentFilter("cn.soldalix.school.action.EDIT_GROUP_NAME"));
        // A CLOSE_FRAGMENT broadcast closes this screen regardless of its contents.
        refreshReceiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int index) {
                finishSelf();
            }
        }, "cn.soldalix.school.action.CLOSE_FRAGMENT");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        // The button is created in both branches and then hidden at the end of this method.
        switchButton = UIAction.setTitleRightImageButton(view, R.drawable.ic_switch_to_grid, this);
        if (defaultShow == 1) {
            updateActionsVisibility();
            initGridView();
            switchButton.setImageResource(R.drawable.ic_switch_to_list);
        } else {
            searchBarLayout = (LinearLayout) view.findViewById(R.id.search_bar_layout);
            searchBar = (SearchBar) view.findViewById(R.id.search_bar);
            searchBar.setOnSearchListener(this);
            searchEditText = searchBar.getEditText();
            searchBarLayout.setVisibility(View.VISIBLE);
            // Applied only on the list path, where the search bar and its edit text are used.
            getActivity().getWindow().setSoftInputMode(3);
            initListView();
        }
        switchButton.setVisibility(View.GONE);
    }

    /**
     * Every action in this filter triggers a refetch through AddPersonReceiver; only ADD_PERSON
     * also marks a pending add.
     */
    protected IntentFilter createMemberChangeFilter() {
        IntentFilter filter = new IntentFilter();
        // 增加成员
        filter.addAction("cn.soldalix.school.action.ADD_PERSON");
        // 删除成员
        filter.addAction("cn.soldalix.school.action.DELETE_PERSON");
        // 编辑成员信息
        filter.addAction("cn.soldalix.school.action.EDIT_PERSON_INFO");
        // 修改群成员电话号码
        filter.addAction("cn.soldalix.school.action.MODIFY_MOBILE");
        return filter;
    }

    protected List<GroupRelationInfo> getMembers() {
        return members;
    }

    protected void updateMembers(List<GroupRelationInfo> receivedMembers) {
        // Deleted ids are stripped before sorting so no branch can show a member removed in this
        // session.
        receivedMembers = removeDeletedMembers(receivedMembers);
        List<GroupRelationInfo> newGridMembers = null;
        List<GroupRelationInfo> listCopy = null;
        List lm = null;
        ListSectionIndexer indexer = null;
        // 按角色排序显示
        if (isRoleSort()) {
            if (receivedMembers != null && !receivedMembers.isEmpty()) {
                int size = receivedMembers.size();
                newGridMembers = new ArrayList<GroupRelationInfo>(size);
                newGridMembers.addAll(receivedMembers);
                listCopy = new ArrayList<GroupRelationInfo>(size);
                listCopy.addAll(receivedMembers);
                SortKeyExtractor sortKeyExtractor = new SortKeyExtractor();
                MemberComparator comparator = new MemberComparator(sortKeyExtractor);
                comparator.setSortByRole(showTeacher);
                Collections.sort(newGridMembers, comparator);

                // 列表不再按角色排序
                comparator.setSortByRole(false);
                Collections.sort(listCopy, comparator);

                // 班主任放到最前
                if(!showTeacher) {
                    listCopy = putSelfFirst(listCopy);
                    newGridMembers = putSelfFirst(newGridMembers);
                }
                lm = listCopy;
                // The index is built from listCopy because the section indexer scrolls
                // the list and not the grid.
                indexer = SectionHelper.createIndexer(listCopy, sortKeyExtractor, new SectionExtractor(),
                                new SectionTitleExtractor(), false);
                showSectionIndexer();
                if (teacherStudentIndexer != null) teacherStudentIndexer.setVisibility(View.GONE);
            }
        } else if (isRoleSort() || displayMode != 2) {
            lm = receivedMembers;
            newGridMembers = receivedMembers;
        } else if (Utility.isCollectionNotEmpty(receivedMembers)) {
            int size = receivedMembers.size();
            List<GroupRelationInfo> students = new ArrayList<GroupRelationInfo>(size);
            students.addAll(receivedMembers);
            ContactListView.SortKeyBuilder sortKeyBuilder = new ContactListView.SortKeyBuilder();
            ContactListView.MemberOrderComparator comparator = new ContactListView.MemberOrderComparator(sortKeyBuilder);
            comparator.setPriorityEnabled(true);
            Collections.sort(students, comparator);
            // Student rows are sorted with priority enabled, then head-teacher rows are moved to
            // the front.
            lm = students = putSelfFirst(students);
            List<GroupRelationInfo> parents = Utility.separateContacts(lm);
            // With no parents returned, nothing is inserted and the sorted members are shown as
            // they are.
            if(!Utility.isCollectionEmpty(parents)) {
                // The String label becomes a section row (view type 0) in the list adapter,
                // followed by the returned parent rows.
                lm.add(0, getString(R.string.user_base_info_student));
                lm.addAll(1, parents);
            }
            if (sectionIndexer != null) sectionIndexer.setVisibility(View.GONE);
            // A single "~" section at position 0 keeps the indexer non-null while the letter
            // indexer stays hidden.
            indexer = new ListSectionIndexer(false);
            indexer.addSection("~", 0);
        }
        // The identity checks matter because callers such as the delete handler pass members
        // itself back in; clearing it would erase the incoming data.
        if (members != null && members != receivedMembers) members.clear();
        if (gridMembers != null && gridMembers != newGridMembers) gridMembers.clear();
        if (listMembers != null && listMembers != lm) listMembers.clear();
        members = receivedMembers;
        gridMembers = newGridMembers;
        listMembers = lm;
        // 更新网格
        if (gridAdapter != null) {
            gridAdapter.setMembers(gridMembers);
            gridView.refresh();
        }

        // 更新列表
        if (listAdapter != null) {
            listAdapter.setItems(listMembers);
            listAdapter.notifyDataSetChanged();
        }

        if (indexer != null) {
            // Kept even while the indexer view is hidden, so the list's indexer set up in
            // initListView has the latest sections.
            indexHelper = indexer;
            if (sectionIndexer != null) {
                if (sectionIndexer.getVisibility() == View.VISIBLE) {
                    sectionIndexer.setSectionIndexer(indexer);
                }
            }

        } else {
            if (sectionIndexer != null) sectionIndexer.setVisibility(View.GONE);
            if (sectionIndexer != null) sectionIndexer.setVisibility(View.GONE);
        }
    }

    /**
     * 把班主任放到最前
     */
    protected List putSelfFirst(List<GroupRelationInfo> students) {
        // Example: [A, H, B], with only H flagged, gives [H, A, B]. Returns a new list, so the
        // caller's list is left untouched; an empty input gives an empty list.
        List<GroupRelationInfo> temp = new ArrayList<GroupRelationInfo>();
        List<GroupRelationInfo> others = new ArrayList<GroupRelationInfo>();
        String currentNumber = String.valueOf(Constants.EnableState.enabled);
        for (GroupRelationInfo info : students) {
            // The head-teacher flag is compared as text against the enabled state constant
            // converted to a string.
            if (StringUtils.valueEquals(currentNumber, info.getIsHeadteacher())) {
                temp.add(info);// 班主任放最前
            } else {
                others.add(info);
            }
        }
        if (!others.isEmpty()) {
            temp.addAll(others);
        }
        return temp;
    }

    /**
     * 移除已删除的成员
     */
    protected List<GroupRelationInfo> removeDeletedMembers(List<GroupRelationInfo> receivedMembers) {
        // Filters in place and returns the same list object, so callers that pass members see it
        // shrink. A null or empty input is returned unchanged.
        if (receivedMembers != null && !receivedMembers.isEmpty()) {
            List<GroupRelationInfo> temp = new ArrayList<GroupRelationInfo>();
            for (GroupRelationInfo gr : receivedMembers) {
                if (removedIds != null) {
                    if (gr.getId() != null && removedIds.contains(gr.getId())) {
                        temp.add(gr);
                    }
                }
            }
            if (!temp.isEmpty()) receivedMembers.removeAll(temp);
        }
        return receivedMembers;
    }

    protected boolean isRoleSort(){
        return displayMode == 1;
    }

    protected void updateActionsVisibility() {
        // The role is read from the local database only once; later calls reuse the cached value,
        // even a null one, which triggers a new lookup.
        if (userRole == null) {
            String userId = getCurrentUserId();
            userRole = ContentQueries.Member.getMemberRole(getActivity(), groupNumber, userId, userId);
        }
        if (userRole != null) {
            // Grid flags are changed only when the grid exists and is visible, so the initGridView
            // call and the view toggle both call this again.
            if (gridView != null && gridView.getVisibility() == View.VISIBLE && "1".equals(userRole)) {
                gridView.setFlags(3);
            }
            // In the TO_B build, only role "1" may see the add-members row.
            if (addMembersView != null && AppConfig.version == Versions.TO_B && !"1".equals(userRole)) {
                addMembersView.setVisibility(View.GONE);
            }
        }
    }

    protected synchronized void initListView() {
        // Idempotent for the same ViewStub reason as initGridView; listViewContainer is the marker
        // of completion.
        if (listViewContainer != null) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }
        ViewStub stub = (ViewStub) view.findViewById(R.id.list_view_stub);

        if (stub == null) {
            return;
        }
        View v = stub.inflate();
        listViewContainer = v;
        listView = (ListView) v.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // 去掉下面的搜索框
        View sb =  v.findViewById(R.id.search_bar_layout);
        ViewGroup vg = (ViewGroup) sb.getParent();
        vg.removeView(sb);

        updateActionsVisibility();
        // Headers are added before setAdapter, as the list's header views are placed before
        // adapter rows.
        if(showHeader) {
            addHeaderViews();
        }
        addFooterViews();
        // Gives both indexer views a non-null indexer before any member data arrives.
        if(indexHelper == null) {
            indexHelper = new ListSectionIndexer(false);
        }

        sectionIndexer = UIAction.setIndexer(v, R.id.section_indexer, getSectionIndexerRes(), SectionIndexerView.LETTER_SECTIONS, indexHelper, listView);
        teacherStudentIndexer = UIAction.setIndexer(v, R.id.teacher_student_indexer, R.drawable.tearcher_student, SectionIndexerView.TEACHER_STUDENT_SECTIONS, indexHelper, listView);
        listAdapter = createListAdapter();
        listAdapter.setItems(listMembers);
        listView.setAdapter(listAdapter);
        if(!"5".equals(groupType)) {
            // Set after the list is built but before onActivityCreated calls refreshMembers, so
            // the first updateMembers already uses the stored sort type.
            displayMode = AppPreferences.getSortType(getActivity(), groupNumber);
        }
    }

    protected ListView getListView() {
        return listView;
    }

    protected void showSectionIndexer() {
        if (sectionIndexer != null) sectionIndexer.setVisibility(View.VISIBLE);
    }

    protected int getLayoutResId() {
        return R.layout.group_members;
    }

    @Nullable
    @Override
    protected View createContentView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected void refreshMembers() {
        String userId = getCurrentUserId();
        String key = getCacheKey();
        // With a cache key, cached members are shown first, and their timestamp is sent so the
        // server can answer incrementally. If isManager is true, the timestamp is forced to 0 and
        // a full reload is requested.
        if (!StringUtils.isEmpty(key)) {
            Long ts = null;
            GroupResp cache = Utility.getContentFromCache(getActivity(), userId, key, GroupResp.class);
            if (cache != null) {
                ts = cache.getTs();
                handleMembersResult(cache);
            }

            loadedFromCache = ContentQueries.Member.isManager(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());

            if (loadedFromCache) {
                ts = 0L;
            }

            requestMembers(ts != null ? ts : 0);
        }

        key = GroupManager.buildGroupFileKey(userId, "Member_Count", groupNumber, null);
        // A cached count is applied only when its code is 1, the same success test used for live
        // responses.
        UserStatisticsResp cache = Utility.getContentFromCache(getActivity(), userId, key, UserStatisticsResp.class);
        if (cache != null && cache.getCode() == 1) {
            updateMemberCounts(cache);
        }

        if (needMemberCount) {
            requestMemberCount();
        }
    }

    protected void requestMembers(long ts) {
        String userId = getCurrentUserId();
        String type;
        if ("5".equals(groupType)) {
            type = "school_members";
        } else {
            type = "group_members";
        }

        // The type "2" request takes no timestamp, so it always fetches the full set and returns
        // before the normal members request.
        if(showTeacher) {
            getGroupLogic().getMembersByUserType(groupNumber, Integer.valueOf("2").intValue(), getCurrentUserId(), new WeakRefResponseListener(this));
            return;
        }

        groupRequester.getGroupMembers(userId, groupType, groupNumber, type, true, ts, new WeakRefResponseListener(this));
    }

    protected void requestMemberCount() {
        String userId = getCurrentUserId();
        groupRequester.getMemberStatistics(userId, groupNumber, "Member_Count", true, new WeakRefResponseListener(this));
    }

    protected void handleMembersResponse(Response response) {
        GroupResp resp = (GroupResp) response.getData();
        // Only code 1 counts as success; anything else, including null data, is shown as a
        // response message and leaves the current members in place.
        if (resp != null && resp.getCode() == 1) {
            handleMembersResult(resp);
            return;
        }
        UIAction.showResponseMessage(this, getActivity(), response, 0);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after detach; the listener holds only a weak reference, and this
        // guard stops UI work on a detached fragment.
        if (!isAdded())
            return;

        Request r = response.getRequestInfo();
        int requestId = r.getRequestId();
        switch (requestId) {
            case 319:
                handleMembersResponse(response);
                break;
            case 286:
                UserStatisticsResp statisticsResp = (UserStatisticsResp) response.getData();
                // On failure the count row is hidden and cleared, but only if the count text view
                // exists.
                if (statisticsResp == null || statisticsResp.getCode() != 1) {
                    if (memberCountText == null) {
                        return;
                    }
                    unActiveContainer.setVisibility(View.GONE);
                    memberCountText.setText("");
                    return;
                }
                updateMemberCounts(statisticsResp);
                break;
            // Request id 268 is the one removeMembers passes to deleteMembers.
            case 268: {
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    break;
                }
                if (selectedIds != null)
                    selectedIds.clear();
                // The deleted ids are taken from the original request parameters, because the
                // response body does not carry them.
                GroupManager.IdsParams params = (GroupManager.IdsParams) r.getData();
                long[] ids = params.getIdArray();
                if (removedIds == null) {
                    removedIds = new ArrayList<Long>();
                }
                for (long id : ids) {
                    if (!removedIds.contains(id)) {
                        removedIds.add(id);
                    }
                }
                // Re-filters the current members against the new removedIds, so the rows disappear
                // before the server confirms.
                updateMembers(members);
                if (gridView != null) {
                    // Reapplying the same flags keeps delete mode on while the grid redraws
                    // without the removed tiles.
                    int f = gridView.getFlags();
                    gridView.setFlags(f);
                    gridView.refresh();
                }
                // 重新从服务器拉一次

                String userId = getCurrentUserId();
                String type;
                if ("5".equals(groupType)) {
                    type = "school_members";
                } else {
                    type = "group_members";
                }
                // Timestamp 0 forces a full fetch, so the list matches the server after a
                // deletion.
                groupRequester.getGroupMembers(userId, groupType, groupNumber, type, true, 0, new WeakRefResponseListener(this));


            }
            break;
            case 261: {
                // Read as GroupResp because handleMembersResponse below casts it the same way. A
                // GET_MEMBERS broadcast carrying the group number is sent only on success.
                BaseResp2 resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.school.action.GET_MEMBERS");
                    intent.putExtra("group_number", groupNumber);
                    GroupManager.sendLocalBroadcast(getActivity(), intent);
                }
                handleMembersResponse(response);
            }
            break;
            case 1045: {
                TimestampResp resp = (TimestampResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // The returned timestamp becomes the mid parameter of the un-active report
                    // page, which opens in a web view. A success with a null timestamp opens
                    // nothing.
                    Long mid = resp.getTs();
                    if (mid != null) {
                        String url = ApiUrls.formatApiUrl("/rest/group/report/unActive?userId=%1$s&mid=%2$s",
                                getCurrentUserId(), String.valueOf(mid));
                        Intent intent = ViewWebPage.createIntent(getActivity(), null, url);
                        startActivity(intent);
                    }
                    return;
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public boolean onGridItemClick(MemberGrid view, int position, int id, View target, Object data) {
        // Ids 0 and 1 are the add and delete tiles from GridItemViewFactory; id 1 sets bit 4,
        // which canDelete reads to show delete icons. Returning true marks the click as handled.
        if (id == 0) {
            openAddMembers();
        } else if (id == 1) {
            gridView.setFlags(gridView.getFlags() | 4);
        } else if (data instanceof GridItem) {
            GridItem gridItem = (GridItem) data;
            int clickType = gridItem.getClickType();
            if (clickType == 1) {
                gridView.clearFlag();
                openAddMembers();
            } else if (clickType == 2) {
                // Click type 2 toggles delete mode by flipping bit 4; clearFlag turns it off.
                int f = gridView.getFlags();
                if ((f & 4) != 0) {
                    gridView.clearFlag();
                } else {
                    gridView.setFlags(f | 4);
                }
            } else {

                int actionType = gridItem.getActionType();
                if (actionType == 1) {
                    gridView.clearFlag();
                    openGroupInfo();
                } else if (actionType == 2) {
                    gridView.clearFlag();
                    startActivity(NormalActivity.viewPersonInfo(getActivity(), getCurrentUserId(), groupNumber, null, false));
                } else {
                    // Action type 3 opens the class info screen but still returns false, like any
                    // other unhandled action type.
                    if (actionType == 3) {
                        gridView.clearFlag();
                        startActivity(NormalActivity.viewClassGroupInfo(getActivity(), groupNumber, groupId, groupName));
                    }
                    return false;
                }
            }
        } else if (data instanceof GroupRelationInfo) {
            onMemberClick(position, (GroupRelationInfo) data, target);
        } else {
            // A click on anything else, such as a blank padding cell, leaves delete mode.
            if ((gridView.getFlags() & 4) != 0) {
                gridView.clearFlag();
            }
            return false;
        }
        return true;
    }

    /**
     * 删除群成员
     *
     * @param ids 成员id
     */
    private void removeMembers(long[] ids) {
        // The loading dialog is closed in the 268 branch of handleResponse.
        groupRequester.deleteMembers(ids, groupNumber, 268, new WeakRefResponseListener(this));
        showLoadingRes(R.string.submitting_data, false);
    }

    protected void openGroupInfo() {
        // Types "12", "13" and "14" share a typed info screen, and "16" opens the client info
        // screen.
        if ("12".equals(groupType)
                || "13".equals(groupType)
                || "14".equals(groupType)
                ) {
            startActivity(NormalActivity.viewGroupInfoOfType(getActivity(), groupId, groupNumber, groupType));
        } else if ("16".equals(groupType)) {
            startActivity(NormalActivity.viewClientInfo(getActivity(), groupId, groupNumber));
        }  else {
            startActivity(NormalActivity.viewGroupInfo(getActivity(), groupId, groupNumber));
        }
    }


    /**
     * 处理成员列表结果
     */
    protected void handleMembersResult(GroupResp response) {
        if (response != null && response.getCode() == 1) {
            List<GroupRelationInfo> list = response.getRelations();
            // An empty result clears the display only when loadedFromCache is set. Otherwise the
            // current rows stay, which keeps cached rows from being wiped by an empty incremental
            // answer.
            if (list == null || list.isEmpty()) {
                if (loadedFromCache) {
                    updateMembers(new ArrayList<GroupRelationInfo>());
                }
                return;
            }

            // If no member matches showType, showList stays null and updateMembers clears the
            // display.
            if (showType != null) {
                List<GroupRelationInfo>  showList = null;
                for (GroupRelationInfo info : list) {
                    if (info != null) {
                        if (showType.equals(info.getUserType2())) {
                            if (showList == null)
                                showList = new ArrayList<GroupRelationInfo>();
                            showList.add(info);
                        }
                    }
                }
                updateMembers(showList);
            } else {
                // Copied because removeDeletedMembers and later clear calls change the list in
                // place, and the response object must not change.
                ArrayList<GroupRelationInfo> relations = new ArrayList<GroupRelationInfo>();
                relations.addAll(list);
                updateMembers(relations);
            }

        }
    }

    protected synchronized void onMemberClick(int position, GroupRelationInfo item, View target) {
        boolean selected = false;
        // Selection toggling happens only while the list is showing in select mode; all other
        // clicks open the member's profile.
        if (listView != null && listView.getVisibility() == View.VISIBLE && selectMode) {
            Long id = item.getId();
            if (id == null) return;
            if (selectedIds == null) {
                selectedIds = new ArrayList<Long>();
            }
            if (selectedIds.contains(id)) {
                // id is a Long object, so remove(Object) is called, not remove(int index).
                selectedIds.remove(id);
            } else {
                selected = true;
                selectedIds.add(id);
            }
            boolean update = false;
            Object tag = target.getTag();
            // When the clicked row's holder is known, its checkbox is set directly and the full
            // adapter redraw is skipped.
            if (tag instanceof GridItemViews.GroupMemberViewHolder) {
                ((GridItemViews.GroupMemberViewHolder) tag).checkBox.setChecked(selected);
                update = true;
            }
            if (listAdapter != null) {
                listAdapter.setSelectedIds(selectedIds);
                if (!update) {
                    // 更新选中
                    listAdapter.notifyDataSetChanged();
                }
            }
            return;
        }

        startActivity(NormalActivity.viewPersonInfo(getActivity(), item.getUserId2(), groupNumber, item.getName(), false));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img_btn) {
            UiUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();

        } else if (id == R.id.delete) {
            // The grid adapter tags each delete icon with its member, but only when a click
            // listener was set.
            GroupRelationInfo info = (GroupRelationInfo) view.getTag();
            if (info == null) return;
            final Long memberId = info.getId();
            if (memberId == null) return;
            // Stored so onDestroyView can dismiss it if it is still showing.
            deleteDialog = UIAction.createCustomDialog(getActivity());
            deleteDialog.setMessage(getString(R.string.group_members_delete_confirm_msg, StringUtils.emptyIfNull(info.getName())));
            deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    removeMembers(new long[]{memberId});
                }
            });
            deleteDialog.show();
        } else if (id == R.id.title_right_img_btn) {
            // Toggles between the two views, inflating the target lazily. Leaving the list hides
            // the keyboard; returning to it clears any search text, which triggers the search
            // callbacks.
            if (listViewContainer != null && listViewContainer.getVisibility() == View.VISIBLE) {
                initGridView();
                gridView.setVisibility(View.VISIBLE);
                if (listViewContainer != null) {
                    listViewContainer.setVisibility(View.GONE);
                }
                switchButton.setImageResource(R.drawable.ic_switch_to_list);
                UiUtils.hideSoftInput(getActivity(), getView());
            } else {
                initListView();
                listViewContainer.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.setVisibility(View.GONE);
                }
                switchButton.setImageResource(R.drawable.ic_switch_to_grid);
                if (searchEditText.length() > 0) {
                    searchEditText.setText("");
                }
            }

        } else if (id == R.id.title_right_btn) {
            // Ignores clicks when the button is not visible.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            openAddMembers();
        }
        else if (id == R.id.item) {
            // Header and footer rows built by the add*ItemView helpers carry this string tag.
            String obj = (String) view.getTag(R.id.tag_obj);
            if ("group_info".equals(obj)) {
                openGroupInfo();
            } else if ("my_info".equals(obj)) {
                startActivity(NormalActivity.viewPersonInfo(getActivity(), getCurrentUserId(), groupNumber, null, false));
            } else if ("add_members".equals(obj)) {
                openAddMembers();
            } else if ("class_group_info".equals(obj)) {
                startActivity(NormalActivity.viewClassGroupInfo(getActivity(), groupNumber, groupId, groupName));
            } else if ("client_contact".equals(obj)) {
                //跳转客户联系人
                startActivity(NormalActivity.viewClientContacts(getActivity(), groupId, groupNumber, groupName));
            } else if ("remove_members".equals(obj)) {
                ArrayList<String> ids = new ArrayList<String>();
                // The removal screen receives a list holding only the current user id.
                ids.add(getCurrentUserId());
                startActivity(NormalActivity.removeGroupMembers(getActivity(), groupId, groupNumber, groupName, true, groupType, ids));
            } else if ("un_sign_members".equals(obj)) {
                startActivity(NormalActivity.viewUnSignMembers(getActivity(), groupNumber, groupName, groupType));
            }
        } else if (id == R.id.tip_item) {
            startActivity(NormalActivity.viewUnSignMembers(getActivity(), groupNumber, groupName, groupType));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both checks wait until the fragment is back in front, for example after returning from
        // the add screen, and then close it.
        if (groupChanged) {
            finishSelf();
        } else if (memberAddedPending && !resultReceived) {
            finishSelf();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("group_id");
            groupNumber = args.getString("group_number");
            groupName =  args.getString("group_name");
            groupType = args.getString("group_type");
            defaultShow = args.getInt("default_show");
            args.getBoolean("from_detail");
            title = args.getString("title");
            args.getString("parent_id");
            parentGroupNumber = args.getString("parent_group_number");
            parentGroupName =  args.getString("parent_group_name");
            args.getString("parent_group_type");
            showType = args.getString("show_type");
            // Headers default to shown and the teacher-only mode defaults to off when the
            // arguments omit them.
            showHeader = args.getBoolean("show_header", true);
            showTeacher = args.getBoolean("show_teacher", false);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Receivers registered in onActivityCreated are unregistered here, and each field is
        // nulled so a repeated call does nothing.
        if (addPersonReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), addPersonReceiver);
            addPersonReceiver = null;
        }
        if (groupExitReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), groupExitReceiver);
            groupExitReceiver = null;
        }
        if (groupNameReceiver != null) {
            GroupManager.unregisterLocalReceiver(getActivity(), groupNameReceiver);
            groupNameReceiver = null;
        }

        if (refreshReceiver != null) {
            refreshReceiver.unregister();
            refreshReceiver = null;
        }

        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) deleteDialog.dismiss();
            deleteDialog = null;
        }

        // Clears the shared lists in place; the adapters hold the same list objects, so they also
        // empty.
        if (members != null) members.clear();
        if (gridMembers != null) gridMembers.clear();
        if (listMembers != null) listMembers.clear();
        if (removedIds != null) removedIds.clear();
        if (selectedIds != null) selectedIds.clear();
        if(gridItems != null)gridItems.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Code 1 comes from the normal add screen and passes its result on to the caller.
        // resultReceived is set so onResume does not close the fragment for the pending add.
        switch (requestCode) {
            case 1:
                finishWithResult(data);
                resultReceived = true;
                return;
            // Code 2 comes from the parent-group picker; the fragment stays open and forces a full
            // refetch with timestamp 0.
            case 2: {
                String type = "5".equals(groupType) ?
                        "school_members" : "group_members";
                // 强制刷新列表
                groupRequester.getGroupMembers(getCurrentUserId(), groupType, groupNumber, type, true, 0, new WeakRefResponseListener(this));
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The keyboard closes as soon as the user starts dragging the list.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && searchEditText != null) {
            UiUtils.hideSoftInputFromToken(getActivity(), searchEditText.getWindowToken());
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public synchronized void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItemAtPosition accounts for header rows, which were added as non-selectable.
        onMemberClick(position, (GroupRelationInfo) adapterView.getItemAtPosition(position), view);
        afterItemClick();
    }

    protected void afterItemClick() {
    }

    /**
     * Each helper wraps the inflated row in a LinearLayout. The inner view that is returned can be
     * set to GONE while the list keeps the wrapper row; the row is added as non-selectable and its
     * click reaches onClick through the string tag.
     */
    protected View addListItemView(LayoutInflater inflater, int imageId, CharSequence name, String tag) {
        LinearLayout v = new LinearLayout(getActivity());
        View p = inflater.inflate(R.layout.group_member_list_item, v, false);
        ImageView icon = (ImageView) p.findViewById(R.id.icon);
        icon.setImageResource(imageId);
        TextView title = (TextView) p.findViewById(R.id.name);
        title.setText(name);
        View checkBox = p.findViewById(R.id.checkbox);
        // The member checkbox from the reused layout is hidden on these action rows.
        checkBox.setVisibility(View.GONE);
        p.setTag(R.id.tag_obj, tag);
        v.addView(p);
        p.setOnClickListener(this);
        listView.addHeaderView(v, null, false);
        return p;
    }

    protected View addHeaderItemView(LayoutInflater inflater, int imageId, CharSequence name, String tag) {
        LinearLayout v = new LinearLayout(getActivity());
        View p = inflater.inflate(R.layout.group_member_header_item, v, false);
        ImageView icon = (ImageView) p.findViewById(R.id.icon);
        icon.setImageResource(imageId);
        TextView title = (TextView) p.findViewById(R.id.title);
        title.setText(name);
        p.setTag(R.id.tag_obj, tag);
        v.addView(p);
        p.setOnClickListener(this);
        listView.addHeaderView(v, null, false);
        return p;
    }

    protected View addFooterItemView(LayoutInflater inflater, int imageId, CharSequence name, String tag) {
        LinearLayout v = new LinearLayout(getActivity());
        View p = inflater.inflate(R.layout.group_member_header_item, v, false);
        ImageView icon = (ImageView) p.findViewById(R.id.icon);
        icon.setImageResource(imageId);
        TextView title = (TextView) p.findViewById(R.id.title);
        title.setText(name);
        p.setTag(R.id.tag_obj, tag);
        v.addView(p);
        p.setOnClickListener(this);
        listView.addFooterView(v, null, false);
        return p;
    }

    @Override
    public void onMeasured(MembersGridView v) {
        // Runs once: the listener removes itself after the first measure that has items. The
        // column count comes from the platform on API 11 and later, then from the custom
        // attribute, then falls back to 4.
        if (gridAdapter == null || v.getCount() < 1) return;
        v.setOnMeasureListener(null);
        int numColumns = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            numColumns = v.getNumColumns();
        }
        // 取自定义属性
        if (numColumns < 1) {
            numColumns = v.getNumOfColumns();
        }
        // 默认4列
        if (numColumns < 1) {
            numColumns = 4;
            gridView.setNumColumns(4);
        }
        // getCount pads head items by this column count, so the grid is refreshed to pick up the
        // new total.
        gridAdapter.setColumns(numColumns);
        gridView.refresh();
    }

    /**
     * A head tile description: clickType 1 and 2 mean add and toggle-delete, and otherwise
     * actionType selects the screen to open in onGridItemClick.
     */
    protected class GridItem {
        private int iconRes;
        private String title;
        private int clickType;
        private int actionType;

        public int getIconRes() {
            return iconRes;
        }

        public int getActionType() {
            return actionType;
        }

        public String getTitle() {
            return title;
        }

        public int getClickType() {
            return clickType;
        }
    }

    public static class GridItemViewFactory extends IconItemFactory {

        @Override
        protected int getIconRes(int type) {
            switch (type) {
                case 0:
                    return R.drawable.ic_grid_add;
                case 1:
                    return R.drawable.ic_grid_del_normal;
                default:
                    // Only types 0 and 1 exist; any other type is a programming error and throws.
                    throw new IllegalArgumentException();
            }
        }

        @Override
        protected int getLayoutRes(int type) {
            return R.layout.grid_item_del;
        }

        @Override
        protected int getDefaultIconRes() {
            return 0;
        }
    }

    /**
     * Lays out head tiles first, padded to whole rows, then members. headCount is recalculated
     * inside getCount, so getItem and getItemView depend on getCount running first.
     */
    public class GroupMembersGridAdapter extends FlaggedBaseAdapter {
        private LayoutInflater inflater;
        private List<GroupRelationInfo> members;
        private int columns;
        private View.OnClickListener clickListener;
        private String selfNumber;

        private int headCount;
        private List<GridItem> headItems;

        public GroupMembersGridAdapter(Context context, String selfNumber) {
            this.inflater = LayoutInflater.from(context);
            this.selfNumber = selfNumber;
        }

        public void setHeadItems(List<GridItem> headItems) {
            this.headItems = headItems;
        }

        public void setMembers(List<GroupRelationInfo> members) {
            this.members = members;
        }

        protected LayoutInflater getInflater() {
            return inflater;
        }

        @Override
        public int getCount() {
            int ret = members != null ? members.size() : 0;
            // With no members, exactly the head items are shown, with no padding.
            if (ret < 1 && headItems != null) {
                headCount = headItems.size();
                return headCount;
            }
            if (headItems != null && !headItems.isEmpty()) {
                if (columns > 0) {
                    // 按行补齐
                    headCount = (int) Math.ceil(headItems.size() * 1.0f / columns) * columns;
                    ret += headCount;
                }
            }
            return ret;
        }

        public class GridItemHolder {
            public ImageView iconView;
            public TextView nameView;
            public ImageView deleteView;
        }

        @Override
        public Object getItem(int position) {
            // With 5 head items and headCount 8, positions 0–4 are head items, 5–7 are blank
            // padding (null), and position 8 maps to members index 0.
            if (headCount > 0 && position < headItems.size()) {
                return headItems.get(position);
            }
            if (position >= headCount) {
                return members.get(position - headCount);
            }
            return null;
        }

        public void setColumns(int columns) {
            this.columns = columns;
        }

        public void setOnDeleteClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        protected int getDeleteIconRes() {
            return R.drawable.ic_grid_item_delete;
        }

        protected boolean canDelete(String userId) {
            return (getFlags() & 4) != 0 && !StringUtils.equals(userId, selfNumber);
        }

        @Override
        public View getItemView(View view, LayoutInflater inflater, ViewGroup parent, int postion) {
            GridItemHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.members_grid_item_del, parent, false);
                holder = new GridItemHolder();
                view.setTag(holder);

                holder.iconView = (ImageView) view.findViewById(R.id.icon);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.deleteView = (ImageView) view.findViewById(R.id.delete);
                if (holder.deleteView != null) {
                    holder.deleteView.setImageResource(getDeleteIconRes());
                    if (clickListener != null) {
                        holder.deleteView.setOnClickListener(clickListener);
                    }
                }
            } else {
                holder = (GridItemHolder) view.getTag();
            }
            if (headCount > 0 && postion < headCount) {
                GridItem item = null;
                if (postion < headItems.size()) {
                    item = headItems.get(postion);
                    // A pending avatar load is cancelled before a fixed icon is set, so a recycled
                    // cell does not later show an old avatar.
                    ImageLoaderUtils.cancelDisplayTask(holder.iconView);
                    holder.iconView.setImageResource(item.getIconRes());
                    holder.nameView.setText(StringUtils.emptyIfNull(item.getTitle()));

                } else {
                    ImageLoaderUtils.cancelDisplayTask(holder.iconView);
                    holder.iconView.setImageResource(R.drawable.transparent);
                    holder.nameView.setText("");
                }
                // Head and padding cells never show the delete icon.
                if (holder.deleteView != null) holder.deleteView.setVisibility(View.GONE);
            } else {
                GroupRelationInfo info = (GroupRelationInfo) getItem(postion);
                if (info != null) {
                    holder.nameView.setText(StringUtils.emptyIfNull(info.getName()));
                    ImageLoaderUtils.displayAvatar(holder.iconView, info.getAvatar());
                    if (holder.deleteView != null) {
                        if (clickListener != null) {
                            holder.deleteView.setTag(info);
                        }
                        // The delete icon shows only in delete mode, and never on the current
                        // user's own tile.
                        if (canDelete(info.getUserId())) {
                            holder.deleteView.setVisibility(View.VISIBLE);
                        } else {
                            holder.deleteView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.nameView.setText("");
                    ImageLoaderUtils.cancelDisplayTask(holder.iconView);
                    // A null member, such as a blank cell past headCount, gets the default avatar
                    // and no delete icon.
                    holder.iconView.setImageResource(R.drawable.ic_avatar_def_2);
                    if (holder.deleteView != null) holder.deleteView.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Renders a mixed list where GroupRelationInfo items are member rows and any other item is a
     * section title. It also tracks select-mode checkboxes by member id.
     */
    public static class GroupMembersListAdapter extends SectionListAdapter {

        private boolean selectMode;
        private ArrayList<Long> selectedIds;
        private LayoutInflater inflater;
        private String currentNumber;
        private Context context;

        public GroupMembersListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        public void setCurrentNumber(String currentNumber) {
            this.currentNumber = currentNumber;
        }

        public void setSelectMode(boolean selectMode) {
            this.selectMode = selectMode;
        }

        public boolean isSelectMode() {
            return selectMode;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            // Any item that is not a member, such as the String label inserted by updateMembers,
            // is drawn as a section title.
            return item instanceof GroupRelationInfo ? 1
                    : 0;
        }

        public void setSelectedIds(ArrayList<Long> selectedIds) {
            // The previous list is cleared only when a different list replaces it; the fragment
            // passes its own selectedIds, so in that case nothing is cleared.
            if (this.selectedIds != null && this.selectedIds != selectedIds)
                this.selectedIds.clear();
            this.selectedIds = selectedIds;
        }

        protected void bindMemberView(GroupRelationInfo item, GridItemViews.GroupMemberViewHolder holder) {
            if (item != null) {
                ImageLoader.loadAvatar(context, item.getAvatar(), holder.icon);
                holder.name.setText(StringUtils.emptyIfNull(item.getName()));
                String userType = item.getUserType();
                String studentNo = item.getStudentNo();
                // For user types "4" and "2", the student number is shown when present, otherwise
                // the mobile number.
                if("4".equals(userType) || "2".equals(userType)) {
                    holder.mobileNum.setText(StringUtils.isEmpty(studentNo) ? StringUtils.emptyIfNull(item.getMobile()) : studentNo);
                } else {
                    holder.mobileNum.setText(StringUtils.emptyIfNull(item.getMobile()));
                }
                // Type "1" users show their job; all others show their subject.
                holder.subjects.setText(StringUtils.emptyIfNull("1".equals(item.getUserType()) ? item.getJob() : item.getSubject()));
                holder.headTeacher.setVisibility(StringUtils.valueEquals(String.valueOf(Constants.EnableState.enabled), item.getIsHeadteacher()) ? View.VISIBLE : View.GONE);
            }else {
                holder.icon.setImageResource(R.drawable.ic_avatar_def_2);
                holder.name.setText("");
                holder.subjects.setText("");
                holder.mobileNum.setText("");
                holder.headTeacher.setVisibility(View.GONE);
            }
            updateCheckBox(item, holder);
        }

        @Override
        public View createView(int position, View view, ViewGroup container, int viewType) {
            switch (viewType) {
                case 0: {
                    GridItemViews.SectionViewHolder holder;
                    if (view == null) {
                        view = inflater.inflate(R.layout.list_section_item, container, false);
                        holder = new GridItemViews.SectionViewHolder();
                        view.setTag(holder);
                        holder.bindView(view);
                    } else {
                        holder = (GridItemViews.SectionViewHolder) view.getTag();
                    }
                    holder.titleView.setText(String.valueOf(getItem(position)));
                    break;
                }
                case 1:
                    GridItemViews.GroupMemberViewHolder holder;
                    if (null == view) {
                        view = inflater.inflate(R.layout.group_member_list_item, container, false);
                        holder = new GridItemViews.GroupMemberViewHolder();
                        view.setTag(holder);
                        holder.bindView(view);

                        holder.icon = (ImageView) view.findViewById(R.id.icon);
                        holder.name = (TextView) view.findViewById(R.id.name);
                        holder.subjects = (TextView) view.findViewById(R.id.subjects);
                        holder.mobileNum = (TextView) view.findViewById(R.id.mobile_num);
                        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                        holder.headTeacher = (TextView) view.findViewById(R.id.head_teacher);
                    } else {
                        holder = (GridItemViews.GroupMemberViewHolder) view.getTag();
                    }
                    GroupRelationInfo item = (GroupRelationInfo) getItem(position);
                    bindMemberView(item, holder);
                    break;
            }

            return view;
        }

        protected void updateCheckBox(GroupRelationInfo item, GridItemViews.GroupMemberViewHolder holder) {
            // INVISIBLE for the current user keeps the checkbox space so that row lines up with
            // the others, but the user cannot be selected.
            if (!selectMode || item == null || item.getId() == null) {
                holder.checkBox.setVisibility(View.GONE);
            } else if (StringUtils.equals(currentNumber, item.getUserId())) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setChecked(selectedIds != null && selectedIds.contains(item.getId()));
                holder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected boolean isSelectable(int position, int viewType) {
            // Section rows are never clickable. Outside select mode every member row is; in select
            // mode every member row except the current user is.
            if (viewType == 1) {
                if (!selectMode) {
                    return true;
                }
                GroupRelationInfo item = (GroupRelationInfo) getItem(position);
                if (item != null) {
                    return !StringUtils.equals(currentNumber, item.getUserId());
                }
            }
            return false;
        }

        @Override
        protected int getItemBackground(int position, boolean isSelected) {
            // Selected rows use the highlight background.
            return isSelected ? R.drawable.bg_notify_list_item : R.drawable.bg_pref_item_divider_none;
        }
    }

    @Override
    public void onSearchTextChanged(SearchBar searchBar, String text) {
        ArrayList mFiltered = null;
        // Filters a copy, so listMembers is kept for onSearchCleared. Section labels are always
        // dropped. A member stays if its name, pinyin or subject contains the query ignoring case,
        // or its mobile contains it as typed; for example "li" matches the name "Li Ming".
        if (listMembers != null && !listMembers.isEmpty()) {
            mFiltered = new ArrayList();
            mFiltered.addAll(listMembers);
            Iterator iterator = mFiltered.iterator();
            String charText = text.toUpperCase();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (!(o instanceof GroupRelationInfo)) {
                    iterator.remove();
                    continue;
                }
                GroupRelationInfo g = (GroupRelationInfo) o;
                String name = g.getName();
                String mobile = g.getMobile();
                String job = g.getSubject();
                String pinyin = g.getPinyin();
                if (name != null && name.toUpperCase().contains(charText)) {
                    continue;
                } else if (pinyin != null && pinyin.toUpperCase().contains(charText)) {
                    continue;
                } else if (mobile != null && mobile.contains(charText)) {
                    continue;
                } else if (job != null && job.toUpperCase().contains(charText)) {
                    continue;
                }
                iterator.remove();
            }
        }
        // When there were no rows, mFiltered is null and the adapter is given null.
        if (listAdapter != null) {
            listAdapter.setItems(mFiltered);
            listAdapter.notifyDataSetChanged();
        }
        if (filteredMembers != null && filteredMembers != mFiltered)
            filteredMembers.clear();
        filteredMembers = mFiltered;

        // 搜索到了,隐藏侧边索引
        if (listViewContainer.getVisibility() == View.VISIBLE) {
            sectionIndexer.setVisibility(View.GONE);
        }

        // Every header and footer action row is hidden while results are shown.
        if (classInfoView != null) {
            classInfoView.setVisibility(View.GONE);
        }
        if (clientContactView != null) {
            clientContactView.setVisibility(View.GONE);
        }
        if (memberHeaderView != null) memberHeaderView.setVisibility(View.GONE);
        if (addMembersView != null) addMembersView.setVisibility(View.GONE);
        if (unActiveContainer != null) {
            unActiveContainer.setVisibility(View.GONE);
        }
        if (sectionHeaderView != null) {
            sectionHeaderView.setVisibility(View.GONE);
        }
        if (removeMembersView != null) {
            removeMembersView.setVisibility(View.GONE);
        }
        if (unSignMembersView != null) {
            unSignMembersView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSearchCleared(SearchBar searchBar) {
        // 取消搜索
        if (listAdapter != null) {
            // Restores the full list, including any section labels the filter removed.
            listAdapter.setItems(listMembers);
            listAdapter.notifyDataSetChanged();
        }

        // The letter indexer returns only in role-sort mode with the list visible.
        if (listViewContainer.getVisibility() == View.VISIBLE && isRoleSort()) {
            sectionIndexer.setVisibility(View.VISIBLE);
        } else {
            sectionIndexer.setVisibility(View.GONE);
        }

        if (classInfoView != null) {
            classInfoView.setVisibility(View.VISIBLE);
        }
        if (clientContactView != null) {
            clientContactView.setVisibility(View.VISIBLE);
        }
        if (sectionHeaderView != null) {
            sectionHeaderView.setVisibility(View.VISIBLE);
        }
        if (memberHeaderView != null) memberHeaderView.setVisibility(View.VISIBLE);

        // Uses the same TO_B rule as updateActionsVisibility, so clearing a search does not reveal
        // a row that rule hides.
        if (addMembersView != null && (AppConfig.version != Versions.TO_B || "1".equals(userRole))) {
            addMembersView.setVisibility(View.VISIBLE);
        }
        if (unActiveContainer != null) {
            unActiveContainer.setVisibility(View.VISIBLE);
        }
        if (removeMembersView != null) {
            removeMembersView.setVisibility(View.VISIBLE);
        }
        // The un-signed row returns only when there are un-active members.
        if (unSignMembersView != null && unActiveCount > 0) {
            unSignMembersView.setVisibility(View.VISIBLE);
        }
    }

    private void updateMemberCounts(UserStatisticsResp response) {
        UserStatisticsResp.UserStatistics stats = response.getUserStatistics();
        if (stats != null) {
            Integer unActive = stats.getUnActiveCount();
            // A missing count is treated as 0, which hides the un-signed row and gives the add row
            // the no-divider background.
            unActiveCount = (unActive == null) ? 0 : unActive;

            if (unActiveCount > 0) {
                if (unSignCountText != null && unActiveCount > 0) {
                    unSignCountText.setText(getString(R.string.group_un_active_count_fmt, unActiveCount));
                }
                if (addMembersView != null) {
                    UIAction.setBackgroundResourceKeepPadding(addMembersView, R.drawable.bg_notify_list_item);
                }

            } else {
                if (unSignMembersView != null) {
                    unSignMembersView.setVisibility(View.GONE);
                }
                if (addMembersView != null) {
                    UIAction.setBackgroundResourceKeepPadding(addMembersView, R.drawable.bg_pref_item_divider_none);
                }
            }
        }

        // The summary text views may be absent; in that case only the header rows above are
        // updated.
        if (memberCountText == null) {
            return;
        }
        if (stats == null) {
            unActiveContainer.setVisibility(View.GONE);
            memberCountText.setText("");
            return;
        }

        Integer mcount = stats.getUserCount();
        Integer un = stats.getUnActiveCount();

        StringBuilder sb = new StringBuilder();
        // Group type "2" joins the teacher, student and parent counts, skipping counts of zero or
        // less, then removes the last character of the joined text. Other types show only the
        // total.
        if ("2".equals(groupType)) {
            Integer parentCount = stats.getParentCount();
            Integer studentCount = stats.getStudentCount();
            if (mcount != null && mcount > 0) {
                sb.append(getString(R.string.group_teacher_count_fmt, mcount));
            }
            if (studentCount != null && studentCount > 0) {
                sb.append(getString(R.string.group_student_count_fmt, studentCount));
            }
            if (parentCount != null && parentCount > 0) {
                sb.append(getString(R.string.group_parent_count_fmt, parentCount));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } else {
            if (mcount != null && mcount > 0) {
                sb.append(getString(R.string.group_person_count_fmt, mcount));
            }
        }

        // With un-active members, the row becomes clickable and opens the un-signed list.
        // Otherwise the count text is stretched and centred and the un-active parts are hidden.
        if (un != null && un > 0) {
            unActiveText.setText(getString(R.string.group_un_active_count_fmt, un));
            memberCountText.setGravity(Gravity.LEFT);
            unActiveContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(NormalActivity.viewUnSignMembers(getActivity(), groupNumber, groupName, groupType));
                }
            });
            unActiveArrow.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            unActiveText.setText("");
            unActiveText.setVisibility(View.GONE);
            memberCountText.setLayoutParams(lp);
            memberCountText.setGravity(Gravity.CENTER);
            unActiveContainer.setVisibility(View.GONE);
            unActiveArrow.setVisibility(View.GONE);
        }

        // The container is visible when there is either count text or a non-zero un-active count.
        if (sb.length() > 0 || (un != null && un != 0)) {
            unActiveContainer.setVisibility(View.VISIBLE);
            memberCountText.setText(sb.toString());
        } else {
            unActiveContainer.setVisibility(View.GONE);
        }
    }

    private class AddPersonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            // Any member change triggers a full refetch with timestamp 0, plus a count refresh
            // when counts are in use.
            requestMembers(0);
            if (needMemberCount) {
                requestMemberCount();
            }
            if ("cn.soldalix.school.action.ADD_PERSON".equals(intent.getAction())) {
                memberAddedPending = true;
            }
        }
    }

    private class GroupNameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            if (!isAdded()) {
                return;
            }
            // Only renames of this group are handled. The title update is posted to the UI thread,
            // and isAdded is checked again because the fragment may detach before the post runs.
            String num = intent.getStringExtra("group_number");
            if (StringUtils.equals(num, groupNumber)) {
                groupName = intent.getStringExtra("group_name");
                switchButton.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            updateTitle(groupName);
                        }
                    }
                });
            }
        }
    }

    private class GroupNumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String num = intent.getStringExtra("group_number");
            // Only marks the change; onResume closes the fragment, so it is not closed from inside
            // the broadcast.
            if (StringUtils.equals(num, groupNumber)) {
                groupChanged = true;
            }
        }
    }

}
