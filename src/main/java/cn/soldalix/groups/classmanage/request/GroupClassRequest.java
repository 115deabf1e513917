/*
 * Sends class and school management calls through a Retrofit service and handles the successful
 * results. Most request methods build a Request holding a numeric id and the data needed later,
 * then hand the Retrofit Call to proxy with this object and the caller's listener. onResponse
 * switches on that id, and only acts when the response code is 1. Ids 2049, 2053, 2055, 2056 and
 * 2059 save group data through GroupManager under a static lock and may send a local broadcast.
 * The other handled ids write the response to the cache under a key from the static key helpers,
 * so those helpers and the handlers must build keys the same way.
 */
package cn.soldalix.groups.classmanage.request;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.e.request.invite.AddPersonsRequest;
import cn.soldalix.groups.e.request.invite.ClassMembersRequest;
import cn.soldalix.groups.e.request.invite.ClassUser;
import cn.soldalix.groups.e.request.invite.SchoolUser;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.BaseManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.api.ClassManagerServer;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp;
import cn.soldalix.groups.logic.transport.data.ItemStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;

/**
 * 班级接口
 */
public class GroupClassRequest extends BaseManager  implements Response.ResponseListener  {

    /**
     * Static, so one lock is shared by every instance of this class. It keeps saveGroupInfo calls
     * from different responses from overlapping when they run through this class.
     */
    private static final ReentrantLock requestLock = new ReentrantLock();
    private ClassManagerServer classManagerServer;
    public GroupClassRequest(Context context) {
        super(context);
        // Every request method below gets its Call objects from this service.
        classManagerServer = createServer(ClassManagerServer.class);
    }

    /**
     * 以"-"连接三段内容生成缓存key
     *
     * @return 缓存key
     */
    public static String formatTripleKey(String gFramentType, String startTime, String endTime) {
        // Joins the three parts in order, for example ("u1", "c2", "f") gives "u1-c2-f". A null
        // part is written as "null" by String.format, so it still makes a key.
        return String.format("%1$s-%2$s-%3$s", gFramentType, startTime, endTime);
    }

    //查看班级学生列表
    public static String homeworkStudentKey(String ownerId, String classId) {
        // Read with the 2064 branch, for example ("u1", "c9") gives "homework_student_u1_c9".
        return String.format("homework_student_%s_%s", ownerId, classId);
    }
    /**
     * The 2061 branch passes the StudentRef userId as studentId and its schoolId as groupNumber.
     */
    public static String modelCollegeKey(String studentId ,String groupNumber){
        return String.format("model_college_%1$s_%2$s", studentId ,groupNumber);

    }

    /**
     * The 2063 branch passes the StudentRef ownerId and schoolId, for example
     * "user_teacher_class_group_u1_s3".
     */
    public static String userTeacherClassGroupKey(String ownerId, String groupNumber) {
        return String.format("user_teacher_class_group_%s_%s", ownerId, groupNumber);
    }

    /**
     * Receives responses for every request enqueued here, because each method passes this as the
     * internal listener. A branch only acts when the data is non-null and its code is 1.
     */
    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        // Ids sent by this class with no case here (2052, 2057, 2069, 2070, 2071, 2072) fall to
        // default, so this method does nothing for them.
        switch (request.getRequestId()) {
            case 2049:
            case 2053:
            case 2055:
            case 2056:
            case 2059:{
                // Each of these ids must deliver a GroupResp, or this cast fails.
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    boolean changed = false;
                    Intent intent = null;
                    // For create and join (2049, 2053) an ADD_GROUP intent is always sent on
                    // success. The group_id extra is only added when the first group has status
                    // "1" and a non-null id. Otherwise the intent goes out with no extra.
                    if (request.getRequestId() == 2049 ||
                            request.getRequestId() == 2053) {
                        List<GroupInfo> list = resp.getGroups();
                        intent = new Intent("cn.soldalix.school.action.ADD_GROUP");
                        if (list != null && !list.isEmpty()) {
                            GroupInfo info = list.get(0);
                            if ("1".equals(info.getStatus()) && info.getId() != null) {
                                intent.putExtra("group_id", String.valueOf(info.getId()));
                            }
                        }
                    }

                    // Edit person info sends EDIT_PERSON_INFO with no extras. Ids 2056 and 2059
                    // leave intent null, so they send no broadcast.
                    if (request.getRequestId() == 2055) {
                        intent = new Intent("cn.soldalix.school.action.EDIT_PERSON_INFO");
                    }

                    // The relations are rewritten before the save below, so the stored data
                    // carries the copied class id.
                    if (2056 == request.getRequestId()) {
                        List<GroupRelationInfo> relations = resp.getRelations();
                        if (relations != null && !relations.isEmpty()) {
                            GroupRelationInfo relation = relations.get(0);
                            String classId = relation.getClassId();
                            // 类型为 "3" 时，其余成员沿用第一条记录的班级ID
                            if ("3".equals(relation.getUserType()) && relations.size() > 1) {
                                // Example: relations [A(class 7, type "3"), B(class 5)] leave B
                                // with class 7. Only the first record's userType is checked.
                                for (int i = 1, size = relations.size(); i < size; i++) {
                                    relations.get(i).setClassId(classId);
                                }
                            }
                        }
                    }

                    // The broadcast goes out before the group data is saved.
                    if (intent != null) {
                        sendLocalBroadcast(getContext(), intent);
                    }
                    // groupId is whatever the sender stored as request data. For 2055 it is read
                    // from ModifyUserInfoData. For the others it is a String: the hasInvite value
                    // for 2049, the classId for 2053, and the ownerId for 2056.
                    String groupId;
                    String groupType = null;
                    if (request.getRequestId() == 2055) {
                        ModifyUserInfoData modifyUserInfoData = (ModifyUserInfoData) request.getData();
                        groupId = modifyUserInfoData.getGroupId();
                        groupType = modifyUserInfoData.getGroupType();
                    } else {
                        groupId = (String) request.getData();
                    }
                    // Only 2055 sets groupType, so every other id gives 0. For 2055, "16" gives 1
                    // and any other value gives 0.
                    int isDisabled = "16".equals(groupType) ? 1 : 0;
                    try {
                        // Held for the whole save, so responses handled on different threads save
                        // one at a time through this class.
                        requestLock.lock();
                        changed = GroupManager.saveGroupInfo(getContext(), resp, groupId, false, false, isDisabled);
                    } finally {
                        requestLock.unlock();
                    }

                    // Listeners are told about the change only when saveGroupInfo reports that
                    // something changed.
                    if (changed) {
                        GroupManager.notifyGroupChanged(getContext(), resp);
                    }
                }
                break;
            }
            // Member lists from queryClassMembers are cached per user. The local names do not
            // match their contents: classId holds the ClassUser userId and groupNumber holds the
            // filter. The key is formatTripleKey(userId, classId, filter), which is the same as
            // getCacheKey. For example, user "u1", class "c2" and filter "f" are stored under
            // owner "u1" with key "u1-c2-f".
            case 2054: {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> relations = resp.getRelations();
                    if (relations == null || relations.isEmpty()) {
                        // An empty or missing relation list is not cached, so any entry already
                        // stored under that key stays. Return and break have the same effect here,
                        // because nothing follows the switch.
                        return;
                    }
                    ClassUser classUser = (ClassUser) request.getData();
                    String groupNumber = classUser.getType();
                    String classId = classUser.getUserId();
                    String key = formatTripleKey(classId, classUser.getClassId(), groupNumber);
                    Utility.saveObjectToCache(getContext(), classId, key, resp);
                } else {
                    return;
                }
                break;
            }
            // From queryClassGroupList: schoolId and gs_id come from the SchoolUser, and the
            // userId sent to the server is not used here. The relation is saved through
            // GroupManager and is not cached.
            case 2060:{
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1){
                    SchoolUser schoolUser = (SchoolUser) request.getData();
                    String classId = schoolUser.getSchoolId();
                    String groupNumber = schoolUser.getSchoolGroupId();
                    GroupManager.saveGroupRelation(getContext(), null, resp, classId, false, false, 0, null, null, groupNumber, null);
                }else {
                    return;
                }

                break;
            }
            case 2061:{
                // From queryMedalCollege, whose StudentRef ownerId holds the groupId. For example,
                // groupId "g", sgs "s" and ownerId "o" are cached under owner "g" with key
                // "model_college_o_s".
                BaseResp2 resp = (ItemStatisticsResp) response.getData();
                if(resp != null && resp.getCode() == 1){
                    ItemStatisticsResp.StudentRef studentRef = (ItemStatisticsResp.StudentRef) request.getData();
                    String gid = studentRef.getOwnerId();
                    String gns = studentRef.getSchoolId();
                    String key = modelCollegeKey(studentRef.getUserId(),gns);
                    Utility.saveObjectToCache(getContext(), gid, key, resp);
                }else {
                    return;
                }

                break;
            }
            case 2062:{
                // From queryTeacherClassGroup, where ownerId is the userId and userId is the eid.
                // For example, user "u", eid "e" and school "s" give "teacher_class_group_u_e_s"
                // under owner "u".
                BaseResp2 resp = (IntegralRankResp) response.getData();
                if(resp != null && resp.getCode() == 1){
                    ItemStatisticsResp.StudentRef studentRef = (ItemStatisticsResp.StudentRef) request.getData();
                    String gid = studentRef.getOwnerId();
                    String gns = studentRef.getSchoolId();
                    String key = teacherClassGroupKey(gid,studentRef.getUserId(), gns);
                    Utility.saveObjectToCache(getContext(), gid, key, resp);
                }else {
                    return;
                }
                break;
            }
            case 2063:{
                // From queryUserTeacherClassGroup, cached under the user id with the key from
                // userTeacherClassGroupKey.
                BaseResp2 resp = (GroupResp) response.getData();
                if(resp != null && resp.getCode() == 1){
                    ItemStatisticsResp.StudentRef studentRef = (ItemStatisticsResp.StudentRef) request.getData();
                    String gid = studentRef.getOwnerId();
                    String gns = studentRef.getSchoolId();
                    String key = userTeacherClassGroupKey(gid, gns);
                    Utility.saveObjectToCache(getContext(), gid, key, resp);
                }else {
                    return;
                }
                break;
            }
            case 2064:{
                // From queryHomeworkStudents, cached under the owner id with the key
                // homework_student_{owner}_{class}.
                BaseResp2 groupResp = (GroupResp) response.getData();
                if(groupResp != null && groupResp.getCode() == 1){
                    ClassUser classUser = (ClassUser) request.getData();
                    String userId = classUser.getUserId();
                    String classId = classUser.getClassId();
                    String key = homeworkStudentKey(userId ,classId);
                    Utility.saveObjectToCache(getContext(), userId, key, groupResp);
                }else {
                    return;
                }
                break;
            }
            case 2066:{
                // From queryGraduateClasses, where the SchoolUser schoolId holds gs_id. The ts
                // sent to the server is not part of the key, so calls with different ts values
                // share one cache entry.
                BaseResp2 groupResp = (GroupResp) response.getData();
                if(groupResp != null && groupResp.getCode() == 1){
                    SchoolUser schoolUser = (SchoolUser) request.getData();
                    String ownerId = schoolUser.getOwnerId();
                    String gs_id = schoolUser.getSchoolId();
                    String key = graduateClassKey(ownerId,gs_id);
                    Utility.saveObjectToCache(getContext(), ownerId, key, groupResp);
                }else {
                    return;
                }
                break;
            }
            case 2068:{
                // Same as 2066, with the year added to the key. The ts is again left out of the
                // key.
                BaseResp2 groupResp = (GroupResp) response.getData();
                if(groupResp != null && groupResp.getCode() == 1){
                    SchoolUser schoolUser = (SchoolUser) request.getData();
                    String ownerId = schoolUser.getOwnerId();
                    String gs_id = schoolUser.getSchoolId();
                    String year = schoolUser.getYear();
                    String key = graduateClassYearKey(ownerId,gs_id,year);
                    Utility.saveObjectToCache(getContext(), ownerId, key, groupResp);
                }else {
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Written by the 2066 branch, for example "get_graduate_class_o1_g2".
     */
    public static String graduateClassKey(String ownerId, String gsId) {
        return String.format("get_graduate_class_%s_%s", ownerId, gsId);
    }

    /**
     * Written by the 2068 branch, for example ("o1", "g2", "2020") gives
     * "get_graduate_class_year_o1_g2_2020".
     */
    public static String graduateClassYearKey(String ownerId, String gsId, String year) {
        return String.format("get_graduate_class_year_%s_%s_%s", ownerId, gsId, year);
    }

    /**
     * Written by the 2062 branch. The argument order is owner, then user, then school.
     */
    public static String teacherClassGroupKey(String ownerId, String userId, String schoolId) {
        return String.format("teacher_class_group_%s_%s_%s", ownerId, userId, schoolId);
    }

    /**
     * Carries groupId and groupType from modifyPersonInfo to the 2055 branch of onResponse. It is
     * an inner (non-static) class, so it can only be created through an instance of the outer
     * class.
     */
    public class ModifyUserInfoData {
        private String groupType;
        private String groupId;

        public String getGroupType() {
            return groupType;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * 获取校区列表
     *
     * @param schoolId      学校ID
     * @param listener 请求结果监听器
     * @return {@link Call} 可以用于取消
     */
    public Call<GroupResp> queryCampus(String schoolId, Response.ResponseListener listener) {
        // Id 2052 has no case in onResponse, so the result only reaches the caller's listener
        // through proxy. The returned Call can be used to cancel the request.
        Request request = new Request();
        request.setRequestId(2052);
        request.setData(schoolId);

        Call<GroupResp> call = classManagerServer.queryCampusBySchoolId(schoolId);
        proxy.enqueue(call, getContext(), request, this, listener);
        return call;
    }

    /**
     * 添加人员
     *
     * @param persons    人员列表
     * @param friendId      用户id
     * @param listener 请求结果监听器
     */
    public void addPersons(ArrayList<UserProfile> persons, String friendId,Response.ResponseListener listener) {
        // Id 2057 is not handled in onResponse. The friendId is stored but not used by this class.
        Request request = new Request();
        request.setRequestId(2057);
        request.setData(friendId);

        AddPersonsRequest structureRequest = new AddPersonsRequest();
        structureRequest.setPersons(persons);
        proxy.enqueue(classManagerServer.addPersons(structureRequest), getContext(), request, this, listener);
    }
    /**
     * 加入班级
     *
     * @param persons   UserProfile列表
     * @param classId        班级Id
     * @param listener  请求结果监听器
     */
    public void joinClass(ArrayList<UserProfile> persons, String classId, Response.ResponseListener listener) {
        // On success, the 2053 branch uses this classId as the groupId when saving, and sends
        // ADD_GROUP.
        Request request = new Request();
        request.setRequestId(2053);
        request.setData(classId);

        ClassMembersRequest structureRequest = new ClassMembersRequest();
        structureRequest.setPersons(persons);
        proxy.enqueue(classManagerServer.joinClass(structureRequest), getContext(), request, this, listener);
    }

    /**
     * 编辑用户详情
     *
     * @param persons  UserProfile列表
     * @param groupType       组类型
     * @param groupId         组ID
     * @param listener 请求结果监听器
     */
    public void modifyPersonInfo(ArrayList<UserProfile> persons, String groupType, String groupId, Response.ResponseListener listener) {
        // The 2055 branch casts the request data to ModifyUserInfoData, so the data must be set to
        // that type.
        Request request = new Request();
        request.setRequestId(2055);

        ModifyUserInfoData modifyUserInfoData = new ModifyUserInfoData();
        modifyUserInfoData.setGroupType(groupType);
        modifyUserInfoData.setGroupId(groupId);
        request.setData(modifyUserInfoData);

        ClassMembersRequest structureRequest = new ClassMembersRequest();
        structureRequest.setPersons(persons);
        proxy.enqueue(classManagerServer.modifyUserInfos(structureRequest), getContext(), request, this, listener);
    }
    /**
     * 查看班级所在班群id
     *
     * @param classId        班级Id
     * @param listener  请求结果监听器
     */
    public void queryGroupBySchoolGroup(String classId, Response.ResponseListener listener) {
        // No request data is set, and id 2072 is not handled in onResponse.
        Request request = new Request();
        request.setRequestId(2072);

        proxy.enqueue(classManagerServer.queryGroupBySchoolGroupId(classId), getContext(), request, this, listener);
    }

    /**
     * 查询用户详情
     *
     * @param ownerId  用户id
     * @param classId         班级id
     * @param type          查询包含字段
     * @param listener  请求结果监听器
     */
    public void queryUserInfo(String ownerId, String classId, String type, Response.ResponseListener listener) {
        // The ownerId stored here becomes the groupId argument of saveGroupInfo in the 2056
        // branch. The server is queried by classId and type.
        Request request = new Request();
        request.setRequestId(2056);
        request.setData(ownerId);

        proxy.enqueue(classManagerServer.queryUserInfo(classId, type), getContext(), request, this, listener);
    }
    /**
     * 查询班级内勋章墙基础接口
     *
     * @param groupId      班级标识
     * @param gns          学校分组ID
     * @param ownerId      用户id
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param timeType     时间类型
     * @param listener     请求结果监听器
     */
    public void queryNewMedalCollege(String groupId, String gns, String ownerId, String startTime, String endTime,String timeType,Response.ResponseListener listener){
        // Fills StudentRef the same way as queryMedalCollege, but id 2070 has no case in
        // onResponse, so the result is not cached.
        Request request = new Request();
        request.setRequestId(2070);

        ItemStatisticsResp.StudentRef data = new ItemStatisticsResp.StudentRef();
        data.setOwnerId(groupId);
        data.setSchoolId(gns);
        data.setUserId(ownerId);
        request.setData(data);

        // Only non-empty values are sent. Unlike queryMedalCollege, ownerId is sent as a userId
        // query value instead of a separate argument.
        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endTime", endTime);
        }
        if (!StringUtils.isEmpty(timeType)) {
            params.put("timeType", timeType);
        }
        if (StringUtils.isNotEmpty(ownerId)) {
            params.put("userId", ownerId);
        }
        proxy.enqueue(classManagerServer.getNewMedalCollege(gns,params), getContext(), request, this, listener);
    }

    /**
     * 查询学校班级列表
     *
     * @param ownerId 用户id
     * @param sc_Id 班级Id 或者 学校分组Id
     * @param listener 请求结果监听器
     */
    public void querySchoolClassList(String ownerId, String sc_Id,Response.ResponseListener listener){
        // No request data is set, and id 2071 is not handled in onResponse.
        Request request = new Request();
        request.setRequestId(2071);

        proxy.enqueue(classManagerServer.getSchoolClassList(ownerId ,sc_Id), getContext(), request, this, listener);
    }
    /**
     * 创建班级
     *
     * @param persons UserProfile列表
     * @param hasInvite 邀请码ID
     * @param listener 请求结果监听器
     */
    public void addClass(ArrayList<UserProfile> persons, String hasInvite, Response.ResponseListener listener) {
        // Uses id 2049, so a successful result sends ADD_GROUP and saves the group under the
        // hasInvite value.
        modifyClass(2049, persons, hasInvite, listener);
    }
    /**
     * 提交班级信息
     *
     * @param requestId 请求的id
     * @param persons UserProfile列表
     * @param hasInvite 邀请码ID
     * @param listener 请求结果监听器
     */
    public void modifyClass(int requestId, ArrayList<UserProfile> persons, String hasInvite, Response.ResponseListener listener) {
        // The caller picks the id that onResponse will switch on. The hasInvite string becomes the
        // request data that the group branches read as groupId.
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(hasInvite);

        ClassMembersRequest structureRequest = new ClassMembersRequest();
        structureRequest.setPersons(persons);
        proxy.enqueue(classManagerServer.modifyClass(structureRequest), getContext(), request, this, listener);
    }

    /** The cache key of a class member list (request 2054): user, class and filter. */
    public static String getCacheKey(String userId, String classId, String filter) {
        // Must stay in step with the 2054 branch, which builds the same key from the ClassUser
        // userId, classId and type.
        return formatTripleKey(userId, classId, filter);
    }

    /** The members of a class by type (request 2054), cached under {@link #getCacheKey}. */
    public void queryMembers(String classId, String filter, String v, long perPage, String userId,
                             Response.ResponseListener listener) {
        // Passes its arguments through unchanged.
        queryClassMembers(classId, filter, v, perPage, userId, listener);
    }

    /**
     * 按类型查询班级成员
     *
     * @param classId  班级ID
     * @param filter 过滤器
     * @param v 成员类型
     * @param perPage 时间戳
     * @param userId 用户id
     * @param listener 请求结果监听器
     */
    public void queryClassMembers(String classId, String filter, String v, long perPage, String userId, Response.ResponseListener listener) {
        // The filter is only stored in the ClassUser type, for the cache key. The server gets the
        // classId, the ts and, only when non-empty, the type v.
        Request request = new Request();
        request.setRequestId(2054);

        ClassUser data = new ClassUser();
        data.setClassId(classId);
        data.setType(filter);
        data.setUserId(userId);
        request.setData(data);

        Map<String, String> params = new HashMap<String, String>();
        params.put("ts", String.valueOf(perPage));
        if(!StringUtils.isEmpty(v)) {
            params.put("type", v);
        }
        proxy.enqueue(classManagerServer.queryClassMembersByType(classId, params), getContext(), request, this, listener);
    }

    /**
     * 获取我的班级
     *
     * @param userId  用户ID
     * @param schoolId  学校ID
     * @param listener 请求结果监听器
     */
    public void queryUserTeacherClassGroup(String userId, String schoolId,Response.ResponseListener listener){
        // The 2063 branch reads userId and schoolId back from this StudentRef to build the cache
        // key.
        Request request = new Request();
        request.setRequestId(2063);
        ItemStatisticsResp.StudentRef data = new ItemStatisticsResp.StudentRef();
        data.setOwnerId(userId);
        data.setSchoolId(schoolId);
        request.setData(data);
        proxy.enqueue(classManagerServer.getUserTeacherClassGroup(schoolId), getContext(), request, this, listener);

    }

    /**
     * 返回班级列表
     *
     * @param schoolId  学校ID
     * @param userId  用户ID
     * @param gs_id  学校分组ID
     * @param listener 请求结果监听器
     */
    public void queryClassGroupList(String schoolId, String userId, String gs_id,Response.ResponseListener listener){
        // Only userId is sent to the server. schoolId and gs_id are kept for the 2060 branch.
        Request request = new Request();
        SchoolUser schoolUser = new SchoolUser();
        schoolUser.setSchoolId(schoolId);
        schoolUser.setSchoolGroupId(gs_id);
        request.setRequestId(2060);
        request.setData(schoolUser);

        proxy.enqueue(classManagerServer.getClassGroupList(userId), getContext(), request, this, listener);
    }

    /**
     * 查询老师对应的班级
     *
     * @param userId  用户ID
     * @param eid  家长id
     * @param schoolId  学校ID
     * @param listener 请求结果监听器
     */
    public void queryTeacherClassGroup(String userId, String eid, String schoolId, Response.ResponseListener listener) {
        // The eid goes into the StudentRef userId, so it becomes the middle part of the 2062 cache
        // key.
        Request request = new Request();
        request.setRequestId(2062);

        ItemStatisticsResp.StudentRef data = new ItemStatisticsResp.StudentRef();
        data.setOwnerId(userId);
        data.setSchoolId(schoolId);
        data.setUserId(eid);
        request.setData(data);

        proxy.enqueue(classManagerServer.getTeacherClassGroup(schoolId, eid), getContext(), request, this, listener);
    }
    /**
     * 查询班级内勋章墙基础接口
     *
     * @param groupId      班级标识
     * @param sgs          学校分组ID
     * @param ownerId      用户id
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param listener     请求结果监听器
     */
    public void queryMedalCollege(String groupId, String sgs, String ownerId, String startTime, String endTime,String timeType,Response.ResponseListener listener){
        // The groupId stored as ownerId becomes the cache owner in the 2061 branch. The ownerId
        // becomes the studentId part of the key.
        Request request = new Request();
        request.setRequestId(2061);

        ItemStatisticsResp.StudentRef data = new ItemStatisticsResp.StudentRef();
        data.setOwnerId(groupId);
        data.setSchoolId(sgs);
        data.setUserId(ownerId);
        request.setData(data);

        Map<String, String> params = new HashMap<String, String>();
        if (!StringUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }
        if (!StringUtils.isEmpty(endTime)) {
            params.put("endTime", endTime);
        }
        if (!StringUtils.isEmpty(timeType)) {
            params.put("timeType", timeType);
        }
        proxy.enqueue(classManagerServer.getMedalCollege(sgs, ownerId,params), getContext(), request, this, listener);
    }
    /**
     * 查询作业学生列表
     *
     * @param ownerId  用户ID
     * @param classId  班级ID
     * @param listener 请求结果监听器
     */
    public void queryHomeworkStudents(String ownerId, String classId, Response.ResponseListener listener){
        // ClassUser keeps the owner and class for the 2064 cache key. Only classId is sent to the
        // server.
        Request request = new Request();
        request.setRequestId(2064);

        ClassUser data = new ClassUser();
        data.setClassId(classId);
        data.setUserId(ownerId);
        request.setData(data);

        proxy.enqueue(classManagerServer.getHomeWorkStudentList(classId), getContext(), request, this, listener);
    }
    /**
     * 返回学校毕业班级信息
     *
     * @param ownerId  用户ID
     * @param gs_id    学校分组id
     * @param ts       时间戳
     * @param listener 请求结果监听器
     */
    public void queryGraduateClasses(String ownerId,String gs_id,long ts,Response.ResponseListener listener){
        // gs_id is stored as schoolId, and it is also the value the 2066 branch uses in the key.
        Request request = new Request();
        request.setRequestId(2066);
        SchoolUser schoolUser = new SchoolUser();
        schoolUser.setSchoolId(gs_id);
        schoolUser.setOwnerId(ownerId);
        request.setData(schoolUser);

        proxy.enqueue(classManagerServer.getGraduateClassList(gs_id,ts), getContext(), request, this, listener);

    }
    /**
     * 返回学校毕业班级信息,包含年份
     *
     * @param ownerId  用户ID
     * @param gs_id    学校分组id
     * @param year 年份
     * @param ts       时间戳
     * @param listener 请求结果监听器
     */
    public void queryGraduateClassesByYear(String ownerId,String gs_id,String year,long ts ,Response.ResponseListener listener){
        // The year is both sent to the server and stored for the 2068 cache key.
        Request request = new Request();
        request.setRequestId(2068);
        SchoolUser schoolUser = new SchoolUser();
        schoolUser.setSchoolId(gs_id);
        schoolUser.setOwnerId(ownerId);
        schoolUser.setYear(year);
        request.setData(schoolUser);

        proxy.enqueue(classManagerServer.getGraduateClassByYearList(gs_id, year,ts), getContext(), request, this, listener);

    }

    /**
     * 添加群负责人
     *
     * @param data     请求参数
     * @param listener 请求结果监听器
     */
    public void addGroupLeader(GroupResp data, Response.ResponseListener listener) {
        // No request data is set, and id 2069 is not handled in onResponse.
        Request request = new Request();
        request.setRequestId(2069);
        proxy.enqueue(classManagerServer.addGroupLeader(data), getContext(), request, this, listener);

    }


    /**
     * Sends the intent only within the app, so only receivers registered with
     * LocalBroadcastManager get it.
     */
    private static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
