/*
 * Sends group, member, school and app requests to the server through GroupServer calls and the
 * base class proxy, then writes successful replies to local storage in onResponse. Each request
 * carries a numeric id and some request data: a user id string, RequestData, GroupQueryParams,
 * IdsParams or a memo. onResponse reads that data back to choose where the reply goes. Group
 * lists, member relations, group apps, apps and metadata go into the content provider as one batch
 * built by saveGroupInfosFull and its save helpers, while member, school and count lists go to a
 * per-user file cache under a key from buildGroupFileKey. Some replies also send local broadcasts
 * or content change notifications, and static query helpers read the stored groups and apps back
 * for screens.
 */
package cn.soldalix.groups.logic;

import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.MGProvider;
import cn.soldalix.groups.logic.model.JsonTextHolder;
import cn.soldalix.groups.logic.model.PersonInfoParams;
import cn.soldalix.groups.logic.transport.data.AppInfo;
import cn.soldalix.groups.logic.transport.data.AppInfos;
import cn.soldalix.groups.logic.transport.data.CommonResp;
import cn.soldalix.groups.logic.transport.data.CourseGroupReq;
import cn.soldalix.groups.logic.transport.data.GraduateListResp;
import cn.soldalix.groups.logic.transport.data.GroupAppRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupApplyListResp;
import cn.soldalix.groups.logic.transport.data.GroupBaseInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupListData;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationRequest;
import cn.soldalix.groups.logic.transport.data.GroupRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MemberCountResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.PersonMemoInfo;
import cn.soldalix.groups.logic.transport.data.PersonMemoReq;
import cn.soldalix.groups.logic.transport.data.PersonMemoResp;
import cn.soldalix.groups.logic.transport.data.RelationMessage;
import cn.soldalix.groups.logic.transport.data.RemindSetting;
import cn.soldalix.groups.logic.transport.data.RemindSettingsResp;
import cn.soldalix.groups.logic.transport.data.SchoolBasicQuery;
import cn.soldalix.groups.logic.transport.data.SchoolBelongData;
import cn.soldalix.groups.logic.transport.data.SchoolInfo;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.data.SeatTableResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationList;
import cn.soldalix.groups.logic.transport.data.VisitorDataResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.tree.item.GroupItem;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;

/**
 * Each getInstance call builds a new manager, and every request passes this manager as well as the
 * caller's listener, so onResponse can store the reply. The static groupLock and personMemoLock
 * are therefore shared by all instances, and the static synchronized save methods lock on the
 * class, so writes from different instances do not interleave.
 */
public class GroupManager extends BaseManager implements Response.ResponseListener {

    /**
     * 群组列表锁
     */
    private final static ReentrantLock groupLock = new ReentrantLock();
    /**
     * Held around the two-table memo update of replies 271 and 273 so that concurrent memo replies
     * apply their batches one at a time.
     */
    private final static ReentrantLock personMemoLock = new ReentrantLock();
    /**
     * Retrofit service made once per manager by the base class createServer; every request method
     * below takes its Call from it.
     */
    private GroupServer groupServer;

    /**
     * 构造方法
     *
     * @param context        上下文引用
     */
    public GroupManager(Context context) {
        super(context);
        // Must run after super(context) so the base class is set up before a service is created
        // from it.
        groupServer = createServer(GroupServer.class);
    }

    /**
     * 构造缓存关键字
     * @param userId 用户id
     * @param type 类型
     * @param groupId 群组id
     * @param parentId 父id
     *
     * @return 缓存关键字
     */
    public static String buildGroupFileKey(String userId, String type, String groupId, String parentId) {
        // Each non-empty part is appended with its tag and no separator, in user, type, group,
        // parent order. For userId "7", type "a", groupId null and parentId "3" the key is
        // "group_file_u_7t_ap_3"; with every part empty the key is just "group_file_". onResponse
        // uses these keys for Utility.saveGroupFile, so readers of the cache must build the key
        // with the same four values.
        StringBuilder builder = new StringBuilder();

        builder.append("group_file_");
        
        if (!StringUtils.isEmpty(userId)) {
            builder.append("u_").append(userId);
        }
        
        if (!StringUtils.isEmpty(type)) {
            builder.append("t_").append(type);
        }
        
        if (!StringUtils.isEmpty(groupId)) {
            builder.append("g_").append(groupId);
        }
        
        if (!StringUtils.isEmpty(parentId)) {
            builder.append("p_").append(parentId);
        }

        return builder.toString();
    }

    /**
     * 用提供的上下文，获取一个群组管理类
     *
     * @param context 上下文
     * @return 群组管理类
     */
    public static GroupManager getInstance(Context context) {
        // Never returns a shared instance: a new manager is made each time, holding the
        // application context rather than the caller's context.
        return new GroupManager(context.getApplicationContext());
    }

    /**
     * 获取申请详情
     * @param applyId 申请id
     * @param listener 监听器
     */
    public void getApplyDetail(String applyId, Response.ResponseListener listener) {
        // Request 330 has no case in onResponse, so only the base handler and the caller's
        // listener see the reply; nothing is stored locally.
        Request request = new Request();
        request.setRequestId(330);
        proxy.enqueue(groupServer.getApplyDetail(applyId), getContext(), request, this, listener);
    }

    /**
     * 获取付费成员列表
     *
     * @param userId 用户id
     * @param groupId 群组id
     * @param listener 监听器
     */
    public void getPayUsers(String userId, String groupId, Response.ResponseListener listener) {
        // Request 382 falls to the default branch of onResponse, so the reply reaches only the
        // caller's listener and the base handler.
        Request request = new Request();
        request.setRequestId(382);
        Map<String, String> map = new HashMap<String, String>();
        // Empty ids are left out of the query map entirely rather than sent as empty values.
        if (!StringUtils.isEmpty(userId)) {
            map.put("userId", userId);
        }

        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }

        proxy.enqueue(groupServer.getPayUsers((map)), getContext(), request, this, listener);
    }

    /**
     * Returns the enqueued Call to the caller. The reply comes back as 306 and is written to the
     * file cache only when isValid is true, the code is 1 and the reply has relations or groups.
     */
    public Call<GroupResp> getGroupAccountList(String userId, String groupId, String type, boolean isValid,
                                             Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(306);

        // RequestData is what onResponse reads back to build the cache key, so userId, groupId,
        // type and valid must match what the reading screen uses for buildGroupFileKey.
        RequestData data = new RequestData();

        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);

        request.setData(data);

        Map<String, String> map = new HashMap<String, String>();
        // The isChat flag is always sent as the enabled state, so this call asks only for the
        // chat-enabled account list.
        map.put("isChat", String.valueOf(Constants.EnableState.enabled));
        Call<GroupResp> groupAccountList = groupServer.getGroupAccountList(groupId, map);
        proxy.enqueue(groupAccountList, getContext(), request, this, listener);
        return groupAccountList;
    }

    /**
     * 获取母账号归属列表（隶属学校）
     * @param groupId 群组id
     * @param listener 回调监听器
     */
    public void getSchoolBelongInfo(String groupId, Response.ResponseListener listener) {
        // Request 353 has no handling in onResponse; the null third argument means no request data
        // is recorded.
        enqueueRequest(groupServer.getSchoolBelongInfo(groupId), 353, null, listener);
    }

    /**
     * 家校打卡
     * @param userId   用户Id
     * @param studentId 学生id
     * @param groupId   学生所在班级id
     * @param listener 回调监听器
     */
    public void queryPunchcardChildren(String userId, String studentId, String groupId, Response.ResponseListener listener) {
        // groupId is passed as the third argument while the server call itself takes only userId
        // and studentId; request 372 is not handled in onResponse.
        enqueueRequest(groupServer.queryPunchcardChildren(userId, studentId), 372, groupId, listener);
    }

    /**
     * Reply 261 is handled in the file cache branch of onResponse, but valid is never set on this
     * RequestData, so it stays false and that branch returns before writing the cache.
     */
    public void queryUserRelation(String userId, String groupId, String type,
                                  Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(261);

        RequestData data = new RequestData();

        data.setUserId(userId);
        data.setGroupId(groupId);

        request.setData(data);

        // type goes into the query map only when non-empty and is not stored in RequestData, so
        // the cache key would carry no type segment.
        HashMap<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(type)) {
            map.put("type", type);
        }
        proxy.enqueue(groupServer.queryUserRelation(groupId, userId, map), getContext(), request, this, listener);
    }

    /**
     * 获取群组树
     *
     * @param userId 用户id
     * @param listener 回调监听器
     */
    public void getTreeGroups(String userId, Response.ResponseListener listener) {
        // Request 374 is not handled in onResponse; only the caller's listener gets the tree.
        Request request = new Request();
        request.setRequestId(374);
        proxy.enqueue(groupServer.getTreeGroups(userId), getContext(), request, this, listener);
    }

    /**
     * 加入群组
     *
     * @param userId      用户Id
     * @param groupNumber 群组号
     * @param listener 监听器
     */
    public void joinGroup(String userId, String groupNumber, Response.ResponseListener listener){
        // Reply 257 triggers the JOIN_GROUP local broadcast in onResponse; the request data is the
        // group number string, not a user id.
        Request request = new Request();
        request.setRequestId(257);
        request.setData(groupNumber);

        GroupRelationRequest data = new GroupRelationRequest();
        // A single relation with status "1" is sent; removeGroupRelations uses the same joinGroup
        // call with status "d" to remove relations.
        ArrayList<GroupRelationInfo> relations  = new ArrayList<GroupRelationInfo>(1);
        GroupRelationInfo r = new GroupRelationInfo();
        r.setUserId(userId);
        r.setGroupId(groupNumber);
        r.setStatus("1");
        relations.add(r);
        data.setRelations(relations);
        proxy.enqueue(groupServer.joinGroup(data),getContext(),request,this,listener);
    }

    public void queryDepotManages(String userId, String groupId, Response.ResponseListener listener) {
        // The third argument is a cache key combining userId, groupId and the request id 365, so
        // replies for different users and groups are kept apart.
        enqueueRequest(groupServer.queryDepotManages(groupId), 365,
                BaseManager.buildCacheKey(userId, groupId, String.valueOf(365)), listener);
    }

    /**
     * 查询微门户信息
     * @param personId
     * @param listener
     */
    public void queryMicroProtal(String personId, Response.ResponseListener listener) {
        // Request 1095 has no onResponse case; personId is sent as is and no request data is kept.
        enqueueRequest(groupServer.queryMicroProtal(personId), 1095, null, listener);
    }


    /**
     * 查询学校对应的群组
     * @param schoolId
     * @param listener
     */
    public void querySchoolGroupList(String schoolId, Response.ResponseListener listener) {
        // Request 379 is not stored locally; the reply only reaches the listener.
        enqueueRequest(groupServer.querySchoolGroupList(schoolId), 379, null, listener);
    }

    public void querySchoolList(String schoolId, Response.ResponseListener listener) {
        // Request 367 is not stored locally; getBelongSchools delegates here.
        enqueueRequest(groupServer.querySchoolList(schoolId), 367, null, listener);
    }

    /**
     * Request 345 has no onResponse case, so the RequestData set here is not read back by this
     * class.
     */
    public void queryUserRelation(String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(345);

        RequestData data = new RequestData();
        data.setUserId(userId);

        request.setData(data);
        proxy.enqueue(groupServer.queryUserRelation(userId), getContext(), request, this, listener);
    }

    /**
     * Dispatches every reply of this manager by request id. Each case first checks that the reply
     * is non-null with code 1, then reads the request data set by the matching request method, so
     * a case must cast to the same type its senders stored. Unknown ids fall to default and are
     * ignored here.
     */
    @Override
    public void onResponse(Response response) {
        // The base class sees every reply before any local storage happens.
        super.onResponse(response);
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();

        switch (requestId) {
            // Replies of addGroup (256, also from addCourseGroup and createGroup) and request 279
            // are merged into the default group table without clearing, under groupLock.
            case 256:
            case 279: {
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    return;
                }
                List<GroupInfo> groups = data.getGroups();
                // The senders of 256 and 279 store the user id string as request data.
                String userId = (String) requestInfo.getData();

                boolean b;
                try {
                    // saveGroupInfos is already synchronized on the class; groupLock additionally
                    // serialises against the 259 group branch, which holds it across its timestamp
                    // check and save.
                    groupLock.lock();
                    b = saveGroupInfos(getContext(), data, userId, false, false, 0);
                } finally {
                    groupLock.unlock();
                }
                // Change notifications go out only when the batch fully succeeded.
                if (b) {
                    notifyGroupChanged(getContext(), data);
                }

                // Only 256 announces the new group; 279 just saves.
                if (256 == requestId) {
                    Intent intent = new Intent("cn.soldalix.school.action.ADD_GROUP");
                    // Extras come from the first returned group and only when its status is "1"
                    // and it has an id; otherwise the ADD_GROUP broadcast is still sent, with no
                    // extras.
                    if (groups != null && !groups.isEmpty()) {
                        GroupInfo groupInfo = groups.get(0);
                        if ("1".equals(groupInfo.getStatus()) && groupInfo.getId() != null) {
                            String type = groupInfo.getType();
                            if (type != null) {
                                intent.putExtra("group_type", type);
                            }
                            intent.putExtra("group_id", String.valueOf(groupInfo.getId()));
                        }
                    }
                    sendLocalBroadcast(getContext(), intent);
                }
                return;
            }

            // Reply of the single joinGroup (257); nothing is saved, only the JOIN_GROUP
            // broadcast, carrying the first group's id when its status is "1".
            case 257: {
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<GroupInfo> groupInfos = data.getGroups();
                    Intent intent = new Intent("cn.soldalix.school.action.JOIN_GROUP");
                    if (groupInfos != null && !groupInfos.isEmpty()) {
                        GroupBaseInfo baseInfo = groupInfos.get(0);
                        if ("1".equals(baseInfo.getStatus()) && baseInfo.getId() != null) {
                            intent.putExtra("group_id", String.valueOf(baseInfo.getId()));
                        }
                    }
                    sendLocalBroadcast(getContext(), intent);
                }
                return;
            }

            // Reply of removeGroupRelations called with id 260; its request data is an IdsParams,
            // whose group number is put in the EXIT_GROUP broadcast.
            case 260: {
                CommonResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.school.action.EXIT_GROUP");
                    intent.putExtra("group_number", ((IdsParams) requestInfo.getData()).getGroupNumber());
                    sendLocalBroadcast(getContext(), intent);
                }
                return;
            }

            // 成员相关数据写入文件缓存
            case 261:
            // Every id in this list must be sent with RequestData as request data. The reply is
            // written to the file cache only when code is 1, valid is true and the reply has at
            // least one relation or group; an empty reply leaves any older cached file in place.
            case 264:
            case 267:
            case 276:
            case 277:
            case 282:
            case 283:
            case 289:
            case 295:
            case 306:
            case 316:
            case 319:
            case 323:
            case 326:
            case 337:
            case 364: {
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    RequestData reqData = (RequestData) requestInfo.getData();
                    // Screens pass isValid false when they do not want this reply cached.
                    if (!reqData.isValid()) {
                        return;
                    }
                    List<GroupRelationInfo> relations = data.getRelations();
                    if ((relations != null && !relations.isEmpty()) || (data.getGroups() != null && !data.getGroups().isEmpty())) {
                        String userId = reqData.getUserId();
                        String groupId = reqData.getGroupId();
                        String type = reqData.getType();
                        String applyId = reqData.getApplyId();
                        String schoolId = reqData.getSchoolId();
                        // The parent segment prefers applyId over schoolId: with applyId "12" and
                        // schoolId "3" the key ends in "p_12"; with no applyId it ends in "p_3".
                        String key = buildGroupFileKey(userId, type, groupId, !StringUtils.isEmpty(applyId) ? applyId : schoolId);
                        Utility.saveGroupFile(getContext(), userId, key, data);
                    }
                }
                return;
            }

            // 群组列表写入数据库
            case 259:
            // These replies update the group table in the provider. Request data is
            // GroupQueryParams for 259 and 320 and a user id string for the others, so new senders
            // of these ids must follow the same rule.
            case 263:
            case 265:
            case 285:
            case 291:
            case 307:
            case 320:
            case 2844:
            case 10498: {
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    return;
                }

                // Only the full group list (259) and 291 start by replacing all stored rows of
                // this data source.
                boolean isClear = requestId == 259 || requestId == 291;
                boolean force = true;
                String groupId;
                String userId;
                // For 259 a non-zero ts means an incremental fetch, so stored rows are kept,
                // unless the server sets forceClear to 1, which turns clearing back on. Its force
                // stays false.
                if (requestId == 259) {
                    GroupQueryParams params = (GroupQueryParams) requestInfo.getData();
                    userId = params.getUserId();
                    if (params.getTs() != 0L) {
                        isClear = false;
                    }
                    if (data.getForceClear() != null && data.getForceClear().equals(1)) {
                        FileLogger.info("GroupEvent", "force clear all");
                        isClear = true;
                    }
                    groupId = null;
                    force = false;
                } else if (requestId == 320) {
                    GroupQueryParams params = (GroupQueryParams) requestInfo.getData();
                    userId = params.getUserId();
                    groupId = params.getGroupId();
                    if (data.getForceClear() != null && data.getForceClear().equals(1)) {
                        FileLogger.info("GroupEvent", "force clear all");
                    } else {
                        force = false;
                    }
                } else {
                    userId = (String) requestInfo.getData();
                    groupId = null;
                    force = false;
                }
                // A visitor never clears stored groups, whatever the request or server asked.
                if (UserInfo.getInstance().visitor) {
                    isClear = false;
                }

                boolean b;
                try {
                    groupLock.lock();
                    // The staleness check runs inside the lock so the saved timestamp cannot
                    // change between the compare and the save.
                    if (259 == requestId) {
                        long localTs = ((GroupQueryParams) requestInfo.getData()).getTs();
                        Long serverTs = data.getTs();
                        // Only incremental replies are checked: with a saved ts of 500, a server
                        // ts of 400 is dropped, while 500 or more is saved. A full fetch (local ts
                        // 0) is always saved.
                        if (localTs != 0L && serverTs != null) {
                            long savedTs = UserPreferences.getQueryGroupListTs(getContext(), userId);
                            // 服务端数据早于本地记录时不保存
                            if (serverTs < savedTs) {
                                // Returning here still runs the finally block, so groupLock is
                                // released.
                                return;
                            }
                        }
                    }

                    // Default table is CONTENT_URI; 307 replies and 263 replies in school mode go
                    // to the extra group table instead.
                    Uri uri = ContentUris2.Groups.CONTENT_URI;
                    if (requestId == 307) {
                        uri = ContentUris2.Groups.EXTRA_URI;
                    } else if (requestId == 263 && UserPreferences.isSchoolMode(getContext(), UserInfo.getInstance().getUserId())) {
                        uri = ContentUris2.Groups.EXTRA_URI;
                    }
                    b = saveGroupInfosWithUri(getContext(), uri, data, userId, isClear, force, 0, groupId);
                    // The list timestamp is advanced only after the batch succeeded, so a failed
                    // save is fetched again from the old point next time.
                    if (b && 259 == requestId) {
                        Long ts = data.getTs();
                        if (ts != null) {
                            UserPreferences.setQueryGroupListTs(getContext(), userId, ts.longValue());
                        }
                    } else if (b && 320 == requestId) {
                        Long ts = data.getTs();
                        if (ts != null) {
                            GroupQueryParams params = (GroupQueryParams) requestInfo.getData();
                            String ownerId = params.getUserId();
                            UserPreferences.setGroupRelationTs(getContext(), ownerId, params.getGroupId(), ts.longValue());
                        }
                    }
                } finally {
                    groupLock.unlock();
                }
                // After a clearing save no per-group notification is sent; only incremental saves
                // notify each changed group id.
                if (b && !isClear) {
                    notifyGroupChanged(getContext(), data);
                }
                return;
            }

            // Reply of the school-info requests (266). The valid flag is checked before the reply
            // is read, and the key uses schoolId as parent; getSchoolInfoByGroupIdParentId stores
            // parentId there.
            case 266: {
                RequestData reqData = (RequestData) requestInfo.getData();
                if (!reqData.isValid()) {
                    return;
                }
                CommonResp data = (SchoolBelongData) response.getData();
                if (data != null && data.getCode() == 1) {
                    String userId = reqData.getUserId();
                    String groupId = reqData.getGroupId();
                    String schoolId = reqData.getSchoolId();
                    String type = reqData.getType();
                    Utility.saveGroupFile(getContext(), userId, buildGroupFileKey(userId, type, groupId, schoolId), data);
                }
                return;
            }

            // Saves under the current user from UserInfo rather than from request data, and only
            // when the reply has relations; no lock is taken and no change notification is sent.
            case 268: {
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    List<GroupRelationInfo> list = data.getRelations();
                    if (list != null && !list.isEmpty()) {
                        saveGroupInfos(getContext(), data, UserInfo.getInstance().getUserId(), false, false, 0);
                    }
                }
                return;
            }

            // Replies of setSchoolManager, joinGroup(data, userId), joinGroupRelation (269) and
            // joinGroup(relation, userId) (301): relations are merged into the provider for the
            // user stored as request data.
            case 269:
            case 301: {
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    String userId = (String) requestInfo.getData();
                    List<GroupRelationInfo> list = data.getRelations();
                    if (list != null && !list.isEmpty()) {
                        saveGroupInfos(getContext(), data, userId, false, false, 0);
                    }
                }
                return;
            }

            // School class and tree replies are cached only when they contain groups; the key has
            // no parent segment.
            case 270:
            case 293:
            case 300: {
                GroupResp data = (GroupResp) response.getData();
                RequestData reqData = (RequestData) requestInfo.getData();
                if (!reqData.isValid()) {
                    return;
                }

                if (data != null && data.getCode() == 1) {
                    List<GroupInfo> groups = data.getGroups();
                    if (groups != null && !groups.isEmpty()) {
                        String userId = reqData.getUserId();
                        String groupId = reqData.getGroupId();
                        String type = reqData.getType();
                        Utility.saveGroupFile(getContext(), userId, buildGroupFileKey(userId, type, groupId, null), data);
                    }
                }
                return;
            }

            // 修改备注名后同步本地人员数据
            case 271:
            // 271 is the reply to modifyPersonMemoName and carries its memo as request data; 273
            // is getPersonMemoName, whose memo comes from the reply and whose user id is the
            // request data.
            case 273: {
                CommonResp data = (CommonResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    return;
                }
                PersonMemoInfo memo;
                String userId;
                if (requestId == 273) {
                    memo = ((PersonMemoResp) data).getMemo();
                    userId = (String) requestInfo.getData();
                } else {
                    memo = (PersonMemoInfo) requestInfo.getData();
                    // A memo without a user id yields null here and the case stops below.
                    userId = memo.getUserId() != null ? String.valueOf(memo.getUserId()) : null;
                }
                // Nothing is written unless both the memo and its owner are known, and a non-empty
                // name with a person id is present.
                if (memo == null || userId == null) {
                    return;
                }
                Long personId = memo.getPersonId();
                String name = memo.getName();
                if (personId != null && !StringUtils.isEmpty(name)) {
                    String pid = String.valueOf(personId);
                    try {
                        personMemoLock.lock();
                        ContentResolver contentResolver = getContext().getContentResolver();
                        ContentValues values = new ContentValues(3);
                        values.put("personId", pid);
                        values.put("name", name);
                        values.put("userId", userId);
                        // Two updates run in one batch: the person row gets the new name, and a
                        // work-unit row whose id equals the person id gets the same name as
                        // wuName. Rows that do not exist are simply not matched; nothing is
                        // inserted.
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        operations.add(ContentProviderOperation.newUpdate(ContentUris2.Persons.CONTENT_URI)
                                .withValues(values)
                                .withSelection("personId=? AND userId=?", new String[]{pid, userId}).build());
                        // The same ContentValues is cleared and refilled for the second update.
                        values.clear();
                        values.put("wuName", name);
                        operations.add(ContentProviderOperation.newUpdate(ContentUris2.WorkUnits.CONTENT_URI)
                                .withValues(values)
                                .withSelection("wuId=? AND userId=?", new String[]{pid, userId}).build());
                        try {
                            // Failures are logged and swallowed; the caller's listener still gets
                            // the reply.
                            contentResolver.applyBatch("cn.soldalix.school", operations);
                        } catch (Exception e) {
                            FileLogger.errorWithThrowable("GroupManager", "save person memo info error", e);
                        } finally {
                            operations.clear();
                        }
                    } finally {
                        personMemoLock.unlock();
                    }
                }
                return;
            }

            // Reply of updateGroupSort (278): the server returns each group with its new sort
            // value, which is written to the matching local row by user and group number.
            case 278: {
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    return;
                }

                SystemClock.uptimeMillis();
                String userId = (String) requestInfo.getData();
                ContentValues values = new ContentValues();

                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                List<GroupInfo> groups = data.getGroups();
                // An empty group list leaves local sort values untouched.
                if (groups == null || groups.isEmpty()) {
                    return;
                }

                // One update per returned group; groups not stored locally match no row and are
                // skipped silently by the provider.
                for (GroupInfo g : groups) {
                    String[] params = new String[]{userId, g.getNumber()};
                    values.clear();
                    values.put("sort", g.getSort());

                    ContentProviderOperation op = ContentProviderOperation.newUpdate(ContentUris2.Groups.CONTENT_URI)
                            .withValues(values)
                            .withSelection("userId=? AND number=?", params).build();
                    operations.add(op);
                }
                if (operations.isEmpty()) {
                    return;
                }

                try {
                    SystemClock.uptimeMillis();
                    ContentProviderResult[] r = getContext().getContentResolver().applyBatch("cn.soldalix.school", operations);
                    // A batch counts as failed when any result is missing or
                    // MGProvider.isBatchSuccessful rejects it; failure is only logged.
                    if (r == null || r.length != operations.size() || !MGProvider.isBatchSuccessful(r)) {
                        FileLogger.warn("GroupManager", "groupDrop failed.");
                    }
                } catch (Exception e) {
                    FileLogger.errorWithThrowable("GroupManager", "groupDrop error.", e);
                } finally {
                    operations.clear();
                }
                return;
            }

            // Reply of editGroupApp (284): only display mode and sort of already stored group app
            // relations are updated; relations missing locally are not inserted.
            case 284: {
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    return;
                }
                List<GroupAppRelationInfo> apps = data.getGroupApps();
                if (apps == null || apps.isEmpty()) {
                    return;
                }
                String userId = (String) requestInfo.getData();
                if (StringUtils.isEmpty(userId)) {
                    return;
                }

                // Collects each id once, skipping null items, ids below 1 and status "d", for a
                // single lookup of which relation rows exist.
                ArrayList<String> idList = new ArrayList<String>();
                for (GroupAppRelationInfo app : apps) {
                    if (app == null) {
                        continue;
                    }
                    Long id = app.getId();
                    if (id != null && id >= 1L && !"d".equals(app.getStatus())) {
                        String _id = String.valueOf(id);
                        if (!idList.contains(_id)) {
                            idList.add(_id);
                        }
                    }
                }

                ArrayList<String> records = null;
                // With no usable id the lookup is skipped, records stays null and no update is
                // queued.
                if (!idList.isEmpty()) {
                    records = ContentQueries.GroupAppRecord.listRecordIds(getContext(), idList.toArray(new String[idList.size()]), userId);
                    idList.clear();
                }

                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                for (GroupAppRelationInfo app : apps) {
                    ContentValues values = new ContentValues();
                    String _id = String.valueOf(app.getId());
                    if (records != null && records.contains(_id)) {
                        // Only fields the server sent are written, so a null display mode or sort
                        // keeps the stored value.
                        if (app.getDisplayMode() != null) {
                            values.put("dm", app.getDisplayMode());
                        }
                        if (app.getSort() != null) {
                            values.put("sort", app.getSort());
                        }

                        operations.add(ContentProviderOperation.newUpdate(ContentUris2.GroupApps.CONTENT_URI)
                                .withValues(values)
                                .withSelection("aId=? AND userId=?",
                                        new String[]{_id, userId}).build());
                    }
                }

                // Failures are only logged; the caller still gets the reply.
                try {
                    ContentProviderResult[] r = getContext().getContentResolver().applyBatch("cn.soldalix.school", operations);
                    if (r == null || r.length != operations.size() || !MGProvider.isBatchSuccessful(r)) {
                        FileLogger.info("GroupManager", "save success");
                    }
                } catch (Exception e) {
                    FileLogger.errorWithThrowable("GroupManager", "save error.", e);
                } finally {
                    operations.clear();
                }
                return;
            }

            // Member count (286), apply list (294) and school app list (304) replies, each cached
            // whole under a key without parent segment when valid and code 1.
            case 286:
            case 294:
            case 304: {
                RequestData reqData = (RequestData) requestInfo.getData();
                if (!reqData.isValid()) {
                    return;
                }
                CommonResp data;
                // The reply class differs per id, so each is cast to its own type before the
                // shared code check.
                if (requestId == 286) {
                    data = (MemberCountResp) response.getData();
                } else if (requestId == 294) {
                    data = (GroupApplyListResp) response.getData();
                } else {
                    data = (GroupResp) response.getData();
                }
                if (data != null && data.getCode() == 1) {
                    String userId = reqData.getUserId();
                    String groupId = reqData.getGroupId();
                    String key = buildGroupFileKey(userId, reqData.getType(), groupId, null);
                    Utility.saveGroupFile(getContext(), userId, key, data);
                }
                return;
            }

            // Graduate list (297) is cached with schoolId as the parent segment when valid.
            case 297: {
                RequestData reqData = (RequestData) requestInfo.getData();
                if (!reqData.isValid()) {
                    return;
                }
                CommonResp data = (GraduateListResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    String type = reqData.getType();
                    String userId = reqData.getUserId();
                    String schoolId = reqData.getSchoolId();
                    String key = buildGroupFileKey(userId, type, reqData.getGroupId(), schoolId);
                    Utility.saveGroupFile(getContext(), userId, key, data);
                }
                return;
            }

            // The all-school list (299) is keyed only by user and type, so it is one cache entry
            // per user and type whatever isAdmin was.
            case 299: {
                RequestData reqData = (RequestData) requestInfo.getData();
                if (!reqData.isValid()) {
                    return;
                }
                CommonResp data = (SchoolBelongData) response.getData();
                if (data != null && data.getCode() == 1) {
                    String type = reqData.getType();
                    String userId = reqData.getUserId();
                    String key = buildGroupFileKey(userId, type, null, null);
                    Utility.saveGroupFile(getContext(), userId, key, data);
                }
                return;
            }

            // Reply of getForbidImData (302). The request data must be the user id; a 302 sent
            // without it, as approveSemiOpen does, stops here.
            case 302: {
                GroupResp data = (GroupResp) response.getData();
                if (data == null || data.getCode() != 1) {
                    return;
                }

                String userId = (String) requestInfo.getData();
                if (userId == null) {
                    return;
                }

                Context context = getContext();
                List<MetaData> metaDatas = data.getMetaDatas();
                List<MetaData> forbidMetaDatas = data.getForbidMetaDatas();
                // Forbidden metadata is appended to the normal list, adding to the response's own
                // list when one exists, so one save covers both.
                if (forbidMetaDatas != null && !forbidMetaDatas.isEmpty()) {
                    if (metaDatas == null) {
                        metaDatas = new ArrayList<MetaData>();
                    }
                    metaDatas.addAll(forbidMetaDatas);
                }

                SystemClock.uptimeMillis();
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                // Queued first, so the batch removes both forbid meta types for this user before
                // the new rows are inserted.
                operations.add(ContentProviderOperation.newDelete(ContentUris2.Meta.CONTENT_URI)
                        .withSelection("mT IN (?,?) AND userId=?",
                                new String[]{"m_is_forbid_im", "m_is_forbid_setting", userId}).build());
                // isClearHistory false means no existing-row lookup; every non-deleted item
                // becomes an insert, which is why the delete above comes first.
                saveMetaData(context, operations, userId, metaDatas, null, false, 0, null);

                try {
                    SystemClock.uptimeMillis();
                    ContentProviderResult[] r = context.getContentResolver().applyBatch("cn.soldalix.school", operations);
                    // The GET_FORBID_IM_DATA broadcast is sent only when every operation
                    // succeeded.
                    if (r != null && r.length == operations.size() && MGProvider.isBatchSuccessful(r)) {
                        Utility.sendBroadcast(context, new Intent("cn.soldalix.school.action.GET_FORBID_IM_DATA"));
                    } else {
                        FileLogger.warn("GroupManager", "saveForbidImData failed.");
                    }
                } catch (Exception e) {
                    FileLogger.errorWithThrowable("GroupManager", "saveForbidImData error.", e);
                } finally {
                    operations.clear();
                }
                return;
            }

            // Online app list (308) is cached with schoolId as parent and no group segment, when
            // valid.
            case 308: {
                CommonResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    RequestData reqData = (RequestData) response.getRequestInfo().getData();
                    if (!reqData.valid) {
                        return;
                    }
                    String schoolId = reqData.getSchoolId();
                    String userId = reqData.getUserId();
                    String key = buildGroupFileKey(userId, reqData.getType(), null, schoolId);
                    Utility.saveGroupFile(getContext(), userId, key, data);
                }
                return;
            }

            // App manager replies (309, 311) are cached without checking valid, and the key uses
            // queryType as its type segment.
            case 309:
            case 311: {
                CommonResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    RequestData reqData = (RequestData) response.getRequestInfo().getData();
                    String userId = reqData.getUserId();
                    String schoolId = reqData.getSchoolId();
                    String groupId = reqData.getGroupId();
                    String key = buildGroupFileKey(userId, reqData.getQueryType(), groupId, schoolId);
                    Utility.saveGroupFile(getContext(), userId, key, data);
                }
                return;
            }

            // School basic info (314), wait-to-auth list (315) and school members (377): returned
            // groups are saved to the extra group table under the current user, then the whole
            // reply is also cached in a file.
            case 314:
            case 315:
            case 377: {
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    RequestData reqData = (RequestData) requestInfo.getData();
                    if (!reqData.isValid()) {
                        return;
                    }
                    saveGroupInfosWithUri(getContext(), ContentUris2.Groups.EXTRA_URI, data,
                            UserInfo.getInstance().getUserId(), false, false, 0, null);
                    String userId = reqData.getUserId();
                    String groupId = reqData.getGroupId();
                    String type = reqData.getType();
                    String applyId = reqData.getApplyId();
                    String schoolId = reqData.getSchoolId();
                    String key = buildGroupFileKey(userId, type, groupId, !StringUtils.isEmpty(applyId) ? applyId : schoolId);
                    Utility.saveGroupFile(getContext(), userId, key, data);
                }
                return;
            }

            // Reply of getUserList (333) is always cached under the fixed type "get_user_list" for
            // the current user, with no valid check.
            case 333: {
                CommonResp data = (GroupRelationList) response.getData();
                if (data != null && data.getCode() == 1) {
                    RequestData reqData = (RequestData) response.getRequestInfo().getData();
                    String userId = reqData.getUserId();
                    String key = buildGroupFileKey(userId, "get_user_list", reqData.getGroupId(), null);
                    Utility.saveGroupFile(getContext(), userId, key, data);
                }
                return;
            }

            // Reply of getPhaseMembersList (378): member groups are copied into the groups field
            // so the shared save stores them in the extra group table.
            case 378: {
                GroupResp data = (GroupResp) response.getData();
                if (data != null && data.getCode() == 1
                        && data.getMemberGroups() != null && !data.getMemberGroups().isEmpty()) {
                    data.setGroups(data.getMemberGroups());
                    saveGroupInfosWithUri(getContext(), ContentUris2.Groups.EXTRA_URI, data,
                            UserInfo.getInstance().getUserId(), false, false, 0, null);
                }
                return;
            }

            // Reply of queryVisitorData (1088): visitor groups are wrapped in a new response and
            // saved for the user in its GroupQueryParams, then each saved group id is notified.
            case 1088: {
                VisitorDataResp data = (VisitorDataResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    GroupResp resp = new GroupResp();
                    resp.setGroups(data.groups);
                    GroupQueryParams params = (GroupQueryParams) requestInfo.getData();
                    if (saveGroupInfos(getContext(), resp, params.getUserId(), false, false, 0)) {
                        notifyGroupChanged(getContext(), resp);
                    }
                }
                return;
            }

            // Ids without a case are left to the base class and the caller's listener.
            default:
                return;
        }
    }

    /**
     * ts 0 and the user id are stored as params; onResponse case 1088 reads the user id back from
     * them.
     */
    public void queryVisitorData(String userId, Response.ResponseListener listener) {
        GroupQueryParams params = new GroupQueryParams();
        params.setTs(0L);
        params.setUserId(userId);
        enqueueRequest(groupServer.queryVisitorDatas(), 1088, params, listener);
    }

    public void queryWelcomeApp(String userId, Response.ResponseListener listener) {
        // Cache key built from userId and request id 368; request 368 has no onResponse case.
        enqueueRequest(groupServer.queryWelcomeApp(), 368, BaseManager.buildCacheKey(userId, String.valueOf(368)), listener);
    }

    public void getAllGroupsByParentId(String parentId, Response.ResponseListener listener) {
        // Request 343 is not stored locally.
        enqueueRequest(groupServer.getAllGroupsByParentId(parentId), 343, null, listener);
    }

    public void getPunchCardStudentList(String groupId, String date, Response.ResponseListener listener) {
        // Request 359 is not stored locally and no request data is kept.
        Request request = new Request();
        request.setRequestId(359);
        proxy.enqueue(groupServer.getPunchCardStudentList(groupId, date), getContext(), request, this, listener);
    }

    /**
     * The request data here is a cache key, not a RequestData; 341 has no onResponse case in this
     * class.
     */
    public void getSchoolClassList(String schoolId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(341);
        request.setData(BaseManager.buildCacheKey(userId, schoolId, String.valueOf(341)));
        proxy.enqueue(groupServer.getSchoolClassList(schoolId), getContext(), request, this, listener);
    }

    public void queryFormSchool(String userId, String schoolId, Response.ResponseListener listener) {
        // Request 383 is not stored locally.
        enqueueRequest(groupServer.queryFormSchool(schoolId, userId), 383, null, listener);
    }

    public void queryPublishGroups(String schoolId, String userId, Response.ResponseListener listener) {
        // Query map holds only schoolId; the cache key combines userId, schoolId and 349.
        Map<String, String> map = CollectionUtils.newMap(1);
        map.put("schoolId", schoolId);
        enqueueRequest(groupServer.queryPublishGroups(map), 349,
                BaseManager.buildCacheKey(userId, schoolId, String.valueOf(349)), listener);
    }

    /**
     * Reply 276 goes to the file cache branch, keyed by userId, type and groupId, when isValid is
     * true.
     */
    public void getUnActiveMember(String userId, String groupId, String type, boolean isValid,
                                  Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(276);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        proxy.enqueue(groupServer.getUnActiveMember(groupId), getContext(), request, this, listener);
    }

    public void getRemindSets(String userId, String groupId, String type, Response.ResponseListener listener) {
        // type is not used; only userId and groupId reach the server, and 351 is not handled
        // locally.
        enqueueRequest(groupServer.getRemindSets(userId, groupId), 351, null, listener);
    }

    public void getSchoolWaitToAuthList(String userId, String type, String schoolId, boolean isValid,
                                        Response.ResponseListener listener) {
        // Cache key combines userId, schoolId and type; isValid is not used.
        enqueueRequest(groupServer.getSchoolWaitToAuthList(schoolId), 356,
                BaseManager.buildCacheKey(userId, schoolId, type), listener);
    }

    public void applyBelongAuth(SchoolBelongData data, Response.ResponseListener listener) {
        // Request 355 is not stored locally.
        enqueueRequest(groupServer.applyBelongAuth(data), 355, null, listener);
    }

    public void getIncludingPeopleList(String groupId, String msgId, Response.ResponseListener listener) {
        // Request 312 is not stored locally.
        Request request = new Request();
        request.setRequestId(312);
        proxy.enqueue(groupServer.getIncludingPeopleList(groupId, msgId), getContext(), request, this, listener);
    }

    public void getSupervisorDetailByProject(String groupId, String userId, Response.ResponseListener listener) {
        // Shares request id 318 with getSupervisorDetail; neither is handled in onResponse.
        Request request = new Request();
        request.setRequestId(318);
        proxy.enqueue(groupServer.getSupervisorDetailByProject(groupId, userId), getContext(), request, this, listener);
    }

    public void getVScreenPublishSetting(String groupId, Response.ResponseListener listener) {
        // Request 363 is not stored locally.
        Request request = new Request();
        request.setRequestId(363);
        proxy.enqueue(groupServer.getVScreenPublishSetting(groupId), getContext(), request, this, listener);
    }

    /**
     * Replies with id 269, so relations in the reply are saved for userId, which is stored as
     * request data.
     */
    public void setSchoolManager(GroupRelationInfo info, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(269);
        GroupRelationRequest data = new GroupRelationRequest();
        ArrayList<GroupRelationInfo> relations = new ArrayList<GroupRelationInfo>();
        relations.add(info);
        data.setRelations(relations);
        request.setData(userId);
        proxy.enqueue(groupServer.setSchoolManager(data), getContext(), request, this, listener);
    }

    /**
     * Long.parseLong throws NumberFormatException for non-numeric personId or userId, before
     * anything is sent. The memo is both the request body and the request data, which onResponse
     * case 271 reads to update local names.
     */
    public void modifyPersonMemoName(String userId, String name, String personId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(271);
        PersonMemoReq req = new PersonMemoReq();
        PersonMemoInfo memo = new PersonMemoInfo();
        memo.setPersonId(Long.valueOf(Long.parseLong(personId)));
        memo.setUserId(Long.valueOf(Long.parseLong(userId)));
        memo.setName(name);
        request.setData(memo);
        req.setMemo(memo);
        proxy.enqueue(groupServer.modifyPersonMemoName(req), getContext(), request, this, listener);
    }

    /**
     * Reply 316 is cached with type equal to queryType and no parent segment when valid; queryType
     * goes to the server only when non-empty.
     */
    public void getGroupUserInfos(String userId, String queryType, String groupId, boolean isValid,
                                  Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(316);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(queryType);
        data.setValid(isValid);
        request.setData(data);
        HashMap<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(queryType)) {
            map.put("queryType", queryType);
        }
        proxy.enqueue(groupServer.getGroupUserInfos(groupId, map), getContext(), request, this, listener);
    }

    public void searchGroupUserByKeyword(String groupId, String keyword, int page, Response.ResponseListener listener) {
        // Request 362 is not stored locally.
        enqueueRequest(groupServer.searchGroupUserByKeyword(groupId, keyword, page), 362, null, listener);
    }

    public void getSelectSeatUserList(String groupId, Response.ResponseListener listener) {
        // Request 348 is not stored locally.
        Request request = new Request();
        request.setRequestId(348);
        proxy.enqueue(groupServer.getSelectSeatUserList(groupId), getContext(), request, this, listener);
    }

    /**
     * Reply 323 is cached with schoolId as parent. The userId query parameter is added only for
     * type "1160", and level is always "1".
     */
    public void getSchoolGroupList(String userId, String schoolId, String type, boolean isValid,
                                   Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(323);
        RequestData data = new RequestData();
        data.setType(type);
        data.setValid(isValid);
        data.setSchoolId(schoolId);
        data.setUserId(userId);
        request.setData(data);
        HashMap<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(schoolId)) {
            map.put("schoolId", schoolId);
        }
        if ("1160".equals(type)) {
            map.put("userId", userId);
        }
        map.put("level", "1");
        proxy.enqueue(groupServer.getSchoolGroupList(map), getContext(), request, this, listener);
    }

    /**
     * Returns the enqueued Call; reply 326 is cached with schoolId as parent when valid and
     * non-empty.
     */
    public Call<GroupResp> getSchoolStudentList(String userId, String type, String schoolId, boolean isValid,
                                                Response.ResponseListener listener) {
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setSchoolId(schoolId);
        data.setType(type);
        data.setValid(isValid);
        Request request = new Request();
        request.setRequestId(326);
        request.setData(data);
        Call<GroupResp> schoolStudentList = groupServer.getSchoolStudentList(userId, schoolId);
        proxy.enqueue(schoolStudentList, getContext(), request, this, listener);
        return schoolStudentList;
    }

    /**
     * Reply 315 saves returned groups to the extra group table, then caches the reply with
     * schoolId as parent.
     */
    public void getWaitAuthList(String userId, String type, String schoolId, boolean isValid,
                                Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(315);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setType(type);
        data.setValid(isValid);
        data.setSchoolId(schoolId);
        request.setData(data);
        proxy.enqueue(groupServer.getWaitAuthList(schoolId), getContext(), request, this, listener);
    }

    /**
     * Reply 364 is cached when valid; queryType is stored only when non-empty. If the service
     * returns a null Call nothing is sent and the listener is never called.
     */
    public void queryAllTeacher(String userId, String queryType, String groupId, String type, boolean isValid,
                                Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(364);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        if (!StringUtils.isEmpty(queryType)) {
            data.setQueryType(queryType);
        }
        request.setData(data);
        Call<GroupResp> call = groupServer.queryAllTeacher(groupId);
        if (call == null) {
            return;
        }
        proxy.enqueue(call, getContext(), request, this, listener);
    }

    public void getCommonRelationsByPersonId(String personId, Response.ResponseListener listener) {
        // Request 272 is not stored locally.
        Request request = new Request();
        request.setRequestId(272);
        proxy.enqueue(groupServer.getCommonRelationsByPersonId(personId), getContext(), request, this, listener);
    }

    /**
     * Reply 304 is cached as a whole, keyed by userId, type and groupId.
     */
    public void getSchoolAppList(String userId, String groupId, String type, boolean isValid,
                                 Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(304);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setType(type);
        data.setValid(isValid);
        data.setGroupId(groupId);
        request.setData(data);
        proxy.enqueue(groupServer.getSchoolAppList(groupId), getContext(), request, this, listener);
    }

    public void getStudentList(String groupId, Response.ResponseListener listener) {
        // Request 324 is not stored locally.
        Request request = new Request();
        request.setRequestId(324);
        proxy.enqueue(groupServer.getStudentList(groupId), getContext(), request, this, listener);
    }

    /**
     * Uses id 256, so a successful reply is saved and the ADD_GROUP broadcast is sent.
     */
    public void addGroup(GroupInfo info, String userId, Response.ResponseListener listener) {
        addGroup(256, info, userId, listener);
    }

    public void getSchoolPersonInfo(String userId, String schoolId, String personId, Response.ResponseListener listener) {
        // Request 287 keeps the user id as request data but has no onResponse case.
        Request request = new Request();
        request.setRequestId(287);
        request.setData(userId);
        proxy.enqueue(groupServer.getSchoolPersonInfo(schoolId, personId), getContext(), request, this, listener);
    }

    public void addSchool(SchoolInfo school, String userId, Response.ResponseListener listener) {
        // The school is sent wrapped in a GroupResp; request 373 is not stored locally.
        Request request = new Request();
        request.setRequestId(373);
        request.setData(userId);
        GroupResp resp = new GroupResp();
        resp.setSchool(school);
        proxy.enqueue(groupServer.addSchool(resp), getContext(), request, this, listener);
    }

    /**
     * Returns the enqueued Call; reply 264 is file cached when valid and non-empty. ts is sent to
     * the server only.
     */
    public Call<GroupResp> getGroupManagers(String userId, String groupId, String type, boolean isValid, long ts,
                                            Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(264);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        Call<GroupResp> groupManagers = groupServer.getGroupManagers(groupId, ts);
        proxy.enqueue(groupManagers, getContext(), request, this, listener);
        return groupManagers;
    }

    public void getPersonMemoName(String personId, String userId, Response.ResponseListener listener) {
        // Reply 273 reads the memo from the reply and this user id from request data, then updates
        // local names.
        Request request = new Request();
        request.setRequestId(273);
        request.setData(userId);
        proxy.enqueue(groupServer.getPersonMemoName(personId), getContext(), request, this, listener);
    }

    /**
     * Reply 377 saves groups to the extra table and caches the reply with schoolId as parent.
     */
    public void getSchoolMembersList(String userId, String type, String schoolId, boolean isValid,
                                     Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(377);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setType(type);
        data.setValid(isValid);
        data.setSchoolId(schoolId);
        request.setData(data);
        proxy.enqueue(groupServer.getSchoolMembersList(schoolId), getContext(), request, this, listener);
    }

    /**
     * Reply 314 saves groups to the extra table and caches the reply; the query is always the
     * default SchoolBasicQuery.
     */
    public void getSchoolBasicInfo(String userId, String type, String schoolId, boolean isValid,
                                   Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(314);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setType(type);
        data.setValid(isValid);
        data.setSchoolId(schoolId);
        request.setData(data);
        proxy.enqueue(groupServer.getSchoolBasicInfo(schoolId, SchoolBasicQuery.defaultQuery()), getContext(), request, this, listener);
    }

    /**
     * Reply 308 is cached with schoolId as parent when valid.
     */
    public void getOnlineAppList(String userId, String schoolId, String type, boolean isValid,
                                 Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(308);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setSchoolId(schoolId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        proxy.enqueue(groupServer.getOnlineAppList(schoolId), getContext(), request, this, listener);
    }

    /**
     * Reply 286 is a MemberCountResp, cached by userId, type and groupId.
     */
    public void getGroupMemberCount(String userId, String groupId, String type, boolean isValid,
                                    Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(286);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        proxy.enqueue(groupServer.getGroupMemberCount(groupId), getContext(), request, this, listener);
    }

    public void getTreeGroup(String groupId, String type, String userId, Response.ResponseListener listener) {
        // type goes to the server while userId is not used; 350 is not stored locally.
        enqueueRequest(groupServer.getTreeGroup(groupId, type), 350, null, listener);
    }

    /**
     * The user id must be the request data: case 302 returns when it is null. The reply replaces
     * this user's forbid metadata.
     */
    public void getForbidImData(String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(302);
        request.setData(userId);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("metaType", "m_is_forbid_im");
        proxy.enqueue(groupServer.getForbidImData(map), getContext(), request, this, listener);
    }

    /**
     * isAdmin is sent as the int value of the enabled or disabled state; reply 299 is cached per
     * user and type.
     */
    public void getAllSchoolList(String userId, boolean isAdmin, String type, boolean isValid,
                                 Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(299);
        RequestData data = new RequestData();
        data.setType(type);
        data.setValid(isValid);
        data.setUserId(userId);
        request.setData(data);
        Map<String, String> map = new HashMap<String, String>();
        map.put("isAdmin", String.valueOf((isAdmin ? Constants.EnableState.enabled : Constants.EnableState.disabled).intValue()));
        proxy.enqueue(groupServer.getAllSchoolList(map), getContext(), request, this, listener);
    }

    /**
     * Reply 266 is cached by userId, type and groupId with no parent segment here, since schoolId
     * is not set.
     */
    public void getSchoolInfoByGroupId(String groupId, String userId, long ts, String type, boolean isValid,
                                       Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(266);
        RequestData data = new RequestData();
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        data.setUserId(userId);
        request.setData(data);
        proxy.enqueue(groupServer.getSchoolInfoByGroupId(groupId, ts), getContext(), request, this, listener);
    }

    /**
     * Always uses the current user from UserInfo, so reply 333 is cached for that user regardless
     * of who asked.
     */
    public void getUserList(String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(333);
        RequestData data = new RequestData();
        data.setGroupId(groupId);
        data.setUserId(UserInfo.getInstance().getUserId());
        request.setData(data);
        proxy.enqueue(groupServer.getUserList(groupId), getContext(), request, this, listener);
    }

    /**
     * Returns the enqueued Call; reply 277 is file cached when valid.
     */
    public Call<GroupResp> getGroupWorks(String userId, String groupId, long ts, String type, boolean isValid,
                                         Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(277);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        Call<GroupResp> groupWorks = groupServer.getGroupWorks(groupId, ts);
        proxy.enqueue(groupWorks, getContext(), request, this, listener);
        return groupWorks;
    }

    public void getSupervisorDetail(String groupId, String userId, Response.ResponseListener listener) {
        // Shares id 318 with getSupervisorDetailByProject; not stored locally.
        Request request = new Request();
        request.setRequestId(318);
        proxy.enqueue(groupServer.getSupervisorDetail(groupId, userId), getContext(), request, this, listener);
    }

    public void removeBelongSchool(SchoolBelongData data, Response.ResponseListener listener) {
        // Request 370 is not stored locally.
        enqueueRequest(groupServer.removeBelongSchool(data), 370, null, listener);
    }

    /**
     * 是否在体验群中存在成员关系
     */
    public static boolean hasExpGroupRelation(Context context, String userId) {
        // Counts member rows of type "1" whose group number belongs to a type "5" group of the
        // same user; true when at least one exists.
        return ContentQueries.getFirstInt(context.getContentResolver()
                .query(ContentUris2.Members.CONTENT_URI, ContentQueries.PROJECTION_COUNT,
                        "type=? AND gNo IN (SELECT number FROM MGroup WHERE type=? AND userId=?) AND userId=?",
                        new String[]{"1", "5", userId, userId}, null)) > 0;
    }

    /**
     * Returns the enqueued Call; reply 289 is file cached when valid.
     */
    public Call<GroupResp> getActivityMembersList(String userId, String groupId, String type, boolean isValid,
                                                  Response.ResponseListener listener) {
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        Request request = new Request();
        request.setRequestId(289);
        request.setData(data);
        Call<GroupResp> activityMembersList = groupServer.getActivityMembersList(groupId);
        proxy.enqueue(activityMembersList, getContext(), request, this, listener);
        return activityMembersList;
    }

    /**
     * Edits go through addGroup with only id and display name set; reply 263 updates the local
     * group table.
     */
    public void updateGroupDisplayName(long id, String name, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupRequest data = new GroupRequest();
        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(id));
        info.setDisplayName(name);
        groups.add(info);
        data.setGroups(groups);
        proxy.enqueue(groupServer.addGroup(data), getContext(), request, this, listener);
    }

    public void editGroupApp(GroupResp resp, String userId, Response.ResponseListener listener) {
        // Reply 284 updates display mode and sort of stored group app relations for this user.
        Request request = new Request();
        request.setRequestId(284);
        request.setData(userId);
        proxy.enqueue(groupServer.editGroupApp(resp), getContext(), request, this, listener);
    }

    public void getGroupApplyList(String userId, String groupId, String type, boolean isValid,
                                  Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(294);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        proxy.enqueue(groupServer.getGroupApplyList(groupId), getContext(), request, this, listener);
    }

    /**
     * The caller chooses the id and thus how onResponse stores the reply: 256 saves and
     * broadcasts, 263 saves into the default or extra table. The request data is always the user
     * id string.
     */
    public void addGroup(int requestId, GroupInfo info, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);
        GroupRequest data = new GroupRequest();
        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>(1);
        groups.add(info);
        data.setGroups(groups);
        proxy.enqueue(groupServer.addGroup(data), getContext(), request, this, listener);
    }

    /**
     * The request data is the user id, so ids 256, 263, 279 and the like can store the reply.
     */
    public void findGroupByGroupId(int requestId, String groupId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);
        proxy.enqueue(groupServer.findGroupByGroupId(groupId), getContext(), request, this, listener);
    }

    public void getSchoolInfoByType(String userId, String schoolId, String type, Response.ResponseListener listener) {
        // Cache key combines userId, schoolId, type and 334; not stored by onResponse.
        enqueueRequest(groupServer.getSchoolInfoByType(schoolId, type), 334,
                BaseManager.buildCacheKey(userId, schoolId, type, String.valueOf(334)), listener);
    }

    /**
     * 切换群组状态
     */
    public void switchGroupState(int requestId, GroupItem item, String userId, Response.ResponseListener listener) {
        // The new top flag is the opposite of the item's current state: enabled becomes disabled,
        // anything else becomes enabled. item.getId() must be numeric, or parseLong throws before
        // sending.
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);
        GroupRequest data = new GroupRequest();
        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(Long.parseLong(item.getId())));
        info.setTopFlag(item.getTopState() == Constants.EnableState.enabled.intValue()
                ? Constants.EnableState.disabled : Constants.EnableState.enabled);
        groups.add(info);
        data.setGroups(groups);
        proxy.enqueue(groupServer.addGroup(data), getContext(), request, this, listener);
    }

    /**
     * parentId is stored as schoolId so reply 266 is cached with it as the parent segment, and it
     * is also sent as a query parameter with ts.
     */
    public void getSchoolInfoByGroupIdParentId(String groupId, String userId, String parentId, String type,
                                               boolean isValid, long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(266);
        RequestData data = new RequestData();
        data.setGroupId(groupId);
        data.setUserId(userId);
        data.setType(type);
        data.setSchoolId(parentId);
        data.setValid(isValid);
        request.setData(data);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ts", String.valueOf(ts));
        map.put("parentId", parentId);
        proxy.enqueue(groupServer.getSchoolInfoByGroupIdParentId(groupId, map), getContext(), request, this, listener);
    }

    /**
     * Sends the caller's whole GroupRequest; reply 263 writes the returned groups locally.
     */
    public void addGroups(GroupRequest data, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        proxy.enqueue(groupServer.addGroup(data), getContext(), request, this, listener);
    }

    /**
     * valid is always true here, but 325 has no onResponse case, so nothing is stored.
     */
    public void getRattingGroups(String groupId, String userId, String type, String ratingType,
                                 Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(325);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setType(type);
        data.setGroupId(groupId);
        data.setValid(true);
        request.setData(data);
        proxy.enqueue(groupServer.getRattingGroups(groupId, ratingType), getContext(), request, this, listener);
    }

    /**
     * The PersonInfoParams are only kept as request data for the caller; 346 is not stored
     * locally.
     */
    public void getPersonInfo(String userId, String personId, PersonInfoParams params, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(346);
        request.setData(params);
        proxy.enqueue(groupServer.getPersonInfo(userId, personId), getContext(), request, this, listener);
    }

    /**
     * Sent with id 256, so a created course group is saved and announced by the ADD_GROUP
     * broadcast.
     */
    public void addCourseGroup(CourseGroupReq req, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(256);
        request.setData(userId);
        proxy.enqueue(groupServer.addCourseGroup(req), getContext(), request, this, listener);
    }

    /** Passes or ignores groups that asked to join their parent (request 290, as applyAuth). */
    public void auditGroups(GroupResp resp, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(290);
        request.setData(userId);
        proxy.enqueue(groupServer.auditGroups(resp), getContext(), request, this, listener);
    }

    /**
     * Shares id 290 with auditGroups; 290 is not stored locally.
     */
    public void applyAuth(GroupResp resp, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(290);
        request.setData(userId);
        proxy.enqueue(groupServer.applyAuth(resp), getContext(), request, this, listener);
    }

    public Call<GroupResp> findGroupByGroupId(String groupId, Response.ResponseListener listener) {
        // Request 258 has no request data and no onResponse case; the Call is returned to the
        // caller.
        Request request = new Request();
        request.setRequestId(258);
        Call<GroupResp> call = groupServer.findGroupByGroupId(groupId);
        proxy.enqueue(call, getContext(), request, this, listener);
        return call;
    }

    public void queryGroupByKeywords(Map<String, String> map, Response.ResponseListener listener) {
        // Request 366 is not stored locally.
        enqueueRequest(groupServer.queryGroupByKeywords(map), 366, null, listener);
    }

    /**
     * Same as findGroupByGroupId(int, ...) with the argument order swapped.
     */
    public void findGroup(String userId, String groupId, int requestId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);
        proxy.enqueue(groupServer.findGroupByGroupId(groupId), getContext(), request, this, listener);
    }

    public void queryLyAttandanceGroups(Response.ResponseListener listener) {
        // Request 371 is not stored locally.
        enqueueRequest(groupServer.queryLyAttandanceGroups(), 371, null, listener);
    }

    public void getGraduateList(String userId, String schoolId, String type, boolean isValid,
                                Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(297);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setSchoolId(schoolId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(schoolId)) {
            map.put("schoolId", schoolId);
        }
        proxy.enqueue(groupServer.getGraduateList(map), getContext(), request, this, listener);
    }

    public void getTeacherAppraisalChildList(String groupId, WeakRefResponseListener listener) {
        // Takes a WeakRefResponseListener; 335 is not stored locally.
        Request request = new Request();
        request.setRequestId(335);
        proxy.enqueue(groupServer.getTeacherAppraisalChildList(groupId), getContext(), request, this, listener);
    }

    public void submitRemindSetting(RemindSetting setting, Response.ResponseListener listener) {
        // Request 352 is not stored locally.
        enqueueRequest(groupServer.submitRemindSetting(setting), 352, null, listener);
    }

    public void applyBelong(SchoolBelongData data, Response.ResponseListener listener) {
        // Request 354 is also used by updateSchool; neither is stored locally.
        enqueueRequest(groupServer.applyBelong(data), 354, null, listener);
    }

    /** Asks that the group's school (school.id) belong to the school school.parentId (354). */
    public void updateSchool(SchoolResp school, Response.ResponseListener listener) {
        enqueueRequest(groupServer.applyBelongSchool(school), 354, null, listener);
    }

    /**
     * 获取群组列表
     * @param userId 用户id
     * @param ts 时间戳，为空时使用本地记录的时间戳
     */
    public Call<GroupResp> getGroupList(String userId, Long ts, Response.ResponseListener listener) {
        // The same ts is sent to the server and stored in params, which case 259 compares with the
        // saved timestamp. A ts of 0 marks a full fetch that clears stored rows, any other value
        // an incremental one.
        Request request = new Request();
        request.setRequestId(259);
        if (ts == null) {
            ts = UserPreferences.getQueryGroupListTs(getContext(), userId);
        }
        GroupQueryParams params = new GroupQueryParams();
        params.setTs(ts.longValue());
        params.setUserId(userId);
        request.setData(params);
        Call<GroupResp> groupList = groupServer.getGroupList(ts);
        proxy.enqueue(groupList, getContext(), request, this, listener);
        return groupList;
    }

    /**
     * queryType is stored in the schoolId field, so reply 316 is cached with queryType as the
     * parent segment and userType as the type segment.
     */
    public void getGroupUserInfos(String userId, String userType, String groupId, String queryType, boolean isValid,
                                  Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(316);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(userType);
        data.setSchoolId(queryType);
        data.setValid(isValid);
        request.setData(data);
        HashMap<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(userType)) {
            map.put("userType", userType);
        }
        if (!StringUtils.isEmpty(queryType)) {
            map.put("queryType", queryType);
        }
        proxy.enqueue(groupServer.getGroupUserInfos(groupId, map), getContext(), request, this, listener);
    }

    /**
     * A null ts is sent as 0. Reply 320 saves group app relations and, when the server asks for
     * forceClear, first drops those of this group.
     */
    public void getGroupAppRelations(String userId, String groupId, Long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(320);
        Long localTs = ts == null ? 0L : ts.longValue();
        GroupQueryParams params = new GroupQueryParams();
        params.setTs(localTs != null ? localTs.longValue() : 0L);
        params.setUserId(userId);
        params.setGroupId(groupId);
        request.setData(params);
        proxy.enqueue(groupServer.getGroupAppRelations(groupId, localTs), getContext(), request, this, listener);
    }

    /**
     * managerId is sent as the userId query parameter, and groupId as groupId, each only when
     * non-empty.
     */
    public void getIsAppManager(String userId, String schoolId, String groupId, String type, String managerId,
                                Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(309);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setSchoolId(schoolId);
        data.setGroupId(groupId);
        data.setType(type);
        request.setData(data);
        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(managerId)) {
            map.put("userId", managerId);
        }
        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }
        proxy.enqueue(groupServer.getIsAppManager(schoolId, type, map), getContext(), request, this, listener);
    }

    /**
     * type 1 selects the project supervisor list with id 317, any other value the plain list with
     * 332; neither is stored locally.
     */
    public void getSupervisorList(String userId, String groupId, int type, Response.ResponseListener listener) {
        Request request = new Request();
        if (type == 1) {
            request.setRequestId(317);
            proxy.enqueue(groupServer.getSupervisorListByProject(groupId), getContext(), request, this, listener);
        } else {
            request.setRequestId(332);
            proxy.enqueue(groupServer.getSupervisorList(groupId), getContext(), request, this, listener);
        }
    }

    /**
     * The isClearHistory parameter is true when the caller did not clear, so existing rows must be
     * looked up to choose update or insert. When the caller cleared, every row is gone and each
     * relation is inserted. Relations without an id of at least 1 or without a group number are
     * skipped.
     */
    private static void saveGroupRelations(Context context, ArrayList<ContentProviderOperation> operations,
                                           String userId, List<GroupRelationInfo> relations, ContentValues values, boolean isClearHistory, int dataSource) {
        if (relations == null || relations.isEmpty()) {
            return;
        }

        int size = relations.size();
        ArrayList<String> existMemberList = null;
        // One provider query returns which of these relation ids are already stored for the user.
        if (isClearHistory) {
            ArrayList<String> idList = new ArrayList<String>();
            Long id;
            for (GroupRelationInfo info : relations) {
                if (info == null) {
                    continue;
                }
                id = info.getId();
                if (id == null || id < 1 || "d".equals(info.getStatus())
                        || StringUtils.isEmpty(info.getGroupNumber())) {
                    continue;
                }
                String _id = String.valueOf(id);
                if (!idList.contains(_id)) {
                    idList.add(_id);
                }
            }
            if (!idList.isEmpty()) {
                existMemberList = ContentQueries.MemberRecord.listRecordIds(context,
                        idList.toArray(new String[idList.size()]), userId);
                idList.clear();
            }
        }

        ContentQueries.MemberRecord relation = new ContentQueries.MemberRecord();
        relation.setUserId(userId);

        for (GroupRelationInfo info : relations) {
            if (info == null) {
                continue;
            }
            Long id = info.getId();
            if (id == null || id < 1 || StringUtils.isEmpty(info.getGroupNumber())) {
                continue;
            }
            String relationId = String.valueOf(id);
            // Status "d" queues a delete by relation id and user id, and drops the id from the
            // known list.
            if ("d".equals(info.getStatus())) {
                ContentProviderOperation op = ContentProviderOperation.newDelete(ContentUris2.Members.CONTENT_URI)
                        .withSelection("rId=? AND userId=?",
                                new String[]{relationId, userId}).build();
                operations.add(op);
                if (existMemberList != null) {
                    existMemberList.remove(relationId);
                }
                FileLogger.info("GroupEvent", String.format("delete r id: %s", relationId));
            } else {
                // Example: relations with ids 6 and 6 again; the first 6, if not stored, is
                // inserted and added to the list, so the second 6 becomes an update rather than a
                // duplicate insert.
                boolean hasRecord = existMemberList != null && existMemberList.contains(relationId);
                fillMemberRecord(info, relation);

                // The caller's ContentValues object is reused and cleared for each row.
                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }

                if (hasRecord) {
                    relation.toValues(values);

                    operations.add(ContentProviderOperation.newUpdate(ContentUris2.Members.CONTENT_URI)
                            .withValues(values)
                            .withSelection("rId=? AND userId=?",
                                    new String[]{relationId, userId}).build());
                } else {
                    // A new row with no status is stored as "1".
                    if (relation.getStatus() == null) {
                        relation.setStatus("1");
                    }

                    relation.toValues(values);
                    // Only inserts record the data source; updates keep the row's original ds.
                    values.put("ds", Integer.valueOf(dataSource));

                    operations.add(ContentProviderOperation.newInsert(ContentUris2.Members.CONTENT_URI)
                            .withValues(values).build());
                    if (existMemberList == null) {
                        existMemberList = new ArrayList<String>();
                    }
                    existMemberList.add(relationId);
                }
            }

            // Metadata nested in a relation is saved with lookup on, whether or not the caller
            // cleared.
            List<MetaData> metaDatas = info.getMetaDatas();
            if (metaDatas != null && !metaDatas.isEmpty()) {
                saveMetaData(context, operations, userId, metaDatas, values,
                        true, dataSource, null);
            }
        }

        if (existMemberList != null) {
            existMemberList.clear();
        }
    }

    public void sendApprovalRelation(String userId, RelationMessage relationMessage, Response.ResponseListener listener) {
        // userId is not used; the relation message is sent with id 375, which is not stored
        // locally.
        Request request = new Request();
        request.setRequestId(375);
        proxy.enqueue(groupServer.classTreeJoinGroup(relationMessage), getContext(), request, this, listener);
    }

    public Call<GroupResp> getAppManager(String userId, String schoolId, String groupId, String type, Response.ResponseListener listener) {
        // Reply 311 is cached by onResponse, keyed with queryType and with groupId and schoolId,
        // without a valid check.
        Request request = new Request();
        request.setRequestId(311);

        RequestData data = new RequestData();

        data.setUserId(userId);
        data.setSchoolId(schoolId);
        data.setGroupId(groupId);
        data.setType(type);

        request.setData(data);

        Map<String, String> map = new HashMap<String, String>();

        if (!StringUtils.isEmpty(groupId)) {
            map.put("groupId", groupId);
        }

        Call<GroupResp> resp = groupServer.getAppManager(schoolId, type, map);
        proxy.enqueue(resp, getContext(), request, this, listener);
        return resp;
    }

    /** The managers of an app (request 311); schoolId is the school the app belongs to. */
    public Call<GroupResp> getAppManagers(String userId, String schoolId, String groupId, String type, Response.ResponseListener listener) {
        return getAppManager(userId, schoolId, groupId, type, listener);
    }

    /** Sets or removes managers of an app (request 310). */
    public void updateAppManagers(List<AppInfos.AppManagerInfo> items, String userId, String userIdList, Response.ResponseListener listener) {
        setAppManager(items, userId, userIdList, listener);
    }

    /**
     * 设置应用负责人
     *
     * @param items  需要设置应用负责人的参数列表
     * @param userId 用户id
     * @param listener 监听器
     */
    public void setAppManager(List<AppInfos.AppManagerInfo> items, String userId, String userIdList, Response.ResponseListener listener) {
        // userIdList is not used; the request data is the user id and 310 has no onResponse case.
        Request request = new Request();

        AppInfos app = new AppInfos();
        app.setAppManagers(items);

        request.setRequestId(310);
        request.setData(userId);

        proxy.enqueue(groupServer.setAppManager(app), getContext(), request, this, listener);
    }

    /**
     * 获取用户列表
     *
     * @param groupId 群组id
     * @param userType 用户类型
     * @param userId 用户id
     * @param listener 监听器
     */
    public void getUserListByType(String groupId, int userType, String userId, Response.ResponseListener listener) {
        // valid is always true and type is the user type as a string, so reply 319 is cached when
        // non-empty.
        Request request = new Request();
        RequestData data = new RequestData();
        data.setGroupId(groupId);
        data.setValid(true);
        data.setUserId(userId);
        data.setType(String.valueOf(userType));

        request.setData(data);
        request.setRequestId(319);

        proxy.enqueue(groupServer.getUserListByType(groupId, userType), getContext(), request, this, listener);
    }

    /**
     * 获取家校应用学校列表
     * @param listener 回调监听器
     */
    public void getAllSchoolConver(Response.ResponseListener listener) {

        // Request 360 is not stored locally.
        enqueueRequest(groupServer.getAllSchoolConver(), 360, null, listener);
    }

    /**
     * 根据关键字搜索用户
     * @param keyword 关键字
     * @param listener 回调监听器
     */
    public void searchUserByKeyWord(String keyword, int pageId, Response.ResponseListener listener) {

        // Request 361 is not stored locally; pageId goes to the server.
        enqueueRequest(groupServer.searchUserByKeyWord(keyword, pageId), 361, null, listener);
    }


    /**
     * 加入群组
     * @param data        成员关系请求
     * @param userId      用户Id
     * @param listener    监听器
     */
    public void joinGroup(GroupRelationRequest data,String userId,Response.ResponseListener listener){
        // Sends the caller's relations with id 269, so returned relations are saved for userId.
        Request request = new Request();
        request.setRequestId(269);

        request.setData(userId);

        proxy.enqueue(groupServer.joinGroup(data),getContext(),request,this,listener);
    }
    

    /**
     * 加入群组
     * @param id          成员关系id
     * @param memberId    成员id
     * @param groupId     群组id
     * @param listener    监听器
     */
    public void joinGroupRelation (long id, String memberId, String groupId, String userId, boolean isAdmin, Response.ResponseListener listener){
        // An id of 0 or less is left unset so a new relation is created; isAdmin picks role "1",
        // otherwise "2". Reply 269 saves the returned relation.
        Request request = new Request();
        request.setRequestId(269);

        GroupRelationRequest data = new GroupRelationRequest();
        ArrayList<GroupRelationInfo> relations  = new ArrayList<GroupRelationInfo>(1);

        GroupRelationInfo info = new GroupRelationInfo();

        if (id > 0) {
            info.setId(Long.valueOf(id));
        }
        info.setUserId(memberId);
        info.setGroupId(groupId);
        if (isAdmin) {
            info.setRole("1");
        } else {
            info.setRole("2");
        }
        info.setStatus("1");

        relations.add(info);

        data.setRelations(relations);
        request.setData(userId);
        proxy.enqueue(groupServer.joinGroup(data),getContext(),request,this,listener);
    }

    /**
     * 获取所有的app
     * @param userId 用户id
     */
    public static ArrayList<ContentQueries.GroupAppRecord> getAppCache(Context context, String userId) {
        // Returns null, not an empty list, when the user has no stored apps. In an English locale
        // the English name from the json column is used when present, otherwise the plain name.
        ArrayList<ContentQueries.GroupAppRecord> records = null;
        Cursor cursor = null;
        try {
            String[] projection = new String[] {
                    "type", "name", "logo", "npIc", "mnIc", "mpIc", "url", "isF", "json"
            };

            cursor = context.getContentResolver().query(ContentUris2.Apps.CONTENT_URI, projection,
                    "userId=?", new String[]{userId}, null);
            if (cursor != null && ContentQueries.count(cursor) > 0) {
                records = new ArrayList<ContentQueries.GroupAppRecord>();
                String language = MGApp.getInstance().getLanguage();

                while (cursor.moveToNext()) {
                    ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
                    records.add(record);

                    record.setType(cursor.getString(0));
                    String name = null;
                    // 英文环境优先使用英文名称
                    if (language != null && language.startsWith("en")) {
                        String nameJson = cursor.getString(8);
                        if (!StringUtils.isEmpty(nameJson)) {
                            JsonTextHolder jsonTextHolder = JsonTextHolder.parse(nameJson);
                            if (jsonTextHolder != null) {
                                name = jsonTextHolder.getEn();
                            }
                        }
                    }
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(1);
                    }
                    record.setName(name);
                    record.setLogo(cursor.getString(2));
                    record.setIconNp(cursor.getString(3));
                    record.setIconMn(cursor.getString(4));
                    record.setIconMp(cursor.getString(5));
                    record.setUrl(cursor.getString(6));
                    record.setFavorite(cursor.getInt(7));
                }
            }
        } finally {
            ContentQueries.closeCursor(cursor);
        }
        return records;
    }

    /**
     * 加入群组
     * @param data
     * @param listener 监听器
     */
    public void joinGroups(ArrayList<GroupRelationInfo> data,String userId,Response.ResponseListener listener){
        // Reply 298 has no onResponse case, so returned relations are not stored.
        Request request = new Request();
        request.setRequestId(298);

        request.setData(userId);

        GroupRelationRequest relations = new GroupRelationRequest();
        relations.setRelations(data);

        proxy.enqueue(groupServer.joinGroup(relations),getContext(),request,this,listener);
    }


    /**
     * 加入群组
     *
     * @param relation          成员关系
     * @param listener 监听器
     */
    public void joinGroup(GroupRelationInfo relation, String userId, Response.ResponseListener listener){
        // Reply 301 saves returned relations for userId.
        Request request = new Request();
        request.setRequestId(301);

        request.setData(userId);

        GroupRelationRequest data = new GroupRelationRequest();
        List<GroupRelationInfo> relations = new ArrayList<GroupRelationInfo>();
        relations.add(relation);
        data.setRelations(relations);

        proxy.enqueue(groupServer.joinGroup(data),getContext(),request,this,listener);
    }

    /**
     * 退出群组
     *
     * @param id          成员关系id
     * @param groupNumber 群组号
     * @param listener 监听器
     */
    public void removeGroupRelations(long[] id, String groupNumber, int requestId, Response.ResponseListener listener) {
        // Each id becomes a relation with status "d" sent through joinGroup. The caller's id
        // decides handling: 260 sends the EXIT_GROUP broadcast using the IdsParams stored here; an
        // empty array sends an empty list.
        Request request = new Request();
        request.setRequestId(requestId);

        GroupManager.IdsParams params = new IdsParams();
        params.setIds(id);
        params.setGroupNumber(groupNumber);
        request.setData(params);

        GroupRelationRequest data = new GroupRelationRequest();
        ArrayList<GroupRelationInfo> relations  = new ArrayList<GroupRelationInfo>(id.length);

        GroupRelationInfo info = null;
        for (long i : id) {
            info = new GroupRelationInfo();
            info.setId(Long.valueOf(i));
            info.setStatus("d");

            relations.add(info);
        }

        data.setRelations(relations);
        proxy.enqueue(groupServer.joinGroup(data), getContext(), request, this, listener);
    }

    /**
     * 查询群组子应用
     * @param groupId 群组唯一id
     * @param appType 应用类型
     * @param userId  用户id
     */
    public static ContentQueries.GroupAppRecord queryGroupAppRecord(Context context, String groupId, String appType, String userId) {
        // Tries the joined group app and app tables first; the name comes from the app and falls
        // back to the relation's own name.
        String[] projection = new String[] {
                "GroupAppRelation.type", "App.name", "GroupAppRelation.name", "GroupAppRelation.dm", "App.logo",
                "App.npIc", "App.mnIc", "App.mpIc", "GroupAppRelation.hc"
        };
        ContentQueries.GroupAppRecord a = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUris2.GroupApps.WITH_APP_URI,
                    projection,
                    "GroupAppRelation.gId=? AND GroupAppRelation.type=? AND GroupAppRelation.userId=?",
                    new String[]{groupId, appType, userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                a = new ContentQueries.GroupAppRecord();

                a.setType(cursor.getString(0));
                String name = cursor.getString(1);
                a.setName(StringUtils.isEmpty(name) ? cursor.getString(2) : name);
                a.setDisplayMode(cursor.getInt(3));
                a.setLogo(cursor.getString(4));
                a.setIconNp(cursor.getString(5));
                a.setIconMn(cursor.getString(6));
                a.setIconMp(cursor.getString(7));
                a.setHideClient(cursor.getString(8));
            }
        } finally {
            ContentQueries.closeCursor(cursor);
        }
        // When the group has no such app relation, basic fields come from the app table by type,
        // without display mode or hidden-client data. Returns null when neither table has a row.
        if (a == null) {
            try {
                cursor = context.getContentResolver().query(ContentUris2.Apps.CONTENT_URI,
                        new String[] { "name", "logo", "npIc", "mnIc", "mpIc" }, "type=? AND userId=?",
                        new String[] { appType, userId }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    a = new ContentQueries.GroupAppRecord();

                    a.setName(cursor.getString(0));
                    a.setLogo(cursor.getString(1));
                    a.setIconNp(cursor.getString(2));
                    a.setIconMn(cursor.getString(3));
                    a.setIconMp(cursor.getString(4));
                }
            } finally {
                ContentQueries.closeCursor(cursor);
            }
        }
        return a;
    }

    /**
     * Returns null without sending when the service gives no Call. Reply 261 is cached when
     * isValid is true and non-empty.
     */
    public Call<GroupResp> getMembers(String userId, String queryType, String groupId, String type, boolean isValid,
                                      long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(261);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        if (!StringUtils.isEmpty(queryType)) {
            data.setQueryType(queryType);
        }
        request.setData(data);
        Call<GroupResp> members = groupServer.getMembers(groupId, ts);
        if (members == null) {
            return null;
        }
        proxy.enqueue(members, getContext(), request, this, listener);
        return members;
    }

    /**
     * userType and ts go as query parameters through the map form of getMembers; the reply is
     * handled as 261.
     */
    public Call<GroupResp> getMembers(String userId, String queryType, String groupId, String type, String userType,
                                      boolean isValid, long ts, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(261);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        if (!StringUtils.isEmpty(queryType)) {
            data.setQueryType(queryType);
        }
        request.setData(data);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userType", userType);
        map.put("ts", String.valueOf(ts));
        Call<GroupResp> members = groupServer.getMembers(groupId, map);
        if (members == null) {
            return null;
        }
        proxy.enqueue(members, getContext(), request, this, listener);
        return members;
    }

    public void approveSemiOpen(GroupResp resp, Response.ResponseListener listener) {
        // Shares id 302 with getForbidImData but sets no request data, so case 302 stops at the
        // null user id and nothing is saved.
        Request request = new Request();
        request.setRequestId(302);
        proxy.enqueue(groupServer.approveSemiOpen(resp), getContext(), request, this, listener);
    }

    public void getAppsSummarys(String userId, String groupId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(342);
        // Request data is a cache key from userId, groupId and 342; not stored by onResponse.
        request.setData(BaseManager.buildCacheKey(userId, groupId, String.valueOf(342)));
        proxy.enqueue(groupServer.getAppsSummarys(groupId), getContext(), request, this, listener);
    }

    /**
     * Reply 282 is file cached when valid; ts is sent as a query parameter.
     */
    public Call<GroupResp> getGroupAccountListByTs(String userId, String groupId, long ts, String type, boolean isValid,
                                                   Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(282);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ts", String.valueOf(ts));
        Call<GroupResp> groupAccountList = groupServer.getGroupAccountList(groupId, map);
        proxy.enqueue(groupAccountList, getContext(), request, this, listener);
        return groupAccountList;
    }

    /**
     * Reply 283 is file cached when valid.
     */
    public Call<GroupResp> getChildList(String userId, String groupId, String type, boolean isValid, long ts,
                                        Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(283);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        Call<GroupResp> childList = groupServer.getChildList(groupId, ts);
        proxy.enqueue(childList, getContext(), request, this, listener);
        return childList;
    }

    /**
     * Sends only id and notice text; reply 263 updates the local group.
     */
    public void updateGroupNotice(long id, String notice, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupRequest data = new GroupRequest();
        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(id));
        info.setNoticeText(notice);
        groups.add(info);
        data.setGroups(groups);
        proxy.enqueue(groupServer.addGroup(data), getContext(), request, this, listener);
    }

    /**
     * Status "d" on the group; when the reply echoes it, saveGroups in case 263 deletes the local
     * row.
     */
    public void deleteGroup(long id, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupRequest data = new GroupRequest();
        ArrayList groups = new ArrayList<>(1);
        GroupBaseInfo info = new GroupInfo();
        info.setId(Long.valueOf(id));
        info.setStatus("d");
        groups.add(info);
        data.setGroups(groups);
        proxy.enqueue(groupServer.addGroup(data), getContext(), request, this, listener);
    }

    public void updateGroupCustom(long id, String customName, String customLogo, String userId,
                                  Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        GroupRequest data = new GroupRequest();
        ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>(1);
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(id));
        info.setCustomName(customName);
        info.setCustomLogo(customLogo);
        groups.add(info);
        data.setGroups(groups);
        proxy.enqueue(groupServer.addGroup(data), getContext(), request, this, listener);
    }

    /**
     * Each number becomes a group holding only that number; the order of the list is the order
     * sent. Reply 278 writes the server's sort values locally.
     */
    public void updateGroupSort(LinkedList<String> numbers, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(278);
        request.setData(userId);
        GroupRequest data = new GroupRequest();
        ArrayList groups = new ArrayList<>(1);
        for (String number : numbers) {
            GroupBaseInfo info = new GroupInfo();
            info.setNumber(number);
            groups.add(info);
        }
        data.setGroups(groups);
        proxy.enqueue(groupServer.updateGroupSort(data), getContext(), request, this, listener);
    }

    /**
     * The caller's id decides how onResponse stores the reply; the request data is the user id.
     */
    public void getGroupInfoByGroupId(int requestId, String groupId, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(requestId);
        request.setData(userId);
        proxy.enqueue(groupServer.getGroupInfoByGroupId(groupId), getContext(), request, this, listener);
    }

    /**
     * schoolType is sent as the type parameter; reply 266 is cached without parent segment.
     */
    public void getSchoolInfoByGroupIdWithType(String groupId, String userId, long ts, String type, boolean isValid,
                                               String schoolType, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(266);
        RequestData data = new RequestData();
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        data.setUserId(userId);
        request.setData(data);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ts", String.valueOf(ts));
        map.put("type", schoolType);
        proxy.enqueue(groupServer.getSchoolInfoByGroupIdParentId(groupId, map), getContext(), request, this, listener);
    }

    /**
     * The rating parameter is added only when isRating is true; reply 270 is cached when it has
     * groups.
     */
    public void getSchoolClassByGroupId(String groupId, String userId, boolean isRating, long ts, String type,
                                        boolean isValid, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(270);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        request.setData(data);
        Map<String, String> map = new HashMap<String, String>();
        map.put("ts", String.valueOf(ts));
        if (isRating) {
            map.put("rating", "1");
        }
        proxy.enqueue(groupServer.getSchoolClassByGroupId(groupId, map), getContext(), request, this, listener);
    }

    public void approveGroupAndClass(GroupResp resp, Response.ResponseListener listener) {
        // Request 331 is not stored locally.
        Request request = new Request();
        request.setRequestId(331);
        proxy.enqueue(groupServer.approveGroupAndClass(resp), getContext(), request, this, listener);
    }

    /**
     * 提取群组号
     *
     * @param groupInfo 群组对象
     * @return 返回群组号
     */
    public static String extractGroupId(GroupInfo groupInfo) {
        // Returns the group number, not the numeric id.
        return groupInfo.getNumber();
    }

    /**
     * 查询群组下客户信息
     * @param infoMap 查询参数
     * @param listener 回调监听器
     */
    public void queryCustomersByGroupId(Map<String, String> infoMap, Response.ResponseListener listener) {
        // Request 381 is not stored locally.
        enqueueRequest(groupServer.queryCustomersByGroupId(infoMap), 381, null, listener);
    }

    /**
     * 获取应用的动态url
     * @param organizationId 机构id
     * @param listener 回调监听器
     */
    public void getAppUrl(String userId, String organizationId, Response.ResponseListener listener) {
        // Cache key combines userId and 369; organizationId is sent to the server.
        enqueueRequest(groupServer.getAppUrl(organizationId), 369,
                BaseManager.buildCacheKey(userId, String.valueOf(369)), listener);
    }

    /**
     * 更新群元数据
     *
     * @param resp 群数据响应对象
     * @param userId 用户id
     * @param listener 回调监听器
     */
    public void addGroupMetaData(GroupResp resp, String userId, Response.ResponseListener listener) {
        // Reply 285 is saved into the default group table for the user id stored as request data.
        Request request = new Request();
        request.setRequestId(285);

        request.setData(userId);

        proxy.enqueue(groupServer.addGroupMetaData(resp), getContext(), request, this, listener);
    }

    /**
     * valid is never set here, so reply 337 stays false and is not written to the file cache.
     */
    public void getCommendStudent(String groupId,String userId,String type,  Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(337);

        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setType(type);

        request.setData(data);
        proxy.enqueue(groupServer.getCommendStudent(groupId), getContext(), request, this, listener);
    }

    /**
     * applyId is stored so reply 295 is cached with applyId as the parent segment.
     */
    public void getGroupApplyDetail(String userId,String groupId,String applyId,String type, boolean isValid,
                                       Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(295);

        RequestData data = new RequestData();

        data.setUserId(userId);
        data.setType(type);
        data.setValid(isValid);
        data.setGroupId(groupId);
        data.setApplyId(applyId);

        request.setData(data);

        proxy.enqueue(groupServer.getGroupApplyDetail(groupId,applyId), getContext(), request, this, listener);
    }

    /**
     * 修改群申请
     * @param userId 用户Id
     * @param resp 群组响应对象
     * @param listener 回调监听器
     */
    public void updateGroupApply(String userId, GroupResp resp, Response.ResponseListener listener) {
        // Request 296 keeps the user id but is not stored locally.
        Request request = new Request();
        request.setRequestId(296);

        request.setData(userId);
        proxy.enqueue(groupServer.updateGroupApply(resp), getContext(), request, this, listener);
    }

    /**
     * Request 347 keeps the user id but is not stored locally.
     */
    public void operationSeat(SeatTableResp seatTableResp, String userId, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(347);

        request.setData(userId);
        proxy.enqueue(groupServer.operationSeat(seatTableResp), getContext(), request, this, listener);
    }

    /**
     * 获取在线人员列表
     * @param groupId 群组id
     * @param msgId 消息id
     * @param userIds 用户id列表
     * @param listener 监听器
     */
    public void getVCOnlineMembers(String groupId, String groupNumber, String msgId, List<String> userIds, Response.ResponseListener listener) {
        // The group id is kept as request data; 322 has no onResponse case.
        Request request = new Request();
        request.setRequestId(322);

        request.setData(groupId);
        // 同名参数需要多次传递，使用IdentityHashMap
        Map<String, String> params = new IdentityHashMap<String, String>();
        if (!StringUtils.isEmpty(msgId)) {
            params.put("msgId", msgId);
        }
        if (userIds != null && !userIds.isEmpty()) {
            for (String userId : userIds) {
                if (!StringUtils.isEmpty(userId)) {
                    params.put(new String("userId"), userId);
                }
            }
        }

        proxy.enqueue(groupServer.getVCOnlineMembers(params), getContext(), request, this, listener);
    }

    /**
     * isDelete goes straight to the server; 305 is not stored locally.
     */
    public void setSchoolApp(String userId, String appType, String schoolId, int isDelete, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(305);
        request.setData(userId);
        proxy.enqueue(groupServer.setSchoolApp(schoolId, appType, isDelete), getContext(), request, this, listener);
    }

    /**
     * Reply 378 saves its member groups into the extra group table; page is also sent as
     * currentPage.
     */
    public void getPhaseMembersList(String userId, String phaseId, String type, String keyword, int page, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(378);
        RequestData reqData = new RequestData();
        reqData.setUserId(userId);
        reqData.setPage(page);
        request.setData(reqData);

        Map<String, String> map = new HashMap<String, String>();
        if (!StringUtils.isEmpty(type)) {
            map.put("type", type);
        }

        if (!StringUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        map.put("currentPage", String.valueOf(page));
        proxy.enqueue(groupServer.getPhaseMembersList(phaseId, map), getContext(), request, this, listener);
    }

    /**
     * 根据类型获取信息
     *
     * @param params   参数列表
     * @param userId   用户id
     * @param listener 回调监听器
     */
    public void getGroupInfoByType(Map<String, String> params, String userId, Response.ResponseListener listener) {
        // Cache key combines userId with the schoolId and type values of the params map; a missing
        // key gives null there.
        enqueueRequest(groupServer.getGroupInfoByType(params), 357,
                BaseManager.buildCacheKey(userId, params.get("schoolId"), params.get("type")), listener);
    }

    /**
     * 通知群组变化
     * @param context 上下文
     * @param resp 群组列表
     */
    public static void notifyGroupChanged(Context context, GroupResp resp) {
        // Notifies the per-id group URI for each returned group with an id; groups without an id
        // are skipped and an empty list notifies nothing.
        List<GroupInfo> groups = resp.getGroups();
        if (groups == null || groups.isEmpty()) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        for (GroupInfo g : groups) {
            Long id = g.getId();
            if (id != null) {
                cr.notifyChange(ContentUris.withAppendedId(ContentUris2.Groups.CONTENT_URI, id.longValue()), null);
            }
        }
    }

    /**
     * 保存群组信息到数据库中
     * @param context 上下文
     * @param resp 群组列表
     * @param userId 用户id
     * @param isClearHistory 是否清空历史数据
     * @param dataSource 数据源
     * @return 返回是否保存成功
     */
    public static synchronized boolean saveGroupInfos(Context context, GroupResp resp, String userId, boolean isClearHistory, boolean isForCheck, int dataSource) {
        // Writes to the default group table with no group id, meta type or parent.
        return saveGroupInfosFull(context, null, resp, userId, isClearHistory, isForCheck, dataSource, null, null, null, null);
    }

    /**
     * 保存群组信息到数据库中
     * @param context 上下文
     * @param resp 群组列表
     * @param userId 用户id
     * @param isClearHistory 是否清空历史数据
     * @param dataSource 数据源
     * @param groupId 群组id
     * @return 返回是否保存成功
     */
    public static synchronized boolean saveGroupInfosWithUri(Context context, Uri uri, GroupResp resp, String userId, boolean isClearHistory, boolean isForCheck, int dataSource, String groupId) {
        // Lets the caller choose the group table; null uri falls back to CONTENT_URI.
        return saveGroupInfosFull(context, uri, resp, userId, isClearHistory, isForCheck, dataSource, null, null, null, groupId);
    }

    /**
     * Builds one batch of deletes, updates and inserts for groups, member relations, group apps,
     * apps and metadata, applies it, and returns true only when every operation succeeded.
     * Operations run in the order queued, so the clearing deletes come before the new rows.
     * Returns true without touching the provider when the response is empty and no clearing is
     * asked.
     */
    public static synchronized boolean saveGroupInfosFull(Context context, Uri uri,
                                                          GroupResp resp, String userId, boolean isClearHistory, boolean isForCheck, int dataSource,
                                                          String metaType, String metaExtra, String parentId, String groupId) {
        Uri targetUri;
        if (uri == null) {
            targetUri = ContentUris2.Groups.CONTENT_URI;
        } else {
            targetUri = uri;
        }

        // The single group, class groups and the single relation are merged into the response's
        // own lists, so those lists grow when they exist.
        GroupInfo currentGroup = resp.getGroup();
        List<GroupInfo> groups = resp.getGroups();
        if (currentGroup != null) {
            if (groups == null) {
                groups = new ArrayList<GroupInfo>();
            }
            groups.add(currentGroup);
        }
        List<GroupInfo> classGroups = resp.getClassGroups();
        if (classGroups != null && !classGroups.isEmpty()) {
            if (groups == null) {
                groups = new ArrayList<GroupInfo>();
            }
            groups.addAll(classGroups);
        }
        List<GroupRelationInfo> relations = resp.getRelations();

        GroupRelationInfo member = resp.getRelation();
        if (member != null) {
            if (relations == null || relations.isEmpty()) {
                relations = new ArrayList<GroupRelationInfo>();
            }
            relations.add(member);
        }

        List<GroupAppRelationInfo> apps = resp.getGroupApps();

        List<AppInfo> appInfos = resp.getApps();

        List<MetaData> metaDatas = resp.getMetaDatas();

        if ((groups == null || groups.isEmpty())
                && (relations == null || relations.isEmpty())
                && (apps == null || apps.isEmpty())
                && (metaDatas == null || metaDatas.isEmpty())
                && (appInfos == null || appInfos.isEmpty())) {
            FileLogger.info("GroupManager", "saveGroupInfos all data is Null.");
            // With clearing on, an empty response still goes on so the deletes below remove this
            // source's stored data.
            if (!isClearHistory) {
                return true;
            }
        }

        SystemClock.uptimeMillis();

        ContentValues values = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // Clearing removes this user's rows of this data source from the group table, members and
        // metadata, but keeps the two forbid meta types. Apps are removed by user only and only
        // for data source 0.
        if (isClearHistory) {
            operations.add(ContentProviderOperation.newDelete(targetUri)
                    .withSelection("userId=? AND ds=?", new String[]{userId, String.valueOf(dataSource)}).build());

            operations.add(ContentProviderOperation.newDelete(ContentUris2.Members.CONTENT_URI)
                    .withSelection("userId=? AND ds=?", new String[]{userId, String.valueOf(dataSource)})
                    .build());

            operations.add(ContentProviderOperation.newDelete(ContentUris2.Meta.CONTENT_URI)
                    .withSelection("userId=? AND ds=? AND mT NOT IN (?,?)",
                            new String[]{userId, String.valueOf(dataSource), "m_is_forbid_im", "m_is_forbid_setting"})
                    .build());

            if (dataSource == 0) {
                operations.add(ContentProviderOperation.newDelete(ContentUris2.Apps.CONTENT_URI)
                        .withSelection("userId=?", new String[]{userId})
                        .build());
            }
        }

        // A forced check with a group id drops that group's app relations first, so the reply
        // fully replaces them.
        if (isForCheck && !StringUtils.isEmpty(groupId)) {
            operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupApps.CONTENT_URI)
                    .withSelection("userId=? AND ds=? AND gId=?",
                            new String[]{userId, String.valueOf(dataSource), groupId})
                    .build());
        }

        // With a parent id, every stored child of that parent is deleted before the new children
        // are inserted.
        if (!isClearHistory && !StringUtils.isEmpty(parentId)) {
            operations.add(ContentProviderOperation.newDelete(targetUri)
                    .withSelection("pId=? AND userId=?", new String[]{parentId, userId}).build());
        }

        // The helpers get the inverted flag: true when not clearing, meaning existing rows must be
        // looked up.
        saveGroups(context, targetUri, operations, userId, groups, values, !isClearHistory, dataSource, metaType, parentId);

        // With no groups, a specific meta type (not ":all") and an extra value, metadata of that
        // type and extra is removed.
        if (!isClearHistory && (groups == null || groups.isEmpty()) && !StringUtils.isEmpty(metaType)
                && !":all".equals(metaType) && !StringUtils.isEmpty(metaExtra)) {
            operations.add(ContentProviderOperation.newDelete(ContentUris2.Meta.CONTENT_URI)
                    .withSelection("ex=? AND mT=? AND userId=?",
                            new String[]{metaExtra, metaType, userId}).build());
        }
        saveGroupRelations(context, operations, userId, relations, values, !isClearHistory, dataSource);
        // App relation lookup is also skipped on a forced check, because the rows were deleted
        // above.
        saveGroupAppRelations(context, operations, userId, apps, values, !isClearHistory && !isForCheck, dataSource);
        // Metadata lookup runs only when not clearing, the type is not ":all", and either groups
        // were given or no type was set. In the other cases saveGroups or the deletes above have
        // removed the matching rows and every item is inserted.
        saveMetaData(context, operations, userId, metaDatas, values,
                !isClearHistory && !":all".equals(metaType)
                        && ((groups != null && !groups.isEmpty()) || StringUtils.isEmpty(metaType)),
                dataSource,
                metaType);

        saveApps(context, operations, userId, appInfos, values, !isClearHistory);

        try {
            SystemClock.uptimeMillis();
            ContentProviderResult[] r = context.getContentResolver().applyBatch("cn.soldalix.school", operations);
            // The result count is compared before the finally block clears the operation list.
            if (r != null && r.length == operations.size() && MGProvider.isBatchSuccessful(r)) {
                return true;
            }
            FileLogger.warn("GroupManager", "saveGroupInfos failed.");
        } catch (Exception e) {
            FileLogger.errorWithThrowable("GroupManager", "saveGroupInfos error.", e);
            return false;
        } finally {
            operations.clear();
        }
        return false;
    }

    /**
     * Queues one operation per usable group. Lookup of stored ids is skipped when a parent id is
     * given, because saveGroupInfosFull already queued deletion of that parent's children.
     */
    private static void saveGroups(Context context, Uri uri, ArrayList<ContentProviderOperation> operations, String userId,
                                   List<GroupInfo> groups, ContentValues values, boolean isClearHistory, int dataSource,
                                   String metaType, String parentId) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        int size = groups.size();
        ArrayList<String> existGroupList = null;
        if (isClearHistory && StringUtils.isEmpty(parentId)) {
            ArrayList<String> idList = new ArrayList<String>();
            for (GroupBaseInfo info : groups) {
                if (info == null) {
                    continue;
                }
                Long id = info.getId();
                // Only live ids of at least 1 are looked up, each once.
                if (id != null && id >= 1L && !"d".equals(info.getStatus())) {
                    String _id = String.valueOf(id);
                    if (!idList.contains(_id)) {
                        idList.add(_id);
                    }
                }
            }
            if (!idList.isEmpty()) {
                existGroupList = ContentQueries.GroupRecord.listRecordIds(context, uri,
                        idList.toArray(new String[idList.size()]), userId);
                idList.clear();
            }
        }

        ContentQueries.GroupRecord record = new ContentQueries.GroupRecord();
        record.setUserId(userId);
        Iterator<GroupInfo> iterator = groups.iterator();
        ContentValues groupValues = values;
        while (iterator.hasNext()) {
            GroupInfo info = iterator.next();
            if (info == null) {
                continue;
            }
            Long id = info.getId();
            if (id == null || id < 1L) {
                continue;
            }
            String groupId = String.valueOf(id);
            // Deleted groups are removed by group id; for type "8" their messages by group number
            // are removed too.
            if ("d".equals(info.getStatus())) {
                operations.add(ContentProviderOperation.newDelete(uri)
                        .withSelection("gId=? AND userId=?", new String[]{groupId, userId}).build());
                if ("8".equals(info.getType())) {
                    operations.add(ContentProviderOperation.newDelete(ContentUris2.Messages.GROUP_NUMBER_URI)
                            .withSelection("gNo=? AND userId=?", new String[]{info.getNumber(), userId}).build());
                }
                if (existGroupList != null) {
                    existGroupList.remove(groupId);
                }
                FileLogger.info("GroupEvent", String.format("delete g id: %s", groupId));
                continue;
            }
            boolean hasRecord = existGroupList != null && existGroupList.contains(groupId);
            fillGroupRecord(context, info, record);
            if (groupValues == null) {
                groupValues = new ContentValues();
            } else {
                groupValues.clear();
            }
            // A known group is updated in place and keeps its data source.
            if (hasRecord) {
                record.toValues(groupValues);
                operations.add(ContentProviderOperation.newUpdate(uri).withValues(groupValues)
                        .withSelection("gId=? AND userId=?", new String[]{groupId, userId}).build());
            } else {
                if (record.getStatus() == null) {
                    record.setStatus("1");
                }
                record.toValues(groupValues);
                // New rows record the data source so a later clear for that source removes them.
                groupValues.put("ds", Integer.valueOf(dataSource));
                operations.add(ContentProviderOperation.newInsert(uri).withValues(groupValues).build());
                if (existGroupList == null) {
                    existGroupList = new ArrayList<String>();
                }
                // Recording the inserted id turns a repeated id in the same list into an update.
                existGroupList.add(groupId);
            }
            // ":all" deletes all metadata whose extra equals this group's number, so the metadata
            // saved afterwards replaces it.
            if (":all".equals(metaType)) {
                operations.add(ContentProviderOperation.newDelete(ContentUris2.Meta.CONTENT_URI)
                        .withSelection("ex=? AND userId=?", new String[]{info.getNumber(), userId}).build());
            }
        }
        if (existGroupList != null) {
            existGroupList.clear();
        }
    }

    /**
     * Same update-or-insert rule as saveGroups for group app relations, keyed by relation id and
     * user id; new rows get the data source.
     */
    private static void saveGroupAppRelations(Context context, ArrayList<ContentProviderOperation> operations, String userId,
                                              List<GroupAppRelationInfo> apps, ContentValues values, boolean isClearHistory, int dataSource) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        int size = apps.size();
        ArrayList<String> existAppList = null;
        if (isClearHistory) {
            ArrayList<String> idList = new ArrayList<String>();
            for (GroupAppRelationInfo info : apps) {
                if (info == null) {
                    continue;
                }
                Long id = info.getId();
                if (id != null && id >= 1L && !"d".equals(info.getStatus())) {
                    String _id = String.valueOf(id);
                    if (!idList.contains(_id)) {
                        idList.add(_id);
                    }
                }
            }
            if (!idList.isEmpty()) {
                existAppList = ContentQueries.GroupAppRecord.listRecordIds(context,
                        idList.toArray(new String[idList.size()]), userId);
                idList.clear();
            }
        }

        ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
        record.setUserId(userId);
        Iterator<GroupAppRelationInfo> iterator = apps.iterator();
        ContentValues appValues = values;
        while (iterator.hasNext()) {
            GroupAppRelationInfo info = iterator.next();
            if (info == null) {
                continue;
            }
            Long id = info.getId();
            if (id == null || id < 1L) {
                continue;
            }
            String relationId = String.valueOf(id);
            if ("d".equals(info.getStatus())) {
                operations.add(ContentProviderOperation.newDelete(ContentUris2.GroupApps.CONTENT_URI)
                        .withSelection("aId=? AND userId=?", new String[]{relationId, userId}).build());
                if (existAppList != null) {
                    existAppList.remove(relationId);
                }
                FileLogger.info("GroupEvent", String.format("delete gap id: %s", relationId));
                continue;
            }
            boolean hasRecord = existAppList != null && existAppList.contains(relationId);
            fillGroupAppRecord(info, record);
            if (appValues == null) {
                appValues = new ContentValues();
            } else {
                appValues.clear();
            }
            if (hasRecord) {
                record.toValues(appValues);
                operations.add(ContentProviderOperation.newUpdate(ContentUris2.GroupApps.CONTENT_URI)
                        .withValues(appValues).withSelection("aId=? AND userId=?", new String[]{relationId, userId}).build());
                continue;
            }
            if (record.getStatus() == null) {
                record.setStatus("1");
            }
            record.toValues(appValues);
            appValues.put("ds", Integer.valueOf(dataSource));
            operations.add(ContentProviderOperation.newInsert(ContentUris2.GroupApps.CONTENT_URI)
                    .withValues(appValues).build());
            if (existAppList == null) {
                existAppList = new ArrayList<String>();
            }
            existAppList.add(relationId);
        }
        if (existAppList != null) {
            existAppList.clear();
        }
    }

    /**
     * Same update-or-insert rule for apps, keyed by app id and user id. Unlike the other helpers,
     * inserts do not record a data source.
     */
    private static void saveApps(Context context, ArrayList<ContentProviderOperation> operations, String userId, List<AppInfo> apps,
                                 ContentValues values, boolean isClearHistory) {
        if (apps == null || apps.isEmpty()) {
            return;
        }
        int size = apps.size();
        ArrayList<String> existAppList = null;
        if (isClearHistory) {
            ArrayList<String> idList = new ArrayList<String>();
            for (AppInfo info : apps) {
                if (info == null) {
                    continue;
                }
                Long id = info.getId();
                if (id != null && id >= 1L && !"d".equals(info.getStatus())) {
                    String _id = String.valueOf(id);
                    if (!idList.contains(_id)) {
                        idList.add(_id);
                    }
                }
            }
            if (!idList.isEmpty()) {
                existAppList = ContentQueries.AppRecord.listRecordIds(context,
                        idList.toArray(new String[idList.size()]), userId);
                idList.clear();
            }
        }

        ContentQueries.AppRecord record = new ContentQueries.AppRecord();
        record.setUserId(userId);
        Iterator<AppInfo> iterator = apps.iterator();
        ContentValues appValues = values;
        while (iterator.hasNext()) {
            AppInfo info = iterator.next();
            if (info == null) {
                continue;
            }
            Long id = info.getId();
            if (id == null || id < 1L) {
                continue;
            }
            String appId = String.valueOf(id);
            if ("d".equals(info.getStatus())) {
                operations.add(ContentProviderOperation.newDelete(ContentUris2.Apps.CONTENT_URI)
                        .withSelection("appId=? AND userId=?", new String[]{appId, userId}).build());
                if (existAppList != null) {
                    existAppList.remove(appId);
                }
                FileLogger.info("GroupEvent", String.format("delete a id: %s", appId));
                continue;
            }
            boolean hasRecord = existAppList != null && existAppList.contains(appId);
            fillAppRecord(context, info, record);
            if (appValues == null) {
                appValues = new ContentValues();
            } else {
                appValues.clear();
            }
            if (hasRecord) {
                record.toValues(appValues);
                operations.add(ContentProviderOperation.newUpdate(ContentUris2.Apps.CONTENT_URI)
                        .withValues(appValues).withSelection("appId=? AND userId=?", new String[]{appId, userId}).build());
                continue;
            }
            if (record.getStatus() == null) {
                record.setStatus("1");
            }
            record.toValues(appValues);
            operations.add(ContentProviderOperation.newInsert(ContentUris2.Apps.CONTENT_URI)
                    .withValues(appValues).build());
            if (existAppList == null) {
                existAppList = new ArrayList<String>();
            }
            existAppList.add(appId);
        }
        if (existAppList != null) {
            existAppList.clear();
        }
    }

    /**
     * Public so case 302 can queue metadata into its own batch. Deleted items are removed by meta
     * id; live items are updated when known and inserted with the data source otherwise. metaType
     * is not read here.
     */
    public static synchronized void saveMetaData(Context context, ArrayList<ContentProviderOperation> operations, String userId,
                                                 List<MetaData> metaDatas, ContentValues values, boolean isClearHistory, int dataSource, String metaType) {
        if (metaDatas == null || metaDatas.isEmpty()) {
            return;
        }
        int size = metaDatas.size();
        ArrayList<String> existMetaList = null;
        if (isClearHistory) {
            ArrayList<String> idList = new ArrayList<String>();
            for (MetaData data : metaDatas) {
                if (data == null) {
                    continue;
                }
                Long id = data.getId();
                if (id != null && id >= 1L && !"d".equals(data.getStatus())) {
                    String _id = String.valueOf(id);
                    if (!idList.contains(_id)) {
                        idList.add(_id);
                    }
                }
            }
            if (!idList.isEmpty()) {
                existMetaList = ContentQueries.MetaRecord.listRecordIds(context,
                        idList.toArray(new String[idList.size()]), userId);
                idList.clear();
            }
        }

        ContentQueries.MetaRecord record = new ContentQueries.MetaRecord();
        record.setUserId(userId);
        Iterator<MetaData> iterator = metaDatas.iterator();
        ContentValues metaValues = values;
        while (iterator.hasNext()) {
            MetaData data = iterator.next();
            if (data == null) {
                continue;
            }
            Long id = data.getId();
            if (id == null || id < 1L) {
                continue;
            }
            String metaId = String.valueOf(id);
            if ("d".equals(data.getStatus())) {
                operations.add(ContentProviderOperation.newDelete(ContentUris2.Meta.CONTENT_URI)
                        .withSelection("mId=? AND userId=?", new String[]{metaId, userId}).build());
                if (existMetaList != null) {
                    existMetaList.remove(metaId);
                }
                FileLogger.info("GroupEvent", String.format("delete m id: %s", metaId));
                continue;
            }
            boolean hasRecord = existMetaList != null && existMetaList.contains(metaId);
            fillMetaRecord(record, data);
            if (metaValues == null) {
                metaValues = new ContentValues();
            } else {
                metaValues.clear();
            }
            if (hasRecord) {
                record.toValues(metaValues);
                operations.add(ContentProviderOperation.newUpdate(ContentUris2.Meta.CONTENT_URI)
                        .withValues(metaValues).withSelection("mId=? AND userId=?", new String[]{metaId, userId}).build());
                continue;
            }
            if (record.getStatus() == null) {
                record.setStatus("1");
            }
            record.toValues(metaValues);
            metaValues.put("ds", Integer.valueOf(dataSource));
            operations.add(ContentProviderOperation.newInsert(ContentUris2.Meta.CONTENT_URI)
                    .withValues(metaValues).build());
            if (existMetaList == null) {
                existMetaList = new ArrayList<String>();
            }
            existMetaList.add(metaId);
        }
        if (existMetaList != null) {
            existMetaList.clear();
        }
    }

    /**
     * Local broadcasts stay inside this app process.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Receivers registered here must be removed with unregisterLocalReceiver using the same
     * context's application instance.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter intent) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intent);
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    // 未设置的数值字段以 -888 表示
    private static void fillGroupRecord(Context context, GroupInfo info, ContentQueries.GroupRecord record) {
        // Every absent number becomes -888, and a create time that is empty or fails to parse
        // becomes -888 too.
        record.setGroupId(String.valueOf(info.getId()));
        record.setNumber(info.getNumber());
        record.setName(info.getName());
        record.setLogo(info.getLogo());
        record.setType(info.getType());
        record.setDescription(info.getDescription());
        record.setStatus(info.getStatus());
        record.setCreator(info.getCreator());
        record.setCategory(info.getCategory());
        record.setInviteCode(info.getInviteCode());
        record.setRemark(info.getRemark());
        Integer sort = info.getSort();
        int none = -888;
        record.setSort(sort != null ? sort.intValue() : -888);
        Integer memberCount = info.getMemberCount();
        record.setMemberCount(memberCount != null ? memberCount.intValue() : -888);
        record.setOwner(info.getOwner());
        record.setRegion(info.getRegion());
        record.setAddress(info.getAddress());
        record.setSubject(info.getSubject());
        Long parentId = info.getParentId();
        String nullString = null;
        record.setParentId(parentId != null ? String.valueOf(parentId) : null);
        record.setAvatar(info.getAvatar());
        record.setIntro(info.getIntro());
        String createTime = info.getCreateTime();
        boolean noTime = StringUtils.isEmpty(createTime);
        long noneTime = -888L;
        if (noTime) {
            record.setCreateTime(-888L);
        } else {
            Date date = DateUtils.parse(context, createTime);
            record.setCreateTime(date != null ? date.getTime() : noneTime);
        }
        Integer joinMode = info.getJoinMode();
        record.setJoinMode(joinMode != null ? joinMode.intValue() : -888);
        record.setExtension(info.getExtension());
        record.setTags(info.getTags());
        Integer publicState = info.getPublicState();
        record.setPublicState(publicState != null ? publicState.intValue() : -888);
        Integer muteState = info.getMuteState();
        record.setMuteState(muteState != null ? muteState.intValue() : -888);
        Integer auditState = info.getAuditState();
        record.setAuditState(auditState != null ? auditState.intValue() : -888);
        Integer paidState = info.getPaidState();
        record.setPaidState(paidState != null ? paidState.intValue() : -888);
        Integer hiddenState = info.getHiddenState();
        record.setHiddenState(hiddenState != null ? hiddenState.intValue() : -888);
        Integer adminState = info.getAdminState();
        record.setAdminState(adminState != null ? adminState.intValue() : -888);
        Integer creatorState = info.getCreatorState();
        record.setCreatorState(creatorState != null ? creatorState.intValue() : -888);
        Integer openState = info.getOpenState();
        record.setOpenState(openState != null ? openState.intValue() : -888);
        Integer topState = info.getTopState();
        record.setTopState(topState != null ? topState.intValue() : -888);
        record.setGrade(info.getGrade() != null ? String.valueOf(info.getGrade()) : nullString);
        Integer verifyState = info.getVerifyState();
        record.setVerifyState(verifyState != null ? verifyState.intValue() : -888);
        Integer closedState = info.getClosedState();
        record.setClosedState(closedState != null ? closedState.intValue() : -888);
        Integer isWithdraw = info.isWithdraw;
        record.setWithdraw(isWithdraw != null ? isWithdraw.intValue() : -888);
        Integer isShowApp = info.isShowApp;
        record.setShowApp(isShowApp != null ? isShowApp.intValue() : none);
    }

    /**
     * Missing number fields become -888; strings and join time are copied as given.
     */
    private static void fillMemberRecord(GroupRelationInfo info, ContentQueries.MemberRecord record) {
        record.setRelationId(String.valueOf(info.getId()));
        record.setPersonId(info.getPersonId());
        record.setGroupNumber(info.getGroupNumber());
        record.setName(info.getName());
        record.setAvatar(info.getAvatar());
        record.setUserType(info.getUserType());
        record.setStatus(info.getStatus());
        record.setMobile(info.getMobile());
        record.setRemark(info.getRemark());
        record.setNickName(info.getNickName());
        record.setEmail(info.getEmail());
        record.setClassName(info.getClassName());
        record.setStudentNo(info.getStudentNo());
        record.setRelation(info.getRelation());
        record.setSignature(info.getSignature());
        Integer sex = info.getSex();
        int none = -888;
        record.setSex(sex != null ? sex.intValue() : -888);
        Integer adminState = info.getAdminState();
        record.setAdminState(adminState != null ? adminState.intValue() : -888);
        Integer creatorState = info.getCreatorState();
        record.setCreatorState(creatorState != null ? creatorState.intValue() : -888);
        Integer muteState = info.getMuteState();
        record.setMuteState(muteState != null ? muteState.intValue() : -888);
        Integer vipState = info.getVipState();
        record.setVipState(vipState != null ? vipState.intValue() : -888);
        Integer hiddenState = info.getHiddenState();
        record.setHiddenState(hiddenState != null ? hiddenState.intValue() : -888);
        record.setJoinTime(info.getJoinTime());
        record.setParentName(info.getParentName());
        record.setPosition(info.getPosition());
        record.setSubject(info.getSubject());
        record.setTitle(info.getTitle());
        record.setDepartment(info.getDepartment());
        Integer activeState = info.getActiveState();
        record.setActiveState(activeState != null ? activeState.intValue() : none);
    }

    /**
     * Missing display mode, ad flag and count become -888, a missing sort becomes 99999, and a
     * missing favorite becomes the disabled state.
     */
    private static void fillGroupAppRecord(GroupAppRelationInfo info, ContentQueries.GroupAppRecord record) {
        record.setRelationId(String.valueOf(info.getId()));
        record.setGroupId(info.getGroupId());
        record.setType(info.getType());
        record.setName(info.getName());
        record.setStatus(info.getStatus());
        Integer displayMode = info.getDisplayMode();
        int none = -888;
        record.setDisplayMode(displayMode != null ? displayMode.intValue() : -888);
        record.setAppId(info.getAppId());
        record.setParams(info.getParams());
        Integer sort = info.getSort();
        record.setSort(sort != null ? sort.intValue() : 99999);
        record.setHideClient(info.getHideClient());
        record.setLogo(info.getLogo());
        record.setIconNp(info.getIconNp());
        record.setIconMn(info.getIconMn());
        record.setIconMp(info.getIconMp());
        record.setExtra(info.getExtra());
        record.setAdFlag(info.getAdFlag() != null ? info.getAdFlag().intValue() : -888);
        Integer count = info.count;
        record.count = count != null ? count.intValue() : none;
        record.setFavorite(info.getFavorite() == null ? Constants.EnableState.disabled : info.getFavorite());
    }

    public static void fillMetaRecord(ContentQueries.MetaRecord record, MetaData data) {
        // A null group id is stored as the string "null", since String.valueOf is used.
        record.setMetaId(String.valueOf(data.getId()));
        record.setGroupId(String.valueOf(data.getGroupId()));
        record.setMetaType(data.getMetaType());
        record.setValue(data.getValue());
        record.setExtension(data.getExtension());
        record.setName(data.getName());
        record.setDescription(data.getDescription());
        record.setStatus(data.getStatus());
        record.setCreateTime(data.getCreateTime());
    }

    /**
     * Fills a row of the MetaData table (mId, cId, mT, key, obj, ex, status, cTime) from a
     * metadata item of the server.
     */
    public static void fillFromMetaData(ContentQueries.MessageRecord2 record, MetaData data) {
        // Copies id and group id as strings, the name as key and the value as obj, plus both
        // times.
        record.setMId(String.valueOf(data.getId()));
        record.setCId(String.valueOf(data.getGroupId()));
        record.setMT(data.getMetaType());
        record.setKey(data.getName());
        record.setObj(data.getValue());
        record.setEx(data.getExtension());
        record.setStatus(data.getStatus());
        record.setCTime(data.getCreateTime());
        record.setLTime(data.getModifyTime());
    }

    /**
     * An update time that is empty or fails to parse becomes -888, as do missing sort and favorite
     * values.
     */
    private static void fillAppRecord(Context context, AppInfo info, ContentQueries.AppRecord record) {
        record.setAppId(String.valueOf(info.getId()));
        record.setType(info.getType());
        record.setName(info.getName());
        record.setStatus(info.getStatus());
        String updateTime = info.getUpdateTime();
        if (StringUtils.isEmpty(updateTime)) {
            record.setUpdateTime(-888L);
        } else {
            Date date = DateUtils.parse(context, updateTime);
            if (date == null) {
                record.setUpdateTime(-888L);
            } else {
                record.setUpdateTime(date.getTime());
            }
        }
        Integer sort = info.getSort();
        record.setSort(sort != null ? sort.intValue() : -888);
        record.setLogo(info.getLogo());
        record.setIconNp(info.getIconNp());
        record.setIconMn(info.getIconMn());
        record.setIconMp(info.getIconMp());
        record.setUrl(info.getUrl());
        Integer favorite = info.getFavorite();
        record.setFavorite(favorite != null ? favorite.intValue() : -888);
        record.setParentId(info.getParentId() != null ? String.valueOf(info.getParentId()) : null);
        record.setInfo(info.getInfo());
        record.setCategoryName(info.getCategoryName());
        record.setCategorySort(info.getCategorySort());
        record.setRedirectUrl(info.getRedirectUrl());
        record.setQueryUrl(info.getQueryUrl());
        record.setNameJson(info.getNameJson());
        record.setHideClient(info.getHideClient());
        record.setUserId(info.getUserId());
        record.isShowInAbout = info.isShowInAbout;
    }

    /**
     * 按应用类型查询群组子应用列表
     */
    public static ArrayList<ContentQueries.GroupAppRecord> queryGroupAppsByTypes(Context context, String groupId, String userId, String[] types) {
        // Filters out relations hidden for client, android or all, and deleted relations or apps.
        // The IN clause is appended last, so arguments are group id, user id, then the types:
        // types {"a","b"} give [groupId, userId, "a", "b"]. Returns null when nothing matches.
        if (types != null && types.length >= 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?");
            int length = types.length;
            builder.append(" AND GroupAppRelation.type");
            ContentQueries.appendInClause(length, builder);
            String[] projection = {"GroupAppRelation.type", "App.name", "GroupAppRelation.name", "GroupAppRelation.dm",
                    "App.logo", "App.npIc", "App.mnIc", "App.mpIc", "App.url", "GroupAppRelation.hc", "App.json"};
            String[] args = new String[length + 2];
            args[0] = groupId;
            args[1] = userId;
            System.arraycopy(types, 0, args, 2, length);
            Cursor cursor = null;
            ArrayList<ContentQueries.GroupAppRecord> records;
            try {
                cursor = context.getContentResolver()
                        .query(ContentUris2.GroupApps.WITH_APP_URI, projection, builder.toString(), args,
                                "GroupAppRelation.sort ASC");
                if (ContentQueries.count(cursor) > 0) {
                    records = new ArrayList<ContentQueries.GroupAppRecord>();
                    String language = MGApp.getInstance().getLanguage();
                    while (cursor.moveToNext()) {
                        ContentQueries.GroupAppRecord record = new ContentQueries.GroupAppRecord();
                        records.add(record);
                        record.setType(cursor.getString(0));
                        String nameJson;
                        JsonTextHolder holder;
                        String name;
                        // English name from the app json only in an English locale; otherwise the
                        // app name, then the relation's own name.
                        if (language != null && language.startsWith("en") && !StringUtils.isEmpty(nameJson = cursor.getString(10))
                                && (holder = JsonTextHolder.parse(nameJson)) != null) {
                            name = holder.getEn();
                        } else {
                            name = null;
                        }
                        if (StringUtils.isEmpty(name)) {
                            name = cursor.getString(1);
                            if (StringUtils.isEmpty(name)) {
                                name = cursor.getString(2);
                            }
                        }
                        record.setName(name);
                        record.setDisplayMode(cursor.getInt(3));
                        record.setLogo(cursor.getString(4));
                        record.setIconNp(cursor.getString(5));
                        record.setIconMn(cursor.getString(6));
                        record.setIconMp(cursor.getString(7));
                        record.setUrl(cursor.getString(8));
                        record.setHideClient(cursor.getString(9));
                    }
                } else {
                    records = null;
                }
            } finally {
                ContentQueries.closeCursor(cursor);
            }
            return records;
        }
        return null;
    }

    /**
     * 查询群组子应用列表
     * @param displayMode 为空时查询 dm 不为 2 的应用
     */
    public static ArrayList<ContentQueries.GroupAppRecord> queryGroupApps(Context context, String groupId, String displayMode, String userId) {
        // A display mode selects that mode; an empty one selects every mode except "2". Rows are
        // sorted by app category sort and then relation sort, and each record is an AppEntry.
        // Returns null when nothing matches.
        String[] args;
        String selection;
        if (!StringUtils.isEmpty(displayMode)) {
            args = new String[]{groupId, displayMode, userId};
            selection = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
        } else {
            args = new String[]{groupId, "2", userId};
            selection = "GroupAppRelation.gId=? AND ((hc NOT LIKE '%client%' AND hc NOT LIKE '%android%' AND hc NOT LIKE '%all%') OR hc IS NULL) AND GroupAppRelation.dm!=? AND GroupAppRelation.status NOT IN ('d') AND App.status NOT IN ('d') AND GroupAppRelation.userId=?";
        }
        String[] projection = {"GroupAppRelation.type", "App.name", "GroupAppRelation.name", "GroupAppRelation.dm", "App.logo",
                "App.npIc", "App.mnIc", "App.mpIc", "App.url", "GroupAppRelation.hc", "App.json", "App.rUrl",
                "App.qUrl", "GroupAppRelation.iAd", "App.info", "App.app_ca_name", "App.app_ca_sort", "App.sInAbout",
                "GroupAppRelation.count"};
        ArrayList<ContentQueries.GroupAppRecord> records = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(ContentUris2.GroupApps.WITH_APP_URI, projection, selection, args,
                            "App.app_ca_sort , GroupAppRelation.sort ASC");
            if (ContentQueries.count(cursor) > 0) {
                String language = MGApp.getInstance().getLanguage();
                records = new ArrayList<ContentQueries.GroupAppRecord>();
                while (cursor.moveToNext()) {
                    ContentQueries.GroupAppRecord record = new cn.soldalix.groups.logic.model.AppEntry();
                    records.add(record);
                    record.setType(cursor.getString(0));
                    String nameJson;
                    JsonTextHolder holder;
                    String name;
                    if (language != null && language.startsWith("en") && !StringUtils.isEmpty(nameJson = cursor.getString(10))
                            && (holder = JsonTextHolder.parse(nameJson)) != null) {
                        name = holder.getEn();
                    } else {
                        name = null;
                    }
                    if (StringUtils.isEmpty(name)) {
                        name = cursor.getString(1);
                        if (StringUtils.isEmpty(name)) {
                            name = cursor.getString(2);
                        }
                    }
                    record.setName(name);
                    record.setDisplayMode(cursor.getInt(3));
                    record.setLogo(cursor.getString(4));
                    record.setIconNp(cursor.getString(5));
                    record.setIconMn(cursor.getString(6));
                    record.setIconMp(cursor.getString(7));
                    record.setUrl(cursor.getString(8));
                    record.setHideClient(cursor.getString(9));
                    record.setRedirectUrl(cursor.getString(11));
                    record.setQueryUrl(cursor.getString(12));
                    record.setAdFlag(cursor.getInt(13));
                    record.setInfo(cursor.getString(14));
                    record.setCategoryName(cursor.getString(15));
                    record.isShowInAbout = cursor.getString(17);
                    record.count = cursor.getInt(18);
                }
            }
        } finally {
            ContentQueries.closeCursor(cursor);
        }
        return records;
    }

    /**
     * 查询 CRM 分类下的应用
     * @param userId  用户id
     */
    public static List<ContentQueries.GroupAppRecord> queryCrmApps(Context context, String userId) {
        // Lists apps that have a parent, belong to the CRM category and are not deleted, sorted by
        // app sort. Returns null when none are stored or counting fails.
        String[] projection = new String[] { "App.type", "App.name", "App.logo", "App.npIc", "App.mnIc", "App.mpIc",
                "App.sort", "App.app_ca_name"};
            Cursor cursor = context.getContentResolver().query(ContentUris2.Apps.CONTENT_URI,
                    projection,
                    "App.pId NOT NULL  AND App.app_ca_name = 'CRM'  AND App.status NOT IN ('d') AND App.userId=?",
                    new String[]{userId}, "App.sort ASC");
            List<ContentQueries.GroupAppRecord> records = null;
            try {
                if (ContentQueries.count(cursor) <= 0) {
                    ContentQueries.closeCursor(cursor);
                    return records;
                }
                records = new ArrayList<ContentQueries.GroupAppRecord>();
            } catch (Exception e) {
                ContentQueries.closeCursor(cursor);
                return records;
            }
            try {
                while (cursor.moveToNext()) {
                    ContentQueries.GroupAppRecord  record = new ContentQueries.GroupAppRecord();
                    records.add(record);
                    record.setType(cursor.getString(0));
                    record.setName(cursor.getString(1));
                    record.setLogo(cursor.getString(2));
                    record.setIconNp(cursor.getString(3));
                    record.setIconMn(cursor.getString(4));
                    record.setIconMp(cursor.getString(5));
                    record.setSort(cursor.getInt(6));
                    record.setCategoryName(cursor.getString(7));
                }
            } catch (Exception e) {
            } finally {
                ContentQueries.closeCursor(cursor);
            }
            return records;
    }

    /**
     * 获取同一父级下体验群的群组号
     * @param context 上下文
     * @param groupNumber 群组号
     * @param userId 用户id
     * @return 返回体验群编号
     */
    public static String queryGroupNumber(Context context, String groupNumber, String userId) {
        // Finds a type "5" group of the user that shares the parent of the given group number;
        // returns the first number found, or the helper's result for an empty cursor.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUris2.Groups.CONTENT_URI, new String[]{"number"},
                    "pId=(SELECT pId FROM MGroup WHERE number=? AND userId=?) AND type=? AND userId=?",
                    new String[]{groupNumber, userId, "5", userId}, null);

            return ContentQueries.getFirstString(cursor);
        } finally {
            ContentQueries.closeCursor(cursor);
        }
    }

    /**
     * 批量设置群员禁言
     * @param userId 用户id
     * @param data 元数据
     * @param listener 回调监听器
     */
    public void setManHaur(String userId, MetaData data, Response.ResponseListener listener) {
        // Reply 10498 is saved into the default group table like other list replies, for the user
        // id stored as request data.
        Request request = new Request();
        request.setRequestId(10498);

        request.setData(userId);

        proxy.enqueue(groupServer.setManHaur(data), getContext(), request, this, listener);
    }

    /**
     * Request data for 259, 320 and 1088. A ts of 0 means a full fetch. This is an inner class, so
     * an instance needs an enclosing GroupManager.
     */
    // ---- Request names the screens call; each runs one of the requests above under the id
    // ---- that the calling screen switches on.

    public void addRelation(String userId, RelationMessage relationMessage, Response.ResponseListener listener) {
        // Same as sendApprovalRelation; request 375.
        sendApprovalRelation(userId, relationMessage, listener);
    }

    public void submitRelation(String userId, RelationMessage relationMessage, Response.ResponseListener listener) {
        // Same as sendApprovalRelation; request 375.
        sendApprovalRelation(userId, relationMessage, listener);
    }

    public void createGroup(GroupInfo info, String userId, Response.ResponseListener listener) {
        // Uses id 256, so the created group is saved and ADD_GROUP is broadcast.
        addGroup(256, info, userId, listener);
    }

    public void saveGroup(int requestId, GroupInfo info, String userId, Response.ResponseListener listener) {
        // The caller's id decides how the reply is stored.
        addGroup(requestId, info, userId, listener);
    }

    public void deleteMembers(long[] ids, String groupNumber, int requestId, Response.ResponseListener listener) {
        // Marks relations "d"; an id of 260 also broadcasts EXIT_GROUP.
        removeGroupRelations(ids, groupNumber, requestId, listener);
    }

    public void removeMembers(long[] ids, String groupNumber, int requestId, Response.ResponseListener listener) {
        // Same as deleteMembers.
        removeGroupRelations(ids, groupNumber, requestId, listener);
    }

    public void exitGroup(long[] ids, String groupNumber, int requestId, Response.ResponseListener listener) {
        // Pass 260 to get the EXIT_GROUP broadcast after success.
        removeGroupRelations(ids, groupNumber, requestId, listener);
    }

    public void quitGroup(long[] ids, String groupNumber, int requestId, Response.ResponseListener listener) {
        // Same as exitGroup.
        removeGroupRelations(ids, groupNumber, requestId, listener);
    }

    public void dissolveGroup(long id, String userId, Response.ResponseListener listener) {
        // Sends the group with status "d" as request 263.
        deleteGroup(id, userId, listener);
    }

    public void fetchBasicInfo(String userId, String type, String schoolId, boolean isValid, Response.ResponseListener listener) {
        // Reply 314 saves groups to the extra table and caches the reply.
        getSchoolBasicInfo(userId, type, schoolId, isValid, listener);
    }

    public void fetchEvaluations(String userId, String groupId, int type, Response.ResponseListener listener) {
        // userId is passed as the groupId argument of getSupervisorList and groupId as its userId;
        // type 1 selects request 317.
        getSupervisorList(userId, groupId, type, listener);
    }

    public void fetchGroupDetail(String userId, String groupId, int requestId, Response.ResponseListener listener) {
        // Same as findGroup; the caller's id picks the handling.
        findGroup(userId, groupId, requestId, listener);
    }

    public void fetchGroupInfo(String userId, String groupId, int requestId, Response.ResponseListener listener) {
        // Same as findGroup.
        findGroup(userId, groupId, requestId, listener);
    }

    public void getGroupInfo(String userId, String groupId, int requestId, Response.ResponseListener listener) {
        // Same as findGroup.
        findGroup(userId, groupId, requestId, listener);
    }

    public void requestGroupByNumber(String userId, String groupId, int requestId, Response.ResponseListener listener) {
        // Same as findGroup.
        findGroup(userId, groupId, requestId, listener);
    }

    public void queryGroupByNumber(int requestId, String groupId, String userId, Response.ResponseListener listener) {
        // Same as findGroupByGroupId with id first.
        findGroupByGroupId(requestId, groupId, userId, listener);
    }

    public void queryGroupInfo(int requestId, String groupId, String userId, Response.ResponseListener listener) {
        // Same as findGroupByGroupId with id first.
        findGroupByGroupId(requestId, groupId, userId, listener);
    }

    public void requestGroupInfo(int requestId, String groupId, String userId, Response.ResponseListener listener) {
        // Same as findGroupByGroupId with id first.
        findGroupByGroupId(requestId, groupId, userId, listener);
    }

    public void updateGroupInfo(int requestId, String groupId, String userId, Response.ResponseListener listener) {
        // Fetches a group under the caller's id; it does not send any change itself.
        findGroupByGroupId(requestId, groupId, userId, listener);
    }

    public Call<GroupResp> fetchMembers(String userId, String queryType, String groupId, String type, boolean isValid,
                                        long ts, Response.ResponseListener listener) {
        // Reply 261, cached when valid.
        return getMembers(userId, queryType, groupId, type, isValid, ts, listener);
    }

    public Call<GroupResp> getGroupMembers(String userId, String queryType, String groupId, String type, boolean isValid,
                                           long ts, Response.ResponseListener listener) {
        // Reply 261, cached when valid.
        return getMembers(userId, queryType, groupId, type, isValid, ts, listener);
    }

    public Call<GroupResp> loadGroupMembers(String userId, String queryType, String groupId, String type, boolean isValid,
                                            long ts, Response.ResponseListener listener) {
        // Reply 261, cached when valid.
        return getMembers(userId, queryType, groupId, type, isValid, ts, listener);
    }

    public Call<GroupResp> getUsersByType(String userId, String groupId, String type, boolean isValid, long ts,
                                          Response.ResponseListener listener) {
        // No query type is stored; reply 261.
        return getMembers(userId, null, groupId, type, isValid, ts, listener);
    }

    /**
     * 选人页的群成员，与 261 相同的查询，回复以 267 交给选人页并写入文件缓存
     */
    public Call<GroupResp> requestGroupMembers(String userId, String queryType, String groupId, String type,
                                               boolean isValid, long ts, Response.ResponseListener listener) {
        // Sends the same member query as getMembers but under id 267, which is in the file cache
        // branch of onResponse, so the reply is cached under the same kind of key. Unlike
        // getMembers, a null Call is still enqueued.
        Request request = new Request();
        request.setRequestId(267);
        RequestData data = new RequestData();
        data.setUserId(userId);
        data.setGroupId(groupId);
        data.setType(type);
        data.setValid(isValid);
        if (!StringUtils.isEmpty(queryType)) {
            data.setQueryType(queryType);
        }
        request.setData(data);
        Call<GroupResp> members = groupServer.getMembers(groupId, ts);
        proxy.enqueue(members, getContext(), request, this, listener);
        return members;
    }

    public Call<GroupResp> requestMembersByUserType(String userId, String queryType, String groupId, String type,
                                                    String userType, boolean isValid, long ts,
                                                    Response.ResponseListener listener) {
        // The map form of getMembers; reply 261.
        return getMembers(userId, queryType, groupId, type, userType, isValid, ts, listener);
    }

    public void fetchSchoolMemberList(String userId, String type, String schoolId, boolean isValid,
                                      Response.ResponseListener listener) {
        // Reply 377 saves groups and caches the reply.
        getSchoolMembersList(userId, type, schoolId, isValid, listener);
    }

    public void getGroupApps(String userId, String groupId, String type, boolean isValid, Response.ResponseListener listener) {
        // Reply 304 is cached by userId, type and groupId.
        getSchoolAppList(userId, groupId, type, isValid, listener);
    }

    public void requestGroupApps(String userId, String groupId, String type, boolean isValid,
                                 Response.ResponseListener listener) {
        // Reply 304 is cached by userId, type and groupId.
        getSchoolAppList(userId, groupId, type, isValid, listener);
    }

    public Call<GroupResp> getGroupDetail(String userId, Long ts, Response.ResponseListener listener) {
        // Runs the group list request 259 with its timestamp rules.
        return getGroupList(userId, ts, listener);
    }

    public Call<GroupResp> loadGroupInfo(String userId, Long ts, Response.ResponseListener listener) {
        // Runs the group list request 259.
        return getGroupList(userId, ts, listener);
    }

    public Call<GroupResp> syncGroups(String userId, Long ts, Response.ResponseListener listener) {
        // A null ts falls back to the saved list timestamp.
        return getGroupList(userId, ts, listener);
    }

    public Call<GroupResp> syncGroupList(String userId, long ts, Response.ResponseListener listener) {
        // The primitive ts is boxed, so the saved timestamp is never used here.
        return getGroupList(userId, Long.valueOf(ts), listener);
    }

    public Call<GroupResp> getManagers(String userId, String groupId, String type, boolean isValid, long ts,
                                       Response.ResponseListener listener) {
        // Reply 264, cached when valid.
        return getGroupManagers(userId, groupId, type, isValid, ts, listener);
    }

    public Call<GroupResp> queryGroupMembers(String userId, String groupId, String type, boolean isValid, long ts,
                                             Response.ResponseListener listener) {
        // Reply 264, cached when valid.
        return getGroupManagers(userId, groupId, type, isValid, ts, listener);
    }

    public Call<GroupResp> requestManagers(String userId, String groupId, String type, boolean isValid, long ts,
                                           Response.ResponseListener listener) {
        // Reply 264, cached when valid.
        return getGroupManagers(userId, groupId, type, isValid, ts, listener);
    }

    public Call<GroupResp> loadGroupRelations(String userId, String groupId, String type, boolean isValid, long ts,
                                              Response.ResponseListener listener) {
        // Reply 264; the overload below with ts before type runs request 282 instead.
        return getGroupManagers(userId, groupId, type, isValid, ts, listener);
    }

    public Call<GroupResp> loadGroupRelations(String userId, String groupId, long ts, String type, boolean isValid,
                                              Response.ResponseListener listener) {
        // Reply 282, cached when valid.
        return getGroupAccountListByTs(userId, groupId, ts, type, isValid, listener);
    }

    public Call<GroupResp> requestAllMembers(String userId, String groupId, long ts, String type, boolean isValid,
                                             Response.ResponseListener listener) {
        // Reply 282, cached when valid.
        return getGroupAccountListByTs(userId, groupId, ts, type, isValid, listener);
    }

    public void getMemberStatistics(String userId, String groupId, String type, boolean isValid,
                                    Response.ResponseListener listener) {
        // Reply 286 caches the count.
        getGroupMemberCount(userId, groupId, type, isValid, listener);
    }

    public void queryMemberCount(String userId, String groupId, String type, boolean isValid,
                                 Response.ResponseListener listener) {
        // Reply 286 caches the count.
        getGroupMemberCount(userId, groupId, type, isValid, listener);
    }

    public void getMembersByUserType(String groupId, int userType, String userId, Response.ResponseListener listener) {
        // Reply 319, cached as valid.
        getUserListByType(groupId, userType, userId, listener);
    }

    public void requestApprovalPersons(String groupId, Integer userType, String userId, Response.ResponseListener listener) {
        // A null user type is sent as 0.
        getUserListByType(groupId, userType == null ? 0 : userType.intValue(), userId, listener);
    }

    public void getRemindSettings(String groupId, String type, String userId, Response.ResponseListener listener) {
        // Reply 351 is not stored locally.
        getRemindSets(userId, groupId, type, listener);
    }

    public void getSeatUsers(String groupId, Response.ResponseListener listener) {
        // Request 348.
        getSelectSeatUserList(groupId, listener);
    }

    public void getUserRelations(String userId, String groupId, String type, Response.ResponseListener listener) {
        // Reply 261 with valid unset.
        queryUserRelation(userId, groupId, type, listener);
    }

    public void loadDepotManages(String userId, String groupId, Response.ResponseListener listener) {
        // Request 365 with its cache key.
        queryDepotManages(userId, groupId, listener);
    }

    public void loadGroupApps(String userId, String groupId, Long ts, Response.ResponseListener listener) {
        // Reply 320 saves group app relations.
        getGroupAppRelations(userId, groupId, ts, listener);
    }

    public void loadGroups(String groupId, String userId, boolean isRating, long ts, String type, boolean isValid,
                           Response.ResponseListener listener) {
        // Reply 270, cached when it has groups.
        getSchoolClassByGroupId(groupId, userId, isRating, ts, type, isValid, listener);
    }

    public void requestGroups(String groupId, String userId, boolean isRating, long ts, String type, boolean isValid,
                              Response.ResponseListener listener) {
        // Reply 270, cached when it has groups.
        getSchoolClassByGroupId(groupId, userId, isRating, ts, type, isValid, listener);
    }

    public void loadGroupsByType(String userId, String groupId, String type, boolean isValid, long ts,
                                 Response.ResponseListener listener) {
        // Never asks for rating.
        getSchoolClassByGroupId(groupId, userId, false, ts, type, isValid, listener);
    }

    public void loadSchoolBelong(String groupId, Response.ResponseListener listener) {
        // Request 353.
        getSchoolBelongInfo(groupId, listener);
    }

    public void loadSchoolInfo(String groupId, String userId, long ts, String type, boolean isValid,
                               Response.ResponseListener listener) {
        // Reply 266 is cached when valid.
        getSchoolInfoByGroupId(groupId, userId, ts, type, isValid, listener);
    }

    public void searchGroup(String groupId, String userId, long ts, String type, boolean isValid,
                            Response.ResponseListener listener) {
        // Reply 266 is cached when valid; the Call-returning overload below uses 258.
        getSchoolInfoByGroupId(groupId, userId, ts, type, isValid, listener);
    }

    public Call<GroupResp> searchGroup(String groupId, Response.ResponseListener listener) {
        // Request 258, with the Call returned.
        return findGroupByGroupId(groupId, listener);
    }

    public void loadSchoolInfoByGroupId(String groupId, String userId, String parentId, String type, boolean isValid,
                                        long ts, Response.ResponseListener listener) {
        // parentId becomes the cache key's parent segment.
        getSchoolInfoByGroupIdParentId(groupId, userId, parentId, type, isValid, ts, listener);
    }

    public void queryAppManagers(String userId, String schoolId, String groupId, String type, String managerId,
                                 Response.ResponseListener listener) {
        // Reply 309 is cached without a valid check.
        getIsAppManager(userId, schoolId, groupId, type, managerId, listener);
    }

    public void requestAppManagers(String userId, String schoolId, String groupId, String type, String managerId,
                                   Response.ResponseListener listener) {
        // Reply 309 is cached without a valid check.
        getIsAppManager(userId, schoolId, groupId, type, managerId, listener);
    }

    public void requestAppPermission(String userId, String schoolId, String groupId, String type, String managerId,
                                     Response.ResponseListener listener) {
        // Reply 309 is cached without a valid check.
        getIsAppManager(userId, schoolId, groupId, type, managerId, listener);
    }

    public void requestClockMembers(String groupId, String date, Response.ResponseListener listener) {
        // Request 359.
        getPunchCardStudentList(groupId, date, listener);
    }

    public void queryClockChildren(String groupId, String date, String userId, Response.ResponseListener listener) {
        // userId is not passed on; request 359.
        getPunchCardStudentList(groupId, date, listener);
    }

    public void queryGroupRelations(String groupId, Response.ResponseListener listener) {
        // Request 324.
        getStudentList(groupId, listener);
    }

    public void queryGroups(String groupId, String ratingType, String userId, String type,
                            Response.ResponseListener listener) {
        // ratingType goes to the server; request 325.
        getRattingGroups(groupId, userId, type, ratingType, listener);
    }

    public void querySchools(Map<String, String> params, Response.ResponseListener listener) {
        // Request 381.
        queryCustomersByGroupId(params, listener);
    }

    public void searchSchools(Map<String, String> params, Response.ResponseListener listener) {
        // Request 366.
        queryGroupByKeywords(params, listener);
    }

    public void removeMember(long id, String memberId, String groupId, String userId, boolean isAdmin,
                             Response.ResponseListener listener) {
        // Delegates to joinGroupRelation, which sends the relation with status "1" as request 269.
        joinGroupRelation(id, memberId, groupId, userId, isAdmin, listener);
    }

    public Call<GroupResp> requestActivityMembers(String userId, String groupId, String type, boolean isValid,
                                                  Response.ResponseListener listener) {
        // Reply 289, cached when valid.
        return getActivityMembersList(userId, groupId, type, isValid, listener);
    }

    public void requestAllTeachers(String userId, String queryType, String groupId, String type, boolean isValid,
                                   Response.ResponseListener listener) {
        // Reply 364, cached when valid.
        queryAllTeacher(userId, queryType, groupId, type, isValid, listener);
    }

    public Call<GroupResp> requestChatMembers(String userId, String groupId, String type, boolean isValid,
                                              Response.ResponseListener listener) {
        // Reply 306, chat-enabled accounts only.
        return getGroupAccountList(userId, groupId, type, isValid, listener);
    }

    public Call<GroupResp> requestChildGroupMembers(String userId, String groupId, String type, boolean isValid, long ts,
                                                    Response.ResponseListener listener) {
        // Reply 283, cached when valid.
        return getChildList(userId, groupId, type, isValid, ts, listener);
    }

    public void requestHandOverPeople(String groupId, String msgId, Response.ResponseListener listener) {
        // Request 312.
        getIncludingPeopleList(groupId, msgId, listener);
    }

    public void requestSessionMembers(String groupId, String userId, String type, Response.ResponseListener listener) {
        // Reply 337; valid stays false.
        getCommendStudent(groupId, userId, type, listener);
    }

    public Call<GroupResp> requestSchoolStudents(String userId, String type, String schoolId, boolean isValid,
                                                 Response.ResponseListener listener) {
        // Reply 326, cached with schoolId as parent.
        return getSchoolStudentList(userId, type, schoolId, isValid, listener);
    }

    public Call<GroupResp> requestWorkMembers(String userId, String groupId, long ts, String type, boolean isValid,
                                              Response.ResponseListener listener) {
        // Reply 277, cached when valid.
        return getGroupWorks(userId, groupId, ts, type, isValid, listener);
    }

    public void requestAppSummaries(String userId, String groupId, Response.ResponseListener listener) {
        // Request 342 with its cache-key data.
        getAppsSummarys(userId, groupId, listener);
    }

    /**
     * 微门户地址，回复以 1095 返回
     */
    public void requestAppUrl(String groupId, Response.ResponseListener listener) {
        // groupId is sent as the person id of queryMicroProtal.
        queryMicroProtal(groupId, listener);
    }

    public void requestChildGroups(String userId, String parentId, String type, Response.ResponseListener listener) {
        // parentId is sent as the schoolId of getSchoolInfoByType.
        getSchoolInfoByType(userId, parentId, type, listener);
    }

    public void requestGroupTree(String parentId, String groupId, String userId, Response.ResponseListener listener) {
        // parentId and userId are not forwarded; type is null.
        getTreeGroup(groupId, null, userId, listener);
    }

    public void requestOnlineMembers(String userId, String groupNumber, String msgId, ArrayList<String> userIds,
                                     Response.ResponseListener listener) {
        // groupNumber is passed for both the group id and the group number.
        getVCOnlineMembers(groupNumber, groupNumber, msgId, userIds, listener);
    }

    /**
     * 当前用户的禁言状态，回复以 302 交给 MGApp
     */
    public void requestUserStatus(String userId, Response.ResponseListener listener) {
        getForbidImData(userId, listener);
    }

    public void saveDutySetting(GroupResp resp, String userId, Response.ResponseListener listener) {
        // Reply 285 saves the returned data locally.
        addGroupMetaData(resp, userId, listener);
    }

    public void submitMetaData(GroupResp resp, String userId, Response.ResponseListener listener) {
        // Reply 285 saves the returned data locally.
        addGroupMetaData(resp, userId, listener);
    }

    public void updateGroupMeta(GroupResp resp, String userId, Response.ResponseListener listener) {
        // Reply 285 saves the returned data locally.
        addGroupMetaData(resp, userId, listener);
    }

    public void updateGroupMetaData(GroupResp resp, String userId, Response.ResponseListener listener) {
        // Reply 285 saves the returned data locally.
        addGroupMetaData(resp, userId, listener);
    }

    public void updateMetaData(GroupResp resp, String userId, Response.ResponseListener listener) {
        // Reply 285 saves the returned data locally.
        addGroupMetaData(resp, userId, listener);
    }

    public void updateAppRelations(GroupResp resp, String userId, Response.ResponseListener listener) {
        // Reply 284 updates stored app relations.
        editGroupApp(resp, userId, listener);
    }

    public void sendRelationRequest(GroupRelationRequest data, String userId, Response.ResponseListener listener) {
        // Reply 269 saves returned relations.
        joinGroup(data, userId, listener);
    }

    public void submitRelations(GroupRelationRequest data, String userId, Response.ResponseListener listener) {
        // Reply 269 saves returned relations.
        joinGroup(data, userId, listener);
    }

    public void submitRelation(GroupRelationInfo relation, String userId, Response.ResponseListener listener) {
        // Reply 301 saves returned relations.
        joinGroup(relation, userId, listener);
    }

    public void submitAppManagers(List<AppInfos.AppManagerInfo> items, String userId, String userIdList,
                                  Response.ResponseListener listener) {
        // Request 310.
        setAppManager(items, userId, userIdList, listener);
    }

    public void submitCourse(CourseGroupReq req, String userId, Response.ResponseListener listener) {
        // Reply 256 saves and announces the group.
        addCourseGroup(req, userId, listener);
    }

    public void updateCourseInfo(CourseGroupReq req, String userId, Response.ResponseListener listener) {
        // Sent as a create (256), so the reply is saved and ADD_GROUP broadcast.
        addCourseGroup(req, userId, listener);
    }

    /**
     * 提交提醒设置，回复以 352 返回
     */
    public void submitRemindSettings(RemindSettingsResp settings, Response.ResponseListener listener) {
        // Shares id 352 with submitRemindSetting; not stored locally.
        enqueueRequest(groupServer.submitRemindSettings(settings), 352, null, listener);
    }

    public void submitSeatTable(SeatTableResp resp, String userId, Response.ResponseListener listener) {
        // Request 347.
        operationSeat(resp, userId, listener);
    }

    public void updateAppStatus(String userId, String appType, String schoolId, Integer state,
                                Response.ResponseListener listener) {
        // The server takes the state as isDelete: 0 opens the app, 1 closes it.
        setSchoolApp(userId, appType, schoolId, Constants.EnableState.enabled.equals(state) ? 0 : 1, listener);
    }

    public void updateAvatar(long id, String logo, String userId, Response.ResponseListener listener) {
        // Reply 263 updates the local group.
        updateGroupLogo(id, logo, userId, listener);
    }

    public void updateGroupAvatar(long id, String logo, String userId, Response.ResponseListener listener) {
        // Reply 263 updates the local group.
        updateGroupLogo(id, logo, userId, listener);
    }

    /**
     * 修改群头像，与其他群组修改一样经 addGroup 提交，回复以 263 写入本地
     */
    public void updateGroupLogo(long id, String logo, String userId, Response.ResponseListener listener) {
        // Only id and logo are set, so other fields are not sent.
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(id));
        info.setLogo(logo);
        addGroup(263, info, userId, listener);
    }

    public void updateGroupName(long id, String displayName, String name, String userId,
                                Response.ResponseListener listener) {
        // Same as updateGroupInfo with both names.
        updateGroupInfo(id, displayName, name, userId, listener);
    }

    public void updateGroupInfo(long id, String displayName, String name, String userId,
                                Response.ResponseListener listener) {
        // name is set only when non-null; displayName is always set, even to null.
        GroupInfo info = new GroupInfo();
        info.setId(Long.valueOf(id));
        info.setDisplayName(displayName);
        if (name != null) {
            info.setName(name);
        }
        addGroup(263, info, userId, listener);
    }

    /**
     * 批量修改群组（权限开关等），回复以 263 写入本地
     */
    public void updateGroupInfo(GroupListData data, String userId, Response.ResponseListener listener) {
        // Sends the caller's GroupListData through updateGroups under id 263, so returned groups
        // go to the default table, or the extra table in school mode.
        Request request = new Request();
        request.setRequestId(263);
        request.setData(userId);
        proxy.enqueue(groupServer.updateGroups(data), getContext(), request, this, listener);
    }

    /** The user's role (relation type) in a group, from the local relation table; null when unknown. */
    public static String getUserRole(Context context, String groupNumber, String userId) {
        // userId is matched both as the person id and as the row owner, so this reads the user's
        // own relation type.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUris2.Members.CONTENT_URI, new String[]{"type"},
                    "gNo=? AND pId=? AND userId=?", new String[]{groupNumber, userId, userId}, null);
            return ContentQueries.getFirstString(cursor);
        } finally {
            ContentQueries.closeCursor(cursor);
        }
    }

    public Call<GroupResp> loadRelations(String userId, String groupId, String type, boolean isValid, long ts,
                                         Response.ResponseListener listener) {
        // Reply 283.
        return getChildList(userId, groupId, type, isValid, ts, listener);
    }

    public Call<GroupResp> queryGroup(String groupId, Response.ResponseListener listener) {
        // Request 258.
        return findGroupByGroupId(groupId, listener);
    }

    /** A user's relation in a group for an app type (request 261). */
    public void queryGroupMember(String userId, String groupId, String type, Response.ResponseListener listener) {
        // Reply 261 with valid unset, so no file cache.
        queryUserRelation(userId, groupId, type, listener);
    }

    public void queryUser(String userId, Response.ResponseListener listener) {
        // Request 345.
        queryUserRelation(userId, listener);
    }

    public void getBelongSchools(String schoolId, Response.ResponseListener listener) {
        // Request 367.
        querySchoolList(schoolId, listener);
    }

    /** Removes schools from those a school belongs to (request 370). */
    public void removeBelongSchools(SchoolResp schools, Response.ResponseListener listener) {
        // Shares id 370 with removeBelongSchool; not stored locally.
        enqueueRequest(groupServer.removeBelongSchools(schools), 370, null, listener);
    }

    public void submitCourseCreate(CourseGroupReq req, String userId, Response.ResponseListener listener) {
        // Reply 256 saves and announces the group.
        addCourseGroup(req, userId, listener);
    }

    /**
     * A person's info for a message (request 346); the request carries the message, so the reply
     * is matched to the item that asked.
     */
    public void queryPersonInfo(String schoolId, String personId, cn.soldalix.groups.logic.model.MessageItem item,
                                Response.ResponseListener listener) {
        // The message item is the request data so the listener can tell which item the reply
        // belongs to; 346 is not stored locally.
        Request request = new Request();
        request.setRequestId(346);
        request.setData(item);
        proxy.enqueue(groupServer.getPersonInfo(schoolId, personId), getContext(), request, this, listener);
    }

    // ---- Local helpers the screens call.

    public static void broadcast(Context context, Intent intent) {
        // Local broadcast only.
        sendLocalBroadcast(context, intent);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Registers on the local broadcast manager.
        registerLocalReceiver(context, receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Must pair with registerReceiver.
        unregisterLocalReceiver(context, receiver);
    }

    public static boolean hasGroupOfType(Context context, String userId) {
        // Same check as hasExpGroupRelation.
        return hasExpGroupRelation(context, userId);
    }

    public static boolean canEditEduDate(Context context, String userId) {
        // Same check as hasExpGroupRelation.
        return hasExpGroupRelation(context, userId);
    }

    public static boolean saveGroupInfo(Context context, GroupResp resp, String userId, boolean isClearHistory,
                                        boolean isForCheck, int dataSource) {
        // Default group table, no group id.
        return saveGroupInfos(context, resp, userId, isClearHistory, isForCheck, dataSource);
    }

    public static boolean saveGroupRelation(Context context, Uri uri, GroupResp resp, String userId,
                                            boolean isClearHistory, boolean isForCheck, int dataSource,
                                            String metaType, String metaExtra, String parentId, String groupId) {
        // Full form of the save with all optional arguments.
        return saveGroupInfosFull(context, uri, resp, userId, isClearHistory, isForCheck, dataSource,
                metaType, metaExtra, parentId, groupId);
    }

    /**
     * 成员列表的文件缓存键，与 buildGroupFileKey 相同
     */
    public static String buildMembersUrl(String userId, String type, String groupId, String parentId) {
        // Produces exactly the buildGroupFileKey key.
        return buildGroupFileKey(userId, type, groupId, parentId);
    }

    public static ArrayList<ContentQueries.GroupAppRecord> getAppList(Context context, String groupId,
                                                                      String displayMode, String userId) {
        // Same as queryGroupApps.
        return queryGroupApps(context, groupId, displayMode, userId);
    }

    public static ArrayList<ContentQueries.GroupAppRecord> getGroupApps(Context context, String groupId,
                                                                        String displayMode, String userId) {
        // Same as queryGroupApps.
        return queryGroupApps(context, groupId, displayMode, userId);
    }

    public static ArrayList<ContentQueries.GroupAppRecord> queryApps(Context context, String groupId,
                                                                     String displayMode, String userId) {
        // Same as queryGroupApps.
        return queryGroupApps(context, groupId, displayMode, userId);
    }

    public static ArrayList<ContentQueries.GroupAppRecord> queryDefaultApps(Context context, String groupId) {
        // Current user and every display mode except "2".
        return queryGroupApps(context, groupId, null, UserInfo.getInstance().getUserId());
    }

    public static ArrayList<ContentQueries.GroupAppRecord> getGroupApps(Context context, String userId) {
        // All stored apps of the user, not of one group.
        return getAppCache(context, userId);
    }

    public static ContentQueries.GroupAppRecord queryAppRecord(Context context, String groupId, String appType,
                                                               String userId) {
        // Same as queryGroupAppRecord.
        return queryGroupAppRecord(context, groupId, appType, userId);
    }

    public static ContentQueries.GroupAppRecord queryGroupApp(Context context, String groupId, String appType,
                                                              String userId) {
        // Same as queryGroupAppRecord.
        return queryGroupAppRecord(context, groupId, appType, userId);
    }

    /**
     * 本地群组表中群号对应的群组 id；没有该群时为 null
     */
    public static String getGroupId(Context context, String groupNumber, String userId) {
        // Reads the default group table only; the extra table is not searched.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContentUris2.Groups.CONTENT_URI, new String[]{"gId"},
                    "number=? AND userId=?", new String[]{groupNumber, userId}, null);
            return ContentQueries.getFirstString(cursor);
        } finally {
            ContentQueries.closeCursor(cursor);
        }
    }

    public static String getGroupKey(Context context, String groupNumber, String userId) {
        // Same as getGroupId.
        return getGroupId(context, groupNumber, userId);
    }

    public static String buildGroupKey(Context context, String groupNumber, String userId) {
        // Same as getGroupId.
        return getGroupId(context, groupNumber, userId);
    }

    public static String getGroupNumber(Context context, String groupNumber, String userId) {
        // Returns the group id, not a number.
        return getGroupId(context, groupNumber, userId);
    }

    public static String getMessageNumber(Context context, String groupNumber, String userId) {
        // Same as getGroupId.
        return getGroupId(context, groupNumber, userId);
    }

    /**
     * 群组详情页的参数：群组的 json
     */
    public static String toGroupData(GroupInfo info) {
        // Null input gives null.
        return info == null ? null : info.toJsonString();
    }

    /**
     * Request data for 259, 320 and 1088; onResponse reads the user id, group id and ts from it. A
     * non-static inner class, so it is only made inside manager methods.
     */
    public class GroupQueryParams {
        /**
         * 0 marks a full fetch for 259, which then clears stored rows.
         */
        private long ts;
        private String userId;
        private String groupId;

        public void setTs(long ts) {
            this.ts = ts;
        }

        public long getTs() {
            return ts;
        }

        public String getUserId() {
            return userId;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    /**
     * Request data of removeGroupRelations; case 260 reads the group number from it.
     */
    public class IdsParams {
        private String groupNumber;
        private long[] ids;

        public String getGroupNumber() {
            return groupNumber;
        }

        public long[] getIds() {
            return ids;
        }

        /**
         * Same array as getIds.
         */
        public long[] getIdArray() {
            return getIds();
        }

        public void setGroupNumber(String groupNumber) {
            this.groupNumber = groupNumber;
        }

        public void setIds(long[] ids) {
            this.ids = ids;
        }
    }

    /**
     * Request data for the file-cache replies; onResponse builds the cache key from userId, type,
     * groupId and applyId or schoolId.
     */
    public class RequestData {

        private String userId;

        private String groupId;

        private String queryType;

        private String applyId;

        /**
         * False by default; most cache branches return early when it is false.
         */
        private boolean valid;

        private String type;

        /**
         * Also carries queryType for the five-argument getGroupUserInfos and parentId for
         * getSchoolInfoByGroupIdParentId.
         */
        private String schoolId;

        /**
         * Set by getPhaseMembersList; onResponse does not read it.
         */
        private int page;

        public String getGroupId() {
            return groupId;
        }

        public String getQueryType() {
            return queryType;
        }

        public void setApplyId(String applyId) {
            this.applyId = applyId;
        }

        public String getApplyId() {
            return applyId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isValid() {
            return valid;
        }

        public int getPage() {
            return page;
        }

        public void setQueryType(String queryType) {
            this.queryType = queryType;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }
}
