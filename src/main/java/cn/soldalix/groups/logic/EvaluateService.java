package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.GrowRecordServer;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The requests of a growth record's evaluations: the items of an evaluation stage (request
 * 9985), the result of an evaluation already sent (9990) and a child's year books (9992).
 */
public class EvaluateService extends BaseManager {

    private final GrowRecordServer server;

    public EvaluateService(Context context) {
        super(context);
        server = createServer(GrowRecordServer.class);
    }

    /**
     * The items to evaluate in a group for a subject (the metadata key). The user, the blank flag
     * and the student travel with the request only.
     */
    public void loadAppraisalItems(String userId, String groupNumber, boolean blank, String contactId,
                                   String metaDataKey, Response.ResponseListener listener) {
        enqueueRequest(server.getEvaluateStageInfoList(groupNumber, metaDataKey), 9985, contactId, listener);
    }

    /** The result of the evaluation message msgId. */
    public void loadAppraisalResult(String userId, String groupNumber, String messageType, String msgId,
                                    Response.ResponseListener listener) {
        enqueueRequest(server.getEvaluateDetail(msgId), 9990, msgId, listener);
    }

    /** The year books of a child in a group, as options; empty values are left out. */
    public void getYearBooks(String groupNumber, String contactId, String userId, Response.ResponseListener listener) {
        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(groupNumber)) {
            map.put("groupId", groupNumber);
        }
        if (!StringUtils.isEmpty(contactId)) {
            map.put("userId", contactId);
        }
        if (!StringUtils.isEmpty(userId)) {
            map.put("fromUserId", userId);
        }
        enqueueRequest(server.getYearBookList(map), 9992, null, listener);
    }
}
