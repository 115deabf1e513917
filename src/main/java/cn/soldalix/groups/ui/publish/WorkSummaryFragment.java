/*
 * Shows a summary list for one group and message type, with a header of two rows that open other
 * screens. It reads its settings from the arguments Bundle in onCreate. onViewCreated sets up the
 * title bar, the list and the header. onActivityCreated sends one summary request, so the views
 * already exist when the answer arrives. handleResponse then fills the adapter or shows the empty
 * view. Every click handler builds the next screen's launch data from the same argument fields.
 */
package cn.soldalix.groups.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.publish.adapter.WorkSummaryAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.JsonObject;

import java.util.List;

@FragmentName("WorkTotalDataFragment")
public class WorkSummaryFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Hidden by handleResponse for every response that arrives while the fragment is added,
     * whatever its request id.
     */
    protected ProgressBar progressBar;

    /**
     * Shown only when a successful response carries no table at all, and hidden again once a table
     * arrives.
     */
    protected LinearLayout emptyView;

    private ListView listView;

    /**
     * Null until the first getRequestManager call, so read it through that getter and not
     * directly.
     */
    private SummaryLogic requestManager;

    private WorkSummaryAdapter adapter;

    /**
     * Passed as the school id argument of the summary request, and as the group number to every
     * screen opened from here.
     */
    private String groupNumber;
    private String messageType;
    private String title;
    private String groupId;
    private String gradeName;
    private String groupType;

    /**
     * Inflates the header with the list as layout parent but does not attach it, then adds it as a
     * non-selectable header. Because of the header, list positions are offset by one, and
     * getItemAtPosition returns null for the header row. Its two rows handle their own clicks
     * through onClick.
     */
    private void addHeaderItems() {

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.work_summary_head_view, listView, false);

        listView.addHeaderView(view, null, false);

        // The value TextView that bindItem returns is not used for these rows.
        bindItem(view, R.id.app_manager_item, R.string.app_manager);
        bindItem(view, R.id.app_setting_item, R.string.group_switch_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments Bundle: a null Bundle throws NullPointerException on the next
        // line. Any missing key leaves its field null.
        Bundle args = getArguments();
        title = args.getString("title");
        gradeName = args.getString("grade_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
    }

    /**
     * Labels the row with the string resource and routes its clicks to onClick. It returns the
     * row's R.id.value child, which must be a TextView for the cast to hold.
     */
    private TextView bindItem(View view, int id, int title) {
        View item = view.findViewById(id);
        UIAction.setItemKey(item, title);
        item.setOnClickListener(this);

        return (TextView) item.findViewById(R.id.value);
    }

    /**
     * Built once, on first use, from the application context rather than the activity.
     */
    private SummaryLogic getRequestManager() {
        if (requestManager == null) {
            requestManager = new SummaryLogic(getActivity().getApplicationContext());
        }
        return requestManager;
    }

    private void initViews(View view) {
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);

        View titleBar = view.findViewById(R.id.title_bar);

        // Inside a view pager the whole title bar is hidden, so the title, subtitle and right
        // button are never set up. The back button set above stays inside the hidden bar.
        if(isFromViewPager()){
            titleBar.setVisibility(View.GONE);
        }else{
            // emptyIfNull turns a missing title or grade argument into blank text.
            UIAction.setTitle(this, StringUtils.emptyIfNull(title));
            UIAction.setSubTitle(this, StringUtils.emptyIfNull(gradeName));
            UIAction.setTitleRightTextButton(view, R.string.evaluate_record_title, this);
        }

        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        this.emptyView = (LinearLayout) view.findViewById(R.id.empty_view);

        this.listView = (ListView) view.findViewById(R.id.listViewId);
        listView.setOnItemClickListener(this);
        adapter = new WorkSummaryAdapter(getActivity());
        listView.setAdapter(adapter);

        // Runs after setAdapter, so the header is added to a list that already has its adapter.
        addHeaderItems();
    }

    /**
     * Shows loading first. The listener wraps this fragment, and handleResponse below picks out
     * this request by its id.
     */
    private void requestSummary(String messageType, String schoolId) {
        showLoading();
        getRequestManager().getSummaryHistory(messageType, schoolId, new WeakRefResponseListener(this));
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentLayoutId(), container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; stopping here keeps it from
        // touching views it no longer owns.
        if (!isAdded()) {
            return;
        }

        ViewUtil.setGone(progressBar);

        // 10497: work summary request
        if (response.getRequestInfo().getRequestId() != 10497) {
            super.handleResponse(response);
            return;
        }

        TableResp2 resp = (TableResp2) response.getData();
        // A missing body or a code other than 1 returns with the list and empty view left as they
        // were; only the progress bar was hidden.
        if (resp == null || resp.getCode() != 1) {
            return;
        }

        TableResp2.Table resultData = resp.getTable();
        if (resultData == null) {
            ViewUtil.showIfHidden(emptyView);
            ViewUtil.setGone(listView);
            return;
        }

        // When the table exists, the list is shown even if the item list is null or empty. In that
        // case the adapter keeps its previous rows: with no earlier rows the list is blank, with
        // three earlier rows those three stay.
        List<TableResp2.Table.TableItem> items = resultData.getItems();
        ViewUtil.showIfHidden(listView);
        ViewUtil.setGone(emptyView);
        if (items != null) {
            if (!items.isEmpty()) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onViewCreated, so progressBar, listView and adapter are
        // set before the request can return.
        requestSummary(messageType, groupNumber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // RESULT_OK ends here without reaching the base class; every other result code is passed
        // to super.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED:
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, gradeName);
            // Codes accepted by isCode111x use search type 12 and also carry the page title; all
            // other message types use search type 2 with no title.
            if(Utility.isCode111x(messageType)){
                searchParams.setSearchType(12);
                searchParams.setTitle(title);
            }else{
                searchParams.setSearchType(2);
            }
            searchParams.setMessageType(messageType);
            startActivity(SearchMessage.createIntent(getActivity(), searchParams));
        } else if (id == R.id.app_manager_item) {
            startActivity(NormalActivity.createAppManagerIntent(getActivity(), groupId, groupNumber, gradeName, groupType, title, messageType));
        } else if (id == R.id.app_setting_item) {
            // Only the group id, number and grade are passed on here, plus the fixed "1"; the
            // title and message type are not.
            startActivity(NormalActivity.createGroupSwitchIntent(getActivity(), groupId, groupNumber, gradeName, "1"));
        }
    }

    private int getContentLayoutId() {
        return R.layout.work_summary_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header row, and getItemAtPosition resolves it through the list's
        // header-wrapping adapter. That returns null for the header, hence the check below.
        TableResp2.Table.TableItem tableItem = (TableResp2.Table.TableItem) parent.getItemAtPosition(position);
        if (tableItem == null) {
            return;
        }
        TableResp2.Table.TableItem.TableItemParams tableParams = tableItem.getParams();
        String forward = tableItem.getForward();
        // Params are required for all three forwards, including "subTab", even though only some of
        // their fields are read there.
        if (tableParams == null) {
            return;
        }
        // forward picks the target screen: "subTab" opens a sub-tab page for the item's date
        // range, "creator" and "executor" open the detail search, and any other value does
        // nothing.
        if (StringUtils.isEqual(forward, "subTab")) {
            Intent intent = NormalActivity.createSubTabIntent(getActivity(), tableItem.getName(), gradeName, messageType, tableParams.getGroupId(), tableParams.getStartDate(), tableParams.getEndDate(), true);
            startActivity(intent);
        } else if (StringUtils.isEqual(forward, "creator")) {
            openDetail(tableParams, tableItem.getName(), null);
        } else if (StringUtils.isEqual(forward, "executor")) {
            openDetail(tableParams, tableItem.getName(), "4");
        }

    }

    /**
     * Writes type and status into the item's own params object before serializing it, so the
     * tapped item keeps those values afterwards. A "creator" tap stores a null status and an
     * "executor" tap stores "4". The search uses type 16 with the item name as title.
     */
    private void openDetail(TableResp2.Table.TableItem.TableItemParams tableParams, String name, String status) {
        tableParams.setType(messageType);
        tableParams.setStatus(status);
        JsonObject params = JsonUtils.getGson().toJsonTree(tableParams).getAsJsonObject();
        LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(groupId, groupNumber, groupType, gradeName);
        searchParams.setSearchType(16);
        searchParams.setTitle(name);
        searchParams.setMessageType(messageType);
        searchParams.setParams(params);
        searchParams.setStatus(status);
        startActivity(NormalActivity.createSearchResultIntent(getActivity(), searchParams));
    }
}
