/*
 * Runs the host side of a live stream in a TRTC room. It sets the screen to landscape and requests
 * the camera and microphone; when they are granted it joins the room and loads comments, and on
 * entry it starts the local preview, builds a mixed-stream layout and starts the live status.
 * Status changes ("1" live, "2" paused, "6" ended) all pass through updateLiveStatus, which
 * switches publishing and the mic, redraws the status bar and timer, and broadcasts a type-7
 * notice. Signals arriving in onCommand and taps in the speak drawer edit the hand-raised and
 * on-stage lists held by LiveMemberManager, and any change to the stage list rebuilds the mix
 * through updateMixConfig. Exiting sends the close and stop notices on an IO thread, then tears
 * down the room and finishes.
 */
package cn.soldalix.architecture.live;

import android.content.Intent;
import android.content.Context;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.trtc.VideoLayoutConfig;
import cn.soldalix.architecture.live.adapter.ReplyListAdapter;
import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.architecture.live.setting.LiveSettingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live2.TrtcLiveRoom;
import cn.soldalix.groups.live2.listener.TrtcLiveEventListener;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.ui.adapter.BrvahLoadMoreView;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 直播主播端
 */
@FragmentName("BaseLiveAnchorFragment")
public class LiveAnchorFragment extends BaseFragment
        implements TrtcLiveEventListener<VideoMeetingInfo.JoinNotice>, BaseQuickAdapter.RequestLoadMoreListener, DrawerLayout.DrawerListener, BackPressListener, BaseQuickAdapter.UpFetchListener {
    /**
     * 评论列表 RecyclerView
     */
    protected RecyclerView commentList;
    /**
     * Built in onViewCreated with reverse layout and stack-from-end, so adapter position 0, where
     * onReceiveReply inserts new replies, sits at the bottom edge.
     */
    protected LinearLayoutManager commentLayoutManager;

    /**
     * 时间/网络/在线人数 TextView
     */
    protected TextView timeText;
    protected TextView onlineText;
    protected TextView netSignalText;
    protected TextView statusText;
    private ImageView netSignalImage;
    private ImageView onlinePerImage;
    /**
     * 底部功能图标
     */
    private ImageView commentSwitchImage;
    private ImageView cameraSwitchImage;
    /**
     * Badge shown by updateSpeakButtons while the hand-raised list is non-empty, and hidden by
     * openSpeakList.
     */
    private ImageView speakNotifyNumberView;
    /**
     * Its tag holds the Object[]{refreshPending, refreshSpeaker} pair that updateSpeakButtons
     * writes and openSpeakList reads.
     */
    private ImageView speakListImage;
    /**
     * Its tag is the status string that onClick hands to updateLiveStatus: refreshStatusView sets
     * it to "2" while live and to "1" when paused or ended.
     */
    private ImageView startOrPauseImage;
    /**
     * Its tag is "6" while live or paused, and null (view gone) once ended, so a click then does
     * nothing.
     */
    private ImageView stopLiveImage;
    /**
     * 视频容器
     */
    protected TXCloudVideoView mainVideoView;
    /**
     * Plays the remote user chosen as the main picture; switchMainVideo shows exactly one of the
     * two video views.
     */
    protected TXCloudVideoView otherVideoView;
    /**
     * 主视图，连接中状态显示
     */
    protected ProgressBar videoLoadingBar;

    private MemberListDialogFragment memberListDialog;

    private DrawerLayout drawerLayout;
    /**
     * Both drawer panels are placed in the same R.id.speak_frag container and are removed and
     * nulled in onDrawerClosed.
     */
    private LiveSettingFragment liveSettingFragment;
    private SpeakTabFragment speakListFragment;

    private AlertDialogExt quitDialog;
    protected ReplyListAdapter replyAdapter;
    /**
     * Created in initTranscodingConfig on room entry, so updateMixConfig must not run before
     * onEnterRoom; each updateMixConfig call replaces its mixUsers list.
     */
    protected TRTCCloudDef.TRTCTranscodingConfig transcodingConfig;
    /**
     * The local stream fills the whole 640x360 canvas at zOrder 0 and is always the first entry in
     * mixUsers.
     */
    protected TRTCCloudDef.TRTCMixUser localMixUser;
    /**
     * Sequence number prefixed to every logTrace line, so log lines can be ordered.
     */
    protected final AtomicInteger traceNum = new AtomicInteger();

    protected TrtcLiveRoom trtcPresenter;
    /**
     * Fed by member enter/exit events; initTimeSubject throttles it so the member list refreshes
     * at most once per 500 ms window.
     */
    protected io.reactivex.subjects.PublishSubject<Long> timeSubject;
    protected Disposable timerDisposable;
    private ActivityInfo roomInfo;
    private ActionHandler actionHandler;
    private LiveActionSettings actionSettings;
    private LiveMessageSender shareHelper;
    private GroupMessage liveInfo;
    protected LiveMemberManager roomData;
    /**
     * Client id currently shown as the main picture; sendScreenShareStart broadcasts it and
     * onUserVideoAvailable and onOtherUserExit compare against it.
     */
    private String screenClientId;
    public boolean localInMain;
    /**
     * Only onOtherUserExit changes it, decrementing it when an on-stage member leaves.
     */
    private int speakingCount;
    /**
     * -1 means no session is being timed; the timer adds 1000 per tick, and the ended state resets
     * it to -1.
     */
    private long liveDuration = -1;// 单位毫秒
    /**
     * One of "1", "2" or "6", written by updateLiveStatus and closeLive, and resent by
     * onMsgHandleInit once the message channel is ready.
     */
    private String liveStatus;
    /**
     * 群号
     */
    protected String groupNumber;
    /**
     * 直播间名称
     */
    protected String roomTitle;
    /**
     * 房间id
     */
    protected String roomId;
    /**
     * 开启直播sign
     */
    protected String sign;
    /**
     * 开启直播 remoteId
     */
    protected String roomKey;

    /**
     * Overlay containers that a tap on big_win_view hides or shows together.
     */
    private List<View> hideableViews = new ArrayList<>();
    /**
     * Toggle states keyed by view id: the comment switch is seeded true in onViewCreated, while
     * the camera switch has no entry until its first tap.
     */
    private Map<Integer, Boolean> switchStates = new HashMap<>();

    @Override
    protected boolean needsNotchPadding() {
        return false;
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        // Removing and nulling each panel on close means the next open builds a new instance and
        // registers its listener again.
        if (liveSettingFragment != null) {
            getChildFragmentManager().beginTransaction().remove(liveSettingFragment).commit();
            liveSettingFragment = null;
        }
        if (speakListFragment != null) {
            getChildFragmentManager().beginTransaction().remove(speakListFragment).commit();
            speakListFragment = null;
            // Restores the idle speak-list icon that openSpeakList replaced.
            speakListImage.setImageResource(R.drawable.select_new_live_speak_list_btn);
        }
    }

    /**
     * 切换主画面
     */
    protected void switchMainVideo(String clientId) {
        // Stored before sendScreenShareStart, which reads this field for the outgoing notice.
        screenClientId = clientId;

        ViewUtil.setVisible(mainVideoView, isLocalUser(clientId));
        ViewUtil.setVisible(otherVideoView, !isLocalUser(clientId));

        if (isLocalUser(clientId)) {
            // The local preview already runs in mainVideoView, so no loading state is needed.
            videoLoadingBar.setVisibility(View.GONE);
            // With no remote user bound to the other view, there is no remote video to stop.
            if (otherVideoView.getUserId() != null
                    && StringUtils.isNotEmpty(otherVideoView.getUserId())) {
                trtcPresenter.stopRemoteVideo2(otherVideoView, otherVideoView.getUserId());
            }
            // Passing null to updateMixConfig leaves only the local user plus the on-stage members
            // in the mix.
            localInMain = true;
            updateMixConfig((String) null);
        } else {
            // For a remote user the spinner stays until onFirstVideoFrame hides it.
            videoLoadingBar.setVisibility(View.VISIBLE);
        }
        // Sent on both paths, so viewers learn of every change of main picture, including a switch
        // back to the host.
        sendScreenShareStart();
    }

    private void setMicEnabled(boolean enable) {
        if (enable) {
            // Publishing and local audio mute always change together: true starts publishing and
            // unmutes, false stops publishing and mutes.
            trtcPresenter.startPublishing();
            trtcPresenter.muteLocalAudio2(false);
        } else {
            trtcPresenter.stopPublishing();
            trtcPresenter.muteLocalAudio2(true);
        }
        // 将本地用户标记为上麦或下麦状态
        VideoMeetingInfo.MemberInfo2 localInfo = roomData.findMemberByClientId(getLocalUserId());
        // Does nothing when the local member is not yet in roomData.
        if (localInfo != null) {
            localInfo.setSpeaking(enable);
        }
    }

    private void updateLiveStatus(String newStatus) {
        // Progress is shown only if a loading indicator is already up, and refreshStatusView
        // dismisses it right after.
        if (isLoadingShowing()) {
            showProgress(R.string.submitting_data);
        }
        liveStatus = newStatus;
        // The mic stays on only for "1"; both "2" (paused) and "6" (ended) stop publishing and
        // mute.
        setMicEnabled("1".equals(liveStatus));
        refreshStatusView(newStatus);
        sendLiveStatus(newStatus);
    }

    private void initTranscodingConfig() {
        // 设置云端的混流转码参数
        transcodingConfig = new TRTCCloudDef.TRTCTranscodingConfig();
        transcodingConfig.appId = 0;                         // 腾讯云直播 appId
        transcodingConfig.bizId = 0;                         // 腾讯云直播 bizId
        // The output canvas is 640x360, the same size that localMixUser and createMixUser use.
        transcodingConfig.videoWidth = 640;                  // 640
        transcodingConfig.videoHeight = 360;                 // 360
        transcodingConfig.videoBitrate = 1500;               // 1500
        transcodingConfig.audioSampleRate = 48000;           // 48000
        transcodingConfig.audioBitrate = 64;                // 64
        transcodingConfig.audioChannels = 2;                  // 双声道
        transcodingConfig.videoFramerate = 15;                 // 15
        transcodingConfig.videoGOP = 2;                         // 2

        // 自己本身的位置
        localMixUser = new TRTCCloudDef.TRTCMixUser();
        // The local id is read once, at room entry.
        localMixUser.userId = getLocalUserId();
        localMixUser.zOrder = 0;
        localMixUser.x = 0;
        localMixUser.y = 0;
        localMixUser.width = 640;
        localMixUser.height = 360;
    }

    private void sendLiveStatus(String liveStatus){
        // Goes through sendSignal, so while the sender is not ready it is dropped with a toast;
        // onMsgHandleInit later resends the stored status.
        logTrace("更新直播状态 " + liveStatus);
        VideoMeetingInfo.JoinNotice jn = new VideoMeetingInfo.JoinNotice(7, roomId);
        jn.status = liveStatus;
        sendSignal(jn.toJson());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window flags and orientation are set before super, ahead of any layout.
        setLandscapeScreen();
        super.onActivityCreated(savedInstanceState);
        PlatformPageAdapter.ssetNighStyle(true);
        initTimeSubject();
        initHandler();
        shareHelper = new LiveMessageSender(getActivity());
        // The presenter must exist before roomData is taken from it and before permissions arrive,
        // since onPermissionsGranted calls joinRoom on it.
        trtcPresenter = new TrtcLiveRoom(getActivity(), this, groupNumber);
        roomData = trtcPresenter.getMemberManager();
        roomData.setAnchorMode(true);
        actionHandler = new ActionHandler(getActivity());
        // Needs actionHandler created on the line above.
        initActionListener();

        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setForceRequest(true);
        // Joining the room waits for onPermissionsGranted.
        permissionManager.request(this, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
    }

    protected void onSpeakListChanged() {
        logTrace("「发言列表更新」onSpeakingUserListChanged");
        //重新混流
        updateMixConfig(screenClientId);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps, as judged by ClickUtils.isFastClick with 120, are dropped.
        if (ClickUtils.isFastClick(v, 120)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ic_back || id == R.id.title_text) {
            showQuitDialog();
        } else if (id == R.id.live_setting_img) {
            openSettingDrawer();
        } else if (id == R.id.live_share_img) {
            shareHelper.sendMessage(liveInfo, roomId, groupNumber);
        } else if (id == R.id.live_online_tv || id == R.id.live_online_per_img) {
            showMemberList();
        } else if (id == R.id.comment_switch_img) {// 评论列表显示隐藏
            // The entry was seeded true in onViewCreated, and true means the list is visible; a
            // tap flips it, so from true the list turns INVISIBLE and false is stored.
            boolean active = switchStates.get(id);
            commentSwitchImage.setImageResource(!active ? R.drawable.select_new_live_comment_swo_btn :
                    R.drawable.select_new_live_comment_sw_btn);
            switchStates.put(id, !active);
            commentList.setVisibility(!active ? View.VISIBLE : View.INVISIBLE);
        } else if (id == R.id.camera_switch_img) {
            // A missing entry counts as true. First tap: switchCamera, setVideoMirror(false),
            // store false.
            boolean active = switchStates.containsKey(id) ? switchStates.get(id) : true;
            trtcPresenter.switchCamera();
            trtcPresenter.setVideoMirror(!active);
            switchStates.put(id, !active);
        } else if (id == R.id.speak_list_img) {
            //发言列表
            openSpeakList();
        } else if (id == R.id.start_or_pause_live || id == R.id.stop_live) {
            // Start, pause and stop are ignored until the signalling sender is ready.
            if (isNotReadyWithToast()) {
                return;
            }
            // 开始或暂停直播
            Object status = v.getTag();
            // The tag comes from refreshStatusView; the stop button's tag is null after the live
            // ends, so the tap is ignored.
            if (status != null) {
                updateLiveStatus((String) status);
            }
        } else if (id == R.id.big_win_view) {
            // The tag is seeded true, so the first tap hides every overlay and stores false, and
            // the next tap shows them again.
            boolean hide = (boolean) v.getTag();
            v.setTag(!hide);
            for (View view : hideableViews) {
                if (hide) {
                    ViewUtil.hide(view);
                } else {
                    ViewUtil.show(view);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed here, before onViewCreated, so roomTitle is set when the title view
        // is filled.
        parseArguments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off the night style that onActivityCreated turned on.
        PlatformPageAdapter.ssetNighStyle(false);
        stopPresenter();
        if (quitDialog != null) {
            if (quitDialog.isShowing()) {
                quitDialog.dismiss();
            }
            quitDialog = null;
        }
        // actionHandler is created in onActivityCreated, which must have run by this point.
        actionHandler.release();
        dismissMemberList();
    }

    @Override
    public void onLoadMoreRequested() {
        List<Reply> list = replyAdapter.getData();
        // Paging needs more than one reply; with zero or one, loading is marked complete and ended
        // instead.
        if (Utility.isCollectionNotEmpty(list) && list.size() > 1) {
            // The id of the last (oldest) reply in the adapter is the "before" cursor; with ids
            // [105, 104, …, 90] the request asks for replies before "90". Results arrive in
            // onRepliesLoaded or onReplyLoadFailed.
            Long id = list.get(list.size() - 1).getId();
            String beforeId = id == null ? null : String.valueOf(id);
            trtcPresenter.sendRawMessage(roomId, beforeId);
        } else {
            replyAdapter.loadMoreComplete();
            replyAdapter.setUpFetching(false);
            replyAdapter.loadMoreEnd(true);
        }
    }

    @Override
    public void onUpFetch() {
        // The flag is set first, and the load is posted so it runs after this adapter callback
        // returns, not inside it.
        replyAdapter.setUpFetching(true);
        commentList.post(new Runnable() {
            @Override
            public void run() {
                onLoadMoreRequested();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (actionHandler != null) {
            // Stops the handler whenever the screen leaves the foreground.
            actionHandler.stop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        drawerLayout = (DrawerLayout) findViewByIdSafe(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);
        // Locked closed, so the drawer opens only through openDrawer from the setting and
        // speak-list buttons, not by swiping.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.main_video_view);
        otherVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.other_video_view);
        videoLoadingBar = (ProgressBar) findViewByIdSafe(R.id.video_loading_bar);

        // 头部功能
        findViewByIdSafe(R.id.ic_back).setOnClickListener(this);
        TextView textView = (TextView) findViewByIdSafe(R.id.title_text);
        textView.setText(roomTitle);
        textView.setOnClickListener(this);
        findViewByIdSafe(R.id.live_setting_img).setOnClickListener(this);
        findViewByIdSafe(R.id.live_share_img).setOnClickListener(this);
        statusText = (TextView) findViewByIdSafe(R.id.live_status_tv);
        timeText = (TextView) findViewByIdSafe(R.id.live_time_tv);
        // Starts at zero; refreshTimeText takes over once a status is applied.
        timeText.setText(DateUtils.formatDuration(0, true));
        onlinePerImage = (ImageView) findViewByIdSafe(R.id.live_online_per_img);
        onlinePerImage.setOnClickListener(this);
        onlineText = (TextView) findViewByIdSafe(R.id.live_online_tv);
        onlineText.setOnClickListener(this);
        // Shows 0 until refreshMemberList runs with real counts.
        onlineText.setText(AppResources.formatString(R.string.live_online_user_num_fmt, new Object[]{0}));
        netSignalImage = (ImageView) findViewByIdSafe(R.id.live_net_signal_img);
        netSignalText = (TextView) findViewByIdSafe(R.id.live_net_signal_tv);

        // 评论列表
        commentList = (RecyclerView) findViewByIdSafe(R.id.comment_rv);
        // A reversed vertical layout puts position 0, the newest reply, at the bottom, so older
        // pages load toward the top.
        commentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        commentLayoutManager.setStackFromEnd(true);
        commentList.setLayoutManager(commentLayoutManager);
        replyAdapter = new ReplyListAdapter();
        replyAdapter.setLightStyle(false);
        replyAdapter.setLoadMoreView(new BrvahLoadMoreView(R.layout.brvah_quick_view_load_more_w));
        commentList.setAdapter(replyAdapter);
        replyAdapter.setUpFetchListener(this);
        replyAdapter.setOnLoadMoreListener(this, commentList);

        // 底部功能
        commentSwitchImage = (ImageView) findViewByIdSafe(R.id.comment_switch_img);
        commentSwitchImage.setOnClickListener(this);
        // Seeded true to match the list, which starts visible; onClick relies on this entry being
        // present.
        switchStates.put(commentSwitchImage.getId(), true);

        cameraSwitchImage = (ImageView) findViewByIdSafe(R.id.camera_switch_img);
        cameraSwitchImage.setOnClickListener(this);
        speakNotifyNumberView = (ImageView) findViewByIdSafe(R.id.init_speak_notify_number_view);

        speakListImage = (ImageView) findViewByIdSafe(R.id.speak_list_img);
        speakListImage.setOnClickListener(this);

        startOrPauseImage = (ImageView) findViewByIdSafe(R.id.start_or_pause_live);
        startOrPauseImage.setOnClickListener(this);
        stopLiveImage = (ImageView) findViewByIdSafe(R.id.stop_live);
        stopLiveImage.setOnClickListener(this);

        findViewByIdSafe(R.id.big_win_view).setOnClickListener(this);
        // True means the next tap hides the overlays.
        findViewByIdSafe(R.id.big_win_view).setTag(true);
        hideableViews.add(findViewByIdSafe(R.id.title_shape_gradient));
        hideableViews.add(findViewByIdSafe(R.id.top_content_layout));
        hideableViews.add(findViewByIdSafe(R.id.center_content_layout));
        hideableViews.add(findViewByIdSafe(R.id.bottom_content_layout));
    }

    @Override
    public void onEnterRoom() {
        logTrace("「房间加入成功」## onEnterRoom():  ");
        // The local camera renders into the main view, which switchMainVideo then makes visible.
        trtcPresenter.startLocalPreview2(mainVideoView, 0);
        // Must come before switchMainVideo, which builds the mix from transcodingConfig and
        // localMixUser.
        initTranscodingConfig();
        switchMainVideo(getLocalUserId());

        // 开启直播
        changeLiveStatus("1");
        // Triggers a throttled refresh of the online count.
        emitTimeTick();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> needPerms) {
        super.onPermissionsGranted(requestCode, needPerms);

        // Posted to the UI thread, and skipped if the fragment has been detached by the time it
        // runs.
        videoLoadingBar.post(new Runnable() {
            @Override
            public void run() {
                if (!LiveAnchorFragment.this.isAdded()) {
                    return;
                }
                showProgress(R.string.loading_data);
            }
        });

        logTrace(" 准备进入直播房间: " + roomId);
        // roomId must be a decimal integer string; otherwise Integer.parseInt throws here.
        trtcPresenter.joinRoom(Integer.parseInt(roomId), 1, 20);
        // 获取评论列表
        trtcPresenter.sendRawMessage(roomId, null);
    }

    @Override
    protected void onLeftButtonClick(View v, int step) {
        showQuitDialog();
    }

    @Override
    public void onAuthorActive(String clientId, boolean available) {
        logTrace("onAuthorActive: available:" + available);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_live_anchor_fragment;
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onExitRoom() {
    }

    @Override
    public void onFirstVideoFrame(String userid, int showType) {
        // 开始渲染本地或远程用户的首帧画面。
        logTrace("「开始渲染本地或远程用户的首帧画面。」## onFirstVideoFrame: " + userid);
        // Any first frame, local or remote, ends the loading state.
        videoLoadingBar.setVisibility(View.GONE);
        // Only a remote user who is the current main picture is added to the mix.
        if (!isLocalUser(userid)
                && ConfigUtils.ConfigChecker.isSame(userid, screenClientId)) {
            logTrace("「启动(更新)云端的混流转码：通过腾讯云的转码服务，将房间里的多路画面叠加到一路画面上 」## changeMixConfig: " + userid);
            updateMixConfig(userid);
        }
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
        //网络评估
        String netTxt = AppResources.getString(R.string.live_net_quality_vbad);
        // Only the entry for the local user, or one with no userId, updates the indicator;
        // otherwise nothing changes.
        if (null != trtcQuality &&
                (null == trtcQuality.userId || getLocalUserId().equals(trtcQuality.userId))) {
            int iconId = R.drawable.ic_live_signal_3;
            int colorId = R.color.live_net_q1;
            // Icon signal_3 and colour q1 are the defaults. For example, quality 3 gives icon
            // signal_2, colour q2 and the "poor" text; 0 or 6 keep icon signal_3 with colour q3
            // and the "down" text; an unlisted value such as 7 keeps all defaults with the "very
            // bad" text.
            switch (trtcQuality.quality) {
                case 0:
                case 6:
                    netTxt = AppResources.getString(R.string.live_net_quality_down);
                    colorId = R.color.live_net_q3;
                    break;
                case 1:
                case 2:
                    iconId = R.drawable.ic_live_signal_1;
                    netTxt = AppResources.getString(R.string.live_net_quality_good);
                    break;
                case 3:
                    colorId = R.color.live_net_q2;
                    iconId = R.drawable.ic_live_signal_2;
                    netTxt = AppResources.getString(R.string.live_net_quality_poor);
                    break;
                case 4:
                    colorId = R.color.live_net_q3;
                    netTxt = AppResources.getString(R.string.live_net_quality_bad);
                    break;
                case 5:
                    colorId = R.color.live_net_q3;
                    netTxt = AppResources.getString(R.string.live_net_quality_vbad);
                    break;
                default:
                    break;
            }
            netSignalText.setText(netTxt);
            netSignalText.setTextColor(AppResources.getColor(colorId));
            netSignalImage.setImageResource(iconId);
        }
    }

    @Override
    public void onUserVideoAvailable(final String remoteUserId, boolean available) {
        logTrace("onUserVideoAvailable:" + remoteUserId + "available:" + available);
        // Only an available stream from the current main-screen user is acted on; an unavailable
        // stream is only logged.
        if (available) {
            if (screenClientId.equals(remoteUserId)) {
                // When the host fills the main view it is hidden; otherwise whatever
                // otherVideoView is playing is stopped first.
                if (localInMain) {
                    mainVideoView.setVisibility(View.GONE);
                } else {
                    trtcPresenter.stopRemoteVideo2(otherVideoView, otherVideoView.getUserId());
                }
                //延迟播放
                otherVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trtcPresenter.startRemoteVideo2(otherVideoView, remoteUserId);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onUserSubStreamAvailable(String remoteUserId, boolean available) {
        // userid 对应的远端辅路（屏幕分享等）画面的状态通知
        logTrace("「userid 对应的远端辅路（屏幕分享等）画面的状态通知」## onUserSubStreamAvailable: ");
    }

    /**
     * 更新混流配置
     */
    public void updateMixConfig(@Nullable String addMixUser) {
        // A new list on each call, so the layout is rebuilt from scratch, never appended to.
        transcodingConfig.mixUsers = new ArrayList<>();
        // 自己本身的位置
        transcodingConfig.mixUsers.add(localMixUser);
        // An extra user is added only when non-null and not local, as a full-canvas layer at
        // zOrder 1.
        if (null != addMixUser &&
                !isLocalUser(addMixUser)) {
            TRTCCloudDef.TRTCMixUser newUser = createMixUser(addMixUser);
            transcodingConfig.mixUsers.add(newUser);
            logTrace("add videotape mixUsers: " + addMixUser);
        }
        //添加之前所有的可发言用户
        if (null != roomData) {
            // Each on-stage member is added after it through VideoLayoutConfig.MixUser; with
            // addMixUser "u2" and stage [u3, u4] the list is [local, u2, u3, u4].
            List<VideoMeetingInfo.MemberInfo2> speakingUserList = roomData.getStageMembers();
            if (speakingUserList != null) {
                ListIterator<VideoMeetingInfo.MemberInfo2> iterator = speakingUserList.listIterator();
                while (iterator.hasNext()) {
                    VideoMeetingInfo.MemberInfo2 tmp = iterator.next();
                    transcodingConfig.mixUsers.add(new VideoLayoutConfig.MixUser(tmp.clientId, true, 0));
                    logTrace("add mixUsers: " + tmp.clientId);
                }
            }
        }
        if (null != trtcPresenter) {
            // The finished config is handed to the presenter whole; nothing is sent while the
            // presenter is null.
            trtcPresenter.setMixTranscodingConfig(transcodingConfig);
        }
    }

    @Override
    public void onUserListUpdate() {
        // 更新成员列表
        logTrace("「成员列表数据被更新」onUserListUpdate: ");
        // Refreshes right away, unlike member enter/exit, which go through the throttled
        // timeSubject.
        refreshMemberList();
    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {
        // A loss of 50 or more in either direction shows the weak-network toast, again on each
        // statistics callback that meets it.
        if (statistics.upLoss >= 50 || statistics.downLoss >= 50) {
            showToastText(R.string.video_meeting_weak_neak_hint);
        }
    }

    @Override
    public void onMsgHandleInit() {
        logTrace("「消息通道成功init」## onMsgHandleInit:");
        // Resends a status chosen before the message channel was ready; an empty status sends
        // nothing.
        if (StringUtils.isNotEmpty(liveStatus)) {
            sendLiveStatus(this.liveStatus);
        }
    }

    @Override
    public void onReplyLoadFailed() {
        // Clears the loading and up-fetch flags so another request can start.
        replyAdapter.loadMoreComplete();
        replyAdapter.setUpFetching(false);
    }

    @Override
    public void onReceiveReply(Reply reply) {
        logTrace("onReceiveReply: ");
        // Position 0 is the bottom of the reversed list, so new replies appear at the bottom.
        replyAdapter.addData(0, reply);
        // The list follows the new reply only if the newest item was already visible; otherwise
        // the reader's scroll position is kept.
        if (null != commentLayoutManager && commentLayoutManager.findFirstVisibleItemPosition() == 0) {
            commentLayoutManager.scrollToPosition(0);
        }
    }

    @Override
    public void onOtherUserEnter(String actionSender, VideoMeetingInfo.MemberInfo2 memberInfo) {
        logTrace("「其他用户进入房间」## onOtherUserEnter(): userId: " + actionSender);
        emitTimeTick();
    }

    @Override
    public void onOtherUserExit(String clientId, VideoMeetingInfo.MemberInfo2 memberInfo) {
        logTrace("「其他用户退出房间」## onOtherUserExit(): clientId: " + clientId + " removePosition: " + memberInfo);
        emitTimeTick();
        // An on-stage member who leaves is removed from both the stage map and the stage list, has
        // speakBtnStatus set to 0, and the mix is rebuilt.
        LiveMemberManager memberManager = trtcPresenter.getMemberManager();
        Map<String, VideoMeetingInfo.MemberInfo2> speakingMap = memberManager.getStageMemberMap();
        VideoMeetingInfo.MemberInfo2 clientIdInfo = speakingMap.get(clientId);
        if (null != clientIdInfo) {
            speakingCount--;
            clientIdInfo.speakBtnStatus = 0;
            speakingMap.remove(clientId);
            memberManager.getStageMembers().remove(clientIdInfo);
            //有人说话的情况下 要 重新混流
            onSpeakListChanged();
        }

        // If the departing user was the main picture, the host's own video takes over and a toast
        // explains it.
        if (clientId.equals(screenClientId)) {
            switchMainVideo(getLocalUserId());
            showToastText(R.string.live_taget_user_quit_room_hint);
        }
    }

    @Override
    public void onCommand(int signalType, VideoMeetingInfo.JoinNotice joinNotice, String fromClientId) {
        switch (signalType) {
            // Type 2 ends the live here only when its toClientId is the local user.
            case 2:
                if (isLocalUser(joinNotice.toClientId)){
                    exitRoom();
                }
                break;
            case 16:// 申请发言
                handleSpeakActive(fromClientId, joinNotice);
                break;
            case 12:// 直播间信息
                // 配置信息加载
                logTrace("主播端房间信息初始化成功 startTime:" + joinNotice.startTime);
                // Room info clears the queues, re-adds this room's member data, applies the
                // settings from the notice, then reads the counts.
                roomData.clearQueues();
                trtcPresenter.addMember(roomId);
                actionSettings.update(joinNotice);
                handleCountSignal(joinNotice);
                break;
            case 13:// 未处理申请和发言数
                handleCountSignal(joinNotice);
                break;
            default:
                break;
        }
    }

    private void handleCountSignal(VideoMeetingInfo.JoinNotice joinNotice){
        Long upCount = joinNotice.dueCount == null ? 0 : joinNotice.dueCount;
        Long speakCount = joinNotice.joinCount == null ? 0 : joinNotice.joinCount;
    }

    protected void sendScreenShareStart(){
        // Type-1 notice that carries the current main-screen client id.
        VideoMeetingInfo.JoinNotice jn = new VideoMeetingInfo.JoinNotice(1, roomId);
        jn.screenClientId = screenClientId;

        sendSignal(jn.toJson());
    }

    /**
     * 申请发言
     */
    public void handleSpeakActive(String sender, VideoMeetingInfo.JoinNotice joinNotice) {
        logTrace(
                "「接收申请发言动作」## doReceiveSpeakActive: fromClientId：" + sender + " toClientId:" + joinNotice.toClientId);
        // Notices sent by or to the host are ignored; only viewers' speak actions are handled.
        if (isLocalUser(joinNotice.toClientId) || isLocalUser(sender)) {
            // 主播to主播 忽略
            return;
        }

        VideoMeetingInfo.MemberInfo2 itemUserInfo = roomData.findMemberByClientId(sender);
        // Senders that are not in the member list are ignored.
        if (itemUserInfo == null) {
            return;
        }
        // A null mute reads as false; false is a request to speak and true is an end of speaking.
        boolean actSpeak = Utility.getBooleanOrDefault(joinNotice.mute, false);
        boolean refreshPending = false;
        boolean refreshSpeaker = false;
        if (!actSpeak) {
            // 申请发言
            Map<String, VideoMeetingInfo.MemberInfo2> pendingingMap = roomData.getHandRaisedMemberMap();
            VideoMeetingInfo.MemberInfo2 pendingUserInfo = pendingingMap.get(sender);
            // A repeat request only resets speakBtnStatus to 1; a new one goes into both the
            // hand-raised map and list, which are kept in step.
            if (pendingUserInfo != null) {//更新缓存
                pendingUserInfo.speakBtnStatus = 1;
            } else {
                itemUserInfo.speakBtnStatus = 1;
                pendingingMap.put(sender, itemUserInfo);
                roomData.getHandRaisedMembers().add(itemUserInfo);
            }
            refreshPending = true;
        } else {
            // 结束发言
            Map<String, VideoMeetingInfo.MemberInfo2> speakingMap = roomData.getStageMemberMap();
            VideoMeetingInfo.MemberInfo2 speakingUserInfo = speakingMap.get(sender);
            // Ending speech takes the sender off stage and rebuilds the mix, then also withdraws
            // any pending request below.
            if (speakingUserInfo != null) {
                speakingUserInfo.speakBtnStatus = 0;
                speakingMap.remove(sender);
                roomData.getStageMembers().remove(speakingUserInfo);
                onSpeakListChanged();
                refreshSpeaker = true;
            }

            //移除申请
            Map<String, VideoMeetingInfo.MemberInfo2> pendingingMap = roomData.getHandRaisedMemberMap();
            VideoMeetingInfo.MemberInfo2 pendingUserInfo = pendingingMap.get(sender);
            if (pendingUserInfo != null) {
                pendingingMap.remove(sender);
                roomData.getHandRaisedMembers().remove(pendingUserInfo);
                refreshPending = true;
            }
        }
        // The UI is refreshed only when one of the lists changed.
        if (refreshPending || refreshSpeaker) {
            updateSpeakButtons(refreshPending, refreshSpeaker);
        }
    }

    public void updateSpeakButtons(boolean refreshPending, boolean refreshSpeaker) {
        // openSpeakList reads index 0 (pending changed) of this pair to choose apply mode.
        speakListImage.setTag(new Object[]{refreshPending, refreshSpeaker});
        // The badge tracks whether any hand is still raised.
        ViewUtil.setVisible(speakNotifyNumberView, !roomData.getHandRaisedMembers().isEmpty());
        if (null != speakListFragment) {
            speakListFragment.refreshTabs();
        }
    }

    @Override
    public void onRepliesLoaded(List<Reply> replyList, boolean hasUpFetch, Integer count) {
        // 群消息
        logTrace("onReceiveReplys:");
        // An older page is appended at the end of the data, which is the top of the reversed list.
        replyAdapter.addData(replyList);
        replyAdapter.loadMoreComplete();
        replyAdapter.setUpFetching(false);
        // With no more pages, load-more and up-fetch are both turned off.
        if (!hasUpFetch) {
            replyAdapter.loadMoreEnd();
            replyAdapter.setEnableLoadMore(false);
            replyAdapter.setUpFetchEnable(false);
        }
        commentList.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the new rows are laid out; it returns to position 0, the
                // newest reply.
                commentLayoutManager.scrollToPositionWithOffset(0, Integer.MIN_VALUE);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        showQuitDialog();
        // Back is always consumed; leaving goes through the quit dialog.
        return true;
    }

    /**
     * 获取本地用户 id
     */
    public String getLocalUserId() {
        return VideoMeetingManager.buildTrtcUserId();
    }

    /**
     * 是否本地用户
     */
    public boolean isLocalUser(String userid) {
        // A null userid returns false, since equals on the local id is used.
        return getLocalUserId().equals(userid);
    }

    public TRTCCloudDef.TRTCMixUser createMixUser(String userId) {
        TRTCCloudDef.TRTCMixUser newUser = new TRTCCloudDef.TRTCMixUser();
        newUser.userId = userId;
        // zOrder 1 draws above the local stream at 0, and the same full-canvas size means this
        // user covers it.
        newUser.zOrder = 1;
        newUser.x = 0;
        newUser.y = 0;
        newUser.width = 640;
        newUser.height = 360;
        return newUser;
    }

    /**
     * @param content json格式
     */
    public void sendSignal(String content) {
        // Empty content, or a sender that is not ready (with a toast), means nothing is sent.
        if (StringUtils.isEmpty(content) || isNotReadyWithToast()) {
            return;
        }
        trtcPresenter.sendCustomMessage(2, content);
    }

    public VideoMeetingInfo.JoinNotice newSignal(int type) {
        return new VideoMeetingInfo.JoinNotice(type, roomId);
    }

    /**
     * 主播加载完毕后才能 示意
     */
    public boolean isNotReadyWithToast() {
        // Shows a toast each time it reports not ready.
        boolean notReady = !trtcPresenter.isSenderReady();
        if (notReady) {
            showToastText(R.string.network_loading_try_again);
        }
        return notReady;
    }

    private void startRecording() {
        // Submits the live time with sign, roomKey and the current user id.
        VideoMeetingManager.getInstance(getAppContext())
                .submitLiveTime(sign, roomKey, getCurrentUserId(), createWeakResponseListener());
    }

    /**
     * 结束页面
     */
    private void exitRoom() {
        logTrace("「页面退出处理」");
        // Shows loading before the background shutdown starts.
        showLoadingRes(R.string.loading_data, false);
        // If the handler still reports started, its time is submitted before leaving.
        if (actionHandler.isStarted()) {
            startRecording();
        }
        // On an IO thread: closeLive and the stop notice are sent with short sleeps between them;
        // finally always destroys the presenter, dismisses loading and finishes, even if a send
        // throws.
        Disposable disposable =
                io.reactivex.schedulers.Schedulers.io()
                        .scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Utility.sleepQuietly(30);
                                    closeLive();
                                    Utility.sleepQuietly(100);
                                    sendStopSignal();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    stopPresenter();
                                    Utility.sleepQuietly(10);
                                    dismissLoading();
                                    finishSelf();
                                }
                            }
                        });
        // Registered with the fragment's disposables so the scheduled task is tied to its
        // lifecycle.
        addDisposable(disposable);
    }

    private void initActionListener() {
        // Handler events map to statuses: start and resume become "1", finish becomes "6".
        actionHandler.setActionListener(new ActionHandler.ActionListener() {
            @Override
            public void onLiveStart() {
                // 开启
                updateLiveStatus("1");
            }

            @Override
            public void onLiveFinish() {
                // 结束直播
                updateLiveStatus("6");
            }

            @Override
            public void onLiveResume() {
                updateLiveStatus("1");
            }
        });
    }

    private void setLandscapeScreen() {
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                // Fullscreen, keeping the screen on, for the whole stream.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Sensor landscape lets either landscape direction be used.
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * 初始化直播解析
     */
    /**
     * The anchor's screen of a live lesson; parseArguments reads the "json" and "group_number"
     * extras ("option" is absent, so the settings come from the lesson).
     */
    public static Intent createIntent(Context context, String json, String groupNumber) {
        return BaseFragment.createIntent(context, LiveAnchorFragment.class)
                .putExtra("json", json)
                .putExtra("na_back", true)
                .putExtra("group_number", groupNumber);
    }

    private void parseArguments() {
        Bundle b = getArguments();
        // Without arguments every field stays null, including actionSettings.
        if (b == null) {
            return;
        }
        this.actionSettings = (LiveActionSettings) b.getSerializable("option");
        if (actionSettings == null){
            // Default settings when none were passed.
            actionSettings = new LiveActionSettings(true);
        }
        this.liveInfo = GroupMessage.fromJsonSkippingParsedContent(b.getString("json"));
        this.groupNumber = b.getString("group_number");
        // Room fields are set only when the live message parses and carries an extension;
        // otherwise roomId, sign and roomKey stay null.
        if (null != liveInfo && StringUtils.isNotEmpty(liveInfo.getExtension())) {
            this.roomInfo = ActivityInfo.parse(liveInfo.getExtension());
            if (roomInfo != null) {
                this.roomTitle = roomInfo.getTitle();
                actionSettings.update(roomInfo);
            }
            // The live message's id doubles as the room id, which onPermissionsGranted parses as
            // an int.
            this.roomId = liveInfo.getMsgId();
            this.sign = liveInfo.getSign();
            this.roomKey = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
        }
    }

    protected void showMemberList() {
        // Does nothing without a fragment manager.
        if (getFragmentManager() == null) {
            return;
        }
        // A dialog already registered under the tag is reused instead of a second one being
        // created.
        dismissMemberList();
        Fragment tmpFragment = getFragmentManager().findFragmentByTag("MemberListDialogFragment");
        if (tmpFragment == null) {
            memberListDialog = MemberListDialogFragment.newInstance();
        } else {
            memberListDialog = (MemberListDialogFragment) tmpFragment;
        }
        // The current members are pushed before show, so the dialog opens with data.
        refreshMemberList();
        memberListDialog.refresh();
        memberListDialog.show(getFragmentManager(), "MemberListDialogFragment");
    }

    private void openSettingDrawer(){
        drawerLayout.openDrawer(Gravity.RIGHT);
        if (liveSettingFragment == null){
            liveSettingFragment = LiveSettingFragment.newInstance();
        }
        // The same actionSettings object that onCommand type 12 updates is shared with the panel.
        liveSettingFragment.setActionSettings(actionSettings);
        liveSettingFragment.setSettingChangeListener(new LiveSettingFragment.SettingChangeListener() {
            @Override
            public void onAllowSpeakChanged(boolean isOn) {
                // Turning speaking off empties the queues and sends a type-19 leave notice before
                // the type-15 notice.
                if (!isOn){
                    if (roomData != null){
                        roomData.clearQueues();
                    }
                    sendLeaveRoom();
                }
                VideoMeetingInfo.JoinNotice jn = new VideoMeetingInfo.JoinNotice(15, roomId);
                jn.allowSpeak = isOn;
                sendSignal(jn.toJson());
            }

            @Override
            public void onAllowShareChanged(boolean isOn) {
                VideoMeetingInfo.JoinNotice jn = new VideoMeetingInfo.JoinNotice(17, roomId);
                jn.allowShare = isOn;
                sendSignal(jn.toJson());
            }

            @Override
            public void onAllowReplyChanged(boolean isOn) {
                VideoMeetingInfo.JoinNotice jn = new VideoMeetingInfo.JoinNotice(10, roomId);
                jn.allowReply = isOn;
                sendSignal(jn.toJson());
            }

            @Override
            public void onShowUserListChanged(boolean isOn) {
                VideoMeetingInfo.JoinNotice jn = new VideoMeetingInfo.JoinNotice(18, roomId);
                jn.showUserList = isOn;
                sendSignal(jn.toJson());
            }
        });
        // Replaces whatever panel is in the shared drawer container.
        getChildFragmentManager().beginTransaction().replace(R.id.speak_frag, liveSettingFragment).commit();
    }

    private void openSpeakList(){
        // Marks the list as seen: icon changed and badge hidden.
        speakListImage.setImageResource(R.drawable.ic_live_speak_list_g);
        ViewUtil.setGone(speakNotifyNumberView);
        drawerLayout.openDrawer(Gravity.RIGHT);
        if (speakListFragment == null){
            speakListFragment = SpeakTabFragment.newInstance();
        }
        // Set by updateSpeakButtons; element 0 (pending changed) chooses apply mode, and with no
        // tag yet the mode is left unchanged.
        Object tmpState = speakListImage.getTag();
        if (tmpState != null){
            Object[] ps = (Object[]) tmpState;
            speakListFragment.setApplyMode(((Boolean)ps[0]).booleanValue());
        }
        // These are the manager's own collections, so the listener below edits the room state
        // directly.
        LiveMemberManager tmpMemberManager = trtcPresenter.getMemberManager();
        final Map<String, VideoMeetingInfo.MemberInfo2> pendingMap = tmpMemberManager.getHandRaisedMemberMap();
        final List<VideoMeetingInfo.MemberInfo2> pendingList = tmpMemberManager.getHandRaisedMembers();
        final Map<String, VideoMeetingInfo.MemberInfo2> speakingMap = tmpMemberManager.getStageMemberMap();
        final List<VideoMeetingInfo.MemberInfo2> speakingList = tmpMemberManager.getStageMembers();
        speakListFragment.setListener(new SpeakTabFragment.SpeakActionListener() {

            @Override
            public void onSpeakClick(VideoMeetingInfo.MemberInfo2 item) {
                // At most 8 members may be on stage; the ninth approval is refused with a toast.
                if (speakingMap.size() >= 8){
                    showToastText(R.string.live_mic_max_count_hint);
                    return;
                }
                // Only a pending user can be approved: status 2, moved from the hand-raised map
                // and list to the stage, remixed only if newly added, then told with a type-16
                // notice, mute false.
                VideoMeetingInfo.MemberInfo2 user = pendingMap.get(item.clientId);
                if (null != user) {
                    user.speakBtnStatus = 2;
                    pendingMap.remove(item.clientId);
                    pendingList.remove(user);

                    //更新缓存
                    VideoMeetingInfo.MemberInfo2 speakUser = speakingMap.get(item.clientId);
                    if (null == speakUser) {
                        speakingMap.put(item.clientId, user);
                        speakingList.add(user);
                        //有人说话的情况下 要 重新混流
                        onSpeakListChanged();
                    }
                    if (null != speakListFragment){
                        speakListFragment.refreshTabs();
                    }
                    VideoMeetingInfo.JoinNotice jn = new VideoMeetingInfo.JoinNotice(16, roomId);
                    jn.mute = false;
                    jn.toClientId = user.clientId;
                    sendSignal(jn.toJson());
                }
            }

            @Override
            public void onStopSpeakClick(VideoMeetingInfo.MemberInfo2 item) {
                logTrace("onStopSpeak:" + item.userName);
                // The user is taken off stage and remixed if present; the type-16 notice with mute
                // true is sent either way.
                VideoMeetingInfo.MemberInfo2 user = speakingMap.get(item.clientId);
                if (null != user) {
                    speakingList.remove(user);
                    speakingMap.remove(item.clientId);
                    logTrace("remove:" + user.userName);
                    //重新混流
                    onSpeakListChanged();
                }
                if (null != speakListFragment){
                    speakListFragment.refreshTabs();
                }
                VideoMeetingInfo.JoinNotice jn = new VideoMeetingInfo.JoinNotice(16, roomId);
                jn.mute = true;
                jn.toClientId = item.clientId;
                sendSignal(jn.toJson());
            }
        });
        // Gives the panel the same member manager these lists come from.
        speakListFragment.setSpeakerData(roomData);
        getChildFragmentManager().beginTransaction().replace(R.id.speak_frag, speakListFragment).commit();
    }

    private void stopPresenter() {
        // Called from both exitRoom and onDestroyView, so it may run more than once.
        if (null != trtcPresenter) {
            trtcPresenter.destroy();
        }
    }

    private void closeLive() {
        // 关闭直播
        liveStatus = "6";
        sendLiveStatus("6");
        // Records the ended status against this group's live message.
        MessageManager.updateMessageStatus(getActivity(), null, groupNumber, roomId, getCurrentUserId(),
                liveStatus);
    }

    /**
     * 刷新时间文字
     */
    private void refreshTimeText() {
        // -1 displays as 0; otherwise the accumulated milliseconds are formatted.
        long duration = liveDuration == -1 ? 0 : liveDuration;
        String timeStr = DateUtils.formatDuration(duration, true);
        timeText.setText(timeStr);
    }

    private void refreshStatusView(String status) {
        // Loading is dismissed and the old timer disposed first, so at most one interval runs.
        dismissLoading();
        disposeTimer();
        // The live branch tests the liveStatus field and the others test the argument;
        // updateLiveStatus sets the field to the argument just before calling this.
        if ("1".equals(liveStatus)) {// 直播中
            statusText.setText(R.string.liveing_title);
            DrawableBuilder.Builder sb = DrawableBuilder.newBuilder();
            sb.rectangle();
            sb.into(statusText);
            sb.solidColor(R.color.live_status_started);
            sb.radius(R.dimen.dp_7);
            sb.apply();
            startOrPauseImage.setImageResource(R.drawable.select_new_live_pause_btn);
            startOrPauseImage.setTag("2");
            stopLiveImage.setVisibility(View.VISIBLE);
            stopLiveImage.setTag("6");
            // 开始计时
            if (liveDuration == -1) {
                liveDuration = 0;
            }
            startTimer();
        } else if ("2".equals(status)) {// 暂停中
            statusText.setText(R.string.status_live_pause);
            DrawableBuilder.Builder sb = DrawableBuilder.newBuilder();
            sb.rectangle();
            sb.into(statusText);
            sb.solidColor(R.color.live_status_pause);
            sb.radius(R.dimen.dp_7);
            sb.apply();
            startOrPauseImage.setImageResource(R.drawable.select_new_live_play_btn);
            startOrPauseImage.setTag("1");
            stopLiveImage.setVisibility(View.VISIBLE);
            stopLiveImage.setTag("6");
        } else if ("6".equals(status)) {// 已结束
            statusText.setText(R.string.live_already_close);
            DrawableBuilder.Builder sb = DrawableBuilder.newBuilder();
            sb.rectangle();
            sb.into(statusText);
            sb.solidColor(R.color.live_status_stop);
            sb.radius(R.dimen.dp_7);
            sb.apply();
            startOrPauseImage.setImageResource(R.drawable.select_new_live_play_btn);
            startOrPauseImage.setTag("1");
            stopLiveImage.setTag(null);
            stopLiveImage.setVisibility(View.GONE);
            // Ending resets the time to -1, so the display shows 0 and a later start counts from 0
            // again.
            liveDuration = -1;
        }
        refreshTimeText();
    }

    private void refreshMemberList() {
        List<VideoMeetingInfo.MemberInfo2> userInfoList = roomData.getAllMembers();
        // The online count comes from getOnlineCount, while total is the size of the full member
        // list.
        int speakingCount = roomData.getOnlineCount();
        int total = userInfoList.size();
        onlineText.setText(AppResources.formatString(R.string.live_online_user_num_fmt, new Object[]{speakingCount}));
        if (memberListDialog != null) {
            // The dialog gets a copy of the list, plus both counts.
            memberListDialog.updateMembers(new ArrayList<>(userInfoList), total, speakingCount);
        }
    }

    private void dismissMemberList() {
        // The field is nulled only when the dialog was added; otherwise it is kept.
        if (memberListDialog != null && memberListDialog.isAdded()) {
            memberListDialog.dismiss();
            memberListDialog = null;
        }
    }

    public void logTrace(String traceMsg) {
        // Each call takes the next trace number, so every line is numbered in order.
        FileLogger.debug("MLIVE_ANCHOR_ACTION",
                String.format("TraceNum：%s %s", traceNum.addAndGet(1), traceMsg));
    }

    public void changeLiveStatus(String newStatus) {
        // 切换直播状态
        showProgress(R.string.submitting_data);

        switch (newStatus) {
            case "1":// 开始
                // With roomKey and sign both present, the handler starts and updateLiveStatus is
                // left to its onLiveStart listener; if either is empty the case falls through and
                // "1" is applied through the stop path below.
                if (StringUtils.isAllNotEmpty(new String[]{roomKey, sign})) {
                    actionHandler.start(roomKey, sign, getCurrentUserId());
                    break;
                }
            case "6":// 结束
            case "2":// 暂停
                // Stops the handler, submits its time if it still reports started, then applies
                // the status.
                actionHandler.stop();
                if (actionHandler.isStarted()) {
                    startRecording();
                }
                updateLiveStatus(newStatus);
                break;
            default:
                // Any other status is applied directly.
                updateLiveStatus(newStatus);
        }
    }

    private void disposeTimer() {
        if (null != timerDisposable && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    private void startTimer() {
        // Ticks every second on the main thread, bound to DESTROY_VIEW; each tick adds 1000 ms, so
        // three ticks from 0 reach 3000.
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW)).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        liveDuration += 1000;
                        refreshTimeText();
                    }
                });
        addDisposable(timerDisposable);
    }

    public void emitTimeTick() {
        // A no-op before initTimeSubject has run.
        if (timeSubject != null) {
            timeSubject.onNext(System.currentTimeMillis());
        }
    }

    public void initTimeSubject() {
        timeSubject = io.reactivex.subjects.PublishSubject.create();
        Disposable disposable =
                timeSubject.throttleLast(500, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                // Skipped once the fragment is detached.
                                if (!isAdded()) {
                                    return;
                                }
                                refreshMemberList();
                            }
                        });
        addDisposable(disposable);
    }

    /**
     * 显示退出对话框
     */
    public void showQuitDialog() {
        // Built once and reused; onDestroyView dismisses it and drops the reference.
        if (quitDialog == null) {
            quitDialog = MgAlertDialog.builder(getActivity()).create();
            quitDialog.setMessageResId(R.string.quit_live_hint);
            quitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitRoom();
                        }
                    });

            quitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitDialog.dismiss();
                        }
                    });
        }
        quitDialog.show();
    }

    public void sendLeaveRoom(){
        // Type-19 notice, sent when speaking is turned off in settings.
        VideoMeetingInfo.JoinNotice ljn = new VideoMeetingInfo.JoinNotice(19, roomId);

        sendSignal(ljn.toJson());
    }

    private void sendStopSignal(){
        // Type-6 notice, sent by exitRoom after closeLive.
        VideoMeetingInfo.JoinNotice jn = newSignal(6);
        sendSignal(jn.toJson());
    }

}
