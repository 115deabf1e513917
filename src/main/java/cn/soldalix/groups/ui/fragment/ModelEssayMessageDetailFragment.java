/*
 * Shows a model essay with the messages posted under it and, for members allowed to answer, an
 * input area for a text answer with up to nine photos. initHeaderView adds the essay header.
 * onViewCreated uses the member's user type and the publisher id to decide whether to add the
 * input header. onActivityCreated binds the header to the essay id and queries read counts.
 * submitAnswer builds a Message whose parent is the essay. Photo answers go through MediaUploader,
 * whose callbacks send the message; a successful send (request 1026) finishes this screen and
 * opens a search screen for the same essay.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.MessageListLoader;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SearchResultResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.view.ModelEssayMessageHeaderView;
import cn.soldalix.groups.ui.view.membergrid.ImageGridAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;

@FragmentName("ModelEssayMessageDetialFragment")
public class ModelEssayMessageDetailFragment extends SearchMessageFragment implements MediaUploader.UploadCallback {

    /**
     * Stays null when initHeaderView returns early because options or the group number is missing;
     * onActivityCreated returns early on that same condition.
     */
    private String messageType10;
    private ModelEssayMessageHeaderView headerView;
    private MemberGridExtGridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private EditText answerEdit;
    /**
     * The essay's message id, read in onActivityCreated; it is the parent id of answers and the
     * filter onLoadFinished applies to loaded messages.
     */
    private String sectionId;
    /**
     * The current user's type in this group, found in onViewCreated; "2" suppresses the input area
     * and lets addEmptyViewHeader run.
     */
    private String channelType;
    /**
     * Ensures addEmptyViewHeader adds the empty view at most once, however many loads come back
     * empty.
     */
    private boolean emptyViewAdded;
    /**
     * The answer being sent; the uploader callbacks replace it with the message they report, and
     * sendMessage is always given this field.
     */
    private Message pendingMessage;
    private MediaUploader messageSender;
    /**
     * Media type reported by the last uploader callback; 0 until the first one arrives.
     */
    private int actionType;
    private AlertDialogExt actionDialog;

    /**
     * The uploader reports back through onProgress, onAllUploaded and onUploadFailed.
     * actionType carries the media type from a previous failed upload into the next uploader.
     */
    private void startMediaUpload() {
        messageSender = new MediaUploader(getActivity(), pendingMessage, actionType, this);
    }

    private void addEmptyViewHeader() {
        // Runs only for the users onViewCreated gives no input area: user type "2", or the
        // publisher named by vcGroupName.
        if ("2".equals(channelType) || StringUtils.isSameValue(vcGroupName, getCurrentUserId())) {
            if (emptyViewAdded) {
                return;
            }
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, getListView(), false);
            ImageView ico = (ImageView) emptyView.findViewById(R.id.empty_icon);
            TextView prompt = (TextView) emptyView.findViewById(R.id.empty_text);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The icon gets a 100 px top margin inside the empty view.
            params.setMargins(0, 100, 0, 0);
            ico.setLayoutParams(params);

            prompt.setText(R.string.empty_list);
            emptyView.setBackgroundColor(getResources().getColor(R.color.bg_item_normal));
            View iconRoot = emptyView.findViewById(R.id.empty_view);
            iconRoot.setVisibility(View.VISIBLE);
            // Added as a header that cannot be selected; load-more is also switched off on the
            // pull list.
            getListView().addHeaderView(emptyView, getListView(), false);
            pullListView.setCanLoadMore(false);
            emptyViewAdded = true;
        }
    }

    private void submitAnswer() {

        String answer = answerEdit.getText().toString().trim();
        // The answer needs at least 10 characters after trimming: "  good work  " trims to 9
        // characters and only shows the limit toast, and photos alone never pass this check.
        if (StringUtils.isEmpty(answer) || answer.length() < 10) {
            showToastText(R.string.write_after_read_model_essay_limit_toast);
            return;
        }
        ArrayList<Image> images = null;
        if (imageAdapter != null) {
            images = imageAdapter.getImages();
        }
        if (StringUtils.isEmpty(answer) &&  (images == null || images.isEmpty())) {
            showToastText(R.string.img_text_homework_empty_toast);
            return;
        }
        Message message = new Message();
        if (!StringUtils.isEmpty(answer)) {
            message.setContent(answer);
        }
        ArrayList<Media> newAdded = null;
        if (images != null && !images.isEmpty()) {
            // Each picked image is compressed first, and any image whose compression gives no path
            // or no file is silently dropped. The message can therefore carry fewer photos than
            // were picked.
            for (Image image : images) {
                String imageUri = image.getLocalUri();
                String sendImage = ImageUtils.compressImage(getActivity(), imageUri);
                if (StringUtils.isEmpty(sendImage))
                    continue;
                File imageFile = new File(sendImage);
                if (!imageFile.exists())
                    continue;
                if (newAdded == null) {
                    newAdded = new ArrayList<Media>();
                }
                Media attachMedia = new Media();
                attachMedia.setType("photo");
                // At this point the media's file id holds the local path of the compressed file.
                attachMedia.setFileId(imageFile.getPath());
                attachMedia.setFileName(imageFile.getName());
                attachMedia.setSize(String.valueOf(imageFile.length()));
                newAdded.add(attachMedia);
            }
        }
        if (newAdded != null && !newAdded.isEmpty()) {
            message.setMedias(newAdded);
        }
        // Type "1182" is set only when the options carried the essay's message type.
        if (!StringUtils.isEmpty(messageType10)) {
            message.setType("1182");
        }
        // sectionId (the essay's message id) comes from options in onActivityCreated. A null or
        // non-numeric value throws NumberFormatException here.
        message.setParentId(Long.parseLong(sectionId));
        message.setRefId(MessageManager.getMessage());

        Utility.prepareMessage(message);
        message.setGroupId(groupNumber);
        Utility.prepareMessage(message);
        Utility.fillMessageFromCache(getActivity(), message, groupNumber, getCurrentUserId());

        // Stored before the branch because startMediaUpload hands this field to the uploader.
        pendingMessage = message;
        showLoadingRes(R.string.submitting_data, false);
        // With photos, sending waits for onAllUploaded; a text-only answer is sent at once, with
        // this fragment wrapped as the listener.
        if (message.getMedias() != null && ! message.getMedias().isEmpty()) {
            startMediaUpload();
        } else {
            initHandler();
            MessageManager.getInstance(getAppContext()).sendMessage(pendingMessage,getCurrentUserId(),new WeakRefResponseListener(this));
        }
    }

    protected boolean isAnswerModified() {
        // True when the answer box holds any text (untrimmed, so spaces count) or at least one
        // image is picked. Users without the input area have null answerEdit and imageAdapter, so
        // they count as unmodified.
        boolean modified =  answerEdit != null && answerEdit.length() > 0;
        if (!modified && imageAdapter != null) {
            ArrayList<Image> l = imageAdapter.getImages();
            modified = l != null && !l.isEmpty();
        }
        return modified;

    }

    @Override
    public boolean onBackPressed() {
        if (isAnswerModified()) {
            // The dialog is kept in actionDialog so onDestroyView can dismiss it; returning true
            // consumes the back press.
            actionDialog = UIAction.createCancelEditDialog(getActivity(), this);
            actionDialog.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected String getFromUserId() {
        // Null until initHeaderView has created the header view.
        if (headerView != null) {
            return headerView.getFromUserId();
        }
        return null;
    }

    @Override
    protected void hideListHeader(ArrayList<GroupMessage> newMessages, View listHeaderView) {
        // Hides the given header view whatever the new messages are.
        if (listHeaderView != null) {
            listHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUploadFailed(Message lastFailed, int mediaType) {
        // Keeps the failed message and its media type and drops the loading indicator; nothing
        // retries here, and the user must submit again from the OK button.
        actionType = mediaType;
        pendingMessage = lastFailed;
        showToastText(R.string.action_failed);
        dismissLoading();
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, so getString and
        // startActivity below always run with a host.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1026: {
                // Loading is dismissed before the code check, so a failed send only removes the
                // indicator and shows no message here.
                dismissLoading();
                BaseResp2 resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    // On success, an empty result is set and this screen finishes. A type 7 search
                    // screen then opens for the same essay id and category, and vcGroupName is
                    // passed under the key onCreate reads, so the new screen keeps the same
                    // publisher.
                    finishWithResult(new Intent());

                    Intent intent;
                    SearchOptions newOptions = new SearchOptions(groupId, groupNumber, getSearchKeyword(), groupType);
                    newOptions.setType(7);
                    newOptions.setSectionId(sectionId);
                    if (!StringUtils.isEmpty(messageType10)) {
                        newOptions.setCategoryId(messageType10);
                    }
                    newOptions.setTitle(getString(R.string.default_model_essay_detial_tittle));
                    intent = NormalActivity.createSearchIntent(getActivity(), newOptions);
                    intent.putExtra("messaeg_from_user_id",vcGroupName);
                    startActivity(intent);
                }
                return;
            }
            case 1069: {
                SearchResultResp resp = (SearchResultResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    ModelEssayMessageHeaderView headerView = this.headerView;
                    if (headerView != null) {
                        // The count is written only when the header has a section text view and
                        // the count string is not "0"; otherwise the text keeps its current value.
                        if (headerView.getSectionText() != null && !StringUtils.isEqual(resp.getCount(), "0")) {
                            headerView.getSectionText().setText(getString(R.string.read_model_essay_count, resp.getCount()));
                        }
                    }
                }
                return;
            }
        }
        super.handleResponse(response);
    }

    @Override
    public void onProgress(int progressValue) {
        // Each progress report rewrites the loading text with the value formatted into the
        // submitting string.
        showLoadingText(getString(R.string.submitting_data_fmt, progressValue), false);
    }

    @Override
    protected void initHeaderView() {
        if (options == null || StringUtils.isEmpty(groupNumber)) {
            return;
        }
        // messageType10 (the essay's type, which its openers set as the message type) is read
        // later by onActivityCreated, submitAnswer and the 1026 handler.
        messageType10 = options.getMessageType();
        // The whole inflated layout goes into the list, while this.headerView keeps only the
        // ModelEssayMessageHeaderView found inside it.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.model_essay_detial_message_header_view, getListView(), false);
        this.headerView = (ModelEssayMessageHeaderView) headerView.findViewById(R.id.model_essay_message_header_view);
        getListView().addHeaderView(headerView, getListView(), false);
    }

    /**
     * The first call creates the adapter and hands it to imageGrid; later calls replace the list
     * and refresh the grid. imageGrid exists only when onViewCreated built the input area.
     */
    public synchronized void setImages(ArrayList<Image> l) {
        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter(getActivity(), this);
            imageAdapter.setImages(l);
            imageGrid.setMembers(imageAdapter);
        } else {
            imageAdapter.setImages(l);
            imageGrid.refresh();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same condition as initHeaderView, which is where headerView and messageType10 are set.
        if (options == null || StringUtils.isEmpty(groupNumber)) {
            return;
        }
        sectionId = options.getMsgId();
        headerView.setMessageType(messageType10);
        headerView.setShowSection(true);
        headerView.bindMessage(this,getCurrentUserId(),sectionId, groupId, groupNumber, groupType,getSearchKeyword());
        initHandler();
        // The read-count query uses this fragment as its listener; handleResponse writes the count
        // from 1069 replies into the header's section text.
        MessageManager.getInstance(getAppContext()).queryEssayReadCounts(getCurrentUserId(),groupNumber,sectionId,new WeakRefResponseListener(this) );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Request code 1 comes from the image picker started by the pick_image click.
            case 1: {
                handleSelectedImages(data);
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // Same rule as onBackPressed, but when nothing was typed or picked it leaves through
            // the activity's back handling.
            if (isAnswerModified()) {
                actionDialog = UIAction.createCancelEditDialog(getActivity(), this);
                actionDialog.show();
            } else {
                getActivity().onBackPressed();
            }
            return;
        } else if (id == R.id.title_right_img_btn) {
            submitAnswer();
            return;
        } else if (id == R.id.pick_image) {
            // The images already picked become the picker's starting selection (null when there
            // are none), with camera capture enabled and at most 9 images.
            ArrayList<String> firstSelection = null;
            if (imageAdapter != null) {
                ArrayList<Image> l = imageAdapter.getImages();
                if (l != null && !l.isEmpty()) {
                    firstSelection = new ArrayList<String>();
                    for (Image image : l) {
                        String imageUri = image.getLocalUri();
                        firstSelection.add(imageUri);
                    }
                }
            }
            String[] selectedPaths = null;
            if (firstSelection != null && !firstSelection.isEmpty()) {
                selectedPaths = firstSelection.toArray(new String[firstSelection.size()]);
            }
            Intent imagesIntent = SelectImages.createIntentWithPaths(getActivity(), selectedPaths);
            SelectImages.putCaptureEnabled(imagesIntent, true);
            SelectImages.putMaxCount(imagesIntent, 9);
            startActivityForResult(imagesIntent, 1);
            return;
        } else if (id == R.id.del) {
            // The delete view's tag holds its image's local uri. Only the first image with that
            // uri is removed, and the break ends the loop right after the removal, so the list is
            // never iterated after it changes.
            String tag = (String) v.getTag();
            ArrayList<Image> images = imageAdapter.getImages();
            for (Image image : images) {
                if (StringUtils.isSameString(image.getLocalUri(), tag)) {
                    images.remove(image);
                    break;
                }
            }
            setImages(images);
            return;
        }
        super.onClick(v);
    }
    @Override
    protected void onSetupList() {

    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // vcGroupName receives the id passed under "messaeg_from_user_id", the key the 1026
        // handler writes. Comparing it with the current user decides between the input area and
        // the empty view. Arguments must be present when the fragment is created.
        vcGroupName = getArguments().getString("messaeg_from_user_id");
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader gets this fragment as its load, group and topic callback, plus the type, id
        // and group-mode filters from the inherited fields and getters.
        MessageListLoader.PMsgMessageLoader loader2 =
                new MessageListLoader.PMsgMessageLoader(getActivity(), groupId, groupNumber, getCurrentUserId(),
                        getSyncFrom(), getSyncToGroup(), getSyncDm(), getSyncSelf(), getContentUri());
        loader2.setExcludeTypes(getExcludeTypes());
        loader2.setLoadCallback(this);
        loader2.setGroupCallback(this);
        loader2.setTopicCallback(this);
        loader2.setIncludeTypes(includeTypes);
        loader2.setFilterIds(getFilterIds());
        loader2.setGroupMode(groupMode);

        // lc mode is turned on for type 17, or for type 2 when the category id is "1057"; every
        // other option type leaves it off.
        if (options != null) {
            int type = options.getType();
            if (type == 2) {
                if ("1057".equals(options.getCategoryId())) {
                    loader2.setLcMode(true);
                }
            } else if (type == 17) {
                loader2.setLcMode(true);
            }
        }

        return loader2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (options == null || StringUtils.isEmpty(groupNumber)) {
            return;
        }
        // Scans the group's members for the current user, and the first match sets channelType. An
        // empty member list returns before the input area is built, so no answer can be written.
        ArrayList<ContentQueries.Member> members = ContentQueries.Member.listByGroup(getActivity(), groupNumber, getCurrentUserId());
        if (members == null || members.isEmpty()) {
            return;
        }


        for (ContentQueries.Member m : members) {
            if (m == null)
                continue;
            if (StringUtils.isSameValue(getCurrentUserId(),m.getPersonId())){
                channelType = m.getUserType();
                break;
            }

        }
        // 用户类型不是"2"且不是发布者本人时，才显示回复输入区
        if ("2".equals(channelType) || StringUtils.isSameValue(vcGroupName,getCurrentUserId())) {
            return;
        }
        // The OK button in the title bar submits through submitAnswer.
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        // The input header reuses the compose layout, hiding every control except the text box and
        // the image picker.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.model_essay_readed_input_view,
                getListView(), false);
        answerEdit = (EditText) headerView.findViewById(R.id.answer_text);
        answerEdit.setHint(R.string.write_after_read_model_essay_limit);
        imageGrid = (MemberGridExtGridView) headerView.findViewById(R.id.image_grid);
        imageGrid.setInScrollContainer(true);
        headerView.findViewById(R.id.face).setVisibility(View.GONE);
        headerView.findViewById(R.id.at).setVisibility(View.GONE);
        headerView.findViewById(R.id.tag).setVisibility(View.GONE);
        headerView.findViewById(R.id.apps).setVisibility(View.GONE);
        headerView.findViewById(R.id.visual_range).setVisibility(View.GONE);
        headerView.findViewById(R.id.visual_rang_ico).setVisibility(View.GONE);
        headerView.findViewById(R.id.file).setVisibility(View.GONE);
        headerView.findViewById(R.id.record).setVisibility(View.GONE);
        headerView.findViewById(R.id.pick_image).setOnClickListener(this);

        getListView().addHeaderView(headerView, getListView(), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the header view, closes a showing cancel-edit dialog and releases any uploader,
        // so none of them outlives the view.
        if (headerView != null) {
            headerView.release();
        }
        if (actionDialog != null) {
            if (actionDialog.isShowing()) {
                actionDialog.dismiss();
            }
            actionDialog = null;
        }
        if (messageSender != null) {
            messageSender.release();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Only loader id 1 is reshaped here; results from other loaders go straight to the base
        // class.
        if (loader.getId() != 1) {
            super.onLoadFinished(loader, data);
            return;
        }
        ArrayList<GroupMessage> groupMessages = (ArrayList<GroupMessage>) data;
        // 显示header
        if (groupMessages == null || groupMessages.isEmpty()) {
            addEmptyViewHeader();
            super.onLoadFinished(loader, data);
        } else {
            ArrayList<GroupMessage> displayMessages = new ArrayList<GroupMessage>();
            ArrayList<GroupMessage> topMessage = new ArrayList<GroupMessage>();
            ArrayList<GroupMessage> normalMessage = new ArrayList<GroupMessage>();
            // A message is kept only when its parent id equals sectionId, and it counts as pinned
            // when its message JSON equals the enabled state as a string. For example, A (parent =
            // sectionId, JSON equal to that string), B (parent = sectionId) and C (another parent)
            // give [title row, A, B].
            String subState = String.valueOf(Constants.EnableState.enabled);
            // 置顶和普通消息分开
            for (GroupMessage newMessage : groupMessages) {
                String parentId = newMessage.getParentId();
                if (!StringUtils.isEqual(sectionId, parentId)) {
                    continue;
                }
                String content = newMessage.getMsgJson();
                if (subState.equals(content))
                    topMessage.add(newMessage);
                else
                    normalMessage.add(newMessage);
            }
            // 如果有置顶消息，则创建header
            if (!topMessage.isEmpty()) {
                // The title row is a GroupMessage with only its title set.
                GroupMessage headerMessage = new GroupMessage();
                headerMessage.setTitle(getString(R.string.home_work_recommend));
                displayMessages.add(headerMessage);
                displayMessages.addAll(topMessage);
            }
            // 拼上普通消息
            if (!normalMessage.isEmpty()) {
                displayMessages.addAll(normalMessage);
            }
            // When no loaded message belongs to this essay, the empty view is added and the base
            // list receives an empty list.
            if (displayMessages.isEmpty()) {
                addEmptyViewHeader();
            }
            super.onLoadFinished(loader, displayMessages);
        }
    }

    @Override
    public void onAllUploaded(Message message, int mediaType) {
        // Sends the message the uploader reports, using the same kind of listener as a text-only
        // answer.
        pendingMessage = message;
        actionType = mediaType;
        initHandler();
        MessageManager.getInstance(getAppContext()).sendMessage(pendingMessage,getCurrentUserId(),new WeakRefResponseListener(this));
    }

    protected void handleSelectedImages(Intent data) {
        if (data == null)
            return;
        String[] paths = data.getStringArrayExtra("selected_paths");
        // Paths already in the list and paths whose file no longer exists are skipped, and the
        // rest are appended in picker order. For example, current [a] plus picker [a, b] with b on
        // disk gives [a, b].
        ArrayList<Image> appendImage = imageAdapter == null ? null : imageAdapter.getImages();
        if (paths != null && paths.length > 0) {
            boolean modified = appendImage != null && !appendImage.isEmpty();
            if (modified) {
                for (String path : paths) {
                    boolean isInList = false;
                    for (Image exists : appendImage) {
                        if (exists.getLocalUri().equals(path)) {
                            isInList = true;
                            break;
                        }
                    }
                    if (isInList) {
                        continue;
                    }
                    File f = new File(path);
                    if (!f.exists()) {
                        continue;
                    }
                    Image newImage = new Image();
                    newImage.setLocalUri(path);
                    if (appendImage == null) {
                        appendImage = new ArrayList<Image>();
                    }
                    appendImage.add(newImage);
                }
            } else {
                for (String path : paths) {
                    File f = new File(path);
                    if (!f.exists()) {
                        continue;
                    }
                    Image newImage = new Image();
                    newImage.setLocalUri(path);
                    if (appendImage == null) {
                        appendImage = new ArrayList<Image>();
                    }
                    appendImage.add(newImage);
                }
            }
        }
        // With no adapter yet and nothing valid picked, setImages is skipped, so no empty grid
        // adapter is created.
        if (imageAdapter == null && (appendImage == null || appendImage.isEmpty())) {
            return;
        }
        // 刷新图片GridView
        setImages(appendImage);
    }
}
