/*
 * Lists a group's apps as rows with on/off switches and lets the user flip them, with title
 * buttons for a usage report and a web setup page. GroupLoader, under loader id 1, supplies the
 * rows; a row click changes the record's display mode in place and sends it to the server, and a
 * failed reply makes the loader reload so the switch shows the stored state again. At start the
 * summary history for app type 10011 is requested, and the table items that come back are kept in
 * switchItems for the report button.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.GroupLoader;
import cn.soldalix.groups.logic.transport.data.GroupAppRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.RVSectionAndContentFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@FragmentName("GroupSwitchFragment")
public class GroupSwitchFragment extends RVSectionAndContentFragment<GroupAppRecord>
        implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    private GroupLoader groupLoader;
    private String groupId;
    private String groupNumber;
    private String groupType;
    private GroupManager groupManager;
    /**
     * Table items from the 10497 reply; null until that reply arrives, so the report button does
     * nothing before then.
     */
    private List<TableResp2.Table.TableItem> switchItems;

    /**
     * Created on first use with the application context and reused afterwards.
     */
    private GroupManager getGroupManager() {
        if (groupManager == null) {
            groupManager = new GroupManager(getActivity().getApplicationContext());
        }
        return groupManager;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_check;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Replies 284 and 285 are handled alike: failure shows the message and reloads, success
        // only redraws the list, whose record onItemClick already changed.
        if (requestId == 284 || requestId == 285) {
            dismissLoading();
            GroupResp resp = (GroupResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                // Reload the records so the switch shows the stored state again.
                if (groupLoader != null) {
                    groupLoader.onContentChanged();
                }
                return;
            }
            adapter.notifyDataSetChanged();
        } else if (requestId == 10497) {
            TableResp2 resp = (TableResp2) response.getData();
            if (resp == null || (resp.getCode() != 1)) {
                return;
            }
            TableResp2.Table resultTable = resp.getTable();
            if (resultTable == null) {
                return;
            }
            List<TableResp2.Table.TableItem> resultItems = resultTable.getItems();
            if (!Utility.isCollectionNotEmpty(resultItems)) {
                return;
            }

            Iterator<TableResp2.Table.TableItem> iterator = resultItems.iterator();
            // Each successful reply replaces switchItems with a fresh copy; a failed, tableless or
            // empty reply keeps the previous list.
            switchItems = new ArrayList<>();
            while (iterator.hasNext()) {
                TableResp2.Table.TableItem tableItem = iterator.next();
                switchItems.add(tableItem);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * The reply is delivered to handleResponse through a weak listener.
     */
    public void fetchGroupApps(String appType, String groupNumber) {
        SummaryLogic logic = new SummaryLogic(getActivity().getApplicationContext());
        logic.getSummaryHistoryByType(appType, groupNumber, new WeakRefResponseListener(GroupSwitchFragment.this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentQueries.Member.isManager(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        // Loader id 1 is the only id that onCreateLoader and onLoadFinished handle.
        getLoaderManager().initLoader(1, null, this);
        fetchGroupApps("10011", groupNumber);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_report) {
            if (switchItems == null || switchItems.isEmpty()) {
                return;
            }

            TableResp2.Table.TableItem tableItem = null;
            TableResp2.Table.TableItem.TableItemParams tableItemParams = null;
            // Picks the first item whose timeType is "2"; when none has it, the last item is used.
            // Example: timeTypes ["1", "2", "2"] pick the second item, ["1", "1"] pick the last.
            for (TableResp2.Table.TableItem item : switchItems) {
                tableItemParams = item.getParams();
                if (tableItemParams == null) {
                    continue;
                }
                if ("2".equals(tableItemParams.timeType)) {
                    tableItem = item;
                    break;
                }
            }

            if (tableItem == null) {
                tableItem = switchItems.get(switchItems.size() - 1);
            }

            tableItemParams = tableItem.getParams();
            if (tableItemParams == null) {
                return;
            }


            String timeStr = null;
            // Only a timeType "2" item gets a date range; empty start or end strings become null
            // dates before formatting. For other items timeStr stays null and the label is the
            // full name followed by a single space.
            if ("2".equals(tableItemParams.timeType)) {


                String startDateFormat = tableItemParams.getStartDate();
                String endDateFormat = tableItemParams.getEndDate();
                Date startDate = null;
                Date endDate = null;
                if (!StringUtils.isEmpty(startDateFormat)) {
                    startDate = DateUtils.parseDate(startDateFormat);
                }

                if (!StringUtils.isEmpty(endDateFormat)) {
                    endDate = DateUtils.parseDate(endDateFormat);
                }

                timeStr = DateUtils.formatDateRange(getActivity(), startDate, endDate);
            }

            String title = getString(R.string.app_center_title);
            GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());

            // The chosen params go to the report screen as Gson JSON, with an empty group name
            // when no stored group matches.
            Intent intent = CommonReportsContainerFragment.newIntent(getActivity(), "10011", groupNumber, JsonUtils.getGson().toJson(tableItemParams), title,
                    groupType, groupInfo == null ? "" : StringUtils.nullToEmpty(groupInfo.getName()), groupId, tableItem.fullName + " " + StringUtils.nullToEmpty(timeStr));
            startActivity(intent);
            return;
        } else if (id == R.id.title_setting) {
            // Needs both the stored group and its remote school id; without either the button does
            // nothing.
            GroupInfo2 groupInfo = GroupInfo2.findGroupByNumber(getActivity(), CommUtils.getContentUri(getActivity(), getCurrentUserId()), groupNumber, getCurrentUserId());
            if (groupInfo == null) {
                return;
            }
            String schoolId = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
            if (StringUtils.isEmpty(schoolId)) {
                return;
            }

            // The group name is encoded on its own so its characters stay inside that parameter;
            // the finished path is then encoded as a whole before buildSkipPageUrl wraps it.
            String page = String.format("/appSetup?appType=%s&groupName=%s&groupId=%s&schoolId=%s",
                    "10011",
                    Uri.encode(groupInfo.getName()),
                    groupNumber,
                    schoolId);
            page = Uri.encode(page);
            page = H5PageUrls.getInstance().buildSkipPageUrl(page);
            Intent intent = ViewWebPage.createIntent(getActivity(), getString(R.string.group_switch_title), page);
            startActivity(intent);
            return;
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        bundle.getString("group_name");
        groupType = bundle.getString("group_type");


        // Without a group id the fragment closes itself.
        if (StringUtils.isEmpty(groupId)) {
            finishSelf();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only id 1 is served. When a loader already exists it is reused and marked as changed so
        // it loads again.
        if (id != 1) {
            return null;
        }

        if (groupLoader == null) {
            groupLoader = new GroupLoader(getActivity(), groupNumber, null, getCurrentUserId());
        } else {
            groupLoader.onContentChanged();
        }
        return groupLoader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The groupLoader field is kept, so a later onCreateLoader reuses this instance and marks
        // it changed.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        GroupAppRecord groupAppRecord = (GroupAppRecord) adapter.getItem(position);
        // Rows without a relation id only react when their id is -105, the row tied to the
        // m_group_chat_on setting below; other such rows ignore clicks.
        if (StringUtils.isEmpty(groupAppRecord.getRelationId())) {
            if (groupAppRecord.getId() != -105L) {
                return;
            }
            // Display mode 0 or 1 becomes 2 and any other value becomes 1, so clicks alternate
            // between checked (1) and unchecked (2) as drawn by bindItem. Example: 0 → 2, 2 → 1, 1
            // → 2.
            String displayMode = String.valueOf(groupAppRecord.getDisplayMode());
            if ("1".equals(displayMode) || "0".equals(displayMode)) {
                groupAppRecord.setDisplayMode(Integer.parseInt("2"));
            } else {
                groupAppRecord.setDisplayMode(Integer.parseInt("1"));
            }

        } else {
            String displayMode = String.valueOf(groupAppRecord.getDisplayMode());
            if ("1".equals(displayMode) || "0".equals(displayMode)) {
                groupAppRecord.setDisplayMode(Integer.parseInt("2"));
            } else {
                groupAppRecord.setDisplayMode(Integer.parseInt("1"));
            }
        }

        // The record is changed before the request goes out; if the server rejects it,
        // handleResponse reloads the stored rows.
        if (!StringUtils.isEmpty(groupAppRecord.getRelationId())) {
            GroupResp groupResp = new GroupResp();
            GroupAppRelationInfo groupRelation = new GroupAppRelationInfo();
            groupRelation.setId(Long.parseLong(groupAppRecord.getRelationId()));
            groupRelation.setDisplayMode(groupAppRecord.getDisplayMode());
            groupRelation.setGroupId(groupNumber);
            groupRelation.setSort((Integer) null);
            List<GroupAppRelationInfo> relations = new ArrayList<>();
            relations.add(groupRelation);
            groupResp.setAppRelations(relations);
            initHandler();
            showProgress(R.string.submitting_data);

            getGroupManager().updateAppRelations(groupResp, getCurrentUserId(), new WeakRefResponseListener(this));
        } else if (-105L == groupAppRecord.getId()) {
            ContentQueries.MessageRecord2 record = ContentQueries.MessageRecord2.queryLatestByMtEx(getActivity(), groupNumber, "m_group_chat_on", getCurrentUserId());
            GroupResp groupResp = new GroupResp();
            MetaData metaData = new MetaData();
            // When a stored m_group_chat_on message exists its id is sent with the update;
            // otherwise the id is left unset. After the flip the mode is 1 or 2, so "true" goes
            // with a checked switch.
            if (record != null) {
                metaData.setId(Long.parseLong(record.getMId()));
            }
            metaData.setExtension(groupNumber);
            metaData.setMetaType("m_group_chat_on");
            if ("1".equals(String.valueOf(groupAppRecord.getDisplayMode()))) {
                metaData.setObj("true");
            } else {
                metaData.setObj("false");
            }
            List<MetaData> metaDates = new ArrayList<>();
            metaDates.add(metaData);
            groupResp.setMetaDatas(metaDates);
            initHandler();
            showProgress(R.string.submitting_data);

            getGroupManager().updateMetaData(groupResp, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == 1) {
            // Loader 1 results replace the whole adapter list; the unchecked cast relies on
            // GroupLoader delivering GroupAppRecord items.
            List<GroupAppRecord> result = (List<GroupAppRecord>) data;
            adapter.setDataList(result);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.group_switch_title);
        view.findViewById(R.id.title_setting).setOnClickListener(this);
        view.findViewById(R.id.title_report).setOnClickListener(this);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.report_recycler_view;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, GroupAppRecord item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));

        String relationId = item.getRelationId();

        CheckBox cb = (CheckBox) holder.getView(R.id.chk_is_work_on);
        // Listeners are cleared and the box disabled because it only displays state; taps are
        // handled by onItemClick on the row, and a recycled view must not keep an old listener.
        cb.setOnCheckedChangeListener(null);
        cb.setOnClickListener(null);
        cb.setEnabled(false);
        cb.setClickable(false);
        // Relation rows and the -105 row show a real switch, checked unless the mode is 2; other
        // rows without a relation show a fixed checked box with the unable drawable.
        if (StringUtils.isEmpty(relationId)) {
            if (-105L == item.getId()) {
                cb.setButtonDrawable(getResources().getDrawable(R.drawable.on_off_checkbox));
                cb.setChecked(!"2".equals(String.valueOf(item.getDisplayMode())));
            } else {
                cb.setButtonDrawable(getResources().getDrawable(R.drawable.on_unable_off_checkbox));
                cb.setChecked(true);
            }
        } else {
            cb.setButtonDrawable(getResources().getDrawable(R.drawable.on_off_checkbox));
            cb.setChecked(!"2".equals(String.valueOf(item.getDisplayMode())));
        }
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holder, GroupAppRecord item) {
        super.onItemChanged(holder, item);
        // Section headers show the app category name, or an empty string when it is missing.
        holder.setText(R.id.section_title, StringUtils.nullToEmpty(item.getAppCategoryName()));
    }
}
