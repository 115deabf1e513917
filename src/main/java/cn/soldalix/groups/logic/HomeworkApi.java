/*
 * Wraps the homework service calls, tagging each with a request id that listeners use to tell
 * replies apart. Member, score and settings calls also attach a data object to the request: either
 * a CacheKey built from the user, type and message, the app type, the submitted settings, or the
 * message id. Many public methods are aliases that fall through to a single request, so the same
 * id can come from several entry points. Nothing is kept between calls apart from the service
 * built in the constructor.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.logic.api.HomeWorkServer;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ScoreDetailResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

/**
 * The homework requests: who has not submitted or read (6656, 6661, reminders 6658 and 6662),
 * scores (6657), a group's homework settings (6659, saved with 6660) and the statistics of a
 * homework (6663, 6664), through {@link HomeWorkServer}.
 */
public class HomeworkApi extends BaseManager {

    /**
     * Created once in the constructor via createServer and shared by every request below.
     */
    private final HomeWorkServer server;

    public HomeworkApi(Context context) {
        super(context);
        server = createServer(HomeWorkServer.class);
    }

    /** The cache key of a homework member list: "homework_" then user, type and message behind their tags. */
    public static String buildCacheKey(String userId, String type, String msgId) {
        // Each non-empty part is appended behind its tag with no separator, so ("7", "2", "55")
        // gives "homework_u_7t_2m_55", while ("7", null, "55") skips the type and gives
        // "homework_u_7m_55".
        StringBuilder builder = new StringBuilder("homework_");
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(type)) {
            builder.append("t_").append(type);
        }
        if (!StringUtils.isEmpty(msgId)) {
            builder.append("m_").append(msgId);
        }
        return builder.toString();
    }

    /**
     * With isValid false this returns null, so the request carries no cache key. Otherwise the
     * key's owner is the user and its text comes from buildCacheKey.
     */
    private static CacheKey cacheKey(boolean isValid, String userId, String type, String msgId) {
        if (!isValid) {
            return null;
        }
        CacheKey key = new CacheKey();
        key.ownerId = userId;
        key.key = buildCacheKey(userId, type, msgId);
        return key;
    }

    // ---- members -----------------------------------------------------------------------------

    public void loadUnCommit(String userId, String msgId, String type, boolean isValid, Response.ResponseListener listener) {
        // Uses request id 6656, the same as loadReadMembers, so a listener sees one id for both
        // member lists.
        enqueueRequest(server.getUnCommitStudents(msgId), 6656, cacheKey(isValid, userId, type, msgId), listener);
    }

    public void loadReadMembers(String msgId, String userId, long ts, int readType, String type, boolean isValid,
                                Response.ResponseListener listener) {
        // Both query values are sent as strings, so readType 1 and ts 0 go out as "1" and "0".
        Map<String, String> args = new HashMap<>();
        args.put("readType", String.valueOf(readType));
        args.put("ts", String.valueOf(ts));
        // Shares id 6656 and the same CacheKey shape as loadUnCommit.
        enqueueRequest(server.getReadMembersByMsgIdReadType(msgId, args), 6656, cacheKey(isValid, userId, type, msgId),
                listener);
    }

    public void loadUnCommitDetail(String msgId, String userId, Response.ResponseListener listener) {
        // Queued under id 6661 with no data attached; only msgId reaches the server.
        enqueueRequest(server.getAllUnreadList(msgId), 6661, null, listener);
    }

    /** Reminds the given students of an unsubmitted homework (request 6662). */
    public void remindUnsubmitted(String msgId, ArrayList<Long> userIds, Response.ResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("msgId", msgId);
        JsonArray ids = new JsonArray();
        // A null list still sends an empty "userIds" array, giving a body like
        // {"msgId":"55","userIds":[]}.
        if (userIds != null) {
            for (Long id : userIds) {
                ids.add(id);
            }
        }
        body.add("userIds", ids);
        enqueueRequest(server.remindUnCommitStudents(body), 6662, null, listener);
    }

    /** Reminds the members who have not read a message (request 6658). */
    public void submitRelations(ScoreDetailResp data, Response.ResponseListener listener) {
        // The ScoreDetailResp is sent as the request body as it is, under id 6658, with nothing
        // attached for the listener.
        enqueueRequest(server.remindUnreadMembers(data), 6658, null, listener);
    }

    // ---- scores ------------------------------------------------------------------------------

    public void queryScoreDetail(String userId, String groupId, String msgId, String type, boolean isValid,
                                 Response.ResponseListener listener) {
        // All three values go into the query map even when null, since HashMap accepts null
        // values.
        Map<String, String> args = new HashMap<>();
        args.put("groupId", groupId);
        args.put("msgId", msgId);
        args.put("type", type);
        // Request 6657 carries the same kind of CacheKey as the member lists, keyed by user, type
        // and message.
        enqueueRequest(server.getHomeWorkScores(args), 6657, cacheKey(isValid, userId, type, msgId), listener);
    }

    public void loadScoreDetail(String userId, String groupId, String msgId, String type, boolean isValid,
                                Response.ResponseListener listener) {
        // Alias of queryScoreDetail with the same arguments and request id.
        queryScoreDetail(userId, groupId, msgId, type, isValid, listener);
    }

    // ---- settings (6659, 6660) ---------------------------------------------------------------

    /** The homework settings of a group for an app type; {@code isMeta} "1" asks for the meta values. */
    public void requestMetaData(String groupId, String appType, String isMeta, Response.ResponseListener listener) {
        // The app type rides as the request data, so a listener handling 6659 can tell which app
        // type the settings belong to.
        enqueueRequest(server.getHomeWorkSetting(groupId, isMeta, appType), 6659, appType, listener);
    }

    public void requestMetaData(String groupId, String appType, Response.ResponseListener listener) {
        // Defaults isMeta to "1", asking for the meta values.
        requestMetaData(groupId, appType, "1", listener);
    }

    /**
     * This and the next three methods are aliases of requestMetaData, so all of them produce
     * request 6659 with the app type attached.
     */
    public void queryMetaData(String groupId, String appType, String isMeta, Response.ResponseListener listener) {
        requestMetaData(groupId, appType, isMeta, listener);
    }

    public void queryHomework(String groupId, String appType, String isMeta, Response.ResponseListener listener) {
        requestMetaData(groupId, appType, isMeta, listener);
    }

    public void queryMessages(String groupId, String appType, String isMeta, Response.ResponseListener listener) {
        requestMetaData(groupId, appType, isMeta, listener);
    }

    public void loadCategoryList(String groupId, String appType, String isMeta, Response.ResponseListener listener) {
        requestMetaData(groupId, appType, isMeta, listener);
    }

    public void submitMetaData(CategoryResp settings, Response.ResponseListener listener) {
        // Saves the settings under 6660 without attaching them, unlike submitCategory, so the
        // listener here gets nothing back on the request.
        enqueueRequest(server.editHomeWorkSettings(settings), 6660, null, listener);
    }

    /** The request carries the submitted settings: the reply gives only the new category's id. */
    public void submitCategory(CategoryResp settings, Response.ResponseListener listener) {
        // Same call and id as submitMetaData, but the settings ride along so the listener can pair
        // the returned id with what was sent.
        enqueueRequest(server.editHomeWorkSettings(settings), 6660, settings, listener);
    }

    // ---- statistics --------------------------------------------------------------------------

    public void queryStatistics(String msgId, Response.ResponseListener listener) {
        // The message id rides as the request data for 6664, so the reply can be matched to its
        // homework.
        enqueueRequest(server.queryHomeworkSituation(msgId), 6664, msgId, listener);
    }

    public void queryStatisticsUsers(String msgId, String type, Response.ResponseListener listener) {
        // The list of users for a type of the homework comes back under 6663, with msgId attached
        // the same way as for 6664.
        enqueueRequest(server.queryHomeworkUserList(msgId, type), 6663, msgId, listener);
    }
}
