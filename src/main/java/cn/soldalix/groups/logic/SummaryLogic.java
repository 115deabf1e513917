/*
 * Requests summary reports, history, tabs, rankings, detail tables, approvals and library data
 * through SummaryServer, and caches successful summary reports when the caller asks. Methods build
 * a Request with a numeric id and, in some cases, a SummaryParams or a cache key as its data. They
 * then enqueue the server call with this manager and the caller's listener. After BaseManager's
 * own handling, onResponse acts only on id 10496. When the attached SummaryParams has cacheEnabled
 * set and the answer's code is 1, it saves the ReportTemplate under a name from
 * buildSummaryFileName. The methods at the end forward to the earlier ones, or build similar
 * requests, under the names the screens call.
 */
package cn.soldalix.groups.logic;

import cn.soldalix.groups.logic.transport.data.ReportData;
import android.content.Context;

import cn.soldalix.groups.logic.api.SummaryServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.ReportPraiseResp;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class SummaryLogic extends BaseManager implements Response.ResponseListener {

    private SummaryServer server;

    public SummaryLogic(Context context) {
        super(context);
        // Every request method dereferences server, so it is created here before any of them can
        // run.
        server = createServer(SummaryServer.class);
    }

    /**
     * Returns true for any input, so each caller that branches on it enqueues its
     * getNewSummaryReport or getNewSummaryHistory call.
     */
    private boolean isNewSummaryType(String recordReportType) {
        return true;
    }

    public void getUsageSummaryHistory(String groupNumber, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10497);
        JsonObject object = new JsonObject();
        // The body holds only groupId; no request data is attached, and onResponse has no case for
        // 10497.
        object.addProperty("groupId", groupNumber);
        RequestExecutor.enqueue(server.getUsageSummaryHistory(object), getContext(), request, this, r);
    }

    public void getUsageSummaryReport(String groupNumber, String startDate, String endDate, Response.ResponseListener r) {
        Request request = new Request();
        // No SummaryParams is attached, so when this answer reaches onResponse under 10496 it
        // stops at the null check and nothing is cached.
        request.setRequestId(10496);
        JsonObject object = new JsonObject();
        object.addProperty("groupId", groupNumber);
        object.addProperty("startDate", startDate);
        object.addProperty("endDate", endDate);
        RequestExecutor.enqueue(server.getUsageSummaryReport(object), getContext(), request, this, r);
    }

    public void getUsageSummaryReportFlag(String reportKey, String groupId, boolean isRefresh, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10496);
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportKey);
        params.setType(groupId);
        // cacheEnabled takes isRefresh, so the answer is cached only when isRefresh is true. The
        // groupId slot stays unset, and the group goes into type, which onResponse reads as the
        // group part of the file name.
        params.setCacheEnabled(isRefresh);
        request.setData(params);
        JsonObject object = new JsonObject();
        object.addProperty("groupId", groupId);
        RequestExecutor.enqueue(server.getUsageSummaryReport(object), getContext(), request, this, r);
    }

    public void getUsageSummaryReport(String json, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10496);
        // Gson turns the caller's JSON text into the request body as given; no SummaryParams is
        // attached, so this report is never cached.
        JsonObject object = JsonUtils.getGson().fromJson(json, JsonObject.class);
        RequestExecutor.enqueue(server.getUsageSummaryReport(object), getContext(), request, this, r);
    }


    public void getSelectTimes(String reportType, String groupNumber, String startTime, Map<String, String> params, Response.ResponseListener r) {

        Request request = new Request();
        request.setRequestId(10512);
        // The request data is the key buildCacheKey makes from report type, group, start time and
        // the id itself; onResponse has no case for 10512.
        request.setData(buildCacheKey(reportType, groupNumber, startTime, String.valueOf(10512)));
        RequestExecutor.enqueue(server.getSelectTimes(groupNumber, startTime, params), getContext(), request, this, r);
    }

    public void getRankTab(String reportType, String groupNumber, Map<String, String> params, Response.ResponseListener r) {
        // Uses the same id, 10514, and the same key shape as getBooksTab, so equal report types
        // give the two methods equal keys.
        enqueueRequest(server.getRankTab(groupNumber, params), 10514,
                buildCacheKey(reportType, String.valueOf(10514)), r);
    }

    /**
     * 获取某种排名下的所有内容
     */
    public void getNewSummaryReportByType(String type, String recordType, Map<String, String> queryParams, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10507);
        RequestExecutor.enqueue(server.getNewSummaryReport(recordType, type, queryParams), getContext(), request, this, r);
    }


    /**
     * 获取所有的title
     */
    public void getAllTabs(String reportType, String rankType, String recordReportType, Map<String, String> queryParams, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10511);
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportType);
        params.setType(recordReportType);
        // The request data is the key string from buildCacheKey, not the SummaryParams built just
        // above.
        request.setData(buildCacheKey(reportType, rankType, recordReportType, String.valueOf(10511)));
        RequestExecutor.enqueue(server.getAllTabs(recordReportType, rankType, queryParams), getContext(), request, this, r);
    }


    public void getChildList(String groupNumber, String type, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10506);
        // Only groupNumber reaches the server; type is not used.
        RequestExecutor.enqueue(server.getChidList(groupNumber), getContext(), request, this, r);
    }

    /**
     * 审批表格
     */
    public void approveTable(String id, ReportTemplate.ApproveRecord record, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10504);
        RequestExecutor.enqueue(server.approveTable(id, record), getContext(), request, this, r);
    }

    /**
     * 获取标签页信息
     */
    public void getTabInfo(String reportType, String reportTabType, String groupNumber, Map<String, String> queryParams, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10508);
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportType);
        params.setType(groupNumber);
        // Attached under 10508, which onResponse does not handle, so nothing is cached from it.
        request.setData(params);
        RequestExecutor.enqueue(server.getTabInfo(reportTabType, groupNumber, queryParams), getContext(), request, this, r);
    }


    /**
     * 获取审批列表
     */
    public void getApproveList(String recordType, String queryType, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10510);
        // Only recordType reaches the server; queryType is not used.
        RequestExecutor.enqueue(server.getApproveList(recordType), getContext(), request, this, r);
    }

    public void getSummaryReportByType(String reportKey, String reportType, String groupNumber, boolean isRefresh, Response.ResponseListener r) {

        JsonObject object = new JsonObject();
        object.addProperty("type", reportType);
        object.addProperty("groupId", groupNumber);

        Request request = new Request();
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportKey);
        // The slots are crossed, as onResponse expects: groupId holds the report type and type
        // holds the group. For reportKey "k1", report type "7" and group "g9", the cache file is
        // summary_file_u_k1t_7gN_g9.
        params.setGroupId(reportType);
        params.setType(groupNumber);
        // With isRefresh true and a code-1 answer, onResponse saves the report; with false, it
        // returns before saving.
        params.setCacheEnabled(isRefresh);
        request.setData(params);
        request.setRequestId(10496);

        if (isNewSummaryType(reportType)) {
            HashMap<String, String> paramList = new HashMap<>();
            // The query map is empty, so only the report type and group given to the call itself
            // are sent.
            RequestExecutor.enqueue(server.getNewSummaryReport(reportType, groupNumber, paramList), getContext(), request, this, r);
        } else {
            RequestExecutor.enqueue(server.getSummaryReport(object), getContext(), request, this, r);
        }
    }

    public void getSummaryReport(String reportType, String json, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10496);
        JsonObject object = JsonUtils.getGson().fromJson(json, JsonObject.class);
        if (isNewSummaryType(reportType)) {
            Map<String, String> paramList = null;
            if (!StringUtils.isEmpty(json)) {
                paramList = Utility.parseJsonToMap(json);
            }
            if (paramList == null) {
                // An empty json leaves paramList null, so the method returns here before object is
                // read; nothing is enqueued, and the listener gets no answer from this call.
                return;
            }
            String groupId = paramList.get("groupId");
            // For report type "1005", timeType is copied from the parsed object in its string
            // form, and reportType is forced to "2". For example, json
            // {"groupId":"g1","timeType":3} sends group g1 with timeType "3" and reportType "2".
            if ("1005".equals(reportType)) {
                if (object.has("timeType")) {
                    paramList.put("timeType", getJsonString(object, "timeType"));
                }
                paramList.put("reportType", "2");
            }
            // The group comes from the parsed map, so JSON without groupId sends a null group.
            RequestExecutor.enqueue(server.getNewSummaryReport(reportType, groupId, paramList), getContext(), request, this, r);
        } else {
            RequestExecutor.enqueue(server.getSummaryReport(object), getContext(), request, this, r);
        }
    }

    public void getSummaryReportByRange(String reportKey, String reportType, String groupNumber, String startDate, String endDate, String queryType, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10496);
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportKey);
        // Only reportKey and type are set, and cacheEnabled stays false, so onResponse never
        // caches a range report.
        params.setType(groupNumber);
        request.setData(params);
        if (isNewSummaryType(reportType)) {
            HashMap<String, String> paramList = new HashMap<>();
            // Empty values are left out, so the server sees only the bounds and query type the
            // caller gave.
            if (!StringUtils.isEmpty(startDate)) {
                paramList.put("startDate", startDate);
            }
            if (!StringUtils.isEmpty(endDate)) {
                paramList.put("endDate", endDate);
            }
            if (!StringUtils.isEmpty(queryType)) {
                paramList.put("queryType", queryType);
            }
            RequestExecutor.enqueue(server.getNewSummaryReport(reportType, groupNumber, paramList), getContext(), request, this, r);
        } else {
            JsonObject object = new JsonObject();
            if (!StringUtils.isEmpty(reportType)) {
                object.addProperty("type", reportType);
            }
            if (!StringUtils.isEmpty(groupNumber)) {
                object.addProperty("groupId", groupNumber);
            }
            if (!StringUtils.isEmpty(startDate)) {
                object.addProperty("startDate", startDate);
            }
            if (!StringUtils.isEmpty(endDate)) {
                object.addProperty("endDate", endDate);
            }
            if (!StringUtils.isEmpty(queryType)) {
                object.addProperty("queryType", queryType);
            }
            RequestExecutor.enqueue(server.getSummaryReport(object), getContext(), request, this, r);
        }
    }

    private String getJsonString(JsonObject object, String key) {
        // Gson's get returns null for an absent key, so callers check has(key) first, as
        // getSummaryReport does.
        JsonElement jsonElement = object.get(key);
        return jsonElement.getAsString();
    }

    public static String buildSummaryFileName(String reportKey, String reportType, String groupNumber) {
        // Appends each non-empty part behind its own prefix, in the order key, type, group, and
        // leaves out an empty part together with its prefix. For example, key "k1" and group "g9"
        // with no type give summary_file_u_k1gN_g9.
        StringBuilder sb = new StringBuilder();
        sb.append("summary_file_");
        if (!StringUtils.isEmpty(reportKey)) {
            sb.append("u_");
            sb.append(reportKey);
        }
        if (!StringUtils.isEmpty(reportType)) {
            sb.append("t_");
            sb.append(reportType);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            sb.append("gN_");
            sb.append(groupNumber);
        }
        return sb.toString();
    }

    public void getNewSummaryReport(String reportKey, String reportType, String groupNumber, Map<String, String> queryParams, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10496);
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportKey);
        params.setType(reportType);
        // cacheEnabled is never set, so this report, and every method below that forwards here, is
        // not cached.
        request.setData(params);
        // The group is passed first and the report type second, the reverse of the order
        // getSummaryReportByType uses.
        RequestExecutor.enqueue(server.getNewSummaryReport(groupNumber, reportType, queryParams), getContext(), request, this, r);
    }

    public void getNewSummaryReportForQuestion(String groupId, String fromUserId, String userId, String categoryId,
                                               String questionId,
                                               Response.ResponseListener r) {
        Request request = new Request();
        SummaryParams params = new SummaryParams();
        // Set false explicitly, so onResponse skips saving this question report.
        params.setCacheEnabled(false);
        request.setData(params);
        request.setRequestId(10496);
        HashMap<String, String> paramList = new HashMap<>();
        paramList.put("userId", userId);
        paramList.put("noTempletReport", "1");
        paramList.put("questionId", questionId);
        paramList.put("categoryId", categoryId);
        paramList.put("fromUserId", fromUserId);
        // The fixed report type "1178" and noTempletReport "1" travel with the user, question,
        // category and sender values.
        RequestExecutor.enqueue(server.getNewSummaryReport("1178", groupId, paramList), getContext(), request, this, r);
    }


    /**
     * 获取总结的历史记录
     */
    public void getSummaryHistory(String reportType, String groupNumber, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10497);
        JsonObject object = new JsonObject();
        if (!StringUtils.isEmpty(reportType)) {
            object.addProperty("type", reportType);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            object.addProperty("groupId", groupNumber);
        }
        if (isNewSummaryType(reportType)) {
            HashMap<String, String> paramList = new HashMap<>();
            // The query map is empty, so only the type and group in the call are sent.
            RequestExecutor.enqueue(server.getNewSummaryHistory(reportType, groupNumber, paramList), getContext(), request, this, r);
        } else {
            RequestExecutor.enqueue(server.getSummaryHistory(object), getContext(), request, this, r);
        }
    }

    /**
     * 获取总结的历史记录
     */
    public void getSummaryHistoryByType(String reportType, String groupNumber, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10497);
        JsonObject object = new JsonObject();
        if (!StringUtils.isEmpty(reportType)) {
            object.addProperty("type", reportType);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            object.addProperty("groupId", groupNumber);
        }
        // Unlike getSummaryHistory, this calls getNewSummaryHistory without asking
        // isNewSummaryType.
        HashMap<String, String> paramList = new HashMap<>();
        RequestExecutor.enqueue(server.getNewSummaryHistory(reportType, groupNumber, paramList), getContext(), request, this, r);
    }

    public void getNewSummaryHistoryByRange(String reportKey, String groupNumber, String reportType, String startDate, String endDate, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10497);
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportKey);
        params.setType(reportType);
        // Attached under 10497, which onResponse does not handle, so no cache is written.
        request.setData(params);
        HashMap<String, String> paramList = new HashMap<>();
        if (!StringUtils.isEmpty(startDate)) {
            paramList.put("startDate", startDate);
        }
        if (!StringUtils.isEmpty(endDate)) {
            paramList.put("endDate", endDate);
        }
        // The group goes first and the report type second, the same order getNewSummaryReport
        // uses.
        RequestExecutor.enqueue(server.getNewSummaryHistory(groupNumber, reportType, paramList), getContext(), request, this, r);
    }

    /**
     * 获取新的评价模板
     */
    public void getNewSummaryReportByQuery(String recordType, String recordReportType, Map<String, String> queryParams, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10509);
        SummaryParams params = new SummaryParams();
        params.setType(recordType);
        params.setGroupId(recordReportType);
        RequestExecutor.enqueue(server.getNewSummaryReport(recordReportType, recordType, queryParams), getContext(), request, this, r);
    }

    /**
     * 获取report列表
     */
    public void getNewSummaryReportByMap(Map<String, String> queryParams, String reportType, String recordType, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10499);
        RequestExecutor.enqueue(server.getNewSummaryReport(reportType, recordType, queryParams), getContext(), request, this, r);
    }

    public void getNewSummaryReportByMap(Map<String, String> queryParams, String groupNumber, String reportKey, String reportType, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10499);
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportKey);
        // reportKey is null when requestReportData calls this overload.
        params.setGroupId(reportType);
        params.setType(groupNumber);
        RequestExecutor.enqueue(server.getNewSummaryReport(reportType, groupNumber, queryParams), getContext(), request, this, r);
    }

    public void getNewSummaryReportWithFlag(String reportKey, String recordType, String recordReportType, boolean isRefresh, Map<String, String> queryParams, Response.ResponseListener r) {

        Request request = new Request();
        SummaryParams params = new SummaryParams();
        params.setReportKey(reportKey);
        // groupId takes recordType and type takes recordReportType. When isRefresh is true, the
        // cache file is therefore summary_file_u_<reportKey>t_<recordType>gN_<recordReportType>.
        params.setGroupId(recordType);
        params.setType(recordReportType);
        params.setCacheEnabled(isRefresh);
        request.setData(params);
        request.setRequestId(10496);

        RequestExecutor.enqueue(server.getNewSummaryReport(recordType, recordReportType, queryParams), getContext(), request, this, r);
    }

    /**
     * 获取表格详情
     */
    public void getDetailTable(String reportType, String groupNumber, String periodicalId, Response.ResponseListener r) {
        Request request = new Request();
        // Only this detail-table method uses 10516; the book, type and message variants below use
        // 10501.
        request.setRequestId(10516);
        SummaryParams params = new SummaryParams();
        params.setType(reportType);
        params.setGroupId(groupNumber);
        HashMap<String, String> paramList = new HashMap<>();
        paramList.put("periodicalId", periodicalId);
        paramList.put("noTempletReport", "1");
        RequestExecutor.enqueue(server.getDetailTable(groupNumber, reportType, paramList), getContext(), request, this, r);
    }

    public void getDetailTableByBook(String reportType, String groupNumber, String bookId, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10501);
        SummaryParams params = new SummaryParams();
        params.setType(reportType);
        params.setGroupId(groupNumber);
        HashMap<String, String> paramList = new HashMap<>();
        paramList.put("bookid", bookId);
        paramList.put("queryType", "1150_2_5");
        paramList.put("noTempletReport", "1");
        RequestExecutor.enqueue(server.getDetailTable(groupNumber, reportType, paramList), getContext(), request, this, r);
    }

    public void getDetailTableWithType(String reportType, String groupNumber, String reportTab, String type, String timeType, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10501);
        SummaryParams params = new SummaryParams();
        params.setType(reportType);
        params.setGroupId(groupNumber);
        params.setReportKey(type);
        // Uses the four-string getDetailTable call with the tab and time type instead of a query
        // map.
        RequestExecutor.enqueue(server.getDetailTable(groupNumber, reportType, reportTab, timeType), getContext(), request, this, r);
    }

    public void getDetailTableByMsg(String reportType, String groupNumber, String msgId, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10501);
        SummaryParams params = new SummaryParams();
        params.setType(reportType);
        params.setGroupId(groupNumber);
        HashMap<String, String> paramList = new HashMap<>();
        paramList.put("msgId", msgId);
        paramList.put("noTempletReport", "1");
        RequestExecutor.enqueue(server.getDetailTable(groupNumber, reportType, paramList), getContext(), request, this, r);
    }

    /**
     * 获取评价图表url
     */
    public void getEvaluationChartUrl(String reportType, String groupNumber, HashMap<String, String> queryParams, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10502);
        RequestExecutor.enqueue(server.getEvaluationChartURL(reportType, groupNumber, queryParams), getContext(), request, this, r);
    }

    /**
     * 排名点赞
     */
    public void rankPraise(ReportPraiseResp review, Response.ResponseListener r) {
        // No cache key is given for a praise.
        enqueueRequest(server.rankPraise(review), 10513, null, r);
    }

    /**
     * 获取图书室排名
     */
    public void getBooksTab(String reportType, String groupNumber, Response.ResponseListener r) {
        enqueueRequest(server.getBooksTab(groupNumber), 10514,
                buildCacheKey(reportType, String.valueOf(10514)), r);
    }

    /**
     * 获取图书室信息
     */
    public void getBookTableDetails(String reportType, String groupNumber, Map<String, String> queryParams, Response.ResponseListener r) {
        // Uses 10515, with a key from buildCacheKey over the report type and that id.
        enqueueRequest(server.getBookTableDetails(groupNumber, queryParams), 10515,
                buildCacheKey(reportType, String.valueOf(10515)), r);
    }

    @Override
    public void onResponse(Response response) {
        // BaseManager's handling runs first for every id; the caching below applies only to 10496.
        super.onResponse(response);
        Request request = response.getRequestInfo();

        switch (request.getRequestId()) {
            case 10496: {
                // Each 10496 answer is cast to ReportTemplate, so every method enqueuing under
                // this id has to get that type back.
                BaseResp2 r = (ReportTemplate) response.getData();
                if (r == null) {
                    return;
                }
                if (r.getCode() == 1) {
                    SummaryParams params = (SummaryParams) request.getData();
                    if (params == null) {
                        return;
                    }
                    // Requests whose params leave cacheEnabled false stop here; only
                    // getUsageSummaryReportFlag, getSummaryReportByType and
                    // getNewSummaryReportWithFlag set it from the caller.
                    if (!params.isCacheEnabled())
                        return;

                    BaseResp2 data = (ReportTemplate) response.getData();
                    if (data != null && data.getCode() == 1) {
                        String reportKey = params.getReportKey();
                        // The slots are read crossed, groupId as the report type and type as the
                        // group, matching how getSummaryReportByType fills them.
                        String reportType = params.getGroupId();
                        String groupId = params.getType();
                        String cacheFile = buildSummaryFileName(reportKey, reportType, groupId);
                        // reportKey is passed again as its own argument, next to the file name
                        // that already contains it.
                        Utility.saveObjectToCache(getContext(), reportKey, cacheFile, data);
                    }
                }
                break;
            }
        }
    }


    /**
     * Carries the cache settings of a 10496 request to onResponse, where groupId is read as the
     * report type and type as the group; a caller that wants a cached file has to fill them in
     * that crossed way.
     */
    public class SummaryParams {
        private String reportKey;
        private String groupId;
        private String type;
        private boolean cacheEnabled;

        public String getType() {
            return type;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getReportKey() {
            return reportKey;
        }

        public boolean isCacheEnabled() {
            return cacheEnabled;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setReportKey(String reportKey) {
            this.reportKey = reportKey;
        }

        public void setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
        }
    }

    // ---- names the summary screens call --------------------------------------------------------

    public void getSummaryDataSet(String reportKey, String reportType, String groupNumber, boolean isRefresh,
                                  Response.ResponseListener r) {
        // Forwards unchanged, so caching follows isRefresh exactly as in getSummaryReportByType.
        getSummaryReportByType(reportKey, reportType, groupNumber, isRefresh, r);
    }

    public void getSummaryTable(String reportType, String json, Response.ResponseListener r) {
        getSummaryReport(reportType, json, r);
    }

    /** Approves or rejects a report of a group (request 10504). */
    public void submitApprove(String groupNumber, ReportData.ApproveRecord record, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10504);
        // Same id, 10504, as approveTable, but it takes a ReportData record and calls
        // server.approveReport instead.
        RequestExecutor.enqueue(server.approveReport(groupNumber, record), getContext(), request, this, r);
    }

    public void getReportSummary(String reportKey, String groupNumber, String reportType,
                                 HashMap<String, String> queryParams, Response.ResponseListener r) {
        getNewSummaryReport(reportKey, reportType, groupNumber, queryParams, r);
    }

    public void loadReport(String reportKey, String groupNumber, String reportType, HashMap<String, String> queryParams,
                           Response.ResponseListener r) {
        getNewSummaryReport(reportKey, reportType, groupNumber, queryParams, r);
    }

    public void requestReport(String reportKey, String groupNumber, String reportType, Map<String, String> queryParams,
                              Response.ResponseListener r) {
        getNewSummaryReport(reportKey, reportType, groupNumber, queryParams, r);
    }

    public void requestRankReport(String userId, String groupNumber, String reportType, Map<String, String> queryParams,
                                  Response.ResponseListener r) {
        // userId is passed as reportKey; since getNewSummaryReport never enables caching, it only
        // rides on the request.
        getNewSummaryReport(userId, reportType, groupNumber, queryParams, r);
    }

    public void requestReportData(String groupNumber, String reportType, Map<String, String> queryParams,
                                  Response.ResponseListener r) {
        // No report key is given; request 10499 has no case in onResponse.
        getNewSummaryReportByMap(queryParams, groupNumber, null, reportType, r);
    }

    /** A report of an app in a group, for a user, as statistics of a search page. */
    public void queryStatistics(String groupNumber, String appType, String reportType, String userId, String groupId,
                                Response.ResponseListener r) {
        // groupNumber goes into the call itself, while a separate groupId, along with appType and
        // userId, goes into the query map.
        HashMap<String, String> params = new HashMap<>();
        params.put("appType", appType);
        params.put("userId", userId);
        params.put("groupId", groupId);
        // Its reader (SearchCrmProjectFragment) takes the table as request 10501.
        Request request = new Request();
        request.setRequestId(10501);
        // No request data is attached.
        RequestExecutor.enqueue(server.getNewSummaryReport(reportType, groupNumber, params), getContext(), request, this, r);
    }

    /** The children of a group (request 10506). */
    public void requestRelations(String groupNumber, String userId, Response.ResponseListener r) {
        // userId is not used, and type is passed as null, which getChildList does not read.
        getChildList(groupNumber, null, r);
    }

    public void requestGroupRelations(String groupNumber, String userId, Response.ResponseListener r) {
        getChildList(groupNumber, null, r);
    }

    /** The report history of a group (request 10497). */
    public void requestReportList(String appType, String groupNumber, Response.ResponseListener r) {
        // appType is not used; the body holds only groupNumber, as groupId.
        getUsageSummaryHistory(groupNumber, r);
    }

    /** A summary of a group with extra query values (request 10496). */
    public void querySummary(String userId, String groupNumber, String reportType, Map<String, String> queryParams,
                             Response.ResponseListener r) {
        getNewSummaryReport(userId, reportType, groupNumber, queryParams, r);
    }

    /** The summary table of one message, answered as a ReportTemplate (request 10501). */
    public void querySummaryDetail(String groupNumber, String reportType, String msgId, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10501);
        HashMap<String, String> paramList = new HashMap<>();
        paramList.put("msgId", msgId);
        paramList.put("noTempletReport", "1");
        // The report type is passed first and the group second.
        RequestExecutor.enqueue(server.getNewSummaryReport(reportType, groupNumber, paramList), getContext(), request, this, r);
    }

    /** The summary of a pushed message, answered as a ReportData (request 10501). */
    public void queryPushMessageDetail(String groupNumber, String messageType, String messageId, Response.ResponseListener r) {
        Request request = new Request();
        request.setRequestId(10501);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("msgId", messageId);
        queryParams.put("noTempletReport", "1");
        // Here the group comes first and the message type second, the reverse of
        // querySummaryDetail, although both use 10501 and the same query values.
        RequestExecutor.enqueue(server.getNewSummaryReport(groupNumber, messageType, queryParams), getContext(), request, this, r);
    }
}
