/*
 * Shows one GroupMessage as a highlighted card (title, expandable text, audio bubbles, images,
 * attachments) and handles every click, seek and load callback that card raises. bind keeps the
 * host fragment, session id and user id, starts a media query for the message, and then registers
 * this view as the listener for each card section. onFinishInflate creates cardView and titleView,
 * so it must run before bind. Audio state lives in currentAudioId, currentLocalPath,
 * currentRemoteUrl and playingView. playAudio picks a source, startAudioPlayback records it before
 * play is called, and download, completion and error callbacks check that state and end in
 * stopPlayback, which clears it. Image, video and attachment clicks open viewer activities through
 * the host fragment.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.AudioProgressHelper;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class PostilView extends RelativeLayout implements MentionUtil.MentionSpan.OnMentionClickListener,
        TextFormatter.ClickListener, View.OnClickListener, MessageAudiosView.ValueGetter<ContentQueries.Attachment>,
        MessageAudiosView.ValueBinder, MessageAudiosView.ClickListener, AudioBubbleView.AudioPlayController.PlaybackListener,
        ImagesView.ImageActionListener, ImageLoadingListener, AttachmentsView.AttachmentDataSource<ContentQueries.Attachment>,
        AttachmentsView.AttachmentClickListener, VideoView.PlayerListener, Response.ResponseListener,
        Handler.Callback, MessageAudiosView.SeekToListener<ContentQueries.Attachment> {

    /**
     * Set by bind. The mention, search, image, video and attachment handlers use it to start
     * activities.
     */
    private BaseFragment2 host;

    private TextView titleView;
    private MessageCardItem cardView;

    /**
     * User id from bind. Mention and search clicks do nothing while it is still null.
     */
    private String ownerId;
    /**
     * The bound message. Image clicks build their viewer list from its images.
     */
    private GroupMessage postilModel;
    /**
     * Created the first time a seek or playback needs it, then reused for later audio.
     */
    private AudioBubbleView.AudioPlayController audioPlayer;

    /**
     * With the next two fields, identifies the audio that is playing or downloading. A tap on an
     * audio that matches any one of the three stops playback, and stopPlayback nulls all three.
     */
    private String sessionId;
    private String currentAudioId;
    private String currentLocalPath;
    private String currentRemoteUrl;
    /**
     * True when the current audio comes from a remote url, i.e. the download path. Matching
     * bubbles then stop their animation instead of starting it.
     */
    private boolean autoPlay;
    /**
     * Shows progress when the anchor view is not an AudioBubbleView. Created lazily by
     * startAudioPlayback or onSeekTo.
     */
    private AudioProgressHelper audioHelper;
    /**
     * Image urls whose load failed with FileNotFoundException. The list is handed to bindImages
     * and filled by onLoadingFailed.
     */
    private ArrayList<String> failedUrls;
    private ArrayList<View> attachmentViews;
    /**
     * The anchor view of the current audio. When it is a bubble, it is reset whenever playback
     * switches or stops.
     */
    private View playingView;

    /**
     * Avatar size value from EmojiParser.AvatarSizeHelper. It is passed to the card's text
     * binding.
     */
    private int layoutType;

    /**
     * Uses this view as its callback. handleMessage returns false, so every message falls through
     * to the Handler's own handling.
     */
    private Handler handler = new Handler(this);

    public PostilView(Context context) {
        super(context);
    }

    public PostilView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostilView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PostilView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Binds msg in a fixed order: it records the ids, shows the view, queries media, resets the
     * per-message lists, then binds the text, audios, images, attachments and title. The fragment,
     * session and user ids kept here are what every later callback depends on.
     */
    public void bind(BaseFragment2 f, String sessionId, String userId, GroupMessage msg) {
        this.postilModel = msg;
        this.host = f;
        this.sessionId = sessionId;
        this.ownerId = userId;

        setVisibility(VISIBLE);

        ArrayList<GroupMessage> list = new ArrayList<>();
        list.add(msg);
        String msgId = msg.getMsgId();
        // The media query runs only for a non-empty message id. The one-element list carries the
        // message to LoaderListeners.loadMessages.
        if (!StringUtils.isEmpty(msgId)) {
            String[] msgIds = {msgId};
            LoaderListeners.loadMessages(this.getContext(), ContentUris2.MediaTable.CONTENT_URI, msgIds, sessionId, list, null);
        }
        layoutType = EmojiParser.AvatarSizeHelper.getAvatarSize(this.getContext());
        // Fresh lists on each bind, so url failures and attachment views from an earlier message
        // do not carry over.
        failedUrls = new ArrayList<>();
        attachmentViews = new ArrayList<>();

        String type = msg.getType();
        // showPrefix is false for types that CodeUtils marks as special. Only bindAudios receives
        // it.
        boolean showPrefix = !cn.soldalix.groups.utils.CodeUtils.isSpecialCode(type);

        layoutType = EmojiParser.AvatarSizeHelper.getAvatarSize(getContext());
        cardView.bindExpandTextWithMax(f, msg, getContext(), layoutType, this, this,
                null, null, null,
                false, null, 7, null,
                R.color.white, this.sessionId);
        cardView.setHighlighted(true);
        cardView.bindAudios(msg, showPrefix, this,
                null, this, this, -1);

        cardView.bindImages(msg, this, this, failedUrls, false, null);
        cardView.bindAttachments(msg, this, attachmentViews, this, false, this, this.sessionId);
        titleView.setText(StringUtils.safeString(msg.getTitle()));
    }

    /**
     * Destroys the audio controller and empties both lists. It leaves the current-audio fields
     * untouched; stopPlayback is what clears them.
     */
    public void reset() {
        if (audioPlayer != null) {
            audioPlayer.destroy();
        }

        if (attachmentViews != null) {
            attachmentViews.clear();
        }

        if (failedUrls != null) {
            failedUrls.clear();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Opens NormalActivity for the mentioned id, passing the bound user id. Nothing happens before
     * bind has set ownerId.
     */
    @Override
    public void onMentionClick(String ownerId2, String ownerName) {
        if (ownerId == null) {
            return;
        }
        host.startActivity(NormalActivity.createIntent(getContext(), ownerId2, ownerId, ownerName, false));
    }

    /**
     * The list-based mention variant behaves like a plain mention click; listView is not used.
     */
    @Override
    public void onMentionClickInList(String ownerId2, String ownerName, ReplyListView listView) {
        onMentionClick(ownerId2, ownerName);
    }

    /**
     * sourceUserId is ignored, so this also behaves like a plain mention click.
     */
    @Override
    public void onMentionClickWithSource(String ownerId2, String ownerName, String sourceUserId) {
        onMentionClick(ownerId2, ownerName);
    }

    /**
     * The footer is the only view that registers this listener (see onFinishInflate), and tapping
     * it hides the whole view.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.footer:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * Playback stops once the view leaves the window, so audio does not keep playing for a card
     * that is no longer attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayback();
    }

    /**
     * Releases the player and forgets the current audio. A bubble anchor is reset and dropped; any
     * other anchor only has its progress stopped through audioHelper.
     */
    private void stopPlayback() {
        if (audioPlayer != null) {
            audioPlayer.releasePlayer();
        }
        currentAudioId = null;
        currentLocalPath = null;
        currentRemoteUrl = null;
        View view = playingView;
        if (view instanceof AudioBubbleView) {
            ((AudioBubbleView) view).reset();
            playingView = null;
        } else {
            if (audioHelper != null) {
                audioHelper.stopProgress();
            }
        }
    }

    /**
     * Finds the group by the bound user id and session id. If either is missing it returns
     * silently; otherwise it opens a search with search type 1 and the clicked text as keyword.
     */
    @Override
    public void onSearchClick(String type, View v) {
        if (ownerId == null) {
            return;
        }
        ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getContext(), ContentUris2.GroupUris.CONTENT_URI, ownerId, sessionId);
        if (group == null) {
            return;
        }
        SearchMessageFragment.SearchOptions params = new SearchMessageFragment.SearchOptions(group.getGroupId(), ownerId, group.getType(), group.getName());
        params.setSearchType(1);
        params.setKeyword(type);
        host.startActivity(SearchMessage.createIntent(getContext(), params));
    }

    /**
     * Any playback error ends in stopPlayback, so the next tap starts fresh.
     */
    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController controller, String uri) {
        stopPlayback();
    }

    /**
     * Wraps the card_item child in a MessageCardItem and routes footer clicks to onClick. bind
     * depends on cardView and titleView, both set here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = findViewById(R.id.card_item);
        cardView = new MessageCardItem(view);
        findViewById(R.id.footer).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
    }

    /**
     * Completion also clears the current audio, so a second tap on the same bubble plays it again
     * instead of stopping it.
     */
    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController controller, String playingId) {
        stopPlayback();
    }

    /**
     * The getters below map attachment fields to the values MessageAudiosView and AttachmentsView
     * ask for.
     */
    @Override
    public String getType(ContentQueries.Attachment item) {
        return item.getType();
    }

    @Override
    public String getName(ContentQueries.Attachment item) {
        return item.getName();
    }

    @Override
    public long getProgress(ContentQueries.Attachment item) {
        return item.getId();
    }

    @Override
    public boolean isFinished(ContentQueries.Attachment item) {
        return false;
    }

    @Override
    public int getStatus(ContentQueries.Attachment item) {
        return item.getLs();
    }

    @Override
    public int getDownloadCount(ContentQueries.Attachment item) {
        return item.getDlc();
    }

    @Override
    public String getPath(ContentQueries.Attachment item) {
        return item.getRm();
    }

    /**
     * An empty or unparsable size gives 0. For example "2048" yields 2048, while "abc" is
     * swallowed by the catch and yields 0.
     */
    @Override
    public long getSize(ContentQueries.Attachment item) {
        String size = item.getSize();
        long l = 0;
        if (!StringUtils.isEmpty(size)) {
            try {
                l = Long.parseLong(size);
            } catch (Exception ignored) {
            }
        }
        return l;
    }

    @Override
    public void onResponse(cn.soldalix.groups.logic.transport.http.base.Response response) {

    }

    /**
     * Called as audio bubbles are bound, so a rebound bubble shows the animation that matches the
     * current playback.
     */
    @Override
    public void onBindValue(MessageAudiosView parent, View v, View valueView, Object value) {
        updateBubbleState(valueView, value);
    }

    /**
     * When the stored duration is below 1, the size field is parsed as a fallback. For example dr
     * 0 with size "15" gives 15; if parsing fails, the original value stays.
     */
    @Override
    public long getDuration(ContentQueries.Attachment item) {
        long duration = item.getDr();
        if (duration < 1 && !StringUtils.isEmpty(item.getSize())) {
            try {
                duration = Long.parseLong(item.getSize());
            } catch (Exception ignored) {
            }
        }
        return duration;
    }

    @Override
    public String getExtension(ContentQueries.Attachment item) {
        return Utility.getFileExtension(item.getName());
    }

    /**
     * A null value stops playback. The play key is the attachment id, or the parent's tag_obj tag
     * when the id is empty. This view registers for seeks before playback starts.
     */
    @Override
    public void onItemClick(MessageAudiosView parent, View v, View valueView, Object value) {
        ContentQueries.Attachment audio = (ContentQueries.Attachment) value;
        if (audio == null) {
            stopPlayback();
            return;
        }

        String tag = (String) parent.getTag(R.id.tag_obj);

        String uri0;
        if (!StringUtils.isEmpty(audio.getAId())) {
            uri0 = audio.getAId();
        } else {
            uri0 = tag;
        }
        parent.setSeekToListener(this);
        playAudio(v, valueView, audio, uri0, null);
    }

    /**
     * A bubble counts as current when its attachment matches the current id, local path or remote
     * url. A current bubble gets its animation and becomes playingView; any other bubble is reset.
     */
    private void updateBubbleState(View valueView, Object value) {
        if (valueView == null) {
            return;
        }
        AudioBubbleView bubbleView = (AudioBubbleView) valueView;
        ContentQueries.Attachment audio = (ContentQueries.Attachment) value;
        if (audio != null && (StringUtils.isEqual(audio.getAId(), currentAudioId) ||
                StringUtils.isEqual(audio.getLUri(), currentLocalPath) ||
                StringUtils.isEqual(audio.getRUri(), currentRemoteUrl))) {
            if (autoPlay) {
                bubbleView.stopAnimation();
            } else {
                bubbleView.startAnimation();
            }
            playingView = valueView;
        } else {
            bubbleView.reset();
        }
    }

    /**
     * Opens the image viewer at index 0 with saving enabled, listing the remote uri of every
     * image. Only a message with a null or empty image list falls through to
     * MessageCardEventUtil.handleMessageClick.
     */
    @Override
    public void onImageClick(ImagesView imagesView, View v) {
        if (postilModel == null) {
            return;
        }
        ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
        List<ContentQueries.Attachment> images = postilModel.getImages();
        if (images != null && !images.isEmpty()) {
            for (ContentQueries.Attachment item : images) {
                ViewImage v2 = new ViewImage();
                v2.setRemoteUri(item.getRUri());
                viewImages.add(v2);
            }
            if (!viewImages.isEmpty()) {
                Intent intent = ViewImages.createIntentFromList(host.getActivity(), viewImages, 0);
                ViewImages.setSaveEnabled(intent, true);
                host.getActivity().startActivity(intent);
                return;
            }
        }
        MessageCardEventUtil.handleMessageClick(host, getContext(), postilModel, imagesView, v);
    }

    /**
     * Uses the local file when its path is set and the file exists. Otherwise it resolves the
     * remote uri through ApiUrls. A watch-time path is added before the player starts.
     */
    @Override
    public void onVideoClick(ContentQueries.Attachment video, String videoKey) {
        if (video == null) {
            return;
        }
        String path = video.getLUri();
        String url;
        if (StringUtils.isEmpty(path) || !new File(path).exists()) {
            url = ApiUrls.resolveFileUrl(video.getRUri());
        } else {
            url = path;
        }
        Intent intent = VideoPlayer.createIntentWithAttachment(getContext(),
                ContentUris2.MediaTable.CONTENT_URI,
                videoKey,
                url,
                video.getName(),
                video.getAId(),
                true);
        VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
        host.startActivity(intent);
    }

    /**
     * Dispatches by attachment type: "url" opens a web page, "video" opens the player, and
     * anything else is treated as a document. For video items, parent is cast to GroupMessage, so
     * it must be the owning message.
     */
    @Override
    public void onAttachmentClick(AttachmentsView ownerView, View v, Object parent, Object item) {
        if (item == null) {
            return;
        }
        ContentQueries.Attachment msg = (ContentQueries.Attachment) item;
        String messageType = msg.getType();
        if ("url".equals(messageType)) { // url
            String rUri = msg.getRUri();
            if (!StringUtils.isEmpty(rUri)) {
                host.startActivity(ViewWebPage.createIntent(getContext(), StringUtils.safeString(msg.getName()), rUri));
            }
        } else if ("video".equals(messageType)) { // 视频
            int status = msg.getLs();
            Uri uri = ContentUris2.MediaTable.CONTENT_URI;
            String path = msg.getLUri();
            String url;
            // Same choice as onVideoClick: a missing or absent local file falls back to the
            // resolved remote url.
            if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                url = ApiUrls.resolveFileUrl(msg.getRUri());
            } else {
                url = path;
            }
            Intent intent = VideoPlayer.createIntentWithAttachment(getContext(),
                    uri,
                    null,
                    url,
                    msg.getName(),
                    msg.getAId(),
                    true);
            if ("1074".equals(((GroupMessage) parent).getType())) {
                // message type 1074: landscape, no play-time sync
                VideoPlayer.setSyncPlayTime(intent, false);
                VideoPlayer.setLandscape(intent, true);
            }
            host.startActivity(intent);
            return;
        } else { // docs
            String remoteUrl = msg.getRUri();
            String name = msg.getName();
            // Office files open in the web viewer through a formatted API url. They return before
            // the generic file launcher runs.
            if (Utility.isOfficeFile(name)) {
                Intent intent = ViewWebPage.createIntent(host.getActivity(), name,
                        ApiUrls.formatApiUrl("/commons/file/view/%1$s", remoteUrl));
                ViewWebPage.setAttachmentId(intent, msg.getAId());
                ViewWebPage.setAttachmentUri(intent, ContentUris2.MediaTable.CONTENT_URI);
                host.startActivity(intent);
                return;
            }
            String url;
            // An empty remote url is passed on unchanged rather than resolved.
            if (!StringUtils.isEmpty(remoteUrl)) {
                url = ApiUrls.resolveFileUrl(remoteUrl);
            } else {
                url = remoteUrl;
            }
            // An unparsable size is logged and left at 0 before the file launcher is called.
            String strSize = msg.getSize();
            long size = 0;
            if (!StringUtils.isEmpty(strSize)) {
                try {
                    size = Long.parseLong(strSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileViewLauncher.openFileWithFragment(host, ContentUris2.MediaTable.CONTENT_URI, msg.getAId(), url, msg.getLUri(), msg.getName(), size, true, 0);
        }
    }

    /**
     * Acts only when the seeked audio is the current one by attachment id; a null audio stops
     * playback. If the helper reports it is not playing, playback restarts from the local path
     * before the seek. Progress is then shown on the item view stored in the seekbar's R.id.item
     * tag.
     */
    @Override
    public void onSeekTo(SeekBar seekBar, int progress, ContentQueries.Attachment audio) {
        if (audio == null) {
            stopPlayback();
            return;
        }

        View parent = (View) seekBar.getTag(R.id.item);

        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(this.getContext(), this);
        }

        String playPath = audio.getLUri();

        String playingUri = audio.getAId();
        if (StringUtils.isNotEmpty(playingUri) && playingUri.equals(currentAudioId)) {
            if (audioHelper == null) {
                audioHelper = new AudioProgressHelper();
                audioHelper.setAudioBubble(audioPlayer);
            }

            if (!audioHelper.isPlaying2()) {
                audioPlayer.play(playPath, null, null, null);
            }
            audioHelper.seekTo(progress);
            audioHelper.startProgress(parent);
        }
    }

    @Override
    public void onImageItemClick(ImagesView ownerView, AdapterView<?> parent, View view, int position) {
        if (postilModel == null) {
            return;
        }
        ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
        List<ContentQueries.Attachment> images = postilModel.getImages();
        if (images != null && !images.isEmpty()) {
            for (ContentQueries.Attachment item : images) {
                ViewImage v2 = new ViewImage();
                v2.setRemoteUri(item.getRUri());
                viewImages.add(v2);
            }
            if (!viewImages.isEmpty()) {
                Intent intent = ViewImages.createIntentFromList(host.getActivity(), viewImages, position);
                ViewImages.setSaveEnabled(intent, true);
                ViewImages.setShowIndexBar(intent, true);
                host.getActivity().startActivity(intent);
                return;
            }
        }
        MessageCardEventUtil.handleItemClick(host, getContext(), postilModel, ownerView, parent, view, position);
    }

    /**
     * A tap on the current audio (matching id, local path or remote url) toggles it off, and an
     * audio with no source stops playback. Sources are tried in order: a non-empty local file, the
     * controller's cached copy for uri, then a remote download with autoPlay true. For example, a
     * zero-length local file falls through to the cache or the download.
     */
    private synchronized void playAudio(View parent, View valueView, ContentQueries.Attachment audio, String uri, String videoUrl) {
        String audioId = audio.getAId();
        String localPath = audio.getLUri();
        String remoteUrl = audio.getRUri();
        // 点击已经开始的音频
        if (StringUtils.isEqual(audioId, currentAudioId) ||
                StringUtils.isEqual(localPath, currentLocalPath) ||
                StringUtils.isEqual(remoteUrl, currentRemoteUrl)) {
            stopPlayback();
            return;
        }
        if (StringUtils.isEmpty(localPath) && StringUtils.isEmpty(remoteUrl)) {
            stopPlayback();
            return;
        }
        if (StringUtils.isNotEmpty(remoteUrl) && remoteUrl.equals(currentRemoteUrl)) {
            stopPlayback();
            return;
        }

        View anchorView = null;
        // videoUrl overrides the play key when given. The callers in this view pass null, so the
        // key stays uri.
        String playKey = uri;
        if (videoUrl != null) {
            playKey = videoUrl;
        }
        // Playback animates the bubble itself when there is one, and otherwise shows progress on
        // the parent row.
        if (valueView instanceof AudioBubbleView) {
            anchorView = valueView;
        } else {
            anchorView = parent;
        }
        if (!StringUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists() && file.length() > 0) {
                startAudioPlayback(localPath, null, playKey, audioId, false, anchorView);
                return;
            }
        }
        if (!StringUtils.isEmpty(remoteUrl)) {
            String cacheUri = audioPlayer != null ? audioPlayer.getCachedPath(uri) : null;
            if (!StringUtils.isEmpty(cacheUri)) {
                File file = new File(cacheUri);
                if (file.exists() && file.length() > 0) {
                    startAudioPlayback(cacheUri, null, playKey, audioId, false, anchorView);
                    return;
                }
            }
            startAudioPlayback(null, remoteUrl, playKey, audioId, true, anchorView);
        } else {
            stopPlayback();
        }
        return;
    }

    /**
     * The new audio is recorded as current before play is called, so download callbacks that
     * compare against currentAudioId see it. audioId may be null.
     */
    private void startAudioPlayback(String localPath, String remoteUrl, String playKey, String audioId, boolean autoPlay, View animationView) {
        // Progress keeps running when the same id restarts, as after a download completes, and
        // stops for a different audio.
        if (audioHelper != null && (audioId == null || !audioId.equals(currentAudioId))) {
            audioHelper.stopProgress();
        }
        // The previous bubble is reset before the new anchor takes over.
        View view = playingView;
        if (view instanceof AudioBubbleView) {
            ((AudioBubbleView) view).reset();
        }
        currentAudioId = audioId;
        currentLocalPath = localPath;
        currentRemoteUrl = remoteUrl;
        playingView = animationView;
        this.autoPlay = autoPlay;
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(getContext(), this);
        }
        audioPlayer.setPlayingId(audioId);

        // Optional tags on the anchor give the controller a position (Integer) and a paused flag
        // (Boolean). A tag that is absent or of the wrong type is skipped.
        Object animationTag = animationView.getTag(R.id.tag_position);
        if (animationTag != null && animationTag instanceof Integer) {
            int animationState = (Integer) animationTag;
            audioPlayer.setPosition(animationState);
        }
        animationTag = animationView.getTag(R.id.tag_from_revision);
        if (animationTag != null && animationTag instanceof Boolean) {
            boolean animationState = (Boolean) animationTag;
            audioPlayer.setPaused(animationState);
        }
        audioPlayer.play(localPath, remoteUrl, playKey, audioId);

        // A bubble anchor gets the controller and its animation. Any other anchor gets progress
        // through audioHelper.
        if (animationView instanceof AudioBubbleView) {
            AudioBubbleView bubbleView = (AudioBubbleView) animationView;
            bubbleView.setAudioPlayCtrl(audioPlayer);
            if (autoPlay) {
                bubbleView.stopAnimation();
            } else {
                bubbleView.startAnimation();
            }
        } else {
            if (audioHelper == null) {
                audioHelper = new AudioProgressHelper();
                audioHelper.setAudioBubble(audioPlayer);
            }
            audioHelper.startProgress(animationView);
        }
    }

    /**
     * Downloads for an audio that is no longer current are ignored. Otherwise the downloaded path
     * plays as a local file with autoPlay false, under the same id, so progress continues.
     */
    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController controller, String uri, String playKey, String path) {
        String msgId = uri;
        if (!msgId.equals(currentAudioId)) {
            return;
        }
        startAudioPlayback(path, null, playKey, uri, false, playingView);
    }

    /**
     * Ignored unless the failure belongs to the current audio, in which case playback stops.
     */
    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController controller, String uri, String playKey) {
        String msgId = uri;
        if (!msgId.equals(currentAudioId)) {
            return;
        }

        stopPlayback();
    }

    @Override
    public void onLoadingStarted(String s, View v) {

    }

    /**
     * Ignored once the host fragment is no longer added. Only an IO_ERROR caused by
     * FileNotFoundException records the url, and each url is recorded once.
     */
    @Override
    public void onLoadingFailed(String s, View v, FailReason failReason) {
        if (!host.isAdded()) {
            return;
        }
        if (failReason != null) {
            FailReason.FailType type = failReason.getType();
            Throwable error = failReason.getCause();
            if (type == FailReason.FailType.IO_ERROR) {
                if (error instanceof FileNotFoundException) {
                    if (failedUrls != null && !failedUrls.contains(s)) {
                        failedUrls.add(s);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingComplete(String s, View v, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String s, View v) {

    }

}
