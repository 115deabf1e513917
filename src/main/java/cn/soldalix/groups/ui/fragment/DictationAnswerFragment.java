/*
 * Shows a dictation exercise, parsed from the extension JSON argument, one question at a time.
 * Each question's first audio clip plays in one shared bubble, prev/next buttons move
 * currentIndex, and a chronometer runs from view creation. When the "type" argument is "1" the
 * screen is editable: typing fills answerMap for the current question. Submitting builds a Praxis
 * answer and sends it as a message of type "120801"; a response with request id 1026 and code 1
 * replaces this screen with the result screen. Otherwise the title button opens the dictation
 * screen for request 207 and passes its OK result back. The playing* fields record the current
 * clip, so a repeat tap stops it and download callbacks for other clips are ignored.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.FaceEditText;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.SimpleTextWatcher;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  听写内容详情
 */
@FragmentName("DictationAnswerFragment")
public class DictationAnswerFragment extends BaseFragment2 implements View.OnClickListener, AudioBubbleView.AudioPlayController.PlaybackListener,BackPressListener {

    /*群id*/
    private String groupId;
    /*群number*/
    private String groupNumber;
    /*群type*/
    private String groupType;
    /*群name*/
    private String groupName;
    /*消息id*/
    private String msgId;
    /**消息类型*/
    private String messageType;
    /**消息扩展类型*/
    private String extensionJson;

    /**
     * Set from the "type" argument; only the value "1" makes the screen editable.
     */
    private String modeType;

    /**
     * Parsed once in onCreate; its questions feed praxisList, and its praxis id is copied into the
     * submitted answer.
     */
    private Praxis extension;

    /**
     * Never null or empty once onCreate has passed its checks; currentIndex always indexes into
     * it.
     */
    private List<Question> praxisList;

    /**
     * Ids of every question that has a non-null id, filled only in editable mode; its size is the
     * number of filled answers submitPraxis needs before it skips the confirmation dialog.
     */
    private List<String> answeredIds;

    /**
     * Maps a question id, as a string, to a one-element option list whose option carries the
     * question's first option id and the typed text; created in onViewCreated only when editable,
     * so it stays null in read-only mode.
     */
    private HashMap<String,List<QuestionOption>> answerMap;

    private boolean editable;

    private int praxisCount,currentIndex;

    private LinearLayout audioCtrlBar;

    private TextView durationView;

    private AudioBubbleView audioBubble;

    private FaceEditText textInput;

    private TextView praxisView;

    /**
     * Null until stopTimer runs; then holds whole seconds since the chronometer base, and every
     * later submit reuses that value.
     */
    private Long elapsedSeconds;

    private Chronometer timer;

    private Button prevButton,nextButton;

    /**
     * Together with the two paths below, identifies the clip now playing: playAudioBubble compares
     * against them to toggle playback off, and the download callbacks compare this id to drop
     * results for other clips.
     */
    private String playingMediaId;
    /*播放本地路径*/
    private String playingLocalPath;
    /*播放远程路径*/
    private String playingRemotePath;

    /**
     * Bubble whose UI reflects the current playback; it is reset when another clip starts or
     * playback ends.
     */
    private View currentBubble;
    /*播放控制*/
    private AudioBubbleView.AudioPlayController audioPlayer;
    /*退出dialog*/
    private AlertDialogExt exitDialog;
    /*提交dialog*/
    private AlertDialogExt submitDialog;

    /**
     * Shows a one-based position, so index 2 of 5 questions is formatted with 3 and 5; skipped
     * while the view does not exist.
     */
    private void updateIndexText(int index) {
        if(praxisView == null) return;
        praxisView.setText(getString(R.string.dictation_praxis_fmt,index + 1,praxisCount));
    }

    /**
     * Makes index current, refreshes the nav buttons and answer text, then starts the question's
     * first media clip. A question without media, or whose first media has no id, leaves the
     * previous duration text and any playback untouched.
     */
    private void loadPraxis(int index) {
        Question praxis = praxisList.get(index);
        currentIndex = index;
        updateNavButtons();
        if(praxis != null) {
            showAnswerText(praxis);
            List<Media> medias = praxis.getMedias();
            if(medias != null && !medias.isEmpty()) {
                Media media = medias.get(0);
                if(media != null) {
                    ContentQueries.Attachment attachment = new ContentQueries.Attachment();
                    Long uid = media.getId();
                    if(uid != null) {
                        attachment.setAId(String.valueOf(media.getId()));
                        // Both attachment URIs get the same normalized media path, so
                        // playAudioBubble tries it first as a local file and then as a remote URL.
                        attachment.setRUri(StringUtils.normalize(media.getPath()));
                        attachment.setLUri(StringUtils.normalize(media.getPath()));
                        // The duration is turned into a string here and parsed back in
                        // showDuration; a null duration leaves the label unchanged.
                        showDuration(media.getDuration() == null ? null : String.valueOf(media.getDuration()));
                        // The media id is also the key passed to playAudioBubble for the cache
                        // lookup; if this clip is already playing, the call stops it instead.
                        playAudioBubble(audioBubble,attachment,String.valueOf(uid));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data for request 207 (the dictation screen opened by the
        // title button) ends this fragment and forwards that data. An OK result without data is
        // dropped, and every other result goes to the base class.
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 207:
                finishWithResult(data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn: {
                // Asks for confirmation while audio plays or once any answer entry exists;
                // otherwise the activity's normal back handling runs.
                if(shouldConfirmExit()) {
                    exitDialog = UIAction.createExitConfirmDialog(getActivity(), this);
                    exitDialog.show();
                } else {
                    getActivity().onBackPressed();
                }
                break;
            }
            case R.id.title_right_btn: {
                // Stops playback before the dictation screen opens, so the clip does not keep
                // playing behind it.
                resetAudioPlayback();
                Intent intent = NormalActivity.buildDictationIntent(getActivity(), groupId,groupNumber,groupType,groupName,msgId);
                intent.putExtra("message_type",messageType);
                startActivityForResult(intent, 207);
                break;
            }
            case R.id.title_right_img_btn:
            {
                if(editable) {
                    submitPraxis();
                }
                break;
            }
            case R.id.prev: {
                // These bounds checks matter because updateNavButtons greys out both buttons for a
                // single question without making them unclickable. With praxisCount 1 both checks
                // compare against index 0 and return.
                if(currentIndex == 0) return;
                updateIndexText(currentIndex - 1);
                loadPraxis(currentIndex - 1);
                break;
            }
            case R.id.next: {
                if(currentIndex == praxisCount - 1) return;
                updateIndexText(currentIndex + 1);
                loadPraxis(currentIndex + 1);
                break;
            }
            case R.id.bubble: {
                // Reloads the current question, which replays its clip or, if that clip is already
                // playing, stops it.
                loadPraxis(currentIndex);
                break;
            }


            default: {
                break;
            }
        }
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment ends unless arguments exist, the extension JSON is non-empty and parses,
        // and it holds at least one question.
        Bundle bundle = getArguments();
        if(bundle == null) {
            finishSelf();
            return;
        }
        if(bundle.containsKey("group_number")) {
            groupNumber = bundle.getString("group_number");
        }
        if(bundle.containsKey("group_id")) {
            groupId = bundle.getString("group_id");
        }
        if(bundle.containsKey("group_type")) {
            groupType = bundle.getString("group_type");
        }

        if(bundle.containsKey("msg_id")) {
            msgId = bundle.getString("msg_id");
        }

        if(bundle.containsKey("message_type")) {
            messageType = bundle.getString("message_type");
        }
        if(bundle.containsKey("type")) {
            modeType = bundle.getString("type");
        }
        if(bundle.containsKey("group_name")) {
            groupName = bundle.getString("group_name");
        }
        if(bundle.containsKey("extension_json")) {
            extensionJson = bundle.getString("extension_json");
        }
     if(StringUtils.isEmpty(extensionJson)){
         finishSelf();
         return;
     }
        extension = Praxis.fromJson(extensionJson);
        if(extension == null) {
            finishSelf();
            return;
        }
        // The double cast reinterprets the extension's question list as a Question list without
        // copying it or checking element types.
        praxisList = (List<Question>) (List<?>) extension.getQuestions();
        if(praxisList == null || praxisList.isEmpty()) {
            finishSelf();
            return;
        }
        praxisCount = praxisList.size();
        // In editable mode answeredIds records every identifiable question, so submitPraxis can
        // tell whether each has an answer; 4 questions, one with a null id, give a list of 3.
        if("1".equals(modeType)) {
            editable = true;
            for (Question praxis : praxisList) {
                if(praxis != null && praxis.getId() != null) {
                    if(answeredIds == null) {
                        answeredIds = new ArrayList<>();
                    }
                    answeredIds.add(praxis.getId().toString());
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the chronometer also records elapsedSeconds. The dialogs are dismissed and the
        // collected answers dropped, so a recreated view starts with a new, empty answerMap.
        stopTimer();
        if(audioPlayer != null) {
            audioPlayer.destroy();
        }

        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }

        if (submitDialog != null) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            submitDialog = null;
        }

        if(answerMap != null) {
            answerMap.clear();
            answerMap = null;
        }

        if(answeredIds != null) {
            answeredIds.clear();
            answeredIds = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the screen awake only while the fragment is started, so it does not sleep during
        // listening and typing; onStop clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the text input, nav buttons and audio bar are looked up before
        // addAudioBubble, which loads question 0 and so needs all of them.
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.dictation_detail_title);
        if (!StringUtils.isEmpty(groupName)) {
            UIAction.setSubTitle(this, groupName);
        }
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        if(editable) {
            UIAction.setTitleRightImageButton(view, R.drawable.ic_ok,this);
            textInput = (FaceEditText)view.findViewById(R.id.text);
            textInput.setVisibility(View.VISIBLE);
            textInput.setHint(R.string.input_content_please);
            if(answerMap == null) {
                answerMap = new HashMap<>();
            }
            // Stores every text change, including an empty string, in answerMap under the current
            // question's id with that question's first option id. Questions without an id or
            // without options get no entry.
            textInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Question praxis = praxisList.get(currentIndex);
                    if(praxis != null && praxis.getId() != null) {
                        List<QuestionOption> options = praxis.getOptions();
                        if(options != null && !options.isEmpty()) {
                            QuestionOption option = options.get(0);
                            if(option != null && option.getId() != null) {
                                addAnswer(String.valueOf(praxis.getId()),s == null ? "" : s.toString(),option.getId());
                            }
                        }
                    }
                }
            });
        } else {
            // Read-only mode shows a next-step button instead, which onClick handles as
            // R.id.title_right_btn.
            UIAction.setTitleRightTextButton(view, R.string.next_step,this);
        }
        praxisView = (TextView)view.findViewById(R.id.practice_view);
        timer = (Chronometer)view.findViewById(R.id.timer);
        prevButton = (Button)view.findViewById(R.id.prev);
        prevButton.setOnClickListener(this);
        nextButton = (Button)view.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        audioCtrlBar = (LinearLayout) view.findViewById(R.id.audio_ctrl_bar);
        addAudioBubble();
        updateIndexText(0);
        startTimer();
    }

    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController controller, String mediaId) {
        resetAudioPlayback();
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Responses with request id 1026 are taken as the answer submission: a null body or a code
        // other than 1 shows the error, and code 1 replaces this screen with the dictation result
        // screen. All other ids go to the base handler.
        if (response.getRequestInfo().getRequestId() != 1026) {
            super.handleResponse(response);
        } else {
            dismissLoading();
            MessageListResp messageListResp = (MessageListResp) response.getData();
            if(messageListResp == null || messageListResp.getCode() != 1) {
                UIAction.showResponseError(this, getActivity(), response, 0);
            } else {
                finishAndStart(NormalActivity.buildDictationResultIntent(getActivity(), msgId,groupNumber,groupName,messageType));
            }
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dictation_answer_view, container, false);
    }

    private void addAnswer(String questionId,String content,Long optionId) {
        // The first answer to a question creates its entry with a new option that carries only
        // optionId; later calls only overwrite that option's text. answerMap must be non-null,
        // which holds whenever the text watcher exists.
        if(!answerMap.containsKey(questionId)) {
            QuestionOption option = new QuestionOption();
            option.setId(optionId);
            List<QuestionOption> options = new ArrayList<>();
            options.add(option);
            answerMap.put(questionId,options);
        }
        List<QuestionOption> options = answerMap.get(questionId);
        if(options != null && !options.isEmpty()) {
            options.get(0).setAnswerContent(content);
        }
    }

    /**
     * 播放音频
     */
    private synchronized void playAudioBubble(View bubble, ContentQueries.Attachment attachment, String msgId) {
        // The caller's key shadows the msgId field here; loadPraxis passes the media id. A match
        // on the id or on either path means this clip is already playing, so the call stops it
        // instead.
        String mediaId = attachment.getAId();
        String localPath = attachment.getLocalPath();
        String remoteUrl = attachment.getRemoteUrl();
        if (StringUtils.isSame(mediaId, playingMediaId)
                || StringUtils.isSame(localPath, playingLocalPath)
                || StringUtils.isSame(remoteUrl, playingRemotePath)) {
            resetAudioPlayback();
            return;
        }
        if (StringUtils.isEmpty(localPath) && StringUtils.isEmpty(remoteUrl)) {
            resetAudioPlayback();
            return;
        }


        // 1. 检查本地路径，且文件是有效的
        if (!StringUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists() && file.length() > 0) {
                startPlayback(localPath, null, msgId, mediaId, false, bubble);
                return;
            }
        }

        // 2. 再尝试拿缓存的远程路径
        if (!StringUtils.isEmpty(remoteUrl)) {
            // The controller is created here because the cache lookup needs it; startPlayback
            // reuses it.
            if (audioPlayer == null) {
                audioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
            }
            String cacheUrl = audioPlayer.getCachedPath(msgId);
            if (!StringUtils.isEmpty(cacheUrl)) {
                File file = new File(cacheUrl);
                if (file.exists() && file.length() > 0) {
                    startPlayback(cacheUrl, null, msgId, mediaId, false, bubble);
                    return;
                }
            }
            // 3. 只有本地和缓存都不对，再播远程
            startPlayback(null, remoteUrl, msgId, mediaId, true, bubble);
            return;
        }

        // 4. 什么都没有，就当停一下
        resetAudioPlayback();
    }

    /**
     * 开始播放
     *
     * @param canDownload 当本地文件不存时是否下载
     */
    private void startPlayback(String localPath, String remoteUrl, String msgId, String mediaId, boolean canDownload, View bubble) {
        // 之前的播放要停止
        if (currentBubble != null) {
            ((AudioBubbleView) currentBubble).reset();
        }
        // These are recorded before play so the completion and download callbacks, which compare
        // ids with playingMediaId, recognise this clip. Each call passes only one of the two
        // paths, so a local play clears playingRemotePath and a remote play clears
        // playingLocalPath.
        playingMediaId = mediaId;
        playingLocalPath = localPath;
        playingRemotePath = remoteUrl;
        currentBubble = bubble;

        if (audioPlayer == null) {
            audioPlayer = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        audioPlayer.play(localPath, remoteUrl, msgId, mediaId);
        if (bubble != null) {
            AudioBubbleView audioView = (AudioBubbleView) bubble;
            audioView.setAudioPlayCtrl(audioPlayer);
            // After a download, onDownloadComplete calls this method again with the local path.
            if (canDownload) {
                audioView.showLoading();
            } else {
                audioView.showPlaying();
            }
        }
    }

    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController controller, String mediaId) {
        // Clears the playing state, so the next tap on the bubble starts the clip again instead of
        // being treated as a stop.
        resetAudioPlayback();
    }

    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController controller, String uid, String msgId, String localPath) {
        // A finished download restarts playback from the saved file, always on the single
        // audioBubble, but only if that clip is still the one wanted.
        if (StringUtils.isEqual(playingMediaId, uid)) {
            startPlayback(localPath, null, msgId, uid, false, audioBubble);
        }
    }

    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController controller, String uid, String error) {
        // Failures for clips that are no longer playing are ignored, so they cannot stop the
        // current one.
        if (!StringUtils.isEqual(playingMediaId, uid)) {
            return;
        }
        resetAudioPlayback();
    }

    private void addAudioBubble() {
        // Inflates the shared audio item into the control bar, hides its delete control, centers
        // the bubble and sends its clicks to onClick, then sets up the duration label.
        // loadPraxis(0) must stay last because showDuration and playAudioBubble use audioBubble
        // and durationView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.message_audio_item, audioCtrlBar, false);
        view.findViewById(R.id.delete).setVisibility(View.GONE);
        audioBubble = (AudioBubbleView) view.findViewById(R.id.bubble);
        audioBubble.setOnClickListener(this);
        UIAction.setBackground(audioBubble, R.color.bg_seek_bar_color);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) audioBubble.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        audioBubble.setLayoutParams(layoutParams);
        audioBubble.initViews(true);
        audioBubble.reset();
        durationView = (TextView) view.findViewById(R.id.duration);
        durationView.setHeight(getResources().getDimensionPixelSize(R.dimen.audio_seekbar_height));
        layoutParams = (RelativeLayout.LayoutParams) durationView.getLayoutParams();
        // The top-margin dimension is used for both the left and top margins.
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.audio_seekbar_time_margin_top), getResources().getDimensionPixelSize(R.dimen.audio_seekbar_time_margin_top), 0, 0);
        durationView.setLayoutParams(layoutParams);
        audioCtrlBar.addView(view);
        loadPraxis(0);
    }

    private void updateNavButtons() {
        // Greys out and disables the button at either end, and re-enables a button only if it was
        // disabled, restoring its normal background. With 3 questions, moving from index 0 to 1
        // re-enables prev, and moving to 2 disables next. With one question both are greyed but
        // stay clickable. The early return needs both buttons missing.
        if(prevButton == null && nextButton == null) return;
        if(praxisCount == 1) {
            UIAction.setBackground(prevButton, R.drawable.bg_card_link_item_pressed);
            UIAction.setBackground(nextButton, R.drawable.bg_card_link_item_pressed);
        } else if(currentIndex == 0) {
            UIAction.setBackground(prevButton, R.drawable.bg_card_link_item_pressed);
            prevButton.setClickable(false);
            if(!nextButton.isClickable()) {
                nextButton.setClickable(true);
                UIAction.setBackground(nextButton, R.drawable.bg_buy_btn);
            }
        } else if(currentIndex == praxisCount - 1) {
            UIAction.setBackground(nextButton, R.drawable.bg_card_link_item_pressed);
            nextButton.setClickable(false);
            if(!prevButton.isClickable()) {
                prevButton.setClickable(true);
                UIAction.setBackground(prevButton, R.drawable.bg_buy_btn);
            }
        } else {
            if(!prevButton.isClickable()) {
                prevButton.setClickable(true);
                UIAction.setBackground(prevButton, R.drawable.bg_buy_btn);
            }
            if(!nextButton.isClickable()) {
                nextButton.setClickable(true);
                UIAction.setBackground(nextButton, R.drawable.bg_buy_btn);
            }
        }
    }

    private void showAnswerText(Question praxis) {
        // Restores the stored text for the question and puts the cursor after it; if nothing
        // non-empty is stored, the input is cleared. Does nothing in read-only mode.
        if(!editable || textInput == null) return;
        if(praxis != null && praxis.getId() != null) {
            if(answerMap != null && answerMap.containsKey(String.valueOf(praxis.getId()))) {
                List<QuestionOption> options = answerMap.get(String.valueOf(praxis.getId()));
                if(options != null && !options.isEmpty() && options.get(0) != null) {
                    String text = options.get(0).getAnswerContent();
                    if(!StringUtils.isEmpty(text)) {
                        textInput.setText(text);
                        UIAction.moveCursorToEnd(textInput);
                        return;
                    }
                }
            }
        }
        textInput.setText("");
    }

    /**
     * 发送消息
     */
    private void doSubmit() {
        // Nothing is sent when buildAnswer returns null, that is with no message id, no extension
        // or no answer entry. msgId must be numeric to become the parent id.
        Praxis praxis = buildAnswer();
        if(praxis != null) {
            Message message = new Message();
            if (!StringUtils.isEmpty(msgId)) {
                message.setParentId(Long.valueOf(msgId));
            }
            Utility.initMessage(message);
            Utility.fillGroupInfo(getActivity(), message, groupNumber, getCurrentUserId());
            // The group number is set again after fillGroupInfo; the answers travel as the
            // message's JSON extension.
            message.setGroupNumber(groupNumber);
            message.setLocalId(MessageManager.getMessage());
            message.setStatus("1");
            message.setMessageType("120801");
            message.setExtension(praxis.toJson());
            initHandler();
            showLoadingRes(R.string.submitting_data, true);
            MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
        }
    }

    private int countFilledAnswers() {
        // Counts entries whose first option has non-empty text, so entries the watcher created
        // with an empty string, or that were cleared later, do not count.
        int count = 0;
        if(answerMap != null) {
            for (List<QuestionOption> options : answerMap.values()) {
                if(options != null && !options.isEmpty() && options.get(0) != null
                        && !StringUtils.isEmpty(options.get(0).getAnswerContent())) {
                    count++;
                }
            }
        }
        return count;
    }

    private void submitPraxis() {
        // Submits at once only when the filled answers equal the identified questions; 5 questions
        // with 3 filled gives 3 != 5, so a dialog asks first. Only its positive button submits;
        // the negative one just closes it. A null answerMap or answeredIds also leads to the
        // dialog.
        if((answerMap == null || answeredIds == null) || countFilledAnswers() != answeredIds.size()) {
            submitDialog = UIAction.createDialog(getActivity());
            submitDialog.setTitle(R.string.tip);
            submitDialog.setMessage(getString(R.string.praxis_confirm_title));
            submitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.praxis_confirm_yes) ,null);
            submitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.praxis_confirm_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doSubmit();
                }
            });
            submitDialog.show();
        } else {
            doSubmit();
        }
    }


    private Praxis buildAnswer() {
        // The first submit stops the chronometer and fixes elapsedSeconds, and a retried submit
        // reuses it. Each entry gives a question with its id, its option list and the same total
        // seconds: a timer stopped after 95,400 ms gives "95" for every question. Entries with
        // empty text are still sent, questions never given an entry are left out, and order
        // follows HashMap iteration.
        if(elapsedSeconds == null) {
            stopTimer();
        }
        if(!StringUtils.isEmpty(msgId) && extension != null) {
            Praxis data = new Praxis();
            data.setPraxisId(extension.getPraxisId());
            data.setMsgId(Long.valueOf(msgId));
            data.setUserId(Long.valueOf(getCurrentUserId()));
            if(answerMap != null && !answerMap.isEmpty()) {
                ArrayList<Question> questions = new ArrayList<Question>();
                Question praxis;
                List<QuestionOption> options;
                for (Map.Entry<String, List<QuestionOption>> entry : answerMap.entrySet()) {
                    String id = entry.getKey();
                    options = entry.getValue();
                    if(options == null || options.isEmpty()) continue;
                    praxis = new Question();
                    // Keys come from String.valueOf of a Long id, so parseLong always gets a
                    // numeric string here.
                    praxis.setId(Long.parseLong(id));
                    praxis.setOptions(options);
                    praxis.setSpendTime(String.valueOf(elapsedSeconds == null ? 0 : elapsedSeconds));
                    questions.add(praxis);
                }
                data.setQuestions(QuestionInfo2.fromQuestions(questions));
                return data;
            }
        }
        return null;
    }

    private boolean shouldConfirmExit() {
        // Exit needs confirmation while audio plays or once any answer entry exists, even one with
        // empty text.
        return (audioPlayer != null && audioPlayer.getPlayer() != null && audioPlayer.getPlayer().isPlaying())
                || (answerMap != null && !answerMap.isEmpty());
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the dialog shows; false lets the activity
        // go back.
        if(shouldConfirmExit()) {
            exitDialog = UIAction.createExitConfirmDialog(getActivity(), this);
            exitDialog.show();
            return true;
        }
        return false;
    }

    private void resetAudioPlayback() {
        // Stops the player and clears all three playing fields and the bubble UI, so the next
        // playAudioBubble call finds no match and starts fresh.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        playingMediaId = null;
        playingLocalPath = null;
        playingRemotePath = null;
        if (currentBubble != null) {
            ((AudioBubbleView) currentBubble).reset();
            currentBubble = null;
        }
    }

    private void showDuration(String duration) {
        // A null or empty duration leaves the label as it is; otherwise the text must parse as a
        // long.
        if (StringUtils.isEmpty(duration)) {
            return;
        }
        audioBubble.scaleWidth();
        durationView.setText(Utility.formatDuration(Long.parseLong(duration)));
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    /**
     * 停止计时
     */
    private void stopTimer() {
        if (timer != null) {
            timer.stop();
            // Integer division drops the milliseconds: base 10,000 ms and now 75,900 ms give 65
            // seconds. The base is then moved to now.
            elapsedSeconds = (SystemClock.elapsedRealtime() - timer.getBase()) / 1000;
            timer.setBase(SystemClock.elapsedRealtime());
        }
    }
}
