/*
 * Runs the screen where a user writes a group message: text with faces, mentions and tags, picked
 * or captured images, recorded audios, files, parsed links, a visibility range and an optional
 * signature. User actions arrive through the listener interfaces and change shared fields such as
 * the image adapter, audioList, attachments, extraFiles, visualRange and signature. buildMessage
 * gathers these fields into one Message, both in draft form for stored drafts and saved state, and
 * in send form. submitMessage then takes one of two paths. It either posts the message through
 * MessageManager, after an optional MediaUploader pass, and finishes when handleResponse sees the
 * reply, or it inserts the message locally and hands it off. Lifecycle calls decide when drafts
 * are restored and saved, and protected hooks let subclasses change the layout, the checks and
 * what a message carries.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.GroupDetailResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.logic.transport.data.ShareContent;
import cn.soldalix.groups.logic.transport.data.StatusInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AppsEntryPanel;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.EmojiParser;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.ui.view.FacePanel;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageFileListView;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.ui.view.RichImageSpan;
import cn.soldalix.groups.ui.view.SwipeGestureDetector;
import cn.soldalix.groups.ui.view.TextFormatter;
import cn.soldalix.groups.ui.view.VPublishMessageBarView;
import cn.soldalix.groups.ui.view.VoiceInputLayout;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.IconItemFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.AudioProgressHelper;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.InsertVideoFragment;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.jsoup.nodes.Document;

/**
 * The class implements the view and panel callbacks itself, so the listeners set in onViewCreated
 * and onPanelInflated point back at this instance. The protected methods that return constants are
 * the hooks subclasses override.
 */
@FragmentName("PublishMessageFragment")
public class PublishMessageFragment extends BaseFragment2 implements View.OnClickListener, MemberGrid.OnGridItemClickListener,
        BackPressListener, DialogInterface.OnClickListener, LayoutCallback, DetectKeyboardFooterPanel.OnInflateListener,
        FacePanel.OnFaceSelectListener, FacePanel.OnDeleteListener, AppsEntryViewPager.AppClickListener,
        DetectKeyboardFooterPanel.OnShowListener, DetectKeyboardFooterPanel.OnHideListener,
        FaceEditText.InputListener, RecordManager.StopCallback, MessageAudiosView.DeleteListener,
        MessageAudiosView.ClickListener, AudioBubbleView.AudioPlayController.PlaybackListener,
        SwipeGestureDetector.SwipeListener, MediaUploader.UploadCallback, MessageFileListView.FileDeleteListener,
        VPublishMessageBarView.InputListener, VPublishMessageBarView.LinkParsedListener,
        MessageAudiosView.SeekToListener<Audio>, VPublishMessageBarView.VisualRangeListener,
        cn.soldalix.groups.ui.view.RecordPanel.ViewCallback {

    /**
     * Request codes passed to startActivityForResult. The six codes from here to
     * REQUEST_CODE_SELECT_APP_RECORD, plus the bar's image code, are handed to messageBar in
     * onActivityResult. The visual range and signature codes are handled by this class.
     */
    private static final int REQUEST_CODE_SEND_PART = 202;
    private static final int REQUEST_CODE_LOAD_SEND_PART = 204;
    protected static final int REQUEST_CODE_LOAD_LAST_TAG_PART = 205;
    private static final int REQUEST_CODE_LOAD_RECEIVER_IN_LAST_MESSAGE = 203;
    private static final int REQUEST_CODE_LOAD_FILE_FROM_OTHER_APP = 207;
    private static final int REQUEST_CODE_SELECT_APP_RECORD = 206;
    private static final int REQ_CODE_SIGMATURE = 208;
    private static final int REQUEST_CODE_VISUAL_RANGE = 229;

    // draft mode bits returned by getDraftMode()
    private static final int FLAG_TEMPORARY_CACHE = 1;
    /**
     * FLAG_DRAFT_INPUT keeps the message as a persisted draft, loaded in onActivityCreated and
     * saved in onStop. FLAG_TEMPORARY_CACHE keeps it only in the saved instance state, and only
     * takes effect while FLAG_DRAFT_INPUT is clear.
     */
    private static final int FLAG_DRAFT_INPUT = 2;

    /**
     * Bundle key under which saveTemporary stores the message JSON and restoreFromBundle reads it
     * back.
     */
    private static final String TEMPORARY_KEY = "save_temp";

    /**
     * groupId goes into the intents that open members, tags and other publish pages. groupNumber
     * keys drafts, preferences and member queries, and becomes the message's group id on submit.
     */
    protected String groupId;
    protected String groupNumber;
    public String groupName;
    /**
     * Non-empty chapter text switches submitMessage to the posting path with a loading overlay,
     * instead of the local insert.
     */
    private String chapterInfoText;
    protected TextView signatureView;
    /**
     * Set by addSignatureItem and by the signature page result. While it is non-null,
     * submitMessage writes it into the message JSON.
     */
    protected ActivityInfo.GroupIdentity signature;

    protected String messageType;
    protected String groupType;
    /**
     * Content shared in through the share_info argument; onActivityCreated applies it to the text,
     * images and files.
     */
    private ShareContent shareInfo;

    /**
     * Trimmed text from the last buildMessage call. When sending, it is rewritten with mention
     * markup and with only the link tags whose files still exist.
     */
    private String inputContent = null;

    /**
     * Time of the last accepted tap in submitThrottled; the starting value of zero lets the first
     * tap through.
     */
    protected long lastSubmitTime = 0;

    protected FaceEditText editText;

    private MemberGridExtGridView imageGrid;
    private ImagesAdapter imagesAdapter;
    protected ScrollView scrollView;

    protected VPublishMessageBarView messageBar;
    private DetectKeyboardFooterPanel footerPanel;
    private FacePanel facePanel;
    private DetectKeyboardRelativeLayout keyboardLayout;
    private VoiceInputLayout voiceInputLayout;
    private FrameLayout opacityView;
    private View recordPanel;
    private RecordImageButton recordButton;

    private MessageFileListView fileListView;
    /**
     * Files, videos and parsed links shown in fileListView. buildMessage turns each one into a
     * file or video entry, or reuses the media JSON stored in its group key.
     */
    private List<MediaQuery.MediaItem> attachments;
    /**
     * Files added through the insert page, keyed by item name, so a later pick with the same name
     * replaces the earlier one. They are merged back into attachments whenever that list is
     * rebuilt.
     */
    private Map<String, MediaQuery.MediaItem> extraFiles;

    private MessageAudiosView<Audio> audiosView;
    private AudioProgressHelper audioPlayer;
    private AudioBubbleView.AudioPlayController audioBubbleView;
    private AudioBubbleView playingBubbleView;
    /**
     * Local uri of the audio now playing, or null when nothing plays. Taps and seeks compare
     * against it to decide between toggling, seeking and starting.
     */
    private String playingUri;
    /**
     * Recorded or restored audios. The same list instance is handed to audiosView through
     * bindNewAudios, and it is cleared in onDestroyView.
     */
    private ArrayList<Audio> audioList;

    private AlertDialogExt discardDialog;
    private AlertDialogExt exitDialog;
    /**
     * action and webUrl are stored by the apps grid click when content would be lost, and read
     * when the exit dialog is confirmed.
     */
    private String action;
    private String webUrl;
    AppsEntryPanel appsEntryPanel;

    /**
     * Message waiting to be posted. After an upload failure it is kept together with sendStatus,
     * and createUploader passes both to the next uploader.
     */
    protected cn.soldalix.groups.logic.transport.data.Message pendingMessage;
    private MediaUploader messageSender;

    /**
     * Offset of the character whose typing opened the member or tag picker, or -1 when there is
     * none. The inserted mention or tag is followed by deleting that single character.
     */
    private int atPosition = -1;
    /**
     * Upload state handed to MediaUploader. It is reset to zero on each posting submit and updated
     * from the upload callbacks.
     */
    protected int sendStatus = 0;

    /**
     * restoreKeyboard copies keyboardShown at pause, so onStart can bring the keyboard back.
     */
    private boolean restoreKeyboard;
    private boolean keyboardShown;

    /**
     * submitting blocks a repeated submit and stops new recordings from starting. messageSent
     * stops onStop and onSaveInstanceState from storing a message that was already sent or
     * discarded.
     */
    protected boolean submitting;
    protected boolean messageSent;
    /**
     * selectOriginal comes from the image picker result and skips compression in buildMessage.
     * pickerMode is set from isSpecialReport() and puts images into the text as link tags instead
     * of the grid.
     */
    protected boolean selectOriginal;
    private boolean pickerMode;

    /**
     * Any message scrolls the content to the bottom. Callers send an empty message after adding
     * content, and onDestroy drops messages still pending.
     */
    public Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ScrollView view = scrollView;
            // Nothing happens when the layout has no scroll view.
            if (view != null) {
                view.fullScroll(View.FOCUS_DOWN);
            }
            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    /**
     * Passed to postMessage as its send status flag; a subclass returns false to post without it.
     */
    protected boolean isSendStatusFlag() {
        return true;
    }

    /**
     * These three message types turn on pickerMode in onActivityCreated.
     */
    protected boolean isSpecialReport() {
        return "1016".equals(getMessageType()) || "1011".equals(getMessageType()) || "1017".equals(getMessageType());
    }

    /**
     * Clears bit 4 of the grid's flags when it is set and keeps the other bits; flags 6 become 2.
     * onStop calls it.
     */
    private void clearGridHiddenFlag() {
        if (imageGrid != null) {
            int flags = imageGrid.getFlags();
            if ((flags & 4) != 0) {
                imageGrid.setFlags(flags & ~4);
            }
        }
    }

    /**
     * When false, buildMessage leaves the message content unset, so only media and the other
     * fields go out.
     */
    protected boolean shouldAppendText() {
        return true;
    }

    /**
     * Only forwards the removed file's path to the onFileSelected hook, which does nothing in this
     * class.
     */
    @Override
    public void onFileDelete(MediaQuery.MediaItem attachment) {
        onFileSelected(attachment.getPath());
    }

    /**
     * Who may see the message, set by onVisualRangeChanged. A null item or the public tag makes
     * buildMessage send the message as public.
     */
    private SelectableItem visualRange;

    /**
     * Shows the keyboard 50 ms later on the focused EditText, moving focus to editText first when
     * no EditText has it. It does nothing while the face panel is visible, so picking faces does
     * not bring the keyboard up over the panel.
     */
    private void showKeyboardDelayed() {
        if (facePanel != null && facePanel.getVisibility() == View.VISIBLE) {
            return;
        }
        final View root = getView();
        if (root == null) {
            return;
        }
        View focus = root.findFocus();
        if (!(focus instanceof EditText)) {
            if (editText != null) {
                editText.requestFocus();
                focus = editText;
            }
        }
        if (focus instanceof EditText) {
            // The Runnable looks up the view and the focus again, because the fragment may have
            // lost its view during the delay; without a view it returns.
            focus.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View v = getView();
                    if (v == null) {
                        return;
                    }

                    final View focus = v.findFocus();
                    if (focus != null) {
                        focus.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }, 50);
        }
    }

    /**
     * Loads the draft saved for this group, message type and user, and fills the screen from it. A
     * missing draft changes nothing, and any exception is logged rather than thrown.
     */
    private void restoreDraft() {
        try {
            cn.soldalix.groups.logic.transport.data.Message msg = MessageManager.loadDraft(getActivity(), groupNumber,
                    messageType, getCurrentUserId());
            if (msg == null) {
                return;
            }
            restoreFromMessage(msg);
        } catch (Exception e) {
            FileLogger.errorWithThrowable("PublishMessageFragment", String.format("restoreMessageFromDraft error, t: %s, gn: %s", messageType, groupNumber), e);
        }
    }

    /**
     * Builds the message in draft form, which skips the empty check and keeps mention markup, then
     * stores it under the same group, type and user keys. A null build stores nothing. An
     * out-of-memory error is logged and followed by a garbage collection request; other errors are
     * only logged, so leaving the screen never fails here.
     */
    private void saveDraft() {
        cn.soldalix.groups.logic.transport.data.Message msg = buildMessage(false);
        if (msg == null) {
            return;
        }
        try {
            MessageManager.saveDraft(getActivity(), msg, groupNumber, messageType, getCurrentUserId());
        } catch (OutOfMemoryError e) {
            FileLogger.errorWithThrowable("PublishMessageFragment", String.format("saveMessageToDraft error, t: %s, gn: %s", messageType, groupNumber), e);
            System.gc();
        } catch (Throwable e) {
            FileLogger.errorWithThrowable("PublishMessageFragment", String.format("saveMessageToDraft error, t: %s, gn: %s", messageType, groupNumber), e);
        }
    }

    /**
     * Hook for subclasses that send a Message subtype, for example one that saveMessage routes to
     * sendLeaveMessage.
     */
    protected cn.soldalix.groups.logic.transport.data.Message createMessage() {
        return new cn.soldalix.groups.logic.transport.data.Message();
    }

    /**
     * Sends the composed message once. The submitting flag guards against repeats, and a null
     * result from buildMessage (empty content, or a recommendation without a photo) stops the
     * submit before the keyboard is hidden.
     */
    protected void submitMessage() {
        if (submitting) {
            return;
        }

        cn.soldalix.groups.logic.transport.data.Message msg = buildMessage(true);
        if (msg == null) {
            return;
        }
        hideInputMethod();
        // The group number, not the group id, identifies the target group here.
        msg.setGroupId(groupNumber);

        // Common outgoing fields are set first, then the sender's name and avatar, then the
        // subclass's extras. Because fillExtraInfo runs last, a subclass can change what the first
        // two steps set.
        Utility.prepareOutgoing(msg);

        prepareMessage(msg);

        fillExtraInfo(msg);

        MessageManager s = MessageManager.getInstance(getAppContext());
        List<Media> medias = msg.getMedias();

        // With a signature, the existing message JSON is parsed into an ActivityInfo, or a fresh
        // one is used when the JSON is blank or parsing returns null. The signature is put in and
        // the JSON written back, and a blank version becomes "1".
        if (signature != null) {
            String msgStr = msg.getMsgJson();
            ActivityInfo activityInfo = null;
            if (StringUtils.isNotEmpty(msgStr)) {
                activityInfo = ActivityInfo.parse(msgStr);
            }
            if (activityInfo == null) {
                activityInfo = new ActivityInfo();
            }
            activityInfo.signature = signature;
            if (StringUtils.isEmpty(msg.version)) {
                msg.version = "1";
            }
            msg.setMsgJson(activityInfo.toJsonString());
        }

        // Posting path: it shows a loading overlay and restarts sendStatus at zero for a new
        // upload.
        if (hasChapterInfo()) {
            sendStatus = 0;
            showLoadingRes(R.string.submitting_data, isLoadingUnderlay());
            initHandler();
            // Without media, or when needsUpload() returns true, the message is posted straight
            // away. Otherwise sendAfterCheck starts the uploader, whose onAllUploaded posts the
            // message. The reply ends up in handleResponse.
            if (medias == null || medias.isEmpty() || needsUpload()) {
                // 发送之前, 先生成MsgId
                if (StringUtils.isEmpty(msg.getRefId())) {
                    msg.setRefId(MessageManager.getMessage());
                }
                pendingMessage = msg;
                sendPendingMessage();
            } else {
                pendingMessage = msg;
                sendAfterCheck();
            }
        } else {
            // Local path: the message is inserted into the local store for the current user. A
            // null result leaves the screen open with submitting still false.
            String userId = getCurrentUserId();
            ContentQueries.Message2 data = s.insertMessage(msg, userId);
            if (data != null) {
                submitting = true;

                // A message without media gets the publish flag in its status info and goes
                // through saveMessage. A message with media is handed to MessageSender by its
                // stored message id.
                if (medias == null || medias.isEmpty()) {
                    StatusInfo info = msg.getStatusInfo();
                    if (info != null) {
                        info.setPublishFlag("1");
                        String jsonInfo = info.toJsonString();
                        msg.setRecommend(jsonInfo);
                    }
                    saveMessage(s, msg, userId);
                } else {
                    // 发送消息
                    MessageSender.getInstance(getActivity()).sendMessage(data.getMsgId(), groupNumber, userId);
                }

                // The screen closes right after the hand-off, without waiting for the send to
                // finish.
                onMessageSent();
            }
        }
    }

    /**
     * Hook that runs before uploading; the base class starts a MediaUploader with this screen as
     * its callback.
     */
    protected void sendAfterCheck() {
        createUploader(this);
    }

    /**
     * Works as a toggle. With the apps panel showing, a tap returns to the keyboard. Otherwise the
     * keyboard is hidden, the dimming overlay shown, any open panel dismissed and panel 1, the
     * apps panel, selected.
     */
    @Override
    public void openAppsPanel() {
        if (appsEntryPanel != null && appsEntryPanel.getVisibility() == View.VISIBLE) {
            showKeyboard();
        } else {
            hideInputMethod();
            if (opacityView != null) {
                opacityView.setVisibility(View.VISIBLE);
            }
            footerPanel.dismissPanel();
            footerPanel.selectPanel(1);
        }
    }

    /**
     * Posts pendingMessage after giving it a reference id when it has none; an id that is already
     * set is kept. The result arrives in handleResponse.
     */
    protected void sendPendingMessage() {

        if (StringUtils.isEmpty(pendingMessage.getRefId())) {
            pendingMessage.setRefId(MessageManager.getMessage());
        }
        MessageManager.getInstance(getAppContext()).postMessage(pendingMessage, getCurrentUserId(), isSendStatusFlag(), new WeakRefResponseListener(this));
    }

    /**
     * Opens the image picker under requestId. In pickerMode the limit is the maximum minus the
     * link tags already in the text: with a maximum of 9 and three tags, six more can be picked.
     * Otherwise the local paths of the grid images are passed in as the current selection with the
     * full maximum, so the result describes the whole new set.
     */
    public void openImagePicker(int requestId) {
        if (pickerMode) {

            int addedCount = 0;
            String text = editText.getText().toString();
            if (text.contains("{")) {
                ArrayList<String> links = RichImageSpan.extractLinkTags(text);
                if (links != null) {
                    addedCount = links.size();
                    links.clear();
                }
            }

            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putOriginalEnable(intent, true);
            SelectImages.putMaxCount(intent, getMaxImageCount() - addedCount);
            startActivityForResult(intent, requestId);
        } else {
            ArrayList<String> paths = null;
            ImagesAdapter adapter = imagesAdapter;
            if (adapter != null) {
                ArrayList<Image> images = adapter.getData();
                if (images != null && !images.isEmpty()) {
                    paths = new ArrayList<String>();
                    for (Image image : images) {
                        paths.add(image.getLocalUri());
                    }
                }
            }
            String[] pathArray = null;
            if (paths != null && !paths.isEmpty()) {
                pathArray = paths.toArray(new String[paths.size()]);
            }
            Intent intent = SelectImages.createIntentWithPaths(getActivity(), pathArray);
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, getMaxImageCount());
            SelectImages.putOriginalEnable(intent, true);
            startActivityForResult(intent, requestId);
        }
    }

    public void resetMessageBar() {
        messageBar.reset();
    }


    /**
     * Fills the field name into the please-input format string and shows the result.
     */
    public void showPleaseInput(@StringRes int hit) {
        String tag = getString(hit);
        String msg = String.format(getString(R.string.please_input_fmt), tag);
        showMessage(msg);
    }

    /**
     * Stops playback and clears all playing state, so the next tap starts fresh. It is
     * synchronized with onItemClick, which sets that state.
     */
    protected synchronized void stopAudioPlayback() {
        if (audioBubbleView != null) {
            audioBubbleView.stop();
        }
        playingUri = null;
        if (playingBubbleView != null) {
            playingBubbleView.reset();
        }
        if (audioPlayer != null) {
            audioPlayer.reset();
        }
        playingBubbleView = null;
    }

    public void showPleaseSelect(@StringRes int hit) {
        String tag = getString(hit);
        String msg = String.format(getString(R.string.please_select_fmt), tag);
        showMessage(msg);
    }

    /**
     * Accepts a submit only when more than 1000 ms have passed since the last accepted one. Taps
     * at 5000 and 5600 ms send once, and a third tap at 6100 ms sends again. The lock makes the
     * check and the update of lastSubmitTime one step.
     */
    protected void submitThrottled() {
        synchronized (this) {
            long current = System.currentTimeMillis();
            if ((current - lastSubmitTime) > 1000) {
                lastSubmitTime = current;
                submitMessage();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // isPanelShowing calls dismissPanel; when that returns true, the press is consumed here.
        if (isPanelShowing()) {
            return true;
        }
        // A screen that can't go back now keeps the back press.
        if (!canGoBack()) {
            return true;
        }
        // With content present the discard dialog is shown, unless the screen lets back go;
        // confirming it goes through onClick(DialogInterface, int).
        if (hasContent() && isInterceptBack(android.view.KeyEvent.KEYCODE_BACK)) {
            discardDialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            discardDialog.show();
            return true;
        }
        // Returning false lets the host handle back normally.
        return false;
    }

    public void hideRecordPanel() {
        ViewUtil.setGone(recordPanel);
    }

    /**
     * Marks the message as sent so no draft or temporary state is stored, deletes the stored
     * message list file for this group, type and user, and finishes with an empty intent as the
     * result.
     */
    protected void onMessageSent() {
        messageSent = true;
        MessageManager.deleteMessageListFile(getActivity(), groupNumber, getMessageType(), getCurrentUserId());
        finishWithResult(new Intent());
    }

    /**
     * A publish screen started from this one has sent the message, so this one is done too.
     */
    protected void handlePublishResult(Intent data) {
        onMessageSent();
    }

    /**
     * Request code 2222 is the one onPermissionsGranted checks before opening the voice input
     * panel. A cancel does not finish the screen.
     */
    @Override
    public void requestRequiredPermissions() {
        PermissionManager r = PermissionManager.getInstance();
        r.setRequestCode(Short.valueOf((short) 2222));
        r.setFinishOnCancel(false);
        r.requestPermissionsFromFragment(this, PermissionManager.REQUIRED_PERMISSIONS);
    }

    /**
     * Does nothing when the edit text is missing or disabled.
     */
    protected void focusEditText() {
        if (editText != null && editText.isEnabled()) {
            if (!editText.isFocused()) {
                editText.requestFocus();
            }
            showInputMethod();
        }
    }

    /**
     * False for a screen without text input: the keyboard is then not shown.
     */
    protected boolean hasTextInput() {
        return true;
    }

    /**
     * Unlike showKeyboardDelayed, it shows the keyboard at once and ignores the face panel. A
     * screen without text input returns early.
     */
    protected void showKeyboard() {
        final View root = getView();
        if (root == null || !hasTextInput()) {
            return;
        }
        View focus = root.findFocus();
        if (!(focus instanceof EditText)) {
            if (editText != null) {
                editText.requestFocus();
                focus = editText;
            }
        }
        if (focus instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Loads the group info for this type and group behind a progress dialog; the reply arrives in
     * handleResponse.
     */
    public void requestGroupData() {
        showProgress(R.string.loading_data);
        initHandler();
        new CRMRequestSender(getAppContext()).requestGroupInfo(getMessageType(), getGroupNumber(), new WeakRefResponseListener(this));
    }

    public boolean isPanelShowing() {
        return footerPanel != null && footerPanel.dismissPanel();
    }

    /**
     * Works as a toggle. With the face panel showing, a tap returns focus and the keyboard to the
     * text. Otherwise panel 0 is opened and the bar button marked as selected.
     */
    @Override
    public void onFaceClick(View button) {
        if (facePanel != null && facePanel.getVisibility() == View.VISIBLE) {
            focusEditText();
        } else {
            hideInputMethod();
            footerPanel.dismissPanel();
            footerPanel.selectPanel(0);
            button.setSelected(true);
        }
    }

    @Override
    public void requestRecordPermission() {
        PermissionManager r = PermissionManager.getInstance();
        r.setFinishOnCancel(false);
        r.requestPermissionsFromFragment(this, "android.permission.RECORD_AUDIO");
    }

    /**
     * Three outcomes. A grant with any code other than 2222 while the record panel is visible
     * returns to the keyboard. Code 2222 opens voice input, panel 4. Any other grant opens the
     * record panel, panel 2. In the last two cases the bar buttons are set to match.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        View panel = recordPanel;
        if (panel != null && panel.getVisibility() == View.VISIBLE && 2222 != requestCode) {
            showKeyboard();
        } else if (requestCode == 2222) {
            hideInputMethod();
            footerPanel.dismissPanel();
            footerPanel.selectPanel(4);
            if (messageBar != null) {
                messageBar.setRecordSelect(false);
                messageBar.setVoiceInputSelect(true);
            }
        } else {
            hideInputMethod();
            footerPanel.dismissPanel();
            footerPanel.selectPanel(2);
            if (messageBar != null) {
                messageBar.setRecordSelect(true);
                messageBar.setVoiceInputSelect(false);
            }
        }
    }

    /**
     * Fills in the sender's name and avatar from the latest member record of the current user in
     * this group; nothing is set when there is no record. saveMessage may clear both again.
     */
    protected void prepareMessage(cn.soldalix.groups.logic.transport.data.Message msg) {
        ContentQueries.Member m = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (m != null) {
            msg.setFromUserName(m.getName());
            msg.setFromUserAvatar(m.getAvatar());
        }
    }

    protected FaceEditText getEditText() {
        return editText;
    }

    /**
     * Audios, files and the footer panels are set up only when the layout contains a footer view.
     */
    protected boolean hasFooterPanel(View root) {
        return root.findViewById(R.id.footer) != null;
    }

    /** Whether the footer panel with its audio and file attachments is set up; not for an SMS. */
    protected boolean supportsAttachments() {
        return !isSmsMode();
    }

    /** An SMS page sends plain text only. */
    protected boolean isSmsMode() {
        return false;
    }

    /** Whether back with unsaved content asks before leaving. */
    protected boolean isInterceptBack(int keyCode) {
        return true;
    }

    protected boolean canGoBack() {
        return true;
    }


    protected CheckBox recommendCheckBox;

    protected String getGroupId() {
        return groupId;
    }

    /**
     * Read from the arguments on every call; returns null when there are no arguments or no such
     * key.
     */
    protected String getSchoolId() {
        Bundle args = getArguments();
        return args != null ? args.getString("school_id") : null;
    }

    protected String getOwnerId() {
        Bundle args = getArguments();
        return args != null ? args.getString("owner_id") : null;
    }

    /**
     * Adds the recommend checkbox only when every check passes. The checks are: a group number
     * exists, the user is a manager, the layout has a text wrapper, the image grid is visible, and
     * recommending is available. Last, the stored comma-separated value must hold a "1" entry, as
     * "0,1" does. A blank message type is looked up as "1068".
     */
    protected void loadRecommendation(View root) {
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        if (!ContentQueries.Member.isManager(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId())) {
            return;
        }
        View content = root.findViewById(R.id.text_wrapper);
        if (content == null) {
            return;
        }
        if (imageGrid == null || imageGrid.getVisibility() != View.VISIBLE) {
            return;
        }
        String type = messageType;
        if (StringUtils.isEmpty(type)) {
            type = "1068";
        }
        if (!ContentQueries.GroupAppRecord.isRecommendAvailable(getActivity(), groupNumber, "1051", getCurrentUserId(), "1")) {
            return;
        }
        String value = ContentQueries.GroupAppRecord.queryRecommendValue(getActivity(), "rcm", groupNumber, type, getCurrentUserId());
        if(!StringUtils.isEmpty(value)) {
            boolean show = false;
            String[] split = value.split(",");
            for (String s: split) {
                if ("1".equals(s)) {
                    show = true;
                    break;
                }
            }
            if (show) {
                ViewGroup parent = (ViewGroup) content.getParent();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View checkBoxWrapper = inflater.inflate(R.layout.publish_message_recommend_to_item, parent, false);
                recommendCheckBox = (CheckBox) checkBoxWrapper.findViewById(R.id.checkbox);
                TextView keyView = (TextView) checkBoxWrapper.findViewById(R.id.key);
                keyView.setText(R.string.card_message_list_recommend_to_vscreen);
                // Index 0 places the checkbox first in the text box's parent.
                parent.addView(checkBoxWrapper, 0);
            }
        }
    }

    /**
     * Consulted only when shouldApplyNotch() is true. Both choices resize with the keyboard; true
     * starts with the keyboard visible, false with it hidden.
     */
    protected boolean shouldAdjustResize() {
        return true;
    }

    protected String getGroupName() {
        return groupName;
    }

    /**
     * Places the send button in the title and sets its enabled state at once.
     */
    protected void setOkButton(View root) {
        UIAction.setRightImageButton(root, R.drawable.ic_ok, this);
        updateSendState();
    }

    /** Whether the page may be sent as it stands; the send button is enabled only then. */
    protected boolean isSendable() {
        return true;
    }

    /** Enables or disables the title's send button as isSendable() says. */
    protected void updateSendState() {
        View root = getView();
        View sendButton = root != null ? root.findViewById(R.id.title_right_img_btn) : null;
        if (sendButton != null) {
            sendButton.setEnabled(isSendable());
        }
    }

    protected String getGroupNumber() {
        return groupNumber;
    }

    @Override
    public void onImagePick(int requestCode) {
        openImagePicker(requestCode);
    }

    protected String getGroupType() {
        return groupType;
    }

    /**
     * Any non-blank chapter_info_text argument selects the posting path in submitMessage.
     */
    protected boolean hasChapterInfo() {
        return !StringUtils.isEmpty(chapterInfoText);
    }

    /**
     * When false, buildMessage always sends the message as public.
     */
    protected boolean hasVisualRange(){
        return true;
    }

    /**
     * Whether the screen has fields of its own beside the text; only then is the text box shown
     * as getContentVisibility() says.
     */
    protected boolean hasExtraFields() {
        return false;
    }

    protected int getContentVisibility() {
        return View.VISIBLE;
    }


    /**
     * Gathers the screen into a Message. With forSend true it refuses empty content, turns
     * mentions into notify ids, keeps only the link tags whose files exist, and applies the
     * recommend box and tags; with false it builds a draft. Media are added in this order: inline
     * images, grid images, audios, attachments. The visibility range comes last. Returns null only
     * when sending is refused.
     */
    protected cn.soldalix.groups.logic.transport.data.Message buildMessage(boolean forSend) {
        // A layout without text, grid or file list yields a plain empty Message, not the
        // createMessage subtype, and skips every check.
        if (editText == null && imageGrid == null && fileListView == null) {
            return new cn.soldalix.groups.logic.transport.data.Message();
        }

        Editable text = null;
        if (editText != null) {
            text = editText.getText();
            inputContent = text.toString().trim();
        }

        final ImagesAdapter adapter = imagesAdapter;
        ArrayList<Image> images = null;
        if (adapter != null) {
            images = adapter.getData();
        }

        // Empty means blank text with no grid images and no attachments. Audios are not counted,
        // and a null inputContent skips the check.
        if (forSend && !allowEmptySend()) {
            if (inputContent != null && inputContent.length() < 1 && (images == null || images.isEmpty())) {
                if (attachments == null || attachments.isEmpty()) {
                    showToastRes(getEmptyContentError());
                    return null;
                }
            }
        }

        cn.soldalix.groups.logic.transport.data.Message msg = createMessage();
        msg.setType(getMessageType());

        // EditText 的文字解析出@信息, 再填充到message里
        if (forSend) {
            // toMarkupText fills userIds with the mentioned users, which become the notify list.
            // The markup text then replaces the plain text.
            ArrayList<String> userIds = new ArrayList<String>();
            if (text != null) {
                String result = MentionUtil.toMarkupText(text, userIds);
                if (result != null) {
                    inputContent = result.trim();
                }
            }
            if (!userIds.isEmpty()) {
                msg.setNotify(userIds);
            }
        }

        List<Media> medias = msg.getMedias();

        // Rebuilds the text tag by tag. A tag whose file exists is kept, and its path is added
        // once as a photo with local flag "h"; a tag whose file is gone is dropped from the text.
        // Example: text a, tag T1, b, tag T2, with only T1's file present, becomes a, T1, b, and
        // one photo is added.
        if (forSend) {
            if (inputContent != null && inputContent.length() > 0) {
                Matcher matcher = RichImageSpan.linkMatcher(inputContent);
                boolean found = matcher.find();
                if (found) {
                    StringBuilder sb = new StringBuilder();
                    ArrayList<String> checked = null;
                    int start = 0;
                    while (found) {
                        String tag = matcher.group();
                        if (start == 0) {
                            sb.append(inputContent.substring(0, matcher.start()));
                        } else {
                            sb.append(inputContent.substring(start, matcher.start()));
                        }
                        start = matcher.end();
                        String path = RichImageSpan.fromImageTag(tag);
                        File file = new File(path);
                        if (file.exists()) {
                            sb.append(tag);
                            if (checked == null || !checked.contains(path)) {
                                if (checked == null) {
                                    checked = new ArrayList<String>();
                                }
                                checked.add(path);
                                if (medias == null) {
                                    medias = new ArrayList<Media>();
                                }
                                Media m = new Media();
                                m.setType("photo");
                                m.setFileId(file.getPath());
                                m.setFileName(file.getName());
                                m.setSize(String.valueOf(file.length()));
                                m.setLocalFlag("h");
                                medias.add(m);
                            }
                        }
                        found = matcher.find();
                    }
                    // Text after the last tag is appended unless that tag ended the text.
                    if (start > 0 && start != inputContent.length()) {
                        sb.append(inputContent.substring(start));
                    }
                    inputContent = sb.toString();

                }
                msg.setMedias(medias);
                if (shouldAppendText()) {
                    msg.setContent(inputContent);
                }
            }
        } else {
            // Drafts keep the mention markup and every link tag, whether or not its file exists.
            // When the markup conversion returns null, the plain text is used.
            inputContent = MentionUtil.toMarkupText(text, null);
            if (inputContent == null && text != null) {
                inputContent = text.toString();
            }
            if (shouldAppendText()) {
                msg.setContent(inputContent);
            }
        }

        // New grid images are compressed unless the original was chosen. An image is skipped when
        // compression yields nothing or the file is missing. Images restored with stored JSON
        // reuse that Media as it is.
        if (images != null && !images.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<Media>();
            }
            for (Image image : images) {
                String msgJson = image.getMsgJson();
                if (StringUtils.isEmpty(msgJson)) {
                    String uri = image.getLocalUri();
                    if (!selectOriginal) {
                        uri = ImageUtils.compressImage(getActivity(), uri);
                    }
                    if (StringUtils.isEmpty(uri)) {
                        continue;
                    }
                    File file = new File(uri);
                    if (!file.exists()) {
                        continue;
                    }
                    Media m = new Media();
                    m.setType("photo");
                    m.setFileId(file.getPath());
                    m.setFileName(file.getName());
                    m.setSize(String.valueOf(file.length()));
                    m.setLocalFlag("1");
                    medias.add(m);
                } else {
                    Media media = Media.fromJson(msgJson);
                    if (media != null) {
                        medias.add(media);
                    }
                }
            }
            msg.setMedias(medias);
        }

        // A checked recommend box needs at least one photo among the media gathered so far, inline
        // or in the grid; without one, sending is refused.
        if (forSend && recommendCheckBox != null && recommendCheckBox.isChecked()) {
            if (!hasPhoto(medias)) {
                // 无图片不做推荐
                showToastRes(R.string.publish_message_add_image_before_recommend);
                return null;
            }
            StatusInfo info = new StatusInfo();
            info.setRecommendFlag("1");
            msg.setStatusInfo(info);

            String jsonInfo = info.toJsonString();
            msg.setRecommend(jsonInfo);
        }

        // Tags found in the content are attached. An empty list is left off, while a null result
        // is still set.
        if(forSend){
            List<String> tagging = TextFormatter.extractTags(inputContent);
            if(tagging == null || !tagging.isEmpty()){
                msg.setTagging(tagging);
            }
        }

        // For audios the Media size field carries the duration, not a byte count; loadMedia reads
        // it back the same way.
        if (audioList != null && !audioList.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<Media>();
            }
            for (Audio audio : audioList) {
                String msgJson = audio.getMsgJson();
                if (StringUtils.isEmpty(msgJson)) {
                    String uri = audio.getLocalUri();
                    if (StringUtils.isEmpty(uri)) {
                        continue;
                    }
                    File file = new File(uri);
                    if (!file.exists()) {
                        continue;
                    }
                    Media m = new Media();
                    m.setType("audio");
                    m.setFileId(file.getPath());
                    m.setFileName(file.getName());
                    m.setSize(String.valueOf(audio.getDuration()));
                    m.setLocalFlag("1");
                    medias.add(m);
                } else {
                    Media media = Media.fromJson(msgJson);
                    if (media != null) {
                        medias.add(media);
                    }
                }
            }
            msg.setMedias(medias);
        }

        // An attachment whose group key holds JSON, parsed links included, is reused as stored.
        // Otherwise source type 1 becomes a video and every other type a file. Drafts also keep
        // the attachment's own size, which loadMedia puts back.
        if (attachments != null && !attachments.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<Media>();
            }
            for (MediaQuery.MediaItem attachment : attachments) {
                String msgJson = attachment.getGroupKey();
                if (StringUtils.isEmpty(msgJson)) {
                    String uri = attachment.getPath();
                    if (StringUtils.isEmpty(uri)) {
                        continue;
                    }
                    File file = new File(uri);
                    if (!file.exists()) {
                        continue;
                    }
                    Media m = new Media();
                    if (attachment.getSourceType() == 1) {
                        m.setType("video");
                    } else {
                        m.setType("file");
                    }
                    m.setFileId(file.getPath());
                    m.setFileName(file.getName());
                    m.setSize(String.valueOf(file.length()));
                    if (!forSend) {
                        m.setLocalFileSize(attachment.getSize());
                    }
                    m.setLocalFlag("1");
                    medias.add(m);
                } else {
                    Media media = Media.fromJson(msgJson);
                    if (media != null) {
                        medias.add(media);
                    }
                }
            }
            msg.setMedias(medias);
        }


        // No range support, no choice, or the public tag gives a public message. Any other choice
        // makes the message private, and only the part-publish tag goes on to name who may see it.
        if(!hasVisualRange() || visualRange == null || "visual_public".equals(visualRange.getTag())){
            msg.setIsPrivate(null);
            return msg;
        }

        msg.setIsPrivate("1");
        msg.setVisibleRange(Constants.EnableState.disabled);
        if(!"private_part_publish".equals(visualRange.getTag())){
            return msg;
        }
        msg.setVisibleRange(Constants.EnableState.enabled);

        ArrayList<PraiseInfo> praiseInfos = new ArrayList<PraiseInfo>();
        GroupSelection select = visualRange.getInfo();
        // With no selection info, the message stays private with the range enabled and no
        // recipient list set.
        if (select == null) {
            return msg;
        }
        // Group types "5" and "9" choose groups. Types "3" and "4" are skipped, type "2" is sent
        // as a class and the rest as groups, and each id is parsed as a long, which throws
        // NumberFormatException for a non-numeric id. Other group types choose people. An empty
        // choice sends an empty recipient list.
        if("5".equals(groupType) || "9".equals(groupType)){
            List<GroupInfo> selectedGroups = select.getGroupInfos();
            if(selectedGroups == null || selectedGroups.isEmpty()){
                msg.setToUsers(praiseInfos);
                return msg;
            }
            for(GroupInfo groupInfo : selectedGroups){
                String type = groupInfo.getType();
                if("4".equals(type) || "3".equals(type)){
                    continue;
                }
                PraiseInfo praiseInfo = new PraiseInfo();
                praiseInfos.add(praiseInfo);
                praiseInfo.setUserId(Long.parseLong(groupInfo.getGroupId()));
                praiseInfo.setName(groupInfo.getName());
                praiseInfo.setType("cc");
                praiseInfo.setUserType("2".equals(groupInfo.getType()) ? "class" : "group");
            }
        }else {
            List<GroupRelationInfo> selectedPerson = select.getInfos();
            if(selectedPerson == null || selectedPerson.isEmpty()){
                msg.setToUsers(praiseInfos);
                return msg;
            }else{
            for(GroupRelationInfo person : selectedPerson){
                PraiseInfo praiseInfo = new PraiseInfo();
                praiseInfos.add(praiseInfo);
                praiseInfo.setUserId(person.getUserIdLong());
                praiseInfo.setName(person.getName());
                praiseInfo.setAvatar(person.getAvatar());
                praiseInfo.setType("cc");
                praiseInfo.setUserType(person.getUserType());
                }
            }
        }
        msg.setToUsers(praiseInfos);
        return msg;
    }

    /**
     * Returns the adapter's own list, not a copy, or null before any image is set.
     */
    protected ArrayList<Image> getImages() {
        if (imagesAdapter != null) {
            return imagesAdapter.getData();
        }
        return null;
    }

    protected final void setSubmitting(boolean submitting) {
        this.submitting = submitting;
    }

    public boolean isSubmitting() {
        return submitting;
    }

    protected void hideInputMethod() {
        UiUtils.hideSoftInput(getActivity(), getView());
    }

    /**
     * Two message types allow 50 images and all others 9. In pickerMode, openImagePicker subtracts
     * the inline tags from this number.
     */
    protected int getMaxImageCount() {
        if ("1068".equals(messageType) || "1447".equals(messageType)) {
            return 50;
        }
        return 9;
    }

    @Override
    public boolean isFooterVisible() {
        return footerPanel != null && footerPanel.isPanelOpen();
    }

    protected String getMessageType() {
        return messageType;
    }

    @Override
    public void openGroupMembers(int requestCode) {
        Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, null, null);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only an instance of exactly this class keeps a persistent draft. A subclass gets 0, meaning
     * neither a draft nor temporary state, unless it overrides this method.
     */
    protected int getDraftMode() {
        String fn = PublishMessageFragment.class.getName();
        return fn.equals(getClass().getName())
                ? FLAG_DRAFT_INPUT
                : 0;
    }

    /**
     * Opens the tag list only when the tag button is visible, and keeps requestCode as the typed
     * character's offset. The request itself uses REQUEST_CODE_LOAD_LAST_TAG_PART, so messageBar
     * handles the result.
     */
    @Override
    public void openTagPicker(int requestCode) {
        if (getView() == null) {
            return;
        }
        View at = getView().findViewById(R.id.tag);
        if (at == null || at.getVisibility() != View.VISIBLE) {
            return;
        }

        Intent intent = NormalActivity.createListIntent(getActivity(), groupId, groupNumber);
        startActivityForResult(intent, REQUEST_CODE_LOAD_LAST_TAG_PART);
        atPosition = requestCode;
    }

    protected int getTitleResId() {
        return R.string.publish_message_title;
    }

    protected String getTitle() {
        return getString(getTitleResId());
    }

    /**
     * Applies the initial content in this order: pickerMode, arguments (only on a fresh start),
     * shared content, visibility range, then the draft.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pickerMode = isSpecialReport();

        // In pickerMode images live in the text as tags, so the grid stays hidden.
        if (pickerMode && imageGrid != null) {
            imageGrid.setVisibility(View.GONE);
        }

        // Arguments only fill a fresh screen. After re-creation, saved or temporary state is used
        // instead. Image paths that no longer exist are skipped.
        if (savedInstanceState == null) {
            Bundle argument = getArguments();
            if (argument != null) {
                if (argument.containsKey("text")) {
                    String text = argument.getString("text");
                    if (text != null && text.length() > 0) {
                        editText.setText(text);
                        editText.setSelection(editText.length());
                    }
                }

                if (argument.containsKey("images")) {
                    String[] paths = argument.getStringArray("images");
                    if (paths != null && paths.length > 0) {
                        ArrayList<Image> images = new ArrayList<Image>();
                        for (String path : paths) {
                            File file = new File(path);
                            if (file.exists()) {
                                Image image = new Image();
                                image.setLocalUri(path);
                                images.add(image);
                            }
                        }
                        setImages(images);
                    }
                }
            }
        }

        // Shared content is applied on each creation. A shared image goes into the grid, or in
        // pickerMode becomes a tag at the cursor that replaces any selected text.
        if (shareInfo != null) {
            if (!StringUtils.isEmpty(shareInfo.getContent())) {
                editText.setText(shareInfo.getContent());
                editText.setSelection(editText.length());
            }

            final String imagePath = shareInfo.getImageUrl();
            if (!StringUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                if (file.exists()) {
                    if (!pickerMode) {
                        ArrayList<Image> images = null;
                        ImagesAdapter adapter = imagesAdapter;
                        if (adapter != null) {
                            images = adapter.getData();
                        }
                        if (images == null) {
                            images = new ArrayList<Image>();
                        }
                        Image image = new Image();
                        image.setLocalUri(imagePath);
                        images.add(image);
                        setImages(images);
                    } else {
                        ArrayList<String> links = new ArrayList<String>();
                        links.add(imagePath);

                        if (pickerMode && links.size() > 0) {
                            int selectionStart = editText.getSelectionStart();
                            int selectionEnd = editText.getSelectionEnd();
                            String tag = RichImageSpan.buildLinkTags(links.toArray(new String[links.size()]), true);
                            if (selectionStart == selectionEnd) {
                                editText.getText().insert(selectionStart, tag);
                            } else {
                                editText.getText().replace(selectionStart, selectionEnd, tag);
                            }
                        }

                    }
                }
            }

            // A shared file is added only when no attachments exist yet. Its source type is 1 for
            // a video, 0 for an image and 2 otherwise, and buildMessage sends only type 1 as a
            // video.
            final String filePath = shareInfo.getFilePath();
            if (!StringUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    if (attachments == null) {
                        attachments = new ArrayList<MediaQuery.MediaItem>();
                        MediaQuery.MediaItem att = new MediaQuery.MediaItem();
                        att.setPath(filePath);
                        file = new File(filePath);
                        att.setDisplayName(file.getName());
                        att.setSize(String.valueOf(file.length()));
                        if (Utility.isVideoPath(filePath)) {
                            att.setSourceType(1);
                        } else if (Utility.isImagePath(filePath)) {
                            att.setSourceType(0);
                        } else {
                            att.setSourceType(2);
                        }
                        attachments.add(att);

                        if (fileListView != null) {
                            fileListView.setDataList(attachments);
                        }
                    }
                }
            }

            // The keyboard and the scroll follow, so the added content is in view and the cursor
            // ready.
            showKeyboardDelayed();
            scrollHandler.sendEmptyMessage(0);
        }

        // The saved range is loaded per user, group and type. Type "1005" always starts with none.
        // Types "1001" and "1235" without a saved choice get the private default, which is saved
        // at once.
        if (messageBar != null && messageBar.getVisualRangBtn()!=null && !StringUtils.isEmpty(groupNumber)) {

            SelectableItem item = null;
            if (!"1005".equals(messageType)) {
                item = UserPreferences.getVisualRange(getActivity(), getCurrentUserId(), groupNumber, messageType);
                if (item == null && ("1001".equals(messageType) || "1235".equals(messageType))) {
                    item = new SelectableItem();
                    item.setTag("visual_private");
                    item.setName(getString(R.string.message_visual_private));
                    UserPreferences.saveVisualRange(getActivity(), getCurrentUserId(), groupNumber, messageType, item);
                }
            }
            onVisualRangeChanged(item);
            messageBar.setVisualRangeStatus(item);
        }

        // The draft is restored last, so its non-empty text replaces shared or argument text. A
        // draft without media clears the images, audios and files set above.
        int draftFlag = getDraftMode();
        if ((draftFlag & FLAG_DRAFT_INPUT) != 0) {
            restoreDraft();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK go to the base class untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_LOAD_SEND_PART:
            case REQUEST_CODE_LOAD_RECEIVER_IN_LAST_MESSAGE:
            case REQUEST_CODE_SEND_PART:
            case REQUEST_CODE_SELECT_APP_RECORD:
            case REQUEST_CODE_LOAD_LAST_TAG_PART:
            case REQUEST_CODE_LOAD_FILE_FROM_OTHER_APP:
            case VPublishMessageBarView.REQUEST_IMAGE:
                if (messageBar != null) {
                    messageBar.handleActivityResult(requestCode, resultCode, data);
                }
                break;
            case REQUEST_CODE_VISUAL_RANGE: {
                // The chosen range arrives as JSON in the text extra. It is saved as this user's
                // preference for the group and type, stored for buildMessage and shown on the bar.
                SelectableItem item = data == null ? null : SelectableItem.fromJson(data.getStringExtra("text"));
                if (item != null) {
                    UserPreferences.saveVisualRange(getActivity(), getCurrentUserId(), groupNumber, messageType, item);
                    onVisualRangeChanged(item);
                    messageBar.setVisualRangeStatus(item);
                }
                break;
            }
            case REQ_CODE_SIGMATURE: {
                if (data == null) {
                    break;
                }
                // A returned identity replaces the signature. An empty result resets the existing
                // signature to the user's own name.
                String result = data.getStringExtra("json_string");
                if (StringUtils.isNotEmpty(result)) {
                    signature = ActivityInfo.GroupIdentity.parseJson(result);
                    signatureView.setText(StringUtils.toDisplayText(signature.groupName));
                } else {
                    signature.groupName = UserInfo.getInstance().getName();
                    signatureView.setText(StringUtils.toDisplayText(UserInfo.getInstance().getName()));
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // While the dimming overlay shows, any click only hides it and brings the keyboard back.
        if (opacityView != null && opacityView.getVisibility() == View.VISIBLE) {
            opacityView.setVisibility(View.GONE);
            showKeyboard();
            return;
        }
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // Leaving with content asks first through the discard dialog, which
            // onClick(DialogInterface, int) handles.
            if (hasContent()) {
                discardDialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
                discardDialog.show();
            } else {
                finishSelf();
            }
        } else if (id == R.id.title_right_img_btn) {
            submitThrottled();
        } else if (id == R.id.text_wrapper) {
            focusEditText();
        } else if (id == R.id.content) {
            // A tap on the content area focuses the text only when there are no images, audios or
            // attachments.
            if (imagesAdapter == null || imagesAdapter.getCount() < 1) {
                if (audioList == null || audioList.isEmpty()) {
                    if (attachments == null || attachments.isEmpty()) {
                        focusEditText();
                    }
                }
            }
        } else if (id == R.id.opacity_view) {
            if (opacityView != null && opacityView.getVisibility() == View.VISIBLE) {
                opacityView.setVisibility(View.GONE);
            }
        } else if (id == R.id.signature) {
            startActivityForResult(SignatureIntents.createIntent(getActivity(), GroupSession.getParentId()), REQ_CODE_SIGMATURE);
        } else if (id == R.id.del) {
            // The delete icon carries its Image as a tag. Removing that Image from the adapter's
            // list and refreshing updates the grid, which hides once it is empty.
            Image image = (Image) v.getTag(R.id.del);
            if (image != null) {
                final ImagesAdapter adapter = imagesAdapter;
                if (adapter != null) {
                    final ArrayList<Image> images = adapter.getData();
                    if (images != null) {
                        images.remove(image);
                        imageGrid.refresh();
                    }
                    imageGrid.setVisibility(images == null || images.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Adapter over the grid's image list. It holds the very list given to setData, so removals
     * from getData() change what it shows.
     */
    private class ImagesAdapter extends FlaggedBaseAdapter {

        private LayoutInflater inflater;

        private ArrayList<Image> images;

        public ImagesAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<Image> data) {
            this.images = data;
        }

        public ArrayList<Image> getData() {
            return images;
        }

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        /**
         * Reuses the holder stored in the row's tag. Images with a remote uri load a small rounded
         * version and others a thumbnail, both from the local uri. The delete icon gets this
         * fragment as its listener and its Image as its tag.
         */
        @Override
        public View getItemView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {

            ImageViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.publish_message_new_images_grid_image_item, parent, false);
                holder = new ImageViewHolder();
                convertView.setTag(holder);

                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.del);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            Image image = (Image) getItem(position);
            if (StringUtils.isNotEmpty(image.remoteUri)) {
                ImageLoader.loadSmallRounded(PublishMessageFragment.this.getContext(), image.getLocalUri(), holder.imageView, 0);
            } else {
                ImageLoader.loadThumbnail(PublishMessageFragment.this.getContext(), image.getLocalUri(), holder.imageView, 0);
            }

            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(PublishMessageFragment.this);
            holder.deleteView.setTag(R.id.del, image);

            return convertView;
        }

        class ImageViewHolder {
            public ImageView imageView;
            public ImageView deleteView;
        }
    }

    /**
     * Reads the group, type, share and chapter data from the arguments before any view exists.
     * Opening the screen with a group number marks this type as used.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            groupNumber = bundle.getString("group_number");
            groupName = bundle.getString("group_name");
            groupType = bundle.getString("group_type");
            messageType = bundle.getString("message_type");
            if (!StringUtils.isEmpty(groupNumber)) {
                UserPreferences.markAppUsed(getActivity(), getCurrentUserId(), groupNumber, messageType);
            }
            if (bundle.containsKey("share_info")) {
                ShareContent content = ShareContent.fromJson(bundle.getString("share_info"));
                if (content != null) {
                    shareInfo = content;
                }
            }
            if (bundle.containsKey("chapter_info_text")) {
                chapterInfoText = bundle.getString("chapter_info_text");
            }
        }
    }

    /**
     * Releases the uploader and drops pending scroll messages, so nothing of this screen runs
     * after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageSender != null) {
            messageSender.release();
        }
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clearing audioList here also empties the list bound to audiosView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (discardDialog != null && discardDialog.isShowing()) {
            discardDialog.dismiss();
        }
        if (audioList != null) {
            audioList.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        restoreKeyboard = keyboardShown;
    }

    /**
     * Temporary state is saved only for a mode that has the temporary bit and not the draft bit,
     * and never after the message was sent or discarded.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        final int draftFlag = getDraftMode();
        if ((draftFlag & FLAG_DRAFT_INPUT) == 0 &&
                (draftFlag & FLAG_TEMPORARY_CACHE) != 0 &&
                !messageSent) {
            saveTemporary(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (restoreKeyboard) {
            showKeyboardDelayed();
        }
    }

    /**
     * Stops playback and any running recording, then saves a draft when the draft bit is set and
     * the message was neither sent nor discarded.
     */
    @Override
    public void onStop() {
        super.onStop();
        clearGridHiddenFlag();
        stopAudioPlayback();
        if (ViewUtil.isNotNull(recordButton) && recordButton.isRecording()) {
            recordButton.stopRecording();
        }

        final int draftFlag = getDraftMode();
        if ((draftFlag & FLAG_DRAFT_INPUT) != 0 &&
                !messageSent) {
            saveDraft();
        }
    }

    /**
     * Wires up the views of the layout. Most optional views are looked up and configured only when
     * present, so subclass layouts can leave parts out.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without notch handling the window pans. With it the window resizes, and
        // shouldAdjustResize decides whether the keyboard starts visible.
        if (!shouldApplyNotch()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            if (shouldAdjustResize()) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }

        String title = getTitle();
        if (title != null) {
            UIAction.setTitle(this, title);
        }
        if (groupName != null) {
            UIAction.setSubtitle(this, groupName);
        }

        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        setOkButton(view);

        messageBar = (VPublishMessageBarView) view.findViewById(R.id.options);
        if (messageBar != null) {
            messageBar.setInputListener(this);
            messageBar.setGroupType(groupType);
            if (CommUtils.isMessageFlagOff()) {
                messageBar.setVideoListener(this);
            }
            messageBar.setLinkParsed(this);
        }

        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);
        // Detection on measure is turned on below KitKat, when logging is off, or without notch
        // handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !AppConfig.enableLogging || !shouldApplyNotch()) {
            keyboardLayout.setDetectOnMeasure(true);
        }

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        editText = (FaceEditText) view.findViewById(R.id.text);
        if (editText != null) {
            editText.setFaceSize(EmojiParser.AvatarSizeHelper.getFaceSize(getActivity()));
            // Watchers are added in this order: image tags, the edit text's own watcher, tag
            // formatting, then mentions.
            editText.addTextChangedListener(new RichImageSpan.ImageSpanTextWatcher(getActivity()));
            editText.addWatcher();
            editText.setInputListener(this);
            editText.addTextChangedListener(new TextFormatter.InputWatcher(getActivity()));
            editText.addTextChangedListener(new MentionUtil.MentionTextWatcher(getActivity()));
            editText.setHint(getInputHintResId());
        }

        imageGrid = (MemberGridExtGridView) view.findViewById(R.id.image_grid);
        if (imageGrid != null) {
            imageGrid.setOtherItemViewFactory(new IconItemFactory() {
                @Override
                protected int getLayoutRes(int other) {
                    return R.layout.publish_message_new_images_grid_image_item;
                }

                @Override
                protected ImageView findIcon(View view) {
                    return (ImageView) view.findViewById(R.id.image);
                }

                // Extra grid cells: 1 shows the delete icon, 0 the add icon, and any other value
                // no icon.
                @Override
                protected int getIconRes(int other) {
                    if (other == 1) {
                        return R.drawable.ic_images_edit_grid_delete;
                    } else if (other == 0) {
                        return R.drawable.ic_images_edit_grid_add;
                    }
                    return 0;
                }
            });
            imageGrid.setOnGridItemClickListener(this);
            imageGrid.setInScrollContainer(true);
            imageGrid.setClickable(true);
        }

        // The grid stays hidden until setImages receives a non-empty list.
        if (imageGrid != null) {
            imageGrid.setVisibility(View.GONE);
        }

        View textWrapper = view.findViewById(R.id.text_wrapper);
        if (textWrapper != null) {
            textWrapper.setOnClickListener(this);
        }
        // A screen with fields of its own may hide the text box.
        if (textWrapper != null && hasExtraFields()) {
            textWrapper.setVisibility(getContentVisibility());
        }

        if (shouldClickContent()) {
            View content = view.findViewById(R.id.content);
            if (content != null) {
                content.setOnClickListener(this);

            }
        }

        opacityView = (FrameLayout) view.findViewById(R.id.opacity_view);
        if (opacityView != null) {
            opacityView.setOnClickListener(this);
        }

        // Footer panels, audios and files are set up only when attachments are supported and the
        // layout has a footer; otherwise footerPanel stays null.
        if (supportsAttachments() && hasFooterPanel(view)) {
            if (messageBar != null) {
                // Group types "5" and "9" hide the visibility button.
                if ("5".equals(groupType) || "9".equals(groupType)) {
                    messageBar.setVisualRangeVisibility(View.GONE);
                } else {
                    messageBar.setVisualRangeVisibility(View.VISIBLE);
                }
            }

            footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.panels);
            footerPanel.setOnInflateListener(this);
            footerPanel.setOnShowListener(this);
            footerPanel.setOnHideListener(this);
            footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);

            audiosView = (MessageAudiosView<Audio>) view.findViewById(R.id.audios);
            if (audiosView != null) {
                audiosView.setValueGetter(new DurationGetter());
                audiosView.setDeleteListener(this);
                audiosView.setClickListener(this);
                audiosView.setSeekToListener(this);
            }

            fileListView = (MessageFileListView) view.findViewById(R.id.file_list);
            if (fileListView != null) {
                fileListView.setInScrollContainer(true);
                fileListView.setFileDeleteEvent(this);
                fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        MediaQuery.MediaItem item = (MediaQuery.MediaItem) adapterView
                                .getItemAtPosition(position);
                        // Only items of source type 3 react to a tap; they reopen the insert page
                        // with the item as JSON.
                        if (item != null && 3 == item.getSourceType()) {
                            Intent intent = InsertVideoFragment.createIntent(getActivity(), JsonUtils.getGson().toJson(item));
                            startActivityForResult(intent,
                                    REQUEST_CODE_LOAD_FILE_FROM_OTHER_APP);
                        }
                    }
                });
            }
        }
        loadRecommendation(view);
    }


    /**
     * Temporary state is read back under the same mode rule that saved it.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            final int draftFlag = getDraftMode();
            if ((draftFlag & FLAG_DRAFT_INPUT) == 0 &&
                    (draftFlag & FLAG_TEMPORARY_CACHE) != 0) {
                restoreFromBundle(savedInstanceState);
            }
        }
    }

    /**
     * Stores the draft-form message JSON in the bundle. Memory errors are logged and followed by a
     * collection request, so saving state never throws.
     */
    private void saveTemporary(Bundle outState) {
        cn.soldalix.groups.logic.transport.data.Message msg = buildMessage(false);
        if (msg == null) {
            return;
        }
        try {
            outState.putString(TEMPORARY_KEY, msg.toJson());
        } catch (OutOfMemoryError e) {
            FileLogger.errorWithThrowable("PublishMessageFragment", String.format("saveMessageTemporary error, t: %s, gn: %s", messageType, groupNumber), e);
            System.gc();
        } catch (Throwable e) {
            FileLogger.errorWithThrowable("PublishMessageFragment", String.format("saveMessageTemporary error, t: %s, gn: %s", messageType, groupNumber), e);
        }
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(TEMPORARY_KEY)) {
            try {
                String temp = savedInstanceState.getString(TEMPORARY_KEY);
                cn.soldalix.groups.logic.transport.data.Message msg = cn.soldalix.groups.logic.transport.data.Message.fromJson(temp);
                if (msg == null) {
                    return;
                }
                restoreFromMessage(msg);
            } catch (Exception e) {
                FileLogger.errorWithThrowable("PublishMessageFragment", String.format("restoreMessageFromViewRestored error, t: %s, gn: %s", messageType, groupNumber), e);
            }
        }
    }

    /**
     * Runs the text through buildTruncatedText with the face size, then loads the media without
     * their stored JSON, so restored media are sent as new local files.
     */
    protected void restoreFromMessage(cn.soldalix.groups.logic.transport.data.Message message) {
        String content = message.getContent();
        if (content != null && content.length() > 0) {
            editText.setText(Utility.buildTruncatedText(getActivity(),
                    content, EmojiParser.AvatarSizeHelper.getFaceSize(getActivity())));
            editText.setSelection(editText.getText().length());
        }

        List<Media> medias = message.getMedias();
        loadMedia(medias, false);
    }

    /**
     * Rebuilds images, audios and files from medias. An empty list clears all three; otherwise
     * each kind is replaced only when at least one item of it is found. Items are skipped when
     * null, without a path, flagged "d" or missing on disk, and types other than photo, audio,
     * video and file are ignored. keepRemote keeps each Media's JSON, so buildMessage reuses it
     * instead of treating the file as new.
     */
    protected void loadMedia(List<Media> medias, boolean keepRemote) {
        boolean empty = Utility.isEmpty((Collection<?>) medias);
        ArrayList<Image> images = null;
        if (empty) {
            if (imageGrid != null) {
                setImages(null);
            }
            MessageAudiosView<Audio> audios = audiosView;
            if (audios != null) {
                audioList = null;
                audios.bindNewAudios(audioList, false, -1, false);
            }
            MessageFileListView files = fileListView;
            if (files != null) {
                attachments = null;
                files.setDataList(attachments);
            }
            return;
        }
        ArrayList<Audio> audios = null;
        ArrayList<MediaQuery.MediaItem> files = null;
        for (Media media : medias) {
            if (media == null) {
                continue;
            }
            String path = media.getFilePath();
            if (StringUtils.isEmpty(path) || "d".equals(media.getLocalFlag())) {
                continue;
            }
            File file = new File(path);
            if (!isFileExisting(file.getPath())) {
                continue;
            }
            String type = media.getType();
            if ("photo".equals(type)) {
                if (images == null) {
                    images = new ArrayList<Image>();
                }
                Image image = new Image();
                image.setLocalUri(path);
                if (keepRemote) {
                    image.remoteUri = media.getFilePath();
                    image.setMsgJson(media.toJson());
                }
                images.add(image);
                continue;
            }
            if ("audio".equals(type)) {
                if (audios == null) {
                    audios = new ArrayList<Audio>();
                }
                Audio audio = new Audio();
                audio.setLocalUri(path);
                if (keepRemote) {
                    audio.setMsgJson(media.toJson());
                }
                try {
                    // The size field holds the duration, as buildMessage wrote it; a value that
                    // cannot be parsed keeps the default.
                    audio.setDuration(Long.parseLong(media.getSize()));
                } catch (Exception e) {
                    // duration missing or malformed, keep default
                }
                audios.add(audio);
                continue;
            }
            if (!"video".equals(type) && !"file".equals(type)) {
                continue;
            }
            if (files == null) {
                files = new ArrayList<MediaQuery.MediaItem>();
            }
            MediaQuery.MediaItem item = new MediaQuery.MediaItem();
            item.setPath(path);
            item.setDisplayName(getAttachmentName(file, media));
            item.setSize(media.getLocalFileSize());
            if (keepRemote) {
                item.setGroupKey(media.toJson());
            }
            if ("video".equals(type)) {
                item.setSourceType(1);
            }
            files.add(item);
        }
        if (images != null && imageGrid != null) {
            setImages(images);
        }
        if (audios != null) {
            MessageAudiosView<Audio> view = audiosView;
            if (view != null) {
                audioList = audios;
                view.bindNewAudios(audioList, false, -1, false);
            }
        }
        if (files != null) {
            MessageFileListView view = fileListView;
            if (view != null) {
                attachments = files;
                view.setDataList(attachments);
            }
        }
    }

    protected String getInputContent() {
        return inputContent;
    }

    /**
     * Audios are not counted, so a screen holding only recordings closes without the discard
     * dialog.
     */
    protected boolean hasContent() {
        if (editText != null) {
            if (editText.length() > 0) {
                return true;
            }
        }
        if (imagesAdapter != null) {
            ArrayList<Image> images = imagesAdapter.getData();
            if (images != null && !images.isEmpty()) {
                return true;
            }
        }
        if (attachments != null && !attachments.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Replaces attachments with the chooser's list; a null list clears them. Extra files are
     * merged back only when both the new list and extraFiles have items, after source type 3
     * entries are dropped. Focus returns to the text after 50 ms.
     */
    @Override
    public void onFilesChosen(Intent data) {
        if (data == null) {
            showKeyboardDelayed();
            return;
        }
        String json = data.getStringExtra("text");
        if (StringUtils.isEmpty(json)) {
            showKeyboardDelayed();
            return;
        }
        MediaQuery.MediaItemList list = MediaQuery.MediaItemList.fromJson(json);

        if (list == null) {
            attachments = null;
        } else {
            attachments = list.getItems();
        }
        if(Utility.hasItems((Collection<?>) attachments) && Utility.hasEntries(extraFiles)) {
            for (Iterator<MediaQuery.MediaItem> iterator = attachments.iterator();
                    iterator.hasNext();) {
                MediaQuery.MediaItem attachment = iterator.next();
                if (3 == attachment.getSourceType()) {
                    iterator.remove();
                }
            }
            attachments.addAll(new ArrayList<MediaQuery.MediaItem>(extraFiles.values()));
        }

        if (fileListView != null) {
            fileListView.setDataList(attachments);
        }
        scrollHandler.sendEmptyMessage(0);
        showKeyboardDelayed();
        if (editText != null) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                }
            }, 50);
        }
    }

    protected void showInputMethod() {
        InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null) {
            m.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    protected int getInputHintResId() {
        return R.string.input_content_please;
    }

    /**
     * Passes the current attachments to the chooser as JSON, so it opens with them.
     */
    @Override
    public void openFileChooser(int requestCode) {
        String src = null;
        if (attachments != null && !attachments.isEmpty()) {
            MediaQuery.MediaItemList list = new MediaQuery.MediaItemList();
            list.setItems(attachments);
            src = list.toJson();
        }
        Intent intent = FileChooseMainTab.createIntent(getActivity(), getString(R.string
                .select_file_title), src);
        startActivityForResult(intent, requestCode);
    }

    protected boolean shouldClickContent() {
        return true;
    }

    /**
     * Returns the zero-based page that holds appType. count is the one-based position of the
     * match, or the list size plus one when there is no match. The page is count divided by
     * pageSize, minus one when the division is exact. With a page size of 8, the 8th app gives
     * count 8, so 1 minus 1 is page 0, and the 9th app gives page 1. An empty list gives page 0.
     */
    private int findPagePosition(ArrayList<ContentQueries.GroupAppRecord> appList, String appType) {
        int count = 0;
        int page = 0;
        if (appList != null && !appList.isEmpty()) {
            ++count;
            for (ContentQueries.GroupAppRecord app : appList) {
                if (StringUtils.isEqual(app.getType(), appType)) {
                    break;
                } else {
                    ++count;
                }
            }
            page = count / AppsEntryViewPager.pageSize;
            if ((count % AppsEntryViewPager.pageSize) == 0) {
                if (page > 0) {
                    page -= 1;
                }
            }
        }
        return page;
    }

    /**
     * Shows the upload percentage through the submitting format string.
     */
    @Override
    public void onProgress(int progress) {
        showLoadingText(getString(R.string.submitting_data_fmt, progress), isLoadingUnderlay());
    }

    /**
     * True when the path exists on disk.
     */
    protected boolean isFileExisting(String path) {
        File f = new File(path);
        return f.exists() || f.isFile();

    }

    /**
     * Adds one file from the insert page, replacing any stored extra file with the same name. All
     * source type 3 entries are then removed from attachments and every stored extra appended;
     * when there are no attachments, the extras become the list.
     */
    @Override
    public void onExtraFileSelected(Intent data) {
        if (data == null) {
            showKeyboardDelayed();
            return;
        }
        String json = data.getStringExtra("text");
        if (StringUtils.isEmpty(json)) {
            showKeyboardDelayed();
            return;
        }
        MediaQuery.MediaItem attachmentExtra = JsonUtils.getGson().fromJson(json,
                MediaQuery.MediaItem.class);
        if (extraFiles == null) {
            extraFiles = new HashMap<>(1);
        }
        if(attachmentExtra == null){
            return;
        }
        extraFiles.put(attachmentExtra.name, attachmentExtra);


        if(Utility.hasItems((Collection<?>) attachments)) {
            for (Iterator<MediaQuery.MediaItem> iterator = attachments.iterator();
                    iterator.hasNext();) {
                MediaQuery.MediaItem attachment = iterator.next();
                if (3 == attachment.getSourceType()) {
                    iterator.remove();
                }
            }
            attachments.addAll(new ArrayList<MediaQuery.MediaItem>(extraFiles.values()));
        } else {
            attachments = new ArrayList<>(extraFiles.values());
        }

        if (fileListView != null) {
            fileListView.setDataList(attachments);
        }
        scrollHandler.sendEmptyMessage(0);
        showKeyboardDelayed();
        if (editText != null) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                }
            }, 50);
        }
    }

    /**
     * Handles the picker or camera result. A capture adds one image to the grid outside
     * pickerMode, and fails with a toast when its file is missing. A selection replaces the grid:
     * images with stored JSON are kept, then each picked path that is not among them and exists on
     * disk is added.
     */
    @Override
    public void onImagesSelected(Intent data) {
        if (data == null) {
            showKeyboardDelayed();
            return;
        }

        String[] paths;
        if (data.hasExtra("capture_path")) {
            String path = data.getStringExtra("capture_path");
            if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                showToastRes(R.string.action_failed);
                return;
            }

            if (!pickerMode) {
                ArrayList<Image> images = null;
                ImagesAdapter adapter = imagesAdapter;
                if (adapter != null) {
                    images = adapter.getData();
                }
                if (images == null) {
                    images = new ArrayList<Image>();
                }

                Image image = new Image();
                image.setLocalUri(path);
                images.add(image);
                setImages(images);
            }
            paths = new String[]{path};

        } else {
            paths = data.getStringArrayExtra("selected_paths");
            selectOriginal = data.getBooleanExtra("select_original", false);

            if (!pickerMode) {
                ArrayList<Image> images = null;
                ImagesAdapter adapter = imagesAdapter;
                if (adapter != null) {
                    images = adapter.getData();
                }

                // The picker was given the current local paths, so its result is the full local
                // selection. Only images with stored JSON survive outside it; local images that
                // were not picked again are dropped.
                ArrayList<Image> existingImages = new ArrayList<Image>();
                if (!pickerMode) {
                    if (images != null) {
                        for (Image image : images) {
                            if (!StringUtils.isEmpty(image.getMsgJson())) {
                                existingImages.add(image);
                            }
                        }
                    }
                }

                if (paths != null && paths.length > 0) {
                    boolean dataSourceOk = !existingImages.isEmpty();
                    for (String path : paths) {
                        if (dataSourceOk) {
                            boolean exists = false;
                            for (Image image : existingImages) {
                                if (image.getLocalUri().equals(path)) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (exists) {
                                continue;
                            }
                        }
                        if (isFileExisting(path)) {
                            Image image = new Image();
                            image.setLocalUri(path);
                            existingImages.add(image);
                        }
                    }
                }
                // With nothing to show and no grid adapter yet, it returns without touching the
                // keyboard.
                if (imagesAdapter == null && existingImages.isEmpty()) {
                    return;
                }
                setImages(existingImages);
            }
        }

        // In pickerMode every picked or captured path becomes a tag at the cursor, replacing any
        // selected text.
        if (pickerMode && paths != null && paths.length > 0) {
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            String tag = RichImageSpan.buildLinkTags(paths, true);
            if (selectionStart == selectionEnd) {
                editText.getText().insert(selectionStart, tag);
            } else {
                editText.getText().replace(selectionStart, selectionEnd, tag);
            }
        }
        showKeyboardDelayed();
        scrollHandler.sendEmptyMessage(0);
    }


    /**
     * Shows the grid only for a non-empty list and creates the adapter on first use; the list is
     * kept by reference. Focus returns to the text after 50 ms. Without a grid it does nothing.
     */
    private synchronized void setImages(ArrayList<Image> images) {
        if (imageGrid == null) {
            return;
        }
        imageGrid.setVisibility(images == null || images.isEmpty() ? View.GONE : View.VISIBLE);
        if (imagesAdapter == null) {
            imagesAdapter = new ImagesAdapter(getActivity());
            imagesAdapter.setData(images);

            imageGrid.setMembers(imagesAdapter);
        } else {
            imagesAdapter.setData(images);
            imageGrid.refresh();
        }
        if (editText != null) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                }
            }, 50);
        }
    }

    /**
     * Inflates getLayoutResId(), so a subclass can swap the layout.
     */
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected int getLayoutResId() {
        return R.layout.publish_message;
    }

    /**
     * The uploader gets pendingMessage and the current sendStatus, which onUploadFailed may have
     * set.
     */
    protected void createUploader(MediaUploader.UploadCallback listener) {
        messageSender = new MediaUploader(getActivity(), pendingMessage, sendStatus, listener);
    }

    /**
     * When true, submitMessage posts directly even when the message has media.
     */
    protected boolean needsUpload() {
        return false;
    }

    protected boolean isLoadingUnderlay() {
        return false;
    }

    /**
     * Responses are ignored once the fragment is detached. Requests 1026 and 1027 are read as a
     * message list: a failed code shows the server message and keeps the screen open, and success
     * passes the first returned message, or null, to onMessageResponse. Request 3872 passes a
     * non-empty persons list to onPersonsLoaded. Everything else goes to the base class.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1026 || requestId == 1027) {
            dismissLoading();
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            List<cn.soldalix.groups.logic.transport.data.Message> messages = resp.getMessages();
            cn.soldalix.groups.logic.transport.data.Message msg = null;
            if (Utility.hasItems((Collection<?>) messages)) {
                msg = messages.get(0);
            }
            onMessageResponse(msg);
        } else if (requestId == 3872) {
            dismissLoading();
            GroupDetailResp resp = (GroupDetailResp) response.getData();
            if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            List<GroupRelationInfo> persons = resp.persons;
            if (Utility.hasItems((Collection<?>) persons)) {
                onPersonsLoaded(persons);
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Any successful reply, with or without a message, finishes the screen.
     */
    protected void onMessageResponse(cn.soldalix.groups.logic.transport.data.Message message) {
        onMessageSent();
    }

    /**
     * A page of the apps panel was selected; the base does nothing.
     */
    public void onPageSelected(int position) {
    }

    public void onPersonsLoaded(@NonNull List<GroupRelationInfo> persons) {

    }

    /**
     * Hook that runs after the sender details are filled in and before the message is stored or
     * posted.
     */
    protected void fillExtraInfo(cn.soldalix.groups.logic.transport.data.Message message) {

    }

    /**
     * When true, buildMessage skips the empty-content check.
     */
    protected boolean allowEmptySend() {
        return false;
    }

    protected int getEmptyContentError() {
        return R.string.publish_message_err_empty_content;
    }

    /**
     * Opens the viewer on all grid images, starting at the tapped position. It returns false when
     * preview is off or the grid is empty, so the grid handles the tap itself.
     */
    @Override
    public boolean onGridItemClick(MemberGrid parent, int position, int resId, View view, Object data) {
        ArrayList<Image> images = null;
        ImagesAdapter adapter = imagesAdapter;
        if (adapter != null) {
            images = adapter.getData();
        }
        if (supportsPreview() && images != null && !images.isEmpty()) {
            ArrayList<ViewImage> uris = new ArrayList<ViewImage>();
            for (Image image : images) {
                ViewImage uri = new ViewImage();
                fillViewImage(uri, image);
                uris.add(uri);
            }
            Intent intent = createViewImagesIntent(uris, position);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /** Whether a tap on a picked image opens the image viewer. */
    protected boolean supportsPreview() {
        return true;
    }

    /**
     * Local paths go in as local uris and anything else as remote; a blank source leaves the item
     * empty.
     */
    protected void fillViewImage(ViewImage uri, Image image) {
        String src = image.getLocalUri();
        if (StringUtils.isEmpty(src)) {
            return;
        }
        if (StringUtils.isLocalPath(src)) {
            uri.setLocalUri(image.getLocalUri());
        } else {
            uri.setRemoteUri(image.getLocalUri());
        }
    }

    public Intent createViewImagesIntent(ArrayList<ViewImage> images, int position) {
        return ViewImages.createIntent(getActivity(), images, position);
    }

    /**
     * Subclasses may name an attachment from its Media; the base class uses the file name.
     */
    public String getAttachmentName(File file, Media media) {
        return file.getName();
    }

    /**
     * Type 0 is faces, 1 apps (hiding the overlay as well), 2 the recorder. Voice input is
     * deselected for every type.
     */
    @Override
    public void onPanelHidden(DetectKeyboardFooterPanel panel, View oldPanel, int type) {
        onPanelStateChanged(0);
        if (messageBar != null) {
            if (type == 0) {
                messageBar.setFaceSelect(false);
            } else if (type == 1) {
                messageBar.setAppSelect(false);
                messageBar.setAppDesc(R.string.publish_message_apps);
                if (opacityView != null) {
                    opacityView.setVisibility(View.GONE);
                }
            } else if (type == 2) {
                messageBar.setRecordSelect(false);
            }
            messageBar.setVoiceInputSelect(false);
        }
    }

    /**
     * Sets keyboardShown, which onPause copies, then shows the requested panel.
     */
    @Override
    public void showFooterPanel(int selected) {
        keyboardShown = true;
        if (footerPanel != null) {
            footerPanel.showPanel(selected);
        }
    }

    /**
     * Configures each panel the first time its stub inflates, keyed by the stub id.
     */
    @Override
    public void onPanelInflated(DetectKeyboardFooterPanel panel, View child, int type, int layoutResId) {
        if (layoutResId == R.id.face_panel_stub) {
            facePanel = (FacePanel) child;
            facePanel.loadFaces();
            facePanel.setOnFaceSelectListener(this);
            facePanel.setOnDeleteListener(this);

        } else if (layoutResId == R.id.apps_entry_panel_stub) {
            appsEntryPanel = (AppsEntryPanel) child;
            appsEntryPanel.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            AppsEntryViewPager pager = appsEntryPanel.getViewPager();
            pager.setValueGetter(new AppEntry.AppEntryDataSource());
            pager.setOnAppClickListener(this);
            pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    PublishMessageFragment.this.onPageSelected(position);
                }
            });
            // The app list comes from the group's records. A blank message type is looked up as
            // "__share", and the panel opens on the page that holds it.
            ArrayList<ContentQueries.GroupAppRecord> appList = GroupManager.getAppList(getActivity(), groupNumber, "1", getCurrentUserId());
            if (appList == null) {
                appList = new ArrayList<ContentQueries.GroupAppRecord>();
            }
            String appType = getMessageType();
            if (StringUtils.isEmpty(appType)) {
                appType = "__share";
            }

            appsEntryPanel.setEntries(appList, appType, findPagePosition(appList, appType));
        } else if (layoutResId == R.id.record_panel_stub) {
            recordPanel = child;
            RecordImageButton rb = (RecordImageButton) child.findViewById(R.id.record_btn);
            rb.setFragment(this);
            rb.setSimpleRecordCallback(this);
            rb.setViewCallback(this);
            rb.setMaxSeconds(5 * 60 * 60);   // 只能录5h的
            rb.setStartText(getString(R.string.record_start));
            rb.setEndText(getString(R.string.record_end));
            recordButton = rb;

            TextView tip = (TextView) child.findViewById(R.id.record_tip);
        } else if (layoutResId == R.id.voice_input_layout) {
            voiceInputLayout = (VoiceInputLayout) child;
            voiceInputLayout.setEditText(editText);
            voiceInputLayout.setControllView(messageBar.getVoiceInputView());
            voiceInputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDelete(FacePanel panel) {
        FaceEditText.deleteFace(editText, panel);
    }

    @Override
    public void onFaceSelected(FacePanel panel, String face) {
        FaceEditText.insertFace(editText, panel, face);
    }

    /**
     * Adds the signature row at index with the user's name shown, and sets a default signature of
     * that name, so each submit carries one unless it is changed. A blank group number adds
     * nothing.
     */
    public void addSignatureItem(ViewGroup content, int index) {
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View entry = inflater.inflate(R.layout.pref_item_a, null, false);
        entry.setId(R.id.signature);

        TextView nameView = (TextView) entry.findViewById(R.id.key);
        nameView.setText("1016".equals(messageType)
                ? R.string.publish_school_dynamic_notice_signature : R.string.inscribed_title);
        signatureView = (TextView) entry.findViewById(R.id.value);
        signatureView.setText(StringUtils.toDisplayText(UserInfo.getInstance().getName()));

        entry.setOnClickListener(this);
        content.addView(entry, index);

        signature = new ActivityInfo.GroupIdentity();
        signature.groupName = UserInfo.getInstance().getName();
    }

    /**
     * With content present, the tapped app is remembered and a confirm dialog shown; the switch
     * then happens in onClick(DialogInterface, int). Without content the switch happens at once,
     * and tapping this screen's own type only hides the overlay and raises the keyboard.
     */
    @Override
    public void onGridItemClick(AppsEntryViewPager pager, GridView view, View appView, int position, Object app) {
        if (app == null) {
            return;
        }

        ContentQueries.GroupAppRecord record = (ContentQueries.GroupAppRecord) app;
        String url = null;
        if (hasContent()) {
            if (app instanceof AppEntry) {
                this.action = ((AppEntry) app).getAppKey();
                this.webUrl = null;
            } else {
                this.action = record.getType();
                this.webUrl = record.getUrl();
            }

            // web apps, private share and management open without a permission check
            if (StringUtils.isEmpty(webUrl) && !"__share".equals(action) && !"__manager".equals(action)
                    && !Utility.checkMessageAllowed(getActivity(), action, true, this)) {
                return;
            }
            exitDialog = UIAction.createCustomDialog(getActivity());
            exitDialog.setMessageResId(R.string.publish_message_discard_content_alert_msg);
            exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), this);
            exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);

            exitDialog.show();
            return;
        }

        String appType;
        if (app instanceof AppEntry) {
            appType = ((AppEntry) app).getAppKey();
        } else {
            appType = record.getType();
            url = record.getUrl();
        }

        // && binds tighter than ||, so this means either the same non-blank type, or the share
        // entry on a screen without a type.
        if (!StringUtils.isEmpty(getMessageType()) && getMessageType().equals(appType) ||
                "__share".equals(appType) && StringUtils.isEmpty(getMessageType())) {
            if (opacityView != null) {
                opacityView.setVisibility(View.GONE);
            }

            showKeyboard();
            return;
        }

        Intent intent;
        if (!StringUtils.isEmpty(url)) {
            intent = ViewWebPage.createIntent(getActivity(), "", url);
            ViewWebPage.takeToken(intent);
            ViewWebPage.disableCache(intent);
            ViewWebPage.setGroupNumber(intent, groupNumber);
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, appType);
            UserPreferences.markAppUsed(getActivity(), getCurrentUserId(), groupNumber, record.getType());
        } else if ("__share".equals(appType)) {
            intent = PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType);
        } else if ("__manager".equals(appType)) {
            intent = NormalActivity.createManagerIntent(getActivity(), groupId, groupNumber, groupName, groupType);
        } else {
            // Plain apps need the send permission check; a refusal keeps this screen open.
            if (!Utility.checkMessageAllowed(getActivity(), record.getType(), true, this)) {
                return;
            }

            intent = PublishMessage.createIntentWithType(getActivity(), groupId, groupNumber, groupName, groupType, record.getType());
            UserPreferences.markAppUsed(getActivity(), getCurrentUserId(), groupNumber, record.getType());
        }
        // isStandalone decides whether this screen finishes before or after the new one starts.
        if (isStandalone()) {
            finishSelf();
            startActivity(intent);
        } else {
            startActivity(intent);
            finishSelf();
        }
    }

    /**
     * Called when a footer panel (faces, apps, recorder) shows (1) or hides (0).
     */
    public void onPanelStateChanged(int state) {
    }

    /**
     * Marks the bar for the panel shown: 0 faces, 1 apps with its select text, 2 the recorder.
     */
    @Override
    public void onPanelShown(DetectKeyboardFooterPanel panel, View newPanel, int type) {
        onPanelStateChanged(1);
        if (messageBar != null) {
            if (type == 0) {
                messageBar.setFaceSelect(true);
                messageBar.setAppSelect(false);
                messageBar.setRecordSelect(false);
                messageBar.setAppDesc(R.string.publish_message_apps);
                messageBar.setVoiceInputSelect(false);
            } else if (type == 1) {
                messageBar.setFaceSelect(false);
                messageBar.setRecordSelect(false);
                messageBar.setAppDesc(R.string.publish_message_select_apps);
                messageBar.setVoiceInputSelect(false);
            } else if (type == 2) {
                messageBar.setRecordSelect(true);
                messageBar.setFaceSelect(false);
                messageBar.setAppSelect(false);
                messageBar.setVoiceInputSelect(false);
                messageBar.setAppDesc(R.string.publish_message_apps);
            }
        }
    }

    /**
     * Clears keyboardShown and lets the footer veto the switch; without a footer every switch is
     * allowed.
     */
    @Override
    public boolean onPanelSwitch(int identity) {
        keyboardShown = false;
        return footerPanel == null || footerPanel.canSwitchPanel(identity);
    }

    /**
     * Lets the footer lay out its panels on each layout pass of the window.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (footerPanel != null) {
            footerPanel.layoutChildren(changed, l, t, r, b);
        }
    }

    /**
     * Confirming the discard dialog marks the message as sent so no draft is stored, deletes the
     * message file when there is a group number, and finishes. Confirming the exit dialog opens
     * the remembered app with the same choices as the direct path, without repeating the
     * permission check done before the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == discardDialog) {
            messageSent = true;
            if (!StringUtils.isEmpty(groupNumber)) {
                MessageManager.deleteMessageListFile(getActivity(), groupNumber, getMessageType(), getCurrentUserId());
            }
            finishSelf();
        } else if (dialog == exitDialog) {
            // Uses the action and web url stored by onGridItemClick. Without a stored action the
            // confirmation does nothing.
            if (action == null) {
                return;
            }
            Intent intent;
            if (!StringUtils.isEmpty(webUrl)) {
                intent = ViewWebPage.createIntent(getActivity(), "", webUrl);
                ViewWebPage.takeToken(intent);
                ViewWebPage.disableCache(intent);
                ViewWebPage.setGroupNumber(intent, groupNumber);
                ViewWebPage.putGroupExtras(intent, groupId, groupNumber, groupName, groupType, action);
                UserPreferences.markAppUsed(getActivity(), getCurrentUserId(), groupNumber, action);
            } else if ("__share".equals(action)) {
                intent = PublishMessage.createIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else if ("__manager".equals(action)) {
                intent = NormalActivity.createManagerIntent(getActivity(), groupId, groupNumber, groupName, groupType);
            } else {
                intent = PublishMessage.createIntentWithType(getActivity(), groupId, groupNumber, groupName, groupType, action);
                UserPreferences.markAppUsed(getActivity(), getCurrentUserId(), groupNumber, action);
            }

            finishAndStart(intent);
        }
    }

    /**
     * Accepts a recording only when its file exists with at least one byte. It is then appended to
     * audioList and rebound, and the record panel closes. Anything else shows an error toast.
     */
    @Override
    public void onRecordStop(RecordManager manager, String path, long duration, boolean tooShort) {
        File file = new File(path);
        if (file.exists() && file.length() >= 1) {
            Audio localUri = new Audio();
            localUri.setLocalUri(path);
            localUri.setDuration(duration);

            if (audioList == null) {
                audioList = new ArrayList<>();
            }
            messageBar.setRecordSelect(false);
            hideRecordPanel();
            audioList.add(localUri);
            audiosView.bindNewAudios(audioList, false, -1, false);
        } else {
            showToastRes(R.string.chat_record_file_incorrect);
        }
    }

    /**
     * Stops playback first when the deleted audio is the one playing, then removes it, recycles
     * its view and calls onFileSelected.
     */
    @Override
    public void onDelete(MessageAudiosView source, View target, Object data) {
        if (data == null) {
            return;
        }
        Audio audio = (Audio) data;
        if (playingUri != null && playingUri.equals(audio.getLocalUri())) {
            stopAudioPlayback();
        }

        if (audioList != null) {
            audioList.remove(audio);
        }

        audiosView.recycleView(target);

        onFileSelected(audio.getLocalUri());
    }

    /**
     * Tapping the playing audio stops it; any other audio starts playing, and the controller and
     * progress helper are created on first use. The helper is reset and attached to the tapped
     * view after play starts, so progress shows on that item.
     */
    @Override
    public synchronized void onItemClick(MessageAudiosView source, View target, View delete, Object data) {
        Audio audio = (Audio) data;

        if (audio == null) {
            stopAudioPlayback();
            return;
        }

        String uri = audio.getLocalUri();

        if (StringUtils.isNotEmpty(uri) && uri.equals(playingUri)) {
            stopAudioPlayback();
            return;
        }

        if (audioBubbleView == null) {
            audioBubbleView = new AudioBubbleView.AudioPlayController(getActivity(), this);
            audioPlayer = new AudioProgressHelper();
            audioPlayer.setController(audioBubbleView);
        }
        audioBubbleView.play(uri, null, null, null);
        audioPlayer.reset();
        audioPlayer.attachView(target);
        playingUri = uri;
    }

    /**
     * Acts only for the audio that is playing: it restarts playback when the helper is idle,
     * seeks, and moves the progress to the bar's item view. A null audio stops playback.
     */
    @Override
    public void onSeekTo(SeekBar bar, int duration, Audio data) {
        final Audio audio = data;
        if (audio == null) {
            stopAudioPlayback();
            return;
        }
        if (audioBubbleView == null) {
            audioBubbleView = new AudioBubbleView.AudioPlayController(getActivity(), this);
            audioPlayer = new AudioProgressHelper();
            audioPlayer.setController(audioBubbleView);
        }
        String uri = audio.getLocalUri();
        if (StringUtils.isNotEmpty(uri) && uri.equals(playingUri)) {
            if (!audioPlayer.isActive()) {
                audioBubbleView.play(uri, null, null, null);
            }
            audioPlayer.seekTo(duration);
            View item = (View) bar.getTag(R.id.item);
            audioPlayer.attachView(item);
            playingUri = uri;
        }
    }

    /**
     * Errors for other uris are ignored, so a late callback does not stop the current audio.
     */
    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController audio, String uri) {
        if (StringUtils.isEqual(uri, playingUri)) {
            stopAudioPlayback();
        }
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController audio, String uri) {
        stopAudioPlayback();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController audio, String uri, String reason) {

    }

    /**
     * Starting a swipe stops playback. With 18 or more audios, the touch on the record panel is
     * cancelled and true is returned.
     */
    @Override
    public boolean onSwipeStart(SwipeGestureDetector current) {
        stopAudioPlayback();
        if (audioList != null && audioList.size() >= 18) {
            UiUtils.dispatchCancelTouch((ViewGroup) recordPanel);
            return true;
        }
        return false;
    }

    @Override
    public void onSwipeFling(SwipeGestureDetector current, long duration) {

    }

    @Override
    public void onSwipeUp(SwipeGestureDetector current) {

    }

    @Override
    public void onSwipeDown(SwipeGestureDetector current) {

    }

    @Override
    public void onSwipeCancel(SwipeGestureDetector current) {

    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController audio, String uri, String file, String more) {

    }

    /**
     * True when any media has type photo; null or empty input gives false.
     */
    protected boolean hasPhoto(List<Media> medias) {
        if (medias == null || medias.isEmpty()) {
            return false;
        }
        for (Media media : medias) {
            if ("photo".equals(media.getType())) {
                return true;
            }
        }
        return false;
    }

    /** No new take starts while the message is being submitted. */
    @Override
    public boolean interceptStart(View view) {
        return submitting;
    }

    /** The take itself reaches this screen through the stop callback; only its end is told here. */
    @Override
    public void onRecordEnd(View view, long duration) {
    }

    /** The flag that leave messages are sent with; screens that send without it return false. */
    protected boolean shouldNotifyGroup() {
        return true;
    }

    /**
     * Drops the sender's name and avatar unless the type keeps sender info. Leave messages are
     * then sent with the shouldNotifyGroup flag and all others with sendMessage, both without a
     * listener.
     */
    protected void saveMessage(MessageManager s, cn.soldalix.groups.logic.transport.data.Message message, String userId) {
        if (!Utility.keepsSenderInfo(getMessageType())) {
            message.setFromUserName(null);
            message.setFromUserAvatar(null);
        }
        if(message instanceof LeaveMessageData){
            s.sendLeaveMessage((LeaveMessageData)message, userId, shouldNotifyGroup(), null);
        }else {
            s.sendMessage(message, userId, null);
        }
    }

    /**
     * Supplies each audio's duration to audiosView.
     */
    private class DurationGetter implements MessageAudiosView.ValueGetter<Audio> {
        @Override
        public long getDuration(Audio data) {
            return data.getDuration();
        }
    }

    /**
     * The upload is done: the updated message and status are kept, and the message is posted.
     */
    @Override
    public void onAllUploaded(final cn.soldalix.groups.logic.transport.data.Message msg, int sendStatus) {
        pendingMessage = msg;
        this.sendStatus = sendStatus;
        sendPendingMessage();
    }

    /**
     * Keeps the message and status for the next uploader, shows a failure toast and removes the
     * loading view.
     */
    @Override
    public void onUploadFailed(cn.soldalix.groups.logic.transport.data.Message message, int sendStatus) {
        this.pendingMessage = message;
        this.sendStatus = sendStatus;
        showToastRes(R.string.action_failed);
        dismissLoading();
    }

    /**
     * Inserts the chosen tag at the cursor, then deletes the single character at atPosition and
     * moves the cursor to the end. Null or empty data only resets atPosition.
     */
    @Override
    public void onTextInsertedMention(Intent data) {
        if (data == null) {
            atPosition = -1;
            return;
        }
        String text = data.getStringExtra("text");
        if (StringUtils.isEmpty(text)) {
            atPosition = -1;
            return;
        }

        String tag = TextFormatter.formatTag(text, true);
        editText.getText().insert(editText.getSelectionStart(), tag);
        boolean replace = atPosition >= 0;
        if (replace) {
            Editable editable = editText.getText();
            editable.delete(atPosition, atPosition + 1);
        }

        editText.setSelection(editText.length());
        showKeyboardDelayed();
        atPosition = -1;
    }

    /**
     * Turns the chosen members into mention text, skipping entries without an id or a name, and
     * inserts it at the cursor or over the selection; then the character at atPosition is deleted.
     * Unparsable JSON is logged and nothing changes. In that case, and when no member qualifies,
     * atPosition keeps its value.
     */
    @Override
    public void onTextInserted(Intent data) {
        if (data == null) {
            atPosition = -1;
            return;
        }
        String json = data.getStringExtra("text");
        if (StringUtils.isEmpty(json)) {
            atPosition = -1;
            return;
        }

        Type type = new TypeToken<ArrayList<GroupRelationInfo>>() {
        }.getType();
        ArrayList<GroupRelationInfo> list = null;

        try {
            list = JsonUtils.getGson().fromJson(json, type);
        } catch (Exception e) {
            FileLogger.errorWithThrowable("PublishMessageFragment", "at fromJson error", e);
        }
        if (list == null || list.isEmpty()) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (GroupRelationInfo info : list) {
            if (info == null) {
                continue;
            }
            String userId = info.getUserIdString();
            String userName = info.getName();
            if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(userName)) {
                continue;
            }
            builder.append(MentionUtil.buildMentionText(userName, userId, true));
        }
        if (builder.length() < 1) {
            return;
        }

        boolean replace = atPosition >= 0;
        Editable editable;
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        if (selectionStart == selectionEnd) {
            editText.getText().insert(selectionStart, builder.toString());
            if (replace) {
                editable = editText.getText();
                editable.delete(atPosition, atPosition + 1);
            }
        } else {
            editText.getText().replace(selectionStart, selectionEnd, builder.toString());
            if (replace) {
                editable = editText.getText();
                editable.delete(atPosition, atPosition + 1);
            }
        }


        showKeyboardDelayed();
        atPosition = -1;
    }

    /**
     * Opens the member picker only when the at button is visible. requestCode is stored as the
     * typed character's offset, and the fixed REQUEST_CODE_LOAD_SEND_PART routes the result to
     * messageBar.
     */
    @Override
    public void openAtMembers(int requestCode) {
        if (getView() == null) {
            return;
        }
        View at = getView().findViewById(R.id.at);
        if (at == null || at.getVisibility() != View.VISIBLE) {
            return;
        }

        Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, null, null);
        startActivityForResult(intent, REQUEST_CODE_LOAD_SEND_PART);
        atPosition = requestCode;
    }

    /**
     * The typed offset is passed on as the requestCode argument.
     */
    @Override
    public void onAtTyped(int start) {
        openAtMembers(start);
    }

    @Override
    public void onHashTyped(int start) {
        openTagPicker(start);
    }

    @Override
    public void openAtMembersFromLastMessageReceiver(int requestCode) {
        Intent intent = NormalActivity.createSelectIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), getGroupType(), messageType);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void openTagList(int requestCode) {
        Intent intent = NormalActivity.createListIntent(getActivity(), groupId, groupNumber);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Adds a parsed page as an attachment of source type 4, with a title and a favicon. Its url
     * Media JSON goes into the group key, so buildMessage sends it as stored. A null document only
     * raises the keyboard.
     */
    @Override
    public void onLinkParsed(Document document) {
        if(document == null){
            showKeyboardDelayed();
            return;
        }

        MediaQuery.MediaItem item = new MediaQuery.MediaItem();
        item.setSourceType(4);
        String uri = document.location();
        if(Utility.usesMetaTitle(uri)){
            fillTitleFromMeta(document, item);
        }else{
            item.setDisplayName(document.title());
        }

        setIconUrl(document, item);

        if (Utility.isEmpty((Collection<?>) attachments)) {
            attachments = new ArrayList<>();
        }
        Media media = new Media();
        media.setType("url");
        media.setFileName(item.getDisplayName());
        media.setFileId(uri);
        media.setRemark(item.getThumbnailPath());
        item.setGroupKey(JsonUtils.getGson().toJson(media));
        attachments.add(item);
        if (fileListView != null) {
            fileListView.setDataList(attachments);
        }
    }

    /**
     * Uses the content of the first og:title meta tag; without one the display name stays unset.
     */
    private void fillTitleFromMeta(Document document, MediaQuery.MediaItem item) {
        Iterator<org.jsoup.nodes.Element> iterator = document.getElementsByTag("meta").iterator();
        while (iterator.hasNext()) {
            org.jsoup.nodes.Node meta = (org.jsoup.nodes.Element) iterator.next();
            if (meta.attr("property").equals("og:title")) {
                item.setDisplayName(meta.attr("content"));
                break;
            }
        }
    }

    /**
     * The thumbnail path is built by appending "/favicon.ico" to the site root.
     */
    private void setIconUrl(Document document, MediaQuery.MediaItem item) {
        StringBuilder builder = new StringBuilder();
        String location = document.location();
        android.net.Uri parsed = android.net.Uri.parse(location);
        if (parsed.getScheme() != null && parsed.getAuthority() != null) {
            location = parsed.getScheme() + "://" + parsed.getAuthority();
        }
        builder.append(location).append("/favicon.ico");
        item.setThumbnailPath(builder.toString());
    }

    /**
     * Opens the insert page without an item; its result comes back to messageBar under
     * REQUEST_CODE_LOAD_FILE_FROM_OTHER_APP.
     */
    @Override
    public void openFileSelector(View view) {
        Intent intent = InsertVideoFragment.createIntent(getActivity(), null);
        startActivityForResult(intent,
                REQUEST_CODE_LOAD_FILE_FROM_OTHER_APP);
    }

    /**
     * Hook called with the path of a removed audio or file; it does nothing here.
     */
    protected void onFileSelected(String path){

    }

    /** The bar's range button opens the page that picks who sees the message. */
    @Override
    public void openVisualRange(View button) {
        startActivityForResult(NormalActivity.createVisualRangeIntent(getActivity(), groupId, groupNumber, groupName,
                groupType, messageType), REQUEST_CODE_VISUAL_RANGE);
    }

    /**
     * Only stores the item for buildMessage; the callers in this class update the bar themselves.
     */
    @Override
    public void onVisualRangeChanged(SelectableItem item) {
        visualRange = item;
    }
}
