/*
 * Extends the publish-and-edit screen so a message can be saved as a template and an earlier
 * template can be loaded back into the editor. The isTemplate argument read in onCreate picks the
 * mode. When it is zero, a save button and a select-template banner are shown, and the banner's
 * counts come from a template-count query. Otherwise the normal submit action saves a template
 * instead of publishing. Saving wraps the built message in an AppInfo2 request, uploads any media
 * first through MediaUploader, and then calls saveTemplate. The handler for request 1080 confirms
 * the save and queries the counts again, and the handler for 1091 fills the banner; a
 * "del_template" local broadcast also refreshes the counts.
 */
package cn.soldalix.groups.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.SelectOrModifyTemplate;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.AppInfo2;
import cn.soldalix.groups.logic.transport.data.CountResp2;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.MediaUploader;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.List;

/**
 * 发布页面，可将消息保存为模板，或从已保存的模板填充消息。
 */
public abstract class MessageTemplateFragment extends PublishAndEditMessageFragment {

    /**
     * 模板选择是否隐藏
     **/
    protected boolean templateSelectHidden;

    /**
     * Banner that opens template selection. It is inflated only in mode 0 and only when
     * templateSelectHidden is false; otherwise it stays null, which the 1091 handler checks before
     * touching it.
     */
    protected View selectTemplateView;

    /**
     * Shows the combined draft and template count text built in the 1091 handler.
     */
    protected TextView countView;
    protected TextView saveTemplateView;

    /**
     * 为0时显示保存为模板和选择模板按钮；非0时提交动作保存为模板
     */
    public int isTemplate;
    /**
     * Argument key under which onCreate reads isTemplate; when the key is absent, the mode
     * defaults to 0.
     */
    public static String isTemplateKey = "publish_state";

    /**
     * Created anew by each submit call and sent by saveTemplate; the 1080 handler copies the id of
     * the returned template into it.
     */
    private AppInfo2 templateRequest;

    /**
     * 多媒体上传辅助器
     */
    private MediaUploader mediaUploader;

    /**
     * In template mode the ordinary submit action becomes a save as template with type "3", the
     * same type the save button uses.
     */
    @Override
    protected void submitMessage() {
        if (isTemplate == 0) {
            super.submitMessage();
        } else {
            submit("3");
        }
    }

    @Override
    protected Message buildMessage(boolean readOnly) {
        // Tags the message with version "2", the same value submit puts on the template request.
        Message m = super.buildMessage(readOnly);
        if (m != null) {
            m.version = "2";
        }
        return m;
    }

    @Override
    public void onLocalBroadcast(Intent intent) {
        super.onLocalBroadcast(intent);
        String action = intent.getAction();
        switch (action) {
            case "del_template": {
                // The parent id is looked up from local content for the current group, and the
                // counts are queried again so the banner reflects the deletion.
                String parentId = ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupId);
                MessageManager.getInstance(getAppContext()).queryTemplateCount(parentId, GroupSession.getGroupNumber(), getCurrentUserId(),
                        getMessageType(), createWeakResponseListener());
                break;
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Loading is dismissed before dispatch, so every response, including those passed to
        // super, ends the progress display.
        dismissLoading();
        switch (response.getRequestInfo().getRequestId()) {
            case 1080: {
                MessageListResp messageListResp = (MessageListResp) response.getData();
                if (messageListResp != null && messageListResp.getCode() == 1) {
                    showToastText(R.string.action_successful);
                    // Queries the counts again so the banner includes the template that was just
                    // saved.
                    MessageManager.getInstance(getAppContext()).queryTemplateCount(ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupId), GroupSession.getGroupNumber(), getCurrentUserId(), getMessageType(), new WeakRefResponseListener(this));
                    AppInfo2 template2 = messageListResp.template;
                    if (template2 != null) {
                        templateRequest.id = template2.id;
                    }
                    // Empties the media list of the message kept from the upload path once the
                    // save has succeeded.
                    if (pendingMessage != null) {
                        List<Media> medias = pendingMessage.getMedias();
                        if (medias != null) {
                            medias.clear();
                        }
                    }

                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            case 1091: {
                // When template selection is hidden, count results are ignored and no banner state
                // changes.
                if (templateSelectHidden) {
                    return;
                }
                CountResp2 countResp = (CountResp2) response.getData();
                if (countResp != null && countResp.getCode() == 1) {
                    boolean display;
                    if (ViewUtil.isNotNull(selectTemplateView)) {
                        // With draftCount 2 and count 3, the text is the draft phrase, a
                        // full-width comma, then the template phrase. With count 0, deleteLast is
                        // called on the builder after any draft phrase and its comma.
                        StrBuilder.Builder builder = StrBuilder.newBuilder();
                        int draftCount = countResp.draftCount;
                        if (draftCount != 0) {
                            builder.append(getString(R.string.draf_count_fmt, draftCount));
                            builder.append("，");
                        }

                        int count = countResp.count;
                        boolean hasCount;
                        if (count != 0) {
                            hasCount = true;
                            builder.append(getString(R.string.temple_count_fmt, count));
                        } else {
                            hasCount = false;
                        }
                        if (!hasCount) {
                            builder.deleteLast();
                        }

                        String countValue = builder.toString();
                        // The banner is shown only for non-empty text; when it is hidden,
                        // countView keeps its previous text.
                        display = StringUtils.isNotEmpty(countValue);
                        if (display) {
                            countView.setText(countValue);
                        }
                        selectTemplateView.setVisibility(display ? View.VISIBLE : View.GONE);
                    } else if (selectTemplateView != null) {
                        selectTemplateView.setVisibility(View.GONE);
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Hook called by submit with the built message before the template request is created; it is
     * empty here, so subclasses can adjust the message.
     */
    protected void onBeforeSubmit(Message message) {
    }

    /**
     * 保存为模板
     *
     * @param appId 模板类型
     */
    protected void submit(String appId) {
        // A null message means there is nothing to save, so submit returns before any progress is
        // shown or any request is sent.
        Message m = buildMessage(false);
        if (m == null) {
            return;
        }

        onBeforeSubmit(m);

        templateRequest = new AppInfo2();
        templateRequest.appType = getMessageType();
        templateRequest.groupId = groupId;
        templateRequest.type = appId;
        templateRequest.userId = getCurrentUserId();
        templateRequest.version = "2";
        // This progress ends either in handleResponse or in onUploadFailed.
        showProgress(R.string.submitting_data);

        List<Media> medias = m.getMedias();

        templateRequest.message = m;

        initHandler();

        // Without media the template is saved at once; otherwise saveTemplate runs only from
        // onAllUploaded, after every upload has finished.
        if (Utility.isCollectionEmpty(medias)) {
            MessageManager.getInstance(getAppContext()).saveTemplate(templateRequest, new WeakRefResponseListener(this));
        } else {

            pendingMessage = m;
            pendingMessage.setMedias(medias);

            // 先上传多媒体，全部上传完成后再保存模板
            mediaUploader = new MediaUploader(getActivity(), pendingMessage, sendStatus, new MediaUploader.UploadCallback() {

                @Override
                public void onAllUploaded(Message m, int currentSize) {
                    pendingMessage = m;
                    // Stores the uploader's progress count in sendStatus, which is the value the
                    // next MediaUploader is constructed with.
                    sendStatus = currentSize;
                    MessageManager.getInstance(getAppContext()).saveTemplate(templateRequest, new WeakRefResponseListener(MessageTemplateFragment.this));
                }


                @Override
                public void onUploadFailed(Message m, int currentSize) {
                    pendingMessage = m;
                    // On failure no save request is sent, so loading must be dismissed here rather
                    // than in handleResponse.
                    sendStatus = currentSize;
                    showToastText(R.string.action_failed);
                    dismissLoading();
                }

                @Override
                public void onProgress(int percent) {
                    showLoadingText(getString(R.string.submitting_data_fmt, percent), false);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // Assumes the fragment was created with arguments; a missing key yields mode 0.
        isTemplate = arg.getInt(isTemplateKey, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subscribes to the deletion broadcast that onLocalBroadcast turns into a count refresh.
        registerLocalActions(new String[]{"del_template"});
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the uploader created by the last submit when the view is torn down.
        if (mediaUploader != null) {
            mediaUploader.release();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        saveTemplateView = (TextView) view.findViewById(R.id.save_template);

        if (isTemplate == 0) {//选择模板动作
            if (saveTemplateView != null) {
                saveTemplateView.setOnClickListener(this);
                saveTemplateView.setVisibility(View.VISIBLE);
            }

            RelativeLayout windowView = (RelativeLayout) view.findViewById(R.id.window);
            // The banner is inflated into the window layout under the title bar, and the scroll
            // view is re-anchored below the banner so the two do not overlap.
            if (!templateSelectHidden) {
                View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_select_template, windowView, true);
                selectTemplateView = root.findViewById(R.id.select_template);
                countView = (TextView) root.findViewById(R.id.count_tv);

                RelativeLayout.LayoutParams selectViewLayoutParams = (RelativeLayout.LayoutParams) selectTemplateView.getLayoutParams();
                selectViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
                selectTemplateView.setLayoutParams(selectViewLayoutParams);

                selectTemplateView.setOnClickListener(this);
                // The id comes from getScrollViewId, and that view must sit in the RelativeLayout
                // window, because its layout params are cast to RelativeLayout.LayoutParams.
                View scrollView = windowView.findViewById(getScrollViewId());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.select_template);
                scrollView.setLayoutParams(layoutParams);

                // This path takes the parent id from GroupSession, while the broadcast and save
                // paths look it up through ContentQueries.
                String parentId = GroupSession.getParentId();
                MessageManager.getInstance(getAppContext()).queryTemplateCount(parentId, GroupSession.getGroupNumber(),
                        getCurrentUserId(), getMessageType(), createWeakResponseListener());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.save_template://保存为模板
                submit("3");
                break;
            case R.id.select_template://选择模板
                // Request code 209; the picked template arrives as JSON in the "json_string"
                // extra. A null intent, empty text or unparsable JSON leaves the editor unchanged.
                startActivityWithCallback(SelectOrModifyTemplate.newIntent(getActivity(), messageType), 209, new BaseFragment2.ResultCallback() {
                    @Override
                    public void onResult(int action, int result, Intent data) {
                        if (data == null) {
                            return;
                        }
                        String messageText = data.getStringExtra("json_string");
                        if (StringUtils.isNotEmpty(messageText)) {
                            Message m = Message.fromJson(messageText);
                            if (m != null) {
                                showMessage(m);
                            }
                        }

                    }
                });
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Replaces pendingMessage with the template, copies its content into the editor, and forces
     * its type to this screen's message type before attaching media and preparing it.
     */
    private void showMessage(Message m) {
        pendingMessage = m;
        String content = pendingMessage.getContent();
        editText.setText(StringUtils.emptyIfNull(content));
        pendingMessage.setType(getMessageType());
        List<Media> medias = pendingMessage.getMedias();
        if (Utility.isCollectionNotEmpty(medias)) {
            for (Media media : medias) {
                media.setFileId(media.getFileId());
            }
            attachMedia(medias, pendingMessage);
        } else {
            loadMedia(null, true);
        }
        prepareMessage(pendingMessage);
    }

    /**
     * Subclasses override this when their layout's scroll view uses another id; onViewCreated
     * anchors that view below the banner.
     */
    protected int getScrollViewId() {
        return R.id.scroll_view;
    }
}
