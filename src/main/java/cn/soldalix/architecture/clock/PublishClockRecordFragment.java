/*
 * Builds the screen for posting a clock-in record. It combines the questionnaire inherited from
 * the parent answer fragment with a text note, up to nine pictures in a grid, and files or videos
 * chosen in a file picker. Pictures come back from the image picker or camera into a grid adapter,
 * and files come back as a JSON media list shown in a file list view. On submit, the answers and
 * text are packed into a Message, and every attachment still on disk becomes a Media entry. The
 * message is then either uploaded through MediaUploader before sending or sent straight through
 * MessageManager, and a successful response with request id 1026 finishes the screen.
 */
package cn.soldalix.architecture.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.SelectableItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.fragment.QuestionnaireAnswerFragment;
import cn.soldalix.groups.ui.view.MessageFileListView;
import cn.soldalix.groups.ui.view.VPublishMessageBarView;
import cn.soldalix.groups.ui.view.membergrid.IconItemFactory;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the listener for publish-bar input, image-grid clicks and file-list deletes.
 * Many inherited callbacks near the end are overridden with empty bodies, so those events do
 * nothing on this screen.
 */
@FragmentName("PublishClockRecordFragment")
public class PublishClockRecordFragment extends QuestionnaireAnswerFragment
        implements VPublishMessageBarView.InputListener, MemberGrid.OnGridItemClickListener, MessageFileListView.FileDeleteListener {

    /**
     * Footer bar that receives results for request codes 202 to 206 through onActivityResult.
     */
    private VPublishMessageBarView publishBar;
    /**
     * Note field from the footer; its text is copied into content only when submitAnswers runs.
     */
    private EditText messageInput;
    /**
     * Files chosen in the file picker. Each applyIntentText replaces the whole list, and onAddFile
     * serializes it back to JSON for the next picker launch.
     */
    private List<MediaQuery.MediaItem> mediaItems;
    private MessageFileListView fileListView;
    /**
     * Looked up in the fragment's own view, not the footer, so it may be null; every use checks
     * for that.
     */
    private MemberGridExtGridView imageGrid;
    /**
     * Created lazily by the first refreshImages call. While it is null there are no pictures, and
     * every reader falls back to null or an empty list.
     */
    private ClockImageAdapter imageAdapter;
    /**
     * Kept only so onDestroyView can release the uploader made by the latest uploadAndSend.
     */
    private MediaUploader sendTask;
    /**
     * Raw "json" argument, parsed into relationInfo in onActivityCreated.
     */
    private String relationJson;
    private String createTime;
    /**
     * Snapshot of the note taken in submitAnswers. sendSubmit reads this field, so it sees an
     * empty value if it runs before submitAnswers has set it.
     */
    private String content;
    /**
     * Set only from the gallery result's "select_original" extra; while it is false, sendSubmit
     * compresses every picture before attaching it.
     */
    private boolean selectOriginal;
    private GroupRelationInfo relationInfo;

    /**
     * Makes sure an EditText holds focus, falling back to the note field when focus is elsewhere
     * or nowhere. It then shows the soft keyboard 50 ms later for whatever view holds focus at
     * that moment.
     */
    private void initHeaderView() {
        View root = getView();
        if (root == null) {
            return;
        }
        View focused = root.findFocus();
        if (!(focused instanceof EditText) && messageInput != null) {
            messageInput.requestFocus();
            focused = messageInput;
        }
        if (focused instanceof EditText) {
            focused.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task re-reads the view and focus because the fragment may have
                    // lost its view during the delay; in that case it does nothing.
                    View root = getView();
                    if (root == null) {
                        return;
                    }
                    View focused = root.findFocus();
                    if (focused != null) {
                        focused.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }, 50);
        }
    }

    /**
     * Collects the local URIs of the pictures already in the grid and hands them to the picker as
     * existing paths. It passes null rather than an empty array when there are none. The picker
     * allows at most nine pictures, camera capture and the original-size option.
     */
    public void pickImages(int action) {
        List<String> selected = null;
        ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
        if (images != null && !images.isEmpty()) {
            selected = new ArrayList<String>();
            for (Image image : images) {
                selected.add(image.getLocalUri());
            }
        }
        String[] paths = selected == null || selected.isEmpty() ? null : selected.toArray(new String[selected.size()]);
        Intent select = SelectImages.createIntentWithPaths(getActivity(), paths);
        SelectImages.putCaptureEnabled(select, true);
        SelectImages.putMaxCount(select, 9);
        SelectImages.putOriginalEnable(select, true);
        // The result returns under the same request code; the grid's add cell uses 202, which
        // onActivityResult forwards to the publish bar.
        startActivityForResult(select, action);
    }

    @Override
    protected void submitAnswers() {
        content = messageInput.getText().toString();
        QuestionInfo questionInfo = null;
        // Because && binds tighter than ||, this proceeds when there is a questionnaire with
        // questions or when the note is non-empty; otherwise only a hint toast is shown.
        if (questionnaire != null && !Utility.isCollectionEmpty(questionnaire.getQuestions()) || !StringUtils.isEmpty(content)) {
            if (questionnaire != null && Utility.isCollectionNotEmpty(questionnaire.getQuestions())) {
                List<QuestionInfo.Question> questions = questionnaire.getQuestions();
                if (questions == null || questions.isEmpty()) {
                    return;
                }
                int questionSize = questions.size();
                int answerSize = 0;
                if (answerMap != null && !answerMap.isEmpty()) {
                    answerSize = answerMap.size();
                }
                // Every question needs an entry in answerMap. For example, 5 questions with 3
                // answered shows the tip with 5 - 3 = 2 and sends nothing.
                if (questionSize != answerSize) {
                    showMessage(getString(R.string.questionnaire_submit_tip, questionSize - answerSize));
                    return;
                }
                showLoadingRes(R.string.submitting_data, false);
                if (completedItems == null) {
                    completedItems = new ArrayList<>(questionItems.size());
                }
                // If some question items are not yet in completedItems, processPendingUploads
                // takes over and this call returns without sending.
                if (Utility.isMapNotEmpty(questionItems) && completedItems.size() != questionItems.size()) {
                    processPendingUploads(questionItems);
                    return;
                }
                questionInfo = new QuestionInfo();
                // The local variable shadows the field, so this.questionnaire is the loaded one,
                // while the new object carries only the id and the answered questions.
                QuestionInfo.Questionnaire questionnaire = new QuestionInfo.Questionnaire();
                questionnaire.setId(this.questionnaire.getId());
                List<QuestionInfo.Question> answers = new ArrayList<QuestionInfo.Question>();
                for (Map.Entry<Long, ArrayList<QuestionInfo.Option>> entry : answerMap.entrySet()) {
                    QuestionInfo.Question subject = new QuestionInfo.Question();
                    Long qId = entry.getKey();
                    QuestionInfo.Question question = questionItems.get(qId);
                    // A question's answer media are attached to the first option in that
                    // question's answer list.
                    if (question != null && Utility.isCollectionNotEmpty(question.answerMedias)) {
                        ArrayList<QuestionInfo.Option> value = entry.getValue();
                        QuestionInfo.Option option = value.get(0);
                        option.answerMedias = question.answerMedias;
                    }
                    subject.setId(qId);
                    subject.setOptions(entry.getValue());
                    answers.add(subject);
                }
                questionnaire.setQuestions(answers);
                questionInfo.setQuestionnaire(questionnaire);
            }
            // Without a questionnaire, questionInfo stays null and only the text and attachments
            // are sent.
            initHandler();
            sendSubmit(questionInfo);
        } else {
            showToastText(R.string.reply_footer_panel_hint_text);
        }
    }

    /**
     * The "text" extra holds a JSON MediaItemList. When that list parses, it replaces mediaItems
     * and the file list; when it does not parse, mediaItems becomes null. A missing intent or
     * empty extra keeps the current list and only restores focus.
     */
    @Override
    public void applyIntentText(Intent data) {
        if (data == null) {
            initHeaderView();
            return;
        }
        String t = data.getStringExtra("text");
        if (StringUtils.isEmpty(t)) {
            initHeaderView();
            return;
        }

        MediaQuery.MediaItemList mediaItemList = MediaQuery.MediaItemList.fromJson(t);
        mediaItems = mediaItemList == null ? null : mediaItemList.getItems();

        if (fileListView != null) {
            fileListView.setDataList(mediaItems);
        }

        initHeaderView();
        if (messageInput != null) {
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                }
            }, 50);
        }
    }

    /**
     * Returns true whenever anything exists at the path, because isFile already implies exists.
     */
    protected boolean isFilePath(String path) {
        File f = new File(path);
        return f.exists() || f.isFile();
    }

    @Override
    public void onAddImage(int action) {
        pickImages(action);
    }

    /**
     * Sends the current file choices to the picker as JSON, or null when there are none; the
     * result comes back under the given request code.
     */
    @Override
    public void onAddFile(int action) {
        String mediaItemsStr = null;
        if (mediaItems != null && !mediaItems.isEmpty()) {
            MediaQuery.MediaItemList items = new MediaQuery.MediaItemList();
            items.setItems(mediaItems);
            mediaItemsStr = items.toJson();
        }
        Intent intent = FileChooseMainTab.createIntent(getActivity(),
                getString(R.string.select_file_title), mediaItemsStr);
        startActivityForResult(intent, action);
    }

    /**
     * Runs after onCreate has stored relationJson. relationInfo stays null when the argument was
     * empty, and sendSubmit then adds no relation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isNotEmpty(relationJson)) {
            relationInfo = GroupRelationInfo.parseJson(relationJson);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results, such as a cancelled picker, always go to the parent untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Codes 202 to 206 belong to the publish bar, including 202 from the grid's add cell;
            // every other code goes to the parent.
            case 202:
            case 204:
            case 205:
            case 203:
            case 206:
                if (publishBar != null) {
                    publishBar.handleActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Arguments must be present, or getArguments returns null and the next read throws. The "json"
     * and "create_time" keys match the extras set in newIntent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        groupNumber = GroupSession.getGroupNumber();
        relationJson = data.getString("json");
        createTime = data.getString("create_time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sendTask != null) {
            sendTask.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.immediately_clock);
        // The footer is inflated against listView without being attached, then added as a list
        // footer. As a result, the note, bar and file list scroll below the questions.
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_message_text_layout, listView, false);
        listView.addFooterView(footer);
        messageInput = (EditText) footer.findViewById(R.id.text);
        messageInput.setHint(R.string.clock_content);
        // Touching the note sets the answer list's focus position to -1 and redraws it, so no
        // question row keeps focus. Returning false lets the EditText still handle the touch.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getAnswerAdapter().setFocusPosition(-1);
                getAnswerAdapter().notifyDataSetChanged();
                initHeaderView();
                return false;
            }
        });
        publishBar = (VPublishMessageBarView) footer.findViewById(R.id.options);
        // These calls hide at-mentions, voice input, visual range, tags, faces, recording and link
        // insertion, leaving only the bar entries not switched off here.
        publishBar.setAtVisibility(View.GONE);
        publishBar.setVoiceInputVisibility(View.GONE);
        publishBar.setVisualRangeVisibility(View.GONE);
        publishBar.setTagVisibility(View.GONE);
        publishBar.setFaceBtnVisibility(View.GONE);
        publishBar.setRecordVisibility(View.GONE);
        publishBar.setInsertLinkVisibility(View.GONE);
        fileListView = (MessageFileListView) footer.findViewById(R.id.file_list);
        if (fileListView != null) {
            fileListView.setInScrollContainer(true);
            fileListView.setFileDeleteEvent(this);
        }
        publishBar.setInputListener(this);
        imageGrid = (MemberGridExtGridView) view.findViewById(R.id.image_grid);
        if (imageGrid != null) {
            // View type 1 is the delete cell and type 0 the add cell, matching onGridItemClick.
            // Any other type, such as 2 for a picture, gets 0 and so no fixed icon.
            imageGrid.setOtherItemViewFactory(new IconItemFactory() {
                @Override
                protected int getLayoutRes(int itemViewType) {
                    return R.layout.publish_message_images_grid_image_item;
                }

                @Override
                protected ImageView findIcon(View view) {
                    return (ImageView) view.findViewById(R.id.image);
                }

                @Override
                protected int getIconRes(int itemViewType) {
                    if (itemViewType == 1) {
                        return R.drawable.ic_images_edit_grid_delete;
                    } else if (itemViewType == 0) {
                        return R.drawable.ic_images_edit_grid_add;
                    }
                    return 0;
                }
            });
            imageGrid.setOnGridItemClickListener(this);
            imageGrid.setInScrollContainer(true);
            imageGrid.setClickable(true);
        }
    }

    /**
     * Hosts this fragment in NormalActivity. The "json" and "create_time" extras are the keys
     * onCreate reads back.
     */
    public static Intent newIntent(Context context, String msgId, String relationJson, String createTime) {
        Intent intent = NormalActivity.createIntent(context, PublishClockRecordFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("json", relationJson);
        intent.putExtra("create_time", createTime);
        return intent;
    }

    @Override
    protected void onItemsLoaded(List<QuestionInfo.Question> result) {
        // The parent handles the full list first. Questions with status "h" are then removed in
        // place through the iterator, which avoids a ConcurrentModificationException while the
        // list is being walked.
        super.onItemsLoaded(result);
        Iterator<QuestionInfo.Question> it = result.iterator();
        while (it.hasNext()) {
            QuestionInfo.Question question = it.next();
            String status = question.status;
            if ("h".equals(status)) {
                it.remove();
            }
        }
    }

    /**
     * Handles two result shapes. A "capture_path" extra appends one camera shot to the current
     * pictures. Otherwise "selected_paths" replaces the selection, keeping only existing pictures
     * that carry a msgJson.
     */
    @Override
    public void handleImageResult(Intent data) {
        if (data == null) {
            return;
        }
        boolean captured = data.hasExtra("capture_path");
        if (captured) {
            String path = data.getStringExtra("capture_path");
            // A capture whose file is missing or whose path is empty only shows a failure toast.
            if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                showToastText(R.string.action_failed);
                return;
            }
            // When the adapter exists, its own list is extended in place before being handed back
            // to refreshImages.
            ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
            if (images == null) {
                images = new ArrayList<Image>();
            }
            Image image = new Image();
            image.setLocalUri(path);
            images.add(image);
            refreshImages(images);
            List<String> p = new ArrayList<String>(1);
            p.add(path);
        } else {
            String[] paths = data.getStringArrayExtra("selected_paths");
            selectOriginal = data.getBooleanExtra("select_original", false);
            ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
            ArrayList<Image> images2 = new ArrayList<Image>();
            if (images != null) {
                for (Image image : images) {
                    if (!StringUtils.isEmpty(image.getMsgJson())) {
                        images2.add(image);
                    }
                }
            }
            // Example: if the grid holds A without msgJson and B with msgJson, and the picker
            // returns [B, C], then B is kept, path B is skipped as a duplicate, C is added, and A
            // is dropped. The result is [B, C].
            if (paths != null && paths.length > 0) {
                boolean hasImages = !images2.isEmpty();
                for (String path : paths) {
                    boolean exists = false;
                    if (hasImages) {
                        for (Image existing : images2) {
                            if (existing.getLocalUri().equals(path)) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists) {
                            continue;
                        }
                    }
                    // Paths with nothing on disk are skipped silently.
                    if (isFilePath(path)) {
                        Image image = new Image();
                        image.setLocalUri(path);
                        images2.add(image);
                    }
                }
            }
            refreshImages(images2);
        }
    }

    @Override
    protected void sendSubmit(QuestionInfo homeworkInfo) {
        showProgress(R.string.please_wait);
        Message message = new Message();
        message.version = "2";
        if (StringUtils.isNotEmpty(content)) {
            message.setContent(content);
        }
        // msgId must be a decimal number, or Long.parseLong throws before anything is sent.
        message.setParentId(Long.parseLong(msgId));
        message.setType("125501");
        message.setGroupId(groupNumber);
        // The questionnaire answers travel as Gson JSON in msgJson, and only when submitAnswers
        // built them.
        Utility.fillSenderInfo(message);
        if (homeworkInfo != null) {
            message.setMsgJson(JsonUtils.getGson().toJson(homeworkInfo));
        }
        List<Media> attachments = new ArrayList<Media>();
        message.setMedias(attachments);

        if (imageAdapter != null && Utility.isCollectionNotEmpty(imageAdapter.getImages())) {
            for (Image image : imageAdapter.getImages()) {
                String path = image.getLocalUri();
                // When original size was not chosen, the path is swapped for the compressed copy
                // returned by ImageUtils. A picture whose resulting path is empty or missing is
                // left out.
                if (!selectOriginal) {
                    path = ImageUtils.compressImage(getActivity(), path);
                }
                if (!StringUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        Media media = new Media();
                        media.setType("photo");
                        // The file id is the local path here, with the size given as the byte
                        // length in decimal text.
                        media.setFileId(f.getPath());
                        media.setFileName(f.getName());
                        media.setSize(String.valueOf(f.length()));
                        media.setStatus("1");
                        attachments.add(media);
                    }
                }
            }
        }
        if (mediaItems != null && !mediaItems.isEmpty()) {
            for (MediaQuery.MediaItem mediaItem : mediaItems) {
                // An item with media JSON is reused as parsed and does not need a local file; an
                // unparsable one is dropped.
                String mediaJson = mediaItem.getMediaJson();
                if (!StringUtils.isEmpty(mediaJson)) {
                    Media item = Media.fromJson(mediaJson);
                    if (item != null) {
                        attachments.add(item);
                    }
                    continue;
                }
                String path = mediaItem.getLocalPath();
                if (StringUtils.isEmpty(path)) {
                    continue;
                }
                File f = new File(path);
                if (!f.exists()) {
                    continue;
                }
                Media media = new Media();
                // Type 1 becomes a video and every other type a plain file.
                if (mediaItem.getType() == 1) {
                    media.setType("video");
                } else {
                    media.setType("file");
                }
                media.setFileId(f.getPath());
                media.setFileName(f.getName());
                media.setSize(String.valueOf(f.length()));
                media.setStatus("1");

                attachments.add(media);
            }
        }

        if (StringUtils.isNotEmpty(createTime)) {
            message.setCreateTime(createTime);
        }

        if (relationInfo != null) {
            List<GroupRelationInfo> infos = new ArrayList<GroupRelationInfo>(1);
            infos.add(relationInfo);
            // The single relation is appended with source "cc".
            Utility.appendRelationsWithSource(message, infos, "cc");
        }

        // Any attachment at all routes the message through the uploader; otherwise it goes
        // straight to MessageManager with a weak response listener.
        if (Utility.isCollectionNotEmpty(message.getMedias())) {
            uploadAndSend(message);
        } else {
            MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(),
                    createWeakResponseListener());
        }
    }

    /**
     * Stores the list in the grid adapter, creating and binding the adapter on first use and
     * refreshing the grid afterwards. It then keeps two grid flag bits in step with the list.
     */
    private synchronized void refreshImages(ArrayList<Image> images) {
        if (imageGrid == null) {
            return;
        }
        if (imageAdapter == null) {
            imageAdapter = new ClockImageAdapter(getActivity());
            imageAdapter.setImages(images);
            imageGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(images);
            imageGrid.refresh();
        }
        // Bit 2 marks a non-empty grid and bit 4 marks delete mode. An empty list clears both
        // bits, for example flags 6 become 0. A non-empty list sets bit 2 only when neither bit is
        // set, for example 0 becomes 2, so an active delete mode survives a refresh.
        final int flags = imageGrid.getFlags();
        if (images == null || images.isEmpty()) {
            if ((flags & 4) != 0 || (flags & 2) != 0) {
                imageGrid.setFlags(flags & ~4 & ~2);
            }
        } else {
            if ((flags & 4) == 0 && (flags & 2) == 0) {
                imageGrid.setFlags(flags | 2);
            }
        }

        // Gives focus back to the note field 50 ms later, after the grid update.
        if (messageInput != null) {
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                }
            }, 50);
        }
    }


    @Override
    protected void handleResponse(Response r) {
        // Only request id 1026 is handled here. It dismisses the loading dialog and finishes with
        // an empty result Intent when the response code is 1, leaving the screen open for any
        // other code.
        int requestId = r.getRequestInfo().getRequestId();
        if (requestId == 1026) {
            dismissLoading();
            MessageListResp resp = (MessageListResp) r.getData();
            if (resp != null && resp.getCode() == 1) {
                Intent t = new Intent();
                finishWithResult(t);
            }
        } else {
            super.handleResponse(r);
        }
    }

    /**
     * Uploads the message's local media with product type 0. onAllUploaded sends the message
     * returned by the uploader, a failure shows a toast and dismisses loading, and progress is
     * ignored.
     */
    private void uploadAndSend(Message message) {
        sendTask = new MediaUploader(getActivity(), message, 0, new MediaUploader.UploadCallback() {
            @Override
            public void onAllUploaded(Message data, int productType) {
                MessageManager m = MessageManager.getInstance(getAppContext());
                m.sendMessage(data, getCurrentUserId(), createWeakResponseListener());
            }

            @Override
            public void onProgress(int count) {

            }

            @Override
            public void onUploadFailed(Message data, int productType) {
                showToastText(R.string.action_failed);
                dismissLoading();
            }
        });
    }

    @Override
    public boolean onGridItemClick(MemberGrid parent, int position, int viewType, View view, Object o) {
        // flag 4 puts the grid into delete mode
        if (viewType == 1) {
            // The delete cell only switches delete mode on; nothing here switches it off except
            // emptying the list.
            int flags = parent.getFlags();
            parent.setFlags(flags | 4);
        } else if (viewType == 0) {
            pickImages(202);
        } else if (viewType == 2) {
            int flags = parent.getFlags();
            if ((flags & 4) != 0) {
                // In delete mode, tapping a picture removes that same object from the adapter's
                // list in place. When the last picture goes, bits 2 and 4 are cleared together;
                // otherwise the grid is just refreshed.
                ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
                if (images == null) {
                    return false;
                }
                images.remove(o);
                if (images.size() < 1) {
                    flags = flags & ~2 & ~4;
                    parent.setFlags(flags);
                } else {
                    parent.refresh();
                }
                return false;
            } else {
                // Outside delete mode, every picture is opened in the viewer, starting at the
                // tapped position. This is the only branch that returns true.
                ArrayList<Image> images = imageAdapter != null ? imageAdapter.getImages() : null;
                if (images == null || images.isEmpty()) {
                    return false;
                }
                ArrayList<ViewImage> viewImages = new ArrayList<ViewImage>();
                for (Image image : images) {
                    ViewImage viewImage = new ViewImage();
                    fillViewImage(viewImage, image);
                    viewImages.add(viewImage);
                }
                startActivity(buildViewImagesIntent(viewImages, position));
                return true;
            }
        }
        return false;
    }

    public Intent buildViewImagesIntent(ArrayList<ViewImage> viewImages, int position) {
        return ViewImages.createIntentFromList(getActivity(), viewImages, position);
    }

    /**
     * getLocalUri may hold a remote address, so isLocalPath decides which field is set. An empty
     * path leaves the ViewImage blank, but it is still added, so viewer positions stay aligned
     * with the grid.
     */
    protected void fillViewImage(ViewImage viewImage, Image image) {
        String path = image.getLocalUri();
        if (StringUtils.isEmpty(path)) {
            return;
        }
        if (StringUtils.isLocalPath(path)) {
            viewImage.setLocalUri(image.getLocalUri());
        } else {
            viewImage.setRemoteUri(image.getLocalUri());
        }
    }

    /**
     * Fixed answers to parent hooks: media picking is off and the alternate label is on.
     */
    @Override
    protected boolean allowMediaPick() {
        return false;
    }

    @Override
    protected boolean usesAlternateLabel() {
        return true;
    }

    /**
     * The overrides from here on satisfy the listener and parent contracts with empty bodies, so
     * these list, panel, share and footer events change nothing on this screen.
     */
    @Override
    public void onListEmpty() {
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void onMediaTypeChanged(int type) {
    }

    @Override
    protected void setAnswerScore(int score, QuestionInfo.Option option) {
    }

    @Override
    protected boolean validateAnswers(List<QuestionInfo.Question> questionItems) {
        return false;
    }

    @Override
    public void onRemoveItem(int position) {
    }

    @Override
    public void onShareIntent(Intent data) {
    }

    /**
     * A file deletion from the list view triggers no action in this class.
     */
    @Override
    public void onFileDelete(MediaQuery.MediaItem item) {
    }

    @Override
    public void onFooterClick(View view) {
    }

    @Override
    public void onEventReceived(SelectableItem event) {
    }

    @Override
    public void onPanelAction(int type) {
    }

    @Override
    public void onPanelDismiss() {
    }

    @Override
    public void onSecondaryIntent(Intent data) {
    }
}
