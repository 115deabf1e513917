/*
 * Builds and sends exercise, homework, questionnaire, map and mistake-question requests through
 * praxisServer and proxy.enqueue. Each request gets a numeric request id and some attached data: a
 * PraxisParams, a plain id, a GroupMessage or a cache key. The manager passes itself to
 * proxy.enqueue along with the caller's listener. onResponse switches on that request id and casts
 * the attached data back to the type the sending method stored. Depending on the id, it saves
 * question rows through a content provider batch, writes responses to cache files named by
 * buildPraxisFileName, updates message read status or sends local broadcasts. Request ids and data
 * types must therefore stay paired between the sending methods and onResponse.
 */
package cn.soldalix.groups.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.logic.api.PraxisServer;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentQueries.Message2;
import cn.soldalix.groups.logic.content.ContentQueries.QuestionEntry;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.MemberList;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.logic.transport.data.PraxisReport;
import cn.soldalix.groups.logic.transport.data.PraxisRequest;
import cn.soldalix.groups.logic.transport.data.PraxisResp;
import cn.soldalix.groups.logic.transport.data.PraxisResp2;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionQuery;
import cn.soldalix.groups.logic.transport.data.UserListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 练习题管理类。
 */
public class PraxisManager extends BaseManager implements Response.ResponseListener {

    /** 练习题服务器接口集 */
    private PraxisServer praxisServer;

    /**
     * 构造练习题管理类。
     * 
     * @param context 上下文
     */
    public PraxisManager(Context context) {
        // The base constructor has to run first because createServer and getContext come from
        // BaseManager.
        super(context);
        // The server interface is built once here and shared by every request method, so it must
        // exist before any load or submit call.
        praxisServer = createServer(PraxisServer.class);
    }

    /**
     * 请求参数，随请求一起传递，在返回时用于缓存处理。
     */
    public class PraxisParams {
        /** 用户Id */
        private String userId;

        /** 分类Id */
        private String categoryId;

        /** 群组Id */
        private String groupId;

        /** 练习题Id */
        private String praxisId;

        /** 回答Id */
        private String answerId;

        /** 科目ID */
        private String subjectId;
        
        /** 练习题类型Id */
        private String typeId;
        
        /** 班级Id */
        private String classId;
        
        /** 答题正确与否 */
        private boolean correct;
        
        /** 是否缓存返回结果 */
        private boolean enabled;

        /**
         * 获取班级Id
         * 
         * @return 班级Id
         */
        public String getClassId() {
            // Read in the 4352/4360 branch of onResponse and passed to savePraxisList as the
            // className column value.
            return classId;
        }

        /**
         * 获取用户Id
         * 
         * @return 用户Id
         */
        public String getUserId() {
            // Every caching branch of onResponse uses this both as the first argument of
            // saveObjectToCache and as the u_ segment of the cache file name.
            return userId;
        }

        /**
         * 获取分类Id
         * 
         * @return 分类Id
         */
        public String getCategoryId() {
            // The 4352/4360 branch stores this as the question rows' courseId. The 4364 branch
            // puts it in the t_ slot of the cache name, and the 4359 branch uses it as the v_
            // segment.
            return categoryId;
        }

        /**
         * 获取群组Id
         * 
         * @return 群组Id
         */
        public String getGroupId() {
            return groupId;
        }

        /**
         * 获取科目Id
         * 
         * @return 科目Id
         */
        public String getSubjectId() {
            return subjectId;
        }

        /**
         * 获取练习题Id
         * 
         * @return 练习题Id
         */
        public String getPraxisId() {
            // Becomes the m_ segment in the 4354, 4355 and 4361 cache names, and the p_ segment in
            // the 4363 and 4364 names.
            return praxisId;
        }
        
        /**
         * 获取练习回答Id
         * 
         * @return 回答Id
         */
        public String getAnswerId(){
            // Becomes the q_ segment for 4369 and 4355, or the o_ segment for 4363 and 4364. It is
            // left null for requests that never set it, and buildPraxisFileName then drops that
            // segment.
            return answerId;
        }
        
        /**
         * 获取练习题类型Id
         * 
         * @return 练习题类型Id
         */
        public String getTypeId(){
            // Fills the t_ slot of buildPraxisFileName for every caching branch except 4364, even
            // though that parameter is named classId there.
            return typeId;
        }

        /**
         * 设置班级Id
         * 
         * @param classId 班级Id
         */
        public void setClassId(String classId){
            this.classId = classId;
        }
        
        /**
         * 设置群组Id
         * 
         * @param groupId 群组Id
         */
        public void setGroupId(String groupId){
            this.groupId = groupId;
        }
        
        /**
         * 设置科目Id
         * 
         * @param subjectId 科目Id
         */
        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }
        
        /**
         * 设置练习题Id
         * 
         * @param praxisId 练习题Id
         */
        public void setPraxisId(String praxisId){
            // loadPraxisDetailList stores an answer id through this setter, so the field does not
            // always hold an exercise id.
            this.praxisId = praxisId;
        }
        
        /**
         * 设置练习回答Id
         * 
         * @param answerId 练习回答Id
         */
        public void setAnswerId(String answerId){
            this.answerId = answerId;
        }
        
        /**
         * 设置练习题类型Id
         * 
         * @param typeId 练习题类型Id
         */
        public void setTypeId(String typeId){
            this.typeId = typeId;
        }
        
        /**
         * 设置用户Id
         * 
         * @param userId 用户Id
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * 设置分类Id
         * 
         * @param categoryId 分类Id
         */
        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        /**
         * 判断是否答题正确
         * 
         * @return 是否答题正确
         */
        public boolean isCorrect() {
            return correct;
        }

        /**
         * 设置答题正确与否
         * 
         * @param correct 答题结果
         */
        public void setCorrect(boolean correct){
            this.correct = correct;
        }

        /**
         * 是否缓存返回结果。
         *
         * @return 是否缓存
         */
        public boolean isEnabled() {
            // Starts out false, the Java default for a boolean field, so a PraxisParams whose flag
            // is never set is not cached. The 4352/4360 branch saves questions without checking
            // this flag.
            return enabled;
        }

        /**
         * 设置是否缓存返回结果。
         *
         * @param enabled 是否缓存
         */
        public void setEnabled(boolean enabled) {
            // The load methods copy their enabled argument here. onResponse checks it before
            // writing a response to the file cache.
            this.enabled = enabled;
        }
    }

    /**
     * 读取练习题列表。
     *
     * @param isQueryType 是否附带查询类型
     * @param useGroup 分类参数是否作为组Id
     * @param currentPage 起始页码
     * @param userId 用户Id
     * @param categoryId 分类Id
     * @param classId 班级Id
     * @param answerId 回答Id
     * @param typeId 练习题类型Id
     * @param fromUserId 创建者Id
     * @param questionTypes 题目类型
     * @param difficulty 难度
     * @param range 范围
     * @param isFirst 是否第一次加载
     * @param listener 监听器
     */
    public void loadPraxisList(boolean isQueryType,
                               boolean useGroup,
                               Integer currentPage,
                               String userId,
                               String categoryId,
                               String classId,
                               String answerId,
                               String typeId,
                               String fromUserId,
                               String questionTypes,
                               String difficulty,
                               String range,
                               boolean isFirst,
                               Response.ResponseListener listener) {
        // A fresh Request is built per call, so the id and data below belong to this call alone.
        Request request = new Request();
        // Id 4352 sends the response to the onResponse branch that saves the returned questions
        // with savePraxisList. That branch reads userId, categoryId and classId from the params
        // attached here.
        request.setRequestId(4352);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setCategoryId(categoryId);
        params.setAnswerId(answerId);
        params.setClassId(classId);
        request.setData(params);
        QuestionQuery query = new QuestionQuery();
        query.setType(typeId);
        if (!StringUtils.isEmpty(fromUserId)) {
            query.setFromUserId(fromUserId);
        }
        // Only non-empty arguments are added, so an omitted filter is left out of the query
        // entirely rather than sent as an empty value.
        Map<String, String> queries = new HashMap<>();
        // A null currentPage sends no paging parameter at all, which leaves paging to whatever the
        // server does without one.
        if (currentPage != null) {
            queries.put("currentPage", String.valueOf(currentPage));
        }
        if (!StringUtils.isEmpty(categoryId)) {
            // The same categoryId value is sent under either key. With useGroup true and
            // categoryId "12", the query gets groupId=12. With useGroup false it gets
            // categoryId=12. The params still record it as categoryId in both cases.
            queries.put(useGroup ? "groupId" : "categoryId", categoryId);
        }
        if (!StringUtils.isEmpty(questionTypes)) {
            queries.put("questionTypes", questionTypes);
        }
        // Added only when isFirst is true, as the string form of Constants.EnableState.enabled. A
        // false isFirst sends no isFirst parameter at all.
        if (isFirst){
            queries.put("isFirst", String.valueOf(Constants.EnableState.enabled));
        }
        if(!StringUtils.isEmpty(difficulty)) {
            // The difficulty filter is sent under the key exactly as written here. Changing the
            // literal changes the parameter name the server receives.
            queries.put("difficulys", difficulty);
        }
        if (!StringUtils.isEmpty(range)) {
            queries.put("range", range);
        }
        if (isQueryType) {
            // When isQueryType is set, a fixed queryType literal is sent. No caller argument can
            // change it.
            queries.put("queryType", "1073");
        }
        if (!StringUtils.isEmpty(typeId)) {
            // typeId is also sent as the plain "type" query parameter whenever it is non-empty.
            queries.put("type", typeId);
        }
        if (!StringUtils.isEmpty(fromUserId)) {
            queries.put("fromUserId", fromUserId);
        }
        // The map is passed to getPraxisList. Both this manager and the caller's listener are
        // handed to proxy.enqueue for the response.
        proxy.enqueue(praxisServer.getPraxisList(queries), getContext(), request, this, listener);
    }

    /**
     * 读取练习题信息。
     *
     * @param userId 用户Id
     * @param praxisId 练习题Id
     * @param typeId 练习题类型
     * @param enabled 是否缓存返回结果
     * @param listener 监听器
     */
    public void loadPraxisInfo(String userId, String praxisId,
                               String typeId, boolean enabled, Response.ResponseListener listener) {
        // Id 4355 sends the response to the branch that caches a BaseResp2 when enabled is true.
        // The cache name is built from userId, typeId and praxisId. For example, user "7", type
        // "2" and exercise "90" give praxis_fileu_7t_2m_90, because answerId is never set here.
        Request request = new Request();
        request.setRequestId(4355);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setPraxisId(praxisId);
        params.setTypeId(typeId);
        params.setEnabled(enabled);
        request.setData(params);
        Map<String, String> queries = new HashMap<>();
        // typeId travels both in the params, for the cache name, and as the "type" query
        // parameter.
        if (!StringUtils.isEmpty(typeId)) {
            queries.put("type", typeId);
        }
        proxy.enqueue(praxisServer.getPraxisInfo(praxisId, queries), getContext(), request, this, listener);
    }

    /**
     * 按查询类型读取练习题信息。
     *
     * @param userId 用户Id
     * @param praxisId 练习题Id
     * @param typeId 练习题类型
     * @param queryType 查询类型
     * @param enabled 是否缓存返回结果
     * @param listener 监听器
     */
    public void loadPraxisInfo(String userId, String praxisId, String typeId, String queryType,
                               boolean enabled, Response.ResponseListener listener) {
        // This overload reuses id 4355, so it shares the same caching branch and the same cache
        // file name as the other loadPraxisInfo for the same user, type and exercise. It differs
        // only in sending queryType instead of type.
        Request request = new Request();
        request.setRequestId(4355);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setPraxisId(praxisId);
        params.setTypeId(typeId);
        params.setEnabled(enabled);
        request.setData(params);
        Map<String, String> queries = new HashMap<>();
        // An empty queryType sends no query parameters, and typeId is then used only for the cache
        // name.
        if (!StringUtils.isEmpty(queryType)) {
            queries.put("queryType", queryType);
        }
        proxy.enqueue(praxisServer.getPraxisInfo(praxisId, queries), getContext(), request, this, listener);
    }

    /**
     * 保存练习题列表.
     *
     * @param context 上下文
     * @param datas 练习题列表
     * @param userId 用户Id
     * @param courseId 科目Id
     * @param className 班级 Id
     */
    public static void savePraxisList(Context context, List<Question> datas, String userId, String courseId,
                                      String className) {
        // A null or empty list returns at once, so no provider query or batch runs.
        if (datas == null || datas.isEmpty()) {
            return;
        }

        // Distinct question ids are gathered in first-seen order so each id is looked up once. The
        // ArrayList contains check makes this quadratic in the list size.
        ArrayList<String> needQueryIds = new ArrayList<String>();
        for (Question p : datas) {
            String id = String.valueOf(p.getId());
            // Questions whose id string is empty are skipped for the lookup. They still reach the
            // loop below.
            if (StringUtils.isEmpty(id)) {
                continue;
            }
            if (!needQueryIds.contains(id)) {
                needQueryIds.add(id);
            }
        }

        // existIds stays null when no id qualifies. In that case every question that is not being
        // deleted is inserted.
        ArrayList<String> existIds = null;
        if (!needQueryIds.isEmpty()) {
            // Finds which of these ids are already stored for this user. Membership in the result
            // decides update versus insert below.
            existIds = QuestionEntry.queryQuestionIds(context,
                    needQueryIds.toArray(new String[needQueryIds.size()]), userId);
        }
        SystemClock.uptimeMillis();
        // One ContentValues object is reused for every row and is cleared just before each
        // question's values are written into it.
        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // A single QuestionEntry carries the shared userId, courseId and className.
        // fillPraxisValues overwrites its per-question fields on each pass.
        QuestionEntry userMessage = new QuestionEntry();
        userMessage.setUserId(userId);
        userMessage.setCourseId(courseId);
        userMessage.setClassName(className);
        for (Question p : datas) {
            String questionId = String.valueOf(p.getId());
            String status = p.getStatus();
            // Status "d" turns into a delete of the row matching this user and question id, and
            // nothing is inserted for that question. Any other status, including null, goes to the
            // update-or-insert path.
            if ("d".equals(status)) {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContentUris2.QuestionUri.CONTENT_URI)
                        .withSelection("userId=? AND qId=?", new String[]{userId, questionId});
                operations.add(builder.build());
                continue;
            }
            // The entry is refilled from the current question before its values are copied, so
            // each operation carries that question's status, type, difficulty, content and id.
            fillPraxisValues(userMessage, p);
            values.clear();
            // The existence check used here ran before the batch. If a new question id appears
            // twice in datas, both copies become inserts. If the id already exists, both become
            // updates of the same row.
            if (existIds != null && existIds.contains(questionId)) {
                userMessage.putValues(values);
                // The update selection uses the same userId and qId pair as the delete path, so it
                // only touches this user's copy of the question.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContentUris2.QuestionUri.CONTENT_URI)
                        .withValues(values)
                        .withSelection("userId=? AND qId=?", new String[]{userId, questionId});
                operations.add(builder.build());
            } else {
                userMessage.putValues(values);
                // An insert carries the full values, including the shared userId, courseId and
                // className.
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContentUris2.QuestionUri.CONTENT_URI)
                        .withValues(values);
                operations.add(builder.build());
            }
        }
        if (operations.isEmpty()) {
            return;
        }
        try {
            SystemClock.uptimeMillis();

            ContentResolver resolver = context.getContentResolver();
            // All operations go in one batch under the "cn.soldalix.school" authority. A short
            // result array or an unsuccessful result is only logged. Exceptions are caught and
            // logged too, so the caller never learns that the save failed.
            ContentProviderResult[] results = resolver.applyBatch("cn.soldalix.school", operations);
            // A null results array counts as zero results, which fails the size check below and is
            // logged.
            int resultCount = results == null ? 0 : results.length;
            // The batch counts as successful only if there is one result per operation and
            // MGProvider.isBatchSuccessful accepts the result array.
            if (!(resultCount == operations.size() && MGProvider.isBatchSuccessful(results))) {
                FileLogger.warn("PraxisManager", "savePraxisList failed.");
            }
        } catch (Exception e) {
            FileLogger.errorWithThrowable("PraxisManager", "savePraxisList error.", e);
        } finally {
            operations.clear();
        }
    }

    /**
     * 填充题目条目值
     */
    public static void fillPraxisValues(QuestionEntry entry, Question temp) {
        // Copies six fields from the transport Question into the entry. The id uses the same
        // String.valueOf conversion as savePraxisList, so the stored qId matches the selections
        // and existence checks there.
        entry.setStatus(temp.getStatus());
        entry.setFromUser(temp.getFromUserId());
        entry.setType(temp.getType());
        entry.setDiff(temp.getDifficulty());
        entry.setContent(temp.getContent());
        entry.setQuestionId(String.valueOf(temp.getId()));
    }

    /**
     * 读取练习题批改列表。
     *
     * @param userId 用户Id
     * @param classId 班级Id
     * @param groupId 任务Id
     * @param praxisId 练习题Id
     * @param listener 监听器
     */
    public void loadPraxisCorrectList(String userId, String classId, String groupId, String praxisId,
                                      Response.ResponseListener listener) {
        // Id 4356 has no case in onResponse, so this manager stores nothing for it. The userId
        // data only goes along with the request, and the three ids are passed to
        // getPraxisCorrectList.
        Request request = new Request();
        request.setRequestId(4356);
        request.setData(userId);
        proxy.enqueue(praxisServer.getPraxisCorrectList(classId, groupId, praxisId), getContext(), request, this, listener);
    }

    /**
     * 读取学生任务列表。
     *
     * @param userId 用户Id
     * @param classId 班级Id
     * @param categoryId 分类Id
     * @param listener 监听器
     */
    public void loadPraxisInfoByStudent(String userId, String classId, String categoryId,
                                        Response.ResponseListener listener) {
        // Id 4358 has no onResponse case either. Only classId and categoryId reach the server
        // call, and userId is attached as plain string data.
        Request request = new Request();
        request.setRequestId(4358);
        request.setData(userId);
        proxy.enqueue(praxisServer.getPraxisInfoByStudent(classId, categoryId), getContext(), request, this, listener);
    }

    /**
     * 提交练习题答案。
     *
     * @param userId 用户Id
     * @param msgId 消息Id
     * @param typeId 综合练习类型Id
     * @param groupId 群组Id
     * @param enabled 是否保存返回的消息
     * @param praxis 练习题实体
     * @param listener 监听器
     */
    public void submitPraxis(Context context, String userId, String msgId, String typeId, String groupId,
                             boolean enabled, Praxis praxis, Response.ResponseListener listener) {
        // Id 4353 leads onResponse to broadcast a submit-success intent and update message rows.
        // It reads userId, groupId and the enabled flag from these params.
        Request request = new Request();
        request.setRequestId(4353);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setEnabled(enabled);
        request.setData(params);

        Message message = new Message();
        // msgId is parsed only when non-empty. Text that is not a number makes Long.valueOf throw
        // NumberFormatException before anything is sent.
        if (!StringUtils.isEmpty(msgId)) {
            message.setId(Long.valueOf(msgId));
        }
        // The two helpers run first, so the setters after them take effect last for groupId,
        // fromUserName, status, msgType and type.
        Utility.fillMessageSender(message);
        Utility.fillMessageFromCache(context, message, groupId, userId);
        message.setGroupId(groupId);
        message.setFromUserName(MessageManager.getMessage());
        // The status and msgType values are fixed literals for every exercise submission.
        message.setStatus("1");
        message.setMsgType("submit");
        message.setType(typeId);
        if (praxis != null) {
            // The exercise's fromUserId is set before toJson runs, so the serialized JSON carries
            // the submitting user. A non-numeric userId throws NumberFormatException here.
            if (!StringUtils.isEmpty(userId)) {
                praxis.setFromUserId(Long.valueOf(userId));
            }
            // With a null praxis, the message is sent without any msgJson.
            message.setMsgJson(praxis.toJson());
        }

        // The server call takes a MessagePair wrapping the message, not the message itself.
        MessagePair pair = new MessagePair();
        pair.setMessage(message);

        proxy.enqueue(praxisServer.submitPraxis(pair), getContext(), request, this, listener);
    }

    /**
     * 提交作业练习题答案。
     *
     * @param userId 消息Id
     * @param msg 消息实体
     * @param praxis 练习题实体
     * @param listener 监听器
     */
    public void submitHomeWorkPraxis(Context context, String userId, GroupMessage msg, Praxis praxis,
                                     Response.ResponseListener listener) {
        Request request = new Request();
        // Id 4383 attaches the original GroupMessage. onResponse reads its read count, group
        // number, message id, sender, remark and child user id to update the local rows.
        request.setRequestId(4383);
        request.setData(msg);

        Message message = new Message();
        // The outgoing message id comes from the userId argument when it is non-empty. A
        // non-numeric value throws NumberFormatException.
        if (!StringUtils.isEmpty(userId)) {
            message.setId(Long.valueOf(userId));
        }

        // msg must be non-null because its fields are read directly. Its msgId becomes the
        // parentId that links this submission to the original message.
        if (!StringUtils.isEmpty(msg.getMsgId())) {
            message.setParentId(Long.valueOf(msg.getMsgId()));
        }
        Utility.fillMessageSender(message);
        // Group and sender lookups use the original message's group number and sender, not the
        // submitting user.
        Utility.fillMessageFromCache(context, message, msg.getGroupNumber(), msg.getFromUserId());
        message.setGroupId(msg.getGroupNumber());
        message.setFromUserName(MessageManager.getMessage());
        message.setStatus("1");
        message.setType(msg.getMsgType());
        Long childUserId = null;
        // An empty childUserId leaves the child id null. Otherwise it is parsed as a Long, and
        // non-numeric text throws NumberFormatException.
        if (!StringUtils.isEmpty(msg.getChildUserId())) {
            childUserId = Long.valueOf(msg.getChildUserId());
        }
        message.setChildUserId(childUserId);
        if (praxis != null) {
            // When a child id exists, it replaces the exercise's fromUserId before serialization.
            // Otherwise praxis keeps whatever fromUserId it already had.
            if (childUserId != null) {
                praxis.setFromUserId(childUserId);
            }
            message.setMsgJson(praxis.toJson());
        }

        MessagePair pair = new MessagePair();
        pair.setMessage(message);

        proxy.enqueue(praxisServer.submitHomeWorkPraxis(pair), getContext(), request, this, listener);
    }

    /**
     * 根据Id查询练习题的答案和题目详细内容。
     *
     * @param userId 用户Id
     * @param praxisId 练习题Id
     * @param answerId 答案Id
     * @param typeId 练习题类型Id
     * @param enabled 是否缓存返回结果
     * @param listener 监听器
     */
    public void loadPraxisAnswerDetail(String userId, String praxisId, String answerId, String typeId,
                                       boolean enabled, Response.ResponseListener listener) {
        // Id 4363 caches a UserListResp when enabled. The cache name uses typeId in the t_ slot
        // and the exercise and answer ids in the p_ and o_ slots. User "7", type "2", exercise
        // "90" and answer "5" give praxis_fileu_7t_2p_90o_5.
        Request request = new Request();
        request.setRequestId(4363);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setPraxisId(praxisId);
        params.setAnswerId(answerId);
        params.setEnabled(enabled);
        params.setTypeId(typeId);
        request.setData(params);
        proxy.enqueue(praxisServer.getPraxisAnswerDetail(praxisId, answerId), getContext(), request, this, listener);
    }

    /**
     * 根据Id查询填空练习题的答案和题目详细内容。
     *
     * @param userId 用户Id
     * @param praxisId 练习题Id
     * @param answerId 答案Id
     * @param categoryId 分类Id
     * @param enabled 是否缓存返回结果
     * @param listener 监听器
     */
    public void loadFillPraxisAnswerDetail(String userId, String praxisId, String answerId, String categoryId,
                                           boolean enabled, Response.ResponseListener listener) {
        // Id 4364 caches a MemberList when enabled, with categoryId in the t_ slot. User "7",
        // category "11", exercise "90" and answer "5" give praxis_fileu_7t_11p_90o_5, so it shares
        // a name with a 4363 entry whose typeId equals this categoryId.
        Request request = new Request();
        request.setRequestId(4364);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setPraxisId(praxisId);
        params.setAnswerId(answerId);
        params.setCategoryId(categoryId);
        params.setEnabled(enabled);
        request.setData(params);
        proxy.enqueue(praxisServer.getFillPraxisAnswerDetail(praxisId, answerId, categoryId), getContext(), request, this, listener);
    }

    /**
     * 提交批改结果。
     *
     * @param userId 用户Id
     * @param praxisRequest 练习题实体
     * @param correct 答案 是否正确
     * @param listener 监听器
     */
    public void submitCorrect(String userId, PraxisRequest praxisRequest, boolean correct,
                              Response.ResponseListener listener) {
        // Id 4357 makes onResponse broadcast the PRAXIS_CORRECT action when the response code is
        // 1. The correct flag rides along in the params, but that branch does not read it.
        Request request = new Request();
        request.setRequestId(4357);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setCorrect(correct);
        request.setData(params);
        proxy.enqueue(praxisServer.submitCorrect(praxisRequest), getContext(), request, this, listener);
    }

    /**
     * 读取练习题统计信息。
     *
     * @param userId 用户Id
     * @param listener 监听器
     */
    public void loadPraxisSituation(String userId, Response.ResponseListener listener) {
        // No data is attached. Id 4367 has no onResponse case, so the situation data goes only to
        // the caller's listener path.
        Request request = new Request();
        request.setRequestId(4367);
        proxy.enqueue(praxisServer.getPraxisSituation(userId), getContext(), request, this, listener);
    }

    /**
     * 获取单元练习答题概况
     *
     * @param userId 用户Id
     * @param subjectId 科目Id
     * @param categoryId 类型Id
     * @param typeId 综合练习类型Id
     * @param isEnabled 是否缓存返回结果
     * @param listener 监听器
     */
    public void loadStudentUnitSummary(String userId, String subjectId, String categoryId, String typeId,
                                       boolean isEnabled, Response.ResponseListener listener) {
        // Id 4359 caches a CategoryResp when isEnabled is true. Type "3", subject "4" and category
        // "11" for user "7" give praxis_fileu_7t_3s_4v_11. Only subjectId and categoryId reach the
        // server.
        Request request = new Request();
        request.setRequestId(4359);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setSubjectId(subjectId);
        params.setCategoryId(categoryId);
        params.setTypeId(typeId);
        params.setEnabled(isEnabled);
        request.setData(params);
        proxy.enqueue(praxisServer.getStudentUnitSummary(subjectId, categoryId), getContext(), request, this, listener);
    }

    /**
     * 读取课堂练习题班级排行。
     *
     * @param userId 当前登录用户Id
     * @param groupId 群组Id
     * @param praxisId 答题Id
     * @param typeId 题类型Id
     * @param enabled 是否缓存返回结果
     * @param listener 监听器
     */
    public void loadPraxisRank(String userId, String groupId, String praxisId, String typeId,
                               boolean enabled, Response.ResponseListener listener) {
        // Id 4354 caches a PraxisReport with typeId, groupId and praxisId in the t_, g_ and m_
        // slots. User "7", type "2", group "30" and exercise "90" give praxis_fileu_7t_2g_30m_90.
        Request request = new Request();
        request.setRequestId(4354);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setGroupId(groupId);
        params.setPraxisId(praxisId);
        params.setTypeId(typeId);
        params.setEnabled(enabled);
        request.setData(params);
        proxy.enqueue(praxisServer.getPraxisRank(praxisId), getContext(), request, this, listener);
    }

    /**
     * 读取成员练习题回答详情列表。
     *
     * @param userId 用户Id
     * @param answerId 答案id
     * @param typeId 题类型Id
     * @param enabled 是否缓存返回结果
     * @param listener 监听器
     */
    public void loadPraxisAnswerMembers(String userId, String answerId, String typeId,
                                        boolean enabled, Response.ResponseListener listener) {
        // Id 4369 caches a PraxisReport under typeId and answerId, for example
        // praxis_fileu_7t_2q_5. Both values are also passed to getPraxisAnswerMembers.
        Request request = new Request();
        request.setRequestId(4369);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setTypeId(typeId);
        params.setAnswerId(answerId);
        params.setEnabled(enabled);
        request.setData(params);
        proxy.enqueue(praxisServer.getPraxisAnswerMembers(answerId, typeId), getContext(), request, this, listener);
    }

    /**
     * 读取练习题详情列表。
     *
     * @param userId 用户Id
     * @param answerId 答案id
     * @param typeId 题类型Id
     * @param enabled 是否缓存返回结果
     * @param listener 监听器
     */
    public void loadPraxisDetailList(String userId, String answerId, String typeId,
                                     boolean enabled, Response.ResponseListener listener) {
        // Id 4371 has no case in onResponse, so the enabled flag and the params set here do not
        // lead to any caching by this manager.
        Request request = new Request();
        request.setRequestId(4371);
        PraxisParams params = new PraxisParams();
        params.setUserId(userId);
        params.setPraxisId(answerId);
        params.setTypeId(typeId);
        params.setEnabled(enabled);
        request.setData(params);
        proxy.enqueue(praxisServer.getPraxisDetailList(answerId), getContext(), request, this, listener);
    }

    /**
     * 读取学生答题的练习题列表。
     *
     * @param userId 用户Id
     * @param groupId 群组Id
     * @param categoryId 分类Id
     * @param type 类型
     * @param id 查询Id
     * @param listener 监听器
     */
    public void loadStudentAnswerPraxisList(String userId, String groupId, String categoryId, String type,
                                            String id, Response.ResponseListener listener) {
        // Id 4360 shares the question-saving branch with 4352. classId is never set here, so the
        // saved rows get a null className and categoryId as their courseId.
        Request request = new Request();
        request.setRequestId(4360);
        PraxisParams params = new PraxisParams();
        params.setCategoryId(categoryId);
        params.setUserId(userId);
        request.setData(params);
        Map<String, String> queries = new HashMap<>();
        // type and id are optional filters. groupId and categoryId are passed positionally to
        // getStudentAnswerPraxisList.
        if (!StringUtils.isEmpty(type)) {
            queries.put("type", type);
        }
        if (!StringUtils.isEmpty(id)) {
            queries.put("id", id);
        }
        proxy.enqueue(praxisServer.getStudentAnswerPraxisList(groupId, categoryId, queries), getContext(), request, this, listener);
    }

    /**
     * 上传一张图片
     *
     * @param userId 消息id
     * @param praxisRequest PraxisRequest body
     */
    public void uploadPraxisImage(String userId, PraxisRequest praxisRequest, Response.ResponseListener listener) {
        // Id 4368 has no onResponse case. The userId string is only attached as request data.
        Request request = new Request();
        request.setRequestId(4368);
        request.setData(userId);
        proxy.enqueue(praxisServer.getSumbitImage(praxisRequest), getContext(), request, this, listener);
    }

    /**
     * 读取家访任务列表
     *
     * @param classId 班级Id
     * @param groupId 群组Id
     * @param listener 监听器
     */
    public void loadHomeVisitsQuestion(String classId, String groupId, Response.ResponseListener listener) {
        // Only classId reaches the server call. No data is attached, and onResponse has no case
        // for 4376.
        Request request = new Request();
        request.setRequestId(4376);
        proxy.enqueue(praxisServer.getHomeVisitsQuestion(classId), getContext(), request, this, listener);
    }

    /**
     * 读取问卷详情。
     *
     * @param questionnaireId 问卷Id
     * @param classId 班级Id
     * @param groupId 群组Id
     * @param listener 监听器
     */
    public void loadQuestionnaireDetail(String questionnaireId, String classId, String groupId, Response.ResponseListener listener) {
        // The questionnaire, group and class ids are combined by buildCacheKey and attached as
        // request data. onResponse has no case for 4365, so this manager does not cache it.
        Request request = new Request();
        request.setRequestId(4365);
        request.setData(buildCacheKey(questionnaireId, groupId, classId));
        proxy.enqueue(praxisServer.getQuestionnaireDetail(classId, questionnaireId), getContext(), request, this, listener);
    }

    /**
     * 读取地图信息。
     *
     * @param label 标签
     * @param groupId 群组Id
     * @param placeId 可选的用户Id
     * @param listener 监听器
     */
    public void loadMapInfo(String label, String groupId, @Nullable String
            placeId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(4378);
        // The map starts with capacity 1 because it holds at most one entry. placeId is sent under
        // the "userId" key, and only when it is non-empty.
        HashMap<String, String> params = new HashMap<>(1);
        if(StringUtils.isNotEmpty(placeId)) {
            params.put("userId", placeId);
        }
        proxy.enqueue(praxisServer.getMapInfo(label, groupId, params), getContext(), request, this, listener);
    }
    /**
     * 读取问卷回答详情。
     *
     * @param classId 班级Id
     * @param groupId 群组Id
     * @param userId 用户Id
     * @param homeId 家访Id
     * @param listener 监听器
     */
    public void loadQuestionnaireAnswerDetail(String classId, String groupId, String userId, String homeId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(4366);
        // The cache key adds the request id's string form to classId, userId and homeId. Only
        // homeId and groupId reach the server.
        request.setData(buildCacheKey(classId, userId, homeId, String.valueOf(4366)));
        proxy.enqueue(praxisServer.getQuestionnaireAnswerDetail(homeId, groupId), getContext(), request, this, listener);
    }

    /**
     * 读取用户错题。
     *
     * @param listener 监听器
     * */
    public void loadUserMistakeAnswer(int userId, String subjectId, Response.ResponseListener listener){
        Request request = new Request();
        request.setRequestId(4382);
        // The int userId is attached as boxed data and also passed to the server call. Id 4382 has
        // no onResponse case.
        request.setData(userId);
        proxy.enqueue(praxisServer.getUserMistakeAnswer(userId, subjectId), getContext(), request, this, listener);
    }

    /**
     * 读取错题列表。
     *
     * @param categoryId 分类Id
     * @param listener 监听器 */
    public Call<PraxisListResp> loadMistakeAnswerList(Integer currentPage, String categoryId, Response.ResponseListener listener){
        // Id 4372 is also used by loadMistakeAnswerQuiz. Neither has an onResponse case, so
        // sharing the id has no effect inside this manager.
        Request request = new Request();
        request.setRequestId(4372);
        Map<String, String> queries = new HashMap<>();
        // Both filters are optional. A null currentPage or an empty categoryId is simply left out
        // of the query.
        if (!StringUtils.isEmpty(categoryId))
            queries.put("categoryId", categoryId);
        if (currentPage != null)
            queries.put("currentPage", String.valueOf(currentPage));

        // The Call is created first so the same object can be both enqueued and returned. A caller
        // can keep it, for example to cancel the pending request.
        Call<PraxisListResp> t = praxisServer.getMistakeAnswerList(queries);
        proxy.enqueue(t, getContext(), request, this, listener);
        return t;
    }

    /**
     * 读取错题分类。
     *
     * @param listener 监听器 */
    public void loadMistakeAnswerCategories(Response.ResponseListener listener){
        // Takes no arguments and attaches no data. Id 4373 has no local handling in onResponse.
        Request request = new Request();
        request.setRequestId(4373);
        proxy.enqueue(praxisServer.getMistakeAnswerCategory(), getContext(), request, this, listener);
    }


    /**
     * 读取错题分组。
     *
     * @param listener 监听器 */
    public void loadMistakeAnswerGroups(Response.ResponseListener listener) {
        // Id 4380 has no onResponse case. The result reaches only the listener path.
        Request request = new Request();
        request.setRequestId(4380);
        proxy.enqueue(praxisServer.getMistakeAnswerGroups(), getContext(), request, this, listener);
    }

    /**
     * 按分组读取错题。
     *
     * @param subjectId 科目Id
     * @param listener 监听器
     * */
    public void loadMistakeAnswerByGroup(int subjectId, String mGroupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(4381);
        // subjectId is boxed into the request data. Both it and mGroupId are passed to
        // getMistakeAnswerByGroup.
        request.setData(subjectId);
        proxy.enqueue(praxisServer.getMistakeAnswerByGroup(subjectId, mGroupId), getContext(), request, this, listener);
    }

    /**
     * Reads one home visit answer. The cache key joins homeVisitId, userId and questionnaireId,
     * while only questionnaireId reaches the server. Id 4377 has no onResponse case.
     */
    public void loadHomeVisitAnswerInfo(String homeVisitId, String questionnaireId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(4377);
        request.setData(buildCacheKey(homeVisitId, userId, questionnaireId));
        proxy.enqueue(praxisServer.getHomeVisitAnswerInfo(questionnaireId), getContext(), request, this, listener);
    }

    /**
     * 读取错题测验。
     *
     * @param quizId 测验Id
     * @param listener 监听器
     */
    public void loadMistakeAnswerQuiz(String quizId, Response.ResponseListener listener) {
        Request request = new Request();
        // Shares id 4372 with loadMistakeAnswerList and attaches no data.
        request.setRequestId(4372);

        proxy.enqueue(praxisServer.getMistakeAnswerQuiz(quizId), getContext(), request, this, listener);
    }


    /**
     * 提交错题答案。
     *
     * @param quizAnswers 答案
     * @param listener 监听器
     */
    public void submitMistakeAnswer(PraxisRequest quizAnswers, Response.ResponseListener listener) {
        Request request = new Request();
        // Id 4374 has no onResponse case, and the answers object is sent as the request body
        // unchanged.
        request.setRequestId(4374);

        proxy.enqueue(praxisServer.submitMistakeAnswer(quizAnswers), getContext(), request, this, listener);
    }

    /**
     * 问卷回答数据提交
     *
     * @param answer 答案
     */
    public void submitCheckQuestions(Question.AnswerUser answer, Response.ResponseListener listener) {
        // The single answer is wrapped in a new one-element AnswerList, because the server call
        // takes a list.
        Question.AnswerList answerList = new Question.AnswerList();
        answerList.answers = new ArrayList<>();
        answerList.answers.add(answer);
        Request request = new Request();
        request.setRequestId(4375);
        proxy.enqueue(praxisServer.sumitCheckQuestions(answerList), getContext(), request, this, listener);
    }

    /**
     * Every branch casts both the request data and the response data to the types set by the
     * method that used that request id. Reusing an id with other data would throw
     * ClassCastException here.
     */
    @Override
    public void onResponse(Response response) {
        // The original Request comes back with the response. This is how the id and the
        // PraxisParams set at send time become available again.
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // 4352 and 4360 both return a PraxisListResp whose questions are saved locally.
            case 4352:
            case 4360: {
                PraxisListResp praxisListResp = (PraxisListResp) response.getData();
                //不是正确的数据不用处理
                if (praxisListResp == null || praxisListResp.getCode() != 1) {
                    break;
                }
                // The questions are copied into a new list so savePraxisList works on its own
                // ArrayList. A null list skips saving.
                List<Question> datas = praxisListResp.getQuestions() == null ? null : new ArrayList<Question>(praxisListResp.getQuestions());
                if (datas == null || datas.isEmpty()) {
                    break;
                }
                PraxisParams praxisParams = (PraxisParams) request.getData();
                if (praxisParams == null) {
                    break;
                }
                String userId = praxisParams.getUserId();
                // categoryId goes into the courseId column and classId into the className column
                // of each saved row.
                String categoryId = praxisParams.getCategoryId();
                String classId = praxisParams.getClassId();
                // The content provider batch runs inside this callback, on whichever thread
                // delivers the response.
                savePraxisList(getContext(), datas, userId, categoryId, classId);
                break;
            }
            // The enabled flag is checked before the response, so a disabled request is never cast
            // or cached.
            case 4369: {
                PraxisParams praxisParams = (PraxisParams) request.getData();
                if (!praxisParams.isEnabled()) {
                    break;
                }
                PraxisReport studentPraxisInfoResp = (PraxisReport) response.getData();
                if (studentPraxisInfoResp == null || studentPraxisInfoResp.getCode() != 1) {
                    break;
                }
                String userId = praxisParams.getUserId();
                String answerId = praxisParams.getAnswerId();
                // For user "7", type "2" and answer "5", this produces praxis_fileu_7t_2q_5.
                String cacheFileName = buildPraxisFileName(userId, praxisParams.getTypeId(), null, null, answerId, null, null, null, null, null, null);
                Utility.saveObjectToCache(getContext(), userId, cacheFileName, studentPraxisInfoResp);
                break;
            }
            // Uses categoryId, not typeId, in the t_ slot, matching what
            // loadFillPraxisAnswerDetail stored.
            case 4364: {
                PraxisParams praxisParams = (PraxisParams) request.getData();
                if (!praxisParams.isEnabled()) {
                    break;
                }
                MemberList praxisAnswerDetailResp = (MemberList) response.getData();
                if (praxisAnswerDetailResp == null || praxisAnswerDetailResp.getCode() != 1) {
                    break;
                }
                String userId = praxisParams.getUserId();
                String questionId = praxisParams.getPraxisId();
                String answerId = praxisParams.getAnswerId();
                // The exercise and answer ids go into the p_ and o_ slots, not m_ and q_.
                String cacheFileName = buildPraxisFileName(userId, praxisParams.getCategoryId(), null, null, null, null, null, null, questionId, answerId, null);
                Utility.saveObjectToCache(getContext(), userId, cacheFileName, praxisAnswerDetailResp);
                break;
            }
            // Both ids cache a BaseResp2. Of the methods in this class, only the two
            // loadPraxisInfo overloads send 4355.
            case 4355:
            case 4362: {
                PraxisParams praxisParams = (PraxisParams) request.getData();
                if (!praxisParams.isEnabled()) {
                    break;
                }
                BaseResp2 praxisResp = (BaseResp2) response.getData();
                //不是正确的数据不用处理
                if (praxisResp == null || praxisResp.getCode() != 1) {
                    break;
                }
                String userId = praxisParams.getUserId();
                String praxisId = praxisParams.getPraxisId();
                // loadPraxisInfo never sets answerId, so for 4355 the q_ segment is always left
                // out.
                String cacheFileName = buildPraxisFileName(userId, praxisParams.getTypeId(), null, praxisId, praxisParams.getAnswerId(), null, null, null, null, null, null);
                Utility.saveObjectToCache(getContext(), userId, cacheFileName, praxisResp);
                break;
            }
            // 4361 caches a PraxisResp2 under typeId and praxisId only. That is the same name a
            // 4355 response produces for the same user, type and exercise when answerId is null.
            case 4361: {
                PraxisParams praxisParams = (PraxisParams) request.getData();
                if (!praxisParams.isEnabled()) {
                    break;
                }
                PraxisResp2 praxisResp = (PraxisResp2) response.getData();
                //不是正确的数据不用处理
                if (praxisResp == null || praxisResp.getCode() != 1) {
                    break;
                }
                String userId = praxisParams.getUserId();
                String praxisId = praxisParams.getPraxisId();
                String cacheFileName = buildPraxisFileName(userId, praxisParams.getTypeId(), null,
                        praxisId, null, null, null, null, null, null, null);
                Utility.saveObjectToCache(getContext(), userId, cacheFileName, praxisResp);
                break;
            }
            // Ranking reports are cached only when enabled and when the server code is 1.
            case 4354: {
                PraxisParams praxisParams = (PraxisParams) request.getData();
                if (!praxisParams.isEnabled()) {
                    break;
                }
                PraxisReport praxisReport = (PraxisReport) response.getData();
                //不是正确的数据不用处理
                if (praxisReport == null || praxisReport.getCode() != 1) {
                    break;
                }
                String userId = praxisParams.getUserId();
                String typeId = praxisParams.getTypeId();
                String groupId = praxisParams.getGroupId();
                // The group id adds a g_ segment, so ranking files for different groups of the
                // same exercise stay apart.
                String cacheFileName = buildPraxisFileName(userId, typeId, groupId, praxisParams.getPraxisId(), null, null, null, null, null, null, null);
                Utility.saveObjectToCache(getContext(), userId, cacheFileName, praxisReport);
                break;
            }
            // Runs after a homework submission succeeds and marks the original message as read by
            // this submitter.
            case 4383: {
                BaseResp2 submitResp = (BaseResp2) response.getData();
                //判断消息是否发送成功
                if (submitResp == null || submitResp.getCode() != 1) {
                    break;
                }
                GroupMessage msg = (GroupMessage) request.getData();
                // The stored read count is raised by one from the value the GroupMessage held when
                // it was submitted. The read flag is set to the enabled constant.
                int readCount = msg.getReadCount() + 1;
                int readStatus = Constants.EnableState.enabled;
                String groupNumber = msg.getGroupNumber();
                String msgId = msg.getMsgId();
                String userId = msg.getFromUserId();
                Uri groupUri = MessageManager.buildGroupUri(groupNumber);

                // An empty remark is left as is. Otherwise it is parsed, and the praise entry
                // matching the child user is flagged.
                String remark = msg.getRemark();
                if (!StringUtils.isEmpty(remark)) {
                    Message.AppraiseInfo userRemark = Message.AppraiseInfo.fromJson(remark);
                    if (userRemark != null && Utility.isCollectionNotEmpty(userRemark.getPraises())) {
                        // Only the first praise whose id equals childUserId gets extension "1".
                        // With praise ids 3 and 8 and child "8", only the second is flagged.
                        for (PraiseInfo pi : userRemark.getPraises()) {
                            // Praise entries with a null id are skipped because their id string
                            // stays null.
                            String id = pi.getId() != null ? String.valueOf(pi.getId()) : null;
                            if (!StringUtils.isEmpty(id) && StringUtils.equals(id, msg.getChildUserId())) {
                                pi.setExtension("1");
                                break;
                            }
                        }
                        // The remark is re-serialized whenever it parsed and had praises, even if
                        // no entry matched.
                        remark = userRemark.toJson();
                    }
                }

                // 更新是否已读状态
                final boolean groupUpdated = Message2.updateReadStatus(getContext(), groupUri, msgId, userId, readCount, readStatus, remark);
                final boolean approvalUpdated = Message2.updateReadStatus(getContext(), ContentUris2.ApprovalUri.CONTENT_URI, msgId, userId, readCount, readStatus, remark);
                if (groupUpdated || approvalUpdated) {
                    // Only the single-message URI is notified here, unlike the 4353 branch, which
                    // notifies the whole group URI.
                    Uri groupMessageUri = MessageManager.buildSingleUri(groupNumber, msgId);
                    MessageManager.notifyUriChange(getContext(), groupMessageUri);
                }

                break;
            }
            // Handles the answer to submitPraxis, whose response is a MessageListResp.
            case 4353: {
                MessageListResp homeWorkSubmitResp = (MessageListResp) response.getData();
                //判断消息是否发送成功
                if (homeWorkSubmitResp == null || homeWorkSubmitResp.getCode() != 1) {
                    break;
                }

                // The success broadcast goes out before any local rows are touched. It is sent
                // whatever the enabled flag or the number of returned messages.
                Intent intent = new Intent("cn.soldalix.school.action.PRAXIS_SUBMIT_SUCCESS");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                PraxisParams praxisParams = (PraxisParams) request.getData();
                String userId = praxisParams.getUserId();
                String groupNumber = praxisParams.getGroupId();
                String msgId = null;
                Message msg = null;
                // A message id is only taken when the server returns exactly one message. With
                // zero or several messages, msg stays null and only the enabled branch below can
                // change rows.
                if (homeWorkSubmitResp.getMessages() != null && homeWorkSubmitResp.getMessages().size() == 1) {
                    msg = homeWorkSubmitResp.getMessages().get(0);
                    // A null element in the list leaves msgId null, so both single-row updates
                    // below are skipped.
                    msgId = msg != null ? String.valueOf(msg.getId()) : null;
                }
                final MessageManager manager = MessageManager.getInstance(getContext());
                boolean groupUpdated;
                // With enabled set, every returned message is passed to buildMessageQuery for the
                // group, member-topic, reply and member URIs. The outcome counts as an update only
                // when the returned Toggle is enabled.
                if (praxisParams.isEnabled()) {
                    List<Message> listMsg = homeWorkSubmitResp.getMessages();
                    Uri groupUri = MessageManager.buildGroupUri(groupNumber);
                    Uri memberTopicUri = MessageManager.getMemberTopicUri(groupNumber);
                    Uri replyUri = MessageManager.getReplyUri(groupNumber);
                    Uri memberUri = MessageManager.getMemberUri(groupNumber);
                    MessageManager.Toggle toggle = manager.buildMessageQuery(listMsg, userId,
                            groupUri, null, memberTopicUri, replyUri, memberUri, false, false, true, false, null);
                    groupUpdated = toggle != null && toggle.isEnabled();
                }else{
                    // Without enabled, only the single returned message's read count, read flag
                    // and remark, as the server sent them, are written to the group table.
                    groupUpdated = false;
                    if (msg != null && StringUtils.isNotEmpty(msgId)) {
                        Uri groupUri = MessageManager.buildGroupUri(groupNumber);
                        groupUpdated = Message2.updateReadStatus(getContext(), groupUri, msgId, userId,
                                msg.getReadCount(), msg.getReaded(), msg.getRemark());
                    }
                }
                //设置已读状态
                boolean approvalUpdated = false;
                // The approval table update runs whenever a single message came back, independent
                // of the enabled flag.
                if (msg != null && StringUtils.isNotEmpty(msgId)) {
                    approvalUpdated = Message2.updateReadStatus(getContext(), ContentUris2.ApprovalUri.CONTENT_URI, msgId, userId,
                            msg.getReadCount(), msg.getReaded(), msg.getRemark());
                }

                // If neither table changed, no notification is sent and no attachments are
                // fetched.
                if (!groupUpdated && !approvalUpdated) {
                    break;
                }

                Uri msgUri = MessageManager.buildGroupUri(groupNumber);
                // Notifies the whole group URI. The following call then fetches attachments for
                // every message in the response.
                MessageManager.notifyUriChange(getContext(), msgUri);

                //更新附件
                manager.fetchMessageAttachments(groupNumber, homeWorkSubmitResp.getMessages());

                break;
            }
            // The broadcast is sent only when the server code is 1. A failed correction produces
            // no local signal.
            case 4357: {
                BaseResp2 correctResp = (BaseResp2) response.getData();
                if (correctResp != null && correctResp.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.school.action.PRAXIS_CORRECT");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
                break;
            }
            // Unlike most branches, the response code is checked before the enabled flag. Both
            // must pass before anything is cached.
            case 4363: {
                UserListResp praxisResp = (UserListResp) response.getData();
                //不是正确的数据不用处理
                if (praxisResp == null || praxisResp.getCode() != 1) {
                    break;
                }
                PraxisParams praxisParams = (PraxisParams) request.getData();
                if (!praxisParams.isEnabled()) {
                    break;
                }
                String userId = praxisParams.getUserId();
                String questionId = praxisParams.getPraxisId();
                String answerId = praxisParams.getAnswerId();
                // The exercise and answer ids use the p_ and o_ slots, the same layout as the 4364
                // branch.
                String cacheFileName = buildPraxisFileName(userId, praxisParams.getTypeId(), null, null, null,
                        null, null, null, questionId, answerId, null);
                Utility.saveObjectToCache(getContext(), userId, cacheFileName, praxisResp);
                break;
            }
            // The summary is cached only when enabled, keyed by type, subject and category.
            case 4359: {
                PraxisParams praxisParams = (PraxisParams) request.getData();
                if (!praxisParams.isEnabled()) {
                    break;
                }
                CategoryResp categoryResp = (CategoryResp) response.getData();
                //不是正确的数据不用处理
                if (categoryResp == null || categoryResp.getCode() != 1) {
                    break;
                }
                String userId = praxisParams.getUserId();
                String subjectId = praxisParams.getSubjectId();
                String categoryId = praxisParams.getCategoryId();
                // For user "7", type "3", subject "4" and category "11", this produces
                // praxis_fileu_7t_3s_4v_11.
                String cacheFileName = buildPraxisFileName(userId, praxisParams.getTypeId(), null, null, null,
                        null, subjectId, categoryId, null, null, null);
                Utility.saveObjectToCache(getContext(), userId, cacheFileName, categoryResp);
                break;
            }
            // Every other id, such as 4356, 4358, 4367 or 4372, gets no local handling in this
            // manager.
            default:
                break;
        }
    }

    /**
     * 构建练习题缓存文件名，由非空参数依次加上各自前缀拼接而成。
     * 
     * @param userId 用户Id
     * @param classId 第二段(t_)
     * @param groupId 组Id
     * @param praxisId 练习题Id
     * @param answerId 回答Id
     *
     * @return 对应参数的缓存文件名称。
     */
    public static String buildPraxisFileName(final String userId, final String classId,
                                             final String groupId, final String praxisId,
                                             final String answerId, final String typeId,
                                             final String subjectId, final String categoryId,
                                             final String originalPraxisId, final String originalAnswerId,
                                             final String objectId) {
        // Segments are appended in a fixed order, each with its own prefix and no separator. Empty
        // or null values are dropped. All-null input gives just praxis_file, and ("7", "2", null,
        // "90", "5", null…) gives praxis_fileu_7t_2m_90q_5. A writer and a reader reach the same
        // file only if they pass the same values in the same slots.
        StringBuilder builder = new StringBuilder();
        builder.append("praxis_file");
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_");
            builder.append(userId);
        }
        if (!StringUtils.isEmpty(classId)) {
            builder.append("t_");
            builder.append(classId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            builder.append("g_");
            builder.append(groupId);
        }
        if (!StringUtils.isEmpty(praxisId)) {
            builder.append("m_");
            builder.append(praxisId);
        }
        if (!StringUtils.isEmpty(answerId)) {
            builder.append("q_");
            builder.append(answerId);
        }
        if (!StringUtils.isEmpty(typeId)) {
            builder.append("c_");
            builder.append(typeId);
        }
        if (!StringUtils.isEmpty(subjectId)) {
            builder.append("s_");
            builder.append(subjectId);
        }
        if (!StringUtils.isEmpty(categoryId)) {
            builder.append("v_");
            builder.append(categoryId);
        }
        if (!StringUtils.isEmpty(originalPraxisId)) {
            builder.append("p_");
            builder.append(originalPraxisId);
        }
        if (!StringUtils.isEmpty(originalAnswerId)) {
            builder.append("o_");
            builder.append(originalAnswerId);
        }
        if (!StringUtils.isEmpty(objectId)) {
            builder.append("mt_");
            builder.append(objectId);
        }

        // The name is returned as built, with no escaping, so an id that itself contains a prefix
        // such as m_ becomes part of the name text.
        return builder.toString();

    }
}
