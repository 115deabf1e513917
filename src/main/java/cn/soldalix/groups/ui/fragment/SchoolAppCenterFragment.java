/*
 * A school app center that lists apps grouped by catalogue, each with an on/off switch, plus
 * buttons for a settings web page and a report screen. onCreate reads the group from the
 * arguments. onActivityCreated resolves the group through the content provider and finishes the
 * screen if the group or its parent id is missing; otherwise the parent id becomes schoolId. It
 * then shows any cached app list and requests a fresh list and the report history. Tapping an app
 * sends the opposite enabled state to the server, and a successful 305 reply reloads the list.
 * Replies with id 10497 fill appList, which the report button reads to choose a time range.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@FragmentName("SchoolAppCenterFragment")
public class SchoolAppCenterFragment extends BaseListFragment {
    private String groupId;
    private String groupNumber;
    private String groupType;

    /**
     * Chooses between the online and local group URI in getGroupUri; it defaults to false, so the
     * local URI is used.
     */
    private boolean online;
    /**
     * True only when the current user is a manager of the group; otherwise tapping an app row
     * shows a tip.
     */
    private boolean groupSwitchEnabled;
    /**
     * The group's parent id, set in onActivityCreated; the app list and app status requests use
     * it.
     */
    private String schoolId;

    private AppSwitchAdapter switchAdapter;
    private GroupManager appHelper;
    /**
     * The last app tapped; submitSelectedApp reads its current state to choose the new one.
     */
    private AppInfo selectedApp;

    /**
     * Null until a 10497 reply carries a non-empty item list; an empty later reply leaves the
     * previous list in place.
     */
    private List<TableResp2.Table.TableItem> appList;

    /**
     * 更新设置信息
     *
     * @param resp 群组信息回应
     */
    private void handleGroupInfo(GroupResp resp) {

        // Only the app list is taken from the group reply.
        List<AppInfo> apps = resp.getApps();
        populateApps(apps);
    }


    /**
     * Created once with the application context and reused; the list view and populateApps share
     * this instance.
     */
    private AppSwitchAdapter getSwitchAdapter() {
        if (switchAdapter == null) {
            switchAdapter = new AppSwitchAdapter(getActivity().getApplicationContext());
        }
        return switchAdapter;
    }

    private GroupManager getAppHelper() {
        if (appHelper == null) {
            appHelper = new GroupManager(getActivity().getApplicationContext());
        }
        return appHelper;
    }

    private void loadAppList() {
        // The progress shown here is closed when the reply is handled.
        showProgress();
        getAppHelper().getGroupApps(getCurrentUserId(), schoolId, "school_app", true, new WeakRefResponseListener(this));
    }

    private void submitSelectedApp() {
        showLoadingRes(R.string.submitting_data, false);
        Integer state = null;
        // Toggle rule: a null state or any value other than enabled becomes enabled; only an app
        // that is exactly enabled becomes disabled.
        if (selectedApp.getIsOpen() == null || !Constants.EnableState.enabled.equals(selectedApp.getIsOpen())) {
            state = Constants.EnableState.enabled;
        } else {
            state = Constants.EnableState.disabled;
        }
        getAppHelper().updateAppStatus(getCurrentUserId(), String.valueOf(selectedApp.getId()), schoolId, state,
                new WeakRefResponseListener(this));
    }

    protected Uri getGroupUri() {
        return online ? ContentUris2.GroupUris.onlineUri : ContentUris2.GroupUris.localUri;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // For ids 285 and 263, only failures are reported; a success does nothing more here.
        if (requestId == 285 || requestId == 263) {
            dismissLoading();
            GroupResp data = (GroupResp) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
        } else if (requestId == 305) {
            dismissLoading();
            BaseResp2 data = (BaseResp2) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // After a successful change, the list is fetched again so the switches show the
            // server's state.
            loadAppList();
        } else if (requestId == 304) {
            // The app list's reply closes the loading dialog of loadAppList; a success rebuilds the list.
            dismissLoading();
            GroupResp data = (GroupResp) response.getData();
            if (data == null || data.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            handleGroupInfo(data);
        } else if (requestId == 10497) {
            TableResp2 data = (TableResp2) response.getData();
            if (data != null && data.getCode() == 1) {
                TableResp2.Table mTable = data.getTable();
                if (mTable == null) {
                    return;
                }
                List<TableResp2.Table.TableItem> tableItems = mTable.getItems();
                if (Utility.isCollectionNotEmpty(tableItems)) {
                    // Replaced with a fresh list on each successful non-empty reply, keeping the
                    // server's order.
                    appList = new ArrayList<TableResp2.Table.TableItem>();
                    for (TableResp2.Table.TableItem item : tableItems) {
                        appList.add(item);
                    }
                }
            }
        } else {
            super.handleResponse(response);
        }

    }

    public void requestGroupStatus(String app_type, String groupNumber) {
        // A new SummaryLogic is made per call; the reply reaches handleResponse through a weak
        // listener.
        SummaryLogic summaryLogic = new SummaryLogic(getActivity().getApplicationContext());
        summaryLogic.getSummaryHistoryByType(app_type, groupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String userId = getCurrentUserId();
        // Looked up with the online or local URI chosen by the arguments. A missing group, or one
        // without a parent id, closes the screen.
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), getGroupUri(), groupNumber, userId);
        if (group == null) {
            finishSelf();
            return;
        }
        String pId = group.getPId();
        if (StringUtils.isEmpty(pId)) {
            finishSelf();
            return;
        }

        groupSwitchEnabled = ContentQueries.Member.isManager(getActivity(), groupNumber, userId, userId);
        schoolId = pId;

        // The adapter is attached before the cache is read, so cached apps appear at once.
        listView.setAdapter(getSwitchAdapter());

        // The cache key uses the same user, "school_app" type and schoolId as loadAppList's
        // request, so the cached reply matches that request. It is shown only when its code is 1.
        String fileKey = GroupManager.buildGroupFileKey(userId, "school_app", schoolId, (String) null);
        GroupResp content = Utility.getContentFromCache(getActivity(), userId, fileKey, GroupResp.class);
        if (content != null && content.getCode() == 1) {
            handleGroupInfo(content);
        }

        // A network refresh always follows, even when cached data was shown.
        loadAppList();

        requestGroupStatus("10011", groupNumber);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item) {
            if (groupSwitchEnabled) {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
            } else {
                showToastText(R.string.group_switch_tip);
            }
            return;
        } else if (id == R.id.title_setting) {
            // The settings page always looks up the group through the local URI, whatever the
            // online argument says.
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.GroupUris.localUri, groupNumber, getCurrentUserId());
            if (group == null) {
                return;
            }
            // This local schoolId shadows the field and is read separately through getRemoteId.
            String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
            if (StringUtils.isEmpty(schoolId)) {
                return;
            }
            String url = String.format("/appSetup?appType=%s&groupName=%s&groupId=%s&schoolId=%s", "10011", Uri.encode(group.getName()), groupNumber, schoolId);
            // The group name is encoded inside the query, and then the whole path is encoded again
            // so it can go into buildSkipPageUrl as one value. A space in the name thus becomes
            // %20, then %2520.
            url = Uri.encode(url);
            url = H5PageUrls.getInstance().buildSkipPageUrl(url);
            String title = getString(getTitleRes());
            startActivity(ViewWebPage.createIntent(getActivity(), title, url));
        } else if (id == R.id.title_report) {
            if (appList == null || appList.isEmpty()) {
                return;
            }
            TableResp2.Table.TableItem selectItem = null;
            // Picks the first item whose params have timeType "2", falling back to the last item.
            // With three items and none of type "2", the third is used.
            for (TableResp2.Table.TableItem item : appList) {
                TableResp2.Table.TableItem.TableItemParams params = item.getParams();
                if (params == null) {
                    continue;
                }
                if ("2".equals(params.timeType)) {
                    selectItem = item;
                    break;
                }
            }
            if (selectItem == null) {
                selectItem = appList.get(appList.size() - 1);
            }
            TableResp2.Table.TableItem.TableItemParams params = selectItem.getParams();
            if (params == null) {
                return;
            }
            String dateSection = null;
            // A date range label is built only for timeType "2". Otherwise dateSection stays null,
            // and the subtitle becomes fullName followed by a single space.
            if("2".equals(selectItem.getParams().timeType)){
                String timeStart=params.getStartDate();
                String timeEnd = params.getEndDate();
                Date startDate = null;
                Date endDate = null;
                // Either date may be missing; formatRange then gets null for that end.
                if (!StringUtils.isEmpty(timeStart)) {
                    startDate = DateUtils.parseDate(timeStart);
                }
                if (!StringUtils.isEmpty(timeEnd)) {
                    endDate = DateUtils.parseDate(timeEnd);
                }
                dateSection = DateUtils.formatRange(getActivity(), startDate, endDate);
            }
            String currentTitle = getString(R.string.app_center_title);
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.localUri, groupNumber, getCurrentUserId());
            // The chosen item's params are passed on as Gson JSON. A missing local group gives an
            // empty group name.
            startActivity(CommonReportsContainerFragment.newIntent(getActivity(),
                    "10011",
                    groupNumber,
                    JsonUtils.getGson().toJson(params),
                    currentTitle,
                    groupType,
                    group == null ? "" : StringUtils.nullToEmpty(group.getName()), groupId, selectItem.fullName + " " + StringUtils.nullToEmpty(dateSection)));
            return;
        }
        // Clicks on any other view go to the base class.
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupType = bundle.getString("group_type");
        online = bundle.getBoolean("group_online", false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent instanceof ListView) {
            int count = ((ListView) parent).getHeaderViewsCount();

            if (count < 0) {
                return;
            }
        }

        // The position is passed straight to getItemAtPosition, which accounts for ListView header
        // views itself.
        AppInfo itemAtPosition = (AppInfo) parent.getItemAtPosition(position);
        // Section rows are disabled through isEnabled, so ListView does not report clicks on them.
        // Null items are ignored.
        if (itemAtPosition == null) {
            return;
        }

        selectedApp = itemAtPosition;
        // Each tap sends the change at once, without confirmation.
        submitSelectedApp();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View settingBtn = view.findViewById(R.id.title_setting);
        settingBtn.setOnClickListener(this);
        View reportBtn = view.findViewById(R.id.title_report);
        reportBtn.setOnClickListener(this);
    }


    private void populateApps(List<AppInfo> apps) {
        if (apps == null || apps.isEmpty()) {
            return;
        }

        // 分类
        LinkedHashMap<String, ArrayList<AppInfo>> catalogueMapping = new LinkedHashMap<String, ArrayList<AppInfo>>();
        // The LinkedHashMap keeps catalogues in the order they first appear, and apps keep their
        // order within each one. For example, apps 1, 2, 3 titled A, B, A give A:[1, 3] and B:[2].
        for (AppInfo appInfo : apps) {
            String catalogue = appInfo.getTitle();
            if (!catalogueMapping.containsKey(catalogue)) {
                ArrayList<AppInfo> list = new ArrayList<AppInfo>();
                catalogueMapping.put(catalogue, list);
            }
            catalogueMapping.get(catalogue).add(appInfo);
        }

        if (catalogueMapping.isEmpty()) {
            return;
        }

        Set<Map.Entry<String, ArrayList<AppInfo>>> set = catalogueMapping.entrySet();
        Iterator<Map.Entry<String, ArrayList<AppInfo>>> it = set.iterator();

        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<AppInfo>> entry = it.next();
            String catalogue = entry.getKey();
            ArrayList<AppInfo> as = entry.getValue();
            // Each catalogue becomes a header entry: a new AppInfo with only its name set and no
            // id, which getItemViewType treats as a section. The example becomes [A, 1, 3, B, 2].
            AppInfo appInfo = new AppInfo();
            appInfo.setName(catalogue);
            list.add(appInfo);
            list.addAll(as);
        }

        AppSwitchAdapter adapter = getSwitchAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();

    }


    @Override
    protected int getTitleRes() {
        return R.string.app_center_title;
    }

    @Override
    protected int getLayoutRes() {
        return -1;
    }

    @Override
    protected int getListLayoutRes() {
        return R.layout.report_list_view;
    }

    public class AppSwitchAdapter extends SectionListAdapter {

        private LayoutInflater inflater;
        private Context context;

        public AppSwitchAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            // No divider is drawn after the final row.
            setDividerAfterLast(false);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup container, int color) {
            // Each type inflates and tags its own holder; the getTag cast assumes convertView was
            // made for the same type.
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    AppInfo section = (AppInfo) getItem(position);
                    GridItemViews.SectionHolder sholder;
                    if (convertView == null) {
                        sholder = new GridItemViews.SectionHolder();
                        convertView = inflater.inflate(R.layout.list_section_item, container, false);
                        sholder.titleView = (TextView) convertView.findViewById(R.id.section_title);
                        convertView.setTag(sholder);
                    } else {
                        sholder = (GridItemViews.SectionHolder) convertView.getTag();
                    }

                    String cname = StringUtils.nullToEmpty(section.getName());
                    sholder.titleView.setText(cname);
                    break;
                case 1:
                    AppInfo appInfo = (AppInfo) getItem(position);
                    GridItemViews.AppSwitchViewHolder lholder;
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.item_app_switch, container, false);
                        lholder = new GridItemViews.AppSwitchViewHolder();
                        lholder.itemRoot = convertView.findViewById(R.id.item);
                        lholder.nameView = (TextView) convertView.findViewById(R.id.text);
                        lholder.remarkView = (TextView) convertView.findViewById(R.id.remark);
                        lholder.switchView = (CheckBox) convertView.findViewById(R.id.switch_on);
                        // The checkbox is display only: with no listeners and disabled, it changes
                        // only through setChecked from the data, and taps are handled by the row.
                        lholder.switchView.setOnCheckedChangeListener(null);
                        lholder.switchView.setOnClickListener(null);
                        lholder.switchView.setEnabled(false);
                        lholder.switchView.setClickable(false);
                        convertView.setTag(lholder);
                    } else {
                        lholder = (GridItemViews.AppSwitchViewHolder) convertView.getTag();
                    }

                    String name = StringUtils.nullToEmpty(appInfo.getName());
                    lholder.nameView.setText(name);

                    // A null state is shown as disabled.
                    Integer isOpen = appInfo.getIsOpen() == null ? Constants.EnableState.disabled : appInfo.getIsOpen();
                    lholder.switchView.setButtonDrawable(context.getResources().getDrawable(
                            R.drawable.on_off_checkbox));
                    lholder.switchView.setChecked(isOpen.intValue() == Constants.EnableState.enabled.intValue());

                    String remark = appInfo.remark;
                    if (StringUtils.isNotEmpty(remark)) {
                        lholder.remarkView.setVisibility(View.VISIBLE);
                        lholder.remarkView.setText(getString(R.string.remark_fmt, remark));
                    } else {
                        // INVISIBLE keeps the remark's space in the layout, unlike GONE.
                        lholder.remarkView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            AppInfo appInfo = (AppInfo) getItem(position);
            // An entry is a section when it is null or its id is null or 0, which covers the
            // catalogue headers built in populateApps.
            return appInfo == null || appInfo.getId() == null || appInfo.getId().longValue() == 0 ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only app rows are clickable; section headers are not.
            return 1 == getItemViewType(position);
        }
    }
}
