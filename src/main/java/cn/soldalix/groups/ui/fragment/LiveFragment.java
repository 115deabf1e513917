/*
 * Runs a live video screen through an RtcController taken from the application object. onCreate
 * reads the message id, group, role and check_msg flag, and onActivityCreated asks for the audio
 * permission. Either answer calls updateView, which checks the message's time window, or skips
 * that check when check_msg is false, before starting. Starting initializes the controller,
 * decides whether this user is the host, shows the host's own camera at once and joins the channel
 * named by the message id. RtcListener callbacks and the Timer thread post Handler messages (1
 * when the host's video is decoded, 2 when the host goes offline, 4 on each timer tick), so every
 * view change happens on the Handler's thread.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live.RtcController;
import cn.soldalix.groups.live.RtcListener;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.TimeRange;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频通话界面
 */
@FragmentName("ChannelFragment")
public class LiveFragment extends BaseFragment2 implements View.OnClickListener,
        Handler.Callback, RtcListener {

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. Callbacks
     * from other threads post to it instead of touching views directly.
     */
    private Handler handler = new Handler(this);

    private View liveView;
    private ImageView liveSmallIcon;
    private ScaleFixedImageView liveIcon;
    private TextView liveValue;
    private TextView timeText;
    private FrameLayout playerContainer;
    private FrameLayout timeContainer;
    private SurfaceView surfaceView;
    private String msgId;
    private String groupNumber;
    private String groupId;
    /**
     * The message that updateView found, or null when check_msg is false. Its getFuId decides who
     * counts as host in stopPlayer, onRemoteVideoDecoded and onUserOffline.
     */
    private ContentQueries.Message2 channelRecord;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Incremented on the Timer thread and read in handleMessage; stopTimer resets it to 0.
     */
    private int elapsedSeconds = 0;
    /**
     * Defaults to true. When it is false, updateView skips the message lookup and the time window,
     * and role decides the host instead.
     */
    private boolean checkMsg = true;
    /**
     * Read from the "role" argument and only used when check_msg is false: 1 makes this user the
     * host in updateView, and 2 makes the remote video and offline callbacks act.
     */
    private int role = 0;

    @Override
    public boolean handleMessage(Message message) {
        if (!isAdded()) {
            return false;
        }

        switch (message.what) {
            case 1: {
                Integer uid = (Integer) message.obj;
                // A null or zero uid is ignored.
                if (uid == null || uid == 0) {
                    break;
                }

                if (playerContainer == null) {
                    return false;
                }
                // Earlier views are cleared so the container holds only this renderer.
                playerContainer.removeAllViews();
                RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
                if (controller == null) {
                    return false;
                }
                playerContainer.setVisibility(View.VISIBLE);
                timeContainer.setVisibility(View.VISIBLE);
                startTimer();
                if (liveView != null) {
                    liveView.setVisibility(View.GONE);
                }

                final SurfaceView view = controller.createRendererView(getActivity());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                view.setOnClickListener(new ControlToggleListener());
                playerContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                controller.enableVideo();

                // A negative return from setRemoteView triggers one retry 500 ms later, on a new
                // Handler of the current thread. The retry is skipped if the fragment has been
                // detached by then.
                int ret = controller.setRemoteView(view, uid);
                if (ret < 0) {
                    // retry once after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            controller.setRemoteView(view, uid);
                            view.invalidate();
                        }
                    }, 500);
                }

                break;
            }

            case 2: {
                // Shows the ended state: a toast, a stopped and reset timer, hidden player and
                // time views, and the info view shown again.
                showToastText(R.string.live_end);
                stopTimer();
                if (playerContainer != null) {
                    playerContainer.removeAllViews();
                    playerContainer.setVisibility(View.GONE);
                    timeContainer.setVisibility(View.GONE);
                }
                if (liveView != null) {
                    liveView.setVisibility(View.VISIBLE);
                }
                break;
            }

            case 4: {
                // Elapsed time is shown as h:mm:ss from one hour up, so 3725 becomes "1:02:05",
                // and as mm:ss below that, so 125 becomes "02:05".
                if (elapsedSeconds >= 3600) {
                    timeText.setText(String.format("%d:%02d:%02d", elapsedSeconds / 3600, (
                            elapsedSeconds % 3600) / 60, elapsedSeconds % 60));
                } else {
                    timeText.setText(String.format("%02d:%02d", (
                            elapsedSeconds % 3600) / 60, elapsedSeconds % 60));
                }
                return false;
            }

        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Granted or denied, the audio permission's answer runs updateView.
        PermissionManager fragmentMgr = PermissionManager.getInstance();
        fragmentMgr.setAutoRequest(true);
        fragmentMgr.requestPermission(this, "android.permission.RECORD_AUDIO");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Toggles the controls overlay passed in through setControlsView. Until it is set, taps do
        // nothing.
        if (id == R.id.live_icon || id == R.id.live_small_icon || id == R.id.user_local_view) {
            if (controlsView == null) {
                return;
            }
            if (controlsView.getVisibility() == View.VISIBLE) {
                controlsView.setVisibility(View.GONE);
            } else {
                controlsView.setVisibility(View.VISIBLE);
            }
        }
    }

    private FrameLayout controlsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // check_msg defaults to true and role to 0, a role that no check in this class treats as
        // host or viewer.
        if (bundle != null) {
            msgId = bundle.getString("msg_id");
            groupNumber = bundle.getString("group_number");
            groupId = bundle.getString("group_id");
            role = bundle.getInt("role", 0);
            checkMsg = bundle.getBoolean("check_msg", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The channel is left only when the controller reports it was initialized, and the timer
        // is stopped after that.
        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return;
        }

        if (controller.isInitialized()) {
            controller.leaveChannel();
        }
        stopTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return;
        }

        // Passes the pause on to the controller; onResume unmutes remote streams in turn.
        controller.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return;
        }

        controller.unmuteRemoteStreams();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liveView = view.findViewById(R.id.live_view);
        liveIcon = (ScaleFixedImageView) view.findViewById(R.id.live_icon);
        liveSmallIcon = (ImageView) view.findViewById(R.id.live_small_icon);
        liveValue = (TextView) view.findViewById(R.id.live_value);
        playerContainer = (FrameLayout) view.findViewById(R.id.user_local_view);
        // The player container toggles the controls on tap through its own listener.
        playerContainer.setOnClickListener(new ControlToggleListener());
        timeContainer = (FrameLayout) view.findViewById(R.id.time_view);
        timeText = (TextView) view.findViewById(R.id.time);
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_activity, container, false);
    }

    private void updateView() {
        ContentQueries.Message2 message2 = null;
        // With check_msg on, the message must exist locally; if it does not, the screen finishes.
        if (checkMsg) {
            message2 = ContentQueries.Message2.query(getActivity(), MessageManager.buildGroupUri(groupNumber), msgId, getCurrentUserId());
            if (message2 == null) {
                finishSelf();
                liveView.setVisibility(View.GONE);
                return;
            }

            liveView.setVisibility(View.VISIBLE);
            // The extension JSON carries the begin and end times. When it is empty, fails to
            // parse, or either date fails to parse, the info view is hidden and nothing starts.
            String json = message2.getExtension();
            if (StringUtils.isEmpty(json)) {
                liveView.setVisibility(View.GONE);
                return;
            }

            TimeRange timeRange = TimeRange.parseJson(json);
            if (timeRange == null) {
                liveView.setVisibility(View.GONE);
                return;
            }

            Date startTime = DateUtils.parse(getActivity(), timeRange.getBeginTime());
            Date endTime = DateUtils.parse(getActivity(), timeRange.getEndTime());
            if (startTime == null || endTime == null) {
                liveView.setVisibility(View.GONE);
                return;
            }

            liveIcon.setBackgroundResource(R.drawable.bg_video_item);
            liveIcon.setOnClickListener(new ControlToggleListener());
            liveSmallIcon.setOnClickListener(new ControlToggleListener());
            Date currentDate = new Date();
            String startString = DateUtils.formatDate(getActivity(), startTime);
            final boolean canPlay;
            // Picks one of three cases by the current time. Before the start it shows the wait
            // icon and start time and does not play. From the start up to and including the end it
            // shows the play icon and live title and plays. After the end it shows the ended text
            // and does not play. For example, with a window of 10:00 to 11:00, 10:30 plays and
            // 11:30 shows ended.
            if (currentDate.before(startTime)) {
                liveSmallIcon.setBackgroundResource(R.drawable.ico_wait);
                liveValue.setText(StringUtils.nonNull(startString));
                canPlay = false;
            } else if (!endTime.before(currentDate)) {
                liveSmallIcon.setBackgroundResource(R.drawable.ico_play);
                liveValue.setText(getLiveTitle());
                canPlay = true;
            } else {
                liveSmallIcon.setBackgroundResource(R.drawable.ico_play);
                liveValue.setText(getString(R.string.live_end_fmt, startString));
                canPlay = false;
            }

            // Outside the window only the info view is shown; the controller is neither
            // initialized nor joined.
            if (!canPlay) {
                playerContainer.setVisibility(View.GONE);
                timeContainer.setVisibility(View.GONE);
                liveView.setVisibility(View.VISIBLE);
                return;
            }

        } else {
            // Without the message check, the playing state is shown at once.
            liveView.setVisibility(View.VISIBLE);

            liveIcon.setBackgroundResource(R.drawable.bg_video_item);
            liveIcon.setOnClickListener(new ControlToggleListener());
            liveSmallIcon.setOnClickListener(new ControlToggleListener());
            liveSmallIcon.setBackgroundResource(R.drawable.ico_play);
            liveValue.setText(getLiveTitle());
        }

        playerContainer.setVisibility(View.VISIBLE);
        // The host choice and the channel join happen only after initPlayer succeeds.
        if (initPlayer()) {
            boolean isHost = false;
            // When messages are checked, the host is the user whose id equals the message's
            // getFuId; otherwise role 1 makes this user the host.
            if (checkMsg && message2 != null) {
                if (StringUtils.isEqual(getCurrentUserId(), message2.getFuId())) {
                    isHost = true;
                }
            } else if (role == 1) {
                isHost = true;
            }
            RtcController dataManager = ((MGApp)getActivity().getApplication()).getDataManager();
            if (dataManager == null) {
                return;
            }
            dataManager.switchLocalMedia(isHost, false);
            if (isHost) {
                // The host previews its own camera at once. Others wait for
                // onRemoteVideoDecoded.
                addPlayerView();
                liveView.setVisibility(View.GONE);
                startTimer();
                timeContainer.setVisibility(View.VISIBLE);
            }

            // Joins the channel; onJoinChannel then starts the preview.
            reportOnline();
        }
        // Only paths that reach this line store the message; the early returns leave the previous
        // value in place.
        channelRecord = message2;
    }

    private void startTimer() {
        // Any running timer is cancelled first so ticks never double up. elapsedSeconds is not
        // reset here, so a restart continues the count.
        if (timer != null) {
            timer.cancel();
        }

        if (timerTask != null) {
            timerTask.cancel();
        }

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ++elapsedSeconds;
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.obj = elapsedSeconds;
                handler.sendMessage(msg);
            }
        };

        // The first tick comes after one second and then one every second; each tick posts what 4.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Resetting here means the next startTimer counts from zero.
        elapsedSeconds = 0;
    }

    protected String getGroupNumber() {
        return groupNumber;
    }

    protected String getGroupId() {
        return groupId;
    }

    protected CharSequence getLiveTitle() {
        return getString(R.string.liveing_title);
    }

    protected String getMsgId() {
        return msgId;
    }

    /**
     * Leaves the channel without checking initialization, then hands control to the activity's
     * back handling.
     */
    public void exitLive() {
        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller != null) {
            controller.leaveChannel();
        }
        getActivity().onBackPressed();
    }

    /**
     * Stops the preview only when a message is stored and its sender is the current user.
     */
    public void stopPlayer() {
        ContentQueries.Message2 message2 = channelRecord;
        if (message2 == null) {
            return;
        }

        String userId = getCurrentUserId();
        if (!StringUtils.isEqual(message2.getFuId(), userId)) {
            return;
        }

        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return;
        }

        controller.stopPreview();
    }

    private void addPlayerView() {
        // Returns early when a local renderer already exists, so at most one is added. Video is
        // enabled before the view is attached as the local view.
        if (surfaceView != null) {
            return;
        }

        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return;
        }

        surfaceView = controller.createRendererView(getActivity());
        surfaceView.setOnClickListener(new ControlToggleListener());
        playerContainer.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        controller.enableVideo();
        controller.setupLocalView(surfaceView);

        surfaceView.setTag(0);
    }

    private boolean initPlayer() {
        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return false;
        }

        // init runs on every call, and success is judged by isInitialized afterwards; on failure a
        // toast is shown and false is returned.
        controller.init(getAppContext(), this, "YOUR_AGORA_APP_ID");
        boolean isValid = controller.isInitialized();
        if (!isValid) {
            showToastText(R.string.init_live_fail);
            return false;
        }
        return true;
    }

    private void reportOnline() {
        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return;
        }

        // The channel name is the message id and the uid is the current user id parsed as an int.
        // Integer.parseInt throws NumberFormatException for a non-numeric id.
        controller.joinChannel("YOUR_AGORA_APP_ID", msgId, "", Integer.parseInt(getCurrentUserId()));
    }

    @Override
    public void onRemoteVideoFirstFrame(int uid, int width, int height, int elapsed) {
        // Do nothing at the moment
    }

    @Override
    public void onRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        // Acts only on the host's stream. With check_msg on, the uid must equal the message
        // sender, and the sender must not be the current user. With check_msg off, only role 2
        // acts, whatever the uid. The uid then goes to the Handler as what 1.
        boolean isLive = false;

        if (checkMsg) {
            if (channelRecord != null) {
                String userId = getCurrentUserId();
                if (!StringUtils.isEqual(channelRecord.getFuId(), userId)
                        && StringUtils.isEqual(channelRecord.getFuId(), String.valueOf(uid))) {
                    isLive = true;
                }
            }
        } else {
            if (role == 2) {
                isLive = true;
            }
        }
        if (!isLive) {
            return;
        }

        final Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = uid;
        handler.sendMessage(msg);
    }

    @Override
    public void onJoinChannel(String channel, int uid, int elapsed) {
        // Preview starts after every successful join, for host and viewer alike.
        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return;
        }

        controller.startPreview();
    }

    @Override
    public void onLocalVideoFirstFrame(int width, int height, int elapsed) {
        // Do nothing at the moment
    }

    /**
     * Uses the same host test as onRemoteVideoDecoded. When the host leaves, the ended state
     * is shown.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        boolean isLive = false;

        if (checkMsg) {
            if (channelRecord != null) {
                String userId = getCurrentUserId();
                if (!StringUtils.isEqual(channelRecord.getFuId(), userId)
                        && StringUtils.isEqual(channelRecord.getFuId(), String.valueOf(uid))) {
                    isLive = true;
                }
            }
        } else {
            if (role == 2) {
                isLive = true;
            }
        }
        if (!isLive) {
            return;
        }

        final Message msg = handler.obtainMessage();
        msg.what = 2;
        msg.obj = uid;
        handler.sendMessage(msg);
    }

    @Override
    public void onRejoinChannel(String channel, int uid, int elapsed) {
        // Do nothing at the moment
    }

    @Override
    public void onConnectionInterrupted() {

    }

    @Override
    public void onVideoMuteChanged(boolean mute) {
        RtcController controller = ((MGApp)getActivity().getApplication()).getDataManager();
        if (controller == null) {
            return;
        }

        // Muting swaps the player and time views for the info view and mutes local video; unmuting
        // reverses both.
        if (mute) {
            playerContainer.setVisibility(View.GONE);
            timeContainer.setVisibility(View.GONE);
            liveView.setVisibility(View.VISIBLE);
        } else {
            playerContainer.setVisibility(View.VISIBLE);
            timeContainer.setVisibility(View.VISIBLE);
            liveView.setVisibility(View.GONE);
        }
        controller.muteLocalVideo(mute);
    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        final Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = uid;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(int err) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);

        updateView();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        updateView();
    }

    /**
     * Shared by the icons, the container and the renderers: it hides the keyboard and toggles the
     * controls overlay, and does nothing before setControlsView is called.
     */
    private class ControlToggleListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (controlsView == null) {
                return;
            }
            UiUtils.hideSoftInput(getActivity(), getView());
            if (controlsView.getVisibility() == View.VISIBLE) {
                controlsView.setVisibility(View.GONE);
            } else {
                controlsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The owner must call this before taps can toggle anything; onClick and ControlToggleListener
     * both read this reference.
     */
    public void setControlsView(FrameLayout controlsView) {
        this.controlsView = controlsView;
    }
}
