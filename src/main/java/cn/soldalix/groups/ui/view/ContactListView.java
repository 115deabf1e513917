/*
 * Shows a group's members in a ListView, or, for organization groups, a list of sub-groups, and
 * adds clickable header and footer rows that open related screens. The host fragment calls
 * setupContacts or reconfigure. These build the rows from local group data, show members read from
 * a cache file, then ask GroupManager for fresh data. Replies reach onResponse through
 * WeakRefResponseListener and are reposted to the view's Handler. handleResponse then routes them
 * by request id to setMembers, setSchoolData, applyStatistics or a screen launch. Local broadcast
 * receivers reload members or set exit flags that the host applies through refreshIfNeeded, and
 * release unregisters them.
 */
package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import campus.arch.org.adapter.OrgGroupListAdapter;
import campus.arch.org.ui.UnAuthMembersFragment;
import cn.soldalix.architecture.comm.BaseViewInfoFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.OrgArchListDetailFragment;
import cn.soldalix.architecture.comm.RemoveBelongSchoolFragment;
import cn.soldalix.architecture.comm.ViewAssociationInfoFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.TimestampResp;
import cn.soldalix.groups.logic.transport.data.UserStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.GroupMembersFragment;
import cn.soldalix.groups.ui.fragment.GroupSettingFragment;
import cn.soldalix.groups.ui.fragment.PhaseMembersListFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.userselect.fragment.UserListFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.ListSectionIndexer;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.SectionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示联系人列表(成员列表)。
 */
public class ContactListView extends RelativeLayout implements AdapterView.OnItemClickListener,
        View.OnClickListener, Response.ResponseListener, Handler.Callback {

    /**
     * 成员列表
     */
    public List<GroupRelationInfo> members;

    /**
     * 显示成员列表的适配器
     */
    private GroupMembersFragment.GroupMembersListAdapter memAdapter;

    /**
     * 显示成员列表
     */
    private ListView membersList;

    /**
     * 组织架构列表适配器
     */
    private OrgGroupListAdapter managerAvatarsBar;

    /**
     * 页脚，扩展使用
     */
    private LinearLayout footerContainer;

    /**
     * Created lazily by showEmptyView and added as a child of this layout; it stays null until an
     * organization request fails. reconfigure and applyGroupData hide it again.
     */
    private View emptyView;

    /**
     * 页头
     */
    private LinearLayout headerContainer;

    /**
     * 成员加载器
     */
    private GroupManager memberLoader;

    /**
     * 群，班级号
     */
    private String groupNumber;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 未激活人数标题
     */
    protected TextView unsignTitle;

    /**
     * 添加成员按钮
     */
    protected View addMembersButton;

    /**
     * 未激活列表入口
     */
    protected View unsignView;

    /**
     * 未激活的人数
     */
    protected int activeCount;

    /**
     * Bound to the Looper of the thread that constructs the view, with this view as callback.
     * Responses posted by onResponse are therefore handled in handleMessage on that thread.
     */
    @SuppressWarnings("deprecation")
    private Handler handler = new Handler(this);

    /**
     * 所属Fragment
     */
    private BaseFragment2 parentFragment;

    /**
     * 分组类型
     */
    private String groupType;

    /**
     * 组ID
     */
    private String groupId;

    /**
     * 组名称
     */
    private String groupName;

    /**
     * 客户ID
     */
    private String clientId;

    /**
     * 客户名称
     */
    private String clientName;

    /**
     * 显示模式，1：标准模式
     */
    public int viewMode = 1;

    /**
     * 是否是教育组织的根
     */
    private boolean isSchoolRoot;

    /**
     * Local row for the organization, loaded by loadSchoolMembers. setSchoolData does nothing
     * while it is null, and its OType decides isSchoolRoot.
     */
    private GroupInfo2 schoolInfo;

    /**
     * Content URI used to look the group up by number in setupContacts, reconfigure and
     * loadSchoolMembers.
     */
    private Uri groupUri;

    /**
     * Ids of members removed by a successful request 268. removeRemovedMembers filters them out of
     * every later list, so they stay hidden even if a following list still contains them. Created
     * on first use and emptied by release.
     */
    private ArrayList<Long> removedIds;

    /**
     * Current user's member type in this group, refreshed by updateAddMembersVisibility. The value
     * "1" unlocks the add and remove rows and the unsigned-members entry in applyGroupInfo.
     */
    private String memberRole;

    /**
     * Set by ExitGroupReceiver when an exit broadcast names this group number. refreshIfNeeded
     * then finishes the host fragment.
     */
    private boolean exitFlag;

    /**
     * Set when an ADD_PERSON broadcast arrives. Unless membersChanged is also set, refreshIfNeeded
     * finishes the host fragment.
     */
    private boolean addPersonFlag;

    /**
     * Set only when request 4097 returns RESULT_OK with data. It stops refreshIfNeeded from
     * closing the host after an ADD_PERSON broadcast.
     */
    private boolean membersChanged;

    /**
     * Set in applyGroupInfo from the message flag when the group status is not "g" and the
     * role/type check passes. When true, member loads, refresh broadcasts and applyGroupData are
     * each followed by a member count request.
     */
    private boolean autoRefresh;

    /**
     * Letter index bar used for the standard (viewMode 1) list.
     */
    private SectionIndexerView sectionIndexer1;

    /**
     * Teacher/student index bar used for the other view modes. After setMembers at most one of the
     * two bars is visible.
     */
    private SectionIndexerView sectionIndexer2;

    /**
     * Organization key passed to reconfigure. It is used as the cache key for the school member
     * list and is passed to the graduate, unauthorized, association, course and remove-belong
     * screens.
     */
    private String schoolKey;

    /**
     * Holds the result of ContentQueries.Member.isManager for the current user. When true,
     * setAdapterAndRefrsh fetches from timestamp 0, and setMembers(GroupResp) turns an empty
     * relation list into an empty list instead of keeping the current members.
     */
    private boolean hasCachedMembers;

    /**
     * 排好序的成员列表
     */
    private List sectionedMembers;

    /**
     * Section indexer handed to both index views in onFinishInflate. setMembers replaces this
     * reference with each newly built indexer.
     */
    private ListSectionIndexer indexerHelper;

    /**
     * 获取成员适配器
     *
     * @return 成员适配器
     */
    private GroupMembersFragment.GroupMembersListAdapter getMemAdapter() {
        // Created once and reused. setAdapterAndRefrsh then reads the field directly, so this call
        // must come before the field is used there.
        if (memAdapter == null) {
            memAdapter = new GroupMembersFragment.GroupMembersListAdapter(getContext());
        }
        return memAdapter;
    }

    /**
     * 获取信息适配器
     *
     * @return 信息适配器
     */
    private OrgGroupListAdapter getInfoAdapter() {
        // Created once with selection turned off. setSchoolData swaps the list over to this
        // adapter, which replaces the member adapter on screen.
        if (managerAvatarsBar == null) {
            managerAvatarsBar = new OrgGroupListAdapter(getContext());
            managerAvatarsBar.setSelectable(false);
        }
        return managerAvatarsBar;
    }

    /**
     * The constructors only pass through to RelativeLayout. membersList and both index views are
     * looked up in onFinishInflate, so the view must be inflated from a layout containing those
     * ids before any other method runs.
     */
    public ContactListView(Context context) {
        super(context);
    }

    public ContactListView(Context context, AttributeSet set) {
        super(context, set);
    }

    public ContactListView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    public ContactListView(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化页脚
     */
    private void resetFooter() {
        // When ViewUtil reports the footer visible, it is detached from the list and emptied so
        // new rows start fresh. addFooterView reattaches it when the first row arrives.
        if (ViewUtil.isVisible(footerContainer)) {
            membersList.removeFooterView(footerContainer);
            footerContainer.removeAllViews();
        }
        // Built once and kept. It uses AbsListView layout params because it lives inside the
        // ListView as a footer.
        if (footerContainer == null) {
            footerContainer = new LinearLayout(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            footerContainer.setLayoutParams(params);
            footerContainer.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * 初始化页头
     */
    private void resetHeader() {
        // Built once and kept, like the footer container.
        if (headerContainer == null) {
            headerContainer = new LinearLayout(getContext());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            headerContainer.setLayoutParams(params);
            headerContainer.setOrientation(LinearLayout.VERTICAL);
        }
        // Any existing header is taken to be this container. It is removed and emptied, then added
        // back, so the list holds it exactly once and it starts empty.
        if (membersList.getHeaderViewsCount() > 0) {
            membersList.removeHeaderView(headerContainer);
            headerContainer.removeAllViews();
        }
        // Added as not selectable, so the header area produces no item click. Its rows handle taps
        // through onClick instead.
        membersList.addHeaderView(headerContainer, null, false);
    }

    /**
     * 注册接受者
     */
    private void registerReceivers() {
        // The previous receiver is unregistered before a new one is made. Repeated setup calls
        // therefore never leave two receivers, each triggering its own reload.
        if (exitReceiver != null) {
            GroupManager.unregisterLocalReceiver(getContext(), exitReceiver);
        }
        exitReceiver = new ExitGroupReceiver();
        GroupManager.registerLocalReceiver(getContext(), exitReceiver, getExitIntentFilter());

        if (refreshReceiver != null) {
            GroupManager.unregisterLocalReceiver(getContext(), refreshReceiver);
        }
        refreshReceiver = new RefreshMembersReceiver();
        GroupManager.registerLocalReceiver(getContext(), refreshReceiver, getRefreshMembersIntentFilter());
    }

    /**
     * 删除页头中的所有项
     */
    private void clearHeader() {
        // Empties the rows but leaves the container attached to the list.
        if (ViewUtil.isVisible(headerContainer)) {
            headerContainer.removeAllViews();
        }
    }

    /**
     * 设置适配器，读取缓冲数据，并刷新
     *
     * @param userId 用户ID
     */
    private void setAdapterAndRefrsh(String userId) {
        // 创建并设置适配
        getMemAdapter();
        // Puts the member adapter back on the list, replacing the organization adapter that
        // setSchoolData may have set.
        membersList.setAdapter(memAdapter);

        // With an empty cache file name there is no cache read and no network load; only the
        // receivers are registered.
        String cacheFileName = getCacheFileName();
        if (!StringUtils.isEmpty(cacheFileName)) {
            // 读取缓冲数据
            Long ts = null;
            // The cached response is shown at once through setMembers, and its ts is kept for an
            // incremental fetch.
            GroupResp object = Utility.getContentFromCache(getContext(), userId, cacheFileName, GroupResp.class);
            if (object != null) {
                ts = object.getTs();
                setMembers(object);
            }

            // 为true时全量获取，否则按缓存的时间戳获取
            hasCachedMembers = ContentQueries.Member.isManager(getContext(), groupNumber, userId, userId);
            // A manager always fetches from 0, which means a full list. A non-manager whose cache
            // has ts 1200 fetches from 1200. Without a cache or a ts, the fetch starts from 0.
            long timestamp = hasCachedMembers ? 0 : ts == null ? 0 : ts;

            // 加载成员列表
            loadMembers(timestamp);
        }

        // 注册接受者
        registerReceivers();
    }

    /**
     * 设置组织架构数据
     *
     * @param data 组织架构数据
     */
    private void setSchoolData(GroupResp data) {
        // A response that arrives before loadSchoolMembers has filled schoolInfo is dropped here.
        if (schoolInfo == null) {
            return;
        }

        String oType = schoolInfo.getOType();
        // isSchoolRoot is true only when OType is exactly the string "100000".
        isSchoolRoot = !StringUtils.isEmpty(oType) && String.valueOf(100000).equals(oType);
        // 使用分组adapter
        OrgGroupListAdapter infoAdapter = getInfoAdapter();
        // 如果是根，设置机构ID
        if (isSchoolRoot) {
            // The global education id follows the last organization shown: its parent id for a
            // root, cleared otherwise.
            UserInfo.getInstance().setEducationId(schoolInfo.getPId());
        } else {
            // 否则，清空机构
            UserInfo.getInstance().setEducationId(null);
        }

        // 毕业的班级
        int graduatedCount = NullDefaults.integerOrZero(data.getGraduatedCount());
        List<GroupInfo> datas = data.getDatas();
        List<GroupInfo> groups = data.getGroups();
        List<GroupInfo> classes = data.getClasses();

        List<GroupInfo> adds = new ArrayList<GroupInfo>();
        // Order of the result: each data item, then its children (marked rootType 3), then a blank
        // GroupInfo separator, then the groups.
        fillGroupList(isSchoolRoot, datas, groups, adds);

        // Classes are added after their own blank separator only when the class list is non-empty.
        // A positive graduated count with no classes adds nothing.
        if (graduatedCount > 0 || Utility.isCollectionNotEmpty(classes)) {
            if (classes != null && !classes.isEmpty()) {
                adds.add(new GroupInfo());
                adds.addAll(classes);
            }
        }

        String type = schoolInfo.getType();
        // 是否是管理员
        boolean isManager = false;
        // Without a parent fragment or a group number the user is treated as a non-manager.
        if (parentFragment != null && !StringUtils.isEmpty(groupNumber)) {
            isManager = ContentQueries.Member.isManager(parentFragment.getActivity(), groupNumber, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
        }
        // 学校类型且是管理员时
        if ("5".equals(type) && isManager) {
            UserInfo.getInstance().resetSuperManager();
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // resetFooter and resetHeader detach and empty the old containers, and clearHeader empties
        // the header that resetHeader just re-added. The new rows then start from nothing: two
        // header rows plus a separator, and for a root also a footer separator and the
        // remove-belong row.
        if (isManager) {
            resetFooter();
            resetHeader();
            clearHeader();
            addItemView(inflater, R.drawable.ico_group_create, R.string.main_left_menu_act_add_group, "tag_add_cls_group");
            addItemView(inflater, R.drawable.ico_group_apply, R.string.group_auth, "type_un_auth_list");
            addSectionItem(true);

            if (isSchoolRoot) {
                addSectionItem(false);
                addFooterItem(inflater, R.drawable.ic_grid_del_normal, R.string.remove_belong, "remove_belong");
            }
        }

        // 管理员且不是根时，显示更多
        if (isManager && CommUtils.isTypeFive(groupType) && !isSchoolRoot) {
            addSectionItem(false);
            addFooterItem(inflater, R.drawable.ic_tab_association, R.string.association, "association");
            addFooterItem(inflater, R.drawable.ic_tab_course, R.string.course_title, "course");
            addFooterItem(inflater, R.drawable.graduate_class, R.string.graduate_class_title, "graduate");
        }

        // From here the list shows organization rows. The member adapter returns only when
        // setAdapterAndRefrsh runs again.
        membersList.setAdapter(infoAdapter);
        infoAdapter.setItems(adds);
    }

    /**
     * 更新邀请成员的可见性
     */
    protected void updateAddMembersVisibility() {
        String userId = this.userId;
        // The role is re-read on every call, so applyGroupInfo, which runs after this in
        // setupContacts, sees the current value.
        memberRole = ContentQueries.Member.queryType(getContext(), groupNumber, userId, userId);

        // 是否是管理员
        if (memberRole != null
                && addMembersButton != null
                && Versions.TO_B == AppConfig.version
                && !"1".equals(memberRole)) {
            addMembersButton.setVisibility(View.GONE);
        }
    }

    /**
     * 获取缓冲文件的名称
     *
     * @return 缓冲文件的名称
     */
    protected String getCacheFileName() {
        // Group type "5" uses the "school_members" segment and every other type uses
        // "group_members", the same option type that loadMembers passes to fetchMembers.
        return GroupManager.buildGroupFileKey(userId, "5".equals(groupType) ? "school_members" : "group_members", groupNumber, null);
    }

    /**
     * 获取退出群的接收者参数
     *
     * @return 退出群的接收者参数
     */
    protected IntentFilter getExitIntentFilter() {
        // 退出群的消息
        final IntentFilter filter = new IntentFilter();
        // Both actions go to ExitGroupReceiver, which reacts only when the intent's group_number
        // equals this view's group.
        filter.addAction("cn.soldalix.school.action.EXIT_GROUP");
        filter.addAction("cn.soldalix.school.action.EXIT_CLIENT");
        return filter;
    }

    /**
     * 获取刷新成员的接收者参数
     *
     * @return 刷新成员的接收者参数
     */
    protected IntentFilter getRefreshMembersIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        // All four actions trigger the same full reload in RefreshMembersReceiver; only ADD_PERSON
        // also sets addPersonFlag.
        filter.addAction("cn.soldalix.school.action.ADD_PERSON");
        filter.addAction("cn.soldalix.school.action.DELETE_PERSON");
        filter.addAction("cn.soldalix.school.action.EDIT_PERSON_INFO");
        filter.addAction("cn.soldalix.school.action.MODIFY_MOBILE");
        return filter;
    }

    /**
     * 获取分段索引视图对应的资源ID
     *
     * @return 分段索引视图对应的资源ID
     */
    protected int getSectionIndexResourceId() {
        // Types "2", "12", "13", "14", "6" and "5" get the class index drawable and all others the
        // default one. It is read in onFinishInflate, before setupContacts sets groupType, so at
        // that point groupType is null and the default drawable is returned.
        return ("2".equals(groupType)
                || "12".equals(groupType)
                || "13".equals(groupType)
                || "14".equals(groupType)
                || "6".equals(groupType)
                || "5".equals(groupType))
                ? R.drawable.section_indexer_class
                : R.drawable.section_indexer;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean handleMessage(Message msg) {
        // Each message's obj is the Response posted by onResponse; the what value is not looked
        // at.
        handleResponse((Response) msg.obj);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Header and footer rows with id item go to handleItemAction, which reads the row's tag. A
        // view with id text opens message search for this group with search scope 0.
        int id = v.getId();
        if (id == R.id.item) {
            handleItemAction(v);
        } else if (id == R.id.text) {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
            options.setSearchScope(0);
            options.setGroupName(groupName);
            getContext().startActivity(SearchMessage.createIntent(getContext(), options));
        }
    }

    @Override
    protected void onFinishInflate() {
        // Wires the list's item clicks to onItemClick before the index views are attached to it.
        super.onFinishInflate();
        membersList = (ListView) findViewById(R.id.list);
        membersList.setOnItemClickListener(this);

        // Created before the index views so that both start with the same indexer until setMembers
        // builds real ones.
        if (indexerHelper == null) {
            indexerHelper = new ListSectionIndexer(false);
        }

        // 普通的部分索引view
        sectionIndexer1 = UIAction.setIndexer(this, R.id.section_indexer, getSectionIndexResourceId(), SectionIndexerView.TYPE_LETTER, indexerHelper, membersList);
        // 教育组织的部分索引view
        sectionIndexer2 = UIAction.setIndexer(this, R.id.teacher_student_indexer, R.drawable.tearcher_student, SectionIndexerView.TYPE_TEACHER_STUDENT, indexerHelper, membersList);

    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are handled by type. GroupInfo rows come from the organization adapter and
        // GroupRelationInfo rows from the member adapter; String title rows do nothing. Once
        // headers exist, getAdapter returns the list's wrapping adapter, so the same position
        // lines up in openGroupItem.
        final ListAdapter adapter = membersList.getAdapter();
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof GroupInfo) {
            openGroupItem(position, adapter);
        } else if (obj instanceof GroupRelationInfo) {
            GroupRelationInfo o = (GroupRelationInfo) parent.getItemAtPosition(position);
            if (o != null) {
                Fragment parentFragment = this.parentFragment;
                if (parentFragment != null) {
                    // Opens the member page by getUserId2, not getUserId, together with this group
                    // number.
                    parentFragment.startActivity(NormalActivity.createMemberIntent(getContext(),
                            o.getUserId2(), groupNumber, o.getName(), false));
                }
            }
        }
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public void onResponse(Response response) {
        // Replies for a detached host are dropped. Otherwise they are reposted to the handler so
        // handleResponse runs on the view's thread.
        if (!parentFragment.isAdded()) {
            return;
        }
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    /**
     * 根据返回数据设置成员
     *
     * @param object 成员数据
     */
    protected void setMembers(GroupResp object) {
        // Responses whose code is not 1 leave the current members unchanged.
        if (object == null
                || object.getCode() != 1) {
            return;
        }
        List<GroupRelationInfo> relations = object.getRelations();
        // With no relations, a manager's list is cleared, while for other users the current list
        // is kept.
        if (relations == null || relations.isEmpty()) {
            if (hasCachedMembers) {
                // 如果没有成员，清空列表
                setMembers(new ArrayList<GroupRelationInfo>());
            }
            return;
        }
        // The relations are copied into a new list, so the later removeAll and clear calls on
        // members never touch the response's own list.
        ArrayList<GroupRelationInfo> relationList = new ArrayList<GroupRelationInfo>();
        relationList.addAll(relations);
        setMembers(relationList);
    }

    /**
     * 设置列表滚动的监听器
     *
     * @param listener 监听器
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        membersList.setOnScrollListener(listener);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Does nothing unless the host fragment is still added, so it has to run while the
        // fragment is attached.
        Fragment parentFragment = this.parentFragment;
        if (parentFragment == null || !parentFragment.isAdded()) {
            return;
        }
        if (refreshReceiver != null) {
            GroupManager.unregisterLocalReceiver(getContext(), refreshReceiver);
            refreshReceiver = null;
        }
        if (exitReceiver != null) {
            GroupManager.unregisterLocalReceiver(getContext(), exitReceiver);
            exitReceiver = null;
        }
        if (members != null) {
            members.clear();
        }
        if (sectionedMembers != null) {
            sectionedMembers.clear();
        }
        if (removedIds != null) {
            removedIds.clear();
        }
    }

    /**
     * 根据条件刷新
     */
    public void refreshIfNeeded() {
        // Must be called by the host, because the receivers only set flags and never finish
        // anything themselves.
        Fragment parentFragment = this.parentFragment;
        if (parentFragment == null || !parentFragment.isAdded()) {
            return;
        }
        // Exit takes priority and finishes the host regardless of the other flags.
        if (exitFlag) {
            this.parentFragment.finishSelf();
            return;
        }
        // After an ADD_PERSON broadcast the host is finished, unless request 4097 came back with a
        // change first.
        if (addPersonFlag && !membersChanged) {
            this.parentFragment.finishSelf();
        }
    }

    /**
     * 是否是第一页
     */
    protected boolean isFirstPage() {
        // Mode 1 is the standard letter-indexed list; every other value takes the teacher/student
        // layout in setMembers.
        return viewMode == 1;
    }

    /**
     * 请求成员数量
     */
    protected void requestMemberCount() {
        // Uses the same "Member_Count" key that applyGroupData reads from cache. memberLoader must
        // already exist, which loadMembers or loadSchoolMembers ensure.
        memberLoader.queryMemberCount(userId, groupNumber, "Member_Count", true
                , new WeakRefResponseListener(this));
    }

    /**
     * 加载成员列表
     *
     * @param timestamp 时间戳
     */
    protected void loadMembers(long timestamp) {
        // The option type mirrors getCacheFileName, and the loader is created on first use.
        String userId = this.userId;
        String optionType = "group_members";
        if ("5".equals(groupType)) {
            optionType = "school_members";
        }
        if (memberLoader == null) {
            memberLoader = new GroupManager(getContext());
        }
        memberLoader.fetchMembers(userId, groupType, groupNumber, optionType, true, timestamp,
                new WeakRefResponseListener(this));
    }

    /**
     * 排好序的成员列表
     *
     * @param data 原始成员列表
     * @return 排好序的成员列表
     */
    protected List prioritizeMarked(List<GroupRelationInfo> data) {
        // Stable split: members whose isHeadteacher equals the enabled-state string move to the
        // front, and the order inside each part is kept. Example: [A, B(head), C] becomes [B, A,
        // C]. The result is always a new list and data must not be null.
        List result = new ArrayList();
        List others = new ArrayList();
        String target = String.valueOf(Constants.EnableState.enabled);
        for (GroupRelationInfo info : data) {
            if (StringUtils.isSameValue(target, info.getIsHeadteacher())) {
                result.add(info);
            } else {
                others.add(info);
            }
        }

        if (!others.isEmpty()) {
            result.addAll(others);
        }
        return result;
    }

    /**
     * 删除已删除的成员
     *
     * @param relations 成员列表
     * @return 删除已删除的成员后的成员列表
     */
    protected List<GroupRelationInfo> removeRemovedMembers(List<GroupRelationInfo> relations) {
        // Edits the given list in place and returns it; null or empty input comes back unchanged.
        if (relations == null || relations.isEmpty()) {
            return relations;
        }
        List<GroupRelationInfo> removedInfos = new ArrayList<GroupRelationInfo>();
        // Example: removedIds [7] and relation ids [5, 7, 9] leave [5, 9]. Members with a null id
        // are always kept.
        for (GroupRelationInfo info : relations) {
            // 删除已删除的成员
            if (removedIds != null && info.getId() != null && removedIds.contains(info.getId())) {
                removedInfos.add(info);
            }
        }
        if (!removedInfos.isEmpty()) {
            relations.removeAll(removedInfos);
        }
        return relations;
    }

    /**
     * 设置成员
     *
     * @param relations 成员列表
     */
    protected void setMembers(List<GroupRelationInfo> relations) {
        // The removed-member filter runs first, so every path below sees the list without them.
        relations = removeRemovedMembers(relations);
        List result = null;
        ListSectionIndexer indexer = null;
        if (isFirstPage()) {
            if (relations == null || relations.isEmpty()) {
                // 如果无成员，则不处理
            } else {
                int size = relations.size();
                // The relations are copied so that sorting reorders the copy, not the list stored
                // in members.
                result = new ArrayList(size);
                result.addAll(relations);

                SortKeyBuilder sortKeyProvider = new SortKeyBuilder();
                MemberOrderComparator cmp = new MemberOrderComparator(sortKeyProvider);
                // With priority on, the sort key builder gives user type "2" the key "01". That
                // sorts before letters ("10…") and others ("30…") and puts them in the "*"
                // section, while the comparator's own priority flag stays off here.
                sortKeyProvider.setPriorityEnabled(CommUtils.isTypeTwo(groupType));
                Collections.sort(result, cmp);

                if (CommUtils.isTypeTwo(groupType)) {
                    // For type-two groups the head-teacher rows are then moved to the very top of
                    // the sorted list.
                    result = prioritizeMarked(result);
                }

                // Sections are built from the final order with the same key builder, so section
                // keys agree with the sort.
                indexer = SectionHelper.build(result, sortKeyProvider, new MemberSectionKeyProvider(), new SectionLabelProvider(), false);
                sectionIndexer1.setVisibility(View.VISIBLE);
                sectionIndexer2.setVisibility(View.GONE);
            }
        } else if (isFirstPage()) {
            result = relations;
        } else {
            // In non-standard mode the list becomes [teacher title, teacher rows, student title,
            // students]. Items are typed as Object, so titles are Strings mixed in with members.
            if (Utility.isCollectionNotEmpty(relations)) {
                int size = relations.size();
                List<GroupRelationInfo> others = new ArrayList<GroupRelationInfo>(size);
                others.addAll(relations);

                SortKeyBuilder sortKeyProvider = new SortKeyBuilder();
                MemberOrderComparator cmp = new MemberOrderComparator(sortKeyProvider);
                // Here the comparator's own priority is on, so type "2" members sort first even
                // though the key builder's priority stays off.
                cmp.setPriorityEnabled(true);
                Collections.sort(others, cmp);

                others = prioritizeMarked(others);
                result = others;

                List<GroupRelationInfo> studentNos =
                        Utility.separateContacts(others);

                // The teachers are counted before any title is inserted. Example: with
                // teacherCount 3 the teacher title sits at 0, teachers at 1–3, the student title
                // at 4 (teacherCount+1) and students from 5 (teacherCount+2).
                int teacherCount = Utility.countTypeTwoRelations(result);
                result.add(0, MGApp.getInstance().getString(R.string.group_members_teacher));
                if (Utility.isCollectionNotEmpty(studentNos)) {
                    result.add(teacherCount + 1, MGApp.getInstance().getString(R.string.user_base_info_student));
                    result.addAll(teacherCount + 2, studentNos);
                }

                sectionIndexer1.setVisibility(View.GONE);
                sectionIndexer2.setVisibility(View.VISIBLE);

                // A fresh indexer marks "!" at the teacher title and "~" at the student title,
                // matching the positions above.
                indexer = new ListSectionIndexer(false);
                indexer.addSection("!", 0);
                if (Utility.isCollectionNotEmpty(studentNos)) {
                    indexer.addSection("~", teacherCount + 1);
                }
            }
        }

        // The old lists are cleared only when they are different objects. setViewMode passes
        // this.members itself, and clearing it would wipe the very input being shown.
        if (this.members != null && this.members != relations) {
            this.members.clear();
        }
        if (this.sectionedMembers != null && this.sectionedMembers != result) {
            this.sectionedMembers.clear();
        }
        this.members = relations;
        this.sectionedMembers = result;
        // The adapter receives the sectioned list, whose String titles applyStatistics later
        // rewrites in place.
        if (memAdapter != null) {
            memAdapter.setItems(result);
            memAdapter.notifyDataSetChanged();
        }

        // The new indexer goes to whichever bar is visible. When no indexer was built, as with an
        // empty standard list, both bars are hidden.
        if (indexer != null) {
            indexerHelper = indexer;
            if (sectionIndexer1 != null
                    && sectionIndexer1.getVisibility() == View.VISIBLE) {
                sectionIndexer1.setSectionIndexer(indexer);
            } else if (sectionIndexer2 != null
                    && sectionIndexer2.getVisibility() == View.VISIBLE) {
                sectionIndexer2.setSectionIndexer(indexer);
            }
        } else {
            if (sectionIndexer1 != null) {
                sectionIndexer1.setVisibility(View.GONE);
            }
            if (sectionIndexer2 != null) {
                sectionIndexer2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 打开添加成员的界面
     */
    protected void openAddMembers() {
        // Type "16" with a client id opens client selection (request 4098). Otherwise a non-null
        // groupId opens group selection (request 4097). Current members' user ids are passed as a
        // filter, or null when there are none, and with neither condition nothing opens.
        if ("16".equals(groupType)
                && !StringUtils.isEmpty(clientId)) {
            // 跳转到选择组或个人添加成员的页面
            ArrayList<String> filterUsers = null;
            if (members != null && !members.isEmpty()) {
                filterUsers = new ArrayList<String>();
                for (GroupRelationInfo r : members) {
                    filterUsers.add(r.getUserId());
                }
            }
            parentFragment.startActivityForResult(NormalActivity.
                    createSelectIntent(getContext(), clientId, clientName, null, filterUsers, groupNumber), 4098);
        } else if (groupId != null) {
            ArrayList<String> filterUsers = null;
            if (members != null && !members.isEmpty()) {
                filterUsers = new ArrayList<String>();
                for (GroupRelationInfo r : members) {
                    filterUsers.add(r.getUserId());
                }
            }
            parentFragment.startActivityForResult(NormalActivity.createGroupSelectIntent(getContext(), groupId, groupNumber, groupName, groupType, filterUsers), 4097);
        }
    }

    /**
     * 设置显示模式
     *
     * @param viewMode 显示模式 1：标准模式
     */
    public void setViewMode(int viewMode) {
        // The stored members are rebuilt in the new mode. Passing this.members is allowed because
        // setMembers never clears the list it was given.
        this.viewMode = viewMode;
        if (Utility.isCollectionNotEmpty(this.members)) {
            setMembers(this.members);
        }
    }

    /**
     * 处理项目事件
     *
     * @param v 产生事件的View
     */
    private void handleItemAction(View v) {
        // Tags are the strings set by addItemView and addFooterItem; an unknown tag does nothing.
        String tag = (String) v.getTag(R.id.tag_obj);
        if ("add_members".equals(tag)) {
            openAddMembers();
        } else if ("class_group_info".equals(tag)) {
            parentFragment.startActivity(NormalActivity.createGroupInfoIntent(getContext(), groupNumber, groupId, groupName));
        } else if ("client_contact".equals(tag)) {
            parentFragment.startActivity(NormalActivity.createClientContactIntent(getContext(), groupId, groupNumber, groupName));
        } else if ("remove_members".equals(tag)) {
            final ArrayList<String> userIds = new ArrayList<String>();
            // The remove screen gets a list holding only the current user's id.
            userIds.add(userId);
            parentFragment.startActivity(NormalActivity.createRemoveMembersIntent(getContext(), groupId, groupNumber, groupName, true, groupType, userIds));
        } else if ("un_sign_members".equals(tag)) {
            parentFragment.startActivity(NormalActivity.createUnSignMembersIntent(getContext(), groupNumber, groupName, groupType));
        } else if ("tag_add_cls_group".equals(tag)) {
            parentFragment.startActivity(NormalActivity.createAddGroupIntent(getContext()));
        } else if ("type_un_auth_list".equals(tag)) {
            // A root organization opens the unauthorized-members list, while any other
            // organization opens group settings, both with schoolKey.
            if (isSchoolRoot) {
                parentFragment.startActivity(UnAuthMembersFragment.createIntent(getContext(), schoolKey));
            } else {
                parentFragment.startActivity(GroupSettingFragment.createIntent(getContext(), schoolKey));
            }
        } else if ("tag_seat".equals(tag)) {
            // Both user-list entries configure filters, hide the footer and pass the user's type
            // as the single-select title. The seat entry also turns selection off, and the
            // student-number entry hides the header instead.
            UserSelectOption.Builder builder = UserSelectOption.Builder.create().
                    setTarget(groupNumber, groupType, groupName, groupId, getContext().getResources().getString(R.string.seat_table), groupName);
            UserSelectOption.Builder builder1 = builder.
                    addUserTypeFilter().
                    addGroupTypeFilter().
                    addSubjectFilter().
                    setShowFooter(false).
                    setEnableSelect(false);
            builder1.setSingleSelectWithTitle(true, ContentQueries.Member.queryUserType(getContext(), groupNumber, userId, userId));
            getContext().startActivity(UserListFragment.newIntent(getContext(), builder.build()));
        } else if ("tag_stu_no".equals(tag)) {
            UserSelectOption.Builder builder = UserSelectOption.Builder.create().
                    setTarget(groupNumber, groupType, groupName, groupId, getContext().getResources().getString(R.string.student_number), groupName);
            UserSelectOption.Builder builder1 = builder.
                    addUserTypeFilter().
                    addGroupTypeFilter().
                    addSubjectFilter().
                    setShowFooter(false).
                    setShowHeader(false);
            builder1.setSingleSelectWithTitle(true, ContentQueries.Member.queryUserType(getContext(), groupNumber, userId, userId));
            getContext().startActivity(UserListFragment.newIntent(getContext(), builder.build()));
        } else if ("graduate".equals(tag)) {
            // Without a parent id in GroupSession the graduate screen is not opened, the same rule
            // as in openGroupItem.
            if (StringUtils.isEmpty(GroupSession.getParentId())) {
                return;
            }
            parentFragment.startActivity(NormalActivity.createGraduateIntent(getContext(), schoolKey));
        } else {
            if ("association".equals(tag)) {
                String oType = schoolInfo == null ? null : schoolInfo.getOType();
                Intent intent = BaseViewInfoFragment.createIntent(getContext(), schoolKey, groupNumber, oType, groupType, ViewAssociationInfoFragment.class);
                // The association and course entries open the same screen and differ only in
                // category_type, "2" or "23".
                intent.putExtra("category_type", "2");
                parentFragment.startActivity(intent);

            } else if ("course".equals(tag)) {
                String oType = schoolInfo == null ? null : schoolInfo.getOType();
                Intent intent = BaseViewInfoFragment.createIntent(getContext(), schoolKey, groupNumber, oType, groupType, ViewAssociationInfoFragment.class);
                intent.putExtra("category_type", "23");
                parentFragment.startActivity(intent);

            } else if ("remove_belong".equals(tag)) {
                // Whatever the result code, the callback refetches the school's basic info once
                // the remove-belong screen returns.
                parentFragment.startActivityWithCallback(RemoveBelongSchoolFragment.createIntent(getContext(), groupNumber, schoolKey), 4105, new BaseFragment2.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        memberLoader.fetchBasicInfo(userId, "school_basic_info", schoolKey, true, new WeakRefResponseListener(ContactListView.this));

                    }
                });
            }
        }
    }

    /**
     * 应用统计信息
     *
     * @param resp 统计信息
     */
    private void applyStatistics(UserStatisticsResp resp) {
        // A response without statistics changes nothing, including the titles.
        UserStatisticsResp.UserStatistics statistics = resp.getUserStatistics();
        if (statistics == null) {
            return;
        }

        // A null un-active count is treated as 0. A positive count fills the unsigned title; zero
        // hides the unsigned entry and gives the add button a background without a divider.
        activeCount = statistics.getUnActiveCount() == null ? 0 : statistics.getUnActiveCount();
        if (activeCount > 0) {
            if (unsignTitle != null && activeCount > 0) {
                unsignTitle.setText(getContext().getString(R.string.group_un_active_count_fmt, activeCount));
            }
            if (addMembersButton != null) {
                UIAction.setBackgroundResourceKeepPadding(addMembersButton, R.drawable.bg_notify_list_item);
            }
        } else {
            // 没有未激活的人，隐藏未激活列表入口
            if (unsignView != null) {
                unsignView.setVisibility(View.GONE);
            }
            if (addMembersButton != null) {
                UIAction.setBackgroundResourceKeepPadding(addMembersButton, R.drawable.bg_pref_item_divider_none);
            }
        }

        Integer userCount = statistics.getUserCount();
        Integer unActiveCount = statistics.getUnActiveCount();


        final StringBuilder sb = new StringBuilder();
        // Only group type "2" rewrites the title rows inside the adapter items.
        if ("2".equals(groupType)) {
            final int teacherIndex = Utility.countTypeTwoRelations(memAdapter.getItems());
            if (memAdapter == null
                    || !Utility.isCollectionNotEmpty(memAdapter.getItems())) {
                if (userCount != null && userCount > 0) {
                    sb.append(getContext().getString(R.string.group_person_count_fmt, userCount));
                }

                if (sb.length() <= 0) {
                    // 无人数，不处理
                } else {
                    if (unActiveCount != null
                            && unActiveCount != 0) {
                        final List items = memAdapter == null ? null : memAdapter.getItems();
                        if (memAdapter != null
                                && Utility.isCollectionNotEmpty(items)
                                && items.get(0) instanceof String) {
                            items.set(0, sb.toString());
                        }
                    }
                }
            } else {
                final List items = memAdapter == null ? null : memAdapter.getItems();
                if (memAdapter != null
                        && Utility.isCollectionNotEmpty(items)) {

                    // Titles are replaced only where the slot holds a String. In the standard list
                    // the items are members, so nothing changes there.
                    if (items.get(0) instanceof String) {
                        items.set(0, getContext().getString(R.string.group_teacher_count_hint, userCount));
                    }

                    Integer studentCount = statistics.getStudentCount();
                    if (studentCount != null
                            && studentCount > 0) {
                        // The student title sits at teacherIndex + 1, the position setMembers gave
                        // it (teacherCount + 1). Example: 3 teachers put it at index 4.
                        int n = teacherIndex + 1;
                        if (n < items.size()
                                && items.get(n) instanceof String) {
                            items.set(n, getContext().getString(R.string.group_student_count_hint, studentCount));
                        }
                    }
                }
            }
            // Redraws after the items were edited in place, since setItems was not called.
            memAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加页脚项
     *
     * @param v 视图项
     */
    private void addFooterView(View v) {
        // The footer is attached on its first row only, when the list has no footer. Without a
        // footer container the row is dropped.
        if (footerContainer != null) {
            if (membersList.getFooterViewsCount() == 0) {
                membersList.addFooterView(footerContainer);
            }
            footerContainer.addView(v);
        }
    }

    /**
     * 增加页头项
     *
     * @param inflater    Layout 加载器
     * @param iconId      图标资源ID
     * @param titleId     标题资源ID
     * @param item        项的tag obj
     * @return 视图项
     */
    protected View addItemView(LayoutInflater inflater, int iconId, int titleId, String item) {
        // Inflated against the list for layout params but not attached; addHeaderItem places it.
        // The row is returned so callers can keep it, as with addMembersButton, or restyle it.
        View v = inflater.inflate(R.layout.praxis_rank_item, membersList, false);
        v.setBackgroundResource(R.drawable.bg_notify_list_item);
        ((ImageView) v.findViewById(R.id.icon)).setImageResource(iconId);
        ((TextView) v.findViewById(R.id.key)).setText(titleId);

        // onClick reads this tag to choose the action in handleItemAction.
        v.setTag(R.id.tag_obj, item);
        v.setOnClickListener(this);
        addHeaderItem(v);
        return v;
    }

    /**
     * 请求成功后的回调方法
     *
     * @param response 返回的请求
     */
    @SuppressWarnings("rawtypes")
    protected void handleResponse(Response response) {
        // Replies are ignored once the host is gone or detached, and each branch below is keyed by
        // the request id that issued the call.
        if (parentFragment == null) {
            return;
        }
        if (!parentFragment.isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // A successful removal records the removed ids from the request's own parameters,
            // hides them at once through setMembers, then requests the full list from timestamp 0.
            // A failure shows the response message.
            case 268:
                parentFragment.dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // 记录已删除成员的ID
                    long[] idArray = ((GroupManager.IdsParams) request.getData()).getIdArray();
                    if (removedIds == null) {
                        removedIds = new ArrayList<Long>();
                    }
                    // Ids already recorded are skipped, so the list holds no duplicates.
                    for (long id : idArray) {
                        if (!removedIds.contains(id)) {
                            removedIds.add(id);
                        }
                    }
                    setMembers(members);
                    String userId = this.userId;
                    String optionType = "group_members";
                    if ("5".equals(groupType)) {
                        optionType = "school_members";
                    }
                    // 请求服务器
                    memberLoader.fetchMembers(userId, groupType, groupNumber, optionType, true, 0,
                            new WeakRefResponseListener(ContactListView.this));
                } else {
                    UIAction.showResponseMessage(parentFragment, getContext(), response, 0);
                }
                break;
            // On success, a GET_MEMBERS local broadcast carries this group number to other
            // listeners. handleMemberResponse then either shows the members or reports the error.
            case 261:
                resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // 通知成员已更新
                    Intent intent = new Intent("cn.soldalix.school.action.GET_MEMBERS");
                    intent.putExtra("group_number", this.groupNumber);
                    GroupManager.sendLocalBroadcast(getContext(), intent);
                }
                handleMemberResponse(response);
                break;
            // Both organization requests share this branch. A failed reply shows the empty view,
            // and a successful one goes to setSchoolData.
            case 314:
            case 377: {
                resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    getInfoAdapter();
                    if (managerAvatarsBar != null) {
                        showEmptyView();
                        ViewUtil.show(emptyView);
                    }
                    return;
                }
                setSchoolData(resp);
                break;
            }
            // Answers the detail fetch started by openGroupItem when the group was not in the
            // local table. It dismisses the progress and opens the group detail with logo, view
            // type, parent id and org type.
            case 307: {
                if (parentFragment != null) {
                    parentFragment.dismissLoading();
                }
                resp = (GroupResp) response.getData();
                if (resp == null || resp.getCode() != 1 || resp.getGroup() == null) {
                    return;
                }
                GroupInfo data = resp.getGroup();
                Intent intent = NormalActivity.createGroupDetailIntent(getContext(), String.valueOf(data.getId()), data.getGroupId(), data.getName(), data.getType());
                if (!StringUtils.isEmpty(data.getLogo())) {
                    intent.putExtra("group_avatar", data.getLogo());
                }
                intent.putExtra("from_view_id", data.getViewType());
                intent.putExtra("parent_id", String.valueOf(data.getParentId()));
                intent.putExtra("grade_name", data.getOrgType());
                intent.putExtra("group_online", true);
                getContext().startActivity(intent);
                break;
            }
            // The returned ts is used as mid, together with the user id, to build the unActive
            // report URL, which is opened in a web page. A failure shows the response message.
            case 1045: {
                TimestampResp timestampResp = (TimestampResp) response.getData();
                if (timestampResp != null
                        && timestampResp.getCode() == 1) {
                    Long id = timestampResp.getTs();
                    if (id != null) {
                        String url = ApiUrls.formatApiUrl("/rest/group/report/unActive?userId=%1$s&mid=%2$s", this.userId, String.valueOf(id));
                        parentFragment.startActivity(ViewWebPage.createIntent(getContext(), null, url));
                    }
                } else {
                    UIAction.showResponseMessage(parentFragment, getContext(), response, 0);
                }
                break;
            }
            // Statistics are applied only when the code is 1.
            case 286: {
                UserStatisticsResp statisticsResp = (UserStatisticsResp) response.getData();
                if (statisticsResp == null
                        || statisticsResp.getCode() != 1) {
                    return;
                }
                applyStatistics(statisticsResp);
                break;
            }
        }
    }

    /**
     * 绑定视图
     *
     * @param parentFragment  父容器
     * @param groupId         组ID
     * @param groupType       组类型
     * @param groupName       组名称
     * @param groupNumber     组号
     * @param userId          用户ID
     * @param footerContainer 页脚
     * @param groupUri        组URI
     */
    public void setupContacts(BaseFragment2 parentFragment, String groupId, String groupType, String groupName, String groupNumber, String userId, View footerContainer, Uri groupUri) {
        // Fields are set first because every later step reads them. updateAddMembersVisibility
        // must run before applyGroupInfo, which depends on the memberRole it sets, and
        // setAdapterAndRefrsh runs last to show cached members and fetch.
        this.parentFragment = parentFragment;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupNumber = groupNumber;
        this.userId = userId;
        this.groupUri = groupUri;

        updateAddMembersVisibility();

        GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(parentFragment.getActivity(), groupUri, groupNumber, userId);
        if (groupInfo != null) {
            applyGroupInfo(groupInfo);
        }
        setAdapterAndRefrsh(userId);
    }

    /**
     * 配置新的视图信息
     *
     * @param parentFragment host fragment
     * @param groupId        分组ID
     * @param groupType      分组类型
     * @param groupName      分组名称
     * @param groupNumber    分组号
     * @param userId         用户ID
     * @param groupUri       组URI
     * @param schoolKey      教育组织key
     */
    public void reconfigure(BaseFragment2 parentFragment, String groupId, String groupType, String groupName, String groupNumber, String userId, Uri groupUri, String schoolKey) {
        // The same group number means the view already shows this group, so nothing is reloaded.
        if (StringUtils.isSameText(this.groupNumber, groupNumber)) {
            return;
        }

        this.parentFragment = parentFragment;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.groupNumber = groupNumber;
        this.userId = userId;
        this.groupUri = groupUri;

        if (ViewUtil.isVisible(emptyView)) {
            ViewUtil.hide(emptyView);
        }

        // Type-five groups load the organization list. Other groups load members, and a missing
        // local row still goes through applyGroupData with null, which skips only the header rows.
        if (CommUtils.isTypeFive(groupType)) {
            loadSchoolMembers(groupNumber, userId, schoolKey);
        } else {
            GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(getContext(), groupUri, this.groupNumber, this.userId);
            if (groupInfo != null) {
                int viewType = GroupSession.isManager() ? 1 : groupInfo.getIsAddressList();
                applyGroupData(groupInfo, viewType);
            } else {
                applyGroupData(null, 0);
            }
        }
    }

    /**
     * 应用分组信息
     *
     * @param groupInfo 分组信息
     * @param viewType  显示的类型
     */
    protected void applyGroupData(GroupInfo2 groupInfo, int viewType) {
        // Order: hide the empty view, reset the footer, show the letter bar, refresh the role,
        // show cached members and fetch, then build header rows and apply cached counts.
        if (ViewUtil.isVisible(emptyView)) {
            ViewUtil.hide(emptyView);
        }
        // 重置页脚
        resetFooter();
        // 显示部分index视图
        ViewUtil.setVisible(sectionIndexer1, true);
        // 更新添加成员的可见性
        updateAddMembersVisibility();
        // 设置成员适配器
        setAdapterAndRefrsh(userId);
        // 应用分组
        applyGroupInfo(groupInfo);
        // 读取缓存的人数
        String key = GroupManager.buildGroupFileKey(userId, "Member_Count",
                groupNumber, null);
        // Cached counts are applied before any request. A fresh count is requested only when
        // autoRefresh was set by applyGroupInfo.
        UserStatisticsResp content = Utility.getContentFromCache(getContext(), userId, key,
                UserStatisticsResp.class);
        if (content != null
                && content.getCode() == 1) {
            applyStatistics(content);
        }
        if (autoRefresh) {
            requestMemberCount();
        }
    }

    /**
     * 加载教育组织成员
     *
     * @param groupNumber 组号
     * @param userId      用户ID
     * @param schoolKey   教育组织key
     */
    private void loadSchoolMembers(String groupNumber, String userId, String schoolKey) {
        // schoolInfo must be set before setSchoolData, which does nothing without it.
        schoolInfo = GroupInfo2.findGroupByNumber(getContext(), groupUri, groupNumber, userId);
        this.schoolKey = schoolKey;
        // The cache key is built from schoolKey, not the group number, unlike the member cache.
        String key = GroupManager.buildGroupFileKey(this.userId, "school_member_list", null, this.schoolKey);
        GroupResp response = Utility.getContentFromCache(getContext(), this.userId, key, GroupResp.class);
        if (response != null
                && response.getCode() == 1) {
            setSchoolData(response);
        }
        if (memberLoader == null) {
            memberLoader = new GroupManager(getContext());
        }
        // The letter bar is hidden because this list shows groups, not members.
        ViewUtil.setVisible(sectionIndexer1, false);
        memberLoader.fetchSchoolMemberList(this.userId, "school_member_list", this.schoolKey, true, new WeakRefResponseListener(ContactListView.this));
    }

    @SuppressWarnings("rawtypes")
    private void openGroupItem(int position, ListAdapter adapter) {
        // The position indexes the list's own adapter, which includes the headers. Rows with an
        // empty type are ignored.
        final GroupInfo groupInfo = (GroupInfo) adapter.getItem(position);
        String type = groupInfo.getType();
        if (StringUtils.isEmpty(type)) {
            return;
        }
        if ("graduate".equals(type)) {
            if (StringUtils.isEmpty(GroupSession.getParentId())) {
                return;
            }
            parentFragment.startActivity(NormalActivity.createGraduateIntent(getContext(), schoolKey));
            return;
        } else if ("un_auth".equals(type)) {
            parentFragment.startActivity(GroupSettingFragment.createIntent(getContext(), schoolKey));
            return;
        }

        // Archive rows with children open their own screen before the group lookup below.
        if (tryOpenOrgArchive(groupInfo)) {
            return;
        }

        // A row with a group id opens its detail from the local table. When the group is not
        // stored locally, it fetches it as request 307 with a progress dialog. A row without a
        // group id opens the phase member list by school id and type.
        if (!StringUtils.isEmpty(groupInfo.getGroupId())) {
            String groupId = groupInfo.getGroupId();
            GroupInfo2 info = GroupInfo2.findGroupByNumber(getContext(), ContentUris2.GroupUris.CONTENT_URI, groupId, userId);
            if (info != null) {
                Intent intent = NormalActivity.createGroupDetailIntent(getContext(), info.getGroupId(), info.getNumber(), info.getName(), info.getType());
                if (!StringUtils.isEmpty(info.getLogo())) {
                    intent.putExtra("group_avatar", info.getLogo());
                }
                intent.putExtra("parent_id", info.getPId());
                intent.putExtra("from_view_id", info.getVType());
                intent.putExtra("grade_name", info.getOType());
                parentFragment.startActivity(intent);
            } else {
                if (parentFragment != null) {
                    parentFragment.showProgress(R.string.please_wait);
                }
                new GroupManager(getContext()).fetchGroupDetail(userId, groupId, 307, new WeakRefResponseListener(this));
            }
        } else {
            parentFragment.startActivity(PhaseMembersListFragment.createIntent(getContext(), String.valueOf(groupInfo.getSchoolId()), groupInfo.getType(), groupInfo.getName(), groupName));
        }
    }

    /**
     * 尝试打开归档
     *
     * @param groupInfo 分组
     * @return 如果打开，则返回true，否则false
     */
    private boolean tryOpenOrgArchive(GroupInfo groupInfo) {
        // rootType 3 is set by fillGroupList on child rows. Example: a child with childCount 2
        // opens the archive screen with the row serialized as JSON, and one with childCount 0 or
        // null is not handled here.
        Integer rootType = groupInfo.rootType;
        Integer childCount = groupInfo.childCount;
        // rootType 为 3，且有子节点的打开新的归档
        if (rootType != null
                && rootType == 3
                && childCount != null
                && childCount > 0) {
            getContext().startActivity(OrgArchListDetailFragment.createIntent(getContext(), JsonUtils.getGson().toJson(groupInfo)));
            return true;
        }
        return false;
    }


    /**
     * 添加页脚项
     *
     * @param inflater Layout 加载器
     * @param iconId   图标资源ID
     * @param titleId  标题资源ID
     * @param item     项的tag obj
     * @return 视图项
     */
    protected View addFooterItem(LayoutInflater inflater, int iconId, int titleId, String item) {
        // Same row layout as addItemView, but the arrow is hidden and the row goes into the
        // footer.
        View v = inflater.inflate(R.layout.praxis_rank_item, footerContainer, false);
        v.setBackgroundResource(R.drawable.bg_notify_list_item);
        ((ImageView) v.findViewById(R.id.icon)).setImageResource(iconId);
        ((TextView) v.findViewById(R.id.key)).setText(titleId);
        v.findViewById(R.id.arrow).setVisibility(View.GONE);

        v.setTag(R.id.tag_obj, item);
        v.setOnClickListener(this);
        addFooterView(v);
        return v;
    }

    /**
     * 添加分隔条
     *
     * @param isHeader 是否放置在页头
     * @return 分隔条
     */
    public View addSectionItem(boolean isHeader) {
        // Inflated against the header or footer container to match it, then added through the same
        // path as other rows.
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View v = inflater.inflate(R.layout.list_section_item, isHeader ? headerContainer : footerContainer, false);
        if (isHeader) {
            addHeaderItem(v);
        } else {
            addFooterView(v);
        }
        return v;
    }

    /**
     * 应用分组数据。
     *
     * @param groupInfo group info
     */
    protected void applyGroupInfo(GroupInfo2 groupInfo) {
        // A null group adds no rows and leaves the header untouched.
        if (groupInfo == null) {
            return;
        }
        // autoRefresh follows the message flag only for groups whose status is not "g", and then
        // only for role "1" or for types other than "2" and "18".
        if (!"g".equals(groupInfo.getStatus())
                && ("1".equals(memberRole)
                || (!"2".equals(groupType) && !"18".equals(groupType)))) {
            autoRefresh = !CommUtils.isMessageFlagOff();
        }

        // resetHeader re-adds an empty header, so the rows below replace any rows from an earlier
        // call.
        resetHeader();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // 是否可以邀请
        int invite = groupInfo.getIsInvite();
        // Role "1", a super manager, or an enabled edu-manager always sees the add row. Otherwise
        // it needs invite 1, a status other than "g" and a type other than "18".
        if ("1".equals(memberRole)
                || UserInfo.getInstance().superManager
                || UserPreferences.isEduManagerEnabled(getContext(), userId)
                || (1 == invite && !"g".equals(groupInfo.getStatus())
                && !"18".equals(groupType))) {
            addMembersButton = addItemView(inflater, R.drawable.ic_group_members_list_add,
                    "16".equals(groupType) ? R.string.group_members_add_client_members : R.string.group_members_add_members, "add_members");
        }
        if ("16".equals(groupType)) {
            addItemView(inflater, R.drawable.ico_group, R.string.crm_client_info_contacts, "client_contact");
        }
        if ("2".equals(groupType)
                || "1".equals(groupType)) {
            addItemView(inflater, R.drawable.ic_group_members_list_information, R.string.group_heaher_view, "class_group_info");
        }
        if (CommUtils.isTypeTwo(groupType)) {
            addItemView(inflater, R.drawable.ico_stu_no, R.string.student_number, "tag_stu_no");
            // The seat row is the last type-two header row and gets a background without a
            // divider.
            UIAction.setBackgroundResourceKeepPadding(addItemView(inflater, R.drawable.ico_seat, R.string.seat, "tag_seat"), R.drawable.bg_pref_item_divider_none);
        }

        // 未激活列表
        if (!"g".equals(groupInfo.getStatus())
                && ("1".equals(memberRole)
                || (!"2".equals(groupType) && !"18".equals(groupType)))) {
            // The separator is inflated here so its section_title can become unsignTitle, which
            // applyStatistics fills with the un-active count.
            View v = inflater.inflate(R.layout.list_section_item, membersList, false);
            // 添加分隔条
            addFooterView(v);
            unsignView = addFooterItem(inflater, R.drawable.ico_notsignin, R.string.group_un_sign_members, "un_sign_members");
            unsignTitle = (TextView) v.findViewById(R.id.section_title);
        }

        // 有管理权限时显示删除成员
        if ("1".equals(memberRole)
                || UserInfo.getInstance().superManager
                || UserPreferences.isEduManagerEnabled(getContext(), userId)) {
            // The remove row uses the same three manager checks as the add row, without the invite
            // path.
            addFooterItem(inflater, R.drawable.ic_grid_del,
                    "16".equals(groupType) ? R.string.group_members_remove_client_members : R.string.group_members_remove_members, "remove_members");
        }

        // The last header row loses its divider, whichever row that turns out to be.
        if (ViewUtil.isVisible(headerContainer)
                && headerContainer.getChildCount() > 0) {
            View child = headerContainer.getChildAt(headerContainer.getChildCount() - 1);
            if (child != null) {
                UIAction.setBackgroundResourceKeepPadding(child, R.drawable.bg_pref_item_divider_none);
            }
        }
    }

    /**
     * 添加页头项
     *
     * @param v 视图项
     */
    public void addHeaderItem(View v) {
        // Each row gets the container's layout params; without a container the row is dropped.
        if (headerContainer != null) {
            v.setLayoutParams(headerContainer.getLayoutParams());
            headerContainer.addView(v);
        }
    }

    /**
     * 处理退出群的消息
     */
    private class ExitGroupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only marks the flag; refreshIfNeeded acts on it later.
            if (!parentFragment.isAdded()) {
                return;
            }
            String groupNumber = intent.getStringExtra("group_number");
            if (StringUtils.isSameText(groupNumber, ContactListView.this.groupNumber)) {
                exitFlag = true;
            }
        }
    }

    /**
     * 处理成员变更的消息
     */
    private class RefreshMembersReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action in the filter reloads the full list from timestamp 0, and the member
            // count is also refreshed when autoRefresh is on.
            if (!parentFragment.isAdded()) {
                return;
            }
            loadMembers(0L);
            if (autoRefresh) {
                requestMemberCount();
            }
            String action = intent.getAction();
            if ("cn.soldalix.school.action.ADD_PERSON".equals(action)) {
                addPersonFlag = true;
            }
        }
    }

    /**
     * 退出群接受者
     */
    private ExitGroupReceiver exitReceiver;

    /**
     * 刷新成员接受者
     */
    private RefreshMembersReceiver refreshReceiver;

    /**
     * 处理成员响应
     *
     * @param response 请求返回内容
     */
    @SuppressWarnings("rawtypes")
    protected void handleMemberResponse(Response response) {
        // A failed reply shows the server message and leaves the current members.
        GroupResp resp = (GroupResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(parentFragment, getContext(), response, 0);
            return;
        }
        setMembers(resp);
        if (autoRefresh) {
            requestMemberCount();
        }
    }

    /**
     * 显示空视图
     */
    public void showEmptyView() {
        // Built only once, from the application context, then added to this layout, bound to the
        // list as its empty view, and given the empty-data text.
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.list_empty_view, membersList, false);
            addView(emptyView);
            UIAction.bindEmptyView(membersList, this);
            UIAction.setEmptyText(emptyView, R.string.data_is_empty);
        }
    }

    /**
     * 处理返回事件
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        返回内容
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with data triggers a reload; the host must forward its results here.
        if (resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }

        switch (requestCode) {
            // 4097 sets membersChanged, then falls through into 4098, so both requests refetch the
            // full list from timestamp 0.
            case 4097:
                membersChanged = true;
            case 4098:
                String optionType = "group_members";
                if ("5".equals(groupType)) {
                    optionType = "school_members";
                }
                memberLoader.fetchMembers(userId, groupType, groupNumber, optionType, true, 0,
                        new WeakRefResponseListener(ContactListView.this));
                break;
        }
    }

    /**
     * 添加组列表
     *
     * @param isRoot 是否是根
     * @param datas  第一批数据
     * @param groups 第二批数据
     * @param result 结果
     */
    private void fillGroupList(boolean isRoot, List<GroupInfo> datas, List<GroupInfo> groups, List<GroupInfo> result) {
        // Example: datas [D1 with children c1, c2] and groups [G1] give [D1, c1, c2, blank, G1].
        // The blank separator is added only if something came before the groups.
        if (Utility.isCollectionNotEmpty(datas)) {
            for (GroupInfo data : datas) {
                List<GroupInfo> childList = data.getGroups();
                result.add(data);
                // 子元素的组信息
                if (Utility.isCollectionNotEmpty(childList)) {
                    for (GroupInfo child : childList) {
                        child.rootType = 3;
                        result.add(child);
                    }
                }
            }
        }
        if (Utility.isCollectionNotEmpty(groups)) {
            if (result != null && !result.isEmpty()) {
                result.add(new GroupInfo());
            }
            for (GroupInfo data : groups) {
                result.add(data);
            }
        }
    }

    /**
     * Orders members by studentNo parsed as a long, so a null or non-numeric number throws
     * NumberFormatException.
     */
    public static class MemberIdComparator implements Comparator<GroupRelationInfo> {

        @Override
        public int compare(GroupRelationInfo o1, GroupRelationInfo o2) {
            return Long.compare(Long.parseLong(o1.getStudentNo()), Long.parseLong(o2.getStudentNo()));
        }

    }

    /**
     * 用于分段的key provider
     */
    public class MemberSectionKeyProvider implements SectionHelper.SectionKeyProvider<GroupRelationInfo> {

        @Override
        public String getSectionKey(GroupRelationInfo m, String sortKey) {
            // Key "01" maps to "*"; a key starting "10" maps to its third character, which is the
            // first pinyin letter (for example "10ZHANG" gives "Z"); everything else maps to "#".
            if (sortKey != null && sortKey.startsWith("01")) {
                return "*";
            } else if (sortKey != null && sortKey.startsWith("10")) {
                return String.valueOf(sortKey.charAt(2));
            }
            return "#";
        }
    }

    /**
     * 用于分段的label provider
     */
    public class SectionLabelProvider implements SectionHelper.SectionTitleProvider<GroupRelationInfo> {

        @Override
        public String getSectionTitle(GroupRelationInfo m, String sortKey, String sectionKey) {
            // The "*" section is titled with the teacher string; every other section uses its key
            // as its title.
            if ("*".equals(sectionKey)) {
                return getContext().getString(R.string.list_section_teacher);
            }
            return sectionKey;
        }
    }

    /**
     * 成员排序比较器，启用{@link #priorityEnabled}时用户类型为"2"的成员排在前面
     */
    public static class MemberOrderComparator implements Comparator<GroupRelationInfo> {

        /**
         * Null members sort last. With priority on, user type "2" comes before all others, and the
         * rest is decided by comparing sort keys as strings, so "01" < "10…" < "30…".
         */
        private SortKeyBuilder skp;
        private boolean priorityEnabled;

        public MemberOrderComparator(SortKeyBuilder skp) {
            this.skp = skp;
        }

        public void setPriorityEnabled(boolean priorityEnabled) {
            this.priorityEnabled = priorityEnabled;
        }

        @Override
        public int compare(GroupRelationInfo lhs, GroupRelationInfo rhs) {
            if (lhs == null) {
                return 1;
            }
            if (rhs == null) {
                return -1;
            }

            if (priorityEnabled) {
                String lhsType = lhs.getUserType();
                String rhsType = rhs.getUserType();

                if ("2".equals(lhsType) && !"2".equals(rhsType)) {
                    return -1;
                }

                if (!"2".equals(lhsType) && "2".equals(rhsType)) {
                    return 1;
                }
            }

            String lhsSortKey = skp.getSortKey(lhs);
            String rhsSortKey = skp.getSortKey(rhs);
            return lhsSortKey.compareTo(rhsSortKey);
        }
    }

    /**
     * 用于分段排序
     */
    public static class SortKeyBuilder implements SectionHelper.SectionSortKeyProvider<GroupRelationInfo> {

        private boolean priorityEnabled;

        public void setPriorityEnabled(boolean priorityEnabled) {
            this.priorityEnabled = priorityEnabled;
        }

        @Override
        public String getSortKey(GroupRelationInfo m) {
            // Examples: pinyin "li" gives "10LI", "3x" gives "303X", and empty or null pinyin
            // gives "30". With priority on, type "2" always gives "01", so those members tie and
            // keep their relative order under the stable Collections.sort.
            if (m == null) {
                return "30";
            }
            String pinyin = m.getPinyin();
            if (pinyin != null) {
                pinyin = pinyin.toUpperCase();
            }
            if (priorityEnabled) {
                String userType = m.getUserType();
                if ("2".equals(userType)) {
                    return "01";
                }
            }

            if (pinyin == null) {
                return "30";
            }

            if (pinyin.length() < 1) {
                return "30" + pinyin;
            }
            char ch = pinyin.charAt(0);
            if (ch >= 'A' && ch <= 'Z') {
                return "10" + pinyin;
            }
            return "30" + pinyin;
        }
    }

}
