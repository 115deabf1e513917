/*
 * Shows a statistics report as a scrollable spreadsheet for one group and message type, and turns
 * taps on its rows into navigation to lists, sub reports, web pages, images and approval actions.
 * onCreate reads the launch arguments, onViewCreated binds the views, and onActivityCreated checks
 * local permission, fills the settings rows and sends the report request. Every network reply then
 * comes back through handleResponse, keyed by request id. A report with data goes through
 * showSummary into the SpreadSheet, while an empty or failed report for certain types asks for
 * history instead. History items fill a footer that floats over the sheet's bottom edge, slides
 * away while scrolling and grows or shrinks by touch; the footer's R.id.tag flag and the shared
 * layoutParams tie those paths together.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.approval.ApprovalDefaultHandlerFragment;
import cn.soldalix.architecture.approval.ApprovalItemFragment;
import cn.soldalix.architecture.attendance.AttendanceAppealFragment;
import cn.soldalix.architecture.publishentry.PublishEntrySettingFragment;
import cn.soldalix.architecture.vclib.VcLibSettingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceService;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.AttendanceAppealReq;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.logic.transport.data.ReportItem;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.FilterAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import app.examreport.ExamResultsReportFragment;
import app.module.feature.group.switcher.GroupSwitchHelper;
import app.homework.HomeworkAppSettingFragment;
import app.homework.HomeworkSummaryPageFragment;
import app.message.recitation.ReciteAppSettingFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统计表格页面
 */
@FragmentName("SummaryFragment")
public class SummaryFragment extends BaseFragment2 implements View.OnClickListener,
        SpreadSheet.OnTableFinishLayoutCallBack, CompoundButton.OnCheckedChangeListener,
        View.OnTouchListener, SpreadSheet.OnItemClickListener, SpreadSheet.OnScrollListener,
        FilterAdapter.OnItemClickListener {

    /**
     * Filled by showSummary through setupSpreadSheet. Its layout, scroll and footer-visibility
     * callbacks come back into this fragment to place and animate the footer.
     */
    protected SpreadSheet spreadSheet;

    /**
     * Last successful report reply. Row taps read its single table's params, so onItemClick
     * ignores taps until it is set.
     */
    protected ReportData reportData;

    /**
     * Set in setupTitleBar from a local app record, and only for class-like group types.
     */
    private boolean showArchive = false;

    /**
     * Created in onActivityCreated; getTransportService recreates it lazily if it is still
     * missing.
     */
    protected SummaryLogic transportService;

    /**
     * Obtained lazily in loadMessage from the shared MessageManager instance.
     */
    protected MessageManager cacheService;

    /**
     * handleDetail overwrites this when a message has to be fetched before it can be opened, so
     * later screens see the row's group id.
     */
    protected String groupId;
    /**
     * onCreate replaces this with the groupId found in json_string when that value is present.
     */
    protected String groupNumber;
    protected String messageType;
    /**
     * startTime and endTime come from the arguments or from json_string. openExpenditure can
     * overwrite them from the table params, and openTable then forwards whatever they hold.
     */
    protected String startTime;
    protected String endTime;
    protected String title;
    protected String gradeName;
    protected String groupType;
    /**
     * True when this screen shows a nested report. It then loads from jsonString instead of the
     * dataset request, and it skips app-manager and history loading.
     */
    private boolean isSubReport = false;
    /**
     * JSON query for this report. A sub report posts it as the request body, and openTable copies
     * its groupId, timeType and templetId into the next level's params.
     */
    protected String jsonString;
    protected boolean showPushSet;
    /**
     * Whether the current user has permission in the group, according to the local member table.
     * It gates the manager, principal, work-manage and push-set rows.
     */
    protected boolean hasLocalData;
    /**
     * When true, onTableFinishLayout does not request history for the footer, and managerItemView
     * is never bound.
     */
    protected boolean hasHistory;
    /**
     * Makes onTableFinishLayout act on the first layout pass only.
     */
    private boolean layoutMeasured;
    /**
     * Id of the first locally stored workorder record for this group. It is sent as the metadata
     * id when the checkbox changes.
     */
    private String workOrderId;
    /**
     * Message id used by the title-bar search and by the deferred open that follows a message
     * load.
     */
    protected String msgId;

    /**
     * Layout of the footer while it floats in the root view. refreshFooter attaches the footer
     * with it, and onTouch grows its height to twice marginBottom.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private TranslateAnimation hideAnimation;
    private TranslateAnimation showAnimation;
    /**
     * True while either footer animation runs, so a second one is not started over it.
     */
    private boolean animating = false;

    private Resources resources;
    protected ProgressBar progressBar;
    protected TextView dateText;
    protected LinearLayout emptyView;
    private RecyclerView switchList;
    private View pushSetView;
    private TextView keyText;
    protected View switchRootView;
    protected FilterAdapter switchAdapter;
    protected LinearLayout footerContainer;
    protected View footerView;
    /**
     * Set when history is loaded because the report was empty. The history reply then expands the
     * footer to fill the screen below the settings rows.
     */
    protected boolean footerPending;
    /**
     * True when the sheet was shorter than the default height and the footer was added inside the
     * sheet. In that case a history reply only refreshes the floating footer if footerPending is
     * set.
     */
    protected boolean sheetTooShort;
    private FooterTouchListener touchListener;
    private View titleBar;
    private GroupManager historyManager;
    protected LinearLayout managerItemView;
    private LinearLayout workManageItem;
    protected LinearLayout principalView;
    /**
     * Collapsed footer height in pixels, read from a dimension. onTouch uses twice this value as
     * the expanded height.
     */
    private int marginBottom;
    /**
     * Optional date label that replaces the table title above the sheet. It is also passed on to
     * nested summary screens.
     */
    private String timeDesc;
    /**
     * Once true, the title-right button opens the approval record instead of the approve dialog.
     */
    private boolean hasApproveRecord;
    private String reportId;
    private OptionsDialog approveDialog;
    private OptionsDialog workApproveDialog;
    /**
     * Row whose params are replaced by the attendance appeal screen's result.
     */
    private ReportData.ReportTable.ReportRow appealRow;
    private View settingRootView;
    /**
     * Built lazily from groupNumber and reused for local message lookups in handleDetail.
     */
    private Uri sheetUri;
    private CheckBox workCheckBox;

    /**
     * Runs after onViewCreated, so footerView and the optional rows already exist. The order
     * matters: loadLocalFlag sets hasLocalData before the work-manage, push-set and principal rows
     * read it. initHandler runs before loadContent and loadData send the requests whose replies
     * arrive in handleResponse.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setBackgroundDrawableResource(R.color.bg_item_normal);
        setupFooterAnimations();
        String userId = getCurrentUserId();
        transportService = new SummaryLogic(getActivity().getApplicationContext());

        loadLocalFlag(userId);

        // workManageItem and workCheckBox are bound in onViewCreated only for types 1039 and 1001.
        // This branch needs 1039, so it never reaches unbound views.
        if (hasLocalData && "1039".equals(messageType) && !"5".equals(groupType)) {
            workManageItem.setVisibility(View.VISIBLE);
            String workflow = ContentQueries.MessageRecord2.queryObjByMtEx(getActivity(), userId, "m_workorder_man_haur",
                    groupNumber);

            // When several records exist, only the first one's id is kept.
            ArrayList<ContentQueries.MessageRecord2> list = ContentQueries.MessageRecord2.listByExUsers(getActivity(),
                    groupNumber, new String[]{"m_workorder_man_haur"}, userId);
            if (list != null && !list.isEmpty()) {
                workOrderId = String.valueOf(list.get(0).getMId());
            }
            String orderId = workOrderId;
            String enable = String.valueOf(Constants.EnableState.enabled);
            // The stored value is matched against the enabled constant. With no stored value the
            // checkbox keeps its layout default.
            if (workflow != null) {
                if (enable.equals(workflow)) {
                    workCheckBox.setChecked(true);
                } else {
                    workCheckBox.setChecked(false);
                }
            }
            // Attached after the initial setChecked, so restoring the stored state does not send a
            // change to the server.
            workCheckBox.setOnCheckedChangeListener(this);

        }
        initHandler();
        updatePushSetView();
        loadContent(userId);
        // Uses the same conditions as the work-manage row, so the principal row is only shown and
        // clickable where it was bound.
        if ("1039".equals(messageType) && hasLocalData && !"5".equals(groupType)) {
            principalView.setVisibility(View.VISIBLE);
            principalView.setOnClickListener(this);
        }
        loadData();
    }

    /**
     * Builds a wrapper MetaData whose list holds a single entry for the workorder flag. Its value
     * is the enabled or disabled constant as text, its extension is the group number, and its id
     * is the stored workorder id when one exists. A submitting indicator is shown, and the reply
     * comes back through handleResponse via the weak listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ArrayList<MetaData> metaDataList = new ArrayList<MetaData>();
        MetaData metaData = new MetaData();

        MetaData workManaged = new MetaData();
        if (!StringUtils.isEmpty(workOrderId)) {
            workManaged.setId(Long.valueOf(workOrderId));
        }
        workManaged.setMetaType("m_workorder_man_haur");
        workManaged.setObj(isChecked ?
                String.valueOf(Constants.EnableState.enabled) : String.valueOf(Constants.EnableState.disabled));
        workManaged.setExtension(groupNumber);
        metaDataList.add(workManaged);
        metaData.setMetaDatas(metaDataList);
        showLoadingRes(R.string.submitting_data, true);
        new GroupManager(getAppContext()).setManHaur(getCurrentUserId(), metaData, new WeakRefResponseListener(this));
    }

    /**
     * One listener for every clickable view here, chosen by view id. The push-set, principal and
     * manager rows open settings screens. History items in the footer carry their TableItem as tag
     * and open a sub report. The title-right button opens a search or approval screen, depending
     * on the message type.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.push_set) {
            if (StringUtils.isEmpty(messageType)) {
                return;
            }
            // Type 1123 has its own screen. Types 1069, 1181 and 1186 open push settings for group
            // type 5 or app settings for group type 2. Any other group type leaves intent null, so
            // nothing opens.
            if ("1123".equals(messageType)) {
                startActivity(NormalActivity.createExamGradeSetIntent(getActivity(), groupNumber, messageType));
            } else if ("1069".equals(messageType) || "1181".equals(messageType) || "1186".equals(messageType)) {
                if ("5".equals(groupType)) {
                    intent = NormalActivity.createPushSetIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType);
                } else if ("2".equals(groupType)) {
                    intent = NormalActivity.createAppSettingIntent(getActivity(), groupId, groupNumber, gradeName, groupType, messageType, true);
                    intent.putExtra("app_name", getString(R.string.recitation_title));
                }
                if (intent != null) {
                    // Put after the group-type branch, so this title-based value replaces any
                    // app_name set above.
                    intent.putExtra("app_name", StringUtils.nullToEmpty(title));
                    startActivity(intent);
                }
            }

        } else if (id == R.id.app_manager_principal) {
            startActivity(NormalActivity.createPrincipalIntent(getActivity(), groupId, groupNumber,
                    gradeName, groupType, messageType));

        } else if (id == R.id.app_manager_item) {
            startActivity(NormalActivity.createAppManagerIntent(getActivity(), groupId, groupNumber,
                    gradeName, groupType, title, messageType));

        } else if (id == R.id.view_content) {
            // Tag set in handleHistoryResponse on each history row that is not a section.
            TableResp2.Table.TableItem item = (TableResp2.Table.TableItem) v.getTag();
            if (item != null) {
                openSubReport(item, title, groupType, gradeName, messageType,
                        groupNumber, true);
            }

        } else if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.title_right_btn) {
            // Types 1212 and 1058 scope the search to msgId with filter key type. Type 1005 acts
            // on approval only when a report id exists and the user has local permission.
            if ("1212".equals(messageType)) {
                SearchMessageFragment.SearchOptions newOptions = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
                newOptions.setSearchType(2);
                newOptions.setMessageType("");
                newOptions.setFilterKey("type");
                newOptions.setTargetId(msgId);
                newOptions.setTitle(StringUtils.nullToEmpty(title));
                startActivity(NormalActivity.createPageSearchIntent(getActivity(), newOptions));

            } else if ("1046".equals(messageType)) {
                startActivity(NormalActivity.createSearchListIntent(getActivity(), groupId, groupNumber, gradeName, groupType));

            } else if ("1005".equals(messageType) && !StringUtils.isEmpty(reportId) && hasLocalData) {
                if (!hasApproveRecord) {
                    showApproveDialog();
                } else {
                    startActivity(NormalActivity.createApproveRecordIntent(getActivity(), reportId));
                }

            } else if ("1058".equals(messageType)) {
                SearchMessageFragment.SearchOptions newOptions = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
                newOptions.setSearchType(2);
                newOptions.setMessageType("1058");
                newOptions.setFilterKey("type");
                newOptions.setTargetId(msgId);
                newOptions.setTitle(StringUtils.nullToEmpty(title));
                startActivity(SearchMessage.createIntent(getActivity(), newOptions));

            } else {
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
                // Types matched by Utility.isCode111x use search type 12 with the title; all
                // others use search type 2.
                if (Utility.isCode111x(messageType)) {
                    options.setSearchType(12);
                    options.setTitle(title);
                } else {
                    options.setSearchType(2);
                }
                options.setMessageType(messageType);
                startActivity(SearchMessage.createIntent(getActivity(), options));
            }
        } else if (id == R.id.app_setting) {
            // The setting entry routes by message type first and by group type second. Type 1235
            // opens the group switcher.
            if ("1055".equals(messageType)) {
                startActivity(PublishEntrySettingFragment.createIntent(getActivity(), groupNumber, true, null));

            } else if ("1186".equals(messageType)) {
                if ("5".equals(groupType)) {
                    startActivity(ReciteAppSettingFragment.newIntent(getActivity(), groupNumber, groupId,
                            gradeName, groupType, messageType));
                } else {
                    startActivity(NormalActivity.createAppSettingIntent(getActivity(), groupId, groupNumber, gradeName, groupType,
                            messageType, true));
                }
            } else if ("5".equals(groupType)) {
                if ("1073".equals(messageType)) {
                    startActivity(VcLibSettingFragment.newIntent(getActivity(), groupId, groupNumber, gradeName, groupType));
                } else if ("1002".equals(messageType)) {
                    startActivity(HomeworkAppSettingFragment.newIntent(getActivity(), groupNumber, groupId, gradeName, groupType, messageType));
                } else {
                    startActivity(NormalActivity.createFragmentIntent(getActivity(), groupType, groupNumber,
                            ApprovalItemFragment.class));
                }
            } else if ("1235".equals(messageType)) {
                GroupSwitchHelper.open(getActivity(), getString(R.string.group_switch_title),
                        gradeName, groupNumber,
                        groupId, 0);
            } else {
                Intent settingIntent = NormalActivity.createFragmentIntent(getActivity(), groupType, groupNumber,
                        ApprovalDefaultHandlerFragment.class);
                settingIntent.putExtra("group_id", groupId);
                settingIntent.putExtra("group_name", gradeName);
                startActivity(settingIntent);
            }

        }
    }

    /**
     * Reads the launch arguments into fields before any view exists. When json_string is present,
     * its groupId value overrides group_number. Its startDate and endDate are used only when both
     * the start_time and end_time arguments are empty.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            gradeName = bundle.getString("grade_name");
            messageType = bundle.getString("message_type");
            groupNumber = bundle.getString("group_number");
            groupId = bundle.getString("group_id");
            isSubReport = bundle.getBoolean("is_sub_report");
            jsonString = bundle.getString("json_string");
            if (!StringUtils.isEmpty(jsonString)) {
                String groupNumber = getJsonString(jsonString, "groupId");
                if (StringUtils.isNotEmpty(groupNumber)) {
                    this.groupNumber = groupNumber;
                }
                //需要审批标识
                getJsonString(jsonString, "isNeedApprove");
            }
            startTime = bundle.getString("start_time");
            endTime = bundle.getString("end_time");
            if (StringUtils.isEmpty(startTime) && StringUtils.isEmpty(endTime) && !StringUtils.isEmpty(jsonString)) {
                startTime = getJsonString(jsonString, "startDate");
                endTime = getJsonString(jsonString, "endDate");
            }
            hasHistory = bundle.getBoolean("has_history");
            groupType = bundle.getString("group_type");
            // The key is spelled with three m's and must match the key openSubReport writes. Push
            // settings show by default.
            showPushSet = bundle.getBoolean("summmary_show_push_set", true);
            timeDesc = bundle.getString("time_desc");
        }
    }

    /**
     * Clears footerPending, so a recreated view does not expand the footer because of an earlier
     * empty report.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        footerPending = false;
    }

    /**
     * Installed on the footer and its container by setupFooter. A drag on the footer while it
     * floats in the root (tag true) doubles its height, so a 120 px margin grows to 240 px. It
     * then installs FooterTouchListener on the sheet, so the next touch there shrinks the footer
     * back. When the footer is already at the doubled height, it returns false and the move passes
     * through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && getView() != null) {
            if (layoutParams.height == marginBottom * 2) {
                return false;
            }
            Boolean tag = (Boolean) footerView.getTag(R.id.tag);
            if (tag != null && tag) {
                layoutParams.height = marginBottom * 2;
                footerView.setLayoutParams(layoutParams);
                if (touchListener == null) {
                    touchListener = new FooterTouchListener();
                }
                spreadSheet.setOntouchListener(touchListener);

                return true;
            }
        }
        return false;
    }

    /**
     * Binds the views. footerView is inflated detached and only placed later, either inside the
     * sheet or over the root. managerItemView is bound only without history, and the principal and
     * work rows only for types 1039 and 1001, so their users check for null or the same
     * conditions.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resources = getResources();
        titleBar = view.findViewById(R.id.title_bar);
        // Inside a pager the title bar is hidden, and setupTitleBar is skipped.
        if (isFromViewPager()) {
            titleBar.setVisibility(View.GONE);
        } else {
            setupTitleBar(view);
        }
        settingRootView = view.findViewById(R.id.setting_root_view);
        dateText = (TextView) view.findViewById(R.id.tv_date);
        spreadSheet = (SpreadSheet) view.findViewById(R.id.summary_spread_sheet);
        spreadSheet.setOnTableFinishLayoutCallBack(this);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        footerView = View.inflate(getActivity(), R.layout.summary_sheet_footer, null);
        footerContainer = (LinearLayout) footerView.findViewById(R.id.sheet_footer);
        // Progress stays visible until showSummary, renderTabs or a failed reply hides it.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (!hasHistory) {
            managerItemView = (LinearLayout) view.findViewById(R.id.app_manager_item);
            managerItemView.setOnClickListener(this);
        }

        if ("1039".equals(messageType) ||
                "1001".equals(messageType)) {
            principalView = (LinearLayout) view.findViewById(R.id.app_manager_principal);
            workManageItem = (LinearLayout) view.findViewById(R.id.work_manage_item);
            workCheckBox = (CheckBox) view.findViewById(R.id.chk_is_work_on);
        }

        if (hasSettingEntry()) {
            View tempView = view.findViewById(R.id.app_setting);
            tempView.setOnClickListener(this);
            UIAction.setItemTitle(tempView, R.string.group_switch_title);
            tempView.setVisibility(View.VISIBLE);
        }

        pushSetView = view.findViewById(R.id.push_set);
        keyText = (TextView) view.findViewById(R.id.key);
        TextView valueText = (TextView) view.findViewById(R.id.value);

        switchRootView = view.findViewById(R.id.switch_root_view);
        switchList = (RecyclerView) view.findViewById(R.id.switch_list);
        switchList.setHorizontalScrollBarEnabled(false);
        // Horizontal list for the filter items shown by showSwitchItems.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        switchList.setLayoutManager(layoutManager);
    }

    /**
     * Dispatches every reply sent with this fragment as listener, keyed by request id; unknown ids
     * go to the base class. Replies that arrive after the fragment is detached are dropped,
     * because they would touch views outside any activity.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Report reply, where a code of 1 means success. Top-level list-type reports and
            // multi-table replies go through renderTabs; a single table goes to showSummary.
            case 10496: {
                ReportData data = (ReportData) response.getData();
                if (data != null && data.getCode() == 1) {

                    reportData = data;
                    if (!isSubReport && isSummaryListType()) {
                        //列表标签项
                        renderTabs(null);
                        break;
                    } else if (reportData.getTable() == null) {
                        renderTabs(reportData.getTables());
                        break;
                    }
                    showSummary(reportData.getTable());
                } else {
                    // Loadable types fall back to history and return here without hiding progress.
                    // The footer then expands when the history arrives.
                    if (isLoadableType()) {
                        loadTargetDataIfLoadable();
                        return;
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case 309: {
                // Application manager reply. showManagerItem decides visibility from the local
                // permission.
                GroupResp gr = (GroupResp) response.getData();
                if (gr != null && gr.getCode() == 1) {
                    showManagerItem(gr.getAppManagers() != null && !gr.getAppManagers().isEmpty() ?
                            Constants.EnableState.enabled : Constants.EnableState.disabled);

                }
                break;
            }
            case 10497: {
                handleHistoryResponse(response);
                break;
            }
            // Reply to a submitted change. Success needs nothing more; a failure goes to the
            // shared error handler.
            case 10498: {
                dismissLoading();
                BaseResp2 resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    break;
                }
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            // Reply to the approve submission. A missing record counts as a failure; otherwise the
            // title-right button becomes the approval record link.
            case 10504: {
                dismissLoading();
                if ((ReportData.ApproveRecord) response.getData() == null) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                hasApproveRecord = true;
                UIAction.setTitleRightText(getView(), R.string.evaluation_approve_record, this);
            }
            break;
            // Approval state reply. Without a record the button offers approving; with one it
            // opens the record.
            case 10505: {
                ReportData.ApproveRecord resp = (ReportData.ApproveRecord) response.getData();
                if (resp.record == null) {
                    UIAction.setTitleRightText(getView(), R.string.evaluation_approve_title, this);
                } else {
                    hasApproveRecord = true;
                    UIAction.setTitleRightText(getView(), R.string.evaluation_approve_record, this);
                }
            }
            break;
            // Reply to loadMessage. When the latest message has JSON and an id, it opens the
            // message with the groupId and msgId stored by handleDetail; otherwise it shows a
            // deleted-message toast.
            case 1034: {
                MessageListResp orgInfoResp = (MessageListResp) response.getData();
                if (orgInfoResp != null && orgInfoResp.getCode() == 1) {
                    Message msg = orgInfoResp.getLatestMessage();
                    if (msg != null) {
                        String msgjson = msg.getMsgJson();
                        Long mid = msg.getId();
                        if (!"".equals(msgjson) && mid != null) {
                            if (!StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(msgId)) {
                                openMessage(groupId, msgId);
                            }
                            return;
                        }
                    }
                    showToastRes(R.string.notify_list_parent_msg_deleted);

                } else {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                }
                break;
            }
            // Dismisses the loading indicator, then finishes this screen with an empty result
            // intent.
            case 8457:
                dismissLoading();
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Lazily created with the application context and reused for app-manager queries.
     */
    protected GroupManager getGroupManager() {
        if (historyManager == null) {
            historyManager = new GroupManager(getActivity().getApplicationContext());
        }
        return historyManager;
    }

    /**
     * Lazily created. This covers calls made before onActivityCreated has assigned the field.
     */
    protected SummaryLogic getTransportService() {
        if (transportService == null) {
            transportService = new SummaryLogic(getActivity().getApplicationContext());
        }
        return transportService;
    }

    /**
     * Requests the group's app managers for the current message type. It does so only for
     * top-level reports and only when the group row exists locally.
     */
    protected void loadContent(String userId) {
        if (isSubReport) {
            return;
        }
        ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.
                findGroupByNumber(getActivity(), ContentUris2.GroupUris.uri, groupNumber, userId);
        if (groupInfo != null && !StringUtils.isEmpty(messageType)) {
            String groupName = "".equals(groupInfo.getType()) ? "" : groupInfo.getNumber();
            getGroupManager().queryAppManagers(userId,
                    groupInfo.getPId(),
                    groupName, messageType, userId, new WeakRefResponseListener(this));
        }
    }

    /**
     * hasLocalData comes from the local member table for the current user. No group number means
     * no permission.
     */
    protected void loadLocalFlag(String userId) {
        if (StringUtils.isEmpty(groupNumber)) {
            hasLocalData = false;
            return;
        }
        hasLocalData = ContentQueries.Member.hasPermission(getActivity(), groupNumber, userId, userId);
    }


    /**
     * A sub report posts its stored JSON to get one table. A top-level report requests the whole
     * dataset with a loading indicator.
     */
    protected void loadData() {
        if (isSubReport) {
            loadSummaryTable(jsonString);

        } else {
            sendSummaryRequest(getCurrentUserId(), messageType, groupNumber, true);
        }
    }

    public void sendSummaryRequest(String userId, String messageType, String groupNumber, boolean showLoading) {
        getTransportService().getSummaryDataSet(userId, messageType, groupNumber, showLoading, new WeakRefResponseListener(this));
    }

    protected void loadSummaryTable(String json) {
        getTransportService().getSummaryTable(messageType, json, new WeakRefResponseListener(this));
    }

    /**
     * Opens another instance of the summary screen for a drilled-down row. The hasHistory flag
     * passed here stops that screen's own history load. For type 1005 the group type travels
     * along, and timeDesc always does.
     */
    protected void sendSummaryRequestWithReport(String name, String gradeName, String messageType, String groupNumber,
            String jsonString, boolean hasHistory) {
        Intent intent = NormalActivity.createSummaryIntent(getActivity(), name, gradeName, messageType, groupNumber, jsonString, hasHistory);
        if ("1005".equals(messageType)) {
            intent.putExtra("group_type", groupType);
        }
        intent.putExtra("time_desc", timeDesc);
        startActivity(intent);
    }

    /**
     * Requests the history list that handleHistoryResponse turns into footer rows.
     */
    public void loadTargetData(String messageType, String groupNumber) {
        getTransportService().getSummaryHistory(messageType, groupNumber, new WeakRefResponseListener(this));
    }

    protected void showManagerItem(int enable) {
        if (hasLocalData) {
            if (managerItemView != null) {
                managerItemView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Types that load history instead when their report is empty or fails.
     */
    protected boolean isLoadableType() {
        return "1181".equals(messageType)
                || "1152".equals(messageType)
                || "1196".equals(messageType)
                || "1005".equals(messageType)
                || "1093".equals(messageType)
                || "1192".equals(messageType)
                || "1186".equals(messageType)
                || "1002".equals(messageType)
                || "1123".equals(messageType)
                || "1049".equals(messageType)
                || "1212".equals(messageType)
                || "1058".equals(messageType)
                || "1040".equals(messageType)
                || "1142".equals(messageType)
                || "1003".equals(messageType)
                || "1046".equals(messageType)
                || "1001".equals(messageType)
                || "1109".equals(messageType)
                || "10000".equals(messageType)
                || "1050".equals(messageType);
    }

    /**
     * Marks the footer as pending expansion before requesting history, so handleHistoryResponse
     * expands it even on a short sheet. Sub reports never load history here.
     */
    protected void loadTargetDataIfLoadable() {
        if (!isSubReport) {
            if (isLoadableType()) {
                footerPending = true;
                loadTargetData(messageType, groupNumber);
            }
        }
    }

    /**
     * Renders one table. An empty or missing table shows the empty view and may load history
     * instead. The date label changes only when the table has a title, and then shows timeDesc, or
     * the title when timeDesc is unset. Rows and column headers are wrapped in TableData for the
     * sheet.
     */
    protected void showSummary(ReportData.ReportTable table) {
        if (table == null || table.getDatas() == null || table.getDatas().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadTargetDataIfLoadable();
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(table.getTitle())) {
            if (StringUtils.isNotEmpty(timeDesc)) {
                dateText.setText(StringUtils.nullToEmpty(timeDesc));
            } else {
                dateText.setText(StringUtils.nullToEmpty(table.getTitle()));
            }
        }
        spreadSheet.setTitleView(dateText);

        List<ReportData.ReportTable.ReportRow> rows = table.getDatas();
        List<String> headers = table.getColumns();
        TableData tableData = new TableData();
        tableData.setHeaders(headers);
        tableData.setRows(rows);
        setupSpreadSheet(tableData);
        spreadSheet.setOnItemClickListener(this);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Binds sheet cells. Header data is the column list indexed by position, and each cell shows
     * its row's text for that column. A row with a color gets that text color through
     * Color.parseColor, which throws on a value it cannot parse. Other rows get the header
     * background or white.
     */
    private void setupSpreadSheet(TableData tableData) {
        spreadSheet.setOnScrollListener(this);
        spreadSheet.setData(tableData, new SpreadSheet.HeaderViewBinder() {
            @Override
            public void bindHeader(TextView view, Object data, int position) {
                view.setText((CharSequence) ((List) data).get(position));
            }
        }, new SpreadSheet.CellViewBinder() {
            @Override
            public void bindCell(TextView view, Object data, int row, int column) {
                ReportData.ReportTable.ReportRow reportRow = (ReportData.ReportTable.ReportRow) data;
                view.setText(reportRow.getColumns().get(column));
                if (StringUtils.isNotEmpty(reportRow.color)) {
                    view.setTextColor(Color.parseColor(reportRow.color));
                } else if (reportRow.isHeader()) {
                    view.setBackgroundColor(getResources().getColor(R.color.bg_table_header));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * The adapter is created on the first call only. Later calls reattach that same adapter and
     * show the switch bar.
     */
    protected void showSwitchItems(List<ReportItem> list) {
        if (switchList != null && list != null && !list.isEmpty()) {
            if (switchAdapter == null) {
                switchAdapter = new FilterAdapter(list, getActivity());
            }
            switchList.setAdapter(switchAdapter);
            switchAdapter.setOnItemClickListener(this);
            switchRootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int position, List<ReportItem> reportItems) {
    }

    /**
     * Merges several tables into the first table's row list, so one sheet shows them all. Columns
     * are padded first. Then, for each further table, it appends a spacer row marked as second
     * head, a non-clickable header row with that table's columns, and its data rows. positions
     * maps each spacer's index to its table title, with -1 holding the first title. For example,
     * tables A (3 rows) and B (2 rows) give the spacer at 3, the header at 4 and B's rows at 5 and
     * 6.
     */
    protected void renderTabs(List<ReportData.ReportTable> list) {
        if (list != null && !list.isEmpty()) {
            ReportData.ReportTable table = list.get(0);
            List<ReportData.ReportTable.ReportRow> rows = table.getDatas();
            int maxItemCount = maxItemCount(list);
            padColumns(list, maxItemCount);
            SparseArray<String> positions = new SparseArray<String>();
            positions.put(-1, table.getTitle());
            for (int i = 1, len = list.size(); i < len; i++) {
                ReportData.ReportTable tab = list.get(i);
                List<ReportData.ReportTable.ReportRow> spaceRows = new ArrayList<ReportData.ReportTable.ReportRow>(1);

                ReportData.ReportTable.ReportRow row = new ReportData.ReportTable.ReportRow();
                row.setSecondHead(true);
                spaceRows.add(row);

                ReportData.ReportTable.ReportRow head = new ReportData.ReportTable.ReportRow();
                head.setClickAble(false);
                head.setSummary(false);
                head.setColumns(tab.getColumns());

                List<ReportData.ReportTable.ReportRow> tempRows = tab.getDatas();
                rows.addAll(spaceRows);
                positions.put(rows.indexOf(spaceRows.get(0)), tab.getTitle());
                rows.add(head);
                rows.addAll(tempRows);

                // The sheet gets the titles and is re-rendered after each appended table, so the
                // last pass shows all of them.
                spreadSheet.setSecondTitle(positions);
                showSummary(table);
            }
        } else {
            // An empty or null list shows the empty view and hands off to history loading.
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadTargetDataIfLoadable();
        }
    }


    /**
     * Size of the widest header list among the tables; an empty list gives 0.
     */
    private int maxItemCount(List<ReportData.ReportTable> list) {
        int max = 0;
        for (ReportData.ReportTable table : list) {
            List<String> columns = table.getColumns();
            int len = columns.size();
            if (len > max) {
                max = len;
            }
        }
        return max;
    }

    /**
     * 列数不足的表补一个空列
     */
    private void padColumns(List<ReportData.ReportTable> list, int maxCount) {
        // Each narrower table gets exactly one more column, on its headers and on every row. With
        // a maximum of 4, a 3-column table becomes 4 and a 2-column table becomes 3.
        for (ReportData.ReportTable table : list) {
            List<String> columns = table.getColumns();
            if (columns.size() < maxCount) {
                columns.add("");
                for (ReportData.ReportTable.ReportRow row : table.getDatas()) {
                    row.getColumns().add("");
                }
            }
        }
    }

    /**
     * Dispatches a row tap by the row's forward value. Custom rows dispatch again by customAction,
     * and an unknown or missing forward falls back to openTable. Nothing happens until a report
     * has arrived.
     */
    @Override
    public void onItemClick(int position, Object obj) {
        ReportData.ReportTable.ReportRow row = (ReportData.ReportTable.ReportRow) obj;
        if (row != null && reportData != null) {
            String forward = row.getForward();
            String customEvent = row.customAction;
            if ("table".equals(forward)) {
                openTable(row);
            } else if ("list".equals(forward)) {
                openListDetail(row);
            } else if ("detail".equals(forward)) {
                handleDetail(row);
            } else if ("url".equals(forward)) {
                openUrl(row);
            } else if ("custom".equals(forward)) {
                if ("assess_report".equals(customEvent)) {
                    openAssessReport(row);
                } else if ("wipedList".equals(customEvent)) {
                    openExpenditure(row);
                } else if ("url".equals(customEvent)) {
                    openUrl(row);
                } else if ("workAttendanceAppeal".equals(customEvent)) {//上下班申诉
                    openAttendanceAppeal(row);
                } else if ("workAttendanceApprove".equals(customEvent)) {//上下班签入/签出审核
                    showApprovalDialog(row);
                }
            } else if ("tab".equals(forward)) {
                openTabDetail(row);
            } else if ("photo".equals(forward)) {
                showPhoto(row);
            } else {
                openTable(row);
            }
        }
    }

    /**
     * Built once and reused. Items 1 and 2 submit their id as approveResult for reportId, wrapped
     * inside a second ApproveRecord as the request body; item 3 opens the approval record. The
     * reply arrives in handleResponse, which switches the title button.
     */
    private void showApproveDialog() {
        if (approveDialog == null) {
            approveDialog = new OptionsDialog(getActivity());
            approveDialog.addItem(1, R.string.evaluation_approve_pass);
            approveDialog.addItem(2, R.string.evaluation_approve_no);
            approveDialog.addItem(3, R.string.evaluation_approve_record);
            approveDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    int itemId = item.getId();
                    if (itemId != 1 && itemId != 2) {
                        if (itemId == 3) {
                            startActivity(NormalActivity.createApproveRecordIntent(getActivity(), reportId));
                        }
                    } else {
                        ReportData.ApproveRecord record = new ReportData.ApproveRecord();
                        record.reportId = reportId;
                        record.approveResult = itemId;
                        ReportData.ApproveRecord request = new ReportData.ApproveRecord();
                        request.record = record;
                        SummaryFragment.this.initHandler();
                        showLoadingRes(R.string.submitting_data, false);
                        SummaryLogic logic = getTransportService();
                        logic.submitApprove(groupNumber, request, new WeakRefResponseListener(SummaryFragment.this));
                    }
                }
            });
        }
        approveDialog.show();
    }

    /**
     * Built once. The chosen item's id (1 agree, 2 disagree) becomes the appeal status, and
     * progress shows until the attendance service replies.
     */
    private void showApprovalDialog(final ReportData.ReportTable.ReportRow row) {
        if (workApproveDialog == null) {
            workApproveDialog = OptionsDialog.create(getActivity());
            workApproveDialog.addItem(1, R.string.agree);
            workApproveDialog.addItem(2, R.string.approval_disagree);
            workApproveDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                    JsonObject params = row.getParams();
                    String id = params.get("").getAsString();
                    AttendanceAppealReq req = new AttendanceAppealReq();
                    req.status = String.valueOf(item.getId());
                    req.id = id;
                    SummaryFragment.this.initHandler();
                    showProgress(R.string.please_wait);
                    new AttendanceService(getAppContext()).approveAppeal(req, createWeakResponseListener());
                }
            });
        }
        workApproveDialog.show();
    }

    /**
     * Remembers the row so the appeal screen's result can update it. When the result carries a
     * json extra, that text is parsed and replaces the row's params.
     */
    private void openAttendanceAppeal(ReportData.ReportTable.ReportRow row) {
        appealRow = row;
        if ("".equals(messageType)) {
            String status = getArguments().getString("status");
            Intent intent = AttendanceAppealFragment.createIntent(getActivity(), row.getParams().toString());
            intent.putExtra("status", status);
            startActivityWithCallback(intent, 45082, new BaseFragment2.ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String json = data.getStringExtra("json");
                    if (StringUtils.isNotEmpty(json)) {
                        JsonObject jsonObject = JsonUtils.parse(json).getAsJsonObject();
                        appealRow.setParams(jsonObject);
                    }
                }
            });
        }
    }


    /**
     * Opens a message list filtered by the tapped row. Row params override the table params, so
     * the report must hold a single table. A groupId in params redirects the target group, and
     * groupName is read only when groupId is present.
     */
    private void openListDetail(ReportData.ReportTable.ReportRow row) {
        //列表详情
        JsonObject params = mergeParams(row, reportData.getTable().getParams());
        String targetGroupId = groupId;
        String name = gradeName;
        if (params.has("groupId")) {
            targetGroupId = params.get("groupId").getAsString();
            if (params.has("groupName")) {
                name = params.get("groupName").getAsString();
            }
        }
        String messageTye = null;
        if (params.has("type")) {
            messageTye = params.get("type").getAsString();
            // Type 1143 is overwritten in the merged params before they are passed on.
            if ("1143".equals(messageTye)) {
                params.addProperty("type", "");
            }
        }
        String msgId = null;
        if (params.has("msgId")) {
            msgId = params.get("msgId").getAsString();
        }
        params.remove("appName");
        // Search type 16 by default. A 1002 list under group type 5 is searched as group type 2.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(targetGroupId, groupNumber,
                ("1002".equals(messageTye) && "5".equals(groupType)) ? "2" : groupType, gradeName);
        options.setSearchType(16);
        // Most lists pass all merged params through. Type 1192, and type 1002 outside group type
        // 23, copy only the category, user and date filters. Type 1212 instead opens a page search
        // scoped to msgId.
        if (!"1192".equals(messageTye) && (!"1002".equals(messageTye) || "23".equals(groupType))) {
            if ("1212".equals(messageTye)) {
                options.setSearchType(2);
                options.setMessageType("");
                options.setFilterKey("type");
                options.setTargetId(msgId);
                options.setTitle(title);
                startActivity(NormalActivity.createPageSearchIntent(getActivity(), options));
                return;
            }
            options.setParams(params);
        } else {
            if (params != null && params.has("categoryId")) {
                String categoryId = params.get("categoryId").getAsString();
                if (!StringUtils.isEmpty(categoryId)) {
                    options.setCategoryId(categoryId);
                }
            }
            if (params != null && params.has("userId")) {
                String userId = params.get("userId").getAsString();
                if (!StringUtils.isEmpty(userId)) {
                    options.setUserId(userId);
                }
            }
            if (params != null && params.has("startDate")) {
                String statTime = params.get("startDate").getAsString();
                if (!StringUtils.isEmpty(statTime)) {
                    options.setStartDate(statTime);
                }
            }
            if (params != null && params.has("endDate")) {
                String endTime = params.get("endDate").getAsString();
                if (!StringUtils.isEmpty(endTime)) {
                    options.setEndDate(endTime);
                }
            }
        }
        options.setTitle(title);
        options.setGroupName(name);
        // The options take this screen's message type, not the row's. For 1170, msgJson is read
        // from the row's own params, not from the merged ones.
        options.setMessageType(messageType);
        if ("1170".equals(messageType)) {
            JsonElement jsonElement = row.getParams().get("msgJson");
            if (jsonElement != null) {
                options.setMsgJson(jsonElement.getAsString());
            }
        }
        // The row's type picks the destination: 1203 and 1306 open the meeting screen, 1234 opens
        // a search tied to msgId, and the rest open a prepared search marked as coming from this
        // fragment.
        if ("1203".equals(messageTye) || "1306".equals(messageTye)) {
            Intent intent = NormalActivity.createMeetingIntent(getActivity(), options);
            intent.putExtra("from_where", messageTye);
            startActivity(intent);

        } else if ("1234".equals(messageTye)) {
            options.setRelatedMsgId(msgId);
            options.setMessageType(messageType);
            options.setTitle(StringUtils.nullToEmpty(title));
            startActivity(SearchMessage.createIntent(getActivity(), options));
        } else {
            Utility.prepareSearchOptions(options, messageType);
            Intent intent = SearchMessage.createIntentNoFlags(getActivity(), options);
            intent.putExtra("from_where", "SummaryFragment");
            startActivity(intent);
        }
    }

    /**
     * Opens the message a row points to; without msgId nothing happens. Types 1181 and 1186 open a
     * template view instead. Other types also need groupId: a message already stored locally opens
     * at once. Otherwise its ids are kept in the groupId and msgId fields and the message is
     * loaded, with the open finished in handleResponse.
     */
    private void handleDetail(ReportData.ReportTable.ReportRow row) {
        if (row == null) {
            return;
        }
        JsonObject params = mergeParams(row, reportData.getTable().getParams());
        JsonElement msgIdElement = params.get("msgId");
        if (msgIdElement == null) {
            return;
        }
        if (!"1181".equals(messageType) && !"1186".equals(messageType)) {
            JsonElement groupIdElement = params.get("groupId");
            if (groupIdElement == null) {
                return;
            }
            params.remove("appName");
            if (sheetUri == null) {
                sheetUri = MessageManager.buildGroupUri(groupNumber);
            }
            if (ContentQueries.Message2.existsByMsgId(getActivity(), sheetUri, msgIdElement.getAsString(), getCurrentUserId())) {
                openMessage(groupIdElement.getAsString(), msgIdElement.getAsString());
            } else {
                groupId = groupIdElement.getAsString();
                msgId = msgIdElement.getAsString();
                // initHandler runs before the load so the reply can be dispatched.
                initHandler();
                loadMessage(msgId);
            }
            return;
        }
        openTemplate(row, msgIdElement.getAsString(), messageType);
    }

    /**
     * Opens the message view, which is told not to show its source.
     */
    private void openMessage(String targetGroupId, String messageId) {
        Intent intent = ViewMessage.createIntent(getActivity(), targetGroupId, groupNumber, null, gradeName, messageId);
        ViewMessage.setShowSource(intent, false);
        startActivity(intent);
    }

    /**
     * Lazily gets the shared MessageManager and passes this fragment as listener.
     */
    protected void loadMessage(String messageId) {
        if (cacheService == null) {
            cacheService = MessageManager.getInstance(getAppContext());
        }
        cacheService.loadMessage(messageId, groupNumber, getCurrentUserId(), this);
    }

    /**
     * Builds a tab page from the row's params, only for types 1002, 1003, 1186 and 1123; other
     * types open nothing. groupId falls back to groupNumber, missing dates are passed as empty
     * text, and optional extras are added only when present. attachExtras runs first, so an
     * override can add its own extras.
     */
    private void openTabDetail(ReportData.ReportTable.ReportRow row) {
        JsonObject params = row.getParams();
        if (params != null) {
            String start = null;
            String end = null;
            String targetGroupId = null;
            String msgId = null;
            String userId = null;
            String level = null;
            String parentId = null;
            if (params.has("startDate")) {
                start = params.get("startDate").getAsString();
            }
            if (params.has("endDate")) {
                end = params.get("endDate").getAsString();
            }
            if (params.has("groupId")) {
                targetGroupId = params.get("groupId").getAsString();
            }
            if (params.has("msgId")) {
                msgId = params.get("msgId").getAsString();
            }
            if (params.has("userId")) {
                userId = params.get("userId").getAsString();
            }
            String cycle = null;
            if (params.has("")) {
                cycle = params.get("").getAsString();
            }

            if (params.has("level")) {
                level = params.get("level").getAsString();
            }

            if (StringUtils.isEmpty(targetGroupId)) {
                targetGroupId = groupNumber;
            }
            if (params.has("parentId")) {
                parentId = params.get("parentId").getAsString();
            }
            Intent intent = null;
            if ("1002".equals(messageType) || "1003".equals(messageType)) {
                intent = NormalActivity.createTabPageIntent(getActivity(), targetGroupId, StringUtils.nullToEmpty(start),
                        StringUtils.nullToEmpty(end), messageType, "", "",
                        HomeworkSummaryPageFragment.class);

            } else if ("1186".equals(messageType)) {
                intent = NormalActivity.createTabPageIntent(getActivity(), targetGroupId, StringUtils.nullToEmpty(start),
                        StringUtils.nullToEmpty(end), messageType,
                        "", "", EvaluationViewPageFragment.class);

            } else if ("1123".equals(messageType)) {
                intent = NormalActivity.createTabPageIntent(getActivity(), targetGroupId, StringUtils.nullToEmpty(start),
                        StringUtils.nullToEmpty(end), messageType,
                        "", "", ExamResultsReportFragment.class);
                // Only the exam results page takes the parent id.
                intent.putExtra("parent_id", parentId);
            }
            if (intent != null) {
                attachExtras(intent);
                if (!StringUtils.isEmpty(msgId)) {
                    intent.putExtra("msg_id", msgId);
                }
                if (!StringUtils.isEmpty(userId)) {
                    intent.putExtra("userId", userId);
                }
                if (!StringUtils.isEmpty(cycle)) {
                    intent.putExtra("", cycle);
                }
                if (StringUtils.isNotEmpty(level)) {
                    intent.putExtra("level", level);
                }
                intent.putExtra("group_type", groupType);
                intent.putExtra("grade_name", gradeName);
                intent.putExtra("has_history", hasHistory);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens the row's URL in the web view with the first column as title, adding the token and the
     * group extras. A row without a URL does nothing.
     */
    protected void openUrl(ReportData.ReportTable.ReportRow row) {
        if (row == null) {
            return;
        }
        String title = null;
        List<String> list = row.getColumns();
        if (list != null && !list.isEmpty()) {
            title = list.get(0);
        }
        String url = row.getUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(title), url);
        ViewWebPage.takeToken(intent);
        ViewWebPage.setGroupNumber(intent, groupNumber);
        ViewWebPage.putGroupExtras(intent, groupId,
                groupNumber, gradeName, groupType, messageType);
        startActivity(intent);
    }

    /**
     * Opens the expenditure list for the row's user. Table params overwrite the startTime and
     * endTime fields, which later calls such as openTable reuse. The row's first label becomes the
     * search extension, so the row needs at least one label.
     */
    private void openExpenditure(ReportData.ReportTable.ReportRow row) {
        JsonObject params = row.getParams();
        String userId = params.has("userId") ? params.get("userId").getAsString() : null;
        ReportData.ReportTable table = reportData.getTable();
        if (table != null) {
            JsonObject header = table.getParams();
            if (header.has("startDate")) {
                startTime = header.get("startDate").getAsString();
            }
            if (header.has("endDate")) {
                endTime = header.get("endDate").getAsString();
            }
        }
        String label = (String) row.getLabels().get(0);
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
        options.setStartTime(startTime);
        options.setEndTime(endTime);
        options.setSearchType(2);
        options.setMessageType("1111");
        options.setUserId(StringUtils.nullToEmpty(userId));
        options.setExtension(label);
        options.setTitle(getString(R.string.expenditure));
        startActivity(NormalActivity.createExpenditureIntent(getActivity(), options, false, userId, 1, null));
    }

    /**
     * Opens assessment data for a row. When gradeName is unset, it is taken from the first column
     * of the table's first row and kept. Extension type 2 opens the assessment report, with
     * queryType as cycle. Other types open the assessment history, which needs userId and timeType
     * in params.
     */
    private void openAssessReport(ReportData.ReportTable.ReportRow row) {
        JsonObject params = row.getParams();
        if (params == null) {
            return;
        }
        String extensionType = null;
        String extension = null;
        if (JsonUtils.hasKey(params, "extensionType")) {
            extensionType = JsonUtils.getElement(params, "extensionType").getAsString();
        }
        if (JsonUtils.hasKey(params, "extension")) {
            extension = JsonUtils.getElement(params, "extension").getAsString();
        }
        if (gradeName == null) {
            ReportData.ReportTable table = reportData.getTable();
            if (table == null) {
                return;
            }
            List<ReportData.ReportTable.ReportRow> children = table.getDatas();
            if (children == null || children.isEmpty()) {
                return;
            }
            ReportData.ReportTable.ReportRow childRow = children.get(0);
            List<String> columns = childRow.getColumns();
            gradeName = columns.get(0);
        }
        if ("2".equals(extensionType)) {
            String cycle = null;
            if (JsonUtils.hasKey(params, "queryType")) {
                cycle = params.get("queryType").getAsString();
            }
            Intent intent = NormalActivity.createAssessReportIntent(getActivity(), startTime, gradeName, messageType, groupNumber,
                    groupType, hasHistory, null, startTime, endTime, extension, cycle);

            if (JsonUtils.hasKey(params, "userId")) {
                intent.putExtra("userId", JsonUtils.getElement(params, "userId").getAsString());
            }
            if (JsonUtils.hasKey(params, "timeType")) {
                intent.putExtra("timeType", JsonUtils.getElement(params, "timeType").getAsString());
            }
            intent.putExtra("has_history", true);
            startActivity(intent);
        } else {
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, gradeName);
            options.setSearchType(2);
            options.setFilterKey("history");
            options.setMessageType("1005");
            options.setExtension(extension);
            options.setTargetId(params.get("userId").getAsString());
            options.setStartTime(startTime);
            options.setEndTime(endTime);
            options.setSourceGroupType(groupType);
            options.setTimeType(params.get("timeType").getAsString());
            startActivity(NormalActivity.createAssessHistoryIntent(getActivity(), options));
        }
    }

    /**
     * Shows the row's photo in the image viewer with saving enabled; rows without a photo do
     * nothing.
     */
    private void showPhoto(ReportData.ReportTable.ReportRow row) {
        JsonObject params = row.getParams();
        if (params == null) {
            return;
        }
        String photo = JsonUtils.getString(params, "photo");
        if (StringUtils.isNotEmpty(photo)) {
            ViewImage image = new ViewImage();
            image.setRemoteUri(photo);
            ArrayList<ViewImage> arrayList = new ArrayList<ViewImage>();
            arrayList.add(image);
            Intent intent = ViewImages.createIntentFromList(getActivity(), arrayList, 0);
            ViewImages.setSaveEnabled(intent, true);
            startActivity(intent);
        }
    }

    /**
     * Drills into a row by opening another summary screen with a JSON query. It starts from the
     * table params overridden by the row params, drops appName, and adds this screen's dates when
     * either one is set. Gson writes a missing date as JSON null.
     */
    protected void openTable(ReportData.ReportTable.ReportRow row) {
        if (row == null) {
            return;
        }
        JsonObject header = null;
        if (reportData.getTable() != null) {
            header = reportData.getTable().getParams();
        }
        JsonObject params = mergeParams(row, header);
        if (params.has("appName")) {
            params.remove("appName");
        }
        if (!StringUtils.isEmpty(startTime) || !StringUtils.isEmpty(endTime)) {
            params.addProperty("startDate", startTime);
            params.addProperty("endDate", endTime);
        }
        // For type 1005 in group type 5, the child report inherits timeType and is marked as
        // needing approval.
        if ("1005".equals(messageType) && "5".equals(groupType) && row.getParams() != null) {
            if (header != null && header.has("timeType")) {
                params.add("timeType", header.get("timeType"));
            }
            params.add("isNeedApprove", new JsonPrimitive("1"));
        }
        // A row with a URL opens the web page instead, and the params built so far are discarded.
        if (openWebPageIfPresent(row)) {
            return;
        }
        // When this screen itself came from a query, its groupId, timeType and templetId carry
        // down. The row's own level and userId then override the merged ones, including values
        // that mergeParams dropped as zero.
        String jsonString = this.jsonString;
        if (jsonString != null) {
            JsonObject source = JsonUtils.parse(jsonString).getAsJsonObject();
            if (JsonUtils.hasKey(source, "groupId")) {
                params.addProperty("groupId", JsonUtils.getElement(source, "groupId").getAsString());
            }
            if (JsonUtils.hasKey(source, "timeType")) {
                params.addProperty("timeType", JsonUtils.getElement(source, "timeType").getAsString());
            }
            if (JsonUtils.hasKey(source, "templetId")) {
                params.addProperty("templetId", JsonUtils.getElement(source, "templetId").getAsString());
            }
            JsonObject rowParams = row.getParams();
            if (JsonUtils.hasKey(rowParams, "level")) {
                params.addProperty("level", JsonUtils.getElement(rowParams, "level").getAsString());
            }
            if (JsonUtils.hasKey(rowParams, "userId")) {
                params.addProperty("userId", JsonUtils.getElement(rowParams, "userId").getAsString());
            }
        }
        // Type 1196 reports are flagged and tagged with the current user.
        if ("1196".equals(messageType)) {
            params.addProperty("noTempletReport", "1");
            params.addProperty("fromUserId", getCurrentUserId());
        }
        // The next screen's title is the row's first column, or empty text.
        String name = Utility.isNotEmpty(row.getColumns()) ? row.getColumns().get(0) : "";
        String json = params.toString();
        sendSummaryRequestWithReport(name, gradeName, messageType, groupNumber, json, true);
    }

    /**
     * Types 1142 and 1005 open their sub reports as web pages.
     */
    private boolean isSpecialReport() {
        return "1142".equals(messageType)
                || "1005".equals(messageType);
    }

    /**
     * Opens the row URL in the web view and reports true, or returns false when the row has none.
     * A URL that does not start with http, a test https also passes, is treated as relative and
     * passed to ApiUrls.buildApiUrl.
     */
    protected boolean openWebPageIfPresent(ReportData.ReportTable.ReportRow row) {
        if (row.getUrl() != null) {
            String title = null;
            List<String> list = row.getColumns();
            if (list != null && !list.isEmpty()) {
                title = list.get(0);
            }
            String url = row.getUrl();
            if (url.startsWith("http") || url.startsWith("https")) {
            } else {
                url = ApiUrls.buildApiUrl(url);
            }
            Intent intent = ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(title), url);
            ViewWebPage.takeToken(intent);
            ViewWebPage.setGroupNumber(intent, groupNumber);
            ViewWebPage.putGroupExtras(intent, groupId,
                    groupNumber, gradeName, groupType, messageType);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Opens the model essay detail (1181) or the recitation detail (1186) for msgId; other types
     * open nothing. Type 1186 forces group type 2 and asks for remarks.
     */
    private void openTemplate(ReportData.ReportTable.ReportRow row, String msgId, String messageType) {
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber,
                "1186".equals(messageType) ? "2" : groupType,
                gradeName);
        options.setTargetId(msgId);
        options.setSearchType(7);
        options.setMessageType(messageType);
        options.setGradeName(StringUtils.nullToEmpty(gradeName));
        Intent intent = null;
        if ("1181".equals(messageType)) {
            options.setTitle(getString(R.string.default_model_essay_detial_tittle));
            intent = NormalActivity.createModelEssayIntent(getActivity(), options);
        } else if ("1186".equals(messageType)) {
            options.setTitle(getString(R.string.recitation_detial_title));
            intent = NormalActivity.createRecitationIntent(getActivity(), options);
            intent.putExtra("remark", true);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Opens the report behind a footer history item. The default target is SubReportFragment with
     * the item's dates; 1196 uses ReportDetailFragment with the message id. 1058 opens a list,
     * 1005 a time report (group type 2) or a web page, action history a history screen, and action
     * tab goes through openTabDetail. The list, time report and tab branches return early and skip
     * the extras added at the end.
     */
    protected void openSubReport(TableResp2.Table.TableItem item, String appTitle, String targetGroupType,
            String targetGradeName, String targetMessageType, String targetGroupNumber, boolean showHistory) {
        TableResp2.Table.TableItem.TableItemParams query = item.getParams();
        // An item without params opens nothing.
        if (query == null) {
            return;
        }
        Intent intent = NormalActivity.createSubReportIntent(getActivity(), appTitle, targetGroupType, targetGradeName,
                targetMessageType, targetGroupNumber, query.getStartDate(), query.getEndDate(), showHistory,
                SubReportFragment.class);
        if ("1196".equals(targetMessageType)) {
            intent = NormalActivity.createSubReportIntent(getActivity(), appTitle, targetGroupType, targetGradeName,
                    targetMessageType, targetGroupNumber, query.getStartDate(), query.getEndDate(), showHistory,
                    ReportDetailFragment.class);
            intent.putExtra("msg_id", query.getMsgId());
        } else {
            if ("1058".equals(targetMessageType)) {
                startActivity(NormalActivity.createSubReportListIntent(getActivity(), appTitle, targetGradeName,
                        targetMessageType, targetGroupNumber, query.getStartDate(), query.getEndDate(), showHistory));
                return;
            }
            if ("1005".equals(targetMessageType)) {
                if ("2".equals(groupType)) {
                    startActivity(NormalActivity.createTimeReportIntent(getActivity(), query.getStartDate(), targetGradeName,
                            targetMessageType, groupNumber, targetGroupType, showHistory, query.timeType,
                            query.getStartDate(), query.getEndDate(), UserInfo.getInstance().getUserId(), null));
                    return;
                }
                String url = H5PageUrls.getInstance().appendParams(groupNumber, targetMessageType, query);
                intent = ViewWebPage.createIntent(getActivity(), "", url);
            } else if ("history".equals(StringUtils.nullToEmpty(item.getAction()))) {
                intent = NormalActivity.createHistoryIntent(getActivity(), StringUtils.nullToEmpty(item.getName()),
                        targetGroupType, targetGradeName, targetMessageType, targetGroupNumber,
                        query.getStartDate(), query.getEndDate());
                intent.putExtra("has_history", showHistory);
            } else {
                if ("tab".equals(StringUtils.nullToEmpty(item.getAction()))) {
                    JsonObject object = new JsonObject();
                    if (!StringUtils.isEmpty(query.getStartDate())) {
                        object.addProperty("startDate", query.getStartDate());
                    }
                    if (!StringUtils.isEmpty(query.getEndDate())) {
                        object.addProperty("endDate", query.getEndDate());
                    }
                    if (!StringUtils.isEmpty(query.getGroupId())) {
                        object.addProperty("groupId", query.getGroupId());
                    }
                    if (!StringUtils.isEmpty(query.getMsgId())) {
                        object.addProperty("msgId", query.getMsgId());
                    }
                    if (!StringUtils.isEmpty(query.getExtension())) {
                        object.addProperty("", query.getExtension());
                    }
                    ReportData.ReportTable.ReportRow tabRow = new ReportData.ReportTable.ReportRow();
                    tabRow.setParams(object);
                    openTabDetail(tabRow);
                    return;
                }
                // Types other than 1049 and 1109 switch to a web page for special reports, and
                // 1046 opens nothing. 1049 and 1109 keep the default intent, with the item's time
                // type as is_edit_class.
                if (!"1049".equals(targetMessageType) && !"1109".equals(targetMessageType)) {
                    if (isSpecialReport()) {
                        String url = H5PageUrls.getInstance().appendParams(groupNumber, targetMessageType, query);
                        intent = ViewWebPage.createIntent(getActivity(), "", url);
                    } else if ("1046".equals(targetMessageType)) {
                        return;
                    }
                } else {
                    intent.putExtra("is_edit_class", query.timeType);
                }
            }
        }
        // For these types the opened screen is told to hide its push-set row.
        if (needsPushSet(targetMessageType)) {
            intent.putExtra("summmary_show_push_set", false);
        }
        // Follows this screen's type: sub reports opened from a list-type report are marked as sub
        // reports.
        if (isSummaryListType()) {
            intent.putExtra("is_sub_report", true);
        }
        startActivity(intent);
    }

    /**
     * Returns a top-level value of the JSON text as a string. It returns null when the text is
     * empty, is not an object or lacks the key. Gson's parser throws on malformed text, and
     * getAsString throws for an object or array value.
     */
    private String getJsonString(String jsonString, String key) {
        if (StringUtils.isEmpty(jsonString)) {
            return null;
        }
        JsonElement jsonElement = new JsonParser().parse(jsonString);
        if (jsonElement.isJsonObject()) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            if (jsonObject.has(key)) {
                Set<Map.Entry<String, JsonElement>> set = jsonObject.entrySet();
                if (set != null) {
                    for (Map.Entry<String, JsonElement> entry : set) {
                        String k = entry.getKey();
                        if (key.equals(k)) {
                            JsonElement element = entry.getValue();
                            return element.getAsString();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a new object from the header params and then the row params, so a row key replaces a
     * header key of the same name. For example, header {startDate, userId 0} plus row {userId 7}
     * gives userId 7. The excels entry is removed, and parentId and userId are removed when they
     * equal 0. Only the top-level object is new; element values are shared with the sources.
     */
    protected JsonObject mergeParams(ReportData.ReportTable.ReportRow row, JsonObject header) {
        JsonObject merge = new JsonObject();
        if (header != null) {
            Set<Map.Entry<String, JsonElement>> set = header.entrySet();
            if (set != null) {
                for (Map.Entry<String, JsonElement> entry : set) {
                    merge.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (row != null && row.getParams() != null) {
            Set<Map.Entry<String, JsonElement>> set = row.getParams().entrySet();
            if (set != null) {
                for (Map.Entry<String, JsonElement> entry : set) {
                    merge.add(entry.getKey(), entry.getValue());
                }
            }
        }
        if (merge.has("excels")) {
            merge.remove("excels");
        }
        // A non-numeric parentId or userId makes getAsLong throw. The exception is printed, and
        // the remaining zero checks are skipped.
        try {
            if (merge.has("parentId") && merge.get("parentId").getAsLong() == 0) {
                merge.remove("parentId");
            }
            if (merge.has("userId") && merge.get("userId").getAsLong() == 0) {
                merge.remove("userId");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return merge;
    }

    /**
     * Text resource shown on the footer's more-messages label.
     */
    protected int getTitleResId() {
        return R.string.summary_title;
    }

    private boolean needsPushSet(String messageType) {
        if ("1181".equals(messageType)
                || "1069".equals(messageType)
                || "1186".equals(messageType)
                || "1002".equals(messageType)
                || "1123".equals(messageType)) {
            return true;
        }
        return false;
    }

    /**
     * Installed on the sheet by onTouch after the footer grows. While the footer floats, any touch
     * on the sheet shrinks it back to marginBottom, consumes that touch and removes this listener,
     * so onTouch can grow the footer again.
     */
    class FooterTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isAdded() || getView() == null) {
                return false;
            }
            Boolean tag = (Boolean) footerView.getTag(R.id.tag);
            if (tag != null && tag) {
                ViewGroup.LayoutParams params = footerView.getLayoutParams();
                if (params.height != marginBottom) {
                    params.height = marginBottom;
                    footerView.setLayoutParams(params);
                    spreadSheet.setOntouchListener(null);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Called by the sheet when its footer should appear or disappear.
     */
    @Override
    public void onFooterVisibilityChanged(boolean show) {
        if (!show) {
            playHideAnimation();
        } else {
            playShowAnimation();
        }
    }

    /**
     * Scrolling down slides the footer out; scrolling up slides it back.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            boolean scrollingDown) {
        if (scrollingDown) {
            playHideAnimation();
        } else {
            playShowAnimation();
        }
    }

    /**
     * Runs once, after the sheet's first layout. A sheet shorter than the default height gets the
     * footer as its own footer row. A taller sheet gets bottom-aligned layout params as wide as
     * the sheet, a footer of marginBottom height, and the footer's touch setup. Top-level screens
     * without history then request the history list.
     */
    @Override
    public void onTableFinishLayout(int width, int height) {
        if (!layoutMeasured) {
            // Both sides are pixels, so a 300 px table under a 600 px default counts as short.
            if ((float) height < resources.getDimensionPixelSize(R.dimen.spread_sheet_default_height)) {
                sheetTooShort = true;
                spreadSheet.addFooterView(footerView);
            } else {
                marginBottom = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
                layoutParams = new RelativeLayout.LayoutParams(spreadSheet.getWidth(), marginBottom);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                setupFooter();
            }
            if (!hasHistory && !isSubReport) {
                loadTargetData(messageType, groupNumber);
            }
            layoutMeasured = true;
        }
    }

    /**
     * 初始化动画
     */
    private void setupFooterAnimations() {
        // Waits for the footer's first layout so its height is known, then removes itself so the
        // animations are built once. Hide slides the footer down by its full height and show
        // slides it back up, each over 300 ms. Their end callbacks set GONE or VISIBLE and clear
        // animating.
        footerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                footerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                {
                    // 向下移出动画
                    hideAnimation = new TranslateAnimation(
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, footerView.getHeight());
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                            if (footerView != null) {
                                footerView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    hideAnimation.setDuration(300);
                }

                {
                    // 向上移入动画
                    showAnimation =
                            new TranslateAnimation(
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, 0,
                                    Animation.ABSOLUTE, footerView.getHeight(),
                                    Animation.ABSOLUTE, 0);
                    showAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                            if (footerView != null) {
                                footerView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    showAnimation.setDuration(300);
                }
            }
        });
    }

    /**
     * 设置底部视图
     */
    private void setupFooter() {
        // Routes the footer's touches to onTouch. For a top-level report without dates, it also
        // gives the sheet a spacer of marginBottom height as its footer.
        marginBottom = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
        footerView.setFocusableInTouchMode(true);
        footerView.setClickable(true);
        footerView.setFocusable(true);
        footerView.setOnTouchListener(this);
        footerView.findViewById(R.id.footer_container).setOnTouchListener(this);
        if (!isSubReport && StringUtils.isEmpty(startTime) && StringUtils.isEmpty(endTime)) {
            View spacer = new View(getActivity());
            spacer.setClickable(false);
            spacer.setFocusable(false);
            spacer.setMinimumHeight(marginBottom);
            spreadSheet.setFooterView(spacer);
        }
    }

    /**
     * 计算展开后的底部视图布局参数
     */
    protected void computeFooterParams() {
        // Sizes the expanded footer. When the settings view and title bar are bound, the height is
        // the footer's measured height minus the settings, title bar, status bar and more-text
        // heights and a margin dimension; for example, 1200 − 200 − 150 − 60 − 50 − 40 = 700 px.
        // Otherwise it falls back to the collapsed margin. The params span the full width below
        // the settings view, aligned to the bottom, and a visible empty view is hidden.
        TextView moreText = (TextView) footerView.findViewById(R.id.tv_more_message);
        moreText.setText(getTitleResId());
        LinearLayout emptyView = this.emptyView;
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            this.emptyView.setVisibility(View.GONE);
        }
        int height;
        if (settingRootView != null && titleBar != null) {
            footerView.measure(0, 0);
            height = footerView.getMeasuredHeight() - settingRootView.getHeight() - titleBar.getHeight()
                    - UiUtils.getStatusBarHeight(getActivity()) - moreText.getHeight()
                    - getResources().getDimensionPixelSize(R.dimen.chat_bubble_left_margin_left);
        } else {
            height = getResources().getDimensionPixelSize(R.dimen.summary_report_margin_bottom);
        }
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.setting_root_view);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Expanded uses computeFooterParams; collapsed uses setupFooter with whatever layoutParams
     * already holds. The footer is removed and re-added to the root, because a view can have only
     * one parent. The tag marks it as floating, which the touch and animation code check.
     */
    protected synchronized void refreshFooter(boolean expanded) {
        if (expanded) {
            computeFooterParams();
        } else {
            setupFooter();
        }
        if (isAdded() && getView() != null) {
            ViewGroup root = (ViewGroup) getView();
            root.removeView(footerView);
            root.addView(footerView, layoutParams);
            footerView.setTag(R.id.tag, Boolean.valueOf(true));
        }
    }

    /**
     * 播放隐藏动画
     */
    private void playHideAnimation() {
        // Starts only when the footer is visible and floating, the animation exists, and none is
        // running.
        if (isAdded() && getView() != null) {
            Boolean tag = (Boolean) footerView.getTag(R.id.tag);
            if (footerView.getVisibility() == View.VISIBLE && tag != null && tag) {
                if (hideAnimation != null && !animating) {
                    footerView.startAnimation(hideAnimation);
                }
            }
        }
    }

    /**
     * 播放显示动画
     */
    private void playShowAnimation() {
        // Mirror of the hide case: only a hidden floating footer slides back in.
        if (isAdded() && getView() != null) {
            Boolean tag = (Boolean) footerView.getTag(R.id.tag);
            if (footerView.getVisibility() == View.GONE && tag != null && tag) {
                if (showAnimation != null && !animating) {
                    footerView.startAnimation(showAnimation);
                }
            }
        }
    }

    /**
     * For list-type reports a top-level reply shows no table, since renderTabs gets null, and sub
     * reports opened from them are flagged as such.
     */
    private boolean isSummaryListType() {
        if ("1040".equals(messageType)
                || "1046".equals(messageType)
                || "1001".equals(messageType)
                || "1109".equals(messageType)
                || "1050".equals(messageType)) {
            return true;
        }
        return false;
    }

    /**
     * Fills the footer from the history reply. Section items inflate a plain section row. Other
     * items show their name and value and open their sub report through onClick when tapped. The
     * container is cleared first so repeated replies do not stack.
     */
    protected void handleHistoryResponse(Response response) {
        TableResp2 tableResp2 = (TableResp2) response.getData();
        if (tableResp2 != null && tableResp2.getCode() == 1) {
            TableResp2.Table table = tableResp2.getTable();
            if (table == null) {
                return;
            }
            List<TableResp2.Table.TableItem> list = table.getItems();
            if (list == null || list.isEmpty()) {
            } else {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View moreText = footerView.findViewById(R.id.tv_more_message);
                moreText.setVisibility(View.VISIBLE);
                footerContainer.removeAllViews();
                for (TableResp2.Table.TableItem item : list) {
                    View container = null;
                    String type = item.getType();
                    if (!StringUtils.isEmpty(type) && StringUtils.equalsIgnoreCase(type, "section")) {
                        container = inflater.inflate(R.layout.list_section_item, null);
                    } else {
                        container = inflater.inflate(R.layout.item_history_message, null);
                        TextView date = (TextView) container.findViewById(R.id.tv_history_date);
                        TextView countText = (TextView) container.findViewById(R.id.tv_data_count);
                        date.setText(StringUtils.nullToEmpty(item.getName()));
                        countText.setText(StringUtils.nullToEmpty(item.getValue()));
                        container.setId(R.id.view_content);
                        container.setTag(item);
                        container.setOnClickListener(this);
                    }
                    footerContainer.addView(container);
                }
                // The floating footer is refreshed unless the sheet was short, and is expanded
                // when footerPending is set. A short sheet with nothing pending keeps the footer
                // inside the sheet.
                if (!sheetTooShort || footerPending) {
                    refreshFooter(footerPending);
                }
            }
        }
    }

    protected boolean hasSettingEntry() {
        if ("1073".equals(messageType)) {
            "5".equals(groupType);
        }
        return false;
    }

    /**
     * Shows the push-set row when push settings are allowed. For group type 2 with 1069 or 1181,
     * it needs member type 2 or local permission, and only the first member row is read. For group
     * type 5 with local permission, 1069 and 1181 get the push label and 1123 the exam grade
     * label.
     */
    private void updatePushSetView() {
        if (pushSetView == null) {
            return;
        }
        if (StringUtils.isEmpty(groupType)) {
            return;
        }
        if (showPushSet && !StringUtils.isEmpty(messageType) && ("1069".equals(messageType)
                || "1181".equals(messageType)) && "2".equals(groupType)) {
            String myType = null;
            ArrayList<ContentQueries.Member> members = ContentQueries.Member.queryMembers(
                    getActivity(), groupNumber, getCurrentUserId());
            if (members != null && !members.isEmpty()) {
                for (ContentQueries.Member m : members) {
                    if (m != null && !StringUtils.isEmpty(m.getUserType())) {
                        myType = m.getUserType();
                    }
                    break;
                }
            }
            // && binds tighter than ||, so local permission alone is enough.
            if (!StringUtils.isEmpty(myType) && "2".equals(myType) || hasLocalData) {
                keyText.setText(!"1181".equals(messageType) ?
                        getString(R.string.course_reading_automatic_push) : getString(R.string.model_messay_automatic_push, title));
                pushSetView.setVisibility(View.VISIBLE);
                UIAction.setItemBackground(pushSetView, R.drawable.bg_pref_item_divider_none);
                pushSetView.setOnClickListener(this);
            }
        } else if (showPushSet && !StringUtils.isEmpty(messageType) && hasLocalData && "5".equals(groupType)) {
            if ("1069".equals(messageType) || "1181".equals(messageType)) {
                keyText.setText(!"1181".equals(messageType) && !"1186".equals(messageType) ?
                        getString(R.string.course_reading_automatic_push) : getString(R.string.model_messay_automatic_push, title));
                pushSetView.setVisibility(View.VISIBLE);
                UIAction.setItemBackground(pushSetView, R.drawable.bg_pref_item_divider_none);
                pushSetView.setOnClickListener(this);
            } else if ("1123".equals(messageType)) {
                pushSetView.setVisibility(View.VISIBLE);
                keyText.setText(R.string.exam_score_grade_set);
                UIAction.setItemBackground(pushSetView, R.drawable.bg_pref_item_divider_none);
                pushSetView.setOnClickListener(this);
            }
        }
    }

    /**
     * Sets the back button and the title text. For group types 5, 1, 23 and 2 it also looks up
     * whether the app has an archive record.
     */
    protected void setupTitleBar(View view) {
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        TextView title_text = ((TextView) view.findViewById(R.id.title_text));
        title_text.setText(title);

        boolean classGroup = false;
        if ("5".equals(groupType)
                || "1".equals(groupType)
                || "23".equals(groupType)
                || "2".equals(groupType)) {
            classGroup = true;
        }
        if (classGroup && messageType != null) {
            showArchive = ContentQueries.GroupAppRecord.hasRecord(getActivity(),
                    groupNumber, messageType, getCurrentUserId(), "1");
        }
        if (this.messageType == null) {
            return;
        }

        if ("1058".equals(this.messageType) || !showArchive || !isSubReport
                || "1212".equals(this.messageType)) {
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching it.
        return inflater.inflate(R.layout.summary_work_order, container, false);
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Hook that returns the intent unchanged. openTabDetail calls it, so an override can add
     * extras.
     */
    public Intent attachExtras(Intent intent) {
        return intent;
    }
}
