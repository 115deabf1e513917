/*
 * Plays one video through IjkVideoView with a title bar, a control bar with seek bar and time
 * labels, sharing, opening of the attached file, and saving of watch progress. onCreate reads the
 * arguments, onViewCreated binds the views, and onActivityCreated runs startPlayback (attachment
 * lookup, resume position, title, fullscreen) and then startVideoPlayback, which picks a
 * downloaded file, a cached local copy or a resolved remote URL. When the player reports it is
 * prepared, onVideoPrepared starts playback and restores the saved position. While playing,
 * handler message 0 reschedules itself every progressIntervalMs to refresh the time label and seek
 * bar. With from_vc set, play, pause, seek and close are reported through PainterManager, and
 * remote commands arrive as local broadcasts that become handler message 7; onPause stores the
 * position locally and can sync it to a server.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.MediaDownloader;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.PainterManager;
import cn.soldalix.groups.logic.ShareLoginHelper;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.video.IjkVideoView;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.bumptech.glide.request.FutureTarget;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Subclasses can override shouldStartOnCreate, shouldApplyFullscreen and canResumePlayback to
 * change when playback starts. Of the player listeners implemented here, bindViews registers only
 * the prepared, completion and error listeners on the video view.
 */
@FragmentName("VideoPlayerFragment")
public class VideoPlayerFragment extends BaseFragment2
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnSeekCompleteListener {

    private View controlBar;
    private View titleBar;
    private IjkVideoView videoView;
    private String path;
    private SeekBar seekBar;
    /**
     * True while the user drags the thumb, so the periodic refresh in handleUiMessage does not
     * pull the thumb back to the playing position.
     */
    private boolean seeking;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView playPauseButton;
    private ImageView fullscreenButton;
    private String fileId;
    private String attachmentId;
    private String title;
    /**
     * Attachment record looked up by attachmentId. It stays null when no id is given or nothing
     * matches, and most share, open and report paths return early on null.
     */
    private ContentQueries.Attachment attachment;
    /**
     * Saved watch time of the attachment. It is compared with the player position in onPause, and
     * it is turned into a percentage of getDr when the video is prepared.
     */
    private long resumePosition;
    private boolean isM3u8;
    private ImageButton moreButton;
    /**
     * Last progress value (0 to 100) moved by the user. It is applied only when the drag ends.
     */
    private int seekProgress;
    private Button shareButton;
    private String groupAvatar;
    /**
     * When true, onPause also sends the position to the server through CourseCollegeManager.
     */
    private boolean syncPlayTime;
    private String appType;
    /**
     * Server endpoint for watch-time sync. readArguments uses whether it is empty before
     * startPlayback gives it a default, so only a caller-supplied value turns on the resume seek.
     */
    private String extraUrl;
    private boolean formCourseRelated;
    /**
     * When true, applyFullscreenFlags clicks the fullscreen button, so the screen rotates and the
     * icon updates together.
     */
    private boolean landscape;
    private boolean isLive;
    /**
     * Set once onVideoPrepared has run and cleared on error or view destruction. It gates the play
     * button, the periodic refresh and the restart in onResume.
     */
    protected boolean prepared;
    /**
     * One-shot flag for seeking to resumePosition. readArguments clears it when no extra_url is
     * given, and the first prepare clears it.
     */
    private boolean resumeSeekPending = true;

    private String parentId;
    /**
     * The attachment's rm value, kept while the message loads. Response 1032 uses it for messages
     * of type "1072".
     */
    private String pendingShareId;
    /**
     * Display size, captured only when fromVc is set, and sent with every progress report.
     */
    private int screenWidth;
    private int screenHeight;
    private PainterManager dataService;

    /**
     * Turns on reportProgress and the display-size capture.
     */
    private boolean fromVc;
    private VcVideoReceiver vcReceiver;
    private ShareLoginHelper shareSender;
    private Uri attachmentUri;

    /**
     * Widens the back button padding, hides the fullscreen button, and is passed on when the
     * attachment is opened.
     */
    private boolean fromVs;

    /**
     * Delay in milliseconds between runs of the progress refresh (handler message 0).
     */
    private int progressIntervalMs = 1000;

    /**
     * Created on first use so the PainterManager instance is fetched only when a report is
     * actually sent.
     */
    private PainterManager getDataService() {
        if (dataService == null) {
            dataService = PainterManager.getInstance(getAppContext());
        }
        return dataService;
    }

    /**
     * Set when playback ends without closing the screen. The next play tap restarts from zero, and
     * onPause saves the full duration instead of the current position.
     */
    private boolean completed;

    /**
     * Defaults to true, but readArguments forces it to false whenever extra_url is supplied.
     */
    private boolean finishOnCompletion = true;

    /**
     * Sends only when fromVc is set and an attachment is known. The work runs through
     * PainterManager's submitTask, not on the caller's thread. Call sites use "1" for start and
     * seek, "0" for pause and "-1" when the view is destroyed.
     */
    private void reportProgress(final String status, final Long location) {
        if (fromVc) {
            if (attachment == null) {
                return;
            }
            getDataService().submitTask(new Runnable() {
                @Override
                public void run() {
                    getDataService().sendDoodleInfo(String.valueOf(Constants.EnableState.enabled),
                            screenWidth, screenHeight, Long.parseLong(attachment.getAId()),
                            attachment.getRUri(), status, location, attachment.getName(), parentId);
                }
            });
        }
    }

    /**
     * Converts a percentage of the duration into a position. For example, a duration of 200000 and
     * progress 25 give 50000. The duration is widened to long first, so multiplying by 100 cannot
     * overflow int for long videos.
     */
    private void seekToPercent(int progress) {
        long current = (long) videoView.getDuration() * progress / 100;
        videoView.seekTo((int) current);
        reportProgress("1", current);
    }

    /**
     * Seeks to the exact position but always reports a location of 1, whatever position is passed.
     * onVideoPrepared calls it only with 1, for non-live m3u8 streams.
     */
    private void seekToPosition(int position) {
        videoView.seekTo(position);
        reportProgress("1", (long) 1);
    }

    protected IjkVideoView getVideoView() {
        return videoView;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Slides the bar 100 pixels down over 300 ms and marks it GONE.
     */
    protected void hideControlBar() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 100);
        anim.setDuration(300);
        controlBar.startAnimation(anim);
        controlBar.setVisibility(View.GONE);
    }

    /**
     * On error, empties the bar and shows 00:00; on normal completion, fills the bar and shows the
     * total duration as the current time. Either way the refresh loop stops.
     */
    void resetProgressUi(boolean isError) {
        seekBar.setProgress(isError ? 0 : 100);
        currentTimeView.setText(formatTime(isError ? 0 : videoView.getDuration(), true));
        updatePlayPauseState(false);
    }

    /**
     * Enables seeking, starts the refresh loop and queues message 6, which hides both bars after
     * 2000 ms.
     */
    void resumePlaybackUi() {
        currentTimeView.setText(formatTime(0, true));
        updatePlayPauseState(true);
        seekBar.setEnabled(true);
        getUiHandler().sendEmptyMessageDelayed(6, 2000);
    }

    protected void showControlBar() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 100, 0);
        anim.setDuration(300);
        controlBar.startAnimation(anim);
        controlBar.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of hideControlBar that slides upward by 100 pixels instead.
     */
    protected void hideTitleBar() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -100);
        anim.setDuration(300);
        titleBar.startAnimation(anim);
        titleBar.setVisibility(View.GONE);
    }

    protected void showTitleBar() {
        TranslateAnimation anim = new TranslateAnimation(0, 0, -100, 0);
        anim.setDuration(300);
        titleBar.startAnimation(anim);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * When false, onActivityCreated does not set a video path, so a subclass must call
     * startVideoPlayback itself.
     */
    protected boolean shouldStartOnCreate() {
        return true;
    }

    /**
     * Controls whether startPlayback and onResume apply full-screen window flags.
     */
    protected boolean shouldApplyFullscreen() {
        return true;
    }

    @Override
    protected boolean applyNotchPadding(View content, int statusBarHeight) {
        return false;
    }

    /**
     * When false, the prepared video is not started automatically, the play-state UI is not set
     * up, and onResume does nothing.
     */
    protected boolean canResumePlayback() {
        return true;
    }

    /**
     * Called from startPlayback during onActivityCreated, after bindViews has set
     * fullscreenButton.
     */
    protected void applyFullscreenFlags() {
        Window window = getActivity().getWindow();
        UiUtils.setFullScreen(window);
        if (landscape) {
            fullscreenButton.performClick();
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_ijkplayer, container, false);
    }

    /**
     * Request 1032 carries a message list whose first entry is shared. Request 1086 carries a
     * single message that is either reshared through MessageManager or, if absent, replaced by
     * sharing the attachment's file URL. Other ids go to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1032:
                dismissLoading();
                MessageListResp resp = (MessageListResp) response.getData();
                // Any code other than 1, or a missing payload, ends in the response message shown
                // by UIAction.
                if (resp != null && resp.getCode() == 1) {
                    List<Message> messages = resp.getMessages();
                    if (messages != null && !messages.isEmpty()) {
                        Message m = messages.get(0);
                        if (m != null) {
                            String uri = m.getExtension();
                            // The message extension serves as the share link, so a message without
                            // one is not shared at all.
                            if (!StringUtils.isEmpty(uri)) {
                                String text = m.getContent();
                                String type = m.getType();
                                String share_title = m.getTitle();
                                if (StringUtils.isEmpty(share_title)) {
                                    share_title = m.getBusinessName();
                                }
                                // Type "1255" always uses the business name, even when a title is
                                // present.
                                if ("1255".equals(type)) {
                                    share_title = m.getBusinessName();
                                }
                                m.getMedias();
                                String msgId = null;
                                // msgId fills shareAttachment's avatar slot, so a non-empty value
                                // is treated there as an image to download before sharing.
                                if ("1072".equals(type)) {
                                    if (StringUtils.isNotEmpty(pendingShareId)) {
                                        msgId = pendingShareId;
                                    }
                                }
                                shareAttachment(type, share_title, text, uri, msgId, null);
                            }
                        }
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            case 1086:
                dismissLoading();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    Message message = messageListResp.getMessage();
                    if (message == null) {
                        // With no message in the response, the attachment's own remote file is
                        // shared, using a cached image picked by its file extension.
                        if (attachment != null) {
                            ShareLoginHelper.ShareParams shareParams = new ShareLoginHelper.ShareParams();
                            shareParams.setUrl(ApiUrls.resolveFileUrl(attachment.getRUri()));
                            shareParams.setTitleUrl(ApiUrls.resolveFileUrl(attachment.getRUri()));
                            shareParams.setImagePath(Utility.cacheDrawableToFile(getActivity(), Utility.getFileExtension(attachment.getName())));
                            shareParams.setTitle(attachment.getName());
                            if (shareSender == null) {
                                shareSender = new ShareLoginHelper(getActivity());
                            }
                            shareSender.share(getActivity(), shareParams, null);
                        }

                        return;
                    }
                    // Builds a minimal message from the attachment's message id plus the group and
                    // type from the response, then shares it as the current user.
                    Message m = new Message();
                    m.setId(Long.parseLong(attachment.getMsgId()));
                    m.setGroupId(message.getGroupIdValue());
                    m.setType(message.getType());
                    Utility.fillMessageSender(m);

                    MessageManager messageManager = MessageManager.getInstance(getAppContext());
                    messageManager.shareMessage(m, getCurrentUserId(), 1, ContentUris2.UserInfo.CONTENT_URI, createWeakResponseListener());
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Text, URL and title are set only when non-empty. Without an avatar, a cached "url" image is
     * used. With an avatar, the share waits for the image download.
     */
    protected void shareAttachment(String type, final String share_title, String text, String uri, String avatar, String defImg) {
        final ShareLoginHelper.ShareParams shareParams = new ShareLoginHelper.ShareParams();
        if (!StringUtils.isEmpty(text)) {
            shareParams.setText(text);
        }
        if (!StringUtils.isEmpty(uri)) {
            shareParams.setUrl(uri);
            shareParams.setTitleUrl(uri);
            if (StringUtils.isEmpty(avatar)) {
                shareParams.setImagePath(Utility.cacheDrawableToFile(getActivity(), "url"));
            }
        }
        if (!StringUtils.isEmpty(share_title)) {
            shareParams.setTitle(share_title);
        }
        if (shareSender == null) {
            shareSender = new ShareLoginHelper(getActivity());
        }
        if (StringUtils.isNotEmpty(avatar)) {
            showProgress(R.string.please_wait);
            // The download request is created on the calling thread. The blocking get runs on the
            // io scheduler, and the result comes back on the main thread.
            addDisposable(Observable.just(ImageLoader.downloadFile(getActivity(), avatar))
                    .flatMap(new Function<FutureTarget<File>, ObservableSource<File>>() {
                        @Override
                        public ObservableSource<File> apply(FutureTarget<File> futureTarget) throws Exception {
                            return Observable.just(futureTarget.get());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            dismissLoading();
                            // The fragment may have been detached while the image loaded. In that
                            // case there is no activity to share from, so the result is dropped.
                            if (!isAdded()) {
                                return;
                            }
                            shareParams.setImagePath(file.getPath());
                            shareSender.share(getActivity(), shareParams, null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismissLoading();
                            if (!isAdded()) {
                                return;
                            }
                            // On a failed download the share still happens, with the placeholder
                            // image.
                            shareParams.setImagePath(Utility.cacheDrawableToFile(getActivity(), "url"));
                            shareSender.share(getActivity(), shareParams, null);
                        }
                    }));
            return;
        }
        shareSender.share(getActivity(), shareParams, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Live streams skip the loading indicator. For other videos, onPrepared or onError
        // dismisses it.
        if (!isLive) {
            showProgress(R.string.loading_data);
        }
        // startPlayback must run first: it loads the attachment and resume position that
        // onVideoPrepared needs later.
        startPlayback();
        updateShareButton();
        // The stream type is taken from the argument path and passed to the view before
        // startVideoPlayback sets the source.
        isM3u8 = path.contains(".m3u8");
        videoView.setIsM3u8(isM3u8);

        videoView.setIsLive(isLive);
        if (shouldStartOnCreate()) {
            startVideoPlayback();
        }
    }

    /**
     * Applies the percentage the user chose. The refresh message is removed before rescheduling so
     * only one refresh loop runs. A touch that never moves the thumb seeks to the last dragged
     * value (0 at first).
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        seekToPercent(seekProgress);
        getUiHandler().removeMessages(0);
        getUiHandler().sendEmptyMessageDelayed(0, progressIntervalMs);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates from the refresh loop are ignored, so only drags change the seek
        // target.
        if (fromUser) {
            seekProgress = progress;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.play_or_pause) {
            // Three states: a playing video pauses, a finished video restarts from zero, and a
            // prepared paused video resumes. Before preparation, or after an error, the tap does
            // nothing.
            if (videoView.isPlaying()) {
                videoView.pause();
                updatePlayPauseState(false);
                reportProgress("0", Long.valueOf(videoView.getCurrentPosition()));
            } else if (completed) {
                videoView.seekTo(0);
                videoView.start();
                updatePlayPauseState(true);
                seekBar.setProgress(0);
                currentTimeView.setText(formatTime(0, true));
                completed = false;
                reportProgress("1", Long.valueOf(0));
            } else if (prepared) {
                videoView.start();
                updatePlayPauseState(true);
                reportProgress("1", Long.valueOf(videoView.getCurrentPosition()));
            }

        } else if (id == R.id.fullscreen) {
            // Toggles according to the current orientation rather than a stored flag, so it stays
            // correct after a system rotation.
            boolean fullscreen = !UIAction.isLandscape(getActivity());
            if (fullscreen) {
                UIAction.setLandscape(getActivity());
                fullscreenButton.setImageResource(R.drawable.ic_video_player_fullscreen_open);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                fullscreenButton.setImageResource(R.drawable.ic_video_player_fullscreen_closed);
            }
        } else if (id == R.id.root) {
            // The title bar's visibility decides the toggle for both bars, keeping them in step.
            if (titleBar.getVisibility() == View.VISIBLE) {
                hideTitleBar();
                hideControlBar();
            } else {
                showTitleBar();
                showControlBar();
            }
        } else if (id == R.id.title_right_img_btn) {//打开附件
            if (attachment == null) {
                return;
            }
            // Link-type attachments have no file to open.
            if ("url".equals(attachment.getType())) {
                return;
            }
            String rUri = attachment.getRUri();
            if (!StringUtils.isEmpty(rUri)) {
                rUri = ApiUrls.resolveFileUrl(rUri);
            }
            String sz = attachment.getSize();
            long size = 0;
            // A missing or non-numeric size is passed as 0.
            if (!StringUtils.isEmpty(sz)) {
                try {
                    size = Long.parseLong(sz);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileViewLauncher.openFileWithFlag(this, attachmentUri, attachment.getAId(), rUri, attachment.getLUri(), attachment.getName(), size, true, 0, fromVs);
        } else if (id == R.id.title_right_btn) {//分享
            // Course content shares the playback path with the group avatar as the image. Anything
            // else loads the attachment's message first and shares it when the response arrives,
            // so the attachment must be present here.
            if (formCourseRelated) {
                shareAttachment("", getString(R.string.app_name), title, path, groupAvatar, "");
            } else {
                pendingShareId = attachment.getRm();
                showProgress(R.string.please_wait);
                long msgId = Long.parseLong(attachment.getMsgId());
                MessageManager messageManager = MessageManager.getInstance(getAppContext());
                messageManager.loadMessageById(msgId, createWeakResponseListener());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLogger.info("VideoPlayerNewFragment", "onCreate");
        readArguments();
    }

    private void readArguments() {
        // Without arguments every field keeps its default, and path stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            path = bundle.getString("path");
            fileId = bundle.getString("file_id");
            attachmentId = bundle.getString("attachment_id");
            attachmentUri = bundle.getParcelable("attachment_uri");
            formCourseRelated = bundle.getBoolean("form_course_related");
            syncPlayTime = bundle.getBoolean("sync_play_time");
            appType = bundle.getString("appType");
            extraUrl = bundle.getString("extra_url");
            landscape = bundle.getBoolean("landscape", false);
            finishOnCompletion = bundle.getBoolean("finish_on_completion", true);
            // Without extra_url no resume seek happens. With one, the player stays open at the end
            // regardless of finish_on_completion.
            if (StringUtils.isEmpty(extraUrl)) {
                resumeSeekPending = false;
            } else {
                finishOnCompletion = false;
            }
            fromVs = bundle.getBoolean("from_vs", false);
            fromVc = bundle.getBoolean("from_vc", false);

            // The parent id is read only for the from_vc case, where reportProgress sends it.
            if (fromVc) {
                parentId = bundle.getString("parent_id");
            }
            groupAvatar = bundle.getString("group_avatar", null);
            isLive = bundle.getBoolean("is_live", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * The seek bar starts disabled on a 0 to 100 scale and is enabled in resumePlaybackUi once
     * playback begins.
     */
    private void bindViews(View view) {
        playPauseButton = (ImageView) view.findViewById(R.id.play_or_pause);
        playPauseButton.setOnClickListener(this);
        fullscreenButton = (ImageView) view.findViewById(R.id.fullscreen);
        fullscreenButton.setOnClickListener(this);
        currentTimeView = (TextView) view.findViewById(R.id.current);
        totalTimeView = (TextView) view.findViewById(R.id.total);
        seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);

        ImageButton back = UIAction.setupLeftImageButton(view, R.drawable.ic_back, this);
        moreButton = UIAction.setupRightImageButton(view, R.drawable.ic_more, this);
        moreButton.setVisibility(View.GONE);

        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setKeepScreenOn(true);

        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setEnabled(false);

        titleBar = view.findViewById(R.id.title_bar);
        // Semi-transparent black, so the video shows through the title bar.
        titleBar.setBackgroundColor(0x7f000000);
        // Clickable bars take taps themselves, so taps on the bars do not reach the root listener
        // that toggles them.
        titleBar.setClickable(true);
        controlBar = view.findViewById(R.id.video_ctrl_bar);
        controlBar.setClickable(true);
        view.findViewById(R.id.root).setOnClickListener(this);

        showTitleBar();

        // Screen size is needed only for the reports that fromVc enables.
        if (fromVc) {
            Display d = getActivity().getWindowManager().getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        if (fromVs) {
            int padding = UiUtils.dpToPx(getActivity(), 30);
            back.setPadding(padding, 0, padding, 0);
            ViewUtil.hideView(fullscreenButton);
        }

        shareButton = (Button) view.findViewById(R.id.title_right_btn);
        view.findViewById(R.id.title_right_img_btn);

    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Dismissing the loading indicator comes after the prepare work, so the indicator stays up
        // until the seek has been issued.
        FileLogger.info("VideoPlayerNewFragment", "onPrepared");
        onVideoPrepared();
        dismissLoading();
    }

    /**
     * Example resume: resumePosition 30000 and getDr 120000 give 25, which seekToPercent turns
     * into 25% of the player's actual duration. A file that was not resumed seeks to 0. Non-live
     * m3u8 seeks to position 1. Live streams disable the seek bar again after resumePlaybackUi
     * enabled it.
     */
    private void onVideoPrepared() {
        boolean canResume = canResumePlayback();
        if (canResume) {
            videoView.start();
        }
        long duration = videoView.getDuration();
        // A negative duration is clamped so the total label never shows a negative time.
        if (duration < 0) {
            duration = 0;
        }
        boolean resumed = false;
        if (resumeSeekPending) {
            if (resumePosition > 0) {
                // A stored duration of 0 or less means no percentage can be computed, so the
                // resume is skipped.
                if (attachment != null && attachment.getDr() > 0) {
                    seekToPercent((int) ((resumePosition * 100) / attachment.getDr()));
                    resumed = true;
                }
            }
            resumeSeekPending = false;
        }
        totalTimeView.setText(formatTime(duration, false));
        if (canResume) {
            resumePlaybackUi();
        }
        prepared = true;

        if (!isM3u8) {
            if (!resumed) {
                seekToPercent(0);
            }
        } else {
            if (isLive) {
                seekBar.setEnabled(false);
            } else {
                seekToPosition(1);
            }
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        FileLogger.info("VideoPlayerNewFragment", "onSeekComplete");
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        FileLogger.info("VideoPlayerNewFragment", String.format("onBufferingUpdate(%d)", percent));
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        FileLogger.info("VideoPlayerNewFragment", "onCompletion");
        // The default closes the screen. Otherwise both bars stay visible and completed makes the
        // next tap restart.
        if (finishOnCompletion) {
            finishSelf();
            return;
        }
        showTitleBar();
        showControlBar();
        resetProgressUi(false);
        completed = true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        FileLogger.warn("VideoPlayerNewFragment", String.format("onError(%d,%d)", what, extra));
        // Clearing prepared stops the play button, the refresh and onResume from driving a failed
        // player.
        prepared = false;
        resetProgressUi(true);
        seekBar.setEnabled(false);
        dismissLoading();
        showToastText(R.string.failure_to_play);
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        FileLogger.info("VideoPlayerNewFragment", String.format("onInfo(%d,%d)", what, extra));
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        FileLogger.info("VideoPlayerNewFragment", "onStop");
        // Pausing here is what lets onResume restart a prepared video when the screen comes back.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            updatePlayPauseState(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!canResumePlayback()) {
            return;
        }
        // Local files return right after restarting, so the full-screen flags are reapplied only
        // for remote sources or when nothing was restarted.
        if (!videoView.isPlaying() && prepared) {
            videoView.start();
            updatePlayPauseState(true);
            if (path.startsWith("file")) {
                return;
            }
        }
        if (shouldApplyFullscreen()) {
            Window window = getActivity().getWindow();
            UiUtils.setFullScreen(window);
        }
    }

    private void startPlayback() {
        // The receiver is registered before anything else and stays registered until
        // onDestroyView.
        registerVcReceiver();
        if (StringUtils.isEmpty(extraUrl)) {
            extraUrl = "/rest/universitysubject/modify/watchtime.json";
        }
        if (!StringUtils.isEmpty(attachmentId)) {
            // The attachment is looked up only when an id was given. Without one, playback relies
            // on the path argument alone.
            attachment = ContentQueries.Attachment.queryByAId(getActivity(), attachmentUri, attachmentId, getCurrentUserId());
        }
        resumePosition = 0;
        if (attachment != null) {
            resumePosition = attachment.getWTime();
            String path = attachment.getLUri();
            // The extra button is hidden only when the copy is complete (status 100) and the local
            // file exists.
            if (attachment.getLs() == 100 && !StringUtils.isEmpty(path) && new File(path).exists()) {
                moreButton.setVisibility(View.GONE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
        // With no title argument, the path is shown as the title.
        if (StringUtils.isEmpty(title)) {
            title = path;
        }
        UIAction.setTitle(this, StringUtils.safeString(title));
        if (shouldApplyFullscreen()) {
            applyFullscreenFlags();
        }
        // Reports the start with location 0 once the attachment is known.
        reportProgress("1", Long.valueOf(0));
    }

    protected void startVideoPlayback() {
        String playPath = path;
        // A non-empty, already downloaded media file for fileId takes priority over everything
        // else and ends the method.
        if (!StringUtils.isEmpty(fileId)) {
            File file = MediaDownloader.getMediaFile(fileId, getCurrentUserId());
            if (file.exists() && file.length() > 0) {
                String p = file.getAbsolutePath();
                if (p.startsWith("/")) {
                    path = String.format("file://%s", p);
                }
                moreButton.setVisibility(View.GONE);
                videoView.setVideoPath(path);
                FileLogger.info("VideoPlayerNewFragment", String.format("Vc Playing: %s", path));
                return;
            }
        }

        ContentQueries.Attachment attachment = null;
        if (!StringUtils.isEmpty(attachmentId)) {
            attachment = ContentQueries.Attachment.queryByAId(getActivity(), attachmentUri, attachmentId, getCurrentUserId());
        }
        if (attachment != null) {
            // Link-type attachments are not adopted, so the argument path is played unchanged.
            if (!"url".equals(attachment.getType())) {
                this.attachment = attachment;
                resumePosition = 0;
                resumePosition = this.attachment.getWTime();
                int ls = this.attachment.getLs();
                playPath = attachment.getLUri();
                String rUri = this.attachment.getRUri();
                if (!StringUtils.isEmpty(playPath)) {
                    File cached = new File(playPath);
                    // The remote copy is used when the local file is missing, or when a download
                    // is partway (status neither 0 nor 100) and a remote URI exists. For example,
                    // status 50 with a remote URI plays the remote URL.
                    if (!cached.exists() || (ls != 0 && ls != 100 && !StringUtils.isEmpty(rUri))) {
                        playPath = ApiUrls.resolveFileUrl(rUri);
                        moreButton.setVisibility(View.VISIBLE);
                    } else {
                        moreButton.setVisibility(View.GONE);
                    }
                } else {
                    playPath = ApiUrls.resolveFileUrl(rUri);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        }
        if (!StringUtils.isEmpty(playPath)) {
            if (playPath.startsWith("/")) {
                path = String.format("file://%s", playPath);
                playPath = path;
            }
            videoView.setVideoPath(playPath);
            FileLogger.info("VideoPlayerNewFragment", String.format("Playing: %s", playPath));
        }
        // startPlayback may have stored a link-type record here, and such records have nothing to
        // download.
        if (this.attachment != null && "url".equals(this.attachment.getType())) {
            moreButton.setVisibility(View.GONE);
        }
    }


    /**
     * Stopping removes the pending message 0, which ends the loop because each run schedules the
     * next.
     */
    private void updatePlayPauseState(boolean playing) {
        playPauseButton.setImageResource(playing ? R.drawable.ic_video_player_pause : R.drawable.ic_video_player_play);
        if (playing) {
            getUiHandler().sendEmptyMessageDelayed(0, progressIntervalMs);
        } else {
            getUiHandler().removeMessages(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (StringUtils.isEmpty(attachmentId)) {
            return;
        }
        // A finished video saves its full duration.
        long position = completed ? videoView.getDuration() : videoView.getCurrentPosition();
        // Saved watch time only moves forward. For example, a stored 60000 and a current 45000
        // save nothing.
        if (position < resumePosition) {
            return;
        }
        ContentQueries.Attachment.updateWTimeBefore(getActivity(), attachmentUri, attachmentId, getCurrentUserId(), position);

        if (attachment == null) {
            return;
        }

        // startPlayback has already given extraUrl a default, so in practice syncPlayTime decides
        // whether the server is updated.
        if (syncPlayTime && !StringUtils.isEmpty(extraUrl)) {
            new CourseCollegeManager(getAppContext()).updateWatchProgress(getCurrentUserId(), extraUrl, attachmentId, appType, position, new WeakRefResponseListener(this));
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            try {
                // The duration is read before release so the close report can send it. Failures
                // from release are printed and ignored.
                long duration = videoView.getDuration();
                videoView.release();
                reportProgress("-1", duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing prepared makes any queued refresh message skip its view updates.
        prepared = false;
        unregisterVcReceiver();
        AppPreferences.saveVcScreen(getActivity(), Constants.EnableState.disabled.intValue());
    }

    @Override
    protected boolean handleUiMessage(android.os.Message msg) {
        switch (msg.what) {
            // Example: position 45000 of duration 180000 sets progress 25. The message reschedules
            // itself even while seeking or unprepared; only a detached fragment ends the loop.
            case 0: {
                if (!isAdded()) {
                    return false;
                }
                if (!seeking && isPrepared()) {
                    long position = videoView.getCurrentPosition();
                    currentTimeView.setText(formatTime(position, true));
                    if (videoView.getDuration() != 0) {
                        seekBar.setProgress((int) ((position * 100) / videoView.getDuration()));
                    } else {
                        seekBar.setProgress(0);
                    }
                }
                getUiHandler().sendEmptyMessageDelayed(0, progressIntervalMs);
                return true;
            }
            case 1: {
                showTitleBar();
                return true;
            }
            case 2: {
                hideTitleBar();
                return true;
            }
            case 3: {
                showControlBar();
                return true;
            }
            case 4: {
                hideControlBar();
                return true;
            }
            case 5: {
                showTitleBar();
                showControlBar();
                return true;
            }
            case 6: {
                hideTitleBar();
                hideControlBar();
                return true;
            }
            // Remote command forwarded by VcVideoReceiver. An intent without text, a text that
            // does not parse, or a message without video info is ignored by returning false.
            case 7: {
                Intent intent = (Intent) msg.obj;
                if (intent == null) {
                    return false;
                }
                String text = intent.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return false;
                }
                ClassroomMessage message = ClassroomMessage.parseClassroomMessage(text);
                if (message == null) {
                    return false;
                }
                ClassroomMessage.VideoInfo video = message.getVideo();
                if (video == null) {
                    return false;
                }
                String status = video.getStatus();
                String location = video.getLocation();
                long locationValue = 0;
                if (!StringUtils.isEmpty(location)) {
                    locationValue = Long.parseLong(location);
                }
                // Status "1" starts playback and seeks to the location as a whole percentage. For
                // example, location 90000 of duration 360000 goes to 25%. "-1" closes the screen
                // and "0" pauses.
                if ("1".equals(status)) {
                    videoView.start();
                    if (videoView.getDuration() != 0) {
                        seekToPercent((int) (locationValue * 100 / videoView.getDuration()));
                    }
                    updatePlayPauseState(true);
                } else if ("-1".equals(status)) {
                    finishSelf();
                } else if ("0".equals(status)) {
                    videoView.pause();
                    updatePlayPauseState(false);
                }
                // A handled command still reaches the base handler through the call below the
                // switch.
                break;
            }
        }
        return super.handleUiMessage(msg);
    }

    /**
     * Rounds up to whole seconds and shows hours only when there is at least one. For example,
     * 61001 ms shows "01:02" and 3725000 ms shows "1:02:05".
     */
    private String formatTime(long milliseconds, boolean isRemaining) {
        int total = (int) Math.ceil(milliseconds / 1000f);
        int hour = total / 60 / 60;
        int minute = (total - (hour * 60 * 60)) / 60;
        int second = total - (hour * 60 * 60) - minute * 60;

        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * The share button appears for course content or when an attachment was found. Otherwise it
     * keeps its layout state.
     */
    private void updateShareButton() {
        if (formCourseRelated) {
            showShareButton();
            return;
        }
        if (attachment == null) {
            return;
        }

        showShareButton();
    }

    private void showShareButton() {
        shareButton.setText(R.string.share);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.VISIBLE);
    }

    /**
     * The null check makes repeat calls harmless. LocalBroadcastManager limits delivery to
     * broadcasts sent within this app's process.
     */
    private void registerVcReceiver() {
        if (vcReceiver == null) {
            vcReceiver = new VcVideoReceiver(getUiHandler());
            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.soldalix.school.action.VC_VIDEO");
            LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(vcReceiver, filter);
        }
    }

    /**
     * Clearing the field lets a later registerVcReceiver register a fresh receiver.
     */
    private void unregisterVcReceiver() {
        if (vcReceiver != null) {
            LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(vcReceiver);
            vcReceiver = null;
        }
    }

    /**
     * Passes matching broadcasts to the UI handler as message 7, so parsing and player calls
     * happen in handleUiMessage.
     */
    private class VcVideoReceiver extends BroadcastReceiver {

        private Handler handler;

        VcVideoReceiver(Handler handler) {
            this.handler = handler;
        }

        /**
         * Broadcasts that arrive after the fragment is detached are dropped.
         */
        @Override

        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            if ("cn.soldalix.school.action.VC_VIDEO".equals(action)) {
                handler.obtainMessage(7, intent).sendToTarget();
            }
        }
    }
}
