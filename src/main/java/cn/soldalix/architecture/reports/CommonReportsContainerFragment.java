/*
 * Hosts a set of report tabs for one message type and group, plus a two-column time picker that
 * re-queries them. On activity creation it parses the incoming JSON text into textParams and
 * requests the tab list, and it also requests history data. handleResponse turns time-list
 * responses into timeItems and timeItemsByType, then asks for more time options, and turns the tab
 * response into one child fragment per templet. Choosing a time either opens a custom time screen
 * or replaces mText, textParams and timeType and requests the tabs again. textParams and timeType
 * are the shared state that every child's arguments are built from.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MaintenWorkSheetChartFragment;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ItemWrapper;
import cn.soldalix.groups.logic.transport.data.TabsResp;
import cn.soldalix.groups.logic.transport.data.TabsResp.TabInfo;
import cn.soldalix.groups.logic.transport.data.TabsResp.TabInfo.TempletInfo;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.data.TableResp2.Table.TableItem;
import cn.soldalix.groups.logic.transport.data.TableResp2.Table.TableItem.TableItemParams;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.WorkChartFragment;
import cn.soldalix.groups.ui.adapter.FragmentListAdapter;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.NoScrollViewPager;
import cn.soldalix.ui.comm_view.picker.builder.PickerBuilder;
import cn.soldalix.ui.comm_view.picker.listener.OnPickerDismissListener;
import cn.soldalix.ui.comm_view.picker.listener.OnPickerListener;
import cn.soldalix.ui.comm_view.pickerview.view.OptionsPickerView;
import cn.soldalix.ui.comm_view.pickerview.view.WheelView;

import app.evaluate.student.EvaluateMedalFragment;
import app.evaluate.student.RadarChartFragment;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报表容器
 */
@FragmentName("CommonReportsContainerFragment")
public class CommonReportsContainerFragment extends AbstractMutilTabVpFragment implements OnPickerListener {

    /**
     * Assigned in onActivityCreated, so it can only be used from then on.
     */
    private SummaryLogic requestLogic;
    @SimpleAutowire("app_name")
    String mAppName;
    @SimpleAutowire("group_id")
    String mGroupId;
    @SimpleAutowire("group_name")
    String mGroupName;
    @SimpleAutowire("group_number")
    String mGroupNumber;
    @SimpleAutowire("group_type")
    String mGroupType;
    /**
     * JSON of the current time-range params. It is parsed into textParams, handed unchanged to
     * rank and table children, and replaced on each picker selection.
     */
    @SimpleAutowire("text")
    String mText;
    @SimpleAutowire("message_type")
    String mMessageType;
    /**
     * Label shown in the title date view. It is set from the extra, then by setTimeDesc, and
     * passed on as time_desc and to the custom time screen.
     */
    @SimpleAutowire("push_set_grade_name")
    String mTimeDesc;


    /**
     * Builds an intent that opens this fragment in the shared host activity, with the given values
     * added as extras by AutowireUtils.
     */
    public static Intent newIntent(Context context, String title, String appName,
                                           String groupName, String groupNumber, String groups, String universityId,
                                           String uniRoleId, String groupId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, CommonReportsContainerFragment.class);
        AutowireUtils.injectIntentExtras(intent, CommonReportsContainerFragment.class,
                title, appName, groupName, groupNumber, groups, uniRoleId, universityId, groupId);
        return intent;
    }


    /**
     * Map form of mText, with keys such as timeType, startDate, endDate, userId, userName and
     * groupId. It stays null until mText is first parsed, and buildArguments reads it without a
     * check.
     */
    private Map<String, String> textParams;
    /**
     * 时间类型
     */
    private String timeType;
    /**
     * Set from the show_time argument. When true, the date view is hidden whatever timeType is.
     */
    @SuppressWarnings("all")
    private boolean showTime;

    /**
     * 时间选择
     */
    private ArrayList<ItemWrapper> timeItems;
    /**
     * Built once, by the first showTimePicker call, and then reused.
     */
    private OptionsPickerView timePicker;
    /**
     * Server items grouped by their params.timeType. It supplies the second picker column for each
     * first-column entry whose type is a key here. Both time-list responses rebuild it, and the
     * 10512 form also holds an empty list under -1.
     */
    private HashMap<String, ArrayList<ItemWrapper>> timeItemsByType;

    /**
     * Returns the index of the first item whose params.timeType is 2, otherwise the last index.
     * For example, [custom -1, A 1, B 2, C 2] gives 2 and [custom -1, A 1] gives 1. Any exception
     * while reading an item, such as a null bean or null params, also yields the last index, and
     * an empty list yields -1.
     */
    private int findDefaultTimeIndex(ArrayList<ItemWrapper> timeItems) {
        try {
            for (int i = 0; i < timeItems.size(); i++) {
                ItemWrapper itemWrapper = timeItems.get(i);
                TableItem tableItem = itemWrapper.getItemsBean();
                if ("2".equals(tableItem.getParams().timeType)) {
                    return i;
                }
            }
            return timeItems.size() - 1;
        } catch (Exception e) {
            e.printStackTrace();
            return timeItems.size() - 1;
        }
    }

    private void addTabs(List<TempletInfo> list) {
        createTabFragments(list);
    }

    @Override
    protected void setupViews() {
        UIAction.setTitleText(this, StringUtils.trimOrEmpty(mAppName));
    }

    private MGReceiver receiver;

    /**
     * Bundles the shared state for a chart or table child: group identity, the current range from
     * textParams, timeType as time, and the templet id. Requires textParams to be set, which
     * happens only once mText is non-empty.
     */
    public Bundle buildArguments(String templetId) {
        Bundle bundle = new Bundle();
        bundle.putString("group_number", mGroupNumber);
        bundle.putString("group_type", mGroupType);
        bundle.putString("group_name", mGroupName);
        bundle.putString("start_time", textParams.get("startDate"));
        bundle.putString("end_time", textParams.get("endDate"));
        bundle.putString("messaeg_from_user_id", textParams.get("userId"));
        bundle.putString("messaeg_from_user_name", textParams.get("userName"));
        bundle.putString("time", timeType);
        bundle.putString("message_type", mMessageType);
        bundle.putString("template_id", templetId);
        return bundle;
    }

    /**
     * Single-entry request map; requestTimeData passes 9.
     */
    protected Map<String, String> buildTimeTypeParams(String timeType) {
        Map<String, String> params = new HashMap<>();
        params.put("timeType", timeType);
        return params;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title date view is handled here; other views fall through to the base tab
        // handling.
        if (id == R.id.title_date) {
            showTimePicker();
        } else {
            super.onClick(v);
        }
    }

    private void updateTimeVisibility() {
        // Only ever hides the date view, never shows it. The view is hidden when no time type is
        // known and the message type is not 1288, or when show_time is true. Called once, after
        // the initial parse in onActivityCreated.
        if ((StringUtils.isEmpty(timeType) && !"1288".equals(mMessageType)) || showTime) {
            titleDateView.setVisibility(View.GONE);
        }
    }

    private void setTimeDesc(String time) {
        // Empty text is ignored, so the previous label and mTimeDesc stay.
        if (!StringUtils.isEmpty(time)) {
            titleDateView.setText(time);
            mTimeDesc = time;
        }
    }

    private void showTimePicker() {
         // Both time structures come from responses, so until they arrive a tap does nothing.
         if (timeItems == null || timeItems.isEmpty() || timeItemsByType == null || timeItemsByType.isEmpty()) {
            return;
        }

        // Built on the first tap only. Later responses that replace timeItems or timeItemsByType
        // do not rebuild it.
        if (timePicker == null) {

            // One list per first-column entry, in the same order, so position1 in onTimeSelected
            // indexes both. An entry whose type has a non-empty group gets that whole group; any
            // other entry gets a list holding only itself. E.g. server items A(1), B(1), C(2) give
            // first column [custom, A, B, C] and second columns [[custom], [A, B], [A, B], [C]].
            ArrayList<ArrayList<ItemWrapper>> options2Items = new ArrayList<>();
            for(ItemWrapper itemWrapper: timeItems){
                TableItem tableItem = itemWrapper.getItemsBean();
                if(tableItem == null){
                    ArrayList<ItemWrapper> cottonTime=new ArrayList<>();
                    cottonTime.add(itemWrapper);
                    options2Items.add(cottonTime);
                    continue;
                }
                TableItemParams params = tableItem.getParams();
                if (params == null){
                    ArrayList<ItemWrapper> cottonTime=new ArrayList<ItemWrapper>();
                    cottonTime.add(itemWrapper);
                    options2Items.add(cottonTime);
                    continue;
                }
                String timeType = params.timeType;
                if (StringUtils.isEmpty(timeType)) {
                    ArrayList<ItemWrapper> cottonTime=new ArrayList<ItemWrapper>();
                    cottonTime.add(itemWrapper);
                    options2Items.add(cottonTime);
                    continue;
                }
                if (timeItemsByType.containsKey(timeType)) {
                    ArrayList<ItemWrapper> cottonTime = timeItemsByType.get(timeType);
                    if (cottonTime == null || cottonTime.isEmpty()) {
                        ArrayList<ItemWrapper> itemWrappers = new ArrayList<>();
                        itemWrappers.add(itemWrapper);
                        options2Items.add(itemWrappers);
                        continue;
                    }
                    // singleton wraps the group so it is added as one element rather than
                    // flattened.
                    options2Items.addAll(Collections.singleton(cottonTime));
                } else {
                    ArrayList<ItemWrapper> cottonTime=new ArrayList<ItemWrapper>();
                    cottonTime.add(itemWrapper);
                    options2Items.add(cottonTime);
                }

            }
            PickerBuilder builder = new PickerBuilder(getActivity(), this);
            builder.setTitleText(getString(R.string.report_select_time_title));
            builder.setDividerType(WheelView.DividerType.RECTANGLE);
            builder.setItemVisibleCount(7);
            builder.setLineSpacingMultiplier(2f);
            builder.setSelectOptions(0,1);
            builder.setOutSideCancelable(true);
            builder.setDialogMode(true);
            builder.setOnDismissListener((OnPickerDismissListener)null);
            timePicker = builder.build();
            // Replaces the builder's initial selection of (0,1) with the default row from
            // findDefaultTimeIndex and the first entry of its second column.
            timePicker.setSelectOptions(findDefaultTimeIndex(timeItems), 0);
            timePicker.setPicker(timeItems, options2Items);


        }

        // Repeated taps while the picker is open are ignored.
        if (timePicker.isShowing()) {
            return;
        }
        timePicker.show();

    }

    @Override
    public void onTimeSelected(int position1, int position2, int position3, View v) {
        if (timeItems == null || timeItems.isEmpty() || timeItemsByType == null || timeItemsByType.isEmpty()) {
            return;
        }
        // position1 indexes timeItems, and position2 indexes the second-column list built for that
        // row in showTimePicker.
        ItemWrapper item = timeItems.get(position1);
        if (item.getItemsBean() == null) {
            return;
        }
        TableItemParams params = item.getItemsBean().params;
        if (params == null) {
            return;
        }
        String timeType = params.timeType;
        // The custom entry opens the separate time selection screen, passing its params as JSON
        // along with the current group and label. No tab request is made here.
        if ("-1".equals(timeType)) {
             // This sets "1" on the shared params object of that row only while building the JSON.
             // The JSON passed on therefore has timeType "1".
             params.timeType="1";
             timeType=JsonUtils.getGson().toJson(params);
             params.timeType="-1";
             startActivity(SelectTimesFragment.newIntent(getActivity(),mMessageType,mGroupNumber,timeType,mAppName,mGroupType,mGroupName,mGroupId,mTimeDesc));
        } else if (timeItemsByType.containsKey(timeType)) {
            ArrayList<ItemWrapper> cottonTime = timeItemsByType.get(timeType);
            // An out-of-range second index, or a missing bean or params, returns with all state
            // left unchanged.
            if (cottonTime == null
                    || cottonTime.isEmpty()
                    || cottonTime.size() <= position2) {
                return;
            }
            ItemWrapper  selected = cottonTime.get(position2);
            if(selected==null){
                return;
            }
            TableItem selectedBean = selected.getItemsBean();
            if(selectedBean==null){
                return;
            }
            TableItemParams selectParams = selectedBean.getParams();
            if(selectParams==null){
                return;
            }
            // mText, textParams and timeType are replaced before the tab request, so child
            // fragments built from its response read the new range.
            mText = JsonUtils.getGson().toJson(selectedBean.getParams());
            if (!StringUtils.isEmpty(mText)) {
                textParams = Utility.parseJsonToMap(mText);
                this.timeType = textParams.get("timeType");
                requestLogic.getAllTabs(getCurrentUserId(), mMessageType, mGroupNumber, textParams, new WeakRefResponseListener(this));
                // applyGroupId runs after the request is sent. For 1150 the request therefore
                // carries the previous group number, while fragments built later use the new one.
                applyGroupId(textParams);
            }
            // The label is updated even when the serialized JSON came out empty.
            setTimeDesc(item.getItemsBean().name+"  "+selectedBean.fullName);

        } else  {
            // Rows whose type has no group use their own params and full name.
            mText = JsonUtils.getGson().toJson(item.getItemsBean().params);
            if (!StringUtils.isEmpty(mText)) {
                textParams = Utility.parseJsonToMap(mText);
                this.timeType = textParams.get("timeType");
                requestLogic.getAllTabs(getCurrentUserId(), mMessageType, mGroupNumber, textParams, new WeakRefResponseListener(this));
                applyGroupId(textParams);
            }
            setTimeDesc(item.getItemsBean().fullName);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present here; show_time reads as false when the key is absent.
        showTime = getArguments().getBoolean("show_time");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        requestLogic = new SummaryLogic(getActivity().getApplicationContext());
        // Without the text extra no tab request is made here, and textParams stays null.
        if (!StringUtils.isEmpty(mText)) {
            textParams = Utility.parseJsonToMap(mText);
            timeType = textParams.get("timeType");
            requestLogic.getAllTabs(getCurrentUserId(), mMessageType, mGroupNumber, textParams, new WeakRefResponseListener(this));
            applyGroupId(textParams);
        }
        updateTimeVisibility();
        // Finishes the host when the action_to_next_comm_table broadcast arrives, but only while
        // this fragment is still attached. It is unregistered in onDestroyView.
        receiver = new MGReceiver(this, new MGReceiver.IndexedIntentListener() {
            @Override
            public void onIntentResult(Intent intent, int what) {
                if (!isAdded()) {
                    return;
                }
                finishSelf();
            }
        }, "action_to_next_comm_table");
        SummaryLogic mLogic = new SummaryLogic(getActivity().getApplicationContext());
        // Uses a second SummaryLogic instance; its response reaches the same handleResponse
        // through a weak listener.
        mLogic.getSummaryHistoryByType(mMessageType, mGroupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            receiver.unregister();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // The request id decides how the payload is cast; unknown ids go to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            // Rebuilds only timeItemsByType from this table, replacing the groups from 10497, and
            // adds an empty -1 group so the custom entry maps to itself. Items without params or
            // with an empty timeType are left out. timeItems is not touched, so the picker still
            // needs the 10497 response.
            case 10512:
                TableResp2 timeDataResponse = (TableResp2) response.getData();
                if (timeDataResponse == null || timeDataResponse.getCode() != 1) {
                    return;
                }
                TableResp2.Table timeTable = timeDataResponse.getTable();
                if (timeTable == null) {
                    return;
                }
                List<TableItem> tableItems = timeTable.getItems();
                if (Utility.isCollectionEmpty(tableItems)) {
                    return;
                }
                timeItemsByType = new HashMap<>();
                TableItem customTime = new TableItem();
                customTime.name = getString(R.string.report_select_time_custom);
                customTime.params = new TableResp2.Table.TableItem.TableItemParams();
                customTime.params.timeType = "-1";
                timeItemsByType.put("-1", new ArrayList<ItemWrapper>());
                for (TableItem tableItem : tableItems) {
                    TableItemParams itemParams = tableItem.params;
                    if (itemParams == null) {
                        continue;
                    }
                    String tableItemTimeType = itemParams.timeType;
                    if (StringUtils.isEmpty(tableItemTimeType)) {
                        continue;
                    }
                    if (!timeItemsByType.containsKey(tableItemTimeType)) {
                        timeItemsByType.put(tableItemTimeType, new ArrayList<ItemWrapper>());
                    }
                    ArrayList<ItemWrapper> list = timeItemsByType.get(tableItemTimeType);
                    list.add(new ItemWrapper(tableItem));
                }
                break;

            // Only the first tab's templets become pages. A failing code shows the response
            // message, while empty data is ignored without notice.
            case 10511:
                TabsResp summaryTypeResp = (TabsResp) response.getData();
                if (summaryTypeResp == null || summaryTypeResp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<TabInfo> tabs = summaryTypeResp.tabs;
                if (Utility.isCollectionEmpty(tabs)) {
                    return;
                }
                TabInfo tab = tabs.get(0);
                if (tab == null) {
                    return;
                }
                List<TempletInfo> tabInfo = tab.templets;
                if (Utility.isCollectionEmpty(tabInfo)) {
                    return;
                }
                showTabs(tabInfo);
                addTabs(tabInfo);
                break;

            // Builds the first picker column with the local custom entry first, then every server
            // item, including those without params. Groups are then built from the same items, and
            // requestTimeData asks for the timeType 9 list.
            case 10497:
                TableResp2 mcTimeDataResponse = (TableResp2) response.getData();
                if (mcTimeDataResponse == null || mcTimeDataResponse.getCode() != 1) {
                    return;
                }
                TableResp2.Table mcTimeTable = mcTimeDataResponse.getTable();
                if (mcTimeTable == null) {
                    return;
                }
                List<TableItem> mcTimeTableItems = mcTimeTable.getItems();
                if (Utility.isCollectionEmpty(mcTimeTableItems)) {
                    return;
                }
                timeItems = new ArrayList<>();
                TableItem mcCustomTimeItem = new TableItem();
                mcCustomTimeItem.name = getString(R.string.report_select_time_custom);
                mcCustomTimeItem.params = new TableResp2.Table.TableItem.TableItemParams();
                mcCustomTimeItem.params.timeType = "-1";
                timeItems.add(new ItemWrapper(mcCustomTimeItem));
                for (TableItem tableItem : mcTimeTableItems) {
                    timeItems.add(new ItemWrapper(tableItem));
                }

                timeItemsByType = new HashMap<>();
                for (TableItem tableItem : mcTimeTableItems) {
                    TableItemParams itemParams = tableItem.params;
                    if (itemParams == null) {
                        continue;
                    }
                    String tableItemTimeType = itemParams.timeType;
                    if (StringUtils.isEmpty(tableItemTimeType)) {
                        continue;
                    }
                    if (!timeItemsByType.containsKey(tableItemTimeType)) {
                        timeItemsByType.put(tableItemTimeType, new ArrayList<ItemWrapper>());
                    }
                    ArrayList<ItemWrapper> list = timeItemsByType.get(tableItemTimeType);
                    list.add(new ItemWrapper(tableItem));
                }

                if (Utility.isCollectionNotEmpty(timeItems)) {
                    requestTimeData();
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }

    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        super.onRightButtonClick(view, position);
        // After the base handling, opens the report screen for the same group and message type.
        startActivity(NormalActivity.newReportIntent(getActivity(), mGroupId, mGroupName, mGroupNumber, mMessageType));
    }

    /**
     * Maps each templet's reportType to a child fragment, keeping templet order. A templet with no
     * match, such as an unknown type or type 4 with another templetType, adds no page, so there
     * can be fewer pages than templets. Types 1 and 2 get mText and group data directly; the rest
     * get buildArguments.
     */
    private void createTabFragments(List<TempletInfo> list) {
        List<Fragment> fragments = new ArrayList<>();
        Fragment fragment;
        for (TempletInfo templetInfo : list) {
            fragment = null;
            String reportType = templetInfo.reportType;
            if ("1".equals(reportType)) {
                // 排行表格
                fragment = CommRankFragment.newInstance(mMessageType, mGroupNumber, mText, false, templetInfo.id, null);
            } else if ("2".equals(reportType)) {
                // 通用表格
                String groupId=null;
                // For message type 1150 the table is scoped to the groupId in textParams when
                // present, otherwise to the group number.
                if("1150".equals(mMessageType)) {
                    // 传群id
                    groupId=textParams.containsKey("groupId")&&textParams!=null?textParams.get("groupId"):null;
                 }
                CommonTableFragment f = CommonTableFragment.newInstance(mMessageType, groupId==null?mGroupNumber:groupId, mText,
                        false, templetInfo.id,
                        mGroupType, mGroupId, templetInfo.name, mGroupName, mAppName);
                // The extra keys are added only when newInstance created an arguments bundle.
                Bundle b = f.getArguments();
                if (b != null) {
                    b.putString("time_desc", mTimeDesc);
                    b.putString("sub_title", mAppName);
                }
                fragment = f;

            }  else if ("4".equals(reportType)) {
                if ("1005_4_1".equals(templetInfo.templetType)) {
                    fragment = new EvaluateMedalFragment();
                    fragment.setArguments(buildArguments(templetInfo.id));
                }
            } else if ("5".equals(reportType)) {
                // 雷达图
                fragment = new RadarChartFragment();
                fragment.setArguments(buildArguments(templetInfo.id));
            }  else if ("6".equals(reportType)) {
                fragment = new WorkChartFragment();
                fragment.setArguments(buildArguments(templetInfo.id));
            } else if ("3".equals(reportType)) {
                // Type 3 picks the chart class by message type; all three receive buildArguments
                // plus queryType from putQueryType.
                if ("1302".equals(mMessageType)) {
                    fragment = new MaintenWorkSheetChartFragment();
                } else if ("1347".equals(mMessageType) || "1153".equals(mMessageType)) {
                    fragment = new PublishAssetsDepotFragment();
                }else {
                    fragment = new ReportFragment();
                }
                Bundle args = buildArguments(templetInfo.id);
                putQueryType(templetInfo, args);
                fragment.setArguments(args);
            } else if ("7".equals(reportType) || "8".equals(reportType)) {
                // 表格
                fragment = new ReportTableFragment();
                Bundle args = buildArguments(templetInfo.id);
                // Types 7 and 8 always get queryType, unlike type 3.
                args.putString("queryType", templetInfo.templetType);
                fragment.setArguments(args);
            }
            if (fragment != null) {
                fragments.add(fragment);
            }
        }
        showFragments(fragments);
    }

    private void putQueryType(TempletInfo templetInfo, Bundle args) {
        // Only message types 1150 and 1073 pass queryType to type 3 pages.
        if ("1150".equals(mMessageType)||"1073".equals(mMessageType)) {
            String queryType = templetInfo.templetType;
            // queryType字段是当前templetType
            args.putString("queryType", queryType);
        }
    }

    /**
     * For 1150, a groupId in the given params replaces mGroupNumber, which later requests, intents
     * and child arguments then use.
     */
    private void applyGroupId(Map<String,String> map){
        if("1150".equals(mMessageType)) {
            if (map.containsKey("groupId")) {
                mGroupNumber = map.get("groupId");
            }
        }
     }

    @Override
    protected List<Fragment> createFragments(NoScrollViewPager pager, FragmentListAdapter adapter) {
        return super.createFragments(pager, adapter);
    }

    @Override
    protected void setupTitle(TextView view) {
        // Re-applies the label from the extra once the title view is set up, so an incoming
        // description shows before any selection.
        super.setupTitle(view);
        setTimeDesc(mTimeDesc);
    }

    private void requestTimeData() {
        // 选择时间
        Map<String, String> timeParams = buildTimeTypeParams("9");
        SummaryLogic mcLogic = new SummaryLogic(getAppContext());
        mcLogic.getSelectTimes(getCurrentUserId(), mMessageType, mGroupNumber, timeParams, new WeakRefResponseListener(this));
    }
}
