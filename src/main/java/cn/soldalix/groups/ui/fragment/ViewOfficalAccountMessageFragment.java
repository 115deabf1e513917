/*
 * Shows one group message in full as the header of a list whose rows are its replies, and lets the
 * user reply, like, share, rate and act on it. onCreate reads the group and message ids from the
 * arguments; onViewCreated builds the headers, the two reply-order tabs and the footer input
 * panel; onActivityCreated reads the message row, binds it through MessageDetailViewHolder, starts
 * the server loads and registers content observers. Server answers return through handleResponse,
 * keyed by request id, and observer changes arrive as handler codes in handleUiMessage; both
 * rebind the header or update the reply list. Replies are paged per order in ReplyTab objects, and
 * one audio player is shared by every voice attachment through the playing fields.
 */
package cn.soldalix.groups.ui.fragment;

import android.annotation.SuppressLint;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.InputPanelController;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.ColorClickableSpan;
import cn.soldalix.groups.utils.AsyncRunner;
import cn.soldalix.groups.ui.view.MgAlertDialog;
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
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.architecture.assets_app.ExecuteAssestsBorrowFragment;
import cn.soldalix.architecture.comm.AppConfig;
import cn.soldalix.architecture.comm.EditNoticeFragment;
import cn.soldalix.architecture.crm.open_an_account.OpenAccountFragment;
import app.message.action.MessageActionHelper;
import cn.soldalix.groups.ext.course.subscribe.SubscribeManager;
import cn.soldalix.groups.ext.course.subscribe.transport.data.SubscribeInfo;
import cn.soldalix.groups.logic.CategoryManager;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupAppManager;
import cn.soldalix.groups.logic.LocationManager;
import cn.soldalix.groups.logic.loader.MessageLoader;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.ShareManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.logic.transport.UrlHelper;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryExtension;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageExtension;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.Position;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.PraiseResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.AppPayResultFragment;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.Example;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ReadMember;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseListAdapter;
import cn.soldalix.groups.ui.adapter.ReplyListAdapter;
import cn.soldalix.groups.ui.view.ActionMenuDialog;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.AtUserHelper;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.EditDialog;
import cn.soldalix.groups.ui.view.EmojiParser;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FaceParser;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.MediaPanel;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageDetailViewHolder;
import cn.soldalix.groups.ui.view.MultiFullWidthImageLayout;
import cn.soldalix.groups.ui.view.OperationView;
import cn.soldalix.groups.ui.view.PopupView;
import cn.soldalix.groups.ui.view.PraiseShowView;
import cn.soldalix.groups.ui.view.QuestionView;
import cn.soldalix.groups.ui.view.ReplyListView;
import cn.soldalix.groups.ui.view.RichTextParser;
import cn.soldalix.groups.ui.view.TaskTimeView;
import cn.soldalix.groups.ui.view.VideoView;
import cn.soldalix.groups.utils.AudioProgressHelper;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoadManager;
import cn.soldalix.groups.utils.LocationUtil;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.logic.NotificationHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;

import app.module.ui.approval.ApprovalExecuteFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The fragment is itself the listener for nearly every view and helper it creates: the header
 * holder, the reply list, the footer panel, the menus, the audio player and the image loader.
 * Callbacks from all of them land on this one instance and share its fields. Subclasses change its
 * behaviour through protected hooks such as showHeader, getSelection, getLayoutId,
 * initExtraHeaders and the empty on... methods near the end.
 */
@FragmentName("ViewOfficalAccountMessageFragment")
public class ViewOfficalAccountMessageFragment extends BaseMessageFragment implements View.OnClickListener,
        ImagesView.ImageActionListener, ApprovalView.Callback, QuestionView.Callback, OperationView.Item.Callback,
        AtUserHelper.TagSpan.OnTagClickListener, PraiseShowView.PraiseItem.OnUserClickListener,
        PraiseShowView.PraiseDataProvider<MessageItem.Praise>, ReplyListView.Adapter<MessageItem.ReplyItem>, ReplyListView.OnReplyUserClickListener,
        com.nostra13.universalimageloader.core.listener.ImageLoadingListener, AttachmentsView.Adapter<ContentQueries.Attachment>, AttachmentsView.OnAttachmentClickListener,
        LayoutCallback, ExpandTextLayout.Callback, ActionMenuDialog.OnMenuItemClickListener,
        GestureDetector.OnGestureListener, View.OnTouchListener, FaceEditText.InputListener,
        DialogInterface.OnDismissListener, VideoView.OnPlayListener, AdapterView.OnItemClickListener,
        MessageDetailViewHolder.CardHolder.Callback, MessageDetailViewHolder.ApprovalHolder.Callback,
        MGSwipeRefreshListView.OnRefreshListener, AdapterView.OnItemLongClickListener,
        MultiFullWidthImageLayout.OnImageClickListener, AbsListView.OnScrollListener, MessageDetailViewHolder.Callback,
        RichTextParser.OnImageClickListener, RichTextParser.ImageLoader, MessageAudiosView.OnAudioClickListener,
        MessageAudiosView.Adapter<ContentQueries.Attachment>, RecordManager.Callback, InputPanelController.MediaPanelCallback,
        MediaPanel.ItemClickListener, RichTextParser.ContentFormatter, AudioBubbleView.AudioPlayController.PlaybackListener,
        MessageAudiosView.SeekToListener<ContentQueries.Attachment>, LocationManager.Callback, ColorClickableSpan.OnSpanClickListener, TaskTimeView.Callback,
        MessageDetailViewHolder.TopIconCallback, TabLayout.OnTabSelectedListener,
        MessageAudiosView.AttachmentFinder<ContentQueries.Attachment>, MessageAudiosView.OnDetachedListener {
    // Name of the user a reply is addressed to, paired with replyToUserId. It is set when another
    // user's reply row is tapped and cleared by onReplyClick and initBottomView; sendReply and
    // sendMedia copy it into the reply only when a reply-to user id was also set.
    private String replyToName;
    // Type codes read lazily from ContentQueries.AppInfo2.queryTypes the first time a menu needs
    // them, then reused for the life of the fragment.
    private ArrayList<String> typeCodes;
    // Key of the current reply target: the message id, or "msgId:userId" when a person in the
    // reply list is answered. It also keys drafts. sendReply and sendMedia fall back to it only
    // when rootMsgId is empty, and they refuse it when it contains a colon.
    private String replyTargetId;
    private ViewStub htmlStub;
    // Unsent input text per reply target, keyed like replyTargetId. showReplyPanel saves the old
    // target's text here and restores the new target's text when the target changes; onDestroyView
    // clears it.
    private HashMap<String, String> drafts;
    private MGWebView webView;
    private String selectedReplyId;
    // Last HTML url loaded into webView. bindHtmlContent compares against it, so rebinding a
    // message with the same url does not reload the page.
    private String htmlUrl;
    // Message id, with selectedReplyId, of the reply the reply menu was opened for;
    // onMenuItemClick reads both when delete is picked.
    private String selectedMsgId;
    // Whether the group has app "1046" recorded locally; loadMessage computes it and bindMessage
    // passes it to bindApps.
    private boolean appEnabled;
    private String selectedReplyContent;
    // Taken from the "group_online" argument. While true, liking, replying and sending are refused
    // with a no-permission toast, and the reply bar stays hidden.
    private boolean groupOnline;
    // True from the start of a server-side reply delete until the 1033 response arrives or the
    // loading dialog is dismissed; it lets that response hide only the progress this fragment
    // opened.
    private boolean deletingReply;
    private GestureDetectorCompat gestureDetector;
    private Dialog evaluateDialog;
    private RatingBar ratingBar;
    protected MGSwipeRefreshListView listView;
    private ReplyListAdapter adapter;
    private TextView voteTitle;
    // Table the message row is read from. It may arrive through the "content_uri" argument;
    // otherwise loadMessage builds it from the group number.
    protected Uri contentUri;
    private TextView likeCount;
    protected String groupId;
    protected String groupNumber;
    // Both isAdmin and isManager come from ContentQueries.Member.isManager for the current user.
    // isAdmin is refreshed by updateAdminState (on load and on handler code 4101); isManager is
    // recomputed on every bindMessage.
    private boolean isAdmin;
    private boolean isManager;
    // Row index, with scrollOffset, that scrollRunnable scrolls to; both are written by
    // scrollToView just before the runnable is posted.
    private int scrollPosition;
    private String groupType;
    private int scrollOffset;
    private String groupName;
    // The mark-read task, kept so onDestroyView can cancel it through Utility.cancelTask.
    private AsyncTask readTask;
    protected String msgId;
    // App info for this message's type, queried in initMessageView; getOperationNames returns its
    // name.
    private ContentQueries.AppInfo2 typeInfo;
    // Set in onCreate when neither a group number nor a message id arrived. The activity is
    // finished at once, and onViewCreated and onActivityCreated return early when this is set.
    private boolean finished;
    private View ratingLayout;
    private String transmitMsgId;
    // From the "is_from_discover" argument. It adds the publisher header with a subscribe button,
    // uses the generic detail title, lets the user reply without the group's allow-reply check,
    // and hides the read-member entry of the vote title.
    private boolean fromDiscover;
    private String transmitMsgType;
    private View discoverHeader;
    protected MessageDetailViewHolder viewHolder;
    private ImageView discoverAvatar;
    private HashMap<String, ArrayList<View>> viewCache;
    private TextView discoverName;
    private TextView discoverDesc;
    private TextView subscribeButton;
    // Image urls whose load failed with a file-not-found IO error or a decoding error.
    // onLoadingFailed fills it and the image layouts receive it; it is recreated in
    // initMessageView and cleared in onDestroyView.
    private ArrayList<String> failedImages;
    private View optionViews;
    // Width from EmojiParser.AvatarSizeHelper, used for content images, praise avatars and when
    // resizing image spans in onLoadingComplete.
    private int imageWidth;
    private ImageView likeIcon;
    private String appTitle;
    private View likeView;
    private PopupView popupView;
    private View shareView;
    private MgAlertDialog alertDialog;
    private View replyView;
    // The message on screen. Each query replaces it (loadMessage, reloadMessage,
    // resetHeaderState), and most handlers return early when it is null.
    private MessageItem message;
    private TabLayout tabLayout;
    private MessageManager messageManager;
    // The reply list of the current order's ReplyTab. handleResponse points this field at the
    // tab's own list, so adding to one adds to the other.
    protected ArrayList<Reply> replies;
    private ShareManager shareManager;
    protected View titleBar;
    private String positionReplyId;
    // Progress driver for audio views that are not AudioBubbleView; created on the first such play
    // in startPlay or on the first seek in onSeekTo.
    private AudioProgressHelper audioController;
    private ArrayList<View> resourceViews;
    protected Uri relationUri;
    // Pixel sizes of 10 dp (smallOffset) and 14 dp (largeOffset) set in onViewCreated;
    // scrollToView adds the large one for list rows and the small one otherwise.
    private int smallOffset;
    protected Uri extensionUri;
    private int largeOffset;
    protected Uri replyUri;
    private ViewStub imagesStub;
    protected InputPanelController footerPanel;
    private MultiFullWidthImageLayout imagesLayout;
    private DetectKeyboardRelativeLayout keyboardLayout;
    private FaceEditText editText;
    // Urls onLoadImage must not fetch again: images already loaded without a target view, and
    // images whose failure was permanent (file not found or decoding error).
    private ArrayList<String> loadedImages;
    private ContentChangeObserver messageObserver;
    private ArrayList<MediaPanel.PanelItem> mediaItems;
    private ContentChangeObserver memberObserver;
    // Single player shared by every voice attachment. It is created on the first play or seek and
    // destroyed in onDestroyView.
    private AudioBubbleView.AudioPlayController audioPlayer;
    private ContentChangeObserver groupObserver;
    // What is playing now, held in three forms: uuid, local path (playingPath) and remote url
    // (playingUrl). playAudio compares a tapped attachment against all three to toggle playback
    // off, bindAudioState uses them to restore the playing look on rebound views, and stopAudio
    // resets them to null.
    private String playingUuid;
    private ContentChangeObserver categoryObserver;
    private String playingPath;
    private ActionMenuDialog copyMenu;
    private String playingUrl;
    private ActionMenuDialog replyMenu;
    // View that shows the current playback; a bubble view is reset when playback moves elsewhere
    // or stops.
    private View playingView;
    private ActionMenuDialog moreMenu;

    /** The menu of a card's key actions; its picks go to onKeyActionMenuClick. */
    private ActionMenuDialog operationMenu;
    // True when the current audio is streamed from its url, so a rebound bubble shows loading
    // instead of playing.
    private boolean playingRemote;
    // Text the copy menu was opened for; the copy action strips @-tags from it before copying.
    private String copyText;
    private MessageItem signMessage;
    // Id that replies are sent to. It is set to msgId once onActivityCreated has loaded the
    // message, and again by resetHeaderState; only while it is empty do sendReply and sendMedia
    // use replyTargetId.
    private String rootMsgId;
    // False for course users (set in onCreate); loadReplies and onLoadMore then do nothing, so no
    // replies are ever requested.
    private boolean canLoadReplies;
    private String replyToUserId;
    // Columns read by queryMessage by position, so the name at index n here must stay the column
    // read with getX(n) there. There are 36 columns, indices 0 to 35, and adding one means adding
    // its read at the next index.
    private final String[] projection = {"msgId", "fuId", "fun", "fua", "content", "cTime", "ls", "type", "title", "et", "ex",
            "tName", "readed", "rc", "lc", "gName", "gNo", "cId", "cName", "revC", "nScore", "bh", "fcId", "smId",
            "isc", "mType", "mJson", "status", "isP", "iss", "hC", "re", "tag", "groupId", "groupLogo", "is_example"};
    // Paging state per reply order, keyed 0 (newest) and 1 (by praise) as tagged on the tabs in
    // onViewCreated. getTab creates entries on first use and resetListState empties the map.
    private HashMap<Integer, ReplyTab> tabs = new HashMap<>(2);
    // Reply order on screen: 0 newest, 1 by praise. handleResponse sets it to -1 for a moment so
    // that switchOrder(0) is not skipped as a no-op.
    protected int order = 0;
    // Index of the '@' whose typing opened the member picker, or -1 when the picker was not opened
    // by typing. onAtMembersSelected deletes the character at this index after inserting the
    // chosen names.
    private int atPosition = -1;
    // Puts row scrollPosition at height - editHeight - scrollOffset pixels from the list's top,
    // which lands the bottom of the touched view just above the input box plus the margin.
    // Example: list 1800 px, input 130 px, scrollOffset 162 px gives a top of 1508 px.
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int height = ViewOfficalAccountMessageFragment.this.listView.getHeight();
            int editHeight = ViewOfficalAccountMessageFragment.this.editText.getHeight();
            ViewOfficalAccountMessageFragment.this.listView.getRefreshableView().setSelectionFromTop(
                    ViewOfficalAccountMessageFragment.this.scrollPosition,
                    height - editHeight - ViewOfficalAccountMessageFragment.this.scrollOffset);
        }
    };
    // Read only by onPanelSwitch, which returns false without passing the switch on while it is
    // false; onAtTyped clears it.
    private boolean atEnabled = false;
    // Whether the user may reply here; default true, recomputed by loadMessage and by handler code
    // 4102. onItemClick ignores taps on reply rows while it is false.
    private boolean canReply = true;

    // Builds the relation, extension and reply uris from the group number, each only when still
    // null, so values set by a subclass survive. initMessageView and reloadMessage read them,
    // which is why onActivityCreated calls this before initMessageView and before
    // registerObservers can trigger a reload.
    private void initUris() {
        if (relationUri == null) {
            relationUri = MessageManager.getRelationUri(groupNumber);
        }
        if (extensionUri == null) {
            extensionUri = MessageManager.getExtensionUri(groupNumber);
        }
        if (replyUri == null) {
            replyUri = MessageManager.getReplyUri(groupNumber);
        }
    }

    // Opens the list of messages of the same business kind, chosen by message type. Each special
    // branch returns on its own, and those that need an id return without opening anything when
    // the id is missing, instead of falling through to the generic list at the end.
    private void openBusinessList() {
        String msgType = message.getMsgType();
        // Some sub-type codes are mapped onto another code before dispatch; for example "130201"
        // is handled and searched as "1302". The generic fallback below still passes the unmapped
        // message.getMsgType().
        if ("130201".equals(msgType)) {
            msgType = "1302";
        } else if ("123703".equals(msgType)) {
            msgType = "1237";
        } else if ("1235".equals(msgType)) {
            msgType = "123501";
        }
        // Type "1072" takes the category id from the parsed extension's category and passes the
        // raw extension string along with it.
        if ("1072".equals(msgType)) {
            MessageExtension extension = message.getExtensionData();
            if (extension == null) {
                return;
            }
            CategoryResp.Category category = extension.getCategory();
            if (category == null || category.getId() == null) {
                return;
            }
            String categoryId = String.valueOf(category.getId());
            SearchMessageFragment.SearchParams params = new SearchMessageFragment.SearchParams(groupId, groupNumber,
                    groupType, groupName, message.getTitle(), categoryId);
            params.setSearchType(5);
            params.setMsgType(msgType);
            params.setExtension(message.getExtension());
            startActivity(SearchMessage.createIntent(getActivity(), params));
        } else {
            // These types, and every type Utility.isCourseType accepts, search by the message's
            // business category id.
            if ("1033".equals(msgType) || "1002".equals(msgType) || "1079".equals(msgType) || "1094".equals(msgType)
                    || "1102".equals(msgType) || "1111".equals(msgType) || "1117".equals(msgType)
                    || Utility.isCourseType(msgType)) {
                String categoryId = message.getBusinessCategoryId();
                if (StringUtils.isEmpty(categoryId)) {
                    return;
                }
                SearchMessageFragment.SearchParams params = new SearchMessageFragment.SearchParams(groupId,
                        groupNumber, groupType, groupName, message.getTitle(), categoryId);
                params.setSearchType(5);
                params.setMsgType(msgType);
                startActivity(SearchMessage.createIntent(getActivity(), params));
                return;
            }
            // These types keep their category id in the message link.
            if ("1001".equals(msgType) || "1039".equals(msgType) || "1235".equals(msgType)) {
                String categoryId = message.getLink();
                if (StringUtils.isEmpty(categoryId)) {
                    return;
                }
                SearchMessageFragment.SearchParams params = new SearchMessageFragment.SearchParams(groupId,
                        groupNumber, groupType, groupName, message.getTitle(), categoryId);
                params.setSearchType(5);
                params.setMsgType(msgType);
                startActivity(SearchMessage.createIntent(getActivity(), params));
                return;
            }
            // Type "1106" opens the business message list, with the message content passed as its
            // last argument.
            if ("1106".equals(msgType)) {
                startActivity(NormalActivity.openBusinessMessages(getActivity(), groupId, groupNumber, groupName,
                        groupType, msgType, message.getContent()));
                return;
            }
        }
        // Every type not handled above lists the group's messages of the same type with search
        // type 2.
        SearchMessageFragment.SearchParams params = new SearchMessageFragment.SearchParams(groupId, groupNumber,
                groupType, groupName);
        params.setSearchType(2);
        params.setMsgType(message.getMsgType());
        startActivity(SearchMessage.createIntent(getActivity(), params));
    }

    // Builds and shows the "more" menu of the message. The dialog object is reused across opens,
    // so its items are cleared and added again each time, because who may edit or delete depends
    // on the message and the user. It returns at once while the menu is already showing.
    private synchronized void showMoreDialog() {
        if (moreMenu != null && moreMenu.isShowing()) {
            return;
        }
        if (message == null) {
            return;
        }
        if (StringUtils.isEmpty(message.getMsgId())) {
            return;
        }
        int state = message.getState();
        // Messages in state -12 or -13 get no menu at all.
        if (-13 != state && -12 != state) {
            if (moreMenu == null) {
                moreMenu = new ActionMenuDialog(getActivity());
                moreMenu.setOnMenuItemClickListener(this);
            } else {
                moreMenu.clearItems();
            }
            String msgType = message.getMsgType();
            String senderId = message.getUserId();
            String from = message.getFrom();
            boolean isSelf = StringUtils.isEqual(senderId, getCurrentUserId());
            // A "from" value starting with "sys" marks a system sender; such messages never get
            // the delete item here.
            int isSystem = from != null && from.startsWith("sys") ? 1 : 0;
            boolean isCourseUser = UserInfo.isCourseUser();
            if (typeCodes == null) {
                typeCodes = ContentQueries.AppInfo2.queryTypes(getActivity(), getCurrentUserId());
            }
            // Only type "1157" gets items: edit (id 26) for its sender or an admin, and delete (id
            // 3) additionally only for non-system, non-course users. onMenuItemClick handles both
            // ids in its moreMenu branch.
            if ((isSelf || isAdmin) && "1157".equals(msgType)) {
                moreMenu.addItem(26, cn.soldalix.groups.R.string.edit_update);
            }
            if (isSystem == 0 && !isCourseUser && (isSelf || isAdmin) && "1157".equals(msgType)) {
                moreMenu.addItem(3, cn.soldalix.groups.R.string.delete);
            }
            // The menu is shown even when no item was added.
            moreMenu.show();
            return;
        }
    }

    /**
     * 延时弹出键盘
     */
    private void showKeyboardDelayed() {
        // The request is posted on the edit text and runs 50 ms later on the UI thread; callers
        // include result handlers that run while this screen is coming back from a picker.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showKeyboard(ViewOfficalAccountMessageFragment.this.getActivity(),
                        ViewOfficalAccountMessageFragment.this.editText);
            }
        }, 50L);
    }

    // Reads the first row of contentUri matching getSelection with getSelectionArgs and copies it
    // column by column into a new MessageItem; returns null when nothing matches or the cursor is
    // null. The cursor is closed in the finally block on every path, including when a getter
    // throws.
    private MessageItem queryMessage() {
        MessageItem item = null;
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(contentUri, projection, getSelection(),
                    getSelectionArgs(), null);
            if (cursor != null && cursor.moveToFirst()) {
                item = new MessageItem();
                item.setMsgId(cursor.getString(0));
                item.setFromUserId(cursor.getString(1));
                item.setFromUserName(cursor.getString(2));
                item.setFromUserAvatar(cursor.getString(3));
                item.setContent(cursor.getString(4));
                item.setCreateTime(cursor.getLong(5));
                item.setLocalState(cursor.getInt(6));
                item.setType(cursor.getString(7));
                item.setTitleText(cursor.getString(8));
                item.setEndTime(cursor.getString(9));
                item.setExtension(cursor.getString(10));
                item.setTypeName(cursor.getString(11));
                item.setReaded(cursor.getInt(12));
                item.setReplyCount(cursor.getInt(13));
                item.setLikeCount(cursor.getInt(14));
                item.setGroupName(cursor.getString(15));
                item.setGroupNumber(cursor.getString(16));
                item.setCategoryId(cursor.getString(17));
                item.setCategoryName(cursor.getString(18));
                item.setRevisionCount(cursor.getInt(19));
                item.setScore(cursor.getString(20));
                item.setBh(cursor.getString(21));
                item.setFromCategoryId(cursor.getString(22));
                item.setSourceMsgId(cursor.getString(23));
                item.setIsCollect(cursor.getString(24));
                item.setMediaType(cursor.getString(25));
                item.setMediaJson(cursor.getString(26));
                item.setStatus(cursor.getString(27));
                item.setIsPublic(cursor.getString(28));
                item.setIss(cursor.getInt(29));
                item.setHc(cursor.getString(30));
                item.setReplyEnable(cursor.getString(31));
                item.setTag(cursor.getString(32));
                item.setGroupId(cursor.getString(33));
                item.setGroupLogo(cursor.getString(34));
                // The example flag is read as an int and boxed, so a NULL column becomes 0.
                item.setIsExample(Integer.valueOf(cursor.getInt(35)));
                // Its pictures, voices and files, which the header lists (bindResources).
                item.setAttachments(ContentQueries.Attachment.queryByMsgIdSorted(getActivity(),
                        ContentUris2.MediaTable.CONTENT_URI, item.getMsgId(), getCurrentUserId()));
            }
        } finally {
            ContentQueries.closeCursor(cursor);
        }
        return item;
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // A new adapter per call, with this fragment as row callback. It must exist before the
        // first page of replies arrives, because switchOrder uses it without a null check.
        adapter = new ReplyListAdapter(getActivity(), true);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
    }

    // Posts handler code 4100 after 200 ms, provided the handler exists; handleUiMessage consumes
    // 4100 without further work.
    private void updateOperationCountDelayed() {
        if (getHandler() != null) {
            getHandler().sendEmptyMessageDelayed(4100, 200L);
        }
    }

    // Marks the message read off the main thread. The context, group number and user id travel as
    // task parameters, while msgId is read from the field when the task runs. The notification
    // state is refreshed on every run, but the notify-list refresh broadcast goes out only when
    // markRead reports a change, on the app context's LocalBroadcastManager. Cancellation is
    // checked once, before any work starts.
    private void markReadAsync() {
        readTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                if (isCancelled()) {
                    return null;
                }
                Context context = (Context) params[0];
                String number = (String) params[1];
                String userId = (String) params[2];
                boolean changed = MessageManager.markRead(context, number,
                        ViewOfficalAccountMessageFragment.this.msgId, userId);
                NotificationHelper.refresh(userId);
                if (changed) {
                    Intent intent = new Intent("cn.soldalix.school.action.REFRESH_NOTIFY_LIST");
                    intent.putExtra("group_number", ViewOfficalAccountMessageFragment.this.groupNumber);
                    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                }
                return null;
            }
        };
        AsyncRunner.execute(readTask, getAppContext(), groupNumber, getCurrentUserId());
    }

    // Switches the reply order. An order with cached replies is shown at once; one with none
    // fetches page 0. Example: the first switch to the praise tab makes getTab(1) create an empty
    // tab, so loadReplies(0) runs and its response fills tab 1; switching back to 0 rebinds tab
    // 0's cached list without a request.
    private void switchOrder(int newOrder) {
        if (order == newOrder) {
            return;
        }
        order = newOrder;
        ArrayList<Reply> tabReplies = getTab(newOrder).replies;
        if (Utility.isEmpty((Collection) tabReplies)) {
            loadReplies(0);
        } else {
            adapter.setData(tabReplies);
            adapter.notifyDataSetChanged();
        }
    }

    // Shows the header's action view, clickable, only for types isEditableType accepts ("1157");
    // every other type gets it GONE (8). VISIBLE is 0.
    private void updateActionView(String msgType) {
        if (isEditableType(msgType)) {
            viewHolder.actionView.setVisibility(0);
            viewHolder.actionView.setOnClickListener(this);
        } else {
            viewHolder.actionView.setVisibility(8);
        }
    }

    private void locateReply(MessageItem item) {
        String replyId = this.positionReplyId;
        if (!StringUtils.isEmpty(replyId)) {
            ArrayList<MessageItem.ReplyItem> list = item.getReplyItems();
            if (list != null && !list.isEmpty()) {
                Iterator<MessageItem.ReplyItem> iterator = list.iterator();
                while (iterator.hasNext() && !replyId.equals(iterator.next().getReplyId())) {}
            }
        }
    }

    // Prepares page state and reads the message row. On the way it sets contentUri when missing,
    // appEnabled, isAdmin and canReply. When no row matches, onMessageNotFound runs (by default it
    // closes the screen) and null is returned, leaving isAdmin and canReply unchanged.
    @Nullable
    private MessageItem loadMessage() {
        if (contentUri == null) {
            contentUri = MessageManager.buildGroupUri(groupNumber);
        }
        if (StringUtils.isNotEmpty(groupNumber)) {
            appEnabled = ContentQueries.GroupAppRecord.existsApp(getActivity(), groupNumber, "1046", getCurrentUserId());
        }
        MessageItem item = queryMessage();
        if (item == null) {
            onMessageNotFound();
            return null;
        }
        // The admin check comes first because the reply rule below depends on it.
        updateAdminState();
        boolean admin = this.isAdmin;
        // Admins and discover visitors may reply. Everyone else may reply only when the local
        // group row exists and its allowReply is 1; a missing group row means no replies.
        if (!admin && !fromDiscover) {
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, groupNumber, getCurrentUserId());
            canReply = groupInfo != null && 1 == groupInfo.getAllowReply();
        } else {
            canReply = true;
        }
        return item;
    }

    /**
     * 加载回复列表
     */
    protected void loadReplies(int pageNo) {
        // Requests one page of replies for the current order: order 1 sends "1" as the sort
        // argument, order 0 sends null. The response reaches handleResponse in the branch that
        // reads MessageManager.ReplyRequestData (request id 1046), where page 0 or a null page
        // clears the tab's list first and the progress dialog shown here is hidden.
        if (canLoadReplies) {
            showProgress(cn.soldalix.groups.R.string.loading_data);
            getMessageManager().loadReplies(msgId, getCurrentUserId(), Integer.valueOf(pageNo), order == 1 ? "1" : null,
                    new WeakRefResponseListener(this));
        }
    }

    // Returns the tab of an order, creating it on first use with pageNo 1, hasMore 1 and no
    // replies. Later calls return the same object, so its state lasts until resetListState clears
    // the map.
    protected ReplyTab getTab(int tabOrder) {
        ReplyTab tab = tabs.get(tabOrder);
        if (tab == null) {
            tab = new ReplyTab();
            tab.hasMore = 1;
            tab.pageNo = 1;
            tabs.put(tabOrder, tab);
        }
        return tab;
    }

    // Changes the bottom reply button only when ViewUtil.exists accepts it; 0 shows it, 8 removes
    // it from layout.
    public void setReplyViewVisibility(int visibility) {
        if (ViewUtil.exists(replyView)) {
            replyView.setVisibility(visibility);
        }
    }

    // After the loading dialog is gone, deletingReply is cleared so later 1033 responses no longer
    // call hideProgress.
    @Override
    protected void onLoadingDismissed() {
        super.onLoadingDismissed();
        if (deletingReply) {
            deletingReply = false;
        }
    }

    @Override
    protected MessageManager getMessageManager() {
        if (messageManager == null) {
            messageManager = MessageManager.getInstance(getAppContext());
        }
        return messageManager;
    }

    @Override
    protected Uri getMessageUri() {
        return MessageManager.buildGroupUri(groupNumber);
    }

    protected ReplyListAdapter getAdapter() {
        return adapter;
    }

    // Page number of the current order's tab; onLoadMore passes it to loadReplies as the next page
    // to fetch.
    public Integer getPageNo() {
        return getTab(order).pageNo;
    }

    // hasMore flag of the current order's tab; onLoadMore pages further only when it equals
    // Constants.Flag.YES.
    public Integer getHasMore() {
        return getTab(order).hasMore;
    }

    // An empty group number makes the user a non-admin without querying. Otherwise the current
    // user's id is passed as both the member and the viewing user.
    protected void updateAdminState() {
        if (StringUtils.isEmpty(groupNumber)) {
            isAdmin = false;
            return;
        }
        isAdmin = ContentQueries.Member.isManager(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
    }

    // Values for the three placeholders of getSelection, in its order: msgId, gNo, userId. A
    // subclass overriding one must keep the other in step.
    protected String[] getSelectionArgs() {
        return new String[]{msgId, groupNumber, getCurrentUserId()};
    }

    // Hook for a missing message row; the default closes the screen.
    protected void onMessageNotFound() {
        finishSelf();
    }

    // Acts only while the panel is visible (0): reset clears the panel's state before it is hidden
    // (8).
    protected void hideFooterPanel() {
        InputPanelController footerPanel = this.footerPanel;
        if (footerPanel != null && footerPanel.getVisibility() == 0) {
            this.footerPanel.reset();
            this.footerPanel.setVisibility(8);
        }
    }

    // Fills the message header from the item; nothing happens when showHeader is false or there is
    // no group number. Sender, subject and category are bound first, then the body parts, then the
    // actions, counts and state badges, and last the onMessageBound hook and the action view.
    // isManager is recomputed on every bind.
    protected void bindMessage(MessageItem item) {
        if (showHeader() && !StringUtils.isEmpty(groupNumber)) {
            // Subscribe flags per message type, read from the group's app records; used for the
            // subscribe badge below.
            HashMap<String, Integer> stateMap = ContentQueries.GroupAppRecord.queryShowShadeMap(getActivity(), groupNumber,
                    getCurrentUserId());
            FragmentActivity activity = getActivity();
            String msgType = item.getMsgType();
            String userId = getCurrentUserId();
            isManager = ContentQueries.Member.isManager(getActivity(), groupNumber, userId, userId);
            bindSubject(item, msgType);
            bindCategory(item, msgType);
            viewHolder.avatarView.setTag(item);
            viewHolder.timeView.setText(DateUtils.formatCreateTime(getActivity(), item.getCreateTime()));
            viewHolder.voteView.setTag(item);
            viewHolder.actionView.setTag(item);
            viewHolder.favoriteView.setTag(item);
            viewHolder.followView.setTag(item);
            viewHolder.setGroupType(groupType);
            bindTopIcon(item, msgType);
            viewHolder.bindHeader(getActivity(), item);
            // The like icon sits in the fragment's bottom bar, not in the header, and is selected
            // when the view holder reports the current user already liked the message.
            boolean liked = viewHolder.isLiked(item, userId);
            likeIcon.setSelected(liked);
            viewHolder.bindTitle(getActivity(), groupType, item, this);
            viewHolder.bindCard(getActivity(), item, this);
            viewHolder.bindMedias(getActivity(), item);
            viewHolder.bindVideos(getActivity(), item);
            viewHolder.bindVote(item, groupType, this, isAdmin);
            viewHolder.bindTask(item);
            viewHolder.bindApproval(item, userId, isAdmin, this);
            viewHolder.bindScore(item, this);
            bindForward(item, userId, msgType);
            bindHtmlContent(item, activity);
            viewHolder.bindReadCount(item);
            viewHolder.bindRelatedApps(item, (AtUserHelper.TagSpan.OnTagClickListener) this);
            viewHolder.bindQuestions(item, (QuestionView.Callback) this);
            viewHolder.bindFeedback(getActivity(), item, this);
            viewHolder.setShowFeedback(true);
            viewHolder.bindRecommend(item, false, this, null, this, this, -1);
            bindFullWidthImages(item);
            viewHolder.setSourceType(getMessageCategory());
            viewHolder.bindResources(item, this, resourceViews, this, true, this, getCurrentUserId());
            viewHolder.bindLocation(item, getActivity(), this);
            bindSource(item, msgType);
            bindApprovalActions(item, userId, msgType);
            viewHolder.bindOperations(getActivity(), item, this, getCurrentUserId(), isManager, isAdmin, groupOnline, true);
            viewHolder.bindApps(getActivity(), item, getCurrentUserId(), this, appEnabled);
            bindRating(item, msgType);
            viewHolder.bindReceivers(item, (ArrayList) null, (View.OnClickListener) this);
            viewHolder.bindExtra(activity, item);
            viewHolder.bindBusiness(activity, item, this);
            viewHolder.bindTags(item, true);
            int count = item.getLikeCount();
            likeCount.setText(String.valueOf(count));
            viewHolder.praiseLayout.setVisibility(0);
            viewHolder.bindPraises(item, this, this, null, imageWidth, false);
            viewHolder.bindClient(item, (View.OnClickListener) this);
            viewHolder.bindGreeting(item, this);
            viewHolder.bindActions(activity, item, this, "1048".equals(msgType));
            viewHolder.bindVoteState(item);
            viewHolder.bindQuestionState(item);
            viewHolder.bindLive(item);
            viewHolder.bindModify(item);
            // Subscribed only when the map holds the message's type and its value equals
            // Constants.Flag.YES. A null map, a missing key or any other value gives false.
            boolean subscribed = stateMap != null && stateMap.containsKey(item.getMsgType())
                    ? Constants.Flag.YES.equals(stateMap.get(item.getMsgType())) : false;
            viewHolder.bindSubscribe(subscribed, item.getGroupNumber(), item.getMsgType());
            onMessageBound();
            updateActionView(msgType);
        }
    }

    protected void hideOptionViews() {
        View optionViews = this.optionViews;
        if (optionViews != null && optionViews.getVisibility() == 0) {
            this.optionViews.setVisibility(8);
        }
    }

    // Loads and binds the message once the activity exists. The handler comes first so responses
    // and observers can post to it; the adapter is set before loadData because the reply response
    // binds it. loadData and onLoadFinished run even when no local row was found, while everything
    // after the null check needs the message.
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (finished) {
            return;
        }
        initHandler();
        MessageItem item = loadMessage();
        message = item;
        initAdapter();
        loadData();
        onLoadFinished();
        // From here on sendReply and sendMedia target this message.
        rootMsgId = msgId;
        if (item == null) {
            return;
        }
        // The uris must exist before initMessageView fills the item and before observers can call
        // reloadMessage.
        initUris();
        String msgType = message.getMsgType();
        // The discover header shows the publisher; its subscribe button stays enabled, with the
        // subscribe label, only while the group has no local row.
        if (fromDiscover && discoverName != null) {
            ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, groupNumber, getCurrentUserId());
            discoverName.setText(StringUtils.nullToEmpty(item.getPublisherName()));
            discoverDesc.setText(StringUtils.nullToEmpty(item.getPublisherDescription()));
            cn.soldalix.groups.utils.ImageLoader.loadAvatar(getActivity(), item.getPublisherAvatar(), discoverAvatar,
                    UIAction.getImageOptions("23"));
            subscribeButton.setEnabled(groupInfo == null);
            subscribeButton.setText(groupInfo == null ? cn.soldalix.groups.R.string.subscriber_course
                    : cn.soldalix.groups.R.string.already_subscriber_title);
        }
        initMessageView(item, msgType);
        locateReply(item);
        registerObservers();
        // Unread state is reset for these types, except for course users; type "1002" qualifies
        // only when it has no url type.
        if (!UserInfo.isCourseUser() && ("1006".equals(msgType)
                || "1002".equals(msgType) && StringUtils.isEmpty(item.getUrlType())
                || "0".equals(msgType) || StringUtils.isEmpty(msgType) || "1068".equals(msgType)
                || MessageManager.isCardType(msgType))) {
            item.resetUnread();
        }
        // The reply button shows only when replies are allowed for the user, the message does not
        // have replyEnable "0", and the group is not online.
        if (canReply && !"0".equals(item.getReplyEnable()) && !groupOnline) {
            setReplyViewVisibility(0);
        } else {
            setReplyViewVisibility(8);
        }
        markReadAsync();
        // When the type's app info has a share state other than YES, the share button is hidden;
        // without app info the button is left as it is.
        ContentQueries.AppInfo2 info = ContentQueries.AppInfo2.queryOneByType(getActivity(), getCurrentUserId(),
                item.getMsgType());
        if (info == null) {
            return;
        }
        Integer shareState = info.getShareState();
        if (!Constants.Flag.YES.equals(shareState) && ViewUtil.exists(shareView)) {
            shareView.setVisibility(8);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (!isAdded()) {
            return;
        }
        // On a cancelled or failed result, only the @-member picker brings the keyboard back,
        // since the user was typing when it opened; everything is then passed to the base class.
        if (resultCode != -1) {
            if (requestCode == 4099) {
                showKeyboardDelayed();
            }
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        if (requestCode != 4097) {
            if (requestCode != 4099) {
                if (requestCode != 4102) {
                    if (requestCode != 32769) {
                        super.onActivityResult(requestCode, resultCode, intent);
                    } else {
                        if (intent == null) {
                            return;
                        }
                        // Missing coordinates default to 0.0.
                        double longitude = intent.getDoubleExtra("longitude", 0.0);
                        double latitude = intent.getDoubleExtra("latitude", 0.0);
                        String address = intent.getStringExtra("address");
                        Position position = new Position();
                        position.setLongitude(String.valueOf(longitude));
                        position.setLatitude(String.valueOf(latitude));
                        position.setAddress(address);
                        MessageItem signMessage = this.signMessage;
                        if (signMessage == null) {
                            hideProgress();
                            return;
                        }
                        MessageItem.SignRecord record = signMessage.getSignRecord();
                        if (record == null) {
                            return;
                        }
                        if (StringUtils.isEmpty(record.getLatitude()) || StringUtils.isEmpty(record.getLongitude())) {
                            return;
                        }
                        // The distance between the recorded sign-in point and the picked point
                        // must not exceed UserManager.getSignDistance. Example: a distance of 350
                        // against a limit of 200 shows the failure toast and sends nothing; 150
                        // proceeds.
                        if (LocationUtil.getDistance(Double.parseDouble(record.getLatitude()),
                                Double.parseDouble(record.getLongitude()), latitude, longitude)
                                > UserManager.getSignDistance(getActivity(), getCurrentUserId())) {
                            showToastRes(cn.soldalix.groups.R.string.sign_out_fail_toast);
                            return;
                        }
                        showLoadingRes(cn.soldalix.groups.R.string.sign_out_loading, false);
                        // Sends a "1033" message carrying the picked position; the message id must
                        // parse as a long.
                        Message msg = new Message();
                        msg.setType("1033");
                        msg.setId(Long.valueOf(Long.parseLong(this.signMessage.getMsgId())));
                        msg.setGroupNumber(groupNumber);
                        msg.setPosition(position);
                        MessageManager.getInstance(getActivity().getApplicationContext())
                                .sendMessage(msg, getCurrentUserId(), getMessageCategory(), new WeakRefResponseListener(this),
                                        MessageManager.buildGroupUri(groupNumber));
                    }
                } else {
                    onImagesSelected(intent);
                }
            } else {
                onAtMembersSelected(intent);
            }
        } else {
            // The transmit picker returns its choice as JSON in "text". A missing or unparsable
            // value does nothing; otherwise the message stored by onTransmit is forwarded to it.
            String text = intent.getStringExtra("text");
            if (StringUtils.isEmpty(text)) {
                return;
            }
            GroupRelationInfo info = GroupRelationInfo.fromJson(text);
            if (info == null) {
                return;
            }
            initHandler();
            showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
            getMessageManager().transmitMessage(groupNumber, transmitMsgId, getCurrentUserId(), info, transmitMsgType,
                    getMessageCategory(), new WeakRefResponseListener(this), null);
        }
    }

    // Dispatches every click by view id. Many branches share three guards: a true checkLogin()
    // stops the action, the course edition requires a local row for the group, and an online group
    // refuses with a no-permission toast.
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == cn.soldalix.groups.R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == cn.soldalix.groups.R.id.title_right_img_btn) {
            // Brand and agent editions show the item menu with the type codes; other editions show
            // the "more" menu.
            if (AppConfig.isBrandEdition() || AppConfig.isAgentEdition()) {
                if (typeCodes == null) {
                    typeCodes = ContentQueries.AppInfo2.queryTypes(getActivity(), getCurrentUserId());
                }
                showItemMenu(message, typeCodes);
                return;
            }
            showMoreDialog();
        } else if (id == cn.soldalix.groups.R.id.more) {
            if (checkLogin()) {
                return;
            }
            showMoreDialog();
        } else if (id == cn.soldalix.groups.R.id.like || id == cn.soldalix.groups.R.id.like_view) {
            if (checkLogin()) {
                return;
            }
            if (groupNumber != null && AppConfig.isCourseEdition()
                    && ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.Groups.CONTENT_URI,
                    groupNumber, getCurrentUserId()) == null) {
                showToastRes(cn.soldalix.groups.R.string.please_join_course);
                return;
            }
            if (groupOnline) {
                showToastRes(cn.soldalix.groups.R.string.no_permission);
                return;
            }
            if (groupNumber != null) {
                // A tap on the like area is routed to the like icon, so the icon's selected state
                // follows the result; a tap on the icon itself passes the icon.
                onLikeClick(id != cn.soldalix.groups.R.id.like ? likeIcon : view);
            }
        } else if (id == cn.soldalix.groups.R.id.share_view) {
            share();
        } else if (id == cn.soldalix.groups.R.id.reply_view) {
            if (checkLogin()) {
                return;
            }
            if (groupNumber != null && AppConfig.isCourseEdition()
                    && ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.Groups.CONTENT_URI,
                    groupNumber, getCurrentUserId()) == null) {
                showToastRes(cn.soldalix.groups.R.string.please_join_course);
                return;
            }
            if (groupOnline) {
                showToastRes(cn.soldalix.groups.R.string.no_permission);
                return;
            }
            InputPanelController footerPanel = this.footerPanel;
            if (footerPanel != null) {
                footerPanel.showSoftInput();
            }
        } else if (id == cn.soldalix.groups.R.id.avatar) {
            onAvatarClick(view);
        } else if (id == cn.soldalix.groups.R.id.name) {
            onNameClick(view);
        } else if (id == cn.soldalix.groups.R.id.reply) {
            if (checkLogin()) {
                return;
            }
            if (groupNumber != null) {
                onReplyClick(view);
            }
        } else if (id == cn.soldalix.groups.R.id.btn_ok) {
            if (groupNumber != null) {
                if (groupOnline) {
                    showToastRes(cn.soldalix.groups.R.string.no_permission);
                    return;
                }
                sendReply();
            }
        } else if (id == cn.soldalix.groups.R.id.card_link_item) {
            // Link cards in states -12, -13 or -14 do nothing. Type "1018" opens the example
            // screen without its menu; other types open the link, or the share url when there is
            // no link, with true passed to openUrl only for type "1003".
            MessageItem tag = (MessageItem) view.getTag();
            if (tag != null) {
                int state = tag.getState();
                if (-12 == state || -13 == state || -14 == state) {
                    return;
                }
                String msgType = tag.getMsgType();
                if ("1018".equals(msgType)) {
                    Intent intent = Example.createIntent(getActivity(), tag.getMsgId(), groupNumber,
                            getString(cn.soldalix.groups.R.string.example_detail_title));
                    Example.setHideMenu(intent);
                    startActivity(intent);
                    return;
                }
                String link = tag.getLink();
                if (StringUtils.isEmpty(link)) {
                    link = tag.getShareUrl();
                }
                if (StringUtils.isEmpty(link)) {
                    return;
                }
                if ("1003".equals(msgType)) {
                    UIAction.openUrl(this, getActivity(), link, null, true);
                } else {
                    UIAction.openUrl(this, getActivity(), link, null, false);
                }
            }
        } else if (id == cn.soldalix.groups.R.id.subscribe_group) {
            if (checkLogin()) {
                return;
            }
            // Subscribes the current user to this message's group with a single SubscribeInfo of
            // type "2"; the response, request id 2053, updates the subscribe button.
            ArrayList<SubscribeInfo> list = new ArrayList<>(1);
            SubscribeInfo info = new SubscribeInfo();
            info.setGroupNumber(message.getGroupNumber());
            info.setUserName(UserInfo.getInstance().getName());
            info.setUserId(getCurrentUserId());
            info.setType("2");
            list.add(info);
            initHandler();
            new SubscribeManager(getActivity().getApplicationContext())
                    .subscribe(list, getCurrentUserId(), new WeakRefResponseListener(this));
            showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
        } else if (id == cn.soldalix.groups.R.id.business_name) {
            openBusinessList();
        } else if (id == cn.soldalix.groups.R.id.action_item || id == cn.soldalix.groups.R.id.key_action_one
                || id == cn.soldalix.groups.R.id.key_action_two || id == cn.soldalix.groups.R.id.key_action_three) {
            showMessageOptions(view, false);
        } else if (id == cn.soldalix.groups.R.id.vote_title) {
            // Group types "8", "9" and "10" and discover visitors get no read report from the vote
            // title.
            if ("9".equals(groupType) || "10".equals(groupType) || "8".equals(groupType) || fromDiscover) {
                return;
            }
            MessageItem tag = (MessageItem) view.getTag();
            if (tag == null) {
                return;
            }
            String tagMsgId = tag.getMsgId();
            String msgType = tag.getMsgType();
            String urlType = tag.getUrlType();
            if ("1047".equals(msgType)) {
                return;
            }
            // "1047" does nothing, "1016" opens the notice read report, "1013" opens the
            // questionnaire result page, and every other type opens the read-member list, with the
            // extension's read url for url-type messages and the vote flag for "1185" messages
            // that have a share url.
            if ("1016".equals(msgType)) {
                showNoticeReadReport(tag);
            } else if (!"1013".equals(msgType)) {
                Intent intent = ReadMember.createIntent(getActivity(), tagMsgId, groupNumber, tag.getMsgType());
                if ("url".equals(urlType)) {
                    MessageExtension extension = tag.getExtensionData();
                    if (extension != null && !StringUtils.isEmpty(extension.getReadUrl())) {
                        ReadMember.setReadUrl(intent, extension.getReadUrl());
                    }
                }
                if (!StringUtils.isEmpty(tag.getShareUrl()) && "1185".equals(msgType)) {
                    ReadMember.setIsVote(intent, true);
                }
                startActivity(intent);
            } else {
                Intent intent = ViewWebPage.createIntent(getActivity(), null,
                        UrlHelper.buildUrl("/rest/questionnaire/query/result/%1$s", new Object[]{tagMsgId}));
                ViewWebPage.disableMenu(intent);
                startActivity(intent);
            }
        } else if (id == cn.soldalix.groups.R.id.rating_count) {
            MessageItem tag = (MessageItem) view.getTag();
            if (tag == null) {
                return;
            }
            showEvaluateDialog(tag);
        } else if (id == cn.soldalix.groups.R.id.ok) {
            MessageItem tag = (MessageItem) view.getTag();
            if (tag == null) {
                return;
            }
            // The evaluate dialog's OK. An untouched bar gives rating 0, which is refused with a
            // toast; otherwise the dialog closes and the integer rating is submitted.
            RatingBar bar = ratingBar;
            if (bar != null) {
                int rating = (int) bar.getRating();
                if (rating == 0) {
                    showToastRes(cn.soldalix.groups.R.string.evaluate_score_empty_toast);
                    return;
                }
                Dialog dialog = evaluateDialog;
                if (dialog != null && dialog.isShowing()) {
                    evaluateDialog.dismiss();
                }
                showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
                String msgType = tag.getMsgType();
                // Types "1060", "1067" and "120801" post the score to the homework path; every
                // other type posts to the subject score path.
                String path = !"1060".equals(msgType) && !"1067".equals(msgType) && !"120801".equals(msgType)
                        ? "/rest/subjectmerge/score.json" : "/business/homework/score.json";
                getMessageManager().scoreMessage(tag.getMsgId(), groupNumber, rating, null, getCurrentUserId(), path,
                        new WeakRefResponseListener(this));
            }
        } else if (id == cn.soldalix.groups.R.id.cancel) {
            Dialog dialog = evaluateDialog;
            if (dialog != null && dialog.isShowing()) {
                evaluateDialog.dismiss();
            }
        } else if (id == cn.soldalix.groups.R.id.category_name) {
            MessageItem tag = (MessageItem) view.getTag();
            String msgType = tag.getMsgType();
            // For the listed types the category id comes from the extension when it has one,
            // overriding the item's own category id; all other types open the category through
            // MessageActionHelper.
            if (!"106501".equals(msgType) && !"1081".equals(msgType) && !"1084".equals(msgType)
                    && !"1083".equals(msgType) && !"1098".equals(msgType) && !"108501".equals(msgType)
                    && !"1095".equals(msgType) && !"1119".equals(msgType) && !"1126".equals(msgType)) {
                MessageActionHelper.openCategory(this, getActivity(), tag, groupId, groupNumber, groupName, groupType);
            } else {
                String categoryId = tag.getCategoryId();
                String extension = tag.getExtension();
                if (!StringUtils.isEmpty(extension)) {
                    CategoryExtension categoryExtension = CategoryExtension.fromJson(extension);
                    if (categoryExtension != null && categoryExtension.getCategoryId() != null) {
                        categoryId = String.valueOf(categoryExtension.getCategoryId());
                    }
                }
                // An empty category id or "0" opens nothing.
                if (StringUtils.isEmpty(categoryId) || "0".equals(categoryId)) {
                    return;
                }
                ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupById(getActivity(),
                        ContentUris2.Groups.CONTENT_URI, categoryId, getCurrentUserId());
                // A category with a local group row opens its message list at once; otherwise the
                // category is requested by id while a loading dialog shows.
                if (groupInfo != null) {
                    startActivity(NormalActivity.openCategoryMessages(getActivity(), categoryId,
                            groupInfo.getGroupId(), groupInfo.getName(), groupNumber));
                } else {
                    showLoadingRes(cn.soldalix.groups.R.string.loading_data, false);
                    initHandler();
                    new CategoryManager(getActivity().getApplication())
                            .loadCategory(categoryId, getCurrentUserId(), 0L, new WeakRefResponseListener(this));
                }
            }
        } else if (id == cn.soldalix.groups.R.id.live_icon || id == cn.soldalix.groups.R.id.live_small_icon) {
            MessageItem tag = (MessageItem) view.getTag();
            if (tag == null) {
                return;
            }
            int state = tag.getState();
            if (-14 == state || -12 == state || -13 == state) {
                return;
            }
            startActivity(ChannelMain.createIntent(getActivity(), tag.getMsgId(), groupId, groupNumber));
        } else if (id == cn.soldalix.groups.R.id.icon) {
            // Reply avatars carry their Reply as tag and open that user's page within this group.
            Reply tag = (Reply) view.getTag();
            if (tag == null) {
                return;
            }
            startActivity(NormalActivity.openReplyUser(getActivity(), groupNumber, groupId,
                    String.valueOf(tag.getUserId()), tag.getAvatar(), tag.getUserName()));
        } else if (id == cn.soldalix.groups.R.id.client) {
            MessageItem tag = (MessageItem) view.getTag();
            MessageActionHelper.openClient(this, getActivity(), tag, groupNumber);
        } else if (id == cn.soldalix.groups.R.id.give_greeting_card_as_present) {
            MessageItem tag = (MessageItem) view.getTag();
            MessageActionHelper.sendGreetingCard(this, getActivity(), tag, groupNumber);
        } else if (id == cn.soldalix.groups.R.id.show_like) {
            if (checkLogin()) {
                return;
            }
            Reply tag = (Reply) view.getTag();
            if (tag == null) {
                return;
            }
            // Likes a reply, not the message: isMessage false makes toggleLike use request id
            // 1089, whose response updatePraise applies to the reply list.
            toggleLike(String.valueOf(tag.getId()), view, false);
        } else if (id == cn.soldalix.groups.R.id.modify_title) {
            showEditTitleDialog((MessageItem) view.getTag());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            groupId = arguments.getString("group_id");
            groupNumber = arguments.getString("group_number");
            mGroupNumber = groupNumber;
            groupType = arguments.getString("group_type");
            groupName = arguments.getString("group_name");
            msgId = arguments.getString("msg_id");
            contentUri = (Uri) arguments.getParcelable("content_uri");
            positionReplyId = arguments.getString("position_to_reply_id");
            groupOnline = arguments.getBoolean("group_online", false);
            fromDiscover = arguments.getBoolean("is_from_discover", false);
            arguments.getString("file_id");
        }
        // With neither a group number nor a message id the screen closes at once, and finished
        // makes the later lifecycle methods return early.
        if (StringUtils.isEmpty(groupNumber) && StringUtils.isEmpty(msgId)) {
            finished = true;
            getActivity().finish();
        }
        // Course users never load replies.
        canLoadReplies = !UserInfo.isCourseUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap<String, ArrayList<View>> map = viewCache;
        if (map != null) {
            Collection<ArrayList<View>> collection = map.values();
            if (collection != null && !collection.isEmpty()) {
                for (ArrayList<View> list : collection) {
                    if (list != null) {
                        list.clear();
                    }
                }
            }
            viewCache.clear();
        }
        ArrayList<View> resourceViews = this.resourceViews;
        if (resourceViews != null) {
            resourceViews.clear();
        }
        ArrayList<String> failedImages = this.failedImages;
        if (failedImages != null) {
            failedImages.clear();
        }
        PopupView popupView = this.popupView;
        if (popupView != null) {
            popupView.release();
        }
        MgAlertDialog alertDialog = this.alertDialog;
        if (alertDialog != null && alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        ShareManager shareManager = this.shareManager;
        if (shareManager != null) {
            shareManager.release(getActivity());
            this.shareManager = null;
        }
        unregisterObservers();
        ActionMenuDialog copyMenu = this.copyMenu;
        if (copyMenu != null) {
            copyMenu.release();
            this.copyMenu = null;
        }
        HashMap<String, String> drafts = this.drafts;
        if (drafts != null) {
            drafts.clear();
        }
        ActionMenuDialog replyMenu = this.replyMenu;
        if (replyMenu != null) {
            replyMenu.release();
            this.replyMenu = null;
        }
        ActionMenuDialog moreMenu = this.moreMenu;
        if (moreMenu != null) {
            moreMenu.release();
            this.moreMenu = null;
        }
        Dialog dialog = evaluateDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                evaluateDialog.dismiss();
            }
            evaluateDialog = null;
        }
        ArrayList<MediaPanel.PanelItem> mediaItems = this.mediaItems;
        if (mediaItems != null) {
            mediaItems.clear();
            this.mediaItems = null;
        }
        AudioBubbleView.AudioPlayController audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.destroy();
        }
        // The web view is hidden before it is destroyed.
        WebView view = webView;
        if (view != null) {
            view.setVisibility(8);
            webView.destroy();
        }
        Utility.cancelTask(readTask);
    }

    @Override
    public void onDetachedFromWindow() {
        stopAudio();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!canReply) {
            return;
        }
        Reply reply = (Reply) parent.getItemAtPosition(position);
        if (reply == null) {
            return;
        }
        Long userId = reply.getUserId();
        if (userId == null) {
            return;
        }
        if (String.valueOf(userId).equals(getCurrentUserId())) {
            onItemLongClick(parent, view, position, id);
        } else {
            String userName = reply.getUserName();
            if (StringUtils.isEmpty(userName)) {
                return;
            }
            // The target key "msgId:userId" gives each replied-to person their own draft in
            // showReplyPanel. Because rootMsgId is set, sendReply still posts to this message,
            // with replyToUserId attached.
            replyToUserId = String.valueOf(userId);
            replyToName = userName;
            showReplyPanel(String.format("%s:%s", msgId, userId));
            EditText editText = this.editText;
            if (editText != null) {
                editText.setHint(getString(cn.soldalix.groups.R.string.reply_footer_panel_hint_reply_to, userName));
            }
            // The row is both the view and the parent here, so scrollToView uses the row height
            // plus the larger margin.
            scrollToView(view, view, position, true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Reply reply = (Reply) parent.getItemAtPosition(position);
        if (reply == null) {
            return false;
        }
        Long replyId = reply.getId();
        if (replyId == null) {
            return false;
        }
        ActionMenuDialog replyMenu = this.replyMenu;
        if (replyMenu != null && replyMenu.isShowing()) {
            return false;
        }
        MGSwipeRefreshListView listView = this.listView;
        if (listView != null) {
            ViewUtil.hideKeyboard(listView);
        }
        selectedReplyId = String.valueOf(replyId);
        selectedMsgId = msgId;
        ActionMenuDialog menu = this.replyMenu;
        if (menu == null) {
            this.replyMenu = new ActionMenuDialog(getActivity());
            this.replyMenu.setOnMenuItemClickListener(this);
        } else {
            menu.clearItems();
        }
        this.replyMenu.addItem(1, cn.soldalix.groups.R.string.copy);
        selectedReplyContent = reply.getContent();
        Long userId = reply.getUserId();
        if (isAdmin || userId != null && String.valueOf(userId).equals(getCurrentUserId())) {
            this.replyMenu.addItem(2, cn.soldalix.groups.R.string.delete);
        }
        this.replyMenu.show();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputPanelController footerPanel = this.footerPanel;
        if (footerPanel != null) {
            footerPanel.onPause();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        hideFooterPanel();
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != 0) {
            InputPanelController footerPanel = this.footerPanel;
            if (footerPanel != null) {
                footerPanel.hideSoftInput();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAudio();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switchOrder((Integer) tab.getTag());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (finished) {
            return;
        }
        if (fromDiscover) {
            UIAction.setTitle(this, cn.soldalix.groups.R.string.detail);
        } else {
            String name = groupName;
            if (name != null) {
                UIAction.setTitleText(this, name);
            } else {
                UIAction.setTitle(this, cn.soldalix.groups.R.string.detail);
            }
        }
        UIAction.setLeftButton(view, cn.soldalix.groups.R.drawable.ic_back, this);
        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(cn.soldalix.groups.R.id.window);
        keyboardLayout.setCallback(this);
        listView = (MGSwipeRefreshListView) view.findViewById(cn.soldalix.groups.R.id.list);
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        // Pull-to-refresh is turned off; paging happens only through load-more, which
        // handleResponse enables.
        listView.setCanRefresh(false);
        listView.setEmptyHeaderLayout(true);
        optionViews = view.findViewById(cn.soldalix.groups.R.id.option_views);
        likeIcon = (ImageView) view.findViewById(cn.soldalix.groups.R.id.like_icon);
        titleBar = view.findViewById(cn.soldalix.groups.R.id.title_bar);
        initTitleBar();
        if (ViewUtil.exists(optionViews)) {
            shareView = view.findViewById(cn.soldalix.groups.R.id.share_view);
            likeView = view.findViewById(cn.soldalix.groups.R.id.like_view);
            replyView = view.findViewById(cn.soldalix.groups.R.id.reply_view);
            shareView.setOnClickListener(this);
            likeView.setOnClickListener(this);
            replyView.setOnClickListener(this);
        }
        if (fromDiscover) {
            discoverHeader = LayoutInflater.from(getActivity())
                    .inflate(cn.soldalix.groups.R.layout.discover_header_view, listView.getRefreshableView(), false);
            discoverAvatar = (ImageView) discoverHeader.findViewById(cn.soldalix.groups.R.id.avatar);
            discoverName = (TextView) discoverHeader.findViewById(cn.soldalix.groups.R.id.name);
            discoverDesc = (TextView) discoverHeader.findViewById(cn.soldalix.groups.R.id.des);
            subscribeButton = (TextView) discoverHeader.findViewById(cn.soldalix.groups.R.id.subscribe_group);
            subscribeButton.setOnClickListener(this);
            listView.getRefreshableView().addHeaderView(discoverHeader, null, false);
        }
        if (showHeader()) {
            View headerView = LayoutInflater.from(getActivity())
                    .inflate(cn.soldalix.groups.R.layout.view_offical_account_message_header,
                            listView.getRefreshableView(), false);
            listView.getRefreshableView().addHeaderView(headerView, null, false);
            gestureDetector = new GestureDetectorCompat(getActivity(), this);
            viewHolder = new MessageDetailViewHolder(headerView);
            ImageView iconView = viewHolder.iconView;
            if (iconView != null) {
                iconView.setOnClickListener(this);
            }
            viewHolder.avatarView.setOnClickListener(this);
            viewHolder.voteView.setOnClickListener(this);
            viewHolder.actionView.setVisibility(8);
            viewHolder.favoriteView.setOnClickListener(this);
            viewHolder.followView.setOnClickListener(this);
            // The content text view is tagged with this fragment as tag-click listener, so tag
            // spans in the text call onTagClick.
            viewHolder.getContentLayout(true, this, this, this, true, 10000, getActivity(), getCurrentUserId()).getTextView()
                    .setTag(cn.soldalix.groups.R.id.tag_on_tag_click_listener, this);
            voteTitle = (TextView) headerView.findViewById(cn.soldalix.groups.R.id.vote_title);
            voteTitle.setVisibility(0);
            headerView.findViewById(cn.soldalix.groups.R.id.vote_icon).setVisibility(0);
            likeCount = (TextView) headerView.findViewById(cn.soldalix.groups.R.id.msg_like_count);
            likeCount.setVisibility(0);
            imagesStub = (ViewStub) headerView.findViewById(cn.soldalix.groups.R.id.multi_images_stub);
            htmlStub = (ViewStub) headerView.findViewById(cn.soldalix.groups.R.id.html_text_stub);
            ratingLayout = headerView.findViewById(cn.soldalix.groups.R.id.ratting_layout);
            View spaceView = LayoutInflater.from(getActivity())
                    .inflate(cn.soldalix.groups.R.layout.pref_item_space, listView.getRefreshableView(), false);
            listView.getRefreshableView().addHeaderView(spaceView, null, false);
        }
        initExtraHeaders();
        // Two tabs are built, tagged with the order values used by switchOrder and the tabs map: 0
        // for newest and 1 for by praise.
        this.tabLayout = (TabLayout) LayoutInflater.from(getActivity())
                .inflate(cn.soldalix.groups.R.layout.view_offical_account_message_reply_header,
                        listView.getRefreshableView(), false).findViewById(cn.soldalix.groups.R.id.tab_layout);
        TabLayout tabLayout = this.tabLayout;
        tabLayout.addTab(tabLayout.newTab().setText(cn.soldalix.groups.R.string.newest).setTag(Integer.valueOf(0)));
        TabLayout praiseTabLayout = this.tabLayout;
        praiseTabLayout.addTab(praiseTabLayout.newTab().setText(cn.soldalix.groups.R.string.search_message_by_praise)
                .setTag(Integer.valueOf(1)));
        // The indicator margin is applied in a posted task, after the tab layout has been laid
        // out.
        this.tabLayout.post(new Runnable() {
            @Override
            public void run() {
                Utility.setTabIndicatorMargin(ViewOfficalAccountMessageFragment.this.tabLayout, 15);
            }
        });
        this.tabLayout.addOnTabSelectedListener(this);
        // The footer input panel gets emoji and media buttons, the voice recorder callback and the
        // keyboard-detecting root layout; OK sends the reply through onClick.
        footerPanel = (InputPanelController) view.findViewById(cn.soldalix.groups.R.id.footer_panel_stub);
        footerPanel.init();
        footerPanel.setMediaPanelCallback(this);
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);
        footerPanel.enableEmoji();
        footerPanel.enableMedia();
        footerPanel.setRecordCallback(this);
        editText = footerPanel.getEditText();
        editText.enableFace();
        // '@' detection and mention formatting are turned on for every group type except "5", "8"
        // and "9".
        if (!"5".equals(groupType) && !"8".equals(groupType) && !"9".equals(groupType)) {
            editText.setInputListener(this);
            editText.addTextChangedListener(new AtUserHelper.AtTextWatcher(getActivity()));
        }
        editText.setMaxLength(1000);
        footerPanel.getOkBtn().setOnClickListener(this);
        footerPanel.hideSoftInput();
        ImageView dividerView = new ImageView(getActivity());
        dividerView.setMinimumHeight(getResources().getDimensionPixelSize(cn.soldalix.groups.R.dimen.divider_height));
        dividerView.setBackgroundColor(getResources().getColor(cn.soldalix.groups.R.color.pref_item_divider));
        listView.getRefreshableView().addHeaderView(dividerView, null, false);
        smallOffset = UiUtils.dp2px(getActivity(), 10.0F);
        largeOffset = UiUtils.dp2px(getActivity(), 14.0F);
        // An empty footer one list-item tall sits below the last reply.
        View bottomView = new View(getActivity());
        bottomView.setMinimumHeight(getResources()
                .getDimensionPixelSize(cn.soldalix.groups.R.dimen.notify_list_item_height));
        listView.getRefreshableView().addFooterView(bottomView, null, false);
        // Course users see no favourite button and no like count; the vote title takes over the
        // like count's right margin.
        if (UserInfo.isCourseUser()) {
            viewHolder.favoriteView.setVisibility(8);
            likeCount.setVisibility(8);
            ((ViewGroup.MarginLayoutParams) voteTitle.getLayoutParams()).rightMargin =
                    ((ViewGroup.MarginLayoutParams) likeCount.getLayoutParams()).rightMargin;
        }
        if (AppConfig.isBrandEdition() || AppConfig.isAgentEdition()) {
            UIAction.setRightButton(view, cn.soldalix.groups.R.drawable.ic_more_pressed, this);
        }
    }

    // Sends the input text as a reply. Blank text, or no numeric target, sends nothing. @-mentions
    // are parsed out of the spans into user ids and the text becomes the parsed text. Sender name
    // and avatar come from the latest local member row. The input is cleared and the panel reset
    // as soon as the request is queued; the 1029 response inserts the reply.
    protected void sendReply() {
        EditText editText = this.editText;
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        String content = text.toString().trim();
        if (content.length() < 1) {
            return;
        }
        // rootMsgId wins; replyTargetId is used only when rootMsgId is empty, and then a
        // person-target containing ':' is refused.
        String targetMsgId = this.rootMsgId;
        if (StringUtils.isEmpty(targetMsgId)) {
            targetMsgId = replyTargetId;
            if (StringUtils.isEmpty(targetMsgId) || targetMsgId.contains(":")) {
                return;
            }
        }
        String userId = getCurrentUserId();
        Reply reply = new Reply();
        ArrayList<String> atUsers = new ArrayList<>();
        String parsed = AtUserHelper.parseAtUsers(text, atUsers);
        if (parsed != null) {
            content = parsed.trim();
        }
        if (!atUsers.isEmpty()) {
            reply.setAtUserIds(atUsers);
        }
        // Both ids must parse as longs; on failure the error is logged and the method returns,
        // keeping the typed text.
        try {
            reply.setMessageId(Long.valueOf(Long.parseLong(targetMsgId)));
            if (!StringUtils.isEmpty(replyToUserId)) {
                reply.setReplyToUserId(Long.valueOf(Long.parseLong(replyToUserId)));
            }
        } catch (NumberFormatException e) {
            FileLogger.errorWithThrowable("ViewOfficalAccountMessageFragment", "onReplyAction error", e);
            return;
        }
        if (reply.getReplyToUserId() != null) {
            reply.setReplyToUserName(replyToName);
        }
        reply.setGroupNumber(groupNumber);
        reply.setContent(content);
        Utility.fillReplyClient(reply);
        // A fresh uuid for every send.
        reply.setUuid(MessageManager.newUuid());
        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(),
                getCurrentUserId());
        if (member != null) {
            reply.setUserName(member.getName());
            reply.setUserAvatar(member.getAvatar());
        }
        this.editText.setText("");
        footerPanel.reset();
        getMessageManager().sendReply(reply, userId, new WeakRefResponseListener(this));
    }

    // Reads the message row again, fills its related data and rebinds the header; it runs on
    // handler codes 4098 and 4103, and after a 1027 response in brand and agent editions. Unlike
    // initMessageView it also fills reply details and does not recreate the image lists or the
    // width, so initMessageView must have run first. A missing row goes to onMessageNotFound.
    protected void reloadMessage() {
        MessageItem item = queryMessage();
        if (item == null) {
            onMessageNotFound();
            return;
        }
        FragmentActivity activity = getActivity();
        String userId = getCurrentUserId();
        ArrayList<MessageItem> list = new ArrayList<>();
        list.add(item);
        String[] msgIds = {item.getMsgId()};
        MessageLoader.fillReplies(activity, replyUri, msgIds, userId, list,
                null);
        MessageLoader.fillRelations(activity, relationUri, msgIds, userId, true, list, null);
        MessageLoader.fillReplyDetails(activity, replyUri, msgIds, userId, list, true, null, true, null);
        MessageLoader.fillExtensions(activity, extensionUri, msgIds, userId, list,
                null);
        MessageLoader.fillRelatedItems(activity, ContentUris2.Relations.CONTENT_URI, msgIds, userId, list);
        MessageLoader.fillAttachments(activity, ContentUris2.Attachments.CONTENT_URI, msgIds, userId, list,
                null);
        // The list only carries the one item through the fill calls and is emptied once the item
        // is filled.
        list.clear();
        message = item;
        bindMessage(message);
    }

    // Each observer is registered only once, guarded by its null check. Each one posts its own
    // handler code: 4098 for this message, 4101 for members, 4102 for groups and 4103 for
    // categories. handleUiMessage acts on those codes.
    protected void registerObservers() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        if (messageObserver == null) {
            messageObserver = new ContentChangeObserver(getHandler(), 4098);
            // Descendant changes count too, so any change under the message's detail uri posts
            // 4098.
            contentResolver.registerContentObserver(MessageManager.getMessageDetailUri(groupNumber, msgId), true,
                    messageObserver);
        }
        if (memberObserver == null) {
            memberObserver = new ContentChangeObserver(getHandler(), 4101);
            contentResolver.registerContentObserver(ContentUris2.Members.CONTENT_URI, true, memberObserver);
        }
        if (groupObserver == null) {
            groupObserver = new ContentChangeObserver(getHandler(), 4102);
            contentResolver.registerContentObserver(ContentUris2.Groups.CONTENT_URI, true, groupObserver);
        }
        if (categoryObserver == null) {
            categoryObserver = new ContentChangeObserver(getHandler(), 4103);
            contentResolver.registerContentObserver(ContentUris2.Categories.CONTENT_URI, true, categoryObserver);
        }
    }

    // Position 3 is the first row after the message header, its space row and the divider, when
    // there is no discover header and initExtraHeaders adds no row.
    protected void scrollToReplies() {
        listView.getRefreshableView().setSelection(3);
    }

    // The server detail is fetched only for non-course users; the first page of replies is
    // requested for everyone, but loadReplies itself does nothing for course users.
    public void loadData() {
        if (!UserInfo.isCourseUser()) {
            getMessageManager().loadMessageDetail(msgId, groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
        }
        loadReplies(0);
    }

    protected void share() {
        if (checkLogin()) {
            return;
        }
        MessageItem message = this.message;
        if (message != null) {
            shareMessage(message.getMsgId());
        }
    }

    @Override
    public void onHashTyped(int start) {
    }

    @Override
    public void onAtTyped(int position) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        atEnabled = false;
        Intent intent;
        if (!String.valueOf(Constants.Flag.YES).equals(message.getAtMode())) {
            intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, true, null, null);
            GroupMembers.setSelectMode(intent, 10);
        } else {
            intent = NormalActivity.openAtMembers(getActivity(), groupId, groupName, groupNumber, groupType,
                    message.getMsgId());
        }
        startActivityForResult(intent, 4099);
        atPosition = position;
    }

    // Acts only when the panel is gone (8): it is reset before it is shown (0).
    protected void showFooterPanel() {
        InputPanelController footerPanel = this.footerPanel;
        if (footerPanel != null && footerPanel.getVisibility() == 8) {
            this.footerPanel.reset();
            this.footerPanel.setVisibility(0);
        }
    }

    // Stops playback and clears the playing state. A bubble view is reset and dropped; any other
    // playing view is left in place while the progress helper stops. Every step checks for null,
    // so it can run when nothing plays.
    void stopAudio() {
        AudioBubbleView.AudioPlayController audioPlayer = this.audioPlayer;
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        playingUuid = null;
        playingPath = null;
        playingUrl = null;
        View playingView = this.playingView;
        if (playingView instanceof AudioBubbleView) {
            ((AudioBubbleView) playingView).reset();
            this.playingView = null;
        } else {
            AudioProgressHelper audioController = this.audioController;
            if (audioController != null) {
                audioController.stop();
            }
        }
    }

    // Each observer is unregistered and set to null, which lets registerObservers register it
    // again later.
    protected void unregisterObservers() {
        ContentResolver contentResolver = getActivity().getContentResolver();
        ContentChangeObserver messageObserver = this.messageObserver;
        if (messageObserver != null) {
            contentResolver.unregisterContentObserver(messageObserver);
            this.messageObserver = null;
        }
        ContentChangeObserver memberObserver = this.memberObserver;
        if (memberObserver != null) {
            contentResolver.unregisterContentObserver(memberObserver);
            this.memberObserver = null;
        }
        ContentChangeObserver groupObserver = this.groupObserver;
        if (groupObserver != null) {
            contentResolver.unregisterContentObserver(groupObserver);
            this.groupObserver = null;
        }
        ContentChangeObserver categoryObserver = this.categoryObserver;
        if (categoryObserver != null) {
            contentResolver.unregisterContentObserver(categoryObserver);
            this.categoryObserver = null;
        }
    }

    // Types "1011" and "1016" show no top icon; the same two types get their own subject, category
    // and source handling below.
    private void bindTopIcon(MessageItem item, String msgType) {
        ImageView view = viewHolder.getTopIconView();
        if (!"1011".equals(msgType) && !"1016".equals(msgType)) {
            ViewUtil.show(view);
            viewHolder.bindTopIcon(item, groupType, (MessageDetailViewHolder.TopIconCallback) this);
        } else {
            ViewUtil.hide(view);
        }
    }

    // For "1011" and "1016" the subject view is styled here instead of by the holder: the title,
    // or the content when the title is empty, on up to two lines with an ellipsis.
    private void bindSubject(MessageItem item, String msgType) {
        if (!"1011".equals(msgType) && !"1016".equals(msgType)) {
            viewHolder.bindSubject(getActivity(), item, appTitle, groupType, this);
        } else {
            TextView view = viewHolder.getSubjectView();
            if (view != null) {
                view.setTextColor(getResources().getColor(cn.soldalix.groups.R.color.first_text_color));
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching getDimension, which returns
                // pixels.
                view.setTextSize(0, getResources().getDimension(cn.soldalix.groups.R.dimen.ts_36));
                view.setMaxLines(2);
                view.setSingleLine(false);
                view.setEllipsize(TextUtils.TruncateAt.END);
                String title = item.getTitle();
                view.setText(!StringUtils.isNotEmpty(title) ? item.getContent() : title);
            }
        }
    }

    // Rating types show the rating section; every other type hides it and shows a summary instead.
    private void bindRating(MessageItem item, String msgType) {
        if (isRatingType(msgType)) {
            viewHolder.bindRating(isManager, item, true, getActivity(), this, isAdmin);
        } else {
            ratingLayout.setVisibility(8);
            viewHolder.bindSummary(item, true, getActivity(), this, groupType);
        }
    }

    // Only "1157" is editable here; the same type is the only one that gets edit and delete in the
    // "more" menu.
    private boolean isEditableType(String msgType) {
        return "1157".equals(msgType);
    }

    // For the listed types with a non-empty title, the title bar shows the message title in place
    // of the group name or detail title set in onViewCreated.
    private void updateTitle(String msgType) {
        if (!StringUtils.isEmpty(message.getTitle()) && ("1035".equals(msgType) || "1060".equals(msgType)
                || "1182".equals(msgType) || "1187".equals(msgType) || "120801".equals(msgType)
                || "1193".equals(msgType) || "1076".equals(msgType) || "1067".equals(msgType)
                || "1023".equals(msgType) || "1024".equals(msgType) || "1025".equals(msgType)
                || "1026".equals(msgType) || "1027".equals(msgType) || "1028".equals(msgType)
                || "1041".equals(msgType) || "8000".equals(msgType))
                && !StringUtils.isEmpty(message.getTitle())) {
            UIAction.setTitleText(this, message.getTitle());
        }
    }

    // Starts a reply to the message itself: the reply-to user is cleared, the target is the tagged
    // message id and the hint returns to its default. Messages in states -12, -13 or -14 open
    // nothing.
    private void onReplyClick(View view) {
        MessageItem tag = (MessageItem) view.getTag();
        if (tag == null) {
            return;
        }
        String tagMsgId = tag.getMsgId();
        if (StringUtils.isEmpty(tagMsgId)) {
            return;
        }
        int state = tag.getState();
        if (-13 != state && -12 != state && -14 != state) {
            replyToUserId = null;
            replyToName = null;
            showReplyPanel(tagMsgId);
            EditText editText = this.editText;
            if (editText != null) {
                editText.setHint(cn.soldalix.groups.R.string.reply_footer_panel_hint_text);
            }
        }
    }

    // Opens the footer for a reply target and returns whether anything was shown. Moving to
    // another target saves the old target's text into drafts, or drops its draft when the input is
    // empty, then restores the new target's draft. Example: after typing "hi" for the message and
    // tapping user 42's reply, drafts maps the message id to "hi" and the input shows the
    // "msgId:42" draft or nothing; tapping the message again restores "hi".
    private boolean showReplyPanel(String targetId) {
        InputPanelController footerPanel = this.footerPanel;
        if (footerPanel == null) {
            return false;
        }
        // Same target while the panel is open: only the keyboard is raised, and not while the
        // media panel is showing or a recording runs.
        if (footerPanel.getVisibility() == 0 && StringUtils.isEqual(targetId, replyTargetId)) {
            if (!this.footerPanel.isPanelShowing() && !this.footerPanel.isRecording()) {
                this.footerPanel.showSoftInput();
                return true;
            }
            return false;
        }
        this.footerPanel.setVisibility(0);
        this.footerPanel.expand();
        this.footerPanel.showSoftInput();
        if (!targetId.equals(replyTargetId)) {
            // On the first open replyTargetId is null, so there is no old draft to save.
            if (replyTargetId != null) {
                if (editText.length() > 0) {
                    if (drafts == null) {
                        drafts = new HashMap<>();
                    }
                    Editable text = editText.getText();
                    String parsed = AtUserHelper.parseAtUsers(text, new ArrayList<String>());
                    String plain = text.toString().trim();
                    // The saved draft is the text AtUserHelper.parseAtUsers returns, trimmed, or
                    // the trimmed plain text when it returns null.
                    String draft = parsed != null ? parsed.trim() : plain;
                    drafts.put(replyTargetId, draft);
                } else {
                    HashMap<String, String> map = drafts;
                    if (map != null) {
                        map.remove(replyTargetId);
                    }
                }
            }
            String draft = null;
            HashMap<String, String> map = drafts;
            if (map != null) {
                draft = map.get(targetId);
            }
            if (draft != null && draft.length() > 0) {
                // FaceParser turns face codes in the draft back into images at input size, and the
                // cursor goes to the end.
                editText.setText(FaceParser.getInstance(getActivity())
                        .parse(draft, FaceParser.FaceSize.forInput(getActivity())));
                editText.setSelection(draft.length());
            } else {
                editText.setText("");
            }
            replyTargetId = targetId;
        }
        return true;
    }

    // HTML content is shown unless a media attachment of type "url" holds video or audio; no media
    // at all allows it.
    private boolean canShowHtml(MessageItem item) {
        ArrayList<ContentQueries.Attachment> list = item.getMedias();
        if (Utility.isEmpty((Collection) list)) {
            return true;
        }
        for (ContentQueries.Attachment attachment : list) {
            if ("url".equals(attachment.getType())
                    && ("video".equals(attachment.getMediaType()) || "audio".equals(attachment.getMediaType()))) {
                return false;
            }
        }
        return true;
    }

    // Shows the message images at full width, except for types "1011", "1016" and "1248". The
    // layout is inflated from its stub on first use and later only hidden or shown. Type "123701"
    // without such images binds its attachments through the view holder instead.
    private void bindFullWidthImages(MessageItem item) {
        ArrayList<ContentQueries.Attachment> list = item.getImages();
        String msgType = item.getMsgType();
        int showImages = !"1011".equals(msgType) && !"1016".equals(msgType) && !"1248".equals(msgType) ? 1 : 0;
        if (list != null && !list.isEmpty() && showImages != 0) {
            if (this.imagesLayout == null) {
                this.imagesLayout = (MultiFullWidthImageLayout) imagesStub.inflate();
                this.imagesLayout.setOnImageClickListener(this);
            }
            LinearLayout imagesLayout = this.imagesLayout;
            if (imagesLayout != null) {
                imagesLayout.setVisibility(0);
                this.imagesLayout.setImages(list, this, failedImages);
            }
        } else if ("123701".equals(msgType)) {
            viewHolder.bindAttachments(item, this, this, failedImages, false, null, getCurrentUserId(), isAdmin, null);
        } else {
            LinearLayout imagesLayout = this.imagesLayout;
            if (imagesLayout != null) {
                imagesLayout.setVisibility(8);
            }
        }
    }

    // Edits the title only on the local item and the title bar; no request is sent. Button -2 is
    // the negative button and -1 the positive one; the keyboard is raised 100 ms after the input
    // asks for focus.
    private void showEditTitleDialog(final MessageItem item) {
        final EditDialog dialog = new EditDialog(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(cn.soldalix.groups.R.layout.timeline_item_dialog, null);
        final EditText input = (EditText) view.findViewById(cn.soldalix.groups.R.id.edit_text);
        input.requestFocus();
        input.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showKeyboard(input.getContext(), input);
            }
        }, 100L);
        dialog.setView(view);
        String summary = item.getSummary();
        if (!StringUtils.isEmpty(summary)) {
            input.setText(summary);
        }
        dialog.setTitle(getString(cn.soldalix.groups.R.string.edit_title));
        dialog.setButton(-2, getString(cn.soldalix.groups.R.string.cancel), null);
        dialog.setButton(-1, getString(cn.soldalix.groups.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                String text = input.getText().toString();
                item.setTitle(text);
                ViewOfficalAccountMessageFragment.this.updateTitle(item.getMsgType());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // A new dialog on every call, with five whole stars starting at zero, so an untouched bar
    // fails the zero check in onClick. The OK button carries the item as its tag.
    private void showEvaluateDialog(MessageItem item) {
        evaluateDialog = new Dialog(getActivity(), cn.soldalix.groups.R.style.dialog);
        View view = LayoutInflater.from(getActivity()).inflate(cn.soldalix.groups.R.layout.evaluate_course, null);
        ratingBar = (RatingBar) view.findViewById(cn.soldalix.groups.R.id.rating_bar);
        ratingBar.setNumStars(5);
        ratingBar.setRating(0.0F);
        ratingBar.setStepSize(1.0F);
        view.findViewById(cn.soldalix.groups.R.id.cancel).setOnClickListener(this);
        view.findViewById(cn.soldalix.groups.R.id.ok).setTag(item);
        view.findViewById(cn.soldalix.groups.R.id.ok).setOnClickListener(this);
        evaluateDialog.setContentView(view);
        evaluateDialog.setOnDismissListener(this);
        evaluateDialog.show();
    }

    // Types that show the rating section; "1060", "1067" and "120801" also post their score to the
    // homework path in onClick.
    protected boolean isRatingType(String msgType) {
        return "1031".equals(msgType) || "1029".equals(msgType) || "1030".equals(msgType) || "1012".equals(msgType)
                || "1043".equals(msgType) || "1052".equals(msgType) || "1053".equals(msgType)
                || "1054".equals(msgType) || "1060".equals(msgType) || "1067".equals(msgType)
                || "120801".equals(msgType);
    }

    // Types "1048" and "1447" hide the content image grid; all others bind it through the view
    // holder.
    private void bindContentImages(MessageItem item, Context context) {
        String msgType = item.getMsgType();
        if (!"1048".equals(msgType) && !"1447".equals(msgType)) {
            viewHolder.bindImages(this, item, context, imageWidth, this, this, this, null, appTitle, true, this, 10000,
                    this, getCurrentUserId());
        } else {
            LinearLayout layout = viewHolder.imagesLayout;
            if (layout != null) {
                layout.setVisibility(8);
            }
        }
    }

    // Binds the forward section; for type "1248" the "key" child of the last entry in the key
    // layout is hidden when there are at least two entries. Example: three entries hide the key
    // view inside entry index 2.
    private void bindForward(MessageItem item, String userId, String msgType) {
        viewHolder.setManager(isManager);
        viewHolder.bindForward(item, false, userId, this, isAdmin, this);
        if ("1248".equals(msgType)) {
            LinearLayout layout = viewHolder.getKeyLayout();
            if (layout != null) {
                int childCount = layout.getChildCount();
                if (childCount >= 2) {
                    childCount--;
                    View childAt = layout.getChildAt(childCount);
                    if (childAt instanceof ViewGroup) {
                        View view = childAt.findViewById(cn.soldalix.groups.R.id.key);
                        if (view != null) {
                            view.setVisibility(8);
                        }
                    }
                }
            }
        }
    }

    // Prepares the item and the per-page collections, then binds the header; only when showHeader
    // is true. Replies, attachments, relations, extensions and related items are filled into the
    // item first, and the title bar is updated from the message.
    private void initMessageView(MessageItem item, String msgType) {
        if (showHeader()) {
            FragmentActivity activity = getActivity();
            String userId = getCurrentUserId();
            ArrayList<MessageItem> list = new ArrayList<>();
            list.add(item);
            String[] msgIds = {item.getMsgId()};
            MessageLoader.fillReplies(activity, replyUri, msgIds, userId, list,
                    null);
            MessageLoader.fillAttachments(activity, ContentUris2.Attachments.CONTENT_URI, msgIds, userId, list,
                    null);
            MessageLoader.fillRelations(activity, relationUri, msgIds, userId, true, list, null);
            MessageLoader.fillExtensions(activity, extensionUri, msgIds, userId, list,
                    null);
            MessageLoader.fillRelatedItems(activity, ContentUris2.Relations.CONTENT_URI, msgIds, userId, list);
            list.clear();
            updateTitle(msgType);
            viewCache = new HashMap<>();
            getResources()
                    .getDimensionPixelOffset(cn.soldalix.groups.R.dimen.card_message_list_item_replies_view_margin_top);
            imageWidth = EmojiParser.AvatarSizeHelper.getImageWidth(getActivity());
            failedImages = new ArrayList<>();
            resourceViews = new ArrayList<>();
            typeInfo = ContentQueries.AppInfo2.queryOneByType(getActivity(), getCurrentUserId(), msgType);
            bindMessage(item);
        }
    }

    // For "1011" and "1016" the category view shows the end time in link colour, or the content
    // when there is no end time.
    private void bindCategory(MessageItem item, String msgType) {
        if (!"1011".equals(msgType) && !"1016".equals(msgType)) {
            viewHolder.bindCategory(item, groupType, this, this);
        } else {
            TextView view = viewHolder.getCategoryView();
            if (view != null) {
                view.setVisibility(0);
                String endTime = item.getEndTime();
                view.setText(!StringUtils.isNotEmpty(endTime) ? item.getContent() : endTime);
                view.setTextColor(getResources().getColor(cn.soldalix.groups.R.color.link_text));
            }
        }
    }

    // Opens what the header avatar stands for. A tag that is not a MessageItem is caught and
    // treated as missing.
    private void onAvatarClick(View view) {
        MessageItem tag;
        try {
            tag = (MessageItem) view.getTag();
        } catch (ClassCastException e) {
            e.printStackTrace();
            tag = null;
        }
        if (tag == null) {
            return;
        }
        if (groupNumber == null) {
            return;
        }
        String msgType = tag.getMsgType();
        // An empty type and the listed types open the sender's page. Other types open the list of
        // messages of that type, or the business list for "1106".
        if (!StringUtils.isEmpty(msgType) && !"1068".equals(msgType) && !"1035".equals(msgType)
                && !"1023".equals(msgType) && !"1024".equals(msgType) && !"1025".equals(msgType)
                && !"1026".equals(msgType) && !"1027".equals(msgType) && !"1028".equals(msgType)
                && !"1041".equals(msgType) && !"8000".equals(msgType)) {
            if ("1106".equals(msgType)) {
                startActivity(NormalActivity.openBusinessMessages(getActivity(), groupId, groupNumber, groupName,
                        groupType, msgType, tag.getContent()));
                return;
            }
            SearchMessageFragment.SearchParams params = new SearchMessageFragment.SearchParams(groupId, groupNumber,
                    groupType, groupName);
            params.setSearchType(2);
            params.setMsgType(msgType);
            fillSearchParams(msgType, tag.getMsgId(), groupNumber, params);
            startActivity(SearchMessage.createIntent(getActivity(), params));
        } else {
            openUserPage(tag.getUserId(), groupNumber, groupId, groupName, tag.getUserName(), tag.getUserAvatar(),
                    groupType);
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The layout comes from getLayoutId, so a subclass can swap the whole page layout.
        return inflater.inflate(getLayoutId(), container, false);
    }

    // Shows HTML content in a web view when the message has an html url. The page loads only when
    // the url changed and canShowHtml allows it; the web view is inflated once from its stub with
    // JavaScript and DOM storage on and zoom off, and the plain text block is hidden. Without a
    // url the content images are bound and the web view is hidden.
    private void bindHtmlContent(MessageItem item, Context context) {
        String url = item.getHtmlUrl();
        if (!StringUtils.isEmpty(url)) {
            if (!url.equals(htmlUrl) && canShowHtml(item)) {
                htmlUrl = url;
                if (webView == null) {
                    ViewStub stub = htmlStub;
                    if (stub != null) {
                        webView = (MGWebView) stub.inflate();
                        WebView view = webView;
                        if (view != null) {
                            WebSettings settings = view.getSettings();
                            settings.setJavaScriptEnabled(true);
                            settings.setSupportZoom(false);
                            settings.setDomStorageEnabled(true);
                            webView.setWebViewClient(new WebClient());
                        }
                    }
                }
                MGWebView view = webView;
                if (view != null) {
                    Utility.loadHtml(view, url);
                    webView.setVisibility(0);
                }
                LinearLayout layout = viewHolder.getContentLayout(false, null, null, null, false, 7, getActivity(),
                        getCurrentUserId());
                if (layout != null) {
                    layout.setVisibility(8);
                }
            }
        } else {
            bindContentImages(item, context);
            WebView view = webView;
            if (view != null) {
                view.setVisibility(8);
            }
        }
    }

    @Override
    public String getLocalThumbnail(ContentQueries.Attachment attachment) {
        return attachment.getThumbnail();
    }

    // Approval actions are skipped for types "1248", "1157" and "128502" and for types
    // AppConfig.isOperationHidden accepts.
    private void bindApprovalActions(MessageItem item, String userId, String msgType) {
        if (!"1248".equals(msgType) && !"1157".equals(msgType) && !AppConfig.isOperationHidden(msgType)
                && !"128502".equals(msgType)) {
            viewHolder.bindApprovalActions(getActivity(), item, this, userId, isManager, isAdmin, groupOnline);
        }
    }

    @Override
    public void onBusinessAction(String fromMsgId, String msgType, MessageItem item) {
        if (!"1104".equals(msgType) && !"1105".equals(msgType)) {
            if ("1287".equals(msgType)) {
                startActivity(OpenAccountFragment.createIntent(getActivity(), fromMsgId, groupNumber));
            } else if ("128901".equals(msgType)) {
                startActivity(ApprovalExecuteFragment.newIntent(getActivity(), fromMsgId, groupNumber));
            } else if (!"1203".equals(msgType) && !"1306".equals(msgType)) {
                if ("130501".equals(msgType)) {
                    startActivity(ExecuteAssestsBorrowFragment.createIntent(getActivity(), fromMsgId, groupNumber));
                } else {
                    initHandler();
                    showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
                    getMessageManager().operateMessage(groupNumber, fromMsgId, getCurrentUserId(), "8", msgType,
                            getMessageCategory(), new WeakRefResponseListener(this), null);
                }
            } else {
                showResearchMenu(item);
            }
        } else {
            startActivity(NormalActivity.openApprovalDetail(getActivity(), groupNumber, fromMsgId, msgType));
        }
    }

    // Shares the message. Without a share url the server is asked to share it, which needs a
    // numeric id. With one, a link is shared using the title, or the content when the title is
    // empty, the summary, and the first attachment's remote uri as icon.
    private void shareMessage(String shareMsgId) {
        String url = message.getShareUrl();
        String msgType = message.getMsgType();
        if (StringUtils.isEmpty(url)) {
            Message msg = new Message();
            msg.setId(Long.valueOf(Long.parseLong(shareMsgId)));
            msg.setGroupNumber(groupNumber);
            msg.setType(msgType);
            Utility.fillMessageClient(msg);
            getMessageManager().shareMessage(msg, getCurrentUserId(), 4, contentUri, new WeakRefResponseListener(this));
            return;
        }
        String title = message.getTitle();
        String shareTitle = StringUtils.isEmpty(title) ? message.getContent() : title;
        String summary = message.getSummary();
        List list = message.getAttachments();
        shareLink(msgType, shareTitle, summary, url,
                list != null && !list.isEmpty() ? ((ContentQueries.Attachment) list.get(0)).getRemoteUri() : null);
    }

    // Inserts the names picked in the @-member picker. Entries without a user id or name are
    // skipped; when nothing is left the keyboard comes back and nothing changes. The names replace
    // the selection or go in at the cursor, and when typing '@' opened the picker that '@' is then
    // deleted. Example: "hi @" with '@' at 3 and the cursor at 4: the names go in at 4, then index
    // 3 is deleted.
    protected void onAtMembersSelected(Intent intent) {
        if (intent == null) {
            atPosition = -1;
            showKeyboardDelayed();
            return;
        }
        String text = intent.getStringExtra("text");
        if (StringUtils.isEmpty(text)) {
            atPosition = -1;
            showKeyboardDelayed();
            return;
        }
        // The picker returns JSON for a list of GroupRelationInfo; a parse error is logged and
        // treated as an empty pick.
        Type listType = new TypeToken<ArrayList<GroupRelationInfo>>() {}.getType();
        ArrayList list;
        try {
            list = (ArrayList) JsonUtils.getGson().fromJson(text, listType);
        } catch (Exception e) {
            FileLogger.errorWithThrowable("ViewOfficalAccountMessageFragment", "at fromJson error", e);
            list = null;
        }
        if (list != null && !list.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (GroupRelationInfo info : (ArrayList<GroupRelationInfo>) list) {
                if (info == null) {
                    continue;
                }
                String userId = info.getUserId();
                String name = info.getName();
                if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(name)) {
                    builder.append(AtUserHelper.buildAtText(name, userId, true));
                }
            }
            if (builder.length() < 1) {
                showKeyboardDelayed();
                return;
            }
            int fromAt = 0;
            if (atPosition >= 0) {
                fromAt = 1;
            }
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            if (selectionStart == selectionEnd) {
                editText.getText().insert(selectionStart, builder.toString());
                if (fromAt != 0) {
                    Editable editable = editText.getText();
                    int position = atPosition;
                    editable.delete(position, position + 1);
                }
            } else {
                editText.getText().replace(selectionStart, selectionEnd, builder.toString());
                if (fromAt != 0) {
                    Editable editable = editText.getText();
                    int position = atPosition;
                    editable.delete(position, position + 1);
                }
            }
            showKeyboardDelayed();
            atPosition = -1;
            return;
        }
        showKeyboardDelayed();
    }

    // The source line is hidden for "1011", "1016" and "1068"; a non-empty type is passed on as
    // true.
    private void bindSource(MessageItem item, String msgType) {
        TextView view = viewHolder.getSourceView();
        if (!"1011".equals(msgType) && !"1016".equals(msgType) && !"1068".equals(msgType)) {
            ViewUtil.show(view);
            viewHolder.bindSource(getActivity(), item, !StringUtils.isEmpty(msgType), appTitle, this);
        } else {
            ViewUtil.hide(view);
        }
    }

    @Override
    public void onTagClick(String tag, View view) {
        String groupNumber = this.groupNumber;
        if (groupNumber == null) {
            return;
        }
        SearchMessageFragment.SearchParams params = new SearchMessageFragment.SearchParams(groupId, groupNumber,
                groupType, groupName);
        params.setSearchType(1);
        params.setKeyword(tag);
        startActivity(SearchMessage.createIntent(getActivity(), params));
    }

    @Override
    public int getWidth(ContentQueries.Attachment attachment) {
        return attachment.getWidth();
    }

    // Opens where the sender's name leads. With a signature in the extension, its group type
    // decides: "5" opens the school detail of its parent, "1" and "18" the group detail, "2" the
    // department; any other value opens nothing, and the user page is not tried. Without a
    // signature, every type except "1011" and "1016" opens the user's page.
    protected void onNameClick(View view) {
        MessageItem tag = (MessageItem) view.getTag();
        if (tag == null) {
            return;
        }
        String msgType = tag.getMsgType();
        MessageExtension extension = tag.getExtensionData();
        if (extension != null) {
            MessageExtension.Signature signature = extension.signature;
            if (signature != null) {
                if (StringUtils.isEmpty(signature.groupType)) {
                    return;
                }
                Intent intent = null;
                String signatureType = signature.groupType;
                int target = -1;
                // The hash codes compared are those of "1", "2", "5" and "18"; each match is
                // confirmed with equals before its target is picked.
                int hashCode = signatureType.hashCode();
                if (hashCode != 49) {
                    if (hashCode != 50) {
                        if (hashCode != 53) {
                            if (hashCode == 1575 && signatureType.equals("18")) {
                                target = 2;
                            }
                        } else if (signatureType.equals("5")) {
                            target = 0;
                        }
                    } else if (signatureType.equals("2")) {
                        target = 3;
                    }
                } else if (signatureType.equals("1")) {
                    target = 1;
                }
                if (target != 0) {
                    if (target != 1 && target != 2) {
                        if (target == 3) {
                            intent = NormalActivity.openDepartment(getAppContext(), String.valueOf(signature.id),
                                    signature.groupId);
                        }
                    } else {
                        intent = NormalActivity.openGroupDetail(getActivity(), String.valueOf(signature.id),
                                signature.groupId, signature.groupName, String.valueOf(signature.parentId), "");
                    }
                } else {
                    intent = NormalActivity.openSchoolDetail(getActivity(), String.valueOf(signature.parentId),
                            signature.groupName);
                }
                if (intent != null) {
                    startActivity(intent);
                }
                return;
            }
        }
        if (!"1011".equals(msgType) && !"1016".equals(msgType)) {
            onUserClick(tag.getUserId(), tag.getUserName());
        }
    }

    @Override
    public void onPraiseUserClick(String userId, String userName) {
        onUserClick(userId, userName);
    }

    @Override
    public String getReplyToName(MessageItem.ReplyItem item) {
        String parentId = item.getParentId();
        if (!StringUtils.isEmpty(parentId) && !"0".equals(parentId) && !parentId.equals(item.getUserId())) {
            return item.getParentUserName();
        }
        return null;
    }

    @Override
    public String getReplyContent(MessageItem.ReplyItem item) {
        return item.getContent();
    }

    // Likes the message unless it has no id or is in state -12, -13 or -14.
    private void onLikeClick(View view) {
        MessageItem message = this.message;
        if (message == null) {
            return;
        }
        String likeMsgId = message.getMsgId();
        if (StringUtils.isEmpty(likeMsgId)) {
            return;
        }
        int state = message.getState();
        if (-13 != state && -12 != state && -14 != state) {
            toggleLike(likeMsgId, view, true);
        }
    }

    @Override
    public String getExtension(ContentQueries.Attachment attachment) {
        return Utility.getFileExtension(attachment.getName());
    }

    @Override
    public void onDetailClick(MessageItem item) {
        if (item == null) {
            return;
        }
        startActivity(NormalActivity.openMessageDetail(getActivity(), item.getMsgId(), groupNumber));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        if (requestId != 1027) {
            // A sent reply goes to the top of the newest tab, whose list is created when it was
            // never loaded. Setting order to -1 makes switchOrder(0) rebind instead of returning
            // early. If select() already called onTabSelected through the listener, the direct
            // call that follows finds order 0 and does nothing.
            if (requestId == 1029) {
                ReplyResp data = (ReplyResp) response.getData();
                if (data != null && data.getCode() == 1) {
                    showToastRes(cn.soldalix.groups.R.string.send_success);
                    List<Reply> list = data.getReplies();
                    if (list != null && !list.isEmpty()) {
                        onReplyChanged(true);
                        Reply reply = list.get(0);
                        ReplyTab tab = getTab(0);
                        ArrayList<Reply> tabReplies = tab.replies;
                        if (reply != null) {
                            if (tabReplies == null) {
                                tabReplies = new ArrayList<>();
                                tab.replies = tabReplies;
                            }
                            tabReplies.add(0, reply);
                            order = -1;
                            TabLayout.Tab tabAt = tabLayout.getTabAt(0);
                            tabAt.select();
                            onTabSelected(tabAt);
                        }
                        // The reply count is written to the local row, and 4098 is posted 200 ms
                        // later so the header is read and bound again.
                        Message msg = data.getReplyMessage();
                        ContentQueries.Message2.setReplyCount(getActivity(), contentUri,
                                String.valueOf(msg.getId()), getCurrentUserId(), msg.getReplyCount().intValue());
                        getHandler().sendEmptyMessageDelayed(4098, 200L);
                        return;
                    }
                }
                return;
            }
            if (requestId != 1037) {
                // Shows the server's message on success, or a default text when it is empty.
                if (requestId == 1041) {
                    hideProgress();
                    BaseResp data = (MessageResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        String msg = data.getMessage();
                        showMessage(StringUtils.isEmpty(msg)
                                ? getString(cn.soldalix.groups.R.string.action_successful)
                                : msg);
                        return;
                    }
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                if (requestId != 1043) {
                    if (requestId != 1046) {
                        if (requestId != 1089) {
                            if (requestId != 2053) {
                                if (requestId != 1032) {
                                    if (requestId != 1033) {
                                        super.handleResponse(response);
                                        return;
                                    }
                                    // Removes the deleted reply from the current order's list by
                                    // id; only the progress this fragment opened for the delete is
                                    // hidden.
                                    if (deletingReply) {
                                        hideProgress();
                                    }
                                    ReplyResp data = (ReplyResp) response.getData();
                                    if (data != null && data.getCode() == 1) {
                                        onReplyChanged(false);
                                        List<Reply> list = data.getReplies();
                                        if (list != null && !list.isEmpty()) {
                                            Reply reply = list.get(0);
                                            if (reply != null) {
                                                Long id = reply.getId();
                                                ArrayList<Reply> tabReplies = getTab(order).replies;
                                                if (id != null && tabReplies != null && !tabReplies.isEmpty()) {
                                                    Iterator<Reply> iterator = tabReplies.iterator();
                                                    Reply current;
                                                    do {
                                                        if (!iterator.hasNext()) {
                                                            return;
                                                        }
                                                        current = iterator.next();
                                                    } while (!id.equals(current.getId()));
                                                    tabReplies.remove(current);
                                                    adapter.notifyDataSetChanged();
                                                    return;
                                                }
                                            }
                                            return;
                                        }
                                    }
                                    return;
                                }
                                // Shares the first returned message: short name over group name,
                                // except type "1255", which uses the group name. The loop does not
                                // stop at a match, so the last photo's url becomes the thumbnail.
                                MessageResp data = (MessageResp) response.getData();
                                if (data != null && data.getCode() == 1) {
                                    List<Message> list = data.getMessages();
                                    if (list != null && !list.isEmpty()) {
                                        Message msg = list.get(0);
                                        if (msg == null) {
                                            return;
                                        }
                                        String msgGroupId = msg.getGroupId();
                                        if (StringUtils.isEmpty(msgGroupId)) {
                                            return;
                                        }
                                        String msgGroupType = msg.getGroupType();
                                        String shortName = msg.getShortName();
                                        String name = StringUtils.isEmpty(shortName) ? msg.getGroupName() : shortName;
                                        String shareName = "1255".equals(msg.getType()) ? msg.getGroupName() : name;
                                        String thumb = null;
                                        List<Media> medias = msg.getMedias();
                                        if (medias != null && !medias.isEmpty()) {
                                            for (Media media : medias) {
                                                if ("photo".equals(media.getType())) {
                                                    thumb = media.getUrl();
                                                }
                                            }
                                        }
                                        shareMessage(msg.getType(), shareName, msgGroupType, msgGroupId, thumb,
                                                null);
                                        return;
                                    }
                                }
                                return;
                            }
                            // A successful subscribe marks the discover button as subscribed and
                            // disables it.
                            hideProgress();
                            BaseResp data = (GroupResp) response.getData();
                            if (data != null && data.getCode() == 1) {
                                subscribeButton.setText(cn.soldalix.groups.R.string.already_subscriber_title);
                                subscribeButton.setEnabled(false);
                                return;
                            }
                            UIAction.handleResponseError(this, getActivity(), response, 0);
                            return;
                        }
                        // Only the first praise record is applied.
                        PraiseResp data = (PraiseResp) response.getData();
                        if (data != null && data.getCode() == 1) {
                            List<PraiseInfo> list = data.getPraises();
                            if (list != null && !list.isEmpty()) {
                                updatePraise(list.get(0));
                                return;
                            }
                        }
                        return;
                    }
                    // Fills the tab of the order current when the answer arrives; page 0 or no
                    // page replaces its list, and later pages are appended. System replies are
                    // dropped first.
                    hideProgress();
                    ReplyResp data = (ReplyResp) response.getData();
                    if (data != null && data.getCode() == 1) {
                        MessageManager.ReplyRequestData requestData =
                                (MessageManager.ReplyRequestData) requestInfo.getData();
                        ReplyTab tab = getTab(order);
                        this.replies = tab.replies;
                        if (requestData.getPageNo() == null || requestData.getPageNo().intValue() == 0) {
                            ArrayList<Reply> replies = this.replies;
                            if (replies != null) {
                                replies.clear();
                            }
                        }
                        List<Reply> list = data.getReplies();
                        if (list != null && !list.isEmpty()) {
                            removeSystemReplies(list);
                            if (this.replies == null) {
                                this.replies = new ArrayList<>();
                                tab.replies = this.replies;
                            }
                            this.replies.addAll(list);
                        }
                        onRepliesLoaded(this.replies, list);
                        BaseListAdapter listAdapter = adapter;
                        if (listAdapter != null) {
                            listAdapter.setData(this.replies);
                            adapter.notifyDataSetChanged();
                        }
                        listView.onLoadComplete();
                        Integer hasMore = data.getHasMore();
                        // The tab keeps the page number the server returned, which onLoadMore
                        // sends as the next page.
                        tab.pageNo = data.getPageNo();
                        if (hasMore != null) {
                            tab.hasMore = hasMore;
                        }
                        // Load-more stays on when the server says more exist and isLoadMoreEnabled
                        // allows it. A page of at least 10 replies leaves the setting as it was,
                        // and a shorter page turns it off.
                        if (hasMore != null && hasMore.equals(Constants.Flag.YES)) {
                            listView.setCanLoadMore(isLoadMoreEnabled(order));
                            return;
                        }
                        if (list != null && list.size() >= 10) {
                            return;
                        }
                        listView.setCanLoadMore(false);
                        return;
                    }
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
            }
        }
        // Requests 1027, 1037 and 1043 end here; 1027 in brand and agent editions also reloads the
        // message and broadcasts a banner refresh.
        hideProgress();
        if ((AppConfig.isBrandEdition() || AppConfig.isAgentEdition()) && 1027 == requestInfo.getRequestId()) {
            reloadMessage();
            MGReceiver.sendBroadcast("refrsh_banner", 0);
        }
    }

    @Override
    public String getName(ContentQueries.Attachment attachment) {
        return attachment.getName();
    }

    @Override
    public String getPraiseUserId(MessageItem.Praise praise) {
        return praise.getUserId();
    }

    // Gives the search a category name when no app title can be found. The app title is looked up
    // once and kept in appTitle; only when it is still empty is the message's category name read
    // from the local row.
    protected void fillSearchParams(String msgType, String searchMsgId, String number,
                                    SearchMessageFragment.SearchParams params) {
        if (StringUtils.isEmpty(appTitle)) {
            ContentQueries.GroupAppRecord setting = GroupAppManager.queryApp(getActivity(), number, msgType, getCurrentUserId());
            if (setting != null) {
                setting.getId();
                setting.getName();
                appTitle = setting.getTitle();
            }
        }
        if (StringUtils.isEmpty(appTitle)) {
            params.setCategoryName(ContentQueries.Message2.queryCategoryName(getActivity(), contentUri, searchMsgId,
                    getCurrentUserId()));
        }
    }

    @Override
    public String getReplyUserName(MessageItem.ReplyItem item) {
        return item.getUserName();
    }

    @Override
    public long getRawSize(ContentQueries.Attachment attachment) {
        String size = attachment.getSize();
        if (!StringUtils.isEmpty(size)) {
            try {
                return Long.parseLong(size);
            } catch (Exception e) {
                return 0L;
            }
        }
        return 0L;
    }

    // Deletes a message and closes the page without waiting for a reply. Messages in local state
    // -10, -11 or -15 are deleted through the server; every other state is only removed from the
    // local table.
    protected void deleteMessage(String deleteMsgId, String msgType, String number) {
        if (deleteMsgId == null) {
            return;
        }
        if (number == null) {
            return;
        }
        String userId = getCurrentUserId();
        Uri uri = MessageManager.buildGroupUri(number);
        int state = ContentQueries.Message2.queryLs(getActivity(), uri, deleteMsgId, userId);
        if (state != -10 && state != -11 && state != -15) {
            ContentQueries.Message2.deleteByMsgId(getActivity(), uri, deleteMsgId, userId);
        } else {
            getMessageManager().deleteMessage(uri, number, msgType, deleteMsgId, userId, 4,
                    new WeakRefResponseListener(this));
        }
        finishSelf();
    }

    // Sends each picked image as its own reply. A camera capture comes as "capture_path" and must
    // exist or a failure toast shows; gallery picks come as "selected_paths", and missing files
    // are skipped.
    private void onImagesSelected(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("capture_path")) {
            String path = intent.getStringExtra("capture_path");
            if (StringUtils.isEmpty(path)) {
                showToastRes(cn.soldalix.groups.R.string.action_failed);
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                showToastRes(cn.soldalix.groups.R.string.action_failed);
                return;
            }
            sendMedia(file, null, "photo");
        } else {
            String[] paths = intent.getStringArrayExtra("selected_paths");
            if (paths != null && paths.length > 0) {
                for (String path : paths) {
                    File file = new File(path);
                    if (file.exists()) {
                        sendMedia(file, null, "photo");
                    }
                }
            }
        }
        footerPanel.reset();
    }

    @Override
    public int getHeight(ContentQueries.Attachment attachment) {
        return attachment.getHeight();
    }

    @Override
    public void showMediaPanel(int index) {
        if (footerPanel != null) {
            if (ViewUtil.exists(optionViews)) {
                optionViews.setVisibility(8);
            }
            footerPanel.setVisibility(0);
            footerPanel.showPanel(index);
        }
    }

    // Only the user id, the group number and the user name are used here; the other parameters are
    // there for overrides.
    protected void openUserPage(String userId, String number, String userGroupId, String userGroupName,
                                String userName, String avatar, String userGroupType) {
        startActivity(NormalActivity.openUserDetail(getActivity(), userId, number, userName, false));
    }

    // Sends one file as a reply, with the same target rules as sendReply. For audio the size field
    // carries the recorded duration; for other types it is the file length in bytes.
    protected void sendMedia(File file, Long duration, String type) {
        String targetMsgId = this.rootMsgId;
        if (StringUtils.isEmpty(targetMsgId)) {
            targetMsgId = replyTargetId;
            if (StringUtils.isEmpty(targetMsgId) || targetMsgId.contains(":")) {
                return;
            }
        }
        Media media = new Media();
        media.setLocalPath(file.getPath());
        media.setName(file.getName());
        if ("audio".equals(type)) {
            media.setSize(String.valueOf(duration));
        } else {
            media.setSize(String.valueOf(file.length()));
        }
        media.setType(type);
        ArrayList<Media> list = new ArrayList<>();
        list.add(media);
        String userId = getCurrentUserId();
        Reply reply = new Reply();
        try {
            reply.setMessageId(Long.valueOf(Long.parseLong(targetMsgId)));
            if (!StringUtils.isEmpty(replyToUserId)) {
                reply.setReplyToUserId(Long.valueOf(Long.parseLong(replyToUserId)));
            }
        } catch (NumberFormatException e) {
            FileLogger.errorWithThrowable("ViewOfficalAccountMessageFragment", "onReplyAction error", e);
            return;
        }
        if (reply.getReplyToUserId() != null) {
            reply.setReplyToUserName(replyToName);
        }
        reply.setGroupNumber(groupNumber);
        reply.setMedias(list);
        Utility.fillReplyClient(reply);
        reply.setUuid(MessageManager.newUuid());
        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(),
                getCurrentUserId());
        if (member != null) {
            reply.setUserName(member.getName());
            reply.setUserAvatar(member.getAvatar());
        }
        editText.setText("");
        footerPanel.reset();
        getMessageManager().sendReply(reply, userId, new WeakRefResponseListener(this));
    }

    @Override
    protected void deleteReply(String replyId, String replyMsgId, Object data) {
        String userId = getCurrentUserId();
        Uri uri = MessageManager.getReplyUri(groupNumber);
        int state = ContentQueries.ReceiptRecord.queryState(getActivity(), uri, replyId, replyMsgId, userId);
        if (state != -10 && state != -11 && state != -15) {
            if (state == -888) {
                getMessageManager().removeReply(replyId, groupNumber, replyMsgId, userId,
                        new WeakRefResponseListener(this));
                deletingReply = true;
                showLoadingRes(cn.soldalix.groups.R.string.card_message_list_deleting_reply, true);
            } else {
                MessageManager.deleteLocalReply(getActivity(), uri, groupNumber, replyId, replyMsgId, userId);
            }
        } else {
            getMessageManager().deleteReply(uri, replyId, groupNumber, replyMsgId, userId,
                    new WeakRefResponseListener(this));
            deletingReply = true;
            showLoadingRes(cn.soldalix.groups.R.string.card_message_list_deleting_reply, true);
        }
    }

    @Override
    public long getId(ContentQueries.Attachment attachment) {
        return attachment.getId();
    }

    @Override
    public void onLoadImage(String tag, String url) {
        ArrayList<String> loadedImages = this.loadedImages;
        if ((loadedImages == null || !loadedImages.contains(url)) && Utility.isNetworkAvailable(getActivity())) {
            ImageLoadManager.getInstance().load(url, this);
        }
    }

    @Override
    public ContentQueries.Attachment findAttachment(String uri) {
        MessageItem message = this.message;
        if (message != null) {
            ArrayList<ContentQueries.Attachment> list = message.getAttachments();
            if (list != null && !list.isEmpty()) {
                for (ContentQueries.Attachment attachment : list) {
                    if (StringUtils.isEqual(attachment.getRemoteUri(), uri)) {
                        return attachment;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController player, String uuid) {
        stopAudio();
    }

    @Override
    public void onAudioViewBind(MessageAudiosView view, View item, View attachmentView, Object data) {
        bindAudioState(attachmentView, data);
    }

    @Override
    public void onImageClick(ImagesView view, View item) {
        MessageActionHelper.onImagesClick(this, getActivity(), message, view, item);
    }

    @Override
    public void onImageItemClick(ImagesView view, AdapterView<?> parent, View item, int position) {
        MessageActionHelper.onImageItemClick(this, getActivity(), message, view, parent, item, position);
    }

    @Override
    public void onAgree(MessageItem item) {
        initHandler();
        String msgType = item.getMsgType();
        item.getGroupNumber();
        String agreeMsgId = item.getMsgId();
        if (!"1302".equals(msgType) && !"1339".equals(msgType)) {
            if ("10046".equals(msgType)) {
                Message msg = new Message();
                msg.setId(Long.valueOf(agreeMsgId));
                msg.setUuid(MessageManager.newUuid());
                msg.setType(msgType);
                msg.setStatus("3");
                initHandler();
                MessageManager.getInstance(getActivity().getApplicationContext())
                        .sendMessage(msg, getCurrentUserId(), getMessageCategory(), new WeakRefResponseListener(this),
                                getMessageUri());
                return;
            }
            if ("10011".equals(msgType)) {
                startActivity(AppPayResultFragment.createIntent(getActivity(), "", item.getBusinessCategoryId()));
                return;
            }
            showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
            getMessageManager().operateMessage(groupNumber, agreeMsgId, getCurrentUserId(), "4", msgType, getMessageCategory(),
                    new WeakRefResponseListener(this), null);
            return;
        }
        super.onApproveClick(agreeMsgId, msgType, item);
    }

    @Override
    public void onAgreeWithType(MessageItem item, MessageItem.PublishType publishType) {
        if (item == null) {
            return;
        }
        String msgType = item.getMsgType();
        String number = item.getGroupNumber();
        String agreeMsgId = item.getMsgId();
        if ("1234".equals(msgType)) {
            showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
            initHandler();
            getMessageManager().publishMessage(number, agreeMsgId, getCurrentUserId(), publishType, "4", msgType,
                    getMessageCategory(), new WeakRefResponseListener(this), getMessageUri());
        } else if ("1340".equals(msgType)) {
            Message msg = new Message();
            msg.setOperation("4");
            msg.setType(msgType);
            msg.setId(Long.valueOf(agreeMsgId));
            msg.setGroupNumber(number);
            MessageManager.getInstance(getActivity()).updateMessage(msg, getCurrentUserId(),
                    new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onRefuse(String refuseMsgId, String msgType, MessageItem item) {
        initHandler();
        showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
        if ("1340".equals(msgType)) {
            Message msg = new Message();
            msg.setOperation("5");
            msg.setType(msgType);
            msg.setId(Long.valueOf(refuseMsgId));
            msg.setGroupNumber(item.getGroupNumber());
            MessageManager.getInstance(getActivity()).updateMessage(msg, getCurrentUserId(),
                    new WeakRefResponseListener(this));
        } else {
            getMessageManager().operateMessage(groupNumber, refuseMsgId, getCurrentUserId(), "5", msgType, getMessageCategory(),
                    new WeakRefResponseListener(this), null);
        }
    }

    @Override
    public void onRefuseWithType(String refuseMsgId, String msgType, MessageItem.PublishType publishType,
                                 MessageItem item) {
        if ("1234".equals(msgType)) {
            showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
            initHandler();
            getMessageManager().publishMessage(groupNumber, refuseMsgId, getCurrentUserId(), publishType, "5", msgType,
                    getMessageCategory(), new WeakRefResponseListener(this), null);
        }
    }

    @Override
    public void onTransmit(String transmitId, String msgType, ArrayList<String> receivers, MessageItem item) {
        transmitMsgId = transmitId;
        transmitMsgType = msgType;
        ArrayList<String> excluded = new ArrayList<>();
        excluded.add(getCurrentUserId());
        startActivityForResult(GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null,
                excluded), 4097);
    }

    @Override
    public void onOperate(String operateMsgId, String msgType, String href, String summary, MessageItem item) {
        initHandler();
        showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
        getMessageManager().operateMessageWithLink(groupNumber, operateMsgId, getCurrentUserId(), href, summary, msgType,
                getMessageCategory(), new WeakRefResponseListener(this), null);
    }

    @Override
    public long getFileSize(ContentQueries.Attachment attachment) {
        long size;
        try {
            size = Long.parseLong(attachment.getFileSize());
        } catch (Exception e) {
            size = 0L;
        }
        if (size < 1L && !StringUtils.isEmpty(attachment.getSize())) {
            try {
                size = Long.parseLong(attachment.getSize());
            } catch (Exception ignored) {}
        }
        return size;
    }

    @Override
    public void onUserClick(String userId, String userName) {
        if (groupNumber == null) {
            return;
        }
        startActivity(NormalActivity.openUserDetail(getActivity(), userId, groupNumber, userName, false));
    }

    @Override
    public void onReplyUserClick(String userId, String userName, ReplyListView view) {
        onUserClick(userId, userName);
        updateOperationCountDelayed();
    }

    @Override
    public void onQuestionAnswer(String answerMsgId, QuestionInfo.Type answer, MessageItem item) {
        if (!StringUtils.isEmpty(answerMsgId) && answer != null) {
            initHandler();
            showLoadingRes(cn.soldalix.groups.R.string.submitting_data, true);
            getMessageManager().submitQuestionAnswer(groupNumber, answerMsgId, getCurrentUserId(), answer, getMessageCategory(),
                    new WeakRefResponseListener(this), null, "1007");
        }
    }

    @Override
    public String getPraiseUserName(MessageItem.Praise praise) {
        return praise.getUserName();
    }

    @Override
    public List getReplyMedias(MessageItem.ReplyItem item) {
        return item.getMedias();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
        if (!isAdded()) {
            return;
        }
        if (view == null) {
            FailReason.FailType type = reason.getType();
            if (type == FailReason.FailType.IO_ERROR && reason.getCause() instanceof FileNotFoundException
                    || type == FailReason.FailType.DECODING_ERROR) {
                if (loadedImages == null) {
                    loadedImages = new ArrayList<>();
                }
                if (!loadedImages.contains(imageUri)) {
                    loadedImages.add(imageUri);
                }
            }
        }
        if (reason != null && failedImages != null) {
            FailReason.FailType type = reason.getType();
            if ((type == FailReason.FailType.IO_ERROR && reason.getCause() instanceof FileNotFoundException
                    || type == FailReason.FailType.DECODING_ERROR) && !failedImages.contains(imageUri)) {
                failedImages.add(imageUri);
            }
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        if (!isAdded()) {
            return;
        }
        if (view == null) {
            if (loadedImages == null) {
                loadedImages = new ArrayList<>();
            }
            if (!loadedImages.contains(imageUri)) {
                loadedImages.add(imageUri);
            }
            MessageItem message = this.message;
            if (message == null) {
                return;
            }
            String content = message.getDisplayContent();
            if (StringUtils.isEmpty(content)) {
                content = this.message.getSummary();
                if (StringUtils.isEmpty(content)) {
                    return;
                }
            }
            FragmentActivity activity = getActivity();
            CharSequence sequence = Utility.resizeImageSpans(activity,
                    EmojiParser.parse(activity, formatContent(this.message, content),
                            EmojiParser.TextSizes.forList(activity)), imageWidth);
            if ("1037".equals(this.message.getMsgType())) {
                // For type "1037" the text up to and including the first full-width colon is bold:
                // StyleSpan(1) is Typeface.BOLD and 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Example: a
                // colon at index 6 bolds 0 to 7; with no colon, end is 0 and nothing is bolded.
                int end = content.indexOf("\uff1a") + 1;
                SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
                if (end > 0) {
                    builder.setSpan(new StyleSpan(1), 0, end, 33);
                }
                sequence = builder;
            }
            this.message.setDisplayContent(sequence.toString());
            viewHolder.getContentLayout(true, this, this, this, true, 10000, getActivity(), getCurrentUserId())
                    .setContent(msgId, sequence);
        }
    }

    // Applies a like result to the matching reply in the current order's list. A YES status adds
    // one, treating null as 0; anything else subtracts one, with null giving 0. Example: 4 likes
    // liked again gives 5. The adapter is refreshed whenever the list is non-empty, whether or not
    // a reply matched.
    protected void updatePraise(PraiseInfo praiseInfo) {
        if (praiseInfo != null && praiseInfo.getReplyId() != null) {
            ArrayList<Reply> tabReplies = getTab(order).replies;
            if (tabReplies != null && !tabReplies.isEmpty()) {
                for (Reply reply : tabReplies) {
                    if (!reply.getId().equals(praiseInfo.getReplyId())) {
                        continue;
                    }
                    reply.setLikeState(praiseInfo.getStatus());
                    boolean liked = Constants.Flag.YES.equals(praiseInfo.getStatus());
                    int one = 1;
                    if (liked) {
                        reply.setLikeCount(Integer.valueOf(reply.getLikeCount() != null
                                ? 1 + reply.getLikeCount().intValue() : one));
                    } else {
                        reply.setLikeCount(Integer.valueOf(reply.getLikeCount() == null
                                ? 0 : reply.getLikeCount().intValue() - 1));
                    }
                    break;
                }
                ReplyListAdapter listAdapter = getAdapter();
                if (listAdapter == null) {
                    return;
                }
                listAdapter.setData(tabReplies);
                listAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    // Drops replies whose type is "system", in place.
    private void removeSystemReplies(List<Reply> list) {
        ListIterator<Reply> iterator = list.listIterator();
        while (iterator.hasNext()) {
            String type = iterator.next().getType();
            if (!StringUtils.isEmpty(type) && "system".equals(type)) {
                iterator.remove();
            }
        }
    }

    // Toggles a like and shows the result right away. Taps within 300 ms on the same view are
    // ignored. Message likes use request id 1028 and reply likes 1089. When toggleLike returns a
    // result, the view and the onLikeChanged hook follow it before the server answers.
    protected void toggleLike(String likeId, View view, boolean isMessage) {
        if (ClickUtils.isFastClick(view, 300)) {
            return;
        }
        initHandler();
        MessageManager.LikeResult result = getMessageManager().toggleLike(likeId, groupNumber, getCurrentUserId(),
                getMessageCategory(), contentUri, this, isMessage ? 1028 : 1089);
        if (result != null) {
            onLikeChanged(result.isLiked());
            view.setSelected(result.isLiked());
        }
    }

    // Shares a link through ShareManager, created on first use. For type "1003" the user id is
    // appended to the url. Without an icon a default url thumbnail is used, otherwise the icon's
    // file url; title and summary are set only when non-empty.
    private void shareLink(String msgType, String title, String summary, String url, String icon) {
        ShareManager.ShareInfo info = new ShareManager.ShareInfo();
        if (!StringUtils.isEmpty(title)) {
            info.setTitle(title);
        }
        if (!StringUtils.isEmpty(url)) {
            if ("1003".equals(msgType)) {
                url = MessageManager.appendUserId(url, getCurrentUserId());
            }
            info.setUrl(url);
            info.setTargetUrl(url);
            if (StringUtils.isEmpty(icon)) {
                info.setThumbData(Utility.getDefaultThumb(getActivity(), "url"));
            } else {
                info.setThumbUrl(UrlHelper.getFileUrl(icon));
            }
        }
        if (!StringUtils.isEmpty(summary)) {
            info.setSummary(summary);
        }
        if (shareManager == null) {
            shareManager = new ShareManager(getActivity());
        }
        shareManager.share(getActivity(), info, null);
    }

    @Override
    public String getType(ContentQueries.Attachment attachment) {
        return attachment.getType();
    }

    @Override
    public void onAttachmentClick(AttachmentsView view, View item, Object parent, Object data) {
        if (data == null) {
            return;
        }
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) data;
        String type = attachment.getType();
        if ("url".equals(type)) {
            String url = attachment.getRemoteUri();
            if (!StringUtils.isEmpty(url)) {
                startActivity(ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(attachment.getName()),
                        url));
            }
            return;
        }
        if ("video".equals(type)) {
            String localPath = attachment.getLocalPath();
            String path = StringUtils.isEmpty(localPath) || !new File(localPath).exists()
                    ? UrlHelper.getFileUrl(attachment.getRemoteUri()) : localPath;
            Intent intent = VideoPlayer.createIntent(getActivity(), ContentUris2.Attachments.CONTENT_URI, null, path,
                    attachment.getName(), attachment.getUuid(), true);
            // Videos in "1074" messages cannot be downloaded and are locked; in group types "12",
            // "13" and "14" watch time is reported to the server.
            if ("1074".equals(((MessageItem) parent).getMsgType())) {
                VideoPlayer.setShowDownload(intent, false);
                VideoPlayer.setLocked(intent, true);
            } else if ("12".equals(groupType) || "13".equals(groupType) || "14".equals(groupType)) {
                VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
            }
            startActivity(intent);
            return;
        }
        String remoteUri = attachment.getRemoteUri();
        String name = attachment.getName();
        if (Utility.isOfficeFile(name)) {
            Intent intent = ViewWebPage.createIntent(getActivity(), name,
                    UrlHelper.buildUrl("/commons/file/view/%1$s", new Object[]{remoteUri}));
            ViewWebPage.setFileId(intent, attachment.getUuid());
            ViewWebPage.setContentUri(intent, ContentUris2.Attachments.CONTENT_URI);
            startActivity(intent);
            return;
        }
        String fileUrl = !StringUtils.isEmpty(remoteUri) ? UrlHelper.getFileUrl(remoteUri) : remoteUri;
        String size = attachment.getSize();
        long fileSize;
        if (!StringUtils.isEmpty(size)) {
            try {
                fileSize = Long.parseLong(size);
            } catch (Exception e) {
                e.printStackTrace();
                fileSize = 0L;
            }
        } else {
            fileSize = 0L;
        }
        FileViewLauncher.open(this, ContentUris2.Attachments.CONTENT_URI, attachment.getUuid(), fileUrl,
                attachment.getLocalPath(), attachment.getName(), fileSize, true, 0);
    }

    @Override
    public boolean onPanelSwitch(int keyCode) {
        if (this.footerPanel.isSwitching()) {
            return false;
        }
        if (ViewUtil.exists(optionViews)) {
            optionViews.setVisibility(0);
        }
        this.footerPanel.setVisibility(8);
        if (!atEnabled) {
            return false;
        }
        LayoutCallback listener = this.footerPanel;
        if (listener != null) {
            boolean result = listener.onPanelSwitch(keyCode);
            // When no panel is left showing, the footer is hidden again 100 ms later, provided the
            // fragment is still added and resumed.
            if (this.footerPanel.getPanelsView().getShowViewIndex() < 0 && !this.footerPanel.isPanelShowing()) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ViewOfficalAccountMessageFragment.this.isAdded()
                                && ViewOfficalAccountMessageFragment.this.isResumed()) {
                            ViewOfficalAccountMessageFragment.this.footerPanel.setVisibility(8);
                        }
                    }
                }, 100L);
            }
            return result;
        }
        return false;
    }

    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        LayoutCallback listener = this.footerPanel;
        if (listener != null) {
            listener.onKeyboardHeightChanged(keyboardHeight);
        }
    }

    @Override
    protected boolean handleUiMessage(android.os.Message msg) {
        if (!isAdded()) {
            return false;
        }
        switch (msg.what) {
            case 4098:
                reloadMessage();
                return true;
            // 4101 comes from the members observer. It falls through on purpose, so that both 4101
            // and 4100 are consumed here and never reach super.handleUiMessage.
            case 4101:
                updateAdminState();
            case 4100:
                return true;
            // Reply rights are recomputed as in loadMessage; the reply button then shows only when
            // replies are allowed, the message's replyEnable is not "0", the user is not a course
            // user and the group is not online.
            case 4102:
                if (!isAdmin && !fromDiscover) {
                    ContentQueries.GroupInfo2 groupInfo = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                            ContentUris2.Groups.CONTENT_URI, groupNumber, getCurrentUserId());
                    canReply = groupInfo != null && 1 == groupInfo.getAllowReply();
                } else {
                    canReply = true;
                }
                if (canReply) {
                    MessageItem message = this.message;
                    if (message != null && !"0".equals(message.getReplyEnable()) && !UserInfo.isCourseUser()
                            && !groupOnline) {
                        setReplyViewVisibility(0);
                        return true;
                    }
                }
                setReplyViewVisibility(8);
                return true;
            // 4103 comes from the categories observer. Unlike the other codes, it reloads and then
            // still passes the message on to super.handleUiMessage.
            case 4103:
                reloadMessage();
                break;
            default:
                break;
        }
        return super.handleUiMessage(msg);
    }

    @Override
    public void onTextLongClick(ExpandTextLayout layout, ExpandTextView view, String text) {
        showCopyMenu(layout, text);
    }

    // Shows a one-item copy menu; nothing happens while it is already open. Its item id 3 is the
    // same as delete in the "more" menu, and onMenuItemClick tells them apart by which dialog sent
    // the click.
    protected void showCopyMenu(ExpandTextLayout layout, String text) {
        ActionMenuDialog copyMenu = this.copyMenu;
        if (copyMenu != null && copyMenu.isShowing()) {
            return;
        }
        if (layout != null) {
            ViewUtil.hideKeyboard(layout);
        }
        this.copyText = text;
        ActionMenuDialog menu = this.copyMenu;
        if (menu == null) {
            this.copyMenu = new ActionMenuDialog(getActivity());
            this.copyMenu.setOnMenuItemClickListener(this);
        } else {
            menu.clearItems();
        }
        this.copyMenu.addItem(3, cn.soldalix.groups.R.string.copy);
        this.copyMenu.show();
    }

    /** A key action picked from the operation menu is handled as the same message option. */
    private void onKeyActionMenuClick(ActionMenuDialog.MenuItem item, MessageItem message) {
        if (message == null) {
            return;
        }
        super.onMenuItemClick(operationMenu.getMenu(), item.getItem());
    }

    @Override
    public void onMenuItemClick(ActionMenuDialog dialog, ActionMenuDialog.MenuItem item) {
        if (dialog == replyMenu) {
            int action = item.getId();
            if (action != 1) {
                if (action == 2) {
                    String replyId = selectedReplyId;
                    if (replyId != null) {
                        String replyMsgId = selectedMsgId;
                        if (replyMsgId != null) {
                            deleteReply(replyId, replyMsgId, item.getData());
                        }
                    }
                }
            } else if (selectedReplyContent != null) {
                Utility.copyToClipboard(getActivity(), selectedReplyContent);
            }
        } else if (dialog == copyMenu) {
            if (item.getId() == 3 && copyText != null) {
                Utility.copyToClipboard(getActivity(), AtUserHelper.stripAtTags(copyText));
            }
        } else if (dialog == moreMenu) {
            MessageItem message = this.message;
            if (message == null) {
                return;
            }
            final String menuMsgId = message.getMsgId();
            final String msgType = this.message.getMsgType();
            if (StringUtils.isEmpty(menuMsgId)) {
                return;
            }
            int action = item.getId();
            if (action != 1) {
                if (action != 2) {
                    if (action != 3) {
                        if (action != 4) {
                            if (action == 26) {
                                ContentQueries.GroupInfo2 groupInfo = findMessageInfo(this.message.getGroupNumber(),
                                        this.message);
                                if (groupInfo == null) {
                                    return;
                                }
                                String infoGroupId = groupInfo.getGroupId();
                                String infoGroupType = groupInfo.getGroupType();
                                String infoGroupName = groupInfo.getName();
                                // The notice editor receives the whole message as JSON.
                                startActivity(EditNoticeFragment.createIntent(getActivity(), infoGroupType,
                                        infoGroupId, infoGroupName, JsonUtils.getGson().toJson(this.message)));
                            }
                        } else {
                            Intent intent = NormalActivity.openOperationResult(getActivity(), menuMsgId, groupNumber,
                                    contentUri);
                            if (!StringUtils.isEmpty(msgType)) {
                                intent.putExtra("msg_type", msgType);
                            }
                            startActivity(intent);
                        }
                    } else {
                        alertDialog = (MgAlertDialog) UIAction.createAlertDialog(getActivity());
                        alertDialog.setMessageRes(cn.soldalix.groups.R.string.card_message_list_delete_confirm_msg);
                        alertDialog.setButton(-2, getString(cn.soldalix.groups.R.string.cancel), null);
                        alertDialog.setButton(-1, getString(cn.soldalix.groups.R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface di, int which) {
                                        ViewOfficalAccountMessageFragment fragment =
                                                ViewOfficalAccountMessageFragment.this;
                                        // The message's own group number is read when OK is
                                        // pressed, not when the menu opened.
                                        fragment.deleteMessage(menuMsgId, msgType, fragment.message.getGroupNumber());
                                    }
                                });
                        alertDialog.show();
                    }
                } else {
                    startActivity(NormalActivity.openOperationList(getActivity(), menuMsgId, "1"));
                }
            } else {
                shareMessage(menuMsgId);
            }
        } else if (dialog == operationMenu) {
            onKeyActionMenuClick(item, this.message);
        } else {
            super.onMenuItemClick(dialog.getMenu(), item.getItem());
        }
    }

    @Override
    public void onVideoClick(ContentQueries.Attachment attachment, String title) {
        if (attachment == null) {
            return;
        }
        String localPath = attachment.getLocalPath();
        String path = StringUtils.isEmpty(localPath) || !new File(localPath).exists()
                ? UrlHelper.getFileUrl(attachment.getRemoteUri()) : localPath;
        String playPath = "url".equals(attachment.getType()) ? attachment.getRemoteUri() : path;
        Intent intent = VideoPlayer.createIntent(getActivity(), ContentUris2.Attachments.CONTENT_URI, title, playPath,
                attachment.getName(), attachment.getUuid(), true);
        VideoPlayer.setWatchTimeUrl(intent, "/rest/subjectmerge/modify/watchtime.json");
        startActivity(intent);
    }

    // Scrolls so the bottom of a view lands just above the input. The view's bottom is summed up
    // through its parents' tops until parent is reached; if parent is not an ancestor, nothing
    // scrolls. Example: a view at top 20 with height 80, inside a box at top 300 in the row, gives
    // 400. Only the latest request runs, 100 ms later.
    private void scrollToView(View view, View parent, int position, boolean isItem) {
        int offset;
        if (parent != view) {
            offset = view.getTop() + view.getHeight();
            int found = 0;
            while (true) {
                view = (View) view.getParent();
                if (view != null) {
                    if (view != parent) {
                        offset += view.getTop();
                        continue;
                    }
                    found = 1;
                }
                if (found == 0) {
                    return;
                }
                break;
            }
        } else {
            offset = view.getHeight();
        }
        listView.removeCallbacks(scrollRunnable);
        scrollOffset = offset + (isItem ? largeOffset : smallOffset);
        scrollPosition = position;
        listView.postDelayed(scrollRunnable, 100L);
    }

    @Override
    public void onLoadMore(MGSwipeRefreshListView view) {
        if (canLoadReplies) {
            if (getPageNo() != null && getPageNo().intValue() > 0 && getHasMore() != null
                    && getHasMore().equals(Constants.Flag.YES)) {
                loadReplies(getPageNo());
            } else if (listView.isLoadingMore()) {
                listView.onLoadComplete();
            }
        }
    }

    @Override
    public void onImageClick(MultiFullWidthImageLayout layout, ContentQueries.Attachment attachment, int index,
                             int total) {
        Intent intent = ViewImages.createIntent(getActivity(), msgId, index);
        ViewImages.setFromMessage(intent, true);
        if (total > 1) {
            ViewImages.setShowIndicator(intent, true);
        }
        startActivity(intent);
    }

    @Override
    public CharSequence formatContent(MessageItem item, CharSequence content) {
        CharSequence parsed = RichTextParser.parse(getActivity(), content, this, this);
        return parsed == null ? content : parsed;
    }

    @Override
    public void onAudioClick(MessageAudiosView view, View item, View attachmentView, Object data) {
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) data;
        if (attachment == null) {
            stopAudio();
            return;
        }
        String tag = (String) view.getTag(cn.soldalix.groups.R.id.tag_obj);
        String name = !StringUtils.isEmpty(attachment.getUuid()) ? attachment.getUuid() : tag;
        view.setSeekToListener(this);
        view.setOnDetachedFromWindowListener(this);
        playAudio(item, attachmentView, attachment, name, null);
    }

    @Override
    public void onSeekTo(SeekBar bar, int progress, ContentQueries.Attachment attachment) {
        if (attachment == null) {
            stopAudio();
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        String localPath = attachment.getLocalPath();
        String uuid = attachment.getUuid();
        if (StringUtils.isNotEmpty(uuid) && uuid.equals(playingUuid)) {
            if (audioController == null) {
                audioController = new AudioProgressHelper();
                audioController.setController(audioPlayer);
            }
            if (!audioController.isPrepared()) {
                audioPlayer.play(localPath, null, null, null);
            }
            audioController.seekTo(progress);
            audioController.attach((View) bar.getTag(cn.soldalix.groups.R.id.item));
        }
    }

    // Toggles playback for a tapped voice attachment. When isSameId matches the uuid, local path
    // or remote url of what is playing, the tap stops it. Otherwise a non-empty local file plays
    // first, then a non-empty cached download found by name, then the remote url is streamed; with
    // no source at all, playback stops.
    private synchronized void playAudio(View item, View attachmentView, ContentQueries.Attachment attachment,
                                        String name, String title) {
        String uuid = attachment.getUuid();
        String localPath = attachment.getLocalPath();
        String remoteUri = attachment.getRemoteUri();
        if (!StringUtils.isSameId(uuid, playingUuid) && !StringUtils.isSameId(localPath, playingPath)
                && !StringUtils.isSameId(remoteUri, playingUrl)) {
            if (StringUtils.isEmpty(localPath) && StringUtils.isEmpty(remoteUri)) {
                stopAudio();
                return;
            }
            if (StringUtils.isNotEmpty(remoteUri) && remoteUri.equals(playingUrl)) {
                stopAudio();
                return;
            }
            String playName;
            if (title != null) {
                playName = title;
            } else {
                playName = name;
            }
            View targetView;
            // Bubble views show their own state; any other view is driven through the row item.
            if (attachmentView instanceof AudioBubbleView) {
                targetView = attachmentView;
            } else {
                targetView = item;
            }
            if (!StringUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists() && file.length() > 0L) {
                    startPlay(localPath, null, playName, uuid, false, targetView);
                    return;
                }
            }
            if (!StringUtils.isEmpty(remoteUri)) {
                String cachePath = audioPlayer != null ? audioPlayer.getCachedPath(name) : null;
                if (!StringUtils.isEmpty(cachePath)) {
                    File file = new File(cachePath);
                    if (file.exists() && file.length() > 0L) {
                        startPlay(cachePath, null, playName, uuid, false, targetView);
                        return;
                    }
                }
                startPlay(null, remoteUri, playName, uuid, true, targetView);
            } else {
                stopAudio();
            }
            return;
        }
        stopAudio();
    }

    // Starts playback and records it as current. The progress helper stops when the uuid changes,
    // and a previous bubble is reset. The view's position and revision tags are passed to the
    // player before it starts. Remote playback shows a loading state until the download completes.
    protected void startPlay(String path, String url, String name, String uuid, boolean remote, View view) {
        if (audioController != null && !uuid.equals(this.playingUuid)) {
            audioController.stop();
        }
        View previousView = this.playingView;
        if (previousView instanceof AudioBubbleView) {
            ((AudioBubbleView) previousView).reset();
        }
        this.playingUuid = uuid;
        this.playingPath = path;
        this.playingUrl = url;
        this.playingView = view;
        this.playingRemote = remote;
        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        audioPlayer.setPlayingId(uuid);
        Object tag = view.getTag(cn.soldalix.groups.R.id.tag_position);
        if (tag != null && tag instanceof Integer) {
            int position = (Integer) tag;
            audioPlayer.setPosition(position);
        }
        Object revisionTag = view.getTag(cn.soldalix.groups.R.id.tag_from_revision);
        if (revisionTag != null && revisionTag instanceof Boolean) {
            boolean fromRevision = (Boolean) revisionTag;
            audioPlayer.setFromRevision(fromRevision);
        }
        audioPlayer.play(path, url, name, uuid);
        // Bubble views drive their own state. Any other view is driven through the shared
        // AudioProgressHelper.
        if (view instanceof AudioBubbleView) {
            AudioBubbleView bubbleView = (AudioBubbleView) view;
            bubbleView.setAudioPlayCtrl(audioPlayer);
            if (remote) {
                bubbleView.showLoading();
            } else {
                bubbleView.showPlaying();
            }
        } else {
            if (audioController == null) {
                audioController = new AudioProgressHelper();
                audioController.setController(audioPlayer);
            }
            audioController.attach(view);
        }
    }

    @Override
    public void onRecordFinished(RecordManager recorder, String path, long duration, boolean cancelled) {
        File file = new File(path);
        if (file.exists() && file.length() >= 1L) {
            sendMedia(file, Long.valueOf(duration), "audio");
            footerPanel.reset();
            return;
        }
        showToastRes(cn.soldalix.groups.R.string.chat_record_file_incorrect);
    }

    @Override
    public void onMediaPanelReady(InputPanelController panel, MediaPanel mediaPanel) {
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
            mediaItems.add(mediaPanel.createImageItem());
            mediaPanel.setItems(mediaItems);
        }
        mediaPanel.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(MediaPanel panel, AdapterView<?> parent, View view, int position, long id,
                                 MediaPanel.PanelItem item) {
        // Item type "1" opens the image picker for one image, with the camera allowed; the result
        // comes back as request 4102.
        if ("1".equals(item.getType())) {
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.setCaptureEnabled(intent, true);
            SelectImages.setMaxCount(intent, 1);
            startActivityForResult(intent, 4102);
        }
    }

    @Override
    public boolean onImageLinkClick(View view, String url, ArrayList<String> urls) {
        MessageItem message = this.message;
        if (message == null) {
            return true;
        }
        ArrayList<ContentQueries.Attachment> list = message.getAttachments();
        if (list != null && !list.isEmpty()) {
            int index = 0;
            for (ContentQueries.Attachment attachment : list) {
                if (StringUtils.isEqual(url, attachment.getRemoteUri())) {
                    Intent intent = ViewImages.createIntent(getActivity(), this.message.getMsgId(), index);
                    ViewImages.setFromMessage(intent, true);
                    ViewImages.setShowIndicator(intent, true);
                    startActivity(intent);
                    return true;
                }
                index++;
            }
        }
        return false;
    }

    // A stop from the player clears the playing state as well.
    public void onPlayStop(AudioBubbleView.AudioPlayController player, String uuid) {
        stopAudio();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController player, String uuid, String name) {
        if (uuid != null && uuid.equals(playingUuid)) {
            stopAudio();
        }
    }

    // Gives a rebound audio bubble its state. When any of its uuid, local path or remote uri
    // matches what is playing, it shows loading or playing and becomes the playing view; otherwise
    // it is reset.
    private void bindAudioState(View view, Object data) {
        if (view == null) {
            return;
        }
        AudioBubbleView bubbleView = (AudioBubbleView) view;
        ContentQueries.Attachment attachment = (ContentQueries.Attachment) data;
        if (attachment != null && (StringUtils.isEqual(attachment.getUuid(), playingUuid)
                || StringUtils.isEqual(attachment.getLocalPath(), playingPath)
                || StringUtils.isEqual(attachment.getRemoteUri(), playingUrl))) {
            if (playingRemote) {
                bubbleView.showLoading();
            } else {
                bubbleView.showPlaying();
            }
            this.playingView = view;
        } else {
            bubbleView.reset();
        }
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController player, String uuid, String name, String path) {
        if (uuid.equals(playingUuid)) {
            startPlay(path, null, name, uuid, false, playingView);
        }
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController player, String path) {
        String uuid = player.getPlayingId();
        if (uuid == null || !uuid.equals(playingUuid)) {
            return;
        }
        stopAudio();
    }

    @Override
    public void onLocationResult(int requestTag, LocationManager.LocationInfo location) {
        if (!isAdded()) {
            hideProgress();
            return;
        }
        if (location == null) {
            hideProgress();
            showToastRes(cn.soldalix.groups.R.string.sign_out_location_fail_toast);
            return;
        }
        MessageItem signMessage = this.signMessage;
        if (signMessage == null) {
            hideProgress();
            return;
        }
        MessageItem.SignRecord record = signMessage.getSignRecord();
        if (record == null) {
            return;
        }
        if (!StringUtils.isEmpty(record.getLatitude()) && !StringUtils.isEmpty(record.getLongitude())) {
            if (LocationUtil.getDistance(Double.parseDouble(record.getLatitude()),
                    Double.parseDouble(record.getLongitude()), location.getLatitude(), location.getLongitude())
                    > UserManager.getSignDistance(getActivity(), getCurrentUserId())) {
                hideProgress();
                showToastRes(cn.soldalix.groups.R.string.sign_out_fail_toast);
                return;
            }
            Message msg = new Message();
            msg.setType("1033");
            msg.setId(Long.valueOf(Long.parseLong(this.signMessage.getMsgId())));
            msg.setGroupNumber(groupNumber);
            MessageManager.getInstance(getActivity().getApplicationContext())
                    .sendMessage(msg, getCurrentUserId(), getMessageCategory(), new WeakRefResponseListener(this),
                            MessageManager.buildGroupUri(groupNumber));
        }
    }

    @Override
    public void onSpanClick(Object data, View view, ColorClickableSpan span) {
        MessageItem item = (MessageItem) data;
        MessageActionHelper.openLink(this, getActivity(), item);
    }

    @Override
    public String[] getOperationNames(MessageItem item, String msgType) {
        ContentQueries.AppInfo2 info = typeInfo;
        if (info != null) {
            return new String[]{info.getName(), typeInfo.getName()};
        }
        return null;
    }

    @Override
    protected int getMessageCategory() {
        return 4;
    }

    @Override
    public void onExpand(ExpandTextLayout layout, ExpandTextView view, View item, boolean expanded) {}

    @Override
    public void onLoadingStarted(String imageUri, View view) {}

    @Override
    public void onReminderClick(String id, String type, Object data) {}

    @Override
    public void onLinkCardClick(String id, String type, String url) {}

    protected void onRepliesLoaded(List<Reply> allReplies, List<Reply> newReplies) {}

    @Override
    public void onMessageAction(MessageItem item) {}

    @Override
    public void onCollapse(ExpandTextLayout layout, ExpandTextView view, View item, boolean expanded) {}

    @Override
    public void onLoadingCancelled(String imageUri, View view) {}

    @Override
    public void onUserLongClick(String userId, String userName) {}

    @Override
    public void onRefresh(MGSwipeRefreshListView view) {}

    // Subclasses can return false to drop the message header; bindMessage and initMessageView then
    // do nothing.
    protected boolean showHeader() {
        return true;
    }

    protected void initExtraHeaders() {}

    protected void initTitleBar() {}

    protected void onReplyChanged(boolean added) {}

    protected void onLikeChanged(boolean liked) {}

    @Override
    public boolean isDeletable(ContentQueries.Attachment attachment) {
        return false;
    }

    // Matches the message id, group number and user, and leaves out rows whose status is 'd'. Its
    // placeholder order matches getSelectionArgs.
    protected String getSelection() {
        return "msgId=? AND gNo=? AND status NOT IN ('d') AND userId=?";
    }

    protected int getLayoutId() {
        return cn.soldalix.groups.R.layout.view_offical_account_message;
    }

    @Override
    public boolean isDetailPage() {
        return true;
    }

    @Override
    public void onMediaPanelHidden(int index) {}

    @Override
    public void onDismiss(DialogInterface dialog) {}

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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    protected void onMessageBound() {}

    // Called once the page has started loading its message and replies, with the footer ready.
    protected void onLoadFinished() {}

    // Whether more replies of the given order may be paged in when the server reports more.
    public boolean isLoadMoreEnabled(int loadType) {
        return true;
    }

    // Readies the footer as the reply box of the message shown: no person is replied to.
    protected void initBottomView() {
        replyToUserId = null;
        replyToName = null;
        replyTargetId = msgId;
        if (editText != null) {
            editText.setHint(cn.soldalix.groups.R.string.reply_footer_panel_hint_text);
        }
    }

    // Another message is shown in place (msgId changed): replies go to it and its local row is
    // bound when there is one.
    protected void resetHeaderState() {
        rootMsgId = msgId;
        replyTargetId = msgId;
        MessageItem item = queryMessage();
        message = item;
        if (item != null) {
            bindMessage(item);
        }
    }

    // Another message is shown in place: every order's pages and cached replies start over.
    protected void resetListState() {
        tabs.clear();
        replies = null;
        if (adapter != null) {
            adapter.setData(new ArrayList<Reply>());
            adapter.notifyDataSetChanged();
        }
        listView.setCanLoadMore(false);
    }

    // Paging state of one reply order: the next page number from the server, whether the server
    // reported more, and the replies loaded so far.
    public class ReplyTab {
        public int pageNo;
        protected ArrayList<Reply> replies;
        public int hasMore;
    }

    // Decides where taps on links inside the HTML content go.
    private class WebClient extends MGWebView.WebClient {
        public WebClient() {}

        @Override
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            String serverUrl = UserInfo.getInstance().getServerUrl();
            if (url.startsWith(StringUtils.isEmpty(serverUrl) ? UrlHelper.SERVER_URL : serverUrl)) {
                // The segment keeps its leading slash, e.g. a link ending in "/abc.jpg" gives
                // "/abc.jpg", which must equal the stored remote uri exactly.
                String path = url.substring(url.lastIndexOf('/'));
                if (!StringUtils.isEmpty(path)) {
                    Cursor cursor = null;
                    int count = 0;
                    int index = -1;
                    try {
                        // Photos are counted in "aId" order, and the first matching row gives the
                        // index.
                        cursor = ViewOfficalAccountMessageFragment.this.getActivity().getContentResolver()
                                .query(ContentUris2.Attachments.CONTENT_URI, new String[]{"rUri"},
                                        "msgId=? AND type=? AND userId=?",
                                        new String[]{ViewOfficalAccountMessageFragment.this.msgId, "photo",
                                                ViewOfficalAccountMessageFragment.this.getUserId()},
                                        "aId ASC");
                        if (cursor != null) {
                            count = cursor.getCount();
                            if (count > 0) {
                                int position = 0;
                                while (cursor.moveToNext()) {
                                    if (path.equals(cursor.getString(0))) {
                                        index = position;
                                        break;
                                    }
                                    position++;
                                }
                            }
                        }
                    } finally {
                        ContentQueries.closeCursor(cursor);
                    }
                    // 点击的是消息中的图片时打开图片浏览
                    if (index > -1) {
                        Intent intent = ViewImages.createIntent(ViewOfficalAccountMessageFragment.this.getActivity(),
                                ViewOfficalAccountMessageFragment.this.msgId, index);
                        ViewImages.setFromMessage(intent, true);
                        // The indicator shows only when the message has more than one photo.
                        if (count > 1) {
                            ViewImages.setShowIndicator(intent, true);
                        }
                        ViewOfficalAccountMessageFragment.this.startActivity(intent);
                        return true;
                    }
                }
            }
            // Any link that is not a known photo of this message opens in a web page with an empty
            // title.
            Intent intent = ViewWebPage.createIntent(ViewOfficalAccountMessageFragment.this.getActivity(), "", url);
            ViewOfficalAccountMessageFragment.this.startActivity(intent);
            return true;
        }
    }
}
