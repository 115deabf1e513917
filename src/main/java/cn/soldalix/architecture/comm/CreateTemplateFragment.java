/*
 * Creates or edits a message template on top of the publish-message screen, adding a name field
 * and a cover image. onCreate takes the group from GroupSession and an optional template JSON
 * argument; once the views exist, onActivityCreated parses that JSON and fills the form. Sending
 * first validates the name. A newly picked cover is uploaded first (request 768), and the upload
 * response re-enters sendPendingMessage. The template is then saved (request 1080), and that
 * response closes the screen with a result. coverPath and coverUrl together record whether the
 * cover still needs uploading.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageTemplate;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

@FragmentName("CreateTemplateFragment")
public class CreateTemplateFragment extends PublishMessageFragment {

    /**
     * Template being edited, parsed from the "json" argument; null when a new one is created.
     */
    protected MessageTemplate template;
    /**
     * Server file id of the cover; null after a new image is picked until the upload returns its
     * id.
     */
    private String coverUrl;
    /**
     * Local path of the last picked cover image.
     */
    private String coverPath;
    private String templateJson;
    private TextView titleEdit;
    private ImageView coverView;

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    /**
     * Fills the form from template and sets the edit title. coverUrl takes the template's logo, so
     * an unchanged cover is not uploaded again. template.message and its content must be non-null,
     * since setSelection uses the content length.
     */
    protected void bindTemplate() {
        if (template == null) {
            return;
        }
        titleEdit.setText(template.title);
        ImageLoader.loadWithPlaceholder(getActivity(), coverView, template.logo, R.drawable.ic_temp_default);

        coverUrl = template.logo;

        String content = template.message.getContent();
        editText.setText(content);
        editText.setSelection(content.length());
        UIAction.setTitleText(this, getString(R.string.edit_template));
    }

    @Override
    protected void sendPendingMessage() {
        // A null here means validation failed, which stops both the upload and the save.
        Message m = buildMessage(true);
        if (m == null) {
            return;
        }
        // Sending takes two passes when a new cover is pending. Pass one uploads it and returns;
        // the upload handler stores the file id in coverUrl and calls this method again, and pass
        // two, with coverUrl set, saves the template.
        boolean pendingFile = StringUtils.isNotEmpty(coverPath) && StringUtils.isEmpty(coverUrl);
        if (pendingFile) {
            // The cover is uploaded first; the upload response sends the template again
            showProgress(R.string.please_wait);
            initHandler();
            // 768 is the request id handleResponse matches to receive the upload result.
            FileManager.getInstance(getAppContext()).uploadFile(coverPath, null, null, 768, null, createWeakResponseListener(), true, true, null);

        } else {
            MessageTemplate template = new MessageTemplate();
            // An edited template keeps its stored id in the saved copy; a new template leaves id
            // unset.
            if (this.template != null && StringUtils.isNotEmpty(this.template.id)) {
                template.id = this.template.id;
            }
            // groupId is filled with the group number that onCreate took from GroupSession.
            template.groupId = groupNumber;
            template.appType = messageType;
            template.userId = getCurrentUserId();

            template.type = "2";
            template.version = "2";
            template.title = titleEdit.getText().toString();
            // Without a cover the logo stays unset.
            if (StringUtils.isNotEmpty(coverUrl)) {
                template.logo = coverUrl;
            }
            template.message = (pendingMessage);
            MessageManager.getInstance(getAppContext()).saveTemplate(template, createWeakResponseListener());
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.create_template_layout;
    }

    @Override
    protected void loadRecommendation(View view) {
    }

    @Override
    protected Message buildMessage(boolean fromSend) {
        String title = titleEdit.getText().toString();
        // A true result from validateInputRes means the name failed the check; returning null
        // makes sendPendingMessage stop.
        if (validateInputRes(title, 0, R.string.temp_name)) {
            return null;
        }
        return super.buildMessage(fromSend);
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 768: {
                dismissLoading();
                FileResp resp = (FileResp)response.getData();
                // Only code 1 with a non-empty file id continues to the save. A failed upload
                // closes the screen with a result without saving. A success without a file id only
                // dismisses the progress and leaves the form open.
                if (resp != null && resp.getCode() == 1) {
                    FileResp.FileInfo fileInfo = resp.getFile();
                    if (fileInfo != null) {
                        String fileId = fileInfo.getId();
                        if (!StringUtils.isEmpty(fileId)) {
                            coverUrl = fileId;
                            sendPendingMessage();
                        }
                    }
                } else {
                    dismissLoading();
                    finishWithResult(createResultIntent());
                }
                break;
            }
            // Save response: the screen closes with a result without inspecting the response data.
            case 1080:
                dismissLoading();
                finishWithResult(createResultIntent());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (StringUtils.isNotEmpty(templateJson)) {
            // Runs after onViewCreated, so titleEdit and coverView already exist when bindTemplate
            // fills them.
            template = Utility.fromJsonString(templateJson, MessageTemplate.class);
            bindTemplate();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cover) {
            Intent selectIntent = SelectImages.createIntent(getActivity());
            SelectImages.putMaxCount(selectIntent, 1);
            SelectImages.putCaptureEnabled(selectIntent, true);
            // 4108 is the request code for the picker; the callback uses only the first selected
            // path, matching the max count of 1.
            startActivityWithCallback(selectIntent, 4108, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (data == null) {
                        return;
                    }
                    String[] paths = data.getStringArrayExtra("selected_paths");
                    if (paths != null && paths.length > 0) {
                        coverPath = paths[0];
                        if (StringUtils.isEmpty(coverPath)) {
                            return;
                        }
                        ImageLoader.loadRoundedCorners(getActivity(), coverPath, coverView);
                        // Clearing coverUrl marks the new image as pending, so the next send
                        // uploads it before saving.
                        coverUrl = null;
                    }
                }
            });
        } else if (id == R.id.title_right_btn) {
            submitMessage();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group comes from the shared GroupSession, not from the fragment arguments.
        groupId = GroupSession.getGroupId2();
        groupName = GroupSession.getGroupName();
        groupNumber = GroupSession.getGroupNumber();
        groupType = GroupSession.getGroupType();

        Bundle args = getArguments();
        if (args != null) {
            templateJson = args.getString("json");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, getFormattedString(R.string.publish_week_plan_title_fmt, R.string.template_title));
        UIAction.setSubTitleText(this, ContentQueries.AppInfo2.queryNameByType(getActivity(), messageType, getCurrentUserId()));
        UIAction.setRightTitleButton(view, R.string.submit, this);
        ViewUtil.hideViews(view, R.id.title_right_img_btn);
        titleEdit = UIAction.setHintItem(view, R.id.name, R.string.temp_name, false);
        coverView = (ImageView)UIAction.setIconItem(view, R.id.cover, getString(R.string.temp_cover), R.drawable.bg_default_icon, this);
    }

    /**
     * clazz lets callers open this flow in a subclass; the "json" extra uses the same key onCreate
     * reads as templateJson, and leaving it null starts a new template.
     */
    public static Intent newIntent(Context context, String messageType, String json, Class clazz) {
        return NormalActivityUtil.createFragmentIntent(context, clazz)
                .putExtra("json", json)
                .putExtra("message_type", messageType);
    }
}
