/*
 * Runs the viewer side of a cloud-classroom live room. It extends the anchor fragment and reacts
 * to room commands, stage requests, screen-share and canvas state, and member media changes. Each
 * reaction updates the shared roomData, shareState and liveSettings, then refreshes the UI. Most
 * event overrides return early until isReady(). Snapshot-style events route through
 * refreshRoomState or applyShareState, which choose between the canvas doodle view, a realtime
 * desktop sub-stream and the mixed-stream player. stageState moves between 0, 1 and 2 in
 * onConnStageClick and onStageCommand, and both pass each change to logStatusChange; a one-second
 * Rx ticker advances elapsedTime while the live status is "1".
 */
package cn.soldalix.architecture.cloud_classroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.cloud_classroom.dialog.MoreSettingsDialog;
import cn.soldalix.architecture.live.LiveViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PaintPanelView;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MainHandler;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@FragmentName("CcrWatcherFragment")
public class CloudClassroomWatcherFragment extends CloudClassroomAnchorFragment implements Handler.Callback {
    /**
     * Cached settings dialog so setupChildFragments can dismiss it later; showMoreSettingDialog
     * rebinds it to an existing dialog found by tag before creating a new one.
     */
    private MoreSettingsDialog moreSettingDialog;
    /**
     * Stores the canvasFlow flag from the latest onScreenChanged call; setupUpdateSubjects reads
     * it together with visible.
     */
    private boolean streamingEnabled;
    /**
     * Handle of the once-per-second elapsed-time ticker; updateLiveStatus starts a ticker only
     * while this is null, and readArguments clears it after disposing an active one.
     */
    protected Disposable timerDisposable;
    /**
     * Last value applied by setSpeaking; it is compared there so the vibration fires only when the
     * speaking state actually changes.
     */
    public boolean speaking;
    /**
     * Armed by onOtherUserExit when the anchor leaves and the mixed stream is restarted;
     * onPlayerTimeout consumes it once, clearing it before retrying so one timeout gives one
     * retry.
     */
    private boolean needRestartPlay;
    /**
     * True from onResume until onPause, and also cleared by every onCommand call; it decides
     * whether message 4 is debounced in onUserSubStreamAvailable and acted on in handleMessage.
     */
    private boolean visible;
    /**
     * Milliseconds since the live began, with -1 meaning not yet known; refreshElapsedTime shows
     * -1 as zero. Example: a synced startTime 60000 ms in the past gives 60000, and each ticker
     * tick then adds 1000.
     */
    private long elapsedTime = -1L;
    /**
     * Created in onCreate with this fragment as its callback, so its delayed message 4 is
     * delivered to handleMessage.
     */
    private MainHandler mainHandler;

    /**
     * Reapplies the current shareState to the views. It first tears down any previous share view
     * and doodle content, then picks one presentation for an active share: canvas, realtime
     * desktop sub-stream or mixed-stream player. With no active share it only passes true to
     * setPlayerEnabled.
     */
    private void applyShareState() {
        stopScreenShareView();
        if (shareState.isScreenSharing()) {
            // dismissMemberDialog is true only for a mixed-flow screen outside realtime live, so
            // all audio is muted in exactly that case.
            setPlayerEnabled(dismissMemberDialog());
            String clientId = shareState.getScreenClientId();
            boolean mixedFlowScreen = shareState.isMixedFlowScreen();
            boolean isDesktop = shareState.isDesktop();
            // The mixed video layout is used only for a mixed-flow share that is not a desktop
            // share; a desktop share with the mixed flag still passes false.
            updateVideoView(!isDesktop && mixedFlowScreen);
            // When the local client is the sharer, the online notice is hidden and the doodle
            // block is told it is sharing itself.
            if (isSelfClient(clientId)) {
                hideOnlineNotify();
                doodleBlock.setSelfSharing(true);
            }
            // The canvas wins only when the screen is not mixed flow; a mixed-flow canvas falls
            // through to the realtime or player branch instead.
            if (shareState.isCanvas() && !mixedFlowScreen) {
                updateNetworkState(false);
                String url = shareState.getCanvasUrl();
                doodleBlock.loadUrl(url);
                doodleBlock.setDoodleVisible(true);
            } else {
                // isRealtimeLive returns isStageMode here, so the choice between the sub-stream
                // and the player follows stage mode.
                if (isRealtimeLive()) {
                    if (isDesktop) {
                        onScreenVisibilityChanged(clientId, true);
                    }
                } else {
                    if (mixedFlowScreen || isDesktop) {
                        setPlaying(true);
                    }
                }
            }
            log("「功能切换」## handleRemoteTricks ; screenClientId: " + clientId
                    + "; mixedFlowScreen: " + mixedFlowScreen
                    + "; enableRealtimeLive：" + isRealtimeLive()
                    + "; isDesktop：" + isDesktop
                    + "; isCanvas: " + shareState.isCanvas() + "; status: " + getLiveStatus() + " desc: " + LiveViewFragment.getStatusDescription(getLiveStatus()));
        } else {
            log("「功能切换」## handleRemoteTricks ret;;");
            setPlayerEnabled(true);
        }
    }

    /**
     * Forces the local member's mic and camera off, sending a speak or camera command with
     * isConfirmRequired() only for whichever was on. If the local member is not in roomData yet,
     * it instead passes the own client id to updateStageUser with stage false. onEnterRoom calls
     * this on every successful entry.
     */
    private void toggleFullScreen() {
        log("「Init自己上麦列表」initSelfToStageList");
        VideoMeetingInfo.MemberInfo2 member = getSelfMember();
        if (member != null) {
            if (member.isMicOn()) {
                member.setMicOn(false);
                sendSpeakCommand(false, isConfirmRequired(), getSelfClientId());
            }
            if (member.isCameraOn()) {
                // The member's video view is reset before its camera flag is cleared and the off
                // command is sent.
                member.resetVideoView();
                member.setCameraOn(false);
                sendCameraCommand(false, isConfirmRequired(), getSelfClientId());
            }
        } else {
            updateStageUser(getSelfClientId(), false, true, false, false);
        }
    }

    /**
     * Does nothing while detached from a FragmentManager. Otherwise it first dismisses any added
     * settings dialog, then reuses a dialog registered under the tag or creates one. The same tag
     * string is used for both lookup and show, so the two must stay equal.
     */
    private void showMoreSettingDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        setupChildFragments();
        Fragment f = getFragmentManager().findFragmentByTag("WatcherMoreSettingDialo");
        if (f == null) {
            moreSettingDialog = MoreSettingsDialog.newInstance();
        } else {
            moreSettingDialog = (MoreSettingsDialog) f;
        }
        // The dialog receives the live settings object, and its user-list listener opens the
        // member dialog only when the clicked view is user_list_item.
        moreSettingDialog.actionSettings = liveSettings;
        moreSettingDialog.userListClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.user_list_item) {
                    showMemberDialog();
                }
            }
        };
        moreSettingDialog.show(getFragmentManager(), "WatcherMoreSettingDialo");
    }

    /**
     * Passes the flag straight to liveRoomManager.muteAllAudio; callers derive it from
     * dismissMemberDialog, apart from the no-share case in applyShareState, which passes true.
     */
    private void setPlayerEnabled(boolean enabled) {
        if (enabled) {
            liveRoomManager.muteAllAudio(true);
        } else {
            liveRoomManager.muteAllAudio(false);
        }
    }

    @Override
    public boolean isAnchor() {
        return super.isAnchor();
    }

    /**
     * Extends the base teardown by clearing the doodle block, so applyShareState and
     * refreshRoomState start every new presentation from an empty doodle surface.
     */
    @Override
    protected void stopScreenShareView() {
        super.stopScreenShareView();
        doodleBlock.clearAll(false);
    }

    /**
     * After the base join, and only once ready, this re-stages any pending user and forces the own
     * mic and camera off. It then refreshes member lists in stage mode and redraws the UI.
     */
    @Override
    public void onEnterRoom() {
        super.onEnterRoom();
        if (!isReady()) return;
        if (pendingUserId != null) {
            replaceStagedUser(pendingUserId, true, null, null);
        }
        toggleFullScreen();
        if (isRealtimeLive()) {
            refreshMemberLists();
        }
        refreshUi();
    }

    /**
     * Reply permission comes from liveSettings.allowReply, so the toolbar is recomputed on every
     * state change.
     */
    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        refreshReplyPermission();
    }

    /**
     * visible is set before setupUpdateSubjects runs because that method reads it.
     */
    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        setupUpdateSubjects();
    }

    /**
     * Returns the stage-mode flag instead of handling the back press; onGloryUpdated and
     * onRoomEventSync use it to decide where a glory list is stored.
     */
    public boolean onBackClick() {
        return isStageMode();
    }

    @Override
    protected void onPaintReceived(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onPaintReceived(fromUserId, toUserId, dataValue);
    }

    /**
     * In stage mode the glory list becomes the pinned stage, the UI is refreshed and any pending
     * hide message is cancelled. Otherwise the list is only stored as pinned user ids. In both
     * cases the share state is reapplied afterwards.
     */
    @Override
    protected void onGloryUpdated(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onGloryUpdated(fromUserId, toUserId, dataValue);
        if (!isReady()) return;
        if (onBackClick()) {
            roomData.setPinnedStage(dataValue.gloryList);
            refreshUi();
            cancelHideMessage();
        } else {
            roomData.setPinnedUserIds(dataValue.gloryList);
        }
        applyShareState();
    }

    @Override
    protected void exitRoom() {
        super.exitRoom();
        // The exit sequence runs on an io-scheduler thread registered through addDisposable. It
        // waits 200 ms, sends client info 6, reports the viewer exit only when a live status
        // exists, and waits 100 ms. The finally block runs even when sending throws, so the player
        // and doodle session are always stopped and the fragment finished.
        addDisposable(Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    Utility.sleepQuietly(200L);
                    sendCommand(newClientInfo(6).toJson());
                    if (StringUtils.isNotEmpty(getLiveStatus())) {
                        MessageManager.reportViewerExit(getActivity(), null, groupId, msgId, getCurrentUserId(), getLiveStatus());
                    }
                    Utility.sleepQuietly(100L);
                } catch (Exception e) {
                    FileLogger.errorWithThrowable(pageName, "退出直播间出错", e);
                } finally {
                    stopLivePlayer();
                    stopDoodleSession();
                    Utility.sleepQuietly(10L);
                    dismissLoading();
                    finishSelf();
                }
            }
        }));
    }

    /**
     * The own camera is switched off through handleSelfCamera when it is on. Then every non-null
     * member in roomData has its camera flag cleared, whatever the sender, target or payload,
     * before the UI is redrawn.
     */
    @Override
    protected void onAllowCameraCommand(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onAllowCameraCommand(fromUserId, toUserId, dataValue);
        if (!isReady()) return;
        VideoMeetingInfo.MemberInfo2 member = getSelfMember();
        if (member != null && member.isCameraOn()) {
            handleSelfCamera(false, true);
        }

        ListIterator<VideoMeetingInfo.MemberInfo2> iterator = roomData.getAllMembers().listIterator();
        while (iterator.hasNext()) {
            VideoMeetingInfo.MemberInfo2 info = iterator.next();
            if (info != null) {
                info.setCameraOn(false);
            }
        }
        refreshUi();
    }

    /**
     * Same pattern as the camera command: the own mic is switched off when it is on, then every
     * non-null member's mic flag is cleared.
     */
    @Override
    protected void onAllowMicCommand(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onAllowMicCommand(fromUserId, toUserId, dataValue);
        if (!isReady()) return;
        VideoMeetingInfo.MemberInfo2 member = getSelfMember();
        if (member != null && member.isMicOn()) {
            handleSelfMic(false, true);
        }

        ListIterator<VideoMeetingInfo.MemberInfo2> iterator = roomData.getAllMembers().listIterator();
        while (iterator.hasNext()) {
            VideoMeetingInfo.MemberInfo2 info = iterator.next();
            if (info != null) {
                info.setMicOn(false);
            }
        }
        refreshUi();
    }


    @Override
    protected void onSpeakCommand(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onSpeakCommand(fromUserId, toUserId, dataValue);
        // Commands without a target are ignored. A missing speak or confirm value defaults to
        // false. Example: speak true with confirm null makes updateMicPermission show the
        // forbidden toast and keep the mic off.
        if (toUserId == null) {
            return;
        }
        updateMicPermission(Utility.getBooleanOrDefault(dataValue.speak, false), Utility.getBooleanOrDefault(dataValue.confirm, false), toUserId);
    }

    /**
     * Applies a full room snapshot: glory list (stage mode only), elapsed time, settings, room
     * state, speak permission and the own pen settings from the stage member list.
     */
    @Override
    protected void onRoomEventSync(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onRoomEventSync(fromUserId, toUserId, dataValue);
        if (!isReady()) return;
        // 设置榜单
        if (onBackClick()) {
            roomData.setPinnedStage(dataValue.gloryList);
        }
        if (dataValue.startTime > 0L) {
            // Math.abs keeps the value positive even when the server start time is ahead of the
            // local clock. Example: now 1000000 and startTime 940000 give 60000 ms.
            elapsedTime = Math.abs(System.currentTimeMillis() - dataValue.startTime);
        }
        liveSettings.update(dataValue);
        // The fallback "3" is used only when the snapshot carries no status of its own.
        refreshRoomState(dataValue, "3");

        refreshSpeakPermission();

        // Only the stage entry whose fromUserId equals the current user restores pen state, and
        // only while the tools fragment is added; entries without paint are skipped.
        List<VideoMeetingInfo.StageMember> list = dataValue.getStageMembers();
        if (Utility.isCollectionNotEmpty(list)) {
            doodleBlock.setStageMembers(list);
            for (VideoMeetingInfo.StageMember info : list) {
                if (ConfigUtils.ConfigChecker.isEqual(info.fromUserId, getCurrentUserId()) && toolsFragment != null && toolsFragment.isAdded()) {
                    ClassroomMessage.Paint paint = info.paint;
                    if (paint == null) {
                        continue;
                    }
                    String name = paint.getColor();
                    Integer t = info.paint.getSize();
                    CcrDoodleViewBlock.PenColor color;
                    // The colour is matched case-insensitively against the pen hex values. BLACK
                    // is kept; red and every other or null value map to RED.
                    if (CcrDoodleViewBlock.PenColor.BLACK.getColorHex().equalsIgnoreCase(name)) {
                        color = CcrDoodleViewBlock.PenColor.BLACK;
                    } else if (CcrDoodleViewBlock.PenColor.RED.getColorHex().equalsIgnoreCase(name)) {
                        color = CcrDoodleViewBlock.PenColor.RED;
                    } else {
                        color = CcrDoodleViewBlock.PenColor.RED;
                    }

                    PaintPanelView.Size size;
                    // The numeric size is compared with the panel size constants through isEqual.
                    // SMALL and MIDDLE are kept, and any other value falls back to SMALL.
                    if (ConfigUtils.ConfigChecker.isEqual(t, PaintPanelView.Size.SMALL)) {
                        size = PaintPanelView.Size.SMALL;
                    } else if (ConfigUtils.ConfigChecker.isEqual(t, PaintPanelView.Size.MIDDLE)) {
                        size = PaintPanelView.Size.MIDDLE;
                    } else {
                        size = PaintPanelView.Size.SMALL;
                    }

                    doodleBlock.setPenColor(color);
                    doodleBlock.setPenSize(size);
                    doodleBlock.setPaintUser(info.fromClientId, info.fromUserId);
                    // The tools fragment receives the canvas URL, the chosen colour and size, and
                    // the paint type from the snapshot.
                    toolsFragment.applyPaint(shareState.getCanvasUrl(), color, size, info.paint.type);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tools fragment's paint is cleared only while it is still attached, and visible is
        // then dropped so queued message 4 is ignored.
        if (toolsFragment != null && toolsFragment.isAdded()) {
            toolsFragment.clearPaint();
        }
        visible = false;
    }

    /**
     * Handler callback where returning true marks the message handled. While detached every
     * message is consumed. Message 4 runs setupUpdateSubjects and returns false while visible, and
     * is consumed otherwise; any other message returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        if (msg.what == 4) {
            if (visible) {
                log("「msg handleMqttOffline」 ");
                setupUpdateSubjects();
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onStageCommand(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        // Commands sent by this client itself are ignored, as are commands without a target. stage
        // defaults to false when absent.
        super.onStageCommand(fromUserId, toUserId, dataValue);
        if (!isSelfClient(fromUserId)) {
            if (toUserId == null) {
                return;
            }
            boolean stage = Utility.getBooleanOrDefault(dataValue.stage, false);
            boolean confirm = Utility.getBooleanOrDefault(dataValue.confirm, true);
            // For a command aimed at this client, stage true moves stageState to 2 and switches
            // the labels to "close". stage false disables the stage mic, turns mic and camera off,
            // resets to 0 and toasts unless the live status is "6". Landscape labels change only
            // when that view exists.
            if (isSelfClient(toUserId)) {
                int oldStageState = stageState;
                if (stage) {
                    // 在麦位上
                    stageState = 2;
                    connStageMicText.setText(R.string.live_speak_close);
                    if (landscapeFragment.getStageMicTv() != null) {
                        landscapeFragment.getStageMicTv().setText(R.string.live_speak_close);
                        landscapeFragment.getStageMicImg().setImageResource(R.drawable.ic_ccr_stage_mic_disconnect);
                    }
                } else {
                    setStageMicEnabled(false);
                    handleSelfMic(false, false);
                    handleSelfCamera(false, false);
                    stageState = 0;
                    connStageMicText.setText(R.string.ccr_connect_stage_mic);
                    if (!"6".equals(getLiveStatus())) {
                        ToastUtil.showShort(getAppContext(), AppResources.getString(R.string.ccr_toast));
                    }
                    if (landscapeFragment.getStageMicTv() != null) {
                        landscapeFragment.getStageMicTv().setText(R.string.ccr_connect_stage_mic);
                        landscapeFragment.getStageMicImg().setImageResource(R.drawable.ic_ccr_stage_mic);
                    }
                }
                // A real change is passed to logStatusChange, which enters or leaves the stage in
                // roomData.
                if (oldStageState != stageState) {
                    logStatusChange(oldStageState, stageState);
                }
            }
            boolean updateState;
            // updateState is false only when a stage-off targets pendingUserId while stageState is
            // non-zero and role is not "6". With role "6", onConnStageClick toggles the own stage
            // instead and the update goes ahead.
            if (!stage && ConfigUtils.ConfigChecker.isEqual(pendingUserId, toUserId) && stageState != 0) {
                if (!"6".equals(role)) {
                    updateState = false;
                } else {
                    onConnStageClick();
                    updateState = true;
                }
            } else {
                updateState = true;
            }
            updateStageUser(toUserId, stage, true, updateState, !stage);
        }
    }

    @Override
    protected void onScreenShare(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onScreenShare(fromUserId, toUserId, dataValue);
        // Rebuilds the room view from the share payload, using the current live status when the
        // payload carries none.
        refreshRoomState(dataValue, getLiveStatus());
    }

    @Override
    public void logStatusChange(int oldStageState, int newStageState) {
        // Applies only two transitions after the base logging, then redraws the UI. From 0 or 1 to
        // 2 it enters the stage, resets each available member's video and reapplies their
        // availability. From 2 to 0 it leaves the stage, resets them with video off and clears the
        // doodle. Other moves, such as 0 to 1, only refresh the UI.
        super.logStatusChange(oldStageState, newStageState);
        if (!isReady()) return;

        if ((oldStageState == 0 || oldStageState == 1) && newStageState == 2) {
            roomData.enterStage();
            for (Map.Entry<String, Boolean> entry : getAvailableMap().entrySet()) {
                VideoMeetingInfo.MemberInfo2 member = (VideoMeetingInfo.MemberInfo2) roomData.getStageMemberMap().get(entry.getKey());
                if (member != null) {
                    member.resetVideoView();
                }
                setVideoState(entry.getKey(), entry.getValue());
            }
            applyShareState();
        } else if (oldStageState == 2 && newStageState == 0) {
            roomData.leaveStage();
            for (Map.Entry<String, Boolean> entry : getAvailableMap().entrySet()) {
                VideoMeetingInfo.MemberInfo2 member = (VideoMeetingInfo.MemberInfo2) roomData.getStageMemberMap().get(entry.getKey());
                if (member != null) {
                    member.resetVideoView();
                }
                setVideoState(entry.getKey(), false);
            }
            applyShareState();
            doodleBlock.clearAll(false);
        }
        refreshUi();
    }

    @Override
    public void updateNetworkState(boolean enabled) {
        super.updateNetworkState(enabled);
    }

    @Override
    protected void onLivePrepared() {
        super.onLivePrepared();
    }

    /**
     * One-shot retry armed by onOtherUserExit. Outside realtime live and without a canvas share, a
     * mixed or desktop share stops the player and starts it again. The flag is cleared first, so a
     * second timeout does nothing.
     */
    @Override
    protected void onPlayerTimeout() {
        if (needRestartPlay) {
            needRestartPlay = false;
            boolean screenSharing = shareState.isMixedFlowScreen();
            boolean mobileSharing = shareState.isDesktop();
            boolean iwbSharing = shareState.isCanvas();
            if (!isRealtimeLive() && !iwbSharing) {
                if (screenSharing || mobileSharing) {
                    if (livePlayer != null) {
                        livePlayer.stopPlay(true);
                    }
                    setPlaying(true);
                }
            }
        }
    }

    /**
     * Status "1" turns an unknown elapsed time of -1 into 0 without overwriting a value already
     * synced. "3" shows no text, while "2" and any other status show a joined status string. The
     * landscape status view is visible only in landscape and when the status is not "3".
     */
    public void updateLiveStatus(String status) {
        log("「当前房间状态」## updateLiveStatus " + status + " desc: "
                + LiveViewFragment.getStatusDescription(status));
        switch (status) {
            case "1":
                if (elapsedTime == -1L) {
                    elapsedTime = 0L;
                }
                break;
            case "3":
                break;
            case "2":
                showStatusText(AppResources.joinStrings(new int[]{R.string.live, R.string.status_live_pause}));
                break;
            default:
                showStatusText(AppResources.joinStrings(new int[]{R.string.live, R.string.live_already_close}));
                break;
        }
        boolean statusThree = "3".equals(status);
        ViewUtil.setVisible(landscapeStatusView, !isPortrait() && !statusThree);
        refreshElapsedTime();
        // inLive reads getLiveStatus(), not the status argument, so the ticker and status view
        // follow the stored live status.
        boolean inLive = "1".equals(getLiveStatus());
        // Disposes any running ticker before a new one may start, so at most one ticker adds time.
        readArguments();
        // while live, advance the elapsed time once per second
        if (inLive && timerDisposable == null) {
            // Each tick runs on the main thread and adds 1000 ms, then redraws the time. Example:
            // 59000 becomes 60000. The ticker is bound to the DESTROY_VIEW lifecycle and also kept
            // in the disposables.
            timerDisposable = Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .compose(bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW)).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long tick) {
                            elapsedTime = elapsedTime + 1000L;
                            refreshElapsedTime();
                        }
                    });
            addDisposable(timerDisposable);
        }
        // Status "6" resets the elapsed time to zero after any ticker setup.
        if ("6".equals(getLiveStatus())) {
            elapsedTime = 0L;
        }
        if (inLive) {
            ViewUtil.showView(liveStatusView);
        } else {
            ViewUtil.hideView(liveStatusView);
        }
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Override
    public void onRoomClosed() {
    }

    @Override
    protected String getPageName() {
        return "MLIVE_Watch";
    }

    @Override
    protected void onAttachView() {
        super.onAttachView();
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Loading is dismissed after the base release so no spinner outlives the view.
        dismissLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the settings dialog when the view is destroyed.
        setupChildFragments();
    }

    /**
     * Local stage toggle, skipped while a toggle is busy or the room is not ready. From 0 it sends
     * a stage request using isMicAllowed and moves to 1. From 2 it turns camera and mic off and
     * sends the off commands, then a stage-off. From any other state it cancels the request and
     * returns to 0. The result is mirrored to the own member and logged if it changed.
     */
    @Override
    public void onConnStageClick() {
        if (isToggleBusy()) {
            return;
        }
        if (!isReady()) return;
        int oldState = stageState;
        if (oldState == 0) {
            stageState = 1;
            sendStageCommand(true, isMicAllowed(), getSelfClientId());
            connStageMicText.setText(R.string.ccr_init_conn_stage);
            if (landscapeFragment.getStageMicTv() != null) {
                landscapeFragment.getStageMicTv().setText(R.string.ccr_init_conn_stage);
                landscapeFragment.getStageMicImg().setImageResource(R.drawable.ic_ccr_stage_mic);
            }
        } else if (oldState == 2) {
            handleSelfCamera(false, false);
            handleSelfMic(false, false);
            stageState = 0;
            // isSelfMicOn is checked after handleSelfMic(false, false), so the speak-off command
            // goes out only if the mic still reports on.
            if (isSelfMicOn()) {
                sendSpeakCommand(false, true, getSelfClientId());
                updateMemberSpeak(getSelfClientId(), false, false);
            }
            // The camera-off command is keyed on isSelfOnStage rather than on a camera flag.
            if (isSelfOnStage()) {
                sendCameraCommand(false, true, getSelfClientId());
                updateMemberCamera(getSelfClientId(), false, false);
            }
            sendStageCommand(false, true, getSelfClientId());
            connStageMicText.setText(R.string.ccr_connect_stage_mic);
            if (landscapeFragment.getStageMicTv() != null) {
                landscapeFragment.getStageMicTv().setText(R.string.ccr_connect_stage_mic);
                landscapeFragment.getStageMicImg().setImageResource(R.drawable.ic_ccr_stage_mic);
            }
        } else {
            stageState = 0;
            sendStageCommand(false, true, getSelfClientId());
            connStageMicText.setText(R.string.ccr_connect_stage_mic);
            if (landscapeFragment.getStageMicTv() != null) {
                landscapeFragment.getStageMicTv().setText(R.string.ccr_connect_stage_mic);
                landscapeFragment.getStageMicImg().setImageResource(R.drawable.ic_ccr_stage_mic);
            }
        }
        VideoMeetingInfo.MemberInfo2 member = getSelfMember();
        if (member != null) {
            member.setStageState(stageState);
        }
        if (oldState != stageState) {
            logStatusChange(oldState, stageState);
        }
    }

    /**
     * true fetches the live player and sets the network indicator from current connectivity; false
     * pauses the player. The playing field is updated last in both cases.
     */
    private void setPlaying(boolean enabled) {
        if (enabled) {
            getLivePlayer();
            updateNetworkState(Utility.isNetworkAvailable(getActivity()));
        } else {
            pausePlayer();
        }
        playing = enabled;
    }

    private void setupUpdateSubjects() {
        if (streamingEnabled) {
            if (screenClientId == null && !visible) {
            }
        }
    }

    /**
     * The dialog is dismissed and the reference cleared only when it is currently added; a dialog
     * that is not added keeps its reference.
     */
    private void setupChildFragments() {
        Fragment f = moreSettingDialog;
        if (f != null && f.isAdded()) {
            moreSettingDialog.dismiss();
            moreSettingDialog = null;
        }
    }

    @Override
    protected void onCameraCommand(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onCameraCommand(fromUserId, toUserId, dataValue);
        // Same rule as the speak command: commands without a target are ignored, and missing
        // camera or confirm values default to false.
        if (toUserId == null) {
            return;
        }
        updateCameraPermission(Utility.getBooleanOrDefault(dataValue.camera, false), Utility.getBooleanOrDefault(dataValue.confirm, false), toUserId);
    }

    /**
     * Shows -1 as zero, formats the time with DateUtils and pushes the same text to the portrait
     * label and, when present, the landscape fragment.
     */
    private void refreshElapsedTime() {
        long time = elapsedTime == -1L ? 0L : elapsedTime;
        String text = DateUtils.formatElapsed(time, true);
        liveTimeText.setText(text);
        if (landscapeFragment != null) {
            landscapeFragment.setLiveTime(text);
        }
    }

    /**
     * In interactive mode the own member is marked on stage. Otherwise a non-interactive role
     * leaves the stage when in stage mode and the own member is reset and taken off stage. A toast
     * follows when speaking is disallowed. The stage-mic text shows only in landscape and
     * interactive mode.
     */
    private void refreshSpeakPermission() {
        VideoMeetingInfo.MemberInfo2 member = getSelfMember();
        if (isInteractive()) {
            if (member != null) {
                member.setOnStage(true);
            }
        } else {
            if (!isInteractiveRole()) {
                if (isStageMode()) {
                    onConnStageClick();
                }
                if (member != null) {
                    member.mMateUiStatus.reset();
                    member.setOnStage(false);
                    refreshUi();
                }
            }
            if (!liveSettings.allowSpeak) {
                ToastUtil.showShort(getActivity(), R.string.ccr_close_speak_stage);
            }
        }
        ViewUtil.setVisible(connStageMicText, !isPortrait() && isInteractive());
        dismissFeaturesDialog();
        if (landscapeFragment != null) {
            landscapeFragment.setStageMicVisible(isInteractive());
        }
        refreshReplyPermission();
    }

    /**
     * Toolbar visibility mirrors liveSettings.allowReply.
     */
    private void refreshReplyPermission() {
        if (liveSettings.allowReply) {
            setToolbarVisible(true);
        } else {
            setToolbarVisible(false);
        }
    }

    /**
     * When the ticker is still active it is disposed and its handle cleared, letting
     * updateLiveStatus start a new one.
     */
    private void readArguments() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * A requested camera that is not confirmed shows the forbidden toast, and the effective state
     * requires both flags. The change test compares with isSelfOnStage captured before the update.
     * Example: both true while off stage gives diff true, so the stage mic is enabled and the own
     * camera turned on, but only for the own client id.
     */
    private synchronized void updateCameraPermission(boolean cameraOn, boolean systemCameraOn, String clientId) {
        if (cameraOn && !systemCameraOn) {
            ToastUtil.showShort(getActivity(), R.string.ccr_forbid_yout_camera);
        }
        boolean hasCameraOn = systemCameraOn && cameraOn;
        boolean oldStage = isSelfOnStage();
        updateMemberCamera(clientId, hasCameraOn, false);
        boolean diff = oldStage != hasCameraOn;
        if (isSelfClient(clientId) && diff) {
            setStageMicEnabled(hasCameraOn || isSelfMicOn());
            handleSelfCamera(hasCameraOn, true);
        }
        refreshMemberLists();
        refreshStageList();
        refreshUi();
    }

    /**
     * 处理命令
     */
    @Override
    public void onCommand(int cmd, VideoMeetingInfo.JoinNotice dataValue, String fromUserId) {
        // After base handling, visible is cleared on every command, then cmd picks which setting
        // or state to update.
        super.onCommand(cmd, dataValue, fromUserId);
        visible = false;
        String toClientId = dataValue.toClientId;
        switch (cmd) {
            case 7:
                // Full room refresh, falling back to status "3" when the payload has no status.
                refreshRoomState(dataValue, "3");
                break;

            case 3:
                // Only a mute command aimed at this client changes speaking, using the inverse of
                // dataValue.mute.
                if (isSelfClient(toClientId)) {
                    setSpeaking(!dataValue.mute);
                }
                break;

            case 15:
                // A missing allowSpeak counts as false. When speaking is closed while stageState
                // is 2, the own stage is toggled off.
                liveSettings.allowSpeak = Utility.getBooleanOrDefault(dataValue.allowSpeak, false);
                refreshSpeakPermission();

                // 关闭发言权限，下麦
                if (stageState == 2) {
                    if (!liveSettings.allowSpeak) {
                        onConnStageClick();
                    }
                }
                break;

            case 10:
                // A missing allowReply counts as false; refreshSpeakPermission also recomputes the
                // toolbar through refreshReplyPermission.
                liveSettings.allowReply = Utility.getBooleanOrDefault(dataValue.allowReply, false);
                refreshSpeakPermission();
                break;

            case 17:
                // allowShare is only stored here; no view is refreshed.
                liveSettings.allowShare = Utility.getBooleanOrDefault(dataValue.allowShare, false);
                break;

            // 是否显示多人连麦用户列表
            case 18:
                // A missing showUserList counts as false, then permissions and the stage-mic
                // visibility are recomputed.
                liveSettings.showUserList = Utility.getBooleanOrDefault(dataValue.showUserList, false);
                refreshSpeakPermission();
                break;
        }
    }

    /**
     * A requested mic that is not confirmed shows the forbidden toast, and the effective state
     * requires both flags. diff is taken from isSelfMicOn before updateMemberSpeak. Example: both
     * true with the own mic off gives diff true, so the stage mic is enabled and the mic turned
     * on.
     */
    private synchronized void updateMicPermission(boolean micOn, boolean systemMicOn, String clientId) {
        if (micOn && !systemMicOn) {
            ToastUtil.showShort(getActivity(), R.string.ccr_forbid_yout_mic);
        }
        boolean hasMicOn = systemMicOn && micOn;
        boolean diff = isSelfMicOn() != hasMicOn;
        updateMemberSpeak(clientId, hasMicOn, false);
        if (isSelfClient(clientId) && diff) {
            setStageMicEnabled(hasMicOn || isSelfOnStage());
            handleSelfMic(hasMicOn, true);
        }
        refreshStageList();
        refreshUi();
    }

    /**
     * Vibrates only on a real change and shows the speaking hint when turning on. It then starts
     * or stops local audio and sets the stage-mic button enabled state.
     */
    public void setSpeaking(boolean status) {
        if (speaking != status) {
            vibrateOnce();
        }
        speaking = status;

        if (speaking) {
            showToastText(R.string.speeching_hint);
        }
        setStageConnected(status, true);
    }

    @Override
    protected void onClearDoodleCommand(String fromUserId, String toUserId, VideoMeetingInfo.JoinNotice dataValue) {
        super.onClearDoodleCommand(fromUserId, toUserId, dataValue);
    }

    @Override
    public void onUserVideoAvailable(String clientId, boolean enabled) {
        // Video availability is forwarded to setVideoState only in realtime (stage) mode.
        super.onUserVideoAvailable(clientId, enabled);
        boolean equalPendingClientId = ConfigUtils.ConfigChecker.isEqual(pendingUserId, clientId);
        if (isRealtimeLive()) {
            setVideoState(clientId, enabled);
        }
    }

    @Override
    public void onUserSubStreamAvailable(String attachId, boolean enabled) {
        // While visible, repeated sub-stream events are debounced: any pending message 4 is
        // removed and a new one posted 500 ms later, so a burst yields one handleMessage call.
        // Otherwise a newly enabled desktop sub-stream from the current sharer, outside mixed flow
        // and in realtime mode, is shown.
        super.onUserSubStreamAvailable(attachId, enabled);
        if (visible && mainHandler != null) {
            if (mainHandler.hasMessages(4)) {
                mainHandler.removeMessages(4);
            }
            mainHandler.sendEmptyMessageDelayed(4, 500L);
        } else if (enabled && isRealtimeLive() && attachId.equals(screenClientId) && shareState.isDesktop() && !shareState.isMixedFlowScreen()) {
            onScreenVisibilityChanged(attachId, true);
        }
    }

    @Override
    public void onOtherUserExit(String userId, VideoMeetingInfo.MemberInfo2 dataInfo) {
        // The anchor leaving is handled here, and other users go to the base class. With role "6"
        // only the toast is shown. Otherwise the anchor is removed from members and the glory ids,
        // and the video layout is reset.
        if (!isReady()) return;
        VideoMeetingInfo.MemberInfo2 anchor = roomData.getMasterMember();
        if (anchor != null && LiveMemberManager.isSameUser(userId, anchor.userId)) {
            ToastUtil.showLong(getActivity(), AppResources.getString(R.string.ccr_anchor_offline_tips));
            if (!"6".equals(role)) {
                roomData.onMemberLeft(anchor.userId);
                shareState.getGloryIds().remove(anchor.userId);
                String clientId1 = shareState.getScreenClientId();
                boolean equals = shareState.isMixedFlowScreen();
                boolean isDesktop = shareState.isDesktop();
                updateVideoView(false);
                // The share view is restored only when no stage members remain: canvas, then
                // realtime desktop sub-stream, then mixed-stream player.
                if (roomData.getStageMembers().size() == 0) {
                    stopScreenShareView();
                    if (shareState.isCanvas()) {
                        String url = shareState.getCanvasUrl();
                        doodleBlock.loadUrl(url);
                        doodleBlock.setDoodleVisible(true);
                    } else if (isRealtimeLive()) {
                        if (isDesktop) {
                            // The sub-stream is marked not ready before it is re-shown, so it
                            // waits for a fresh availability event.
                            subStreamReadyMap.put(clientId1, false);
                            onScreenVisibilityChanged(clientId1, true);
                        }
                    } else {
                        // 开启混流直播
                        if (equals || isDesktop) {
                            // Arms the one-shot retry in onPlayerTimeout before restarting the
                            // player.
                            needRestartPlay = true;
                            if (livePlayer != null) {
                                livePlayer.stopPlay(true);
                            }
                            setPlaying(true);
                        }
                    }
                }
                refreshUi();
            }
        } else {
            super.onOtherUserExit(userId, dataInfo);
        }
    }

    @Override
    public void onOtherUserEnter(String userId, VideoMeetingInfo.MemberInfo2 dataInfo) {
        super.onOtherUserEnter(userId, dataInfo);
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean enabled) {
        super.onUserAudioAvailable(userId, enabled);
        // After the base handling, the mute state of that user's remote audio is recomputed
        // through dispatchText.
        dispatchText(userId);
    }

    @Override
    public void onFirstVideoFrame(String userId, int mode) {
        super.onFirstVideoFrame(userId, mode);
        // For mode 2, the network-state indicator is switched off when the first frame arrives.
        if (mode == 2) {
            updateNetworkState(false);
        }
    }

    @Override
    public void setCamera(VideoMeetingInfo.MemberInfo2 dataInfo, boolean underState) {
        super.setCamera(dataInfo, underState);
        if (!underState && isSelfClient(dataInfo.clientId)) {
            setStageMicEnabled(dataInfo.isMicOn());
            handleSelfCamera(false, true);
            updateMemberCamera(dataInfo.clientId, false, true);
        } else {
            updateCameraPermission(underState, true, dataInfo.clientId);
        }
        sendCameraCommand(underState, true, dataInfo.clientId);
    }

    @Override
    public void setMic(VideoMeetingInfo.MemberInfo2 dataInfo, boolean stageState) {
        super.setMic(dataInfo, stageState);
        if (!stageState && isSelfClient(dataInfo.clientId)) {
            setStageMicEnabled(dataInfo.isCameraOn());
            handleSelfMic(false, true);
            updateMemberSpeak(dataInfo.clientId, false, true);
        } else {
            updateMicPermission(stageState, true, dataInfo.clientId);
        }
        sendSpeakCommand(stageState, true, dataInfo.clientId);
    }

    @Override
    public void onScreenChanged(String clientId, boolean canvasFlow) {
        super.onScreenChanged(clientId, canvasFlow);
        // streamingEnabled is stored before the ready check, so it is recorded even while the room
        // is not ready.
        streamingEnabled = canvasFlow;
        if (!isReady()) return;
        if (canvasFlow) {
            replaceStagedUser(clientId, true, null, null);
        }
    }

    @Override
    public void onReceiveReply(Reply dataInfo) {
        super.onReceiveReply(dataInfo);
    }

    @Override
    public void onRepliesLoaded(List dataList, boolean reset, Integer count) {
        super.onRepliesLoaded(dataList, reset, count);
    }

    /**
     * 更新页面状态
     */
    private void refreshRoomState(VideoMeetingInfo.JoinNotice dataValue, String status) {
        // Status precedence is dataValue.status, then the argument, then an empty string. setRole
        // receives that value. The share view is torn down and the player paused before anything
        // is rebuilt.
        if (dataValue.status != null) {
            status = dataValue.status;
        }
        if (status == null) {
            status = "";
        }
        setRole(status);
        stopScreenShareView();

        String clientId = dataValue.screenClientId;
        boolean inLive = "1".equals(getLiveStatus());
        // screenClientId is read later by onUserSubStreamAvailable to match desktop sub-streams.
        screenClientId = clientId;
        boolean equals = shareState.isMixedFlowScreen();
        if (isSelfClient(clientId)) {
            hideOnlineNotify();
            doodleBlock.setSelfSharing(true);
        }
        boolean isDesktop = shareState.isDesktop();
        setPlaying(false);
        // All audio is muted only when live and the share is mixed flow outside realtime mode.
        setPlayerEnabled(inLive && dismissMemberDialog());
        // A presentation is chosen only while the stored live status is "1", using the same
        // precedence as applyShareState.
        if (inLive) {
            if (shareState.isCanvas() && !equals) {
                String url = shareState.getCanvasUrl();
                doodleBlock.loadUrl(url);
                doodleBlock.setDoodleVisible(true);
            } else {
                if (isRealtimeLive()) {
                    if (isDesktop) {
                        onScreenVisibilityChanged(clientId, inLive);
                    }
                } else {
                    // 开启混流直播
                    if (equals || isDesktop) {
                        setPlaying(inLive);
                    }
                }
            }
        }
        // Permissions, the status view, the elapsed-time ticker and listeners are refreshed after
        // the view changes.
        refreshSpeakPermission();
        updateLiveStatus(getLiveStatus());
        onStatusChanged(getLiveStatus());
        log("" + dataValue.screenClientId + "; enableRealtimeLive：" + isRealtimeLive()
                + "; mixedFlowScreen：" + equals + "; isDesktop：" + isDesktop
                + "; isCanvas: " + shareState.isCanvas()
                + "; status: " + getLiveStatus() + " desc: " + LiveViewFragment.getStatusDescription(status));
    }


    /**
     * Builds the launch intent carrying the message JSON, the group number and the na_back flag
     * set to true.
     */
    public static Intent newIntent(Context context, String messageItem, String groupNumber) {
        Intent i = BaseFragment.createIntent(context, CloudClassroomWatcherFragment.class);
        i.putExtra("json", messageItem);
        i.putExtra("group_number", groupNumber);
        i.putExtra("na_back", true);
        return i;
    }

    /**
     * The visible parameter shadows the field; only when it is true does the stage-mic enabled
     * state change. Local audio starts or stops either way.
     */
    private void setStageConnected(boolean hasSpeaking, boolean visible) {
        if (visible) {
            setStageMicEnabled(hasSpeaking);
        }
        if (hasSpeaking) {
            liveRoomManager.startLocalAudio();
        } else {
            liveRoomManager.stopLocalAudio();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks repeated on the same view within 200 ms are dropped.
        if (ClickUtils.isRepeatClick(v, 200)) {
            return;
        }
        int i = v.getId();
        if (i == R.id.more_img) {
            showMoreSettingDialog();
        } else if (i == R.id.conn_stage_mic_tv) {
            onConnStageClick();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Takes a user id; null is ignored. That user's remote audio is muted for a mixed-flow share
     * outside realtime mode and unmuted otherwise.
     */
    private void dispatchText(String content) {
        if (content == null) {
            return;
        }
        if (dismissMemberDialog()) {
            liveRoomManager.muteRemoteAudio(content, true);
        } else {
            liveRoomManager.muteRemoteAudio(content, false);
        }
    }

    /**
     * True only when not in realtime mode and the share is mixed flow. Callers use it as the
     * decision to mute audio.
     */
    public synchronized boolean dismissMemberDialog() {
        return !isRealtimeLive() && shareState.isMixedFlowScreen();
    }

    @Override
    public synchronized boolean isRealtimeLive() {
        return isStageMode();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created with this fragment as its callback, so message 4 returns to
        // handleMessage.
        this.mainHandler = new MainHandler(this);
    }
}
