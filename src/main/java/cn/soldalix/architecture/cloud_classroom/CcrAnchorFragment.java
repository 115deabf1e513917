/*
 * Runs the anchor's side of a live classroom room. It reacts to speak, stage, camera, screen-share
 * and join-sync commands from other clients, sends matching commands back, and keeps roomData,
 * shareState and the views in step. Every live-status change goes through applyStatus, which
 * stores the status, toggles the doodle board, starts or stops the one-second elapsed-time ticker,
 * updates this page and the landscape fragment, broadcasts the status, and turns media off when
 * the status becomes "2" or "6". A temporary anchor is tracked in pinnedUsers and is cleared when
 * that member leaves the stage or the room. exitRoom runs a background sequence that mutes
 * everyone, broadcasts the close commands and then finishes the page.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.cloud_classroom.control.LiveControl;
import cn.soldalix.architecture.cloud_classroom.dialog.InteractiveSettingsDialog;
import cn.soldalix.architecture.cloud_classroom.trtc.VideoLayoutConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.ConfigUtils.ConfigChecker;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 主播直播间
 */
@FragmentName("CcrAnchorFragment")
public class CcrAnchorFragment extends CloudClassroomAnchorFragment implements LiveControl.ActionListener {

    /**
     * 更新直播时长脉冲
     */
    protected io.reactivex.disposables.Disposable timerDisposable;

    /**
     * 已经使用的时间, 单位毫秒
     */
    private long elapsedTime = -1;

    /**
     * 当前临时主播
     */
    private Map<String, VideoMeetingInfo.MemberInfo2> pinnedUsers = new HashMap<>();

    /**
     * 用户列表
     */
    protected List<VideoMeetingInfo.MemberInfo2> userList;

    /**
     * Set by onEnterRoom when shouldDeferMedia(false) says local media must wait; onLiveReady
     * opens self media only when this flag is set.
     */
    private boolean resumePending;

    /**
     * Built lazily on the first onMixUsersChanged call with the self client id, then reused so
     * each later mix update builds on the same config.
     */
    private VideoLayoutConfig roster;

    /**
     * Kept so the dialog can be dismissed before it is shown again and when the view is destroyed.
     */
    private InteractiveSettingsDialog watcherSettingDialog;

    @Override
    protected String getPageName() {
        return "MLIVE_Anchor";
    }

    @Override
    public void onDestroyView() {
        // After the base teardown, the elapsed-time ticker is stopped and any open settings dialog
        // is closed.
        super.onDestroyView();
        setupUpdateSubjects();
        dismissWatcherDialog();
    }

    private void setupUpdateSubjects() {
        // Disposing the interval subscription stops the once-a-second elapsedTime increments; it
        // is skipped when there is no subscription or it is already disposed.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    private void postStopLiveStatus() {
        // Called from the io-scheduler task in exitRoom; the status change touches views, so it is
        // handed to postOnAnimation rather than run on that worker.
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                applyStatus("6");
                // Runs after applyStatus("6"), so getLiveStatus passes the status that was just
                // applied into the message record.
                MessageManager.updateMessageStatus(getActivity(), null, groupId, msgId, getCurrentUserId(), getLiveStatus());
            }
        });
    }

    private void toggleFullScreen() {
        // Emits once a second on the computation scheduler and is handled on the main thread, with
        // each tick adding 1000 ms to elapsedTime. For example, a value of 65000 becomes 68000
        // after three ticks. The subscription is bound to DESTROY_VIEW. handleTimerState disposes
        // the previous ticker before calling this, so only one runs at a time.
        timerDisposable = Observable
                .interval(1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW))
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        elapsedTime += 1000;
                        updateTimerView();
                    }
                });
        // Also registered with the fragment's disposable collection, so it is released together
        // with the other subscriptions.
        addDisposable(timerDisposable);
    }

    private void dismissWatcherDialog() {
        // Only a dialog that is still added is dismissed; the field is then cleared so the next
        // show builds or looks up a fresh one.
        if (watcherSettingDialog != null && watcherSettingDialog.isAdded()) {
            watcherSettingDialog.dismiss();
            watcherSettingDialog = null;
        }
    }

    @Override
    protected void onRoomEventSync(String localClientId, String clientId, VideoMeetingInfo.JoinNotice joinNotice) {
        // The join mode is forced back to "0" on every sync. Managers are applied only when the
        // list is non-empty, and a null gloryList keeps the pinned ids already held by roomData.
        super.onRoomEventSync(localClientId, clientId, joinNotice);
        dismissLoading();
        shareState.setJoinMode("0");

        List<VideoMeetingInfo.ManagerInfo> managers = joinNotice.getManagers();
        if (Utility.isNotEmpty(managers)) {
            doodleBlock.setManagers(managers);
        }
        List<String> gloryList = joinNotice.gloryList;
        if (gloryList != null) {
            roomData.setPinnedUserIds(gloryList);
        }
    }

    @Override
    protected void onSpeakCommand(String localClientId, String fromClientId, VideoMeetingInfo.JoinNotice joinNotice) {
        super.onSpeakCommand(localClientId, fromClientId, joinNotice);
        // A speak command with no sender cannot be matched to a member, so it is ignored.
        if (fromClientId == null) {
            return;
        }

        boolean openMic = Utility.getBoolean(joinNotice.speak, false);
        boolean isLeaveMsg = Utility.getBoolean(joinNotice.confirm, false);

        // If the sender asks for its mic to be opened, a speak command with true is sent back to
        // that client. The member's speak state is then updated either way, to true or false.
        if (openMic) {
            sendSpeakCommand(true, isReplyEnabled(), fromClientId);
        }
        updateMemberSpeak(fromClientId, openMic, true);

        refreshUserView(fromClientId);
    }

    @Override
    protected void onStageCommand(String localClientId, String fromClientId, VideoMeetingInfo.JoinNotice joinNotice) {
        super.onStageCommand(localClientId, fromClientId, joinNotice);
        // Three guards come in order: the room must be ready, the command must not be this
        // client's own echo, and the sender must be known.
        if (!isReady()) {
            return;
        }

        if (isSelfClient(localClientId)) {
            return;
        }

        if (fromClientId == null) {
            return;
        }

        // A missing stage flag counts as a request to leave the stage.
        final boolean open = Utility.getBoolean(joinNotice.stage, false);

        boolean isLeaveMsg = Utility.getBoolean(joinNotice.confirm, true);

        // The sender must exist in roomData; otherwise the command is only logged.
        VideoMeetingInfo.MemberInfo2 selectedMember = roomData.findMemberByClientId(fromClientId);

        if (selectedMember == null) {
            log("『doReceiveStageActive』not found user");
            return;
        }

        if (open) {
            updateStageUser(fromClientId, null, true, true, false);
        } else {
            // Leaving the stage: if the sender is among the pinned members, its id is removed from
            // the glory ids. Only when that removal changed the set is the new list stored and
            // broadcast. The loop stops at the first match.
            List<VideoMeetingInfo.MemberInfo2> gloryMembers = roomData.getPinnedMembers();
            if (Utility.isNotEmpty(gloryMembers)) {
                for (VideoMeetingInfo.MemberInfo2 info : gloryMembers) {
                    if (ConfigChecker.isEqual(fromClientId, info.clientId)) {
                        if (shareState.getGloryIds().remove(fromClientId)) {
                            roomData.setPinnedUserIds(shareState.getGloryIds());
                            sendGloryCommand(shareState.getGloryIds());
                        }
                        break;
                    }
                }
            }

            // If the sender was the temporary anchor, the self anchor is restored first; then the
            // member is taken off stage and its video state is turned off.
            onTempAnchorExit(fromClientId, R.string.ccr_anchor_close_tips);
            updateStageUser(fromClientId, false, false, true, true);
            setVideoState(fromClientId, false);
        }
        refreshUserList();
    }

    /**
     * The list from roomData is compared with the cached userList through ConfigChecker.isEqual.
     * Only a change replaces the cache and fires onUserCountChanged with the new size.
     */
    private void refreshUserList() {
        List<VideoMeetingInfo.MemberInfo2> currList = roomData.getUsers(msgId);
        if (!ConfigChecker.isEqual(currList, userList)) {
            userList = currList;
            onUserCountChanged(currList, currList.size());
        }
    }

    @Override
    protected void onScreenShare(String localUserId, String screenId, VideoMeetingInfo.JoinNotice joinNotice) {
        // screenClientId is taken from the notice rather than from the screenId parameter. The
        // share view is prepared only while the status is "1".
        super.onScreenShare(localUserId, screenId, joinNotice);
        screenClientId = joinNotice.screenClientId;
        if ("1".equals(getLiveStatus())) {
            prepareScreenShare(screenClientId);
        }
    }

    /**
     * Puts the current user back as the presenter: join mode "0", the screen-share view rebuilt,
     * onUserExit2 called with the self member's details, and highlightedMember cleared. Nothing
     * happens if roomData has no self member.
     */
    private void restoreCurrentAnchor() {
        VideoMeetingInfo.MemberInfo2 selfInfo = roomData.getSelfMember();
        if (selfInfo != null) {
            shareState.setJoinMode("0");
            prepareScreenShare(screenClientId);
            onUserExit2(selfInfo.clientId, selfInfo.userId, selfInfo.userName, selfInfo.avatar,
                    shareState.isScreenSharing(), shareState.getJoinMode(), doodleBlock.isEnabled());
            highlightedMember = null;
        }
    }

    private void sendStopStatus() {
        // Broadcasts a client-info command built with 6; exitRoom sends it as its last network
        // step.
        sendCommand(newClientInfo(6).toJson());
    }

    @Override
    public void onRoomReset() {
        super.onRoomReset();
        // The cast selects the List overload of onMixUsersChanged, so the mix layout is updated
        // with a null user list.
        onMixUsersChanged((List<VideoMeetingInfo.MemberInfo2>) null);
    }

    @Override
    public void onEnterRoom() {
        super.onEnterRoom();
        // If shouldDeferMedia(false) holds, media is left closed and resumePending makes
        // onLiveReady open it later.
        if (!isReady()) {
            return;
        }
        // 直播尚未开始时，等开始后再打开本地音视频
        if (shouldDeferMedia(false)) {
            resumePending = true;
            return;
        }
        openSelfMedia();
        refreshUi();
    }

    @Override
    public void confirmStopLive() {
        // Stopping takes effect only after the user confirms the dialog.
        showConfirmDialog(R.string.ccr_confirm_stop_live, new Runnable() {
            @Override
            public void run() {
                applyStatus("6");
            }
        });
    }

    @Override
    public void startOrPauseLive() {
        // While the status is "1", pausing asks for confirmation and applies "2". Any other status
        // starts the live at once with "1".
        if ("1".equals(getLiveStatus())) {
            showConfirmDialog(R.string.ccr_confirm_pause_live, new Runnable() {
                @Override
                public void run() {
                    applyStatus("2");
                }
            });
        } else {
            applyStatus("1");
        }
    }

    private void showWatcherSettings() {
        // With no fragment manager (for example when detached), no dialog can be shown.
        if (getFragmentManager() == null) {
            return;
        }
        dismissWatcherDialog();
        // An existing dialog under the same tag is reused instead of adding a second one. The tag
        // here must match the one passed to show below.
        Fragment fragment = getFragmentManager().findFragmentByTag("WatcherMoreSettingDialo");
        if (fragment == null) {
            watcherSettingDialog = InteractiveSettingsDialog.newInstance();
        } else {
            watcherSettingDialog = (InteractiveSettingsDialog) fragment;
        }
        // The controller, settings and click listener are assigned on every show, so a reused
        // dialog instance also gets them.
        watcherSettingDialog.classroomController = this;
        watcherSettingDialog.actionSettings = liveSettings;
        watcherSettingDialog.userListClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user-list item opens the member dialog; other views in the dialog do
                // nothing through this listener.
                if (v.getId() == R.id.user_list_item) {
                    showMemberDialog();
                }
            }
        };
        watcherSettingDialog.show(getFragmentManager(), "WatcherMoreSettingDialo");
    }

    @Override
    public boolean isAllowed() {
        // Allowed only while some member is highlighted as the anchor.
        return highlightedMember != null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.more_img) {
            showWatcherSettings();
        } else if (id == R.id.start_or_pause_live) {
            startOrPauseLive();
        } else if (id == R.id.stop_live) {
            confirmStopLive();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The toolbar items set up by super are hidden and the toolbar is shown. The online
        // counter stays hidden until onUserCountChanged reports at least one user.
        super.hideToolbarItems();
        setToolbarVisible(true);
        hideOnlineNotify();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    protected void handleSelfCamera(boolean enterRoom, boolean firstEnter) {
        super.handleSelfCamera(enterRoom, firstEnter);
    }

    @Override
    protected void exitRoom() {
        super.exitRoom();
        // The exit work runs on the io scheduler because it sleeps between steps. It is added as a
        // disposable of the fragment.
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {

            @Override
            public void run() {
                try {
                    // Closing all mics and cameras is posted to the main thread and runs
                    // independently of the loop below.
                    io.reactivex.android.schedulers.AndroidSchedulers.mainThread().createWorker().schedule(new Runnable() {

                        @Override
                        public void run() {
                            closeAllMics();
                            closeAllCameras();
                        }
                    });

                    // For each other member, an off command is sent only for a mic, camera or
                    // stage state that is currently on.
                    if (isReady()) {
                        for (VideoMeetingInfo.MemberInfo2 info : roomData.getAllMembers()) {
                            if (!isSelfClient(info.clientId)) {
                                if (info.isMicOn()) {
                                    sendSpeakCommand(false, isConfirmRequired(), info.clientId);
                                }
                                if (info.isCameraOn()) {
                                    sendCameraCommand(false, isConfirmRequired(), info.clientId);
                                }
                                if (info.isSpeaking()) {
                                    sendStageCommand(false, isConfirmRequired(), info.clientId);
                                }
                            }
                        }
                    }

                    clearPinnedUsers();

                    // Fixed pauses separate three steps: clearing the pinned ids and the member
                    // commands, the local stop status, and the final type-6 command.
                    Utility.sleep(500);

                    postStopLiveStatus();

                    Utility.sleep(100);

                    sendStopStatus();

                } catch (Exception e) {
                    FileLogger.error(pageName, "退出直播间出错", e);
                } finally {
                    stopLivePlayer();
                    stopDoodleSession();
                    Utility.sleepQuietly(10);

                    dismissLoading();

                    finishSelf();
                }
            }
        }));
    }

    protected void clearPinnedUsers() {
        // Replaces the pinned ids in roomData with an empty list; the shareState glory ids are not
        // touched here.
        roomData.setPinnedUserIds(new ArrayList<String>(0));
    }

    @Override
    public void onLiveAction() {
        // do nothing
    }

    /**
     * 准备打开白板
     */
    protected void setDoodleEnabled(boolean enable) {
        // Visibility and interaction of the doodle board are always switched together.
        doodleBlock.setDoodleVisible(enable);
        doodleBlock.setInteractive(enable);
    }

    public void openDoodle() {
        setDoodleEnabled(true);

        // The tools fragment is refreshed only while it is attached.
        if (toolsFragment != null && toolsFragment.isAdded()) {
            toolsFragment.refresh();
        }
    }

    @Override
    public void onLiveReady() {
        // Becoming ready opens the doodle board and applies "1", which starts the timer. Local
        // media deferred by onEnterRoom is opened only now.
        super.onLiveReady();
        openDoodle();
        applyStatus("1");
        if (resumePending) {
            openSelfMedia();
            refreshUi();
        }
    }

    @Override
    protected void setupSidebarFragment() {
        super.setupSidebarFragment();
        // The landscape fragment gets this fragment as its liveControl so its controls reach
        // startOrPauseLive and confirmStopLive.
        if (landscapeFragment != null) {
            landscapeFragment.liveControl = this;
        }
    }

    protected void openSelfMedia() {
        // The local side comes first: the user is put on stage, then camera and mic are opened.
        // After that, stage, camera and speak commands for the self client are broadcast in that
        // order.
        replaceStagedUser(getSelfClientId(), true, true, true);
        handleSelfCamera(true, false);
        handleSelfMic(true, false);
        sendStageCommand(true, isReplyEnabled(), getSelfClientId());
        sendCameraCommand(true, isReplyEnabled(), getSelfClientId());
        sendSpeakCommand(true, isReplyEnabled(), getSelfClientId());
    }

    @Override
    public void onCommand(int type, VideoMeetingInfo.JoinNotice joinNotice, String fromClientId) {
        super.onCommand(type, joinNotice, fromClientId);
    }

    @Override
    protected void showFeaturesDialog(VideoMeetingInfo.MemberInfo2 userInfo, boolean enlarged, boolean isSelf) {
        // A member held in pinnedUsers is marked highlighted before the features dialog is built
        // from it.
        if (pinnedUsers.containsKey(userInfo.clientId)) {
            userInfo.setHighlighted(true);
        }
        super.showFeaturesDialog(userInfo, enlarged, isSelf);
    }

    @Override
    public void onRefuseStage(VideoMeetingInfo.MemberInfo2 userInfo) {
        super.onRefuseStage(userInfo);
        // Refusing sends a stage-off command to the member and takes it off stage locally. The
        // member list is then re-checked for a change.
        sendStageCommand(false, isSpeakEnabled(), userInfo.clientId);
        updateStageUser(userInfo.clientId, false, false, true, true);

        refreshUserList();
    }

    @Override
    public void onAgreeStage(VideoMeetingInfo.MemberInfo2 userInfo) {
        super.onAgreeStage(userInfo);
        String userId = userInfo.clientId;
        // Agreeing sends stage-on, stages the member and marks its speak state on, then sends a
        // speak-on command, so an accepted member starts with its mic open.
        sendStageCommand(true, isSpeakEnabled(), userId);
        updateStageUser(userId, true, false, true, false);
        updateMemberSpeak(userId, true, false);
        sendSpeakCommand(true, isReplyEnabled(), userId);

        refreshUserList();
    }

    @Override
    public void onMemberUpdated(VideoMeetingInfo.MemberInfo2 userInfo) {
        super.onMemberUpdated(userInfo);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean isAdmin) {
        super.onUserVideoAvailable(userId, isAdmin);
        // The screen-share stream and the current user's own stream are skipped; only other users'
        // video state is updated here.
        if (ConfigChecker.isEqual(screenClientId, userId)) {
            return;
        }

        if (LiveMemberManager.isSameUser(userId, getCurrentUserId())) {
            return;
        }
        setVideoState(userId, isAdmin);
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean isAdmin) {
        super.onUserAudioAvailable(userId, isAdmin);
    }

    @Override
    public void onStatusChanged(String status) {
        super.onStatusChanged(status);

        // "6" shows the play icon and hides the stop button, "2" shows only the play icon, and "1"
        // shows the pause icon with the stop button. Any other status leaves the buttons as they
        // are.
        switch (status) {
            case "6":
                startOrPauseLiveBtn.setImageResource(R.drawable.ic_ccr_play_btn);
                ViewUtil.setGoneQuiet(stopLiveBtn);
                break;

            case "2":
                startOrPauseLiveBtn.setImageResource(R.drawable.ic_ccr_play_btn);
                break;

            case "1":
                startOrPauseLiveBtn.setImageResource(R.drawable.ic_ccr_pause_btn);
                ViewUtil.setVisible(stopLiveBtn);
                break;
        }

        // Only status "3" hides the live status text; every other status shows it.
        boolean isOnRestRoom = "3".equals(status);

        ViewUtil.setShown(liveStatusText, !isOnRestRoom);

        if (landscapeFragment != null && landscapeFragment.isAdded()) {
            landscapeFragment.updateLiveState(status);
        }
    }

    private void updatePlayButton(String status) {
        // The doodle board is open and interactive only while the status is "1"; any other status
        // closes it.
        if ("1".equals(status)) {
            openDoodle();
        } else {
            setDoodleEnabled(false);
        }
    }

    /**
     * setLiveStatus runs first, so later steps that read getLiveStatus see the new value. The
     * timer is reset before the UI update, the broadcast and the media changes, and refreshUi runs
     * last.
     */
    private void applyStatus(String status) {
        setLiveStatus(status);
        updatePlayButton(status);
        handleTimerState(status);
        onStatusChanged(status);
        sendStatusUpdate(status);
        handleStatusChange(status);
        updateStatusViews(status);
        refreshUi();
    }

    private void handleTimerState(String status) {
        // Disposing first guarantees that at most one ticker runs.
        setupUpdateSubjects();
        switch (status) {
            case "1":
                // The -1 check resets the counter only on the first start. After a pause at 120000
                // ms, a resume keeps counting from 120000, so the next tick shows 121000.
                if (elapsedTime == -1) {
                    elapsedTime = 0;
                }
                toggleFullScreen();
                break;

            case "2":
                break;

            case "6":
                // Stopping resets the counter to -1, so the next "1" starts from zero; "2" only
                // stops the ticker and keeps the value.
                elapsedTime = -1;
                break;
        }
    }

    private void sendStatusUpdate(String status) {
        log("更新直播状态 " + status);
        // The status travels in a JoinNotice of type 7 tied to this msgId.
        VideoMeetingInfo.JoinNotice notice = new VideoMeetingInfo.JoinNotice(7, msgId);
        notice.status = status;
        sendCommand(notice.toJson());
    }

    private void handleStatusChange(String status) {
        switch (status) {
            // On "2", when the room is ready, every non-null member's mic and camera flags are
            // cleared locally without sending commands. The anchor's own mic and camera are always
            // closed.
            case "2":
                if (isReady()) {
                    List<VideoMeetingInfo.MemberInfo2> allUserList = roomData.getAllMembers();
                    for (VideoMeetingInfo.MemberInfo2 info : allUserList) {
                        if (info == null) {
                            continue;
                        }
                        info.setMicOn(false);
                        info.setCameraOn(false);
                    }
                }
                handleSelfMic(false, false);
                handleSelfCamera(false, false);
                break;

            case "6":
                // On "6", own media is closed first. Pinned users are cleared only when the room
                // is ready; the return and a break have the same effect here.
                handleSelfMic(false, false);
                handleSelfCamera(false, false);
                if (!isReady()) {
                    return;
                }
                setupChildFragments();
                break;
        }
    }

    private void updateStatusViews(String status) {
        // Status "1" fires both disabled callbacks unconditionally. Other statuses fire each one
        // only when the self camera is on stage or the self mic is on.
        if ("1".equals(status)) {
            onCameraDisabled();
            onMicDisabled();
        } else {
            if (isSelfOnStage()) {
                onCameraDisabled();
            }
            if (isSelfMicOn()) {
                onMicDisabled();
            }
        }

    }

    public void setupChildFragments() {
        // Does something only when the room is ready and roomData has pinned members. It resets
        // the video view, clears the glory ids in shareState and roomData, broadcasts the empty
        // list and refreshes the UI.
        if (isReady() && Utility.isNotEmpty(roomData.getPinnedMembers())) {
            updateVideoView(false);
            shareState.getGloryIds().clear();
            ArrayList<String> list = new ArrayList<>(0);
            roomData.setPinnedUserIds(list);
            sendGloryCommand(list);
            refreshUi();
        }
    }

    @Override
    public void closeAllMics() {
        super.closeAllMics();

        // The anchor's own mic is closed and its speak state is cleared before the member loop.
        // That loop only resets local flags (resetStatus, then mic off) on each non-null member;
        // it sends no commands.
        if (isSelfMicOn()) {
            handleSelfMic(false, false);
            updateMemberSpeak(getSelfClientId(), false, true);
        }
        if (isReady()) {
            List<VideoMeetingInfo.MemberInfo2> allUserList = roomData.getAllMembers();
            for (ListIterator<VideoMeetingInfo.MemberInfo2> ite = allUserList.listIterator(); ite.hasNext();) {
                VideoMeetingInfo.MemberInfo2 itrClientLite = ite.next();
                if (itrClientLite == null) {
                    continue;
                }
                itrClientLite.resetStatus();
                itrClientLite.setMicOn(false);
            }
            refreshUi();
        }
    }

    @Override
    public void closeAllCameras() {
        super.closeAllCameras();

        // Works like closeAllMics but for cameras: self first if on stage, then each non-null
        // member gets resetStatus and camera off, locally only.
        if (isSelfOnStage()) {
            handleSelfCamera(false, false);
            updateMemberCamera(getSelfClientId(), false, true);
        }
        if (isReady()) {
            List<VideoMeetingInfo.MemberInfo2> allUserList = roomData.getAllMembers();
            for (ListIterator<VideoMeetingInfo.MemberInfo2> ite = allUserList.listIterator(); ite.hasNext();) {
                VideoMeetingInfo.MemberInfo2 itrClientLite = ite.next();
                if (itrClientLite == null) {
                    continue;
                }
                itrClientLite.resetStatus();
                itrClientLite.setCameraOn(false);
            }
            refreshUi();
        }
    }

    /**
     * 设置或取消临时主播
     */
    public void setStageUser(String clientId, VideoMeetingInfo.MemberInfo2 userInfo, boolean booleanValue, boolean important) {
        if (!isReady()) {
            return;
        }

        // Setting: a missing userInfo is looked up in the stage member map. The map is cleared
        // before the put, so pinnedUsers holds at most one member. Unsetting removes the entry
        // and, if one existed, sets its highlighted flag to the given value.
        if (booleanValue) {
            if (userInfo == null) {
                userInfo = roomData.getStageMemberMap().get(clientId);
            }
            if (userInfo != null) {
                pinnedUsers.clear();
                userInfo.setHighlighted(important);
                pinnedUsers.put(clientId, userInfo);
            }
        } else {
            userInfo = pinnedUsers.remove(clientId);
            if (userInfo != null) {
                userInfo.setHighlighted(important);
            }
        }
    }

    @Override
    public void setCamera(VideoMeetingInfo.MemberInfo2 userInfo, boolean isTeacher) {
        super.setCamera(userInfo, isTeacher);

        // isTeacher is passed as the on or off value at every step. The local camera is switched
        // only when the member is this user; the member state is then updated, a camera command is
        // sent and that member's view is refreshed.
        if (userInfo.mMateUiStatus.self) {
            handleSelfCamera(isTeacher, true);
        }
        updateMemberCamera(userInfo.clientId, isTeacher, true);
        sendCameraCommand(isTeacher, isSpeakEnabled(), userInfo.clientId);

        refreshUserView(userInfo.clientId);
    }

    @Override
    public void setMic(VideoMeetingInfo.MemberInfo2 userInfo, boolean isTeacher) {
        super.setMic(userInfo, isTeacher);

        // Same order as setCamera, but for the mic and speak state.
        if (userInfo.mMateUiStatus.self) {
            handleSelfMic(isTeacher, true);
        }
        updateMemberSpeak(userInfo.clientId, isTeacher, true);
        sendSpeakCommand(isTeacher, isSpeakEnabled(), userInfo.clientId);

        refreshUserView(userInfo.clientId);
    }

    @Override
    public void setAnchor(VideoMeetingInfo.MemberInfo2 userInfo, boolean isOpen) {
        super.setAnchor(userInfo, isOpen);
        // The earlier highlighted member loses its highlight unless it is the same object as
        // userInfo; this is a reference comparison.
        if (highlightedMember != null && userInfo != highlightedMember) {
            highlightedMember.setHighlighted(false);
        }

        highlightedMember = userInfo;
        if (!isOpen) {
            // Closing restores the current user as the presenter. Opening passes the chosen
            // member's details to onUserExit2 instead. Each branch shows a toast with the member
            // name.
            restoreCurrentAnchor();

            ToastUtil.show(getAppContext(), AppResources.formatString(R.string.ccr_anchor_close, userInfo.userName));
        } else {
            onUserExit2(userInfo.clientId, userInfo.userId, userInfo.userName, userInfo.avatar,
                    shareState.isScreenSharing(), shareState.getJoinMode(), doodleBlock.isEnabled());

            ToastUtil.show(getAppContext(), AppResources.formatString(R.string.ccr_anchor_open, userInfo.userName));
        }

        // isOpen sets both the pinned state and the highlight. setupChildFragments afterwards
        // clears any pinned glory ids in roomData and shareState.
        setStageUser(userInfo.clientId, userInfo, isOpen, isOpen);
        setupChildFragments();
    }

    @Override
    public void onFirstVideoFrame(String clientId, int errorCode) {
        super.onFirstVideoFrame(clientId, errorCode);
        // Error code 2 skips the per-user view refresh, but the video view is reset in every case.
        if (errorCode != 2) {
            refreshUserView(clientId);
        }
        updateVideoView(false);
    }

    public static Intent newIntent(Context context, String meetingInfo, String groupId) {
        // Builds the host intent for this fragment, carrying the meeting JSON, the group number
        // and the back-navigation flag as extras.
        Intent intent = BaseFragment.createIntent(context, CcrAnchorFragment.class);
        intent.putExtra("json", meetingInfo);
        intent.putExtra("group_number", groupId);
        intent.putExtra("na_back", true);
        return intent;
    }

    public void onTempAnchorExit(String fromClientId, int errorCode) {
        // Acts only when the leaving client is the pinned temporary anchor. The self anchor is
        // restored, the pin is removed, and the self member is passed to onUserExit2 once more,
        // with highlightedMember cleared.
        if (pinnedUsers.containsKey(fromClientId)) {
            restoreCurrentAnchor();
            setStageUser(fromClientId, null, false, false);
            VideoMeetingInfo.MemberInfo2 selfInfo = roomData.getSelfMember();
            if (selfInfo != null) {
                onUserExit2(selfInfo.clientId, selfInfo.userId, selfInfo.userName, selfInfo.avatar,
                        shareState.isScreenSharing(), shareState.getJoinMode(), doodleBlock.isEnabled());
                highlightedMember = null;
            }
        }
    }

    @Override
    public void onOtherUserExit(String fromClientId, VideoMeetingInfo.MemberInfo2 userInfo) {
        super.onOtherUserExit(fromClientId, userInfo);

        // 如果是当前被挑选的人员退出，还原成正常直播
        onTempAnchorExit(fromClientId, R.string.ccr_temp_anchor_exit_tips);
    }

    @Override
    public void onScreenChanged(String userId, boolean isOn) {
        super.onScreenChanged(userId, isOn);
        // userId must not be null here. Visibility is forwarded only for the current screen sharer
        // while sharing is on.
        if (userId.equals(screenClientId) && shareState.isScreenSharing()) {
            onScreenVisibilityChanged(userId, isOn);
        }
    }

    @Override
    protected void onCameraCommand(String localClientId, String fromClientId, VideoMeetingInfo.JoinNotice joinNotice) {
        super.onCameraCommand(localClientId, fromClientId, joinNotice);
        // Handled like onSpeakCommand, but for the camera: a requested open is answered with
        // camera-on and the member's camera state follows the flag.
        if (fromClientId == null) {
            return;
        }

        boolean openCamera = Utility.getBoolean(joinNotice.camera, false);
        boolean isLeaveMsg = Utility.getBoolean(joinNotice.confirm, false);

        if (openCamera) {
            sendCameraCommand(true, isReplyEnabled(), fromClientId);
        }
        updateMemberCamera(fromClientId, openCamera, true);

        refreshUserView(fromClientId);
    }

    @Override
    public void onMixUsersChanged(List<VideoMeetingInfo.MemberInfo2> userList) {
        super.onMixUsersChanged(userList);
        // The layout config is created on first use, keyed by the self client id. Each call then
        // feeds the new mix users into it and pushes the resulting transcoding config to the live
        // room manager.
        if (roster == null) {
            roster = new VideoLayoutConfig(getSelfClientId());
            roster.initConfig();
        }
        roster.updateMixUsers(userList);
        liveRoomManager.setMixTranscodingConfig(roster.getTranscodingConfig());
    }

    private void prepareScreenShare(String screenId) {
        // The old share view is cleared and the doodle board made interactive first. A canvas
        // takes precedence: its URL is loaded into the doodle board, and the screen-share view is
        // shown only when there is no canvas and sharing is on.
        stopScreenShareView();
        updateVideoView(false);
        doodleBlock.setInteractive(true);

        boolean screenOn = shareState.isScreenSharing();
        if (shareState.isCanvas()) {
            updateVideoView(false);
            String presentUrl = shareState.getCanvasUrl();
            doodleBlock.loadUrl(presentUrl);
            doodleBlock.setDoodleVisible(true);
        } else if (screenOn) {
            onScreenVisibilityChanged(screenId, true);
        }
    }

    private void updateTimerView() {
        long time = elapsedTime;
        // -1 (not started or stopped) is shown as zero. Otherwise the value in milliseconds is
        // formatted, for example 65000 as a duration of one minute five seconds, and the same text
        // goes to the landscape fragment.
        String timeStr = DateUtils.formatDuration(time == -1 ? 0 : time, true);
        liveTimeText.setText(timeStr);
        if (landscapeFragment != null) {
            landscapeFragment.setLiveTime(timeStr);
        }
    }

    @Override
    public void onUserCountChanged(List<VideoMeetingInfo.MemberInfo2> userList, int userCount) {
        super.onUserCountChanged(userList, userCount);
        // The online counter and the landscape highlight are shown only when at least one user is
        // counted.
        ViewUtil.setVisibleOrGone(onlineNotifyView, userCount > 0);
        onlineNotifyView.setNumber(userCount);

        if (landscapeFragment != null && landscapeFragment.isAdded()) {
            landscapeFragment.setBackgroundHighlight(userCount > 0);
        }
    }
}
