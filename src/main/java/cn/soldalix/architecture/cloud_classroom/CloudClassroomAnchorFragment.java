/*
 * Runs the live classroom page for both the anchor and the audience side: isAnchor is true only
 * when the object is a CcrAnchorFragment, and many hooks here are left empty for subclasses to
 * fill. onCreate reads the lesson from the arguments, onViewCreated finds the views and adds the
 * portrait tab fragments and the landscape sidebar, and onActivityCreated builds the TrtcLiveRoom,
 * asks for microphone and camera permission and joins the room once they are granted. Room
 * commands arrive in onCommand keyed by an integer cmd and leave through sendNotice as JSON built
 * from a JoinNotice. Redraws go through throttled RxJava subjects, and a Handler whose messages 1,
 * 2 and 3 restart the camera, deliver a delayed grid tap and hide the toolbar.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.ISafetyTips;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.adpter.ChatListAdapter;
import cn.soldalix.architecture.cloud_classroom.adpter.LandChatListAdapter;
import cn.soldalix.architecture.cloud_classroom.adpter.StageListAdapter;
import cn.soldalix.architecture.cloud_classroom.callback.ClassroomEventHandler;
import cn.soldalix.architecture.cloud_classroom.dialog.FeaturesDialog;
import cn.soldalix.architecture.cloud_classroom.dialog.UserListDialog;
import cn.soldalix.architecture.cloud_classroom.trtc.ClassroomLogger;
import cn.soldalix.architecture.live.MemberListDialogFragment;
import cn.soldalix.architecture.live.setting.LiveActionSettings;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live2.MeetingContext;
import cn.soldalix.groups.live2.TrtcLiveRoom;
import cn.soldalix.groups.live2.listener.LiveEventListener;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.trtc_live.util.LiveStatusCache;
import cn.soldalix.groups.trtc_live.view.VideoScaleLayout;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.PaintPanelView;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class implements the callback interfaces of its child fragments, dialogs, doodle view and
 * room manager, so every one of those parts reports back to this single object and reads room
 * state from it.
 */
@FragmentName("BaseCloudClassroomFragment")
public class CloudClassroomAnchorFragment extends BaseFragment implements ISafetyTips,
        ClassroomEventHandler.RoomStateProvider, ClassroomEventHandler.ToggleListener,
        ClassroomEventHandler.DoodleListener, MeetingContext,
        LiveEventListener<VideoMeetingInfo.JoinNotice>, BackPressListener, BaseQuickAdapter.UpFetchListener,
        BaseQuickAdapter.RequestLoadMoreListener, PortraitOnlineMemberGirdFragment.MemberGirdCallback,
        FeaturesDialog.FeaturesListener, ClassroomEventHandler.MemberListHost,
        ClassroomEventHandler, ClassroomEventHandler.ChatCallback,
        ClassroomEventHandler.StateProvider, ClassroomEventHandler.SettingsProvider,
        VcDoodleView.DrawListener {

    /**
     * The lesson text taken from the message content; it is handed to the sidebar through
     * setLiveInfo.
     */
    public String topic;
    protected ImageView stopLiveBtn;
    /**
     * Read from the "option" argument, or a new LiveActionSettings(true) when that is absent, then
     * updated from the parsed ActivityInfo; its allowSpeak flag gates the stage button and
     * isInteractive.
     */
    protected LiveActionSettings liveSettings;
    protected ImageView enterFullImg;
    /**
     * Created in onActivityCreated; isReady is false until both it and roomData are set, and most
     * room methods return early until then.
     */
    protected TrtcLiveRoom liveRoomManager;
    protected RelativeLayout videoActionContainer;
    protected VideoScaleLayout videoContainer;
    private Vibrator vibrator;
    protected LinearLayout onlineTabItem;
    protected TextView onlineTabText;
    /**
     * The member manager owned by liveRoomManager; it holds the stage member list and map, the
     * pinned members and the per-client video views.
     */
    protected LiveMemberManager roomData;
    protected NotifyNumberView onlineNotifyView;
    /**
     * Cache of screen share and pinned ("glory") state, filled from commands 1, 12 and 27.
     */
    protected LiveStatusCache shareState;
    protected LinearLayout interactiveTabItem;
    /**
     * Auxiliary item that updateVideoView(true) adds to the member manager while at least one
     * member is pinned; it keeps a weak reference to doodleBlock.
     */
    protected VideoMeetingInfo.RoleInfo roleEntry;
    protected TextView interactiveTabText;
    /**
     * Holds both the role and the live status: getRole and getLiveStatus return this same field,
     * and setLiveStatus writes it, so "1" means anchor role and live lesson at once.
     */
    protected String role;
    protected ImageView interactiveNumberView;
    protected TextView toolsTabText;
    protected FrameLayout portraitContentContainer;
    private UserListDialog memberListDialog;
    protected FrameLayout sidebarContainer;
    /**
     * Taken from getUiHandler after initHandler; its messages end up in handleUiMessage.
     */
    private Handler handler;
    private DetectKeyboardRelativeLayout keyboardLayout;
    protected TXCloudVideoView destVideoView;
    protected CcrDoodleViewBlock doodleBlock;
    protected TXCloudVideoView otherVideoView;
    /**
     * Holds the member grid fragment shown under the online tab; it receives the grid tap
     * listeners.
     */
    protected PortraitOnlineMemberGirdFragment chatFragment;
    protected ScaleFixedImageView coverImg;
    /**
     * Holds the chat fragment shown under the interactive tab; its adapter feeds load-more and
     * up-fetch back to this class.
     */
    protected PortraitChatFragment onlineListFragment;
    protected ProgressBar videoLoading;
    protected CcrToolsFragment toolsFragment;
    protected View titleGradient;
    private AlertDialogExt quitDialog;
    protected ImageView backImg;
    private FeaturesDialog featuresDialog;
    protected TextView titleView;
    /**
     * The sidebar fragment used in landscape; most calls on it check isAdded first because it is
     * added by an asynchronous commit.
     */
    protected SidebarFragment landscapeFragment;
    protected TextView connStageMicText;
    /**
     * Fed by refreshUi with a running counter; throttleLast(600 ms) turns a burst of refresh
     * requests into one redraw of the member lists, stage list and features dialog.
     */
    protected io.reactivex.subjects.PublishSubject<Long> stageUpdateSubject;
    protected ImageView moreImg;
    /**
     * Incremented on every refreshUi; the subscriber logs the difference from the delivered value,
     * which is how many requests the throttle folded into the last one.
     */
    private long stageUiCounter;
    protected LinearLayout liveTitleArea;
    /**
     * Carries pinned-list changes from command 27, throttled to the last one per 600 ms.
     */
    protected io.reactivex.subjects.PublishSubject<Pair<String, VideoMeetingInfo.JoinNotice>> userUpdateSubject;
    protected View actionGradient;
    /**
     * Carries member enter and exit events, throttled to one member list refresh per 500 ms.
     */
    protected io.reactivex.subjects.PublishSubject<Long> userListRefreshSubject;
    protected TextView liveStatusText;
    /** Shown while the lesson is live. */
    protected View liveStatusView;
    /** The paused or closed notice over the video. */
    protected TextView statusHintText;
    /** The status line of the landscape layout. */
    protected TextView landscapeStatusView;
    /**
     * Time of the last question attempt; it is updated even when the attempt is refused, so
     * repeated attempts keep pushing the one-minute window forward.
     */
    private long lastAskTime;
    private AlertDialogExt confirmDialog;
    /**
     * True while destVideoView is rendering a remote sub-stream; onScreenVisibilityChanged uses it
     * to skip rebinding the same client.
     */
    protected boolean mainVideoActive;
    /**
     * destVideoView and otherVideoView, filled in onViewCreated; setVideoVisible shows one of them
     * and hides the other.
     */
    protected List<TXCloudVideoView> videoViews;
    protected String extraInfo;
    /**
     * The pen size last picked by the user, restored when leaving eraser mode or clearing; null
     * until a size is chosen, in which case the pen keeps its size.
     */
    private PaintPanelView.Size paintSize;
    protected GroupMessage message;
    /**
     * The client whose screen is available, set and cleared by onScreenChanged.
     */
    protected String sharingClientId;
    /** The client whose screen the last share notice named, kept while the lesson is not live. */
    protected String screenClientId;
    protected ActivityInfo activityInfo;
    protected TXLivePlayer livePlayer;
    protected String groupNumber;
    protected boolean extraFlag;
    protected String title;
    protected String msgId;
    protected String fromUserId;
    protected TextView liveTimeText;
    protected String cover;
    protected ImageView startOrPauseLiveBtn;
    /**
     * getPageName() is called while the object is still being constructed, before any subclass
     * field initialisers have run, so an override must not depend on its own fields; the value
     * tags every log line.
     */
    public final String pageName = getPageName();
    /**
     * Numbers log lines so their order can be read back; addAndGet keeps the count correct across
     * threads.
     */
    protected final AtomicInteger traceCounter = new AtomicInteger();
    /**
     * The TRTC role last applied; setStageMicEnabled compares against it to skip redundant
     * switches, and getRoomMode overwrites it from isAnchor each time it is called.
     */
    private int roomMode = TRTCCloudDef.TRTCRoleAudience;
    /**
     * Per-client video availability from onUserVideoAvailable; refreshRoster replays it onto the
     * stage members. A ConcurrentHashMap rejects null keys, so a null client id would throw here.
     */
    private Map<String, Boolean> availableMap = new ConcurrentHashMap<>();
    /**
     * Room live state; the value 2 means stage mode for isStageMode and isRealtimeLive.
     */
    protected int liveState = 0;
    /**
     * true while the page is shown in portrait orientation
     */
    private boolean portrait = true;
    /**
     * Number of replies received live in this session, passed to the unread badges.
     */
    protected int messageCount;
    /**
     * True until the first onRepliesLoaded, which clears any data already in the chat lists before
     * adding the first page.
     */
    protected boolean firstLoad;
    /**
     * Set for doubleClickDelay after a grid double tap so the pending single tap and further taps
     * are dropped.
     */
    protected boolean itemClickBlocked;
    private long doubleClickDelay;
    /**
     * True while a sidebar touch is being handled; the toolbar hide message does nothing while it
     * is set.
     */
    protected boolean touchActive;
    /**
     * The title and action overlays toggled together by setToolbarVisible; filled in
     * setupTopVideoArea.
     */
    private List<View> hideableViews;
    /**
     * When set, onShareStart names its client as the sharing client instead of the local one.
     */
    protected VideoMeetingInfo.MemberInfo2 hostMember;
    /**
     * Per-client sub-stream availability; onScreenVisibilityChanged does not start a screen view
     * until its entry is true.
     */
    protected Map<String, Boolean> subStreamReadyMap;
    /**
     * Both network flags start false, so sendChatMessage refuses to send until the first network
     * quality report from quality 1 to 5 sets networkUp.
     */
    private boolean networkDown;
    private boolean networkUp;
    private BaseQuickAdapter.OnItemClickListener itemClickListener;
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener;
    private BaseQuickAdapter.OnItemLongClickListener itemLongClickListener;
    protected TextView.OnEditorActionListener editorActionListener;
    /**
     * Whether the toolbar overlays are shown, written only by setToolbarVisible; a tap toggles it
     * through isMessageAllowed.
     */
    private boolean messageAllowed;
    protected String groupId;
    /** Own stage state: 0 off the stage, 1 asked to go on it, 2 on the stage. */
    protected int stageState;
    /** The client whose stage request waits until the room is entered. */
    protected String pendingUserId;
    protected boolean playing;
    /** The member whose video the anchor has picked out on the stage. */
    protected VideoMeetingInfo.MemberInfo2 highlightedMember;

    /**
     * Builds the grid, child-button, long-press and editor listeners here so the same instances
     * can be shared with the portrait grid, the chat fragments and the sidebar adapters.
     */
    public CloudClassroomAnchorFragment() {
        new HashMap<>();
        messageCount = 0;
        firstLoad = true;
        itemClickBlocked = false;
        doubleClickDelay = 500L;
        touchActive = false;
        hideableViews = new ArrayList<>();
        hostMember = null;
        subStreamReadyMap = new ConcurrentHashMap<>();
        networkDown = false;
        networkUp = false;
        // Grid tap handling: closes open input panels, brings the toolbar back, and then either
        // separates single from double taps (anchor in live anchor role) or opens the features
        // dialog directly.
        itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Any open keyboard or panel is closed first so the dialog or pin change is not
                // drawn under it.
                if (landscapeFragment != null && landscapeFragment.isAdded()) {
                    landscapeFragment.hideKeyboardAndPanel();
                    landscapeFragment.onStageReset();
                }
                if (onlineListFragment != null && onlineListFragment.isAdded()) {
                    onlineListFragment.hideInputPanel();
                }

                // A tap while the toolbar is hidden shows it again and restarts its 8 second hide
                // timer.
                if (!isMessageAllowed()) {
                    setToolbarVisible(true);
                }

                // Items are cast to MemberInfo2; an empty list or a null item ends the tap without
                // action.
                List data = adapter.getData();
                VideoMeetingInfo.MemberInfo2 userInfo = null;
                if (data != null && !data.isEmpty()) {
                    userInfo = (VideoMeetingInfo.MemberInfo2) data.get(position);
                }
                if (userInfo == null) {
                    return;
                }

                // Only the live anchor in anchor role gets double tap pinning; others get one
                // features dialog per tap.
                if (isAnchor() && !isPlaybackMode() && isAnchorRole()) {
                    if (itemClickBlocked) {
                        return;
                    }

                    // a second tap within 350 ms counts as a double click
                    if (ClickUtils.isRepeatClick(view, 350)) {
                        // A double tap cancels the single tap still waiting as message 2, so the
                        // features dialog does not open as well, then toggles the member's pin.
                        itemClickBlocked = true;
                        if (handler != null) {
                            handler.removeMessages(2);
                        }
                        handleGridDoubleClick(userInfo);
                        if (handler != null) {
                            // Taps are unblocked after doubleClickDelay (500 ms); without a
                            // handler nothing could unblock them later, so they are unblocked at
                            // once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    itemClickBlocked = false;
                                }
                            }, doubleClickDelay);
                        } else {
                            itemClickBlocked = false;
                        }
                        return;
                    }

                    // A member asking to go on stage gets no single tap action; their request is
                    // handled through the agree and refuse buttons.
                    if (userInfo.isApplyingStage()) {
                        return;
                    }

                    // single click is handled later unless a double click follows
                    if (handler != null) {
                        // The single tap is delayed 380 ms, longer than the 350 ms double tap
                        // window: a first tap at 0 ms queues message 2 for 380 ms, and a second
                        // tap at 200 ms counts as a repeat and removes it before it fires.
                        handler.removeMessages(2);
                        Message msg = handler.obtainMessage(2);
                        msg.obj = userInfo;
                        handler.sendMessageDelayed(msg, 380L);
                    }
                    return;
                }

                // Outside the anchor path, taps within 500 ms of the last one on the same view are
                // ignored.
                if (ClickUtils.isRepeatClick(view, 500)) {
                    return;
                }

                if (userInfo.isBoardItem()) {
                    return;
                }

                // isSelf compares the tapped member's user id with the logged in user's id.
                showFeaturesDialog(userInfo,
                        ConfigUtils.ConfigChecker.isSameUser(UserInfo.getInstance().getUserId(), userInfo.userId),
                        isAnchor());
            }
        };
        // Handles the agree and refuse stage buttons of both the portrait and the landscape item
        // layouts.
        itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (ClickUtils.isRepeatClick(view, 500)) {
                    return;
                }

                // Nothing is sent while the message channel is down; isMqttDisconnected also shows
                // the timeout toast.
                if (isMqttDisconnected()) {
                    return;
                }

                List data = adapter.getData();
                if (data != null && !data.isEmpty()) {
                    VideoMeetingInfo.MemberInfo2 userInfo = (VideoMeetingInfo.MemberInfo2) data.get(position);
                    int id = view.getId();
                    if (id != R.id.agree_stage_img && id != R.id.land_agree_stage_img) {
                        if (id == R.id.refuse_stage_img || id == R.id.land_refuse_stage_img) {
                            onRefuseStage(userInfo);
                        }
                    } else {
                        onAgreeStage(userInfo);
                    }
                }
            }
        };
        // Consumes every long press without action, so no other long press handling runs on these
        // items.
        itemLongClickListener = new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return true;
            }
        };
        // Sends on the IME send action; returning true for every action keeps the editor from
        // running its default action.
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendChatMessage((EditText) v);
                }
                return true;
            }
        };
        // The toolbar starts shown; onActivityCreated schedules its first hide 8 seconds later.
        messageAllowed = true;
    }

    /**
     * The reference is cleared only when the dialog was added and is dismissed; otherwise it is
     * kept.
     */
    private void dismissMemberDialog() {
        if (memberListDialog != null && memberListDialog.isAdded()) {
            memberListDialog.dismiss();
            memberListDialog = null;
        }
    }

    /**
     * In landscape the back button returns to portrait instead of asking to quit.
     */
    private void onBackClick() {
        if (!portrait) {
            toggleFullScreen();
        } else {
            showQuitDialog();
        }
    }

    /**
     * Reads the "option", "json" and "group_number" arguments; without arguments every lesson
     * field stays null.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        liveSettings = (LiveActionSettings) args.getSerializable("option");
        if (liveSettings == null) {
            liveSettings = new LiveActionSettings(true);
        }

        // The lesson fields below are filled only when the message parses and carries non-empty
        // JSON; cover, topic and title also need the ActivityInfo to parse.
        message = GroupMessage.fromJson(args.getString("json"));
        groupNumber = args.getString("group_number");
        if (message != null && StringUtils.isNotEmpty(message.getMsgJson())) {
            activityInfo = ActivityInfo.parse(message.getMsgJson());
            if (activityInfo != null) {
                cover = activityInfo.cover;
                topic = message.getContent();
                if (topic != null) {
                    int lineCount = topic.split("\n").length;
                }
                title = activityInfo.getTitle();
                // The settings from the arguments are overridden by the lesson's own values.
                liveSettings.update(activityInfo);
            }
            msgId = message.getMsgId();
            groupId = message.getGroupId();
            message.getType();
            Utility.getRemoteId(getActivity(), getCurrentUserId(), groupNumber);
            fromUserId = message.getFromUserId();
        }
    }

    /**
     * Adds the member grid, the chat and the tools fragments to one container; the tab clicks in
     * onClick show one panel and hide the other two.
     */
    private void setupChildFragments() {
        chatFragment = PortraitOnlineMemberGirdFragment.newInstance();
        chatFragment.meetingContext = this;
        chatFragment.itemClickListener = itemClickListener;
        chatFragment.itemChildClickListener = itemChildClickListener;
        chatFragment.isEditable = isAnchor();
        chatFragment.toggleListener = this;
        chatFragment.stateProvider = this;
        chatFragment.featuresListener = this;
        getChildFragmentManager().beginTransaction().add(portraitContentContainer.getId(), chatFragment).commit();

        onlineListFragment = PortraitChatFragment.newInstance(msgId);
        onlineListFragment.editorActionListener = editorActionListener;
        onlineListFragment.groupNumber = groupNumber;
        onlineListFragment.hideAnchorOptions = isAnchor();
        getChildFragmentManager().beginTransaction().add(portraitContentContainer.getId(), onlineListFragment).commit();

        // commit() runs asynchronously, so the chat panel and its adapter are reached on a later
        // frame; the chat panel is hidden so the grid is the first tab shown.
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                onlineListFragment.hidePanel();
                BaseQuickAdapter adapter = onlineListFragment.getChatAdapter();
                if (adapter != null) {
                    // The chat list pages through this class: load-more calls onLoadMoreRequested
                    // and up-fetch calls onUpFetch, and loading is disabled when the first page
                    // does not fill the list.
                    adapter.setOnLoadMoreListener(CloudClassroomAnchorFragment.this,
                            onlineListFragment.getRecyclerView());
                    adapter.disableLoadMoreIfNotFullPage();
                    adapter.setUpFetchListener(CloudClassroomAnchorFragment.this);
                }
            }
        });

        toolsFragment = CcrToolsFragment.newInstance();
        toolsFragment.toolsListener = this;
        toolsFragment.roleInfo = this;
        getChildFragmentManager().beginTransaction().add(portraitContentContainer.getId(), toolsFragment).commit();

        // The tools panel is hidden on a later frame for the same reason as the chat panel.
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                toolsFragment.hidePanel();
            }
        });
    }

    /**
     * throttleLast emits only the latest value per window: ten refreshUi calls within 600 ms
     * produce one redraw carrying the tenth counter. addDisposable ties each subscription to the
     * fragment's lifetime.
     */
    private void setupUpdateSubjects() {
        stageUpdateSubject = io.reactivex.subjects.PublishSubject.create();
        addDisposable(stageUpdateSubject.throttleLast(600L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long offset) {
                        log("「上麦列表相关UI」##  updateStageListUi: mUpdateStageListUiCount: "
                                + stageUiCounter + " jumOffset: " + (stageUiCounter - offset.longValue()));
                        // Emissions can arrive after the fragment has been detached, when views
                        // and child fragments are gone.
                        if (!isAdded()) {
                            return;
                        }

                        refreshMemberLists();
                        refreshStageList();
                        refreshFeaturesDialog();
                    }
                }));

        userUpdateSubject = io.reactivex.subjects.PublishSubject.create();
        addDisposable(userUpdateSubject.throttleLast(600L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Pair<String, VideoMeetingInfo.JoinNotice>>() {
                    @Override
                    public void accept(Pair<String, VideoMeetingInfo.JoinNotice> pair) {
                        if (!isAdded()) {
                            return;
                        }
                        // The pair holds the sender's client id and the notice, whose toClientId
                        // is passed as the destination.
                        onGloryUpdated(pair.first, pair.second.toClientId, pair.second);
                    }
                }));

        userListRefreshSubject = io.reactivex.subjects.PublishSubject.create();
        addDisposable(userListRefreshSubject.throttleLast(500L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long offset) {
                        if (!isAdded()) {
                            return;
                        }
                        refreshMemberLists();
                    }
                }));
    }

    /**
     * Keeps the screen on for the lesson, starts with the keyboard hidden and lets the window
     * resize around it; called before super.onActivityCreated.
     */
    private void setupWindowFlags() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Flips orientation and records it in portrait before applyOrientationLayout reads it;
     * landscape also turns on full screen and portrait clears it.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void toggleFullScreen() {
        if (!UIAction.isLandscapeOrientation(getActivity())) {
            UIAction.setLandscapeOrientation(getActivity());
            portrait = false;
            applyOrientationLayout();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            portrait = true;
            applyOrientationLayout();
        }

        // The sidebar switch is posted by these methods so it runs after the orientation layout
        // has been applied.
        if (portrait) {
            onPortraitMode();
        } else {
            onLandscapeMode();
        }
    }

    /**
     * Both flags are kept as opposites: a good report clears networkDown so the next loss toasts
     * again.
     */
    protected void updateNetworkState(boolean ok) {
        this.networkUp = ok;
        if (ok) {
            networkDown = false;
        } else {
            networkDown = true;
        }
    }

    /**
     * Always allowed, so refreshStageList always passes the pinned members rather than an empty
     * list.
     */
    @Override
    public synchronized boolean isAllowed() {
        return true;
    }

    public boolean isPortrait() {
        return portrait;
    }

    @Override
    public String getRole() {
        return role;
    }

    /**
     * Creates the player on first use, configures it, binds it to otherVideoView and calls
     * onAttachView; later calls return the same player until stopLivePlayer releases it.
     */
    public TXLivePlayer getLivePlayer() {
        if (livePlayer == null) {
            livePlayer = new TXLivePlayer(getActivity());
            livePlayer.setPlayListener(new ITXLivePlayListener() {
                @Override
                public void onPlayEvent(int code, Bundle bundle) {
                    log("TXLivePlayer onPlayEvent: " + code);
                    // -2301 shows the loading spinner, a timeout toast and the onPlayerTimeout
                    // hook; 2003 hides the spinner and calls onLivePrepared; the listed other
                    // negative codes show the spinner with an error toast; all other codes are
                    // only logged.
                    if (code == -2301) {
                        setLoadingVisible(true);
                        ToastUtil.showShort(getActivity(), R.string.ccr_live_player_timeout);
                        onPlayerTimeout();
                    } else if (code == 2003) {
                        setLoadingVisible(false);
                        onLivePrepared();
                    } else if (code != 2007
                            && (code == -2303 || code == -2306 || code == -2302 || code == -2304
                            || code == -2305 || code == -2307)) {
                        setLoadingVisible(true);
                        ToastUtil.showShort(getActivity(), R.string.ccr_live_player_err);
                    }
                }

                @Override
                public void onNetStatus(Bundle bundle) {
                }
            });

            // Automatic cache adjustment is off and its minimum and maximum are both set to 5.
            TXLivePlayConfig config = new TXLivePlayConfig();
            config.setAutoAdjustCacheTime(false);
            config.setMinAutoAdjustCacheTime(5f);
            config.setMaxAutoAdjustCacheTime(5f);
            livePlayer.setConfig(config);
            bindPlayerView(otherVideoView);
            onAttachView();
        }

        return livePlayer;
    }

    @Override
    public boolean isAnchor() {
        return this instanceof CcrAnchorFragment;
    }

    /**
     * Reports a down message channel and shows the timeout toast as a side effect.
     */
    public boolean isMqttDisconnected() {
        return checkMqttDisconnected(true);
    }

    /**
     * Posted so the sidebar sees the new orientation after layout; it is skipped when the sidebar
     * is not added.
     */
    public void onLandscapeMode() {
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (landscapeFragment != null && landscapeFragment.isAdded()) {
                    landscapeFragment.applySidebarMode(false);
                }
            }
        });
    }

    public void onPortraitMode() {
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (landscapeFragment != null && landscapeFragment.isAdded()) {
                    landscapeFragment.applySidebarMode(true);
                }
            }
        });
    }

    /**
     * Does nothing unless the player exists and is playing; the player view is hidden with the
     * spinner.
     */
    public void pausePlayer() {
        if (livePlayer != null && livePlayer.isPlaying()) {
            livePlayer.pause();
            ViewUtil.setGone(otherVideoView);
            setLoadingVisible(false);
            log("pauseTXLivePlayer");
        }
    }

    /**
     * Every outgoing notice carries its command number and the lesson's msgId.
     */
    public VideoMeetingInfo.JoinNotice newClientInfo(int cmd) {
        return new VideoMeetingInfo.JoinNotice(cmd, msgId);
    }

    /**
     * Drops a pending camera restart (handler message 1).
     */
    protected void cancelCameraRefresh() {
        if (handler != null && handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    /** Keeps the toolbar up: drops the pending hide that setToolbarVisible(true) scheduled. */
    protected void cancelHideMessage() {
        if (handler != null && handler.hasMessages(3)) {
            handler.removeMessages(3);
        }
    }

    protected void refreshFeaturesDialog() {
        if (featuresDialog != null) {
            featuresDialog.refresh();
        }
    }

    public void showInteractiveTab() {
        ViewUtil.setVisibleOrGone(interactiveTabItem, true);
        if (landscapeFragment != null) {
            landscapeFragment.setChatEnabled(true);
        }
    }

    /**
     * The dialog is built once and reused; confirming calls exitRoom, cancelling only dismisses
     * it.
     */
    public void showQuitDialog() {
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

        if (!quitDialog.isShowing()) {
            quitDialog.show();
        }
    }

    /** Shows a member's changed state: its tile is redrawn and the stage lists refreshed. */
    protected void refreshUserView(String clientId) {
        VideoMeetingInfo.MemberInfo2 userInfo = roomData.getStageMemberMap().get(clientId);
        if (userInfo != null) {
            userInfo.refresh();
        }
        refreshUi();
    }

    protected void hideOnlineNotify() {
        ViewUtil.hideView(onlineNotifyView);
    }

    protected void hideToolbarItems() {
        ViewUtil.hideAll(new View[]{startOrPauseLiveBtn, stopLiveBtn});
    }

    /**
     * Refreshes the dialog's data before showing it, so it opens with the current members.
     */
    protected void showMemberDialog() {
        if (getFragmentManager() == null) {
            return;
        }

        dismissMemberDialog();
        android.support.v4.app.Fragment fragment = getFragmentManager().findFragmentByTag("UserListDialogFragment");
        if (fragment == null) {
            memberListDialog = UserListDialog.newInstance();
        } else {
            memberListDialog = (UserListDialog) fragment;
        }

        refreshMemberLists();
        memberListDialog.show(getFragmentManager(), "MemberListDialogFragment");
    }

    public void showToolsTab() {
        ViewUtil.show(toolsTabText);
    }

    /**
     * Ends the load-more spinner and the up-fetch state on both chat lists, so the user can retry.
     */
    @Override
    public void onReplyLoadFailed() {
        if (onlineListFragment != null && onlineListFragment.isAdded()) {
            onlineListFragment.getRecyclerView();
            BaseQuickAdapter adapter = onlineListFragment.getChatAdapter();
            if (adapter != null) {
                adapter.loadMoreFail();
                adapter.setUpFetching(false);
            }
        }

        if (landscapeFragment != null && landscapeFragment.isAdded()) {
            BaseQuickAdapter adapter = landscapeFragment.getChatAdapter();
            landscapeFragment.getChatListRv();
            if (adapter != null) {
                adapter.loadMoreFail();
                adapter.setUpFetching(false);
            }
        }
    }

    /**
     * Stops the remote sub-stream only when a client is bound to destVideoView, then hides both
     * video views, pauses the player and switches the board off.
     */
    protected void stopScreenShareView() {
        if (destVideoView.getUserId() != null) {
            mainVideoActive = false;
            liveRoomManager.stopRemoteSubStreamView(destVideoView, destVideoView.getUserId());
        }
        setVideoVisible(destVideoView, false);
        pausePlayer();
        doodleBlock.setDoodleVisible(false);
        doodleBlock.setInteractive(false);
    }

    /**
     * Destroys the whole TrtcLiveRoom, not only the board; called from onDestroyView.
     */
    protected void stopDoodleSession() {
        if (liveRoomManager != null) {
            liveRoomManager.destroy();
        }
    }

    /**
     * Replays the cached video availability onto the stage members; a null value counts as
     * unavailable.
     */
    public void refreshRoster() {
        for (Map.Entry<String, Boolean> entry : availableMap.entrySet()) {
            setUserAvailable(entry.getKey(), entry.getValue() == null ? false : entry.getValue().booleanValue());
        }
    }

    @Override
    public LiveActionSettings getHdConfig() {
        return liveSettings;
    }

    /**
     * Both dialogs get a copy of the member list together with its size and the online count from
     * the member manager.
     */
    public void refreshMemberLists() {
        List<VideoMeetingInfo.MemberInfo2> allMembers = roomData.getAllMembers();
        int onlineCount = roomData.getOnlineCount();
        int size = allMembers.size();
        ArrayList display = new ArrayList<>(roomData.getAllMembers());
        if (memberListDialog != null) {
            memberListDialog.updateMembers(display, size, onlineCount);
        }

        if (landscapeFragment != null && landscapeFragment.isAdded()) {
            MemberListDialogFragment fragment = landscapeFragment.getMemberDialog();
            if (fragment != null) {
                fragment.updateMembers(display, size, onlineCount);
            }
        }
    }

    @Override
    public void onUserListUpdate() {
        log("「用户列表更新」## onUserListUpdate: ");
    }

    /**
     * Does nothing before setupUpdateSubjects has created the subject.
     */
    public void scheduleUserListRefresh() {
        if (userListRefreshSubject != null) {
            userListRefreshSubject.onNext(System.currentTimeMillis());
        }
    }

    /**
     * Always consumes back: an open chat input or sidebar panel is closed first, and only then is
     * the quit dialog shown.
     */
    @Override
    public boolean onBackPressed() {
        if (onlineListFragment != null && onlineListFragment.hideInputPanel()) {
            return true;
        }

        if (landscapeFragment != null && landscapeFragment.hideKeyboardAndPanel()) {
            return true;
        }

        showQuitDialog();
        return true;
    }

    /**
     * Portrait gives the video area a fixed 210 dp height and measure mode 0; landscape uses -1
     * (match parent) and mode 1. The stage button shows only in portrait, for a non-anchor in role
     * "1" whose settings allow speaking.
     */
    protected void applyOrientationLayout() {
        ViewGroup.LayoutParams videoLayoutParams = videoContainer.getLayoutParams();
        videoLayoutParams.height = portrait ? (int) getResources().getDimension(R.dimen.dp_210) : -1;
        videoContainer.setMeasureMode(!portrait ? 1 : 0);
        videoContainer.setLayoutParams(videoLayoutParams);

        ViewUtil.setVisibleOrGone(actionGradient, portrait);
        ViewUtil.setVisibleOrGone(videoActionContainer, portrait);
        ViewUtil.setVisibleOrGone(connStageMicText,
                portrait && !isAnchor() && isAnchorRole() && liveSettings.allowSpeak);
        ViewUtil.setVisibleOrGone(moreImg, portrait);

        if (landscapeFragment != null && landscapeFragment.isAdded()) {
            landscapeFragment.applySidebarMode(portrait);
        }
    }

    @Override
    public boolean canOperate() {
        return !isMqttDisconnected();
    }

    /**
     * Retunes video quality for the orientation, relabels the online tab with the stage count,
     * then pushes pinned members to the sidebar and, in portrait, reloads the grid.
     */
    protected void refreshStageList() {
        if (!isReady()) {
            return;
        }

        liveRoomManager.adjustVideoQuality(isPortrait());

        // An audience member outside stage mode does not count themselves: three stage members
        // including self with liveState 1 give a label of 2, and zero members show the plain tab
        // text.
        int totalUsers = roomData.getStageMembers().size();
        if (!isAnchor() && !isStageMode() && totalUsers > 1
                && roomData.getStageMemberMap().get(getSelfClientId()) != null) {
            totalUsers--;
        }

        onlineTabText.setText(totalUsers == 0 ? AppResources.getString(R.string.ccr_tab_1)
                : AppResources.formatString(R.string.ccr_tab_online, new Object[]{Integer.valueOf(totalUsers)}));
        if (!isPortrait()) {
            if (landscapeFragment != null && landscapeFragment.isAdded()) {
                landscapeFragment.setOnlineUsers(isAllowed() ? roomData.getPinnedMembers() : new ArrayList(0));
                landscapeFragment.refreshSmallScreen();
            }
        } else {
            if (landscapeFragment != null && landscapeFragment.isAdded()) {
                landscapeFragment.setOnlineUsers(isAllowed() ? roomData.getPinnedMembers() : new ArrayList(0));
            }
            if (chatFragment != null && chatFragment.isAdded()) {
                chatFragment.loadMembersDelayed();
            }
        }
    }

    /**
     * The cover keeps a 16:9 shape; the title and action overlays are registered here so
     * setToolbarVisible can toggle them.
     */
    protected void setupTopVideoArea() {
        titleView.setText(title);

        coverImg.setMode(1);
        coverImg.setWidthScale(16f);
        coverImg.setHeightScale(9f);
        hideableViews.add(titleGradient);
        hideableViews.add(actionGradient);
        hideableViews.add(liveTitleArea);
        hideableViews.add(videoActionContainer);

        ImageLoaderUtils.displayImage(coverImg, cover);
    }

    /**
     * A message channel timeout ends the page after a long toast.
     */
    @Override
    public void onMqttTimeout() {
        ToastUtil.showLong(getAppContext(), AppResources.getString(R.string.ccr_live_mqtt_timeout));
        finishPage();
    }

    /**
     * The vibrator service is looked up once and then reused for every 50 ms pulse.
     */
    protected void vibrateOnce() {
        if (vibrator == null) {
            vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(50L);
    }

    @Override
    public void onMicDisabled() {
        sendAllowMic(false, getSelfClientId());
    }

    /**
     * The player is stopped and released on the view's thread in a posted task, so livePlayer
     * stays non-null until that task runs.
     */
    public void stopLivePlayer() {
        if (livePlayer != null) {
            otherVideoView.post(new Runnable() {
                @Override
                public void run() {
                    livePlayer.stopPlay(true);
                    otherVideoView.onDestroy();
                    livePlayer = null;
                    onReleaseView();
                }
            });
        }
    }

    /**
     * Drops the reference as well, so the next showQuitDialog builds a new dialog for the current
     * activity.
     */
    public void dismissQuitDialog() {
        if (quitDialog != null) {
            if (quitDialog.isShowing()) {
                quitDialog.dismiss();
            }
            quitDialog = null;
        }
    }

    protected void dismissFeaturesDialog() {
        if (featuresDialog != null && featuresDialog.isAdded()) {
            featuresDialog.dismiss();
            featuresDialog = null;
        }
    }

    @Override
    public void onExitRoom() {
        log("[onExitRoom]");
        finishPage();
    }

    /**
     * Announces the local user's leave state: mic off, camera off and off stage, each only if it
     * is on or requested, all addressed to the local client; nothing is sent when the local user
     * is not on the stage list.
     */
    protected void exitRoom() {
        log("「页面退出处理」");
        showLoadingRes(R.string.loading_data, false);
        VideoMeetingInfo.MemberInfo2 userInfo = getSelfMember();
        if (userInfo != null) {
            if (userInfo.isMicOn()) {
                sendSpeakCommand(false, isConfirmRequired(), getSelfClientId());
            }
            if (userInfo.isCameraOn()) {
                sendCameraCommand(false, isConfirmRequired(), getSelfClientId());
            }
            if (userInfo.isOnStage() || userInfo.isApplyingStage()) {
                sendStageCommand(false, isConfirmRequired(), getSelfClientId());
            }
        }
    }

    public Boolean isReplyEnabled() {
        return true;
    }

    @Override
    public void onCameraDisabled() {
        sendAllowCamera(false, getSelfClientId());
    }

    public Boolean isSpeakEnabled() {
        return true;
    }

    public Map<String, Boolean> getAvailableMap() {
        return availableMap;
    }

    /**
     * The local client id comes from VideoMeetingManager, not from this fragment's arguments.
     */
    public String getSelfClientId() {
        return VideoMeetingManager.buildTrtcUserId();
    }

    /**
     * Command 1: stores the sharing client, admin URL, desktop type and background colour for
     * later share handling.
     */
    protected void onScreenShare(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
        shareState.setScreenClientId(info.screenClientId);
        shareState.setAdminUrl(info.adminUrl);
        shareState.setDesktopType(info.desktopType);
        shareState.setBackgroundColor(info.backgroundColor);
    }

    /**
     * Returns null before the room exists or when the local user is not on stage; the returned
     * member is flagged as self for its tile.
     */
    public VideoMeetingInfo.MemberInfo2 getSelfMember() {
        if (!isReady()) {
            return null;
        }

        VideoMeetingInfo.MemberInfo2 userInfo = roomData.getStageMemberMap().get(getSelfClientId());
        if (userInfo != null) {
            userInfo.mMateUiStatus.self = true;
        }
        return userInfo;
    }

    /**
     * Enabling adds roleEntry once; disabling clears every auxiliary item, not only roleEntry.
     */
    public void updateVideoView(boolean enabled) {
        if (!isReady()) {
            return;
        }

        List<VideoMeetingInfo.AuxiliaryMember> items = roomData.getAuxiliaryItems();
        if (enabled) {
            if (!items.contains(roleEntry)) {
                items.add(roleEntry);
            }
        } else {
            items.clear();
        }
    }

    /**
     * Recomputes the role from isAnchor on each call, which also resets any role set through
     * setStageMicEnabled.
     */
    public int getRoomMode() {
        roomMode = isAnchor() ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience;
        return roomMode;
    }

    public boolean isSelfClient(String clientId) {
        return getSelfClientId().equals(clientId);
    }

    public Boolean isConfirmRequired() {
        return true;
    }

    public void logStatusChange(int oldStatus, int newStatus) {
        log("" + oldStatus + " newStatus: " + newStatus);
    }

    /**
     * Written both as a role and, through setLiveStatus, as the live status.
     */
    public void setRole(String role) {
        this.role = role;
    }

    /** The lesson's live status ("1" live, "2" paused, "6" closed), kept in role. */
    public String getLiveStatus() {
        return getRole();
    }

    public void setLiveStatus(String status) {
        setRole(status);
    }

    public boolean isMessageAllowed() {
        return messageAllowed;
    }

    /** Called when the player shows the stream's first frame. */
    protected void onLivePrepared() {
    }

    /** Called once the player is bound to its video view. */
    protected void onAttachView() {
    }

    /** Called once the player is stopped and its video view released. */
    public void onReleaseView() {
    }

    /** Shows a status notice (paused, closed) over the video and in the landscape status line. */
    protected void showStatusText(String text) {
        if (statusHintText != null) {
            statusHintText.setText(text);
            ViewUtil.showView(statusHintText);
        }
        if (landscapeStatusView != null) {
            landscapeStatusView.setText(text);
        }
    }

    /** True when the stage button was tapped again within 500 ms; that tap is ignored. */
    protected boolean isToggleBusy() {
        return ClickUtils.isRepeatClick(connStageMicText, 500);
    }

    public void setLoadingVisible(boolean visible) {
        ViewUtil.setVisibleOrInvisible(videoLoading, visible);
    }

    public Boolean isMicAllowed() {
        return false;
    }

    /**
     * Window flags are set before super runs; the handler and subjects exist before the room
     * manager can call back; the member manager holds this page only through a WeakReference.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setupWindowFlags();
        super.onActivityCreated(savedInstanceState);
        initHandler();
        handler = getUiHandler();
        setupUpdateSubjects();

        liveRoomManager = new TrtcLiveRoom(getAppContext(), this, groupNumber);
        liveRoomManager.setHostClientId(fromUserId);
        liveRoomManager.setMsgId(msgId);
        roomData = liveRoomManager.getMemberManager();
        roomData.viewListener = new WeakReference<>(this);
        roomData.setPollingEnabled(true);
        shareState = new LiveStatusCache();
        roomData.setMasterUserId(fromUserId);
        roomData.setSelfUserId(UserInfo.getInstance().getUserId());

        // Refusing the permissions finishes the page; granting them leads to onPermissionsGranted,
        // which joins the room.
        PermissionManager manager = PermissionManager.getInstance();
        manager.setFinishOnCancel(true);
        manager.requestPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

        // hide the toolbar after 8 seconds
        Message msg = handler.obtainMessage(3);
        // The toolbar hides itself after 8 seconds unless a touch is in progress when the message
        // fires.
        handler.sendMessageDelayed(msg, 8000L);
    }

    /**
     * Each tab click colours its own label as selected, the other two as plain, and shows only its
     * own panel; opening the interactive tab also clears its unread marker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            onBackClick();
        } else if (id == R.id.enter_full_img) {
            toggleFullScreen();
        } else if (id == R.id.portrait_tab_online_item) {
            onlineTabText.setTextColor(AppResources.getColor(R.color.ccr_tab_select_color));
            interactiveTabText.setTextColor(AppResources.getColor(R.color.text_333333_color));
            toolsTabText.setTextColor(AppResources.getColor(R.color.text_333333_color));
            chatFragment.showPanel();
            onlineListFragment.hidePanel();
            toolsFragment.hidePanel();
        } else if (id == R.id.portrait_tab_interactive_item) {
            onlineTabText.setTextColor(AppResources.getColor(R.color.text_333333_color));
            interactiveTabText.setTextColor(AppResources.getColor(R.color.ccr_tab_select_color));
            toolsTabText.setTextColor(AppResources.getColor(R.color.text_333333_color));
            chatFragment.hidePanel();
            toolsFragment.hidePanel();
            onlineListFragment.showPanel();
            ViewUtil.setInvisible(interactiveNumberView);
        } else if (id == R.id.portrait_tab_tools_tv) {
            onlineTabText.setTextColor(AppResources.getColor(R.color.text_333333_color));
            interactiveTabText.setTextColor(AppResources.getColor(R.color.text_333333_color));
            toolsTabText.setTextColor(AppResources.getColor(R.color.ccr_tab_select_color));
            chatFragment.hidePanel();
            onlineListFragment.hidePanel();
            toolsFragment.showPanel();
        } else {
            super.onClick(v);
        }
    }

    /**
     * The board's paint density is 3 in portrait and 1 in landscape; stage tiles are refreshed for
     * the new size, a pending camera restart is dropped and keyboard detection is rerun.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doodleBlock.getDoodleView().setPaintDensity(isPortrait() ? 3.0f : 1.0f);
        doodleBlock.refresh();
        if (isReady()) {
            ListIterator<VideoMeetingInfo.MemberInfo2> iterator = roomData.getStageMembers().listIterator();
            while (iterator.hasNext()) {
                iterator.next().refresh();
            }
        }
        refreshUi();
        cancelCameraRefresh();
        keyboardLayout.setDisplayFrameOnMeasure(!isPortrait());
        keyboardLayout.requestDetect();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read in onCreate so the lesson fields exist before views and the room
        // manager are built.
        readArguments();
    }

    /**
     * Releases in this order: the room manager, the player, then every dialog this page holds.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopDoodleSession();
        stopLivePlayer();
        dismissMemberDialog();
        dismissQuitDialog();
        dismissFeaturesDialog();
        DialogInterface dialog = confirmDialog;
        if (dialog != null) {
            dialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Uses the id of the last loaded reply as the cursor; with one reply or none there is nothing
     * to page from, so loading is marked finished on both chat lists.
     */
    @Override
    public void onLoadMoreRequested() {
        BaseQuickAdapter adapter = onlineListFragment.getChatAdapter();
        if (adapter == null) {
            return;
        }

        List data = adapter.getData();
        if (Utility.isCollectionNotEmpty((Collection) data) && data.size() > 1) {
            Long id = ((Reply) data.get(data.size() - 1)).getId();
            String lastId = id != null ? String.valueOf(id) : null;
            liveRoomManager.sendRawMessage(msgId, lastId);
        } else {
            adapter.loadMoreComplete();
            adapter.setUpFetching(false);
            adapter.loadMoreEnd(true);
            if (landscapeFragment != null && landscapeFragment.isAdded()) {
                BaseQuickAdapter landAdapter = landscapeFragment.getChatAdapter();
                if (landAdapter == null) {
                    return;
                }
                landAdapter.loadMoreComplete();
                landAdapter.setUpFetching(false);
                landAdapter.loadMoreEnd(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    /**
     * Up-fetch goes through the same request as load-more, posted to the list so it runs after the
     * adapter has marked itself fetching.
     */
    @Override
    public void onUpFetch() {
        BaseQuickAdapter adapter = onlineListFragment.getChatAdapter();
        if (adapter == null) {
            return;
        }

        adapter.setUpFetching(true);
        onlineListFragment.getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                onLoadMoreRequested();
            }
        });
    }

    /**
     * Order matters: views are found before listeners and fragments use them, and videoViews is
     * built last from the two views initViews found.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupListeners();
        setupSidebarFragment();
        setupChildFragments();
        setupTopVideoArea();
        setupKeyboardDetection(view);
        videoViews = new ArrayList<>(2);
        videoViews.add(destVideoView);
        videoViews.add(otherVideoView);
    }

    /**
     * msgId doubles as the numeric room id, so a non-numeric id throws NumberFormatException; the
     * role argument is 1 for the anchor and 2 otherwise.
     */
    protected void joinRoom() {
        if (!isReady()) {
            return;
        }

        liveRoomManager.joinRoom(Integer.parseInt(msgId), isAnchor() ? 1 : 2, getRoomMode());
        // A null cursor asks for the first page of replies.
        liveRoomManager.sendRawMessage(msgId, null);
        showProgress(R.string.loading_data);
    }

    /**
     * Command 26 with the target client.
     */
    protected void sendClearDoodle(String toClientId) {
        VideoMeetingInfo.JoinNotice info = newClientInfo(26);
        info.toClientId = toClientId;
        sendNotice(info);
    }

    protected void hideSmallScreenUnlessPlaying(String clientId) {
        if (landscapeFragment != null && landscapeFragment.isAdded()) {
            landscapeFragment.hideSmallScreenUnlessPlaying(clientId);
        }
    }

    /**
     * When the interactive tab goes away its panel is hidden and the member grid shown, so no
     * panel is left visible without a tab; the sidebar chat is switched off either way.
     */
    public void hideInteractiveTab() {
        if (ViewUtil.isVisible(interactiveTabItem)) {
            ViewUtil.setVisibleOrGone(interactiveTabItem, false);
            PortraitChatFragment listFragment = onlineListFragment;
            if (listFragment != null) {
                listFragment.hidePanel();
            }
            PortraitOnlineMemberGirdFragment gridFragment = chatFragment;
            if (gridFragment != null) {
                gridFragment.showPanel();
            }
        }
        if (landscapeFragment != null) {
            landscapeFragment.setChatEnabled(false);
        }
    }

    /**
     * The tools tab stays while the local user is the sharing client.
     */
    public void hideToolsTab() {
        if (ViewUtil.isVisible(toolsTabText) && !isSelfClient(shareState.getScreenClientId())) {
            ViewUtil.setGone(toolsTabText);
            if (toolsFragment != null && toolsFragment.isAdded()) {
                toolsFragment.hidePanel();
            }
            PortraitOnlineMemberGirdFragment gridFragment = chatFragment;
            if (gridFragment != null) {
                gridFragment.showPanel();
            }
        }
    }

    @Override
    public int getLiveState() {
        return liveState;
    }

    /**
     * Pen mode "0" is the eraser: switching to it sets the large size and shows a toast, and
     * switching back restores the last chosen size, if any, in pen mode "1".
     */
    @Override
    public void toggleEraser() {
        boolean eraserSelected;
        if ("0".equals(doodleBlock.getPenMode())) {
            if (paintSize != null) {
                doodleBlock.setPenSize(paintSize);
            }
            doodleBlock.setPenMode("1");
            eraserSelected = false;
        } else {
            doodleBlock.setPenSize(PaintPanelView.Size.LAGE);
            doodleBlock.setPenMode("0");
            ToastUtil.showShort(getAppContext(), R.string.ccr_pen_eraser_active);
            eraserSelected = true;
        }
        if (toolsFragment != null && toolsFragment.isAdded()) {
            toolsFragment.setEraserSelected(eraserSelected);
        }
    }

    /**
     * Builds the sidebar, wires its touch, click and adapter hooks to this page, adds it to its
     * container and then finishes setup once it is attached.
     */
    protected void setupSidebarFragment() {
        landscapeFragment = SidebarFragment.newInstance();
        // Tells taps from drags: moves within 200 ms of the press are swallowed and keep it a tap,
        // later moves turn it into a drag handed to the board.
        landscapeFragment.touchListener = new View.OnTouchListener() {
            boolean isTap = false;
            int moveCount = 0;
            long downTime = 0L;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // A touch in progress cancels the pending toolbar hide.
                touchActive = true;
                if (handler != null && handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }

                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    isTap = true;
                    downTime = ev.getDownTime();
                } else if (MotionEvent.ACTION_UP != action && MotionEvent.ACTION_CANCEL != action) {
                    moveCount++;
                    if (ev.getEventTime() - downTime < 200L) {
                        return false;
                    }
                    isTap = false;
                } else {
                    // On release or cancel a tap closes the chat input; a tap, or any release
                    // while the board is hidden, toggles the toolbar instead of reaching the
                    // board.
                    moveCount = 0;
                    if (isTap) {
                        if (onlineListFragment != null && onlineListFragment.isAdded()) {
                            onlineListFragment.hideInputPanel();
                        }
                    }

                    // a tap, or any touch while the doodle view is hidden, toggles the toolbar
                    if (isTap || !ViewUtil.isVisible(doodleBlock.getDoodleView())) {
                        isTap = false;
                        boolean allowed = isMessageAllowed();
                        setToolbarVisible(!allowed);
                        touchActive = false;
                        return false;
                    }
                }

                touchActive = false;
                // Everything else goes to the board, which decides whether the touch is consumed.
                return doodleBlock.onTouch(v, ev);
            }
        };

        landscapeFragment.isHost = isAnchor();
        landscapeFragment.classId = groupNumber;
        landscapeFragment.classroomManager = this;
        landscapeFragment.userProvider = this;
        landscapeFragment.liveInfoProvider = this;
        landscapeFragment.stageCallback = this;
        landscapeFragment.editorActionListener = editorActionListener;
        // The exit item asks to quit, the stage item requests the stage, and the member list items
        // refresh the member lists on the next frame.
        landscapeFragment.onItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.land_exit_item) {
                    showQuitDialog();
                } else if (id == R.id.land_conn_stage_item) {
                    onConnStageClick();
                } else if (id == R.id.land_user_list_item || id == R.id.online_list_img) {
                    postOnAnimation(new Runnable() {
                        @Override
                        public void run() {
                            refreshMemberLists();
                        }
                    });
                }
            }
        };

        // Both sidebar lists get the same listeners as the portrait grid, so taps behave the same
        // in either orientation.
        landscapeFragment.onlineAdapterInitializer = new io.reactivex.functions.Consumer<StageListAdapter>() {
            @Override
            public void accept(StageListAdapter adapter) throws Exception {
                adapter.setOnItemClickListener(itemClickListener);
                adapter.setOnItemLongClickListener(itemLongClickListener);
                adapter.setOnItemChildClickListener(itemChildClickListener);
            }
        };

        landscapeFragment.smallScreenAdapterInitializer = new io.reactivex.functions.Consumer<StageListAdapter>() {
            @Override
            public void accept(StageListAdapter adapter) throws Exception {
                adapter.setOnItemClickListener(itemClickListener);
                adapter.setOnItemLongClickListener(itemLongClickListener);
                adapter.setOnItemChildClickListener(itemChildClickListener);
            }
        };

        getChildFragmentManager().beginTransaction().add(sidebarContainer.getId(), landscapeFragment).commit();

        // The sidebar adapter exists only after the asynchronous commit, so lesson info and chat
        // paging are set on a later frame.
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (landscapeFragment != null && landscapeFragment.isAdded()) {
                    landscapeFragment.setLiveInfo(title, cover, topic);
                    BaseQuickAdapter adapter = landscapeFragment.getChatAdapter();
                    if (adapter != null) {
                        adapter.setOnLoadMoreListener(CloudClassroomAnchorFragment.this,
                                onlineListFragment.getRecyclerView());
                        adapter.disableLoadMoreIfNotFullPage();
                        adapter.setUpFetchListener(CloudClassroomAnchorFragment.this);
                    }
                }
            }
        });
    }

    /**
     * Finds every view and wires the clicks that this page handles in onClick; both video views
     * start unbound, with a null user id.
     */
    protected void initViews() {
        videoContainer = (VideoScaleLayout) findViewByIdSafe(R.id.main_video_container);
        videoActionContainer = (RelativeLayout) findViewByIdSafe(R.id.video_action_container);
        titleGradient = findViewByIdSafe(R.id.title_shape_gradient);
        backImg = (ImageView) findViewByIdSafe(R.id.back_btn);
        backImg.setOnClickListener(this);
        titleView = (TextView) findViewByIdSafe(R.id.title_view);
        titleView.setOnClickListener(this);
        connStageMicText = (TextView) findViewByIdSafe(R.id.conn_stage_mic_tv);
        connStageMicText.setOnClickListener(this);
        moreImg = (ImageView) findViewByIdSafe(R.id.more_img);
        moreImg.setOnClickListener(this);
        liveTitleArea = (LinearLayout) findViewByIdSafe(R.id.live_title_area);
        destVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.dest_video_view);
        destVideoView.setUserId(null);
        otherVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.other_video_view);
        otherVideoView.setUserId(null);
        coverImg = (ScaleFixedImageView) findViewByIdSafe(R.id.live_cover_img);
        videoLoading = (ProgressBar) findViewByIdSafe(R.id.video_loading);
        actionGradient = findViewByIdSafe(R.id.action_shape_gradient);
        liveStatusText = (TextView) findViewByIdSafe(R.id.ic_live_status_tv);

        // The live badge view and its text are the same view.
        liveStatusView = liveStatusText;
        statusHintText = (TextView) findViewByIdSafe(R.id.live_status_hint_tv);
        landscapeStatusView = (TextView) findViewByIdSafe(R.id.landscape_status_tv);

        // Gives the live status label a rounded rectangle background in the status colour.
        DrawableBuilder.Builder shapeBuilder = DrawableBuilder.newBuilder();
        shapeBuilder.rectangle();
        shapeBuilder.target(liveStatusText);
        shapeBuilder.solidColor(R.color.ccr_live_status_color);
        shapeBuilder.radius(R.dimen.dp_2);
        shapeBuilder.apply();

        liveTimeText = (TextView) findViewByIdSafe(R.id.live_time_tv);
        startOrPauseLiveBtn = (ImageView) findViewByIdSafe(R.id.start_or_pause_live);
        startOrPauseLiveBtn.setOnClickListener(this);
        stopLiveBtn = (ImageView) findViewByIdSafe(R.id.stop_live);
        stopLiveBtn.setOnClickListener(this);
        enterFullImg = (ImageView) findViewByIdSafe(R.id.enter_full_img);
        enterFullImg.setOnClickListener(this);
        onlineTabItem = (LinearLayout) findViewByIdSafe(R.id.portrait_tab_online_item);
        onlineTabItem.setOnClickListener(this);
        onlineTabText = (TextView) findViewByIdSafe(R.id.portrait_tab_online_tv);
        onlineTabText.setTextColor(AppResources.getColor(R.color.ccr_tab_select_color));
        onlineNotifyView = (NotifyNumberView) findViewByIdSafe(R.id.portrait_online_notify_number_view);
        interactiveTabItem = (LinearLayout) findViewByIdSafe(R.id.portrait_tab_interactive_item);
        interactiveTabItem.setOnClickListener(this);
        interactiveTabText = (TextView) findViewByIdSafe(R.id.portrait_tab_interactive_tv);
        interactiveNumberView = (ImageView) findViewByIdSafe(R.id.portrait_interactive_number_view);
        toolsTabText = (TextView) findViewByIdSafe(R.id.portrait_tab_tools_tv);
        toolsTabText.setOnClickListener(this);
        LinearLayout portraitTabContainer = (LinearLayout) findViewByIdSafe(R.id.portrait_tab_container);
        portraitContentContainer = (FrameLayout) findViewByIdSafe(R.id.portrait_content_container);
        LinearLayout portraitBottomContainer = (LinearLayout) findViewByIdSafe(R.id.portrait_bottom_container);
        sidebarContainer = (FrameLayout) findViewByIdSafe(R.id.sidebar_frag);

        VcDoodleView doodleView = (VcDoodleView) findViewByIdSafe(R.id.doodleView);
        View doodleBackgroundView = findViewByIdSafe(R.id.doodleBgView);
        doodleBlock = new CcrDoodleViewBlock(doodleView, doodleBackgroundView);

        // The board's auxiliary entry, later placed among the stage items by updateVideoView.
        roleEntry = new VideoMeetingInfo.RoleInfo("0");
        roleEntry.mCcrDoodleViewBlock = new WeakReference<>(doodleBlock);

        doodleBlock.setDrawListener(this);
        doodleBlock.refresh();
    }

    @Override
    public LiveMemberManager getLiveUtil() {
        return roomData;
    }

    /**
     * Only a lesson already live ("1") is treated as ready on entering the room.
     */
    @Override
    public void onEnterRoom() {
        log("「房间加入成功」## onEnterRoom():  ");
        if ("1".equals(getLiveStatus())) {
            onLiveReady();
        }
    }

    /** Called when the lesson runs: on entering a room whose lesson is live. */
    public void onLiveReady() {
    }

    /** Whether opening the local camera and mic waits for the lesson to start. */
    protected boolean shouldDeferMedia(boolean force) {
        // With force true media opens at once; otherwise it waits unless the status is "1".
        return !force && !"1".equals(getLiveStatus());
    }

    /**
     * Shows the member who now holds the main area (a temporary anchor, or self again): the share
     * or the board keeps the area while one is on, else the member's view is refreshed.
     */
    protected void onUserExit2(String clientId, String userId, String userName, String avatar,
                               boolean screenSharing, String joinMode, boolean doodleEnabled) {
        log("「主画面」## " + userName + " (" + userId + "); joinMode: " + joinMode
                + "; screenSharing: " + screenSharing + "; doodle: " + doodleEnabled);
        if (screenSharing || doodleEnabled) {
            refreshUi();
        } else {
            refreshUserView(clientId);
        }
    }

    /** Sets the listeners of the views once initViews has found them. */
    protected void setupListeners() {
    }

    /**
     * Roles "1" and "2" count as interactive.
     */
    protected boolean isInteractiveRole() {
        return "1".equals(getRole()) || "2".equals(getRole());
    }

    @Override
    public boolean isReady() {
        return liveRoomManager != null && roomData != null;
    }

    /**
     * After confirmation, returns to the pen from the eraser, clears the board locally and sends
     * command 26 so other clients clear theirs.
     */
    @Override
    public void onClearDoodle() {
        showConfirmDialog(R.string.ccr_pen_clear_all_dlg_tips, new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(getAppContext(), R.string.ccr_pen_clear_all);
                if (paintSize != null) {
                    doodleBlock.setPenSize(paintSize);
                }
                doodleBlock.setPenMode("1");
                if (toolsFragment != null && toolsFragment.isAdded()) {
                    toolsFragment.setEraserSelected(false);
                }
                doodleBlock.clearAll(true);
                sendClearDoodle(getSelfClientId());
            }
        });
    }

    public synchronized boolean isStageMode() {
        return liveState == 2;
    }

    /**
     * Only queues a refresh; the redraw itself runs in the throttled subscriber on the main
     * thread.
     */
    @Override
    public void refreshUi() {
        if (stageUpdateSubject != null) {
            stageUpdateSubject.onNext(stageUiCounter++);
        }
    }

    /** Whether the room's video comes over RTC (stage mode) rather than the player's stream. */
    public synchronized boolean isRealtimeLive() {
        return isStageMode();
    }

    /** The member list disagrees with the local stage state: the stage UI is redrawn. */
    @Override
    public void onRoomReset() {
        refreshUi();
    }

    @Override
    public void onTouchStart() {
    }

    @Override
    public void onNoPermissionTouch() {
    }

    /** The local user stands in the stage list. */
    public boolean isSelfOnStage() {
        // Presence in the stage map is enough; the member need not have camera or mic on.
        return getSelfMember() != null;
    }

    public boolean isSelfCameraOn() {
        VideoMeetingInfo.MemberInfo2 userInfo = getSelfMember();
        return userInfo != null && userInfo.isCameraOn();
    }

    @Override
    @Nullable
    public TrtcLiveRoom getMeetingSession() {
        return liveRoomManager;
    }

    public boolean isSelfMicOn() {
        VideoMeetingInfo.MemberInfo2 userInfo = getSelfMember();
        return userInfo != null && userInfo.isMicOn();
    }

    @Override
    public boolean isInteractive() {
        return liveSettings.allowSpeak && "1".equals(getRole());
    }

    protected boolean isAnchorRole() {
        return "1".equals(getRole());
    }

    /**
     * Tapping the board item clears every pin; tapping a member toggles them in the pinned list.
     * From no pins, pinning A adds the board entry and gives [A]; unpinning A again gives [] and
     * removes it. The new list goes out as command 27.
     */
    private void handleGridDoubleClick(VideoMeetingInfo.MemberInfo2 userInfo) {
        if (userInfo.isBoardItem()) {
            updateVideoView(false);
            shareState.getGloryIds().clear();
            ArrayList<String> clientIds = new ArrayList<>(0);
            roomData.setPinnedStage(clientIds);
            sendGloryCommand(clientIds);
            refreshUi();
            return;
        }

        log("handleDoubleClickGrids: " + userInfo.userName);
        if (userInfo.clientId == null) {
            return;
        }

        List<String> clientIds = shareState.getGloryIds();
        if (clientIds.contains(userInfo.clientId)) {
            clientIds.remove(userInfo.clientId);
            if (clientIds.isEmpty()) {
                updateVideoView(false);
            }
        } else {
            if (clientIds.isEmpty()) {
                updateVideoView(true);
            }
            clientIds.add(userInfo.clientId);
        }
        roomData.setPinnedStage(clientIds);
        sendGloryCommand(clientIds);
        refreshUi();
    }

    /**
     * Does nothing for a client not on the stage map.
     */
    private void setUserAvailable(String clientId, boolean available) {
        if (roomData != null) {
            VideoMeetingInfo.MemberInfo2 userInfo = roomData.getStageMemberMap().get(clientId);
            if (userInfo != null) {
                userInfo.refresh();
                userInfo.mMateUiStatus.available = available;
            }
        }
    }

    /**
     * The spinner is shown on a later frame while joinRoom starts at once.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        super.onPermissionsGranted(requestCode, permissions);
        videoLoading.postOnAnimation(new Runnable() {
            @Override
            public void run() {
                showProgress(R.string.loading_data);
            }
        });
        joinRoom();
    }

    protected void onClearDoodleCommand(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
        doodleBlock.clearAll(true);
    }

    /**
     * Only whether any member is pinned is stored here.
     */
    protected void onGloryUpdated(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
        if (!isReady()) {
            return;
        }
        shareState.setGloryEnabled(Utility.isCollectionNotEmpty((Collection) info.gloryList));
    }

    /**
     * Shows or hides the shared screen in destVideoView; the same client already bound and active
     * is left alone.
     */
    public void onScreenVisibilityChanged(String destClientId, boolean available) {
        setLoadingVisible(available);
        log("" + destClientId + " available: " + available);
        String boundUserId = destVideoView.getUserId();
        if (available && mainVideoActive && ConfigUtils.ConfigChecker.isSameUser(destClientId, boundUserId)) {
            log("");
            return;
        }

        // Whatever was bound is stopped first, so at most one sub-stream is rendered here.
        if (mainVideoActive && boundUserId != null) {
            mainVideoActive = false;
            setVideoVisible(destVideoView, false);
            liveRoomManager.stopRemoteSubStreamView(destVideoView, boundUserId);
        }

        if (!available) {
            return;
        }

        // The view is shown even before the sub-stream is ready; rendering starts on a later call
        // once the ready map says true.
        setVideoVisible(destVideoView, true);
        if (!Utility.getBooleanOrDefault(subStreamReadyMap.get(destClientId), false)) {
            log("「屏幕分享视频画面未就绪」");
            return;
        }

        liveRoomManager.startRemoteSubStreamView(destVideoView, destClientId);
        mainVideoActive = true;
        log("");
    }

    /**
     * Creates and keeps a render view per client when video arrives; when it goes, rendering
     * stops, the view leaves its container and is dropped from the member manager.
     */
    protected void setVideoState(String destClientId, boolean available) {
        setUserAvailable(destClientId, available);
        if (available) {
            TXCloudVideoView renderView = roomData.getVideoView(destClientId);
            if (renderView == null) {
                renderView = new TXCloudVideoView(getActivity());
                renderView.setBackgroundColor(AppResources.getColor(R.color.ccr_video_bg));
                renderView.setUserId(null);
                roomData.addVideoView(destClientId, renderView);
            }
            liveRoomManager.startRemoteVideo2(renderView, destClientId);
        } else if (roomData.hasVideoView(destClientId)) {
            TXCloudVideoView renderView = roomData.getVideoView(destClientId);
            if (renderView.getUserId() != null) {
                liveRoomManager.stopRemoteVideo2(renderView, renderView.getUserId());
            }
            if (renderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) renderView.getParent()).removeAllViews();
            }
            roomData.removeVideoView(destClientId, renderView);
        }
        refreshUi();
    }

    /**
     * Calls onMixUsersChanged once, with the full stage list, when the client is found on stage;
     * otherwise nothing happens.
     */
    public void onMixUserChanged(String clientId) {
        if (!isReady()) {
            return;
        }

        List<VideoMeetingInfo.MemberInfo2> members = roomData.getStageMembers();
        if (members != null) {
            ListIterator<VideoMeetingInfo.MemberInfo2> iterator = members.listIterator();
            do {
                if (!iterator.hasNext()) {
                    return;
                }
            } while (!ConfigUtils.ConfigChecker.isSameUser(iterator.next().clientId, clientId));
            log("checkMixUserChanged#" + clientId);
            onMixUsersChanged(members);
        }
    }

    /**
     * Stores the state, shows or hides the overlays, keeps the action bar hidden in landscape, and
     * on show restarts the 8 second hide timer so only one hide is pending.
     */
    public void setToolbarVisible(boolean visible) {
        this.messageAllowed = visible;
        for (View v : hideableViews) {
            if (this.messageAllowed) {
                ViewUtil.show(v);
                continue;
            }
            ViewUtil.hide(v);
        }

        if (!isPortrait()) {
            ViewUtil.hide(videoActionContainer);
        }

        if (this.messageAllowed) {
            if (handler != null) {
                if (handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }
                Message msg = handler.obtainMessage(3);
                handler.sendMessageDelayed(msg, 8000L);
            }
        }
    }

    /**
     * Empty content or a down channel sends nothing; commands use custom message type 2.
     */
    public void sendCommand(String content) {
        if (!StringUtils.isEmpty(content) && !isMqttDisconnected()) {
            if (liveRoomManager != null) {
                liveRoomManager.sendCustomMessage(2, content);
            }
        }
    }

    /**
     * on true unmutes local video, false mutes it.
     */
    protected void setLocalVideoMuted(boolean on) {
        if (!isReady()) {
            return;
        }

        if (on) {
            liveRoomManager.muteLocalVideo2(false);
        } else {
            liveRoomManager.muteLocalVideo2(true);
        }
    }

    /**
     * Playback starts only on a player that exists and is idle; type 1 is passed to startPlay and
     * a non-zero result shows a toast.
     */
    public void startPlayback(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (livePlayer != null && !livePlayer.isPlaying()) {
            setLoadingVisible(true);
            int ret = livePlayer.startPlay(url, 1);
            log("startTXLivePlay ret:" + ret);
            if (ret != 0) {
                ToastUtil.showShort(getActivity(), R.string.ccr_failure_to_play);
            }
        }
    }

    @Override
    public void onUserAudioAvailable(String clientId, boolean available) {
        ConfigUtils.ConfigChecker.isSameUser(sharingClientId, clientId);
    }

    @Override
    public void onOtherUserEnter(String destClientId, VideoMeetingInfo.MemberInfo2 meetingInfo) {
        log("「其他用户加入房间」## onOtherUserEnter: " + destClientId);
        scheduleUserListRefresh();
    }

    /**
     * Command 16 with the stage flag, target and confirm flag.
     */
    protected void sendStageCommand(boolean stage, Boolean askConfirm, String toClientId) {
        VideoMeetingInfo.JoinNotice info = newClientInfo(16);
        info.stage = stage;
        info.toClientId = toClientId;
        info.confirm = askConfirm;
        sendNotice(info);
    }

    @Override
    public void onScreenChanged(String destClientId, boolean available) {
        // A false report clears the sharing client whatever client it names.
        sharingClientId = !available ? null : destClientId;
    }

    @Override
    public void onOtherUserExit(String destClientId, VideoMeetingInfo.MemberInfo2 meetingInfo) {
        log("「用户退出房间」## onOtherUserExit: " + destClientId);
        scheduleUserListRefresh();
    }

    /**
     * Resets the board with the share's background colour; only the anchor, or the client named as
     * sharing, announces the share with command 1.
     */
    @Override
    public void onShareStart(String backgroundColor) {
        doodleBlock.setBackgroundColor(backgroundColor);
        doodleBlock.reset();
        String selfClientId = getSelfClientId();
        String userId = getCurrentUserId();
        String userName = UserInfo.getInstance().getName();
        String userAvatar = UserInfo.getInstance().getAvatar();
        String screenClientId = hostMember != null ? hostMember.clientId : selfClientId;
        Boolean isDesktop = shareState.isDesktop();
        if (isAnchor() || isSelfClient(shareState.getScreenClientId())) {
            startScreenShare(screenClientId, userId, userName, userAvatar, isDesktop, "", backgroundColor);
        }
    }

    /**
     * Each line gets the next trace number.
     */
    public void log(String msg) {
        ClassroomLogger.log(pageName, String.format("TraceNum：%s %s", Integer.valueOf(traceCounter.addAndGet(1)), msg));
    }

    protected void setLocalAudioMuted(boolean on) {
        if (!isReady()) {
            return;
        }

        if (on) {
            liveRoomManager.muteLocalAudio2(false);
        } else {
            liveRoomManager.muteLocalAudio2(true);
        }
    }

    /**
     * Inserts the reply at the top of both chat lists and jumps to it when the list cannot scroll
     * further down; replies from others also raise the unread badges.
     */
    @Override
    public void onReceiveReply(Reply reply) {
        if (onlineListFragment != null && onlineListFragment.isAdded()) {
            ViewGroup listView = onlineListFragment.getRecyclerView();
            ChatListAdapter adapter = onlineListFragment.getChatAdapter();
            LinearLayoutManager layoutManager = onlineListFragment.getLayoutManager();
            List<Reply> replies = adapter.getData();
            replies.size();
            replies.add(0, reply);
            messageCount++;
            adapter.notifyDataSetChanged();
            if (!listView.canScrollVertically(1) && layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }

            // Own replies never raise badges. A question counts only for the anchor, and a mention
            // needs both "@" and the local user id in the text.
            if (!ConfigUtils.ConfigChecker.isSameUser(reply.getClientId(), getSelfClientId())) {
                boolean askMe = Utility.getBooleanOrDefault(reply.isQuery, false) && isAnchor();
                String text = reply.getContent();
                boolean atMe = StringUtils.isNotEmpty(text) && text.contains("@")
                        && text.contains(UserInfo.getInstance().getUserId());
                int mentioned = !askMe && !atMe ? 0 : 1;
                ViewUtil.setVisibleOrInvisible(interactiveNumberView, true);
                if (mentioned != 0) {
                    onlineListFragment.setupInteractiveTab(interactiveNumberView, askMe, atMe, messageCount);
                }
                if (landscapeFragment != null && landscapeFragment.isAdded()) {
                    landscapeFragment.showInteractiveBadge(null, askMe, atMe, messageCount);
                }
            }
        }

        if (landscapeFragment != null && landscapeFragment.isAdded()) {
            LandChatListAdapter adapter = landscapeFragment.getChatAdapter();
            if (adapter != null) {
                adapter.getData().add(0, reply);
                ViewGroup listView = landscapeFragment.getChatListRv();
                LinearLayoutManager layoutManager = landscapeFragment.getChatLayoutManager();
                adapter.notifyDataSetChanged();
                if (!listView.canScrollVertically(1) && layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
        }
    }

    /**
     * Without a room manager the channel is reported as up. Toasts need the main thread, so a call
     * from another thread posts its toast through the handler.
     */
    public boolean checkMqttDisconnected(boolean showError) {
        if (liveRoomManager == null) {
            return false;
        }

        boolean notReady = !liveRoomManager.isSenderReady();
        if (notReady && showError) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showToastRes(R.string.ccr_live_mqtt_timeout);
            } else if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToastRes(R.string.ccr_live_mqtt_timeout);
                    }
                });
            }
        }
        return notReady;
    }

    /**
     * Closes the features dialog only when it is about this client.
     */
    protected void dismissFeaturesFor(String clientId) {
        if (featuresDialog != null && featuresDialog.isAdded()) {
            VideoMeetingInfo.MemberInfo2 userInfo = featuresDialog.getUserInfo();
            if (userInfo != null && ConfigUtils.ConfigChecker.isSameUser(clientId, userInfo.clientId)) {
                dismissFeaturesDialog();
            }
        }
    }

    /**
     * Own strokes are skipped because onStrokeFinished already drew them; remote points need the
     * sender's screen size to be scaled.
     */
    protected void onPaintReceived(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
        if (isSelfClient(fromClientId)) {
            return;
        }

        List<ClassroomMessage.PointInfo> points = info.getPoints();
        if (Utility.isCollectionNotEmpty((Collection) points)) {
            Integer screenW = info.screenW;
            if (screenW != null && info.screenH != null) {
                doodleBlock.drawPoints(points, info.paint, screenW.intValue(), info.screenH.intValue(), true);
            }
        }
    }

    /**
     * Questions are limited to one a minute, counted from the last attempt: asked at 0 s it is
     * sent, at 30 s refused, and at 80 s refused again because 30 s reset the window. A refused
     * question is still cleared from the input.
     */
    public void sendChatMessage(EditText edit) {
        String text = edit.getText().toString();
        Object isQuery = edit.getTag(R.id.ask_anchor_ckb);
        int tooFrequent = 0;
        Boolean question = false;
        if (isQuery instanceof Boolean) {
            question = (Boolean) isQuery;
            if (question) {
                long now = System.currentTimeMillis();
                // questions may be asked at most once a minute
                if (now - lastAskTime <= 60000L) {
                    tooFrequent = 1;
                    ToastUtil.showLong(getAppContext(), AppResources.getString(R.string.ccr_ask_duration_warn));
                }
                lastAskTime = now;
            }
        }

        if (StringUtils.isEmpty(text)) {
            return;
        }

        // a reply to someone is sent with the text kept in the input_desc tag
        if (text.contains("@")) {
            Object hint = edit.getTag(R.id.input_desc);
            if (hint instanceof String) {
                String hintText = (String) hint;
                if (StringUtils.isNotEmpty(hintText)) {
                    edit.setTag(R.id.input_desc, "");
                    text = hintText;
                }
            }
        }

        // The input is cleared before sending, so a message refused for the network or the
        // question limit is lost.
        edit.setText("");
        if (!networkUp) {
            ToastUtil.showShort(getAppContext(), AppResources.getString(R.string.live_net_send_im_tips));
        } else if (liveRoomManager != null && tooFrequent == 0) {
            liveRoomManager.sendQueryReply(text, msgId, question);
        }

        UiUtils.hideSoftInput(getActivity(), (View) edit);
    }

    /**
     * Switches the TRTC role only when it changes.
     */
    public void setStageMicEnabled(boolean anchor) {
        int mode;
        if (anchor) {
            mode = TRTCCloudDef.TRTCRoleAnchor;
        } else {
            mode = TRTCCloudDef.TRTCRoleAudience;
        }
        if (mode == roomMode) {
            return;
        }

        roomMode = mode;
        if (liveRoomManager != null) {
            liveRoomManager.switchRole2(mode);
        }
    }

    /**
     * Command 27 with the full pinned list.
     */
    protected void sendGloryCommand(List<String> gloryList) {
        VideoMeetingInfo.JoinNotice info = newClientInfo(27);
        info.gloryList = gloryList;
        sendNotice(info);
    }

    @Override
    public void onUserVideoAvailable(String clientId, boolean available) {
        availableMap.put(clientId, available);
    }

    @Override
    public void onMemberUpdated(VideoMeetingInfo.MemberInfo2 userInfo) {
        isAdded();
    }

    protected void sendSpeakCommand(boolean on, Boolean askConfirm, String toClientId) {
        VideoMeetingInfo.JoinNotice info = newClientInfo(21);
        info.speak = on;
        info.confirm = askConfirm;
        info.toClientId = toClientId;
        sendNotice(info);
    }

    /**
     * When shown, the camera is restarted 650 ms later unless cancelled first.
     */
    @Override
    public void onEnabledChanged(boolean shown) {
        cancelCameraRefresh();
        if (shown) {
            if (handler != null) {
                handler.sendEmptyMessageDelayed(1, 650L);
            }
        }
    }

    /**
     * Command 22; the notice has no target set.
     */
    protected void sendAllowMic(boolean allow, String clientId) {
        VideoMeetingInfo.JoinNotice info = newClientInfo(22);
        info.allowOpenMic = allow;
        sendNotice(info);
    }

    /**
     * Command 12 applies a full room snapshot: share state first, then pending stage members and
     * pins, sorted, pins reapplied and all updates flushed at the end.
     */
    protected void onRoomEventSync(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
        shareState.setScreenClientId(info.screenClientId);
        shareState.setDesktopType(info.desktopType);
        shareState.setBackgroundColor(info.backgroundColor);
        shareState.setAdminUrl(info.adminUrl);
        shareState.setGloryEnabled(Utility.isCollectionNotEmpty((Collection) info.gloryList));
        roomData.setPendingMembers(info.stages);
        roomData.setPinnedUserIds(info.gloryList);
        roomData.sortAllMembers();
        roomData.refreshPinnedStage();
        roomData.flushUpdates();
    }

    /**
     * Starts or stops local audio and sets the mute state to match; activeRequest also gives a
     * toast.
     */
    protected void handleSelfMic(boolean on, boolean activeRequest) {
        log("handleMyselfMic: " + on);
        if (!isReady()) {
            return;
        }

        if (on) {
            vibrateOnce();
            liveRoomManager.startLocalAudio();
        } else {
            liveRoomManager.stopLocalAudio();
        }
        setLocalAudioMuted(on);
        if (activeRequest) {
            ToastUtil.showShort(getActivity(), on ? R.string.ccr_open_yout_mic : R.string.ccr_close_yout_mic);
        }
    }

    /**
     * Only stage members change; refresh false leaves the redraw to the caller.
     */
    protected void updateMemberSpeak(String clientId, boolean on, boolean refresh) {
        if (!isReady()) {
            return;
        }

        VideoMeetingInfo.MemberInfo2 userInfo = roomData.getStageMemberMap().get(clientId);
        if (userInfo != null) {
            userInfo.setMicOn(on);
            onStateChanged();
            if (refresh) {
                refreshUi();
            }
        }
    }

    /**
     * Passes keyboard height to the chat panel in portrait or the sidebar panel in landscape;
     * heights of zero or less are ignored.
     */
    private void setupKeyboardDetection(View rootView) {
        keyboardLayout = (DetectKeyboardRelativeLayout) rootView.findViewById(R.id.window);
        keyboardLayout.setDetectEnabled(true);
        keyboardLayout.setDetectOnMeasure(true);
        keyboardLayout.setCallback(new LayoutCallback() {
            @Override
            public boolean onPanelSwitch(int keyboardHeight) {
                if (!isPortrait()) {
                    if (landscapeFragment != null && landscapeFragment.isAdded()) {
                        landscapeFragment.onKeyboardHidden(keyboardHeight);
                    }
                }
                return false;
            }

            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {
                if (keyboardHeight <= 0) {
                    return;
                }

                if (isPortrait()) {
                    if (onlineListFragment != null && onlineListFragment.isAdded()) {
                        onlineListFragment.applyKeyboardHeight(keyboardHeight);
                    }
                } else {
                    if (landscapeFragment != null && landscapeFragment.isAdded()) {
                        landscapeFragment.setPanelHeight(keyboardHeight);
                    }
                }
            }

            @Override
            public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            }

            @Override
            public boolean isInteractive() {
                return true;
            }
        });
    }

    /**
     * Dispatches incoming commands by number; numbers not listed are ignored.
     */
    public void onCommand(int cmd, VideoMeetingInfo.JoinNotice info, String fromClientId) {
        switch (cmd) {
            case 1:
                onScreenShare(fromClientId, info.toClientId, info);
                break;
            case 2:
                // Command 2 removes the addressed client; only an audience member gets the kick
                // toast.
                if (isSelfClient(info.toClientId)) {
                    if (!isAnchor()) {
                        showToastRes(R.string.video_meeting_on_kick_out);
                    }
                    exitRoom();
                }
                break;
            case 12:
                log("" + info.startTime);
                onRoomEventSync(fromClientId, info.toClientId, info);
                break;
            case 16:
                onStageCommand(fromClientId, info.toClientId, info);
                break;
            case 20:
                onCameraCommand(fromClientId, info.toClientId, info);
                break;
            case 21:
                onSpeakCommand(fromClientId, info.toClientId, info);
                break;
            case 22:
                onAllowMicCommand(fromClientId, info.toClientId, info);
                break;
            case 23:
                onAllowCameraCommand(fromClientId, info.toClientId, info);
                break;
            case 25:
                onPaintReceived(fromClientId, info.toClientId, info);
                break;
            case 26:
                onClearDoodleCommand(fromClientId, info.toClientId, info);
                break;
            // Compares list references, not contents, so a new list with the same ids is still
            // passed on.
            case 27: {
                LiveStatusCache cache = shareState;
                List<String> current = cache.gloryList;
                List<String> gloryList = info.gloryList;
                if (current != gloryList) {
                    cache.gloryList = gloryList;
                    if (userUpdateSubject != null) {
                        userUpdateSubject.onNext(Pair.create(fromClientId, info));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onUserSubStreamAvailable(String clientId, boolean available) {
        subStreamReadyMap.put(clientId, available);
    }

    @Override
    public void onFirstVideoFrame(String clientId, int streamType) {
        log("「开始渲染本地或远程用户的首帧画面。」## onFirstVideoFrame: " + clientId);
    }

    /**
     * Applies the given stage, speak and camera values without redrawing; a null value leaves that
     * state unchanged.
     */
    protected void replaceStagedUser(String destClientId, Boolean stage, Boolean speak, Boolean camera) {
        if (!isReady()) {
            return;
        }
        log("「更新用户上麦状态」replaceStagedUserToStageList");
        if (stage != null) {
            updateStageUser(destClientId, stage, true, false, false);
        }
        if (speak != null) {
            updateMemberSpeak(destClientId, speak.booleanValue(), false);
        }
        if (camera != null) {
            updateMemberCamera(destClientId, camera.booleanValue(), false);
        }
        onStateChanged();
    }

    /**
     * Only reports about the local client (or with no user id) are used. Quality 0 and 6 mark the
     * network down and toast only on the first drop; 1 to 5 mark it up, and 4 and 5 toast each
     * time.
     */
    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality info, ArrayList arrayList) {
        if (!isAdded()) {
            return;
        }

        String text = AppResources.getString(R.string.live_net_quality_vbad);
        if (info != null && (info.userId == null || getSelfClientId().equals(info.userId))) {
            switch (info.quality) {
                case 0:
                case 6:
                    if (!networkDown) {
                        text = AppResources.getString(R.string.live_net_quality_down);
                        ToastUtil.showShort(getAppContext(), text);
                    }
                    updateNetworkState(false);
                    break;
                case 1:
                case 2:
                    text = AppResources.getString(R.string.live_net_quality_good);
                    updateNetworkState(true);
                    break;
                case 3:
                    text = AppResources.getString(R.string.live_net_quality_poor);
                    updateNetworkState(true);
                    break;
                case 4:
                    text = AppResources.getString(R.string.live_net_quality_bad);
                    ToastUtil.showShort(getAppContext(), text);
                    updateNetworkState(true);
                    break;
                case 5:
                    text = AppResources.getString(R.string.live_net_quality_vbad);
                    ToastUtil.showShort(getAppContext(), text);
                    updateNetworkState(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends the page to both chat lists, clearing them first on the first load; without more
     * pages, load-more and up-fetch are switched off.
     */
    @Override
    public void onRepliesLoaded(List<Reply> replies, boolean hasMore, Integer code) {
        if (onlineListFragment != null && onlineListFragment.isAdded()) {
            ViewGroup listView = onlineListFragment.getRecyclerView();
            BaseQuickAdapter adapter = onlineListFragment.getChatAdapter();
            final LinearLayoutManager layoutManager = onlineListFragment.getLayoutManager();
            if (firstLoad) {
                adapter.getData().clear();
            }
            adapter.addData(new ArrayList(replies));
            adapter.loadMoreComplete();
            adapter.setUpFetching(false);
            if (!hasMore) {
                adapter.loadMoreEnd();
                adapter.setEnableLoadMore(false);
                adapter.setUpFetchEnable(false);
            }
            if (!listView.canScrollVertically(1)) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the scroll runs after the new items are laid out.
                        layoutManager.scrollToPositionWithOffset(0, Integer.MIN_VALUE);
                    }
                });
            }
        }

        if (landscapeFragment != null && landscapeFragment.isAdded()) {
            BaseQuickAdapter adapter = landscapeFragment.getChatAdapter();
            if (adapter != null) {
                ViewGroup listView = landscapeFragment.getChatListRv();
                final LinearLayoutManager layoutManager = landscapeFragment.getChatLayoutManager();
                if (firstLoad) {
                    adapter.getData().clear();
                }
                adapter.addData(new ArrayList(replies));
                adapter.loadMoreComplete();
                adapter.setUpFetching(false);
                if (!hasMore) {
                    adapter.loadMoreEnd();
                    adapter.setEnableLoadMore(false);
                    adapter.setUpFetchEnable(false);
                }
                if (!listView.canScrollVertically(1)) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            layoutManager.scrollToPositionWithOffset(0, Integer.MIN_VALUE);
                        }
                    });
                }
            }
        }

        if (firstLoad) {
            firstLoad = false;
        }
    }

    public void sendNotice(VideoMeetingInfo.JoinNotice info) {
        sendCommand(info.toJson());
    }

    protected void sendCameraCommand(boolean on, Boolean askConfirm, String toClientId) {
        VideoMeetingInfo.JoinNotice info = newClientInfo(20);
        info.camera = on;
        info.confirm = askConfirm;
        info.toClientId = toClientId;
        sendNotice(info);
    }

    protected void sendAllowCamera(boolean allow, String clientId) {
        VideoMeetingInfo.JoinNotice info = newClientInfo(23);
        info.allowOpenCamera = allow;
        sendNotice(info);
    }

    /**
     * Command 25 carries the sender's view size so receivers can scale the points.
     */
    protected void sendPaintCommand(int width, int height, ClassroomMessage.PaintInfo paint,
            List<ClassroomMessage.PointInfo> points) {
        VideoMeetingInfo.JoinNotice info = newClientInfo(25);
        info.screenW = width;
        info.screenH = height;
        info.paint = paint;
        info.setPoints(points);
        sendNotice(info);
    }

    /**
     * Command 1 announcing who shares the screen and how.
     */
    protected void startScreenShare(String screenClientId, String screenUserId, String screenUserName,
            String screenUserAvatar, Boolean isDesktop, String desktopType, String backgroundColor) {
        VideoMeetingInfo.JoinNotice info = new VideoMeetingInfo.JoinNotice(1, msgId);
        info.screenClientId = screenClientId;
        info.screenUserId = screenUserId;
        info.screenUserName = screenUserName;
        info.screenUserAvatar = screenUserAvatar;
        info.isDesktop = isDesktop;
        info.desktopType = desktopType;
        info.backgroundColor = backgroundColor;
        sendCommand(info.toJson());
    }

    /**
     * 1: refresh the camera, 2: delayed single click on a grid item, 3: hide the toolbar
     */
    @Override
    protected boolean handleUiMessage(Message msg) {
        // Messages arriving after detach are consumed without action.
        if (!isAdded()) {
            return true;
        }

        int what = msg.what;
        if (what == 1) {
            // Duplicate restarts queued behind this one are dropped.
            if (handler != null && handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            if (isSelfCameraOn()) {
                liveRoomManager.restartCamera(0);
            }
        } else if (what == 2) {
            // A double tap in the meantime cancels this single tap.
            if (itemClickBlocked) {
                return true;
            }
            VideoMeetingInfo.MemberInfo2 userInfo = (VideoMeetingInfo.MemberInfo2) msg.obj;
            if (userInfo.isBoardItem()) {
                return true;
            }
            showFeaturesDialog(userInfo,
                    ConfigUtils.ConfigChecker.isSameUser(UserInfo.getInstance().getUserId(), userInfo.userId),
                    isAnchor());
        } else if (what == 3) {
            // The toolbar stays while a touch is in progress.
            if (touchActive) {
                return true;
            }
            setToolbarVisible(false);
        }
        return false;
    }

    @Override
    public void onStageApply(VideoMeetingInfo.MemberInfo2 userInfo) {
        onConnStageClick();
    }

    @Override
    public void switchCamera(VideoMeetingInfo.MemberInfo2 userInfo, boolean mirror) {
        if (liveRoomManager != null) {
            liveRoomManager.switchCamera();
            liveRoomManager.setVideoMirror(mirror);
        }
    }

    /**
     * Reuses a dialog already registered under the tag, else creates one, and binds it to this
     * page before showing it.
     */
    protected void showFeaturesDialog(VideoMeetingInfo.MemberInfo2 userInfo, boolean isSelf, boolean anchor) {
        if (getFragmentManager() == null) {
            return;
        }

        dismissFeaturesDialog();
        android.support.v4.app.Fragment fragment = getFragmentManager().findFragmentByTag("FeaturesDialogFragment");
        if (fragment == null) {
            featuresDialog = FeaturesDialog.newInstance();
        } else {
            featuresDialog = (FeaturesDialog) fragment;
        }

        featuresDialog.classroomCallback = this;
        featuresDialog.listener = this;
        featuresDialog.setUserInfo(userInfo, isSelf, anchor);
        featuresDialog.show(getFragmentManager(), "FeaturesDialogFragment");
    }

    /**
     * Turning on restarts any existing preview in the local view, or creates the view; turning off
     * stops it, removes it from its container and drops it from the member manager.
     */
    protected void handleSelfCamera(boolean on, boolean activeRequest) {
        log("handleMyselfCamera: " + on);
        if (!isReady()) {
            return;
        }

        String selfClientId = getSelfClientId();
        TXCloudVideoView videoView = roomData.getVideoViews().get(selfClientId);
        if (on) {
            if (videoView == null) {
                videoView = new TXCloudVideoView(getActivity());
                videoView.setBackgroundColor(AppResources.getColor(R.color.ccr_video_bg));
                videoView.setUserId(null);
                roomData.addVideoView(selfClientId, videoView);
            }
            if (videoView.getUserId() != null) {
                liveRoomManager.stopLocalPreview2(videoView);
            }
            if (activeRequest) {
                vibrateOnce();
            }
            liveRoomManager.startLocalPreview2(videoView, 0);
            setLocalVideoMuted(true);
        } else if (videoView != null) {
            liveRoomManager.stopLocalPreview2(videoView);
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeAllViews();
            }
            roomData.removeVideoView(selfClientId, videoView);
            setLocalVideoMuted(false);
        }

        if (activeRequest) {
            ToastUtil.showShort(getActivity(), on ? R.string.ccr_open_yout_camera : R.string.ccr_close_yout_camera);
        }
    }

    /**
     * toggle true puts the member on stage, false off stage, null clears the stage state; remove
     * also takes them off the stage map, except the local client, which stays.
     */
    protected void updateStageUser(String destClientId, Boolean toggle, boolean addIfMissing, boolean refresh,
            boolean remove) {
        if (!isReady()) {
            return;
        }

        Map<String, VideoMeetingInfo.MemberInfo2> stageMap = roomData.getStageMemberMap();
        VideoMeetingInfo.MemberInfo2 userInfo = stageMap.get(destClientId);
        // addIfMissing pulls the member from the full list into the stage map and list.
        if (userInfo == null && addIfMissing && !remove) {
            userInfo = roomData.findMemberByClientId(destClientId);
            if (userInfo != null) {
                stageMap.put(userInfo.clientId, userInfo);
                roomData.getStageMembers().add(userInfo);
            }
        }

        if (userInfo != null) {
            if (userInfo.hasPendingRequest()) {
                userInfo.updateFlags(false, false);
            }
            if (toggle == null) {
                userInfo.clearStage();
            } else if (toggle) {
                userInfo.markOnStage();
            } else {
                userInfo.markOffStage();
            }
            if (remove) {
                userInfo.mMateUiStatus.reset();
                if (!isSelfClient(destClientId)) {
                    VideoMeetingInfo.MemberInfo2 removed = stageMap.remove(destClientId);
                    roomData.getStageMembers().remove(removed);
                    if (removed != null) {
                        removed.refresh();
                    }
                }
            }
            onStateChanged();
        }

        if (refresh) {
            refreshUi();
        }
    }

    /**
     * Only stage members change; refresh false leaves the redraw to the caller.
     */
    protected void updateMemberCamera(String clientId, boolean on, boolean refresh) {
        if (!isReady()) {
            return;
        }

        VideoMeetingInfo.MemberInfo2 userInfo = roomData.getStageMemberMap().get(clientId);
        if (userInfo != null) {
            userInfo.refresh();
            userInfo.setCameraOn(on);
            onStateChanged();
            if (refresh) {
                refreshUi();
            }
        }
    }

    public void bindPlayerView(TXCloudVideoView videoView) {
        if (livePlayer != null) {
            livePlayer.setPlayerView(videoView);
        }
    }

    /**
     * Picking a colour leaves the eraser and restores the last chosen size.
     */
    @Override
    public void onPenColorChanged(CcrDoodleViewBlock.PenColor color) {
        doodleBlock.setPenColor(color);
        doodleBlock.setPenMode("1");
        if (paintSize != null) {
            doodleBlock.setPenSize(paintSize);
        }
        if (toolsFragment != null && toolsFragment.isAdded()) {
            toolsFragment.setEraserSelected(false);
        }
    }

    /**
     * Picking a size also leaves the eraser.
     */
    @Override
    public void onPenSizeChanged(PaintPanelView.Size size) {
        this.paintSize = size;
        doodleBlock.setPenSize(this.paintSize);
        doodleBlock.setPenMode("1");
        if (toolsFragment != null && toolsFragment.isAdded()) {
            toolsFragment.setEraserSelected(false);
        }
    }

    /**
     * Draws the finished stroke locally with a clone of the current paint, then sends the same
     * clone and points so other clients draw it the same way.
     */
    @Override
    public void onStrokeFinished(int width, int height, List<ClassroomMessage.PointInfo> points) {
        if (points != null) {
            ClassroomMessage.PaintInfo paintInfo = doodleBlock.getPaintInfo().clone();
            if (paintInfo != null) {
                doodleBlock.drawPoints(points, paintInfo, width, height, false);
                doodleBlock.applyPaint(paintInfo, width, height);
                sendPaintCommand(width, height, paintInfo, points);
            }
        }
    }

    /**
     * Passing null, or a view outside the list, hides both video views.
     */
    public void setVideoVisible(@Nullable TXCloudVideoView videoView, boolean visible) {
        if (videoViews != null && !videoViews.isEmpty()) {
            for (TXCloudVideoView view : videoViews) {
                if (videoView == view) {
                    ViewUtil.setVisibleOrInvisible(view, visible);
                    continue;
                }
                ViewUtil.setGone(view);
            }
        }
    }

    /**
     * The dialog is built only when none is held; both buttons and the dismiss listener drop the
     * reference, so a later call builds one with its own message and action.
     */
    public void showConfirmDialog(int tipsResId, final Runnable action) {
        if (confirmDialog == null) {
            confirmDialog = MgAlertDialog.builder(getActivity()).create();
            confirmDialog.setMessageResId(tipsResId);
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (action != null) {
                                action.run();
                            }
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                    });
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                    });
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    confirmDialog = null;
                }
            });
        }

        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    protected void onStateChanged() {
    }

    @Override
    public void onRoomClosed() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud_classroom_anchor;
    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {
    }

    protected void onCameraCommand(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
    }

    public void onMixUsersChanged(List<VideoMeetingInfo.MemberInfo2> members) {
    }

    public void onUserCountChanged(List<VideoMeetingInfo.MemberInfo2> members, int count) {
    }

    @Override
    public void setMic(VideoMeetingInfo.MemberInfo2 userInfo, boolean on) {
    }

    public void onAgreeStage(VideoMeetingInfo.MemberInfo2 userInfo) {
    }

    @Override
    public void setCamera(VideoMeetingInfo.MemberInfo2 userInfo, boolean on) {
    }

    public void onRefuseStage(VideoMeetingInfo.MemberInfo2 userInfo) {
    }

    @Override
    public void toggleStage(VideoMeetingInfo.MemberInfo2 userInfo) {
    }

    @Override
    public void setAnchor(VideoMeetingInfo.MemberInfo2 userInfo, boolean isOpen) {
    }

    @Override
    public void closeAllMics() {
    }

    @Override
    public void closeAllCameras() {
    }

    @Override
    public void onToolsClosed() {
    }

    public boolean isPlaybackMode() {
        return false;
    }

    protected void onAllowCameraCommand(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
    }

    protected void onAllowMicCommand(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
    }

    protected void onSpeakCommand(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
    }

    protected void onStageCommand(String fromClientId, String destClientId, VideoMeetingInfo.JoinNotice info) {
    }

    protected String getPageName() {
        throw null;
    }

    @Override
    public void onConnStageClick() {
    }

    /**
     * Status "1" (live) hides the paused or closed notice.
     */
    public void onStatusChanged(String status) {
        if ("1".equals(status)) {
            ViewUtil.hideView(statusHintText);
        }
    }

    protected void onPlayerTimeout() {
    }

    @Override
    public boolean showFragmentCrashTips() {
        return true;
    }
}
