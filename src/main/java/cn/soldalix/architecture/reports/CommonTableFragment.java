/*
 * Requests a report table for one group, shows it in a SpreadSheet and turns taps on its rows into
 * navigation to other screens. A lazy load passes the JSON in mText to loadReport, which builds
 * the request conditions and keeps the date range and time type. handleResponse stores the
 * returned table in reportData, and showReport binds it and enables clicks. onItemClick dispatches
 * on each row's type and custom action to helpers that merge row and table parameters into launch
 * intents. Several helpers read or overwrite the shared group fields and date fields, so the order
 * of earlier clicks can change later launches.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.homework.HomeworkSummaryPageFragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.data.TableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.LazyLoadFragment;
import cn.soldalix.groups.ui.fragment.EvaluationViewPageFragment;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.view.summarysheet.SpreadSheet;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils2;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.soldalix.SimpleAutowire;

import java.util.List;
import java.util.Map;

/**
 * 一个widget显示表格。
 * 点击单元格跳转: 点击表格要求每个对应行都提供一个"type"字段, type字段的含义如下
 * 1. table, 显示表格
 * 2. detail, 根据行提供的"msgId"字段获取细节
 * 3. list, 获取列表
 * 4. custom, 自定义操作, 具体通过customAction决定具体动作
 * 5. tab,  显示tab
 * 6. url, 指定一个网页地址(打开网页)
 */
@FragmentName(value = "CommonTableFragment")
public class CommonTableFragment extends LazyLoadFragment implements SpreadSheet.SheetItemListener {

    /**
     * Filled from the key in the annotation, the same key newInstance writes into the argument
     * bundle; it selects the per-type branches throughout the click handlers.
     */
    @SimpleAutowire("message_type")
    protected String mMessageType;
    @SimpleAutowire("group_type")
    protected String mGroupType;
    @SimpleAutowire("group_number")
    protected String mGroupNumber;
    @SimpleAutowire("group_name")
    protected String mGroupName;
    @SimpleAutowire("template_id")
    protected String mTemplateId;
    /**
     * JSON text of the report request conditions; loadReport parses it into a map, so an empty
     * value means no request is ever sent.
     */
    @SimpleAutowire("text")
    protected String mText;
    @SimpleAutowire("group_id")
    protected String mGroupId;
    @SimpleAutowire("title")
    protected String mTitle;
    /**
     * Unboxed in onViewCreated, so it must be non-null by then; false hides the title bar and true
     * shows mTitle.
     */
    @SimpleAutowire("is_new")
    protected Boolean isNeedTitle;

    private ProgressBar progressBar;
    private View emptyView;
    /**
     * Created lazily on the first loadReport call with the application context, then reused for
     * every later request.
     */
    private SummaryLogic reportRequest;
    private SpreadSheet spreadSheet;
    private TextView dateView;
    /**
     * Copied from the request conditions in loadReport and later forwarded by the click handlers;
     * openWipedList can overwrite both with the table's own parameters.
     */
    private String startDate;
    private String endDate;
    /**
     * Cached on the first detail click, so it keeps the group number in effect at that moment even
     * if mGroupNumber changes later.
     */
    private Uri groupUri;
    /**
     * Taken from the request conditions; it can be null when the condition JSON has no timeType
     * key.
     */
    private String timeType;
    /**
     * Set only when a detail message must be fetched; the 1034 case in handleResponse reads it to
     * open that message.
     */
    private String msgId;
    /**
     * Comes from the "time_desc" argument and is forwarded to the report screens; newInstance
     * never sets it, so it is null unless another caller adds it.
     */
    private String timeDesc;

    /**
     * Table from the last successful response; onItemClick ignores taps while it is null, so the
     * helpers may dereference it.
     */
    private ReportTemplate.ReportTable reportData;
    /**
     * Set only by showReport after a non-empty table is bound, so an empty or failed load leaves
     * it false and the next lazy load requests again.
     */
    public volatile boolean dataLoaded;
    /**
     * Cache for tryLoad; null means not yet looked up or not found.
     */
    private String parentId;
    private String appName;

    /**
     * Builds an intent that hosts this fragment, with the launch values as extras; unlike
     * newInstance it carries no app name.
     */
    public static Intent buildIntent(Context context,
                                     String messageType, String groupNumber, String text, Boolean isNeedTitle,
                                     String templateId,
                                     String groupType,
                                     String groupId, String title, String groupName) {
        Intent intent = BaseFragment.createIntent(context, CommonTableFragment.class);
        AutowireUtils.injectIntentExtras(intent, CommonTableFragment.class,
                messageType, groupNumber, text, isNeedTitle,
                templateId, groupType, groupId, title, groupName
        );
        return intent;
    }

    /**
     * 显示空页面
     */
    private void doLoad() {
        // Only reveals the empty view; the spreadsheet and progress bar are left as they are.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataLoaded is reset before any lazy load can run, so a recreated activity fetches the
        // table again.
        initHandler();
        dataLoaded = false;
        Bundle bundle = getArguments();
        // Arguments must be present here; Bundle.getBoolean returns false for a missing key, so
        // only callers that set this flag force the visible hint on.
        if (bundle.getBoolean("school_has_bind_course")) {
            setUserVisibleHint(true);
        }
    }

    @Override
    protected void onLazyLoad() {
        // The dataLoaded check inside loadReport is what stops repeated lazy loads from
        // refetching.
        loadReport(mText);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Both keys are optional; Bundle.getString returns null when they are absent.
        timeDesc = bundle.getString("time_desc");
        appName = bundle.getString("app_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null isNeedTitle fails at this unboxing.
        if (!isNeedTitle) {
            Utility.hideTitleBar(view, getActivity());
        } else {
            UIAction.setTitleText(this, mTitle);
        }
        spreadSheet = (SpreadSheet) view.findViewById(R.id.comm_table);
        dateView = (TextView) view.findViewById(R.id.tv_date);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.comm_tables;
    }

    /**
     * Writes the keys the annotated fields read, plus "app_name" for onCreate; "time_desc",
     * "status" and "school_has_bind_course" are not written, so they read as null or false.
     */
    public static CommonTableFragment newInstance(String messageType,
                                                  String groupNumber, String text, Boolean isNeedTitle,
                                                  String templateId,
                                                  String groupType,
                                                  String groupId, String title, String groupName,
                                                  String appName) {
        CommonTableFragment fragment = new CommonTableFragment();
        Bundle args = new Bundle();
        args.putString("message_type", messageType);
        args.putString("group_number", groupNumber);
        args.putString("text", text);
        // putBoolean takes a primitive, so isNeedTitle must be non-null here.
        args.putBoolean("is_new", isNeedTitle);
        args.putString("template_id", templateId);
        args.putString("group_type", groupType);
        args.putString("group_id", groupId);
        args.putString("title", title);
        args.putString("group_name", groupName);
        args.putString("app_name", appName);
        fragment.setArguments(args);
        return fragment;
    }

    protected void loadMessage(String messageId) {
        // Passes this fragment as the listener; the reply is handled by the 1034 case in
        // handleResponse.
        MessageManager.getInstance(getAppContext()).loadGroupMessageById(messageId, mGroupNumber, getCurrentUserId(), this);
    }

    protected void showReport(ReportTemplate.ReportTable table) {
        // A null table, null rows or zero rows all end at the empty view, and dataLoaded stays
        // false.
        if (table == null || table.getDatas() == null || table.getDatas().isEmpty()) {
            doLoad();
            return;
        }
        // The date view keeps its layout text unless the table supplies a title.
        if (!StringUtils.isEmpty(table.getTitle())) {
            dateView.setText(StringUtils.nullToEmpty(table.getTitle()));
        }
        // The date view is attached as the sheet's title even when its text was left unchanged.
        spreadSheet.setTitleView(dateView);
        List<ReportTemplate.ReportTable.ReportRow> data = table.getDatas();
        List<String> column = table.getColumns();
        TableData tableData = new TableData();
        tableData.setColumns(column);
        tableData.setRows(data);

        // The click listener is set only after binding, so taps cannot reach onItemClick before
        // rows exist.
        bindTable(tableData);
        spreadSheet.setOnItemClickListener(this);
        dataLoaded = true;
    }

    /**
     * Unlike openUrlIfPresent, the URL is used exactly as the row gives it, with no API prefix
     * added; a row without a URL does nothing.
     */
    protected void openWebPage(ReportTemplate.ReportTable.ReportRow row) {
        if (row == null) {
            return;
        }

        List<String> columns = row.getColumns();
        String title = null;
        if (columns != null && !columns.isEmpty()) {
            // The first cell of the row becomes the page title, or an empty string when the row
            // has no cells.
            title = columns.get(0);
        }

        // 请求网址
        String url = row.getUrl();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        Intent intent = ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(title), url);
        ViewWebPage.takeToken(intent);
        ViewWebPage.setGroupNumber(intent, mGroupNumber);
        ViewWebPage.putGroupExtras(intent, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType);
        startActivity(intent);
    }


    private void bindTable(TableData tableData) {
        spreadSheet.setData(tableData, new SpreadSheet.ColumnBinder() {
            @Override
            public void bindColumn(TextView v, Object t, int pos) {
                // Column headers arrive as the list of column names, and pos picks one of them.
                v.setText(((List<String>) t).get(pos));
            }
        }, new SpreadSheet.CellBinder() {
            @Override
            public void bindCell(TextView v, Object t, int row, int col) {
                // Each body row is a ReportRow; col indexes its cells, so every row needs at least
                // as many cells as the sheet has columns.
                ReportTemplate.ReportTable.ReportRow r = (ReportTemplate.ReportTable.ReportRow) t;
                List<String> cells = r.getColumns();
                v.setText(cells.get(col));

                // The red and yellow actions only recolor the last cell; for example, with four
                // cells and customAction "red", cells 0 to 2 take the header or normal styling and
                // cell 3 gets red text. These branches leave the background unchanged.
                if (StringUtils.isEqual(r.customAction, "red") && col == cells.size() - 1) {
                    v.setTextColor(getResources().getColor(R.color.vc_paint_read_color));
                } else if (StringUtils.isEqual(r.customAction, "yellow") && col == cells.size() - 1) {
                    v.setTextColor(getResources().getColor(R.color.table_remark_hint_color));
                } else if (r.isHeader()) {
                    v.setBackgroundColor(getResources().getColor(R.color.bg_table_header));
                    v.setTextColor(getResources().getColor(R.color.second_text_color));
                } else {
                    v.setTextColor(getResources().getColor(R.color.first_text_color));
                    v.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    public void onItemClick(int position, Object object) {
        ReportTemplate.ReportTable.ReportRow row = (ReportTemplate.ReportTable.ReportRow) object;
        if (row == null) {
            return;
        }
        if (reportData == null) {// 数据尚未加载, 点击无效
            return;
        }
        // A null or unknown type falls through to openTableMessage.
        String type = row.getType();
        String customAction = row.customAction;
        if ("table".equals(type)) {
            openTableMessage(row);
        } else if ("list".equals(type)) {
            openListMessage(row);
        } else if ("detail".equals(type)) {
            openDetailMessage(row);
        } else if ("url".equals(type)) {
            openWebPage(row);
        } else if ("custom".equals(type)) {
            if ("assess_report".equals(customAction)) {
                openAssessReport(row);
            } else if ("wipedList".equals(customAction)) {
                openWipedList(row);
            } else if ("agentEdit".equals(customAction)) {
                // agentEdit, projectEdit and worksheetEdit all need a "msgId" key in the row
                // params, and clientEdit needs both "id" and "groupId"; the value is read before
                // the emptiness check.
                String msgId = row.getParams().get("msgId").getAsString();
                if (StringUtils.isNotEmpty(msgId)) {
                    startActivity(NormalActivity.createAgentEditIntent(getActivity(), mGroupId, mGroupNumber, mGroupType, mGroupName, msgId));
                }
            } else if ("clientEdit".equals(customAction)) {
                String id = row.getParams().get("id").getAsString();
                String groupId = row.getParams().get("groupId").getAsString();
                if (StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(groupId)) {
                    startActivity(NormalActivity.createClientEditIntent(getActivity(), id, groupId, mGroupName, mGroupNumber));
                }
            } else if ("projectEdit".equals(customAction)) {
                String msgId = row.getParams().get("msgId").getAsString();
                if (StringUtils.isNotEmpty(msgId)) {
                    startActivity(NormalActivity.createProjectEditIntent(getActivity(), mGroupName, mGroupNumber, msgId, getCurrentUserId(), mGroupType));
                }
            } else if ("worksheetEdit".equals(customAction)) {
                String worksheetId = row.getParams().get("msgId").getAsString();
                if (StringUtils.isNotEmpty(worksheetId)) {
                    // The worksheet editor is always opened with the fixed type "1203", whatever
                    // this fragment's own message type is.
                    startActivity(NormalActivity.createWorksheetEditIntent(getActivity(), worksheetId, "1203"
                            , mGroupId, mGroupNumber, mGroupName));
                }
            }
        } else if ("tab".equals(type)) {
            openTabMessage(row);
        } else {
            // Rows with no type, or a type not listed above, open as a table.
            openTableMessage(row);
        }
    }

    /**
     * 打开tab页面
     */
    private void openTabMessage(ReportTemplate.ReportTable.ReportRow row) {

        // Rows without params do nothing; every key below is optional and reads as null when
        // absent.
        JsonObject param = row.getParams();
        if (param != null) {
            String startDate = param.has("startDate") ? param.get("startDate").getAsString() : null;
            String endDate = param.has("endDate") ? param.get("endDate").getAsString() : null;
            String groupNumber = param.has("groupId") ? param.get("groupId").getAsString() : null;
            String msgId = param.has("msgId") ? param.get("msgId").getAsString() : null;
            String userId = param.has("userId") ? param.get("userId").getAsString() : null;
            String id = param.has("id") ? param.get("id").getAsString() : null;
            // The row's "groupId" is used as a group number and falls back to this fragment's own
            // group number.
            if (StringUtils.isEmpty(groupNumber)) {
                groupNumber = mGroupNumber;
            }
            Intent intent = null;
            // Only these message types lead anywhere; for any other type the intent stays null and
            // the tap is ignored.
            if ("1002".equals(mMessageType) || "1003".equals(mMessageType) || "1123".equals(mMessageType)) {
                intent = NormalActivity.createTabIntent(getActivity(), groupNumber, StringUtils.nullToEmpty(startDate),
                        StringUtils.nullToEmpty(endDate), mMessageType, "", "", HomeworkSummaryPageFragment.class);
            } else if ("1186".equals(mMessageType)) {
                intent = NormalActivity.createTabIntent(getActivity(), groupNumber, StringUtils.nullToEmpty(startDate),
                        StringUtils.nullToEmpty(endDate), mMessageType, "", "", EvaluationViewPageFragment.class);
            } else if ("1150".equals(mMessageType) || "1073".equals(mMessageType)) {
                // For 1150 the template id is added to the params; for 1073 the tapped row's group
                // replaces this fragment's group number and name, and later taps and launches use
                // them.
                if (!"1073".equals(mMessageType)) {
                    param.addProperty("templetId", mTemplateId);
                } else {
                    if (!StringUtils.isEmpty(groupNumber)) {
                        mGroupNumber = groupNumber;
                        // The first cell of the row is taken as the new group's name, so the row
                        // must have at least one cell.
                        mGroupName = row.getColumns().get(0);
                    }
                }

                // The time type from the last report request is added, which may be null.
                param.addProperty("timeType", timeType);
                // The row params, now carrying the added keys, are passed on as a JSON string, and
                // the row's first cell becomes the column title.
                intent = CommonReportsContainerFragment.newIntent(getActivity(), mMessageType, mGroupNumber, param.toString(), row.getColumns().get(0), mGroupType, mGroupName, mGroupId, timeDesc);
                intent.putExtra("show_time", true);
            }

            // Optional ids are copied only when non-empty; the group and title extras are always
            // added.
            if (intent != null) {
                if (!StringUtils.isEmpty(msgId)) {
                    intent.putExtra("msg_id", msgId);
                }
                if (!StringUtils.isEmpty(userId)) {
                    intent.putExtra("userId", userId);
                }
                if (!StringUtils.isEmpty(id)) {
                    intent.putExtra("id", id);
                }
                intent.putExtra("group_type", mGroupType);
                intent.putExtra("grade_name", mGroupName);
                intent.putExtra("has_history", true);
                intent.putExtra("title", mTitle);
                startActivity(intent);
            }
        }
    }

    /**
     * 打开表格
     */
    private void openTableMessage(ReportTemplate.ReportTable.ReportRow row) {
        if (row == null) {
            return;
        }
        // tableParams stays null only if no table was loaded, which onItemClick already rules out.
        JsonObject tableParams = null;

        if (reportData != null) {
            tableParams = reportData.getParams();
        }
        if ("1073".equals(mMessageType)) {
            // For 1073 the table's own params are extended and sent directly, skipping the merge
            // below; the table must therefore carry params.
            tableParams.addProperty("templetId", mTemplateId);
            tableParams.addProperty("timeType", timeType);
            Intent intent = CommonReportsContainerFragment.newIntent(getActivity(), mMessageType, mGroupNumber, tableParams.toString(), row.getColumns().get(0), mGroupType, mGroupName, mGroupId, timeDesc);
            intent.putExtra("show_time", true);
            startActivity(intent);
            return;
        }

        // Row and table parameters are combined into one object; the keys added below then
        // override or complete it.
        JsonObject data = ReportParams.merge(row, tableParams);

        // 去除appName参数
        if (data.has("appName")) {
            data.remove("appName");
        }


        // 存在时间, 传递时间范围.
        if (!StringUtils.isEmpty(startDate) || !StringUtils.isEmpty(endDate)) {
            // If either date is set, both are written, so a missing bound is sent as null.
            data.addProperty("startDate", startDate);
            data.addProperty("endDate", endDate);
        }
        // For message type 1005 in group type 5, the table's time type is copied and approval is
        // requested.
        if ("1005".equals(mMessageType) && "5".equals(mGroupType) && row.getParams() != null) {
            row.getParams();
            if (tableParams != null && tableParams.has("timeType")) {
                data.add("timeType", tableParams.get("timeType"));
            }
            data.add("isNeedApprove", new JsonPrimitive("1"));
        }


        // 如果是url, 那么打开网页
        if (openUrlIfPresent(row)) {
            return;
        }

        if (!StringUtils.isEmpty(mTemplateId)) {
            data.addProperty("templetId", mTemplateId);
        }
        List<String> columns = row.getColumns();
        // The time type from the last request overrides any time type copied from the row or
        // table.
        if (!StringUtils.isEmpty(timeType)) {
            data.addProperty("timeType", timeType);
        }
        // Keeps a groupId from the row or table; only a missing one defaults to this fragment's
        // group number.
        if (!data.has("groupId")) {
            data.addProperty("groupId", mGroupNumber);
        }
        JsonObject rowData = row.getParams();

        // level and userId come only from the row's own params, even when the merged object
        // already holds other values.
        if (JsonUtils2.hasKey(rowData, "level")) {
            data.addProperty("level", JsonUtils2.getElement(rowData, "level").getAsString());
        }
        if (JsonUtils2.hasKey(rowData, "userId")) {
            data.addProperty("userId", JsonUtils2.getElement(rowData, "userId").getAsString());
        }
        if ("1150".equals(mMessageType) && JsonUtils2.hasKey(rowData, "reportType")) {
            data.addProperty("reportType", JsonUtils2.getElement(rowData, "reportType").getAsString());
        }
        String params = data.toString();
        String title = mTitle;
        // Opens with the fragment title and the row's first cell, so the row must have at least
        // one cell.
        openReportActivity(title, columns.get(0), mMessageType, mGroupNumber, params, true);
    }


    /**
     * 根据群号获取parentId
     */
    public String tryLoad() {
        // Looks up the group only while nothing is cached; a failed lookup leaves parentId null,
        // so the next call tries again.
        if (parentId == null && mGroupNumber != null) {
            ContentQueries.GroupInfo2 t = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, mGroupNumber, getCurrentUserId());
            if (t != null) {
                parentId = t.getPId();
            }
        }
        return parentId;
    }




    private void openAssessReport(ReportTemplate.ReportTable.ReportRow row) {
        JsonObject params = row.getParams();
        if (null == params) {
            return;
        }
        String extensionType = null;
        if (params.has("extensionType")) {
            extensionType = params.get("extensionType").getAsString();
        }
        // extension is required; only extensionType is checked for presence.
        String extension = params.get("extension").getAsString();
        // Without a group name, the first cell of the table's first row is used and kept in
        // mGroupName for later launches; an empty table aborts the tap.
        if (mGroupName == null) {
            if (reportData == null) {
                return;
            }

            List<ReportTemplate.ReportTable.ReportRow> datas = reportData.getDatas();
            if (datas == null || datas.isEmpty()) {
                return;
            }
            List<String> colm = datas.get(0).getColumns();
            if (Utility.isNotEmpty(colm)) {
                mGroupName = colm.get(0);
            }
        }
        if ("2".equals(extensionType)) {
            // Extension type "2" requires a "queryType" key and opens the assess report with the
            // stored date range.
            String queryType = params.get("queryType").getAsString();
            startActivity(NormalActivity.createAssessReportIntent(getActivity(), startDate, mGroupName, mMessageType, mGroupNumber, mGroupType, false, null, startDate, endDate, extension, queryType));
        } else {
            // Any other extension type opens a history search for message type 1005; the row
            // params must carry "userId" and "timeType".
            LaunchParams.SearchParams searchParams = new LaunchParams.SearchParams(mGroupId, mGroupNumber, mGroupType, mGroupName);
            searchParams.setMode(2);
            searchParams.setStatType("history");
            searchParams.setMessageType("1005");
            searchParams.setExtension(extension);
            searchParams.setTargetId(params.get("userId").getAsString());
            searchParams.setStartTime(startDate);
            searchParams.setEndTime(endDate);
            searchParams.setGroupType(mGroupType);
            searchParams.setTimeType(params.get("timeType").getAsString());
            startActivity(NormalActivity.createHistoryIntent(getActivity(), searchParams));
        }
    }

    private void openDetailMessage(ReportTemplate.ReportTable.ReportRow row) {
        if (row == null) {
            return;
        }

        // reportData is non-null here because onItemClick checks it; a merged result without
        // "msgId" ends the tap.
        JsonObject param = ReportParams.merge(row, reportData.getParams());
        JsonElement msgIdElement = param.get("msgId");
        if (msgIdElement == null) {
            return;
        }

        // Essay and recitation types bypass the message lookup and open their own detail screens.
        if ("1181".equals(mMessageType) || "1186".equals(mMessageType)) {
            openEssayOrRecitation(row, msgIdElement.getAsString(), mMessageType);
            return;
        }

        // 取groupId参数
        JsonElement groupIdElement = param.get("groupId");
        String groupId;
        if (groupIdElement == null) {
            groupId = mGroupId;
        } else {
            groupId = groupIdElement.getAsString();
        }

        param.remove("appName");
        // 尝试检查数据库看是否存在
        if (groupUri == null) {
            groupUri = MessageManager.buildGroupUri(mGroupNumber);
        }
        // A message already in the local store opens at once; otherwise the group id and message
        // id are kept in fields and the message is fetched, and handleResponse opens it when the
        // reply arrives.
        if (ContentQueries.Message2.existsByMsgId(getActivity(), groupUri, msgIdElement.getAsString(), getCurrentUserId())) {
            openViewMessage(groupId, msgIdElement.getAsString());
        } else {
            mGroupId = groupId;
            msgId = msgIdElement.getAsString();
            // 加载消息
            initHandler();
            loadMessage(msgId);
        }
    }

    private void openListMessage(ReportTemplate.ReportTable.ReportRow row) {
        if (row == null) {
            return;
        }
        // Row and table parameters are merged; the rest of this method reads and edits the merged
        // object.
        JsonObject param = ReportParams.merge(row, reportData.getParams());
        String title;
        if (StringUtils.isNotEmpty(appName)) {
            title = appName;
        } else {
            title = mTitle;
        }
        String groupName = mGroupName;
        String categoryId = null;
        String businessType = null;

        // A row without "groupId" in the merged params ends the tap; "groupName" is honored only
        // when a groupId exists.
        String gid = param.has("groupId") ? param.get("groupId").getAsString() : null;
        if (param.has("groupId")) {
            gid = param.get("groupId").getAsString();
            if (param.has("groupName")) {
                groupName = param.get("groupName").getAsString();
            }
        }
        // The original business type is kept for branching, while the forwarded "type" is remapped
        // for two message types: 1176 becomes 1177 and 1194 becomes 1195.
        if (param.has("type")) {
            businessType = param.get("type").getAsString();
            if ("1176".equals(mMessageType)) {
                param.addProperty("type", "1177");
            } else if ("1194".equals(mMessageType)) {
                param.addProperty("type", "1195");
            }
        }
        String msgId = param.has("msgId") ? param.get("msgId").getAsString() : null;
        if (gid == null) {
            return;
        }

        param.remove("appName");
        String groupId = gid;
        // The group number is the row's groupId; business type 1002 in group type 5 is searched as
        // group type "2".
        LaunchParams.SearchParams params = new LaunchParams.SearchParams(groupId, groupId == null ? mGroupNumber : groupId, "1002".equals(businessType) && "5".equals(mGroupType) ? "2" : mGroupType, mGroupName);
        params.setMode(16);

        // For business type 1192, or 1002 outside group type 23, only non-empty category, user and
        // date values are copied. For example, type "1002" with group type "5" takes this branch
        // and ends in the plain search below.
        if ("1192".equals(businessType)
                || ("1002".equals(businessType) && !"23".equals(mGroupType))) {
            if (param != null) {
                if (param.has("categoryId")) {
                    categoryId = param.get("categoryId").getAsString();
                    if (!StringUtils.isEmpty(categoryId)) {
                        params.setCategoryId(categoryId);
                    }
                }

                if (param.has("userId")) {
                    String userId = param.get("userId").getAsString();
                    if (!StringUtils.isEmpty(userId)) {
                        params.setUserId(userId);
                    }
                }

                if (param.has("startDate")) {
                    String date = param.get("startDate").getAsString();
                    if (!StringUtils.isEmpty(date)) {
                        params.setStartDate(date);
                    }
                }

                if (param.has("endDate")) {
                    String endDate = param.get("endDate").getAsString();
                    if (!StringUtils.isEmpty(endDate)) {
                        params.setEndDate(endDate);
                    }
                }
            }
        } else if ("1212".equals(businessType)) {
            params.setMode(2);
            params.setMessageType("121201");
            params.setStatType("type");
            params.setTargetId(title);
            params.setTitle(mTitle);
            Intent intent = NormalActivity.createFileListIntent(getActivity(), params);
            intent.putExtra("from_where", "CommonTableFragment");
            startActivity(intent);
            return;
        } else {
            // Other business types forward the whole merged object as extra parameters.
            params.setExtraParams(param);
        }
        params.setTitle(title);
        params.setGroupName(groupName);
        params.setMessageType(mMessageType);
        // For message type 1255, the search uses the row's business type instead of this
        // fragment's type.
        if ("1255".equals(mMessageType)) {
            params.setMessageType(businessType);
        }
        if ("1170".equals(mMessageType)) {
            // For 1170, "msgJson" is read from the row's own params, which must be non-null.
            JsonElement msgJson = row.getParams().get("msgJson");
            if (msgJson != null) {
                params.setMsgJson(msgJson.getAsString());
            }
        }
        // 1203 and 1306 open a list screen, 1234 a search pinned to the row's msgId, and any other
        // type a search tagged with this fragment as its source.
        if ("1203".equals(businessType) || "1306".equals(businessType)) {
            startActivity(NormalActivity.createListIntent(getActivity(), params));
        } else if ("1234".equals(businessType)) {
            params.setMsgId(msgId);
            params.setMessageType(mMessageType);
            params.setTitle(StringUtils.nullToEmpty(title));
            startActivity(SearchMessage.createIntent(getActivity(), params));
        } else {
            Intent intent = SearchMessage.createIntentNoFlags(getActivity(), params);
            intent.putExtra("from_where", "CommonTableFragment");
            startActivity(intent);
        }

    }

    /**
     * Returns true only when a page was launched, so callers can stop their own handling.
     */
    protected boolean openUrlIfPresent(ReportTemplate.ReportTable.ReportRow row) {
        // 报表是否跳转网页
        if (!StringUtils.isEmpty(row.getUrl())) {
            List<String> columns = row.getColumns();
            String columnTitle = null;
            if (columns != null && !columns.isEmpty()) {
                columnTitle = columns.get(0);
            }

            // 请求网址
            String url = row.getUrl();
            // A URL not starting with "http" is treated as a path and prefixed by
            // ApiUrls.buildApiUrl; for example, "report/view" becomes buildApiUrl("report/view").
            // The "https" test is already covered by the "http" test.
            if (!(url.startsWith("http") || url.startsWith("https"))) {
                url = ApiUrls.buildApiUrl(url);
            }
            Intent intent = ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(columnTitle), url);
            ViewWebPage.takeToken(intent);
            ViewWebPage.setGroupNumber(intent, mGroupNumber);
            ViewWebPage.putGroupExtras(intent, mGroupId, mGroupNumber, mGroupName, mGroupType, mMessageType);
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打开报表
     *
     * @param messageType 消息类型
     * @param groupNumber 打开群组的id
     * @param params      请求的参数
     */
    protected void openReportActivity(String title, String columnTitle, String messageType,
                                      String groupNumber, String params, boolean padding) {
        Intent intent = NormalActivity.createReportIntent(getActivity(), title, columnTitle, messageType, groupNumber, params, padding);
        // The group type is added only for message type 1005; the time description is always
        // forwarded.
        if ("1005".equals(messageType)) {
            intent.putExtra("group_type", mGroupType);
        }
        intent.putExtra("time_desc", timeDesc);
        // For 123703 the child screen is started for a result, and any result clears dataLoaded
        // and reloads the table; without the reset, loadReport would return early.
        if ("123703".equals(mMessageType)) {// 返回后重新加载表格
            intent.putExtra("status", getArguments().getString("status"));
            startActivityWithCallback(intent, 32768, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    dataLoaded = false;
                    onLazyLoad();
                }
            });
        } else {
            startActivity(intent);
        }
    }

    private void openViewMessage(String groupId, String msgId) {
        Intent intent = ViewMessage.createIntent(getActivity(), groupId, mGroupNumber, null, mGroupName, msgId);
        // The force-reload flag is turned off for this view.
        ViewMessage.setForceReload(intent, false);
        startActivity(intent);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Reply to loadMessage: a bad code shows the server message, and a deleted status or
            // missing id shows the deleted notice.
            case 1034: {
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                Message m = resp.getMessage();
                if (m != null) {
                    String type = m.getStatus();
                    Long parentId = m.getId();
                    if ("d".equals(type) || parentId == null) {
                        showToastRes(R.string.notify_list_parent_msg_deleted);
                        return;
                    }

                    // Opening needs the group id and message id stored by openDetailMessage; if
                    // either is empty, the reply is dropped.
                    if (StringUtils.isEmpty(mGroupId) || StringUtils.isEmpty(msgId)) {
                        return;
                    }
                    openViewMessage(mGroupId, msgId);
                } else {
                    showToastRes(R.string.notify_list_parent_msg_deleted);
                }
            }
            break;
            // Report reply: the progress bar is hidden first, so it also disappears when the
            // response is an error.
            case 10496: {
                progressBar.setVisibility(View.GONE);
                ReportTemplate tem = (ReportTemplate) response.getData();
                if (tem == null || tem.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                // reportData is replaced before rendering, so taps use the newest table even if it
                // turns out to be empty.
                reportData = tem.getTable();
                if (reportData == null) {
                    doLoad();
                    return;
                }
                showReport(reportData);
            }
            break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * 加载报表
     *
     * @param data json格式的内容
     */
    protected void loadReport(String data) {
        // Skips the request when there is no condition JSON or the table is already shown.
        if (StringUtils.isEmpty(data) || dataLoaded) {
            return;
        }
        Map<String, String> condition = Utility.parseJsonToMap(data);
        if (!StringUtils.isEmpty(mTemplateId)) {
            // The template id is sent as "templetId", the key spelling the other launches also
            // use.
            condition.put("templetId", mTemplateId);
        }
        // The row type key is not sent as a request condition.
        if (condition.containsKey("type")) {
            condition.remove("type");
        }
        condition.put("fromUserId", getCurrentUserId());
        // These values are kept as fields because later taps forward them to child screens.
        startDate = condition.get("startDate");
        endDate = condition.get("endDate");
        timeType = condition.get("timeType");
        if (reportRequest == null) {
            reportRequest = new SummaryLogic(getActivity().getApplicationContext());
        }
        // Only 1150 requests carry the parent id, and only when tryLoad finds one.
        if ("1150".equals(mMessageType)) {
            String parentId = tryLoad();
            if (StringUtils.isNotEmpty(parentId)) {
                condition.put("parentId", parentId);
            }
        }
        reportRequest.requestReport(getCurrentUserId(), mGroupNumber, mMessageType, condition,
                new WeakRefResponseListener(this));
    }

    private void openWipedList(ReportTemplate.ReportTable.ReportRow row) {
        JsonObject object = row.getParams();
        String userId = object.has("userId") ? object.get("userId").getAsString() : null;
        // The table's own date range, when present, replaces the stored dates and stays for later
        // taps.
        if (reportData != null) {
            JsonObject params = reportData.getParams();
            if (params.has("startDate")) {
                startDate = params.get("startDate").getAsString();
            }
            if (params.has("endDate")) {
                endDate = params.get("endDate").getAsString();
            }

        }
        // The row's first value is sent as the payment number, so the row must have at least one
        // value.
        List<String> columns = row.getValues();
        String paymentNo = columns.get(0);
        LaunchParams.SearchParams params = new LaunchParams.SearchParams(mGroupId,
                mGroupNumber, mGroupType, mGroupName);
        params.setStartTime(startDate);
        params.setEndTime(endDate);
        params.setMode(2);
        params.setMessageType("1111");
        // A missing userId is sent to the search as an empty string but passed to the intent as
        // null.
        params.setUserId(StringUtils.nullToEmpty(userId) );
        params.setExtension(paymentNo);
        params.setTitle(getString(R.string.expenditure));
        startActivity(NormalActivity.createPaymentListIntent(getActivity(), params, false, userId, 1, null));
    }

    private void openEssayOrRecitation(ReportTemplate.ReportTable.ReportRow row, String msgId, String msgType) {
        LaunchParams.SearchParams params = new LaunchParams.SearchParams(mGroupId,
                mGroupNumber, "1186".equals(msgType) ? "2" : mGroupType, mGroupName);
        params.setTargetId(msgId);
        params.setMode(7);
        params.setMessageType(msgType);
        params.setGroupLabel(StringUtils.nullToEmpty(mGroupName));
        Intent intent = null;
        if ("1181".equals(msgType)) {
            params.setTitle(getString(R.string.default_model_essay_detial_tittle));
            intent = NormalActivity.createEssayDetailIntent(getActivity(), params);
        } else if ("1186".equals(msgType)) {
            params.setTitle(getString(R.string.recitation_detial_title));
            intent = NormalActivity.createRecitationDetailIntent(getActivity(), params);
            intent.putExtra("remark", true);
        }
        // Only 1181 and 1186 produce an intent; any other type starts nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }
}
