/*
 * Builds course requests for the server and, through onResponse, turns successful replies into
 * local state: cached response objects, rows in the course message and media tables, group records
 * and local broadcasts. Each request method tags a Request with a numeric id and often a
 * CourseRequestData, then hands the Retrofit call to the inherited proxy with this manager as the
 * internal listener. onResponse switches on that id to choose the follow-up work. Cached objects
 * are stored per user under names from buildCourseFileName, and every cache write except the
 * discover-tag one runs only when the request's enabled flag is set and the reply code is 1.
 * Course messages and their attachments go into one content-provider batch, assembled by
 * saveCourseMessages, saveAttachments and the fill helpers.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.CourseServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseCategoryParam;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.CoursePushData;
import cn.soldalix.groups.logic.transport.data.CourseResp2;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.ReplyPage;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.data.TemplateMessage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;

/**
 * Acts as the internal Response.ResponseListener for every call it passes to proxy.enqueue, next
 * to the caller's own listener. The request id is the only link between a request method and its
 * case in onResponse, so a new request needs either an unused id or a payload that matches what
 * the existing case for that id casts to.
 */
public class CourseManager extends BaseManager implements Response.ResponseListener {


    /**
     * Retrofit service interface for the course endpoints; every request method builds its Call
     * from it, so it is assigned in the constructor before any request can be made.
     */
    private CourseServer courseServer;

    /** 课程订阅成功 action*/
    public static String courseSubscriberAction = "cn.soldalix.school.action.COURSE_SUBSCRIBER_SUCCESS";
    /**
     * Static, so one lock is shared by all CourseManager instances; onResponse holds it around
     * GroupManager.saveGroupInfo for ids 2816 and 2817 and around MessageManager.saveReplies for
     * ids 2822 and 2823, so two replies that arrive together write those tables one after the
     * other.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Used as the second part of the cache name for discover tags; with user id "8" the name
     * becomes "course_file_u_8t_course_tag_list".
     */
    private static final String COURSE_TAG_FILE = "course_tag_list";

    /**
     * Constructor
     *
     * @param context The context.
     */
    public CourseManager(Context context) {
        super(context);
        // createServer comes from BaseManager and returns the implementation of the CourseServer
        // interface used by all the request methods below.
        courseServer = createServer(CourseServer.class);
    }

    /**
     * Uses id 2839, so the reply reaches the case shared with 2838 and 2841: the GroupResp is
     * cached under a name built from userId and schoolId only, and only when useCache is true, the
     * code is 1 and the group list is non-empty. tagNums is both the path argument and the stored
     * courseId, but that case leaves courseId out of the name.
     */
    public void requestSchoolBindCourses(String userId, String tagNums, String appType,
                                         String schoolId, boolean useCache, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2839);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setCourseId(tagNums);
        requestData.setUserId(userId);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(useCache);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        // appType goes into the query only when it is non-empty; a null or empty value simply
        // leaves the parameter out.
        if (!StringUtils.isEmpty(appType)) {
            params.put("appType", appType);
        }
        proxy.enqueue(courseServer.getSchoolBindCourses(tagNums, params), getContext(), request, this, responseListener);
    }

    public void requestCourseTags(String userId, Response.ResponseListener responseListener) {
        // onResponse has no case for 2846, so after the base-class handling only the caller's
        // listener acts on the reply.
        Request request = new Request(2846);
        proxy.enqueue(courseServer.getCourseTags(userId), getContext(), request, this, responseListener);
    }

    public void requestVideoDetail(String uid, Response.ResponseListener responseListener) {
        // No case in onResponse handles 1348; nothing is cached or stored here for the video
        // detail.
        Request request = new Request();
        request.setRequestId(1348);
        proxy.enqueue(courseServer.getVideoDetail(uid), getContext(), request, this, responseListener);
    }


    /**
     * Runs the base-class handling first, then dispatches on the request id. Each case casts
     * response.getData() and rq.getData() to the types its request methods stored, so a payload of
     * another type makes the cast throw ClassCastException. A reply code of 1 counts as success in
     * every case, and each early return skips all remaining work for that reply.
     */
    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        Request rq = response.getRequestInfo();
        int requestId = rq.getRequestId();
        int reqId = rq.getRequestId();
        switch (reqId) {
            // Reply to requestCourseCreateApplyDetail. The cache name passes "" as the last part,
            // which adds nothing: userId "8", schoolId "5", courseId "31" gives
            // "course_file_u_8t_5g_31".
            case 295: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                BaseResp2 temp = (CourseListResp) response.getData();
                if (null != temp && temp.getCode() == 1) {
                    String schoolId = requestData.getSchoolId();
                    String userId = requestData.getUserId();
                    String key = buildCourseFileName(userId, schoolId, requestData.getCourseId(), "");
                    Utility.saveObjectToCache(getContext(), userId, key, temp);
                }
            }
            break;
            // Reply to deleteCourseNotApply. The group_number extra is the groupNumber that method
            // stored in the courseId field, and the EXIT_GROUP broadcast is sent only on code 1.
            case 321: {
                BaseResp2 baseResp2 = (GroupResp) response.getData();
                if (null != baseResp2 && baseResp2.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.school.action.EXIT_GROUP");
                    intent.putExtra("group_number", ((CourseRequestData) rq.getData()).getCourseId());
                    sendLocalBroadcast(getContext(), intent);
                }
            }
            break;
            // Replies to joinCourses (2816) and leaveCourse (2817). A successful reply always
            // sends ADD_GROUP; group_id is added only when the first returned group has cType "1"
            // and a non-null id.
            case 2816:
            case 2817: {
                GroupResp temp = (GroupResp) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                if (requestId == 2817 || requestId == 2816) {
                    List<GroupInfo> groupInfos = temp.getGroups();
                    Intent intent = new Intent("cn.soldalix.school.action.ADD_GROUP");
                    if (null != groupInfos && !groupInfos.isEmpty()) {
                        GroupBaseInfo groupBaseInfo = groupInfos.get(0);
                        String cType = groupBaseInfo.getCType();
                        if ("1".equals(cType) && null != groupBaseInfo.getId()) {
                            intent.putExtra("group_id", String.valueOf(groupBaseInfo.getId()));
                        }
                    }
                    sendLocalBroadcast(getContext(), intent);
                }

                // The request data here is the msgId String that joinCourses and leaveCourse
                // stored, passed on to saveGroupInfo.
                Object data = response.getRequestInfo().getData();
                String msgId = (String) data;
                boolean success = false;
                // saveGroupInfo runs under the shared static lock, and listeners are notified of
                // the group change only when it reports success; a failed save leaves no
                // notification.
                try {
                    lock.lock();
                    success = GroupManager.saveGroupInfo(getContext(), temp, msgId, false, false, 0);
                } finally {
                    lock.unlock();
                }

                if (success) {
                    GroupManager.notifyGroupChanged(getContext(), temp);
                }
            }
            break;
            // Replies to requestCourseList (2818), collectCourse (2819),
            // requestCourseDirectoryBind (2820) and scoreCourse (2821). All four store a
            // CourseExtension as request data, and the returned messages are written with
            // saveCourseMessages; only 2819 takes its collect branch.
            case 2818:
            case 2819:
            case 2820:
            case 2821: {
                CourseListResp courseListResp = (CourseListResp) response.getData();
                if (courseListResp == null || courseListResp.getCode() != 1) {
                    return;
                }

                CourseListResp.CourseExtension courseExtension = (CourseListResp.CourseExtension) rq.getData();
                if (courseExtension == null) {
                    return;
                }

                String userId = courseExtension.getFromUserId();
                // The course id, turned into a String, becomes the path segment of the course
                // message URI and the cId value used when stale rows are pruned.
                String messageId = String.valueOf(courseExtension.getCourseId());
                // The page is passed on as openType: requestCourseList can send 0, which enables
                // pruning of old rows, while the other three request methods set -1, so their
                // replies never prune.
                int page = courseExtension.getPage();
                int type = courseExtension.getType();
                if (StringUtils.isEmpty(messageId)) {
                    return;
                }

                List<CourseListResp.CommentItem> message = courseListResp.getMessages();
                saveCourseMessages(getContext(), userId, messageId, type, page, message, requestId == 2819);
            }
            break;
            // Replies to replyToCourse (2822) and queryReply (2823). Returned replies are saved
            // under the shared lock only when the code is 1 and the list is non-empty.
            case 2822:
            case 2823: {
                ReplyPage replyPage = (ReplyPage) response.getData();
                MessageManager.ReplyParams replyParams = (MessageManager.ReplyParams) rq.getData();
                String content = replyParams.getContent();
                if (replyPage != null && replyPage.getCode() == 1) {
                    List<Reply> replies = replyPage.getReplies();
                    if (replies != null && !replies.isEmpty()) {
                        try {
                            lock.lock();
                            MessageManager.saveReplies(getContext(), replies, content, replyParams.getUri(), true);
                        } finally {
                            lock.unlock();
                        }
                    }
                }
                // The reply-count update runs for 2822 whatever the reply code, and reads the
                // msgId of the Reply stored in the params; queryReply stores no Reply, and this
                // update is limited to 2822.
                if (requestId == 2822) {
                    ContentQueries.Message2.updateReplyCount(getContext(), replyParams.getUri(),
                            String.valueOf(replyParams.getReply().getMsgId()), content, true);
                }
            }
            break;
            // Caches the whole CourseListResp under the user-and-school name, but only when the
            // enabled flag is set, the code is 1 and the course list is non-empty.
            case 2824: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }

                CourseListResp courseListResp = (CourseListResp) response.getData();
                if (null == courseListResp || courseListResp.getCode() != 1) {
                    return;
                }
                List<CourseListResp.CourseInfo> data = courseListResp.getCourses();
                if (null == data || data.isEmpty()) {
                    return;
                }
                String userId = requestData.getUserId();
                String key = buildCourseFileName(userId, requestData.getSchoolId(), null, null);
                Utility.saveObjectToCache(getContext(), userId, key, courseListResp);
            }
            break;
            // requestMyCourseRole (2825) and requestSchoolOutline (2826) both cache under the same
            // user-and-school name, so the later successful reply replaces the earlier entry.
            case 2825:
            case 2826: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                BaseResp2 courseResp = (CourseResp2) response.getData();
                if (null == courseResp || courseResp.getCode() != 1) {
                    return;
                }
                String userId = requestData.getUserId();
                String key = buildCourseFileName(userId, requestData.getSchoolId(), null, null);
                Utility.saveObjectToCache(getContext(), userId, key, courseResp);
            }
            break;
            case 2827: {
                GroupResp temp = (GroupResp) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                String msgId = (String) rq.getData();
                GroupManager.saveGroupInfo(getContext(), temp, msgId, false, false, 0);
            }
            break;
            // Replies to requestCourseCatalog and requestCourseGroupCatalog (2828),
            // requestCourseSubscriberRange (2833) and requestCourseTagInfos (2836). The name
            // includes courseId and classId: userId "8", schoolId "5", courseId "31" and no
            // classId give "course_file_u_8t_5g_31"; the subscriber range leaves courseId null and
            // stores parentId as classId, giving "course_file_u_8t_5p_" followed by the parentId.
            case 2828:
            case 2833:
            case 2836: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                BaseResp2 temp = (CategoryResp) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                String userId = requestData.getUserId();
                String courseId = requestData.getCourseId();
                String key = buildCourseFileName(userId, requestData.getSchoolId(), courseId, requestData.getClassId());
                Utility.saveObjectToCache(getContext(), userId, key, temp);
            }
            break;
            // Caches only when classId is empty, so the stored name never has a class part and
            // reduces to the user-and-school name.
            case 2830: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                BaseResp2 temp = (GroupResp) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                String userId = requestData.getUserId();
                String classId = requestData.getClassId();
                String schoolId = requestData.getSchoolId();
                // 只在没有班级 id 时缓存
                if (!StringUtils.isEmpty(classId)) {
                    return;
                }
                String key = buildCourseFileName(userId, schoolId, null, classId);
                Utility.saveObjectToCache(getContext(), userId, key, temp);
            }
            break;
            // Sends courseSubscriberAction on a successful reply; nothing is cached and the
            // request data is not read.
            case 2831: {
                BaseResp2 categoryResp = (CategoryResp) response.getData();
                if (null == categoryResp || categoryResp.getCode() != 1) {
                    return;
                }
                Intent intent = new Intent(courseSubscriberAction);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            break;
            // Reply to searchCourseResults, which stores the search id as classId. Only a search
            // without an id is cached, under the user-and-school name; keyword, page and other
            // filters do not enter the name, so each such search replaces the previous one.
            case 2834: {
                BaseResp2 temp = (GroupResp) response.getData();
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                String userId = requestData.getUserId();
                String schoolId = requestData.getSchoolId();
                String classId = requestData.getClassId();
                if (!StringUtils.isEmpty(classId)) {
                    return;
                }
                String key = buildCourseFileName(userId, schoolId, null, classId);
                Utility.saveObjectToCache(getContext(), userId, key, temp);
            }
            break;
            // Same rules as the case above, plus only a request whose page is 1 is cached, so
            // later pages never overwrite the first one.
            case 2835: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                BaseResp2 temp = (GroupResp) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                String userId = requestData.getUserId();
                String classId = requestData.getClassId();
                String schoolId = requestData.getSchoolId();
                if (!StringUtils.isEmpty(classId)) {
                    return;
                }
                // 只缓存第一页
                if (rq.getPage() == 1) {
                    String key = buildCourseFileName(userId, schoolId, null, null);
                    Utility.saveObjectToCache(getContext(), userId, key, temp);
                }
            }
            break;
            // Reply to requestCourseReadingData and requestSchoolCourseReadingPushData, which both
            // use 2837 but fill courseId and classId differently (grade and subjectId for the
            // first, groupId and courseId for the second), so their cache names differ.
            case 2837: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                BaseResp2 temp = (CoursePushData) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                String schoolId = requestData.getSchoolId();
                String userId = requestData.getUserId();
                String classId = requestData.getClassId();
                String key = buildCourseFileName(userId, schoolId, requestData.getCourseId(), classId);
                Utility.saveObjectToCache(getContext(), userId, key, temp);
            }
            break;
            // Replies to requestMyCourseList (2838), requestSchoolBindCourses and
            // requestClassUnpushCourses (2839) and requestAllCourseLists (2841). All are cached
            // under the same user-and-school name and only when the group list is non-empty, so an
            // empty result leaves the previous entry in place.
            case 2838:
            case 2839:
            case 2841: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                GroupResp temp = (GroupResp) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                List<GroupInfo> groupInfos = temp.getGroups();
                if (null == groupInfos || groupInfos.isEmpty()) {
                    return;
                }
                String userId = requestData.getUserId();
                String key = buildCourseFileName(userId, requestData.getSchoolId(), null, null);
                Utility.saveObjectToCache(getContext(), userId, key, temp);
            }
            break;
            // Discover tags are cached for the current user from UserInfo rather than from request
            // data, and no enabled flag is checked; requestDiscoverTags stores no data on its
            // Request.
            case 2847: {
                BaseResp2 reply = (CategoryResp) response.getData();
                if (null != reply && reply.getCode() == 1) {
                    String userId = UserInfo.getInstance().getUserId();
                    String key = buildCourseFileName(userId, COURSE_TAG_FILE, "", "");
                    Utility.saveObjectToCache(getContext(), userId, key, reply);
                }
            }
            break;
            // Reply to queryTemplateLists; the name uses user, school and course only, so each
            // page of a list replaces the cached entry of the previous page.
            case 1305: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                BaseResp2 temp = (TemplateListResp) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                String schoolId = requestData.getSchoolId();
                String userId = requestData.getUserId();
                String classId = requestData.getClassId();
                String key = buildCourseFileName(userId, schoolId, requestData.getCourseId(), classId);
                Utility.saveObjectToCache(getContext(), userId, key, temp);
            }
            break;
            // Shared by queryEvaluateDetail and queryTemplateDetail; the template request stores
            // templateId as classId, so its name gains a p_ part while the evaluate request's name
            // has none.
            case 1306: {
                CourseRequestData requestData = (CourseRequestData) rq.getData();
                if (!requestData.isEnabled()) {
                    return;
                }
                BaseResp2 temp = (TemplateMessage) response.getData();
                if (null == temp || temp.getCode() != 1) {
                    return;
                }
                String schoolId = requestData.getSchoolId();
                String userId = requestData.getUserId();
                String classId = requestData.getClassId();
                String key = buildCourseFileName(userId, schoolId, requestData.getCourseId(), classId);
                Utility.saveObjectToCache(getContext(), userId, key, temp);
            }
            break;
            // Ids without a case (for example 1342 to 1351, 2840, 2842, 2843, 2846 and 296) get no
            // follow-up here beyond the base-class handling.
            default:
                break;
        }
    }

    /*课程缓存文件名*/
    public static String buildCourseFileName(String userId, String s1, String s2, String s3) {
        // Joins a fixed prefix with each non-empty part behind its marker, with no separator
        // between parts. Empty or null parts are dropped, so ("8", "5", null, null) and ("8", "5",
        // "", "") both give "course_file_u_8t_5", while ("8", "5", "31", "2") gives
        // "course_file_u_8t_5g_31p_2".
        StringBuilder builder = new StringBuilder();
        builder.append("course_file_");

        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        if (!StringUtils.isEmpty(s1)) {
            builder.append("t_").append(s1);
        }
        if (!StringUtils.isEmpty(s2)) {
            builder.append("g_").append(s2);
        }
        if (!StringUtils.isEmpty(s3)) {
            builder.append("p_").append(s3);
        }
        return builder.toString();
    }

    /**
     * Appends the course message id as a path segment of the course message table's base URI;
     * every operation that saveCourseMessages builds for one course goes to this URI.
     */
    public static Uri buildCourseUri(String messageId) {
        return Uri.withAppendedPath(ContentUris2.CourseMessageTable.BASE_URI, messageId);
    }

    public void requestCourseDirectory(String groupId, Response.ResponseListener responseListener) {
        // Id 1344 has no case in onResponse, so the outline reply reaches only the base class and
        // the caller's listener.
        Request request = new Request();
        request.setRequestId(1344);
        proxy.enqueue(courseServer.getCourseDirectory(groupId), getContext(), request, this, responseListener);
    }

    /**
     * Id 2820 routes the reply to saveCourseMessages with type -1 and page -1, so existing rows
     * are matched by msgId and userId only and nothing is pruned. The body is a one-item
     * HomeworkData list carrying isLook; Long.parseLong throws NumberFormatException for a null or
     * non-numeric courseId before anything is enqueued.
     */
    public void requestCourseDirectoryBind(String userId, String courseId, int type, String msgId, int isLook,
            Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2820);
        CourseListResp.CourseExtension extension = new CourseListResp.CourseExtension();
        extension.setFromUserId(userId);
        extension.setCourseId(Long.parseLong(courseId));
        extension.setType(-1);
        extension.setPage(-1);
        request.setData(extension);
        CourseListResp.HomeworkData itemData = new CourseListResp.HomeworkData();
        itemData.setUserId(userId);
        itemData.setMsgId(msgId);
        itemData.setIsLook(isLook);
        ArrayList<CourseListResp.HomeworkData> list = new ArrayList<>();
        list.add(itemData);
        proxy.enqueue(courseServer.lookCourse(list), getContext(), request, this, responseListener);
    }

    /**
     * 获取课程消息 Key
     *
     * @param receiptId The receipt id.
     * @return class message key*/
    public static String buildCourseMessageKey(String receiptId) {
        // Returns null for null or blank input; otherwise appends at most the last two characters
        // of the trimmed id: "12345" gives "CourseMessage45", " 7 " gives "CourseMessage7".
        if (receiptId != null) {
            receiptId = receiptId.trim();
            if (receiptId.length() >= 1) {
                if (receiptId.length() < 2) {
                    return String.format("%1$s%2$s", "CourseMessage", receiptId);
                }
                return String.format("%1$s%2$s", "CourseMessage", receiptId.substring(receiptId.length() - 2));
            }
        }
        return null;
    }

    /**
     * The parentId is stored as classId, so the 2833 case caches each parent's range under its own
     * name; the query gets parentId only when it is non-empty.
     */
    public void requestCourseSubscriberRange(String organizer, String parentId, String schoolId, boolean append,
                                             Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2833);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(organizer);
        requestData.setClassId(parentId);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(parentId)) {
            params.put("parentId", parentId);
        }
        proxy.enqueue(courseServer.getCourseSubscriberRang(params), getContext(), request, this, responseListener);
    }

    /**
     * The 1306 case caches the evaluate detail under user, school and courseId; itemId is only the
     * path argument and stays out of the cache name.
     */
    public void queryEvaluateDetail(String userId, String schoolId, boolean useCache,
                                    String itemId, String courseId, WeakRefResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(1306);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setSchoolId(schoolId);
        requestData.setCourseId(courseId);
        requestData.setEnabled(useCache);
        requestData.setUserId(userId);
        request.setData(requestData);
        proxy.enqueue(courseServer.queryEvaluateDetail(itemId), getContext(), request, this, responseListener);
    }

    /**
     * Shares id 1306 with queryEvaluateDetail; storing templateId as classId gives each template
     * its own cache name.
     */
    public void queryTemplateDetail(String userId, String schoolId, boolean useCache,
                                    String templateId, String courseId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(1306);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setSchoolId(schoolId);
        requestData.setCourseId(courseId);
        requestData.setEnabled(useCache);
        requestData.setClassId(templateId);
        requestData.setUserId(userId);
        request.setData(requestData);
        proxy.enqueue(courseServer.queryTemplateDetial(templateId), getContext(), request, this, responseListener);
    }

    /**
     * Only non-null arguments become query parameters, so an empty string is still sent while null
     * is left out; currentPage is sent but not stored in the request data.
     */
    public void queryTemplateLists(String userId, String schoolId, String courseId, String appType,
                                   Integer currentPage, boolean useCache, WeakRefResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(1305);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(userId);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(useCache);
        requestData.setCourseId(courseId);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (userId != null) {
            params.put("userId", userId);
        }
        if (currentPage != null) {
            params.put("currentPage", String.valueOf(currentPage));
        }
        if (appType != null) {
            params.put("appType", appType);
        }
        proxy.enqueue(courseServer.queryTemplateLists(courseId, params), getContext(), request, this, responseListener);
    }

    public void findCourse(Map<String, String> params, int page,
                                    Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setData(page);
        request.setRequestId(1342);
        proxy.enqueue(courseServer.findCourse(params), getContext(), request, this, responseListener);
    }

    public void checkCourseDetail(String courseId, Response.ResponseListener responseListener) {
        // Id 1343 has no case in onResponse; the detail reply is not stored here.
        Request request = new Request();
        request.setRequestId(1343);
        proxy.enqueue(courseServer.checkCourseDetail(courseId), getContext(), request, this, responseListener);
    }

    public void queryAlbumByIndex(Response.ResponseListener responseListener) {
        // enqueueRequest is inherited; the cache key it gets is built from the current user's id
        // and the request id, so each user has one cached album index.
        enqueueRequest(courseServer.queryAlbumByIndex(), 1349, buildCacheKey(
                UserInfo.getInstance().getUserId(), String.valueOf(1349)), responseListener);
    }

    public void postReadHistory(String studentId, Map<String, String> params, Response.ResponseListener responseListener) {
        // studentId is the path argument and params go through unchanged; id 1346 has no case in
        // onResponse.
        Request request = new Request();
        request.setRequestId(1346);
        proxy.enqueue(courseServer.postReadHistory(studentId, params), getContext(), request, this, responseListener);
    }

    public void searchAlbumMore(Map<String, String> params, Response.ResponseListener responseListener) {
        // Uses the same id as queryAlbumByIndex but passes null instead of a cache key, so search
        // results are kept apart from the album index cache.
        enqueueRequest(courseServer.searchAlbumMore(params), 1349, null, responseListener);
    }

    public void queryAllVideoData(Response.ResponseListener responseListener) {
        // Same pattern as queryAlbumByIndex, with id 1350 in the key of the current user.
        enqueueRequest(courseServer.queryAllVideoData(), 1350, buildCacheKey(
                UserInfo.getInstance().getUserId(), String.valueOf(1350)), responseListener);
    }

    public void increaseTheNumberOfPlays(long courseId, Response.ResponseListener responseListener) {
        // The long course id is wrapped in a CourseCategoryParam, which is the request body; id
        // 1351 has no case in onResponse.
        Request request = new Request();
        request.setRequestId(1351);
        CourseCategoryParam param = new CourseCategoryParam();
        param.setCourseCategoryId(courseId);
        proxy.enqueue(courseServer.increaseTheNumberOfPlays(param), getContext(), request, this, responseListener);
    }

    public void joinCourses(String msgId, ArrayList<CourseListResp.JoinItem> list,
                            Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2816);
        request.setData(msgId);
        proxy.enqueue(courseServer.joinCourse(new ArrayList<CourseListResp.CourseVersionStatus>(list)), getContext(), request, this, responseListener);
    }

    public void leaveCourse(String msgId, Long courseId, Response.ResponseListener responseListener) {
        // Leaving is a join request whose single item has status "d"; the 2817 reply is handled
        // exactly like a join, including the ADD_GROUP broadcast and the group save.
        Request request = new Request();
        request.setRequestId(2817);
        request.setData(msgId);
        CourseListResp.JoinItem item = new CourseListResp.JoinItem();
        item.setCourseId(courseId);
        item.setStatus("d");
        ArrayList<CourseListResp.JoinItem> list = new ArrayList<>();
        list.add(item);
        proxy.enqueue(courseServer.joinCourse(new ArrayList<CourseListResp.CourseVersionStatus>(list)), getContext(), request, this, responseListener);
    }

    public void requestDiscoverTags(Response.ResponseListener responseListener) {
        // The 2847 case caches successful replies under the current user's discover-tag name,
        // whatever the request data.
        Request request = new Request(2847);
        proxy.enqueue(courseServer.getDisCoverTags(), getContext(), request, this, responseListener);
    }

    public Call<CourseListResp> requestCourseList(String userId, String courseId, int type, int page,
                                                  String categoryId, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2818);
        CourseListResp.CourseExtension extension = new CourseListResp.CourseExtension();
        extension.setFromUserId(userId);
        extension.setCourseId(Long.parseLong(courseId));
        extension.setType(type);
        extension.setCategoryId(categoryId);
        extension.setPage(page);
        request.setData(extension);
        ArrayList<CourseListResp.CourseExtension> list = new ArrayList<>();
        list.add(extension);
        Call<CourseListResp> call = courseServer.getCourseList(list);
        proxy.enqueue(call, getContext(), request, this, responseListener);
        return call;
    }

    public void collectCourse(String userId, String courseId, int type, String msgId, int isCollect,
                              Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2819);
        CourseListResp.CourseExtension extension = new CourseListResp.CourseExtension();
        extension.setFromUserId(userId);
        extension.setCourseId(Long.parseLong(courseId));
        extension.setType(type);
        extension.setPage(-1);
        request.setData(extension);
        CourseListResp.HomeworkData itemData = new CourseListResp.HomeworkData();
        itemData.setUserId(userId);
        itemData.setMsgId(msgId);
        itemData.setIsCollect(isCollect);
        itemData.setType(type);
        ArrayList<CourseListResp.HomeworkData> list = new ArrayList<>();
        list.add(itemData);
        proxy.enqueue(courseServer.collectCourse(list), getContext(), request, this, responseListener);
    }

    public void requestClassUnpushCourses(String userId, String subjectId, String grade,
                                          String schoolId, boolean append, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2839);
        request.setData(userId);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setCourseId(subjectId);
        requestData.setUserId(userId);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(grade)) {
            params.put("appType", grade);
        }
        proxy.enqueue(courseServer.getClassUnpushCoursesLists(subjectId, params), getContext(), request, this, responseListener);
    }

    public void requestAllCourseLists(String userId, String subjectId, String grade,
                                      String schoolId, boolean append, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2841);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setCourseId(subjectId);
        requestData.setUserId(userId);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(grade)) {
            params.put("appType", grade);
        }
        proxy.enqueue(courseServer.getAllCourseLists(subjectId, params), getContext(), request, this, responseListener);
    }

    public void requestCourseTagInfos(String organizer, String subjectId, String schoolId, boolean append,
                                      Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2836);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setCourseId(subjectId);
        requestData.setUserId(organizer);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        proxy.enqueue(courseServer.getCourseTagInfos(subjectId), getContext(), request, this, responseListener);
    }

    public Call<GroupResp> searchCourseResults(String organizer, String id, String keyword, String appType, String gradeId,
                                               String subjectId, String versionId, String groupId, String schoolId,
                                               boolean append, boolean isSchool, Integer curr, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2834);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(organizer);
        requestData.setClassId(id);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(id)) {
            params.put("id", id);
        }
        if (!StringUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!StringUtils.isEmpty(gradeId)) {
            params.put("gradeId", gradeId);
        }
        if (!StringUtils.isEmpty(subjectId)) {
            params.put("subjectId", subjectId);
        }
        if (!StringUtils.isEmpty(versionId)) {
            params.put("versionId", versionId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(appType)) {
            params.put("appType", appType);
        }
        if (curr != null) {
            params.put("currentPage", String.valueOf(curr));
        }
        Call<GroupResp> call;
        if (isSchool) {
            call = courseServer.getSchoolSearchCourseResults(params);
        } else {
            call = courseServer.getSearchCourseResults(params);
        }
        proxy.enqueue(call, getContext(), request, this, responseListener);
        return call;
    }

    public void requestMyCourseList(String organizer, String groupId, String appType, String schoolId,
                                    boolean append, long version, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2838);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setCourseId(groupId);
        requestData.setUserId(organizer);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(appType)) {
            params.put("appType", appType);
        }
        params.put("ts", String.valueOf(version));
        proxy.enqueue(courseServer.getMyCourseList(params), getContext(), request, this, responseListener);
    }

    public void schoolBindCourse(String organizer, CourseListResp requestData,
                                 Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2840);
        request.setData(organizer);
        CourseRequestData requestData1 = new CourseRequestData();
        requestData1.setUserId(organizer);
        request.setData(requestData1);
        proxy.enqueue(courseServer.schoolBindCourse(requestData), getContext(), request, this, responseListener);
    }

    public void approveCourseCreate(String organizer, CourseListResp requestData,
                                    Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(296);
        request.setData(organizer);
        proxy.enqueue(courseServer.approveCourseCreate(requestData), getContext(), request, this, responseListener);
    }

    public void requestCourseCreateApplyDetail(String userId, String courseId, String schoolId, boolean useCache,
                                               WeakRefResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(295);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(userId);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(useCache);
        requestData.setCourseId(courseId);
        request.setData(requestData);
        proxy.enqueue(courseServer.getCourseCreateApplyDetail(courseId), getContext(), request, this, responseListener);
    }

    public void deleteCourseNotApply(String userId, String courseId, String groupNumber,
                                     Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(321);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(userId);
        requestData.setCourseId(groupNumber);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(courseId)) {
            params.put("courseId", courseId);
            proxy.enqueue(courseServer.deleteCourseNotApply(courseId), getContext(), request, this, responseListener);
        }
    }

    public void requestCourseReadingData(String userId, String subjectId, String grade, long version,
                                         String schoolId, boolean append,
                                         Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2837);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(userId);
        requestData.setClassId(subjectId);
        requestData.setSchoolId(schoolId);
        requestData.setCourseId(grade);
        requestData.setEnabled(append);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(grade)) {
            params.put("classId", grade);
        }
        params.put("ts", String.valueOf(version));
        proxy.enqueue(courseServer.getCourseReadingData(subjectId, params), getContext(), request, this, responseListener);
    }

    public void requestSchoolCourseReadingPushData(String organizer, String groupId, String courseId, String rgcId,
                                                   String appType, String schoolId, boolean append,
                                                   Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2837);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(organizer);
        requestData.setClassId(courseId);
        requestData.setSchoolId(schoolId);
        requestData.setCourseId(groupId);
        requestData.setEnabled(append);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        if (!StringUtils.isEmpty(courseId)) {
            params.put("courseId", courseId);
        }
        if (!StringUtils.isEmpty(rgcId)) {
            params.put("rgcId", rgcId);
        }
        if (!StringUtils.isEmpty(appType)) {
            params.put("appType", appType);
        }
        proxy.enqueue(courseServer.getSchoolCourseReadingPushData(params), getContext(), request, this, responseListener);
    }


    public void requestCourseCatalog(String userId, String courseId, String schoolId,
                                     boolean append, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2828);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setCourseId(courseId);
        requestData.setUserId(userId);
        requestData.setEnabled(append);
        requestData.setSchoolId(schoolId);
        request.setData(requestData);
        proxy.enqueue(courseServer.getCourseCataLog(courseId), getContext(), request, this, responseListener);
    }

    public void requestCourseGroupCatalog(String isSerial, String userId, String courseId, String schoolId,
                                          boolean append, boolean isGlobal, boolean isCount,
                                          Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2828);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setCourseId(courseId);
        requestData.setUserId(userId);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        Map<String, String> params = new HashMap<>();
        if (!StringUtils.isEmpty(isSerial)) {
            params.put("isSerial", "1");
        }
        if (isGlobal) {
            params.put("isGlobal", "1");
        }
        if (isCount) {
            params.put("isCount", "1");
        }
        proxy.enqueue(courseServer.getCourseGroupCataLog(courseId, params), getContext(), request, this, responseListener);
    }

    public void requestMyCourseRole(String organizer, String schoolId, boolean append,
                                    Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2825);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(organizer);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        proxy.enqueue(courseServer.getMyCourseRole(), getContext(), request, this, responseListener);
    }

    public void requestSchoolOutline(String userId, String schoolId,
                                     boolean append, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2826);
        CourseRequestData requestData = new CourseRequestData();
        requestData.setUserId(userId);
        requestData.setSchoolId(schoolId);
        requestData.setEnabled(append);
        request.setData(requestData);
        proxy.enqueue(courseServer.getSchoolOutline(), getContext(), request, this, responseListener);
    }


    public void addMyCourse(String organizer, CourseResp2 course,
                            Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2827);
        request.setData(organizer);
        proxy.enqueue(courseServer.addMyCourse(course), getContext(), request, this, responseListener);
    }

    public void setSchoolReadCoursePushWeek(String organizer, CoursePushData requestData,
                                            Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setData(organizer);
        request.setRequestId(2842);
        proxy.enqueue(courseServer.setSchoolReadCoursePushWeek(requestData), getContext(), request, this, responseListener);
    }

    public void updateSchoolReadCoursePushWeek(String organizer, CoursePushData requestData,
                                               Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setData(organizer);
        request.setRequestId(2842);
        proxy.enqueue(courseServer.setSchoolReadCoursePushWeek(requestData), getContext(), request, this, responseListener);
    }

    public void setClassAcceptSchoolReadPush(String organizer, CoursePushData requestData,
                                             Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setData(organizer);
        request.setRequestId(2843);
        proxy.enqueue(courseServer.setClassIsAcceptSchoolReadPush(requestData), getContext(), request, this, responseListener);
    }

    public void scoreCourse(String organizer, String courseId, int type, String messageId, float score,
                            Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(2821);
        CourseListResp.CourseExtension extension = new CourseListResp.CourseExtension();
        extension.setFromUserId(organizer);
        extension.setCourseId(Long.parseLong(courseId));
        extension.setType(-1);
        extension.setPage(-1);
        request.setData(extension);
        CourseListResp.HomeworkData courseRequest = new CourseListResp.HomeworkData();
        courseRequest.setUserId(organizer);
        courseRequest.setMsgId(messageId);
        courseRequest.setScore(String.valueOf(score));
        ArrayList<CourseListResp.HomeworkData> data = new ArrayList<>();
        data.add(courseRequest);
        proxy.enqueue(courseServer.scoreCourse(data), getContext(), request, this, responseListener);
    }

    public void requestCourseAboutInfo(String organizer, Response.ResponseListener responseListener) {
        // Id 1345 is shared with requestPlayUrl and has no case in onResponse.
        Request request = new Request();
        request.setRequestId(1345);
        proxy.enqueue(courseServer.getCourseAboutInfo(organizer), getContext(), request, this, responseListener);
    }

    public void replyToCourse(Reply courseReply, String content, Uri uri, Response.ResponseListener responseListener) {
        // The ReplyParams keep the content and URI for the 2822 case, which saves the returned
        // replies and then updates the reply count of the message at that URI.
        Request request = new Request();
        request.setRequestId(2822);
        MessageManager.ReplyParams courseParams = new MessageManager.ReplyParams();
        courseParams.setReply(courseReply);
        courseParams.setContent(content);
        courseParams.setUri(uri);

        request.setData(courseParams);
        ArrayList<Reply> courseRequest = new ArrayList<>();
        courseRequest.add(courseReply);
        proxy.enqueue(courseServer.reply(courseRequest), getContext(), request, this, responseListener);
    }

    /**
     * 以删除状态 "d" 提交回复.
     */
    public void replyCourseByUser(Reply courseReply, String content, Uri uri, Response.ResponseListener responseListener) {
        // Sets status "d" on the caller's Reply object before sending, so the caller sees the
        // changed status afterwards; the reply is then handled by the 2822 case like any new
        // reply.
        Request request = new Request();
        request.setRequestId(2822);
        MessageManager.ReplyParams courseParams = new MessageManager.ReplyParams();
        courseParams.setReply(courseReply);
        courseParams.setContent(content);
        courseParams.setUri(uri);
        courseReply.setStatus("d");
        request.setData(courseParams);
        ArrayList<Reply> courseRequest = new ArrayList<>();
        courseRequest.add(courseReply);
        proxy.enqueue(courseServer.reply(courseRequest), getContext(), request, this, responseListener);
    }

    public void queryReply(String userId, long msgId, String content, Uri uri,
                           Response.ResponseListener responseListener) {
        // The params carry no Reply, so the 2823 case only saves the returned replies and never
        // touches the reply count.
        Request request = new Request();
        request.setRequestId(2823);

        MessageManager.ReplyParams replyParams = new MessageManager.ReplyParams();
        replyParams.setContent(content);
        replyParams.setUri(uri);

        request.setData(replyParams);
        proxy.enqueue(courseServer.queryReply(userId, msgId), getContext(), request, this, responseListener);
    }

    // ---- names the course screens call -------------------------------------------------------

    public void bindSchoolCourse(String organizer, CourseListResp requestData, Response.ResponseListener listener) {
        // Each method from here down to requestCourseOutline only forwards its arguments to one of
        // the request methods above.
        schoolBindCourse(organizer, requestData, listener);
    }

    public void pushCourse(String organizer, CoursePushData requestData, Response.ResponseListener listener) {
        setSchoolReadCoursePushWeek(organizer, requestData, listener);
    }

    public void evaluate(String organizer, String courseId, int type, String messageId, float score,
                         Response.ResponseListener listener) {
        scoreCourse(organizer, courseId, type, messageId, score, listener);
    }

    public static Uri getCourseUri(String messageId) {
        return buildCourseUri(messageId);
    }

    public void loadJoinedCourses(String organizer, String groupId, String appType, String schoolId, boolean append,
                                  Response.ResponseListener listener) {
        // Passes version 0, so the server receives "ts" as "0".
        requestMyCourseList(organizer, groupId, appType, schoolId, append, 0L, listener);
    }

    public void loadReplies(String userId, long msgId, String content, Uri uri, Response.ResponseListener listener) {
        queryReply(userId, msgId, content, uri, listener);
    }

    public void sendReply(Reply reply, String content, Uri uri, Response.ResponseListener listener) {
        replyToCourse(reply, content, uri, listener);
    }

    /** Deletes a reply: it goes out again with status "d". */
    public void deleteReply(Reply reply, String content, Uri uri, Response.ResponseListener listener) {
        // Setting "d" here is repeated inside replyCourseByUser; either way the Reply goes out
        // with status "d".
        reply.setStatus("d");
        replyCourseByUser(reply, content, uri, listener);
    }

    public void requestAlbumByIndex(Response.ResponseListener listener) {
        queryAlbumByIndex(listener);
    }

    public void requestAllVideoData(Response.ResponseListener listener) {
        queryAllVideoData(listener);
    }

    public void requestCategoryInfo(long courseId, Response.ResponseListener listener) {
        // The long id is turned into its decimal String before checkCourseDetail builds the path.
        checkCourseDetail(String.valueOf(courseId), listener);
    }

    public void requestCourseCategories(String isSerial, String userId, String courseId, String schoolId, boolean append,
                                        boolean isGlobal, boolean isCount, Response.ResponseListener listener) {
        requestCourseGroupCatalog(isSerial, userId, courseId, schoolId, append, isGlobal, isCount, listener);
    }

    public void requestCourseOutline(String groupId, Response.ResponseListener listener) {
        requestCourseDirectory(groupId, listener);
    }

    /** The address that plays an item of a course's outline (request 1345). */
    public void requestPlayUrl(String id, Map<String, String> params, Response.ResponseListener listener) {
        // Uses id 1345 like requestCourseAboutInfo and stores the id as data; no case in
        // onResponse reads it.
        Request request = new Request();
        request.setRequestId(1345);
        request.setData(id);
        proxy.enqueue(courseServer.getPlayUrl(id, params), getContext(), request, this, listener);
    }

    public void updateCollectState(String userId, String courseId, int type, String msgId, int isCollect,
                                   Response.ResponseListener listener) {
        // Forwards to collectCourse, whose Long.parseLong throws NumberFormatException for a
        // non-numeric courseId.
        collectCourse(userId, courseId, type, msgId, isCollect, listener);
    }

    public void updateViewState(String userId, String courseId, int type, String msgId, int isLook,
                                Response.ResponseListener listener) {
        // Forwards to requestCourseDirectoryBind, which sends isLook and saves the reply with type
        // -1.
        requestCourseDirectoryBind(userId, courseId, type, msgId, isLook, listener);
    }

    public void searchMoreMedia(Map<String, String> keyword, Response.ResponseListener responseListener) {
        // Uses id 1350 with a null key, so results stay out of the all-video-data cache.
        enqueueRequest(courseServer.searchMoreMedia(keyword), 1350, null, responseListener);
    }

    /**
     * Returns true only when the batch was applied and every result passed
     * MGProvider.isBatchSuccessful. A null or empty list logs a warning and returns false without
     * touching the database. The operations go to the URI of the course given by messageId, and
     * openType is the request's page number.
     */
    private boolean saveCourseMessages(Context context, String userId, String messageId, int type, int openType,
                                       List<CourseListResp.CommentItem> message, boolean isCollect) {
        boolean result = false;
        if (null != message && !message.isEmpty()) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            Uri newUri = buildCourseUri(messageId);
            SystemClock.uptimeMillis();
            ArrayList<String> queryM;
            // Collect branch (id 2819): all operations target the id of the first returned item,
            // and no attachments are saved.
            if (isCollect) {
                String courseMessageId = String.valueOf(message.get(0).getId());
                ContentValues values = null;
                // For type 2 each item becomes an update of the rows with the first item's id,
                // rewritten with type -1 and status "1"; a delete of rows with that id and type 2
                // is added after them in the batch.
                if (2 == type) {
                    for (CourseListResp.CommentItem courseInnerMessage : message) {
                        if (null == values) {
                            values = new ContentValues();
                        }
                        // One ContentValues object is reused for every item and cleared first, so
                        // fields from the previous item never leak into the next.
                        values.clear();
                        ContentQueries.MessageEntity dbEntity = new ContentQueries.MessageEntity();
                        dbEntity.setUserId(userId);
                        dbEntity.setType(type);
                        fillCourseMessageValues(context, courseInnerMessage, dbEntity);
                        dbEntity.setType(-1);
                        dbEntity.setStatus("1");
                        dbEntity.putValues(values);
                        operations.add(ContentProviderOperation.newUpdate(newUri)
                                .withValues(values)
                                .withSelection("msgId=? AND userId=? ",
                                        new String[]{courseMessageId, userId})
                                .build());

                    }
                    operations.add(ContentProviderOperation.newDelete(newUri)
                            .withSelection("msgId=? AND userId=? AND type=?",
                                    new String[]{courseMessageId, userId, String.valueOf(type)})
                            .build());
                } else {
                    // For any other type all rows of that id and user are deleted first, so the
                    // inserts below recreate them from the reply.
                    operations.add(ContentProviderOperation.newDelete(newUri)
                            .withSelection("msgId=? AND userId=?", new String[]{courseMessageId, userId})
                            .build());
                }
                // Items with status "d" are not inserted again; with type other than 2, a deleted
                // item therefore ends up with no row at all.
                for (CourseListResp.CommentItem courseInnerMessage : message) {
                    if (null == values) {
                        values = new ContentValues();
                    }
                    values.clear();

                    if (!"d".equals(courseInnerMessage.getStatus())) {
                        ContentQueries.MessageEntity dbEntity = new ContentQueries.MessageEntity();
                        dbEntity.setUserId(userId);
                        dbEntity.setType(type);
                        fillCourseMessageValues(context, courseInnerMessage, dbEntity);
                        dbEntity.putValues(values);
                        operations.add(ContentProviderOperation.newInsert(newUri)
                                .withValues(values)
                                .build());
                    }
                }
                queryM = null;
            } else {
                // Normal branch: collects the distinct ids of items that are not marked "d"; items
                // without an id are ignored, and a repeated id is listed once.
                ArrayList<String> courseMessageIds = new ArrayList<>();
                for (CourseListResp.CommentItem courseInnerMessage : message) {
                    Long itemId = courseInnerMessage.getId();
                    if (itemId != null) {
                        String id = String.valueOf(itemId);
                        if (!"d".equals(courseInnerMessage.getStatus())
                                && !courseMessageIds.contains(id)) {
                            courseMessageIds.add(id);
                        }
                    }
                }

                // Asks the provider which of those ids already exist for the user, filtered by
                // type unless type is -1; the answer decides update or insert per item below.
                if (!courseMessageIds.isEmpty()) {
                    if (type != -1) {
                        queryM = ContentQueries.MessageEntity.queryMsgIdsByType(getContext(),
                                buildCourseUri(messageId),
                                courseMessageIds.toArray(new String[courseMessageIds.size()]),
                                userId, type);
                    } else {
                        queryM = ContentQueries.MessageEntity.queryMsgIds(getContext(),
                                buildCourseUri(messageId),
                                courseMessageIds.toArray(new String[courseMessageIds.size()]),
                                userId);
                    }
                } else {
                    queryM = null;
                }

                // The selection gains a type condition only when type is not -1, matching the
                // argument arrays built per item below.
                String sqlString = (type != -1) ? "msgId=? AND userId=?  AND type=?" : "msgId=? AND userId=?";

                ContentValues values = null;
                for (CourseListResp.CommentItem courseInnerMessage : message) {
                    if (null == courseInnerMessage) {
                        continue;
                    }
                    Long itemId = courseInnerMessage.getId();
                    if (null == itemId) {
                        continue;
                    }
                    String id = String.valueOf(itemId);
                    String[] sqlArgs = null;
                    if (type != -1) {
                        sqlArgs = new String[]{id, userId, String.valueOf(type)};
                    } else {
                        sqlArgs = new String[]{id, userId};
                    }
                    //状态为 "d" 的消息先删除
                    if ("d".equals(courseInnerMessage.getStatus())) {
                        operations.add(ContentProviderOperation.newDelete(newUri)
                                                               .withSelection(sqlString, sqlArgs).build());
                        continue;
                    }

                    // values is created on first use and cleared per item, and is later passed to
                    // saveAttachments, which clears and reuses it for the attachment rows.
                    if (null == values) {
                        values = new ContentValues();
                    }
                    values.clear();

                    ContentQueries.MessageEntity dbEntity = new ContentQueries.MessageEntity();
                    dbEntity.setUserId(userId);
                    dbEntity.setType(type);
                    fillCourseMessageValues(context, courseInnerMessage, dbEntity);
                    dbEntity.putValues(values);

                    // An id that already exists becomes an update selected by id, user and (when
                    // set) type; otherwise it is inserted. Two items with the same new id are both
                    // inserted, since queryM is not updated inside the loop.
                    if (queryM != null && queryM.contains(id)) {
                        operations.add(ContentProviderOperation.newUpdate(newUri)
                                .withSelection(sqlString, sqlArgs)
                                .withValues(values)
                                .build());
                    } else {
                        operations.add(ContentProviderOperation.newInsert(newUri)
                                .withValues(values)
                                .build());
                    }
                    // Attachments are queued into the same batch, after their message's operation,
                    // with no ids passed as already deleted.
                    List<Media> attachments = courseInnerMessage.getMedias();
                    if (null != attachments && !attachments.isEmpty()) {
                        saveAttachments(context, ContentUris2.MediaTable.COURSE_CONTENT_URI, operations, attachments,
                                courseInnerMessage, null, userId, values);
                    }
                }
                // On page 0, deletes this user's rows of this course and type whose msgId is not
                // among the received ids. For ids 5 and 9, type 1, user "u" and course "77" the
                // arguments are "1", "u", "77", "5", "9" after the placeholders appended for two
                // ids; later pages never prune.
                if (openType == 0 && !courseMessageIds.isEmpty()) {
                    StringBuilder sql = new StringBuilder();
                    sql.append("type=? AND userId=? AND cId=?");
                    sql.append(" AND msgId NOT IN");
                    ContentQueries.appendPlaceholders(courseMessageIds.size(), sql);
                    ArrayList<String> sql2 = new ArrayList<String>();
                    sql2.add(String.valueOf(type));
                    sql2.add(userId);
                    sql2.add(messageId);
                    sql2.addAll(courseMessageIds);

                    operations.add(ContentProviderOperation.newDelete(newUri)
                                                           .withSelection(sql.toString(), sql2.toArray(new String[sql2.size()])).build());
                }
            }

            try {
                SystemClock.uptimeMillis();
                // The batch goes to the "cn.soldalix.school" authority, so operations on both
                // course message and media URIs must belong to that provider.
                ContentProviderResult[] r = getContext().getContentResolver().applyBatch("cn.soldalix.school", operations);

                // The result array must have one entry per operation as well as pass
                // MGProvider.isBatchSuccessful; otherwise a warning is logged and the method
                // returns false after the finally block.
                if (r != null && r.length == operations.size() && MGProvider.isBatchSuccessful(r)) {
                    return true;
                }
                FileLogger.warn("CourseManager", "saveCourseMessages failed.");
            } catch (Exception e) {
                // Any exception from applyBatch is logged and reported as false; exceptions thrown
                // while building operations, such as a non-numeric type string, are outside this
                // try and reach the caller.
                FileLogger.errorWithThrowable("CourseManager", "saveCourseMessages error", e);
                return result;
            } finally {
                // Clearing runs on every exit of the try, success or not, so the lists are emptied
                // before the method returns.
                operations.clear();
                if (null != queryM) {
                    queryM.clear();
                }
            }
            return false;
        }
        // Only reached for a null or empty message list.
        FileLogger.warn("CourseManager", "message is null");
        return false;
    }
    /**
     * 保存消息附件
     *
     * @param context The context.
     * @param newUri The attachment uri.
     * @param operations The operations.
     * @param attachments The attachment data.
     * @param message The message.
     * @param existIds The exist attachment id.
     * @param userId The user id.
     * @param values The content valuess.
     */
    public static void saveAttachments(Context context, Uri newUri, ArrayList<ContentProviderOperation> operations,
                                       List<Media> attachments, CourseListResp.CommentItem message,
                                       ArrayList<String> existIds, String userId, ContentValues values) {

        // existIds is used directly as the list of ids deleted in this batch, so ids it holds
        // force an insert and the caller's list is changed. Attachments are queued into the
        // caller's operations, not applied here, so their effect depends on the batch succeeding.
        ArrayList<String> deleteAttachments = existIds;
        if (deleteAttachments == null) {
            deleteAttachments = new ArrayList<String>();
        }

        // A null URI falls back to the general media table; saveCourseMessages always passes the
        // course media URI.
        Uri attachmentUri = newUri != null ? newUri : ContentUris2.MediaTable.CONTENT_URI;
        if (null != attachments && !attachments.isEmpty()) {
            ArrayList<String> queryA = null;
            ArrayList<String> attachmentIds = new ArrayList<String>();
            // Collects distinct ids of attachments not marked "d"; null attachments and those
            // without an id are ignored.
            for (Media attachment : attachments) {
                if (null != attachment) {
                    Long itemId = attachment.getId();
                    if (itemId != null) {
                        String id = String.valueOf(itemId);
                        if (!"d".equals(attachment.getStatus()) && !attachmentIds.contains(id)) {
                            attachmentIds.add(id);
                        }
                    }
                }
            }

            // One query finds which of those ids already exist for the user; nothing is queried
            // when every attachment is deleted or has no id.
            if (!attachmentIds.isEmpty()) {
                queryA = ContentQueries.Attachment.queryAIds(context, attachmentUri,
                        attachmentIds.toArray(new String[attachmentIds.size()]), userId);
                attachmentIds.clear();
            }

            // One entity is reused for every attachment; fillAttachmentValues overwrites its
            // fields each time, and the msgId is set again for each attachment before use.
            ContentQueries.Attachment dbEntity = new ContentQueries.Attachment();
            dbEntity.setUserId(userId);
            // cv starts as the caller's ContentValues and is cleared here, so the caller passes
            // values only after building its own operation from them.
            ContentValues cv = values;
            for (Media attachment : attachments) {
                if (null != attachment) {
                    Long itemId = attachment.getId();
                    if (itemId != null) {
                        String id = String.valueOf(itemId);
                        // A "d" attachment becomes a delete by id and user, and its id is recorded
                        // so a later entry with the same id in this list is inserted, not updated.
                        if ("d".equals(attachment.getStatus())) {
                            operations.add(ContentProviderOperation.newDelete(attachmentUri)
                                    .withSelection("aId=? AND userId=?", new String[] {id, userId})
                                    .build());
                            if (!deleteAttachments.contains(id)) {
                                deleteAttachments.add(id);
                            }
                            continue;
                        }
                        // The msgId comes from the parent message when it has an id, else from the
                        // attachment; with neither, the attachment is skipped with a warning and
                        // no operation is added.
                        if (message != null && message.getId() != null) {
                            dbEntity.setMsgId(String.valueOf(message.getId()));
                        } else {
                            Long msgId = attachment.getMsgId();
                            if (null == msgId) {
                                FileLogger.warn("CourseManager", "saveAttachments[id: " + id +"] but empty msgId");
                                continue;
                            }
                            dbEntity.setMsgId(String.valueOf(msgId));
                        }
                        // Insert when the id was not found in the table or was deleted earlier in
                        // this batch. Example: with no existing rows, two entries with id 7 give
                        // an insert for the first and, since the id is then added to queryA, an
                        // update for the second.
                        boolean isInsert = queryA == null || !queryA.contains(id);
                        isInsert = isInsert || deleteAttachments.contains(id);
                        fillAttachmentValues(context, attachment, dbEntity);
                        if (cv == null) {
                            cv = new ContentValues();
                        } else {
                            cv.clear();
                        }
                        if (!isInsert) {
                            // The aId is cleared before the update so it is left out of the
                            // written values; the row is found by the selection instead.
                            dbEntity.setAId(null);
                            dbEntity.putValues(cv);
                            operations.add(ContentProviderOperation.newUpdate(attachmentUri)
                                    .withValues(cv)
                                    .withSelection("aId=? AND userId=?", new String[] {id, userId})
                                    .build());
                        } else {
                            // A new attachment row gets status "1" when the server sent none.
                            if (dbEntity.getStatus() == null) {
                                dbEntity.setStatus("1");
                            }
                            dbEntity.putValues(cv);
                            operations.add(ContentProviderOperation.newInsert(attachmentUri)
                                    .withValues(cv)
                                    .build());
                            if (null != queryA) {
                                if (!queryA.contains(id)) {
                                    queryA.add(id);
                                }
                            } else {
                                queryA = new ArrayList<String>();
                                queryA.add(id);
                            }
                        }
                        // Once an id has been written, it no longer counts as deleted for later
                        // entries in the same list.
                        deleteAttachments.remove(id);
                    }

                }
            }

            if (null != queryA) {
                queryA.clear();
            }
        }
    }

    /**
     * 填充附件字段
     *
     * @param context The context.
     * @param attachment The attachment data.
     * @param dbEntity The database entity.
     */
    public static void fillAttachmentValues(Context context, Media attachment, ContentQueries.Attachment dbEntity) {
        // Maps a Media object onto the attachment entity. Missing or unparsable create and modify
        // times, and a missing duration or watch time, are all stored as -888L instead of being
        // left empty.
        dbEntity.setAId(String.valueOf(attachment.getId()));
        dbEntity.setType(attachment.getType());
        dbEntity.setRUri(attachment.getFileId());
        dbEntity.setName(attachment.getFileName());
        dbEntity.setSize(attachment.getSize());
        dbEntity.setStatus(attachment.getStatus());
        dbEntity.setRm(attachment.getRemark());
        dbEntity.setEx(attachment.getExtension());
        String date = attachment.getCreateTime();
        if (null != date) {
            // DateUtils.parseDate returns null on failure, which falls through to the -888L value
            // rather than throwing.
            Date d = DateUtils.parseDate(context, date);
            if (null != d) {
                dbEntity.setCTime(d.getTime());
            } else {
                dbEntity.setCTime(-888L);
            }
        } else {
            dbEntity.setCTime(-888L);
        }
        date = attachment.getModifyTime();
        if (null != date) {
            Date d = DateUtils.parseDate(context, date);
            if (null != d) {
                dbEntity.setMTime(d.getTime());
            } else {
                dbEntity.setMTime(-888L);
            }
        } else {
            dbEntity.setMTime(-888L);
        }
        if (null != attachment.getDuration()) {
            dbEntity.setDr(attachment.getDuration());
        } else {
            dbEntity.setDr(-888L);
        }
        if (null != attachment.getWatchTime()) {
            dbEntity.setWTime(attachment.getWatchTime());
        } else {
            dbEntity.setWTime(-888L);
        }
    }

    /**
     * 填充课程消息字段
     *
     * @param context The context.
     * @param message The server message data.
     * @param dbEntity The database entity.
     */
    private void fillCourseMessageValues(Context context, CourseListResp.CommentItem message, ContentQueries.MessageEntity dbEntity) {
        // Maps a server item onto the message entity. Ids are copied only when present, so values
        // the caller set beforehand (userId and type) survive a missing field; missing counts and
        // flags become -1, missing times -888L.
        if (null != message.getId()) {
            dbEntity.setMsgId(String.valueOf(message.getId()));
        }
        if (null != message.getFromUserId()) {
            dbEntity.setFuId(String.valueOf(message.getFromUserId()));
        }
        if (null != message.getFromUserName()) {
            dbEntity.setFun(message.getFromUserName());
        }
        // A non-empty type string overrides the caller's type; Integer.parseInt throws
        // NumberFormatException for a non-numeric value, and that exception propagates out of
        // saveCourseMessages.
        if (!StringUtils.isEmpty(message.getType())) {
            int maxType = Integer.parseInt(message.getType());
            dbEntity.setType(maxType);
        }

        // Content, name and school name are copied as they are, including null, unlike the id
        // fields above.
        dbEntity.setContent(message.getContent());

        if (null != message.getStatus()) {
            dbEntity.setStatus(message.getStatus());
        }
        String date = message.getCreateTime();
        if (null != date) {
            Date d = DateUtils.parseDate(context, date);
            if (null != d) {
                dbEntity.setCTime(d.getTime());
            } else {
                dbEntity.setCTime(-888L);
            }
        } else {
            dbEntity.setCTime(-888L);
        }
        date = message.getModifyTime();
        if (null != date) {
            Date d = DateUtils.parseDate(context, date);
            if (null != d) {
                dbEntity.setMTime(d.getTime());
            } else {
                dbEntity.setMTime(-888L);
            }
        } else {
            dbEntity.setMTime(-888L);
        }
        if (null != message.getGroupId()) {
            dbEntity.setGId(String.valueOf(message.getGroupId()));
        }
        dbEntity.setName(message.getName());
        // Look, collect, review and reply counts default to -1 when absent, so an unknown count
        // stays apart from a real zero.
        if (null != message.getLookCount()) {
            dbEntity.setLCount(message.getLookCount());
        } else {
            dbEntity.setLCount(-1);
        }
        if (null != message.getCollectCount()) {
            dbEntity.setCoCount(message.getCollectCount());
        } else {
            dbEntity.setCoCount(-1);
        }
        if (null != message.getReviewCount()) {
            dbEntity.setRevCount(message.getReviewCount());
        } else {
            dbEntity.setRevCount(-1);
        }
        if (null != message.getReplyCount()) {
            dbEntity.setRepCount(message.getReplyCount());
        } else {
            dbEntity.setRepCount(-1);
        }
        dbEntity.setSNum(message.getSchoolName());
        if (null != message.getGradeId()) {
            String gradeId = String.valueOf(message.getGradeId());
            dbEntity.setGradeId(gradeId);
        }
        if (null != message.getSubjectId()) {
            String subjectId = String.valueOf(message.getSubjectId());
            dbEntity.setSuId(subjectId);
        }
        if (null != message.getVersionId()) {
            String versionId = String.valueOf(message.getVersionId());
            dbEntity.setVId(versionId);
        }
        if (null != message.getCourseId()) {
            String courseId = String.valueOf(message.getCourseId());
            dbEntity.setCId(courseId);
        }
        // The collect, score and look flags and the score likewise default to -1 when the server
        // omits them.
        if (null != message.getIsCollect()) {
            int isuch = message.getIsCollect();
            dbEntity.setIsc(isuch);
        } else {
            dbEntity.setIsc(-1);
        }

        if (null != message.getScore()) {
            dbEntity.setScore(message.getScore());
        } else {
            dbEntity.setScore(-1);
        }
        if (null != message.getIsScore()) {
            dbEntity.setIss(message.getIsScore());
        } else {
            dbEntity.setIss(-1);
        }
        if (null != message.getIsLook()) {
            dbEntity.setIsl(message.getIsLook());
        } else {
            dbEntity.setIsl(-1);
        }
        // The type is read from the message again at the end; when the string is empty the entity
        // keeps the type the caller set.
        if (!StringUtils.isEmpty(message.getType())) {
            int maxType = Integer.parseInt(message.getType());
            dbEntity.setType(maxType);
        } else {
            if (dbEntity.getType() == -1) {
                dbEntity.setType(-1);
            }
        }
    }

    private static void sendLocalBroadcast(Context context, Intent intent) {
        // LocalBroadcastManager delivers within this app's process only, so only receivers
        // registered with it get the EXIT_GROUP and ADD_GROUP intents.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 课程请求数据
     */
    public class CourseRequestData {
        /**
         * Carries the cache inputs from a request method to its case in onResponse: userId,
         * schoolId, courseId and classId make up the cache name, and enabled gates the write.
         * Request methods reuse courseId and classId for other values, for example
         * requestCourseReadingData stores grade as courseId and subjectId as classId.
         */
        private String userId;//用户id
        private String courseId;//课程Id
        private String schoolId;//学校Id
        private String classId;//班级Id
        /**
         * Defaults to true, so a request that never calls setEnabled is still cached by its case;
         * the request methods set it from their useCache or append argument.
         */
        private boolean enabled = true;

        public String getCourseId() {
            return courseId;
        }

        public String getClassId() {
            return classId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setEnabled(boolean isCache) {
            enabled = isCache;
        }

    }

    public void submit(String organizer, CourseResp2 course, Response.ResponseListener listener) {
        // Forwards to addMyCourse, so the reply is saved by the 2827 case with organizer as the
        // msgId.
        addMyCourse(organizer, course, listener);
    }
}
