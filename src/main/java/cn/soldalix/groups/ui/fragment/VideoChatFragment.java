/*
 * Runs the screen for a single audio or video call with one peer, built from a call message passed
 * in the arguments as JSON. The fragment decides from that message whether the current user placed
 * or received the call. It checks for a repeated invite, requests microphone and camera
 * permissions, and then either joins the RTC channel and rings, or shows an answer button. A
 * main-thread Handler drives the timers: ringtone polling, a busy notice, a no-answer timeout and
 * the call clock. Peer status broadcasts and local hang-ups both end the call, and outgoing status
 * messages report the outcome to the peer.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live.RtcController;
import cn.soldalix.groups.live.RtcListener;
import cn.soldalix.groups.logic.FaqManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.LiveInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.agora.rtc.RtcEngine;

import java.util.List;

/**
 * 视频聊天
 */
@FragmentName("VideoChatFragment")
public class VideoChatFragment extends BaseFragment2 implements View.OnClickListener,
        BackPressListener, Handler.Callback, RtcListener {

    /**
     * What codes for the Handler. REFRESH_CALL_TIME repeats every second once the peer joins.
     * HIDE_PROGRESS polls every 500 ms while the ringtone plays. STOP_CALL fires 30 s after the
     * caller starts ringing. NO_ANSWER fires 90 s after the call state is shown.
     */
    protected static final int REFRESH_CALL_TIME = 0x01;
    protected static final int HIDE_PROGRESS = 0x02;
    protected static final int STOP_CALL = 0x03;
    protected static final int NO_ANSWER = 0x04;

    /**
     * Created in onActivityCreated on the main thread, so RTC callbacks post their UI work through
     * it. It stays null when setup ends early, which is why stopRingtone and onDestroyView check
     * it.
     */
    private Handler handler;

    private FrameLayout remoteContainer;
    private FrameLayout localContainer;

    private SurfaceView remoteView;
    private SurfaceView localView;

    private DisplayImageOptions avatarOptions;

    /**
     * Parsed in onCreate from the "json_string" argument. Without it the fragment finishes in
     * onActivityCreated.
     */
    private Message callMessage;
    /**
     * Live id taken from the message's LiveInfo. Duplicate checks and CallEventReceiver compare
     * against it.
     */
    private String channelId;
    private boolean isVideo;
    /**
     * True when the current user sent the call message, meaning this side placed the call. It
     * selects the caller branch in showCallState, handleMessage, endCall and onUserJoined.
     */
    private boolean isGroupCall;

    private ImageView avatarView;
    private ImageView answerButton;
    private TextView statusView;
    private TextView nameView;
    private TextView timeView;
    private View imagesView;

    private MediaPlayer ringtonePlayer;

    /**
     * Set when the fragment is rebuilt from saved state. Each lifecycle step then skips its setup,
     * and onActivityCreated finishes the screen.
     */
    private boolean restored;

    private CallEventReceiver receiver;

    private Long peerUserId;
    /**
     * Set on the first onUserJoined callback. Later joins are ignored, and the busy and no-answer
     * timers skip their work once it is set.
     */
    private boolean remoteJoined;
    /**
     * Set when the receiver taps answer. It stops the delayed ring, keeps the no-answer timeout
     * from closing the screen, and changes the status that endCall sends.
     */
    private boolean answeredLocally;

    /**
     * Cached RTC uids derived from user ids. Zero means not yet computed.
     */
    private int localStreamId;
    private int peerStreamId;

    @Override
    protected boolean isStandalone() {
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_chat, container, false);
    }

    @Override
    protected boolean shouldApplyNotch() {
        return false;
    }

    /**
     * Returning true reports the back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Teardown order: unregister the broadcast receiver, leave the channel, destroy the shared
     * RtcEngine, stop the ringtone, then drop every pending Handler message and runnable so none
     * of them touches released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            FaqManager.unregisterReceiver(getActivity(), receiver);
            receiver = null;
        }

        RtcController rtcEngine = ((MGApp) getActivity().getApplication()).getDataManager();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
        }
        stopRingtone();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a restore, view lookups are skipped because onActivityCreated finishes the
        // fragment anyway.
        if (restored) {
            return;
        }

        nameView = (TextView) view.findViewById(R.id.username);
        avatarView = (ImageView) view.findViewById(R.id.user_avatar);
        imagesView = view.findViewById(R.id.images);
        remoteContainer = (FrameLayout) view.findViewById(R.id.user_image_container);
        localContainer = (FrameLayout) view.findViewById(R.id.my_image_container);
        localContainer.setOnClickListener(this);
        statusView = (TextView) view.findViewById(R.id.status);
        answerButton = (ImageView) view.findViewById(R.id.answer);
        answerButton.setOnClickListener(this);
        view.findViewById(R.id.hangup).setOnClickListener(this);
        timeView = (TextView) view.findViewById(R.id.time);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (restored) {
            return;
        }
        // Keeps the screen awake for the call. onStop clears the flag on every stop, restored or
        // not.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 当 activity 被系统回收并重建时，不再初始化
        if (savedInstanceState != null) {
            restored = true;
            return;
        }

        // callMessage stays null when the argument is missing or empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String jsonString = bundle.getString("json_string");
            if (!StringUtils.isEmpty(jsonString)) {
                callMessage = Message.fromJson(jsonString);
            }
        }
    }

    /**
     * Setup runs in this order: validate the live info, create the Handler, register the receiver,
     * bind the peer and check for a duplicate invite, then ask for permissions. The permission
     * result leads either to showCallState or to endCall.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (restored) {
            finishSelf();
            return;
        }
        if (callMessage == null) {
            finishSelf();
            return;
        }

        // loadCallInfo has already called finishSelf when it returns true.
        if (loadCallInfo()) return;

        handler = new Handler(this);

        receiver = new CallEventReceiver();
        FaqManager.registerReceiver(getActivity(), receiver);

        // 从数据中查找呼叫人信息
        if (bindPeerInfo()) return;

        PermissionManager permissionManager = PermissionManager.getInstance();
        // Finish-on-cancel is set on the shared PermissionManager instance before the request, so
        // cancelling the dialog closes the call screen.
        permissionManager.setFinishOnCancel(true);
        permissionManager.requestPermissionsFromFragment(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> deniedPermissions) {
        super.onPermissionsGranted(requestCode, deniedPermissions);
        // Runs only after both permissions are granted. Denial goes to endCall instead, which also
        // notifies the peer.
        showCallState();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        super.onPermissionsDenied(requestCode, deniedPermissions);
        endCall();
    }

    private boolean loadCallInfo() {
        // Video when the extension equals "LIVE" in any case. Any other value gives an audio-only
        // call.
        isVideo = "LIVE".equalsIgnoreCase(callMessage.getExtension());

        String jsonString = callMessage.getMsgJson();
        LiveInfo liveInfo = StringUtils.isEmpty(jsonString) ? null : LiveInfo.parseJson(jsonString);
        if (liveInfo == null) {
            finishSelf();
            return true;
        }
        channelId = liveInfo.getLiveId();
        // The call needs both a non-empty live id and a caller id in LiveInfo. Otherwise the
        // screen closes and true is returned.
        if (StringUtils.isEmpty(channelId) || liveInfo.getLiveFromUserId() == null) {
            finishSelf();
            return true;
        }
        return false;
    }

    private boolean bindPeerInfo() {
        Long peerUserId;
        String peerName;
        String peerAvatar;
        String userId = getCurrentUserId();

        // Compares ids as strings. A match means this side sent the message, so the peer is the
        // recipient and its name and avatar come from local queries. Otherwise they come straight
        // from the message sender's fields.
        if (StringUtils.isEqual(String.valueOf(callMessage.getFromUserId()), userId)) {
            isGroupCall = true;
            // 本人是发起方，对方为接收者
            peerUserId = callMessage.getToUserId();
            peerName = ContentQueries.PersonNameQuery.queryPersonName(getActivity(), String.valueOf(peerUserId), userId);
            ContentQueries.NoticeRecord record = ContentQueries.NoticeRecord.queryByUserId(getActivity(), String.valueOf(peerUserId));
            if (record == null) {
                peerAvatar = null;
            } else {
                // The notice record's name is only a fallback when the person-name query found
                // nothing.
                if (peerName == null) {
                    peerName = record.getWuName();
                }
                peerAvatar = record.getWuAvatar();
            }
        } else {
            peerUserId = callMessage.getFromUserId();
            peerName = callMessage.getFromUserName();
            peerAvatar = callMessage.getFromUserAvatar();
        }

        // 重复邀请
        Uri messagesUri = ContentUris2.Messages.CONTENT_URI;
        // Looks for an existing message for this peer with this channel id. If one exists the
        // invite is treated as repeated, the screen closes, and the peerUserId field is left
        // unset.
        boolean duplicated = ContentQueries.MessageRecord.existsByTargetAndJson(
                getActivity(), messagesUri, String.valueOf(peerUserId), channelId, getCurrentUserId());
        if (duplicated) {
            finishSelf();
            return true;
        }
        // Assigned only after the duplicate check. The stream id and status messages depend on it
        // from here on.
        this.peerUserId = peerUserId;

        if (peerName != null) {
            nameView.setText(peerName);
        }
        // Loads the avatar as a circle through the image loader. The default avatar covers
        // loading, failure and empty URLs. With no avatar string the default drawable is set
        // directly.
        if (!StringUtils.isEmpty(peerAvatar)) {
            DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.imageScaleType(ImageScaleType.EXACTLY);
            builder.showImageOnLoading(R.drawable.ic_avatar_def);
            builder.showImageOnFail(R.drawable.ic_avatar_def);
            builder.showImageForEmptyUri(R.drawable.ic_avatar_def);
            builder.postProcessor(new ImageLoaderUtils.CircleBitmapProcessor(true));
            avatarOptions = builder.build();

            ImageLoaderUtils.displayResolved(avatarView, ApiUrls.resolveFileUrl(peerAvatar), avatarOptions, null, R.drawable.ic_avatar_def);
        } else {
            avatarView.setImageResource(R.drawable.ic_avatar_def);
        }
        return false;
    }

    /**
     * Lazily maps the current user id to a 32-bit RTC uid. Ids below Integer.MAX_VALUE are used as
     * they are, and larger ones go through toStreamId. The id string must parse as a Long.
     */
    private int getLocalStreamId() {
        if (localStreamId == 0) {
            Long userId = Long.valueOf(getCurrentUserId());
            if (userId < Integer.MAX_VALUE) {
                localStreamId = userId.intValue();
            } else {
                localStreamId = toStreamId(userId);
            }
        }
        return localStreamId;
    }

    /**
     * Same mapping for the peer. It depends on bindPeerInfo having set peerUserId first.
     */
    private int getPeerStreamId() {
        if (peerStreamId == 0) {
            if (peerUserId < Integer.MAX_VALUE) {
                peerStreamId = peerUserId.intValue();
            } else {
                peerStreamId = toStreamId(peerUserId);
            }
        }
        return peerStreamId;
    }

    /**
     * Large ids keep only their last nine decimal digits, which always fit in an int. For example,
     * 12345678901 becomes 345678901, and exactly 2147483647 fails the strict check and becomes
     * 147483647.
     */
    private int toStreamId(Long userId) {
        int streamId;
        if (userId < Integer.MAX_VALUE) {
            streamId = userId.intValue();
        } else {
            String s = userId.toString();
            streamId = Integer.valueOf(s.substring(s.length() - 9));
        }
        return streamId;
    }

    private void showCallState() {
        // Caller path: set up the engine with local audio muted, join the channel and ring. After
        // 30 s STOP_CALL shows the busy text if nobody has joined. Audio is unmuted in
        // onUserJoined.
        if (isGroupCall) {
            statusView.setText(R.string.video_chat_connecting);
            // 发起人进入，接收人不进入
            setupEngine(true);
            joinChannel();
            playRingtone();
            handler.sendEmptyMessageDelayed(STOP_CALL, 30000L);
        } else {
            // Receiver path: show the answer button and start ringing after 1 s unless the call
            // was answered or the fragment detached in the meantime.
            answerButton.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // Ringing is skipped once the call has been answered.
                    if (answeredLocally) {
                        return;
                    }
                    playRingtone();
                }
            }, 1000);
        }
        // Both sides get a 90 s timeout. handleMessage decides whether it ends the call or just
        // closes the screen.
        handler.sendEmptyMessageDelayed(NO_ANSWER, 90000L);

        if (isVideo) {
            timeView.setText(R.string.im_footer_panel_video_chat);
        } else {
            timeView.setText(R.string.im_footer_panel_audio_chat);
        }
    }

    /**
     * Hides the call-type label. For audio calls nothing else changes. For video calls both
     * preview containers show and the avatar is hidden.
     */
    protected void showVideoViews() {
        timeView.setVisibility(View.GONE);
        if (!isVideo) {
            return;
        }

        if (imagesView != null) {
            imagesView.setVisibility(View.VISIBLE);
        }
        localContainer.setVisibility(View.VISIBLE);
        remoteContainer.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);

        // shouldHideNameOnVideo returns true in this class, so the name is hidden once video views
        // show.
        if (shouldHideNameOnVideo()) nameView.setVisibility(View.GONE);
    }

    /**
     * Protected hook that shows the formatted elapsed time in the status line.
     */
    protected void showDuration(String duration) {
        statusView.setText(duration);
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Messages that arrive after the fragment detaches are dropped without work.
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case REFRESH_CALL_TIME:
                // Reschedules itself first so the clock keeps ticking. The value is seconds since
                // the shared call start time, shown as minutes:seconds. For example, 125 s shows
                // "02:05" and 6000 s shows "100:00".
                handler.sendEmptyMessageDelayed(REFRESH_CALL_TIME, 1000L);
                int duration = (int) ((SystemClock.uptimeMillis() - MGApp.getCallStartTime()) / 1000L);
                int hourMinutes = duration / 60;
                int minutes = duration % 60;
                showDuration(String.format("%02d:%02d", hourMinutes, minutes));
                return true;
            case HIDE_PROGRESS: {
                // Ringing continues until the local preview container becomes visible, checked
                // every 500 ms. The check then stops the ringtone, which also cancels further
                // polling.
                if (localContainer.getVisibility() == View.VISIBLE) {
                    stopRingtone();
                } else {
                    handler.sendEmptyMessageDelayed(HIDE_PROGRESS, 500);
                }
                return true;
            }
            case STOP_CALL: {
                if (!remoteJoined) {
                    statusView.setText(R.string.video_chat_busy);
                }
                return true;
            }
            case NO_ANSWER: {
                // After 90 s without the peer joining, the caller ends the call, sending status
                // "2". A receiver who never answered just closes the screen, with no status sent.
                if (isGroupCall) {
                    if (!remoteJoined) {
                        endCall();
                    }
                } else {
                    if (!answeredLocally) {
                        finishSelf();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a type "1009" status message to the peer through MessageSender's queue. It copies the
     * original extension and msgJson so the peer's receiver can match the channel by live id.
     * Status "4" carries the elapsed milliseconds since the recorded call start. An enqueue
     * failure only shows a toast.
     */
    private void sendCallStatus(String status) {
        Message message = new Message();
        Utility.fillMessageSender(message);
        message.setType("1009");
        message.setUserId(peerUserId); // 对方
        message.setRefId(MessageManager.getMessage());
        message.setStatus(status);
        message.setExtension(callMessage.getExtension());
        message.setMsgJson(callMessage.getMsgJson());
        if ("4".equals(status)) { // status 为 end 时，附带通话时间
            message.setContent(String.valueOf(SystemClock.uptimeMillis() - MGApp.getCallStartTime()));
        } else {
            message.setContent("");
        }

        try {
            MessageSender messageSender = MessageSender.getInstance(getAppContext());
            messageSender.enqueueTask(0L, message.toJsonString(), null, null, null, null, false);
        } catch (Exception e) {
            showToastText(R.string.action_failed);
        }
    }

    /**
     * Picks the status from the role and progress. A caller hanging up before the peer joins sends
     * "2". A receiver hanging up or denying permissions before answering sends "3". Anything else
     * sends "4". The screen then leaves the channel, stops ringing and finishes.
     */
    private void endCall() {
        if (isGroupCall && !remoteJoined) {
            sendCallStatus("2"); // 对方未接通
        } else if (!isGroupCall && !answeredLocally) {
            sendCallStatus("3"); // 拒绝
        } else {
            sendCallStatus("4"); // 正常挂断
        }

        RtcController rtcEngine = ((MGApp) getActivity().getApplication()).getDataManager();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        stopRingtone();
        finishSelf();
    }

    private void joinChannel() {
        RtcController rtcEngine = ((MGApp) getActivity().getApplication()).getDataManager();
        if (rtcEngine == null) {
            return;
        }

        // The channel name is the call message's id, not channelId. The uid is the mapped local
        // stream id.
        rtcEngine.joinChannel("YOUR_AGORA_APP_ID", String.valueOf(callMessage.getId()), "", getLocalStreamId());
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            default:
                break;
            // Answering marks the call answered before anything else, so the delayed ring and the
            // no-answer timeout both back off. The engine is then set up unmuted, and the views
            // are attached before joining so video can render right away.
            case R.id.answer:
                answerButton.setVisibility(View.GONE);

                answeredLocally = true;
                stopRingtone();

                setupEngine(false);

                addLocalView();
                addRemoteView();
                joinChannel();
                showVideoViews();
                break;

            case R.id.hangup:
                endCall();
                break;
        }
    }

    /**
     * Protected hook for the video profile value passed to joinWithOptions.
     */
    protected int getVideoProfile() {
        return 55;
    }

    @Override
    public void onRejoinChannel(String channel, int uid, int elapsed) {

    }

    @Override
    public void onError(int err) {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onConnectionInterrupted() {

    }

    @Override
    public void onJoinChannel(String channel, int uid, int elapsed) {

    }

    @Override
    public void onLocalVideoFirstFrame(int width, int height, int elapsed) {

    }

    /**
     * May arrive off the main thread, so UI work is posted to the Handler. The first join records
     * the shared call start time used by the clock and by the "4" duration.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (remoteJoined) {
            return;
        }
        remoteJoined = true;
        MGApp.setCallStartTime(SystemClock.uptimeMillis());

        // 发起方在对方加入后显示画面并开始计时
        if (isGroupCall) {
            handler.removeMessages(STOP_CALL);
            handler.removeMessages(NO_ANSWER);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    stopRingtone();
                    addLocalView();
                    addRemoteView();
                    showVideoViews();
                    RtcController rtcEngine = ((MGApp) getActivity().getApplication()).getDataManager();
                    if (rtcEngine != null) {
                        rtcEngine.muteLocalAudio(false);
                    }
                    statusView.setText("00:00");
                }
            });
            handler.sendEmptyMessageDelayed(REFRESH_CALL_TIME, 1000L);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    statusView.setText("00:00");
                }
            });
            handler.sendEmptyMessageDelayed(REFRESH_CALL_TIME, 1000L);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {

    }

    @Override
    public void onRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onRemoteVideoFirstFrame(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onVideoMuteChanged(boolean muted) {

    }

    /**
     * Releases any earlier player before creating a new one, so only one ringtone plays at a time.
     * It loops the bundled chat_call sound on the music stream and starts HIDE_PROGRESS polling.
     * On any failure the error is logged and the call goes on silently.
     */
    private void playRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.reset();
            ringtonePlayer.release();
        }

        ringtonePlayer = new MediaPlayer();
        try {
            Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.chat_call);
            ringtonePlayer.setDataSource(getActivity(), uri);
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ringtonePlayer.setLooping(true);
            ringtonePlayer.prepare();
            ringtonePlayer.start();

            handler.sendEmptyMessageDelayed(HIDE_PROGRESS, 500);

        } catch (Exception e) {
            FileLogger.errorWithThrowable("VideoChatFragment", "playMusic error", e);
        }
    }

    /**
     * Cancels the ringtone polling as well as the player. It is safe to call repeatedly and before
     * the Handler exists.
     */
    private void stopRingtone() {
        if (handler != null) {
            handler.removeMessages(HIDE_PROGRESS);
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.reset();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * Only used for video calls. It creates a renderer from the RTC controller, fills the local
     * container with it and binds it to the local stream id.
     */
    private void addLocalView() {
        if (!isVideo) {
            return;
        }

        RtcController rtcEngine = ((MGApp) getActivity().getApplication()).getDataManager();
        if (rtcEngine == null) {
            return;
        }
        localView = rtcEngine.createRendererView(getActivity());
        localContainer.addView(localView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rtcEngine.setLocalViewMode(localView, 3, getLocalStreamId());
    }

    /**
     * Same as addLocalView, but the renderer is bound to the peer's stream id in the remote
     * container.
     */
    private void addRemoteView() {
        if (!isVideo) {
            return;
        }

        RtcController rtcEngine = ((MGApp) getActivity().getApplication()).getDataManager();
        if (rtcEngine == null) {
            return;
        }
        remoteView = rtcEngine.createRendererView(getActivity());
        remoteContainer.addView(remoteView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rtcEngine.setRemoteViewMode(remoteView, 3, getPeerStreamId());
    }

    /**
     * Initializes the controller with this fragment as its listener, then applies the video flag,
     * the audio mute choice and the video profile. Callers join the channel afterwards.
     */
    private void setupEngine(boolean muteAudio) {
        RtcController rtcEngine = ((MGApp) getActivity().getApplication()).getDataManager();
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.init(getActivity(), this, "YOUR_AGORA_APP_ID");
        rtcEngine.joinWithOptions(isVideo, muteAudio, getVideoProfile(), false);
    }

    /**
     * Protected hook read by showVideoViews.
     */
    protected boolean shouldHideNameOnVideo() {
        return true;
    }


    /**
     * Handles a second incoming call while this one is open. Unless the new message came from the
     * current user, it immediately sends a "5" status back to that sender, reusing the new
     * message's extension and msgJson. Enqueue failures are ignored.
     */
    public void handleCallIntent(Intent intent) {
        String jsonString = intent.getStringExtra("json_string");
        if (StringUtils.isEmpty(jsonString)) {
            return;
        }
        Message message = Message.fromJson(jsonString);
        if (message == null) {
            return;
        }

        Long receiverId = message.getFromUserId();
        if (receiverId == null || StringUtils.isEqual(getCurrentUserId(), String.valueOf(receiverId))) {
            return;
        }

        Message sendingMessage = new Message();
        Utility.fillMessageSender(sendingMessage);
        sendingMessage.setType("1009");
        sendingMessage.setUserId(receiverId);
        sendingMessage.setRefId(MessageManager.getMessage());
        sendingMessage.setStatus("5"); // busy
        sendingMessage.setExtension(message.getExtension());
        sendingMessage.setMsgJson(message.getMsgJson());
        sendingMessage.setContent("");
        try {
            MessageSender messageSender = MessageSender.getInstance(getAppContext());
            messageSender.enqueueTask(0L, sendingMessage.toJsonString(), null, null, null, null, false);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Listens for peer status messages through FaqManager's registration. It closes the screen
     * only for messages whose live id equals channelId and whose status is "2", "3" or "4".
     * Finishing is posted to the Handler, so it runs on the main thread after earlier queued work.
     */
    private class CallEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String jsonString = intent.getStringExtra("message");
            if (StringUtils.isEmpty(jsonString)) {
                return;
            }
            Message message = Message.fromJson(jsonString);
            if (message == null) {
                return;
            }
            LiveInfo liveInfo = null;
            String string = message.getMsgJson();
            if (!StringUtils.isEmpty(string)) {
                liveInfo = LiveInfo.parseJson(string);
            }
            if (liveInfo != null && StringUtils.isEqual(liveInfo.getLiveId(), channelId)) {
                String status = message.getStatus();
                if ("3".equals(status) || "4".equals(status) || "2".equals(status)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            finishSelf();
                        }
                    });
                }
            }
        }
    }
}
