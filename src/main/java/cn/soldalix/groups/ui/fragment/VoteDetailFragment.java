/*
 * Lets a user compose a message that carries a one-question questionnaire: a header option with
 * title text and media, a list of selectable options, a response range, an end time, a per-person
 * limit from 1 to 10, a visibility category and an anonymity checkbox. The header is built into
 * the list in onViewCreated, and the option rows come from an OptionMediaAdapter over the shared
 * options list. Results from picker screens update the range, the category, or the media of
 * whichever row was last acted on. buildMessage validates the input and packs it as questionnaire
 * JSON in the extension type and DisplaySettings JSON in the message JSON. When local files are
 * referenced, it parks the message in pendingMessage and uploads them, and onResult swaps in the
 * returned file ids before sending or saving; submitMessage(Message) reads those same JSON fields
 * back into the editor.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.logic.model.Image;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DisplaySettings;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupTarget;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.QuizInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.OptionMediaAdapter;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DataResponseHandler;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.NullDefaults;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 新建答疑
 */
@FragmentName("PublishAnswerFragment")
public class VoteDetailFragment extends MessageTemplateFragment implements View.OnClickListener,
        BackPressListener, PickerBase.PickerEventListener, OptionsDialog.OnItemSelectedListener,
        OptionMediaAdapter.OptionActionListener, OptionMediaAdapter.ContentChangeListener, DataResponseHandler.ResultCallback {
    private String groupId;

    private String groupNumber;

    private String groupName;

    private String groupType;

    private String messageType;

    /**
     * Window soft input mode read from the "na_sim" argument and applied to the activity window in
     * onViewCreated.
     */
    private int softInputMode;

    /**
     * Records whether the last buildMessage call came from a send, so onResult knows whether to
     * call submitMessage() or submit("3") after the upload.
     */
    private boolean sendRequest;

    private ListView listView;

    private EditText answerEditText;

    private OptionMediaView optionMediaView;

    private TextView rangValueView;

    private TextView endTimeView;

    private TextView visibleValueView;

    private TextView limitValueView;

    private CheckBox anonymousCheckBox;

    /**
     * Ids returned by the display-range screen (request 260), passed back as "selected_ids_in" the
     * next time that screen opens so it starts with the same selection.
     */
    private ArrayList<String> selectedIds;

    /**
     * Groups returned by the display-range screen; entries of type "3" or "4" are skipped both
     * when counting them for the label and when turning them into recipients.
     */
    private List<GroupInfo> selectedGroups;

    /**
     * Members chosen on the member picker (request 259); set to null whenever the choice falls
     * back to all members.
     */
    private List<GroupRelationInfo> selectedGroupRelations;

    private DateHourPicker datePicker;

    private OptionsDialog limitPicker;

    /**
     * Visibility category last shown; buildMessage stores it in DisplaySettings.isAnonymousObj,
     * which submitMessage(Message) reads back.
     */
    private CategoryResp.Category selectedCategory;
    private String categoryValue;
    private String categoryId;

    private OptionMediaAdapter optionAdapter;

    /**
     * The same list object is handed to the adapter with setItems, so edits made through the rows
     * and the changes made here act on one list.
     */
    private List<QuestionInfo.Option> options;

    /**
     * Set only by onConfirm with a time that is not in the past; required for a send, optional for
     * a draft.
     */
    private Date endTime;

    //            current : 当前正在编辑的多媒体输入控件(视图的引用)
    private OptionMediaView currentOptionMediaView;

    //            current : 当前操作的是选项中的哪一项选项(数据的引用)
    private QuestionInfo.Option currentOption;

    /**
     * Responses allowed per person; changed through limitPicker (1 to 10) and restored from the
     * settings maxValue, defaulting to 1.
     */
    private int personLimit = 1;

    /**
     * While true, buildMessage attaches no explicit recipients and includeSelf stays true.
     */
    private boolean selectAllMembers = true;

    private AlertDialogExt loadingDialog;

    /**
     * Files handed to DataResponseHandler; key and value are both the local path.
     */
    private HashMap<String, String> uploadFiles;

    /**
     * Upload result keyed by local path; onResult uses it to replace each local fileId with the
     * server id.
     */
    private HashMap<String, FileResp.FileInfo> uploadedMediaMap;

    /**
     * Message held while its files upload; the next buildMessage returns it once and clears it,
     * and onError drops it.
     */
    private Message pendingMessage;

    /**
     * Questionnaire last built by buildMessage or loaded by submitMessage(Message); onBeforeSubmit
     * reads its title and onResult rewrites its media ids.
     */
    private QuestionInfo.Questionnaire question;

    /**
     * First question of a loaded questionnaire; onActivityCreated uses its options instead of
     * creating blank ones.
     */
    private QuestionInfo.Question currentQuestion;

    /**
     * Builds the list header holding the title text, header media, range, end time, limit,
     * visibility and anonymity rows, and keeps references to their value views. It must run after
     * listView is found and before the adapter is set, because older platform versions require
     * header views to be added before setAdapter.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.publish_answer_header_view, listView, false);
        anonymousCheckBox = (CheckBox) headerView.findViewById(R.id.chk_is_role_on);
        // Starts checked, so a new questionnaire is stored with the disabled anonymity value
        // unless the user unchecks it.
        anonymousCheckBox.setChecked(true);

        headerView.findViewById(R.id.answer_rang_item).setOnClickListener(this);
        rangValueView = (TextView) headerView.findViewById(R.id.answer_rang_value);

        // Group types "1" and "2" use the member picker (request 259) in onClick, so their default
        // label is the all-members text; every other type uses the display-range screen and shows
        // the plain "all" text.
        if ("1".equals(groupType) || "2".equals(groupType)) {
            rangValueView.setText(R.string.publish_notice_members_all);

        } else {
            rangValueView.setText(R.string.all);
        }

        headerView.findViewById(R.id.end_time_item).setOnClickListener(this);
        endTimeView = (TextView) headerView.findViewById(R.id.end_time_value);
        headerView.findViewById(R.id.answer_limit_item).setOnClickListener(this);
        limitValueView = (TextView) headerView.findViewById(R.id.answer_limit_value);
        // Shows the default limit of 1 until the user picks another value.
        limitValueView.setText(getString(R.string.answer_limit_person_fmt, personLimit));

        headerView.findViewById(R.id.answer_visible_item).setOnClickListener(this);
        visibleValueView = (TextView) headerView.findViewById(R.id.answer_visible_value);

        optionMediaView = (OptionMediaView) headerView.findViewById(R.id.medias_view);
        // The header media view edits the title option; its picker results arrive through request
        // codes 261 and 262 in onActivityResult.
        optionMediaView.setMessageType(messageType);
        optionMediaView.setFragment(this);

        answerEditText = (EditText) headerView.findViewById(R.id.answer_text);
        answerEditText.setHint(getString(R.string.answer_title_hint));

        listView.addHeaderView(headerView);
    }

    /**
     * Shows a visibility category for the "109" category list. It first tries the cached list and
     * takes its first entry flagged enabled. With no cache, or with no enabled entry, it queries
     * the server, and the reply is handled under request id 1280 in handleResponse.
     */
    private void loadCategory() {
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(), groupNumber, null,
                "109", null, null, null, null);
        CategoryResp categoryResp = Utility.getContentFromCache(getActivity(),
                getCurrentUserId(), key, CategoryResp.class);

        // Stays 0 when nothing is cached, so the query asks for the full list; longOrZero also
        // turns a null cached timestamp into 0.
        Long ts = 0L;

        if (categoryResp != null) {
            ts = categoryResp.getTs();

            ArrayList<CategoryResp.Category> list = categoryResp.getCategorys();
            // A cache entry with an empty list ends here without any network request.
            if (list == null || list.isEmpty()) {
                return;
            }
            for (CategoryResp.Category category : list) {
                if (String.valueOf(Constants.EnableState.enabled).equals(category.getFlag())) {
                    showCategory(category);
                    return;
                }
            }
        }
        initHandler();

        // The cached timestamp lets the server compare against what is already held; the reply
        // goes to handleResponse.
        new CategoryRequest(getActivity().getApplicationContext())
                .queryCategoryListByGroup(getCurrentUserId(), NullDefaults.longOrZero(ts),
                        "109",
                        groupNumber, true, new WeakRefResponseListener(this));
    }

    /**
     * Lazily creates the single adapter shared by onViewCreated, addEmptyOptions, the result
     * handlers and the UI message handler; it needs an attached activity on first call.
     */
    private OptionMediaAdapter getOptionAdapter() {
        if (optionAdapter == null) {
            optionAdapter = new OptionMediaAdapter(getActivity());
        }
        return optionAdapter;
    }

    /**
     * Shows the limit dialog unless it is already showing. The dialog is created once and its
     * items are rebuilt on every show as 1 to 10, each tagged with its Integer value, which
     * onItemSelected reads back.
     */
    private void showLimitPicker() {
        if (limitPicker == null || !limitPicker.isShowing()) {
            if (limitPicker == null) {
                limitPicker = new OptionsDialog(getActivity());
                limitPicker.setOnItemSelectedListener(this);
            }
            limitPicker.recycleItems();
            int limit = 10;
            for (int i = 1; i <= limit; i++) {
                limitPicker.addItem(i, String.valueOf(i), i);
            }
            limitPicker.show();
        }
    }

    /**
     * Appends two blank options to options, creating the list if needed, and refreshes the
     * adapter. Existing entries are kept, so the call adds rows rather than resetting them.
     */
    protected void addEmptyOptions() {
        final int optionCount = 2;
        if (options == null) {
            options = new ArrayList<>();
        }

        for (int i = 0; i < optionCount; i++) {
            QuestionInfo.Option option = new QuestionInfo.Option();
            options.add(option);
        }
        OptionMediaAdapter adapter = getOptionAdapter();
        adapter.setItems(options);
        adapter.notifyDataSetChanged();
    }

    /**
     * Consumes back when hasContent reports option text or an end time and asks for confirmation
     * instead. The dialog is kept in loadingDialog so onDestroyView can dismiss it.
     */
    @Override
    public boolean onBackPressed() {
        if (hasContent()) {
            loadingDialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            loadingDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Message 1 keeps a trailing blank option row. When the last option has any text, file, image
     * or media, a new empty option is appended. For example, with two options, adding a photo to
     * the second gives a third blank row. When the last row is still blank, or the list is empty,
     * nothing is added.
     */
    @Override
    protected boolean handleUiMessage(android.os.Message msg) {

        switch (msg.what) {
            case 1:
                List<QuestionInfo.Option> adapterItem = getOptionAdapter().getItems();
                if (adapterItem.isEmpty()) {
                    return true;
                }
                QuestionInfo.Option singleAdapterItem = adapterItem.get(adapterItem.size() - 1);
                if (hasOptionContent(singleAdapterItem)) {
                    adapterItem.add(new QuestionInfo.Option());
                    getOptionAdapter().setItems(adapterItem);
                    getOptionAdapter().notifyDataSetChanged();
                    return true;
                }
                break;
        }

        // Message 1 with a blank last row and any other message both end with false.
        return false;
    }

    @Override
    public void showFooterPanel(int groupIndex) {
        // Closes the date picker so it does not stay open while the footer panel is shown.
        super.showFooterPanel(groupIndex);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // A reply may arrive after the fragment is detached; without this check getActivity() and
        // the views could be null.
        if (!isAdded()) {
            return;
        }

        switch (response.getRequestInfo().getRequestId()) {
            case 1026:
                // Submission reply: code 1 closes the editor and anything else shows the server
                // message; the loading dialog is dismissed in both cases.
                dismissLoading();
                BaseResp2 resp = (MessageListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    finishSelf();

                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;

            case 1280:
                // Category list from loadCategory: the first enabled entry is shown. A successful
                // reply with no enabled entry changes nothing and shows no message.
                CategoryResp resp1 = (CategoryResp) response.getData();
                if (resp1 != null && resp1.getCode() == 1) {
                    ArrayList<CategoryResp.Category> list = resp1.getCategorys();
                    if (list != null && !list.isEmpty()) {
                        for (CategoryResp.Category category : list) {
                            if (String.valueOf(Constants.EnableState.enabled).equals(category.getFlag())) {
                                showCategory(category);
                                return;
                            }
                        }
                    }

                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;

            default:
                super.handleResponse(response);
                break;
        }
    }

    /**
     * Fills the sender name and avatar from the latest local member record of the current user in
     * this group; with no record, both stay unset.
     */
    @Override
    protected void prepareMessage(Message msg) {
        ContentQueries.Member member = ContentQueries.Member.queryLatest(getActivity(),
                groupNumber, getCurrentUserId(), getCurrentUserId());
        if (member != null) {
            msg.setFromUserName(member.getName());
            msg.setFromUserAvatar(member.getAvatar());
        }
    }

    /**
     * Loads an existing message into the editor. The extension JSON becomes a questionnaire whose
     * first question supplies the shared options. Each option's media is split into photo Images
     * and other MediaItems so the rows can show them. The header option gets the question title
     * and the message media, and the message JSON restores the category and the limit.
     */
    @Override
    protected void submitMessage(@NonNull Message msg) {
        String json = msg.getExtensionType();
        if (StringUtils.isNotEmpty(json)) {
            QuizInfo quizInfo = Utility.fromJsonString(json, QuizInfo.class);
            if (quizInfo != null) {
                this.question = quizInfo.toQuestionInfo(quizInfo);
                List<QuestionInfo.Question> questions = question.getQuestions();
                if (Utility.isCollectionNotEmpty(questions)) {
                    this.currentQuestion = questions.get(0);
                    // The loaded option list itself becomes options, so later edits change the
                    // questionnaire's objects in place.
                    this.options = currentQuestion.getOptions();
                    if (Utility.isCollectionNotEmpty(options)) {
                        for (QuestionInfo.Option option : options) {
                            List<Media> medias = option.getMedias();
                            if (medias != null) {
                                ArrayList<Image> images = new ArrayList<>(medias.size());
                                ArrayList<MediaQuery.MediaItem> items = new ArrayList<>();
                                option.setImages(images);
                                for (Media media : medias) {
                                    String t = media.getType();
                                    if ("photo".equals(t)) {
                                        Image image = new Image();
                                        // Photo file ids are turned into loadable image URIs for
                                        // display.
                                        image.setLocalUri(ImageLoader.resolveUrl(media.getFileId(), 1));
                                        images.add(image);
                                    } else {
                                        MediaQuery.MediaItem item = new MediaQuery.MediaItem();
                                        // Key and path are both the file id. Such entries stay in
                                        // the option's medias list, and prepareOptionMedia skips
                                        // any fileInfo whose path is not an existing local file,
                                        // so these are not added twice.
                                        item.setUniqueKey(media.getFileId());
                                        item.setPath(media.getFileId());
                                        // Source type 1 marks video and 0 marks audio by file
                                        // name; everything else is 2. prepareOptionMedia maps type
                                        // 1 back to "video" and the rest to "file".
                                        if ("video".equals(t)) {
                                            item.setSourceType(1);
                                        } else if (Utility.isAudioFile(media.getFileName())) {
                                            item.setSourceType(0);
                                        } else {
                                            item.setSourceType(2);
                                        }
                                        item.setDisplayName(media.getFileName());
                                        // Prefers the stored size string and falls back to the
                                        // local file size when it is empty.
                                        item.setSize(StringUtils.isNotEmpty(media.getSize()) ?
                                                media.getSize() : media.getLocalFileSize());
                                        items.add(item);
                                    }

                                }
                                option.setImages(images);
                                option.setFileInfos(items);
                            }
                        }
                        OptionMediaAdapter adapter = getOptionAdapter();
                        adapter.setItems(options);
                        adapter.notifyDataSetChanged();
                    }
                }
                QuestionInfo.Option mediaOption = new QuestionInfo.Option();
                if (currentQuestion != null) {
                    mediaOption.setContent(currentQuestion.getTitle());
                }
                mediaOption.setMedias(msg.getMedias());
                // The header view is rebound with the question title and the message media, which
                // buildMessage later reads back through getOption.
                optionMediaView.bindOption(this, mediaOption);

                anonymousCheckBox.setChecked(Constants.EnableState.disabled.equals(question.anonymous));
            }
        }

        String jsonString = msg.getMsgJson();
        if (StringUtils.isNotEmpty(jsonString)) {
            DisplaySettings settings = DisplaySettings.fromJson(jsonString);
            if (settings != null) {
                CategoryResp.Category category = settings.isAnonymousObj;
                if (category != null) {
                    showCategory(category);
                }

                // An empty maxValue becomes 1, and the label is refreshed; a non-numeric value
                // makes Integer.parseInt throw NumberFormatException.
                personLimit = Integer.parseInt(StringUtils.defaultIfEmpty(settings.getMaxValue(), "1"));
                limitValueView.setText(getString(R.string.answer_limit_person_fmt, personLimit));
            }
        }
    }

    @Override
    protected void onBeforeSubmit(Message msg) {
        // The title comes from question, so question must already be set by buildMessage or
        // submitMessage(Message).
        super.onBeforeSubmit(msg);
        msg.setTitle(question.getTitle());
    }

    /**
     * Validates the editor and builds the message, or returns null when input is rejected or files
     * must upload first. When pendingMessage is set, that message is returned once and cleared,
     * and its extension JSON is regenerated from question, whose media ids onResult has already
     * replaced.
     */
    @Override
    protected Message buildMessage(boolean fromSend) {
        sendRequest = fromSend;
        if (pendingMessage != null) {
            pendingMessage.setExtensionType(question.toJson());
            Message tmp = pendingMessage;
            pendingMessage = null;
            return tmp;
        }

        Message msg = super.buildMessage(fromSend);
        if (msg == null) {
            return null;
        }

        // The header option supplies the title and the message media; without it nothing can be
        // built.
        QuestionInfo.Option option = optionMediaView.getOption();
        if (option == null) {
            return null;
        }

        // The header needs text or at least one media item.
        if (StringUtils.isEmpty(option.getContent()) && option.getMedias().isEmpty()) {
            showToastText(R.string.answer_content_empty_toast);
            return null;
        }

        // A visibility category must have been chosen; its name is what showCategory puts in this
        // view.
        if (StringUtils.isEmpty(visibleValueView.getText().toString().trim())) {
            showMessage(getString(R.string.publish_answer_input_answer_visible));
            return null;
        }

        if (options == null || options.isEmpty()) {
            showToastText(R.string.answer_options_min_tip);
            return null;
        }

        // The end time is only enforced for a send; a draft may be saved without one.
        if (fromSend && endTime == null) {
            showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.answer_end_time));
            return null;
        }

        // Blank options are dropped and at least two must remain. For example, rows holding text,
        // a video file and nothing give two kept options and pass; one text row and two blank rows
        // are rejected.
        List<QuestionInfo.Option> options1 = new ArrayList<>();
        for (QuestionInfo.Option o : options) {
            if (StringUtils.isEmpty(o.getContent()) && (o.getMedias() == null || o.getMedias().isEmpty()) && (o.getFileInfos() == null || o.getFileInfos().isEmpty())) {
                continue;
            }
            options1.add(o);
        }
        if (options1.size() < 2) {
            showToastText(R.string.answer_options_min_tip);
            return null;
        }
        // Turns picked local files into Media entries first, so collectMediaFiles below can find
        // them.
        prepareOptionMedia(options1);
        msg.setMedias(option.getMedias());

        // Builds a questionnaire with one question whose title is the header text and whose
        // options are the non-blank ones.
        QuestionInfo.Questionnaire questionnaire = new QuestionInfo.Questionnaire();
        QuestionInfo.Question question1 = new QuestionInfo.Question();
        question1.setOptions(options1);
        question1.setType("2");
        question1.setTitle(StringUtils.nullToEmpty(option.getContent()));
        if (endTime != null) {
            // Stored with date and time, while endTimeView only shows the date.
            questionnaire.setEndTime(DateUtils.formatDateTime(getActivity(), endTime.getTime()));
        }

        questionnaire.setTitle(StringUtils.nullToEmpty(option.getContent()));
        // A checked box is stored as disabled and an unchecked one as enabled. submitMessage
        // reads it back with the same inverted mapping, so the two places must change together.
        questionnaire.setAnonymous(anonymousCheckBox.isChecked() ? Constants.EnableState.disabled : Constants.EnableState.enabled);
        List<QuestionInfo.Question> questions = new ArrayList<>();
        questions.add(question1);
        questionnaire.setQuestions(questions);
        msg.setExtensionType(questionnaire.toJson());

        // The category value, the limit and the category object travel in the message JSON, where
        // submitMessage(Message) reads them back.
        DisplaySettings settings = new DisplaySettings();
        settings.setIsDisplay(categoryValue);
        settings.setMaxValue(String.valueOf(personLimit));
        settings.isAnonymousObj = selectedCategory;
        // Kept for onBeforeSubmit and onResult.
        this.question = questionnaire;

        // The current user stays included when all members are selected. With a member selection,
        // includeSelf is true only if that selection contains the current user; with no member
        // selection it is false. Group entries never change it. Example: two selected members, one
        // of them the current user, gives enabled.
        boolean includeSelf = true;
        if (!selectAllMembers) {
            List<PraiseInfo> toUsers = new ArrayList<>();
            if (selectedGroupRelations != null && !selectedGroupRelations.isEmpty()) {
                includeSelf = false;
                for (GroupRelationInfo groupRelationInfo : selectedGroupRelations) {
                    PraiseInfo toUser = new PraiseInfo();
                    toUsers.add(toUser);
                    toUser.setUserId(groupRelationInfo.getUserIdLong());

                    if (StringUtils.isEqual(getCurrentUserId(), String.valueOf(groupRelationInfo.getUserIdLong()))) {
                        includeSelf = true;
                    }

                    toUser.setName(groupRelationInfo.getName());
                    toUser.setAvatar(groupRelationInfo.getAvatar());
                    toUser.setType("cc");
                    toUser.setUserType(groupRelationInfo.getUserType());
                }
            } else {
                includeSelf = false;
            }

            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                for (GroupInfo groupInfo : selectedGroups) {
                    String type = groupInfo.getType();
                    // Types "3" and "4" are not turned into recipients, matching the count shown
                    // by the request 260 handler.
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    PraiseInfo toUser = new PraiseInfo();
                    toUsers.add(toUser);
                    // The group id is used as the recipient user id.
                    toUser.setUserId(groupInfo.getId());
                    toUser.setName(groupInfo.getName());
                    toUser.setType("cc");
                    toUser.setUserType(groupInfo.getUserType());
                }
            }
            msg.setToUsers(toUsers);
        }

        settings.setIncludeSelf(String.valueOf(includeSelf ? Constants.EnableState.enabled : Constants.EnableState.disabled));
        msg.setMsgJson(settings.toJson());

        final List<QuestionInfo.Question> qlist = questionnaire.getQuestions();

        // Collects the local files referenced by the header media, question media and option
        // media, keyed by path so a file used twice uploads once.
        HashMap<String, String> newFiles = new HashMap<>();
        collectMediaFiles(msg.getMedias(), newFiles);

        for (QuestionInfo.Question question : qlist) {
            collectMediaFiles(question.getMedias(), newFiles);
            List<QuestionInfo.Option> options11 = question.getOptions();
            if (options11 != null && !options11.isEmpty()) {
                for (QuestionInfo.Option option1 : options11) {
                    collectMediaFiles(option1.getMedias(), newFiles);
                }
            }
        }

        // With files to upload, the message is parked and null is returned, so no message is built
        // from local paths. onResult or onError continues from here.
        if (!newFiles.isEmpty()) {
            showLoadingRes(R.string.submitting_data, false);
            this.pendingMessage = msg;
            submitFiles(newFiles);
            return null;
        }
        return msg;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter is already attached to the list when the
        // options are set.
        loadCategory();
        if (currentQuestion == null) {
            addEmptyOptions();
            return;
        }
        // currentQuestion is non-null only after submitMessage found at least one question.
        // Otherwise two blank options are created.
        List<QuestionInfo.Option> options = currentQuestion.getOptions();
        if (options == null || options.isEmpty()) {
            addEmptyOptions();
        } else {
            // The loaded question's own list is reused so row edits write into it.
            this.options = options;
            int size = this.options.size();
            if (size < 2) {
                for (int i = size; i <= 2; i++) {
                    this.options.add(new QuestionInfo.Option());
                }
            }
            OptionMediaAdapter adapter = getOptionAdapter();
            adapter.setItems(this.options);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the superclass unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 10011: {
                if (data == null) {
                    return;
                }
                List<GroupTarget> groupTargets = GroupTarget.parseList(data.getStringExtra("text"));
                if (Utility.isCollectionEmpty(groupTargets)) {
                    return;
                }
                // Group-target results only update the label with the number of targets.
                rangValueView.setText(getString(R.string.publish_school_notice_members_fmt, groupTargets.size()));

                for (GroupTarget groupTarget : groupTargets) {
                    PraiseInfo t = new PraiseInfo();
                    t.setName(groupTarget.getName());
                    t.setType("cc");
                    t.setUserId(Long.parseLong(groupTarget.getUserId()));
                    t.setUserType(groupTarget.getUserType());
                }
                break;
            }
            case 259: {
                // No data or an empty result resets the range to all members.
                if (data == null) {
                    this.selectedGroupRelations = null;
                    rangValueView.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                    return;
                }
                String idList = data.getStringExtra("text");
                if (StringUtils.isEmpty(idList)) {
                    this.selectedGroupRelations = null;
                    rangValueView.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                    return;
                }
                // The select_all flag wins; an empty or unparsable member list is also treated as
                // all members.
                selectAllMembers = data.getBooleanExtra("select_all", false);
                this.selectedGroupRelations = Utility.fromJsonList(idList, GroupRelationInfo.class);
                if (selectAllMembers || (selectedGroupRelations == null || selectedGroupRelations.isEmpty())) {
                    rangValueView.setText(R.string.publish_notice_members_all);
                    selectAllMembers = true;
                } else if (selectedGroupRelations == null || selectedGroupRelations.isEmpty()) {
                    rangValueView.setText("");
                } else {
                    rangValueView.
                            setText(getString(R.string.publish_notice_members_fmt, selectedGroupRelations.size()));
                }
                break;
            }
            case 258: {
                // File-picker result for the row recorded by onOptionAction. The row view handles
                // it first, then the returned JSON list replaces the recorded option's fileInfos.
                // Message 1 then adds a trailing blank row if this one is now filled.
                OptionMediaView mediaView = currentOptionMediaView;
                if (mediaView != null) {
                    mediaView.handleActivityResult(requestCode, resultCode, data);
                    if (data == null) {
                        return;
                    }
                    String jsonList = data.getStringExtra("text");
                    if (StringUtils.isEmpty(jsonList)) {
                        return;
                    }
                    MediaQuery.MediaItemList mediaItemList = MediaQuery.MediaItemList.fromJson(jsonList);
                    if (mediaItemList == null) {
                        return;
                    }
                    // Relies on currentOption having been set together with currentOptionMediaView
                    // in onOptionAction.
                    currentOption.setFileInfos(mediaItemList.getItems());
                    getOptionAdapter().setItems(options);
                    getOptionAdapter().notifyDataSetChanged();
                    getUiHandler().sendEmptyMessage(1);
                }
                break;
            }

            case 261:
            // Results for the header media view only.
            case 262: {
                if (data == null) {
                    return;
                }
                if (optionMediaView != null) {
                    optionMediaView.handleActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            case 257: {
                // Photo result for the recorded row. The view updates its own option, then that
                // option's medias are copied onto currentOption and its images are rebuilt from
                // the photo entries, using the local fileId as the URI.
                if (data == null) {
                    return;
                }
                if (currentOptionMediaView != null) {
                    currentOptionMediaView.handleActivityResult(requestCode, resultCode, data);
                    QuestionInfo.Option option = currentOptionMediaView.getOption();
                    ArrayList<Image> images = currentOption.getImages();
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    // The option's existing image list is cleared and refilled so it only holds
                    // the photos just returned.
                    if (!images.isEmpty()) {
                        images.clear();
                    }
                    // Skipped when the recorded option is no longer in the list, so a removed row
                    // is not updated.
                    if (options.contains(currentOption)) {
                        List<Media> medias = option.getMedias();
                        currentOption.setMedias(medias);

                        for (Media media : medias) {
                            if ("photo".equals(media.getType())) {
                                Image image = new Image();
                                image.setLocalUri(media.getFileId());
                                images.add(image);
                            }
                        }
                        currentOption.setImages(images);
                        getOptionAdapter().setItems(options);
                        getOptionAdapter().notifyDataSetChanged();
                        getUiHandler().sendEmptyMessage(1);
                    }
                }
                break;
            }
            case 260: {
                String jsonGroupList = data.getStringExtra("text");
                // The ids are stored before the empty check, so the next open of the range screen
                // starts from what was last returned.
                selectedIds = data.getStringArrayListExtra("selected_ids_in");
                if (StringUtils.isEmpty(jsonGroupList)) {
                    return;
                }

                List<GroupInfo> resultList = Utility.fromJsonList(jsonGroupList, GroupInfo.class);
                // An empty result clears the label and the selected groups, but leaves
                // selectAllMembers as it was.
                if (Utility.isCollectionEmpty(resultList)) {
                    rangValueView.setText("");
                    if (selectedGroups != null) {
                        selectedGroups.clear();
                    }
                    return;
                }

                selectedGroups = resultList;
                selectAllMembers = data.getBooleanExtra("select_all", false);
                if (selectAllMembers) {
                    rangValueView.setText(R.string.all);
                } else {
                    // Counts only entries whose type is not "3" or "4". For example, five entries
                    // with two of type "3" give a count of 3; a count of 0 blanks the label.
                    int usersCount = 0;
                    for (GroupInfo info : selectedGroups) {
                        String t = info.getType();
                        if (!"3".equals(t) && !"4".equals(t)) {
                            usersCount += 1;
                        }
                    }
                    if (usersCount > 0) {
                        rangValueView.setText(getString(R.string.publish_school_notice_members_fmt, usersCount));
                    } else {
                        rangValueView.setText("");
                    }
                }
                break;
            }
            case 2: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }

                // Category chosen on the visibility screen (request 2).
                CategoryResp.Category category = CategoryResp.Category.fromJson(json);
                if (category == null) {
                    return;
                }
                showCategory(category);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
        // Cancel hides the picker without dismissing it.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click closes an open date picker first.
        if (datePicker != null) {
            datePicker.dismiss();
        }

        int id = v.getId();

        if (id == R.id.title_left_img_btn) {
            UiUtils.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();

        } else if (id == R.id.title_right_img_btn) {
            submitMessage();

        } else if (id == R.id.answer_rang_item) {
            // Group types "1" and "2" open the member multi-select with the current selection,
            // deduplicated by user id; the result comes back as request 259.
            if ("1".equals(groupType) || "2".equals(groupType)) {
                ArrayList<String> selectedIds = null;
                if (selectedGroupRelations != null && !selectedGroupRelations.isEmpty()) {
                    selectedIds = new ArrayList<>();
                    for (GroupRelationInfo tmp : selectedGroupRelations) {
                        String userId = tmp.getUserId();
                        if (!selectedIds.contains(userId)) {
                            selectedIds.add(userId);
                        }
                    }
                }

                Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId,
                        groupNumber, groupName, true, selectedIds, null);
                GroupMembers.putSelectType(intent, 6);
                GroupMembers.putSelectAll(intent, true);
                GroupMembers.putShowSelectAll(intent, true);
                startActivityForResult(intent, 259);
            } else {
                // Other groups open the display-range screen with the previous ids; the result
                // comes back as request 260.
                boolean showSelectAll = CommUtils.isSpecialNumber(ContentQueries.GroupInfo2.findGroupByNumber(
                        getActivity(), ContentUris2.GroupUris.CONTENT_URI, getGroupNumber(), getCurrentUserId()).getOType());
                Intent intent = SelectDisplayRangeFragment.createIntentWithType(
                        getActivity(), getMessageType(), getGroupName(), getGroupNumber(), showSelectAll);

                if (Utility.isCollectionNotEmpty(selectedIds)) {
                    intent.putStringArrayListExtra("selected_ids_in", selectedIds);
                }

                startActivityForResult(intent, 260);
            }

        } else if (id == R.id.end_time_item) {
            // The end time row only works when the layout provided a date picker; onConfirm then
            // takes the chosen value.
            if (datePicker != null) {
                datePicker.show();
            }

        } else if (id == R.id.answer_limit_item) {
            showLimitPicker();

        } else if (id == R.id.answer_visible_item) {
            // Passes the current category id and the shown category name; the chosen category
            // returns as request 2.
            String categoryValue = visibleValueView.getText().toString();
            startActivityForResult(
                    NormalActivity.a(getActivity(), categoryId, categoryValue,
                            groupNumber, false,
                            R.string.vote_result_visible,
                            "109"), 2);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment arguments must be present; a null bundle would throw here.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        groupType = args.getString("group_type");
        messageType = args.getString("message_type");
        softInputMode = args.getInt("na_sim");
    }

    @Override
    public void onDestroyView() {
        // Dismisses both dialogs so none outlives the view. limitPicker is nulled so
        // showLimitPicker builds a new one next time.
        super.onDestroyView();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        if (limitPicker != null) {
            if (limitPicker.isShowing()) {
                limitPicker.dismiss();
            }
            limitPicker.clearItems();
            limitPicker = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the soft input mode passed in the arguments.
        getActivity().getWindow().setSoftInputMode(softInputMode);
        UIAction.setTitleText(this, R.string.new_answer_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitleText(this, StringUtils.nullToEmpty(groupName));

        // The list must be found before initHeaderView, which adds the header to it.
        listView = (ListView) view.findViewById(R.id.list);

        initHeaderView();

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The picker starts at the current time; onConfirm still rejects any chosen time that is
        // before now.
        datePicker.setSelectFutureEnabled(false);
        datePicker.setDate(new Date());

        getOptionAdapter().setFragment(this);
        getOptionAdapter().setOptionActionListener(this);
        getOptionAdapter().setContentListener(this);
        // The adapter gets the same UI handler that this class posts message 1 to.
        getOptionAdapter().setHandler(getUiHandler());

        listView.setAdapter(getOptionAdapter());
    }

    /**
     * Upload failure: the parked message is dropped, so the next attempt rebuilds and revalidates
     * everything.
     */
    @Override
    public void onError() {
        pendingMessage = null;
        dismissLoading();
        showToastText(R.string.action_failed);
    }

    /**
     * Only option text and a chosen end time count as unsaved content; header text and media alone
     * do not.
     */
    @Override
    protected boolean hasContent() {
        if (options != null && !options.isEmpty()) {
            for (QuestionInfo.Option option : options) {
                if (!StringUtils.isEmpty(option.getContent())) {
                    return true;
                }
            }
        }

        return endTime != null;
    }

    /**
     * 显示分类
     *
     * @param category 要显示的分类
     */
    public void showCategory(CategoryResp.Category category) {
        // A null category is ignored, so a missing isAnonymousObj in loaded settings keeps the
        // current one.
        if (category == null) {
            return;
        }
        this.selectedCategory = category;
        String name = selectedCategory.getName();
        // The value goes into DisplaySettings.setIsDisplay, and the id is passed to the visibility
        // screen on the next open.
        categoryValue = selectedCategory.getValue();
        categoryId = String.valueOf(selectedCategory.getId());
        visibleValueView.setText(name);
    }

    /**
     * Keeps the file map and hands it to DataResponseHandler with this fragment as the
     * ResultCallback; the outcome arrives through onResult or onError.
     */
    private void submitFiles(final HashMap<String, String> files) {
        this.uploadFiles = files;
        new DataResponseHandler(getActivity(), this, uploadFiles, this);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.publish_answer_improve, container, false);
    }

    /**
     * Adds each media fileId that names an existing file, using the path as both key and value.
     * Server ids and paths of files that no longer exist are skipped, and a path already present
     * is not added again.
     */
    private void collectMediaFiles(List<Media> medias, HashMap<String, String> newFiles) {
        if (medias == null || medias.isEmpty()) {
            return;
        }

        for (Media media : medias) {
            String name = media.getFileId();
            File file = new File(name);
            if (!file.exists()) {
                continue;
            }

            if (newFiles.containsKey(name)) {
                continue;
            }

            newFiles.put(name, name);
        }
    }

    @Override
    public void onItemSelected(OptionsDialog picker, OptionsDialog.OptionItem item) {
        // Only the limit dialog is handled; its item tags are the Integer values set in
        // showLimitPicker.
        if (picker == limitPicker) {
            Integer tag = (Integer) item.getTag();
            if (tag == null) {
                return;
            }
            personLimit = tag;
            limitValueView.setText(getString(R.string.answer_limit_person_fmt, personLimit));
        }
    }

    @Override
    public void onOptionAction(OptionMediaView view, int what, Object obj) {
        // Records the row that started a media action and its option, read from the row tag under
        // the option layout id, so onActivityResult for requests 257 and 258 knows which option to
        // update.
        OptionMediaView mediaView = currentOptionMediaView = (OptionMediaView) obj;
        currentOption = (QuestionInfo.Option) mediaView.getTag(R.layout.question_option_media);
    }

    @Override
    public void onContentChanged(OptionMediaView view, String text) {
        // When the row's option is still listed and has both images and medias, all images and
        // every photo-type media are removed, while video and file entries stay; for example, two
        // photos and one video leave just the video. The iterator's remove avoids
        // ConcurrentModificationException.
        QuestionInfo.Option option = (QuestionInfo.Option) view.getTag(R.layout.question_option_media);
        if (options.contains(option)) {
            ArrayList<Image> images = option.getImages();
            List<Media> medias = option.getMedias();

            if (images != null && medias != null) {
                images.clear();
                Iterator<Media> iterator = medias.iterator();
                while (iterator.hasNext()) {
                    if (StringUtils.isEqual(iterator.next().getType(), "photo")) {
                        iterator.remove();
                    }
                }
            }
        }
        // The adapter is refreshed even when the option was not found.
        getOptionAdapter().setItems(options);
        getOptionAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResult(HashMap<String, FileResp.FileInfo> uploadedFiles) {
        this.uploadedMediaMap = uploadedFiles;

        // Without a questionnaire there is nothing to rewrite, so the loading dialog is closed and
        // the message stays parked.
        if (this.question == null) {
            dismissLoading();
            return;
        }

        // pendingMessage was set by buildMessage right before the upload started.
        List<Media> messageMedias = pendingMessage.getMedias();
        if (messageMedias != null && !messageMedias.isEmpty()) {
            for (Media media : messageMedias) {
                String fileId = media.getFileId();
                // Media with no entry in the map keep their current fileId.
                if (uploadedMediaMap != null && uploadedMediaMap.containsKey(fileId)) {
                    FileResp.FileInfo fileInfo = uploadedMediaMap.get(fileId);
                    if (fileInfo != null) {
                        media.setFileId(fileInfo.getId());
                        media.setRemark(fileInfo.getRemark());
                    }
                }
            }
        }

        List<QuestionInfo.Question> questions = this.question.getQuestions();
        for (QuestionInfo.Question question : questions) {
            List<Media> questionMedias = question.getMedias();
            if (questionMedias != null && !questionMedias.isEmpty()) {
                for (Media media : questionMedias) {
                    String fileId = media.getFileId();
                    if (uploadedMediaMap != null && uploadedMediaMap.containsKey(fileId)) {
                        FileResp.FileInfo fileInfo = uploadedMediaMap.get(fileId);
                        if (fileInfo != null) {
                            media.setFileId(fileInfo.getId());
                            media.setRemark(fileInfo.getRemark());
                        }
                    }
                }
            }

            List<QuestionInfo.Option> options = question.getOptions();
            if (options != null && !options.isEmpty()) {
                for (QuestionInfo.Option option : options) {
                    List<Media> optionMedias = option.getMedias();
                    if (optionMedias != null && !optionMedias.isEmpty()) {
                        for (Media media : optionMedias) {
                            String fileId = media.getFileId();
                            if (uploadedMediaMap != null && uploadedMediaMap.containsKey(fileId)) {
                                FileResp.FileInfo fileInfo = uploadedMediaMap.get(fileId);
                                if (fileInfo != null) {
                                    media.setFileId(fileInfo.getId());
                                    media.setRemark(fileInfo.getRemark());
                                }
                            }
                        }
                    }
                }
            }
        }
        this.question.setQuestions(questions);
        // The parked message now carries server ids; buildMessage regenerates this JSON from
        // question again when it returns the message.
        pendingMessage.setExtensionType(question.toJson());


        if (sendRequest) {
            submitMessage();
        } else {
            submit("3");
        }
    }

    /**
     * Prepares options for upload. All image lists are cleared first, since photos already sit in
     * medias. Each fileInfo naming an existing local file becomes a Media entry: "video" for
     * source type 1, "file" for everything else. It is marked local and sized in bytes. fileInfos
     * are then cleared, so a second build does not add the same files again.
     */
    private void prepareOptionMedia(List<QuestionInfo.Option> options) {

        for (QuestionInfo.Option option : options) {
            option.setImages((ArrayList<Image>) null);
        }

        for (QuestionInfo.Option option : options) {

            List<Media> medias = option.getMedias();
            if (medias == null) {
                medias = new ArrayList<>();
                option.setMedias(medias);
            }

            List<MediaQuery.MediaItem> fromInfos = option.getFileInfos();
            if (fromInfos != null && medias != null) {
                for (MediaQuery.MediaItem mediaItem : fromInfos) {
                    String name = mediaItem.getPath();
                    // Empty paths and paths that are not existing files are skipped, which keeps
                    // loaded server entries out of medias.
                    if (StringUtils.isEmpty(name)) {
                        continue;
                    }

                    File file = new File(name);
                    if (!file.exists()) {
                        continue;
                    }
                    Media media = new Media();
                    if (mediaItem.getSourceType() == 1) {
                        media.setType("video");
                    } else {
                        media.setType("file");
                    }
                    media.setFileId(file.getPath());
                    media.setFileName(file.getName());
                    media.setSize(String.valueOf(file.length()));
                    media.setIsLocal("1");
                    medias.add(media);
                }
                fromInfos.clear();
                option.setFileInfos((List<MediaQuery.MediaItem>) null);
            }
        }
    }

    /**
     * An option counts as filled if it has text, picked files, images or media.
     */
    private boolean hasOptionContent(QuestionInfo.Option option) {
        return !(StringUtils.isEmpty(option.getContent()) &&
                (option.getFileInfos() == null || option.getFileInfos().isEmpty()) &&
                (option.getImages() == null || option.getImages().isEmpty()) &&
                (option.getMedias() == null || option.getMedias().isEmpty()));
    }

    @Override
    public void onConfirm() {
        // Applies the picked end time. A time before now shows a toast and leaves the picker open.
        // Otherwise the time is stored, the picker is hidden and the label shows the date only.
        if (datePicker == null) {
            return;
        }
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }

        if (date.before(new Date())) {
            showToastText(R.string.answer_end_time_toast);
        } else {
            endTime = date;
            datePicker.hide();
            endTimeView.setText(DateUtils.formatDate(getActivity(), endTime.getTime()));
        }
    }

    @Override
    protected int getScrollViewId() {
        // The list view is the scrolling content of this layout.
        return R.id.list;
    }

    @Override
    protected boolean allowEmptySend() {
        // Returns true; the checks that reject empty input are the ones in buildMessage.
        return true;
    }

    @Override
    protected boolean supportsAttachments() {
        return true;
    }

    @Override
    protected boolean supportsPreview() {
        return true;
    }
}
