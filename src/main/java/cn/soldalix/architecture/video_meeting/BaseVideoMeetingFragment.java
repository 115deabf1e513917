/*
 * Shared base for the landscape video meeting screens. It reads the meeting arguments, asks for
 * camera and microphone permission, and joins the room through a TrtcLiveRoom controller. It shows
 * a main video view, a self preview and a right-hand list that switches between member videos and
 * text replies. Room events arrive through LiveEventListener callbacks, many of them empty here
 * and overridden in subclasses. The main view's user id is the shared state: adapters read it to
 * mark the member shown there, switchMainVideo and the sub-stream methods change it, and the host
 * broadcasts it with command 1. The call order is onCreate (arguments), onViewCreated (controller
 * and views), permission grant, then joinRoom, with onEnterRoom hiding the progress shown before
 * joining.
 */
package cn.soldalix.architecture.video_meeting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.live2.TrtcLiveRoom;
import cn.soldalix.groups.live2.listener.LiveEventListener;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议页面基类
 *
 */
@FragmentName("BaseVideoMeetingFragment")
public abstract class BaseVideoMeetingFragment extends BaseFragment implements LiveEventListener<VideoMeetingInfo.MemberInfo>, RadioGroup.OnCheckedChangeListener {

    private View contentArea;
    /**
     * True while a remote sub-stream fills the main view; set by showMainVideo and cleared by
     * stopMainVideo.
     */
    private boolean mainVideoActive;
    private TextView mainUserName;
    private View rightArea;
    private boolean isFullScreen;
    private View fullScreenButton;
    private View replyRoot;
    protected String meetingName;
    protected String groupNumber;
    /**
     * The host's user id; isCompere compares the current user against it.
     */
    protected String fromUserId;
    protected TXCloudVideoView selfVideoView;
    protected TXCloudVideoView mainVideoView;
    private View playingMask;
    /**
     * Created in onViewCreated, so every callback, adapter or handler that uses it must run after
     * the view exists.
     */
    protected TrtcLiveRoom meetingController;
    protected String meetingId;
    protected TextView roomName;
    private ImageView micStatusView;
    /**
     * Mic state last set through updateMicState; setMicEnabled alone leaves it unchanged, so
     * switchMainVideo reads it to decide whether to restore or mute the mic.
     */
    private boolean micOn;
    protected RadioGroup tabGroup;
    protected RecyclerView recyclerView;
    private EditText replyEdit;
    private VideoThumbAdapter thumbAdapter;

    /**
     * The extra keys written here are the ones onCreate reads back from the fragment arguments,
     * including the key spelled messaeg_from_user_id; both sides must keep the same keys.
     */
    public static Intent newIntent(Context context,
                                   String meetingName,
                                   String fromUserId,
                                   String groupNumber,
                                   String meetingId,
                                   Class clazz) {
        Intent intent = createIntent(context, clazz);
        NormalActivity.prepareIntent(intent);
        intent.putExtra("name", meetingName);
        intent.putExtra("id", meetingId);
        intent.putExtra("messaeg_from_user_id", fromUserId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Builds the reply adapter once and fills it with the replies stored for this meeting and
     * user; later calls return the same instance, so the reply tab and onReceiveReply share one
     * list.
     */
    private BaseQuickAdapter createReplyAdapter() {
       if (replyAdapter == null) {
           replyAdapter = new ReplyListAdapter();
           ArrayList<Reply> replies = LoaderListeners.loadReplies(getActivity(), ContentUris2.Replies.CONTENT_URI, String.valueOf(meetingId),
                   getCurrentUserId(), false);
           replyAdapter.setNewData(replies);
       }
       return replyAdapter;
    }

    /**
     * One row per member client id, each with its own live video view.
     */
    public class VideoListAdapter extends BaseQuickAdapter<String, BaseRVHolderWrapper> {

        public VideoListAdapter() {
            super(R.layout.video_meeting_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, final String item) {
            TXCloudVideoView videoView = (TXCloudVideoView) helper.getView(R.id.video_view);

            // The stream starts only when this row's view is not already bound to the member and
            // the member is not in the main view, so a rebind doesn't restart a running stream and
            // the main member never plays twice.
            if (!item.equals(videoView.getUserId()) && !item.equals(mainVideoView.getUserId())) {
                meetingController.startRemoteVideo2(videoView, item);
            }

            videoView.invalidate();

            // When the member manager doesn't know the id, the raw client id becomes the label.
            VideoMeetingInfo.MemberInfo2 memberInfo = meetingController.getMemberManager().findMemberByClientId(item);

            String userName;

            if (memberInfo != null) {
                userName = memberInfo.userName;
            } else {
                userName = item;
            }
            // playing_mask is visible only on the row of the member currently in the main view.
            helper.setGone(R.id.playing_mask, item.equals(mainVideoView.getUserId()));

            helper.setText(R.id.user_name, StringUtils.emptyIfNull(userName));

            // The kick button is for the host only and never appears on the host's own row.
            helper.setVisible(R.id.kick, isCompere() && !getCurrentUserId().equals(item));

            helper.setGone(R.id.declare_status, memberInfo != null && memberInfo.declareStatus);

            helper.setImageResource(R.id.mic_status, memberInfo != null && memberInfo.isMicOpen() ? R.drawable.ic_video_metting_mic_open :
                    R.drawable.ic_video_metting_mic_close);
            // These child clicks go to onItemChildClickListener, which getVideoAdapter installs.
            helper.addOnClickListener(R.id.kick);
            helper.addOnClickListener(R.id.mic_status);
            helper.addOnClickListener(R.id.declare_status);
        }
    }

    /**
     * Lighter row used once the thumb count is above zero: avatar and name instead of a live
     * video, with the same status marks as the video list.
     */
    public class VideoThumbAdapter extends BaseQuickAdapter<String, BaseRVHolderWrapper> {

        public VideoThumbAdapter() {
            super(R.layout.item_video_thumb);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, final String item) {
            VideoMeetingInfo.MemberInfo2 memberInfo = meetingController.getMemberManager().findMemberByClientId(item);
            String userName;
            if (memberInfo != null) {
                userName = memberInfo.userName;
                ImageLoader.loadAvatar(getActivity(), memberInfo.avatar, (ImageView) helper.getView(R.id.avatar));
            } else {
                userName = item;
            }

            helper.setText(R.id.user_name, StringUtils.emptyIfNull(userName));

            helper.setGone(R.id.playing_status, item.equals(mainVideoView.getUserId()));

            helper.setVisible(R.id.kick, isCompere() && !getCurrentUserId().equals(item));

            helper.setGone(R.id.declare_status, memberInfo != null && memberInfo.declareStatus);

            helper.setImageResource(R.id.mic_status, memberInfo != null && memberInfo.isMicOpen() ? R.drawable.ic_video_metting_mic_open :
                    R.drawable.ic_video_metting_mic_close);
            helper.addOnClickListener(R.id.kick);
            helper.addOnClickListener(R.id.mic_status);
            helper.addOnClickListener(R.id.declare_status);
        }
    }

    public class ReplyListAdapter extends BaseQuickAdapter<Reply, BaseRVHolderWrapper> {

        public ReplyListAdapter() {
            super(R.layout.video_meeting_reply_item);
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper, Reply item) {

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(item.getUserName() + "：");
            ForegroundColorSpan span =
                    new ForegroundColorSpan(getActivity().getResources().getColor(R.color.model_essay_tag_select_color));
            // The colour span covers only the name and colon; with EXCLUSIVE_EXCLUSIVE the content
            // appended next stays uncoloured. For user A and content hi, only "A：" is coloured.
            builder.setSpan(span, 0, builder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(item.getContent());
            helper.setText(R.id.reply_content, builder);
        }
    }

    VideoListAdapter videoListAdapter;
    ReplyListAdapter replyAdapter;

    /**
     * Moves the local camera out of the main view back into the self view and hides the mask that
     * covers the self view while it is empty.
     */
    public void resetMainVideo() {
        meetingController.stopLocalPreview2(mainVideoView);
        playingMask.setVisibility(View.GONE);
        meetingController.startLocalPreview2(selfVideoView, 1);
    }

    /**
     * Any change to the member list triggers requestMembers, which shows progress and calls
     * joinRoom again.
     */
    @Override
    public void onMemberListChanged() {
        requestMembers();
    }


    /**
     * Picks the adapter by the member manager's thumb count: zero or less gives the video list,
     * more gives thumbnails. Each is built once with both click listeners attached, so repeated
     * calls return the same instance while the count stays on one side of zero.
     */
    protected BaseQuickAdapter getVideoAdapter() {
        if (meetingController.getMemberManager().getThumbCount() <= 0) {
            if (videoListAdapter == null) {
                videoListAdapter = new VideoListAdapter();
                videoListAdapter.setOnItemChildClickListener(onItemChildClickListener);
                videoListAdapter.setOnItemClickListener(onItemClickListener);
            }
            return videoListAdapter;
        } else {
            if (thumbAdapter == null) {
                thumbAdapter = new VideoThumbAdapter();
                thumbAdapter.setOnItemChildClickListener(onItemChildClickListener);
                thumbAdapter.setOnItemClickListener(onItemClickListener);
            }
            return thumbAdapter;
        }
    }

    /**
     * meetingId must be a decimal integer string, or parseInt throws NumberFormatException; the
     * progress shown here is hidden again in onEnterRoom.
     */
    protected void requestMembers() {
        showProgress(R.string.loading_data);
        meetingController.joinRoom(Integer.parseInt(meetingId), 0, 21);
    }

    public boolean isCompere() {
        return getCurrentUserId().equals(fromUserId);
    }

    /**
     * Clicking a row makes that member the main video; clicking the member already there does
     * nothing. The previous main member's row is refreshed, and the clicked row's stream is
     * stopped if its holder is on screen. After 1000 ms with progress shown, the main view
     * switches and the new member's row is refreshed. Unless a subclass overrides indexOfUser,
     * both indexes are -1 and no row refresh happens.
     */
    BaseQuickAdapter.OnItemClickListener onItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            final String userId = (String) adapter.getItem(position);
            if (userId.equals(mainVideoView.getUserId())) {
                return;
            }
            final int pos = indexOfUser(StringUtils.emptyIfNull(mainVideoView.getUserId()));
            if (pos >= 0) {
                getVideoAdapter().notifyItemChanged(pos);
            }
            final int index = indexOfUser(userId);
            BaseViewHolder vh = (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (vh != null) {
                meetingController.stopRemoteVideo2((TXCloudVideoView) vh.getView(R.id.video_view), userId);
            }
            showProgress(R.string.loading_data);
            mainVideoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    switchMainVideo(userId);
                    if (index >= 0) {
                        getVideoAdapter().notifyItemChanged(index);
                    }
                }
            }, 1000L);

        }
    };


    /**
     * The kicked member is removed locally through onUserExit first, then command 2 naming them is
     * sent to the room.
     */
    BaseQuickAdapter.OnItemChildClickListener onItemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId())  {
                case R.id.kick:
                    showProgress(R.string.submitting_data);
                    String userId1 = String.valueOf(getVideoAdapter().getItem(position));
                    meetingController.onUserExit(userId1, 0);
                    // 2：踢出成员
                    VideoMeetingInfo.MeetingCommand command = new VideoMeetingInfo.MeetingCommand(String.valueOf(meetingId), 2, userId1);
                    sendMeetingMessage(2, command.toMessage());
                    hideProgress();
                    break;
                // Toggles the member's mic flag locally, redraws the row and sends command 3 with
                // mute equal to the new closed state. For an open mic, the click gives isMicOpen
                // false, mute true, and that attendant's page calls updateMicState(false).
                // Long.valueOf needs a numeric client id or throws NumberFormatException.
                case R.id.mic_status:
                    String userId = (String) adapter.getItem(position);
                    VideoMeetingInfo.MemberInfo2 memberInfo = meetingController.getMemberManager().findMemberByClientId(userId);
                    if (memberInfo == null) {
                        break;
                    }
                    memberInfo.setMicOpen(!memberInfo.isMicOpen());
                    adapter.notifyItemChanged(position);
                    VideoMeetingInfo.MemberInfo member = new VideoMeetingInfo.MemberInfo();
                    member.userId = Long.valueOf(userId);
                    member.mute = !memberInfo.isMicOpen();
                    // 3：成员信息（静音状态）
                    VideoMeetingInfo.MeetingCommand command1 = new VideoMeetingInfo.MeetingCommand(meetingId, 3, member);
                    sendMeetingMessage(2, command1.toMessage());
                    break;
                // Clears the request-to-speak flag that the host page sets on command 4, then
                // redraws that row.
                case R.id.declare_status:
                    String userId2 = (String) adapter.getItem(position);
                    meetingController.getMemberManager().findMemberByClientId(userId2).setDeclareStatus(false);
                    adapter.notifyItemChanged(position);
                    break;
            }
        }
    };

    public boolean isMainVideoActive() {
        return mainVideoActive;
    }

    /**
     * onViewCreated treats 1 as the member tab and any other value as the reply tab, so this
     * default of 2 opens replies.
     */
    public int getDefaultTab() {
        return 2;
    }

    /**
     * Broadcasts whoever is in the main view; the host calls this after every switch and whenever
     * someone joins, so other pages can follow.
     */
    protected void sendJoinRequest() {

        // 1：当前主画面成员
        sendMeetingMessage(2,
                new VideoMeetingInfo.MeetingCommand(meetingId, 1, mainVideoView.getUserId()).toMessage());
    }


    /**
     * Only the right-hand area is hidden or shown; the flag lets the same button toggle it.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        rightArea.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Puts newUserId into the main view. For the current user, the local preview moves from the
     * self view into the main view and the mask is shown. For anyone else, the local preview is
     * first moved back if the current user held the main view, then the remote stream starts
     * unless that user is already there. Only the host refreshes list rows and broadcasts the
     * result.
     */
    protected void switchMainVideo(final String newUserId) {
        final String pastUserId = mainVideoView.getUserId();
        if (getCurrentUserId().equals(newUserId)) {
            // Already showing the own camera: return early, which also avoids sending command 1
            // again.
            if (newUserId.equals(pastUserId)) {
                return;
            }
            meetingController.stopLocalPreview2(selfVideoView);
            playingMask.setVisibility(View.VISIBLE);
            // The host stops the previous remote stream in the main view and, after 1000 ms with
            // progress shown, redraws that member's row so its video can start in the list again.
            if (isCompere()) {
                final int oldIndex = indexOfUser(pastUserId);
                meetingController.stopRemoteVideo2(mainVideoView, pastUserId);
                if (oldIndex >= 0) {
                    showProgress(R.string.loading_data);
                    mainVideoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            getVideoAdapter().notifyItemChanged(oldIndex);
                        }
                    }, 1000L);
                }
            }
            meetingController.startLocalPreview2(mainVideoView, 1);
            // Taking the main view opens the mic when micOn is false; when micOn is true the mic
            // is taken as already open and left alone.
            if (!micOn) {
                setMicEnabled(true);
            }
        } else {
            if (getCurrentUserId().equals(pastUserId)) {
                resetMainVideo();
            }
            if (isCompere()) {
                int oldIndex = indexOfUser(pastUserId);
                // The id is set before the refreshes so both rows rebind against the new main
                // user: the old row loses its mark and the new row gains it.
                mainVideoView.setUserId(newUserId);
                if (oldIndex >= 0) {
                    getVideoAdapter().notifyItemChanged(oldIndex);
                }
                int index = indexOfUser(newUserId);
                if (index >= 0) {
                    getVideoAdapter().notifyItemChanged(index);
                }
            }
            // Skips restarting the stream when the user is already in the main view.
            if (!pastUserId.equals(newUserId)) {
                meetingController.startRemoteVideo2(mainVideoView, newUserId);
            }

            // Giving the main view to someone else mutes the mic unless micOn says it should stay
            // on.
            if (!micOn) {
                setMicEnabled(false);
            }
        }

        updateMainUserName(newUserId);

        if (isCompere()) {
            sendJoinRequest();
        }
    }

    /**
     * Shows a remote user's sub-stream, which is separate from the camera streams that
     * switchMainVideo handles; stopMainVideo undoes this and writes "0" as the main id.
     */
    public void showMainVideo(String newUserId) {
        mainVideoActive = true;
        meetingController.startRemoteSubStreamView(mainVideoView, newUserId);
        mainVideoView.setUserId(newUserId);
    }

    public void stopMainVideo(String pastUserId) {
        mainVideoActive = false;
        meetingController.stopRemoteSubStreamView(mainVideoView, pastUserId);
        mainVideoView.setUserId("0");
    }

    /**
     * The label falls back to the id when the member is unknown or has an empty name.
     */
    public void updateMainUserName(String userId) {
        VideoMeetingInfo.MemberInfo2 memberInfo2 = meetingController.getMemberManager().findMemberByClientId(userId);

        if (memberInfo2 != null) {
            mainUserName.setText(StringUtils.defaultIfEmpty(memberInfo2.userName, userId));
        } else {
            mainUserName.setText(userId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                finishPage();
                break;
            case R.id.reply_send:
                // Empty text only shows a hint and keeps the field. Otherwise the reply is sent
                // for this meeting, the field cleared and the keyboard hidden. The list grows only
                // through onReceiveReply, not here.
                String content = replyEdit.getText().toString();
                if (StringUtils.isEmpty(content)) {
                    showToast(R.string.reply_footer_panel_hint_text);
                    return;
                }
                meetingController.sendReply(content, String.valueOf(meetingId));
                replyEdit.setText("");
                UiUtils.hideSoftInput(getActivity(), replyEdit);
                break;
            case R.id.full_screen:
                setFullScreen(!isFullScreen);
                break;
            default:
                super.onClick(v);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both permissions are requested together with setFinishOnCancel(true) set first; a grant
        // continues in onPermissionsGranted, which joins the room.
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.setFinishOnCancel(true);
        permissionManager.requestPermissionsFromFragment(this, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        super.onPermissionsGranted(requestCode, grantedPermissions);
        requestMembers();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        BaseQuickAdapter adapter;
        if (checkedId == R.id.user_btn) {
            adapter = getVideoAdapter();
            replyRoot.setVisibility(View.GONE);
            contentArea.setBackgroundResource(R.color.transparent);
        } else {
            adapter = createReplyAdapter();
            replyRoot.setVisibility(View.VISIBLE);
            contentArea.setBackgroundResource(R.drawable.bg_evrovex_reply_area);
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments written with newIntent's keys.
        Bundle arguments = getArguments();
        // 横屏显示
        getActivity().setRequestedOrientation(0);
        groupNumber = arguments.getString("group_number");
        fromUserId = arguments.getString("messaeg_from_user_id");
        meetingName = arguments.getString("name");
        meetingId = arguments.getString("id");
    }

    @Override
    public void onReceiveReply(Reply reply) {
        // New replies go to position 0, so the list reads newest first; if the adapter doesn't
        // exist yet, creating it here first loads the stored replies.
        BaseQuickAdapter adapter = createReplyAdapter();
        adapter.addData(0, reply);
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onConnectionLost() {
    }

    @Override
    public void onConnectionRecovered() {
    }

    @Override
    public void onRepliesLoaded(List<Reply> replyList, boolean success, Integer count) {
    }


    @Override
    public void onEnterRoom() {
        hideProgress();
    }

    @Override
    public void onStatistics(TRTCStatistics trtcStatistics) {
        // Warns when loss is 50 or more in either direction: upLoss 50 with downLoss 0 warns, 49
        // and 49 don't. The toast repeats on every statistics callback while loss stays that high.
        if (trtcStatistics.upLoss >= 50 || trtcStatistics.downLoss >= 50) {
            showToast(R.string.video_meeting_weak_neak_hint);
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean hasAudio) {
    }

    @Override
    public void onAuthorActive(String userId, boolean status) {
    }

    /**
     * Empty hook for meeting commands; subclasses call super and then handle the event codes they
     * need.
     */
    public void onCommand(int event, VideoMeetingInfo.MemberInfo info, String senderUserId) {
    }

    @Override
    public void onOtherUserEnter(String userId, VideoMeetingInfo.MemberInfo2 member) {
    }

    @Override
    public void onOtherUserExit(String userId, VideoMeetingInfo.MemberInfo2 member) {
    }

    /**
     * Every meeting command is sent through this single call to the controller's custom message.
     */
    public void sendMeetingMessage(int command, String body) {
        meetingController.sendCustomMessage(command, body);
    }

    /**
     * Switches local audio and the mic icon together, but leaves micOn as it was.
     */
    public void setMicEnabled(boolean open) {
        if (open) {
            meetingController.startLocalAudio();
        } else {
            meetingController.stopLocalAudio();
        }

        micStatusView.setImageResource(open ? R.drawable.ic_video_metting_mic_open : R.drawable.ic_video_metting_mic_close);
    }

    // 默认不定位成员在列表中的位置
    public int indexOfUser(String userId) {
        // Every caller only touches a row for a result of zero or more, so this -1 turns those row
        // refreshes into no-ops.
        return -1;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller needs groupNumber, which onCreate has already read, and must exist before
        // any callback or click handler runs.
        meetingController = new TrtcLiveRoom(getActivity(), this, groupNumber);
        selfVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.self_video_view);
        mainVideoView = (TXCloudVideoView) findViewByIdSafe(R.id.main_video_view);
        recyclerView = (RecyclerView) findViewByIdSafe(R.id.rv);
        micStatusView = (ImageView) findViewByIdSafe(R.id.mic_status);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A pool size of 0 for view type 0 drops row holders of that type instead of reusing them,
        // so a video view bound to one member isn't handed to another row.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        recyclerView.addItemDecoration(new SpacingItemDecoration(UiUtils.dp2px(getActivity(), 2.0F)));
        tabGroup = (RadioGroup) findViewByIdSafe(R.id.rg);
        tabGroup.setVisibility(showsTabs() ? View.VISIBLE : View.GONE);
        roomName = (TextView) findViewByIdSafe(R.id.room_name);
        playingMask = findViewByIdSafe(R.id.playing_mask);
        findViewByIdSafe(R.id.ic_back).setOnClickListener(this);
        roomName.setText(StringUtils.emptyIfNull(meetingName));
        replyRoot = findViewByIdSafe(R.id.reply_root);
        replyEdit = (EditText) findViewByIdSafe(R.id.reply_edit);
        findViewByIdSafe(R.id.reply_send).setOnClickListener(this);

        contentArea = findViewByIdSafe(R.id.content_area);

        fullScreenButton = view.findViewById(R.id.full_screen);
        // The same rounded, coloured background is built for the full-screen button, the mic icon
        // and the main name label.
        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newBuilder();
        builder.attachTo(fullScreenButton);
        builder.useGradientDrawable();
        builder.setCornerRadius2(R.dimen.oval_corner);
        builder.setColor2(R.color.full_screen_bg_color);
        builder.apply();

        builder = DrawableBuilder.newBuilder();
        builder.attachTo(micStatusView);
        builder.useGradientDrawable();
        builder.setCornerRadius2(R.dimen.oval_corner);
        builder.setColor2(R.color.full_screen_bg_color);
        builder.apply();

        fullScreenButton.setOnClickListener(this);
        rightArea = findViewByIdSafe(R.id.right_area);
        mainUserName = (TextView) findViewByIdSafe(R.id.main_user_name);

        builder = DrawableBuilder.newBuilder();
        builder.attachTo(mainUserName);
        builder.useGradientDrawable();
        builder.setCornerRadius2(R.dimen.map_view_rounded);
        builder.setColor2(R.color.full_screen_bg_color);
        builder.apply();
        // The listener is set before check, so when the initial check changes the selection it
        // runs onCheckedChanged and installs an adapter.
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(getDefaultTab() == 1 ? R.id.user_btn : R.id.evaluation_btn);
    }

    public boolean showsTabs() {
        return false;
    }


    public void updateMicState(boolean open) {
        // The only place micOn changes; switchMainVideo relies on it to restore the intended mic
        // state.
        micOn = open;
        setMicEnabled(open);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.video_meeting_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the room controller when the page is destroyed.
        meetingController.destroy();
    }

}
