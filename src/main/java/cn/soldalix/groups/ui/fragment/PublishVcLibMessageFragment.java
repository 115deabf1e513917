/*
 * Builds and publishes a class design made of three parts: before-class cards, classroom design
 * messages and after-class cards, plus an optional chapter, evaluation template, background image
 * and challenger flag. Section menus built from the group relations open pickers through
 * startActivityForResult, and the request code decides where the result lands.
 * handleActivityResult turns the picked JSON into beforeItems, messages or afterItems and
 * refreshes the matching adapter. On submit, pending local images are uploaded one by one through
 * handleResponse, their paths are swapped for the returned file ids, and one parent message with
 * child messages is sent. onCreate reads the arguments, onViewCreated binds the views, and
 * onActivityCreated creates the card adapters and requests the settings, in that order.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.VcGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.vclib.QuestionSettingDialog;
import cn.soldalix.architecture.vclib.TemplateListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.VcManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentQueries.Attachment;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CourseResp2;
import cn.soldalix.groups.logic.transport.data.TemplateListResp;
import cn.soldalix.groups.logic.transport.data.FileListResp2;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.PublishMessageResp;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.VideoPlayer;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.MessageListAdapter;
import cn.soldalix.groups.ui.adapter.ResourceCardAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AttachmentsView;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ExpandTextLayout;
import cn.soldalix.groups.ui.view.ExpandTextView;
import cn.soldalix.groups.ui.view.ImagesView;
import cn.soldalix.groups.ui.view.MentionUtil;
import cn.soldalix.groups.ui.view.MessageAudiosView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DragSwipeCallback;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.RxUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.ui.comm_view.ExtendListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own listener for clicks, audio binding and playback, images, expandable
 * text, attachments, option menus and Back, so every adapter and dialog built here receives `this`
 * for those roles.
 */
@FragmentName("PublishVcLibMessageNewFragment")
public class PublishVcLibMessageFragment extends BaseFragment2 implements View.OnClickListener,
        MessageAudiosView.ValueBinder, AudioBubbleView.AudioPlayController.PlaybackListener,
        ImagesView.ImageActionListener, ExpandTextLayout.ExpandListener, MessageAudiosView.ClickListener,
        AttachmentsView.AttachmentClickListener, OptionsDialog.OnItemSelectedListener, BackPressListener {

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    /**
     * Compared against "23" in many places: that value enables the chapter row, makes a category
     * mandatory in submitMessages and switches pickers to the course-style intents.
     */
    protected String groupType;
    protected String messageType;
    /**
     * Optional category JSON from the arguments; onActivityCreated parses it only when groupType
     * is "23".
     */
    protected String chapterInfoText;
    /**
     * Bound only when groupType is "23" and null otherwise, which is why onBackPressed checks it
     * before reading its text.
     */
    protected TextView chapterItemValue;
    protected RecyclerView recyclerView;
    protected FileManager mediaService;
    /**
     * Classroom design entries shown by messageAdapter. Whichever result first adds to it creates
     * it. At submit only what Utility.filterMessagesForPublish returns is sent.
     */
    protected List<Message> messages;

    /**
     * Before-class cards; at submit each one becomes a child message with vcType "1".
     */
    protected List<GroupMessage> beforeItems;

    /**
     * Lazily builds the before-class adapter. It shares headerViews, headerTexts and footerViews
     * with the after adapter, so those lists must already exist on the first call;
     * onActivityCreated assigns them before it calls this getter.
     */
    protected ResourceCardAdapter getBeforeAdapter() {
        if (beforeAdapter == null) {
            beforeAdapter = new ResourceCardAdapter(this, getActivity(), this, this, getCurrentUserId(), headerViews);
            beforeAdapter.setCompactPadding(true);
            beforeAdapter.setImageUrls(headerTexts);
            beforeAdapter.setShowDivider(false);
            beforeAdapter.setExpandTextListener((ExpandTextLayout.ExpandListener) this);
            beforeAdapter.setAudioClickListener((MessageAudiosView.ClickListener) this);
            beforeAdapter.setAudioPlayListener((MessageAudiosView.ValueBinder) this);
            beforeAdapter.setAudioViews(footerViews);
            beforeAdapter.setAttachmentsListener((AttachmentsView.AttachmentClickListener) this);
            beforeAdapter.setShowDivider(false);
            beforeAdapter.setShowHomework(false);
        }
        return beforeAdapter;
    }

    protected ResourceCardAdapter beforeAdapter;

    /**
     * After-class cards; at submit each one becomes a child message with vcType "3".
     */
    protected List<GroupMessage> afterItems;

    /**
     * Lazily builds the after-class adapter with the same settings and the same shared lists as
     * getBeforeAdapter, so the two sections render and respond alike.
     */
    protected ResourceCardAdapter getAfterAdapter() {
        if (afterAdapter == null) {
            afterAdapter = new ResourceCardAdapter(this, getActivity(), this, this, getCurrentUserId(), headerViews);
            afterAdapter.setCompactPadding(true);
            afterAdapter.setImageUrls(headerTexts);
            afterAdapter.setShowDivider(false);
            afterAdapter.setExpandTextListener((ExpandTextLayout.ExpandListener) this);
            afterAdapter.setAudioClickListener((MessageAudiosView.ClickListener) this);
            afterAdapter.setAudioPlayListener((MessageAudiosView.ValueBinder) this);
            afterAdapter.setAudioViews(footerViews);
            afterAdapter.setAttachmentsListener((AttachmentsView.AttachmentClickListener) this);
            afterAdapter.setShowDivider(false);
            afterAdapter.setShowHomework(false);
        }
        return afterAdapter;
    }

    protected ResourceCardAdapter afterAdapter;

    /**
     * Shared by both card adapters; onDestroyView clears it along with headerTexts and
     * footerViews.
     */
    protected ArrayList<View> headerViews;

    protected ArrayList<String> headerTexts;

    protected ArrayList<View> footerViews;

    // 播放器
    protected AudioBubbleView.AudioPlayController audioBubble;

    /**
     * 当前正在播放语音的唯一标识
     */
    protected String playingAudioTag;
    /**
     * 当前正在播放语音的本地路径
     */
    protected String playingAudioPath;
    /**
     * 当前正在播放语音的Url
     */
    protected String playingAudioUrl;

    /**
     * 当前正在语音消息占位符，用于动画显示
     */
    protected View playingView;
    /**
     * 标记当前播放的语音是否需要下载。
     */
    protected boolean playingIsDownloading;

    /**
     * Tip dialog from showTip. Each call replaces the reference, and onDestroyView dismisses the
     * last one.
     */
    protected AlertDialogExt alertDialog;

    /**
     * Local path of the picked background. uploadedBgUrl receives the file id returned by the 770
     * upload, and that id is what submitMessages publishes.
     */
    protected String bgImagePath;
    protected String uploadedBgUrl;
    protected ImageView bgImage;

    /**
     * All five OptionsDialog fields share this fragment as listener, so onItemSelected tells them
     * apart by reference identity.
     */
    protected OptionsDialog copyMenu;

    protected OptionsDialog moreMenu;

    protected OptionsDialog beforeMenu;

    protected OptionsDialog designMenu;

    protected OptionsDialog afterMenu;

    /**
     * Card targeted by moreMenu. showMoreMenu sets it, and choosing Delete reads it.
     */
    protected GroupMessage currentItem;

    /**
     * Text held between the long press and the Copy choice.
     */
    protected String copiedText;

    // 改变某一个item的展开状态时，记录其偏移量
    protected int expandedTop;

    // 改变某一个item的展开状态时，记录其position
    protected int expandedPosition;

    /**
     * Id of the card being collapsed. With expandedTop and expandedPosition it lets
     * onExpandStateChanged bring that card back into view.
     */
    protected String expandedItemId;

    // 将某一个item从收起状态到展开状态后，记录其高度
    protected int lastMeasuredHeight;
    /**
     * Pairs with lastMeasuredHeight, so a stored height is reused only for the card it was
     * measured from.
     */
    protected String lastMeasuredId;
    protected AlertDialogExt discardDialog;
    /**
     * Loaded once in onCreate. Each complete entry becomes an item, keyed by its parsed type2, in
     * the lazily built section menus.
     */
    protected List<GroupRelationInfo> groupRelations;

    /**
     * Last mode chosen in QuestionSettingDialog and passed back into showFor. The published flag
     * comes from challengerModeCheck instead.
     */
    protected boolean challengerMode;

    /**
     * Local image paths still to upload. Only successful upload replies remove entries, so a
     * failed chain resumes from the first remaining path on the next submit.
     */
    protected ArrayList<String> pendingImagePaths;
    /**
     * Local path mapped to the uploaded file id; attachUploadedPaths reads it.
     */
    protected HashMap<String, String> uploadedPaths;

    protected CheckBox challengerModeCheck;
    protected MessageListAdapter messageAdapter;

    protected ExtendListView beforeList;
    protected ExtendListView afterList;
    /**
     * Selected chapter. It is required when groupType is "23" and supplies the category id, the
     * category name and the title at submit.
     */
    protected CategoryResp.Category category;
    protected View beforeClassView;
    protected View afterClassView;
    /**
     * Passed to the question list opened from a "1047" card.
     */
    protected String categoryId;
    protected String courseName;
    /**
     * "1" or "2", set in onActivityCreated from the stored course; openResourceList passes it for
     * groupType "23".
     */
    protected String courseType;
    protected View challengerModeView;
    protected View imageSettingView;

    protected View evaluateView;
    protected TextView evaluationValue;

    protected View footerSpace;

    /**
     * Evaluation template chosen under request 104, or null when evaluation is off; only its id is
     * published.
     */
    protected TemplateListResp.Template evaluation;

    /**
     * Opens a QuestionSettingDialog for the design Message found in the tapped view's tag. The
     * dialog is created on the first tap and reused afterwards.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {

        protected QuestionSettingDialog dialog;

        @Override
        public void onClick(View v) {
            // Views without a Message tag are ignored.
            final Message data = (Message) v.getTag();
            if (data != null) {
                if (dialog == null) {
                    dialog = new QuestionSettingDialog(getActivity());
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface di) {
                            // Calls reset on each dismiss, so the reused dialog is cleared before
                            // its next showFor.
                            dialog.reset();
                        }
                    });
                    dialog.setOnSettingChangedListener(new QuestionSettingDialog.OnSettingChangedListener() {
                        @Override
                        public void onSettingChanged(final Message target, final Question question, final boolean challengerMode) {
                            // Stores the mode on the fragment so the next showFor receives it.
                            PublishVcLibMessageFragment.this.challengerMode = challengerMode;
                            // Copies the new settings to the other messages of type "1047". points
                            // and countdownTime are taken from the edited question when challenger
                            // mode is on and set to null when it is off. Example: with three such
                            // messages and mode on, the two not shown in the dialog receive the
                            // third's points and countdown.
                            io.reactivex.Observable.fromIterable(messages)
                                    .observeOn(RxUtils.IoScheduler.get())
                                    .filter(new Predicate<Message>() {
                                        @Override
                                        public boolean test(Message message) throws Exception {
                                            // The reference comparison skips the message the
                                            // dialog was opened for, whatever its content.
                                            return target != message && "1047".equals(message.getType());
                                        }
                                    })
                                    .map(new Function<Message, Message>() {
                                        @Override
                                        public Message apply(Message msg) throws Exception {
                                            String ext = msg.getExtension();
                                            // An empty or unparsable extension leaves that message
                                            // unchanged with an error toast, and the stream goes
                                            // on to the next one.
                                            if (StringUtils.isEmpty(ext)) {
                                                ToastUtil.showToast(getActivity(), R.string.praxis_info_error);
                                                return msg;
                                            }
                                            Question m = Question.fromJson(ext);
                                            if (m == null || m.getId() == null) {
                                                ToastUtil.showToast(getActivity(), R.string.praxis_info_error);
                                                return msg;
                                            }
                                            m.points = challengerMode ? question.points : null;
                                            m.countdownTime = challengerMode ? question.countdownTime : null;
                                            // Writes into the same Message objects that messages
                                            // holds, so no new list has to be given to the
                                            // adapter.
                                            msg.setExtension(m.toJson());
                                            return msg;
                                        }
                                    })
                                    .subscribe(new Consumer<Message>() {
                                        @Override
                                        public void accept(Message message) throws Exception {
                                            // 结果已在 map 中写回
                                        }
                                    });
                        }
                    });
                }
                // Shows the dialog for the tapped message with the current mode.
                dialog.showFor(data, challengerMode);
            }
        }
    };

    /**
     * Returns true to consume Back and ask for confirmation when a chapter name or any item in the
     * three sections exists. Otherwise it returns false so the default Back handling runs. The
     * confirm button of the discard dialog calls finishSelf.
     */
    @Override
    public boolean onBackPressed() {
        boolean has = (chapterItemValue != null && !StringUtils.isEmpty(chapterItemValue.getText().toString())) ||
                (messages != null && !messages.isEmpty()) ||
                (beforeItems != null && !beforeItems.isEmpty()) ||
                (afterItems != null && !afterItems.isEmpty());
        if (has) {
            discardDialog = UIAction.createCancelEditDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishSelf();
                }
            });
            discardDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Request 101; each existing picked file becomes a photo design message and a pending upload.
     */
    protected void pickImages() {
        Intent intent = SelectImages.createIntent(getActivity());
        SelectImages.putCaptureEnabled(intent, true);
        startActivityForResult(intent, 101);
    }

    /**
     * Request 102; the returned text becomes a URL design message.
     */
    protected void inputUrl() {
        Intent intent = NormalActivity.createAddUrlIntent(getActivity());
        startActivityForResult(intent, 102);
    }

    /**
     * Creates the FileManager on first use; both upload paths go through this getter.
     */
    protected FileManager getMediaService() {
        if (mediaService == null) {
            mediaService = FileManager.getInstance(getActivity());
        }
        return mediaService;
    }

    /**
     * Opens a picker for one relation type. requestCode decides which section receives the result,
     * and vctype is passed along as an extra. For groupType "23" the course tab is used with
     * courseType; otherwise the generic resource selector is used. Example: choosing "1043" in the
     * before menu calls openResourceList(45064, "1", "1043"), and the result is merged into
     * beforeItems.
     */
    protected void openResourceList(int requestCode, String vctype, String objType) {
        Intent intent = null;
        if ("23".equals(groupType)) {
            intent = ResourceMainTab.createCourseIntent(getActivity(), courseType, objType, groupType, groupType, groupNumber, groupName);
            ResourceMainTab.putGroupNumber(intent, groupNumber);
            intent.putExtra("group_name", groupName);
        } else {
            intent = NormalActivity.createResourceSelectIntent(getActivity(), groupId, groupNumber, groupName, groupType, objType);
        }
        ResourceMainTab.putIsSelected(intent, true);
        ResourceMainTab.putVcType(intent, vctype);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Built from local data in onCreate; allowsMultipleSelection is passed through as the last
     * argument.
     */
    protected List<GroupRelationInfo> loadGroupRelations() {
        return Utility.buildGroupRelations(getActivity(), groupNumber, getCurrentUserId(), allowsMultipleSelection());
    }

    /**
     * Picker for type "1047". Its result is one GroupMessage JSON under 45061 and 45063, and a
     * Praxis JSON under 45062; each code has its own case in handleActivityResult.
     */
    protected void openPublishPicker(int requestCode, String vctype) {
        Intent intent = null;
        if ("23".equals(groupType)) {
            intent = PublishMessage.createIntentWithType(getActivity(), "", groupNumber, "", groupType, "1047");
        } else {
            intent = NormalActivity.createResourceSelectIntent(getActivity(), groupId, groupNumber, groupName, groupType, "1047");
        }
        intent.putExtra("is_selected", true);
        intent.putExtra("vc_type", vctype);
        intent.putExtra("group_name", groupName);
        intent.putExtra("from_vc", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * A subclass can override this hook; it returns true here and is read only by
     * loadGroupRelations.
     */
    public boolean allowsMultipleSelection() {
        return true;
    }

    @Override
    protected boolean isStandalone() {
        return false;
    }

    /**
     * Shows the challenger and background-image rows from two sources. It asks the server for both
     * settings of the group's parent id, answered as request 7433, and meanwhile reads the cached
     * records so the rows can appear at once. It only ever makes rows visible, never hides them.
     * It needs challengerModeView and imageSettingView, so it must run after onViewCreated.
     */
    protected void loadChallengeSettings() {
        String parentId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupNumber, getCurrentUserId());
        VcManager manager = new VcManager(getAppContext());
        manager.getSettings(parentId, new String[] {"m_classroom_challenger_mode", "m_classroom_question_background"}, new WeakRefResponseListener(this));

        ContentQueries.MessageRecord2 record = ContentQueries.MessageRecord2.query(getActivity(), "m_classroom_challenger_mode", getCurrentUserId());
        if (record != null) {
            // An empty stored value counts as 0; a non-empty one must parse as an int.
            int enable = StringUtils.isEmpty(record.getValue()) ? 0 : Integer.parseInt(record.getValue());
            if (Constants.EnableState.enabled.equals(enable)) {
                challengerModeView.setVisibility(View.VISIBLE);
            }
        }
        record = ContentQueries.MessageRecord2.query(getActivity(), "m_classroom_question_background", getCurrentUserId());
        if (record != null) {
            int enable = StringUtils.isEmpty(record.getValue()) ? 0 : Integer.parseInt(record.getValue());
            if (Constants.EnableState.enabled.equals(enable)) {
                imageSettingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Routes server replies by request id. The isAdded check drops replies that arrive after the
     * fragment is detached, before any view or activity is touched.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();

        switch (requestId) {
            // 发布
            case 1026: {
                dismissLoading();
                BaseResponse resp = (BaseResponse) response.getData();
                if (resp != null) {
                    // A code of 1 means success: a local broadcast asks resource lists to refresh
                    // and the same intent is returned as the result. Any other outcome shows the
                    // server message and keeps the editor open.
                    if (resp.getCode() == 1) {
                        Intent i = new Intent("cn.soldalix.school.action.REFRESH_RESOURCE_LIST");
                        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(i);
                        finishWithResult(i);
                        return;
                    }
                }
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            // 上传背景图
            case 770: {
                FileResp frp = (FileResp) response.getData();
                // On success the returned file id becomes uploadedBgUrl. A reply without an id
                // shows a failure toast and keeps the previous value.
                if (frp != null && frp.getCode() == 1) {
                    FileResp.FileInfo fi = frp.getFile();
                    if (fi != null && !StringUtils.isEmpty(fi.getId())) {
                        String upURL = fi.getId();
                        ((FileManager.FileRequestData) request.getData()).getPath();
                        uploadedBgUrl = upURL;
                    } else {
                        showToast(R.string.action_failed);
                    }
                    dismissLoading();
                } else {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                return;
            }
            // 上传课堂资料
            case 768: {
                FileResp frp = (FileResp) response.getData();
                // Each success removes the uploaded path from pendingImagePaths, records path to
                // file id and calls uploadNextImage. That call uploads the next path or, once the
                // list is empty, attaches the ids and resubmits. A failure dismisses the loading
                // and stops the chain with the remaining paths still pending.
                if (frp != null && frp.getCode() == 1) {
                    FileResp.FileInfo fi = frp.getFile();
                    if (fi != null && !StringUtils.isEmpty(fi.getId())) {
                        String upURL = fi.getId();
                        // The request data carries the local path, which is the key used both in
                        // pendingImagePaths and in the photo Media entries.
                        String id = ((FileManager.FileRequestData) request.getData()).getPath();
                        if (pendingImagePaths.contains(id)) {
                            pendingImagePaths.remove(id);
                        }
                        if (uploadedPaths == null) {
                            uploadedPaths = new HashMap<>();
                        }
                        uploadedPaths.put(id, upURL);
                        uploadNextImage();
                    } else {
                        showToast(R.string.action_failed);
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                return;
            }
            // Answer to the settings request sent in loadChallengeSettings.
            case 7433: {
                dismissLoading();
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                List<MetaData> metaData = resp.getMetaDatas();
                if (Utility.isCollectionNotEmpty(metaData)) {
                    // Entry 0 is read for the challenger row and entry 1 for the background-image
                    // row, the same order as the keys passed in loadChallengeSettings.
                    MetaData data1 = metaData.get(0);
                    if (String.valueOf(Constants.EnableState.enabled).equals(data1.getObj())) {
                        challengerModeView.setVisibility(View.VISIBLE);
                    }
                    MetaData data2 = metaData.get(1);
                    if (String.valueOf(Constants.EnableState.enabled).equals(data2.getObj())) {
                        imageSettingView.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
            // ppt 转图片
            case 7430: {
                dismissLoading();
                FileListResp2 resp = (FileListResp2) response.getData();
                if (resp == null) {
                    return;
                }

                if (resp.getCode() != 1) {
                    return;
                }
                // Each file item's mark holds a JSON array of FileInfo pages. An empty mark is
                // skipped, and a mark that fails to parse is logged; the other items still load.
                List<FileListResp2.FileItem> items = resp.getFiles();
                if (items == null) {
                    return;
                }
                final Type type = new TypeToken<ArrayList<FileListResp2.FileInfo>>() {
                }.getType();
                for (FileListResp2.FileItem item : items) {
                    String mark = item.getMark();
                    if (StringUtils.isEmpty(mark)) {
                        continue;
                    }
                    List<FileListResp2.FileInfo> list;
                    try {
                        list = JsonUtils.getGson().fromJson(mark, type);
                    } catch (Exception e) {
                        FileLogger.errorWithThrowable("PublishVcLibMessageV1Fragment", "mark fromJson error", e);
                        continue;
                    }

                    if (list == null || list.isEmpty()) {
                        continue;
                    }
                    // Appends one "1101" photo message per page, in array order, after any
                    // messages already present.
                    addPhotosFromList(list);
                }
                // The adapter is refreshed once, after all items are processed.
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
                return;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Veto point a subclass can override; returning false stops the publish before any loading is
     * shown.
     */
    protected boolean validateMessage(Message m) {
        return true;
    }

    /**
     * Publishes everything as one parent message of type "1073". Its children are the before cards
     * (vcType "1"), then the after cards (vcType "3"), then the filtered design messages. The
     * method is re-entered: while local images are pending it starts the upload chain and returns,
     * and the chain ends in attachUploadedPaths, which calls submitMessages again with the list
     * empty. Example: two picked images lead to upload p1, a reply, upload p2, a reply, the paths
     * swapped, then sendMessage.
     */
    protected void submitMessages() {
        // A chapter is mandatory only when groupType is "23"; the branch below relies on this to
        // read category safely.
        if ("23".equals(groupType) && category == null) {
            showToast(getFormattedString(R.string.please_select_fmt_toast, R.string.course_group_add_column));
            return;
        }
        // Design messages are required even when the other sections have content.
        if (messages == null || messages.isEmpty()) {
            showToast(R.string.publich_vc_lib_err_empty_design);
            return;
        }
        if (pendingImagePaths != null && !pendingImagePaths.isEmpty()) {
            // Non-cancelable loading covers the upload chain. Only a failed reply dismisses it
            // before the publish step shows its own loading.
            showLoadingRes(R.string.submitting_data, false);
            uploadNextImage();
            return;
        }
        Message message = new Message();
        message.setType("1073");
        if (!StringUtils.isEmpty(groupType) && "23".equals(groupType)) {
            message.setCategoryId(category.getId());
            message.setCategoryName(category.getName());
            message.setTitle(category.getName());
        }
        message.setStatus("1");
        Utility.fillMessageSender(message);
        // The message id comes from MessageManager.getMessage, parsed as a long.
        message.setMsgId(Long.valueOf(MessageManager.getMessage()));

        // Group fields are filled from the cache only when a group number exists.
        if (!StringUtils.isEmpty(groupNumber)) {
            message.setGroupNumber(groupNumber);
            Utility.fillMessageFromCache(getActivity(), message, groupNumber, getCurrentUserId());
        }

        List<Message> messageList = new ArrayList<>();
        if (beforeItems != null && !beforeItems.isEmpty()) {
            for (GroupMessage gm : beforeItems) {
                String messageType = gm.getType();
                Message msg = new Message();
                Utility.fillMessageFromModel(msg, gm, messageType, "1", groupNumber);
                messageList.add(msg);
            }
        }

        if (afterItems != null && !afterItems.isEmpty()) {
            for (GroupMessage gm : afterItems) {
                String messageType = gm.getType();
                Message msg = new Message();
                Utility.fillMessageFromModel(msg, gm, messageType, "3", groupNumber);
                messageList.add(msg);
            }
        }

        if (messages != null && !messages.isEmpty()) {
            // Only what filterMessagesForPublish returns is sent; if that is empty, no design
            // child is added.
            List<Message> list = Utility.filterMessagesForPublish(messages);
            if (list != null && !list.isEmpty()) {
                messageList.addAll(list);
            }
        }

        // Extra settings travel as JSON: the uploaded background id (null if nothing was
        // uploaded), "1" or "0" from the challenger checkbox, and the evaluation id when a
        // template was chosen.
        ActivityInfo activity = new ActivityInfo();
        activity.setBackgroundImage(uploadedBgUrl);
        activity.setIsChallengerMode(challengerModeCheck.isChecked() ? "1" : "0");
        if (evaluation != null) {
            activity.setEvaluationId(String.valueOf(evaluation.getId()));
        }
        message.setExtraData(activity.toJson());
        message.setChildMessages(messageList);

        if (!validateMessage(message)) {
            return;
        }

        showLoadingRes(R.string.submitting_data, true);
        initHandler();
        // The reply is handled by the handleResponse branch labelled as publish, which dismisses
        // this loading.
        MessageManager.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * Wires the before-class header. Its tip and add buttons carry R.id.before_class under tag_id
     * so onClick can tell the sections apart; onViewCreated uses the same scheme for the design,
     * after and evaluate sections.
     */
    protected void initBeforeSection(View view) {
        Integer id = R.id.before_class;
        beforeClassView = view.findViewById(R.id.before_class);
        UIAction.setItemBackground(beforeClassView, R.drawable.bg_pref_item_divider_none);
        TextView tv = (TextView) beforeClassView.findViewById(R.id.title);
        tv.setText(R.string.before_class_resource);

        View tipView = beforeClassView.findViewById(R.id.tip);
        tipView.setTag(R.id.tag_id, id);
        tipView.setOnClickListener(this);

        View add = beforeClassView.findViewById(R.id.add_content);
        add.setTag(R.id.tag_id, id);
        add.setOnClickListener(this);

        beforeList = (ExtendListView) view.findViewById(R.id.before_list);
        beforeList.setInScrollContainer(true);
    }

    /**
     * Starts the background upload as soon as an image is picked, under request id 770. Without a
     * path it does nothing.
     */
    protected void uploadBackground() {
        if (StringUtils.isNotEmpty(bgImagePath)) {
            showLoadingRes(R.string.submitting_data, false);
            initHandler();
            getMediaService().uploadWithRequestId(bgImagePath, null, null, 770, null, new WeakRefResponseListener(this));
        }
    }

    /**
     * Uploads the head of the pending list. Only successful replies remove entries, so each call
     * after a success picks the next path, and an empty list hands over to attachUploadedPaths.
     */
    protected void uploadNextImage() {
        if (pendingImagePaths != null && !pendingImagePaths.isEmpty()) {
            String imgPath = pendingImagePaths.get(0);
            initHandler();
            getMediaService().upload(imgPath, null, null, null, new WeakRefResponseListener(this));
        } else {
            attachUploadedPaths();
        }
    }

    /**
     * Creates a new one-button dialog for each tip.
     */
    protected void showTip(String tip) {
        alertDialog = UIAction.createCustomDialog(getActivity());
        alertDialog.setMessage(tip);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    /**
     * Replaces each design photo's local path with its uploaded file id, but only where the file
     * still exists and its path was uploaded; other media keep their local path. With nothing
     * uploaded it goes straight to submitMessages. Example: media with localPath p1 and
     * uploadedPaths {p1 to id1} ends with url id1 and no local path.
     */
    protected void attachUploadedPaths() {
        if (uploadedPaths == null || uploadedPaths.isEmpty()) {
            submitMessages();
            return;
        }
        if (messages != null && !messages.isEmpty()) {
            for (Message message : messages) {
                List<Media> medias = message.getMedias();
                if (medias == null || medias.isEmpty()) continue;
                for (Media media : medias) {
                    if (media == null || !"photo".equals(media.getType())) {
                        continue;
                    }
                    String path = media.getLocalPath();
                    if (path == null) continue;
                    File file = new File(path);
                    if (file.exists() && uploadedPaths.containsKey(path)) {
                        media.setLocalPath((String) null);
                        String imgUrl = uploadedPaths.get(path);
                        media.setUrl(imgUrl);
                    }
                }
            }
        }
        submitMessages();
    }

    /**
     * Request 105 with a maximum of one image.
     */
    protected void pickBackgroundImage() {
        Intent intent = SelectImages.createIntent(getActivity());
        SelectImages.putCaptureEnabled(intent, true);
        SelectImages.putMaxCount(intent, 1);
        startActivityForResult(intent, 105);
    }

    /**
     * Hands afterItems to the adapter again after each change, because the de-duplicating result
     * case replaces the list reference.
     */
    protected void refreshAfterAdapter() {
        ResourceCardAdapter adapter = getAfterAdapter();
        adapter.setItems(afterItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same as refreshAfterAdapter for beforeItems, whose reference can also be replaced.
     */
    protected void refreshBeforeAdapter() {
        ResourceCardAdapter adapter = getBeforeAdapter();
        adapter.setItems(beforeItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Built once. Each relation becomes an item keyed by its numeric type2, so type2 must parse as
     * an int. An incomplete entry is skipped, as in showDesignMenu. Item 5 has no branch in
     * onItemSelected.
     */
    protected void showAfterMenu() {
        // A menu already on screen is not shown twice. Items are fixed when the menu is first
        // built, so later changes to groupRelations reach it only after onDestroyView drops it.
        if (afterMenu != null && afterMenu.isShowing()) {
            return;
        }
        if (afterMenu == null) {
            afterMenu = new OptionsDialog(getActivity());
            afterMenu.setOnItemSelectedListener(this);

            if (groupRelations != null && !groupRelations.isEmpty()) {
                for (GroupRelationInfo info : groupRelations) {
                    if (info == null || info.getType2() == null || info.getName() == null) {
                        continue;
                    }
                    afterMenu.addItem(Integer.parseInt(info.getType2()), info.getName());
                }
            }

            afterMenu.addItem(5, R.string.cancel);
        }
        afterMenu.show();
    }

    /**
     * Built like the after menu: one item per complete relation keyed by its parsed type2, plus
     * cancel item 5, created once per view lifetime.
     */
    protected void showBeforeMenu() {
        if (beforeMenu != null && beforeMenu.isShowing()) {
            return;
        }
        if (beforeMenu == null) {
            beforeMenu = new OptionsDialog(getActivity());
            beforeMenu.setOnItemSelectedListener(this);

            if (groupRelations != null && !groupRelations.isEmpty()) {
                for (GroupRelationInfo info : groupRelations) {
                    if (info == null || info.getType2() == null || info.getName() == null) {
                        continue;
                    }
                    beforeMenu.addItem(Integer.parseInt(info.getType2()), info.getName());
                }
            }

            beforeMenu.addItem(5, R.string.cancel);
        }
        beforeMenu.show();
    }

    /**
     * Like the other section menus, but relations of type2 "1069" and "1002" are left out and
     * items 3 and 4 are added; onItemSelected maps 3 to pickImages and 4 to inputUrl.
     */
    protected void showDesignMenu() {
        if (designMenu != null && designMenu.isShowing()) {
            return;
        }
        if (designMenu == null) {
            designMenu = new OptionsDialog(getActivity());
            designMenu.setOnItemSelectedListener(this);

            if (groupRelations != null && !groupRelations.isEmpty()) {
                for (GroupRelationInfo info : groupRelations) {
                    if (info == null || info.getType2() == null || info.getName() == null) {
                        continue;
                    }
                    if ("1069".equals(info.getType2()) || "1002".equals(info.getType2())) {
                        continue;
                    }
                    designMenu.addItem(Integer.parseInt(info.getType2()), info.getName());
                }
            }

            designMenu.addItem(3, R.string.add_resource_pic_title_short);
            designMenu.addItem(4, R.string.add_resource_url_title_short);
            designMenu.addItem(5, R.string.cancel);
        }
        designMenu.show();
    }

    /**
     * Lets design rows be dragged in any direction while view types 1 and 2 stay fixed; swiping is
     * off.
     */
    protected class ItemTouchCallback extends DragSwipeCallback {

        ItemTouchCallback(DragSwipeCallback.DragListener listener) {
            super(listener);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int type = viewHolder.getItemViewType();
            if (type == 1 || type == 2) {
                return 0;
            }
            // 15 combines ItemTouchHelper's up, down, left and right bits, and the swipe flags are
            // 0.
            return ItemTouchHelper.Callback.makeMovementFlags(15, 0);
        }
    }

    /**
     * In the two-column grid, view types 1 and 2 span both columns and every other row takes one.
     * Before messageAdapter exists, every position takes one.
     */
    protected class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            MessageListAdapter adapter = PublishVcLibMessageFragment.this.messageAdapter;
            if (adapter == null) {
                return 1;
            }
            int type = adapter.getItemViewType(position);
            if (1 == type || 2 == type) {
                return 2;
            }
            return 1;
        }
    }

    /**
     * Called as each audio view is bound, so its bubble reflects the shared playing state.
     */
    @Override
    public void onBindValue(MessageAudiosView audiosView, View parent, View view, Object object) {
        updateAudioState(view, object);
    }

    /**
     * 刷新某一个播放器的状态
     *
     * @param playView  播放器的引用
     * @param item      当前显示的音频数据
     */
    protected void updateAudioState(View playView, Object item) {
        if (playView == null) {
            return;
        }
        AudioBubbleView audioPlayer = (AudioBubbleView) playView;
        Attachment media = (Attachment) item;
        if (media != null) {
            String mediaKey = media.getKey();
            String mediaPath = media.getLocalPath();
            String mediaUrl = media.getUrl();

            // A match on any one of key, local path or URL counts as the playing clip, so either
            // identifier is enough to show the animation.
            if (StringUtils.equals(mediaKey, playingAudioTag) ||
                    StringUtils.equals(mediaPath, playingAudioPath) ||
                    StringUtils.equals(mediaUrl, playingAudioUrl)) {
                // 如果当前播放的资源，则播放动画
                if (playingIsDownloading) {
                    audioPlayer.showLoading();
                } else {
                    audioPlayer.showPlaying();
                }
            } else {
                audioPlayer.showStopped();
            }
        } else {
            audioPlayer.showStopped();
        }
    }

    /**
     * Stops the controller and clears the playing fields so later bindings show every bubble
     * stopped. The remembered bubble is reset directly because no adapter refresh happens here.
     */
    protected void stopAudioPlayback() {
        if (audioBubble != null) {
            audioBubble.stop();
        }
        playingAudioTag = null;
        playingAudioPath = null;
        playingAudioUrl = null;

        if (playingView != null) {
            AudioBubbleView bubble = (AudioBubbleView) playingView;
            bubble.showStopped();
            playingView = null;
        }
    }

    /**
     * After stopping, both card adapters are refreshed so every bubble redraws from the cleared
     * fields.
     */
    @Override
    public void onPlayError(AudioBubbleView.AudioPlayController audioController, String uuid) {
        stopAudioPlayback();

        if (beforeAdapter != null) {
            beforeAdapter.notifyDataSetChanged();
        }

        if (afterAdapter != null) {
            afterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs after a collapse ends. If the card's top was above the list edge and
     * onExpandStateChanging did not already adjust the offset (that path sets expandedTop to 0),
     * the list jumps to the saved position so the collapsed card is in view.
     */
    @Override
    public void onExpandStateChanged(ExpandTextLayout layout, ExpandTextView e, View wrapperView, boolean show) {
        if (!show && expandedTop < 0 && expandedItemId != null) {
            listFor((View) layout.getTag()).setSelection(expandedPosition);
        }
    }

    /**
     * Finds which list holds the card view. A view not found in afterList, null included, is taken
     * to be in beforeList.
     */
    private ListView listFor(View view) {
        if (view != null && afterList != null && afterList.getPositionForView(view) != ListView.INVALID_POSITION) {
            return afterList;
        }
        return beforeList;
    }

    /**
     * Records scroll data around expand changes. On expand it stores the card id and the measured
     * text height. On collapse, if the same card was measured, the height is positive and its top
     * is above the edge, it shifts the first visible row by the height change at once; otherwise
     * it saves the card's position for onExpandStateChanged.
     */
    @Override
    public void onExpandStateChanging(ExpandTextLayout layout, ExpandTextView e, View wrapperView, boolean show) {
        if (!show) {
            View view = (View) layout.getTag();
            if (view == null) {
                return;
            }
            GroupMessage item = (GroupMessage) view.getTag(R.id.tag_obj);
            if (item == null) {
                return;
            }

            expandedItemId = item.getItemId();
            expandedTop = view.getTop();
            ListView listView = listFor(view);
            final String id = expandedItemId;
            if (StringUtils.equals(id, lastMeasuredId) && lastMeasuredHeight > 0 && expandedTop < 0) {
                // Example: top -200, current measured height 600 and stored height 500 place the
                // first visible row at -200 + (600 - 500) = -100.
                listView.setSelectionFromTop(listView.getFirstVisiblePosition(), expandedTop + (e.getMeasuredHeight() - lastMeasuredHeight));
                expandedTop = 0;
            } else {
                expandedPosition = listView.getPositionForView(view);
            }
        } else {
            View view = (View) layout.getTag();
            if (view == null) {
                return;
            }
            GroupMessage item = (GroupMessage) view.getTag(R.id.tag_obj);
            if (item == null) {
                return;
            }

            lastMeasuredId = item.getItemId();
            lastMeasuredHeight = e.getMeasuredHeight();
        }
    }

    /**
     * Stores the text and shows a single Copy item. A reused dialog is cleared first so Copy is
     * not added twice.
     */
    protected void showCopyMenu(ExpandTextLayout layout, String text) {
        if (copyMenu != null && copyMenu.isShowing()) {
            return;
        }

        if (layout != null) {
            UiUtils.dispatchCancelTouch(layout);
        }

        copiedText = text;

        if (copyMenu == null) {
            copyMenu = new OptionsDialog(getActivity());
            copyMenu.setOnItemSelectedListener(this);
        } else {
            copyMenu.clear();
        }

        copyMenu.addItem(1, R.string.copy);
        copyMenu.show();
    }

    /**
     * The long-pressed string is what gets copied.
     */
    @Override
    public void onTextLongClick(ExpandTextLayout layout, ExpandTextView e, String url) {
        showCopyMenu(layout, url);
    }

    /**
     * Dispatches by which dialog fired and by item id. Section menus compare the id with parsed
     * type strings, and each pairing of section and type has its own request code so the result
     * handler can route it. Ids without a branch, such as cancel item 5, do nothing.
     */
    @Override
    public void onItemSelected(OptionsDialog optionsMenu, OptionsDialog.OptionItem item) {
        int id = item.getId();
        if (optionsMenu == copyMenu) {
            if (id == 1) {
                if (copiedText != null) {
                    // Face tags are removed and mentions turned into plain text before copying.
                    String text = Utility.removeFaceTags(copiedText);
                    Utility.copyToClipboard(getActivity(), MentionUtil.toPlainText(text));
                }
                return;
            }
        } else if (optionsMenu == moreMenu) {
            if (id == 1) {
                if (currentItem == null) {
                    return;
                }
                // Deletes the card from whichever section holds it. Removing from beforeItems has
                // no effect when the card is not there, but that adapter is still refreshed.
                if (afterItems != null && !afterItems.isEmpty()) {
                    if (afterItems.contains(currentItem)) {
                        afterItems.remove(currentItem);
                        refreshAfterAdapter();
                    }
                }

                if (beforeItems != null && !beforeItems.isEmpty()) {
                    beforeItems.remove(currentItem);
                    refreshBeforeAdapter();
                }
                return;
            }
        } else if (optionsMenu == beforeMenu) {
            // Before-class codes leave remainder 1 when divided by 3 and use vctype "1", design
            // codes leave 2 with "2", and after codes leave 0 with "3"; handleActivityResult
            // groups them the same way. Example: "1151" gives 45073, 45074 and 45075.
            if (id == Integer.parseInt("1072")) {
                openResourceList(45058, "1", "1072");
            } else if (id == Integer.parseInt("1047")) {
                openPublishPicker(45061, "1");
            } else if (id == Integer.parseInt("1043")) {
                openResourceList(45064, "1", "1043");
            } else if (id == Integer.parseInt("1156")) {
                openResourceList(45067, "1", "1156");
            } else if (id == Integer.parseInt("1074")) {
                openResourceList(45070, "1", "1074");
            } else if (id == Integer.parseInt("1151")) {
                openResourceList(45073, "1", "1151");
            } else if (id == Integer.parseInt("1002")) {
                openResourceList(45076, "1", "1002");
            } else if (id == Integer.parseInt("1069")) {
                openResourceList(45079, "1", "1069");
            }
        } else if (optionsMenu == designMenu) {
            if (id == Integer.parseInt("1072")) {
                openResourceList(45059, "2", "1072");
            } else if (id == Integer.parseInt("1047")) {
                openPublishPicker(45062, "2");
            } else if (id == Integer.parseInt("1043")) {
                openResourceList(45065, "2", "1043");
            } else if (id == Integer.parseInt("1156")) {
                openResourceList(45068, "2", "1156");
            } else if (id == Integer.parseInt("1074")) {
                openResourceList(45071, "2", "1074");
            } else if (id == Integer.parseInt("1151")) {
                openResourceList(45074, "2", "1151");
            } else if (id == 3) {
                pickImages();
            } else if (id == 4) {
                inputUrl();
            }
        } else if (optionsMenu == afterMenu) {
            if (id == Integer.parseInt("1072")) {
                openResourceList(45060, "3", "1072");
            } else if (id == Integer.parseInt("1047")) {
                openPublishPicker(45063, "3");
            } else if (id == Integer.parseInt("1043")) {
                openResourceList(45066, "3", "1043");
            } else if (id == Integer.parseInt("1156")) {
                openResourceList(45069, "3", "1156");
            } else if (id == Integer.parseInt("1074")) {
                openResourceList(45072, "3", "1074");
            } else if (id == Integer.parseInt("1151")) {
                openResourceList(45075, "3", "1151");
            } else if (id == Integer.parseInt("1002")) {
                openResourceList(45078, "3", "1002");
            } else if (id == Integer.parseInt("1069")) {
                openResourceList(45081, "3", "1069");
            }
        }
    }

    /**
     * Turns each converted page into its own "1101" message with vcType "2" and one photo media
     * holding the remote URL, the name, the size as text, the path and the thumbnail. These pages
     * are not queued in pendingImagePaths.
     */
    protected void addPhotosFromList(List<FileListResp2.FileInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (FileListResp2.FileInfo info : list) {
            Message message = new Message();
            message.setType("1101");
            message.setVcType("2");
            message.setStatus("1");
            Media media = new Media();
            media.setUrl(info.getUrl());
            media.setName(info.getName());
            Long size = info.getSize();
            if (size != null) {
                media.setSize(String.valueOf(size));
            }
            media.setLocalPath(info.getPath());
            media.setThumbnail(info.getThumbnail());
            media.setType("photo");
            List<Media> medias = new ArrayList<>();
            medias.add(media);
            message.setMedias(medias);

            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.add(message);
        }
    }

    /**
     * Reached only with RESULT_OK and non-null data, as onActivityResult filters. Picked content
     * lands by request code in messages for the design, in beforeItems or afterItems for the
     * guides, or in single fields for the chapter, evaluation and background.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 101: {             //图片
                // 成功选择资源
                final String[] paths = data.getStringArrayExtra("selected_paths");
                // Each existing file yields one "1100" photo message and one pending upload;
                // missing files are skipped. Picking the same path twice gives two messages but
                // one pending entry, and attachUploadedPaths later gives both the same file id
                // because it matches by path.
                if (paths != null && paths.length >= 0) {
                    File file;
                    for (String path : paths) {
                        file = new File(path);
                        if (file.exists()) {
                            Message message = new Message();
                            message.setType("1100");
                            message.setVcType("2");
                            message.setStatus("1");
                            List<Media> medias = new ArrayList<>();
                            Media media = new Media();
                            media.setType("photo");
                            media.setName(file.getName());
                            media.setLocalPath(path);
                            medias.add(media);
                            message.setMedias(medias);
                            if (messages == null) {
                                messages = new ArrayList<>();
                            }
                            messages.add(message);

                            if (pendingImagePaths == null) {
                                pendingImagePaths = new ArrayList<>();
                            }
                            if (!pendingImagePaths.contains(path)) {
                                pendingImagePaths.add(path);
                            }
                        }
                    }
                    updateFooterVisibility();
                    messageAdapter.setMessages(messages);
                    messageAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            case 102: {             //链接
                // A link message needs no upload because its media already holds the URL.
                String url = data.getStringExtra("text");
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                Message message = new Message();
                message.setType("1100");
                message.setVcType("2");
                message.setStatus("1");
                List<Media> medias = new ArrayList<>();
                Media media = new Media();
                media.setType("url");
                media.setUrl(url);
                medias.add(media);
                message.setMedias(medias);
                if (messages == null) {
                    messages = new ArrayList<>();
                }
                messages.add(message);

                updateFooterVisibility();
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
                return;
            }
            case 103: {             //章节
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                // Stores the parsed category and shows its name; an unparsable result leaves the
                // previous chapter.
                CategoryResp.Category obj = CategoryResp.Category.fromJson(text);
                if (obj != null) {
                    category = obj;
                    if (!StringUtils.isEmpty(String.valueOf(obj.getId()))) {
                        categoryId = String.valueOf(obj.getId());
                    }
                    chapterItemValue.setText(StringUtils.nullToEmpty(obj.getName()));
                }
                return;
            }
            case 104: {             //评价设置
                // An empty result clears the evaluation and shows the not-opened text instead of a
                // title.
                String text = data.getStringExtra("text");
                String value;
                if (StringUtils.isEmpty(text)) {
                    evaluation = null;
                    value = getString(R.string.vc_not_open_evaluation);
                } else {
                    evaluation = TemplateListResp.Template.fromJson(text);
                    value = evaluation.getTitle();
                }
                evaluationValue.setText(value);
                return;
            }
            case 105: {             //背景图
                // 成功选择资源
                String[] paths;
                String path;
                paths = data.getStringArrayExtra("selected_paths");
                // Only the first path is used: the preview is shown and the upload starts at once,
                // before publishing.
                if (paths != null && paths.length >= 0) {
                    if (paths == null || paths.length <= 0) {
                        return;
                    }
                    path = paths[0];
                    ImageLoaderUtils.displayImageWithListener(bgImage, path, null);
                    bgImagePath = path;
                    uploadBackground();
                }
                return;
            }
            // 课前指引
            case 45058:
            case 45064:
            case 45067:
            case 45070:
            case 45073:
            case 45076:
            case 45079: {
                // Merges the picked list into beforeItems and drops repeats with a LinkedHashSet,
                // keeping each item's first position. Which items count as repeats depends on
                // GroupMessage's equals and hashCode. Example: existing [A, B] plus picked [B, C]
                // gives [A, B, C].
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                List<GroupMessage> list = new Gson().fromJson(text, new TypeToken<List<GroupMessage>>() {}.getType());
                if (list != null && !list.isEmpty()) {
                    if (beforeItems == null) {
                        beforeItems = new ArrayList<>();
                        beforeItems.addAll(list);
                    } else {
                        beforeItems.addAll(list);
                    }

                    if (beforeItems != null && !beforeItems.isEmpty()) {
                        Set<GroupMessage> set = new LinkedHashSet<GroupMessage>(beforeItems);
                        List<GroupMessage> gmList = new ArrayList<>(set);
                        if (!gmList.isEmpty()) {
                            beforeItems = gmList;
                        }
                    }

                    refreshBeforeAdapter();
                }
                return;
            }
            // 课堂设计
            case 45059:
            case 45065:
            case 45068:
            case 45071:
            case 45074: {
                // Flattens each picked card into single-media design messages: one "1100" message
                // per photo, per audio and per non-PowerPoint attachment, each with vcType "2" and
                // status "1". ppt and pptx attachments are collected and sent for conversion;
                // their pages arrive in the branch labelled ppt to image.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                List<GroupMessage> list = new Gson().fromJson(text, new TypeToken<List<GroupMessage>>() {}.getType());
                if (list == null || list.isEmpty()) {
                    return;
                }
                for (GroupMessage gm : list) {
                    // A null card ends the whole case at once, skipping the adapter refresh below.
                    if (gm == null) {
                        return;
                    }
                    StringBuilder sb = new StringBuilder();
                    ArrayList<Attachment> photoList = gm.getPhotos();
                    if (photoList != null && !photoList.isEmpty()) {
                        for (Attachment a : photoList) {
                            List<Media> medias = new ArrayList<>();
                            Media m = new Media();
                            m.setLocalPath(a.getLocalPath());
                            m.setUrl(a.getUrl());
                            m.setType(a.getType());
                            m.setName(a.getName());
                            m.setThumbnail(a.getThumbnail());
                            m.setDuration(a.getDuration());
                            m.setLocalPath(a.getLocalPath());
                            m.setStatus("1");
                            m.setSize(a.getFileSize());
                            medias.add(m);

                            Message message = new Message();
                            message.setStatus("1");
                            message.setType("1100");
                            message.setVcType("2");
                            message.setMedias(medias);

                            if (messages == null) {
                                messages = new ArrayList<>();
                            }
                            messages.add(message);
                        }
                    }

                    ArrayList<Attachment> sounds = gm.getAudios();
                    if (sounds != null && !sounds.isEmpty()) {
                        for (Attachment a : sounds) {
                            List<Media> medias = new ArrayList<>();
                            Media m = new Media();
                            m.setUrl(a.getUrl());
                            m.setType(a.getType());
                            m.setName(a.getName());
                            m.setThumbnail(a.getThumbnail());
                            m.setDuration(a.getDuration());
                            m.setLocalPath(a.getLocalPath());
                            m.setStatus("1");
                            m.setSize(a.getFileSize());
                            medias.add(m);

                            Message message = new Message();
                            message.setStatus("1");
                            message.setType("1100");
                            message.setVcType("2");
                            message.setMedias(medias);

                            if (messages == null) {
                                messages = new ArrayList<>();
                            }
                            messages.add(message);
                        }
                    }

                    ArrayList<Attachment> attachments = gm.getAttachments();
                    if (attachments != null && !attachments.isEmpty()) {
                        for (Attachment a : attachments) {
                            // Example: attachments a.pptx (url u1), b.doc and c.ppt (url u3) give
                            // one message for b.doc and the conversion string "u1,u3" once the
                            // trailing comma is removed.
                            String type = a.getFileExt();
                            if ("ppt".equals(type) || "pptx".equals(type)) {
                                sb.append(a.getUrl()).append(",");
                                continue;
                            }
                            List<Media> medias = new ArrayList<>();
                            Media m = new Media();
                            m.setUrl(a.getUrl());
                            m.setType(a.getType());
                            m.setName(a.getName());
                            m.setThumbnail(a.getThumbnail());
                            m.setDuration(a.getDuration());
                            m.setLocalPath(a.getLocalPath());
                            m.setStatus("1");
                            m.setSize(a.getFileSize());
                            medias.add(m);

                            Message message = new Message();
                            message.setStatus("1");
                            message.setType("1100");
                            message.setVcType("2");
                            message.setMedias(medias);

                            if (messages == null) {
                                messages = new ArrayList<>();
                            }
                            messages.add(message);
                        }

                        // ppt 需要先转换成图片
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                            // The request is issued per card that has PowerPoint files, so two
                            // such cards send two conversion requests.
                            initHandler();
                            showLoadingText(getString(R.string.loading_data), true);
                            new VcManager(getActivity().getApplicationContext())
                                    .loadPptImages(getCurrentUserId(), sb.toString(), new WeakRefResponseListener(this));
                        }
                    }
                }
                updateFooterVisibility();
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
                return;
            }
            // 课后指引
            case 45060:
            case 45066:
            case 45069:
            case 45072:
            case 45075:
            case 45078:
            case 45081: {
                // Same merge and de-duplication as the before-class case, applied to afterItems.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                List<GroupMessage> list = new Gson().fromJson(text, new TypeToken<List<GroupMessage>>() {}.getType());
                if (list != null && !list.isEmpty()) {
                    if (afterItems == null) {
                        afterItems = new ArrayList<>();
                        afterItems.addAll(list);
                    } else {
                        afterItems.addAll(list);
                    }

                    if (afterItems != null && !afterItems.isEmpty()) {
                        Set<GroupMessage> set = new LinkedHashSet<GroupMessage>(afterItems);
                        List<GroupMessage> gmList = new ArrayList<>(set);
                        if (!gmList.isEmpty()) {
                            afterItems = gmList;
                        }
                    }

                    refreshAfterAdapter();
                }
                return;
            }
            case 45061: {
                // Adds the single returned "1047" card to the before-class section without
                // de-duplication.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupMessage message = GroupMessage.fromJson(text);
                if (message == null) {
                    return;
                }
                if (beforeItems == null) {
                    beforeItems = new ArrayList<>();
                }
                beforeItems.add(message);
                refreshBeforeAdapter();
                return;
            }
            case 45062: {
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                // Splits the returned exercise set into one "1047" design message per question,
                // with the question JSON as the extension; the question setting dialog edits these
                // messages later.
                Praxis prx = Praxis.fromJson(text);
                if (prx == null) {
                    return;
                }
                List<? extends Question> items1 = prx.getQuestions();
                if (items1 == null || items1.isEmpty()) {
                    return;
                }

                if (messages == null) {
                    messages = new ArrayList<>();
                }
                Message msg;
                for (Question q : items1) {
                    msg = new Message();
                    msg.setStatus("1");
                    msg.setType("1047");
                    msg.setExtension(q.toJson());
                    msg.setVcType("2");
                    messages.add(msg);
                }
                updateFooterVisibility();
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
                return;
            }
            case 45063: {
                // Adds the single returned card to the after-class section without de-duplication.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                GroupMessage message = GroupMessage.fromJson(text);
                if (message == null) {
                    return;
                }
                if (afterItems == null) {
                    afterItems = new ArrayList<>();
                }
                afterItems.add(message);
                refreshAfterAdapter();
                return;
            }
            // Codes not listed here fall back to the base class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A tap with no attachment stops whatever is playing. Otherwise the view's tag_obj string
     * serves as the audio tag and the default file name.
     */
    @Override
    public void onItemClick(MessageAudiosView audiosView, View parent, View view, Object object) {
        Attachment media = (Attachment) object;
        if (media == null) {
            stopAudioPlayback();
            return;
        }

        final String audioTag = (String) audiosView.getTag(R.id.tag_obj);
        playAudio(parent, view, media, audioTag, null);
    }

    /**
     * Toggles or starts playback. Tapping the clip that is playing stops it. Otherwise the source
     * is chosen in this order: a non-empty local file, then a non-empty cached copy for the tag,
     * then a download from the URL with the bubble showing loading. With neither a path nor a URL,
     * playback stops.
     */
    protected synchronized void playAudio(View parent, View view, Attachment media, String audioTag, String audioFilePath) {
        String mediaKey = media.getKey();
        String mediaPath = media.getLocalPath();
        String mediaUrl = media.getUrl();
        if (StringUtils.equals(mediaKey, playingAudioTag) ||
                StringUtils.equals(mediaPath, playingAudioPath) ||
                StringUtils.equals(mediaUrl, playingAudioUrl)) {
            stopAudioPlayback();
            return;
        }

        // 如果没有可用的，则不播放。
        if (StringUtils.isEmpty(mediaPath) && StringUtils.isEmpty(mediaUrl)) {
            stopAudioPlayback();
            return;
        }

        // Without an explicit file name the tag is used.
        if (audioFilePath == null) {
            audioFilePath = audioTag;
        }

        if (!StringUtils.isEmpty(mediaPath)) {
            File file = new File(mediaPath);
            if (file.exists() && file.length() > 0) {
                startAudio(mediaPath, null, audioFilePath, mediaKey, false, view);
                return;
            }
        }

        if (!StringUtils.isEmpty(mediaUrl)) {
            String fp = audioBubble != null ? audioBubble.getCachedPath(audioTag) : null;
            if (!StringUtils.isEmpty(fp)) {
                File file = new File(fp);
                if (file.exists() && file.length() > 0) {
                    startAudio(fp, null, audioFilePath, mediaKey, false, view);
                    return;
                }
            }
            startAudio(null, mediaUrl, audioFilePath, mediaKey, true, view);
        } else {
            stopAudioPlayback();
        }
    }

    /**
     * Resets the previous bubble, records the new clip as playing, creates the controller on first
     * use and starts it. The state is stored before play so the download and playback callbacks
     * can compare against playingAudioTag.
     */
    protected void startAudio(String filePath, String downUrl, String name, String objectKey, boolean isDownloading, View parent) {
        if (playingView != null) {
            AudioBubbleView bubble = (AudioBubbleView) playingView;
            bubble.showStopped();
        }
        playingAudioTag = objectKey;
        playingAudioPath = filePath;
        playingAudioUrl = downUrl;
        playingView = parent;
        playingIsDownloading = isDownloading;

        if (audioBubble == null) {
            audioBubble = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }
        audioBubble.play(filePath, downUrl, name, objectKey);
        if (parent != null) {
            if (isDownloading) {
                ((AudioBubbleView) parent).showLoading();
            } else {
                ((AudioBubbleView) parent).showPlaying();
            }
        }
    }

    /**
     * Opens an attachment by its type: URLs in a web page, videos in the player, office files
     * through the server file viewer, and anything else through FileViewLauncher.
     */
    @Override
    public void onAttachmentClick(AttachmentsView audiosView, View parent, Object object, Object object1) {
        if (object1 == null) {
            return;
        }

        Attachment media = (Attachment) object1;
        String type = media.getType();
        if ("url".equals(type)) {
            String url = media.getUrl();
            if (!StringUtils.isEmpty(url)) {
                startActivity(ViewWebPage.createIntent(getActivity(), StringUtils.nullToEmpty(media.getName()), url));
            }
            return;
        }

        if ("video".equals(type)) {

            // The local copy is used only when the state equals 100 and the file exists; otherwise
            // the remote URL is resolved.
            int state = media.getState();
            String url = media.getLocalPath();
            if (100 != state) {
                url = null;
            } else {
                if (StringUtils.isEmpty(url) || !new File(url).exists()) {
                    url = null;
                }
            }

            if (null == url) {
                url = ApiUrls.resolveFileUrl(media.getUrl());
            }
            Intent intent = VideoPlayer.createIntentWithAttachment(getActivity(), ContentUris2.MediaTable.CONTENT_URI, null, url, media.getName(), media.getKey(), true);
            startActivity(intent);
            return;
        }

        String url = media.getUrl();
        String name = media.getName();
        if (Utility.isOfficeFile(name)) {
            // The raw URL is placed into the viewer path, and the attachment key and media table
            // URI go along with the intent.
            String url2 = ApiUrls.formatApiUrl("/commons/file/view/%1$s", new Object[] {url});
            Intent intent = ViewWebPage.createIntent(getActivity(), name, url2);
            ViewWebPage.setAttachmentId(intent, media.getKey());
            ViewWebPage.setAttachmentUri(intent, ContentUris2.MediaTable.CONTENT_URI);
            startActivity(intent);
            return;
        }

        if (!StringUtils.isEmpty(url)) {
            url = ApiUrls.resolveFileUrl(url);
        }

        // The size defaults to 0 when it is missing or not a number.
        long size = 0;
        String fileSize = media.getFileSize();
        if (!StringUtils.isEmpty(fileSize)) {
            try {
                size = Long.parseLong(fileSize);
            } catch (Exception e) {
                size = 0;
            }
        }
        FileViewLauncher.openFileWithFragment(this, ContentUris2.MediaTable.CONTENT_URI, null, url, null, media.getName(), size, true, 0);
    }

    /**
     * For type "1033" the map gets the first chance and, if it handles the tap, nothing else
     * happens. Otherwise all photos open in the viewer from the first.
     */
    @Override
    public void onImageClick(ImagesView view, View parent) {
        GroupMessage item = (GroupMessage) view.getTag();
        if (item == null) {
            return;
        }

        if ("1033".equals(item.getType())) {
            if (MessageCardEventUtil.showPositionsOnMap(this, getActivity(), item)) {
                return;
            }
        }

        ArrayList<ViewImage> l = new ArrayList<>();
        List<Attachment> attachments = item.getPhotos();
        for (Attachment attachment : attachments) {
            ViewImage image = new ViewImage();
            image.setUrl(attachment.getUrl());
            l.add(image);
        }

        Intent i = ViewImages.createIntentFromList(getActivity(), l, 0);
        ViewImages.setSaveEnabled(i, true);
        startActivity(i);
    }

    /**
     * For type "1033" position 0 is the map entry and later positions shift down by one, so
     * position 3 opens photo index 2. Other types use the position as it is.
     */
    @Override
    public void onImageItemClick(ImagesView view, AdapterView<?> parent, View itemView, int position) {
        GroupMessage item = (GroupMessage) view.getTag();
        if (item == null) {
            return;
        }

        int index = position;
        if ("1033".equals(item.getType())) {
            if (position == 0) {
                if (MessageCardEventUtil.showPositionsOnMap(this, getActivity(), item)) {
                    return;
                }
            } else {
                index = position - 1;
            }
        }

        ArrayList<ViewImage> l = new ArrayList<>();
        List<Attachment> attachments = item.getPhotos();
        for (Attachment attachment : attachments) {
            ViewImage image = new ViewImage();
            image.setUrl(attachment.getUrl());
            l.add(image);
        }

        Intent i = ViewImages.createIntentFromList(getActivity(), l, index);
        ViewImages.setSaveEnabled(i, true);
        ViewImages.setShowIndexBar(i, true);
        startActivity(i);
    }

    /**
     * Clears the playing state, then refreshes both card adapters so the finished bubble redraws
     * as stopped.
     */
    @Override
    public void onPlayComplete(AudioBubbleView.AudioPlayController audioController, String uuid) {
        stopAudioPlayback();
        if (beforeAdapter != null) {
            beforeAdapter.notifyDataSetChanged();
        }

        if (afterAdapter != null) {
            afterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a download for the clip still marked as playing restarts playback; a download for a
     * clip since stopped or replaced is ignored. The restart passes no view, so the adapters are
     * refreshed to redraw the bubbles from the playing fields.
     */
    @Override
    public void onDownloadComplete(AudioBubbleView.AudioPlayController audioController, String uuid, String path, String url) {
        if (uuid.equals(playingAudioTag)) {
            startAudio(url, null, path, uuid, false, null);
            if (beforeAdapter != null) {
                beforeAdapter.notifyDataSetChanged();
            }

            if (afterAdapter != null) {
                afterAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Failures for other clips are ignored; a failure for the current clip stops playback and
     * redraws both lists.
     */
    @Override
    public void onDownloadFailed(AudioBubbleView.AudioPlayController audioController, String uuid, String message) {
        if (!uuid.equals(playingAudioTag)) {
            return;
        }

        stopAudioPlayback();

        if (beforeAdapter != null) {
            beforeAdapter.notifyDataSetChanged();
        }

        if (afterAdapter != null) {
            afterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finishes the setup that needs the views. It creates the shared lists before the adapters,
     * since the adapters receive them at creation. It then reads the course info, gives both
     * adapters a map of group apps, restores a chapter passed in the arguments and starts the
     * settings load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headerTexts = new ArrayList<>();
        footerViews = new ArrayList<>();
        headerViews = new ArrayList<>();
        beforeList.setAdapter(getBeforeAdapter());
        afterList.setAdapter(getAfterAdapter());

        CourseResp2.CourseItem course = UserPreferences.getResourceCourseInfo(getActivity(), getCurrentUserId(), groupNumber);
        if (course != null) {
            // Course type "28" gives courseType "1" and any other gives "2"; courseName is taken
            // in both cases.
            if ("28".equals(course.getType())) {
                courseType = "1";
                if (course.getId() != null) {
                    String.valueOf(course.getId());
                }
                courseName = course.getName();
            } else {
                courseType = "2";
                if (course.getId() != null) {
                    String.valueOf(course.getId());
                }
                courseName = course.getName();
            }
        }

        ArrayList<GroupAppRecord> list = GroupManager.getGroupApps(getActivity(), getCurrentUserId());
        if (list != null && !list.isEmpty()) {
            // When app types repeat, the first record for each type is kept.
            HashMap<String, GroupAppRecord> map = new HashMap<String, GroupAppRecord>();
            for (GroupAppRecord record : list) {
                String type = record.getAppType();
                if (!map.containsKey(type)) {
                    map.put(type, record);
                }
            }

            ResourceCardAdapter before = getBeforeAdapter();
            getAfterAdapter().setItemMap(map);
            before.setItemMap(map);
        }

        // A chapter from the arguments is applied only for groupType "23", the only case where
        // chapterItemValue is bound.
        if (!StringUtils.isEmpty(chapterInfoText) && "23".equals(groupType)) {
            CategoryResp.Category category = CategoryResp.Category.fromJson(chapterInfoText);
            if (category != null) {
                this.category = category;
                if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                    categoryId = String.valueOf(category.getId());
                }
                chapterItemValue.setText(StringUtils.nullToEmpty(category.getName()));
            }
        }

        initHandler();
        loadChallengeSettings();
    }

    /**
     * Canceled results and missing data go straight to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            handleActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One handler for every view that set this fragment as listener. Tip and add buttons share ids
     * across sections and are told apart by the section id in tag_id.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {      //返回
            getActivity().onBackPressed();
        } else if (id == R.id.chapter_item) {
            // The chapter row reacts only for groupType "23"; onViewCreated hides it otherwise.
            if ("23".equals(groupType)) {
                Intent intent = NormalActivity.createChapterSelectIntent(getActivity(), groupNumber, groupName, "", messageType, "", "");
                intent.putExtra("group_type", groupType);
                startActivityForResult(intent, 103);
                return;
            }
        } else if (id == R.id.add_content) {
            Integer _id = (Integer) v.getTag(R.id.tag_id);
            if (_id == null) {
                return;
            }
            if (R.id.before_class == _id.intValue()) {  // 课前指引
                showBeforeMenu();
            } else if (R.id.class_design == _id.intValue()) {  // 课堂设计
                showDesignMenu();
            } else if (R.id.after_class == _id.intValue()) {  // 课后指引
                showAfterMenu();
            } else if (R.id.evaluate == _id.intValue()) {  // 评价设置
                final Intent intent = TemplateListFragment.newIntent(getActivity(), groupId, groupNumber, messageType);
                startActivityForResult(intent, 104);
            }

        } else if (id == R.id.evaluate_item) {  // 评价设置
            final Intent intent = TemplateListFragment.newIntent(getActivity(), groupId, groupNumber, messageType);
            startActivityForResult(intent, 104);
        } else if (id == R.id.tip) {
            Integer _id = (Integer) v.getTag(R.id.tag_id);
            if (_id == null) {
                return;
            }
            if (R.id.before_class == _id.intValue()) {
                showTip(getString(R.string.before_class_resource_tip));
            } else if (R.id.class_design == _id.intValue()) {  // 课堂设计
                showTip(getString(R.string.classroom_design_tip));
            } else if (R.id.after_class == _id.intValue()) {  // 课后指引
                showTip(getString(R.string.after_class_resource_tip));
            } else if (R.id.evaluate == _id.intValue()) {  // 评价设置
                showTip(getString(R.string.evaluate_resource_tip));
            }

        } else if (id == R.id.action_item) {
            // For "1047" cards it opens the question list with the ids of all non-zero questions.
            // For "1069" cards with an extension it opens the article detail. Other types do
            // nothing.
            GroupMessage item = (GroupMessage) v.getTag();
            if (item == null) {
                return;
            }
            String type = item.getType();
            if ("1047".equals(type)) {
                String ext = item.getExtension();
                if (StringUtils.isEmpty(ext)) {
                    return;
                }
                Praxis prx = Praxis.fromJson(ext);
                if (prx == null) {
                    return;
                }

                List<? extends Question> items2 = prx.getQuestions();
                if (items2 == null || items2.isEmpty()) {
                    return;
                }
                ArrayList<String> qids = new ArrayList<>();
                for (Question q : items2) {
                    if (q.getId() != null && q.getId().longValue() != 0L) {
                        qids.add(String.valueOf(q.getId()));
                    }
                }

                if (qids.isEmpty()) {
                    return;
                }
                startActivity(NormalActivity.createQuestionListIntent(getActivity(), qids, categoryId, courseName));
            } else if ("1069".equals(type) && !StringUtils.isEmpty(item.getExtension())) {
                Praxis prx = Praxis.fromJson(item.getExtension());
                if (prx != null && prx.getMsgId() != null) {
                    Intent intent = NormalActivity.createArticleDetailIntent(getActivity(), String.valueOf(prx.getMsgId()), groupNumber, item.getMsgId());
                    intent.putExtra("from_vc", true);
                    startActivity(intent);
                }
            }
        } else if (id == R.id.more) {       //更多
            GroupMessage item = (GroupMessage) v.getTag();
            if (item == null) {
                return;
            }
            showMoreMenu(item);
        } else if (id == R.id.delete) {
            // Removes the design message and updates the list. When the message was found and
            // others remain, the adapter is told position index + 1, one past the list index;
            // otherwise the whole adapter is refreshed. Example: deleting the second of three
            // messages notifies position 2.
            Message msg = (Message) v.getTag();
            int index = -1;
            if (messages != null) {
                index = messages.indexOf(msg);
                messages.remove(msg);
            }

            updateFooterVisibility();

            if (index >= 0 && messages != null && !messages.isEmpty()) {
                messageAdapter.notifyItemRemoved(index + 1);
            } else {
                messageAdapter.setMessages(messages);
                messageAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.title_right_img_btn) {      //确定
            // The confirm button starts the full publish sequence, including any pending uploads.
            submitMessages();
        } else if (id == R.id.add_bg) {       //添加背景图
            pickBackgroundImage();
        }
    }

    /**
     * Reads the group identity and an optional chapter JSON from the arguments, which must be set,
     * and loads the relations the section menus are later built from.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        groupId = bundle.getString("group_id");
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name"); // 群名
        groupType = bundle.getString("group_type");
        messageType = bundle.getString("message_type");
        if (bundle.containsKey("chapter_info_text")) {
            chapterInfoText = bundle.getString("chapter_info_text");
        }
        groupRelations = loadGroupRelations();
    }

    /**
     * Dismisses and drops every menu and dialog and clears the shared view lists, so a recreated
     * view builds fresh menus; the audio player is released here as well.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (moreMenu != null) {
            if (moreMenu.isShowing()) {
                moreMenu.dismiss();
            }
            moreMenu = null;
        }

        if (copyMenu != null) {
            if (copyMenu.isShowing()) {
                copyMenu.dismiss();
            }
            copyMenu = null;
        }

        if (beforeMenu != null) {
            if (beforeMenu.isShowing()) {
                beforeMenu.dismiss();
            }
            beforeMenu = null;
        }

        if (designMenu != null) {
            if (designMenu.isShowing()) {
                designMenu.dismiss();
            }
            designMenu = null;
        }

        if (afterMenu != null) {
            if (afterMenu.isShowing()) {
                afterMenu.dismiss();
            }
            afterMenu = null;
        }

        if (headerViews != null) {
            headerViews.clear();
        }

        if (headerTexts != null) {
            headerTexts.clear();
        }

        if (footerViews != null) {
            footerViews.clear();
        }

        if (audioBubble != null) {
            audioBubble.releasePlayer();
        }
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }

        if (discardDialog != null) {
            if (discardDialog.isShowing()) {
                discardDialog.dismiss();
            }
            discardDialog = null;
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_vc_lib_message, container, false);
    }

    /**
     * Shows the footer spacer only while design messages exist, and returns early when the view is
     * not bound yet.
     */
    protected void updateFooterVisibility() {
        if (footerSpace == null) {
            return;
        }
        if (messages == null || messages.isEmpty()) {
            footerSpace.setVisibility(View.GONE);
        } else {
            footerSpace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the card before the showing check, so a tap while the menu is open still retargets
     * currentItem. The items are rebuilt each time: Delete as 1 and cancel as 5.
     */
    protected void showMoreMenu(GroupMessage item) {
        if (item == null) {
            return;
        }

        currentItem = item;

        if (moreMenu != null && moreMenu.isShowing()) {
            return;
        }
        if (moreMenu == null) {
            moreMenu = new OptionsDialog(getActivity());
            moreMenu.setOnItemSelectedListener(this);
        } else {
            moreMenu.clear();
        }

        moreMenu.addItem(1, R.string.delete);
        moreMenu.addItem(5, R.string.cancel);
        moreMenu.show();
    }

    /**
     * Binds the title bar and the four section headers, setting each tip and add button's tag_id
     * to its section so onClick can route it, then builds the design grid with its adapter and
     * drag support.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.publish_vc_lib_title);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);

        View chapterView = view.findViewById(R.id.chapter_item);
        if ("23".equals(groupType)) {
            chapterView.setOnClickListener(this);
            chapterItemValue = (TextView) view.findViewById(R.id.chapter_item_value);
        } else {
            chapterView.setVisibility(View.GONE);
        }

        initBeforeSection(view);

        View designView = view.findViewById(R.id.class_design);
        UIAction.setItemBackground(designView, R.drawable.bg_pref_item_divider_none);
        TextView tv = (TextView) designView.findViewById(R.id.title);
        tv.setText(R.string.classroom_design);

        View designTip = designView.findViewById(R.id.tip);
        designTip.setTag(R.id.tag_id, R.id.class_design);
        designTip.setOnClickListener(this);

        View design_add = designView.findViewById(R.id.add_content);
        design_add.setTag(R.id.tag_id, R.id.class_design);
        design_add.setOnClickListener(this);

        afterClassView = view.findViewById(R.id.after_class);
        footerSpace = view.findViewById(R.id.footer_space);
        UIAction.setItemBackground(afterClassView, R.drawable.bg_pref_item_divider_none);
        tv = (TextView) afterClassView.findViewById(R.id.title);
        tv.setText(R.string.after_class_resource);

        View afterTip = afterClassView.findViewById(R.id.tip);
        afterTip.setTag(R.id.tag_id, R.id.after_class);
        afterTip.setOnClickListener(this);

        View afterAdd = afterClassView.findViewById(R.id.add_content);
        afterAdd.setTag(R.id.tag_id, R.id.after_class);
        afterAdd.setOnClickListener(this);

        afterList = (ExtendListView) view.findViewById(R.id.after_list);
        afterList.setInScrollContainer(true);

        evaluateView = view.findViewById(R.id.evaluate_item);
        tv = (TextView) evaluateView.findViewById(R.id.title);
        tv.setText(R.string.evaluate_class);

        View evaluateTip = evaluateView.findViewById(R.id.tip);
        evaluateTip.setTag(R.id.tag_id, R.id.evaluate);
        evaluateTip.setOnClickListener(this);

        View evaluateAdd = evaluateView.findViewById(R.id.add_content);
        evaluateAdd.setTag(R.id.tag_id, R.id.evaluate);
        evaluateAdd.setOnClickListener(this);

        evaluationValue = (TextView) view.findViewById(R.id.value);

        evaluateView.setOnClickListener(this);

        imageSettingView = view.findViewById(R.id.image_setting);

        View addBg = imageSettingView.findViewById(R.id.add_bg);
        addBg.setOnClickListener(this);

        bgImage = (ImageView) imageSettingView.findViewById(R.id.bg_img);

        challengerModeView = view.findViewById(R.id.item_challenger_mode_setting);
        // The challenger checkbox starts unchecked with no listener; submitMessages reads its
        // state.
        challengerModeCheck = UIAction.setCheckBoxItem(view, R.id.item_challenger_mode_setting, R.string.challenger_mode, false, (CompoundButton.OnCheckedChangeListener) null);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // setHasFixedSize and the layout manager are applied only when SDK_INT is at least 9.
        if (Build.VERSION.SDK_INT >= 9) {
            recyclerView.setHasFixedSize(true);
        }

        // Two spans, divided between full-width and single-column rows by SpanSizeLookup.
        GridLayoutManager messageLayoutManager = new VcGridLayoutManager(getAppContext(), 2, GridLayoutManager.VERTICAL, false);
        messageLayoutManager.setSpanSizeLookup(new SpanSizeLookup());
        if (Build.VERSION.SDK_INT >= 9) {
            recyclerView.setLayoutManager(messageLayoutManager);
        }
        View tHeaderView = view.findViewById(R.id.header);
        View tFooterView = view.findViewById(R.id.footer);

        // Header and footer are taken out of their layout parents and given RecyclerView layout
        // params, since a view can have only one parent and the adapter will place them as rows.
        ViewGroup parent = (ViewGroup) tHeaderView.getParent();
        parent.removeView(tHeaderView);
        tHeaderView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        parent = (ViewGroup) tFooterView.getParent();
        parent.removeView(tFooterView);
        tFooterView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        // The design adapter receives both itemClickListener and this fragment as click listeners,
        // so item views reach onClick and the question setting dialog.
        messageAdapter = new MessageListAdapter(getActivity(), getCurrentUserId(), false, itemClickListener);
        messageAdapter.setCheckShown(true);
        messageAdapter.setActionShown(true);
        messageAdapter.setItemClickListener(this);
        messageAdapter.setHeaderView(tHeaderView); // 头部
        messageAdapter.setFooterView(tFooterView); // 尾部
        recyclerView.setAdapter(messageAdapter);

        // Drag moves are reported to messageAdapter, which is passed in as the DragListener.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(messageAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

}
