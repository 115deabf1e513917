/*
 * Runs a console screen that drives a streaming box through recording and live-streaming, with
 * camera previews and a volume control. On start it loads the place for the group, by id when one
 * was passed and otherwise by group. It then builds the preview and push stream lists and connects
 * the VboxClient; later steps go to the box as numbered CommandRequests, and each returned
 * ApiResult switches the record or live buttons and timers. Server replies arrive in
 * handleResponse keyed by request id and chain the steps: a recording start runs snapshot upload
 * (768), then recording submission (65546), then command 13. A live start runs limit info (73733),
 * then a group message (1026), then command 5. One Handler, timerHandler, carries all timed work:
 * record and live ticks, the command timeout that sendCommand arms and onCommandResult clears, the
 * box heartbeat and the live-limit countdown.
 */
package cn.soldalix.architecture.streaming_console;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.PlaceManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.VideoMeetingManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.ApiResult;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CommandRequest;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.EvroVexResp;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.MyRecordFragment;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.video.LiveVideoView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.BitmapFileSaver;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImagePickerHelper;
import cn.soldalix.groups.utils.SpacingItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 直播中控台
 */
@FragmentName("SteamingConsoleFragment")
public class SteamingConsoleFragment extends BaseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, BaseQuickAdapter.OnItemClickListener, BackPressListener, DialogInterface.OnClickListener, VboxClient.VboxConnectListener, VboxClient.VboxResultListener, StreamSettingDialog.OnSettingChangeListener {

    /**
     * Main preview player. selectStream sets what it plays, the volume bar sets its level, and
     * captureAndUpload takes its snapshot.
     */
    protected LiveVideoView videoView;
    protected ImageView backButton;
    protected ImageView recordingStateIcon;
    protected ImageView liveStateIcon;
    protected TextView dateText;
    protected ImageView userAvatar;
    protected TextView userName;
    protected TextView userPlace;

    protected TextView recordTitle;
    protected TextView recordTime;
    protected ImageView startRecordButton;
    protected ImageView pauseRecordButton;
    protected ImageView stopRecordButton;

    protected TextView liveTitle;
    protected TextView liveTimeText;
    protected ImageView startLiveButton;
    private ImageView pauseLiveButton;
    protected ImageView stopLiveButton;

    protected ImageView volumeIcon;
    protected SeekBar volumeSeekBar;
    protected TextView volumeValue;
    protected RecyclerView deviceRecycler;

    /**
     * Holds the thumbnail list; its positions match indexes into streamUrls, because both lists
     * are built in the same order.
     */
    DeviceAdapter deviceAdapter;

    /**
     * Read from the "group_number" argument; used for place lookup, messages, metadata and the
     * recording submission.
     */
    public String groupId;
    /**
     * Read from the "placeId" argument with -1 when absent; -1 makes onActivityCreated look the
     * place up by group instead.
     */
    public Long placeId;
    /**
     * Set by scheduleTimer on a reset and sent as the recording start time in the next
     * uploadRecording call.
     */
    public String startTimeText;
    private boolean working = false;
    /**
     * Live button state as set by updateLiveButtons: 0 idle, 1 paused, 2 live. A start request
     * resumes when this is 1 and starts a new live otherwise.
     */
    private int liveState = 0;
    /**
     * Adapter position that is highlighted and whose stream is selected; a tap on the same
     * position is ignored.
     */
    public int selectedIndex = 0;
    /**
     * Milliseconds sendCommand waits for a result before the timeout message reports failure.
     */
    public int messageTimeout = 10000;
    /**
     * Milliseconds between heartbeat commands sent after the box connects.
     */
    public int checkInterval = 60000;
    private AlertDialogExt recordSaveDialog; // 录制结束提示框
    private AlertDialogExt workingHintDialog;
    private View selectedItemView;
    private AlphaAnimation recordBlinkAnim; // 录制状态指示灯闪烁动画
    private AlphaAnimation liveBlinkAnim; // 直播状态指示灯闪烁动画

    /**
     * Milliseconds of recording shown on screen, grown by 1000 on each tick. A non-zero value
     * makes checkWorking warn before leaving.
     */
    private long recordDuration; // 录制时长
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Each tick queues its own next run first, so a timer keeps going until
     * removeMessages stops it.
     */
    public Handler timerHandler = new Handler() {

        // Built with command -1. needsLoading(-1) is false, so heartbeats never show progress or
        // arm the timeout.
        private CommandRequest pendingCommand = CommandRequest.create(-1);

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: // 录制计时
                    // Re-queued before the counter update so the tick repeats every second;
                    // cancelTimer(0) stops it by removing this message.
                    sendEmptyMessageDelayed(0, 1000);
                    setRecordDuration(recordDuration + 1000);
                    break;
                case 1: // 直播计时
                    sendEmptyMessageDelayed(1, 1000);
                    setLiveDuration(liveDuration + 1000);
                    break;
                case 2: // 命令超时检测
                    // Queued by sendCommand for commands that need loading. It only fires if
                    // onCommandResult has not removed it within messageTimeout ms.
                    showToastText(R.string.action_failed);
                    dismissLoading();
                    break;
                case 3: // 心跳
                    // First queued by onVboxConnected, then re-queued every checkInterval ms until
                    // onDestroy removes it.
                    sendCommand(pendingCommand);
                    sendEmptyMessageDelayed(3, checkInterval);
                    break;
                // A single countdown runs at a time: any queued copy is removed before the next
                // one is queued. endTime is liveRemaining minus the seconds since liveStartTime.
                // For example, with 600 remaining and 590 elapsed it is 10, which shows the tip.
                // At 0 or below the finish tip is shown and the countdown is not queued again.
                case 4: // 直播禁播计时
                    removeMessages(4);
                    int duration = DateUtils.secondsBetween(liveStartTime, new Date());
                    int endTime = liveRemaining - duration;
                    if (endTime <= 0) {
                        showLiveFinishTip();
                        return;
                    } else if (endTime <= 10) {
                        showCurrentLiveTimeTip();
                    }
                    sendEmptyMessageDelayed(4, 10000);
                    break;
            }
        }
    };

    /**
     * Stays null until connectVbox runs; while it is null, sendCommand drops every command and
     * shows a toast.
     */
    private VboxClient vboxClient; // vbox
    private VcManager metaDataSubmitter; // 元数据提交
    /**
     * First place from the place lookup. While it is null, every console button except back only
     * shows a toast.
     */
    private EvroVexResp.Place currentPlace; // 当前选择的场地
    /**
     * Preview entries, two per camera (paths /3 and /4) plus the screen entry. The parallel
     * streamUrls uses /1 and /2, so one index names a preview and its matching stream.
     */
    private ArrayList<EvroVexResp.DeviceItem> deviceItems; // 音视频设备列表
    private AlertDialogExt finishLiveDialog; // 结束直播提示框
    private AlertDialogExt liveFinishDialog; // 禁播提示
    /**
     * Set when a live ends by time or is stopped under a limit. Once it is set, a later start
     * under limit type 0 skips the confirmation dialog.
     */
    private Date pauseTime;
    private AlertDialogExt currentLiveTimeDialog; // 当前直播时间到提示
    /**
     * Refreshed from each good limit-info reply. It makes scheduleTimer start the countdown and
     * makes stopLive reload the limit info.
     */
    private boolean liveLimited = false;
    /**
     * Set by the start-live button and cleared on the next limit-info reply, so only that reply
     * may start a live.
     */
    private boolean liveStartRequested = false;
    private int liveLimitType;
    /**
     * Seconds left under the live limit; the countdown compares it with the seconds since
     * liveStartTime.
     */
    private int liveRemaining;
    private Date liveStartTime;
    /**
     * First message of the 1026 reply. pauseLive and stopLive change its status and send it back.
     */
    private cn.soldalix.groups.logic.transport.data.Message currentMessage;
    private VideoMeetingManager liveManager;
    /**
     * Computed in onActivityCreated from the user and the group; passed to loadLiveAlbum.
     */
    private String liveKey;
    private String messageType;
    private String currentUrl;
    /**
     * Index of the selected stream, sent with commands 5, 7, 9 and 13 so the box uses the same
     * source as the preview.
     */
    private int streamIndex;

    /**
     * Milliseconds of live time shown on screen; the live timer adds 1000 per tick.
     */
    private long liveDuration;
    /**
     * RTSP urls sent to the box on connect and indexed by selectStream. Example with two cameras a
     * and b: a/1, a/2, b/1, b/2, screen.
     */
    private ArrayList<String> streamUrls; // 场地所包含的音视频设备
    public MetaData allowShareMeta; // 是否允许分享
    public MetaData autoDirectMeta; // 自动导播
    public MetaData coverMeta; // 封面
    /**
     * Built once on first use with the metadata held at that moment; the 7434 reply later pushes a
     * newer cover into it.
     */
    StreamSettingDialog settingDialog;
    private ImagePickerHelper coverUploader;
    private PlaceManager placeRequest;


    @Override
    protected int getLayoutId() {
        return R.layout.steaming_console_fragment;
    }

    /**
     * Created lazily with a 64:45 crop. Picking an image starts its upload, and the result
     * callback stores the returned path in coverMeta and submits it. The cover metadata is created
     * if it does not exist yet. A blank path only hides the loading indicator.
     */
    private ImagePickerHelper getCoverUploader() {
        if (coverUploader == null) {
            coverUploader = new ImagePickerHelper(getActivity(), this, new ImagePickerHelper.SelectionListener() {
                @Override
                public void onImageSelected(ImagePickerHelper helper, String originalPath) {
                    coverUploader.uploadImage(originalPath, R.string.uploading_cover_page, true);
                }
            }, new ImagePickerHelper.ResultCallback() {
                @Override
                public void onResult(ImagePickerHelper helper, String path, Response r) {
                    dismissLoading();
                    if (!StringUtils.isBlank(path)) {
                        if (coverMeta == null) {
                            coverMeta = createMetaData("m_streaming_live_cover");
                        }
                        coverMeta.setObj(path);
                        submitMeta(coverMeta);
                    }
                }
            });
            coverUploader.setAspectRatio(64, 45);
        }
        return coverUploader;
    }


    /**
     * Created lazily from the application context, so it does not hold on to the activity.
     */
    private VideoMeetingManager getLiveManager() {
        if (liveManager == null) {
            liveManager = VideoMeetingManager.getInstance(getActivity().getApplicationContext());
        }
        return liveManager;
    }

    /**
     * 暂停直播
     */
    private void pauseLive() {
        // Marks the live message with status "2" and sends it back. The 1027 reply turns that
        // status into command 6, whose result moves the live buttons to state 1. Without a current
        // message nothing is sent.
        if (null != currentMessage) {
            showProgress(R.string.action_submit);
            currentMessage.setStatus("2");
            MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(currentMessage, getCurrentUserId(), 4, this, MessageManager.buildGroupUri(groupId));

        }
    }

    /**
     * 暂停录制
     */
    private void pauseRecording() {
        // Sends command 14, the same command stopRecording sends, so its result takes the 14
        // branch in onCommandResult.
        sendCommand(CommandRequest.create(14));
        dismissLoading();
    }

    /**
     * Reached from the countdown when the remaining time runs out. It closes the short-time
     * warning first so the two dialogs never stack. It records pauseTime even when the dialog is
     * already visible.
     */
    private void showLiveFinishTip() {
        if (currentLiveTimeDialog != null && currentLiveTimeDialog.isShowing()) {
            currentLiveTimeDialog.dismiss();
        }
        if (liveFinishDialog == null) {
            liveFinishDialog = UIAction.createCustomDialog(getActivity());
            liveFinishDialog.setMessageResId(R.string.current_live_finish_tip);
            liveFinishDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        }
        pauseTime = new Date();
        if (liveFinishDialog.isShowing()) {
            return;
        }
        liveFinishDialog.show();
    }


    private AlertDialogExt liveLimitDialog;

    /**
     * Shown for limit type 0 when no pauseTime exists. Confirming stamps liveStartTime, from which
     * the countdown measures, and then resumes a paused live with command 7 or starts a new one
     * through a group message.
     */
    private void showLiveLimitDialog() {
        if (liveLimitDialog == null) {
            liveLimitDialog = UIAction.createCustomDialog(getActivity());
            liveLimitDialog.setMessageResId(R.string.live_limit_tip);
            liveLimitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            liveLimitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.start), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    liveStartTime = new Date();
                    if (liveState == 1) {
                        startLiveStream();
                    } else {
                        requestLiveStart();
                    }
                }
            });
        }
        if (liveLimitDialog.isShowing()) {
            return;
        }
        liveLimitDialog.show();
    }

    /**
     * 连接vbox
     */
    private void connectVbox(String url) {
        // Takes the shared instance from VboxClientProvider and sets both listeners before login,
        // so the connect result reaches onVboxConnected and command results reach onCommandResult.
        // onDestroy releases the same shared instance.
        vboxClient = VboxClientProvider.getInstance();
        vboxClient.setConnectListener(this);
        vboxClient.setResultListener(this);
        loginVbox(url);
    }


    private AlertDialogExt liveTimeLimitDialog;

    /**
     * Used for any limit type other than 0; such a start is refused and only this tip appears.
     */
    private void showLiveTimeLimitTip() {
        if (liveTimeLimitDialog == null) {
            liveTimeLimitDialog = UIAction.createCustomDialog(getActivity());
            liveTimeLimitDialog.setMessageResId(R.string.live_time_limit_space);
            liveTimeLimitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        }
        if (!liveTimeLimitDialog.isShowing()) {
            liveTimeLimitDialog.show();
        }
    }


    /**
     * 提交录播视频（云端存储）
     *
     * @param coverId 封面图片id
     */
    private void uploadRecording(@Nullable final String coverId) {
        // Sends one recording entry to the server: the school id looked up from the group, the
        // place, recordDuration, startTimeText and the cover file id. coverId is null when no
        // snapshot was available. The reply comes back as 65546 and starts the cloud recording.
        showProgress(R.string.loading_data);
        final EvroVexResp data = new EvroVexResp();
        data.recordings = new ArrayList<>();
        final EvroVexResp.Recording recording = new EvroVexResp.Recording();
        data.recordings.add(recording);
        recording.schoolId = ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupId);
        recording.groupId = groupId;
        recording.placeId = currentPlace.placeId;
        recording.duration = recordDuration;
        recording.startTime = startTimeText;
        recording.cover = coverId;
        placeRequest.submitRecording(data, new WeakRefResponseListener(this));
    }


    /**
     * Called by the countdown while 10 or fewer seconds remain. The countdown runs again every 10
     * s, so the showing check keeps it from reopening the same dialog.
     */
    private void showCurrentLiveTimeTip() {
        if (currentLiveTimeDialog == null) {
            currentLiveTimeDialog = UIAction.createCustomDialog(getActivity());
            currentLiveTimeDialog.setMessageResId(R.string.current_live_time_tip);
            currentLiveTimeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        }
        if (currentLiveTimeDialog.isShowing()) {
            return;
        }
        currentLiveTimeDialog.show();
    }

    /**
     * 结束直播
     */
    private void stopLive() {

        // Status "6" goes back through the 1027 reply as command 8, whose result sets the live
        // buttons to state 0 and stops the live timer.
        if (null != currentMessage) {
            showProgress(R.string.action_submit);
            currentMessage.setStatus("6");
            MessageManager.getInstance(getAppContext()).updateGroupMessageWithUri(currentMessage, getCurrentUserId(), 4, this, MessageManager.buildGroupUri(groupId));

        }

        // The countdown is stopped and pauseTime is set before the limit info is requested again.
        // The reply goes through the 73733 handler, which only refreshes the limit info because
        // no start was requested.
        if (liveLimited) {
            timerHandler.removeMessages(4);
            pauseTime = new Date();
            getLiveManager().loadLiveAlbum(liveKey, messageType, getCurrentUserId(), createWeakResponseListener());
        }
    }

    /**
     * 结束录制
     */
    private void stopRecording() {
        // The command result, not this call, updates the buttons and opens the save dialog.
        sendCommand(CommandRequest.create(14));
        dismissLoading();
    }

    /**
     * Only removes queued ticks. The counter keeps its value, so a resume with scheduleTimer(1,
     * false) continues from it.
     */
    public void cancelTimer(int timerType) {
        timerHandler.removeMessages(timerType);
    }

    /**
     * Type 1 zeroes the live counter and any other type zeroes the recording counter. Queued ticks
     * of that type are then removed.
     */
    public void resetTimer(int timerType) {
        if (1 == timerType) {
            setLiveDuration(0L);
        } else {
            setRecordDuration(0L);
        }
        cancelTimer(timerType);
    }

    /**
     * 更新直播按钮状态
     */
    public void updateLiveButtons(int state) {
        liveStateIcon.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (state == 2) { // 直播中：需要显示状态闪烁指示灯
            liveBlinkAnim = new AlphaAnimation(0f, 1f);
            liveBlinkAnim.setRepeatCount(Animation.INFINITE);
            liveBlinkAnim.setRepeatMode(Animation.REVERSE);
            liveBlinkAnim.setDuration(1000);
            liveStateIcon.startAnimation(liveBlinkAnim);
        } else if (null != liveBlinkAnim) {
            liveBlinkAnim.cancel();
            liveBlinkAnim = null;
        }

        // The pressed-look image marks the disabled buttons, so each image follows the same test
        // as its enabled flag below.
        startLiveButton.setImageResource(state == 1 || state == 0 ? R.drawable.ic_vision_play_normal : R.drawable.ic_vision_play_press);
        startLiveButton.setEnabled(state == 1 || state == 0);

        pauseLiveButton.setImageResource(state == 2 ? R.drawable.ic_vision_pause_normal : R.drawable.ic_vision_pause_press);
        pauseLiveButton.setEnabled(state == 2);

        stopLiveButton.setImageResource(state == 2 || state == 1 ? R.drawable.ic_vision_stop_normal : R.drawable.ic_vision_stop_press);
        stopLiveButton.setEnabled(state == 2 || state == 1);
        Resources r = getActivity().getResources();

        liveTimeText.setTextColor(state == 2 ? r.getColor(R.color.white) : r.getColor(R.color.evrovex_recording_text));
        liveTitle.setTextColor(state == 2 ? r.getColor(R.color.white) : r.getColor(R.color.evrovex_recording_text));
        liveState = state;
    }

    /**
     * 更新录制按钮状态
     */
    public void updateRecordButtons(int state) {
        recordingStateIcon.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        if (state == 2) { // 录制中：需要显示状态闪烁指示灯
            recordBlinkAnim = new AlphaAnimation(0f, 1f);
            recordBlinkAnim.setRepeatCount(Animation.INFINITE);
            recordBlinkAnim.setRepeatMode(Animation.REVERSE);
            recordBlinkAnim.setDuration(1000);
            recordingStateIcon.startAnimation(recordBlinkAnim);
        } else if (null != recordBlinkAnim) {
            recordBlinkAnim.cancel();
            recordBlinkAnim = null;
        }
        startRecordButton.setImageResource(state == 1 || state == 0 ? R.drawable.ic_vision_record_normal : R.drawable.ic_vision_record_press);
        startRecordButton.setEnabled(state == 1 || state == 0);

        pauseRecordButton.setImageResource(state == 2 ? R.drawable.ic_vision_pause_normal : R.drawable.ic_vision_pause_press);
        pauseRecordButton.setEnabled(state == 2);

        stopRecordButton.setImageResource(state == 2 || state == 1 ? R.drawable.ic_vision_stop_normal : R.drawable.ic_vision_stop_press);
        stopRecordButton.setEnabled(state == 2 || state == 1);
        Resources r = getActivity().getResources();

        recordTitle.setTextColor(state == 2 ? r.getColor(R.color.white) : r.getColor(R.color.evrovex_recording_text));
        recordTime.setTextColor(state == 2 ? r.getColor(R.color.white) : r.getColor(R.color.evrovex_recording_text));
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press whenever the warning dialog was shown.
        return checkWorking();
    }

    /**
     * A session counts as running when either counter is above zero and working is false. The
     * counters are zeroed only when a new session starts, so a stopped session still triggers the
     * warning. The dialog's OK button goes through onClick(DialogInterface, int), which finishes
     * the screen.
     */
    public boolean checkWorking() {
        boolean recording = (recording = recordDuration > 0 || liveDuration > 0) && !working;
        if (null == workingHintDialog) {
            MgAlertDialog.Builder b = MgAlertDialog.builder(getActivity());
            b.setMessage2(getString(R.string.console_working_hint));
            b.setNegativeButton(getString(R.string.cancel), this);
            b.setPositiveButton(getString(R.string.ok), this);
            workingHintDialog = b.create();
        }
        if (recording) {
            workingHintDialog.show();
        }
        return recording;
    }

    /**
     * Command 7 resumes the live on the selected stream; its result restarts the live timer
     * without resetting it.
     */
    public void startLiveStream() {
        CommandRequest request = CommandRequest.create(7);
        request.data.stream_index = streamIndex;
        sendCommand(request);
    }

    /**
     * Sends a group message of type "128001" with a new ref id and the current user as sender. The
     * reply is request 1026, whose message carries the push url for command 5.
     */
    public void requestLiveStart() {
        showProgress(R.string.loading_data);
        final cn.soldalix.groups.logic.transport.data.Message msg = new cn.soldalix.groups.logic.transport.data.Message();
        msg.setType("128001");
        msg.setRefId(MessageManager.getMessage());
        msg.setGroupId(groupId);
        Utility.fillMessageSender(msg);
        UserInfo userInfo = UserInfo.getInstance();
        msg.setFromUserName(userInfo.getName());
        msg.setFromUserAvatar(userInfo.getAvatar());
        MessageManager.getInstance(getAppContext()).sendMessage(msg, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Saves the main preview frame as a PNG named after the current milliseconds and recycles the
     * bitmap once it is saved. The upload reply 768 carries the file id into uploadRecording. With
     * no frame, the recording is submitted without a cover.
     */
    public void captureAndUpload() {
        showProgress(R.string.submitting_data);
        Bitmap bp = videoView.getViewBp();
        if(null != bp) {
            File file = BitmapFileSaver.saveBitmap(bp, System.currentTimeMillis() + ".png");
            bp.recycle();
            FileManager.getInstance(getActivity()).upload(file.getPath(), null, null, null, new WeakRefResponseListener(this));
        } else {
            uploadRecording(null);
        }
    }

    public void openRecordList() {
        startActivity(MyRecordFragment.newIntent(getActivity()));
    }

    /**
     * The clock emits immediately and then every second on the interval's default scheduler, and
     * the text is set on the main thread. onDestroy disposes it. The place request is sent last
     * among the network work, and its reply drives the rest of setup in handleResponse.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserInfo userInfo = UserInfo.getInstance();
        String name = userInfo.getName();
        userName.setText(StringUtils.safeText(name));
        String url = userInfo.getAvatar();
        ImageLoader.loadAvatar(getActivity(), url, userAvatar);
        clockDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).map(new Function<Long, String>() {
            @Override
            public String apply(Long aLong) throws Exception {
                return DateUtils.currentTime();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                dateText.setText(StringUtils.safeText(s));
            }
        });
        initHandler();
        placeRequest = new PlaceManager(getAppContext());
        showProgress(R.string.loading_data);
        // A place id counts only when it is present and not -1; otherwise the place bound to the
        // group is used.
        if (null != placeId && placeId != -1) {
            placeRequest.getPlaceById(String.valueOf(placeId), new WeakRefResponseListener(this));
        } else {
            placeRequest.getPlaceByGroup(groupId, new WeakRefResponseListener(this));
        }
        metaDataSubmitter = new VcManager(getAppContext());
        liveKey = Utility.getRemoteId(getActivity(), getCurrentUserId(), groupId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 封面图片选择：拍照、相册、裁剪
        if (requestCode == 7001
                || requestCode == 7002
                || requestCode == 7003) {
            // All three steps of the cover picker return here and go to the same uploader.
            getCoverUploader().handleActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes the screen only when checkWorking showed no warning. Start-live does not start
     * at once: it flags the request and loads limit info, and the 73733 reply decides what
     * happens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_back && !checkWorking()) {
            finishSelf();
        }
        if (null == currentPlace) {
            showToastText(R.string.current_place_not_bind_evrovex);
        } else if (v.getId() == R.id.start_record) { // 开始录制
            captureAndUpload();
        } else if (v.getId() == R.id.pause_record) { // 暂停录制
            pauseRecording();
        } else if (v.getId() == R.id.stop_record) { // 停止录制
            stopRecording();
        } else if (v.getId() == R.id.start_live) {
            liveStartRequested = true;
            getLiveManager().loadLiveAlbum(liveKey, messageType, getCurrentUserId(), createWeakResponseListener());
        } else if (v.getId() == R.id.pause_live) {
            pauseLive();
        } else if (v.getId() == R.id.stop_live) {
            stopLive();
        } else if (v.getId() == R.id.item_setting) {
            if (null == settingDialog) {
                settingDialog = new StreamSettingDialog(getActivity());
                settingDialog.setListener(this);
                settingDialog.setMetas(coverMeta, allowShareMeta, autoDirectMeta);
            }
            settingDialog.show();
        }
    }


    /**
     * The console of a class's stream; the class's school is passed along as "parent_number".
     */
    public static Intent newIntent(Context context, String parentNumber, String groupId, String messageType) {
        Intent intent = createIntent(context, groupId, messageType);
        intent.putExtra("parent_number", parentNumber);
        return intent;
    }

    /**
     * Leaves out a place id, so the opened screen looks its place up by group.
     */
    public static Intent createIntent(Context context, String groupId, String messageType) {
        Bundle extras = new Bundle();
        extras.putString("group_number", groupId);
        extras.putString("message_type", messageType);
        return NormalActivityUtil.createFragmentIntent(context, SteamingConsoleFragment.class, extras);
    }

    /**
     * getArguments must not be null here, because groupId is read from it. messageType falls back
     * to the current field value when the argument is absent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupId = args.getString("group_number");
        placeId = args.getLong("placeId", -1);
        messageType = args.getString("message_type", messageType);
    }

    private Disposable clockDisposable;

    /**
     * Stops the clock and both blink animations. It releases each thumbnail player that still has
     * a bound holder, then the main player. It removes all five timer message kinds so no tick or
     * heartbeat runs afterwards, and releases the shared box client.
     */
    @Override
    public void onDestroy() {
        if (clockDisposable != null && !clockDisposable.isDisposed()) {
            clockDisposable.dispose();
        }
        if (null != recordBlinkAnim) {
            recordBlinkAnim.cancel();
            recordBlinkAnim = null;
        }
        if (null != liveBlinkAnim) {
            liveBlinkAnim.cancel();
            liveBlinkAnim = null;
        }
        for (int i = 0; i < deviceAdapter.getItemCount(); i++) {
            BaseViewHolder holder = (BaseViewHolder) deviceRecycler.findViewHolderForAdapterPosition(i);
            if (null != holder) {
                LiveVideoView videoView = (LiveVideoView) holder.getView(R.id.video_view);
                if (null != videoView) {
                    videoView.release();
                }
            }
        }
        videoView.release();
        cancelTimer(0);
        cancelTimer(1);
        timerHandler.removeMessages(2);
        timerHandler.removeMessages(3);
        timerHandler.removeMessages(4);
        VboxClientProvider.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Ignores a tap on the selected position. Otherwise it moves the highlight from the stored
     * view to the tapped one, then switches the main stream and tells the box.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (selectedIndex == position) {
            return;
        }
        selectedIndex = position;
        if (null != selectedItemView) {
            selectedItemView.setSelected(false);
        }
        selectedItemView = view.findViewById(R.id.root);
        selectedItemView.setSelected(true);
        selectStream(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Volume goes to the box only when the drag ends, as command 10, which shows no spinner. The
     * local player gets progress / 100; for example 35 gives 0.35, and 0 also shows the muted
     * icon.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        CommandRequest request = CommandRequest.create(10);
        request.data.value = progress;
        sendCommand(request);
        volumeIcon.setImageResource(progress == 0 ? R.drawable.ic_vision_not_vol : R.drawable.ic_vision_vol);
        volumeValue.setText(progress + "%");
        videoView.setVol((float) progress / 100);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Looks up every control and wires clicks to this fragment, then sets up the horizontal
     * thumbnail list.
     */
    private void initViews(View view) {
        videoView = (LiveVideoView) view.findViewById(R.id.video_view);
        backButton = (ImageView) view.findViewById(R.id.ic_back);
        backButton.setOnClickListener(this);
        recordingStateIcon = (ImageView) view.findViewById(R.id.state_recing);
        liveStateIcon = (ImageView) view.findViewById(R.id.state_liveing);
        recordingStateIcon.setOnClickListener(this);
        liveStateIcon.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.date);
        userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        userName = (TextView) view.findViewById(R.id.user_name);
        userPlace = (TextView) view.findViewById(R.id.user_place);
        recordTitle = (TextView) view.findViewById(R.id.record_title);
        recordTime = (TextView) view.findViewById(R.id.record_time);
        startRecordButton = (ImageView) view.findViewById(R.id.start_record);
        startRecordButton.setOnClickListener(this);
        pauseRecordButton = (ImageView) view.findViewById(R.id.pause_record);
        pauseRecordButton.setOnClickListener(this);
        stopRecordButton = (ImageView) view.findViewById(R.id.stop_record);
        stopRecordButton.setOnClickListener(this);
        liveTitle = (TextView) view.findViewById(R.id.live_title);
        liveTimeText = (TextView) view.findViewById(R.id.live_time);
        startLiveButton = (ImageView) view.findViewById(R.id.start_live);
        startLiveButton.setOnClickListener(this);
        pauseLiveButton = (ImageView) view.findViewById(R.id.pause_live);
        pauseLiveButton.setOnClickListener(this);
        stopLiveButton = (ImageView) view.findViewById(R.id.stop_live);
        stopLiveButton.setOnClickListener(this);
        TextView voiceTitle = (TextView) view.findViewById(R.id.voice_title);
        volumeIcon = (ImageView) view.findViewById(R.id.ic_vol);
        volumeSeekBar = (SeekBar) view.findViewById(R.id.vol_seek_bar);
        volumeValue = (TextView) view.findViewById(R.id.vol_value);
        deviceRecycler = (RecyclerView) view.findViewById(R.id.rv);
        view.findViewById(R.id.item_setting).setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        deviceAdapter = new DeviceAdapter();
        deviceAdapter.setOnItemClickListener(this);
        // A pool size of 0 for view type 0 means thumbnail views are never reused from the pool,
        // so each bound item gets its own player.
        deviceRecycler.getRecycledViewPool().setMaxRecycledViews(0, 0);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        deviceRecycler.setAdapter(deviceAdapter);
        deviceRecycler.addItemDecoration(new SpacingItemDecoration(0, 0, 0, UiUtils.dp2px(getActivity(), 10)));
    }

    /**
     * Each item carries its own muted player that plays the item's address.
     */
    public class DeviceAdapter extends BaseQuickAdapter<EvroVexResp.DeviceItem, BaseViewHolder> {

        public DeviceAdapter() {
            super(R.layout.item_evrovex_console_device);
        }

        @Override
        protected void convert(BaseViewHolder helper, EvroVexResp.DeviceItem item) {
            // Stores the highlighted root in selectedItemView, so onItemClick can clear it even
            // after a rebind.
            int position = helper.getAdapterPosition();
            helper.setText(R.id.name, StringUtils.safeText(item.name));
            View rootView = helper.getView(R.id.root);
            rootView.setSelected(position == selectedIndex);
            if (selectedIndex == position) {
                selectedItemView = rootView;
            }
            LiveVideoView videoView = (LiveVideoView) helper.getView(R.id.video_view);
            String url = videoView.getUrl();
            String address = item.address;
            // Playback restarts only when the address is set and differs from what the player
            // already has, so a rebind does not restart the same stream.
            if(StringUtils.isNotBlank(address)
                    && !StringUtils.isSameText(url, address)) {
                videoView.stopPlayback();
                videoView.play(address);
            }
            videoView.setVoLEnable(false);
        }
    }



    /**
     * Command 11 carries the auto-direct flag. It is excluded from needsLoading, so the result is
     * not awaited with a spinner.
     */
    private void sendModel(boolean autoDirect) {
        CommandRequest request = CommandRequest.create(11);
        request.data.model = autoDirect ? Constants.EnableState.enabled : Constants.EnableState.disabled;
        sendCommand(request);
    }

    /**
     * New metadata of the given type, tied to the group through the extension and owned by the
     * current user.
     */
    private MetaData createMetaData(String type) {
        MetaData metaData = new MetaData();
        metaData.setMetaType(type);
        metaData.setExtension(groupId);
        metaData.setUserId(Long.valueOf(getCurrentUserId()));
        return metaData;
    }

    /**
     * Stores milliseconds and shows them through DateUtils.formatElapsed.
     */
    public void setRecordDuration(long l) {
        recordDuration = l;
        recordTime.setText(DateUtils.formatElapsed(l));
    }

    /**
     * A reset zeroes the chosen counter and stamps startTimeText before the first tick, which is
     * queued one second later. When a live limit applies the countdown is queued as well, for
     * either timer type.
     */
    public void scheduleTimer(int timerType, boolean reset) {
        if (reset) {
            resetTimer(timerType);
            this.startTimeText = DateUtils.formatDateTime(getActivity(), new Date());
        }
        timerHandler.sendEmptyMessageDelayed(timerType, 1000);
        if (liveLimited) {
            timerHandler.sendEmptyMessageDelayed(4, 1000);
        }
    }

    public void loginVbox(String url) {
        showProgress(R.string.loading_data);
        vboxClient.login(url);
    }

    /**
     * On success it sends command 0 with the place quality, the recording server address as both
     * stream and file target, the place id and all stream urls, then starts the heartbeat. On
     * failure the toast is posted through the view so it runs on the main thread.
     */
    @Override
    public void onVboxConnected(boolean yes) {
        dismissLoading();
        if (yes && null != currentPlace) {
            CommandRequest request = CommandRequest.create(0);
            request.data.quality = currentPlace.quality;
            request.data.local_stream_url = request.data.local_file_url = currentPlace.recordingServerAddress;
            request.data.place_id = currentPlace.placeId;
            request.data.stream_url_list = streamUrls;
            sendCommand(request);
            timerHandler.sendEmptyMessage(3);
        } else {
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    showToastText(R.string.v_box_connect_fail);
                }
            });
        }
    }

    public String buildRtspUrl(String url) {
        return "rtsp://" + url;
    }

    /**
     * Stores milliseconds and shows them through DateUtils.formatElapsed.
     */
    public void setLiveDuration(long liveDuration) {
        this.liveDuration = liveDuration;
        liveTimeText.setText(DateUtils.formatElapsed(liveDuration));
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }


    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1026: { // 直播消息，推流到中控
                dismissLoading();

                // Only the first message is used. If its JSON parses, command 5 pushes the
                // selected stream to that message's push url, and its result sets the live state
                // to 2.
                MessageListResp r = (MessageListResp) response.getData();
                List<cn.soldalix.groups.logic.transport.data.Message> list = r.getMessages();
                if (Utility.isCollectionNotEmpty(list)) {
                    currentMessage = list.get(0);
                    ActivityInfo vl = ActivityInfo.parse(currentMessage.getMsgJson());
                    if (vl != null) {
                        CommandRequest cRequest = new CommandRequest(5);
                        cRequest.data.push_stream_url = vl.pushUrl;
                        cRequest.data.stream_index = streamIndex;
                        sendCommand(cRequest);
                    }
                }

                break;
            }
            case 1027: { // 直播消息状态更新
                dismissLoading();
                // Only statuses "6" and "2" send a command; any other status just hides the
                // loading indicator.
                MessageListResp r = (MessageListResp) response.getData();
                List<cn.soldalix.groups.logic.transport.data.Message> list = r.getMessages();
                if (Utility.isCollectionNotEmpty(list)) {
                    String tag = list.get(0).getStatus();
                    if ("6".equals(tag)) {
                        sendCommand(CommandRequest.create(8));
                    } else if ("2".equals(tag)) {
                        sendCommand(CommandRequest.create(6));
                    }
                }
                break;
            }
            case 7434: { // 元数据列表
                // Loaded after place setup. Unknown types are skipped, and only the cover is
                // passed to an already open settings dialog.
                CategoryResp r = (CategoryResp) response.getData();
                List<MetaData> metaList = r.getMetaDatas();
                if (Utility.isCollectionNotEmpty(metaList)) {
                    for (MetaData data : metaList) {
                        switch (data.getMetaType()) {
                            case "m_streaming_live_auto_direct":
                                autoDirectMeta = data;
                                break;
                            case "m_streaming_live_allow_share":
                                allowShareMeta = data;
                                break;
                            case "m_streaming_live_cover":
                                coverMeta = data;
                                if (null != settingDialog) {
                                    settingDialog.setCoverMeta(coverMeta);
                                }
                                break;
                        }
                    }
                }
                break;
            }
            case 65547: { // 场地元数据
                // An empty reply returns without calling super. The auto-direct value is also sent
                // to the box, with "1" meaning enabled.
                EvroVexResp r = (EvroVexResp) response.getData();
                if (null == r) {
                    return;
                }
                List<MetaData> metaList = r.metaDatas;
                if (Utility.isCollectionNotEmpty(metaList)) {
                    for (MetaData data : metaList) {
                        switch (data.getMetaType()) {
                            case "m_streaming_live_auto_direct":
                                autoDirectMeta = data;
                                sendModel("1".equals(data.getObj()));
                                break;
                            case "m_streaming_live_allow_share":
                                allowShareMeta = data;
                                break;
                            case "m_streaming_live_cover":
                                coverMeta = data;
                                break;
                        }
                    }
                }
                break;
            }
            case 768: { // 文件上传
                // Success needs code 1 and a non-blank file id. Any failure hides loading and
                // toasts; on success the spinner stays up through the recording submission.
                FileResp p = (FileResp) response.getData();
                boolean uploadSuccess = p != null && p.getCode() == 1;
                if (!uploadSuccess) {
                    dismissLoading();
                    showToastText(R.string.action_failed);
                    break;
                }
                FileResp.FileInfo fileInfo = p.getFile();
                if (null == fileInfo || StringUtils.isBlank(fileInfo.getId())) {
                    dismissLoading();
                    showToastText(R.string.action_failed);
                    break;
                }
                uploadRecording(fileInfo.getId());
                break;
            }
            case 65539: { // 查询当前场地
                dismissLoading();
                // The place needs a control address and at least one device before the box is
                // connected and the lists are built. Each missing part has its own toast.
                EvroVexResp resp = (EvroVexResp) response.getData();
                List<EvroVexResp.Place> list = resp.visionPlaces;
                if (!Utility.isCollectionNotEmpty(list)) {
                    showToastRes(R.string.current_place_not_bind_evrovex);
                    return;
                }
                currentPlace = list.get(0);
                String vboxURL = currentPlace.centralControlAddress;
                List<EvroVexResp.Device> devices = currentPlace.devices;
                if (StringUtils.isBlank(vboxURL)) {
                    showToastText(R.string.current_place_not_bind_vbox);
                } else if (Utility.isCollectionEmpty(devices)) {
                    showToastText(R.string.current_place_not_bind_camera);
                } else {
                    connectVbox(vboxURL);
                    userPlace.setText(StringUtils.safeText(currentPlace.name));
                    streamUrls = new ArrayList<>();
                    deviceItems = new ArrayList<>();
                    // Each camera adds paths /1 and /2 to streamUrls and /3 and /4 to deviceItems,
                    // so both lists stay the same length.
                    for (EvroVexResp.Device item : devices) {
                        String url = item.localAddress;
                        streamUrls.add(buildRtspUrl(url) + "/1");
                        streamUrls.add(buildRtspUrl(url) + "/2");
                        deviceItems.add(new EvroVexResp.DeviceItem(buildRtspUrl(url) + "/3", item.name + getString(R.string.evrovex_camera_focus_hint)));
                        deviceItems.add(new EvroVexResp.DeviceItem(buildRtspUrl(url) + "/4", item.name + getString(R.string.evrovex_camera_overall_hint)));
                    }
                    // The screen source uses the same url in both lists and takes the last index,
                    // after the camera pairs.
                    EvroVexResp.DeviceItem pcItem = new EvroVexResp.DeviceItem(buildRtspUrl(currentPlace.screenAddress) + "/screen/" + currentPlace.placeId + "/live", getString(R.string.teacher_computer));
                    streamUrls.add(pcItem.address);
                    deviceItems.add(pcItem);
                    deviceAdapter.setNewData(deviceItems);
                    // Devices cannot be empty in this branch, so the first stream is always
                    // selected.
                    if (Utility.isCollectionNotEmpty(devices)) {
                        selectStream(0);
                    }
                    placeRequest.getMetaDataList(groupId, new WeakRefResponseListener(this));
                }
                break;
            }
            case 65546: { // 录播视频提交
                dismissLoading();
                EvroVexResp resp = (EvroVexResp) response.getData();
                // The first recording's push url starts cloud recording through command 13, whose
                // result starts the record timer and sets the record state to 2.
                List<EvroVexResp.Recording> recordings = resp.recordings;
                if (Utility.isCollectionNotEmpty(recordings)) {
                    EvroVexResp.Recording vl = recordings.get(0);
                    // 提交录播视频到中控，开始云录制
                    CommandRequest cRequest = CommandRequest.create(13);
                    cRequest.data.stream_index = streamIndex;
                    cRequest.data.push_stream_url = vl.pushUrl; // 推流地址
                    sendCommand(cRequest);
                }
                break;
            }
            case 73733: { // 直播限制信息
                VideoMeetingInfo r = (VideoMeetingInfo) response.getData();
                // The start flag is read and cleared first, so only the reply to a start-button
                // press can start a live. A missing or failed reply is ignored for a refresh; for
                // a start it goes ahead with the limit fields unchanged.
                boolean startRequested = liveStartRequested;
                liveStartRequested = false;
                if (r == null || !(r.getCode() == 1)) {
                    if (!startRequested) {
                        return;
                    }
                    if (liveState == 1) {
                        startLiveStream();
                    } else {
                        requestLiveStart();
                    }
                    return;
                }
                // A missing remaining time becomes 0, and only the flag "1" marks the live as
                // limited.
                liveRemaining = r.getRemainingTime() != null ? r.getRemainingTime() : 0;
                liveLimited = "1".equals(r.getLimitedFlag());
                liveLimitType = r.getLimitType();
                if (!startRequested) {
                    break;
                }
                // Example: limited with type 0 and no pauseTime shows the confirm dialog. After a
                // pause or stop, pauseTime is set, so the start goes ahead at once with a fresh
                // liveStartTime.
                if (liveLimited) {
                    if (liveLimitType == 0) {
                        if (null == pauseTime) {
                            showLiveLimitDialog();
                        } else {
                            liveStartTime = new Date();
                            if (liveState == 1) {
                                startLiveStream();
                            } else {
                                requestLiveStart();
                            }
                        }
                    } else {
                        showLiveTimeLimitTip();
                    }
                } else {
                    if (liveState == 1) {
                        startLiveStream();
                    } else {
                        requestLiveStart();
                    }
                }
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * The position is used as an index into streamUrls, which matches the adapter order. The 65539
     * handler builds that list before any item exists. Command 9 tells the box about the switch
     * and shows no spinner.
     */
    private void selectStream(int selected) {
        currentUrl = streamUrls.get(selected);
        streamIndex = selected;
        videoView.stopPlayback();
        videoView.play(currentUrl);
        CommandRequest request = new CommandRequest(9);
        request.data.stream_index = streamIndex;
        sendCommand(request);
    }

    /**
     * 获取配置或者执行操作
     *
     * @param cmdRequest 请求的命令
     */
    public void sendCommand(CommandRequest cmdRequest) {
        if (null == vboxClient) {
            showToastText(R.string.connecting_vbox);
            return;
        }
        if (needsLoading(cmdRequest.cmd)) {
            showProgress(R.string.action_submit);
            timerHandler.sendEmptyMessageDelayed(2, messageTimeout);
        }
        vboxClient.send(cmdRequest);
    }

    /**
     * Type 2 opens the cover picker, and the cover is saved later by the uploader callback. Type 1
     * sends auto-direct to the box and saves it as "1" or "0". Type 0 only saves the share flag.
     */
    @Override
    public void onSettingChanged(int type, boolean selected) {
        switch (type) {
            case 2:
                getCoverUploader().show();
                break;
            case 1:
                sendModel(selected);
                if (autoDirectMeta == null) {
                    autoDirectMeta = createMetaData("m_streaming_live_auto_direct");
                }
                autoDirectMeta.setObj(selected ? "1" : "0");
                submitMeta(autoDirectMeta);
                break;
            case 0:
                if (allowShareMeta == null) {
                    allowShareMeta = createMetaData("m_streaming_live_allow_share");
                }
                allowShareMeta.setObj(selected ? "1" : "0");
                submitMeta(allowShareMeta);
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Passed on so the cover picker can continue once camera or storage permission is granted,
        // creating the picker if needed.
        getCoverUploader().onPermissionsGranted(requestCode, perms);
    }

    /**
     * A null result only clears the timeout and the spinner. Otherwise only the commands that
     * armed the timeout clear it. A result code other than 1 shows the box message and changes no
     * state.
     */
    @Override
    public void onCommandResult(ApiResult result) {
        if (null == result) {
            timerHandler.removeMessages(2);
            dismissLoading();
            return;
        }
        int cmd = result.cmd;
        if (needsLoading(cmd)) {
            timerHandler.removeMessages(2);
            dismissLoading();
        }
        if (1 != result.code) {
            showMessage(StringUtils.safeText(result.msg));
            return;
        }
        switch (cmd) {
            case 1:
            // Commands 1 and 13 both start a fresh record timer and put the record buttons in
            // state 2.
            case 13: // 开始录制
                scheduleTimer(0, true);
                updateRecordButtons(2);
                break;
            case 5: // 推流开始
                updateLiveButtons(2);
                scheduleTimer(1, true);
                break;
            case 6: // 暂停直播
                updateLiveButtons(1);
                cancelTimer(1);
                break;
            case 7: // 继续直播
                updateLiveButtons(2);
                scheduleTimer(1, false);
                break;
            case 8: // 结束直播
                updateLiveButtons(0);
                cancelTimer(1);
                break;
            case 4:
            // Commands 4 and 14 both end the recording and offer to view it. The dialog is built
            // once and reused for later recordings.
            case 14: { // 结束录制
                updateRecordButtons(0);
                cancelTimer(0);
                if (recordSaveDialog == null) {
                    MgAlertDialog.Builder b = MgAlertDialog.builder(getActivity());
                    b.setMessage2(getString(R.string.record_content_save_to_user_center));
                    b.setPositiveButton(getString(R.string.go_to_check), recordSavedListener);
                    b.setNegativeButton(getString(R.string.ok), recordSavedListener);
                    recordSaveDialog = b.create();
                }

                recordSaveDialog.show();
                break;
            }
        }


    }

    /**
     * Serves the leave-warning dialog: OK finishes the screen, and either button closes the
     * dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            finishSelf();
        }
        dialog.dismiss();
    }

    /**
     * Only the positive button does anything. While a live is still running or paused, it first
     * asks to end it. Otherwise it opens the record list and closes this dialog.
     */
    DialogInterface.OnClickListener recordSavedListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (liveState != 0) {
                    if (finishLiveDialog == null) {
                        MgAlertDialog.Builder b = MgAlertDialog.builder(getActivity());
                        b.setMessage2(getString(R.string.evrovex_finish_live_hint));
                        b.setPositiveButton(getString(R.string.ok), finishLiveListener);
                        b.setNegativeButton(getString(R.string.cancel), this);
                        finishLiveDialog = b.create();
                    }
                    finishLiveDialog.show();

                } else {
                    openRecordList();
                    dialog.dismiss();
                }
            }
        }
    };

    /**
     * Ends the live and sets the buttons to state 0 without waiting for the box result. It then
     * opens the record list and closes both dialogs.
     */
    DialogInterface.OnClickListener finishLiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                stopLive();
                updateLiveButtons(0);
                openRecordList();
                recordSaveDialog.dismiss();
            }
            dialog.dismiss();
        }
    };

    /**
     * Wraps one metadata entry in a single-item list for the submitter; the reply goes through
     * handleResponse.
     */
    public void submitMeta(MetaData metaData) {
        CategoryResp resp = new CategoryResp();
        resp.setMetaDatas(new ArrayList<MetaData>(1));
        resp.getMetaDatas().add(metaData);
        metaDataSubmitter.submitMetaData(resp, new WeakRefResponseListener(this));
    }

    /**
     * Heartbeat (-1), the connect setup (0), stream select (9), volume (10), mode (11) and command
     * 12 run without a spinner or a timeout; every other command gets both.
     */
    private boolean needsLoading(int cmd) {
        return cmd != -1
                && cmd != 0
                && cmd != 12
                && cmd != 9
                && cmd != 10
                && cmd != 11;
    }
}
