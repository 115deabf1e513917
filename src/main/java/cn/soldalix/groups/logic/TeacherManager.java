/*
 * Issues teacher requests to the server: archives, evaluations, leave approval rules and
 * approvers, duties, and teaching process and grade records. Each method builds a Request with a
 * fixed id, gets a Call from TeacherServer and queues it with the caller's listener. This manager
 * is also a ResponseListener and is passed to RequestExecutor, and its onResponse caches
 * successful replies for ids 9732, 11009, 11010 and 11018. Those four requests must first receive
 * a RequestParams from setRequestParams, because onResponse reads the cache id and key from it.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.support.annotation.NonNull;

import cn.soldalix.groups.logic.api.TeacherServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRuleInfo;
import cn.soldalix.groups.logic.transport.data.AppraisalResp;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData2;
import cn.soldalix.groups.logic.transport.data.StaffArchive;
import cn.soldalix.groups.logic.transport.data.TeacherLeaveResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.Utility;

import java.util.Map;

import retrofit2.Call;

/**
 * 教师信息接口实现类
 */
public class TeacherManager extends BaseManager implements Response.ResponseListener {

    private TeacherServer teacherServer;

    /**
     * 构造函数
     *
     * @param context Context object.
     */
    public TeacherManager(Context context) {
        super(context);
        // The server is created after super(context), so the base manager is ready when
        // createServer runs.
        teacherServer = createServer(TeacherServer.class);
    }

    /**
     * 教师档案评分项
     *
     * @param groupNumber 组ID
     */
    public Call<StaffArchive> loadEvaluationItems(String groupNumber, Response.ResponseListener listener) {

        Request request = new Request();
        request.setRequestId(11009);
        // This stores the group number and id 11009 as RequestParams, which onResponse later turns
        // into the cache key: group "G1" gives key "G1_11009" under cache id "G1".
        setRequestParams(request, groupNumber, 11009);

        Call<StaffArchive> call = teacherServer.getEvaluactionItems(groupNumber);
        enqueueCall(call, request, listener);

        // The queued Call is returned so the caller keeps a handle on it.
        return call;
    }

    /**
     * 加载历史记录
     *
     * @param groupNumber 组ID
     * @param id          被评价用户id
     * @param listener    请求监听
     */
    public void loadHistoryDetail(String groupNumber, String id, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(11014);
        // In this server call the user id comes before the group number.
        Call<StaffArchive> call = teacherServer.getHistoryDetail(id, groupNumber);
        enqueueCall(call, request, listener);
    }

    /**
     * 加载指标列表
     *
     * @param groupNumber 组ID
     * @param id          被评价用户id
     * @param listener    请求监听
     */
    public void loadTargetByUserId(String groupNumber, String id, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(11015);
        Call<QuestionnaireData2> call = teacherServer.getTargeByUserId(id, groupNumber);
        // This queues the call directly instead of through enqueueCall, but the arguments are the
        // same, so the effect matches.
        RequestExecutor.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 教师基本信息
     *
     * @param groupNumber 组ID
     */
    public Call<StaffArchive> loadTeacherBaseInfo(String groupNumber, Response.ResponseListener listener) {

        Request request = new Request();
        // Uses the same caching setup as loadEvaluationItems, keyed by the group number and 11010.
        setRequestParams(request, groupNumber, 11010);
        request.setRequestId(11010);
        Call<StaffArchive> call = teacherServer.getTeacherBaseInfo(groupNumber);
        enqueueCall(call, request, listener);
        return call;
    }

    /**
     * 老师请假审批规则列表
     *
     * @param groupNumber 组号
     * @param listener    响应监听
     */
    public void loadLeaveApproveRules(String groupNumber, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9741);

        // The rules reply is not cached, because 9741 is not among the ids onResponse handles.
        Call<StaffArchive> call = teacherServer.getTeacherLeaveApproveRules(groupNumber);
        enqueueCall(call, request, listener);
    }

    @Override
    public void onResponse(Response response) {
        // The request info carries the id and the data that were set when the request was built.
        Request request = response.getRequestInfo();
        int code = request.getRequestId();
        // Only these four ids are cached; every other reply passes through untouched.
        if (code == 9732
                || code == 11018
                || code == 11009
                || code == 11010) {
            // A null body or a code other than 1 skips caching, so a failed reply never overwrites
            // a stored copy.
            BaseResp2 data = (BaseResp2) response.getData();
            if (data != null && data.getCode() == 1) {
                // This assumes setRequestParams was called for the request; without it the data is
                // not a RequestParams, and the cast or the getText call fails.
                RequestParams object = (RequestParams) request.getData();
                String id = object.getText();
                // In every caller shown, count holds the request id itself, so type is 9732,
                // 11009, 11010 or 11018.
                Integer type = object.getCount();

                String fileKey;
                // The approver list uses the fixed key "teacher_file_9732" under the teacher name
                // as cache id. The other three join the id text with the request id, for example
                // "G1_11010".
                if (code == 9732) {
                    fileKey = teacherFileKey(type);
                } else {
                    fileKey = joinKeys(id, String.valueOf(type));
                }
                Utility.saveObjectToCache(getContext(), id, fileKey, data);
            }
        }

    }

    /**
     * 创建/修改档案
     *
     * @param archive  档案数据
     * @param listener 请求监听
     */
    public void updateResume(StaffArchive archive, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(11017);
        Call<StaffArchive> call = teacherServer.updateResume(archive);
        enqueueCall(call, request, listener);

    }

    /**
     * 档案详情
     *
     * @param id       档案id
     * @param listener 请求监听
     */
    public void loadResumeDetail(String id, Response.ResponseListener listener) {
        Request request = new Request();
        // Caches the archive detail under the archive id, so id "A7" gives the key "A7_11018".
        setRequestParams(request, id, 11018);
        request.setRequestId(11018);

        Call<StaffArchive> call = teacherServer.getResumefDetail(id);
        enqueueCall(call, request, listener);
    }

    /**
     * 教师评价列表
     *
     * @param groupNumber 组id
     * @param name        查询的关键字
     * @param listener    请求监听
     */
    public void loadAppraisalTeacher(String groupNumber, String name, Response.ResponseListener listener) {
        Request request = new Request();
        // The appraisal list is not cached; the name filter only goes to the server.
        request.setRequestId(11011);
        Call<AppraisalResp> call = teacherServer.getAppraisalTeacher(groupNumber, name);
        enqueueCall(call, request, listener);

    }

    /**
     * 查询请假审批人
     *
     * @param name        老师姓名
     * @param groupNumber 组id
     * @param listener    请求监听
     */
    public void loadLeaveApproveList(String name, String groupNumber, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9732);
        // The teacher name is used only as the cache id; the server call receives just the group
        // number.
        setRequestParams(request, name, 9732);
        Call<StaffArchive> call = teacherServer.getTeacherLeaveApproveList(groupNumber);
        enqueueCall(call, request, listener);
    }

    /**
     * 删除请假审批规则
     *
     * @param delTeacherLeaveApproveRule 要删除的数据
     * @param listener                   逻辑处理过程监听
     */
    public void deleteLeaveApproveRule(GroupRuleInfo delTeacherLeaveApproveRule, Response.ResponseListener listener) {

        Request request = new Request();
        // Deletion uses id 9742, and onResponse does not cache its reply.
        request.setRequestId(9742);

        Call<StaffArchive> call = teacherServer.delTeacherLeaveApproveRule(delTeacherLeaveApproveRule);
        enqueueCall(call, request, listener);
    }

    /**
     * 修改老师基本信息
     */
    public void modifyTeacher(StaffArchive t, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(11012);
        Call<StaffArchive> call = teacherServer.modify(t);
        enqueueCall(call, request, listener);
    }

    /**
     * 查询教研数量
     *
     * @param groupNumber 群号
     * @param listener    结果回调
     */
    public void loadResearchCount(String groupNumber, Response.ResponseListener listener) {
        Request request = new Request();
        final int requestId = 9746;
        request.setRequestId(requestId);
        Call<BaseResp2> call = teacherServer.getReserchCount(groupNumber);
        enqueueCall(call, request, listener);
    }

    /**
     * 将call 加入到队列
     *
     * @param call     The Retrofit Call object.
     * @param request  The Request object.
     * @param listener The ResponseListener which response will return.
     */
    public void enqueueCall(Call call,
                            Request request, Response.ResponseListener listener) {
        // Accepts a raw Call so any TeacherServer reply type can be queued here. Every method in
        // this class goes through it, except loadTargetByUserId.
        RequestExecutor.enqueue(call, getContext(), request, this, listener);
    }

    /**
     * 教师职责
     *
     * @param groupNumber 组ID
     * @param userId      用户Id
     */
    public void loadTeacherDuty(String groupNumber, Long userId, Response.ResponseListener listener) {

        Request request = new Request();
        request.setRequestId(11013);

        // A Call<?> can be passed because enqueueCall takes a raw Call.
        Call<?> call = teacherServer.getTeacherDuty(groupNumber, userId);
        enqueueCall(call, request, listener);
    }


    @NonNull
    public static String teacherFileKey(Integer type) {
        // Yields "teacher_file_" plus the type, so 9732 gives "teacher_file_9732". A null type
        // gives "teacher_file_null", since String.valueOf renders null as "null".
        return joinKeys("teacher_file", String.valueOf(type));
    }

    public static String joinKeys(String... keys) {
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            builder.append(key);
            // The separator is appended after every key, including the last one.
            builder.append("_");
        }
        // Removes the trailing separator: ("a", "b") builds "a_b_" and returns "a_b". With no keys
        // the builder is empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException. A null
        // key is appended as "null".
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public static class TeacherEntry {
        public String key;
        public String value;
        public String extra;
    }

    /**
     * Packs the cache id and key suffix into the Request's data, where onResponse reads them back.
     */
    public void setRequestParams(Request request, String text, Integer count) {
        RequestParams params = new RequestParams();
        params.setCount(count);
        params.setText(text);
        request.setData(params);
    }

    /**
     * A non-static inner class holding, for one request, the cache id (text) and the number used
     * as the cache key suffix (count).
     */
    private class RequestParams {
        String text;
        Integer count;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }
    }

    /**
     * 添加请假审批人
     *
     * @param teacherLeaveResp 请假人
     * @param listener         逻辑处理过程监听
     */
    public void addLeaveApprovePersons(@NonNull TeacherLeaveResp teacherLeaveResp, Response.ResponseListener listener) {
        Request request = new Request();
        // Adding approvers (9733), querying more approvers (9743) and adding a rule (9744) are not
        // cached by onResponse.
        request.setRequestId(9733);

        Call<StaffArchive> call = teacherServer.addTeacherLeaveApprovePersonList(teacherLeaveResp);
        enqueueCall(call, request, listener);
    }

    /**
     * 获取更多的请假审批人
     *
     * @param params   服务器需要的参数
     * @param listener 逻辑处理过程监听
     */
    public void queryLeaveApprovePersons(Map<String, String> params, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9743);

        Call<StaffArchive> call = teacherServer.queryTeacherLeaveApprovePersons(params);
        enqueueCall(call, request, listener);
    }

    /**
     * 添加请假审批人规则
     *
     * @param groupRuleInfo 人员列表
     * @param listener      逻辑处理过程监听
     */
    public void addApprovePerson(GroupRuleInfo groupRuleInfo, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(9744);

        Call<StaffArchive> call = teacherServer.addApprovePerson(groupRuleInfo);
        enqueueCall(call, request, listener);
    }

    /**
     * 获取教学过程档案
     *
     * @param params   参数
     * @param listener 响应监听
     * @param isProcss 是否是过程档案
     */
    public void loadTeachingTableDetail(Map<String, String> params, Response.ResponseListener listener, boolean isProcss) {

        Request request = new Request();
        // Both branches share id 10496, so a listener cannot tell a process reply from a grade
        // reply by id alone.
        request.setRequestId(10496);

        Call<StaffArchive> call;
        if (isProcss) {
            call = teacherServer.getTeachingProcessTableDetail(params);
        } else {
            call = teacherServer.getTeachingGradeTableDetail(params);
        }
        enqueueCall(call, request, listener);
    }

    /**
     * 获取教学过程档案历史记录
     *
     * @param targetId 查询的目标id
     * @param listener 请求监听
     * @param isProcss 是否是过程档案
     */
    public void loadTeachingHistory(String targetId, Response.ResponseListener listener, boolean isProcss) {
        Request request = new Request();
        // Likewise, 10497 covers both kinds of history.
        request.setRequestId(10497);

        Call<StaffArchive> call;
        if (isProcss) {
            call = teacherServer.getTeachingProcessHistory(targetId);
        } else {
            call = teacherServer.getTeachingGradeHistory(targetId);
        }
        enqueueCall(call, request, listener);
    }

    /** Who approves a teacher's leave in a group: the group's approval rules. */
    public void queryApprovalPerson(String groupNumber, Response.ResponseListener listener) {
        // This sends the same request as loadLeaveApproveRules, so the reply arrives with id 9741.
        loadLeaveApproveRules(groupNumber, listener);
    }
}
