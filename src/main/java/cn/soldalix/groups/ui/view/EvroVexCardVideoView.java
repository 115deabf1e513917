/*
 * Shows one video card with a 16:9 cover, an optional duration and a state label, and opens the
 * matching player, live, meeting, classroom or web page when tapped. One of setData(Message),
 * setData(TeachingRecord) or bindMessage fills the shared fields (contentType, path, message,
 * sourceId, messageId, senderId, coverUrl) and sets view visibility. onClick then switches on
 * contentType and reads those fields to build an Intent. Only bindMessage stores the GroupMessage,
 * so the click branches that read message need bindMessage to have run first. Cover images go
 * through loadCover, which uses the loader chosen once at construction.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.CcrAnchorFragment;
import cn.soldalix.architecture.cloud_classroom.CloudClassroomWatcherFragment;
import cn.soldalix.architecture.live.LiveAnchorFragment;
import cn.soldalix.architecture.live.LiveViewFragment;
import cn.soldalix.architecture.streaming_console.EvroVexLiveActivity;
import cn.soldalix.architecture.video_meeting.AttendantVideoMeetingFragment;
import cn.soldalix.architecture.video_meeting.BaseVideoMeetingFragment;
import cn.soldalix.architecture.video_meeting.CompereVideoMeetingFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.TeachingRecordResp;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.architecture.comm.CommUtils;

/**
 * 微视界视频item
 */
public class EvroVexCardVideoView extends FrameLayout implements View.OnClickListener {


    /**
     * With attachToRoot true, inflate returns this view itself, so itemView is this FrameLayout
     * and its findViewById searches the same tree as the bare findViewById calls below.
     */
    protected View itemView;
    protected ScaleFixedImageView videoImage;
    protected TextView durationText;
    /**
     * Type code that selects both the layout branch in bindMessage and the action in onClick.
     * setData writes the fixed codes "128002" or "1286", and bindMessage copies the message's
     * type.
     */
    protected String contentType;
    /**
     * Set only by bindMessage from its webUrl argument, and passed as an extra to the live,
     * meeting and classroom screens.
     */
    private String sourceId;
    private String coverUrl;
    private View stateView;
    private View stateTag;
    private TextView stateText;
    private ImageView playIcon;
    private String messageId;
    public String senderId;
    public String currentUserId;
    /**
     * Set only by bindMessage. The "1293", "1341", "1304", "1345" and "2500" click branches
     * dereference it.
     */
    private GroupMessage message;
    /**
     * Non-null only when CommUtils.isMessageFlagOff() returned true during initViews. loadCover
     * tests it to pick the loader.
     */
    private RoundImageDisplayer imageLoader;

    public EvroVexCardVideoView(@NonNull Context context) {
        this(context, null);
    }

    public EvroVexCardVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EvroVexCardVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.evrovex_video_item, this, true);
        videoImage = (ScaleFixedImageView) itemView.findViewById(R.id.video_item);
        videoImage.setMode(1);
        videoImage.setWidthScale(16.0F);
        videoImage.setHeightScale(9.0F);
        durationText = (TextView) itemView.findViewById(R.id.watcher_time);

        stateView = findViewById(R.id.state_item);
        stateTag = findViewById(R.id.state_tag);
        playIcon = (ImageView) findViewById(R.id.play);
        stateText = (TextView) findViewById(R.id.state_text);
        // The whole card is the click target, not a child, so onClick receives this view.
        setOnClickListener(this);

        // Read once here. Every later sender comparison in onClick and bindMessage uses this
        // cached id.
        currentUserId = UserInfo.getInstance().getUserId();

        if (CommUtils.isMessageFlagOff()) {
            imageLoader = new RoundImageDisplayer();
        }
    }

    /**
     * Both loaders get the same cover URL, which may be null because the "1293" branch passes
     * null. Only the first loader also gets R.drawable.bg_mp4.
     */
    private void loadCover(String cover) {
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), cover, videoImage, R.drawable.bg_mp4);
        } else {
            ImageLoaderUtils.displayMp4(videoImage, cover);
        }
    }

    /**
     * Playback target read by onClick and set through setPath by setData and bindMessage. It may
     * stay null or empty, and the recorded-video codes then show the uploading toast instead of
     * playing.
     */
    private String path;

    @Override
    public void onClick(View v) {
        // A second click within 1000 ms is ignored. A click before contentType is set by setData
        // or bindMessage does nothing.
        if(ClickUtils.isRepeatClick(v, 1000)){
            return;
        }
        if (contentType == null) {
            return;
        }
        switch (contentType) {
            case "128002":
            case "1286":
            case "131201":
            case "131301":
                // An empty path means there is no playable file yet, so a toast replaces the
                // player.
                if (StringUtils.isEmpty(path)) {
                    ToastUtil.showShort(getContext(), R.string.video_uploading);
                    return;
                }
                getContext().startActivity(VideoPlayer.createIntent(getContext(),path, getContext().getString(R.string.v_record)));
                break;
            case "128001":
                // The live code "128001" opens EvroVexLiveActivity with the watchUrl that
                // bindMessage stored in path, plus sourceId, coverUrl and messageId. This branch
                // does not check path for emptiness.
                getContext().startActivity(EvroVexLiveActivity.createIntent(getContext(), path, sourceId, coverUrl, messageId));
                break;
            case "1293":
                Class<? extends BaseVideoMeetingFragment> sourceDes1;
                // The sender opens the compere screen, and anyone else opens the attendant screen.
                if (currentUserId.equals(senderId)) {
                    sourceDes1 = CompereVideoMeetingFragment.class;
                } else {
                    sourceDes1 = AttendantVideoMeetingFragment.class;
                }
                String springboardMessageId = messageId;
                // A non-empty source message id replaces messageId, so the meeting screen gets the
                // source id whenever one is present.
                if (StringUtils.isNotEmpty(message.getSourceMsgId())) {
                    springboardMessageId = message.getSourceMsgId();
                }
                getContext().startActivity(BaseVideoMeetingFragment.newIntent(getContext(), message.getTitle(),
                        senderId, sourceId, springboardMessageId, sourceDes1));
                break;

            case "1341":
            case "1304":
                // Unparsable JSON ends the click silently. The status then decides the action: "6"
                // shows the stopped toast, "7" the transcoding toast, "8" plays activityInfo.path
                // when it has one, and any other status tries to open the live screen.
                ActivityInfo activityInfo = ActivityInfo.parse(message.getMsgJson());
                if (activityInfo == null) {
                    return;
                }
                if ("6".equals(message.getStatus())) {
                    ToastUtil.showShort(getContext(), R.string.vr_class_already_stop);
                } else if ("7".equals(message.getStatus())) {
                    ToastUtil.showShort(getContext(), R.string.status_live_transcoding);
                } else if ("8".equals(message.getStatus())) {
                    if (StringUtils.isNotEmpty(activityInfo.path)) {
                        getContext().startActivity(VideoPlayer.createIntent(getContext(),activityInfo.path, getContext().getString(R.string.v_record)));
                    } else {
                        ToastUtil.showShort(getContext(), R.string.status_live_transcoding);
                    }
                } else {
                    // An invalid message id gives the action_failed toast. With a valid id, an
                    // empty toJson6 result does nothing. The sender opens LiveAnchorFragment and
                    // everyone else opens LiveViewFragment.
                    if (StringUtils.isValidId(message.getMsgId())) {
                        String content = message.toJson6();
                        if (StringUtils.isNotEmpty(content)) {

                            if (currentUserId.equals(message.getFromUserId())) {
                                getContext().startActivity(LiveAnchorFragment.createIntent(getContext(), content, sourceId));
                            } else {
                                getContext().startActivity(LiveViewFragment.createIntent(getContext(), content, sourceId));
                            }

                        }
                    } else {
                        ToastUtil.showShort(getContext(), R.string.action_failed);
                    }
                }
                break;

            case "1345":
                // Follows the same status rules as "1341" and "1304". The live case here opens
                // CcrAnchorFragment for the sender and CloudClassroomWatcherFragment for others.
                ActivityInfo activityInfo1 = ActivityInfo.parse(message.getMsgJson());
                if (activityInfo1 == null) {
                    return;
                }
                if ("6".equals(message.getStatus())) {
                    ToastUtil.showShort(getContext(), R.string.vr_class_already_stop);
                } else if ("7".equals(message.getStatus())) {
                    ToastUtil.showShort(getContext(), R.string.status_live_transcoding);
                } else if ("8".equals(message.getStatus())) {
                    if (StringUtils.isNotEmpty(activityInfo1.path)) {
                        getContext().startActivity(VideoPlayer.createIntent(getContext(),activityInfo1.path, getContext().getString(R.string.v_record)));
                    } else {
                        ToastUtil.showShort(getContext(), R.string.status_live_transcoding);
                    }
                } else {
                    if (StringUtils.isValidId(message.getMsgId())) {
                        String content = message.toJson6();
                        if (StringUtils.isNotEmpty(content)) {
                            if (currentUserId.equals(message.getFromUserId())) {
                                getContext().startActivity(CcrAnchorFragment.newIntent(getContext(), content, sourceId));
                            } else {
                                getContext().startActivity(CloudClassroomWatcherFragment.newIntent(getContext(), content, sourceId));
                            }
                        }
                    } else {
                        ToastUtil.showShort(getContext(), R.string.action_failed);
                    }

                }
                break;

            case "2500":
                ActivityInfo info2 = ActivityInfo.parse(message.getMsgJson());
                // Both the parsed info and its config must exist. Status "6" stops with a toast,
                // and any other status goes on.
                if (info2 == null || info2.config == null)
                    return;
                if ("6".equals(message.getStatus())) {
                    ToastUtil.showShort(getContext(), R.string.vr_class_already_stop);
                    return;
                }
                if (StringUtils.isAllNotEmpty(info2.config.studentJoinUrl, info2.config.studentClientToken)) {
                    String url = String.format("%s?nickname=%s&token=%s", info2.config.studentJoinUrl,
                            Uri.encode(UserInfo.getInstance().getName()), info2.config.studentClientToken);
                    Intent intent = ViewWebPage.createIntent(getContext(), AppResources.getString2(R.string.live), url);
                    getContext().startActivity(ViewWebPage.setFromThirdApp(intent, false));
                }
                break;

        }

    }

    /**
     * Fills the card from a plain Message as recorded video, with messageId set to the message id
     * as text. Empty JSON leaves every view as it was. Unparsable JSON returns after messageId is
     * set, so contentType and path keep their earlier values.
     */
    public void setData(Message msg) {
        messageId = String.valueOf(msg.getId());
        String json = msg.getMsgJson();
        if (StringUtils.isNotEmpty(json)) {
            ActivityInfo subActivityInfo = ActivityInfo.parse(json);
            if (subActivityInfo == null) {
                return;
            }
            loadCover(subActivityInfo.cover);
            durationText.setVisibility(VISIBLE);
            playIcon.setVisibility(VISIBLE);
            // The duration ends up visible only when it is positive. Null and zero hide it, and
            // formatDuration then gets 0.
            durationText.setVisibility(subActivityInfo.duration != null && subActivityInfo.duration > 0L ? View.VISIBLE : View.GONE);
            durationText.setText(DateUtils.formatDuration(subActivityInfo.duration != null ? subActivityInfo.duration : 0));
            contentType = "128002";
            // Unlike the bindMessage "128002" branch, this stores the path without the https
            // prefix.
            setPath(subActivityInfo.path);
            stateText.setVisibility(GONE);
        }
    }


    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Fills the card from a teaching record under code "1286", and the click plays the path after
     * withHttps. The play icon and state text keep whatever visibility they had.
     */
    public void setData(TeachingRecordResp.TeachingRecord record) {
        loadCover(record.cover);
        durationText.setVisibility(GONE);
        contentType = "1286";
        setPath(withHttps(record.path));

    }

    /**
     * Stores the shared fields first, so onClick still dispatches by contentType even when the
     * JSON is missing or unparsable and the method returns early. The play icon and state text are
     * hidden before any branch runs, so a reused view does not keep the previous message's state.
     * Types not listed in the switch keep these defaults, and their other views stay as they were.
     */
    public void bindMessage(GroupMessage groupMessage, String webUrl) {
        message = groupMessage;
        contentType = groupMessage.getType();
        messageId = groupMessage.getMsgId();
        sourceId = webUrl;
        senderId = groupMessage.getFromUserId();
        String json = groupMessage.getMsgJson();
        ActivityInfo subActivityInfo = null;
        if (StringUtils.isNotEmpty(json)) {
            subActivityInfo = ActivityInfo.parse(json);

        }
        playIcon.setVisibility(GONE);
        stateText.setVisibility(GONE);
        if (subActivityInfo == null) {
            return;
        }
        switch (contentType) {
            case "128001":
                // The label text comes from the status: "2" shows pause, "6" shows end, and any
                // other value shows the living text. Only status "1" gets the living tag colour,
                // so every other status gets the end colour, including statuses labelled as
                // living.
                stateView.setVisibility(VISIBLE);
                durationText.setVisibility(GONE);
                setPath(subActivityInfo.watchUrl);
                coverUrl = subActivityInfo.cover;
                loadCover(coverUrl);
                String liveStatus = groupMessage.getStatus();
                int liveStateValue;
                switch (liveStatus) {
                    case "2":
                        liveStateValue = R.string.status_live_pause;
                        break;
                    case "6":
                        liveStateValue = R.string.status_live_end;
                        break;
                    default:
                        liveStateValue = R.string.status_liveing;
                }

                stateText.setVisibility(VISIBLE);
                stateText.setText(liveStateValue);
                // Builds a gradient shape for stateTag with the chosen colour and the shape_round
                // corner radius.
                DrawableBuilder.ShapeBuilder liveBuilder = DrawableBuilder.newBuilder();
                liveBuilder.useGradientDrawable();
                liveBuilder.attachTo(stateTag);
                liveBuilder.setColor2("1".equals(liveStatus) ? R.color.evrovex_state_living : R.color.evrovex_state_end);
                liveBuilder.setCornerRadius2(R.dimen.shape_round);
                liveBuilder.apply();
                break;
            case "1293":

                // Meeting cards hide the state view and duration and pass a null cover to
                // loadCover. The status text and tag colour follow the same rules as "128001".
                stateView.setVisibility(GONE);
                durationText.setVisibility(View.GONE);
                loadCover(null);
                String status = groupMessage.getStatus();
                int stateValue;
                switch (status) {
                    case "2":
                        stateValue = R.string.status_live_pause;
                        break;
                    case "6":
                        stateValue = R.string.status_live_end;
                        break;
                    default:
                        stateValue = R.string.status_liveing;
                }

                stateText.setVisibility(VISIBLE);
                stateText.setText(stateValue);
                DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newBuilder();
                builder.useGradientDrawable();
                builder.attachTo(stateTag);
                builder.setColor2("1".equals(status) ? R.color.evrovex_state_living : R.color.evrovex_state_end);
                builder.setCornerRadius2(R.dimen.shape_round);
                builder.apply();
                break;
            case "1345":
            case "1341":
            case "1304":
                // The play icon starts hidden. It comes back only for status "1", or for status
                // "3" when the current user sent the message.
                stateView.setVisibility(VISIBLE);
                durationText.setVisibility(GONE);
                coverUrl = subActivityInfo.cover;
                stateText.setVisibility(VISIBLE);
                playIcon.setVisibility(GONE);
                loadCover(coverUrl);
                String status2 = groupMessage.getStatus();
                int stateValue2;
                switch (status2) {
                    case "1":
                        stateValue2 = R.string.status_liveing;
                        playIcon.setVisibility(VISIBLE);
                        break;
                    case "2":
                        stateValue2 = R.string.status_live_pause;
                        break;
                    case "3":
                        stateValue2 = R.string.vr_class_not_start;
                        break;
                    case "6":
                        stateValue2 = R.string.status_live_end;
                        break;
                    case "7":
                        stateValue2 = R.string.status_live_transcoding;
                        break;
                    case "8":
                        stateValue2 = R.string.status_live_playback;
                        break;
                    default:
                        stateValue2 = R.string.status_liveing;
                        break;
                }
                // For the sender, a not-started class ("3") shows start_live with the play icon
                // instead of vr_class_not_start.
                if ("3".equals(status2) && groupMessage.getFromUserId().equals(currentUserId)) {
                    playIcon.setVisibility(VISIBLE);
                    stateValue2 = R.string.start_live;
                }
                stateText.setText(stateValue2);

                break;
            case "2500":
                // Code "2500" always shows the live_entry label with no play icon, whatever the
                // status.
                stateView.setVisibility(VISIBLE);
                durationText.setVisibility(GONE);
                coverUrl = subActivityInfo.cover;
                stateText.setVisibility(VISIBLE);
                playIcon.setVisibility(GONE);
                loadCover(coverUrl);
                stateText.setText(R.string.live_entry);
                break;
            case "128002":
                coverUrl = subActivityInfo.cover;
                loadCover(coverUrl);
                durationText.setVisibility(VISIBLE);
                stateView.setVisibility(GONE);
                playIcon.setVisibility(VISIBLE);
                setPath(withHttps(subActivityInfo.path));
                durationText.setVisibility(subActivityInfo.duration != null && subActivityInfo.duration > 0L ? View.VISIBLE : View.GONE);
                durationText.setText(DateUtils.formatDuration(subActivityInfo.duration == null ? 0 : subActivityInfo.duration));
                break;

            case "131201":
            case "131301":
                stateView.setVisibility(GONE);
                durationText.setVisibility(GONE);
                loadCover(subActivityInfo.cover);
                String status3 = groupMessage.getStatus();
                // This reuses stateValue declared in the "1293" case. Every branch assigns it, so
                // it is always set before use. Statuses 1 and 2 show the state view without a play
                // icon. Path is cleared first, and other statuses set it only when the new one is
                // non-empty.
                setPath(null);
                switch (status3) {
                    case "1":
                        stateView.setVisibility(VISIBLE);
                        stateValue = R.string.status_recording_encod;
                        playIcon.setVisibility(GONE);
                        break;
                    case "2":
                        playIcon.setVisibility(GONE);
                        stateView.setVisibility(VISIBLE);
                        stateValue = R.string.status_record_fail;
                        break;
                    default:
                        stateView.setVisibility(GONE);
                        playIcon.setVisibility(VISIBLE);
                        if (!StringUtils.isEmpty(subActivityInfo.path)) {
                            setPath(subActivityInfo.path);
                        }
                        stateValue = R.string.status_liveing;
                        break;
                }
                stateText.setVisibility(VISIBLE);
                stateText.setText(stateValue);
                break;
        }
    }

    public String withHttps(String url) {
        return StringUtils.isNotEmpty(url) && !url.startsWith("http") ? "https://" + url : url;
    }
}
