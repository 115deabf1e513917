/*
 * Keeps the member state of one live video meeting in a process-wide singleton. This state covers
 * every member keyed by userId, the online members keyed by clientId, chat and hand-raised queues,
 * stage members with a pinned subset, and video views keyed by account. A full fetch (timestamp 0)
 * from requestMemberList clears the state and merges each returned member. flushUpdates then runs
 * on a worker HandlerThread: it applies the speak requests and stage statuses buffered by
 * setPendingSpeakIds and setPendingMembers, repins, picks the master and self members, and
 * notifies the listener on the main thread. While polling is on, each response schedules the next
 * incremental request on the worker thread. Join, leave and update events patch the same
 * collections directly.
 */
package cn.soldalix.groups.trtc_live.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live2.listener.LiveEventListener;
import cn.soldalix.groups.logic.BaseManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ConfigUtils.ConfigChecker;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 视频会议成员
 */

public class LiveMemberManager implements Response.ResponseListener, Handler.Callback {
    /**
     * Wait before the next incremental poll after a successful fetch, in milliseconds.
     */
    private static final int REQUEST_DELAY = 30 * 1000;
    /**
     * The what-code of the poll message that handleMessage handles. Each scheduler removes any
     * queued one first, so at most one is pending.
     */
    private static final int MSG_DELAY_REQUEST = 442;
    /**
     * Found in allMembers by assignMasterAndSelf. resetState does not clear it.
     */
    private VideoMeetingInfo.MemberInfo2 masterMember;
    /**
     * Stays null when the current user is the master, because assignMasterAndSelf skips that case.
     * It is also null before the first flushUpdates.
     */
    private VideoMeetingInfo.MemberInfo2 selfMember;

    /**
     * Weak reference to the screen that applyPendingUpdates asks for getLiveState and tells to run
     * onRoomReset. It is read only on the main thread and set only from outside.
     */
    public WeakReference<ClassroomCallback> viewListener;

    /**
     * Owns the looper that runs response handling, polling and the flushUpdates pipeline.
     * release() quits it.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    /**
     * Account of the last requestMemberList call. handleMessage reuses it for every poll.
     */
    private String requestKey;

    private static LiveMemberManager sInstance;

    /**
     * Cleared by release, so main-thread runnables that are already queued find null and skip the
     * notification.
     */
    private LiveEventListener callback;
    private VideoMeetingManager memberService;
    private boolean pollingEnabled;
    /**
     * Set only after a full fetch has merged its members, and cleared by resetState. flushUpdates
     * does nothing while it is false.
     */
    private boolean dataLoaded;
    /**
     * Checked by handleMessage so a poll message delivered after release sends no request.
     */
    private boolean released;
    /**
     * Client ids waiting for applySpeakRequests, which clears the list once it is applied.
     */
    private List<String> pendingSpeakIds;
    /**
     * Latest stage-status batch. applyPendingUpdates reads it and clears it;
     * removeStaleStageMembers reads it first.
     */
    private List<VideoMeetingInfo.MemberStatus> pendingMembers;
    private String masterUserId;
    private String selfUserId;
    /** True on the anchor's own screen: members are then ordered as for the host. */
    private boolean anchorMode;

    /**
     * Every member merged so far, in sortAllMembers order. resetState does not clear it or
     * memberByUserId, so members persist across full fetches.
     */
    private final List<VideoMeetingInfo.MemberInfo2> allMembers = Collections.synchronizedList(new ArrayList<>());
    private Map<String, VideoMeetingInfo.MemberInfo2> memberByUserId =
            Collections.synchronizedMap(new HashMap<String, VideoMeetingInfo.MemberInfo2>());
    /**
     * mergeMember and onMemberLeft keep this list and onlineMemberByClientId in step: a member is
     * added to or removed from both together.
     */
    private List<VideoMeetingInfo.MemberInfo2> onlineMembers = Collections.synchronizedList(new ArrayList<VideoMeetingInfo.MemberInfo2>());
    private Map<String, VideoMeetingInfo.MemberInfo2> onlineMemberByClientId =
            Collections.synchronizedMap(new HashMap<String, VideoMeetingInfo.MemberInfo2>());
    /**
     * Chat and hand-raised queues. Each is a list plus a clientId map. clearQueues and resetState
     * empty them.
     */
    private List<VideoMeetingInfo.MemberInfo2> chatMembers = Collections.synchronizedList(new ArrayList<VideoMeetingInfo.MemberInfo2>());
    private Map<String, VideoMeetingInfo.MemberInfo2> chatMemberMap = Collections.synchronizedMap(new HashMap<String, VideoMeetingInfo.MemberInfo2>());
    private List<VideoMeetingInfo.MemberInfo2> handRaisedMembers = Collections.synchronizedList(new ArrayList<VideoMeetingInfo.MemberInfo2>());
    private Map<String, VideoMeetingInfo.MemberInfo2> handRaisedMemberMap =
            Collections.synchronizedMap(new HashMap<String, VideoMeetingInfo.MemberInfo2>()
            );
    /**
     * Filled by applyPendingUpdates and pruned by removeStaleStageMembers. stageMemberMap indexes
     * it by clientId.
     */
    private final List<VideoMeetingInfo.MemberInfo2> stageMembers =
            Collections.synchronizedList(new ArrayList<VideoMeetingInfo.MemberInfo2>());
    /**
     * stageMembers without the pinned ones, in the same order. updateVisibleStage rebuilds it.
     */
    private final List<VideoMeetingInfo.MemberInfo2> visibleStageMembers =
            Collections.synchronizedList(new ArrayList<VideoMeetingInfo.MemberInfo2>()
            );
    /**
     * Extra items that getSortedMembers appends to the pinned-aware list before sorting. This
     * class never adds to it; callers fill it through getAuxiliaryItems.
     */
    private final List<VideoMeetingInfo.AuxiliaryMember> auxiliaryItems =
            Collections.synchronizedList(new ArrayList<VideoMeetingInfo.AuxiliaryMember>());
    private Map<String, VideoMeetingInfo.MemberInfo2> stageMemberMap =
            Collections.synchronizedMap(new HashMap<String, VideoMeetingInfo.MemberInfo2>()
            );
    /**
     * Rebuilt from pinnedUserIds by setPinnedStage. Its entries are the same instances held in
     * allMembers.
     */
    private final List<VideoMeetingInfo.MemberInfo2> pinnedMembers =
            Collections.synchronizedList(new ArrayList<VideoMeetingInfo.MemberInfo2>()
            );
    /**
     * Views keyed by account. detachVideoViews empties their parents but leaves the entries here.
     */
    private Map<String, TXCloudVideoView> videoViews =
            Collections.synchronizedMap(new HashMap<String, TXCloudVideoView>()
            );
    /**
     * Kept so that refreshPinnedStage can reapply it after clearPinnedMembers. setPinnedStage
     * matches each entry as a clientId.
     */
    private List<String> pinnedUserIds;
    /**
     * Incremented by each setPendingMembers call and never reset. While it is 1 (the first batch),
     * applyPendingUpdates skips the current user's own entry.
     */
    private int updateCount = 0;

    /**
     * Only the application context is passed on to VideoMeetingManager. The worker Handler uses
     * this object as its Callback, so poll messages reach handleMessage.
     */
    private LiveMemberManager(Context context, LiveEventListener callback) {
        this.memberService = VideoMeetingManager.getInstance(context.getApplicationContext());
        this.callback = callback;
        workerThread = new HandlerThread("MemberManagerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
    }

    /**
     * The context and callback are used only when the instance is first created. Later calls get
     * the existing instance with its original callback.
     */
    public static synchronized LiveMemberManager getInstance(Context context, LiveEventListener callback) {
        if (sInstance == null) {
            sInstance = new LiveMemberManager(context, callback);
        }
        return sInstance;
    }

    /**
     * The callback is cleared and released is set before the thread stops, so work already queued
     * on either thread does nothing visible. Pending polls are dropped. resetState also posts
     * removal of the video views' parent layouts.
     */
    public static void release() {
        if (sInstance != null) {
            sInstance.callback = null;
            sInstance.released = true;
            if (sInstance.workerThread != null) {
                sInstance.workerThread.quit();
            }
            if (sInstance.workerHandler != null) {
                sInstance.workerHandler.removeCallbacksAndMessages(null);
                sInstance.workerHandler = null;
            }
            sInstance.resetState();
            sInstance = null;
        }
    }

    /**
     * 排序成员
     */
    public void sortAllMembers() {
        // Sorts the stage members in place first, then sorts allMembers under its own lock.
        getSortedStageMembers();
        synchronized (allMembers) {
            try {
                Collections.sort(allMembers, new Comparator<VideoMeetingInfo.MemberInfo2>() {
                    @Override
                    public int compare(VideoMeetingInfo.MemberInfo2 lhs, VideoMeetingInfo.MemberInfo2 rhs) {
                        if (lhs == null && rhs == null) {
                            return 0;
                        }
                        if (lhs == null) {
                            return 1;
                        }
                        if (rhs == null) {
                            return -1;
                        }

                        final String lUserType = lhs.userType;
                        final String rUserType = rhs.userType;
                        // Score: online adds 3 and userType "2" adds 1, and higher scores sort
                        // first. Online with "2" scores 4, other online members 3, offline "2" 1,
                        // and others 0. Null entries go last, and the stable sort keeps the
                        // original order for ties.
                        final int lType = 0 + ("2".equals(lUserType) ? 1 : 0);
                        final int rType = 0 + ("2".equals(rUserType) ? 1 : 0);

                        final int l = lType + ((lhs.getOnline() == null ? false : lhs.getOnline()) ? 3 : 0);
                        final int r = rType + ((rhs.getOnline() == null ? false : rhs.getOnline()) ? 3 : 0);
                        return Utility.compareInts(r, l);
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新未置顶的上台成员
     */
    private void updateVisibleStage() {
        // Locks the class object, not the instance, then rebuilds the list from stageMembers in
        // order. contains() compares by equals, so a pinned member is left out even if a different
        // instance is on stage.
        synchronized (LiveMemberManager.class) {
            visibleStageMembers.clear();
            if (pinnedMembers.isEmpty()) {
                visibleStageMembers.addAll(stageMembers);
            } else {
                synchronized (stageMembers) {
                    for (ListIterator<VideoMeetingInfo.MemberInfo2> it = stageMembers.listIterator(); it.hasNext(); ) {
                        VideoMeetingInfo.MemberInfo2 stageMember = it.next();
                        if (!pinnedMembers.contains(stageMember)) {
                            visibleStageMembers.add(stageMember);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the per-fetch state, the pinned list and the video views' parents. It keeps
     * allMembers, memberByUserId, auxiliaryItems, pinnedUserIds and the master/self members.
     */
    private void resetState() {
        dataLoaded = false;
        onlineMembers.clear();
        onlineMemberByClientId.clear();
        chatMembers.clear();
        chatMemberMap.clear();
        handRaisedMembers.clear();
        handRaisedMemberMap.clear();
        stageMembers.clear();
        visibleStageMembers.clear();
        stageMemberMap.clear();
        clearPinnedMembers();
        detachVideoViews();
    }

    /**
     * This and the getters below return the live synchronized collections, not copies. A caller
     * that iterates one must lock it.
     */
    public Map<String, VideoMeetingInfo.MemberInfo2> getStageMemberMap() {
        return stageMemberMap;
    }

    public List<VideoMeetingInfo.MemberInfo2> getChatMembers() {
        return chatMembers;
    }

    public Map<String, VideoMeetingInfo.MemberInfo2> getChatMemberMap() {
        return chatMemberMap;
    }

    public List<VideoMeetingInfo.MemberInfo2> getHandRaisedMembers() {
        return handRaisedMembers;
    }

    public Map<String, VideoMeetingInfo.MemberInfo2> getHandRaisedMemberMap() {
        return handRaisedMemberMap;
    }

    /**
     * A copy of the online members, so a caller can compare it with the one it saw last. The
     * manager holds one room at a time, so roomId only names it.
     */
    public List<VideoMeetingInfo.MemberInfo2> getUsers(String roomId) {
        // The copy is taken under the list's lock, so it is consistent even while mergeMember runs
        // on the worker thread.
        synchronized (onlineMembers) {
            return new ArrayList<VideoMeetingInfo.MemberInfo2>(onlineMembers);
        }
    }

    public int getOnlineCount() {
        return onlineMembers.size();
    }

    /**
     * 获取排序后的会议室成员
     *
     * @return 会议室成员
     */
    public List<VideoMeetingInfo.MemberInfo2> getSortedStageMembers() {
        // Sorts in place under the lock and returns the same list, so every other holder of
        // stageMembers sees the new order.
        synchronized (stageMembers) {
            sortMembers(stageMembers);
        }
        return stageMembers;
    }

    public List<VideoMeetingInfo.MemberInfo2> getStageMembers() {
        return stageMembers;
    }

    public List<VideoMeetingInfo.MemberInfo2> getPinnedMembers() {
        return pinnedMembers;
    }

    /**
     * Runs on the worker thread (see onResponse). The request's data gives the timestamp: a
     * CacheKey's field, a Long, or otherwise 0, where 0 marks a full fetch.
     */
    private void onMemberListResponse(Response response) {
        if (response == null) {
            return;
        }
        Request request = response.getRequestInfo();
        Object obj = request.getData();
        long timestamp = 0;
        if (obj != null) {
            if (obj instanceof BaseManager.CacheKey) {
                timestamp = ((BaseManager.CacheKey) obj).timestamp;
            } else if (obj instanceof Long) {
                timestamp = (Long) obj;
            }
        }
        Object data = response.getData();
        if (data == null) {
            return;
        }

        // A response that is not a success (code 1) goes to the retry path. Only full-fetch
        // failures show a toast and notify the listener.
        BaseResp2 resp = (BaseResp2) data;
        if (resp.getCode() != 1) {
            boolean showTips = (timestamp == 0);
            if (showTips) {
                MGApp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort(MGApp.getInstance(), R.string.ccr_live_pull_user_data_fail);
                        if (callback != null) {
                            callback.onUserListUpdate();
                        }
                    }
                });
            }
            // With polling on, the same timestamp is retried after 10 s for a failed full fetch or
            // 5 s for an incremental one. This replaces any queued poll.
            if (pollingEnabled && workerHandler != null) {
                if (workerHandler.hasMessages(MSG_DELAY_REQUEST)) {
                    workerHandler.removeMessages(MSG_DELAY_REQUEST);
                }
                Message message = workerHandler.obtainMessage(MSG_DELAY_REQUEST);
                message.obj = timestamp;
                workerHandler.sendMessageDelayed(message, (showTips ? 10 : 5) * 1000);
            }
            return;
        }

        // Only request id 73732 is handled. Successes for other ids are ignored.
        switch (request.getRequestId()) {
            case 73732: {
                handleMemberListResult(timestamp, (VideoMeetingInfo) resp);
                break;
            }
        }
    }

    /**
     * Example: a full fetch returning A and B clears the state, merges both, sets dataLoaded and
     * queues flushUpdates, schedules the next poll, sorts, then posts onUserListUpdate. An
     * incremental result with an empty list changes nothing and notifies no one.
     */
    private void handleMemberListResult(long timestamp, final VideoMeetingInfo info) {
        // 时间戳为 0 表示全量拉取
        boolean initial = (timestamp == 0);

        if (initial) {
            resetState();
        }
        final List<VideoMeetingInfo.MemberInfo2> memberList = info.getMembers();
        final boolean hasMembers = Utility.isCollectionNotEmpty(memberList);
        if (hasMembers) {
            for (VideoMeetingInfo.MemberInfo2 member : memberList) {
                if (member == null) {
                    continue;
                }
                mergeMember(member);
            }
        }

        // flushUpdates only posts to this same worker thread, so its pipeline runs after this
        // method, including the sort below, has finished.
        if (initial) {
            dataLoaded = true;
            flushUpdates();
        }

        // The next poll carries the server's ts, so it asks only for changes since this response.
        if (pollingEnabled && workerHandler != null) {
            if (workerHandler.hasMessages(MSG_DELAY_REQUEST)) {
                workerHandler.removeMessages(MSG_DELAY_REQUEST);
            }
            Message message = workerHandler.obtainMessage(MSG_DELAY_REQUEST);
            message.obj = info.ts;
            workerHandler.sendMessageDelayed(message, REQUEST_DELAY);
        }

        sortAllMembers();


        // A full fetch always posts onUserListUpdate. An incremental one posts onMemberListChanged
        // only if the response held members.
        MGApp.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (initial) {
                        callback.onUserListUpdate();
                    } else {
                        if (hasMembers) {
                            callback.onMemberListChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Remembers the account for later polls. The response returns through the wrapping
     * WeakRefResponseListener to onResponse.
     */
    public void requestMemberList(String account, long timestamp) {
        this.requestKey = account;
        memberService.loadAllMembers(account, timestamp,
                new WeakRefResponseListener(this));
    }

    /**
     * A new userId is stored as given. For a known one, every non-empty field is copied onto the
     * stored instance, and the online flag is always overwritten, with null counting as false.
     */
    private void mergeMember(VideoMeetingInfo.MemberInfo2 member) {
        VideoMeetingInfo.MemberInfo2 existing = memberByUserId.get(member.userId);
        if (existing == null) {
            allMembers.add(member);
            memberByUserId.put(member.userId, member);
        } else {
            existing.userId = member.userId;
            if (StringUtils.isNotEmpty(member.clientId)) {
                // If the clientId changes while the old one still indexes this member as online,
                // the member is dropped there first. Example: a member online as "c1" updated to
                // "c2" with online true is removed under "c1", then added under "c2" below.
                if (existing.clientId != null && !existing.clientId.equals(member.clientId)
                        && onlineMemberByClientId.get(existing.clientId) == existing) {
                    onlineMemberByClientId.remove(existing.clientId);
                    onlineMembers.remove(existing);
                }
                existing.clientId = member.clientId;
            }
            if (StringUtils.isNotEmpty(member.userName)) {
                existing.userName = member.userName;
            }
            if (StringUtils.isNotEmpty(member.avatar)) {
                existing.avatar = member.avatar;
            }
            if (StringUtils.isNotEmpty(member.userType)) {
                existing.userType = member.userType;
            }
            if (StringUtils.isNotEmpty(member.status)) {
                existing.status = member.status;
            }
            if (StringUtils.isNotEmpty(member.clientType)) {
                existing.clientType = member.clientType;
            }

            if (StringUtils.isNotEmpty(member.isAdmin)) {
                existing.isAdmin = member.isAdmin;
            }


            existing.setOnline(member.getOnline() == null ? false : member.getOnline());

            // From here on the stored instance is used, so the online index never holds the
            // transient update object.
            if (member != existing) {
                member = existing;
            }
        }

        // A member without a clientId is never tracked as online.
        if (member.clientId == null) {
            return;
        }
        VideoMeetingInfo.MemberInfo2 online = onlineMemberByClientId.get(member.clientId);
        boolean isOnline = Utility.getBooleanOrDefault(member.getOnline(), false);
        // Only a change of online state touches the index. An online member already indexed, or an
        // offline one not indexed, is left as is.
        if (online != null && !isOnline) {
            onlineMemberByClientId.remove(member.clientId);
            onlineMembers.remove(member);
        } else if (online == null && isOnline) {
            onlineMembers.add(member);
            onlineMemberByClientId.put(member.clientId, member);
        }
    }

    /**
     * 设置置顶成员
     *
     * @param clientIds 成员的 clientId 列表
     */
    public List<VideoMeetingInfo.MemberInfo2> setPinnedStage(final List<String> clientIds) {
        synchronized (pinnedMembers) {
            clearPinnedMembers();
            if (clientIds != null && !clientIds.isEmpty()) {
                for (String clientId : clientIds) {
                    VideoMeetingInfo.MemberInfo2 member = findMemberByClientId(clientId);
                    if (member != null) {
                        pinnedMembers.add(member);
                    }
                }
            }
        }
        return pinnedMembers;
    }

    /**
     * account is looked up as a clientId, and only members already online are handled. The
     * callback is invoked on the caller's thread, not posted.
     */
    public void onMemberJoined(String account) {
        VideoMeetingInfo.MemberInfo2 member = onlineMemberByClientId.get(account);
        if (member != null) {
            member.setSpeak(true);
            sortAllMembers();
            if (callback != null) {
                callback.onOtherUserEnter(account, member);
            }
        }
    }

    /**
     * Marks the member offline and drops it from both online indexes. The stage and pinned lists
     * are not touched.
     */
    public void onMemberLeft(String account) {
        VideoMeetingInfo.MemberInfo2 member = onlineMemberByClientId.get(account);
        if (member != null) {
            member.setOnline(false);
            onlineMemberByClientId.remove(account);
            onlineMembers.remove(member);
            sortAllMembers();
            if (callback != null) {
                callback.onOtherUserExit(account, member);
            }
        }
    }

    /**
     * The callback receives the update object, not the stored member it was merged into.
     */
    public void onMemberUpdated(String account, VideoMeetingInfo.MemberInfo2 memberUpdate) {
        mergeMember(memberUpdate);
        if (callback != null) {
            callback.onMemberUpdated(memberUpdate);
        }
    }

    /**
     * Each flag has its own bit, and higher sums sort first, so one flag outranks all lower ones
     * combined. For the host: speaking 4, on stage 8, master 16. For others: mic 1, camera 2, self
     * 4, on stage 8, master 16. Example (non-host): an on-stage master with everything off (24)
     * comes before self on stage with mic and camera (15).
     */
    private void sortMembers(final List<VideoMeetingInfo.MemberInfo2> members) {
        try {
            Collections.sort(members, new Comparator<VideoMeetingInfo.MemberInfo2>() {
                @Override
                public int compare(VideoMeetingInfo.MemberInfo2 lhs, VideoMeetingInfo.MemberInfo2 rhs) {
                    if (lhs == null && rhs == null) {
                        return 0;
                    }
                    if (lhs == null) {
                        return 1;
                    }
                    if (rhs == null) {
                        return -1;
                    }
                    int lType = 0, rType = 0;
                    //当前用户就是主持人
                    boolean hostMaster = anchorMode || ConfigChecker.isEqual(masterUserId, selfUserId);
                    if (hostMaster) {
                        lType += lhs.isSpeaking() ? 1 << 2 : 0;
                        rType += rhs.isSpeaking() ? 1 << 2 : 0;
                        lType += lhs.isOnStage() ? 1 << 3 : 0;
                        rType += rhs.isOnStage() ? 1 << 3 : 0;
                        lType += ConfigChecker.isEqual(lhs.userId, masterUserId) ? 1 << 4 : 0;
                        rType += ConfigChecker.isEqual(rhs.userId, masterUserId) ? 1 << 4 : 0;
                    } else {
                        lType += lhs.isMicOn() ? 1 : 0;
                        rType += rhs.isMicOn() ? 1 : 0;
                        lType += lhs.isCameraOn() ? 1 << 1 : 0;
                        rType += rhs.isCameraOn() ? 1 << 1 : 0;

                        //自己优先
                        lType += ConfigChecker.isEqual(lhs.userId, selfUserId) ? 1 << 2 : 0;
                        rType += ConfigChecker.isEqual(rhs.userId, selfUserId) ? 1 << 2 : 0;

                        lType += lhs.isOnStage() ? 1 << 3 : 0;
                        rType += rhs.isOnStage() ? 1 << 3 : 0;

                        //会议室创建者优先
                        lType += ConfigChecker.isEqual(lhs.userId, masterUserId) ? 1 << 4 : 0;
                        rType += ConfigChecker.isEqual(rhs.userId, masterUserId) ? 1 << 4 : 0;
                    }

                    return Utility.compareInts(rType, lType);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public boolean hasVideoView(String account) {
        return videoViews.containsKey(account);
    }

    public TXCloudVideoView getVideoView(String account) {
        return videoViews.get(account);
    }

    /**
     * Removes the entry and tears down the passed view, which need not be the one that was stored.
     */
    public void removeVideoView(String account, TXCloudVideoView videoView) {
        videoViews.remove(account);
        if (videoView != null) {
            videoView.removeVideoView();
            videoView.removeFocusIndicatorView();
        }

    }

    /**
     * An existing view for the account is replaced in the map without the teardown done by
     * removeVideoView.
     */
    public void addVideoView(String account, TXCloudVideoView videoView) {
        TXCloudVideoView old = videoViews.put(account, videoView);
    }

    /**
     * Leaves pinnedUserIds alone, so the next refreshPinnedStage restores the pins.
     */
    public void clearPinnedMembers() {
        pinnedMembers.clear();
    }

    public Map<String, TXCloudVideoView> getVideoViews() {
        return videoViews;
    }

    /**
     * Removes only the first pinned member whose userId matches.
     */
    public void removePinnedUser(String userId) {
        synchronized (pinnedMembers) {
            if (Utility.isCollectionNotEmpty(pinnedMembers)) {
                for (ListIterator<VideoMeetingInfo.MemberInfo2> it = pinnedMembers.listIterator(); it.hasNext(); ) {
                    VideoMeetingInfo.MemberInfo2 pinnedMember = it.next();
                    if (StringUtils.isEqual(pinnedMember.userId, userId)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stored as given. It takes effect on the next refreshPinnedStage, which flushUpdates runs.
     */
    public void setPinnedUserIds(List<String> pinnedUserIds) {
        this.pinnedUserIds = pinnedUserIds;
    }

    /**
     * For each view whose parent is a RelativeLayout, posts removeAllViews to that layout so it
     * runs on the UI thread. That clears every child of the parent, not only the video view.
     */
    public void detachVideoViews() {
        synchronized (videoViews) {
            for (String account : videoViews.keySet()) {
                final TXCloudVideoView videoView = videoViews.get(account);
                if (videoView != null) {
                    ViewParent parent = videoView.getParent();
                    if (parent instanceof RelativeLayout) {
                        ((RelativeLayout) parent).post(new Runnable() {
                            @Override
                            public void run() {
                                ((RelativeLayout) parent).removeAllViews();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * With containPinned true, the result holds the stage members minus the pinned ones, plus the
     * auxiliary items, sorted. The raw List allows the auxiliary items to be added. With false, it
     * is a copy of all stage members. Both results are new lists.
     */
    public synchronized List<VideoMeetingInfo.MemberInfo2> getSortedMembers(boolean containPinned) {
        if (containPinned) {
            updateVisibleStage();
            List stageMembers = new ArrayList<VideoMeetingInfo.MemberInfo2>(getVisibleStageMembers());
            if (!auxiliaryItems.isEmpty()) {
                stageMembers.addAll(auxiliaryItems);
            }
            sortMembers(stageMembers);
            return stageMembers;
        }
        return new ArrayList<VideoMeetingInfo.MemberInfo2>(getSortedStageMembers());
    }

    /**
     * Sorts the live visible list in place and returns it.
     */
    private List<VideoMeetingInfo.MemberInfo2> getVisibleStageMembers() {
        synchronized (visibleStageMembers) {
            sortMembers(visibleStageMembers);
        }
        return visibleStageMembers;
    }

    /**
     * A null pinnedUserIds clears every pin.
     */
    public synchronized void refreshPinnedStage() {
        setPinnedStage(pinnedUserIds);
    }

    public List<VideoMeetingInfo.MemberInfo2> getAllMembers() {
        return allMembers;
    }

    public VideoMeetingInfo.MemberInfo2 getMasterMember() {
        return masterMember;
    }

    public VideoMeetingInfo.MemberInfo2 getSelfMember() {
        return selfMember;
    }

    public void setSelfUserId(String selfUserId) {
        this.selfUserId = selfUserId;
    }

    public void setAnchorMode(boolean anchorMode) {
        this.anchorMode = anchorMode;
    }

    /** Pinned members are shown as thumbnails beside the main video. */
    public int getThumbCount() {
        return pinnedMembers.size();
    }

    /** The current user went on the stage. */
    public void enterStage() {
        setSelfOnStage(true);
    }

    /** The current user left the stage. */
    public void leaveStage() {
        setSelfOnStage(false);
    }

    /**
     * The flag is set only when selfMember exists. The stage list is re-sorted and the visible
     * list rebuilt either way.
     */
    private void setSelfOnStage(boolean onStage) {
        if (selfMember != null) {
            selfMember.setOnStage(onStage);
        }
        synchronized (stageMembers) {
            sortMembers(stageMembers);
        }
        updateVisibleStage();
    }

    public void setMasterUserId(String masterUserId) {
        this.masterUserId = masterUserId;
    }

    public List<VideoMeetingInfo.AuxiliaryMember> getAuxiliaryItems() {
        return auxiliaryItems;
    }

    /**
     * The list is held, not copied, and applyPendingUpdates later clears it, so the caller must
     * not reuse it. It replaces any batch not yet applied.
     */
    public void setPendingMembers(List<VideoMeetingInfo.MemberStatus> memberList) {
        pendingMembers = memberList;
        updateCount++;
    }

    /**
     * Held, not copied, and cleared once it has been applied.
     */
    public void setPendingSpeakIds(List<String> speakedClientIds) {
        this.pendingSpeakIds = speakedClientIds;
    }


    public VideoMeetingInfo.MemberInfo2 getOnlineMember(String clientId) {
        return onlineMemberByClientId.get(clientId);
    }


    /**
     * clientId 以 userId 结尾，且最多多出 3 个字符时视为同一用户
     */
    public static boolean isSameUser(String clientId, String userId) {
        // Example: userId "1001" matches clientId "1001" and "a_1001" (length difference 2), but
        // not "abcd_1001" (difference 5).
        return clientId != null && userId != null
                && clientId.contains(userId) && clientId.endsWith(userId)
                && (Math.abs(clientId.length() - userId.length()) <= 3);
    }

    /**
     * Scans allMembers in its current order and returns the first match. Because of the suffix
     * rule, several userIds can match one clientId. The matched member's clientId is overwritten
     * with the argument, but the online index is not updated.
     */
    public VideoMeetingInfo.MemberInfo2 findMemberByClientId(String clientId) {
        synchronized (allMembers) {
            for (ListIterator<VideoMeetingInfo.MemberInfo2> iterator = allMembers.listIterator(); iterator.hasNext(); ) {
                VideoMeetingInfo.MemberInfo2 member = iterator.next();
                if (clientId != null && member.userId != null && isSameUser(clientId, member.userId)) {
                    member.clientId = clientId;
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * Leaves online and stage state untouched.
     */
    public void clearQueues() {
        chatMembers.clear();
        chatMemberMap.clear();

        handRaisedMembers.clear();
        handRaisedMemberMap.clear();
    }

    /**
     * Checked only when a response arrives. Turning it off does not remove a poll that is already
     * queued.
     */
    public void setPollingEnabled(boolean pollingEnabled) {
        this.pollingEnabled = pollingEnabled;
    }

    @Override
    public void onResponse(Response response) {
        // Reads the field once, so release() nulling it between the check and the post cannot
        // cause a failure. After release the response is dropped.
        Handler handler = workerHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onMemberListResponse(response);
                }
            });
        }
    }

    /**
     * Keeps stage members whose clientId is in the pending batch or belongs to the current user,
     * and does nothing if the batch is null or empty. Example: stage {c1, c2, self} with batch
     * {c1} loses c2. It must run before flushUpdates clears the batch.
     */
    public synchronized void removeStaleStageMembers() {
        if (Utility.isCollectionEmpty(pendingMembers)) {
            return;
        }
        HashSet<String> pendingClientIds = new HashSet<>();
        for (VideoMeetingInfo.MemberStatus member : pendingMembers) {
            if (StringUtils.isEmpty(member.clientId)) {
                continue;
            }
            pendingClientIds.add(member.clientId);
        }
        for (ListIterator<VideoMeetingInfo.MemberInfo2> iterator = stageMembers.listIterator(); iterator.hasNext(); ) {
            VideoMeetingInfo.MemberInfo2 member = iterator.next();
            String clientId = member.clientId;
            if (!isSameUser(clientId, UserInfo.getInstance().getUserId()) && !pendingClientIds.contains(clientId)) {
                iterator.remove();
                stageMemberMap.remove(clientId);
            }
        }
    }

    /**
     * Each id sets speakBtnStatus to 2. An online member not yet queued is appended to the
     * hand-raised queue, and ids matching neither queue nor online member are dropped.
     */
    private synchronized void applySpeakRequests() {
        if (pendingSpeakIds != null) {
            for (String clientId : pendingSpeakIds) {
                if (clientId == null) {
                    continue;
                }
                VideoMeetingInfo.MemberInfo2 member = handRaisedMemberMap.get(clientId);
                if (member == null) {
                    member = onlineMemberByClientId.get(clientId);
                    if (member != null) {
                        member.speakBtnStatus = 2;
                        handRaisedMembers.add(member);
                        handRaisedMemberMap.put(clientId, member);
                    }
                } else {
                    member.speakBtnStatus = 2;
                }
            }
            pendingSpeakIds.clear();
        }
    }

    /**
     * For each status with a clientId, finds the member, gives it a new MateUiStatus, adds it to
     * the stage lists if missing, then copies speak, camera and stage state.
     */
    private synchronized void applyPendingUpdates() {
        if (pendingMembers != null) {
            boolean refresh = false;
            for (VideoMeetingInfo.MemberStatus member : pendingMembers) {
                if (member == null || member.clientId == null) {
                    continue;
                }

                boolean self = isSameUser(member.clientId, UserInfo.getInstance().getUserId());
                // In the first batch the current user's entry is skipped, so refresh stays false
                // and the reset check below runs instead.
                if (updateCount == 1 && self) {
                    continue;
                }

                VideoMeetingInfo.MemberInfo2 fullMember = findMemberByClientId(member.clientId);
                if (fullMember == null) {
                    continue;
                }
                // A new MateUiStatus replaces the old one, which is why assignMasterAndSelf must
                // run afterwards to set its master and self flags.
                fullMember.mMateUiStatus = new VideoMeetingInfo.MateUiStatus(member.speak, member.camera);
                VideoMeetingInfo.MemberInfo2 stageMember = stageMemberMap.get(member.clientId);
                if (stageMember == null) {
                    stageMembers.add(fullMember);
                    stageMemberMap.put(member.clientId, fullMember);
                    stageMember = fullMember;
                }
                stageMember.setSpeak(member.speak);
                stageMember.setCamera(member.camera);

                int connectStageStatus = stageMember.mMateUiStatus.mConnStageStatus;

                if (member.stage) {
                    stageMember.upStage();
                } else {
                    stageMember.downStage();
                }
                // For the current user, the local view is reset when its getLiveState value differs
                // from the stage status.
                if (self) {
                    // The check runs later on the main thread and reads the status as it is then,
                    // not as it was here.
                    final VideoMeetingInfo.MemberInfo2 selfCopy = stageMember;
                    MGApp.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (viewListener != null && viewListener.get() != null) {
                                int localStageStatus = viewListener.get().getLiveState();
                                if (selfCopy.mMateUiStatus.mConnStageStatus != localStageStatus) {
                                    viewListener.get().onRoomReset();
                                }
                            }
                        }
                    });
                    refresh = true;
                }
            }
            // With no entry for the current user in the batch, the local view is reset whenever
            // getLiveState is above 0.
            if (!refresh) {
                MGApp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (viewListener != null && viewListener.get() != null) {
                            if (viewListener.get().getLiveState() > 0) {
                                viewListener.get().onRoomReset();
                            }
                        }
                    }
                });
            }
            pendingMembers.clear();
        }
    }

    /**
     * Does nothing unless both ids are set. Earlier results are kept if no member matches. When
     * the current user is the master, selfMember is never set and the loop scans the whole list.
     */
    private synchronized void assignMasterAndSelf() {
        if (StringUtils.areNotEmpty(new String[]{masterUserId, selfUserId})) {
            synchronized (allMembers) {
                for (ListIterator<VideoMeetingInfo.MemberInfo2> it = allMembers.listIterator(); it.hasNext(); ) {
                    VideoMeetingInfo.MemberInfo2 member = it.next();
                    if (ConfigChecker.isEqual(masterUserId, member.userId)) {
                        masterMember = member;
                        masterMember.mMateUiStatus.master = true;
                    } else if (ConfigChecker.isEqual(selfUserId, member.userId)
                            && !ConfigChecker.isEqual(selfUserId, masterUserId)) {
                        selfMember = member;
                        selfMember.mMateUiStatus.self = true;
                    }
                    if (masterMember != null && selfMember != null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Status updates that arrive before the first full fetch stay buffered until that fetch calls
     * this. The order matters: speak requests and stage statuses go first, pins are resolved
     * against the members, master and self flags are set on the fresh MateUiStatus objects, then
     * the listener is told on the main thread.
     */
    public synchronized void flushUpdates() {
        if (!dataLoaded) {
            return;
        }
        if (workerHandler != null) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    applySpeakRequests();
                    applyPendingUpdates();
                    refreshPinnedStage();
                    assignMasterAndSelf();
                    MGApp.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onMembersUpdated();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Keeps only speaking members, in sorted order.
     */
    public synchronized List<VideoMeetingInfo.MemberInfo2> getSpeakingMembers(boolean containPinned) {
        List<VideoMeetingInfo.MemberInfo2> speakingMembers = new ArrayList<>(5);
        List<VideoMeetingInfo.MemberInfo2> sortedStageMembers = getSortedMembers(containPinned);
        for (ListIterator<VideoMeetingInfo.MemberInfo2> it = sortedStageMembers.listIterator(); it.hasNext(); ) {
            VideoMeetingInfo.MemberInfo2 member = it.next();
            if (member.isSpeaking()) {
                speakingMembers.add(member);
            }
        }
        return speakingMembers;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DELAY_REQUEST: {
                if (released) {
                    return true;
                }
                long timestamp = (long) msg.obj;
                requestMemberList(requestKey, timestamp);
                break;
            }
        }
        return false;
    }

    public void onDestroy() {}
}
