/*
 * Lists evaluation entries for a group and opens a search screen for the tapped entry. The list
 * holds either grouped items (reply 317) or grouped schools (reply 332). onCreate reads the group
 * arguments, and onActivityCreated takes the evaluation id from the locally stored group with the
 * same number and requests the data. handleResponse flattens the grouped reply into one list of
 * header and entry rows. The adapter asks this fragment for each row's title, description and view
 * type, telling headers apart by a missing id. A local refresh-message-list broadcast reloads the
 * data through handleMessage.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.ScoreReportResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.PrefItemAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 督导评估、学校评估---项目列表或者校区列表
 */

@FragmentName("SupervisorEvaluationFragment")
public  class SupervisorEvaluationFragment extends BaseListFragment4
        implements PrefItemAdapter.ItemTitle, PrefItemAdapter.ItemDescription, PrefItemAdapter.ItemViewTypeProvider, Handler.Callback {
    /**
     * Last successful reply; onItemClick takes the start and end dates from it.
     */
    private ScoreReportResp evaluationData;
    /**
     * Read from the arguments, 2 when absent. It is sent with the request, flipped by the right
     * title button and passed to the search screen.
     */
    private int type;
    /**
     * Parent id of the stored group with groupNumber, or null when no such group is found.
     */
    private String evaluationId;
    private Context context;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    /**
     * Title of the last reply. It is shown as the subtitle and becomes the search title, and it is
     * separate from the local title in onItemClick.
     */
    private String title;

    private String messageType;

    /**
     * Created on the first item click and reused by later clicks, so a value set by one click
     * stays until another click overwrites it.
     */
    private SearchMessageFragment.SearchOptions searchParams;

    private UIAction.CommonReceiver refreshReceiver;

    private PrefItemAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the group in the local content provider by its number for the current user.
        ContentQueries.GroupInfo2 groupInfo2 =  ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                ContentUris2.GroupUris.CONTENT_URI,
                groupNumber,
                getCurrentUserId());

        evaluationId = null;
        if(groupInfo2 != null) {
            evaluationId = groupInfo2.getPId();
        }
        loadEvaluations();
        registerRefreshReceiver();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // Replaces this screen with the other mode: type 2 becomes 1, and any other value
            // becomes 2. The right button's label is chosen from the same type in onViewCreated.
            finishAndStart(NormalActivity.getEvaluationIntent(getActivity(), groupId, groupNumber, groupName, groupType,
                    messageType, (type == 2 ? 1 : 2)));
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
        // Defaults to 2 when the argument is missing.
        type = args.getInt("type", 2);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registerRefreshReceiver; clearing the field lets the next view register a
        // new receiver.
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object  object = adapter.getItem(position);

        String schoolId = null;
        // This local title holds the tapped row's name and becomes the school name. this.title,
        // the reply title, becomes the search title.
        String title = null;
        String value = null;

        if(searchParams == null) {
            searchParams = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
        }

        // School rows search with type 22 within the school's own group, and item rows search with
        // type 5 by the item id.
        if(object instanceof ScoreReportResp.SchoolGroupItem.SchoolItem) {
            ScoreReportResp.SchoolGroupItem.SchoolItem item = (ScoreReportResp.SchoolGroupItem.SchoolItem)object;
            title = item.schoolName;
            String itemGroupId = item.groupId;
            schoolId = String.valueOf(item.schoolId);

            searchParams.setSearchType(22);
            searchParams.setGroupId(itemGroupId);
        }else if(object instanceof ScoreReportResp.ExpandableGroupItem.ExpandableChildItem) {
            ScoreReportResp.ExpandableGroupItem.ExpandableChildItem item = (ScoreReportResp.ExpandableGroupItem.ExpandableChildItem)object;
            title = item.name;
            String itemId = String.valueOf(item.id);
            value = item.value;

            searchParams.setSearchType(5);
            searchParams.setSearchId(itemId);
        }

        searchParams.setTitle(this.title);
        searchParams.setSchoolName(StringUtils.nullToEmpty(title));
        searchParams.setModuleCode("1168");
        searchParams.setStartDate(evaluationData.startDate);
        searchParams.setEndDate(evaluationData.endDate);
        searchParams.setGroupNumber(groupNumber);
        // The score passed on is the item's value parsed as an int, but only for type 1: value
        // "85" gives 85. Otherwise it is 0. For type 1 the value must be integer text, or parseInt
        // throws NumberFormatException.
        startActivity(SearchSupervisorEvaluationFargment.createIntent(getActivity(), searchParams ,type, type == 1 && value != null ? Integer.parseInt(value) : 0,evaluationId,schoolId));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // The button is labeled for the project mode when type is 2, and for the school mode
        // otherwise.
        UIAction.setRightTitleButton(view, type == 2 ?  R.string.supervisor_evaluation_right_title_project
                :  R.string.supervisor_evaluation_right_title_school, this);
        // The adapter calls back into this fragment for titles, descriptions and view types, so
        // those methods look up rows in this same adapter.
        adapter = new PrefItemAdapter(context);
        adapter.setTitleProvider(this);
        adapter.setDescriptionProvider(this);
        adapter.setViewTypeProvider(this);
        adapter.setItemLayoutId(R.layout.pref_item_a);
        listView.setAdapter(adapter);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 317:
            {
                ScoreReportResp data = (ScoreReportResp) response.getData();
                // An error reply shows the server message and leaves the current list unchanged.
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                evaluationData = data;
                List<ScoreReportResp.ExpandableGroupItem> items = evaluationData.items;
                // An empty reply still replaces evaluationData but does not clear the list, so the
                // rows of an earlier load stay visible.
                if (Utility.isCollectionEmpty(items)) {
                    return;
                }

                // Flattens the groups into one list: each group adds a header row carrying only
                // its name, then its children. For example, groups A with a1, a2 and B with none
                // give A, a1, a2, B.
                List<ScoreReportResp.ExpandableGroupItem.ExpandableChildItem> list = new ArrayList<>();
                for (ScoreReportResp.ExpandableGroupItem item: items) {
                    ScoreReportResp.ExpandableGroupItem.ExpandableChildItem titleItem = new ScoreReportResp.ExpandableGroupItem.ExpandableChildItem();
                    titleItem.name = item.name;
                    list.add(titleItem);
                    if (Utility.isCollectionNotEmpty(item.childs)) {
                        list.addAll(item.childs);
                    }
                }
                title = evaluationData.title;
                UIAction.setSubTitleText(this, title);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }
            break;
            case 332:
            {
                ScoreReportResp data = (ScoreReportResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                evaluationData = data;
                List<ScoreReportResp.SchoolGroupItem> sgroups = evaluationData.sgroups;
                if (Utility.isCollectionEmpty(sgroups)) {
                    return;
                }

                // Same flattening for school groups; header rows carry only schoolName.
                List<ScoreReportResp.SchoolGroupItem.SchoolItem> list = new ArrayList<>();
                for (ScoreReportResp.SchoolGroupItem group: sgroups) {
                    ScoreReportResp.SchoolGroupItem.SchoolItem item = new ScoreReportResp.SchoolGroupItem.SchoolItem();
                    item.schoolName = group.name;
                    list.add(item);
                    if (Utility.isCollectionNotEmpty(group.schools)) {
                        list.addAll(group.schools);
                    }
                }

                title = evaluationData.title;
                UIAction.setSubTitleText(this, title);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }
            break;
        default:
            // Other request ids go to the base list fragment.
            super.handleResponse(response);
            break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.supervisor_evaluation_title;
    }

    @Override
    public String getDescription(int index) {
        // Returns the row's remark, or null for any other object. Header rows built in
        // handleResponse set no remark.
        Object object =  adapter.getItem(index);
        if (object instanceof ScoreReportResp.SchoolGroupItem.SchoolItem) {
            return ((ScoreReportResp.SchoolGroupItem.SchoolItem) object).remark;
        }
        else if (object instanceof ScoreReportResp.ExpandableGroupItem.ExpandableChildItem) {
            return ((ScoreReportResp.ExpandableGroupItem.ExpandableChildItem) object).remark;
        }
        return null;
    }

    @Override
    public int getViewType(int index) {
        // Header rows built in handleResponse set no id, so they get view type 0. Rows with an id,
        // and any other object, get type 1.
        Object item = adapter.getItem(index);
        // This local type shadows the field and holds only the row's view type.
        int type = 1;
        if (item instanceof ScoreReportResp.SchoolGroupItem.SchoolItem) {
            ScoreReportResp.SchoolGroupItem.SchoolItem schoolItem = (ScoreReportResp.SchoolGroupItem.SchoolItem) item;
            type = schoolItem.id == null ? 0 : 1;
        }else if(item instanceof ScoreReportResp.ExpandableGroupItem.ExpandableChildItem){
            ScoreReportResp.ExpandableGroupItem.ExpandableChildItem childItem = (ScoreReportResp.ExpandableGroupItem.ExpandableChildItem) item;
            type = childItem.id == null ? 0 : 1;
        }

        return type;
    }

    /**
     * 获取标题
     *
     * @param index 位置索引
     * @return 标题
     */
    @Override
    public String getTitle(int index) {

        // Header rows return the group name copied in handleResponse; any other object gives null.
        Object item = adapter.getItem(index);

        if (item instanceof ScoreReportResp.SchoolGroupItem.SchoolItem) {
            ScoreReportResp.SchoolGroupItem.SchoolItem schoolItem = (ScoreReportResp.SchoolGroupItem.SchoolItem) item;
            return schoolItem.schoolName;
        }else if(item instanceof ScoreReportResp.ExpandableGroupItem.ExpandableChildItem){
            ScoreReportResp.ExpandableGroupItem.ExpandableChildItem childItem = (ScoreReportResp.ExpandableGroupItem.ExpandableChildItem) item;
            return childItem.name;
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Reached through the Handler given to the refresh receiver; it reloads the list and
        // reports the message as handled.
        loadEvaluations();
        return true;
    }

    /***
     *  获取校区列表或者项目列表
     */
    private void loadEvaluations() {
        /** 创建初始化Handler对象，mUIHandler*/
        initHandler();
        // The reply is handled in handleResponse under request id 317 or 332. A null evaluationId
        // is sent as is.
        GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
        groupManager.fetchEvaluations(getCurrentUserId(), evaluationId, type, new WeakRefResponseListener(this));
    }

    private void registerRefreshReceiver() {
        if (refreshReceiver == null) {
            // The receiver is built once, with a Handler that uses this fragment as its callback
            // and message 1, so its messages reach handleMessage.
            refreshReceiver = new UIAction.CommonReceiver(this,
                    new Handler(this),
                    1,
                    "cn.soldalix.school.action.REFRESH_MESSAGE_LIST");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.soldalix.school.action.REFRESH_MESSAGE_LIST");

        // Registers on every call. onDestroyView unregisters the receiver and clears the field.
        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(refreshReceiver, filter);
    }

}
