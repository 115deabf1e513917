/*
 * Viewer page of a live room: it joins a TRTC room, reacts to room commands and media callbacks,
 * and shows one video surface at a time: a remote camera, a remote screen-share sub stream, its
 * own camera preview, or a mixed stream pulled by TXLivePlayer. Most commands flow through
 * onCommand into handleRemoteLiveStatus, which stops every surface, picks one, and then calls
 * updateLiveStatus to set the badge, clock and cover. Speaking requests move speakState through 0,
 * 1 and 2 and are sent to the room as custom messages. When the message channel times out, maps of
 * ready streams let the page fall back to the presenter's stream.
 */
package cn.soldalix.architecture.live;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.architecture.live.adapter.MemberListThumbAdapter;
import cn.soldalix.architecture.live.adapter.ReplyListAdapter;
import cn.soldalix.architecture.live.adapter.SpeakUserAdapter;
import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live2.TextUtils2;
import cn.soldalix.groups.live2.TrtcLiveRoom;
import cn.soldalix.groups.live2.listener.LiveEventListener;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.trtc_live.util.LiveStatusCache;
import cn.soldalix.groups.trtc_live.view.VideoScaleLayout;
import cn.soldalix.groups.ui.adapter.BrvahLoadMoreView;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GridSpaceDecoration;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.MainHandler;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.groups.utils.danmu.model.DanmakuEntity;
import cn.soldalix.groups.utils.rxutil.wrap.RxFragmentLifeCycle;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.chad.library.adapter.base.loadmore.SimpleLoadMoreView;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 描述 ：直播页
 */
@FragmentName("LiveViewFragment")
public class LiveViewFragment extends BaseFragment
        implements ClassroomCallback.RoomListener, ClassroomCallback.StateProvider, TabLayout.OnTabSelectedListener,
        LiveEventListener<VideoMeetingInfo.JoinNotice>, BaseQuickAdapter.RequestLoadMoreListener, BackPressListener, BaseQuickAdapter.UpFetchListener,
        Handler.Callback {

    /**
     * Posted to messageHandler with a 500 ms delay when a stream becomes available while the
     * channel is offline. Each new post first removes the pending one, so a burst of callbacks
     * leads to a single fallback run.
     */
    private static final int MAIN_VIDEO_APPEAR = 1; // 主画面出现通知
    /**
     * A five-column grid for the member tab. onTabSelected swaps these managers on one portrait
     * RecyclerView, which serves the comment, member and speak tabs.
     */
    public GridLayoutManager memberLayoutManager; // 列表布局
    public LinearLayoutManager portraitLayoutManager; // 列表布局
    public LinearLayoutManager landCommentLayoutManager; // 列表布局
    public LinearLayoutManager speakLayoutManager; // 上麦用户列表布局

    /**
     * These flags record which surface is shown. The handle*Video methods read them to skip a
     * repeated start and to know what must be stopped.
     */
    public boolean isSelfVideoShown; // 当前显示自己主持的视频画面(注意不是屏幕分享)
    public boolean isMainRemoteShown; // 当前显示远程视频画面
    /**
     * Written only through setSpeakingState. When a shown stream stops, this flag decides whether
     * setOrientationMode(false) switches the role back.
     */
    public boolean isSpeaking; // 是否可以说话
    public boolean isSubShareShown; // 辅流是否显示
    /**
     * True while any sub stream is reported ready, or while a live desktop notice is applied.
     * While it is set, onUserVideoAvailable ignores camera streams.
     */
    public boolean isScreenSharing; // 是否为屏幕分享
    public String groupNumber;
    public String liveDescription;
    public String roomId; // 房间号
    /**
     * Null until the first history load or live reply. Every reader treats null as zero.
     */
    public Integer replyCount;
    /**
     * Set by the first onRepliesLoaded. Only that first batch clears the adapter and sets the
     * total count.
     */
    public boolean isReplyLoaded;
    private String roomTitle;
    private String coverUrl;
    private String groupId;
    /**
     * Receives the ticks from emitTimerTick. setupOnlineTimer throttles them to one
     * refreshOnlineUsers call per 500 ms.
     */
    protected io.reactivex.subjects.PublishSubject<Long> timerSubject; // 时间tick
    /**
     * Adds one second to elapsedMillis each second while the status is live. Every
     * updateLiveStatus call replaces it.
     */
    protected io.reactivex.disposables.Disposable statusTimer; // 直播计时

    private DetectKeyboardRelativeLayout keyboardLayout;
    private GroupMessage liveData;
    private ActivityInfo meetingInfo;
    private MainHandler messageHandler;
    private TextView titleView;
    private TextView netSignalView;
    private EditText replyEdit;
    private ImageView netSignalImgView;
    private TextView onlineCountView;
    private TextView speakActionView;
    private TextView portraitStatusView, landStatusView;
    private TextView portraitTimeView;
    private TextView landTimeView;
    private RecyclerView portraitRecycler;
    private RecyclerView landCommentRecycler;
    private ReplyListAdapter replyAdapter;
    private MemberListThumbAdapter memberAdapter;
    private SpeakUserAdapter speakAdapter;
    private LoadMoreView defaultLoadMoreView, brvahLoadMoreView;
    private TabLayout tabLayout;
    private TabLayout.Tab memberTab, speakTab, commentTab, infoTab;
    private MemberListDialogFragment memberListDialog;
    private LiveInfoDialogFragment liveInfoDialog;
    private View backBtnView; // 返回按钮
    private ScaleFixedImageView liveCoverView; // 视频封面图像
    private ImageView presenterAvatarView; // 主播头像
    private TextView presenterNameView; // 主播名称
    private TextView descView; // 描述
    private ImageView commentSwitchView; // 评论列表控制按钮
    private ImageView commentImgView; // 评论按钮
    private ImageView speakImgView; // 发言按钮
    private ImageView speakExpandView; // 发言额外按钮
    private ImageView fullscreenImgView; // 全屏按钮
    private View elementRoot;
    private View landStateLayout;
    private View landCenterArea;
    private View loadingView; // 加载中背景
    private View portraitReplyRoot, landReplyRoot, portraitBottomRoot;
    private EditText landReplyEdit;
    private ImageView liveInfoImgView;
    private View speakLayout;
    private LiveMessageSender shareHelper;
    private ImageView shareImgView;
    private TextView liveInfoView;
    private VideoScaleLayout videoRootLayout;
    private boolean isAuthorActive; // 主播是否在线
    private boolean isDanmakuEnabled = false; // 是否开启弹幕
    /**
     * Stays null if the fragment starts without arguments or with json that does not parse. Later
     * code uses it without null checks, so the extras from createIntent are required.
     */
    private LiveActionSettings liveSettings; // 实际开关变量
    /**
     * Holds the role code last passed to switchRole2. setOrientationMode maps true to 20 and false
     * to 21 and skips the call when the code has not changed. It starts at 21, the value joinRoom
     * also receives, so a first setOrientationMode(false) sends nothing.
     */
    private int orientationMode = 21;
    private TrtcLiveRoom roomManager;
    private LiveMemberManager roomInfo; // 房间用户管理
    /**
     * Camera readiness per client ID, filled by the TRTC callbacks. It is read before a camera
     * stream starts and by the offline fallback. ConcurrentHashMap rejects null keys, so a null
     * client ID would throw here.
     */
    private Map<String, Boolean> remoteVideoReady = new ConcurrentHashMap<>();
    /**
     * Sub-stream readiness per client ID. Any true value here makes isScreenSharing true, and the
     * offline fallback checks this map before the camera map.
     */
    private Map<String, Boolean> subVideoReady = new ConcurrentHashMap<>();

    /**
     * Both reply inputs share this listener. Only the send action posts a reply, but it returns
     * true for every action, so the IME never applies its own default for any action.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendReply((EditText) v);
            }
            return true;
        }
    };
    /**
     * The client whose stream was started last. handleRemoteLiveStatus reads it as the previous
     * client before it tears down the views.
     */
    private String remoteClientId;
    /**
     * Overwritten by every room notice in handleRemoteLiveStatus. The offline fallback runs only
     * while it is null.
     */
    private String screenClientId; // 当前显示视频画面的 clientId(不一定是屏幕分享)
    private TXCloudVideoView mainVideoView; // 主视频
    private TXCloudVideoView destVideoView; // 次视频
    private TXCloudVideoView selfVideoView; // 自己视频
    private TXCloudVideoView mixedVideoView; // TXLivePlayer播放视频
    /**
     * Toggle flags keyed by view ID. onViewCreated seeds the comment switch and element root with
     * true, and onClick unboxes them directly, so an ID that was not seeded would throw a
     * NullPointerException.
     */
    private Map<Integer, Boolean> toggleStates = new HashMap<>();
    /**
     * Holds every video surface, so focusVideoView can make one visible and hide the other three.
     */
    private List<TXCloudVideoView> videoViews;

    /**
     * Holds the pull URL from room commands 1 and 12. setPlaybackEnabled reads it when the mixed
     * stream starts.
     */
    private LiveStatusCache adminUrlHolder;

    /**
     * The value -1 means the clock has never run, and updateLiveTime shows it as zero. The first
     * "1" status sets it to 0 before counting starts.
     */
    private long elapsedMillis = -1L; // 毫秒
    /**
     * Starts as "3", which getStatusDescription labels as not started.
     */
    private String liveStatus = "3";
    private boolean isPortraitMode = true; // 是否是竖屏
    /**
     * Set by commands 12 and 28 when liveRoomType is blank. isAllowed returns its negation, which
     * feeds canShowRemoteScreen.
     */
    private boolean isLandscapeRoom; // 房间开播模式
    private int speakState = 0; // 0 申请发言 1 取消申请 2 放弃发言
    private boolean isMqttOffline; // 是否mqtt断开
    private boolean isPlayingScreen; // 是否播放屏幕分享
    private TXLivePlayer livePlayer;
    private boolean isLivePlaying;
    /**
     * The last notice passed to handleRemoteLiveStatus. It is replayed when the speaking state or
     * the room type changes, so the shown surface is chosen again.
     */
    private VideoMeetingInfo.JoinNotice lastLiveInfo;
    private Vibrator vibrator;


    /**
     * Creates the pull-URL cache, which lives as long as this fragment instance.
     */
    public LiveViewFragment() {
        new AtomicInteger();
        adminUrlHolder = new LiveStatusCache();
    }

    /**
     * Gives a 50 ms pulse when speaking or presenting changes. The service is looked up once and
     * cached, so the first call needs the fragment attached to an activity.
     */
    private void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(50L);
    }


    /**
     * Shows or stops the local camera preview when the notice names this client. A repeated call
     * for the same shown client returns early. Stopping mutes local video and, unless the user is
     * speaking, switches the role back with setOrientationMode(false) and vibrates. Starting
     * focuses selfVideoView, calls setOrientationMode(true) (code 20), unmutes local video and
     * starts the preview. It then records the client in remoteClientId.
     */
    private void handleSelfVideo(String clientId, boolean available) {
        logMessage("「处理自己主持的视频画面」## handleRemoteView() clientId: " + clientId + " available: " + available);
        String lastClientId = selfVideoView.getUserId();
        if (available && isSelfVideoShown && ConfigUtils.ConfigChecker.isEqual(clientId, lastClientId)) {
            // 如果没有改变就跳过
            logMessage("「已显示视频画面」");
            return;
        }
        // 停止上次显示的主视频画面
        if (isSelfVideoShown) {
            isSelfVideoShown = false;
            roomManager.stopLocalPreview2(selfVideoView);
            setLocalVideoEnabled(false);
            selfVideoView.setVisibility(View.GONE);
            remoteClientId = null;
            if (!isSpeaking) {
                setOrientationMode(false);
                vibrate();
            }
        }
        // With available false this is only a stop, which is how stopAllRemoteViews calls it.
        if (!available) {
            return;
        }
        // 开始显示新的主视频画面
        focusVideoView(selfVideoView);
        setOrientationMode(true);
        setLocalVideoEnabled(true);
        roomManager.startLocalPreview2(selfVideoView, 0);
        remoteClientId = clientId;
        isSelfVideoShown = true;
        vibrate();
        showToastText(R.string.live_camera_rebroadcast_hint);
        logMessage("「开始画面转播」");
    }


    /**
     * Stops the live clock. updateLiveStatus calls it before each restart, so only one interval
     * advances elapsedMillis.
     */
    private void disposeStatusTimer() {
        if (statusTimer != null && !statusTimer.isDisposed()) {
            statusTimer.dispose();
            statusTimer = null;
        }
    }

    /**
     * Dismisses the dialog only if it is attached, then drops the reference. showLiveInfoDialog
     * can then find it again by its tag.
     */
    private void dismissLiveInfoDialog() {
        if (liveInfoDialog != null && liveInfoDialog.isAdded()) {
            liveInfoDialog.dismiss();
            liveInfoDialog = null;
        }
    }

    /**
     * Maps a status code to its label: "1" is live, "2" is paused and "3" is not started. Any
     * other value, such as "6" or an unknown code, reads as ended. For example, "2" returns the
     * paused string. A null argument throws in the switch.
     */
    public static String getStatusDescription(String status) {
        int res;
        switch (status) {
            case "1": // 直播中
                res = R.string.liveing_title;
                break;
            case "3": // 未开始
                res = R.string.not_started;
                break;
            case "2": // 暂停
                res = R.string.status_live_pause;
                break;
            default: // 结束
                res = R.string.live_already_close;
                break;
        }
        return AppResources.getString2(res);
    }

    /**
     * Dismisses the member dialog only if it is attached, then clears the reference so
     * showMemberListDialog can reuse a tagged instance.
     */
    private void dismissMemberDialog() {
        if (memberListDialog != null && memberListDialog.isAdded()) {
            memberListDialog.dismiss();
            memberListDialog = null;
        }
    }


    /**
     * True only in a landscape room (isAllowed is false), while this client is not speaking
     * (speakState 2) and is not the notice's presenter. In that mode the page plays the mixed pull
     * stream instead of per-user TRTC views, and the video callbacks return early. Example: a
     * landscape room, speakState 0 and another user presenting gives true.
     */
    private boolean canShowRemoteScreen() {
        return !isAllowed() && !isSpeakingNow() && !isSelfClient(screenClientId);
    }


    /**
     * true unmutes all remote audio in the room, and false mutes it.
     */
    private void setAudioEnabled(boolean toEnabled) {
        if (toEnabled) {
            roomManager.muteAllAudio(false);
        } else {
            roomManager.muteAllAudio(true);
        }
    }


    /**
     * The exit path shared by the back key, the back button and a kick-out. First the speak state
     * is reset and synced on the UI thread. An io-thread task then sends a type-6 notice and
     * reports the viewer exit if a status is known. Its finally block stops the player, releases
     * the room, hides loading and finishes, so the page closes even when sending or reporting
     * throws. Short sleeps separate these steps.
     */
    private void onPageExit() {
        logMessage("「页面退出处理」");
        showLoadingRes(R.string.loading_data, false);
        resetSpeakState(true);
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    Utility.sleepQuietly(30L);
                    publishMessage(createLiveRequest(6).toJson());
                    if (StringUtils.isNotEmpty(liveStatus)) {
                        MessageManager.reportViewerExit(
                                getActivity(), null, groupNumber,
                                roomId, getCurrentUserId(), liveStatus);
                    }
                    Utility.sleepQuietly(100L);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    stopTXLivePlay();
                    Utility.sleepQuietly(10L);
                    releaseRoom();
                    Utility.sleepQuietly(10L);
                    dismissLoading();
                    finishSelf();
                }
            }
        }));
    }


    /**
     * true creates the player if needed and starts pulling the stored URL; false only pauses it.
     * isLivePlaying records the request, even when startPlayback returns early because the URL is
     * empty.
     */
    private void setPlaybackEnabled(boolean toEnabled) {
        if (toEnabled) {
            createLivePlayer();
            // 打开拉流
            startPlayback(adminUrlHolder.getAdminUrl());
        } else {
            // 停止拉流
            pausePlayer();
        }
        isLivePlaying = toEnabled;
    }

    /**
     * Fallback while the message channel is down. It needs the presenter online, no presenter set
     * by a notice, and the offline flag set. Ready sub streams come first: if any sub stream is
     * ready, the camera map is never checked. Only client IDs that contain groupId count, and the
     * first such entry ends the search; it is shown only if its flag is true. Example:
     * subVideoReady {aG: true} with groupId G shows aG's screen share and forces the status to
     * "1".
     */
    private void handleMqttOffline() {
        if (isAuthorActive && screenClientId == null && isMqttOffline) {
            if (subVideoReady.containsValue(true)) {
                for (Map.Entry<String, Boolean> entry : subVideoReady.entrySet()) {
                    String lastScreenShareClientId = entry.getKey();
                    if (!lastScreenShareClientId.contains(groupId)) {
                        continue;
                    }
                    Boolean temp = entry.getValue();
                    boolean hasShare = temp == null ? false : temp.booleanValue();
                    if (hasShare) {
                        setScreenSharing(true);
                        stopAllRemoteViews();
                        handleSubRemoteVideo(lastScreenShareClientId, true);
                        updateScreenShareState(lastScreenShareClientId, isSpeaking);
                        updateLiveStatus("1");
                        logMessage("MQ 超时播放主播屏幕 screenClientId：" + lastScreenShareClientId);
                    }
                    return;
                }
                // Sub streams were ready but none belonged to this group, and the method returns
                // without checking any camera.
                return;
            }
            if (remoteVideoReady.containsValue(true)) {
                for (Map.Entry<String, Boolean> entry : remoteVideoReady.entrySet()) {
                    String lastRemoteClientId = entry.getKey();
                    if (!lastRemoteClientId.contains(groupId)) {
                        continue;
                    }
                    Boolean temp = entry.getValue();
                    boolean hasRemote = temp == null ? false : temp.booleanValue();
                    if (hasRemote) {
                        setScreenSharing(false);
                        stopAllRemoteViews();
                        handleRemoteVideo(lastRemoteClientId, true);
                        updateScreenShareState(lastRemoteClientId, isSpeaking);
                        updateLiveStatus("1");
                        logMessage("MQ 超时播放主播摄像头 screenClientId：" + lastRemoteClientId);
                    }
                    return;
                }
            }
        }
    }


    /**
     * Advances the speak state machine. From 0 it goes to 1 and sends a type-16 notice for this
     * client with mute false. From 1 it goes to 0 and sends mute true. From 2 (speaking) it goes
     * to 0: it removes this client from the stage, replays the last notice, stops speaking and
     * sends mute true. With isSync false the local state changes but nothing is published; this is
     * the path used when the room broadcasts a reset. The buttons are unclickable during the
     * update.
     */
    private void toggleSpeakRequest(boolean isSync) {
        speakActionView.setClickable(false);
        speakImgView.setClickable(false);
        speakExpandView.setClickable(false);
        // The background colour applied by the builder below. Only the 0→1 branch changes it, so
        // the other branches end with the normal colour.
        int color = R.color.bg_new_normal;
        if (speakState == 0) { // 申请发言
            speakState = 1;
            speakActionView.setText(R.string.live_cancel_req);
            color = R.color.live_cancel_apply;
            speakActionView.setBackgroundResource(R.color.live_cancel_apply);
            speakImgView.setVisibility(View.GONE);
            speakExpandView.setVisibility(View.VISIBLE);
            speakExpandView.setImageResource(R.drawable.ic_live_req_to_speak);
            if (isSync) {
                VideoMeetingInfo.JoinNotice request = new VideoMeetingInfo.JoinNotice(16, roomId);
                request.mute = false;
                request.toClientId = getLocalClientId();
                publishMessage(request.toJson());
            }
        } else if (speakState == 1) { // 取消申请
            speakState = 0;
            speakActionView.setText(R.string.live_req_speak);
            speakActionView.setBackgroundResource(R.color.bg_new_normal);
            speakImgView.setVisibility(View.VISIBLE);
            speakExpandView.setVisibility(View.GONE);
            if (isSync) {
                VideoMeetingInfo.JoinNotice request = new VideoMeetingInfo.JoinNotice(16, roomId);
                request.toClientId = getLocalClientId();
                request.mute = true;
                publishMessage(request.toJson());
            }
        } else if (isSpeakingNow()) { // 放弃发言
            speakState = 0;
            speakActionView.setText(R.string.live_req_speak);
            speakActionView.setBackgroundResource(R.color.bg_new_normal);
            speakImgView.setVisibility(View.VISIBLE);
            speakExpandView.setVisibility(View.GONE);
            LiveMemberManager info = roomManager.getMemberManager();
            Map<String, VideoMeetingInfo.MemberInfo2> speakingMap = info.getStageMemberMap();
            List<VideoMeetingInfo.MemberInfo2> speakingList = info.getStageMembers();
            VideoMeetingInfo.MemberInfo2 currentMemberInfo2 = speakingMap.get(getLocalClientId());
            if (currentMemberInfo2 != null) {
                speakingMap.remove(getLocalClientId());
                speakingList.remove(currentMemberInfo2);
                speakAdapter.notifyDataSetChanged();
                if (lastLiveInfo != null) {
                    handleRemoteLiveStatus(lastLiveInfo, liveStatus);
                }
                setSpeakingState(false);
            }
            if (isSync) {
                VideoMeetingInfo.JoinNotice request = new VideoMeetingInfo.JoinNotice(16, roomId);
                request.mute = true;
                request.toClientId = getLocalClientId();
                publishMessage(request.toJson());
            }
        }
        // Puts a rounded 5 dp background in the chosen colour over the resource set above.
        DrawableBuilder.Builder portraitBuilder = DrawableBuilder.builder();
        portraitBuilder.reset();
        portraitBuilder.target(speakActionView);
        portraitBuilder.color(color);
        portraitBuilder.radius(R.dimen.dp_5);
        portraitBuilder.apply();

        speakActionView.setClickable(true);
        speakImgView.setClickable(true);
        speakExpandView.setClickable(true);
    }


    /**
     * Reads the group number and the message json placed by createIntent. If there is no
     * extension, title, cover and description stay null. roomId is the message ID, and
     * onPermissionsGranted later passes it to Integer.parseInt, so it must be numeric.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        groupNumber = bundle.getString("group_number");
        liveData = GroupMessage.fromJsonSkippingParsedContent(bundle.getString("json"));
        if (liveData == null) {
            return;
        }
        String content = liveData.getExtension();
        // Settings start from new LiveActionSettings(true) and are updated from the lesson (its extension) when present.
        liveSettings = new LiveActionSettings(true);
        if (StringUtils.isNotEmpty(content)) {
            meetingInfo = ActivityInfo.fromJson(content);
            liveSettings.update(meetingInfo);
            coverUrl = meetingInfo.cover;
            roomTitle = meetingInfo.getTitle();
            liveDescription = liveData.getDescription();
        }
        roomId = liveData.getMsgId();
        groupId = liveData.getGroupId();
    }


    /**
     * Calls the toggle only once, which takes state 1 or 2 to 0. In either case the member
     * manager's queues are cleared and the speak list is redrawn.
     */
    private void resetSpeakState(boolean isSync) {
        if (speakState != 0) {
            toggleSpeakRequest(isSync);
        }
        roomInfo.clearQueues();
        speakAdapter.notifyDataSetChanged();
    }


    private boolean isSpeakingNow() {
        return speakState == 2;
    }


    /**
     * Keeps the screen on while the page is open and lets the window resize when the keyboard
     * appears.
     */
    private void setupWindowFlags() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * Finds what is shown from each view's user ID and stops it by calling its handler with
     * available false. It then pauses the pull player if it was playing.
     */
    private void stopAllRemoteViews() {
        if (destVideoView.getUserId() != null) {
            handleSubRemoteVideo(destVideoView.getUserId(), false);
        }
        if (selfVideoView.getUserId() != null) {
            handleSelfVideo(selfVideoView.getUserId(), false);
        }
        if (mainVideoView.getUserId() != null) {
            handleRemoteVideo(mainVideoView.getUserId(), false);
        }
        if (isLivePlaying) {
            setPlaybackEnabled(false);
        }
    }

    /**
     * Destroys the TRTC room wrapper. Both onPageExit and onDestroyView call it.
     */
    private void releaseRoom() {
        if (roomManager != null) {
            roomManager.destroy();
        }
    }

    /**
     * Shows the presenter's name and avatar only when a presenter ID is set, that member is in the
     * room list, and the status is "1". In every other case both are hidden.
     */
    private void updatePresenterView() {
        if (screenClientId != null) {
            VideoMeetingInfo.MemberInfo2 admin = roomInfo.findMemberByClientId(screenClientId);
            if (admin != null && "1".equals(liveStatus)) {
                final String name = StringUtils.nullToEmpty(admin.userName); // 兼容null情况
                presenterNameView.setText(name);
                ImageLoader.loadAvatar(getActivity(), admin.avatar, presenterAvatarView);
                ViewUtil.show(presenterNameView);
                ViewUtil.show(presenterAvatarView);
                return;
            }
        }
        ViewUtil.hide(presenterNameView);
        ViewUtil.hide(presenterAvatarView);
    }


    /**
     * Applies liveSettings to the buttons and rebuilds the portrait tabs from scratch. The tab
     * fields are cleared first, so updateReplyCount and refreshOnlineUsers stop writing to removed
     * tabs. Without a portrait tab layout only the description is shown. Otherwise the tabs are
     * added in this order: info, comment (if replies are allowed), member (if the user list is
     * shown) and speak (if speaking is allowed). Example: 3 online out of 10 members gives the
     * member tab the formatted label with 3 and 10.
     */
    private void updateFeatureViews() {
        // 分享与评论
        ViewUtil.setVisible(shareImgView, liveSettings.allowShare);
        ViewUtil.setVisible(commentSwitchView, liveSettings.allowReply);
        ViewUtil.setVisible(commentImgView, liveSettings.allowReply);
        if (!liveSettings.allowReply) {
            ViewUtil.setVisible(portraitReplyRoot, false);
            ViewUtil.setVisible(landReplyRoot, false);
        }
        ViewUtil.setVisible(landCommentRecycler, liveSettings.allowReply);
        if (replyAdapter != null) {
            replyAdapter.notifyDataSetChanged();
        }
        // 发言
        ViewUtil.setVisible(speakImgView, liveSettings.allowSpeak);
        if (!liveSettings.allowSpeak) {
            ViewUtil.hide(speakExpandView);
            ViewUtil.setVisible(speakLayout, false);
        }
        // Tab
        infoTab = null;
        commentTab = null;
        memberTab = null;
        speakTab = null;
        if (!liveSettings.showPortraitTabLayout()) {
            ViewUtil.setVisible(tabLayout, false);
            descView.setVisibility(View.VISIBLE);
            portraitRecycler.setVisibility(View.GONE);
            portraitRecycler.setAdapter(null);
            return;
        }
        portraitRecycler.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.INVISIBLE);
        tabLayout.removeAllTabs();
        infoTab = tabLayout.newTab().setText(R.string.subscriber_info).setTag("info");
        tabLayout.addTab(infoTab);
        if (liveSettings.allowReply) {
            commentTab = tabLayout.newTab().setText(R.string.evalution_commend).setTag("comment");
            tabLayout.addTab(commentTab);
            updateReplyCount(replyCount == null ? 0 : replyCount);
        }
        if (liveSettings.showUserList) {
            String memberTabText = AppResources.getString2(R.string.online);
            if (roomInfo != null) {
                int memberCount = roomInfo.getAllMembers().size();
                if (memberCount > 0) {
                    memberTabText = AppResources.formatString(R.string.live_online_user_fmt,
                            new Object[]{roomInfo.getOnlineCount(), memberCount});
                } else {
                    memberTabText = AppResources.getString2(R.string.online);
                }
            }
            memberTab = tabLayout.newTab().setText(memberTabText).setTag("member");
            tabLayout.addTab(memberTab);
        }
        if (liveSettings.allowSpeak) {
            speakTab = tabLayout.newTab().setText(R.string.live_tab_speak).setTag("speak");
            tabLayout.addTab(speakTab);
        }
        UIAction.setupTabLayout(tabLayout);
    }


    /**
     * Shows the elapsed time in both orientations. The -1 sentinel is shown as zero.
     */
    private void updateLiveTime() {
        long delta = elapsedMillis;
        if (delta == -1L) {
            delta = 0L;
        }
        String time = DateUtils.formatDuration(delta, true);
        portraitTimeView.setText(time);
        landTimeView.setText(time);
    }


    /**
     * Returns true in rooms that are not landscape rooms. canShowRemoteScreen uses its negation.
     */
    @Override
    public boolean isAllowed() {
        return !isLandscapeRoom;
    }


    /**
     * Builds a room notice of the given type for this room, such as type 6 on exit.
     */
    public VideoMeetingInfo.JoinNotice createLiveRequest(int msgType) {
        return new VideoMeetingInfo.JoinNotice(msgType, roomId);
    }


    /**
     * Stores the count and, if the comment tab exists, relabels it: 0 gives the plain label and 5
     * gives the formatted label with 5.
     */
    public void updateReplyCount(int replyCount) {
        this.replyCount = replyCount;
        if (commentTab != null) {
            if (this.replyCount == 0) {
                commentTab.setText(getString(R.string.evalution_commend));
            } else {
                commentTab.setText(getString(R.string.evalution_commend_fmt, this.replyCount));
            }
        }
    }


    @Override
    public void onReplyLoadFailed() {
        replyAdapter.loadMoreFail();
        replyAdapter.setUpFetching(false);
    }


    /**
     * Pushes a throttled tick and updates the presenter view straight away, because the member
     * list it reads has changed.
     */
    @Override
    public void onUserListUpdate() {
        emitTimerTick();
        updatePresenterView();
    }


    /**
     * Always consumes the back key, so the asynchronous exit sequence decides when the page
     * finishes.
     */
    @Override
    public boolean onBackPressed() {
        onPageExit();
        return true;
    }


    /**
     * Marks the channel as offline and tries the fallback at once. Later stream callbacks retry
     * through the delayed message.
     */
    @Override
    public void onMqttTimeout() {
        isMqttOffline = true;
        handleMqttOffline();
    }


    /**
     * Stops and releases the player on the video view's thread. livePlayer is set to null inside
     * the posted task, so until that task runs the field still points at the player being stopped.
     */
    public void stopTXLivePlay() {
        if (livePlayer != null) {
            mixedVideoView.post(new Runnable() {
                @Override
                public void run() {
                    livePlayer.stopPlay(true);
                    mixedVideoView.onDestroy();
                    livePlayer = null;
                }
            });
        }
    }


    /**
     * The client ID this device uses in the TRTC room. isSelfClient compares notice IDs against
     * it.
     */
    public String getLocalClientId() {
        return VideoMeetingManager.buildTrtcUserId();
    }


    /**
     * throttleLast emits the last tick of each 500 ms window. For example, ticks at 0, 100 and 400
     * ms cause one refresh at the end of the window. Results arrive on the main thread and are
     * dropped once the fragment is detached.
     */
    public void setupOnlineTimer() {
        timerSubject = io.reactivex.subjects.PublishSubject.create();
        addDisposable(timerSubject.throttleLast(500L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (!isAdded()) {
                            return;
                        }
                        refreshOnlineUsers();
                    }
                }));
    }


    /**
     * Creates the player once and binds it to mixedVideoView. Event -2301 hides loading and shows
     * the timeout toast. Event 2003 hides loading. The listed negative codes hide loading and show
     * the error toast. Every other event changes nothing. Automatic cache adjustment is off, with
     * the minimum and maximum both 5 seconds.
     */
    public TXLivePlayer createLivePlayer() {
        if (livePlayer == null) {
            livePlayer = new TXLivePlayer(getActivity());
            livePlayer.setPlayListener(new ITXLivePlayListener() {
                @Override
                public void onPlayEvent(int i, Bundle bundle) {
                    logMessage("TXLivePlayer onPlayEvent: " + i);
                    if (i == -2301) {
                        setLoadingVisible(false);
                        ToastUtil.showShort(getActivity(), R.string.ccr_live_player_timeout);
                    } else if (i == 2003) {
                        setLoadingVisible(false);
                    } else if (i != 2007
                            && (i == -2303 || i == -2306 || i == -2302 || i == -2304 || i == -2305 || i == -2307)) {
                        setLoadingVisible(false);
                        ToastUtil.showShort(getActivity(), R.string.ccr_live_player_err);
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {
                }
            });
            TXLivePlayConfig config = new TXLivePlayConfig();
            config.setAutoAdjustCacheTime(false);
            config.setMinAutoAdjustCacheTime(5f);
            config.setMaxAutoAdjustCacheTime(5f);
            livePlayer.setConfig(config);
            setPlayerView(mixedVideoView);
        }
        return livePlayer;
    }


    @Override
    public void onMsgHandleInit() {
        logMessage("「消息通道成功init」## onMsgHandleInit:");
        isMqttOffline = false;
    }


    /**
     * Acts only on a player that is playing: it pauses it, hides the mixed view and hides the
     * loading layer.
     */
    public void pausePlayer() {
        if (null != livePlayer && livePlayer.isPlaying()) {
            livePlayer.pause();
            ViewUtil.hide(mixedVideoView);
            setLoadingVisible(false);
            logMessage("pauseTXLivePlayer");
        }
    }


    /**
     * Sends a type-19 notice with no target. Receivers handle it in onCommand case 19 and reset
     * their speak state without sending a reply.
     */
    public void broadcastSpeakReset() {
        publishMessage(new VideoMeetingInfo.JoinNotice(19, roomId).toJson());
    }


    /**
     * Dismisses any tracked dialog, then reuses a fragment already registered under the tag or
     * creates a new one, so only one info dialog is shown.
     */
    protected void showLiveInfoDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        dismissLiveInfoDialog();
        Fragment local = getFragmentManager().findFragmentByTag("LiveInfoDialogFragment");
        if (local == null) {
            liveInfoDialog = LiveInfoDialogFragment.newInstance();
        } else {
            liveInfoDialog = (LiveInfoDialogFragment) local;
        }
        liveInfoDialog.setDescription(liveDescription);
        liveInfoDialog.show(getFragmentManager(), "LiveInfoDialogFragment");
    }


    /**
     * Uses the same reuse pattern. The member data is pushed before refresh and show, so the
     * dialog opens with current counts.
     */
    protected void showMemberListDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        dismissMemberDialog();
        Fragment local = getFragmentManager().findFragmentByTag("MemberListDialogFragment");
        if (local == null) {
            memberListDialog = MemberListDialogFragment.newInstance();
        } else {
            memberListDialog = (MemberListDialogFragment) local;
        }
        refreshOnlineUsers();
        memberListDialog.refresh();
        memberListDialog.show(getFragmentManager(), "MemberListDialogFragment");
    }


    /**
     * Drops the message once the fragment is detached. For MAIN_VIDEO_APPEAR the fallback runs
     * only if the channel is still offline; any command received in the meantime cancels it by
     * clearing the flag. Returns true when the message is dropped, and false after the fallback
     * runs or for other codes.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isAdded()) {
            return true;
        }
        if (msg.what == MAIN_VIDEO_APPEAR) {
            if (!isMqttOffline) {
                return true;
            }
            logMessage("「msg handleMqttOffline」 ");
            handleMqttOffline();
        }
        return false;
    }


    /**
     * Maps true to role code 20 and false to 21. switchRole2 is called only when the code changes.
     */
    public void setOrientationMode(boolean isPortrait) {
        int newMode = isPortrait ? 20 : 21;
        if (newMode == orientationMode) {
            return;
        }
        orientationMode = newMode;
        roomManager.switchRole2(newMode);
    }


    /**
     * Copies the member list into a new list, so the dialog and the adapter get a snapshot. The
     * tab and the header show the online count and the total, for example 3 and 10.
     */
    public void refreshOnlineUsers() {
        List<VideoMeetingInfo.MemberInfo2> members = roomInfo.getAllMembers();
        int onlineUsers = roomInfo.getOnlineCount();
        int memberCount = members.size();
        ArrayList<VideoMeetingInfo.MemberInfo2> uiList = new ArrayList<>(roomInfo.getAllMembers());
        if (memberListDialog != null) {
            memberListDialog.updateMembers(uiList, memberCount, onlineUsers);
        }
        if (memberTab != null) {
            memberTab.setText(AppResources.formatString(R.string.live_online_user_fmt,
                    new Object[]{onlineUsers, memberCount}));
        }
        onlineCountView.setText(AppResources.formatString(R.string.live_online_user_num_fmt,
                new Object[]{onlineUsers}));
        memberAdapter.setNewData(uiList);
    }


    /**
     * Null never matches, so a missing target is never taken as this client.
     */
    boolean isSelfClient(String clientId) {
        return getLocalClientId().equals(clientId);
    }


    /**
     * Does nothing until setupOnlineTimer has created the subject.
     */
    public void emitTimerTick() {
        if (timerSubject != null) {
            timerSubject.onNext(System.currentTimeMillis());
        }
    }


    public void setScreenSharing(boolean isScreenSharing) {
        this.isScreenSharing = isScreenSharing;
    }


    @Override
    public void onMemberListChanged() {
        emitTimerTick();
    }


    /**
     * Switches the layout between portrait and landscape. Portrait: the video area is 220 dp high,
     * the bottom bar and the time are visible, and tapping the video does nothing. Landscape: the
     * video fills its parent, the landscape overlay is shown, and a tap on the video goes to
     * onClick, which toggles elementRoot. The reply adapter switches its load-more view and mode.
     * The portrait status badge is hidden while the status is "3".
     */
    public void updateFullScreenLayout() {
        final boolean isPortraitMode = this.isPortraitMode;
        if (isPortraitMode) { // 竖屏
            videoRootLayout.setOnClickListener(null);
            replyAdapter.setLoadMoreView(defaultLoadMoreView);
        } else { // 横屏
            videoRootLayout.setOnClickListener(this);
            replyAdapter.setLoadMoreView(brvahLoadMoreView);
        }
        clearPlaceholder();
        ViewGroup.LayoutParams params = videoRootLayout.getLayoutParams();
        replyAdapter.setPortraitMode(isPortraitMode);
        replyAdapter.notifyDataSetChanged();
        params.height = isPortraitMode ? (int) getResources().getDimension(R.dimen.dp_220) : ViewGroup.LayoutParams.MATCH_PARENT;
        videoRootLayout.setMeasureMode(isPortraitMode ? 0 : 1);
        videoRootLayout.setLayoutParams(params);
        // 更新播放区域
        ViewUtil.setVisible(portraitBottomRoot, isPortraitMode);
        ViewUtil.setVisible(landCenterArea, !isPortraitMode);
        ViewUtil.setVisible(landStateLayout, !isPortraitMode);
        ViewUtil.setVisible(portraitTimeView, isPortraitMode);
        ViewUtil.setVisible(portraitStatusView, isPortraitMode && !liveStatus.equals("3"));
        fullscreenImgView.setImageResource(isPortraitMode ? R.drawable.ic_live_enter_full : R.drawable.select_new_live_exit_full_btn);
    }


    /**
     * true unmutes all remote audio and false mutes it. setRoomActive calls it.
     */
    protected void setRoomPlaying(boolean playing) {
        if (playing) {
            roomManager.muteAllAudio(false);
        } else {
            roomManager.muteAllAudio(true);
        }
    }


    /**
     * Sets the badge text and its rounded colour in both orientations. Paused and ended statuses
     * also show a loading text. A not-started room shows the scheduled start time instead of a
     * clock. The interval timer and the "6" handling read the liveStatus field, not the argument,
     * so they follow the state stored by handleRemoteLiveStatus. A restart keeps elapsedMillis, so
     * the clock carries on from its value.
     */
    public void updateLiveStatus(String status) {
        logMessage("「当前房间状态」## updateLiveStatus "
                + status + " desc: " + getStatusDescription(status));
        int res;
        int color = R.color.live_status_started;
        switch (status) {
            case "1":
                res = R.string.liveing_title;
                if (elapsedMillis == -1L) {
                    elapsedMillis = 0L;
                }
                break;
            case "3":
                res = R.string.not_started;
                break;
            case "2":
                res = R.string.status_live_pause;
                color = R.color.live_status_pause;
                showLoadingText(AppResources.concatStrings(
                        new int[]{R.string.live, R.string.status_live_pause}), true);
                break;
            default:
                res = R.string.live_already_close;
                color = R.color.live_status_stop;
                showLoadingText(AppResources.concatStrings(
                        new int[]{R.string.live, R.string.live_already_close}), true);
                break;
        }
        final boolean isNotStart = "3".equals(status);
        portraitStatusView.setText(res);
        landStatusView.setText(res);
        DrawableBuilder.Builder portraitBuilder = DrawableBuilder.builder();
        portraitBuilder.reset();
        portraitBuilder.target(portraitStatusView);
        portraitBuilder.color(color);
        portraitBuilder.radius(R.dimen.dp_7);
        portraitBuilder.apply();

        DrawableBuilder.Builder landBuilder = DrawableBuilder.builder();
        landBuilder.reset();
        landBuilder.target(landStatusView);
        landBuilder.color(color);
        landBuilder.radius(R.dimen.dp_7);
        landBuilder.apply();
        ViewUtil.setVisible(portraitStatusView, isPortraitMode && !isNotStart);
        if (isNotStart) {
            if (meetingInfo != null) {
                String dateTime = DateUtils.formatDateTime(null, DateUtils.toTimestamp(meetingInfo.startTime));
                portraitTimeView.setText(AppResources.formatString(R.string.live_create_start_time,
                        new Object[]{dateTime}));
                landTimeView.setText(DateUtils.formatDuration(0L, true));
            }
        } else {
            updateLiveTime();
        }
        final boolean isLiving = "1".equals(liveStatus);
        disposeStatusTimer();
        if (isLiving && statusTimer == null) {
            statusTimer = Observable.interval(1L, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .compose(bindLifecycle(RxFragmentLifeCycle.DESTROY_VIEW))
                    .subscribe(new io.reactivex.functions.Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) {
                            elapsedMillis += 1000L;
                            updateLiveTime();
                        }
                    });
            addDisposable(statusTimer);
        }
        // On "6" the clock goes back to 0, and both this client and the room are told to reset
        // speaking.
        if ("6".equals(liveStatus)) {
            elapsedMillis = 0L;
            resetSpeakState(true);
            broadcastSpeakReset();
        }

        // While live, the loading layer stays up until a first frame or a player event hides it.
        // Otherwise the cover image is shown.
        loadingView.setVisibility(isLiving ? View.VISIBLE : View.GONE);
        if (!isLiving) {
            ViewUtil.setVisible(liveCoverView, true);
        }
        updatePresenterView();
    }


    /**
     * Shows or hides the loading layer and the cover together. onFirstVideoFrame calls it with
     * false.
     */
    public void setCoverVisible(boolean isVisible) {
        loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        ViewUtil.setVisible(liveCoverView, isVisible);
    }


    /**
     * Builds the room wrapper after onCreate has parsed the arguments and the views exist. The
     * speak adapter gets the manager's own stage list, so later edits to that list appear after
     * notifyDataSetChanged. Joining happens later, in onPermissionsGranted, after microphone and
     * camera are requested.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setupWindowFlags();
        super.onActivityCreated(savedInstanceState);
        PlatformPageAdapter.ssetNighStyle(true);
        setupOnlineTimer();
        roomManager = new TrtcLiveRoom(getActivity(), this, groupNumber);
        roomManager.setGroupId(groupId);
        roomInfo = roomManager.getMemberManager();
        roomInfo.setPollingEnabled(true);
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setAutoRequest(true);
        permissionManager.requestPermissionsFromFragment(this,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        speakAdapter.setNewData(roomManager.getMemberManager().getStageMembers());
        roomManager.init(roomId);
    }


    /**
     * Drops a second tap on the same view within 200 ms. comment_switch and video_root flip a flag
     * seeded true: the first tap on comment_switch hides the landscape comment list, and the first
     * tap on the video hides elementRoot. enter_full switches between landscape full screen and
     * portrait, using 1, the value of SCREEN_ORIENTATION_PORTRAIT. Unknown IDs go to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v, 200)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.send_reply) {
            sendReply(replyEdit);
        } else if (id == R.id.land_send_reply) {
            sendReply(landReplyEdit);
        } else if (id == R.id.comment_switch_img) {
            // Unboxing needs the entry seeded in onViewCreated.
            boolean state = toggleStates.get(id);
            commentSwitchView.setImageResource(
                    state ? R.drawable.select_new_live_comment_sw_btn : R.drawable.select_new_live_comment_swo_btn);
            toggleStates.put(id, !state);
            ViewUtil.setVisible(landCommentRecycler, !state);
        } else if (id == R.id.comment_img) {
            ViewUtil.setVisible(landReplyRoot, true);
            landReplyEdit.requestFocus();
            landReplyEdit.post(new Runnable() {
                @Override
                public void run() {
                    UiUtils.showKeyboard(getActivity(), landReplyEdit);
                }
            });
        } else if (id == R.id.back_btn) {
            onPageExit();
        } else if (id == R.id.speak_img || id == R.id.speak_expand_img) {
            toggleSpeakRequest(true);
        } else if (id == R.id.live_share_img) {
            if (shareHelper == null) {
                shareHelper = new LiveMessageSender(getActivity());
            }
            shareHelper.sendMessage(liveData, roomId, groupNumber);
        } else if (id == R.id.enter_full_img) {
            if (!UIAction.isLandscape(getActivity())) {
                UiUtils.hideKeyboard(getActivity(), replyEdit);
                UIAction.setLandscape(getActivity());
                isPortraitMode = false;
                updateFullScreenLayout();
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().setRequestedOrientation(1);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isPortraitMode = true;
                updateFullScreenLayout();
            }
        } else if (id == R.id.speak_action_tv) {
            toggleSpeakRequest(true);
        } else if (id == R.id.live_online_per_img || id == R.id.live_online_tv) {
            if (liveSettings != null && liveSettings.showUserList) {
                showMemberListDialog(); // 显示成员列表
            }
        } else if (id == R.id.live_info_tv || id == R.id.live_info_img) {
            showLiveInfoDialog();
        } else if (id == R.id.video_root) {
            UiUtils.hideKeyboard(getActivity(), landReplyEdit);
            ViewUtil.collapse(landReplyRoot);
            boolean state = toggleStates.get(R.id.element_root);
            toggleStates.put(R.id.element_root, !state);
            if (state) {
                ViewUtil.makeGone(elementRoot);
            } else {
                ViewUtil.makeVisible(elementRoot);
            }
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new MainHandler(this);
        // Parsing here makes roomId, groupId and liveSettings ready before onViewCreated and
        // onActivityCreated use them.
        parseArguments();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Releases the player and the room even when onPageExit never ran. Dialogs are dismissed
     * allowing state loss, because state may already be saved at this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PlatformPageAdapter.ssetNighStyle(false);
        stopTXLivePlay();
        releaseRoom();
        if (memberListDialog != null) {
            memberListDialog.dismissAllowingStateLoss();
            memberListDialog = null;
        }
        if (liveInfoDialog != null) {
            liveInfoDialog.dismissAllowingStateLoss();
            liveInfoDialog = null;
        }
    }


    /**
     * Asks for the page after the last loaded reply's ID. At least two replies are needed; with
     * zero or one, the list is marked ended and nothing is requested. A null last ID sends a null
     * cursor, the same request onPermissionsGranted makes for the first page.
     */
    @Override
    public void onLoadMoreRequested() {
        List<Reply> replyList = replyAdapter.getData();
        if (Utility.isCollectionNotEmpty(replyList) && replyList.size() > 1) {
            Long replyIdLong = replyList.get(replyList.size() - 1).getId(); // 最后一条数据ID
            String replyId = replyIdLong != null ? String.valueOf(replyIdLong) : null;
            roomManager.sendRawMessage(roomId, replyId);
        } else {
            replyAdapter.loadMoreComplete();
            replyAdapter.setUpFetching(false);
            replyAdapter.loadMoreEnd(true);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * One recycler serves three tabs by swapping its layout manager and adapter, while the info
     * tab shows the description instead. The reply input and the speak bar appear only in portrait
     * and only when the matching setting allows them. A tab with an unknown tag falls back to the
     * description.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        String tag = (String) tab.getTag();
        boolean isInfoTab = "info".equals(tab.getTag());
        if (isInfoTab) {
            descView.setVisibility(View.VISIBLE);
            portraitRecycler.setVisibility(View.GONE);
            ViewUtil.hide(portraitReplyRoot);
            ViewUtil.hide(speakLayout);
        } else if ("comment".equals(tab.getTag())) {
            descView.setVisibility(View.GONE);
            portraitRecycler.setLayoutManager(portraitLayoutManager);
            portraitRecycler.setAdapter(replyAdapter);
            portraitRecycler.setVisibility(View.VISIBLE);
            ViewUtil.hide(speakLayout);
            ViewUtil.setVisible(portraitReplyRoot, isPortraitMode && liveSettings.allowReply);
        } else if ("member".equals(tab.getTag())) {
            descView.setVisibility(View.GONE);
            portraitRecycler.setLayoutManager(memberLayoutManager);
            portraitRecycler.setAdapter(memberAdapter);
            portraitRecycler.setVisibility(View.VISIBLE);
            ViewUtil.hide(portraitReplyRoot);
            ViewUtil.hide(speakLayout);
        } else if ("speak".equals(tab.getTag())) {
            descView.setVisibility(View.GONE);
            portraitRecycler.setLayoutManager(speakLayoutManager);
            portraitRecycler.setAdapter(speakAdapter);
            portraitRecycler.setVisibility(View.VISIBLE);
            ViewUtil.hide(portraitReplyRoot);
            ViewUtil.setVisible(speakLayout, isPortraitMode && liveSettings.allowSpeak);
        } else {
            descView.setVisibility(View.VISIBLE);
            portraitRecycler.setVisibility(View.GONE);
        }
    }


    /**
     * Up-fetch reuses the load-more request. It is posted so it runs after the current adapter
     * callback returns.
     */
    @Override
    public void onUpFetch() {
        replyAdapter.setUpFetching(true);
        landCommentRecycler.post(new Runnable() {
            @Override
            public void run() {
                onLoadMoreRequested();
            }
        });
    }


    /**
     * All four video views start with a null user ID, so stopAllRemoteViews finds nothing to stop.
     * The landscape comment list uses reverse layout and stack-from-end, so item 0, the newest
     * reply, sits at the bottom. The toggle flags are seeded here, and updateFeatureViews runs
     * last, once every view it touches is bound.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindKeyboardLayout(view);
        findViewByIdSafe(R.id.live_title_area);
        backBtnView = findViewByIdSafe(R.id.back_btn);
        backBtnView.setOnClickListener(this);

        titleView = (TextView) findViewByIdSafe(R.id.title_view);

        findViewByIdSafe(R.id.camera_state);
        findViewByIdSafe(R.id.mic_state);
        descView = (TextView) findViewByIdSafe(R.id.des_tv);
        descView.setText(liveDescription);

        findViewByIdSafe(R.id.live_console_area);
        landCenterArea = findViewByIdSafe(R.id.live_land_center_content_area);
        portraitReplyRoot = findViewByIdSafe(R.id.portrait_bottom_reply_root);
        loadingView = findViewByIdSafe(R.id.video_loading);
        landReplyRoot = findViewByIdSafe(R.id.land_bottom_reply_root); // 横屏底部评论栏
        landReplyEdit = (EditText) findViewByIdSafe(R.id.land_reply_edit);
        findViewByIdSafe(R.id.land_send_reply).setOnClickListener(this);
        landReplyEdit.setOnEditorActionListener(editorActionListener);
        mainVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.video_view);
        mainVideoView.setUserId(null);
        destVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.dest_video_view);
        destVideoView.setUserId(null);
        selfVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.self_video_view);
        selfVideoView.setUserId(null);
        mixedVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.mixed_video_view);
        mixedVideoView.setUserId(null);

        videoViews = new ArrayList<>(4);
        videoViews.add(mainVideoView);
        videoViews.add(destVideoView);
        videoViews.add(selfVideoView);
        videoViews.add(mixedVideoView);

        portraitBottomRoot = findViewByIdSafe(R.id.portrait_bottom_root); // 竖屏底部评论组
        portraitRecycler = (RecyclerView) findViewByIdSafe(R.id.portrait_rv);
        portraitRecycler.setHasFixedSize(true);

        memberLayoutManager = new GridLayoutManager(getActivity(), 5);
        portraitLayoutManager = new LinearLayoutManager(getActivity());
        portraitRecycler.setLayoutManager(portraitLayoutManager);
        portraitRecycler.addItemDecoration(new GridSpaceDecoration(UiUtils.dp2px(getActivity(), 5.0F), 0));
        memberAdapter = new MemberListThumbAdapter();
        memberAdapter.setHasStableIds(true);
        speakLayoutManager = new LinearLayoutManager(getActivity());
        speakAdapter = new SpeakUserAdapter();
        speakAdapter.setHasStableIds(true);

        replyAdapter = new ReplyListAdapter();
        replyAdapter.setPortraitMode(true);
        replyAdapter.setOnLoadMoreListener(this, portraitRecycler);
        replyEdit = (EditText) findViewByIdSafe(R.id.reply_edit);
        replyEdit.setOnEditorActionListener(editorActionListener); // 监听回车事件
        findViewByIdSafe(R.id.send_reply).setOnClickListener(this);
        portraitStatusView = (TextView) findViewByIdSafe(R.id.portrait_live_status_tv); // 直播状态
        landStatusView = (TextView) findViewByIdSafe(R.id.land_live_status_tv);
        landTimeView = (TextView) findViewByIdSafe(R.id.land_live_time_tv);
        portraitTimeView = (TextView) findViewByIdSafe(R.id.portrait_live_time_tv);
        findViewByIdSafe(R.id.live_online_per_img).setOnClickListener(this);
        onlineCountView = (TextView) findViewByIdSafe(R.id.live_online_tv);
        onlineCountView.setOnClickListener(this);
        netSignalImgView = (ImageView) findViewByIdSafe(R.id.live_net_signal_img);
        netSignalView = (TextView) findViewByIdSafe(R.id.live_net_signal_tv); // 网络信号提示

        speakActionView = (TextView) findViewByIdSafe(R.id.speak_action_tv);
        speakActionView.setOnClickListener(this);

        landCommentRecycler = (RecyclerView) findViewByIdSafe(R.id.land_comment_rv);
        landCommentRecycler.setHasFixedSize(true);
        landCommentLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        landCommentLayoutManager.setStackFromEnd(true);
        landCommentRecycler.setLayoutManager(landCommentLayoutManager);
        landCommentRecycler.setAdapter(replyAdapter);
        defaultLoadMoreView = new SimpleLoadMoreView(); // 初始为 SimpleLoadMoreView
        brvahLoadMoreView = new BrvahLoadMoreView(R.layout.brvah_quick_view_load_more_w);
        replyAdapter.setLoadMoreView(defaultLoadMoreView);
        replyAdapter.disableLoadMoreIfNotFullPage();
        replyAdapter.setUpFetchListener(this);
        landStateLayout = findViewByIdSafe(R.id.land_state_ll);
        speakLayout = findViewByIdSafe(R.id.portrait_bottom_speak_layout);
        shareImgView = (ImageView) findViewByIdSafe(R.id.live_share_img);
        shareImgView.setOnClickListener(this);
        commentSwitchView = (ImageView) findViewByIdSafe(R.id.comment_switch_img);
        commentSwitchView.setOnClickListener(this);
        toggleStates.put(commentSwitchView.getId(), true);
        commentImgView = (ImageView) findViewByIdSafe(R.id.comment_img);
        commentImgView.setOnClickListener(this);
        speakImgView = (ImageView) findViewByIdSafe(R.id.speak_img);
        speakImgView.setOnClickListener(this);
        speakExpandView = (ImageView) findViewByIdSafe(R.id.speak_expand_img);
        speakExpandView.setOnClickListener(this);
        fullscreenImgView = (ImageView) findViewByIdSafe(R.id.enter_full_img);
        fullscreenImgView.setOnClickListener(this);
        tabLayout = (TabLayout) findViewByIdSafe(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(this);
        videoRootLayout = (VideoScaleLayout) findViewByIdSafe(R.id.video_root);
        titleView.setText(StringUtils.nullToEmpty(roomTitle));
        liveCoverView = (ScaleFixedImageView) findViewByIdSafe(R.id.live_cover_img); // 封面图像
        liveCoverView.setMode(1);
        liveCoverView.setWidthScale(16.0F);
        liveCoverView.setHeightScale(9.0F);
        ImageLoaderUtils.displayMp4(liveCoverView, coverUrl);
        liveInfoImgView = (ImageView) findViewByIdSafe(R.id.live_info_img);
        liveInfoView = (TextView) findViewByIdSafe(R.id.live_info_tv);
        liveInfoImgView.setOnClickListener(this);
        liveInfoView.setOnClickListener(this);
        presenterAvatarView = (ImageView) findViewByIdSafe(R.id.live_per_img); // 主播头像
        presenterNameView = (TextView) findViewByIdSafe(R.id.live_per_name_tv); // 主播名称
        elementRoot = findViewByIdSafe(R.id.element_root);
        toggleStates.put(R.id.element_root, true);
        updateFeatureViews();
    }


    @Override
    public void onEnterRoom() {
        logMessage("「自己加入房间成功」## onEnterRoom: ");
        dismissLoading();
        emitTimerTick();
    }


    /**
     * Turns on keyboard detection for the root layout. The callback does no layout work of its
     * own.
     */
    private void bindKeyboardLayout(View view) {
        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setDetectEnabled(true);
        keyboardLayout.setCallback(new LayoutCallback() {

            @Override
            public void onLayout(boolean changed, int l, int t, int r, int b) {
            }


            @Override
            public boolean onPanelSwitch(int where) {
                return false;
            }


            @Override
            public void setSelectedAt(int where) {
            }


            @Override
            public boolean isInteractive() {
                return true;
            }
        });
    }


    /**
     * Acts on isSpeaking. true starts local audio and unmutes the room once; false stops local
     * audio and mutes the room once. isPlayingScreen makes repeated calls in the same direction do
     * nothing.
     */
    private void updateScreenShareState(String screenClientId, boolean isSpeaking) {
        if (isSpeaking) {
            if (isPlayingScreen) {
                return;
            }
            roomManager.startLocalAudio();
            roomManager.muteAllAudio(false);
            isPlayingScreen = true;
            return;
        }
        if (isPlayingScreen) {
            isPlayingScreen = false;
            roomManager.stopLocalAudio();
            roomManager.muteAllAudio(true);
        }
    }


    /**
     * Works like handleSelfVideo but for a remote camera on mainVideoView. A stream starts only if
     * remoteVideoReady holds true for the client. Otherwise the call only stops the old view, and
     * onUserVideoAvailable starts the stream once it is reported.
     */
    private void handleRemoteVideo(String clientId, boolean available) {
        logMessage("「处理远端视频画面」## handleRemoteView() clientId: " + clientId + " available: " + available);
        String lastClientId = mainVideoView.getUserId();
        if (available && isMainRemoteShown && ConfigUtils.ConfigChecker.isEqual(clientId, lastClientId)) {
            // 如果没有改变就跳过
            logMessage("「已显示远端视频画面」");
            return;
        }
        // 停止上次显示的主视频画面
        if (isMainRemoteShown && lastClientId != null) {
            roomManager.stopRemoteVideo2(mainVideoView, lastClientId);
            isMainRemoteShown = false;
            remoteClientId = null;
            if (!isSpeaking) {
                setOrientationMode(false);
            }
            logMessage("「已停止上次远端视频画面」lastClientId: " + lastClientId);
        }
        if (!available) {
            return;
        }
        if (clientId == null || !Utility.getBooleanOrDefault(remoteVideoReady.get(clientId), false)) {
            logMessage("「远端视频画面未就绪」");
            return;
        }
        // 开始显示新的主视频画面
        focusVideoView(mainVideoView);
        roomManager.startRemoteVideo2(mainVideoView, clientId);
        remoteClientId = clientId;
        isMainRemoteShown = true;
        logMessage("「开始显示远端视频画面」");
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        super.onPermissionsGranted(requestCode, grantedPermissions);
        roomManager.joinRoom(Integer.parseInt(roomId), 2, 21);
        roomManager.sendRawMessage(roomId, null);
    }


    @Override
    public void onUserAudioAvailable(String clientId, boolean available) {
        if (available) {
            setRemoteScreenEnabled(clientId);
        }
    }


    @Override
    public void onAuthorActive(String clientId, boolean isOnline) {
        logMessage("「主持人状态」## onAuthorActive: " + isOnline);
        isAuthorActive = isOnline;
    }


    /**
     * Vibrates only when the value changes and shows a toast when speaking starts. setRoomActive
     * then switches the role (unless the own preview is shown) and starts or stops the microphone
     * and the room audio.
     */
    public void setSpeakingState(boolean isSpeaking) {
        if (this.isSpeaking != isSpeaking) {
            vibrate();
        }
        this.isSpeaking = isSpeaking;
        if (this.isSpeaking) {
            showToastText(R.string.speeching_hint);
        }
        setRoomActive(isSpeaking, true);
    }

    /**
     * Every room notice goes out through sendCustomMessage, with 2 as its first argument.
     */
    public void publishMessage(String request) {
        roomManager.sendCustomMessage(2, request);
    }


    /**
     * In mixed-player mode the client's TRTC audio is muted; otherwise it is unmuted. A null ID
     * changes nothing.
     */
    private void setRemoteScreenEnabled(String clientId) {
        if (clientId != null) {
            if (canShowRemoteScreen()) {
                roomManager.muteRemoteAudio(clientId, true);
            } else {
                roomManager.muteRemoteAudio(clientId, false);
            }
        }
    }


    /**
     * Ignores empty text. Otherwise it clears the field before sending, hides the keyboard and
     * closes the landscape input bar.
     */
    public void sendReply(EditText editText) {
        String text = editText.getText().toString();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        editText.setText("");
        roomManager.sendReply(text, roomId);
        UiUtils.hideKeyboard(getActivity(), editText);
        ViewUtil.hide(landReplyRoot);
    }


    /**
     * Starts nothing when the URL is empty or the player is missing or already playing. startPlay
     * returns 0 on success: loading is then shown and the cover hidden until event 2003 or an
     * error event hides loading. Any other return value hides loading and shows a failure toast.
     */
    public void startPlayback(String adminUrl) {
        if (TextUtils.isEmpty(adminUrl)) {
            logMessage("startTXLivePlay url isEmpty");
            return;
        }
        if (livePlayer != null && !livePlayer.isPlaying()) {
            int ret = livePlayer.startPlay(adminUrl, 1);
            logMessage("startTXLivePlay ret:" + ret);
            if (ret == 0) {
                setLoadingVisible(true);
                ViewUtil.setVisible(liveCoverView, false);
            } else {
                setLoadingVisible(false);
                ToastUtil.showShort(getActivity(), R.string.ccr_failure_to_play);
            }
        }
    }

    public void setLoadingVisible(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * The screen-share version of handleRemoteVideo. It draws the sub stream on destVideoView and
     * needs subVideoReady to hold true. Unlike the camera handlers, stopping here never switches
     * the role.
     */
    private void handleSubRemoteVideo(String clientId, boolean available) {
        logMessage("「处理屏幕分享」## handleSubRemoteView() clientId: " + clientId + " available: " + available);
        String lastClientId = destVideoView.getUserId();
        if (available && isSubShareShown && ConfigUtils.ConfigChecker.isEqual(clientId, lastClientId)) {
            // 如果没有改变就跳过
            logMessage("「已显示屏幕分享」");
            return;
        }
        // 停止上次显示的辅视频画面
        if (isSubShareShown && lastClientId != null) {
            isSubShareShown = false;
            roomManager.stopRemoteSubStreamView(destVideoView, lastClientId);
            remoteClientId = null;
        }
        if (!available) {
            return;
        }
        if (clientId == null || !Utility.getBooleanOrDefault(subVideoReady.get(clientId), false)) {
            logMessage("「屏幕分享视频画面未就绪」");
            return;
        }
        focusVideoView(destVideoView);
        roomManager.startRemoteSubStreamView(destVideoView, clientId);
        isSubShareShown = true;
        remoteClientId = clientId;
        logMessage("「开始显示屏幕分享」");
    }


    /**
     * Puts the "json" and "group_number" extras that parseArguments reads.
     */
    public static Intent createIntent(Context context, String data, String groupNumber) {
        return BaseFragment.createIntent(context, LiveViewFragment.class)
                .putExtra("json", data)
                .putExtra("na_back", true)
                .putExtra("group_number", groupNumber);
    }


    @Override
    public void onOtherUserExit(String fromClientId, VideoMeetingInfo.MemberInfo2 user) {
        logMessage("「用户退出房间」## onOtherUserExit: " + fromClientId);
        emitTimerTick();
    }


    @Override
    public void onUserVideoAvailable(String clientId, boolean available) {
        remoteVideoReady.put(clientId, available);
        if (canShowRemoteScreen()) {
            return;
        }
        if (isScreenSharing) {
            logMessage("「已有屏幕分享」");
            return;
        }
        if (isMqttOffline && messageHandler != null) {
            if (messageHandler.hasMessages(MAIN_VIDEO_APPEAR)) {
                messageHandler.removeMessages(MAIN_VIDEO_APPEAR);
            }
            messageHandler.sendEmptyMessageDelayed(MAIN_VIDEO_APPEAR, 500L);
            return;
        }
        if (available && clientId.equals(screenClientId)) {
            handleRemoteVideo(clientId, true);
        }
    }


    @Override
    public void onOtherUserEnter(String fromClientId, VideoMeetingInfo.MemberInfo2 user) {
        logMessage("「其他用户加入房间」## onOtherUserEnter: " + fromClientId);
        emitTimerTick();
    }


    @Override
    public void onReceiveReply(Reply reply) {
        logMessage("「接收评论-MQTT」## onReceiveReply: ");
        replyAdapter.addData(0, reply);
        if (portraitLayoutManager != null && portraitLayoutManager.findFirstVisibleItemPosition() == 0) {
            portraitLayoutManager.scrollToPosition(0);
        }
        if (!landCommentRecycler.canScrollVertically(1)) {
            if (landCommentLayoutManager != null) {
                landCommentLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        }
        updateReplyCount((replyCount == null ? 0 : replyCount.intValue()) + 1);
        showDanmaku(reply);
    }


    public void showDanmaku(Reply reply) {
        if (!isDanmakuEnabled) {
            return;
        }
        DanmakuEntity entity = new DanmakuEntity();
        entity.setType(1);
        entity.setContent(reply.getContent());
        entity.setUserName(reply.getUserName());
        entity.setUserId(String.valueOf(reply.getUserId()));
    }


    @Override
    public void onCommand(int event, VideoMeetingInfo.JoinNotice data, String fromClientId) {
        if (!isAdded()) {
            return;
        }
        isMqttOffline = false;
        String toClientId = data.toClientId;
        switch (event) {
            case 1:
                adminUrlHolder.setAdminUrl(data.adminUrl);
                handleRemoteLiveStatus(data, liveStatus);
                break;
            case 2: // 被踢出
                if (isSelfClient(toClientId)) {
                    showToastText(R.string.video_meeting_on_kick_out);
                    onPageExit();
                }
                break;
            case 3:
                if (isSelfClient(toClientId)) {
                    setSpeakingState(!data.mute.booleanValue());
                }
                break;
            case 7:
                handleRemoteLiveStatus(data, "3");
                break;
            case 10:
                liveSettings.allowReply = Utility.getBooleanOrDefault(data.allowReply, false);
                updateFeatureViews();
                break;
            // Sets up the initial room state. The speaker queues are replaced, and elapsed time
            // comes from startTime: a start 90,000 ms ago gives 90,000. Math.abs keeps the value
            // non-negative if startTime is ahead of the device clock. Settings are updated before
            // the notice is applied and the tabs are rebuilt.
            case 12:
                logMessage("观众端房间信息初始化成功 startTime:" + data.startTime + " liveRoomType: " + data.liveRoomType + " adminUrl: " + data.adminUrl);
                roomInfo.clearQueues();
                roomInfo.setPendingSpeakIds(data.speakClientIds);
                if (data.startTime > 0L) {
                    elapsedMillis = Math.abs(System.currentTimeMillis() - data.startTime);
                }
                isLandscapeRoom = TextUtils2.isBlank(data.liveRoomType);
                adminUrlHolder.setAdminUrl(data.adminUrl);
                liveSettings.update(data);
                handleRemoteLiveStatus(data, "3");
                updateFeatureViews();
                break;
            case 15:
                liveSettings.allowSpeak = Utility.getBooleanOrDefault(data.allowSpeak, false);
                updateFeatureViews();
                break;
            case 16:
                doReceiveSpeakActive(fromClientId, data);
                break;
            case 17:
                liveSettings.allowShare = Utility.getBooleanOrDefault(data.allowShare, false);
                ViewUtil.setVisible(shareImgView, liveSettings.allowShare);
                break;
            case 18:
                liveSettings.showUserList = Utility.getBooleanOrDefault(data.showUserList, false);
                updateFeatureViews();
                break;
            case 19:
                resetSpeakState(false);
                break;
            case 28:
                boolean isLandscape = TextUtils2.isBlank(data.liveRoomType);
                if (!ConfigUtils.ConfigChecker.isEqual(Boolean.valueOf(isLandscape), Boolean.valueOf(isLandscapeRoom))) {
                    logMessage("handle new room type");
                    isLandscapeRoom = isLandscape;
                    if (lastLiveInfo != null) {
                        handleRemoteLiveStatus(lastLiveInfo, liveStatus);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Makes only the given view visible. Passing null hides all four.
     */
    private void focusVideoView(@Nullable TXCloudVideoView focusedView) {
        if (videoViews == null || videoViews.isEmpty()) {
            return;
        }
        for (TXCloudVideoView item : videoViews) {
            if (focusedView == item) {
                ViewUtil.makeVisible(item);
            } else {
                ViewUtil.hide(item);
            }
        }
    }


    /**
     * true unmutes the local camera and false mutes it. handleSelfVideo calls it around the
     * preview.
     */
    protected void setLocalVideoEnabled(boolean enabled) {
        if (enabled) {
            roomManager.muteLocalVideo2(false);
        } else {
            roomManager.muteLocalVideo2(true);
        }
    }


    @Override
    public void onUserSubStreamAvailable(String clientId, boolean available) {
        subVideoReady.put(clientId, available);
        setScreenSharing(subVideoReady.containsValue(Boolean.valueOf(true)));
        if (canShowRemoteScreen()) {
            return;
        }
        if (isMqttOffline && messageHandler != null) {
            if (messageHandler.hasMessages(MAIN_VIDEO_APPEAR)) {
                messageHandler.removeMessages(MAIN_VIDEO_APPEAR);
            }
            messageHandler.sendEmptyMessageDelayed(MAIN_VIDEO_APPEAR, 500L);
            return;
        }
        if (available && clientId.equals(screenClientId)) {
            handleSubRemoteVideo(clientId, true);
        }
    }


    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        String desc = AppResources.getString2(R.string.live_net_quality_vbad);
        if (localQuality != null && (localQuality.userId == null || getLocalClientId().equals(localQuality.userId))) {
            int textColor = R.color.live_net_q1;
            int signal = R.drawable.ic_live_signal_3;
            switch (localQuality.quality) {
                case 0: // 未知
                case 6: // 断开
                    desc = AppResources.getString2(R.string.live_net_quality_down);
                    textColor = R.color.live_net_q3;
                    break;
                case 1:
                case 2:
                    desc = AppResources.getString2(R.string.live_net_quality_good);
                    signal = R.drawable.ic_live_signal_1;
                    break;
                case 3:
                    desc = AppResources.getString2(R.string.live_net_quality_poor);
                    signal = R.drawable.ic_live_signal_2;
                    textColor = R.color.live_net_q2;
                    break;
                case 4:
                    desc = AppResources.getString2(R.string.live_net_quality_bad);
                    textColor = R.color.live_net_q3;
                    break;
                case 5:
                    desc = AppResources.getString2(R.string.live_net_quality_vbad);
                    textColor = R.color.live_net_q3;
                    break;
                default:
                    break;
            }
            netSignalView.setText(desc);
            netSignalView.setTextColor(AppResources.getColor(textColor));
            netSignalImgView.setImageResource(signal);
        }
    }


    @Override
    public void onStatistics(TRTCStatistics statistics) {
        if (statistics.upLoss < 50) {
            int downLoss = statistics.downLoss;
        }
    }


    @Override
    public void onFirstVideoFrame(String path, int reason) {
        setCoverVisible(false);
    }


    @Override
    public void onRepliesLoaded(List replys, boolean hasMore, Integer count) {
        logMessage("「接收评论-接口历史」## onReceiveReplys: hasNext:" + hasMore);
        if (!isReplyLoaded) {
            isReplyLoaded = true;
            updateReplyCount(count == null ? 0 : count);
            replyAdapter.getData().clear();
        }
        replyAdapter.addData(replys);
        replyAdapter.loadMoreComplete();
        replyAdapter.setUpFetching(false);
        if (!hasMore) {
            replyAdapter.loadMoreEnd();
            replyAdapter.setEnableLoadMore(false);
            replyAdapter.setUpFetchEnable(false);
        }
        landCommentRecycler.post(new Runnable() {
            @Override
            public void run() {
                landCommentLayoutManager.scrollToPositionWithOffset(0, Integer.MIN_VALUE);
            }
        });
    }


    /**
     * The status comes from the notice, else from defStatus, else "3". With no presenter and a
     * status other than live, every surface stops and only the badge is updated. Otherwise every
     * surface stops, the previous client's audio state is released, and room audio is on only when
     * live in mixed-player mode. In mixed-player mode the pull stream plays when live. Otherwise a
     * desktop notice shows the sub stream, this client's own ID shows the local preview, and any
     * other ID shows the remote camera.
     */
    private void handleRemoteLiveStatus(VideoMeetingInfo.JoinNotice data, String defStatus) {
        lastLiveInfo = data;
        String status = lastLiveInfo.status != null ? lastLiveInfo.status : defStatus;
        if (status == null) {
            status = "3";
        }
        liveStatus = status;
        logMessage("「处理远端状态」## handleRemoteLiveStatus isDesktop："
                + data.isDesktop + "; screenClientId: " + data.screenClientId + "; status: " + liveStatus
                + " desc: " + getStatusDescription(status));
        boolean isDesktop = Utility.getBooleanOrDefault(data.isDesktop, false);
        String screenClientId = data.screenClientId;
        String previousClientId = remoteClientId;
        boolean isLiving = "1".equals(liveStatus);
        this.screenClientId = screenClientId;
        if (screenClientId == null && !isLiving) {
            setScreenSharing(false);
            stopAllRemoteViews();
            updateScreenShareState(previousClientId, false);
            updateLiveStatus(status);
            return;
        }
        stopAllRemoteViews();
        if (previousClientId != null) {
            updateScreenShareState(previousClientId, false);
        }
        setAudioEnabled(isLiving && canShowRemoteScreen());
        if (canShowRemoteScreen()) {
            setPlaybackEnabled(isLiving);
            updateLiveStatus(liveStatus);
            return;
        }
        if (isDesktop) {
            setScreenSharing(isLiving);
            handleSubRemoteVideo(screenClientId, isLiving);
            updateScreenShareState(screenClientId, isSpeaking);
        } else {
            setScreenSharing(false);
            if (isSelfClient(screenClientId)) {
                handleSelfVideo(screenClientId, isLiving);
            } else {
                handleRemoteVideo(screenClientId, isLiving);
            }
            updateScreenShareState(screenClientId, isSpeaking);
        }
        updateLiveStatus(liveStatus);
    }

    /**
     * Ignores this client's own messages and targets missing from the member list. mute false adds
     * the target to the stage map and list once; mute true removes it. When the target is this
     * client, speakState becomes 2 or 0 with matching buttons. In landscape rooms the last notice
     * is then replayed, because speaking changes mixed-player mode, and the speaking state
     * follows.
     */
    public void doReceiveSpeakActive(String fromClientId, VideoMeetingInfo.JoinNotice data) {
        logMessage("「接收申请发言动作」## doReceiveSpeakActive: fromClientId：" + fromClientId + " toClientId:" + data.toClientId);
        if (isSelfClient(fromClientId)) {
            return;
        }
        String toClientId = data.toClientId;
        if (toClientId == null) {
            return;
        }
        VideoMeetingInfo.MemberInfo2 currentMemberInfo2 = roomInfo.findMemberByClientId(toClientId);
        if (currentMemberInfo2 == null) {
            return;
        }
        LiveMemberManager info = roomManager.getMemberManager();
        Map<String, VideoMeetingInfo.MemberInfo2> speakingMap = info.getStageMemberMap();
        List<VideoMeetingInfo.MemberInfo2> speakingList = info.getStageMembers();
        if (!Utility.getBooleanOrDefault(data.mute, false)) {
            if (speakingMap.get(currentMemberInfo2.clientId) == null) {
                speakingMap.put(currentMemberInfo2.clientId, currentMemberInfo2);
                speakingList.add(currentMemberInfo2);
            }
            if (isSelfClient(data.toClientId)) {
                this.speakState = 2;
                this.speakActionView.setText(R.string.live_cancel_speak);
                this.speakActionView.setBackgroundResource(R.color.live_cancel_speak);
                this.speakImgView.setVisibility(View.GONE);
                this.speakExpandView.setVisibility(View.VISIBLE);
                this.speakExpandView.setImageResource(R.drawable.ic_live_speaking);
                if (!isAllowed() && lastLiveInfo != null) {
                    handleRemoteLiveStatus(lastLiveInfo, liveStatus);
                }
                setSpeakingState(true);
            }
        } else {
            VideoMeetingInfo.MemberInfo2 speakInfo = speakingMap.get(currentMemberInfo2.clientId);
            if (speakInfo != null) {
                speakingMap.remove(speakInfo.clientId);
                speakingList.remove(speakInfo);
            }
            if (isSelfClient(data.toClientId)) {
                this.speakState = 0;
                this.speakActionView.setText(R.string.live_req_speak);
                this.speakActionView.setBackgroundResource(R.color.bg_new_normal);
                this.speakImgView.setVisibility(View.VISIBLE);
                this.speakExpandView.setVisibility(View.GONE);
                if (!isAllowed() && lastLiveInfo != null) {
                    handleRemoteLiveStatus(lastLiveInfo, liveStatus);
                }
                setSpeakingState(false);
            }
        }
        speakAdapter.notifyDataSetChanged(); // 刷新列表
    }

    /**
     * The role follows the first argument unless the own preview is shown, which keeps the role it
     * set. true unmutes the room and starts the microphone; false stops the microphone and mutes
     * the room.
     */
    private void setRoomActive(boolean canShowRemoteScreen, boolean isInControl) {
        if (isInControl && !isSelfVideoShown) {
            setOrientationMode(canShowRemoteScreen);
        }
        if (canShowRemoteScreen) {
            setRoomPlaying(true);
            roomManager.startLocalAudio();
        } else {
            roomManager.stopLocalAudio();
            setRoomPlaying(false);
        }
    }


    /**
     * Does nothing until the player has been created.
     */
    public void setPlayerView(TXCloudVideoView playView) {
        if (livePlayer != null) {
            livePlayer.setPlayerView(playView);
        }
    }

    private void clearPlaceholder() {
    }


    @Override
    protected boolean hasTitleBar() {
        return false;
    }


    @Override
    protected int getRootLayoutId() {
        return R.layout.live_view_fragment;
    }


    @Override
    public void onMemberUpdated(VideoMeetingInfo.MemberInfo2 data) {
    }


    public void logMessage(String message) {
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }


    @Override
    public void onMembersUpdated() {
    }
}
