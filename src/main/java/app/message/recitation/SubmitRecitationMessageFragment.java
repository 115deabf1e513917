/*
 * Lets the user record a recitation reply to a group message and submit it, optionally first
 * fetching the attached recitation audio. onCreate reads group and message ids plus an optional
 * JSON attachment into submitContent. If that file is not on disk, onViewCreated shows back_view,
 * which starts a download that asks for confirmation on mobile data for files of 100 KB or more.
 * Each finished recording replaces the single entry in audioList, which can be played, deleted and
 * submitted. Submitting builds a Message, hands it to MediaUploader, publishes it from
 * onAllUploaded, and handleResponse then finishes this screen and opens the detail screen.
 */
package app.message.recitation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.model.Audio;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ReciteContent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.LaunchParams;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.DetectKeyboardFooterPanel;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.ModelEssayMessageHeaderView;
import cn.soldalix.groups.ui.view.RecordImageButton;
import cn.soldalix.groups.ui.view.RecordPanel;
import cn.soldalix.groups.ui.view.SwipeGestureDetector;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 诵读录音 提交 页面
 */

@FragmentName("SubmitRectionMessageFragment")
public class SubmitRecitationMessageFragment extends BaseFragment2 implements View.OnClickListener,
        MessageAudiosView.DeleteListener, MessageAudiosView.ClickListener, AudioBubbleView.AudioPlayController.PlaybackListener,
        RecordManager.StopCallback, SwipeGestureDetector.SwipeListener, DetectKeyboardFooterPanel.OnShowListener, DialogInterface.OnDismissListener
        , BackPressListener, MediaUploader.UploadCallback, FileManager.ProgressCallback2, RecordImageButton.GetMusicClickListener, RecordManager.RecordCallback,
        RecordPanel.ViewCallback {
    /**
     * Scrolled to the bottom after a recording is bound, so the new audio bubble is visible.
     */
    private ScrollView scrollView;
    private ModelEssayMessageHeaderView headerView;
    private View sectionView;
    private MessageAudiosView audiosView;
    /**
     * Holds at most one Audio, because onRecordStop clears it before adding. An empty or null list
     * means there is nothing to submit.
     */
    private ArrayList<Audio> audioList;
    private RecordImageButton recordButton;
    /**
     * Created lazily in onViewCreated or onItemClick, and destroyed and nulled in onDestroyView.
     */
    private AudioBubbleView.AudioPlayController audioPlayer;
    /**
     * Local path of the audio now playing, or null. onItemClick compares against it so that a
     * second tap on the same item stops playback.
     */
    private String playingUri;
    /**
     * Bubble whose animation runs while playingUri plays. stopPlayback resets it.
     */
    private AudioBubbleView playingBubble;

    private AlertDialogExt submitDialog;

    /**
     * Reply under construction. onClick builds it, and onAllUploaded and onUploadFailed replace it
     * with the instance the uploader reports.
     */
    private Message message;
    /**
     * Index reported by the last upload callback. It is passed to the next MediaUploader and is
     * not reset when onClick builds a new message.
     */
    private int messageIndex = 0;

    /**
     * Upload helper for the submitted reply, despite its field name. It is created per submit in
     * initDownloader and released in onDestroyView.
     */
    private MediaUploader downloader;

    /**
     * Expected byte size of the attachment, parsed from submitContent in needsDownload. Zero means
     * the size is unknown.
     */
    private long fileSize;
    /**
     * Target path of the attachment inside the app file directory, or null when it resolves
     * outside it. onGetMusicClick hands this path to the record button.
     */
    private String localFilePath;

    /**
     * 非WiFi下下载的流量提醒对话框
     */
    private AlertDialogExt runoffDialog;

    /**
     * 用户已在流量提醒对话框中确认下载
     */
    private boolean runoffConfirmed = false;

    /**
     * Assigned only when needsDownload was true in onViewCreated, and hidden once a download
     * result reports success.
     */
    private View backView;

    /**
     * Message loaded by the header view. Its JSON body decides hideContent.
     */
    private GroupMessage simpleMessage;

    /**
     * Raw "text" argument, parsed as a Media to build submitContent.
     */
    private String textJson;

    /**
     * 是否隐藏诵读内容
     */
    private boolean hideContent=false;
    /**
     * 内容的附件
     */
    private ContentQueries.Attachment submitContent;

    //消息类型
    private String messageType;

    //被提交的原消息id
    private String msgId;

    /**
     * Passed on unchanged as the "messaeg_from_user_id" extra when the detail screen is opened.
     */
    private String fromUserId;

    /**
     * 是否需要下载
     */
    private boolean needsDownload() {
        // Returns false when there is no attachment. It also has side effects: it sets fileSize
        // and localFilePath, which startDownload and onGetMusicClick read later.
        if (submitContent != null) {
            String size = submitContent.getSize();
            // The extension is taken from the file name first, and submitContent.getEx() is the
            // fallback when the name has none.
            String ex = Utility.getFileExtension(submitContent.getName());
            if (StringUtils.isEmpty(ex)) {
                ex = submitContent.getEx();
            }

            if (!StringUtils.isEmpty(size)) {
                try {

                    // For example, a size string "204800" gives fileSize 204800. A non-numeric
                    // size prints the stack trace and reports that no download is needed.
                    fileSize = Long.parseLong(size);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            localFilePath = resolveLocalFilePath(
                    StringUtils.normalize(Utility.stripImageExtension(submitContent.getName())), ex);
            File file = null;
            if (!StringUtils.isEmpty(localFilePath)) {
                file = new File(localFilePath);
            }
            // A download is needed when the path resolved outside the file directory (null), or
            // when nothing or a directory exists there.
            if (file == null || !file.exists() || !file.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在应用文件目录下生成本地文件路径，超出该目录时返回 null
     */
    private static String resolveLocalFilePath(String name, String ex) {
        // For example, name "poem" and ex "mp3" give "poem.mp3", and an empty ex leaves "poem"
        // unchanged.
        String fileName = StringUtils.isEmpty(ex) ? name : String.format("%s.%s", name, ex);
        File file = new File(MGApp.getFileDir(), fileName);
        try {
            // The canonical form of "<dir>/." is the directory itself, so ".." segments and
            // symlinks in the name are resolved before the comparison.
            String base = new File(MGApp.getFileDir(), ".").getCanonicalPath();
            // Appending the separator keeps a sibling path such as "<dir>2/x" from matching by
            // prefix. A name like "../x" resolves outside the directory and yields null.
            if (!file.getCanonicalPath().startsWith(base + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file.getPath();
    }

    private String groupId;
    private String groupNumber;

    private String groupName;

    //发布到群组的type
    private String groupType;

    /**
     * Sender id from the "userId" argument. onAllUploaded parses it with Long.valueOf, which
     * throws when it is null or not a number.
     */
    private String userId;

    private void initDownloader() {
        // The fragment is registered as the upload callback, so the outcome arrives in
        // onAllUploaded or onUploadFailed.
        downloader = new MediaUploader(getActivity(), message, messageIndex, this);
    }

    /**
     * 显示流量提醒对话框
     */
    private void showRunoffDialog() {
        // Asks before a large download over a non-WiFi connection, and shows the size from
        // fileSize in readable form.
        runoffDialog = UIAction.createCustomDialog(getActivity());
        runoffDialog.setDialogType(-1);
        runoffDialog.setMessage(getString(R.string.view_file_download_runoff_alert, Utility.formatFileSize(fileSize)));
        runoffDialog.setCanceledOnTouchOutside(false);
        // The negative button calls dialog.cancel(), which also reaches this listener. Declining
        // therefore leaves the screen through the activity's back handling.
        runoffDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });

        runoffDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before startDownload runs again, so the size check there
                        // does not reopen this dialog.
                        runoffConfirmed = true;
                        startDownload();
                    }
                });
        runoffDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        runoffDialog.show();
    }

    private void startDownload() {
        // needsDownload runs again here, which refreshes fileSize and localFilePath. Nothing
        // happens once the file already exists.
        if (submitContent != null && needsDownload()) {
            String fileName = submitContent.getName();
            String fileUrl = submitContent.getRUri();

            if (!StringUtils.isEmpty(fileUrl)) {
                fileUrl = ApiUrls.resolveFileUrl(fileUrl);
            }
            // Fallback path built from the raw file name, without the stripping and normalizing
            // used in needsDownload. The method gives up if this path also resolves outside the
            // file directory.
            if (StringUtils.isEmpty(localFilePath)) {
                String ex = Utility.getFileExtension(fileName);
                if (StringUtils.isEmpty(ex)) {
                    ex = submitContent.getEx();
                }
                localFilePath = resolveLocalFilePath(fileName, ex);
                if (StringUtils.isEmpty(localFilePath)) {
                    return;
                }
            }
            File file = new File(localFilePath);
            // A fileSize of 0 means the size is unknown, so the download always runs. Otherwise it
            // runs only when the on-disk length differs.
            boolean needsDownload = fileSize == 0 || fileSize != file.length();

            // 如果文件存在，并且实际大小超过“约定大小”，先删除
            boolean needsDelete = fileSize > 0 && file.length() > fileSize;
            // True when no deletion was needed or when the oversized file was removed. This value
            // goes to uploadRecording as its needLoadtime argument.
            boolean deleted = !needsDelete || file.delete();
            if (needsDownload) {
                // For example, with fileSize 204800 on mobile data and no earlier confirmation,
                // the dialog appears. A 50000-byte file, or a fileSize of 0, downloads straight
                // away.
                if (!runoffConfirmed && !Utility.isWifiConnected(getActivity()) && fileSize >= 100 * 1024) {
                    showRunoffDialog();
                } else {
                    uploadRecording(deleted, fileUrl);
                }
            }
        }
    }

    /**
     * 是否有录音，或正在录音
     *
     * @return 有则需要询问是否放弃
     */
    private boolean hasRecording() {
        // A recording in progress is detected by the button's tip text matching action_end_recite,
        // the same string given to setEndText in onViewCreated.
        boolean result = audioList != null && !audioList.isEmpty();
        if (!result) {
            RecordImageButton recordBtn = recordButton;
            if (recordBtn != null && recordBtn.getTipView() != null) {
                result = StringUtils.isTextEqual(recordButton.getTipView().getText().toString(),
                        getString(R.string.action_end_recite));
            }
        }
        return result;
    }


    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the cancel-edit dialog asks whether to
        // discard the recording. Returning false lets normal back handling continue.
        if (hasRecording()) {
            submitDialog = UIAction.createCancelEditDialog(getActivity(), this);
            submitDialog.show();
            return true;
        }
        return false;
    }


    /**
     * Synchronized because playback callbacks and UI taps both reach it. It leaves playingUri and
     * playingBubble cleared, so the next tap starts fresh.
     */
    protected synchronized void stopPlayback() {
        if (audioPlayer != null) {
            audioPlayer.releasePlayer();
        }
        playingUri = null;
        if (playingBubble != null) {
            playingBubble.reset();
        }
        playingBubble = null;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached, and the code below needs an
        // attached fragment for its resources and activity.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Request id 769 is the one passed to downloadWithRequestId in uploadRecording. Only
            // result code 2 counts as success.
            case 769:
                dismissLoading();
                FileManager.DownloadResult downloadResult = (FileManager.DownloadResult) response;
                if (2 == downloadResult.getResultCode()) {//下载成功
                    showToastText(R.string.recitation_music_load_finish);
                    backView.setVisibility(View.GONE);
                } else {
                    showToastText(R.string.recitation_music_load_failed);
                }
                break;
            case 1026: {
                dismissLoading();
                MessageListResp messageListResp = (MessageListResp) response.getData();
                // Only response code 1 continues. An empty message list returns after dismissing
                // loading, and in that case this screen stays open.
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    dismissLoading();
                    List<Message> list = messageListResp.getMessages();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    Message msg = list.get(0);

                    //提交后返回上一页
                    finishWithResult(new Intent());
                    LaunchParams.SearchParams launchParams = new LaunchParams.SearchParams(
                            groupId, groupNumber, groupType, groupName);
                    launchParams.setType(7);
                    if (!StringUtils.isEmpty(messageType)) {
                        launchParams.setMessageType(messageType);
                    }
                    launchParams.setMsgId(msgId);
                    launchParams.setTitle(getString(R.string.recitation_detial_title));
                    Intent intent = NormalActivity.buildIntent(getActivity(), launchParams);

                    intent.putExtra("messaeg_from_user_id", fromUserId);

                    // The "remark" extra is set only when the first returned message's readed
                    // value equals Constants.EnableState.enabled.
                    if (msg != null && Constants.EnableState.enabled.equals(msg.getReaded())) {
                        intent.putExtra("remark", true);

                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }


    @Override
    public void onProgress(int result) {
        // Shows upload progress in the loading text, formatted with the value the uploader
        // reports.
        String progress = getString(R.string.submitting_data_fmt, result);
        showLoadingText(progress, false);
    }

    @Override
    public void onProgress(Object object, long total, int result, long t) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has assigned headerView, and uses the ids read in onCreate.
        headerView.setMessageType(messageType);
        headerView.setShowSection(true);
        headerView.bindMessage(this, UserInfo.getInstance().getUserId(), msgId, groupId, groupNumber, groupName, groupType);

        // The loaded message is read right after bindMessage. If it is null, or its body is empty,
        // hideContent stays false.
        simpleMessage = headerView.getSimpleMessage();

        GroupMessage message = simpleMessage;
        if (message != null) {
            String body = message.getMsgJson();
            if (StringUtils.isNotEmpty(body)) {
                ReciteContent content = ReciteContent.fromJson(body);
                // Only the exact string "1" enables hiding. The header is then made invisible
                // while recording in onRecordStart.
                hideContent = "1".equals(content.getIsHideContent());
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.title_right_img_btn: {
                // Submitting with no recording does nothing.
                if (audioList == null || audioList.isEmpty()) {
                    return;
                }
                //提交数据 audioList 是录音的数据
                if (audioList != null && !audioList.isEmpty()) {
                    ArrayList<Media> medias = new ArrayList<Media>();
                    Message message = new Message();
                    for (Audio audio : audioList) {
                        // Entries whose local file is missing are skipped. If every file is
                        // missing, an empty media list is still uploaded.
                        String uri = audio.getLocalUri();
                        if (StringUtils.isEmpty(uri)) {
                            continue;
                        }
                        File f = new File(uri);
                        if (!f.exists()) {
                            continue;
                        }
                        Media m = new Media();
                        m.setType("audio");
                        m.setFileId(f.getPath());
                        m.setFileName(f.getName());
                        // The media size field carries the audio duration, not the byte size of
                        // the file.
                        m.setSize(String.valueOf(audio.getDuration()));
                        medias.add(m);
                    }
                    message.setMedias(medias);
                    message.setType("1187");
                    // Long.valueOf throws NumberFormatException when msgId is null or not numeric.
                    message.setParentId(Long.valueOf(msgId));
                    Utility.fillMessageSender(message);
                    message.setGroupId(groupNumber);
                    message.setRefId(MessageManager.getMessage());
                    Utility.fillMessageFromCache(getActivity(), message, groupNumber, UserInfo.getInstance().getUserId());
                    this.message = message;

                    showLoadingRes(R.string.submitting_data, true);
                    // The loading indicator stays until onUploadFailed or the publish response
                    // dismisses it.
                    initDownloader();
                }
                break;
            }
            case R.id.back_view: {// 下载音频
                startDownload();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present, since getArguments() is dereferenced without a check.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        msgId = args.getString("msg_id");
        messageType = args.getString("message_type");

        fromUserId = args.getString("messaeg_from_user_id");

        userId = args.getString("userId");
        textJson = args.getString("text");
        if (!StringUtils.isEmpty(textJson)) {
            Media baseData = JsonUtils.getGson().fromJson(textJson, Media.class);
            // An attachment exists only when the JSON parses to a Media with a non-empty file id.
            // Otherwise submitContent stays null and nothing is downloaded.
            if (baseData != null && !StringUtils.isEmpty(baseData.getFileId())) {
                submitContent = new ContentQueries.Attachment();
                fillSubmitContent(getActivity(), baseData, submitContent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player and header view are nulled so that late callbacks find no view-bound objects.
        // Dialogs are dismissed so they do not outlive the view.
        if (audioPlayer != null) {
            audioPlayer.destroy();
            audioPlayer = null;
        }
        if (headerView != null) {
            headerView.release();
            headerView = null;
        }

        if (audioList != null) {
            audioList.clear();
        }

        if (runoffDialog != null) {
            if (runoffDialog.isShowing()) {
                runoffDialog.dismiss();
            }
            runoffDialog = null;
        }

        if (submitDialog != null) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            submitDialog = null;
        }

        if (downloader != null) {
            downloader.release();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.recitation_submit_title);
        // sub title，群的名称
        UIAction.setSubTitleText(this, StringUtils.normalize(groupName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        headerView = (ModelEssayMessageHeaderView) view.findViewById(R.id.model_essay_message_header_view);


        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }

        sectionView = headerView.findViewById(R.id.section);
        headerView.findViewById(R.id.section_title).setVisibility(View.GONE);

        sectionView.setVisibility(View.VISIBLE);

        audiosView = (MessageAudiosView) view.findViewById(R.id.audios);
        audiosView.setValueGetter(new AudioDurationGetter());
        audiosView.setDeleteListener(this);
        audiosView.setClickListener(this);
        recordButton = (RecordImageButton) view.findViewById(R.id.record_btn);
        recordButton.setFragment(this);
        recordButton.setRecordCallback(this);
        recordButton.setViewCallback(this);
        // Limits a single recording to 600 seconds.
        recordButton.setMaxSeconds(600);
        recordButton.setStartText(getString(R.string.action_start_recite));
        recordButton.setTipText(getString(R.string.action_end_tip_text));
        recordButton.setEndText(getString(R.string.action_end_recite));
        // 获取已下载音频路径的监听
        recordButton.setGetMusicClickListener(this);

        // This call also sets fileSize and localFilePath, which onGetMusicClick uses even when no
        // download is needed.
        if (needsDownload()) {

            backView = view.findViewById(R.id.back_view);
            backView.setOnClickListener(this);
            backView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.submit_rection_message_view, container, false);
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController player, String uri) {
        // Playback end resets the bubble and clears playingUri, so the same item can be played
        // again.
        stopPlayback();
    }

    @Override
    public void onItemClick(MessageAudiosView view, View itemView, View childView, Object data) {
        // data 不是 audio 时停止播放
        Audio audio = (Audio) data;
        // A click that carries no audio only stops playback.
        if (audio == null) {
            stopPlayback();
            return;
        }
        String uri = audio.getLocalUri();

        // Tapping the item that is already playing stops it, so each tap toggles playback. A
        // missing file also just stops playback.
        if (StringUtils.isEmpty(uri) || uri.equals(playingUri) || !IoUtils.fileExists(uri)) {
            stopPlayback();
            return;
        }

        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        // stopPlayback clears playingUri and resets the old bubble, so playingUri is assigned only
        // after it runs.
        stopPlayback();
        audioPlayer.play(uri, null, null, null);
        playingUri = uri;

        // The clicked child view must be an AudioBubbleView, or this cast throws.
        playingBubble = (AudioBubbleView) childView;
        playingBubble.startAnimation();
    }

    @Override
    public void onKeyboardChanged(DetectKeyboardFooterPanel root, View panelContainer, int keyboardVisibility) {

    }

    @Override
    public boolean onSwipeStart(SwipeGestureDetector detector) {
        // Any swipe stops playback. Returning false leaves the gesture unclaimed.
        stopPlayback();
        return false;
    }

    @Override
    public void onSwipeCancel(SwipeGestureDetector detector) {

    }

    @Override
    public void onSwipeFling(SwipeGestureDetector detector, long duration) {

    }

    @Override
    public void onSwipeUp(SwipeGestureDetector detector) {

    }

    @Override
    public void onSwipeDown(SwipeGestureDetector detector) {

    }

    @Override
    public void onAllUploaded(Message m, int index) {
        // The uploader's message replaces the local one before publishing. userId must parse as a
        // long.
        message = m;
        messageIndex = index;
        m.setFromUserId(Long.valueOf(userId));
        // The publish response comes back through the weak listener into handleResponse.
        initHandler();
        //发布消息
        MessageManager.getInstance(getAppContext()).publishGroupMessage3(message, UserInfo.getInstance().getUserId(), true, 14,
                new WeakRefResponseListener(this));
    }

    @Override
    public void onUploadFailed(Message m, int index) {
        // Keeps the reported message and index, and the next submit passes the stored index to a
        // new uploader.
        showToastText(R.string.action_failed);
        dismissLoading();
        messageIndex = index;
        message = m;
    }

    @Override
    public void onDelete(MessageAudiosView view, View itemView, Object data) {
        if (data == null) {
            return;
        }
        Audio audio = (Audio) data;
        String current = playingUri;
        // Deleting the item that is playing stops playback first, so no reset runs on a recycled
        // bubble.
        if (current != null) {
            if (current.equals(audio.getLocalUri())) {
                stopPlayback();
            }
        }
        if (audioList != null) {
            audioList.remove(audio);
        }
        audiosView.recycleView(itemView);
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController player, String uri) {
        // An error for a different uri leaves current playback untouched.
        if (StringUtils.isValueEqual(uri, playingUri)) {
            stopPlayback();
        }
    }

    @Override
    public void onRecordTick(RecordManager manager, int second) {

    }

    @Override
    public void onRecordStop(RecordManager manager, String uri, long duration, boolean sendNow) {
        // Restores the header hidden in onRecordStart, before the file checks, so it also
        // reappears for a bad recording.
        if (hideContent) {
            headerView.setVisibility(View.VISIBLE);
        }
        File f = new File(uri);
        // A missing or zero-byte file is rejected with a toast and is not added to the list.
        if (!f.exists() || f.length() < 1) {
            showToastText(R.string.chat_record_file_incorrect);
            return;
        }
        Audio audio = new Audio();
        audio.setLocalUri(uri);
        audio.setDuration(duration);
        if (this.audioList == null) {
            this.audioList = new ArrayList<Audio>();
        }
        // A new recording replaces any previous one, so at most one audio is ever submitted.
        this.audioList.clear();
        this.audioList.add(audio);
        audiosView.bindAudios(audioList, true, false);
        Handler handler = new Handler();
        // Posting defers the scroll until the newly bound audio views have been laid out.
        // Otherwise the scroll would stop short.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }
        });
    }

    @Override
    public void onRecordCancel(RecordManager manager, String uri) {

    }

    @Override
    public void onFail(RecordManager manager, String error, boolean sendNow) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Supplies each audio's stored duration to MessageAudiosView for display.
     */
    private static class AudioDurationGetter implements MessageAudiosView.ValueGetter<Audio> {

        @Override
        public long getDuration(Audio data) {
            return data.getDuration();
        }
    }


    @Override
    public void onRecordStart(RecordManager manager) {
        if (hideContent) {
            // Uses INVISIBLE rather than GONE, so the header keeps its space and the layout does
            // not jump while recording.
            headerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onGetMusicClick(RecordImageButton button) {
        // Hands the attachment's expected local path to the record button. The path is not checked
        // for an existing file here.
        if (!StringUtils.isEmpty(localFilePath)) {
            button.setLocalUri(localFilePath);
        }
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController player, String url, String uri,
                                   String path) {

    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController player, String url, String uri) {

    }

    //开始下载录音
    private void uploadRecording(boolean needLoadtime, String fileUrl) {
        // Downloads the attachment to localFilePath under request id 769, keyed by the attachment
        // id, or by the URL when there is no attachment.
        FileManager.DownloadParams param = new FileManager.DownloadParams();
        param.setUrl(fileUrl);
        param.setFilePath(localFilePath);
        param.setSize(fileSize);
        param.setUserId(UserInfo.getInstance().getUserId());
        initHandler();
        showLoadingRes(R.string.recitation_music_loading, true);
        FileManager.getInstance(getActivity()).downloadWithRequestId(param,
                769,
                this, null, false, needLoadtime, submitContent != null ? submitContent.getAId() : fileUrl, new WeakRefResponseListener(this));
    }


    /**
     * 将网络传递过来的 attach 的数据填入附件结构中
     *
     * @param c    context
     * @param m    attach数据结构
     * @param data 要填充的附件
     */
    private static void fillSubmitContent(Context c, Media m, ContentQueries.Attachment data) {
        // Copies the parsed media into the attachment fields. -888 is stored when a time is
        // missing or unparsable, or when a duration or watch time is null.
        data.setAId(String.valueOf(m.getId()));
        data.setType(m.getType());
        data.setRUri(m.getFileId());
        data.setName(m.getFileName());
        data.setSize(m.getSize());
        data.setStatus(m.getStatus());
        data.setRm(m.getRemark());
        data.setEx(m.getExtension());
        data.setDesc(m.getDescription());

        String cTime = m.getCreateTime();
        if (cTime != null) {
            // For example, a null createTime and a createTime that DateUtils cannot parse both
            // give a CTime of -888.
            Date d = DateUtils.parseDate(c, cTime);
            if (d != null) {
                data.setCTime(d.getTime());
            } else {
                data.setCTime(-888);
            }
        } else {
            data.setCTime(-888);
        }

        String mTime = m.getModifyTime();
        if (mTime != null) {
            Date d = DateUtils.parseDate(c, mTime);
            if (d != null) {
                data.setMTime(d.getTime());
            } else {
                data.setMTime(-888);
            }
        } else {
            data.setMTime(-888);
        }

        Long dr = m.getDuration();
        if (dr != null) {
            data.setDr(dr);
        } else {
            data.setDr(-888);
        }

        Long wTime = m.getWatchTime();
        if (wTime != null) {
            data.setWTime(wTime);
        } else {
            data.setWTime(-888);
        }
    }
}
