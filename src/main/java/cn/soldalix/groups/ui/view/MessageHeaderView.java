/*
 * Shows one group message as a header card. bindMessage reads the message row from a content
 * provider by message id, group number and user, then fills the MessageCardItem holder that
 * onFinishInflate creates, passing this view in as the listener for the holder's text, audio,
 * image, attachment, video and card-grid parts. When the row is missing, the view hides itself and
 * asks MessageManager for the message once; a successful reply posts to the handler, whose
 * handleMessage repeats bindMessage with the stored ids. Audio playback is tracked in shared
 * fields: the playing attachment id, local and remote URI, view and a paused flag. playAudio and
 * startAudio set them, updateAudioBubble reads them while items are bound, and resetPlayback
 * clears them. onFinishInflate must run before any bind, and release destroys the audio
 * controller, unregisters the observer and drops the handler.
 */
package cn.soldalix.groups.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.MessageCardEventUtil;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.AudioProgressHelper;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every listener interface below is implemented here so that bindMessage can hand this one object
 * to each holder bind call and receive all clicks, loads and playback events in one place.
 */
public class MessageHeaderView extends LinearLayout implements
        MentionUtil.MentionSpan.OnMentionClickListener, TextFormatter.ApprovalInfo.ApprovalInfoGroup,
        View.OnClickListener, MessageAudiosView.ValueGetter<ContentQueries.Attachment>,
        MessageAudiosView.ValueBinder, MessageAudiosView.ClickListener, AudioBubbleView.AudioPlayController.PlaybackListener,
        ImagesView.ImageActionListener, ImageLoadingListener, AttachmentsView.AttachmentDataSource<ContentQueries.Attachment>,
        AttachmentsView.AttachmentClickListener, VideoView.OnVideoActionListener,
        Response.ResponseListener, Handler.Callback, ShowCardGridTwo.OnItemClickListener,
        MessageAudiosView.SeekToListener<ContentQueries.Attachment> {

    /**
     * Created in onFinishInflate around the R.id.card_item child; every bind method and
     * setBottomVisible dereference it, so it must exist before they are called.
     */
    protected MessageCardItem viewHolder;
    protected BaseFragment2 fragment;
    /**
     * Limits the server request for a missing message to the first bind of this view; later binds
     * that still find no row just stay hidden.
     */
    private boolean firstLoad = true;
    /**
     * Starts false, so hideBottomIfNeeded hides the bottom bar on every bind unless
     * setSimpleMode(false) or setBottomVisible(true) was called first.
     */
    private boolean bottomVisible;
    protected String userType;
    protected boolean isManager;

    /**
     * When true, image clicks open a plain ViewImages list built from the message's attachment
     * remote URLs instead of going through MessageCardEventUtil.
     */
    private boolean fromEvaluate;
    protected GroupMessage currentMessage;
    protected String groupNumber;
    protected String groupId;
    protected String groupName;
    protected String groupType;
    protected String msgId;
    protected String userId;

    /**
     * Query target for queryLocalMessage and fillGroupInfo; if the caller leaves it null, the
     * first bind with a group number sets it to that group's URI and it is then kept.
     */
    protected Uri contentUri;
    /**
     * Handed unchanged to bindImages; the list belongs to the caller, which set it through
     * setRememberExpandImagesMsgIds.
     */
    private ArrayList<String> expandedImageMsgIds;

    protected ApprovalView.ApprovalCallback approvalCallback;

    protected ColorClickableSpan.OnSpanClickListener spanClickListener;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so rebinds
     * triggered from onResponse run on that thread; release sets it to null.
     */
    private Handler handler = new Handler(this);
    /**
     * At most one observer is registered at a time; it is created on the first bind with a group
     * number and removed only by unregisterMessageObserver.
     */
    private ContentChangeObserver contentObserver;

    /**
     * Column order matters: queryLocalMessage reads the cursor by a running index in exactly this
     * order, so adding, removing or moving a column means changing the setter sequence there too.
     */
    private final String[] projection = new String[] {
            "msgId",
            "fuId",
            "fun",
            "fua",
            "content",
            "cTime",
            "ls",
            "type",
            "title",
            "et",
            "ex",
            "tName",
            "readed",
            "rc",
            "lc",
            "gName",
            "gNo",
            "cId",
            "cName",
            "revC",
            "nScore",
            "bh",
            "fcId",
            "smName",
            "mType",
            "mJson",
            "status",
            "isP",
            "iss",
    };

    /**
     * Set only through setMsgHeaderViewOnClicKListener; this class stores it for subclasses and
     * does not call it itself.
     */
    protected View.OnClickListener msgClickListener;

    /**
     * Image URIs whose load failed with FileNotFoundException; the same list is handed to
     * bindImages or bindCardGrid and is replaced by a new empty list on each bind.
     */
    protected ArrayList<String> failedImageUris;
    private int avatarSize;
    /**
     * Filled by bindAttachments during a bind, replaced on every bind and cleared by release.
     */
    protected ArrayList<View> extraViews;

    /**
     * Cached from the first GroupManager.queryGroupApp lookup. Both icon fields become at least an
     * empty string after that lookup, so the query is not repeated even when nothing was found.
     */
    private String appName;
    private String appIconNormal;
    private String appIconPressed;

    /**
     * Drives playback progress when the clicked audio item is not an AudioBubbleView; created
     * lazily in startAudio or onSeekTo.
     */
    private AudioProgressHelper progressHelper;
    /**
     * Identify the audio now playing: an attachment counts as playing when any non-empty one of
     * its id, local URI or remote URI equals the matching field. All three are null when nothing
     * plays.
     */
    private String playingAId;
    private String playingLUri;
    private String playingRUri;
    private View playingView;
    /**
     * Copies startAudio's play flag, which is true only when playback starts from a remote URI;
     * updateAudioBubble then shows the bubble as loading rather than playing.
     */
    private boolean paused;

    /**
     * Either shared in through setAudioPlayCtrl or created lazily in startAudio or onSeekTo with
     * this view as its playback listener.
     */
    private AudioBubbleView.AudioPlayController audioController;
    /**
     * Stops the controller and clears the playing ids. Then it resets only one display: the bubble
     * if the last playing view was one, otherwise the progress helper.
     */
    private void resetPlayback() {
        if (audioController != null) {
            audioController.stop();
        }
        playingAId = null;
        playingLUri = null;
        playingRUri = null;
        // playingView is cleared only in the bubble case; for a non-bubble view the field keeps
        // its old value until the next startAudio.
        if (playingView instanceof AudioBubbleView) {
            ((AudioBubbleView) playingView).showStopped();
            playingView = null;
        } else if (progressHelper != null) {
            progressHelper.reset();
        }
    }
    /**
     * Called for each audio item as the holder binds it, so a recycled or rebound bubble shows the
     * right state for whichever attachment it now holds.
     */
    private void updateAudioBubble(View anchor, Object data) {
        if (anchor == null) {
            return;
        }
        AudioBubbleView v = (AudioBubbleView) anchor;
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) data;
        // Same three-way match as playAudio. For example, an attachment with an empty aId but a
        // local URI equal to playingLUri still counts as the one playing.
        if (attachment != null
                && ((StringUtils.isNotEmpty(attachment.getAId()) && StringUtils.isEqual(attachment.getAId(), playingAId))
                || (StringUtils.isNotEmpty(attachment.getLocalUri()) && StringUtils.isEqual(attachment.getLocalUri(), playingLUri))
                || (StringUtils.isNotEmpty(attachment.getRemoteUri()) && StringUtils.isEqual(attachment.getRemoteUri(), playingRUri)))) {
            // paused is true while a remote source is still loading, so a rebound bubble shows the
            // loading state until playback actually starts.
            if (paused) {
                v.showLoading();
            } else {
                v.showPlaying();
            }
            // Re-points the playing view at the newly bound bubble so that resetPlayback later
            // stops the bubble that is actually on screen.
            playingView = anchor;
        } else {
            v.showStopped();
        }
    }

    /**
     * The constructors only forward to LinearLayout. The holder is built in onFinishInflate, which
     * runs only when this view is inflated from a layout containing R.id.card_item.
     */
    public MessageHeaderView(Context context) {
        super(context);
    }

    public MessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MessageHeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setManager(boolean b) {
        this.isManager = b;
    }

    public void setSpanClickListener(ColorClickableSpan.OnSpanClickListener l) {
        spanClickListener = l;
    }

    public void setApprovalListener(ApprovalView.ApprovalCallback l) {
        approvalCallback = l;
    }

    /**
     * The view does not own this controller exclusively, yet release calls destroy on whatever
     * controller is set here.
     */
    public void setAudioPlayCtrl(AudioBubbleView.AudioPlayController ctrl) {
        audioController = ctrl;
    }

    /**
     * Registers only when no observer exists, so the msgId given to the first call fixes the
     * watched URI; later calls with another id keep the old observer. Descendant URIs are watched
     * too, because the second argument is true.
     */
    private void registerMessageObserver(String msgId) {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        // The observer is built with this view's handler, which is why release must unregister it
        // before the handler is dropped.
        if (contentObserver == null) {
            contentObserver = new ContentChangeObserver(handler, 4097);
            Uri uri = MessageManager.buildSingleUri(groupNumber, msgId);
            resolver.registerContentObserver(uri, true, contentObserver);
        }
    }

    private void unregisterMessageObserver() {
        if (contentObserver != null) {
            Context context = getContext();
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(contentObserver);

            // Clearing the field lets a later bindMessage register a fresh observer.
            contentObserver = null;
        }
    }

    /**
     * Takes effect for the next query only if it is set before bindMessage, which otherwise fills
     * in the group URI itself.
     */
    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setFromEvaluate(boolean fromEvaluate) {
        this.fromEvaluate = fromEvaluate;
    }

    /**
     * The list is kept by reference and is passed to bindImages on every later bind.
     */
    public void setRememberExpandImagesMsgIds(ArrayList<String> msgIds) {
        this.expandedImageMsgIds = msgIds;
    }

    /**
     * The ids are stored before anything else, so handleMessage can repeat this exact call later
     * and the click handlers can build searches and profile intents for this group.
     */
    public void bindMessage(final BaseFragment2 fragment, final String userId, final String msgId,
                            final String groupId, final String groupNumber, final String groupName, final String groupType) {
        this.msgId = msgId;
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.groupName = groupName;
        this.groupType = groupType;
        this.fragment = fragment;
        this.userId = userId;
        // With no group number, the ids are stored but nothing is queried, registered or shown,
        // and the current visibility is left as it was.
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        registerMessageObserver(msgId);

        // Only a null URI is replaced, so a URI from setContentUri survives every rebind.
        if (contentUri == null) {
            contentUri = MessageManager.buildGroupUri(groupNumber);
        }
        // A null result covers both a missing row and a row whose status is 'd'; both hide the
        // view.
        GroupMessage message = queryLocalMessage();
        if (message == null) {
            setVisibility(View.GONE);
            // Only the first miss asks the server; currentMessage keeps whatever an earlier bind
            // stored.
            if (firstLoad) {
                // The weak-reference wrapper keeps the pending request from holding this view; the
                // result comes back to onResponse, which checks request id 1034.
                MessageManager.getInstance(MGApp.getInstance().getApplicationContext()).loadGroupMessageById(msgId, groupNumber, userId, new WeakRefResponseListener(this));
                firstLoad = false;
            }
            return;
        }
        Context context = getContext();
        this.currentMessage = message;
        setVisibility(View.VISIBLE);
        // The loaders take id arrays and message lists, so each gets a one-element array and a
        // one-element list holding just this message.
        ArrayList<GroupMessage> simpleMessages = new ArrayList<GroupMessage>();
        simpleMessages.add(message);
        String[] msgIds = {message.getMsgId()};
        LoaderListeners.loadAttachments(context, ContentUris2.MediaTable.CONTENT_URI, msgIds, userId, simpleMessages, (LoaderListeners.ItemListener) null);

        LoaderListeners.loadReadStates(context, ContentUris2.MessageReadTable.CONTENT_URI, msgIds, userId, simpleMessages);
        LoaderListeners.loadReplies(context, MessageManager.getReplyUri(groupNumber), msgIds,
                this.userId, true, simpleMessages, null);
        LoaderListeners.loadStats(context, MessageManager.getMemberUri(groupNumber), msgIds,
                this.userId, simpleMessages, (LoaderListeners.StatListener) null);

        avatarSize = EmojiParser.AvatarSizeHelper.getAvatarSize(getContext());
        // A fresh list per bind keeps failures recorded for an earlier message from affecting this
        // one's images.
        failedImageUris = new ArrayList<String>();

        extraViews = new ArrayList<View>();

        String type = message.getType();
        // hideFeed is passed negated to bindAudios and unchanged to bindImages.
        boolean hideFeed = MessageManager.isHideFeedType(type);

        // The listed type codes, empty types and business types show the sender's avatar; every
        // other type shows the icon of the group app matching the type.
        if (viewHolder.avatarView != null) {
            if (StringUtils.isEmpty(type) || "1035".equals(type) || "1023".equals(type)
                    || "1024".equals(type) || "1025".equals(type)
                    || "1026".equals(type) || "1027".equals(type)
                    || "1028".equals(type) || "1041".equals(type)
                    || "1068".equals(type) || "8000".equals(type)
                    || "1159".equals(type)
                    || Utility.isBusinessType(type)) {
                ImageLoaderUtils.displayAvatar(viewHolder.avatarView, message.getFromUserAvatar());
            } else {
                // appIconNormal is null only before the first lookup, so the icon pair is fetched
                // once per view even if later binds carry a different type. For example, if the
                // first type finds no record, both icons stay empty strings for good.
                if (appIconNormal == null) {
                    ContentQueries.GroupAppRecord r = GroupManager.queryGroupApp(context, groupNumber, type, userId);
                    if (r != null) {
                        appIconNormal = r.getIconNormal();
                        appIconPressed = r.getIconPressed();
                        appName = r.getAppName();
                    }
                    if (appIconNormal == null) {
                        appIconNormal = "";
                    }
                    if (appIconPressed == null) {
                        appIconPressed = "";
                    }
                }
                // Empty strings rather than nulls reach the loader when no app record was found.
                AppImageLoader.getInstance(context).displayImage(viewHolder.avatarView, appIconNormal, appIconPressed);
            }
            // The tag is how openSenderProfile later recovers the message from the clicked avatar.
            viewHolder.avatarView.setTag(message);
            viewHolder.avatarView.setOnClickListener(this);
        }
        viewHolder.extraInfoView.setVisibility(View.GONE);
        // appName is still null here when only sender-avatar types have been bound so far, because
        // the app lookup never ran.
        viewHolder.bindNameView(context, message, this.appName, this.groupType, this);
        viewHolder.nameView.setTag(message);
        viewHolder.timeView.setText(DateUtils.formatDisplayTime(context, message.getCreateTime()));

        avatarSize = EmojiParser.AvatarSizeHelper.getAvatarSize(getContext());

        // dictation messages show their question list as the text
        if ("1208".equals(message.getType())) {
            // The rewrite changes the GroupMessage itself, and an empty result leaves the stored
            // content untouched.
            String content = buildDictationContent(context, message);
            if (!StringUtils.isEmpty(content)) {
                message.setContent(content);
            }
        }
        // This view is passed twice, once as the mention listener and once as the span group
        // listener; the number 7 and the null arguments go to the holder unchanged.
        viewHolder.bindExpandText(fragment, message, context, avatarSize, MessageHeaderView.this, MessageHeaderView.this,
                null, null, null, false, null, 7, null, this.userId);

        viewHolder.setShowFullText(true);

        // Audio bubbles report back through onBindValue, onItemClick and the playback callbacks,
        // so their state follows the shared playing fields.
        viewHolder.bindAudios(message, !hideFeed, this, null, this, this, -1);

        viewHolder.bindTitle(getContext(), message, true, null,this);
        if (viewHolder.businessNameView != null) {
            viewHolder.businessNameView.setTag(message);
        }
        // Business types get the card grid, whose item clicks arrive in onItemClick11; all other
        // types get the image grid, handled by onImageClick and onImageItemClick.
        if (Utility.isBusinessType(message.getType())) {
            viewHolder.bindCardGrid(message, this, this, failedImageUris);
        } else {
            viewHolder.bindImages(message, this, this, failedImageUris, hideFeed, expandedImageMsgIds);
        }
        // Attachment rows get their data through the getter methods below and report clicks to
        // onAttachmentClick and onVideoClick.
        viewHolder.bindAttachments(message, this, extraViews, this, true, this, this.userId);

        viewHolder.updateFavoriteState(message, this.userId);
        viewHolder.toolbarView.setVisibility(View.GONE);
        // The subclass hook runs before hideBottomIfNeeded, so the bottom-bar rule is applied last
        // and wins over anything the hook shows.
        bindHolder(message, viewHolder);
        hideBottomIfNeeded(message, viewHolder);
    }

    /**
     * This binds an already loaded message. There is no local query, no attachment, read-state,
     * reply or stat loading, no server fetch and no dictation rewrite, and no observer: a change of
     * the stored message of msgId (such as the homework a reference answer's card is bound to)
     * does not bind the stored message over it.
     */
    public void bindMessage(BaseFragment2 fragment, GroupMessage message, String userId, String msgId,
                            String groupId, String groupNumber, String groupName, String groupType) {
        // Same id storage as the querying overload, so clicks and a later handleMessage rebind see
        // this group. handleMessage calls the other overload, which reads the stored row.
        this.msgId = msgId;
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.groupName = groupName;
        this.groupType = groupType;
        this.fragment = fragment;
        this.userId = userId;
        Context context = getContext();
        // The message is used as given; it must be non-null, because its type is read a few lines
        // below.
        this.currentMessage = message;
        setVisibility(View.VISIBLE);

        avatarSize = EmojiParser.AvatarSizeHelper.getAvatarSize(getContext());
        failedImageUris = new ArrayList<String>();

        extraViews = new ArrayList<View>();

        String type = message.getType();
        boolean hideFeed = MessageManager.isHideFeedType(type);

        // Same avatar rule as the querying overload, and it shares the appIcon cache with it, so
        // whichever overload binds first decides the icons.
        if (viewHolder.avatarView != null) {
            if (StringUtils.isEmpty(type) || "1035".equals(type) || "1023".equals(type)
                    || "1024".equals(type) || "1025".equals(type)
                    || "1026".equals(type) || "1027".equals(type)
                    || "1028".equals(type) || "1041".equals(type)
                    || "1068".equals(type) || "8000".equals(type)
                    || "1159".equals(type)
                    || Utility.isBusinessType(type)) {
                ImageLoaderUtils.displayAvatar(viewHolder.avatarView, message.getFromUserAvatar());
            } else {
                if (appIconNormal == null) {
                    ContentQueries.GroupAppRecord r = GroupManager.queryGroupApp(context, groupNumber, type, userId);
                    if (r != null) {
                        appIconNormal = r.getIconNormal();
                        appIconPressed = r.getIconPressed();
                        appName = r.getAppName();
                    }
                    if (appIconNormal == null) {
                        appIconNormal = "";
                    }
                    if (appIconPressed == null) {
                        appIconPressed = "";
                    }
                }
                AppImageLoader.getInstance(context).displayImage(viewHolder.avatarView, appIconNormal, appIconPressed);
            }
            viewHolder.avatarView.setTag(message);
            viewHolder.avatarView.setOnClickListener(this);
        }
        viewHolder.extraInfoView.setVisibility(View.GONE);
        viewHolder.bindNameView(context, message, this.appName, this.groupType, this);
        viewHolder.nameView.setTag(message);
        viewHolder.timeView.setText(DateUtils.formatDisplayTime(context, message.getCreateTime()));

        avatarSize = EmojiParser.AvatarSizeHelper.getAvatarSize(getContext());

        viewHolder.bindExpandText(fragment, message, context, avatarSize, MessageHeaderView.this, MessageHeaderView.this,
                null, null, null, false, null, 7, null, this.userId);

        viewHolder.setShowFullText(true);

        viewHolder.bindAudios(message, !hideFeed, this, null, this, this, -1);

        viewHolder.bindTitle(getContext(), message, true, null, this);
        if (viewHolder.businessNameView != null) {
            viewHolder.businessNameView.setTag(message);
        }
        if (Utility.isBusinessType(message.getType())) {
            viewHolder.bindCardGrid(message, this, this, failedImageUris);
        } else {
            viewHolder.bindImages(message, this, this, failedImageUris, hideFeed, expandedImageMsgIds);
        }
        viewHolder.bindAttachments(message, this, extraViews, this, true, this, this.userId);

        viewHolder.updateFavoriteState(message, this.userId);
        viewHolder.toolbarView.setVisibility(View.GONE);
        // Ends with the same hook-then-bottom-bar order as the other overload.
        bindHolder(message, viewHolder);
        hideBottomIfNeeded(message, viewHolder);
    }

    /**
     * The holder's cover image, or null before the holder exists or when its layout has none.
     */
    protected View getCoverView() {
        return viewHolder == null ? null : viewHolder.getCoverView();
    }

    /**
     * Hook for subclasses to bind their own parts of the holder; this view binds nothing more.
     */
    protected void bindHolder(GroupMessage message, MessageViewHolder holder) {
    }

    /**
     * Only ever hides the bar; showing it again is left to setBottomVisible. Both arguments go
     * unused, and the view stored in this.viewHolder is the one changed.
     */
    protected void hideBottomIfNeeded(GroupMessage message, MessageViewHolder h) {
        if (viewHolder.bottomView != null && !bottomVisible) {
                viewHolder.bottomView.setVisibility(View.GONE);
        }
    }

    /** Simple mode binds the header without its bottom bar. */
    public void setSimpleMode(boolean simple) {
        // Only records the flag for the next bind's hideBottomIfNeeded; unlike setBottomVisible it
        // does not touch the view now.
        this.bottomVisible = !simple;
    }

    /**
     * Applies immediately and is remembered, so later binds keep the bar shown or hidden to match.
     */
    public void setBottomVisible(boolean visible) {
        this.bottomVisible = visible;
        if (viewHolder.bottomView != null) {
            viewHolder.bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds numbered lines from each question's explain text in the praxis JSON; any parse
     * failure, missing list or empty result gives an empty string.
     */
    private String buildDictationContent(Context context, GroupMessage message) {
        if (!StringUtils.isEmpty(message.getMJson())) {
            Praxis praxis = Praxis.fromJson(message.getMJson());
            if (praxis == null) {
                return "";
            }
            List<? extends Question> data = praxis.getQuestions();
            if (data == null || data.isEmpty()) {
                return "";
            }
            // The number advances for questions with empty explains but not for null ones. With
            // explains "x", "" and "y", the lines get numbers 1 and 3, and the empty one adds no
            // line.
            int i = 1;
            StringBuilder sb = null;
            for (Question question : data) {
                if (question == null) {
                    continue;
                }
                String explain = question.getExplain();
                if (!StringUtils.isEmpty(explain)) {
                    if (sb == null) {
                        sb = new StringBuilder();
                    }
                    sb.append(context.getString(R.string.dictation_content_count, i, explain));
                    // A newline follows every entry except one numbered like the list size, so an
                    // entry before a trailing empty explain still ends with a newline.
                    if (i != data.size()) {
                        sb.append("\n");
                    }
                }
                i++;
            }
            if (sb != null) {
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Returns the first matching row as a GroupMessage, or null when the cursor is null or empty.
     */
    protected GroupMessage queryLocalMessage() {
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        GroupMessage message = null;
        try {
            // Rows whose status is 'd' are excluded, and the user id is part of the match, so each
            // user sees only their own copy of the message.
            c = resolver.query(contentUri, projection, "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[]{msgId, groupNumber, userId}, null);
            if (c != null && c.moveToFirst()) {
                // The running index must follow the projection order exactly; each getter takes
                // the next column.
                int i = 0;
                message = new GroupMessage();
                message.setMsgId(c.getString(i++));
                message.setFromUserId(c.getString(i++));
                message.setFromUserName(c.getString(i++));
                message.setFromUserAvatar(c.getString(i++));
                message.setContent(c.getString(i++));
                message.setCreateTime(c.getLong(i++));
                message.setLocalStatus(c.getInt(i++));
                message.setType(c.getString(i++));
                message.setTitle(c.getString(i++));
                message.setExtensionType(c.getString(i++));
                message.setExtension(c.getString(i++));
                message.setTName(c.getString(i++));
                message.setReadFlag(c.getInt(i++));
                message.setReceiptCount(c.getInt(i++));
                message.setLikeCount(c.getInt(i++));
                message.setGroupName(c.getString(i++));
                message.setGroupNumber(c.getString(i++));
                message.setCategoryId(c.getString(i++));
                message.setCategoryName(c.getString(i++));
                message.setReviewCount(c.getInt(i++));
                message.setNScore(c.getString(i++));
                message.setBh(c.getString(i++));
                message.setFcId(c.getString(i++));
                message.setSmName(c.getString(i++));
                message.setMType(c.getString(i++));
                message.setMJson(c.getString(i++));
                message.setStatus(c.getString(i++));
                message.setIsP(c.getString(i++));
                message.setIss(c.getInt(i++));
            }
        } finally {
            // The finally block closes the cursor even when a column read throws.
            ContentQueries.closeCursor(c);
        }
        return message;
    }

    @Override
    public void onClick(View v) {
        // Only the avatar, name and business-name ids are handled; clicks on any other view are
        // ignored.
        int id = v.getId();
        if (id == R.id.avatar) {
            openSenderProfile(v);
        } else if (id == R.id.name) {
            onNameClick(v);
        } else if (id == R.id.business_name) {
            onSearchClick(v);
        }
    }

    /**
     * Opens the category search for a business-type message tagged on the clicked view.
     */
    protected void onSearchClick(View v) {
        if (fragment == null) {

            return;
        }
        GroupMessage message = (GroupMessage) v.getTag();
        if (message == null) {
            return;
        }
        String type = message.getType();
        // Only business types open a search; clicks on other types do nothing here.
        if (Utility.isBusinessType(type)) {
            String categoryId = message.getCategoryId();
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                    groupId, groupNumber, groupType, groupName,
                    message.getCategoryName(), categoryId);
            options.setCategoryName(message.getCategoryName());
            options.setSearchType(12);
            options.setMessageType(type);
            fragment.startActivity(SearchMessage.createIntent(getContext(), options));
        }
    }

    /**
     * A null listener is ignored, so a listener set earlier cannot be cleared this way.
     */
    public void setMsgHeaderViewOnClicKListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }
        this.msgClickListener = listener;
    }

    /**
     * Chooses the target from the message type: listed sender types open the sender's profile,
     * business types open a category search, and every other type opens a search for that app
     * type.
     */
    private void openSenderProfile(View v) {
        GroupMessage om = (GroupMessage) v.getTag();
        if (om == null) {
            return;
        }
        if (groupNumber == null) {
            return;
        }
        // An empty type takes the profile path as well.
        String p = om.getType();
        if (StringUtils.isEmpty(p) || "1035".equals(p)
                || "1023".equals(p)
                || "1024".equals(p)
                || "1025".equals(p)
                || "1026".equals(p)
                || "1027".equals(p)
                || "1028".equals(p)
                || "1041".equals(p)
                || "8000".equals(p)) {
            openNormalActivity(om.getFromUserId(), groupNumber, groupId,
                    groupName, om.getFromUserName(), om.getFromUserAvatar(), groupType);
        } else if (Utility.isBusinessType(p)) {
            if (fragment == null) {
                return;
            }
            String categoryId = om.getCategoryId();
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                    groupId, groupNumber, groupType, groupName,
                    om.getCategoryName(), categoryId);

            options.setSearchType(12);
            options.setMessageType(p);
            fragment.startActivity(SearchMessage.createIntent(getContext(), options));
        } else {
            if (fragment == null) {

                return;
            }
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                    groupId, groupNumber, groupType, groupName);

            options.setSearchType(2);
            options.setMessageType(p);
            fillGroupInfo(p, om.getMsgId(), this.groupNumber, options);
            fragment.startActivity(SearchMessage.createIntent(getContext(), options));
        }
    }

    /**
     * Goes through onMentionClick, so the group-number and fragment checks apply to name clicks as
     * well.
     */
    protected void onNameClick(View v) {
        GroupMessage message = (GroupMessage) v.getTag();
        if (message == null) {
            return;
        }
        onMentionClick(message.getFromUserId(), message.getFromUserName());
    }

    /**
     * Both a group number and an attached fragment are required; without either the click does
     * nothing.
     */
    @Override
    public void onMentionClick(String userId, String userName) {
        if (groupNumber == null) {
            return;
        }
        if (fragment == null) {
            return;
        }
        Intent intent = NormalActivity.createIntent(getContext(), userId, groupNumber, userName, false);
        fragment.startActivity(intent);
    }

    @Override
    public void onMentionClickInList(String userId, String userName, ReplyListView replyListView) {
        onMentionClick(userId, userName);
    }

    @Override
    public void onMentionClickWithSource(String userId, String userName, String source) {
        onMentionClick(userId, userName);
    }

    /**
     * Only userId, groupNumber and name reach the intent; the group id, group name, avatar and
     * group type are accepted but not used here.
     */
    protected void openNormalActivity(String userId, String groupNumber,
                                      String groupId, String groupName, String name, String avatar, String groupType) {
        if (fragment == null) {
            return;
        }
        Context context = getContext();
        Intent intent = NormalActivity.createIntent(context, userId, groupNumber, name, false);
        fragment.startActivity(intent);
    }

    /**
     * Ensures the search options can be labelled: it tries the group app record first and falls
     * back to the message's tName.
     */
    protected void fillGroupInfo(String p, String msgId, String groupNumber, SearchMessageFragment.SearchOptions options) {
        Context context = getContext();
        // A failed lookup leaves appName empty, so this query runs again on every such click.
        if (StringUtils.isEmpty(appName)) {
            final ContentQueries.GroupAppRecord r = GroupManager.queryGroupApp(context, groupNumber, p, userId);
            if (r != null) {
                appIconNormal = r.getIconNormal();
                appIconPressed = r.getIconPressed();
                appName = r.getAppName();
            }
        }
        // For example, when no app record exists for the type, appName stays empty and the tName
        // stored for this msgId in contentUri is put on the options.
        if (StringUtils.isEmpty(appName)) {
            options.setTName(ContentQueries.Message2.queryTName(context, contentUri, msgId, userId));
        }
    }

    /**
     * True only for the fourteen codes listed; a null type gives false because equals is called on
     * the literals.
     */
    protected boolean isKnownType(String type) {
        return "1031".equals(type)
                || "1029".equals(type)
                || "1030".equals(type)
                || "1012".equals(type)
                || "1043".equals(type)
                || "1052".equals(type)
                || "1053".equals(type)
                || "1054".equals(type)
                || "1060".equals(type)
                || "1067".equals(type)
                || "1073".equals(type)
                || "1269".equals(type)
                || "1072".equals(type)
                || "1074".equals(type);
    }

    @Override
    public String getName(ContentQueries.Attachment a) {
        return a.getName();
    }

    /**
     * Falls back to the size text when the stored duration is below 1.
     */
    @Override
    public long getDuration(ContentQueries.Attachment a) {
        long duration = a.getDuration();
        // For example, a duration of 0 with size text "15" gives 15; text such as "abc" fails to
        // parse and the 0 is kept.
        if (duration < 1 && !StringUtils.isEmpty(a.getSizeText())) {
            try {
                String p = a.getSizeText();
                duration = Long.parseLong(p);
            } catch (Exception ignored) {
            }
        }
        return duration;
    }

    @Override
    public String getPath(ContentQueries.Attachment a) {
        return a.getPath();
    }

    @Override
    public int getDownloadCount(ContentQueries.Attachment a) {
        return a.getDownloadCount();
    }

    @Override
    public long getProgress(ContentQueries.Attachment a) {
        return a.getProgress();
    }

    /**
     * Reads the size from its text form: "2048" gives 2048, while an empty or unparsable text
     * gives 0.
     */
    @Override
    public long getSize(ContentQueries.Attachment a) {
        String s = a.getSizeText();
        if (StringUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Long.parseLong(s);
        } catch (Exception ignored) {
        }
        return 0;
    }

    @Override
    public String getType(ContentQueries.Attachment a) {
        return a.getType();
    }

    /**
     * Always reports unfinished, whatever the attachment's download state.
     */
    @Override
    public boolean isFinished(ContentQueries.Attachment a) {
        return false;
    }

    /**
     * The extension comes from the file name, not from the attachment type.
     */
    @Override
    public String getExtension(ContentQueries.Attachment a) {
        return Utility.getFileExtension(a.getName());
    }

    @Override
    public int getStatus(ContentQueries.Attachment a) {
        return a.getDownloadState();
    }

    /**
     * A missing fragment ignores the click, because every path here needs it to start an activity.
     */
    @Override
    public void onImageClick(ImagesView gridView, View target) {
        if (fragment == null) {
            return;
        }

        // The evaluate path opens at index 0 with saving hidden, starting from the fragment's
        // activity.
        if (fromEvaluate) {
            if(this.currentMessage == null){
                return;
            }
            ArrayList<ViewImage> list = new ArrayList<ViewImage>();
            // Every attachment of the message becomes one entry, whatever its type, carrying only
            // its remote URL.
            for(ContentQueries.Attachment a:this.currentMessage.getAttachments()){
                ViewImage v = new ViewImage();
                v.setRemoteUrl(a.getRemoteUri());
                list.add(v);
            }
            Intent intent = ViewImages.createIntentFromList(fragment.getActivity(), list, 0);
            ViewImages.setHideSave(intent, true);
            fragment.getActivity().startActivity(intent);
        } else {
            // Outside evaluate mode the click is handled by MessageCardEventUtil with the current
            // message.
            MessageCardEventUtil.handleMessageClick(fragment, getContext(), currentMessage, gridView, target);
        }
    }

    /**
     * Like onImageClick, but it opens at the tapped position and hides delete as well as save.
     */
    @Override
    public void onImageItemClick(ImagesView gridView, AdapterView<?> parent, View v, int position) {
        if (fragment == null) {
            return;
        }

        if (fromEvaluate) {
            if (this.currentMessage == null) {
                return;
            }
            ArrayList<ViewImage> list = new ArrayList<ViewImage>();
            for (ContentQueries.Attachment a:this.currentMessage.getAttachments()){
                ViewImage image = new ViewImage();
                image.setRemoteUrl(a.getRemoteUri());
                list.add(image);
            }
            // The position is used as an index into the list of all attachments built above.
            Intent intent = ViewImages.createIntentFromList(fragment.getActivity(), list, position);
            ViewImages.setHideSave(intent, true);
            ViewImages.setHideDelete(intent, true);
            fragment.getActivity().startActivity(intent);
        } else {
            MessageCardEventUtil.handleItemClick(fragment, getContext(), currentMessage, gridView, parent, v, position);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    /**
     * Records only I/O failures whose cause is FileNotFoundException, each URI once, in the list
     * shared with the image bind.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (!fragment.isAdded()) {
            return;
        }
        // Other failure types and a missing list are ignored, so only missing files end up
        // recorded.
        if (failReason != null && failedImageUris != null) {
            if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                Throwable e = failReason.getCause();
                if (e instanceof FileNotFoundException) {
                    if (!failedImageUris.contains(imageUri)) {
                        failedImageUris.add(imageUri);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Each bound audio item passes through updateAudioBubble so its state matches the current
     * playback.
     */
    @Override
    public void onBindValue(MessageAudiosView audiosView, View audioItem, View v, Object data) {
        updateAudioBubble(v, data);
    }

    /**
     * Tapping an audio item toggles it: playAudio stops the item if it is already playing and
     * starts it otherwise.
     */
    @Override
    public void onItemClick(MessageAudiosView audios, View item, View v, Object data) {
        ContentQueries.Attachment a = (ContentQueries.Attachment) data;
        if (a == null) {
            resetPlayback();
            return;
        }
        // The container's tag supplies the id when the attachment has no aId; for example, an
        // empty aId with the tag "m1" plays under id "m1".
        String id = (String) audios.getTag(R.id.tag_obj);
        String audioId = StringUtils.isEmpty(a.getAId()) ? id : a.getAId();
        // This view also becomes the container's seek listener, so seek-bar moves arrive in
        // onSeekTo.
        audios.setSeekToListener(this);
        playAudio(item, v, a, audioId, null);
    }

    /**
     * Both completion and error fully clear the playing state and its display.
     */
    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController ctrl, String audioId) {
        resetPlayback();
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController ctrl, String audioId) {
        resetPlayback();
    }

    /**
     * A finished download restarts playback from the local path only if the same audio is still
     * the current one; play false shows it as playing.
     */
    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController ctrl, String audioId, String dataUrl, String localPath) {
        if (audioId.equals(playingAId)) {
            // The data URL becomes the controller's tag, and the remote URI is dropped because the
            // file is now local.
            startAudio(localPath, null, dataUrl, audioId, false, playingView);
        }
    }

    /**
     * A failure for audio that is no longer current is ignored, so it cannot stop newer playback.
     */
    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController ctrl, String audioId, String remoteUri) {
        if (!audioId.equals(playingAId)) {
            return;
        }
        resetPlayback();
    }

    @Override
    public void onVideoEvent(String id, String controller, String thumbnailUrl) {
    }

    /**
     * Handled in order: url attachments do nothing, videos open the player, files that can be
     * previewed online open a web page, and anything else goes to FileViewLauncher.
     */
    @Override
    public void onAttachmentClick(AttachmentsView attachmentsView, View item, Object message, Object data) {
        if (data == null) {
            return;
        }
        ContentQueries.Attachment a = (ContentQueries.Attachment) data;
        String type = a.getType();
        // url-type attachments are left entirely to other handlers.
        if ("url".equals(type)) {
            return;
        }
        if ("video".equals(type)) {
            if (fragment == null) {
                return;
            }
            a.getStatus();
            String localUri = a.getLocalUri();
            // A local file is used only if its path is set and the file exists; otherwise the
            // remote URI is turned into a server file URL.
            String url = StringUtils.isEmpty(localUri) || !new File(localUri).exists()
                    ? ApiUrls.getFileUrl(a.getRemoteUri()) : localUri;
            Intent intent = VideoPlayer.createIntentWithAttachment(getContext(), ContentUris2.MediaTable.CONTENT_URI, null, url,
                    a.getName(), a.getAId(), true);
            // Messages of type '1074' get the player menu off and seeking locked; otherwise groups
            // of type '12', '13' or '14' get the watch-time endpoint.
            if ("1074".equals(((GroupMessage) message).getType())) {
                VideoPlayer.setMenuEnabled(intent, false);
                VideoPlayer.setSeekLocked(intent, true);
            } else if ("12".equals(this.groupType) || "13".equals(this.groupType) || "14".equals(this.groupType)) {
                VideoPlayer.setExtraUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            }
            fragment.startActivity(intent);
            return;
        }
        String remoteUri = a.getRemoteUri();
        String name = a.getName();
        // Files whose name allows online preview open the server's view page for the remote URI
        // and carry the attachment id and media URI.
        if (Utility.canPreviewOnline(name)) {
            Intent intent = ViewWebPage.createIntent(fragment.getActivity(), name,
                    ApiUrls.buildUrl("/commons/file/view/%1$s", new Object[]{remoteUri}));
            ViewWebPage.setAttachmentId(intent, a.getAId());
            ViewWebPage.setContentUri(intent, ContentUris2.MediaTable.CONTENT_URI);
            fragment.startActivity(intent);
            return;
        }
        // An empty remote URI is passed on as is instead of being turned into a file URL.
        String url = !StringUtils.isEmpty(remoteUri) ? ApiUrls.getFileUrl(remoteUri) : remoteUri;
        String sizeText = a.getSizeText();
        // The size falls back to 0 when the text is empty or does not parse; a parse failure also
        // prints its stack trace.
        long size;
        if (!StringUtils.isEmpty(sizeText)) {
            try {
                size = Long.parseLong(sizeText);
            } catch (Exception e) {
                e.printStackTrace();
                size = 0L;
            }
        } else {
            size = 0L;
        }
        // The launcher gets the row id as a string, the media table URI, and both the remote URL
        // and the local URI.
        FileViewLauncher.open(fragment, ContentUris2.MediaTable.CONTENT_URI, String.valueOf(a.getId()), url, a.getLocalUri(),
                a.getName(), size, true, 0);
    }

    /**
     * Same local-or-remote choice as the video branch of onAttachmentClick, but the watch-time
     * endpoint is always set, whatever the group type.
     */
    @Override
    public void onVideoClick(ContentQueries.Attachment a, String thumbnail) {
        if (fragment == null) {
            return;
        }
        if (a == null) {
            return;
        }
        Context context = getContext();
        String localUri = a.getLocalUri();
        String remoteUri = a.getRemoteUri();
        // A stale local path whose file is gone falls back to the server URL.
        if (StringUtils.isEmpty(localUri) || !new File(localUri).exists()) {
            remoteUri = ApiUrls.getFileUrl(remoteUri);
        } else {
            remoteUri = localUri;
        }
        Intent intent = VideoPlayer.createIntentWithAttachment(context, ContentUris2.MediaTable.CONTENT_URI, thumbnail, remoteUri, a.getName(), a.getAId(), true);
        VideoPlayer.setExtraUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
        fragment.startActivity(intent);
    }

    /**
     * The server fetch requested in bindMessage ends here. Only a success code of 1 with at least
     * one message posts to the handler, which rebinds on the handler's thread.
     */
    @Override
    public void onResponse(Response response) {
        if (!fragment.isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // the message was not in the local store; reload once the server has returned it
        if (requestId == 1034) {
            final MessageListResp r = (MessageListResp) response.getData();
            // A non-1 code, a null body or an empty message list leaves the view hidden; there is
            // no retry because firstLoad is already false.
            if (r != null && r.getCode() == 1) {
                if (r.getMessages() == null || r.getMessages().isEmpty()) {
                    return;
                }
                // The handler is null after release, so a late response only returns.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * Card-grid taps open the message's images by msgId at the tapped position, with save and
     * delete hidden.
     */
    @Override
    public void onItemClick11(GroupMessage message, int position) {
        if (fragment == null) {
            return;
        }
        if (message == null) {
            return;
        }
        Intent intent = ViewImages.createIntent(getContext(), message.getMsgId(), position);
        ViewImages.setHideSave(intent, true);
        ViewImages.setHideDelete(intent, true);
        fragment.startActivity(intent);
    }

    /**
     * Null until a bind has found or been given a message.
     */
    public String getFromUserId() {
        GroupMessage simple = this.currentMessage;
        if (simple == null) {
            return null;
        }
        return simple.getFromUserId();
    }

    public String getMsgType() {
        GroupMessage simple = this.currentMessage;
        if (simple != null) {
            return simple.getMsgType();
        }
        return null;
    }

    /**
     * Returns the last bound message; a later bind that finds no row does not clear it.
     */
    public GroupMessage getSimpleMessage() {
        return currentMessage;
    }

    /**
     * Leaving the window stops any playback, but the observer and handler stay registered until
     * release.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetPlayback();
    }

    /**
     * The holder wraps the card_item child, so that id must be present in the inflated layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View view = findViewById(R.id.card_item);
        viewHolder = new MessageCardItem(view);
    }

    /**
     * Tears down what bindMessage and playback set up; the view should not be bound again
     * afterwards because the handler is gone.
     */
    public void release() {
        if (audioController != null) {
            audioController.destroy();
        }
        if (extraViews != null) {
            extraViews.clear();
        }
        if (failedImageUris != null) {
            failedImageUris.clear();
        }
        // The observer is unregistered before the handler is dropped, so no further change
        // notifications reach this view.
        unregisterMessageObserver();
        if (handler != null) {
            // Posted rebinds still queued are removed, so none runs after release.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Keyword searches use search type 1, and both a group number and a fragment are needed.
     */
    @Override
    public void onSearchClick(String key, View v) {
        if (groupNumber == null || fragment == null) {
            return;
        }
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                groupId, groupNumber, groupType, groupName);
        options.setSearchType(1);
        options.setKeyword(key);
        fragment.startActivity(SearchMessage.createIntent(getContext(), options));
    }

    /**
     * The message content is never checked, so both the content observer's notifications and the
     * post from onResponse lead here and re-run bindMessage with the stored ids. Nothing is
     * reloaded once the fragment is detached.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false in every case leaves the message to the handler's own processing, which
        // does nothing more here.
        if (fragment == null) {
            return false;
        }
        if (!fragment.isAdded()) {
            return false;
        }
        // The rebind goes through the querying overload, so the stored row is read again and
        // shown, or the view is hidden if it is gone.
        bindMessage(fragment, userId, msgId, groupId, groupNumber, groupName, groupType);
        return false;
    }

    /**
     * Stops the audio if it is already the one playing; otherwise it plays, in order of
     * preference, a non-empty local file, the controller's cached copy, or the remote URI.
     */
    private synchronized void playAudio(View audios, View item, ContentQueries.Attachment a, String audioId, String dataUrl) {
        String aId = a.getAId();
        String localUrl = a.getLocalUri();
        String remoteUrl = a.getRemoteUri();
        // A match on any one of the three identifiers counts as the same audio, so a second tap
        // always stops it.
        if ((StringUtils.isNotEmpty(aId) && StringUtils.isEqual(aId, playingAId))
                || (StringUtils.isNotEmpty(localUrl) && StringUtils.isEqual(localUrl, playingLUri))
                || (StringUtils.isNotEmpty(remoteUrl) && StringUtils.isEqual(remoteUrl, playingRUri))) {
            resetPlayback();
            return;
        }
        // An attachment with neither a local nor a remote URI just clears playback.
        if (StringUtils.isEmpty(localUrl) && StringUtils.isEmpty(remoteUrl)) {
            resetPlayback();
            return;
        }
        if (StringUtils.isNotEmpty(remoteUrl) && remoteUrl.equals(playingRUri)) {
            resetPlayback();
            return;
        }
        // onItemClick always passes a null data URL, so the audio id becomes the tag there.
        String tag;
        if (dataUrl != null) {
            tag = dataUrl;
        } else {
            tag = audioId;
        }
        // A bubble item is used directly; otherwise the whole audio container receives the
        // progress helper.
        View view = item instanceof AudioBubbleView ? item : audios;
        // A zero-length local file is skipped, as if it were missing.
        if (!StringUtils.isEmpty(localUrl)) {
            File f = new File(localUrl);
            if (f.exists() && f.length() > 0) {
                startAudio(localUrl, null, tag, audioId, false, view);
                return;
            }
        }
        // The cached path is only tried when a controller already exists; otherwise playback goes
        // straight to the remote URI.
        if (!StringUtils.isEmpty(remoteUrl)) {
            String cachePath = audioController != null ? audioController.getCachedPath(audioId) : null;
            if (!StringUtils.isEmpty(cachePath)) {
                File f = new File(cachePath);
                if (f.exists() && f.length() > 0) {
                    startAudio(cachePath, null, tag, audioId, false, view);
                    return;
                }
            }
            // Remote playback passes play as true, so the bubble shows loading and paused stays
            // set until a download completes.
            startAudio(null, remoteUrl, tag, audioId, true, view);
        } else {
            resetPlayback();
        }
    }

    /**
     * Records the new playing state before calling the controller, so callbacks that arrive during
     * play already see the new ids.
     */
    private void startAudio(String localUri, String remoteUri, String dataUrl, String audioId, boolean play, View view) {
        // Progress is reset only when switching to a different audio id, so restarting the same id
        // after its download keeps the helper's state.
        if (progressHelper != null && !audioId.equals(playingAId)) {
            progressHelper.reset();
        }
        // The previous bubble is shown as stopped before playingView moves to the new view.
        if (playingView instanceof AudioBubbleView) {
            ((AudioBubbleView) playingView).showStopped();
        }
        playingAId = audioId;
        playingLUri = localUri;
        playingRUri = remoteUri;
        playingView = view;
        // The play flag doubles as the paused flag: true while a remote source is still loading.
        paused = play;
        if (audioController == null) {
            audioController = new AudioBubbleView.AudioPlayController(getContext(), this);
        }
        audioController.setPlayingId(audioId);
        // The position and revision tags are forwarded only when they have the expected Integer
        // and Boolean types.
        final Object tagPosition = view.getTag(R.id.tag_position);
        if (tagPosition != null) {
            if (tagPosition instanceof Integer) {
                audioController.setPosition(((Integer) tagPosition).intValue());
            }
        }
        final Object tagRevision = view.getTag(R.id.tag_from_revision);
        if (tagRevision != null) {
            if (tagRevision instanceof Boolean) {
                audioController.setFromRevision(((Boolean) tagRevision));
            }
        }
        // The local and remote URIs are passed together; the caller sets exactly one of them to a
        // non-null value.
        audioController.play(localUri, remoteUri, dataUrl, audioId);

        // Bubbles get the controller and a loading or playing state; any other view is attached to
        // the shared progress helper.
        if (view instanceof AudioBubbleView) {
            AudioBubbleView v = (AudioBubbleView) view;
            v.setAudioPlayCtrl(audioController);
            if (play) {
                v.showLoading();
            } else {
                v.showPlaying();
            }
        } else {
            // The helper is tied to the controller that exists at its creation and is not
            // re-linked if that controller changes.
            if (progressHelper == null) {
                progressHelper = new AudioProgressHelper();
                progressHelper.setController(audioController);
            }
            progressHelper.attach(view);
        }
    }

    /**
     * Seeking acts only when the seek bar's attachment is the one playing, matched by aId; seeks
     * on any other attachment are ignored.
     */
    @Override
    public void onSeekTo(SeekBar seekBar, int progress, ContentQueries.Attachment a) {
        if (a == null) {
            resetPlayback();
            return;
        }
        // A controller is created here too, so seeking can come before any playback on this view.
        if (audioController == null) {
            audioController = new AudioBubbleView.AudioPlayController(getContext(), this);
        }
        String localUri = a.getLocalUri();
        String aId = a.getAId();
        if (StringUtils.isNotEmpty(aId) && aId.equals(playingAId)) {
            if (progressHelper == null) {
                progressHelper = new AudioProgressHelper();
                progressHelper.setController(audioController);
            }
            // An unprepared helper first starts playback from the local URI alone, with the remote
            // URI, tag and id all null.
            if (!progressHelper.isPrepared()) {
                audioController.play(localUri, null, null, null);
            }
            progressHelper.seekTo(progress);
            // After seeking, the helper is attached to the item view stored in the seek bar's
            // R.id.item tag.
            progressHelper.attach((View) seekBar.getTag(R.id.item));
        }
    }
}
