/*
 * Wraps the approval endpoints of ApprovalServer: each public method builds one Retrofit call and
 * hands it to enqueueRequest with a request id and a piece of request data, so the reply reaches
 * the listener tagged with that id. Several methods share a request with another, e.g.
 * loadApprovalDefaults and requestApprovalPersons both run fetchApprovalList, and four approver
 * lookups share id 9730. Approver lookups pass an ApprovalRequestData that carries a cache key
 * only when isValid is set; the other requests pass a message id, a meta or app type, or null.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.logic.api.ApprovalServer;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaResp;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.ApprovalResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The approval requests: who approves in a group or category (9730), saving them (9729), document
 * approvers and types (9734, 9737), the signature setting (9745), meta values (9747) and a group's
 * work order types (9740), through
 * {@link ApprovalServer}.
 */
public class ApprovalService extends BaseManager {

    /**
     * The service is created once per manager, in the constructor, through
     * BaseManager.createServer.
     */
    private final ApprovalServer server;

    public ApprovalService(Context context) {
        super(context);
        server = createServer(ApprovalServer.class);
    }

    /** The cache key of an approver list: "approval_" then user, group, category and type, each behind its tag. */
    public static String buildCacheKey(String userId, String groupId, String categoryId, String type) {
        // Tags are appended with no separator between parts and empty parts are left out; e.g.
        // user "7", group "3", no category and type "1" give "approval_u_7g_3t_1".
        StringBuilder builder = new StringBuilder("approval_");
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            builder.append("g_").append(groupId);
        }
        if (!StringUtils.isEmpty(categoryId)) {
            builder.append("c_").append(categoryId);
        }
        if (!StringUtils.isEmpty(type)) {
            builder.append("t_").append(type);
        }
        return builder.toString();
    }

    public static String getCacheKey(String userId, String groupId, String categoryId, String type) {
        // Gives the same key as buildCacheKey for the same arguments.
        return buildCacheKey(userId, groupId, categoryId, type);
    }

    private static Map<String, String> query(String groupId, String categoryId, String type) {
        // Only non-empty values become query parameters; e.g. group "3" with no category or type
        // gives just groupId=3.
        Map<String, String> map = new HashMap<>();
        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(categoryId)) {
            map.put("categoryId", categoryId);
        }
        if (!StringUtils.isEmpty(type)) {
            map.put("type", type);
        }
        return map;
    }

    private ApprovalRequestData data(String userId, String groupId, String categoryId, String type, boolean isValid) {
        ApprovalRequestData data = new ApprovalRequestData(userId, groupId, categoryId, type);
        // Only with isValid does the data get a key, built from the same four values, and an
        // owner; otherwise it carries the ids alone.
        if (isValid) {
            data.key = buildCacheKey(userId, groupId, categoryId, type);
            data.ownerId = userId;
        }
        return data;
    }

    // ---- approvers (9730) --------------------------------------------------------------------

    public void fetchApprovalList(String userId, String categoryId, String groupId, String type, boolean isValid,
                                  Response.ResponseListener listener) {
        // Callers pass the category before the group, while query and data take the group first;
        // both calls reorder them here.
        enqueueRequest(server.getApprovalPerson(query(groupId, categoryId, type)), 9730,
                data(userId, groupId, categoryId, type, isValid), listener);
    }

    /** The principals of a work order type. */
    public void fetchApprovalListByType(String userId, String categoryId, String groupId, String type, boolean isValid,
                                        Response.ResponseListener listener) {
        // Shares id 9730 with fetchApprovalList, so a listener cannot tell the two replies apart
        // by id alone.
        enqueueRequest(server.getWorkOrderPricipalList(query(groupId, categoryId, type)), 9730,
                data(userId, groupId, categoryId, type, isValid), listener);
    }

    public void loadApprovalDefaults(String userId, String categoryId, String groupId, String type, boolean isValid,
                                     Response.ResponseListener listener) {
        // Same request, parameters and id as fetchApprovalList.
        fetchApprovalList(userId, categoryId, groupId, type, isValid, listener);
    }

    public void loadCategoryDefaults(String userId, String categoryId, String groupId, String type, boolean isValid,
                                     Response.ResponseListener listener) {
        // Same request and id as fetchApprovalListByType.
        fetchApprovalListByType(userId, categoryId, groupId, type, isValid, listener);
    }

    public void requestApprovalPersons(String userId, String categoryId, String groupId, String type, boolean isValid,
                                       Response.ResponseListener listener) {
        // Same request and id as fetchApprovalList.
        fetchApprovalList(userId, categoryId, groupId, type, isValid, listener);
    }

    /** The approval managers of a school, who stand in for the approvers. */
    public void requestAlternateApprovalPersons(String userId, String categoryId, String schoolId, String type,
                                                boolean isValid, Response.ResponseListener listener) {
        // The school id takes the group's place in the request data, so with isValid the cache key
        // holds "g_" followed by the school id.
        enqueueRequest(server.getApprovalManagerList(schoolId), 9730,
                data(userId, schoolId, categoryId, type, isValid), listener);
    }

    /** The work order types of a group with their default handlers (request 9740, as ProjectListFragment reads it). */
    public void fetchCategories(String groupId, Response.ResponseListener listener) {
        // isValid is false and no user is given, so this request data has no cache key.
        enqueueRequest(server.getWorkOrderAudit(groupId), 9740, data(null, groupId, null, null, false), listener);
    }

    // ---- saving approvers (9729) -------------------------------------------------------------

    public void submitApproval(String userId, ApprovalResp resp, Response.ResponseListener listener) {
        // addApprovalPerson gets null as its first argument here and the group id in
        // submitApprovalByNumber; both replies come back under 9729.
        enqueueRequest(server.addApprovalPerson(null, resp), 9729, null, listener);
    }

    public void submitApprovalByNumber(String groupId, String userId, ApprovalResp resp, Response.ResponseListener listener) {
        enqueueRequest(server.addApprovalPerson(groupId, resp), 9729, null, listener);
    }

    /** The default handlers of a work order type (request 9739). */
    public void submitApproval(ApprovalMetaResp resp, Response.ResponseListener listener) {
        // This overload uses id 9739, not 9729, though it shares the name submitApproval.
        enqueueRequest(server.editWorkOrderAudit(resp), 9739, null, listener);
    }

    // ---- documents ---------------------------------------------------------------------------

    public void queryApprovers(String msgId, Response.ResponseListener listener) {
        // The message id goes along as request data, so the reply can be matched to its message.
        enqueueRequest(server.getDocumentApprovers(msgId), 9735, msgId, listener);
    }

    public void addReviewers(ApprovalResp2 approval, Response.ResponseListener listener) {
        enqueueRequest(server.addLookuUser(approval), 9738, null, listener);
    }

    public void getDefaultHandlers(String userId, String schoolId, String groupId, Response.ResponseListener listener) {
        // Same call and id 9734 as loadApprovalTypes; the user id is not sent.
        enqueueRequest(server.getDocumentType(schoolId, groupId), 9734, null, listener);
    }

    public void loadApprovalTypes(String userId, String schoolId, String groupId, Response.ResponseListener listener) {
        // Same call and id 9734 as getDefaultHandlers.
        enqueueRequest(server.getDocumentType(schoolId, groupId), 9734, null, listener);
    }

    public void saveDefaultHandlers(ApprovalResp2.ApprovalItem item, Response.ResponseListener listener) {
        enqueueRequest(server.addDocumentApprovers(item), 9737, null, listener);
    }

    // ---- settings ----------------------------------------------------------------------------

    public void queryMetaData(String schoolId, String metaType, Response.ResponseListener listener) {
        // The meta type goes along as request data, so a listener can tell which type a 9747 reply
        // answers.
        enqueueRequest(server.getMetaDataForType(schoolId, metaType), 9747, metaType, listener);
    }

    public void requestMetaData(String schoolId, String metaType, Response.ResponseListener listener) {
        // Same request and id as queryMetaData.
        queryMetaData(schoolId, metaType, listener);
    }

    public void querySignatureSetting(String appType, String schoolId, Response.ResponseListener listener) {
        // The app type goes along as request data for the 9745 reply.
        enqueueRequest(server.getApproveSignSetting(appType, schoolId), 9745, appType, listener);
    }

    /** What an approver request carries; with a key its reply is cached for the user. */
    public static class ApprovalRequestData extends CacheKey {
        /**
         * The four ids are fixed at construction; the key and owner come from CacheKey and are set
         * by data only when isValid is true.
         */
        private final String userId;
        private final String groupId;
        private final String categoryId;
        private final String type;

        public ApprovalRequestData(String userId, String groupId, String categoryId, String type) {
            this.userId = userId;
            this.groupId = groupId;
            this.categoryId = categoryId;
            this.type = type;
        }

        public String getUserId() {
            return userId;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getType() {
            return type;
        }
    }
}
