/*
 * Loads course college data through CourseCollegeServer and stores the replies. Each loader packs
 * a CourseRequestData into its Request, and all but updateWatchProgress register this manager, so
 * onResponse sees the reply. onResponse switches on the request id: it caches unit, score and
 * subject lists under a joinKeyParts key when the caller's bf flag was set, and it writes course
 * messages into the content provider through saveCourseMessages. That method turns each
 * AnswerScore into a delete, update or insert, fills rows through fillMessageValues, adds
 * attachment operations, prunes stale rows on page 0, and applies everything in one batch.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import cn.soldalix.groups.logic.api.CourseCollegeServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.transport.data.AnswerScore;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.NameValueList;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ResourcePage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程大学管理类
 */
public class CourseCollegeManager extends BaseManager implements Response.ResponseListener {


    private CourseCollegeServer courseServer;

    public CourseCollegeManager(Context context) {
        super(context);
        courseServer = createServer(CourseCollegeServer.class);
    }

    /**
     * The tag is "CCourseMessage" plus the last two characters of the trimmed id: " 12345 " gives
     * "CCourseMessage45", "7" gives "CCourseMessage7", and a null or blank id gives null.
     */
    public static String buildCourseMessageTag(String sCId) {
        if (sCId == null || ((sCId = sCId.trim()).length() < 1)) {
            return null;
        }

        if (sCId.length() < 2) {
            return String.format("%1$s%2$s", "CCourseMessage", sCId);
        }
        return String.format("%1$s%2$s", "CCourseMessage", sCId.substring(sCId.length() - 2));
    }

    /**
     * Row URI for one course's messages; saveCourseMessages targets it for every insert, update
     * and delete of that course.
     */
    public static Uri buildCourseUri(String courseId) {
        return Uri.withAppendedPath(ContentUris2.CourseMessage.CONTENT_URI, courseId);
    }
    @Override
    public void onResponse(Response response) {
        // Every request id that reaches here is cast to CourseRequestData, so each loader that
        // registers this manager must set that type as request data. This override does not call
        // BaseManager's CacheKey caching.
        Request request = response.getRequestInfo();
        CourseRequestData courseRequestData = (CourseRequestData) request.getData();

        String userId = courseRequestData.getUserId();
        String groupId = courseRequestData.getGroupId();
        String season = courseRequestData.getSeason();
        switch (request.getRequestId()) {
            case 3074: {
                // bf is the flag the caller passed to the loader; when it is false the reply is
                // not cached. Caching also needs code 1 and a non-empty list, so an empty result
                // never overwrites an earlier cached one.
                boolean success = courseRequestData.isSuccess();
                if (!success) return;
                // Key example: userId "u1", groupId "g2" and season "s3" give "u1_g2_s3", stored
                // with userId as owner.
                String key = joinKeyParts(userId, groupId, season);
                NameValueList resp = (NameValueList) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<NameValueList.NameValueItem> datas = resp.getDatas();
                    if (datas != null && !datas.isEmpty()) {
                        Utility.saveObjectToCache(getContext(), userId, key, resp);
                    }
                }
                break;
            }
            case 3073: {
                boolean success = courseRequestData.isSuccess();
                if (!success) return;
                String key = joinKeyParts(userId, groupId, season);
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List categories = resp.getCategorys();
                    if (categories != null && !categories.isEmpty()) {
                        Utility.saveObjectToCache(getContext(), userId, key, resp);
                    }
                }
                break;
            }
            case 3072: {

                boolean success = courseRequestData.isSuccess();
                if (!success) return;
                String key = joinKeyParts(userId, groupId, season);
                ResourcePage resp = (ResourcePage) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<Object> catalogs = resp.getSubjects();
                    if (catalogs != null && !catalogs.isEmpty()) {
                        Utility.saveObjectToCache(getContext(), userId, key, resp);
                    }
                }
                break;
            }
            // Course lists (3075) and submitted questionnaires (3077) both go to the message table
            // of courseId. The page decides whether stale rows are pruned, and 3077 always carries
            // page -1.
            case 3075:
            case 3077: {
                ResourcePage resp = (ResourcePage) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    String courseId = courseRequestData.getCourseId();
                    int page = courseRequestData.getPage();
                    List<AnswerScore> resources = resp.getResources();
                    saveCourseMessages(getContext(),userId, courseId, page, resources);
                }
                break;
            }

        }
    }

    /**
     * Non-empty parts are joined with underscores and the trailing one is removed: ("u1", "",
     * "s3") gives "u1_s3", and three empty parts give the empty string.
     */
    public static String joinKeyParts(String first, String second, String three) {
        StringBuilder builder = new StringBuilder();
        if (!StringUtils.isEmpty(first)) {
            builder.append(first);
            builder.append("_");
        }
        if (!StringUtils.isEmpty(second)) {
            builder.append(second);
            builder.append("_");
        }
        if (!StringUtils.isEmpty(three)) {
            builder.append(three);
            builder.append("_");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }


    /**
     * 获取课程单元列表
     *
     * @param responseListener 返回监听器
     */
    public void loadCourseUnitList(String userId, String groupId, String season, long subjectId, boolean bf, Response.ResponseListener responseListener) {
        // Request 3073 routes the reply to the category branch of onResponse, which casts it to
        // CategoryResp and caches it under userId_groupId_season when bf is true. subjectId is
        // only sent to the server.
        Request request = new Request();
        request.setRequestId(3073);

        CourseRequestData courseRequestData = new CourseRequestData();
        courseRequestData.setUserId(userId);
        courseRequestData.setGroupId(groupId);
        courseRequestData.setSeason(season);
        courseRequestData.setSuccess(bf);
        request.setData(courseRequestData);
        proxy.enqueue(courseServer.getCourseCollegeUnitList(groupId,subjectId),
                getContext(), request, this, responseListener);
    }
    /**
     * 加载课程得分列表
     *
     * @param groupId         群组ID
     * @param responseListener 返回监听器
     */
    public void loadCourseScoreList(String userId, String groupId, String courseId, String season, long type,boolean bf, Response.ResponseListener responseListener) {
        Request request = new Request();
        request.setRequestId(3074);

        CourseRequestData courseRequestData = new CourseRequestData();
        courseRequestData.setUserId(userId);
        courseRequestData.setGroupId(groupId);
        courseRequestData.setSeason(season);
        courseRequestData.setSuccess(bf);
        request.setData(courseRequestData);
        // courseId is only compared with this merge score path template. An exact match calls
        // getMergeCourseCollegeScoreList and anything else the plain score list. Both reply as
        // request 3074 and are cached as a NameValueList with a non-empty item list when bf is
        // true.
        if ("/rest/subjectmerge/query/user/score/%1$s.json?ts=%2$d".equals(courseId)) {
            proxy.enqueue(courseServer.getMergeCourseCollegeScoreList(groupId, type),
                    getContext(), request, this, responseListener);
        } else {
            proxy.enqueue(courseServer.getCourseCollegeScoreList(groupId, type),
                    getContext(), request, this, responseListener);
        }
    }

    public void loadCollegeCourseList(String userId, String subjectId, int page, String extensionType, Response.ResponseListener rl) {
        // The server receives a ResourceQuery built from subjectId, page and extensionType. The
        // CourseRequestData keeps subjectId as courseId along with the page, so onResponse saves
        // the returned resources as messages of that course, and page 0 also deletes rows missing
        // from this reply.
        Request request = new Request();
        request.setRequestId(3075);

        CourseRequestData requestCourseData = new CourseRequestData();
        requestCourseData.setCourseId(subjectId);
        requestCourseData.setUserId(userId);
        requestCourseData.setPage(page);
        ResourcePage.ResourceQuery data = new ResourcePage.ResourceQuery();
        data.setSubjectId(subjectId);
        data.setPage(page);
        data.setExtensionType(extensionType);
        request.setData(requestCourseData);
        proxy.enqueue(courseServer.getCollegeCourseList(data),
                getContext(), request, this, rl);
    }

    /**
     * 上报媒体观看记录
     */
    public void updateWatchProgress(String userId, String gid, String siid, String type, long broadcastTime, Response.ResponseListener rl) {
        Request request = new Request();
        request.setRequestId(3076);

        CourseRequestData requestCourseData = new CourseRequestData();
        requestCourseData.setUserId(userId);
        request.setData(requestCourseData);
        ArrayList<CourseListResp.WatchRecord> list = new ArrayList<CourseListResp.WatchRecord>();

        CourseListResp.WatchRecord record = new CourseListResp.WatchRecord();
        // userId and siid must be numeric strings: Long.parseLong and Long.valueOf throw
        // NumberFormatException before anything is enqueued. The list holds this single record.
        record.setUserId(Long.parseLong(userId));
        record.setMediaId(Long.valueOf(siid));
        record.setType(type);
        record.setWatchTime(broadcastTime);

        list.add(record);
        // null is passed where the other loaders pass this, so this manager is not given to the
        // proxy as a listener for request 3076.
        proxy.enqueue(courseServer.updateMediaWatcher(list),
                getContext(), request, null, rl);
    }


    public void submitQuestion(QuestionInfo.Questionnaire answerQuestion, String courseId, String userId, Response.ResponseListener rl) {
        Request request = new Request();
        request.setRequestId(3077);

        CourseRequestData requestCourseData = new CourseRequestData();
        requestCourseData.setCourseId(courseId);
        requestCourseData.setUserId(userId);
        // Page -1 keeps saveCourseMessages from pruning stale rows, so the reply only inserts,
        // updates or deletes the messages it lists.
        requestCourseData.setPage(-1);
        request.setData(requestCourseData);

        QuestionInfo info = new QuestionInfo();
        info.setQuestionnaire(answerQuestion);

        proxy.enqueue(courseServer.submitQuestion(info),
                getContext(), request, this, rl);
    }

    /**
     * Per-request state carried through Request.setData to onResponse. bf is the caller's cache
     * flag, read back by isSuccess, and page and courseId decide where and how messages are saved.
     * As an inner, non-static class, each instance holds a reference to this manager.
     */
    public class CourseRequestData {
        private String userId;
        private String groupId;
        private String season;
        private String courseId;
        private int page;
        private boolean bf;

        public String getCourseId() {
            return courseId;
        }

        public String getGroupId() {
            return groupId;
        }
        public void setSeason(String season) {
            this.season = season;
        }
        public void setUserId(String userId) {
            this.userId = userId;
        }
        public String getUserId() {
            return userId;
        }
        public boolean isSuccess() {
            return bf;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public int getPage() {
            return page;
        }
        public String getSeason() {
            return season;
        }

        public void setPage(int page) {
            this.page = page;
        }
        public void setSuccess(boolean bf) {
            this.bf = bf;
        }
    }

    //保存课程消息
    private boolean saveCourseMessages(Context context, String userId, String courseId, int page, List<AnswerScore> ands) {
        // Returns true only when the batch applies in full. A null or empty list logs a warning
        // and writes nothing, so a page with no resources never prunes old rows.
        if (ands == null || ands.isEmpty()) {
            FileLogger.warn("CourseCollegeManager", "message is null");
            return false;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        Uri uri = buildCourseUri(courseId);
        SystemClock.uptimeMillis();

        // The first pass collects the distinct ids of messages to keep, skipping null ids and
        // status "d". The contains check drops duplicates, so a reply listing 5, 5, 7 gives [5,
        // 7].
        ArrayList<String> newMsgIds = new ArrayList<String>();
        for (AnswerScore answer : ands) {
            Long iId = answer.getMsgId();
            if (iId == null) {
                continue;
            }
            String status = answer.getStatus();

            if ("d".equals(status)) {
                continue;
            }
            String msgId = String.valueOf(iId);
            if (newMsgIds.contains(msgId)) {
                continue;
            }
            newMsgIds.add(msgId);
        }
        ArrayList<String> oldMsgIds = null;
        if (!newMsgIds.isEmpty()) {
            // Finds which of those ids already have a row for this user, so the loop below can
            // choose update over insert. The query is skipped when no ids were kept, because every
            // entry is then either skipped or deleted below.
            oldMsgIds = ContentQueries.MessageEntity.queryMsgIds(getContext(),
                    buildCourseUri(courseId), newMsgIds.toArray(new String[newMsgIds.size()]), userId);
        }
        ContentValues cv = null;
        for (AnswerScore answer : ands) {
            if (answer == null) {
                continue;
            }
            Long iId = answer.getMsgId();
            if (iId == null) {
                continue;
            }
            String msgId = String.valueOf(iId);
            String status = answer.getStatus();
            String[] selectionArgs = new String[]{msgId, userId};
            // Status "d" becomes a delete of that message for this user, whether or not a row
            // exists. Such ids are left out of newMsgIds, so the page-0 prune removes them too.
            if (status != null && "d".equals(status)) {
                ContentProviderOperation opt = ContentProviderOperation.newDelete(uri).
                        withSelection("msgId=? AND userId=?", selectionArgs).
                        build();
                ops.add(opt);
                continue;
            }

            // One ContentValues is reused for every answer and is cleared first, so fields from
            // the previous answer are not carried into this row.
            if (cv == null) {
                cv = new ContentValues();
            }
            cv.clear();

            ContentQueries.MessageDetail message = new ContentQueries.MessageDetail();
            message.setUserId(userId);

            fillMessageValues(context, answer, message);
            message.putValues(cv);

            // An id found by the earlier query is updated by msgId and userId; any other id gets a
            // new row.
            if (oldMsgIds != null && oldMsgIds.contains(msgId)) {
                ContentProviderOperation opt = ContentProviderOperation.
                        newUpdate(uri).withSelection("msgId=? AND userId=?",
                        selectionArgs).withValues(cv).build();
                ops.add(opt);
            } else {
                ContentProviderOperation opt = ContentProviderOperation.
                        newInsert(uri).withValues(cv).build();
                ops.add(opt);
            }

            List<Media> medias = answer.getMedias();
            if (medias != null && !medias.isEmpty()) {
                // Attachment operations are added to the same ops list, so they commit in the same
                // batch as their message; cv is passed along as well.
                CourseManager.saveAttachments(context, ContentUris2.MediaTable.CONTENT_URI, ops, medias, answer, null, userId, cv);
            }

        }

        // On the first page the reply is taken as the full current set: this user's rows for the
        // course whose msgId is not among the kept ids are deleted. Example: page 0 listing 5 and
        // 7 builds "userId=? AND cId=? AND msgId NOT IN" plus two placeholders, with args [userId,
        // courseId, 5, 7].
        if (page == 0 && !newMsgIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("userId=? AND cId=?");
            sb.append(" AND msgId NOT IN");
            ContentQueries.appendPlaceholders(newMsgIds.size(), sb);

            ArrayList<String> temp = new ArrayList<String>();
            temp.add(userId);
            temp.add(courseId);
            temp.addAll(newMsgIds);
            ContentProviderOperation opt = ContentProviderOperation.
                    newDelete(uri).withSelection(sb.toString(),
                    temp.toArray(new String[temp.size()])).build();
            ops.add(opt);
        }

        // All operations go to the "cn.soldalix.school" authority in one applyBatch call. A short
        // result array or any failed result logs a warning, an exception is logged, and both cases
        // return false.
        try {
            SystemClock.uptimeMillis();
            ContentProviderResult[] results = getContext().
                    getContentResolver().
                    applyBatch("cn.soldalix.school", ops);

            if (results != null && results.length == ops.size() &&
                    MGProvider.isBatchSuccessful(results)) {
                return true;
            }

            FileLogger.warn("CourseCollegeManager", "saveCourseMessages failed.");
        } catch (Exception e) {
            FileLogger.errorWithThrowable("CourseCollegeManager", "saveCourseMessages error", e);
        } finally {
            // The lists are cleared whether the batch succeeded, failed or threw.
            ops.clear();
            if (oldMsgIds != null) {
                oldMsgIds.clear();
            }
        }

        return false;
    }

    /**
     * 填充消息内容
     */
    private void fillMessageValues(Context context, AnswerScore resource, ContentQueries.MessageDetail message) {
        // Copies each AnswerScore field onto the message. Text and id fields stay unset when null,
        // and missing counts, score, type, level, study status, progress and duration become -1.
        // sortIndex and type go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException, which leaves saveCourseMessages before its try block.
        if (resource.getMsgId() != null) {
            message.setMsgId(String.valueOf(resource.getMsgId()));
        }
        if (resource.getSubjectId() != null) {
            message.setSubjectId(String.valueOf(resource.getSubjectId()));
        }
        if (resource.getTitle() != null) {
            message.setTitle(resource.getTitle());
        }
        if (!StringUtils.isEmpty(resource.getSortIndex())) {
            message.setSortIndex(Integer.parseInt(resource.getSortIndex()));
        }

        message.setContent(resource.getContent());

        if (resource.getStatus() != null) {
            message.setStatus(resource.getStatus());
        }

        // Times are parsed with DateUtils.parseDate into epoch milliseconds; a missing or
        // unparseable time is stored as -888 instead.
        String beginTime = resource.getBeginTime();
        if (beginTime != null) {
            Date data = DateUtils.parseDate(context, beginTime);
            if (data != null) {
                message.setBeginTime(data.getTime());
            } else {
                message.setBeginTime(-888L);
            }
        } else {
            message.setBeginTime(-888L);
        }

        String endTime = resource.getEndTime();
        if (endTime != null) {
            Date data = DateUtils.parseDate(context, endTime);
            if (data != null) {
                message.setEndTime(data.getTime());
            } else {
                message.setEndTime(-888L);
            }
        } else {
            message.setEndTime(-888L);
        }

        // ia and tScore are copied without a null check.
        message.setIa(resource.getIa());

        if (resource.getScore() != null) {
            message.setScore(resource.getScore().intValue());
        } else {
            message.setScore(-1);
        }

        if (resource.getType() != null) {
            message.setType(Integer.parseInt(resource.getType()));
        } else {
            message.setType(-1);
        }

        if (resource.getRightCount() != null) {
            message.setRightCount(resource.getRightCount().intValue());
        } else {
            message.setRightCount(-1);
        }

        if (resource.getQuestionCount() != null) {
            message.setQuestionCount(resource.getQuestionCount().intValue());
        } else {
            message.setQuestionCount(-1);
        }

        message.setTScore(resource.getTScore());
        if (resource.getCategoryId() != null) {
            message.setCategoryId(String.valueOf(resource.getCategoryId()));
        }

        if (resource.getUnitId() != null) {
            message.setUnitId(String.valueOf(resource.getUnitId()));
        }

        if (resource.getCreatorId() != null) {
            message.setCreatorId(String.valueOf(resource.getCreatorId()));
        }

        if (resource.getParentId() != null) {
            message.setParentId(String.valueOf(resource.getParentId()));
        }

        if (resource.getLevel() != null) {
            message.setLevel(resource.getLevel().intValue());
        } else {
            message.setLevel(-1);
        }

        if (resource.getStudyStatus() != null) {
            message.setStudyStatus(resource.getStudyStatus().intValue());
        } else {
            message.setStudyStatus(-1);
        }

        if (resource.getProgress() != null) {
            message.setProgress(resource.getProgress().intValue());
        } else {
            message.setProgress(-1);
        }

        if (resource.getDuration() != null) {
            message.setDuration(resource.getDuration().intValue());
        } else {
            message.setDuration(-1);
        }

        if (!StringUtils.isEmpty(resource.getSortIndex())) {
            message.setSortIndex(Integer.parseInt(resource.getSortIndex()));
        } else {
            if (message.getSortIndex() == -1) {
                message.setSortIndex(-1);
            }
        }

        if (resource.getWatchCount() != null) {
            message.setWatchCount(resource.getWatchCount().intValue());
        } else {
            message.setWatchCount(-1);
        }

        if (resource.getPraiseCount() != null) {
            message.setPraiseCount(resource.getPraiseCount().intValue());
        } else {
            message.setPraiseCount(-1);
        }
    }
}
