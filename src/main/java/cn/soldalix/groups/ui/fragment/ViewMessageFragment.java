/*
 * Shows one group message on a screen of its own as a single card, with its replies, praises,
 * attachments and audio. From this card the user can reply, mention members, rate, sign out, act
 * on approvals and open related searches. onCreate reads the group and message ids from the
 * arguments, onViewCreated wires the card holder and the footer input panel, and onActivityCreated
 * loads the message row, fills it through a series of LoaderListeners calls, binds the card
 * through sendRemoveLock and registers three content observers. Observer and broadcast events are
 * posted as codes to the UI handler, where handleMessage reloads, rechecks rights or updates the
 * footer. Audio state is shared through currentAudioId, currentAudioUrl, currentAudioPath and
 * playingAudioView, which playAudio, playAudioFile, toggleAudio and stopAudio keep in step.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.SeekBar;

import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.architecture.assets_app.ExecuteAssestsBorrowFragment;
import cn.soldalix.architecture.approval.DocumentApprovalFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.LocationHelper;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClientDelivery;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.StatusInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.view.AppImageLoader;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.EmojiParser;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageCardItem;
import cn.soldalix.groups.ui.view.MessageViewHolder;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PlanLogView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.ReturnView;
import cn.soldalix.groups.ui.view.SwipeGestureDetector;
import cn.soldalix.groups.ui.view.span.TextClickSpan;
import cn.soldalix.groups.utils.AsyncRunner;
import cn.soldalix.groups.utils.AudioProgressHelper;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GeoDistance;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.InputPanelController;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.ProgressUtils;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 查看消息
 */
@FragmentName("ViewMessageFragment")
public class ViewMessageFragment extends BaseMessageFragment2
        implements View.OnClickListener, ImagesView.ImageActionListener, TextClickSpan.OnTextClickListener,
        MentionUtil.MentionSpan.OnMentionClickListener, PraiseShowView.NameSpan.OnNameClickListener,
        ReplyListView.OnReplyClickListener, PraiseShowView.PraiseDataProvider<GroupMessage.Praise>,
        ReplyListView.ReplyDataProvider<GroupMessage.Reply2>, ImageLoadingListener,
        AttachmentsView.AttachmentDataProvider<ContentQueries.Attachment>, LayoutCallback,
        ExpandTextLayout.Callback, GestureDetector.OnGestureListener, View.OnTouchListener,
        FaceEditText.InputListener, MessageViewHolder.ActionCallback, PlanLogView.ActionListener,
        BackPressListener, MessageViewHolder.ContentCallback, MessageAudiosView.ClickListener,
        MessageAudiosView.ValueGetter<ContentQueries.Attachment>, RecordManager.Callback,
        ReplyListView.AttachmentDataProvider<ContentQueries.Attachment>, InputPanelController.MediaPanelCallback,
        MediaPanel.ItemClickListener, ReplyListView.OnReplyUserClickListener,
        AudioBubbleView.AudioPlayController.PlaybackListener, MessageAudiosView.ValueBinder,
        ReplyListView.OnReplyAudioListener, LocationHelper.Listener, ApprovalView.Callback,
        cn.soldalix.groups.ui.view.TextFormatter.ApprovalInfo.ApprovalInfoGroup,
        cn.soldalix.groups.utils.ColorClickableSpan.OnSpanClickListener, MessageViewHolder.TextFormatter,
        ReplyListView.ReplyMoreListener, ReplyListView.ReplyImageListener,
        AttachmentsView.AttachmentDataSource<ContentQueries.Attachment>, AttachmentsView.AttachmentClickListener<ContentQueries.Attachment>,
        cn.soldalix.groups.ui.view.VideoView.OnVideoClickListener, cn.soldalix.groups.ui.view.TaskTimeView.Callback,
        ApprovalView.ApprovalCustomCallback, ReturnView.ReturnListener, QuestionView.Callback,
        MessageAudiosView.SeekToListener<ContentQueries.Attachment>, MessageAudiosView.OnDetachedListener {

    // Id of the clip now playing or loading. Together with currentAudioUrl and currentAudioPath it
    // decides whether a tapped or freshly bound attachment is the current clip. stopAudio sets all
    // three to null.
    private String currentAudioId;
    // File the current clip plays from: the attachment's local path, a cached download or a
    // finished download. It is null while the clip still has to be fetched from its remote
    // address.
    private String currentAudioUrl;
    // Remote URL of the current clip while it is being downloaded. It is null when the clip plays
    // from a file.
    private String currentAudioPath;
    // View that shows the current clip. For a reply bubble, toggleAudio points it at the newly
    // bound bubble. stopAudio resets and releases it only when it is an AudioBubbleView.
    private View playingAudioView;
    // True while the current clip waits for its download. A bubble bound in this state shows
    // loading rather than playing.
    private boolean audioAutoPlay;
    // Ids of messages whose text is expanded. onExpandStateChanged creates the list on first use,
    // and bindExpandText receives it so a rebind keeps the expanded state.
    private ArrayList<String> expandedMessageIds;
    // Types queried for the current user on the first tap of the more button and reused by every
    // later tap.
    private ArrayList<String> menuItems;
    // Whether the group has an app record "1046" for the current user. It is read once in
    // onActivityCreated and passed to bindVisitAction.
    private boolean hasPermission1046;
    // Background task started by startRefreshTask that marks the message read. onDestroyView
    // cancels it.
    private AsyncTask refreshTask;
    // Receiver for the refresh broadcast, created in onCreate. Each broadcast posts code 4098, so
    // the message is reloaded exactly as on a content change.
    private MGReceiver refreshReceiver;
    // Progress player used when the playing view is not an AudioBubbleView. It is created on first
    // use, and audioBubbleHelper is its controller.
    private AudioProgressHelper audioPlayer;
    // Message table of the group. It comes from the "content_uri" argument or is built from
    // groupId in onActivityCreated, and loadCurrentMessage queries it.
    private Uri contentUri;
    // Id of the message shown. Together with groupId and the user id it selects the single row in
    // loadCurrentMessage.
    private String messageId;
    // Set in onCreate when neither a group nor a message id was given. onViewCreated and
    // onActivityCreated then return at once, because the activity is already finishing.
    private boolean invalidArguments;
    // Key handed to onChooseMember and kept until the member picker returns with request code 1.
    // Then forwardToMember sends it along with the chosen member.
    private String chooseMemberKey;
    // Extra handed to onChooseMember. Like chooseMemberKey, it is kept until the picker returns
    // and is then sent with the forward.
    private String chooseMemberExtra;
    // Holder of the single card, created in onViewCreated. sendRemoveLock dereferences it
    // directly, so the card can be bound only after the view exists.
    private MessageViewHolder cardViewHolder;
    // Reply row views grouped by key, handed to bindReplies. They are emptied in onDestroyView and
    // replaced in the next onActivityCreated.
    private HashMap<String, ArrayList<View>> replyViewsByKey;
    // Top margin in pixels for the reply list, read from resources and passed to bindReplies.
    private int replyMarginTop;
    // Image URIs whose load failed because the file was missing. onLoadingFailed adds each one
    // once, and the image and reply binders receive the list.
    private ArrayList<String> failedImagePaths;
    // Image width computed for this activity, passed to the expandable text and teacher-design
    // binders.
    private int imageWidth;
    // App icon URL for the message type. It is read once from the group's app record by
    // sendRemoveLock or resolveMessageTarget, and becomes an empty string when the record has
    // none.
    private String iconUrl;
    // Local icon path that goes with iconUrl. It is filled and defaulted to an empty string the
    // same way.
    private String iconPath;
    // Extra text from the same app record. The card binders receive it, and resolveMessageTarget
    // adds a category name to a search only when it is blank.
    private String iconExtra;
    // Message on screen. Each reload replaces it, and click handlers, the expand callback and the
    // card menu read it.
    private GroupMessage currentMessage;
    // Message service, created on first use by getMessageService.
    private MessageManager groupService;
    // Reply id passed in as "position_to_reply_id".
    private String positionToReplyId;
    // Views list handed to bindAttachments. It is emptied in onDestroyView and replaced in
    // onActivityCreated.
    private ArrayList<View> replyViews;
    // Send-state table of the group, built once from groupId.
    private Uri sendUri;
    // Read table of the group, built once from groupId.
    private Uri readUri;
    // Item table of the group. Two of the loader calls read it.
    private Uri msgUri;
    // Footer input panel holding the reply text, face, media and record panels. It stays hidden
    // until a reply starts.
    private InputPanelController footerPanel;
    // Root layout that detects the keyboard. This fragment receives its callbacks and forwards
    // them to footerPanel.
    private DetectKeyboardRelativeLayout keyboardLayout;
    // Edit text of the footer panel. sendReply, the mention flow and the draft handling in
    // showReplyPanel read and change it.
    private FaceEditText inputEditText;
    // Observer on this message's row. It posts code 4098, which makes handleMessage reload the
    // message.
    private ContentChangeObserver msgObserver;
    // Observer on the members table. It posts code 4101, which rechecks the manager flag.
    private ContentChangeObserver itemObserver;
    // Observer on the groups table. It posts code 4102, which rechecks the reply switch and the
    // footer buttons.
    private ContentChangeObserver readObserver;
    // Copy menu for long-pressed text. The same dialog is kept and refilled by showCopyMenu.
    private OptionsDialog popupMenu2;
    // Text that was long-pressed, kept until the copy item is chosen in onItemSelected.
    private String copiedText;
    // unsent reply text, keyed by reply target
    private HashMap<String, String> replyDrafts;
    // Turns touches on the scroll view into gestures. Only onScroll acts on them.
    private GestureDetectorCompat gestureDetector;
    // Rating dialog built by showRatingDialog. The OK and cancel branches of onClick dismiss it.
    private Dialog ratingDialog;
    // Star bar of the latest rating dialog. The OK branch reads its rating as the score.
    private RatingBar ratingBar;
    // Set whenever handleMessage reloads the message after a change. onBackPressed then runs the
    // read-marking task again.
    private boolean pendingRefresh;
    /**
     * onPanelSwitch forwards keyboard changes to the footer panel only while this is
     * true.
     */
    private boolean panelOpen;
    private ArrayList<MediaPanel.PanelItem> mediaPanelItems;
    private AudioBubbleView.AudioPlayController audioBubbleHelper;

    /**
     * The order is a contract: loadCurrentMessage reads each value by its index here (0 = "msgId"
     * … 32 = "nuIds"). Adding, removing or reordering a name must be matched there.
     */
    private final String[] messageColumns = new String[] {
            "msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type", "title", "et", "ex",
            "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore", "bh", "fcId", "smName",
            "mType", "mJson", "status", "isP", "iss", "rcm", "isTop", "re", "nuIds"
    };
    // position of the typed "@" that is replaced by the chosen members
    private int mentionPosition = -1;
    // Set when a name inside a reply row was tapped, so the row click that comes from the same tap
    // does not open the reply panel. The next row click clears it, or code 4100 clears it 200 ms
    // later.
    private boolean replyClickSuppressed = false;
    // Whether the encourage and action buttons may show. Managers always get them; other users get
    // them only when the group's reply switch equals 1.
    private boolean showFooterActions = true;

    /**
     * 提交消息回复
     */
    private void sendReply() {
        // Sends the typed text as a reply, either to the message or to the person picked by a
        // reply-row tap. It reads the reply target fields set by onReplyClick and
        // onReplyItemClick.
        EditText inputEditText = this.inputEditText;
        if (inputEditText == null) {
            return;
        }
        Editable text = inputEditText.getText();
        String plainText = text.toString().trim();
        // Input made only of whitespace is not sent.
        if (plainText.length() < 1) {
            return;
        }
        // A tap on a reply row sets replyTargetId; a tap on the message clears it, and then the
        // target key shown in the panel is used. A key containing ":" is a reply-row key of the
        // form "messageId:userId" and cannot serve as a message id, so nothing is sent.
        String localReplyId = replyTargetId;
        if (StringUtils.isBlank(localReplyId)) {
            localReplyId = replyFallbackId;
            if (StringUtils.isBlank(localReplyId) || localReplyId.contains(":")) {
                return;
            }
        }
        String userId = getCurrentUserId();
        Reply reply = new Reply();
        ArrayList<String> userIdList = new ArrayList<>();
        // toMarkupText converts the editable, mention spans included, and collects the mentioned
        // user ids into userIdList. When it returns null, the trimmed plain text is sent instead.
        String markup = MentionUtil.toMarkupText(text, userIdList);
        if (markup != null) {
            plainText = markup.trim();
        }
        if (!userIdList.isEmpty()) {
            reply.setMentionUserIds(userIdList);
        }
        // Both ids must be numeric. Otherwise the error is logged and nothing is sent, and the
        // text stays in the input.
        try {
            reply.setMessageId(Long.valueOf(Long.parseLong(localReplyId)));
            if (!StringUtils.isBlank(replyParentId)) {
                reply.setToUserId(Long.valueOf(Long.parseLong(replyParentId)));
            }
        } catch (NumberFormatException e) {
            FileLogger.errorWithThrowable("ViewMessageFragment", "onReplyAction error", e);
            return;
        }
        // The recipient name goes out only together with a parsed recipient id.
        if (reply.getToUserId() != null) {
            reply.setToUserName(replyRemark);
        }
        reply.setGroupNumber(groupId);
        reply.setContent(plainText);
        Utility.initLocalReply(reply);
        // The sender's name and avatar are taken from the local member table. When the user has no
        // row there, the reply is saved without them.
        ContentQueries.Member myInfo = ContentQueries.Member.query(getActivity(), groupId,
                getCurrentUserId(), getCurrentUserId());
        if (null != myInfo) {
            reply.setUserName(myInfo.getName());
            reply.setAvatar(myInfo.getAvatar());
        }
        // The reply is saved locally before it is sent. Only when that save returns a result is
        // the input cleared, the footer closed and the reply handed to the message service;
        // otherwise the typed text stays.
        if (MessageManager.saveLocalReply(getActivity(), reply, userId, null) != null) {
            this.inputEditText.setText("");
            footerPanel.hidePanels();
            footerPanel.setVisibility(View.GONE);
            getMessageService().sendReply(reply, userId, null);
        }
    }

    // Waits 50 ms, then re-arms panelOpen and shows the soft keyboard on the input. onAtTyped had
    // cleared panelOpen before opening the picker, and every return from the mention picker ends
    // here.
    private void hideKeyboardLater() {
        inputEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                panelOpen = true;
                UiUtils.showSoftInput(getActivity(), inputEditText);
            }
        }, 50L);
    }

    // Reads the row for messageId in this group that belongs to the current user and does not have
    // status 'd'. Its columns are mapped by their index in messageColumns into a new GroupMessage.
    // The result is null when the query yields no cursor or no row, and the cursor is closed in
    // every case.
    private GroupMessage loadCurrentMessage() {
        GroupMessage message = null;
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(
                    contentUri, messageColumns, "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?",
                    new String[] { messageId, groupId, getCurrentUserId() }, null);
            if (cursor != null && cursor.moveToFirst()) {
                message = new GroupMessage();
                message.setMsgId(cursor.getString(0));
                message.setFromUserId(cursor.getString(1));
                message.setFromUserName(cursor.getString(2));
                message.setFromUserAvatar(cursor.getString(3));
                message.setContent(cursor.getString(4));
                message.setCreateTime(cursor.getLong(5));
                message.setLeftSeconds(cursor.getInt(6));
                message.setType(cursor.getString(7));
                message.setTitle(cursor.getString(8));
                message.setExtensionType(cursor.getString(9));
                message.setExtension(cursor.getString(10));
                message.setTargetName(cursor.getString(11));
                message.setReaded(cursor.getInt(12));
                message.setReadCount(cursor.getInt(13));
                message.setLikeCount(cursor.getInt(14));
                message.setGroupName(cursor.getString(15));
                message.setGroupNumber(cursor.getString(16));
                message.setCategoryId(cursor.getString(17));
                message.setCategoryName(cursor.getString(18));
                message.setReviewCount(cursor.getInt(19));
                message.setScore(cursor.getString(20));
                message.setReadCountBh(cursor.getString(21));
                message.setForwardCategoryId(cursor.getString(22));
                message.setSmallName(cursor.getString(23));
                message.setMsgType(cursor.getString(24));
                message.setMsgJson(cursor.getString(25));
                message.setStatus(cursor.getString(26));
                message.setIsParent(cursor.getString(27));
                message.setIsSignIn(cursor.getInt(28));
                message.setReceiveCount(cursor.getString(29));
                message.setIsTop(cursor.getInt(30));
                message.setReturnInfo(cursor.getString(31));
                // The approval's result and people, as the group's list reads them (MessageListLoader):
                // its card's approval part shows them and offers its approver the review.
                message.setRemark(cursor.getString(31));
                // Column 32 holds a JSON list of approval items, parsed with Gson only when the
                // column is not null. A null column leaves the approval list unset.
                if (cursor.getString(32) != null) {
                    message.setApproval(cn.soldalix.groups.utils.JsonUtils.getGson().<java.util.List<GroupMessage.ApprovalItem>>fromJson(
                            cursor.getString(32), new com.google.gson.reflect.TypeToken<java.util.List<GroupMessage.ApprovalItem>>() {}.getType()));
                }
            }
        } finally {
            ContentQueries.closeCursor(cursor);
        }
        return message;
    }

    // Shows the encourage and action buttons only when showFooterActions is set and the message
    // type supports replies. Otherwise it hides both buttons and closes the footer input panel.
    // Before the view exists it returns without doing anything.
    private void updateFooterVisibility() {
        if (cardViewHolder == null) {
            return;
        }
        if (showFooterActions) {
            GroupMessage msg = this.currentMessage;
            if (msg != null && MessageManager.supportsReply(msg.getType())) {
                cardViewHolder.encourageButton.setVisibility(View.VISIBLE);
                cardViewHolder.actionButton.setVisibility(View.VISIBLE);
                cardViewHolder.actionLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        cardViewHolder.encourageButton.setVisibility(View.GONE);
        cardViewHolder.actionButton.setVisibility(View.GONE);
        hideFooterPanel();
    }

    // Reloads the message after a change and binds the card again. The loading steps are the same
    // as in onActivityCreated. A message that no longer matches, such as one now marked 'd',
    // closes the screen.
    private void refreshMessageData() {
        GroupMessage msg = loadCurrentMessage();
        if (msg == null) {
            finishSelf();
            return;
        }
        FragmentActivity activity = getActivity();
        String userId = getCurrentUserId();
        ArrayList<GroupMessage> messages = new ArrayList<>();
        messages.add(msg);
        String[] ids = { msg.getMsgId() };
        // Each call fills the one-element list in place for the single id, reading in turn from
        // msgUri, sendUri, msgUri again, readUri, the tags table and the media table. The read
        // table is then refreshed. The list only carries msg and is cleared afterwards.
        LoaderListeners.load((Context) activity, msgUri, ids, userId, messages, (LoaderListeners.ReplyCallback) null);
        LoaderListeners.load(activity, sendUri, ids, userId, false, messages, null);
        LoaderListeners.load(activity, msgUri, ids, userId, messages, true, null, true, null);
        LoaderListeners.load((Context) activity, readUri, ids, userId, messages, (LoaderListeners.PraiseCallback) null);
        LoaderListeners.load(activity, ContentUris2.Tags.uri, ids, userId, messages);
        LoaderListeners.load((Context) activity, ContentUris2.Media.uri, ids, userId, messages,
                (LoaderListeners.MediaCallback) null);
        LoaderListeners.refresh(activity, ContentUris2.MessageReads.uri, ids, userId, messages);
        messages.clear();
        // currentMessage switches to the new object only after it is fully loaded. sendRemoveLock
        // then rebinds every part of the card from it.
        currentMessage = msg;
        sendRemoveLock(currentMessage);
    }

    // Posts code 4100 with a 200 ms delay, and handleMessage then clears replyClickSuppressed. A
    // name tap that was not followed by a row click therefore does not swallow the next row tap.
    private void scheduleReplyReset() {
        getUiHandler().sendEmptyMessageDelayed(4100, 200L);
    }

    // Marks the message read on a background thread. The context, group id and user id are passed
    // to execute and read back by position in doInBackground, so their order must match. The
    // progress keyed by the user id is dismissed. When markRead reports a change, a broadcast
    // carrying this group's number asks the notification list to refresh.
    private void startRefreshTask() {
        refreshTask = new AsyncTask<Object, Void, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                Context context = (Context) params[0];
                String number = (String) params[1];
                String userId = (String) params[2];
                boolean updated = MessageManager.markRead(context, number, ViewMessageFragment.this.messageId, userId);
                ProgressUtils.dismissByKey(userId);
                if (updated) {
                    MGReceiver.sendBroadcast("cn.soldalix.school.action.REFRESH_NOTIFY_LIST",
                            new MGReceiver.IntentConfigurer() {
                                @Override
                                public void configure(Intent intent) {
                                    intent.putExtra("group_number", ViewMessageFragment.this.groupId);
                                }
                            });
                }
                return null;
            }
        };
        AsyncRunner.execute(refreshTask, getAppContext(), groupId, getCurrentUserId());
    }

    /**
     * Sends the edited content of message as an update: only its id, group, type and content go
     * out. A message without a numeric id is not sent.
     */
    private void sendMessageStatus(GroupMessage message) {
        cn.soldalix.groups.logic.transport.data.Message update = new cn.soldalix.groups.logic.transport.data.Message();
        try {
            // Long.valueOf throws NumberFormatException for a blank or non-numeric id, and the
            // update then ends quietly without showing the loading.
            update.setId(Long.valueOf(message.getMsgId()));
        } catch (NumberFormatException e) {
            return;
        }
        update.setGroupId(message.getGroupNumber());
        update.setType(message.getType());
        update.setContent(message.getContent());
        showLoadingRes(R.string.submitting_data, false);
        getMessageService().updateMessage(update, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    // Opens an edit dialog prefilled with the message's content. OK writes the edited text into
    // the message object and passes it to sendMessageStatus; cancel changes nothing.
    private void confirmLockRemove(final GroupMessage message) {
        final MgAlertDialog dialog = new MgAlertDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.timeline_item_dialog, null);
        final EditText editText = (EditText) view.findViewById(R.id.edit_text);
        editText.requestFocus();
        // Focus is requested at once, but the keyboard is asked for 100 ms later. By then show,
        // called further down on this same thread, has already run.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showSoftInput(editText.getContext(), editText);
            }
        }, 100L);
        dialog.setView(view);
        String content = message.getContent();
        // Blank content leaves the field empty, so the hint shows.
        if (!StringUtils.isBlank(content)) {
            editText.setText(content);
        }
        dialog.setTitle(getString(R.string.edit_title));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                String text = editText.getText().toString();
                message.setContent(text);
                ViewMessageFragment.this.sendMessageStatus(message);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // When the message was reloaded after a change, this runs the read-marking task once more
    // before leaving. Returning false lets the back press continue to the default handling.
    @Override
    public boolean onBackPressed() {
        if (pendingRefresh) {
            startRefreshTask();
        }
        return false;
    }

    // Creates the message service on first use from the application context, which outlives this
    // fragment.
    @Override
    protected MessageManager getMessageService() {
        if (groupService == null) {
            groupService = MessageManager.getInstance(getActivity().getApplicationContext());
        }
        return groupService;
    }

    // The group's message table, the same uri that loadCurrentMessage queries.
    @Override
    protected Uri getNotifyUri() {
        return contentUri;
    }

    // Sets isManager from the member table. Without a group id the user is not a manager. Code
    // 4101 reruns this check whenever the members table changes.
    protected void checkGroupPermission() {
        if (StringUtils.isBlank(groupId)) {
            isManager = false;
            return;
        }
        getCurrentUserId();
        isManager = ContentQueries.Member.isManager(getActivity(), groupId, getCurrentUserId(), getCurrentUserId());
    }

    protected void hideFooterPanel() {
        InputPanelController footerPanel = this.footerPanel;
        // Closes any open face or media panel and hides the footer. It does so only when the
        // footer is visible, so calling it again is harmless.
        if (footerPanel != null && footerPanel.getVisibility() == View.VISIBLE) {
            this.footerPanel.hidePanels();
            this.footerPanel.setVisibility(View.GONE);
        }
    }

    // Stops the controller and forgets the current clip. A bubble view is then reset and released;
    // any other playing view has the progress player stopped instead. This runs on stop, on detach
    // of the audio list, on play completion or error, when a swipe starts, and whenever a tap
    // finds nothing to play.
    void stopAudio() {
        AudioBubbleView.AudioPlayController helper = this.audioBubbleHelper;
        if (helper != null) {
            helper.stop();
        }
        currentAudioId = null;
        currentAudioUrl = null;
        currentAudioPath = null;
        View view = playingAudioView;
        if (view instanceof AudioBubbleView) {
            ((AudioBubbleView) view).reset();
            playingAudioView = null;
        } else {
            AudioProgressHelper player = audioPlayer;
            if (player != null) {
                player.stop();
            }
        }
    }

    // Loads and binds the message once the activity exists. Every step depends on the fields set
    // in onCreate and on cardViewHolder from onViewCreated.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is already finishing, and groupId and messageId may be missing.
        if (invalidArguments) {
            return;
        }
        // The UI handler must exist before the observers below are created with it.
        initHandler();
        if (contentUri == null) {
            // When the caller passed no content uri, the group's message table is built from
            // groupId.
            contentUri = MessageManager.buildGroupUri(groupId);
        }
        hasPermission1046 = ContentQueries.GroupAppRecord.hasApp(getActivity(), groupId, "1046", getCurrentUserId());
        // A message that is missing, marked 'd' or owned by another user closes the screen before
        // anything is bound.
        GroupMessage message = loadCurrentMessage();
        if (message == null) {
            finishSelf();
            return;
        }
        checkGroupPermission();
        // Managers get the footer actions regardless of the group setting. Other users get them
        // only when the group row's reply switch equals 1, and a missing group row counts as off.
        if (isManager) {
            showFooterActions = true;
        } else {
            ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.GroupUris.uri, groupId, getCurrentUserId());
            showFooterActions = group != null && 1 == group.getReplyEnabled();
        }
        // These uris are built only when unset, so a recreated view reuses the ones already held.
        if (sendUri == null) {
            sendUri = MessageManager.getSendUri(groupId);
        }
        if (readUri == null) {
            readUri = MessageManager.getReadUri(groupId);
        }
        if (msgUri == null) {
            msgUri = MessageManager.getItemUri(groupId);
        }
        FragmentActivity activity = getActivity();
        String userId = getCurrentUserId();
        userType = ContentQueries.Member.queryUserType(getActivity(), groupId, userId, userId);
        ArrayList<GroupMessage> messages = new ArrayList<>();
        messages.add(message);
        String[] ids = { message.getMsgId() };
        // The same loading sequence as refreshMessageData. Both must stay in step, or a reload
        // would show less than the first load.
        LoaderListeners.load((Context) activity, msgUri, ids, userId, messages, (LoaderListeners.ReplyCallback) null);
        LoaderListeners.load(activity, sendUri, ids, userId, false, messages, null);
        LoaderListeners.load(activity, msgUri, ids, userId, messages, true, null, true, null);
        LoaderListeners.load((Context) activity, readUri, ids, userId, messages, (LoaderListeners.PraiseCallback) null);
        LoaderListeners.load(activity, ContentUris2.Tags.uri, ids, userId, messages);
        LoaderListeners.load((Context) activity, ContentUris2.Media.uri, ids, userId, messages,
                (LoaderListeners.MediaCallback) null);
        LoaderListeners.refresh(activity, ContentUris2.MessageReads.uri, ids, userId, messages);
        messages.clear();
        currentMessage = message;
        String type = currentMessage.getType();
        // The test reads as (category name present AND type in the list) OR type "125501". So the
        // listed types with a category name set the category title and fetch the detail and
        // related items from the server. Type "125501" also fetches without a category name, but
        // then the inner check keeps the default title.
        if (!StringUtils.isBlank(currentMessage.getCategoryName()) && ("1035".equals(type) || "1060".equals(type)
                || "1182".equals(type) || "1187".equals(type) || "120801".equals(type) || "1193".equals(type)
                || "1076".equals(type) || "1067".equals(type) || "1023".equals(type) || "1024".equals(type)
                || "1025".equals(type) || "1026".equals(type) || "1027".equals(type) || "1028".equals(type)
                || "1041".equals(type) || "8000".equals(type))
                || "125501".equals(type)) {
            if (StringUtils.isNotBlank(currentMessage.getCategoryName())) {
                UIAction.setTitle(this, currentMessage.getCategoryName());
            }
            getMessageService().fetchMessageDetail(messageId, groupId, getCurrentUserId(),
                    new WeakRefResponseListener(this));
            getMessageService().fetchMessageRelated(messageId, getCurrentUserId(), (Integer) null,
                    (Response.ResponseListener) new WeakRefResponseListener(this));
        }
        // These containers must exist before sendRemoveLock, because the card binders receive
        // them.
        replyViewsByKey = new HashMap<>();
        replyMarginTop = getResources()
                .getDimensionPixelOffset(R.dimen.card_message_list_item_replies_view_margin_top);
        imageWidth = EmojiParser.AvatarSizeHelper.getImageWidth(getActivity());
        failedImagePaths = new ArrayList<>();
        replyViews = new ArrayList<>();
        sendRemoveLock(message);
        String replyId = this.positionToReplyId;
        if (!StringUtils.isBlank(replyId)) {
            ArrayList<GroupMessage.Reply2> replies = message.getReplies();
            if (replies != null && !replies.isEmpty()) {
                Iterator<GroupMessage.Reply2> iterator = replies.iterator();
                while (iterator.hasNext() && !replyId.equals(iterator.next().getId())) {}
            }
        }
        ContentResolver contentResolver = getActivity().getContentResolver();
        // Each observer is created and registered once. onDestroyView unregisters it and sets it
        // back to null, so a new view registers again.
        if (msgObserver == null) {
            msgObserver = new ContentChangeObserver(getUiHandler(), 4098);
            contentResolver.registerContentObserver(MessageManager.getMessageItemUri(groupId, messageId), true,
                    msgObserver);
        }
        if (itemObserver == null) {
            itemObserver = new ContentChangeObserver(getUiHandler(), 4101);
            contentResolver.registerContentObserver(ContentUris2.Members.uri, true, itemObserver);
        }
        if (readObserver == null) {
            readObserver = new ContentChangeObserver(getUiHandler(), 4102);
            contentResolver.registerContentObserver(ContentUris2.GroupUris.uri, true, readObserver);
        }
        // Marks the message read right away. onMessageBound is empty here and is called after the
        // first bind.
        startRefreshTask();
        onMessageBound(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment was removed are ignored.
        if (!isAdded()) {
            return;
        }
        // -1 is Activity.RESULT_OK. On any other result the mention picker (request 3) still
        // brings the keyboard back, and every request is also passed to the base class.
        if (resultCode != -1) {
            if (requestCode == 3) {
                hideKeyboardLater();
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Request 1 comes from the member picker opened by onChooseMember. Its "text" extra is
        // parsed as one GroupRelationInfo and forwarded with the saved key and extra.
        if (requestCode == 1) {
            String text = data.getStringExtra("text");
            if (StringUtils.isBlank(text)) {
                return;
            }
            GroupRelationInfo info = GroupRelationInfo.fromJson(text);
            if (info == null) {
                return;
            }
            initHandler();
            showLoadingRes(R.string.submitting_data, true);
            getMessageService().forwardToMember(groupId, chooseMemberKey, getCurrentUserId(), info, chooseMemberExtra,
                    getSendType(), new WeakRefResponseListener(this), null);
        } else if (requestCode == 2) {
            // Request 2 comes from the image picker opened from the media panel.
            handleSelectedImages(data);
        } else if (requestCode == 3) {
            // Request 3 comes from the mention picker opened by onAtTyped.
            handleMentionResult(data);
        } else if (requestCode == 32769) {
            if (data == null) {
                return;
            }
            double longitude = data.getDoubleExtra("longitude", 0.0);
            double latitude = data.getDoubleExtra("latitude", 0.0);
            String address = data.getStringExtra("address");
            Position position = new Position();
            position.setLongitude(String.valueOf(longitude));
            position.setLatitude(String.valueOf(latitude));
            position.setAddress(address);
            GroupMessage message = signOutMessage;
            // Without a pending sign-out message there is nothing to submit, and any loading is
            // dismissed.
            if (message == null) {
                dismissLoading();
                return;
            }
            GroupMessage.Location location = message.getLocation();
            if (location == null) {
                return;
            }
            // A message without stored coordinates cannot be range-checked, so nothing is
            // submitted.
            if (StringUtils.isBlank(location.getLatitude()) || StringUtils.isBlank(location.getLongitude())) {
                return;
            }
            // The test is strictly greater than the range. For example, with a range of 500, a
            // distance of 620 in the same unit goes to submitOutOfRangeSignOut, while a distance
            // of exactly 500 goes to submitSignOut.
            if (GeoDistance.haversineDistance(Double.parseDouble(location.getLatitude()),
                    Double.parseDouble(location.getLongitude()), latitude, longitude)
                    > UserManager.getSignInRange(getActivity(), getCurrentUserId())) {
                submitOutOfRangeSignOut(position, signOutMessage);
                return;
            }
            submitSignOut(position, signOutMessage);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each tap by view id. Many card views carry their GroupMessage in the view tag,
        // set by sendRemoveLock or the binders, and most branches that read a tag return when it
        // is null.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.more) {
            onMoreClick(v);
        } else if (id == R.id.like) {
            // Like, reply and send need a group and are ignored when groupId is null.
            if (groupId != null) {
                onLikeClick(v, currentMessage);
            }
        } else if (id == R.id.avatar) {
            onAvatarClick(v);
        } else if (id == R.id.name) {
            onNameClick(v);
        } else if (id == R.id.reply) {
            if (groupId != null) {
                onReplyClick(v);
            }
        } else if (id == R.id.btn_ok) {
            if (groupId != null) {
                sendReply();
            }
        } else if (id == R.id.card_link_item) {
            openResourceDetail(v);
        } else if (id == R.id.business_name) {
            // A tap on the business name opens a search of related messages. Type 1072 searches
            // the activity's category and passes the message's ext JSON. The listed types and
            // business types search by target id; 1001, 1039 and 1235 search by category id; 1106
            // opens the type detail page. Each of these branches returns when its id is missing,
            // without a fallback.
            String type = currentMessage.getType();
            if ("1072".equals(type)) {
                ActivityInfo info = currentMessage.getActivityInfo();
                if (info == null) {
                    return;
                }
                CategoryResp.Category category = info.getCategory();
                if (category == null || category.getId() == null) {
                    return;
                }
                String categoryId = String.valueOf(category.getId());
                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupNumber,
                        groupId, schoolId, classNumber, currentMessage.getCategoryName(), categoryId);
                options.setSearchType(5);
                options.setMessageType(type);
                options.setExtJson(currentMessage.getExtJson());
                startActivity(SearchMessage.createIntent(getActivity(), options));
                return;
            } else {
                if ("1033".equals(type) || "1002".equals(type) || "1079".equals(type) || "1094".equals(type)
                        || "1102".equals(type) || "1111".equals(type) || "1117".equals(type)
                        || Utility.isBusinessType(type)) {
                    String targetId = currentMessage.getTargetId();
                    if (StringUtils.isBlank(targetId)) {
                        return;
                    }
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupNumber,
                            groupId, schoolId, classNumber, currentMessage.getCategoryName(), targetId);
                    options.setSearchType(5);
                    options.setMessageType(type);
                    startActivity(SearchMessage.createIntent(getActivity(), options));
                    return;
                }
                if ("1001".equals(type) || "1039".equals(type) || "1235".equals(type)) {
                    String targetId = currentMessage.getCategoryId();
                    if (StringUtils.isBlank(targetId)) {
                        return;
                    }
                    SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupNumber,
                            groupId, schoolId, classNumber, currentMessage.getCategoryName(), targetId);
                    options.setSearchType(5);
                    options.setMessageType(type);
                    startActivity(SearchMessage.createIntent(getActivity(), options));
                    return;
                }
                if ("1106".equals(type)) {
                    startActivity(NormalActivity.createTypeDetailIntent(getActivity(), groupNumber,
                            groupId, classNumber, schoolId, type, currentMessage.getExtValue()));
                    return;
                }
            }
            // Any other type ends here: a search of all messages of the same type, with search
            // type 2.
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupNumber,
                    groupId, schoolId, classNumber);
            options.setSearchType(2);
            options.setMessageType(currentMessage.getType());
            startActivity(SearchMessage.createIntent(getActivity(), options));
        } else if (id == R.id.action_item
                || id == R.id.key_action_one
                || id == R.id.key_action_two
                || id == R.id.key_action_three) {
            // The action item and the three key actions all open the share dialog.
            showShareDialog(v, false);
        } else if (id == R.id.vote_title) {
            openMessageDetail(v);
        } else if (id == R.id.rating_count) {
            // The rating count opens a new rating dialog for the message held in its tag.
            GroupMessage message = (GroupMessage) v.getTag();
            if (message == null) {
                return;
            }
            showRatingDialog(message);
        } else if (id == R.id.ok) {
            // OK in the rating dialog, with the message in its tag. At least one star is required.
            // Types 1060, 1067 and 120801 post to the homework score path, and every other type to
            // the subject score path.
            GroupMessage message = (GroupMessage) v.getTag();
            if (message == null) {
                return;
            }
            RatingBar ratingBar = this.ratingBar;
            if (ratingBar != null) {
                // The bar steps by whole stars (showRatingDialog sets step 1), so a rating of 3.0
                // is sent as score 3.
                int score = (int) ratingBar.getRating();
                if (score == 0) {
                    showToastText(R.string.evaluate_score_empty_toast);
                    return;
                }
                Dialog ratingDialog = this.ratingDialog;
                if (ratingDialog != null && ratingDialog.isShowing()) {
                    this.ratingDialog.dismiss();
                }
                showLoadingRes(R.string.submitting_data, true);
                String type = message.getType();
                String url = !"1060".equals(type) && !"1067".equals(type) && !"120801".equals(type)
                        ? "/rest/subjectmerge/score.json" : "/business/homework/score.json";
                getMessageService().submitScore(message.getMsgId(), groupId,
                        score, null, getCurrentUserId(), url, new WeakRefResponseListener(this));
            }
        } else if (id == R.id.cancel) {
            // Cancel in the rating dialog closes it without sending anything.
            Dialog ratingDialog = this.ratingDialog;
            if (ratingDialog != null && ratingDialog.isShowing()) {
                this.ratingDialog.dismiss();
            }
        } else if (id == R.id.category_name) {
            // For the listed types the category name leads to a client group. Its id comes from
            // the message, or from the group id in the message's ext JSON when that parses. A
            // blank id or "0" means there is none. A group stored locally opens directly;
            // otherwise it is queried through CRMRequestSender with loading shown. All other types
            // open the category history.
            GroupMessage message = (GroupMessage) v.getTag();
            String type = message.getType();
            if (!"106501".equals(type) && !"1081".equals(type) && !"1084".equals(type) && !"1083".equals(type)
                    && !"1098".equals(type) && !"108501".equals(type) && !"1095".equals(type) && !"1119".equals(type)
                    && !"1126".equals(type)) {
                MessageActions.viewCategoryHistory(this, getActivity(), message, groupNumber,
                        groupId, classNumber, schoolId);
            } else {
                String clientGroupId = message.getClientGroupId();
                String extJson = message.getExtJson();
                if (!StringUtils.isBlank(extJson)) {
                    ClientDelivery delivery = ClientDelivery.parseJson(extJson);
                    if (delivery != null && delivery.getGroupId() != null) {
                        clientGroupId = String.valueOf(delivery.getGroupId());
                    }
                }
                if (StringUtils.isBlank(clientGroupId) || "0".equals(clientGroupId)) {
                    return;
                }
                ContentQueries.GroupInfo2 info2 = ContentQueries.GroupInfo2.findGroupById(getActivity(),
                        ContentUris2.GroupUris.uri, clientGroupId, getCurrentUserId());
                if (info2 != null) {
                    startActivity(NormalActivity.createClientGroupIntent(getActivity(), clientGroupId,
                            info2.getNumber(), info2.getName(), groupId));
                } else {
                    showLoadingRes(R.string.loading_data, false);
                    initHandler();
                    new CRMRequestSender(getActivity().getApplication())
                            .queryCrm(clientGroupId, getCurrentUserId(), 0L, new WeakRefResponseListener(this));
                }
            }
        } else if (id == R.id.live_icon || id == R.id.live_small_icon) {
            // Both live icons open the channel page.
            openChannelMain(v);
        } else if (id == R.id.client) {
            GroupMessage message = (GroupMessage) v.getTag();
            // The client view opens the group info for the message in its tag.
            MessageActions.openGroupInfo(this, getActivity(), message, groupId);
        } else if (id == R.id.give_greeting_card_as_present) {
            GroupMessage message = (GroupMessage) v.getTag();
            // Sends a greeting card for the message in the view's tag.
            MessageActions.sendGreetingCard(this, getActivity(), message, groupId);
        } else if (id == R.id.book_item) {
            // A book item opens its normal detail page.
            openNormalDetail(v);
        } else if (id == R.id.modify_title) {
            // The modify-title view opens the edit dialog for the message in its tag.
            confirmLockRemove((GroupMessage) v.getTag());
        }
    }

    /**
     * For screens opened with the message id alone: puts under "group_number" the number of the
     * user's stored group that holds the message.
     */
    protected void findStoredGroup(Bundle args) {
        // Runs only when the bundle lacks "group_number". It walks the user's groups not marked
        // 'd' in stored order and takes the first one whose table holds "msg_id". When none
        // matches, the key stays unset.
        if (args != null && args.getString("group_number") == null) {
            ArrayList<String> numbers = ContentQueries.getStringList(ContentQueries.queryContent(getActivity(),
                    ContentUris2.GroupTable.CONTENT_URI, new String[]{"number"}, "userId=? AND status NOT IN ('d')",
                    new String[]{getCurrentUserId()}));
            for (int i = 0; numbers != null && i < numbers.size(); i++) {
                if (ContentQueries.Message2.queryMessage(getActivity(), MessageManager.buildGroupUri(numbers.get(i)),
                        args.getString("msg_id"), getCurrentUserId()) != null) {
                    args.putString("group_number", numbers.get(i));
                    break;
                }
            }
        }
    }

    // Reads the arguments and sets up the refresh receiver before any view exists.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The argument keys do not match the field names. "group_id" goes to groupNumber,
            // "group_number" to groupId, "group_type" to schoolId and "group_name" to classNumber.
            // Every other method relies on this mapping.
            groupNumber = arguments.getString("group_id");
            groupId = arguments.getString("group_number");
            schoolId = arguments.getString("group_type");
            classNumber = arguments.getString("group_name");
            messageId = arguments.getString("msg_id");
            contentUri = (Uri) arguments.getParcelable("content_uri");
            positionToReplyId = arguments.getString("position_to_reply_id");
            online = arguments.getBoolean("group_online", false);
        }
        // Both ids blank means there is nothing to show. The activity is finished, and
        // invalidArguments stops the later lifecycle steps. One blank id alone does not stop the
        // screen here.
        if (StringUtils.isBlank(groupId) && StringUtils.isBlank(messageId)) {
            invalidArguments = true;
            getActivity().finish();
        }
        // Each refresh broadcast posts code 4098, so the message reloads just as on a content
        // change.
        refreshReceiver = new MGReceiver(this, new MGReceiver.OnReceiveListener() {
            @Override
            public void onReceive(Intent intent, int code) {
                ViewMessageFragment.this.getUiHandler().sendEmptyMessage(4098);
            }
        }, "cn.soldalix.school.action.ACTION_REFRESH_VIEW_MESSAGE_FRAGMENT");
    }

    @Override
    public void onDestroyView() {
        // Releases view-bound state. Cached lists are emptied in place, the three observers are
        // unregistered and set to null, the copy, main and rating dialogs are dismissed and
        // dropped, the audio controller is destroyed, the read task is cancelled and the receiver
        // is unregistered.
        super.onDestroyView();
        HashMap<String, ArrayList<View>> viewsByKey = replyViewsByKey;
        if (viewsByKey != null) {
            Collection<ArrayList<View>> values = viewsByKey.values();
            if (values != null && !values.isEmpty()) {
                for (ArrayList<View> views : values) {
                    if (views != null) {
                        views.clear();
                    }
                }
            }
            replyViewsByKey.clear();
        }
        ArrayList<View> replyViews = this.replyViews;
        if (replyViews != null) {
            replyViews.clear();
        }
        ArrayList<String> expandedIds = expandedMessageIds;
        if (expandedIds != null) {
            expandedIds.clear();
        }
        ArrayList<String> failedPaths = failedImagePaths;
        if (failedPaths != null) {
            failedPaths.clear();
        }
        ContentResolver contentResolver = getActivity().getContentResolver();
        ContentChangeObserver msgObserver = this.msgObserver;
        if (msgObserver != null) {
            contentResolver.unregisterContentObserver(msgObserver);
            this.msgObserver = null;
        }
        ContentChangeObserver itemObserver = this.itemObserver;
        if (itemObserver != null) {
            contentResolver.unregisterContentObserver(itemObserver);
            this.itemObserver = null;
        }
        ContentChangeObserver readObserver = this.readObserver;
        if (readObserver != null) {
            contentResolver.unregisterContentObserver(readObserver);
            this.readObserver = null;
        }
        OptionsDialog copyMenu = popupMenu2;
        if (copyMenu != null) {
            copyMenu.dismiss();
            popupMenu2 = null;
        }
        HashMap<String, String> replyDrafts = this.replyDrafts;
        if (replyDrafts != null) {
            replyDrafts.clear();
        }
        OptionsDialog menu = popupMenu;
        if (menu != null) {
            menu.dismiss();
            popupMenu = null;
        }
        Dialog ratingDialog = this.ratingDialog;
        if (ratingDialog != null) {
            if (ratingDialog.isShowing()) {
                this.ratingDialog.dismiss();
            }
            this.ratingDialog = null;
        }
        ArrayList<MediaPanel.PanelItem> mediaPanelItems = this.mediaPanelItems;
        if (mediaPanelItems != null) {
            mediaPanelItems.clear();
            this.mediaPanelItems = null;
        }
        AudioBubbleView.AudioPlayController helper = this.audioBubbleHelper;
        if (helper != null) {
            helper.destroy();
        }
        Utility.cancelTask(refreshTask);
        MGReceiver receiver = refreshReceiver;
        if (receiver != null) {
            receiver.unregister();
        }
    }

    // Runs when an audio list this fragment listens to leaves the window, and stops playback.
    @Override
    public void onDetachedFromWindow() {
        stopAudio();
    }

    @Override
    public void onPause() {
        // A recording in progress is stopped when the screen goes to the background.
        super.onPause();
        InputPanelController footerPanel = this.footerPanel;
        if (footerPanel != null) {
            footerPanel.stopRecord();
        }
    }

    // Scrolling the message closes the footer panel. Returning false leaves the scroll itself to
    // the scroll view.
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        hideFooterPanel();
        return false;
    }

    @Override
    public void onStop() {
        // Playback stops when the screen is no longer visible.
        super.onStop();
        stopAudio();
    }

    // Touches on the scroll view go to the gesture detector. Its result is returned, so the scroll
    // view still scrolls when no gesture consumes the touch.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Wires the card holder and the footer panel. onActivityCreated binds the message
        // afterwards, so the holder must be set here first.
        super.onViewCreated(view, savedInstanceState);
        if (invalidArguments) {
            return;
        }
        UIAction.setTitle(this, R.string.detail);
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        String name = this.classNumber;
        if (name != null) {
            UIAction.setSubTitle(this, name);
        }
        // Keyboard changes on the root layout come back through this fragment's LayoutCallback
        // methods, which pass them on to footerPanel.
        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);
        View cardItem = view.findViewById(R.id.card_item);
        ((ScrollView) view.findViewById(R.id.scroll_view)).setOnTouchListener(this);
        // The scroll view above sends its touches to this detector through onTouch.
        gestureDetector = new GestureDetectorCompat(getActivity(), this);
        // All header views route their clicks to onClick, which reads the message from each view's
        // tag.
        cardViewHolder = new MessageCardItem(cardItem);
        cardViewHolder.avatarImage.setOnClickListener(this);
        cardViewHolder.nameView.setOnClickListener(this);
        cardViewHolder.resendView.setOnClickListener(this);
        cardViewHolder.moreButton.setOnClickListener(this);
        cardViewHolder.encourageButton.setOnClickListener(this);
        cardViewHolder.actionButton.setOnClickListener(this);
        // The footer stays hidden until a reply tap opens it. Recording and the media panel are
        // both enabled, and a swipe on the record view stops playback.
        footerPanel = (InputPanelController) view.findViewById(R.id.footer_panel_stub);
        footerPanel.init();
        footerPanel.setVisibility(View.GONE);
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
        footerPanel.setMediaPanelCallback(this);
        footerPanel.enableRecord();
        footerPanel.enableMediaPanel();
        footerPanel.setRecordCallback(this);
        footerPanel.setRecordViewCallback(new PanelDismissListener());
        inputEditText = footerPanel.getEditText();
        inputEditText.enableFace();
        // For any schoolId other than 5, 8 and 9, typing "@" opens the member picker and mention
        // spans are tracked. For those three the input stays plain text.
        if (!"5".equals(schoolId) && !"8".equals(schoolId) && !"9".equals(schoolId)) {
            inputEditText.setInputListener(this);
            inputEditText.addTextChangedListener(new MentionUtil.MentionTextWatcher(getActivity()));
        }
        // Reply input is capped at 1000 characters.
        inputEditText.setMaxLength(1000);
        footerPanel.getOkBtn().setOnClickListener(this);
        footerPanel.showInputBar();
    }

    @Override
    public void onHashTyped(int start) {
    }

    // Opens a member picker for an "@" typed at atIndex. panelOpen is cleared first, so the
    // keyboard hiding for the picker does not reach the footer panel. When the reply target's
    // at-range is enabled, the mention-select screen for that message is used; otherwise the
    // group's multi-select with select type 10 is used. The index is saved for
    // handleMentionResult.
    @Override
    public void onAtTyped(int atIndex) {
        panelOpen = false;
        if (StringUtils.isBlank(groupNumber)) {
            return;
        }
        Intent intent;
        if (replyMessage != null && String.valueOf(Constants.EnableState.enabled).equals(replyMessage.getAtRange())) {
            intent = NormalActivity.createMentionSelectIntent(getActivity(), groupNumber, classNumber,
                    groupId, schoolId, replyMessage.getMsgId());
        } else {
            intent = GroupMembers.createMultiSelectIntent(getActivity(), groupNumber,
                    groupId, classNumber, true, null, null);
            GroupMembers.putSelectType(intent, 10);
        }
        if (intent == null) {
            return;
        }
        startActivityForResult(intent, 3);
        this.mentionPosition = atIndex;
    }

    /**
     * 头像的点击事件
     */
    private void onAvatarClick(View view) {
        // A view without a message in its tag, or a screen without a group, ignores the tap.
        GroupMessage message = (GroupMessage) view.getTag();
        if (message == null) {
            return;
        }
        if (groupId == null) {
            return;
        }
        String type = message.getType();
        // A non-blank type outside the listed ones searches messages of that type, with search
        // type 2, or opens the type detail page for 1106. Blank and listed types open the sender's
        // profile instead.
        if (!StringUtils.isBlank(type) && !"1068".equals(type) && !"1035".equals(type) && !"1023".equals(type)
                && !"1024".equals(type) && !"1025".equals(type) && !"1026".equals(type) && !"1027".equals(type)
                && !"1028".equals(type) && !"1041".equals(type) && !"8000".equals(type)) {
            if ("1106".equals(type)) {
                startActivity(NormalActivity.createTypeDetailIntent(getActivity(), groupNumber,
                        groupId, classNumber, schoolId, type, message.getExtValue()));
                return;
            }
            SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupNumber,
                    groupId, schoolId, classNumber);
            options.setSearchType(2);
            options.setMessageType(type);
            // This may add the message's category name to the search options when the type's app
            // record has no extra.
            resolveMessageTarget(type, message.getMsgId(), groupId, options);
            startActivity(SearchMessage.createIntent(getActivity(), options));
        } else {
            openPersonDetail(message.getUserId(), groupId,
                    groupNumber, classNumber,
                    message.getUserName(), message.getAvatar(), schoolId);
        }
    }

    // Ignores taps while the card menu shows. The user's type list is queried only on the first
    // tap and then reused.
    private synchronized void onMoreClick(View view) {
        if (cardMenu != null && cardMenu.isShowing()) {
            return;
        }
        if (menuItems == null) {
            menuItems = ContentQueries.AppInfo2.queryTypes(getActivity(), getCurrentUserId());
        }
        showMoreMenu(currentMessage, menuItems);
    }

    private void onReplyClick(View view) {
        // Opens the footer to reply to the message itself. The reply-to fields are cleared, so
        // sendReply falls back to the message id set by showReplyPanel. Send states -13, -12 and
        // -14 do not open the panel.
        GroupMessage message = (GroupMessage) view.getTag();
        if (message == null) {
            return;
        }
        String messageId = message.getMsgId();
        if (StringUtils.isBlank(messageId)) {
            return;
        }
        int sendState = message.getSendState();
        if (-13 != sendState && -12 != sendState && -14 != sendState) {
            replyTargetId = null;
            replyParentId = null;
            replyRemark = null;
            showReplyPanel(messageId);
            replyMessage = message;
            EditText inputEditText = this.inputEditText;
            if (inputEditText != null) {
                inputEditText.setHint(R.string.reply_footer_panel_hint_text);
            }
        }
    }

    // Binds every part of the card from msg, both on first load and on each reload. Most binders
    // receive this fragment as callback or data provider, so their events return to the interface
    // methods further down. cardViewHolder must already exist.
    private void sendRemoveLock(GroupMessage msg) {
        FragmentActivity activity = getActivity();
        String type = msg.getType();
        String userId = getCurrentUserId();
        if (cardViewHolder.avatarImage != null) {
            // A non-blank type outside the listed ones shows an app icon. Type 1072 shows the logo
            // of its activity category when present; all other app-style types show the group's
            // app record icon. Blank and listed types show the sender's avatar.
            if (!StringUtils.isBlank(type) && !"1068".equals(type) && !"1035".equals(type) && !"1023".equals(type)
                    && !"1024".equals(type) && !"1025".equals(type) && !"1026".equals(type) && !"1027".equals(type)
                    && !"1028".equals(type) && !"1060".equals(type) && !"1090".equals(type) && !"1041".equals(type)
                    && !"8000".equals(type)) {
                boolean handled = false;
                //对于【活动】消息类型, 使用消息中的图片而不使用从类别表中读取的图片
                if ("1072".equals(type)) {
                    ActivityInfo info = msg.getActivityInfo();
                    if (info != null && info.getCategory() != null) {
                        ImageLoaderUtils.displayImage(cardViewHolder.avatarImage, info.getCategory().getLogo());
                        handled = true;
                    }
                }
                // The app record is read only once. Empty strings mark a lookup that found
                // nothing, so a reload does not query again.
                if (!handled && iconUrl == null) {
                    ContentQueries.GroupAppRecord record = GroupManager.queryAppRecord(activity, groupId, type, userId);
                    if (record != null) {
                        iconUrl = record.getIconUrl();
                        iconPath = record.getIconPath();
                        iconExtra = record.getExtra();
                    }
                    if (iconUrl == null) {
                        iconUrl = "";
                    }
                    if (iconPath == null) {
                        iconPath = "";
                    }
                }
                AppImageLoader.getInstance(getActivity()).displayImage(cardViewHolder.avatarImage, iconUrl, iconPath);
            } else {
                ImageLoaderUtils.displayImage(cardViewHolder.avatarImage, msg.getAvatar());
            }
            cardViewHolder.avatarImage.setTag(msg);
        }
        // A message whose isTop equals the enabled state shows the top marker in place of the more
        // icon.
        if (Constants.EnableState.enabled.intValue() == msg.getIsTop()) {
            cardViewHolder.moreButton.setImageResource(R.drawable.bg_top);
        } else {
            cardViewHolder.moreButton.setImageResource(R.drawable.ic_card_message_list_item_more);
        }

        // Views that route clicks to onClick get the message as their tag here; onClick reads it
        // back.
        cardViewHolder.bindHeader(getActivity(), msg, iconExtra, schoolId, this);
        cardViewHolder.nameView.setTag(msg);
        cardViewHolder.actionText.setText(DateUtils.formatCreateTime(getActivity(), msg.getCreateTime()));
        cardViewHolder.resendView.setTag(msg);
        cardViewHolder.moreButton.setTag(msg);
        cardViewHolder.encourageButton.setTag(msg);
        cardViewHolder.actionButton.setTag(msg);

        cardViewHolder.setCurrentKey(schoolId);
        cardViewHolder.updateResendVisibility(msg);
        ((MessageCardItem) cardViewHolder).updateFavoriteState(msg, userId);
        cardViewHolder.bindClassName(getActivity(), msg, schoolId, this);
        cardViewHolder.bindJoinCount(msg, getActivity(), this);
        cardViewHolder.bindMeetingTime(getActivity(), msg);
        cardViewHolder.bindStartTime(getActivity(), msg);
        cardViewHolder.bindTitle(msg, schoolId, this, isManager);
        cardViewHolder.updateCompactInfo(msg);
        cardViewHolder.bindExpandText(
                this, msg, activity, imageWidth, this,
                this, this, expandedMessageIds, iconExtra,
                false, this, 7,
                this, getCurrentUserId());
        ((MessageCardItem) cardViewHolder).bindTaskTime(msg, userId, isManager, this);
        cardViewHolder.bindClickListener(msg, this);
        ((MessageCardItem) cardViewHolder).bindReturn(msg, userId, (ReturnView.ReturnListener) this);
        cardViewHolder.bindCategoryStyle(msg, (MentionUtil.MentionSpan.OnMentionClickListener) this);
        cardViewHolder.bindQuestion(msg, (QuestionView.Callback) this);
        cardViewHolder.bindLayout(getActivity(), msg, this);
        cardViewHolder.setHighlighted(true);
        cardViewHolder.bindAudios(msg, true, this, null, this, this, -1);
        cardViewHolder.bindImages(msg, this, this, failedImagePaths, false, null);
        ((MessageCardItem) cardViewHolder).bindAttachments(msg, this, replyViews, this, false, this, getCurrentUserId());
        cardViewHolder.bindOptionView(msg, getCurrentUserId(), this);
        cardViewHolder.bindPosition(msg, this);
        ((MessageCardItem) cardViewHolder).bindReplies(msg, true, this,
                this, replyViewsByKey, this, null, this, replyMarginTop, this,
                this, failedImagePaths, this, this);
        cardViewHolder.bindTimeText(getActivity(), msg);
        cardViewHolder.bindCardView(msg, this);
        cardViewHolder.bindCard(activity, msg, this, "1048".equals(type));

        // For schoolId 1 and 2 the title is bound a second time, with an app-icon flag that is
        // true for non-blank types other than 1068.
        if ("2".equals(schoolId) || "1".equals(schoolId)) {
            cardViewHolder.bindTitle(getActivity(), msg,
                    !StringUtils.isBlank(msg.getType()) && !"1068".equals(msg.getType()),
                    iconExtra, this);
        }

        cardViewHolder.bindActions(getActivity(), msg, this, userId, userType, isManager, isManager, online);
        // Type 1142 gets neither the extra text nor the approval entry.
        if (!"1142".equals(type)) {
            cardViewHolder.setExtraText(userType);
            ((MessageCardItem) cardViewHolder).bindApprovalEntry(msg, false, getCurrentUserId(), this, isManager, this);
        }

        cardViewHolder.bindEvroVexVideo(msg);
        cardViewHolder.bindVisitAction(getActivity(), msg, getCurrentUserId(), this, hasPermission1046);
        // Count info is shown for the listed types, for a blank type or type "0", for messages
        // whose action is "url", and for business types. Business types count only when schoolId
        // is not "22".
        if ("1006".equals(type) || "1020".equals(type) || "1002".equals(type) || "1059".equals(type)
                || "1032".equals(type) || "1040".equals(type) || "url".equals(msg.getAction())
                || "1004".equals(type) || "1005".equals(type) || "1048".equals(type) || "1235".equals(type)
                || "1050".equals(type) || "1021".equals(type) || "1051".equals(type) || "1292".equals(type)
                || "1001".equals(type) || "1039".equals(type) || "1003".equals(type) || "1042".equals(type)
                || "1047".equals(type) || StringUtils.isBlank(type) || "0".equals(type) || "1068".equals(type)
                || "1069".equals(type) || "1075".equals(type) || "1076".equals(type) || "1072".equals(type)
                || "1129".equals(type) || !"22".equals(schoolId) && Utility.isBusinessType(type)
                || "1074".equals(type) || "1148".equals(type) || "1143".equals(type) || "1151".equals(type)
                || "1156".equals(type) || "1043".equals(type) || "1153".equals(type) || "1155".equals(type)
                || "1157".equals(type) || "1159".equals(type) || "1161".equals(type) || "1163".equals(type)
                || "1171".equals(type) || "1304".equals(type) || "1345".equals(type) || "1341".equals(type)) {
            cardViewHolder.bindCountInfo(msg, true, getActivity(), this, schoolId);
        }
        cardViewHolder.bindVisualTip(msg, isCommandType(type), getActivity(), this, userType);
        ((MessageCardItem) cardViewHolder).bindActionItems(msg, (ArrayList) null, (View.OnClickListener) this);
        cardViewHolder.bindSourceText(activity, msg);
        cardViewHolder.bindLive(activity, msg, this);
        cardViewHolder.bindTeacherDesign(msg, this, this, this, imageWidth, false);
        // Footer buttons are set after all the binders have run, so the state check below can
        // still hide the action row.
        updateFooterVisibility();
        cardViewHolder.updateSubtitle(msg);
        cardViewHolder.bindDataBoard(msg);
        cardViewHolder.bindSignature(msg);
        // A state JSON whose status is "1" or "3" hides the action row, even if
        // updateFooterVisibility has just shown it. That is why this step comes last.
        String state = msg.getStateJson();
        if (!StringUtils.isBlank(state)) {
            StatusInfo statusInfo = StatusInfo.parseJson(state);
            if (statusInfo != null) {
                String status = statusInfo.getStatus();
                if ("1".equals(status) || "3".equals(status)) {
                    cardViewHolder.actionLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    // Builds a fresh dialog on every tap: five stars, starting at 0, in whole steps. OK carries
    // the message in its tag, and both buttons report back to onClick.
    private void showRatingDialog(GroupMessage message) {
        ratingDialog = new Dialog(getActivity(), R.style.dialog);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.evaluate_course, null);

        ratingBar = (RatingBar) layout.findViewById(R.id.rating_bar);
        ratingBar.setNumStars(5);
        ratingBar.setRating(0.0F);
        ratingBar.setStepSize(1.0F);

        layout.findViewById(R.id.cancel).setOnClickListener(this);

        View okView = layout.findViewById(R.id.ok);
        okView.setTag(message);
        okView.setOnClickListener(this);

        ratingDialog.setContentView(layout);
        ratingDialog.show();
    }

    @Override
    public String getReplyContent(GroupMessage.Reply2 reply) {
        return reply.getContent();
    }

    @Override
    public String getAttachmentName(ContentQueries.Attachment attachment) {
        return attachment.getName();
    }

    // Inserts the members chosen in the picker as mentions. The "text" extra is a JSON list of
    // GroupRelationInfo; entries without a user id or a name are skipped.
    protected void handleMentionResult(Intent data) {
        // No data means no selection. The saved "@" position is dropped and the keyboard comes
        // back.
        if (data == null) {
            this.mentionPosition = -1;
            hideKeyboardLater();
            return;
        }
        String text = data.getStringExtra("text");
        if (StringUtils.isBlank(text)) {
            this.mentionPosition = -1;
            hideKeyboardLater();
            return;
        }
        Type listType = new TypeToken<ArrayList<GroupRelationInfo>>() {}.getType();
        ArrayList<GroupRelationInfo> members;
        try {
            // A parse failure is logged and treated as no selection.
            members = JsonUtils.getGson().fromJson(text, listType);
        } catch (Exception e) {
            FileLogger.errorWithThrowable("ViewMessageFragment", "at fromJson error", e);
            members = null;
        }
        if (members != null && !members.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (GroupRelationInfo info : members) {
                if (info == null) {
                    continue;
                }
                String userId = info.getUserId();
                String name = info.getName();
                if (!StringUtils.isBlank(userId) && !StringUtils.isBlank(name)) {
                    builder.append(MentionUtil.buildMention(name, userId, true));
                }
            }
            // No usable member means nothing to insert; only the keyboard returns.
            if (builder.length() < 1) {
                hideKeyboardLater();
                return;
            }
            // the typed "@" is removed when the members were picked for it
            boolean replaceAt = this.mentionPosition >= 0;
            // With a bare cursor the mentions are inserted at it; with a selection they replace
            // it. The typed "@" is then deleted at mentionPosition. For example, typing "Hi @"
            // puts "@" at index 3 with the cursor at 4. A mention inserted at 4 leaves "@" at 3,
            // and delete(3, 4) removes it.
            int selectionStart = inputEditText.getSelectionStart();
            int selectionEnd = inputEditText.getSelectionEnd();
            if (selectionStart == selectionEnd) {
                inputEditText.getText().insert(selectionStart, builder.toString());
                if (replaceAt) {
                    Editable editable = inputEditText.getText();
                    int position = this.mentionPosition;
                    editable.delete(position, position + 1);
                }
            } else {
                inputEditText.getText().replace(selectionStart, selectionEnd, builder.toString());
                if (replaceAt) {
                    Editable editable = inputEditText.getText();
                    int position = this.mentionPosition;
                    editable.delete(position, position + 1);
                }
            }
            hideKeyboardLater();
            this.mentionPosition = -1;
            return;
        }
        hideKeyboardLater();
    }

    @Override
    public int getAttachmentWidth(ContentQueries.Attachment attachment) {
        return attachment.getWidth();
    }

    @Override
    public String getAttachmentPreviewUrl(ContentQueries.Attachment attachment) {
        return attachment.getPreviewUrl();
    }

    // True for the listed type codes. The result is passed to bindVisualTip.
    protected boolean isCommandType(String type) {
        return "1031".equals(type) || "1029".equals(type) || "1030".equals(type) || "1012".equals(type)
                || "1043".equals(type) || "1052".equals(type) || "1053".equals(type) || "1054".equals(type)
                || "1060".equals(type) || "1067".equals(type) || "120801".equals(type);
    }

    @Override
    public String getPraiseUserId(GroupMessage.Praise praise) {
        return praise.getUserId();
    }

    @Override
    public void onKeywordClick(String keyword, View view) {
        // A tapped keyword starts a keyword search (search type 1) within this group. Without a
        // group the tap is ignored.
        String groupId = this.groupId;
        if (groupId == null) {
            return;
        }
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupNumber,
                groupId, schoolId, classNumber);
        options.setSearchType(1);
        options.setKeyword(keyword);
        startActivity(SearchMessage.createIntent(getActivity(), options));
    }

    @Override
    public String getAttachmentFileType(ContentQueries.Attachment attachment) {
        // The type is the extension taken from the attachment's name.
        return Utility.getFileExtension(attachment.getName());
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout returned by getLayoutResId, so that method alone decides the layout.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public String getReplyUserName(GroupMessage.Reply2 reply) {
        return reply.getUserName();
    }

    // When no app extra is known yet, reads the type's app record and fills all three icon fields,
    // the same fields that sendRemoveLock uses. If the extra is still blank, the message's
    // category name is put into the search options.
    protected void resolveMessageTarget(String type, String msgId, String number,
            SearchMessageFragment.SearchOptions options) {
        if (StringUtils.isBlank(iconExtra)) {
            ContentQueries.GroupAppRecord record = GroupManager.queryAppRecord(getActivity(), number, type,
                    getCurrentUserId());
            if (record != null) {
                iconUrl = record.getIconUrl();
                iconPath = record.getIconPath();
                iconExtra = record.getExtra();
            }
        }
        if (StringUtils.isBlank(iconExtra)) {
            options.setCategoryName(ContentQueries.Message2.queryCategoryName(getActivity(), contentUri, msgId,
                    getCurrentUserId()));
        }
    }

    @Override
    protected void onMessageRemoved(String first, String second, String third) {
        // The message was removed, so the screen closes after the base handling.
        super.onMessageRemoved(first, second, third);
        finishSelf();
    }

    @Override
    public int getAttachmentHeight(ContentQueries.Attachment attachment) {
        return attachment.getHeight();
    }

    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        // Keyboard height changes from the root layout are passed on to the footer panel.
        LayoutCallback footerPanel = this.footerPanel;
        if (footerPanel != null) {
            footerPanel.onKeyboardHeightChanged(keyboardHeight);
        }
    }

    @Override
    public void onMentionClick(String userId, String name) {
        openPersonDetail(userId, name);
    }

    @Override
    public String getReplyToUserName(GroupMessage.Reply2 reply) {
        // The target's name is returned only for a reply to someone else. A blank, "0" or
        // self-equal target id gives null.
        String toUserId = reply.getToUserId();
        if (!StringUtils.isBlank(toUserId) && !"0".equals(toUserId) && !toUserId.equals(reply.getUserId())) {
            return reply.getToUserName();
        }
        return null;
    }

    @Override
    public void onExpandStateChanged(ExpandTextLayout layout, ExpandTextView view, View targetView, boolean expanded) {
        // Records the expand state under the message's id. An id is added once and removed on
        // collapse; nothing happens when no message is loaded.
        GroupMessage message = this.currentMessage;
        if (message == null) {
            return;
        }
        if (expanded) {
            if (expandedMessageIds == null) {
                expandedMessageIds = new ArrayList<>();
            }
            String id = this.currentMessage.getMsgId();
            if (!expandedMessageIds.contains(id)) {
                expandedMessageIds.add(id);
            }
        } else {
            ArrayList<String> expandedIds = expandedMessageIds;
            if (expandedIds != null) {
                expandedIds.remove(message.getMsgId());
            }
        }
    }

    // A camera capture arrives as "capture_path". It must exist, or a toast shows and the panel
    // stays open. Gallery picks arrive as "selected_paths", and missing files there are skipped
    // silently. Each existing file is sent as its own photo reply, and then the footer closes.
    private void handleSelectedImages(Intent data) {
        if (data == null) {
            return;
        }
        if (data.hasExtra("capture_path")) {
            String path = data.getStringExtra("capture_path");
            if (StringUtils.isBlank(path)) {
                showToastText(R.string.action_failed);
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                showToastText(R.string.action_failed);
                return;
            }
            sendReplyMedia(file, null, "photo");
        } else {
            String[] paths = data.getStringArrayExtra("selected_paths");
            if (paths != null && paths.length > 0) {
                for (String path : paths) {
                    File file = new File(path);
                    if (file.exists()) {
                        sendReplyMedia(file, null, "photo");
                    }
                }
            }
        }
        footerPanel.hidePanels();
        footerPanel.setVisibility(View.GONE);
    }

    protected void onNameClick(View view) {
        // Opens the profile of the sender held in the name view's tag.
        GroupMessage message = (GroupMessage) view.getTag();
        if (message == null) {
            return;
        }
        openPersonDetail(message.getUserId(), message.getUserName());
    }

    // The profile intent is built from userId, number and userName.
    protected void openPersonDetail(String userId, String number, String groupNumber, String name, String userName,
            String avatar, String type) {
        startActivity(NormalActivity.createPersonInfoIntent(getActivity(), userId, number, userName, false));
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses with request ids 1027, 1037 and 1043 only need their loading dismissed here.
        // Every other id goes to the base class.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1027) {
            dismissLoading();
        } else if (requestId == 1037 || requestId == 1043) {
            dismissLoading();
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onImageClick(ImagesView view, View v) {
        // Image taps on the card are handled by MessageActions for the current message.
        MessageActions.handleMessageClick(this, getActivity(), currentMessage, view, v);
    }

    @Override
    public long getAudioLength(ContentQueries.Attachment attachment) {
        // Parses the duration text. A blank or unparsable text gives 0.
        String value = attachment.getDurationText();
        if (!StringUtils.isBlank(value)) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return 0L;
            }
        }
        return 0L;
    }

    @Override
    public void onImageItemClick(ImagesView view, AdapterView<?> adapter, View v, int position) {
        // Taps on a single image in a grid are handled by MessageActions as well.
        MessageActions.handleItemClick(this, getActivity(), currentMessage, view, adapter, v, position);
    }

    @Override
    public void onChooseMember(String key, String extra, ArrayList<String> list, GroupMessage message) {
        chooseMemberKey = key;
        chooseMemberExtra = extra;
        ArrayList<String> excluded = new ArrayList<>();
        excluded.add(getCurrentUserId());
        startActivityForResult(GroupMembers.createMultiSelectIntent(getActivity(), groupNumber, groupId, classNumber,
                false, null, excluded), 1);
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController helper, String audioId) {
        // Playback ended normally, so the clip state and the playing view are reset.
        stopAudio();
    }

    @Override
    public void onBindValue(MessageAudiosView view, View parent, View v, Object item) {
        // Called when an audio row of the message is bound, to sync its bubble with the current
        // playback.
        toggleAudio(v, item);
    }

    @Override
    public long getAudioDuration(ContentQueries.Attachment attachment) {
        long duration = attachment.getDuration();
        if (duration < 1L && !StringUtils.isBlank(attachment.getDurationText())) {
            try {
                duration = Long.parseLong(attachment.getDurationText());
            } catch (Exception e) {}
        }
        return duration;
    }

    @Override
    public void openPersonDetail(String userId, String name) {
        // A profile is opened only within a group.
        if (groupId == null) {
            return;
        }
        startActivity(NormalActivity.createPersonInfoIntent(getActivity(), userId, groupId, name, false));
    }

    @Override
    public void onReplyUserClick(String userId, String name, ReplyListView view) {
        replyClickSuppressed = true;
        openPersonDetail(userId, name);
        scheduleReplyReset();
    }

    @Override
    public void onMentionClickInList(String userId, String name, ReplyListView view) {
        onReplyUserClick(userId, name, view);
    }

    // A mention with a relation id is looked up in the relations table. A relation of type "18"
    // opens a relation detail page, filled from the stored group with the mentioned id or left
    // blank when none is stored. Any other relation, or none, opens the person's profile.
    @Override
    public void onMentionClickWithSource(String userId, String name, String relationId) {
        if (StringUtils.isBlank(relationId)) {
            openPersonDetail(userId, name);
            return;
        }
        ContentQueries.Member relation = ContentQueries.Member.queryRelation(getActivity(),
                ContentUris2.Relations.uri, getCurrentUserId(), relationId, userId);
        if (relation != null && "18".equals(relation.getType())) {
            if (StringUtils.isBlank(groupId)) {
                return;
            }
            ContentQueries.GroupInfo2 info2 = ContentQueries.GroupInfo2.findGroupById(getActivity(),
                    ContentUris2.GroupUris.uri, userId, getCurrentUserId());
            if (info2 == null) {
                startActivity(NormalActivity.createRelationDetailIntent(getActivity(), userId, "", "", groupId,
                        classNumber));
                return;
            }
            startActivity(NormalActivity.createRelationDetailIntent(getActivity(), info2.getId(), info2.getName(),
                    info2.getNumber(), groupId, classNumber));
            return;
        }
        openPersonDetail(userId, name);
    }

    @Override
    public boolean isFooterPanelShown() {
        // True only when the footer panel exists and is visible.
        InputPanelController footerPanel = this.footerPanel;
        return footerPanel != null && footerPanel.getVisibility() == View.VISIBLE;
    }

    // Shows the footer for tagId, which is a message id or "messageId:userId" for a reply to a
    // person, and returns whether input was requested. If the footer already shows the same
    // target, only the keyboard is requested, and not while a face or media panel is open.
    private boolean showReplyPanel(String tagId) {
        InputPanelController footerPanel = this.footerPanel;
        if (footerPanel == null) {
            return false;
        }
        panelOpen = true;
        if (footerPanel.getVisibility() == View.VISIBLE && StringUtils.isSame(tagId, replyFallbackId)) {
            if (!this.footerPanel.isMediaPanelShown() && !this.footerPanel.isFacePanelShown()) {
                this.footerPanel.requestInput();
                return true;
            }
            return false;
        }
        this.footerPanel.setVisibility(View.VISIBLE);
        this.footerPanel.resetPanels();
        this.footerPanel.requestInput();
        // The previous target's text is saved as a draft, or its draft dropped when the input is
        // empty, and the new target's draft is restored with the cursor at its end. For example,
        // "ok" typed for message 5 is kept under "5" when "5:7" opens, and it comes back on the
        // next tap on the message.
        if (!tagId.equals(replyFallbackId)) {
            // keep the unsent text of the previous target
            if (replyFallbackId != null) {
                if (inputEditText.length() > 0) {
                    if (this.replyDrafts == null) {
                        this.replyDrafts = new HashMap<>();
                    }
                    Editable editable = inputEditText.getText();
                    String markup = MentionUtil.toMarkupText(editable, new ArrayList<String>());
                    String plain = editable.toString().trim();
                    String draft = markup != null ? markup.trim() : plain;
                    this.replyDrafts.put(replyFallbackId, draft);
                } else {
                    HashMap<String, String> replyDrafts = this.replyDrafts;
                    if (replyDrafts != null) {
                        replyDrafts.remove(replyFallbackId);
                    }
                }
            }
            String text = null;
            HashMap<String, String> replyDrafts = this.replyDrafts;
            if (replyDrafts != null) {
                text = replyDrafts.get(tagId);
            }
            if (text != null && text.length() > 0) {
                inputEditText.setText(EmojiParser.getInstance(getActivity())
                        .parse(text, 0, EmojiParser.AvatarSizeHelper.getAvatarSize(getActivity())));
                inputEditText.setSelection(text.length());
            } else {
                inputEditText.setText("");
            }
            replyFallbackId = tagId;
        }
        return true;
    }

    @Override
    public long getAttachmentSize(ContentQueries.Attachment attachment) {
        // The size is stored as text; empty or unparsable text gives 0.
        try {
            return Long.parseLong(attachment.getSize());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public long getDuration(ContentQueries.Attachment attachment) {
        // The same duration rule as getAudioDuration.
        return getAudioDuration(attachment);
    }

    @Override
    public void onReplyNameClick(Object data, Object item, boolean toUser) {
        // A tap on a name inside a reply row. toUser picks the reply's target instead of its
        // author. The row click from the same tap is suppressed, and the reset is scheduled even
        // when the id is blank.
        replyClickSuppressed = true;
        GroupMessage.Reply2 reply2 = (GroupMessage.Reply2) item;
        String userId;
        String name;
        if (toUser) {
            userId = reply2.getToUserId();
            name = reply2.getToUserName();
        } else {
            userId = reply2.getUserId();
            name = reply2.getUserName();
        }
        if (StringUtils.isBlank(userId)) {
            scheduleReplyReset();
            return;
        }
        openPersonDetail(userId, name);
        scheduleReplyReset();
    }

    @Override
    public void onReplyItemClick(ReplyListView replyList, View view, Object data, Object item) {
        // The row click that follows a name tap is swallowed once.
        if (replyClickSuppressed) {
            replyClickSuppressed = false;
            return;
        }
        GroupMessage.Reply2 reply2 = (GroupMessage.Reply2) item;
        if (reply2 == null) {
            return;
        }
        String fromUserId = reply2.getUserId();
        // A tap on one's own reply shows the long-click menu instead of opening a reply panel.
        if (StringUtils.isSame(getCurrentUserId(), fromUserId)) {
            onReplyItemLongClick(replyList, view, data, item);
        } else {
            String remark = reply2.getUserName();
            if (StringUtils.isBlank(remark)) {
                return;
            }
            // For another user's reply, the reply goes to that reply's message and is addressed to
            // its author. For example, a reply by user 7 on message 5 opens the panel under "5:7",
            // and sendReply then sends to message 5 with recipient 7.
            String replyMessageId = replyTargetId = reply2.getMessageId();
            replyParentId = fromUserId;
            replyRemark = remark;
            replyMessage = (GroupMessage) data;
            showReplyPanel(String.format("%s:%s", replyMessageId, fromUserId));
            EditText inputEditText = this.inputEditText;
            if (inputEditText != null) {
                inputEditText.setHint(getString(R.string.reply_footer_panel_hint_reply_to, remark));
            }
        }
    }

    @Override
    public String getAttachmentType(ContentQueries.Attachment attachment) {
        return attachment.getType();
    }

    @Override
    public String getPraiseUserName(GroupMessage.Praise praise) {
        return praise.getUserName();
    }

    @Override
    public List getReplyAttachments(GroupMessage.Reply2 reply) {
        return reply.getAttachments();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Only a missing file (an IO error caused by FileNotFoundException) is recorded, once per
        // URI. Other failures are left alone.
        if (!isAdded()) {
            return;
        }
        if (failReason != null && failedImagePaths != null && failReason.getType() == FailReason.FailType.IO_ERROR
                && failReason.getCause() instanceof FileNotFoundException && !failedImagePaths.contains(imageUri)) {
            failedImagePaths.add(imageUri);
        }
    }

    @Override
    public String getContentType(ContentQueries.Attachment attachment) {
        return attachment.getType();
    }

    @Override
    public boolean onPanelSwitch(int state) {
        // Panel and keyboard changes are ignored while panelOpen is false, for example while the
        // mention picker is open.
        if (!panelOpen) {
            return false;
        }
        LayoutCallback footerPanel = this.footerPanel;
        if (footerPanel != null) {
            boolean handled = footerPanel.onPanelSwitch(state);
            // When no panel remains shown after the switch and the media panel is closed, the
            // footer is hidden 100 ms later. That happens only if the fragment is still added and
            // resumed by then.
            if (this.footerPanel.getPanelsView().getShowViewIndex() < 0 && !this.footerPanel.isMediaPanelShown()) {
                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewMessageFragment.this.isAdded() && ViewMessageFragment.this.isResumed()) {
                            ViewMessageFragment.this.footerPanel.setVisibility(View.GONE);
                        }
                    }
                }, 100L);
            }
            return handled;
        }
        return true;
    }

    @Override
    public void onSizeChanged(boolean sizeChanged, int w, int h, int oldw, int oldh) {
        LayoutCallback footerPanel = this.footerPanel;
        if (footerPanel != null) {
            footerPanel.onSizeChanged(sizeChanged, w, h, oldw, oldh);
        }
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Handler codes: 4098 reloads the message and marks that the read task must run again on
        // back, 4100 ends a reply-click suppression, 4101 rechecks manager rights, and 4102
        // rechecks the reply switch and the footer buttons. Messages that arrive after the
        // fragment is detached are dropped.
        if (!isAdded()) {
            return false;
        }
        switch (message.what) {
            case 4098:
                refreshMessageData();
                pendingRefresh = true;
                return true;
            case 4100:
                replyClickSuppressed = false;
                return true;
            case 4101:
                checkGroupPermission();
                return true;
            case 4102:
                // The same rule as onActivityCreated: managers always get the actions, others only
                // when the group's reply switch equals 1.
                if (isManager) {
                    showFooterActions = true;
                } else {
                    ContentQueries.GroupInfo2 group = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                            ContentUris2.GroupUris.uri, groupId, getCurrentUserId());
                    showFooterActions = group != null && group.getReplyEnabled() == 1;
                }
                updateFooterVisibility();
                return true;
            default:
                return super.handleMessage(message);
        }
    }

    @Override
    public void onTextLongClick(ExpandTextLayout layout, ExpandTextView view, String text) {
        // A long press on the card text offers to copy it.
        showCopyMenu(layout, text);
    }

    // Reuses one options dialog, cleared and refilled with a single copy item, and ignores the
    // long press while that dialog is open. The text stays in copiedText until an item is chosen.
    protected void showCopyMenu(ExpandTextLayout layout, String text) {
        OptionsDialog copyMenu = popupMenu2;
        if (copyMenu != null && copyMenu.isShowing()) {
            return;
        }
        if (layout != null) {
            UiUtils.dispatchCancelTouch(layout);
        }
        this.copiedText = text;
        if (popupMenu2 == null) {
            popupMenu2 = new OptionsDialog(getActivity());
            popupMenu2.setOnItemSelectedListener(this);
        } else {
            popupMenu2.clear();
        }
        popupMenu2.addItem(3, R.string.copy);
        popupMenu2.show();
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Dispatches by which dialog fired. The copy item copies the saved text after toPlainText
        // has converted its mention markup.
        if (dialog == popupMenu) {
            onItemSelectedMain(item);
        } else if (dialog == popupMenu2) {
            if (item.getId() == 3 && copiedText != null) {
                Utility.copyText(getActivity(), MentionUtil.toPlainText(copiedText));
            }
        } else if (dialog == actionMenu) {
            onActionItemSelected(item);
        } else if (dialog == cardMenu) {
            onCardMenuItemSelected(item, currentMessage);
        } else {
            super.onItemSelected(dialog, item);
        }
    }

    /** A day of the plan without a log: writes that day's log under the plan. */
    @Override
    public void onActionItemClick(GroupMessage.LogEntry logEntry, String msgId, GroupMessage plan) {
        // Opens the publish screen in the plan's own group and type, linked to msgId and titled
        // with the log entry's title.
        Intent intent = PublishMessage.createIntentWithType(getActivity(), plan.getGroupId(), plan.getGroupNumber(),
                plan.getGroupName(), plan.getGroupType(), plan.getType());
        PublishMessage.putMsgId(intent, msgId);
        PublishMessage.putTitle(intent, logEntry.getTitle());
        startActivity(intent);
    }

    @Override
    public void onLogContentClick(String msgId, GroupMessage plan) {
        // Opens the log message in a new view screen, using the plan's group fields.
        startActivity(ViewMessage.createIntent(getActivity(), plan.getGroupId(), plan.getGroupNumber(),
                plan.getGroupType(), plan.getGroupName(), msgId));
    }

    @Override
    public void onPlanContentClick(String msgId, GroupMessage groupMessage) {
        // Opens the plan message in a new view screen, using its group fields.
        startActivity(ViewMessage.createIntent(getActivity(), groupMessage.getGroupId(), groupMessage.getGroupNumber(),
                groupMessage.getGroupType(), groupMessage.getGroupName(), msgId));
    }

    @Override
    public void onMediaPanelReady(InputPanelController inputPanel, MediaPanel mediaPanel) {
        // The panel's item list is built once and holds only the image item. The click listener is
        // set on every call.
        if (mediaPanelItems == null) {
            mediaPanelItems = new ArrayList<>();
            mediaPanelItems.add(mediaPanel.createImageItem());
            mediaPanel.setItems(mediaPanelItems);
        }
        mediaPanel.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(MediaPanel mediaPanel, AdapterView<?> parent, View view, int position, long id,
            MediaPanel.PanelItem item) {
        // Item type "1" is the image item. It opens the picker with the camera allowed and at most
        // one image, using request code 2.
        if ("1".equals(item.getType())) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, 1);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onItemClick(MessageAudiosView messageAudios, View view, View v, Object item) {
        // A null attachment stops playback. Otherwise the message id stored in the list's tag
        // becomes the audio id when the attachment has none, and the list gets this fragment as
        // its seek and detach listener before playback starts.
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) item;
        if (attachment == null) {
            stopAudio();
            return;
        }
        String messageId = (String) messageAudios.getTag(R.id.tag_obj);
        String audioId = !StringUtils.isBlank(attachment.getAId()) ? attachment.getAId() : messageId;
        messageAudios.setSeekToListener(this);
        messageAudios.setOnDetachedFromWindowListener(this);
        playAudio(view, v, attachment, audioId, null);
    }

    @Override
    public void onReplyAttachmentClick(ReplyListView replyList, View view, View v, Object data, Object item) {
        // Only the first attachment of a reply counts. Audio plays under the message id with the
        // reply id, a photo opens the image viewer for the reply id, and a reply without
        // attachments stops playback.
        GroupMessage.Reply2 reply2 = (GroupMessage.Reply2) item;
        if (reply2 == null) {
            stopAudio();
            return;
        }
        ArrayList<ContentQueries.Attachment> attachmentList = reply2.getAttachments();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            ContentQueries.Attachment attachment = attachmentList.get(0);
            if (attachment == null) {
                stopAudio();
                return;
            }
            GroupMessage msg = (GroupMessage) data;
            String type = attachment.getType();
            if ("audio".equals(type)) {
                playAudio(view, v, attachment, msg.getMsgId(), reply2.getId());
            } else if ("photo".equals(type)) {
                Intent intent = ViewImages.createIntent(getActivity(), reply2.getId(), 0);
                ViewImages.setSaveEnabled(intent, true);
                startActivity(intent);
            }
            return;
        }
        stopAudio();
    }

    private synchronized void playAudio(View parent, View audioView,
            ContentQueries.Attachment attachment, String obj, String msgId) {
        // Starts the attachment, or stops playback when it is already the current clip, so a
        // second tap on a playing clip acts as stop. A clip is current when its id, local path or
        // remote URL equals the current one.
        String audioId = !StringUtils.isBlank(attachment.getAId()) ? attachment.getAId() : obj;
        String audioUrl = attachment.getLocalPath();
        String audioPath = attachment.getRemoteUrl();
        if (!StringUtils.isSame(audioId, currentAudioId)
                && !StringUtils.isSame(audioUrl, currentAudioUrl)
                && !StringUtils.isSame(audioPath, currentAudioPath)) {
            // With neither a local path nor a remote URL there is nothing to play.
            if (StringUtils.isBlank(audioUrl) && StringUtils.isBlank(audioPath)) {
                stopAudio();
                return;
            }
            // The controller plays under msgId (a reply id) when one is given, and otherwise under
            // obj.
            String realMessageId = msgId != null ? msgId : obj;
            // A bubble tracks playback itself; any other view gets the progress player attached.
            View viewParent = audioView instanceof AudioBubbleView ? audioView : parent;
            // Order of sources: a non-empty local file first, then a non-empty cached download for
            // obj, and finally a download from the remote URL.
            if (!StringUtils.isBlank(audioUrl)) {
                File file = new File(audioUrl);
                if (file.exists() && file.length() > 0L) {
                    playAudioFile(audioUrl, null, realMessageId, audioId, false, viewParent);
                    return;
                }
            }
            if (!StringUtils.isBlank(audioPath)) {
                String cached = audioBubbleHelper != null ? audioBubbleHelper.getCachedPath(obj) : null;
                if (!StringUtils.isBlank(cached)) {
                    File file = new File(cached);
                    if (file.exists() && file.length() > 0L) {
                        playAudioFile(cached, null, realMessageId, audioId, false, viewParent);
                        return;
                    }
                }
                playAudioFile(null, audioPath, realMessageId, audioId, true, viewParent);
            } else {
                stopAudio();
            }
            return;
        }
        stopAudio();
    }

    /**
     * Makes audioId current and starts it. The progress player is stopped only when switching to
     * another id, and the previous bubble is reset. When fileIsIncomplete is true the loading
     * state shows, until onDownloadComplete replays from the downloaded file.
     */
    protected void playAudioFile(String audioUrl, String audioPath, String obj,
            String audioId, boolean fileIsIncomplete, View viewParent) {
        // A progress player left on another clip is stopped, but one already on this id keeps
        // running.
        if (audioPlayer != null && !audioId.equals(currentAudioId)) {
            audioPlayer.stop();
        }
        View previous = playingAudioView;
        if (previous instanceof AudioBubbleView) {
            ((AudioBubbleView) previous).reset();
        }
        currentAudioId = audioId;
        currentAudioUrl = audioUrl;
        currentAudioPath = audioPath;
        playingAudioView = viewParent;
        audioAutoPlay = fileIsIncomplete;
        if (audioBubbleHelper == null) {
            audioBubbleHelper = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        audioBubbleHelper.setPlayingId(audioId);
        // Position and revision tags set on the view go to the controller before play.
        Object position = viewParent.getTag(R.id.tag_position);
        if (position != null && position instanceof Integer) {
            int pos = (Integer) position;
            audioBubbleHelper.setPosition(pos);
        }
        Object fromRevision = viewParent.getTag(R.id.tag_from_revision);
        if (fromRevision != null && fromRevision instanceof Boolean) {
            boolean revision = (Boolean) fromRevision;
            audioBubbleHelper.setFromRevision(revision);
        }
        audioBubbleHelper.play(audioUrl, audioPath, obj, audioId);
        // A bubble shows loading until the download finishes, or playing right away. Any other
        // view gets the progress player, which is created once and tied to the controller.
        if (viewParent instanceof AudioBubbleView) {
            AudioBubbleView bubble = (AudioBubbleView) viewParent;
            bubble.setAudioPlayCtrl(audioBubbleHelper);
            if (fileIsIncomplete) {
                bubble.showLoading();
            } else {
                bubble.showPlaying();
            }
        } else {
            if (audioPlayer == null) {
                audioPlayer = new AudioProgressHelper();
                audioPlayer.setController(audioBubbleHelper);
            }
            audioPlayer.attach(viewParent);
        }
    }

    @Override
    public void onRecordFinished(RecordManager recordManager, String filePath, long duration, boolean cancelled) {
        // A cancelled recording sends nothing.
        if (cancelled) {
            return;
        }
        File file = new File(filePath);
        // A recording with a non-empty file is sent as an audio reply with its duration, and the
        // footer closes. An empty or missing file shows a toast and leaves the panel open.
        if (file.exists() && file.length() >= 1L) {
            sendReplyMedia(file, Long.valueOf(duration), "audio");
            footerPanel.hidePanels();
            footerPanel.setVisibility(View.GONE);
            return;
        }
        showToastText(R.string.chat_record_file_incorrect);
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController helper, String audioId) {
        // A playback error resets the clip state the same way as completion does.
        stopAudio();
    }

    @Override
    public void onReplyAttachmentBind(ReplyListView replyList, View view, String type, Object data, Object item) {
        // When an audio reply row is bound, its bubble is synced with playback using the first
        // attachment.
        if ("audio".equals(type)) {
            GroupMessage.Reply2 reply2 = (GroupMessage.Reply2) item;
            toggleAudio(view.findViewById(R.id.bubble), reply2.getAttachments().get(0));
        }
    }

    // Brings a freshly bound bubble in line with playback. If its attachment is the current clip
    // by id, local path or remote URL, it shows loading or playing and becomes playingAudioView;
    // otherwise it is reset.
    private void toggleAudio(View view, Object item) {
        if (view == null) {
            return;
        }
        AudioBubbleView bubble = (AudioBubbleView) view;
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) item;
        if (attachment != null && (StringUtils.isSame(attachment.getAId(), currentAudioId)
                || StringUtils.isSame(attachment.getLocalPath(), currentAudioUrl)
                || StringUtils.isSame(attachment.getRemoteUrl(), currentAudioPath))) {
            if (audioAutoPlay) {
                bubble.showLoading();
            } else {
                bubble.showPlaying();
            }
            playingAudioView = view;
        } else {
            bubble.reset();
        }
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController helper, String audioId, String obj,
            String filePath) {
        // A finished download replays from its file only when it still belongs to the current
        // clip. A download for an earlier clip is ignored.
        if (audioId.equals(currentAudioId)) {
            playAudioFile(filePath, null, obj, audioId, false, playingAudioView);
        }
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController helper, String audioId, String error) {
        // A failed download stops playback only when it belongs to the current clip.
        if (!audioId.equals(currentAudioId)) {
            return;
        }
        stopAudio();
    }

    @Override
    public void onLocationResult(int code, LocationHelper.Result result) {
        // Result of the location request for a sign-out. Each early exit dismisses the loading.
        if (!isAdded()) {
            dismissLoading();
            return;
        }
        if (result == null) {
            dismissLoading();
            showToastText(R.string.sign_out_location_fail_toast);
            return;
        }
        GroupMessage message = signOutMessage;
        if (message == null) {
            dismissLoading();
            return;
        }
        GroupMessage.Location location = message.getLocation();
        if (location == null || StringUtils.isBlank(location.getLatitude()) || StringUtils.isBlank(location.getLongitude())) {
            dismissLoading();
            return;
        }
        if (!StringUtils.isBlank(location.getLatitude()) && !StringUtils.isBlank(location.getLongitude())) {
            // A position beyond the sign-in range of the message's location shows a failure toast.
            // Inside the range, a type 1033 message linked to the sign-out message is sent, and
            // the loading then stays until the response arrives.
            if (GeoDistance.haversineDistance(Double.parseDouble(location.getLatitude()),
                    Double.parseDouble(location.getLongitude()), result.getLatitude(), result.getLongitude())
                    > UserManager.getSignInRange(getActivity(), getCurrentUserId())) {
                dismissLoading();
                showToastText(R.string.sign_out_fail_toast);
                return;
            }
            cn.soldalix.groups.logic.transport.data.Message signOut = new cn.soldalix.groups.logic.transport.data.Message();
            signOut.setType("1033");
            signOut.setGroupNumber(groupId);
            signOut.setRelatedMessageId(Long.valueOf(Long.parseLong(signOutMessage.getMsgId())));
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .sendMessage(signOut, getCurrentUserId(), getSendType(), new WeakRefResponseListener(this),
                            MessageManager.buildGroupUri(groupId));
        }
    }

    @Override
    public void onApprovalClick(ApprovalView approvalView, GroupMessage message) {
        // User references come from the approval view's tag when a view is given. Type 1248 opens
        // the document approval page, and every other type the commend page.
        ArrayList userRefs = approvalView != null ? (ArrayList) approvalView.getTag() : null;
        String type = message.getType();
        String msgId = message.getMsgId();
        Class cls = "1248".equals(type) ? DocumentApprovalFragment.class : ApprovalCommendFragment.class;
        startActivity(ApprovalCommendFragment.newIntent(getActivity(), groupId, msgId, type, groupNumber, classNumber,
                userRefs, cls));
    }

    @Override
    public void onSeekTo(SeekBar seekBar, int progress, ContentQueries.Attachment attachment) {
        if (attachment == null) {
            stopAudio();
            return;
        }
        if (audioBubbleHelper == null) {
            audioBubbleHelper = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        String audioUrl = attachment.getLocalPath();
        String audioId = attachment.getAId();
        if (StringUtils.isNotBlank(audioId) && audioId.equals(currentAudioId)) {
            if (audioPlayer == null) {
                audioPlayer = new AudioProgressHelper();
                audioPlayer.setController(audioBubbleHelper);
            }
            if (!audioPlayer.isPrepared()) {
                audioBubbleHelper.play(audioUrl, null, null, null);
            }
            audioPlayer.seekTo(progress);
            audioPlayer.attach((View) seekBar.getTag(R.id.item));
        }
    }

    @Override
    protected int getSendType() {
        // Send type 4 goes with the forward, approval-status and sign-out requests this screen
        // makes.
        return 4;
    }

    @Override
    public CharSequence formatMessageText(GroupMessage msg, CharSequence text) {
        // Message text is shown unchanged.
        return text;
    }

    /**
     * The card's approval buttons. Agreeing and the item answers open the approval screen, like a
     * tap on the approval view; enrolling picks the members to notify; operating, completing and
     * redirecting submit the message's new status at once.
     */
    @Override
    public void onApprove(GroupMessage msg) {
        // An asset borrow's approver hands the assets out on its own page, as a list's card does (BaseMessageFragment.onApproveClick).
        if ("130501".equals(msg.getType())) {
            // The asset borrow page gets the message id and this group.
            startActivity(ExecuteAssestsBorrowFragment.newIntent(getActivity(), msg.getMsgId(), groupId));
            return;
        }
        // Every other type opens the approval screen with the card's approval view, and so with
        // its user references.
        onApprovalClick(cardViewHolder.getApprovalView(), msg);
    }

    /** The approver's review (the approval part's action 11) opens the approval screen too. */
    @Override
    public void onCustomAction(ApprovalView view, GroupMessage msg) {
        // Also used for the edit case, so the review opens the same screen as a tap on the
        // approval view.
        onApprovalClick(view, msg);
    }

    @Override
    public void onApproveItem(GroupMessage msg, GroupMessage.ApprovalItem item) {
        // Answering one approval item opens the approval screen as well.
        onApprove(msg);
    }

    @Override
    public void onApproveWithItem(String approvalId, String approvalCode, GroupMessage.ApprovalItem item, GroupMessage msg) {
        // Agreeing with an item opens the approval screen, just like onApprove.
        onApprove(msg);
    }

    @Override
    public void onProcess(String approvalId, String approvalCode, GroupMessage msg) {
        // Processing opens the approval screen, just like onApprove.
        onApprove(msg);
    }

    @Override
    public void onOperate(String msgId, String approvalCode, Object object) {
        // Operating submits status "8" for the given message, the same status that completing
        // sends.
        submitApprovalStatus(msgId, approvalCode, "8");
    }

    @Override
    public void onRedirect(String approvalId, String approvalCode, String targetType, String status, GroupMessage msg) {
        // Redirecting submits the status the approval part supplies, without a dialog.
        submitApprovalStatus(approvalId, approvalCode, status);
    }

    @Override
    public void onEnroll(String approvalId, String approvalCode, ArrayList<String> notifyUserIds, GroupMessage msg) {
        // Enrolling opens the member picker. The approval id and code become the key and extra
        // that are forwarded once the picker returns with request code 1.
        onChooseMember(approvalId, approvalCode, notifyUserIds, msg);
    }

    @Override
    public void onComplete(String approvalId, String approvalCode, GroupMessage msg) {
        // Completing submits status "8" for the approval id.
        submitApprovalStatus(approvalId, approvalCode, "8");
    }

    @Override
    public void onReturn(GroupMessage message, String status, String type) {
        // The type argument, not the message's own type, is sent as the message type, together
        // with the status the return view supplies.
        submitApprovalStatus(message.getMsgId(), type, status);
    }

    @Override
    public void onSold(GroupMessage message, String type) {
        // Status "12" offers the return/sold menu; return reports "9" and its confirmation "10".
        submitApprovalStatus(message.getMsgId(), type, "11");
    }

    private void submitApprovalStatus(String msgId, String msgType, String status) {
        // Shows a non-cancelable loading and submits the status for msgId in this group. The
        // response comes back through the weak listener.
        showLoadingRes(R.string.submitting_data, false);
        getMessageService().submitApproval(groupId, msgId, getCurrentUserId(), status, msgType, getSendType(),
                new WeakRefResponseListener(this), contentUri);
    }

    @Override
    public String getPath(ContentQueries.Attachment a) {
        // Path of the attachment as the attachments view reads it.
        return a.getPath();
    }

    @Override
    public String getType(ContentQueries.Attachment a) {
        return a.getType();
    }

    @Override
    public String getName(ContentQueries.Attachment a) {
        return a.getName();
    }

    @Override
    public String getExtension(ContentQueries.Attachment a) {
        // The extension is taken from the attachment's name.
        return Utility.getFileExtension(a.getName());
    }

    @Override
    public long getProgress(ContentQueries.Attachment a) {
        return a.getProgress();
    }

    @Override
    public long getSize(ContentQueries.Attachment a) {
        // Size text parsed as a number. Null or unparsable text gives 0.
        try {
            return Long.parseLong(a.getSizeText());
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public int getStatus(ContentQueries.Attachment a) {
        // The attachment's download state is its status.
        return a.getDownloadState();
    }

    @Override
    public boolean isFinished(ContentQueries.Attachment a) {
        return false;
    }

    @Override
    public int getDownloadCount(ContentQueries.Attachment a) {
        // Download count as stored on the attachment.
        return a.getDownloadCount();
    }

    /**
     * A message attachment is handled like a reply's: audio plays under the message id, and a
     * photo opens the viewer.
     */
    @Override
    public void onAttachmentClick(AttachmentsView view, View attachment, Object owner, ContentQueries.Attachment tag) {
        // A null attachment only stops playback.
        if (tag == null) {
            stopAudio();
            return;
        }
        GroupMessage msg = (GroupMessage) owner;
        if ("audio".equals(tag.getType())) {
            playAudio(view, attachment, tag, msg.getMsgId(), null);
        } else if ("photo".equals(tag.getType())) {
            Intent intent = ViewImages.createIntent(getActivity(), msg.getMsgId(), 0);
            ViewImages.setSaveEnabled(intent, true);
            startActivity(intent);
        }
    }

    @Override
    public boolean onReplyLongClick(ReplyListView list, View row, Object message, Object reply) {
        // A long press on a reply row uses the same handling as a tap on one's own reply.
        return onReplyItemLongClick(list, row, message, reply);
    }

    @Override
    public CharSequence format2(GroupMessage item, CharSequence content) {
        // Formatting for the holder goes through formatMessageText, which returns the text
        // unchanged.
        return formatMessageText(item, content);
    }

    /** A tap on the card text of a message lists the users it was copied to. */
    @Override
    public void onSpanClick(Object data, View view, cn.soldalix.groups.utils.ColorClickableSpan span) {
        // The message comes from the span's data.
        MessageActions.viewCopyToUsers(this, getActivity(), (GroupMessage) data);
    }

    @Override
    public void onExtraItemClick(GroupMessage.Extra extra, String value, GroupMessage message) {}

    @Override
    public void onExpandViewClick(ExpandTextLayout layout, ExpandTextView view, View targetView, boolean expanded) {}

    @Override
    public void onLoadingStarted(String imageUri, View view) {}

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}

    @Override
    public void onMessageTagClick(String value, GroupMessage message) {}

    @Override
    public String[] getMenuItems(GroupMessage message, String type) {
        return new String[0];
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {}

    @Override
    public void onMessageLinkClick(String value, GroupMessage message) {}

    // Layout that createContentView inflates.
    protected int getLayoutResId() {
        return R.layout.view_message;
    }

    @Override
    public boolean isDownloading(ContentQueries.Attachment attachment) {
        return false;
    }

    @Override
    public void onPanelIndexChanged(int index) {}

    protected void onMessageBound(GroupMessage message) {}

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    // Stops any playing clip when a swipe starts on the record view. Returning false leaves the
    // swipe to the detector.
    private class PanelDismissListener extends SwipeGestureDetector.SwipeListenerAdapter {
        @Override
        public boolean onSwipeStart(SwipeGestureDetector detector) {
            ViewMessageFragment.this.stopAudio();
            return false;
        }
    }
}
