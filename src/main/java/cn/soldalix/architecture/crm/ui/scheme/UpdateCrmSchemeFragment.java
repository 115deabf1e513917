/*
 * Replaces the Word document attached to an existing CRM scheme message. The user must pick
 * exactly one .doc or .docx file in the file chooser before the confirm button appears. Confirming
 * shows a loading dialog and uploads the file with MediaUploader. onAllUploaded takes the
 * resulting file id and sends an update of the original message, with the same id and type, whose
 * ActivityInfo carries only docFileId and docFileName. handleResponse closes the screen with a
 * result when request 1026 reports code 1, and each failure path dismisses the loading dialog.
 */
package cn.soldalix.architecture.crm.ui.scheme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.FileChooseMainTab;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑CRM方案
 */
@FragmentName("UpdateCrmSchemeFragment")
public class UpdateCrmSchemeFragment extends BaseFragment2 implements View.OnClickListener, MediaUploader.UploadCallback {
    /**
     * Confirm button; hidden in initViews and shown only after a valid document is picked.
     */
    private ImageButton rightButton;
    private ImageView fileIcon;
    private TextView fileTitle;
    private TextView fileSize;
    private View fileInfoParent;
    private ImageView deleteButton;
    private String groupNumber;
    /**
     * File chosen in the chooser; null before any choice, after a null chooser result and after
     * delete.
     */
    private MediaQuery.MediaItem selectedFile;
    /**
     * Original scheme whose message id and type submitScheme reuses.
     */
    private GroupMessage scheme;
    private String docFileName;
    /**
     * Set from the upload result in onAllUploaded and cleared by delete.
     */
    private String docFileId;

    private void uploadSelectedFile() {
        // Both early returns end the loading that onClick started, with no message, because no
        // upload begins.
        if (StringUtils.isEmpty(selectedFile.getPath())) {
            dismissLoading();
            return;
        }
        File f = new File(selectedFile.getPath());
        if (!f.exists()) {
            // 上传的文件不存在
            dismissLoading();
            return;
        }

        // Wraps the single file media in a new Message so MediaUploader can process it; fileId
        // holds the local path before upload.
        Media media = new Media();
        media.setType("file");
        media.setFileId(f.getPath());
        media.setFileName(f.getName());
        media.setSize(String.valueOf(f.length()));
        media.setStatus("1");
        List<Media> medias = new ArrayList<Media>();
        medias.add(media);
        Message message = new Message();
        message.setMedias(medias);

        // 初始化文件上传器
        new MediaUploader(getActivity(), message, 0, this);
    }

    @Override
    public void onProgress(int progress) {

    }

    private void showSelectedFile() {
        // Hides the file panel when nothing is selected, as after delete or a null chooser result.
        if (selectedFile == null) {
            ViewUtil.setGone(fileInfoParent);
            return;
        }
        ViewUtil.showIfHidden(fileInfoParent);
        String ex = Utility.getFileExtension(selectedFile.getDisplayName());
        ImageLoader.loadAppIcon(getContext(), Utility.getFileIconResource(ex), fileIcon);

        fileTitle.setText(StringUtils.nullToEmpty(selectedFile.getDisplayName()));
        String sizeText = null;
        // The size line is shown only when the item reports a size; otherwise the size view is
        // hidden.
        if (!StringUtils.isEmpty(selectedFile.getSize())) {
            long size = Long.parseLong(selectedFile.getSize());
            sizeText = Utility.formatFileSize(size);
        }
        if (StringUtils.isEmpty(sizeText)) {
            ViewUtil.setGone(fileSize);
        } else {
            ViewUtil.showIfHidden(fileSize);

            fileSize.setText(StringUtils.nullToEmpty(sizeText));
        }

    }

    /**
     * Builds the update from scratch, setting only type, id, sender, refId, group and the document
     * fields.
     */
    private void submitScheme() {
        Message message = new Message();
        message.setType(scheme.getType());
        message.setId(Long.valueOf(scheme.getMsgId()));
        Utility.fillMessageSender(message);
        message.setRefId(MessageManager.getMessage());
        // Runs after Utility.fillMessageSender, so a found member's name and avatar are the last
        // values written.
        fillSender(message);
        message.setGroupId(groupNumber);

        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.docFileId = docFileId;
        activityInfo.docFileName = docFileName;

        message.setMsgJson(activityInfo.toJson());

        // The response reaches handleResponse through a weak reference to this fragment.
        initHandler();
        MessageManager.getInstance(getActivity()).updateMessage(message, getCurrentUserId(),
                new WeakRefResponseListener(UpdateCrmSchemeFragment.this));
    }

    public static Intent newIntent(Context context, String groupId, String groupNumber, GroupMessage scheme) {
        Intent intent = NormalActivity.newIntent(context, UpdateCrmSchemeFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        if (scheme != null) {
            intent.putExtra("json", scheme.toJson());
        }
        return intent;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.update_crm_scheme, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.crm_scheme_update);
        UIAction.setRightImageButton(view, R.drawable.ic_ok, this);
        rightButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        ViewUtil.setGone(rightButton);

        view.findViewById(R.id.select_file_view).setOnClickListener(this);
        fileInfoParent = view.findViewById(R.id.file_info_parent);
        fileIcon = (ImageView) view.findViewById(R.id.icon);
        fileTitle = (TextView) fileInfoParent.findViewById(R.id.title);
        fileSize = (TextView) fileInfoParent.findViewById(R.id.size);
        deleteButton = (ImageView) fileInfoParent.findViewById(R.id.del);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onAllUploaded(Message message, int index) {
        // Uses the first media, the only one added in uploadSelectedFile; an empty list counts as
        // a failure.
        List<Media> medias = message.getMedias();
        if (Utility.isCollectionEmpty(medias)) {
            showToastText(R.string.action_failed);
            dismissLoading();
            return;
        }

        Media media = medias.get(0);
        docFileId = media.getFileId();
        // 提交
        submitScheme();
    }

    @Override
    public void onUploadFailed(Message message, int index) {
        showToastText(R.string.action_failed);
        dismissLoading();
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after detach are ignored.
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
                dismissLoading();
                MessageListResp r = (MessageListResp) response.getData();
                // Only code 1 counts as success; finishWithResult hands an empty intent back to
                // the caller.
                if (r != null && r.getCode() == 1) {
                    finishWithResult(new Intent());
                } else {
                    UIAction.handleErrorResponse(this, getActivity(), response, 0);
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 768: {
                String fileJson = data.getStringExtra("text");
                if (StringUtils.isEmpty(fileJson)) {
                    return;
                }

                // A null list, for example from unparseable JSON, clears the selection and hides
                // the confirm button.
                MediaQuery.MediaItemList mediaItemList = MediaQuery.MediaItemList.fromJson(fileJson);
                if (mediaItemList == null) {
                    ViewUtil.setGone(rightButton);
                    selectedFile = null;
                    docFileName = null;
                    showSelectedFile();
                    return;
                }
                // Any result other than exactly one file is rejected with the Word-file tip, and
                // the previous selection is kept.
                if (Utility.isCollectionEmpty(mediaItemList.getItems()) || mediaItemList.getItems().size() > 1) {
                    showMessage(getString(R.string.crm_scheme_word_file_tips));
                    return;
                }

                String title = mediaItemList.getItems().get(0).getDisplayName();
                String ex = Utility.getFileExtension(title);
                // Only the extensions "doc" and "docx" pass, so "plan.docx" is accepted and
                // "plan.pdf" is rejected.
                if (!("doc".equals(ex) || "docx".equals(ex))) {
                    showMessage(getString(R.string.crm_scheme_word_file_tips));
                    return;
                }

                ViewUtil.showIfHidden(rightButton);

                selectedFile = mediaItemList.getItems().get(0);
                docFileName = title;
                showSelectedFile();
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.title_right_img_btn: {
                // Needed because delete clears the selection without hiding this button.
                if (selectedFile == null) {
                    showMessage(getString(R.string.crm_scheme_word_file_tips));
                    return;
                }
                showLoadingRes(R.string.submitting_data, true);
                uploadSelectedFile();
            }
            break;
            case R.id.select_file_view: {
                // Passes the current selection to the chooser as JSON for a one-item list, or null
                // when none.
                String data = null;
                if (selectedFile != null) {
                    MediaQuery.MediaItemList mediaItemList = new MediaQuery.MediaItemList();
                    List<MediaQuery.MediaItem> items = new ArrayList<MediaQuery.MediaItem>();
                    items.add(selectedFile);
                    mediaItemList.setItems(items);
                    data = mediaItemList.toJson();
                }
                Intent intent = FileChooseMainTab.createIntent(
                        getActivity(),
                        getString(R.string.select_file_title),
                        data);
                startActivityForResult(intent, 768);
            }
            break;
            case R.id.del: {
                // Clears the document fields too, so a later confirm needs a new pick and upload.
                this.selectedFile = null;
                this.docFileName = null;
                this.docFileId = null;
                showSelectedFile();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        args.getString("grade_id");
        String schemeJson = args.getString("json");
        scheme = GroupMessage.fromJson(schemeJson);
    }

    /**
     * Looks up the current user's latest member record in this group; with no record, the message
     * keeps its earlier sender fields.
     */
    private void fillSender(Message message) {
        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        if (member != null) {
            message.setFromUserName(member.getName());
            message.setFromUserAvatar(member.getAvatar());
        }
    }
}
