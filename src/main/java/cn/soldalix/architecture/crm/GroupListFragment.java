/*
 * Shows the child groups under a parent group for one message type, lets the user filter them by
 * name, and offers report and settings buttons. onActivityCreated copies the launch fields from
 * mEntity and, if there is no parent id, finds it in the local group store. It then requests the
 * group list (handled as 3870) and the report history (handled as 10497). Group replies are
 * flattened into sectionGroups for the adapter, and report replies fill reportItems, which the
 * report button uses. Searching filters the stored groupInfos locally, and clearing the search
 * restores sectionGroups. Tapping a group updates GroupSession and opens SearchMessage.
 */
package cn.soldalix.architecture.crm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.architecture.setting.SettingEntryFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.data.SectionWrapper;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.WithSectionAdapterFragment;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.view.SearchBar;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.CodeUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 群组列表
 */
@FragmentName("GroupListFragment")
public class GroupListFragment extends WithSectionAdapterFragment<SectionWrapper> implements SearchBar.OnSearchListener {

    /**
     * newIntent writes the entity into the intent, and this annotation maps it back under the
     * "text" key.
     */
    @SimpleAutowire("text")
    protected ParameterEntity mEntity;

    /**
     * These fields are copied from mEntity in onActivityCreated, and messageType may then be
     * rewritten.
     */
    protected String parentId;
    protected String groupNumber;
    protected String messageType;
    protected String groupId;
    protected String groupName;
    protected String groupType;

    /**
     * 标题
     */
    protected String title;

    /**
     * The top-level groups from the last successful reply, kept so that onSearch can filter their
     * children.
     */
    private List<GroupInfo> groupInfos;
    /**
     * The flattened child list last shown, which onSearchCleared puts back.
     */
    protected List<SectionWrapper<GroupInfo>> sectionGroups;
    protected SearchBar searchBar;

    /**
     * "报表" 按钮
     */
    private ImageButton reportButton;

    /**
     * "设置" 按钮
     */
    private ImageButton settingButton;

    /**
     * 当前组的报表列表
     */
    private List<TableResp2.Table.TableItem> reportItems;

    /**
     * Builds the launch intent for this fragment with the entity's fields stored as extras.
     */
    public static Intent newIntent(Context context, ParameterEntity entity) {
        Intent intent = BaseFragment.createIntent(context, GroupListFragment.class);
        AutowireUtils.injectIntentExtras(intent, GroupListFragment.class, entity);
        return intent;
    }

    /**
     * 加载 Crm 列表数据
     *
     * @param parentId 父id
     */
    protected void loadCrmList(String parentId) {

        // For these three message types the group list is never requested, so the list stays
        // empty.
        if ("1232".equals(messageType) || "1233".equals(messageType)
                || "10000".equals(messageType)) {
            return;
        }

        // allowLoad returns true here; it is protected, so a subclass can block the request.
        if (!allowLoad()) {
            return;
        }

        CRMRequestSender sender = new CRMRequestSender(getActivity().getApplicationContext());
        sender.requestGroupList(parentId, messageType, new WeakRefResponseListener(this)
        );
    }

    @Override
    public void bindItem(BaseRVHolderWrapper helper, SectionWrapper item) {
        // Each row shows the name of the GroupInfo wrapped in the SectionWrapper.
        helper.setText(R.id.key, ((GroupInfo) item.t).getName());
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper helper, SectionWrapper item) {
        super.onItemChanged(helper, item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_list_recycler_view;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    protected boolean allowLoad() {
        return true;
    }

    /**
     * 显示按钮
     */
    protected void showActionButtons() {
        // The buttons are hidden in onViewCreated and shown only once a parent id is known.
        reportButton.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request 3870 returns the group list. Missing data, or a code other than 1, shows the
            // server's message.
            case 3870:{
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    // groupInfos is stored before the empty check, so a later search always
                    // filters the latest reply.
                    groupInfos = data.getGroups();
                    if (Utility.isCollectionEmpty(groupInfos)) {
                        return;
                    }
                    showGroups(groupInfos);
                }else {
                    UIAction.showResponseMessage(this, getActivity(), response,0);
                    return;
                }
                break;
            }
            // Report history replies fill reportItems. A failed reply, a missing table or an empty
            // item list leaves reportItems as it was, null at first, and shows no message.
            case 10497:{
                TableResp2 data = (TableResp2) response.getData();
                if (data != null && data.getCode() == 1) {
                    TableResp2.Table table = data.getTable();
                    if (table == null) {
                        return;
                    }
                    List<TableResp2.Table.TableItem> tableItems = table.getItems();
                    if (!Utility.isCollectionEmpty(tableItems)) {
                        reportItems = new ArrayList<>();
                        for (TableResp2.Table.TableItem tableItem : tableItems) {
                            reportItems.add(tableItem);
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mEntity is read here, so it must already be filled when onActivityCreated runs.
        groupNumber = mEntity.groupNumber;
        messageType = mEntity.messageType;
        groupType = mEntity.groupType;
        groupName = mEntity.groupName;
        groupId = mEntity.groupId;
        parentId = mEntity.mParentId;

        // Message type "1152" is replaced by "1230" before any request or later screen uses it.
        if ("1152".equals(messageType)) {
            messageType = "1230";
        }

        // The window resizes for the keyboard, and the keyboard stays hidden when the screen
        // opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // If no parent id was given, it comes from the group found by number in this user's
        // content store. If that group is missing, setup stops before the buttons, the search bar
        // and both requests.
        if (StringUtils.isEmpty(parentId)) {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), CommUtils.getContentUri(getActivity(), getCurrentUserId()),
                    groupNumber, getCurrentUserId());
            if (group == null) {
                return;
            }
            parentId = group.getPId();
        }

        showActionButtons();

        searchBar = (SearchBar) findViewByIdSafe(R.id.search_bar);
        searchBar.setOnSearchListener(this);

        // initHandler runs before both requests below are sent.
        initHandler();
        loadCrmList(parentId);

        // The report items come from this request's TableResp2 reply, which handleResponse handles
        // as 10497.
        requestGroupInfo(messageType, groupNumber);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.title_report) { // 跳转报表页面

            // Before a report reply has arrived, or if it was empty, the report button does
            // nothing.
            if (reportItems == null || reportItems.isEmpty()) {
                return;
            }
            // 优先选择时间类型为 "2" 的项，否则取最后一项
            TableResp2.Table.TableItem reportItem = null;
            // The first item whose time type is "2" is chosen; if there is none, the last item is
            // used. For example, time types 1, 2, 3 choose the second item, and 1, 3 choose the
            // third.
            for (TableResp2.Table.TableItem item : reportItems) {
                TableResp2.Table.TableItem.TableItemParams tableItemParams = item.getParams();
                if (tableItemParams != null && "2".equals(tableItemParams.timeType)) {
                    reportItem = item;
                    break;
                }
            }

            if (reportItem == null) {
                reportItem = reportItems.get(reportItems.size() - 1);
            }

            TableResp2.Table.TableItem.TableItemParams params = reportItem.getParams();
            // An item without params cannot open a report.
            if (params == null) {
                return;
            }

            String date = null;
            // Only time type "2" has a date range. An empty start or end date stays null before
            // formatting. For other types date stays null and the title ends as fullName followed
            // by a space.
            if ("2".equals(reportItem.getParams().timeType)) {
                String fromDate = params.getStartDate();
                String endDate = params.getEndDate();
                Date fromDate2 = null, endDate2 = null;
                if (!StringUtils.isEmpty(fromDate)) {
                    fromDate2 = DateUtils.parseDate(fromDate);
                }
                if (!StringUtils.isEmpty(endDate)) {
                    endDate2 = DateUtils.parseDate(endDate);
                }
                date = DateUtils.formatDateRange(getActivity(), fromDate2, endDate2);
            }
            // This local groupName takes the screen title and hides the field of the same name
            // within this branch.
            String groupName = title;
            // The group's own name is looked up locally and passed as an empty string if the group
            // is not found.
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
            startActivity(CommonReportsContainerFragment.newIntent(getActivity(), messageType, groupNumber,
                    JsonUtils.getGson().toJson(params), groupName, groupType, group != null ? StringUtils.nullToEmpty(group.getName()) : "", groupId, reportItem.fullName + " " +
                            StringUtils.nullToEmpty(date)));

        } else if (id == R.id.title_setting) { // 跳转设置页面

            // Special message types open a web settings page. The path has the form
            // /appSetup?appType=T&groupName=N&groupId=G&schoolId=P, where G is groupNumber and P
            // is GroupSession's parent id.
            if (CodeUtils.isSpecialCode(messageType)) {
                StrBuilder.Builder builder = StrBuilder.newBuilder();
                builder.append("/appSetup?appType=");
                builder.append(messageType);
                builder.append("&");
                builder.append("groupName");
                builder.append("=");
                builder.append(groupName);
                builder.append("&");
                builder.append("groupId");
                builder.append("=");
                builder.append(groupNumber);
                builder.append("&");
                builder.append("schoolId");
                builder.append("=");
                builder.append(GroupSession.getParentId());
                String uri = builder.build();
                String buildUrl = H5PageUrls.getInstance().buildAltSkipPageUrl(uri);
                startActivity(ViewWebPage.createIntent(getActivity(), "", buildUrl));
                return;
            }

            // Other types open the native settings screen with the "item_type_setting" item type.
            startActivity(SettingEntryFragment.newIntent(getActivity(), groupName,
                    groupNumber, groupId, groupType, messageType,
                    title, "item_type_setting", false));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read from this fragment's adapter field, not from the adapter parameter.
        SectionWrapper sectionWrapper = (SectionWrapper) this.adapter.getItem(position);
        if (sectionWrapper == null) {
            return;
        }
        GroupInfo groupInfo = (GroupInfo) sectionWrapper.t;
        if (groupInfo == null) {
            return;
        }
        String orgId = String.valueOf(groupInfo.getParentId());
        // The session is updated before SearchMessage starts. The manager flag comes from the
        // local member table, with the current user id passed twice.
        GroupSession.updateGroup(orgId,
                groupInfo.getNumber(),
                groupInfo.getType(),
                groupInfo.getGroupName(),
                String.valueOf(groupInfo.getId()),
                groupInfo.getOrgType(),
                groupInfo.getViewType(),
                groupInfo.getLogo(),
                ContentQueries.Member.isManager(getActivity(), groupInfo.getNumber(), getCurrentUserId(), getCurrentUserId()));
        // Search opens on the tapped group's id, number, type and name, in mode 2.
        LaunchParams.SearchParams params = new LaunchParams.SearchParams(String.valueOf(groupInfo.getId()), groupInfo.getNumber(), groupInfo.getType(), groupInfo.getName());
        params.setMode(2);
        params.setMessageType(messageType);
        // Service-number message types also get the "crm_summary_v2" summary type.
        if (Utility.isServiceNumber(messageType)) {
            params.setSummaryType("crm_summary_v2");
        }
        params.setTitle(title);

        // normalizeTypeCode runs after all the setters, so it sees the finished params.
        Utility.normalizeTypeCode(params, messageType);
        Intent intent = SearchMessage.createIntent(getActivity(), params);
        // from_where holds the runtime class's simple name, so a subclass reports its own name.
        intent.putExtra("from_where", getClass().getSimpleName());
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // title is read here and used later by the report, settings and item click paths.
        title = mEntity.mTitle;
        UIAction.setTitleText(this, StringUtils.nullToEmpty(title));

        // "报表" 按钮
        reportButton = (ImageButton) view.findViewById(R.id.title_report);
        // Both buttons start hidden; showActionButtons makes them visible once setup gets past the
        // parent lookup.
        reportButton.setVisibility(View.GONE);
        reportButton.setOnClickListener(this);

        // "设置" 按钮
        settingButton = (ImageButton) view.findViewById(R.id.title_setting);
        settingButton.setVisibility(View.GONE);
        settingButton.setOnClickListener(this);
    }

    /**
     * Only the children of each top-level group become rows; the top-level entries are not shown.
     * For example, two top-level groups with 2 and 0 children give 2 rows.
     */
    protected void showGroups(List<GroupInfo> groupInfos) {
        sectionGroups = new ArrayList<>();
        for (GroupInfo groupInfo : groupInfos) {
            List<GroupInfo> list = groupInfo.getGroups();
            if (Utility.isCollectionNotEmpty(list)) {
                for (GroupInfo groupInfo1 : list) {
                    SectionWrapper<GroupInfo> wrapper = new SectionWrapper<GroupInfo>(groupInfo1);
                    sectionGroups.add(wrapper);
                }
            }
        }
        // addData appends to the rows the adapter already holds rather than replacing them.
        adapter.addData(sectionGroups);
    }

    public void requestGroupInfo(String type, String groupNumber) {
        // The report history is requested by message type and group number, and its reply goes to
        // handleResponse.
        SummaryLogic dailyLogic = new SummaryLogic(getActivity().getApplicationContext());
        dailyLogic.getSummaryHistoryByType(type, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onSearch(SearchBar view, String query) {
        // An empty query behaves like clearing the search.
        if (StringUtils.isEmpty(query)) {
            onSearchCleared(view);
            return;
        }
        // Filtering uses the stored reply and sends no request; until groups have loaded, a search
        // leaves the list unchanged.
        if (Utility.isCollectionNotEmpty(groupInfos)) {
            List<SectionWrapper<GroupInfo>> mData = new ArrayList<>();
            for (GroupInfo groupInfo : groupInfos) {
                List<GroupInfo> list = groupInfo.getGroups();
                if (Utility.isCollectionNotEmpty(list)) {
                    for (GroupInfo groupInfo1 : list) {

                        // The match is a case-sensitive substring test on the child's name, so
                        // "Sale" matches "Sales East" but not "sales".
                        if (groupInfo1.getName().contains(query)) {
                            SectionWrapper<GroupInfo> wrapper = new SectionWrapper<GroupInfo>(groupInfo1);
                            mData.add(wrapper);
                        }
                    }
                }
            }
            // The matches take the place of the adapter's rows, and an empty match list shows no
            // rows.
            adapter.setNewData(mData);
        }

    }

    @Override
    public void onSearchCleared(SearchBar view) {
        // Restores the full flattened list built by the last showGroups.
        adapter.setNewData(sectionGroups);
    }
}
