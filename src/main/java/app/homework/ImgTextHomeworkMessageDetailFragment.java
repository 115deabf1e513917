/*
 * Lets a user answer a parent message with text, images, chosen files and recorded audio clips,
 * then submit the answer as a new reply or as an edit of an existing child message. onCreate reads
 * the group and message context from the arguments, onViewCreated and initViews wire the views,
 * and onActivityCreated restores a draft and binds the header. On submit, submitAnswer turns the
 * inputs into a transport Message with a media list. If the list is present, a MediaUploader
 * uploads it and reports through onAllUploaded or onUploadFailed; sendMessage then sends or
 * updates the message, and handleResponse marks the parent read and opens a follow-up screen. The
 * click, seek, delete, error and completion callbacks share the playback state in audioBubble,
 * audioPlayer and playingUri, and reset it through stopAudioPlayback.
 */
package app.homework;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.ui.view.LayoutCallback;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.MessageFileListView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.ui.view.RecordPanel;
import cn.soldalix.groups.ui.view.SwipeGestureDetector;
import cn.soldalix.groups.ui.view.membergrid.ImageGridAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AudioProgressHelper;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.ClickUtils;
import cn.soldalix.groups.utils.EditableFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements many listener interfaces so that keyboard-panel, recording, audio-list, playback,
 * swipe and upload events all reach this one object. initViews, onInflate and the MediaUploader
 * constructor register it with `this`.
 */
@FragmentName("ImgTextHomeworkMessageDetailFragment")
public class ImgTextHomeworkMessageDetailFragment extends BaseFragment2 implements View.OnClickListener,
        EditableFragment, LayoutCallback, DetectKeyboardFooterPanel.OnInflateListener, DetectKeyboardFooterPanel.OnShowListener,
        DetectKeyboardFooterPanel.OnHideListener, RecordManager.StopCallback,
        MessageAudiosView.DeleteListener, MessageAudiosView.ClickListener,
        AudioBubbleView.AudioPlayController.PlaybackListener, SwipeGestureDetector.SwipeListener,
        MediaUploader.UploadCallback, MessageAudiosView.SeekToListener<Audio>,
        MessageAudiosView.OnDetachedListener, RecordPanel.ViewCallback {

    /**
     * Upload position handed to each new MediaUploader. submitAnswer resets it to 0, and both
     * upload callbacks overwrite it with the currentIndex they report.
     */
    private int messageIndex = 0;
    /**
     * Bound in bindHeaderView, then released and set to null in onDestroyView. Hidden entirely for
     * message type "1208".
     */
    protected MessageHeaderView headerView;

    // 内容
    private EditText answerText;

    // 图片
    private MemberGridExtGridView memberGridView;
    // 图片
    protected ImageGridAdapter imageGridAdapter;

    // 文件
    private MessageFileListView fileListView;
    // 文件数据
    private List<MediaQuery.MediaItem> selectedFiles;

    // 录音
    private View recordButton;
    // 语音
    private MessageAudiosView audiosView;

    /**
     * Created only when back is pressed while unsent content exists. It is dismissed and cleared
     * in onDestroyView so it cannot outlive the view.
     */
    private AlertDialogExt cancelEditDialog;
    /**
     * Message being submitted. submitAnswer builds it, the upload callbacks replace it with the
     * uploader's copy, and sendMessage passes it to MessageManager.
     */
    protected cn.soldalix.groups.logic.transport.data.Message message;
    /**
     * groupNumber, not groupId, becomes the message's group id and is passed to
     * fillMessageFromCache. groupId goes to the header and to the follow-up search options.
     */
    protected String groupNumber;
    protected String groupId;
    protected String groupName;
    protected String groupType;
    /**
     * Id of the parent message. For a new answer submitAnswer parses it with Long.parseLong, so it
     * must hold a decimal long; markAsRead also uses it as the row key.
     */
    protected String msgId;
    /**
     * Chooses the screen title, the outgoing message type and the follow-up screen. Value "1208"
     * also hides the header, record and file buttons and skips draft loading and header binding.
     */
    protected String messageType;

    /**
     * Read from "from_vc". When true, the header is bound from textContent, read marking is
     * skipped, and a local broadcast is sent after a successful submit.
     */
    private boolean fromVideoCall;
    /**
     * Read from the argument key "messaeg_from_user_id", spelled exactly as stored. When set, it
     * overrides the sender id in submitAnswer and in updates, and markAsRead compares it with
     * praise ids.
     */
    private String fromUserId;
    // 文本
    private String textContent;

    // remark
    private String remark;

    /**
     * The values "3" and "4" switch the screen into editing an existing child message. In that
     * mode a draft is read from "data", submitAnswer sets the message id from childMessageId, and
     * sendMessage updates instead of sending.
     */
    private String actionStatus;
    /**
     * Parsed with Long.parseLong in submitAnswer only when actionStatus is "3" or "4", so in that
     * mode it must hold a decimal long.
     */
    private String childMessageId;
    /**
     * Parsed in onCreate only in edit mode and read once by loadDraft; it stays null otherwise.
     */
    private GroupMessage draftMessage;


    /**
     * scrollHandler scrolls this view to the bottom after files or a recording are added, so the
     * new item is visible.
     */
    private ScrollView scrollView;

    /**
     * Hosts the record panel, whose panel id is 3 in the show and hide callbacks. Keyboard and
     * layout events from keyboardLayout are forwarded to it.
     */
    private DetectKeyboardFooterPanel footerPanel;
    /**
     * Set the first time the record panel inflates. onPermissionsGranted checks its visibility to
     * choose between showing the keyboard and opening the panel.
     */
    private View recordPanelView;
    private DetectKeyboardRelativeLayout keyboardLayout;
    /**
     * Recorded and draft audio clips in display order. It is created lazily and passed to
     * audiosView through bindNewAudios. onDestroyView clears it, and onSwipeStart refuses a new
     * recording when its size is exactly 5.
     */
    private ArrayList<Audio> audioList;
    /**
     * Created lazily on the first play or seek, together with audioPlayer, and destroyed in
     * onDestroyView.
     */
    private AudioBubbleView.AudioPlayController audioBubble;
    /**
     * Uri of the clip now playing (remote when the clip has one, otherwise local), or null. The
     * click, seek, delete and error callbacks compare against it to decide whether to stop.
     */
    private String playingUri;
    private AudioBubbleView bubbleView;
    /**
     * Latest uploader; onDestroyView releases it.
     */
    private MediaUploader sendTask;
    /**
     * Drives the progress display and seeking for the playing item. It is created together with
     * audioBubble and linked to it.
     */
    private AudioProgressHelper audioPlayer;

    /**
     * Obtained lazily from MessageManager the first time sendMessage runs.
     */
    private MessageManager submitService;


    /**
     * Returns true as soon as any one input is non-empty: text, then images, then audio, then
     * files. onBackPressed uses it to decide whether to confirm discarding. The text is not
     * trimmed here, so whitespace-only text counts as content, while submitAnswer treats it as
     * empty.
     */
    private boolean hasContent() {
        if (answerText != null && answerText.getText().length() > 0) {
            return true;
        }

        ImageGridAdapter imageGridAdapter = this.imageGridAdapter;
        if (imageGridAdapter != null) {
            ArrayList<Image> images = imageGridAdapter.getImages();
            if (images != null && !images.isEmpty()) {
                return true;
            }
        }

        if (audioList != null && !audioList.isEmpty()) {
            return true;
        }

        return selectedFiles != null && !selectedFiles.isEmpty();

    }

    /**
     * Runs directly from submitAnswer when there is no media, or from onAllUploaded once uploads
     * finish. The server reply comes back to handleResponse through the WeakRefResponseListener.
     */
    private void sendMessage() {
        initHandler();
        if (submitService == null) {
            submitService = MessageManager.getInstance(getAppContext());
        }

        // In edit mode the existing message is updated under ApprovalUri with the code 13. The
        // user id is fromUserId when it is set, otherwise the current user.
        if ("3".equals(actionStatus) || "4".equals(actionStatus)) {
            String userId = StringUtils.isEmpty(fromUserId) ? getCurrentUserId() : fromUserId;
            submitService.updateGroupMessageWithUri(message, userId, 13, new WeakRefResponseListener(this), ContentUris2.ApprovalUri.CONTENT_URI);
        } else {
            if (fromVideoCall) {
                submitService.sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
            } else {
                submitService.sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * Fills the inputs from draftMessage and returns at once when there is no draft, which is the
     * case whenever actionStatus is not "3" or "4".
     */
    private void loadDraft() {
        GroupMessage groupMessage = draftMessage;
        if (groupMessage == null)
            return;

        answerText.setText(StringUtils.nullToEmpty(groupMessage.getContent()));
        List<ContentQueries.Attachment> attachmentList = groupMessage.getImages();
        if (Utility.isCollectionNotEmpty(attachmentList)) {
            // Draft images carry only remote data: uri, size, name and the getRm value as remark.
            // submitAnswer therefore sends them as remote references and does not compress them.
            ArrayList<Image> imageList = new ArrayList<>();
            for (ContentQueries.Attachment attachment : attachmentList) {
                Image image = new Image();
                image.remoteUri = attachment.getRUri();
                image.setSize(attachment.getSize());
                image.setFileName(attachment.getName());
                image.setRemark(attachment.getRm());
                imageList.add(image);
            }
            setImages(imageList);
        }

        // Draft clips are appended to any existing audioList. Each one keeps the draft's msgId and
        // attachment id, which onItemClick passes on when playing the remote uri.
        List<ContentQueries.Attachment> audios = groupMessage.getAudios();
        if (Utility.isCollectionNotEmpty(audios)) {
            for (ContentQueries.Attachment audio : audios) {
                Audio audioItem = new Audio();
                audioItem.setMsgId(groupMessage.getMsgId());
                audioItem.setRemoteUri(audio.getRUri());
                audioItem.setDuration(audio.getDr());
                audioItem.setAttachmentId(audio.getAId());
                audioItem.setFileName(audio.getName());
                audioItem.setSize(audio.getSize());
                if (audioList == null) {
                    audioList = new ArrayList<>();
                }
                audioList.add(audioItem);
            }
        }
        // Binds once after the loop, with the whole list, rather than once per clip.
        if (Utility.isCollectionNotEmpty(audioList)) {
            audiosView.bindNewAudios(audioList, false, -1, false);
        }
    }

    /**
     * For a video-call entry with text, the header shows the message parsed from textContent, and
     * nothing is bound if parsing returns null. Otherwise the header is bound by msgId.
     */
    private void bindHeaderView() {
        if (fromVideoCall && !StringUtils.isEmpty(textContent)) {
            GroupMessage message = GroupMessage.fromJson5(textContent);
            if (message != null) {
                headerView.bindMessage(this, message, getCurrentUserId(), msgId, groupId, groupNumber, groupName, groupType);
            }
        } else {
            headerView.bindMessage(this, getCurrentUserId(), msgId, groupId, groupNumber, groupName, groupType);
        }
    }

    /**
     * Validates the inputs, builds the outgoing message, then uploads or sends. Example: with text
     * "  hi ", two local images and one recording, the content is "hi", medias holds three
     * entries, and the path goes through uploadAttachments.
     */
    private void submitAnswer() {
        String answerStr = answerText.getText().toString().trim();
        ArrayList<Image> images = null;
        if (imageGridAdapter != null) {
            images = imageGridAdapter.getImages();
        }

        // Uses the trimmed text. An answer of only spaces, with no images, files or audio, shows
        // the empty toast and sends nothing.
        if (StringUtils.isEmpty(answerStr)
                && (images == null || images.isEmpty())
                && (selectedFiles == null || selectedFiles.isEmpty())
                && (audioList == null || audioList.isEmpty())) {
            showToastText(R.string.img_text_homework_empty_toast);
            return;
        }

        cn.soldalix.groups.logic.transport.data.Message message = new cn.soldalix.groups.logic.transport.data.Message();
        // 文字回复
        if (!StringUtils.isEmpty(answerStr)) {
            message.setContent(answerStr);
        }

        // Stays null until some section has items. Even then it is attached to the message only
        // when it holds at least one entry, because every item can be skipped.
        ArrayList<Media> medias = null;
        // 图片
        if (images != null && !images.isEmpty()) {
            medias = new ArrayList<>();
            for (Image image : images) {
                String localUri = image.getLocalUri();
                Media media = new Media();
                media.setType("photo");
                // Local images are compressed first, and the compressed file's path, name and byte
                // length are sent. If compression returns nothing or the file is missing, the
                // image is dropped without notice.
                if (StringUtils.isNotEmpty(localUri)) {
                    String compressedUri = ImageUtils.compressImage(getActivity(), localUri);
                    if (StringUtils.isEmpty(compressedUri)) {
                        continue;
                    }
                    File file = new File(compressedUri);
                    if (!file.exists()) {
                        continue;
                    }
                    media.setFileId(file.getPath());
                    media.setFileName(file.getName());
                    media.setSize(String.valueOf(file.length()));
                } else {
                    // An image with no local uri (from a draft) is sent by remote uri with its
                    // stored name, size and remark. It is dropped when the remote uri is empty.
                    String remoteUri = image.remoteUri;
                    if (!StringUtils.isNotEmpty(remoteUri)) {
                        continue;
                    }
                    media.setFileId(remoteUri);
                    media.setFileName(image.getFileName());
                    media.setSize(image.getSize());
                    media.setRemark(image.getRemark());
                }
                medias.add(media);
            }
        }
        // 文件
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<>();
            }
            // Only files whose local path exists are sent. sourceType 1 is labelled "video" and
            // every other type "file", and only file entries get local flag "1".
            for (MediaQuery.MediaItem item : selectedFiles) {
                String localFileUri = item.getPath();
                if (StringUtils.isEmpty(localFileUri)) {
                    continue;
                }
                File file = new File(localFileUri);
                if (!file.exists()) {
                    continue;
                }
                Media media = new Media();
                // 视频
                if (item.getSourceType() == 1) {
                    media.setType("video");
                } else {
                    media.setType("file");
                }
                media.setFileId(file.getPath());
                media.setFileName(file.getName());
                // 单位是字节
                media.setSize(String.valueOf(file.length()));
                media.setLocalFlag("1");
                medias.add(media);
            }
        }

        // 录音
        if (audioList != null && !audioList.isEmpty()) {
            if (medias == null) {
                medias = new ArrayList<>();
            }
            for (Audio audio: audioList) {
                Media media = new Media();
                media.setType("audio");
                String localFileUri = audio.getLocalUri();
                // For a local recording the size field holds the duration, not the byte length; a
                // duration d is stored as String.valueOf(d). A remote clip keeps its real size and
                // sets the duration separately.
                if (StringUtils.isNotEmpty(localFileUri)) {
                    File file = new File(localFileUri);
                    if (!file.exists()) {
                        continue;
                    }
                    media.setFileId(file.getPath());
                    media.setFileName(file.getName());
                    media.setSize(String.valueOf(audio.getDuration()));
                } else {
                    String remoteUri = audio.getRemoteUri();
                    if (!StringUtils.isNotEmpty(remoteUri)) {
                        continue;
                    }
                    media.setFileId(remoteUri);
                    media.setFileName(audio.getFileName());
                    media.setSize(audio.getSize());
                    media.setDuration(Long.valueOf(audio.getDuration()));
                }
                medias.add(media);
            }
        }

        if (medias != null && !medias.isEmpty()) {
            message.setMedias(medias);
        }

        // Edit mode reuses the child's id. A new reply instead sets parentId from msgId and maps
        // the type: "1129" becomes "1130", "1208" becomes "120801", and anything else, including
        // empty, becomes "1067".
        if ("3".equals(actionStatus) || "4".equals(actionStatus)) {
            message.setId(Long.valueOf(Long.parseLong(childMessageId)));
        } else {
            message.setParentId(Long.valueOf(Long.parseLong(msgId)));
            if (!StringUtils.isEmpty(messageType)) {
                if ("1129".equals(messageType)) {
                    message.setType("1130");
                } else if ("1208".equals(messageType)) {
                    message.setType("120801");
                } else {
                    message.setType("1067");
                }
            } else {
                message.setType("1067");
            }
            Utility.fillMessageSender(message);
            Utility.fillMessageFromCache(getActivity(), message, groupNumber, getCurrentUserId());
            // Runs after fillMessageSender and fillMessageFromCache, so a non-empty fromUserId
            // replaces any sender id those calls set. It must parse as a long.
            if (!StringUtils.isEmpty(fromUserId)) {
                message.setFromUserId(Long.valueOf(Long.parseLong(fromUserId)));
            }
            message.setGroupId(groupNumber);
            message.setRefId(MessageManager.getMessage());
        }

        // Only status "3" gets action status "8"; status "4" edits leave it unset.
        if ("3".equals(actionStatus)) {
            message.setActionStatus("8");
        }

        // Stored before uploading so the upload callbacks and sendMessage work on the same
        // message. messageIndex is reset so each submit hands the new uploader index 0.
        this.message = message;
        messageIndex = 0;
        // The loading dialog stays up until handleResponse or onUploadFailed dismisses it, and
        // onProgress updates its text in the meantime.
        showLoadingRes(R.string.submitting_data, false);
        if (message.getMedias() != null) {
            uploadAttachments();
        } else {
            sendMessage();
        }
    }

    //持久化已读标示
    private void markAsRead() {
        //视频上课不设置已读标示
        if (!fromVideoCall) {
            // Looks up the local row for this parent message and the current user. Nothing is
            // written when no row exists.
            ContentQueries.Message2 message2 = ContentQueries.Message2.queryMessage(getActivity(),
                    ContentUris2.ApprovalUri.CONTENT_URI, msgId, getCurrentUserId());
            if (message2 != null) {
                message2.setReaded(Constants.EnableState.enabled.intValue());
                String re = message2.getRe();
                if (!StringUtils.isEmpty(re)) {
                    cn.soldalix.groups.logic.transport.data.Message.AppraiseInfo appraiseInfo = cn.soldalix.groups.logic.transport.data.Message.AppraiseInfo.fromJson(re);
                    if (appraiseInfo != null) {
                        List<PraiseInfo> temp = appraiseInfo.getPraises();
                        // The praise list is scanned only when it has more than one entry.
                        // Example: ids [5, 7] with fromUserId "7" give the second entry extension
                        // "1", and re is rewritten; with a single entry nothing is marked.
                        if (temp != null && temp.size() > 1) {
                            for (PraiseInfo info : temp) {
                                Long id = info.getId();
                                if (id != null && StringUtils.isEqual(fromUserId, String.valueOf(id))) {
                                    info.setExtension("1");
                                    message2.setRe(appraiseInfo.toJson());
                                    break;
                                }
                            }
                        }
                    }
                }

                {
                    // Writes readed and re back with the same msgId and user key used by the
                    // query. re is written unchanged when no praise matched.
                    ContentValues values = new ContentValues(1);
                    values.put("readed", Integer.valueOf(message2.getReaded()));
                    values.put("re", message2.getRe());
                    getActivity().getContentResolver().update(ContentUris2.ApprovalUri.CONTENT_URI, values,
                            "msgId=? AND userId=?", new String[]{msgId, getCurrentUserId()});
                }
            }
        }
    }


    /**
     * Init views
     *
     * @param view The parent view.
     */
    private void initViews(View view) {
        keyboardLayout = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        keyboardLayout.setCallback(this);
        // Detect-on-measure is turned on unless all three hold: API 19 or higher,
        // AppConfig.enableLogging, and shouldApplyNotch().
        int api = Build.VERSION.SDK_INT;
        if (api < 19 || !AppConfig.enableLogging || !shouldApplyNotch()) {
            keyboardLayout.setDetectOnMeasure(true);
        }

        footerPanel = (DetectKeyboardFooterPanel) view.findViewById(R.id.panels);
        footerPanel.setOnInflateListener(this);
        footerPanel.setOnShowListener(this);
        footerPanel.setOnHideListener(this);
        footerPanel.setDetectKeyboardRelativeLayout(keyboardLayout);

        // Hides the composer buttons this screen does not use, leaving only image, file and
        // record.
        ViewUtil.setGone(view.findViewById(R.id.face));
        ViewUtil.setGone(view.findViewById(R.id.at));
        ViewUtil.setGone(view.findViewById(R.id.tag));
        ViewUtil.setGone(view.findViewById(R.id.apps));
        ViewUtil.setGone(view.findViewById(R.id.visual_range));
        ViewUtil.setGone(view.findViewById(R.id.visual_rang_ico));
        ViewUtil.setGone(view.findViewById(R.id.insert_link));

        // The record button does not open the panel directly. It asks for RECORD_AUDIO, and the
        // panel opens in onPermissionsGranted.
        view.findViewById(R.id.pick_image).setOnClickListener(this);
        view.findViewById(R.id.file).setOnClickListener(this);
        recordButton = view.findViewById(R.id.record);

        recordButton.setOnClickListener(this);
        audiosView = (MessageAudiosView) view.findViewById(R.id.audios);
        //得到每段语音长度
        audiosView.setValueGetter(new DurationGetter());
        audiosView.setDeleteListener(this);
        audiosView.setClickListener(this);
        audiosView.setSeekToListener(this);
        audiosView.setOnDetachedFromWindowListener(this);

        // Relies on headerView and answerText being assigned before initViews in onViewCreated;
        // otherwise the "1208" branch would hit a null header and skip setting the hint.
        if (!StringUtils.isEmpty(messageType)) {
            if ("1002".equals(messageType)) {//在线作业
                UIAction.setTitleText(this, R.string.home_work_online_img_text);
            } else if ("1208".equals(messageType)) {
                UIAction.setTitleText(this, R.string.submit_dictation_input_content);
                headerView.setVisibility(View.GONE);
                view.findViewById(R.id.record).setVisibility(View.GONE);
                view.findViewById(R.id.file).setVisibility(View.GONE);
                if (answerText != null) {
                    answerText.setHint(R.string.submit_dictation_input_hint);
                }
            } else {
                UIAction.setTitleText(this, R.string.submit_task_child_title);
            }
        } else {
            UIAction.setTitleText(this, R.string.recite_detail);
        }
    }

    /**
     * Back first closes an open footer panel and consumes the event. Next, if there is content, it
     * shows the discard dialog and consumes the event. Otherwise it returns false so default back
     * handling runs.
     */
    @Override
    public boolean onBackPressed() {
        if (isFooterShown()) {
            return true;
        } else if (hasContent()) {
            cancelEditDialog = UIAction.createCancelEditDialog(getActivity(), this);
            cancelEditDialog.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 让输入框获得焦点并弹出软键盘
     */
    protected void showAnswerKeyboard() {
        // Returns quietly when the view is gone. If focus is not on an EditText, answerText takes
        // it before the soft keyboard is shown implicitly.
        View view = getView();
        if (view == null) {
            return;
        }

        View focus = view.findFocus();
        if (!(focus instanceof EditText)) {
            if (answerText != null) {
                answerText.requestFocus();
                focus = answerText;
            }
        }

        if (focus instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    // 上传附件
    protected void uploadAttachments() {
        // This fragment is the upload callback. Progress arrives in onProgress, and the result in
        // onAllUploaded or onUploadFailed. The current messageIndex is handed to each new
        // uploader.
        sendTask = new MediaUploader(getActivity(), message, messageIndex, this);
    }

    /**
     * Releases the player, clears playingUri and stops the progress display. Each step is
     * null-checked, so it works before anything has been created, and the callbacks call it
     * freely.
     */
    protected synchronized void stopAudioPlayback() {
        if (audioBubble != null) {
            audioBubble.releasePlayer();
        }
        playingUri = null;
        if (bubbleView != null) {
            bubbleView.reset();
        }
        if (audioPlayer != null) {
            audioPlayer.stopProgress();
        }
    }

    /**
     * The first call creates the adapter and attaches it to the grid; later calls replace the list
     * and refresh. Passing back the list the adapter returned, as the delete handler does, simply
     * refreshes the grid.
     */
    public synchronized void setImages(ArrayList<Image> images) {
        if (imageGridAdapter == null) {
            imageGridAdapter = new ImageGridAdapter(getActivity(), this);
            imageGridAdapter.setImages(images);
            memberGridView.setMembers(imageGridAdapter);
        } else {
            imageGridAdapter.setImages(images);
            memberGridView.refresh();
        }
    }

    /**
     * Merges the picker's "selected_paths" result into the grid. Example: the grid holds [a] and
     * the picker returns [a, b]; a is skipped as a duplicate local uri and b is appended if its
     * file exists.
     */
    protected void addSelectedImages(Intent data) {
        if (data == null) {
            return;
        }
        String[] selectedPaths = data.getStringArrayExtra("selected_paths");
        ArrayList<Image> images = null;
        if (imageGridAdapter != null) {
            images = imageGridAdapter.getImages();
        }

        if (selectedPaths != null && selectedPaths.length > 0) {
            // The duplicate scan runs only when images already exist, which avoids iterating a
            // null list.
            boolean validateSelected = images != null && !images.isEmpty();

            for (String path : selectedPaths) {
                if (validateSelected) {
                    boolean found = false;
                    for (Image image : images) {
                        if (StringUtils.isEqual(image.getLocalUri(), path)) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        continue;
                    }
                }
                if (!new File(path).exists()) {
                    continue;
                }

                Image image = new Image();
                image.setLocalUri(path);
                if (images == null) {
                    images = new ArrayList<>();
                }
                images.add(image);
            }
        }

        // setImages is skipped when there is no adapter and nothing new was added, so an empty
        // adapter is never created.
        if (imageGridAdapter != null || (images != null && !images.isEmpty())) {
            setImages(images);
        }
    }

    /**
     * Shows upload progress from MediaUploader in the loading text. It is ignored once the
     * fragment is detached.
     */
    @Override
    public void onProgress(int progress) {
        if (!isAdded()) {
            return;
        }
        showLoadingText(getString(R.string.submitting_data_fmt, progress), false);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.pick_image) {
            // Local uris are sent to the picker as preselected. Remote-only images cannot be
            // reselected, so each one reduces the limit: 3 remote and 2 local images give a
            // maximum of 6 with 2 preselected, and 9 remote images open no picker at all.
            ArrayList<String> selected = null;
            int notLoaded = 0;

            if (imageGridAdapter != null) {
                ArrayList<Image> images = imageGridAdapter.getImages();
                if (images != null && !images.isEmpty()) {
                    selected = new ArrayList<>();
                    for (Image image : images) {
                        if (StringUtils.isNotEmpty(image.getLocalUri())) {
                            selected.add(image.getLocalUri());
                        } else {
                            ++notLoaded;
                        }
                    }
                }
            }
            String[] selectedPaths = selected == null || selected.isEmpty() ? null : selected.toArray(new String[selected.size()]);
            final int count = 9 - notLoaded;
            if (count <= 0) {
                return;
            }
            Intent intent = SelectImages.createIntentWithPaths(getActivity(), selectedPaths);
            SelectImages.putCaptureEnabled(intent, true);
            SelectImages.putMaxCount(intent, count);
            startActivityForResult(intent, 1);
        } else if (id == R.id.file) {
            // The current file selection is serialized with toJson7 so the chooser opens with it
            // preselected. The result arrives as request code 2.
            String selected = null;
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                MediaQuery.MediaItemList selectFileList = new MediaQuery.MediaItemList();
                selectFileList.setItems(selectedFiles);
                selected = selectFileList.toJson7();
            }
            Intent intent = FileChooseMainTab.createIntent(getActivity(), getString(R.string.select_file_title), selected);
            startActivityForResult(intent, 2);
        } else if (id == R.id.record) {
            PermissionManager permissionManager = PermissionManager.getInstance();
            permissionManager.setFinishOnCancel(false);
            permissionManager.requestPermissionsFromFragment(this, Manifest.permission.RECORD_AUDIO);
        } else if (id == R.id.del) {
            // The delete view's tag carries the uri. The first image whose local or remote uri
            // matches is removed, and the break leaves the loop right after the removal so
            // iteration does not continue over the changed list.
            String uri = (String) v.getTag();

            ArrayList<Image> images = imageGridAdapter.getImages();
            for (Image image : images) {
                if (StringUtils.isSameString(image.getLocalUri(), uri)
                        || StringUtils.isSameString(image.remoteUri, uri)) {
                    images.remove(image);
                    break;
                }
            }
            setImages(images);
        } else if (id == R.id.title_right_img_btn) {//提交
            // Repeated taps within the 500 interval checked by ClickUtils are dropped, so a double
            // tap cannot start two submits.
            if (ClickUtils.isRepeatClick(v, 500)) {
                return;
            }
            submitAnswer();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here. "text" and "remark" are read only when present, and
        // the draft is parsed only for action status "3" or "4".
        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
        groupType = bundle.getString("group_type");
        msgId = bundle.getString("msg_id");
        messageType = bundle.getString("message_type");
        fromVideoCall = bundle.getBoolean("from_vc", false);
        fromUserId = bundle.getString("messaeg_from_user_id");
        if (bundle.containsKey("text")) {
            textContent = bundle.getString("text");
        }
        if (bundle.containsKey("remark")) {
            remark = bundle.getString("remark");
        }

        if (bundle.containsKey("action_status")) {
            actionStatus = bundle.getString("action_status");
            if ("3".equals(actionStatus) || "4".equals(actionStatus)) {
                String content = bundle.getString("data");
                if (StringUtils.isNotEmpty(content)) {
                    draftMessage = GroupMessage.fromJson5(content);
                }
            }
        }
        if (bundle.containsKey("child_message_id")) {
            childMessageId = bundle.getString("child_message_id");
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the header, closes the discard dialog, clears audioList, destroys the player
        // and releases the uploader, so none of them refer to the destroyed views.
        super.onDestroyView();
        if (headerView != null) {
            headerView.release();
            headerView = null;
        }
        if (cancelEditDialog != null) {
            if (cancelEditDialog.isShowing()) {
                cancelEditDialog.dismiss();
            }
            cancelEditDialog = null;
        }

        if (audioList != null) {
            audioList.clear();
        }

        if (audioBubble != null) {
            audioBubble.destroy();
            audioBubble = null;
        }

        if (sendTask != null) {
            sendTask.release();
        }
    }

    /**
     * Called when audiosView leaves the window, so playback stops together with its list.
     */
    @Override
    public void onDetachedFromWindow() {
        stopAudioPlayback();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title bar's left and right image buttons both route to onClick. The right one is the
        // submit button.
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        headerView = (MessageHeaderView) view.findViewById(R.id.message_header_view);
        headerView.findViewById(R.id.section).setVisibility(View.VISIBLE);
        // Only type "1129" changes the section title; every type makes the section visible.
        if (!StringUtils.isEmpty(messageType) && "1129".equals(messageType)) {
            TextView sectionTitle = (TextView) headerView.findViewById(R.id.section_title);
            if (sectionTitle != null) {
                sectionTitle.setText(R.string.publish_task_content_hint);
            }
        }

        answerText = (EditText) view.findViewById(R.id.answer_text);
        memberGridView = (MemberGridExtGridView) view.findViewById(R.id.image_grid);
        memberGridView.setInScrollContainer(true);
        fileListView = (MessageFileListView) view.findViewById(R.id.file_list);
        // The file button is shown here for every type. initViews runs afterwards and hides it
        // again for "1208".
        view.findViewById(R.id.file).setVisibility(View.VISIBLE);
        view.findViewById(R.id.file).setOnClickListener(this);
        fileListView.setVisibility(View.VISIBLE);
        fileListView.setInScrollContainer(true);

        initViews(view);
        // The keyboard starts hidden, and the window resizes rather than pans so the footer panel
        // stays above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the base class places the returned view.
        return inflater.inflate(R.layout.img_text_homework_new_detial, container, false);
    }

    @Override
    public boolean onPanelSwitch(int keyboardHeight) {
        // Reports true when there is no panel yet. Otherwise the panel's own answer for the given
        // keyboard height is returned.
        return footerPanel == null || footerPanel.onPanelSwitch(keyboardHeight);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (footerPanel != null) {
            footerPanel.onParentLayout(changed, l, t, r, b);
        }
    }

    /**
     * The record panel is configured lazily on its first inflation. The button reports back
     * through onRecordStop and the ViewCallback, with 600 passed to setMaxSeconds.
     */
    @Override
    public void onInflate(DetectKeyboardFooterPanel container, View panelInflatedView, int panelId, int keyboardHeight) {
        if (panelId == R.id.record_img_panel_stub) {
            recordPanelView = panelInflatedView;
            RecordImageButton recordButton = (RecordImageButton) panelInflatedView.findViewById(R.id.record_btn);
            recordButton.setFragment(this);
            recordButton.setSimpleRecordCallback(this);
            recordButton.setViewCallback(this);
            recordButton.setMaxSeconds(600);
            recordButton.setStartText(getString(R.string.action_start_recite));
            recordButton.setTipText(getString(R.string.action_end_tip_text));
            recordButton.setEndText(getString(R.string.action_end_recite));
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // Acts as a toggle. If the record panel is already visible, a tap switches back to the
        // keyboard. Otherwise the keyboard is hidden, any panel is closed and panel 3 opens with
        // the record button selected.
        if (recordPanelView != null && recordPanelView.getVisibility() == View.VISIBLE) {
            showAnswerKeyboard();
        } else {
            hideKeyboard();
            footerPanel.hidePanel();
            footerPanel.showPanel(3);
            recordButton.setSelected(true);
        }
    }

    public boolean isFooterShown() {
        // This calls dismissPanel, so checking also closes the panel. It is not a side-effect-free
        // query.
        return footerPanel != null && footerPanel.dismissPanel();
    }

    @Override
    public void onPanelShow(DetectKeyboardFooterPanel container, View panelInflatedView, int panelId) {
        // The record button is selected only while panel 3 is shown; showing any other panel
        // clears it.
        if (panelId == 3) {
            recordButton.setSelected(true);
        } else {
            recordButton.setSelected(false);
        }
    }

    @Override
    public void setSelectedAt(int keyboardHeight) {
        if (footerPanel != null) {
            footerPanel.setSelectedAt(keyboardHeight);
        }
    }

    protected void hideKeyboard() {
        UiUtils.hideSoftInput(getActivity(), getView());
    }

    @Override
    public boolean isInteractive() {
        // Reports interaction only while the footer panel is showing.
        return footerPanel != null && footerPanel.isShowing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Type "1208" shows neither a draft nor the header, which initViews also hides. For other
        // types the draft is loaded before the header is bound.
        if ("1208".equals(messageType)) {
            return;
        }
        //加载草稿
        loadDraft();
        bindHeaderView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after detaching are dropped. Non-OK results and unknown request
        // codes go to the superclass.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 1: {
                // 选择图片
                addSelectedImages(data);
            }
            break;
            case 2:
                // The "text" extra is parsed with fromJson8 and replaces selectedFiles entirely; a
                // null parse clears it. An empty result hides the file list and returns before
                // scrolling.
                if (data != null) {
                    String selected = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(selected)) {
                        MediaQuery.MediaItemList selectFileList  = MediaQuery.MediaItemList.fromJson8(selected);
                        if (selectFileList == null) {
                            selectedFiles = null;
                        } else {
                            selectedFiles = selectFileList.getItems();
                        }

                        // 设置文件信息
                        if (fileListView != null) {
                            if (selectedFiles == null || selectedFiles.isEmpty()) {
                                fileListView.setVisibility(View.GONE);
                                return;
                            } else {
                                fileListView.setVisibility(View.VISIBLE);
                                fileListView.setDataList(selectedFiles);
                            }
                        }
                        // Posts to scrollHandler so the scroll runs after the file list has been
                        // laid out with its new items.
                        if (scrollHandler != null) {
                            scrollHandler.sendEmptyMessage(0);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        // Only request ids 1026, 1027 and 1073 are handled here. Any other id goes to the
        // superclass.
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId == 1026
                || requestId == 1027
                || requestId == 1073) {
            // The loading dialog is dismissed for any of these ids, whether the result succeeded
            // or not.
            dismissLoading();
            MessageListResp resp = (MessageListResp) response.getData();
            // A response code of 1 counts as success. Anything else shows the server message and
            // keeps the screen and inputs.
            if (resp != null && resp.getCode() == 1) {
                markAsRead();
                // The result is set and the activity finished before the follow-up screen starts.
                // "1208" and edit mode stop there without opening anything.
                finishWithResult(new Intent());

                if ("1208".equals(messageType)) {
                    return;
                }

                if ("3".equals(actionStatus) || "4".equals(actionStatus)) {
                    return;
                }

                SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(groupId, groupNumber, groupType, groupName);
                List<cn.soldalix.groups.logic.transport.data.Message> messages = resp.getMessages();
                if (Utility.isCollectionNotEmpty(messages)) {
                    // The follow-up screen filters by the sender of the first child of the first
                    // returned message, when one is present.
                    List<cn.soldalix.groups.logic.transport.data.Message> temp = messages.get(0).getChildren();
                    if (Utility.isCollectionNotEmpty(temp)) {
                        cn.soldalix.groups.logic.transport.data.Message messageTemp = temp.get(0);
                        if (messageTemp.getFromUserId() != null) {
                            options.setFromUserId(String.valueOf(messageTemp.getFromUserId()));
                        }
                    }
                }
                // Search type 7 and msgId are always set; messageType and remark are added only
                // when non-empty.
                options.setType(7);
                options.setMsgId(msgId);
                if (!StringUtils.isEmpty(messageType)) {
                    options.setMessageType(messageType);
                }
                if (!StringUtils.isEmpty(remark)) {
                    options.setRemark(remark);
                }


                Intent intent;
                // Video-call entries broadcast the submit-success action and reopen with "from_vc"
                // and the original text. Types "1067" and "1002" open the homework screen, and
                // every other type opens the task screen.
                if (fromVideoCall) {
                    //发送提交成功广播
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("cn.soldalix.school.action.PRAXIS_SUBMIT_SUCCESS"));
                    intent = NormalActivity.createSubmitIntentForVc(getActivity(), options);
                    intent.putExtra("from_vc", fromVideoCall);
                    if (!StringUtils.isEmpty(textContent)) {
                        intent.putExtra("text", textContent);
                    }
                } else if ("1067".equals(messageType) || "1002".equals(messageType)) {//作业
                    intent = NormalActivity.createHomeworkSubmitIntent(getActivity(), options);
                } else {
                    intent = NormalActivity.createTaskSubmitIntent(getActivity(), options);
                }

                startActivity(intent);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onRecordStop(RecordManager recordManager, String outPath, long totalDuration, boolean autoStop) {
        final String p = outPath;
        final long d = totalDuration;
        File f = new File(p);
        if (f.exists() && f.length() >= 1L) {
            Audio audio = new Audio();
            audio.setLocalUri(p);
            audio.setDuration(d);
            if (audioList == null) {
                audioList = new ArrayList<Audio>();
            }
            audioList.add(audio);
            audiosView.bindNewAudios(audioList, false, -1, false);
            if (scrollHandler != null) {
                scrollHandler.sendEmptyMessage(0);
            }
        } else {
            showToastText(R.string.chat_record_file_incorrect);
        }
    }

    @Override
    public void onPanelHidden(DetectKeyboardFooterPanel container, View panelInflatedView, int panelId) {
        // Clears the record button only when panel 3 hides, matching onPanelShow.
        if (panelId == 3) {
            recordButton.setSelected(false);
        }
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController controller, String uri) {
        if (StringUtils.isEqual(uri, playingUri)) {
            stopAudioPlayback();
        }
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController controller, String uri) {
        stopAudioPlayback();
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController controller, String attachmentId, String err) {
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController controller, String attachmentId, String filePath, String remoteUri) {
    }

    @Override
    public boolean onSwipeStart(SwipeGestureDetector gestureDetector) {
        stopAudioPlayback();
        if (audioList != null && audioList.size() == 5) {
            showToastText(R.string.rectite_message_over_load);
            return true;
        }
        return false;
    }

    @Override
    public void onAllUploaded(cn.soldalix.groups.logic.transport.data.Message msg, int currentIndex) {
        if (msg == null) {
            return;
        }

        message = msg;
        messageIndex = currentIndex;
        sendMessage();
    }

    @Override
    public void onUploadFailed(cn.soldalix.groups.logic.transport.data.Message msg, int currentIndex) {
        if (msg == null) {
            return;
        }

        // On failure the index and message are kept and the loading dialog closed. The next submit
        // builds a new message and starts again from index 0.
        messageIndex = currentIndex;
        message = msg;
        showToastText(R.string.action_failed);
        dismissLoading();
    }

    @Override
    public void onDelete(MessageAudiosView hostView, View itemView, Object object) {
        if (object == null) {
            return;
        }
        Audio audio = (Audio) object;
        if (playingUri != null) {
            if (playingUri.equals(audio.getLocalUri()) || playingUri.equals(audio.getRemoteUri())) {
                stopAudioPlayback();
            }
        }

        if (audioList != null) {
            audioList.remove(audio);
        }
        audiosView.recycleView(itemView);
    }

    @Override
    public void onItemClick(MessageAudiosView hostView, View itemView, View iconView, Object object) {
        Audio audio = (Audio) object;
        if (audio == null) {
            stopAudioPlayback();
            return;
        }

        String localUri = audio.getLocalUri();
        String remoteUri = audio.getRemoteUri();

        if (StringUtils.isNotEmpty(localUri)) {
            if (localUri.equals(playingUri) || !IoUtils.isFileExists(localUri)) {
                stopAudioPlayback();
                return;
            }

        } else if (StringUtils.isNotEmpty(remoteUri)) {
            if (remoteUri.equals(playingUri)) {
                stopAudioPlayback();
                return;
            }
        }

        if (audioBubble == null) {
            audioBubble = new AudioBubbleView.AudioPlayController(getActivity(), this);
            audioPlayer = new AudioProgressHelper();
            audioPlayer.setAudioBubble(audioBubble);
        }
        stopAudioPlayback();
        // The remote uri is preferred when a clip has both. That is the uri stored in playingUri,
        // so a later tap compares against it.
        if (StringUtils.isNotEmpty(remoteUri)) {
            audioBubble.play(null, remoteUri, audio.getMsgId(), audio.getAttachmentId());
            playingUri = remoteUri;
        } else {
            audioBubble.play(localUri, null, null, null);
            playingUri = localUri;
        }

        // Restarts the progress display on the tapped item, so the previous item's progress stops
        // updating.
        audioPlayer.stopProgress();
        audioPlayer.startProgress(itemView);
    }

    @Override
    public void onSeekTo(SeekBar seekBar, int progress, Audio audio) {
        if (audio == null) {
            stopAudioPlayback();
            return;
        }

        if (audioBubble == null) {
            audioBubble = new AudioBubbleView.AudioPlayController(getActivity(), this);
            audioPlayer = new AudioProgressHelper();
            audioPlayer.setAudioBubble(audioBubble);
        }

        String localUri = audio.getLocalUri();
        String remoteUri = audio.getRemoteUri();

        if (StringUtils.isNotEmpty(localUri) && localUri.equals(playingUri)) {
            if (!audioPlayer.isPlaying2()) {
                audioBubble.play(localUri, null, null, null);
            }

            audioPlayer.seekTo(progress);
            audioPlayer.startProgress((View) seekBar.getTag(R.id.item));
            playingUri = localUri;
        } else if (StringUtils.isNotEmpty(remoteUri) && remoteUri.equals(playingUri)) {
            if (!audioPlayer.isPlaying2()) {
                audioBubble.play(null, remoteUri, audio.getMsgId(), audio.getAttachmentId());
            }

            audioPlayer.seekTo(progress);
            audioPlayer.startProgress((View) seekBar.getTag(R.id.item));
            playingUri = remoteUri;
        }
    }

    @Override
    public void onSwipeCancel(SwipeGestureDetector gestureDetector) {
    }

    @Override
    public void onSwipeFling(SwipeGestureDetector detector, long duration) {
    }

    @Override
    public void onSwipeUp(SwipeGestureDetector gestureDetector) {
    }

    @Override
    public void onSwipeDown(SwipeGestureDetector gestureDetector) {
    }

    /**
     * Calculate the duration of audio message
     */
    private class DurationGetter implements MessageAudiosView.ValueGetter<Audio> {

        @Override
        public long getDuration(Audio msg) {
            long duration = msg.getDuration();
            if (duration < 1L && !StringUtils.isEmpty(msg.getSize())) {
                try {
                    duration = Long.parseLong(msg.getSize());
                } catch (Exception ignored) {
                }
            }
            return duration;
        }
    }


    /**
     * 滚动条到最低
     */
    public Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (scrollView != null) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
            return false;
        }
    });

}
