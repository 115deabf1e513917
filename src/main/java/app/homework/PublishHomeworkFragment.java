/*
 * Builds a homework message on top of the inherited message composer and either sends it through
 * the inherited path or, when the vc_lib_create_home_work argument is true, returns it as JSON in
 * a result intent. Pickers for course, category, publish rules, section and exercises open with
 * startActivityForResult under codes 100 to 104, and onActivityResult stores their answers in
 * fields. updateCategoryState derives homeworkType from the category, and buildMessage validates
 * those fields and packs them into the message's ext data. handleResponse switches on request id
 * to pick a default category or to continue a one-at-a-time upload of the self-answer media.
 */
package app.homework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.view.DetectKeyboardRelativeLayout;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.RecordManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 作业 - 布置作业
 */
@FragmentName("PublishHomeworkFragment")
public class PublishHomeworkFragment extends MessageTemplateFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shows the chosen course name; its text is what buildMessage and hasContent check. It is
     * filled from the latest stored message of the same type, from the course picker, or from
     * submitMessage.
     */
    private TextView courseView;
    /**
     * These three are set only from fragment arguments in onCreate and stay null when absent.
     * groupType2 equal to "23" turns on the section requirement and section fields, and all three
     * are forwarded to the pickers.
     */
    private String groupName3;
    private String groupType2;
    private String groupNumber3;
    /** 选中的作业类别*/
    private CategoryResp.Category category;
    /**
     * Set only by updateCategoryState: "2" for category extension "1002", "3" for "1346",
     * otherwise "1". It stays null until a category is chosen and gates the exercise requirement,
     * member visibility, the evaluate flag and the rule screen.
     */
    private String homeworkType;
    /**
     * Hidden by the layout unless initViews shows it for group type "23" with message type "1002",
     * or in vc-lib mode with a section; tapping it opens the section picker.
     */
    private View categoryArrow;
    private TextView sectionView;

    /** 选中的学段*/
    private CategoryResp.Category section;
    /**
     * Read from the message_type argument; compared with "1002", together with groupType2, to
     * decide whether a section is required and pickable.
     */
    private String messageType3;
    /**
     * Category JSON used by initViews to preselect the section.
     */
    private String chapterInfoText3;

    private TextView categoryView;

    /** 习题 */
    private Praxis praxisSelection;
    /** 习题显示 */
    private TextView practiceView;
    /** 习题布置栏 */
    private View practiceItem;

    /** 发布规则 */
    private TextView publishRuleView;
    /** 成员是否可见 */
    private boolean memberVisible = true;
    /**
     * Only passed on to the rule screen; initViews turns it off in vc-lib mode.
     */
    private boolean practiceEnabled = true;
    /** 发布时间 */
    private Date publishDate;
    /** 截止时间 */
    private Date endDate;
    /** 同步短信 */
    private boolean syncSms = true;
    /** 逾期是否可提交 */
    private boolean overdueSubmittedOn = true;

    /**
     * Comes back from the rule screen under "text" and is sent back there on the next visit. Its
     * userId2 becomes the relation user id in the ext data, and it is cleared whenever
     * homeworkType is not "1".
     */
    private GroupRelationInfo groupRelation;
    /**
     * Course id as a string; "-1" counts as no course, so onActivityResult clears the name for it
     * and buildMessage does not copy it into the message.
     */
    private String courseId;
    private String courseName;
    /**
     * Used only in vc-lib mode to build the section in initViews; chapterId must parse as a long
     * there.
     */
    private String chapterId;
    private String chapterName;


    private View publishRuleItem;

    /** 作业扩展信息 */
    private Message.AppraiseInfo messageOptions;

    /** 自定义答案 */
    private Message.RichContent selfAnswer;

    /**
     * From the vc_lib_create_home_work argument, defaulting to false. When true, the send button
     * builds the message here and the result is returned with finishWithResult instead of going
     * through the inherited send.
     */
    private boolean vcLibCreateHomework;

    /**
     * Position in selfAnswer's media of the next file to upload. It advances only after a
     * successful upload reply and is reset to 0 when a new self answer arrives. With two media,
     * calls run at index 0, 1 and then 2, which ends the chain.
     */
    private int uploadIndex = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_homework;
    }

    @Override
    protected boolean shouldAdjustResize() {
        return super.shouldAdjustResize();
    }

    @Override
    protected int getInputHintResId() {
        return R.string.publish_homework_content_hint;
    }

    @Override
    protected int getEmptyContentError() {
        return R.string.publish_homework_content_toast;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_homework_title;
    }

    @Override
    protected boolean allowEmptySend() {
        return false;
    }

    @Override
    public boolean needsUpload() {
        return false;
    }

    /**
     * Returns true for any list, including null or empty, without looking at the argument.
     */
    @Override
    protected boolean hasPhoto(List<Media> medias) {
        return true;
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        super.onKeyboardStateChanged(state);
    }

    /**
     * 产生随机ID
     */
    private Integer generateRandomId() {
        // Seeds a fresh Random with the clock on every call, so two calls in the same millisecond
        // return the same value. The result can be any int, negatives included, and is widened to
        // a Long media id by the caller.
        return new Random(System.currentTimeMillis()).nextInt();
    }


    /**
     * 获取美化后的发布时间格式
     */
    private String formatPublishTime() {
        // Falls back to the publish_immediate text when no publish time is set. A time falling
        // today renders through sort_today_format with only the clock time; any other day renders
        // as a full date and time.
        String timeString = getString(R.string.publish_immediate);
        if (publishDate != null) {
            if (DateUtils.isToday(publishDate)) {
                timeString = getString(R.string.sort_today_format, DateUtils.formatTime(getActivity(), publishDate));
            } else {
                timeString = DateUtils.formatDateTime(getActivity(), publishDate);
            }
            return StringUtils.emptyIfNull(timeString);
        }
        return timeString;
    }

    /**
     * After the inherited handling, posts an empty message with what 0 to the fragment's handler,
     * skipping this when getHandler returns null.
     */
    @Override
    public void onRecordStop(RecordManager recordManager, String path, long duration, boolean hasNoise) {
        super.onRecordStop(recordManager, path, duration, hasNoise);
        Handler handler = getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reached only on the vc-lib path, after the send button stored the built message in
     * pendingMessage. If that message carries media, a loading dialog goes up and the inherited
     * sendAfterCheck takes over, and onAllUploaded in this mode ends in finishWithResult. With no
     * media the result is returned at once.
     */
    private void submit() {
        List<Media> ms = pendingMessage.getMedias();
        boolean hasPhotos = ms != null && !ms.isEmpty();
        if (hasPhotos) {
            showLoadingRes(R.string.submitting_data, true);
            sendAfterCheck();
        } else {
            finishWithResult();
        }
    }

    /**
     * Turns pendingMessage into a GroupMessage and returns it to the caller; it does nothing if
     * either is null. The local id is the current time in milliseconds, and the result intent
     * carries the model's JSON under "text" plus the vc_lib_create_home_work flag set to true.
     */
    private void finishWithResult() {
        if (pendingMessage == null) {
            return;
        }
        GroupMessage m = buildModel(pendingMessage);
        if (m == null) {
            return;
        }
        m.setLocalId(String.valueOf(System.currentTimeMillis()));
        Intent data = new Intent();
        data.putExtra("text", m.toJson());
        data.putExtra("vc_lib_create_home_work", true);
        finishWithResult(data);
    }

    /**
     * Copies the message into a new GroupMessage through Utility.fillModel; a null message yields
     * null.
     */
    private GroupMessage buildModel(Message message) {
        if (message == null) {
            return null;
        }
        GroupMessage model = new GroupMessage();
        Utility.fillModel(getActivity(), model, message);
        return model;
    }

    /**
     * Uploads selfAnswer's media one at a time. Each call sends the item at uploadIndex and
     * returns; a successful upload reply reaches onMediaUploaded, which advances the index and
     * calls back here. When the index reaches the list size, or there is nothing to upload, the
     * chain ends: vc-lib mode stores the finished self answer in the ext data and calls submit,
     * and other modes call the inherited sendPendingMessage.
     */
    private void uploadNextMedia() {
        if (selfAnswer == null) {
            return;
        }
        List<Media> medias = selfAnswer.getMedias();
        if (medias == null || medias.isEmpty() || uploadIndex == medias.size()) {
            dismissLoading();
            if (vcLibCreateHomework) {
                if (pendingMessage != null) {
                    if (messageOptions != null) {
                        // The self answer is serialised again here because file ids and media ids
                        // were filled in after buildMessage first wrote it.
                        messageOptions.setSelfAnswer(selfAnswer.toJson());
                    }
                    pendingMessage.setExtData(messageOptions.toJson());
                }
                // 走自己的布置逻辑
                submit();
            } else {
                sendPendingMessage();
            }
            return;
        }

        Media media = medias.get(uploadIndex);
        initHandler();
        showLoadingRes(R.string.submitting_data, true);
        // Only the local path is passed; the listener is built on this fragment.
        FileManager.getInstance(getActivity()).upload(media.getLocalPath(),
                null, null, null, new WeakRefResponseListener(this));
    }

    /**
     * Records the uploaded file id on the media at uploadIndex, gives that media a random numeric
     * id, and moves on to the next item.
     */
    private void onMediaUploaded(String url) {
        if (selfAnswer == null) {
            return;
        }
        List<Media> medias = selfAnswer.getMedias();
        if (medias == null || medias.isEmpty()) {
            return;
        }
        Media m = medias.get(uploadIndex);
        if (m == null) {
            return;
        }
        Integer id = generateRandomId();
        if (id != null) {
            m.setId(Long.valueOf(id));
        }
        m.setFileId(url);
        uploadIndex++;
        uploadNextMedia();
    }

    /**
     * Ignores replies once the fragment is detached, because both branches touch views. Request
     * ids other than the two handled here go to the inherited handler.
     */
    @Override
    protected void handleResponse(Response resp) {
        if (!isAdded()) {
            return;
        }
        int requestId = resp.getRequestInfo().getRequestId();
        switch (requestId) {
            // Upload reply. Code 1 with a non-empty file id continues the chain in
            // onMediaUploaded. A missing id shows a generic failure toast, and any other code
            // shows the server's message. Both failures stop the chain with uploadIndex unchanged,
            // so the next press of the send button starts again from the same item.
            case 768: {
                FileResp r = (FileResp) resp.getData();
                if (r != null && r.getCode() == 1) {
                    FileResp.FileInfo fileInfo = r.getFile();
                    if (fileInfo != null && !StringUtils.isEmpty(fileInfo.getId())) {
                        onMediaUploaded(fileInfo.getId());
                    } else {
                        showToastRes(R.string.action_failed);
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), resp, 0);
                }
                return;
            }

            // Category list reply. The loading dialog is dismissed first. Then the first non-null
            // category whose extension is "1002" becomes the selection, is cached in
            // UserPreferences for this user, group and message type, and sets homeworkType. If
            // none matches, nothing is selected.
            case 1280: {
                dismissLoading();
                CategoryResp response = (CategoryResp) resp.getData();
                if (response != null && response.getCode() == 1) {
                    ArrayList<CategoryResp.Category> categories = response.getCategorys();
                    if (Utility.isCollectionNotEmpty(categories)) {
                        for (CategoryResp.Category category : categories) {
                            if (category == null) {
                                continue;
                            }
                            if ("1002".equals(category.getExtension())) {
                                UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType(), category);
                                this.category = category;
                                UserPreferences.setCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType(), category);
                                categoryView.setText(StringUtils.emptyIfNull(category.getName()));
                                updateCategoryState();
                                break;
                            }
                        }
                    }
                }

                break;
            }
            default:
                super.handleResponse(resp);
                break;
        }
    }

    /**
     * Sends nothing: it only copies the given message's course name and id into the form fields.
     */
    @Override
    protected void submitMessage(@NonNull Message message) {
        courseView.setText(StringUtils.emptyIfNull(message.getCourseName()));
        courseId = String.valueOf(message.getCourseId());
    }

    /**
     * Validates in a fixed order and returns null after the first failing check, each with its own
     * toast: the section for group type "23" with message type "1002", then the inherited checks,
     * the course, an exercise set for homeworkType "3", and the category. On success it fills a
     * fresh messageOptions, serialises it into the ext data and returns the message.
     */
    @Override
    protected Message buildMessage(boolean isAuto) {
        if (courseView == null) {
            return null;
        }
        if ("23".equals(groupType2) && !StringUtils.isEmpty(messageType3)
                && "1002".equals(messageType3)) {
            if (sectionView != null && StringUtils.isEmpty(sectionView.getText().toString())) {
                showToastRes(R.string.course_group_add_column_hit);
                return null;
            }
        }
        // The inherited build may return null after its own checks; in that case none of the
        // fields below are checked and the input method stays open.
        Message m = super.buildMessage(isAuto);
        if (m == null) {
            return null;
        }

        hideInputMethod();


        String courseText = courseView.getText().toString();
        if (StringUtils.isEmpty(courseText)) {
            showToastRes(R.string.exam_select_subject_please);
            return null;
        }
        if ("3".equals(homeworkType) && praxisSelection == null) {
            showToastRes(R.string.select_praxis_tips);
            return null;
        }
        m.setCourseName(courseText);
        // An empty or "-1" course id leaves the message's course id unset, while the course name
        // is still copied.
        if (!StringUtils.isEmpty(courseId) && !"-1".equals(courseId)) {
            m.setCourseId(Long.valueOf(Long.parseLong(courseId)));
        }
        // Replaced on every build; uploadNextMedia later reads this same instance, so the options
        // from the last successful build are the ones used.
        messageOptions = new Message.AppraiseInfo();

        // 该group 是学段 发布的话
        if ("23".equals(groupType2)) {
            // 说明选择了学段
            if (section != null && !StringUtils.isEmpty(String.valueOf(section.getId()))) {
                messageOptions.setSectionId(section.getId());
                messageOptions.setSectionName(section.getName());
            }
        }
        // A missing category aborts the build. Its name is copied into the message only in vc-lib
        // mode.
        if (category != null) {
            if (vcLibCreateHomework) {
                if (!StringUtils.isEmpty(category.getName())) {
                    m.setCategoryName(category.getName());
                }
            }

        } else {
            showToastRes(R.string.home_work_type_select_tips);
            return null;
        }

        // The self answer is attached only when the category has an extension and the answer has
        // text or at least one media. updateCategoryState has already dropped it unless
        // homeworkType is "2".
        if (!StringUtils.isEmpty(category.getExtension())) {
            m.setCategoryExtension(category.getExtension());

            if (selfAnswer != null &&
                    (!StringUtils.isEmpty(selfAnswer.getText())
                            || selfAnswer.getMedias() != null && !selfAnswer.getMedias().isEmpty())) {
                messageOptions.setSelfAnswer(selfAnswer.toJson());
            }
        }
        // Member visibility is encoded as "1" or "0" and is sent only for types "2" and "3".
        if ("2".equals(homeworkType) || "3".equals(homeworkType)) {
            messageOptions.setMemberVisible(memberVisible ? "1" : "0");
        }

        if (publishDate != null) {
            messageOptions.setPublishTime(DateUtils.formatFullTime(getActivity(), publishDate));
        }
        // The end time uses the same plain date string that the rule screen exchanges, while the
        // publish time above uses the full time format.
        if (endDate != null) {
            messageOptions.setEndTime(DateUtils.toDateString(endDate));
        }
        messageOptions.setOverdueSubmit(overdueSubmittedOn ? "1" : "0");
        // Type "1" reads the evaluate preference saved by onCheckedChanged, type "2" always
        // disables it, and type "3" leaves it unset.
        if ("1".equals(homeworkType)) {
            boolean isEvaluateOn = UserPreferences.isEvaluateOn(getActivity(), getCurrentUserId(), groupNumber);
            messageOptions.setEvaluate(isEvaluateOn ? Constants.EnableState.enabled : Constants.EnableState.disabled);
        } else if ("2".equals(homeworkType)) {
            messageOptions.setEvaluate(Constants.EnableState.disabled);
        }
        // syncSms is honoured only when a group app record "1327" exists for this group and user;
        // otherwise the flag stays unset even if the rule screen turned it on.
        if (ContentQueries.GroupAppRecord.query(getActivity(), groupNumber, "1327", getCurrentUserId()) != null) {
            if (syncSms) {
                messageOptions.syncSms = "1";
            }
        }

        // Set unconditionally; it is null unless an exercise set was picked.
        messageOptions.setPraxis(praxisSelection);

        if (groupRelation != null) {
            messageOptions.setRelationUserId(groupRelation.getUserId2());
        }
        // Ext data is written only when the serialised options are non-empty.
        String jsonString = messageOptions.toJson();
        if (!StringUtils.isEmpty(jsonString)) {
            m.setExtData(jsonString);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            m.setGroupNumber(groupNumber);
        }
        Utility.fillMessageSender(m);
        fillExtraInfo(m);
        return m;
    }

    /**
     * Chooses whose categories to load. It looks up this group's parent id and, if there is one,
     * scans all of the user's groups for ones with the same parent, keeping the last match's
     * number; this group itself can be that match. Without a parent or a match it falls back to
     * groupNumber.
     */
    private void loadChapterData() {
        String targetGroupNumber = null;
        try {
            ContentQueries.GroupInfo2 groupInfo2 = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI
                    , groupNumber, getCurrentUserId());
            String groupId = groupInfo2.getParentId();
            if (!StringUtils.isEmpty(groupId)) {
                ArrayList<ContentQueries.GroupInfo2> groups = ContentQueries.GroupInfo2.listGroups(getActivity(), ContentUris2.GroupUris.CONTENT_URI
                        , getCurrentUserId());
                if (groups != null && !groups.isEmpty()) {
                    for (ContentQueries.GroupInfo2 groupInfo : groups) {
                        String id = groupInfo.getParentId();
                        if (StringUtils.isEmpty(id)) {
                            continue;
                        }
                        if (StringUtils.isEqual(id, groupId)) {
                            targetGroupNumber = groupInfo.getGroupNumber();
                        }
                    }
                }
            }
            if (StringUtils.isEmpty(targetGroupNumber)) {
                targetGroupNumber = groupNumber;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(targetGroupNumber)) {
            return;
        }
        // The loading dialog shown here is dismissed when the category reply is handled.
        initHandler();
        showLoadingRes(R.string.loading_data, true);
        new CategoryRequest(getActivity().getApplicationContext()).queryCategoryNewList(getCurrentUserId(), 0L, true, "39", targetGroupNumber, new WeakRefResponseListener(this));
    }

    /**
     * Derives homeworkType from the category's extension and adjusts the form to match. For
     * example, extension "1346" gives type "3", shows the exercise row, and drops any self answer
     * and group relation.
     */
    private void updateCategoryState() {
        if (category == null) {
            return;
        }
        String extension = category.getExtension();
        if ("1002".equals(extension)) {
            homeworkType = "2";
        } else if ("1346".equals(extension)) {
            homeworkType = "3";
        } else {
            homeworkType = "1";
        }

        if ("3".equals(homeworkType)) {
            ViewUtil.show(practiceItem);
        } else {
            ViewUtil.hide(practiceItem);
        }

        // Clearing these keeps values that belong to another type out of buildMessage and the rule
        // screen.
        if (!"2".equals(homeworkType)) {
            selfAnswer = null;
        }

        if (!"1".equals(homeworkType)) {
            groupRelation = null;
        }

    }


    /**
     * A cached category is reused only if its extension is "1002". Any other cached value, or
     * none, triggers loadChapterData, whose reply again selects and caches a "1002" category.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CategoryResp.Category categoryCache = UserPreferences.getCategory(getActivity(), getCurrentUserId(), getGroupNumber(), getMessageType());
        if (categoryCache == null || !"1002".equals(categoryCache.getExtension())) {
            loadChapterData();
        } else {
            this.category = categoryCache;
            categoryView.setText(StringUtils.emptyIfNull(category.getName()));
            updateCategoryState();
        }
    }


    /**
     * Only a RESULT_OK result (-1) with data is handled here. Each matched request code returns
     * early, so the inherited handler sees only other codes or cancelled results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (-1 == resultCode && data != null) {
            switch (requestCode) {
                // Course picker. An id of "-1" clears the shown name, which leaves courseView
                // empty, so buildMessage then asks for a subject.
                case 100: {
                    courseId = data.getStringExtra("category_id");
                    courseName = data.getStringExtra("category_name");
                    if ("-1".equals(courseId)) {
                        courseName = null;
                    }
                    courseView.setText(StringUtils.emptyIfNull(courseName));
                    return;
                }
                // Category picker. An empty or unparsable JSON keeps the previous selection.
                case 101: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                    if (category == null) {
                        return;
                    }
                    categoryView.setText(StringUtils.emptyIfNull(category.getName()));
                    this.category = category;
                    updateCategoryState();
                    return;
                }

                // Rule screen. The booleans default to true when an extra is missing. The dates
                // replace the stored ones only when a non-empty string came back, so an earlier
                // publish or end date otherwise stays.
                case 102: {
                    memberVisible = data.getBooleanExtra("member_visible_on", true);
                    String selectDate = data.getStringExtra("select_date");
                    if (!StringUtils.isEmpty(selectDate)) {
                        publishDate = DateUtils.parse(selectDate);
                    }
                    String selectEndDate = data.getStringExtra("select_end_date");
                    if (!StringUtils.isEmpty(selectEndDate)) {
                        endDate = DateUtils.parse(selectEndDate);
                    }
                    overdueSubmittedOn = data.getBooleanExtra("overdue_submitted_on", true);
                    syncSms = data.getBooleanExtra("sync_sms", true);
                    publishRuleView.setText(formatPublishTime());

                    String grjson = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(grjson)) {
                        groupRelation = GroupRelationInfo.parseJson(grjson);
                    }
                    String selfAnswerJson = data.getStringExtra("self_answer_json");
                    if (!StringUtils.isEmpty(selfAnswerJson)) {
                        selfAnswer = Message.RichContent.fromJson(selfAnswerJson);
                        // A new self answer restarts the upload chain at its first media.
                        uploadIndex = 0;
                    }
                    return;
                }

                // Section picker. A parsed category updates both the shown name and the selected
                // section.
                case 103: {
                    String text = data.getStringExtra("text");
                    if (!StringUtils.isEmpty(text)) {
                        CategoryResp.Category category = CategoryResp.Category.fromJson(text);
                        if (category != null) {
                            if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                                section = category;
                            }
                            sectionView.setText(StringUtils.emptyIfNull(category.getName()));
                        }
                    }

                    return;
                }

                // Exercise picker. The praxis JSON travels inside the returned GroupMessage's
                // extension type. The row shows the question count, so three questions fill
                // select_count_praxis_fmt with 3, and an empty list clears the text.
                case 104: {
                    // 习题数据
                    String json = data.getStringExtra("text");
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    GroupMessage groupMessage = GroupMessage.fromJson5(json);
                    if (groupMessage == null || StringUtils.isEmpty(groupMessage.getExtensionType())) {
                        return;
                    }
                    this.praxisSelection = Praxis.fromJson(groupMessage.getExtensionType());
                    if (Utility.isCollectionNotEmpty(praxisSelection.getQuestions())) {
                        practiceView.setText(getString(R.string.select_count_praxis_fmt, praxisSelection.getQuestions().size()));
                    } else {
                        practiceView.setText("");
                    }
                    return;
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saves the switch state per user and group; buildMessage reads it back from UserPreferences
     * for type "1" instead of from the switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        UserPreferences.setEvaluateOn(getActivity(), getCurrentUserId(), getGroupNumber(), isChecked);
    }

    /**
     * Each picker opens with the current selection, and its answer comes back to onActivityResult
     * under the request code used here, 100 to 104.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.course_view) {
            hideInputMethod();
            Intent intent = SelectCourse.createIntent(getActivity(), courseId, getGroupNumber(), courseName);
            intent.putExtra("message_type", messageType3);
            startActivityForResult(intent, 100);

        } else if (id == R.id.category_view) {
            // With no category chosen yet, the picker gets a null id and name.
            String id1 = null;
            String name = null;
            if (category != null) {
                id1 = String.valueOf(category.getId());
                name = category.getName();
            }
            Intent intent = NormalActivity.createCategorySelectIntent(getActivity(), id1, getGroupNumber(), name, getMessageType());
            intent.putExtra("title", getString(R.string.home_work_type_select_title));
            startActivityForResult(intent, 101);

        } else if (id == R.id.homework_publish_rule) {
            String selectDate = null;
            if (publishDate != null) {
                selectDate = DateUtils.toDateString(publishDate);
            }
            // An absent self answer is sent as an empty string rather than null.
            String selfAnswerJsonStr = "";
            if (selfAnswer != null) {
                selfAnswerJsonStr = selfAnswer.toJson();
            }
            Intent intent = RuleSettingFragment.newIntent(getActivity(), groupNumber, practiceEnabled, selectDate, homeworkType, memberVisible, syncSms, selfAnswerJsonStr);
            if (endDate != null) {
                intent.putExtra("select_end_date", DateUtils.toDateString(endDate));
            }
            intent.putExtra("overdue_submitted_on", overdueSubmittedOn);
            intent.putExtra("group_id", groupNumber3);
            intent.putExtra("group_name", groupName3);
            if (groupRelation != null) {
                intent.putExtra("text", groupRelation.toJsonString());
            }
            startActivityForResult(intent, 102);

        } else if (id == R.id.category_arrow) {
            // 根据 groupType 走不同 列表
            Intent intent = NormalActivity.createSectionIntent(getActivity(), groupNumber, groupName3, "", messageType3, "", "");
            intent.putExtra("group_type", groupType2);
            startActivityForResult(intent, 103);

        } else if (id == R.id.practice_item) {
            // 布置终端习题
            Intent practiceItent = NormalActivity.createPracticeIntent(getActivity(), groupNumber3, groupNumber, groupName3, groupType2, "1047");
            ResourceMainTab.putIsSelected(practiceItent, true);
            ResourceMainTab.putVcType(practiceItent, "1");

            // Ids of the questions already chosen go along under selected_ids_in; questions
            // without an id are skipped.
            if (praxisSelection != null && Utility.isCollectionNotEmpty(praxisSelection.getQuestions())) {
                ArrayList<String> ids = new ArrayList<>();
                for (Question q : praxisSelection.getQuestions()) {
                    if (q.getId() == null) {
                        continue;
                    }
                    ids.add(String.valueOf(q.getId()));
                }
                practiceItent.putStringArrayListExtra("selected_ids_in", ids);
            }
            startActivityForResult(practiceItent, 104);

        } else if (id == R.id.title_right_img_btn) {
            // Send button. In vc-lib mode the message is built here and stored in pendingMessage,
            // and then either the self-answer media are uploaded first or submit runs directly.
            // Other modes upload the self-answer media first and end in sendPendingMessage;
            // without media, the inherited click handling does the whole send.
            if (vcLibCreateHomework) {
                pendingMessage = buildMessage(false);
                if (pendingMessage == null) {
                    return;
                }
                Utility.fillMessageSender(pendingMessage);
                if (selfAnswer != null && (selfAnswer.getMedias() != null && !selfAnswer.getMedias().isEmpty())) {
                    uploadNextMedia();
                } else {
                    submit();
                }
            } else {
                if (selfAnswer != null && (selfAnswer.getMedias() != null && !selfAnswer.getMedias().isEmpty())) {
                    uploadNextMedia();
                } else {
                    super.onClick(v);
                }
            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * Copies fragment arguments into fields, so getArguments must return a bundle. Absent keys
     * leave the fields null, while vc_lib_create_home_work defaults to false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("message_type")) {
            messageType3 = bundle.getString("message_type");
        }
        if (bundle.containsKey("group_name")) {
            groupName3 = bundle.getString("group_name");
        }
        if (bundle.containsKey("group_type")) {
            groupType2 = bundle.getString("group_type");
        }
        if (bundle.containsKey("group_number")) {
            groupNumber3 = bundle.getString("group_number");
        }
        if (bundle.containsKey("chapter_info_text")) {
            chapterInfoText3 = bundle.getString("chapter_info_text");
        }
        vcLibCreateHomework = bundle.getBoolean("vc_lib_create_home_work", false);
        chapterId = bundle.getString("chapter_id");
        chapterName = bundle.getString("chapter_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Binds views and click targets, then pre-fills the form. The course comes from the latest
     * stored message of the same type in this group, and the section comes from chapterInfoText3
     * when the group type is "23" and the message type is "1002".
     */
    private void initViews(View view) {
        view.findViewById(R.id.course_view).setOnClickListener(this);
        courseView = (TextView) view.findViewById(R.id.course);
        categoryArrow = view.findViewById(R.id.category_arrow);
        sectionView = (TextView) view.findViewById(R.id.section);


        view.findViewById(R.id.category_view).setOnClickListener(this);
        categoryView = (TextView) view.findViewById(R.id.category_value);


        // 习题
        practiceItem = view.findViewById(R.id.practice_item);
        practiceItem.setOnClickListener(this);
        practiceView = (TextView) view.findViewById(R.id.practice_value);


        if (vcLibCreateHomework) {
            practiceEnabled = false;
        }

        publishRuleItem = view.findViewById(R.id.homework_publish_rule);
        publishRuleItem.setOnClickListener(this);
        publishRuleView = (TextView) view.findViewById(R.id.publish_rule_value);

        // The window layout reports keyboard changes back to this fragment's
        // onKeyboardStateChanged.
        DetectKeyboardRelativeLayout r = (DetectKeyboardRelativeLayout) view.findViewById(R.id.window);
        r.setCallback(this);


        ContentQueries.Message2 message2 = ContentQueries.Message2.queryLatestByType(getActivity(), MessageManager.buildGroupUri(getGroupNumber()),
                getMessageType(), getCurrentUserId());
        if (message2 != null) {
            courseName = message2.getCourseName();
            courseId = message2.getCourseId();
            courseView.setText(StringUtils.emptyIfNull(courseName));
        }


        if ("23".equals(groupType2) && "1002".equals(messageType3)) {
            categoryArrow.setVisibility(View.VISIBLE);
            categoryArrow.setOnClickListener(this);
            if (!StringUtils.isEmpty(chapterInfoText3)) {
                CategoryResp.Category category = CategoryResp.Category.fromJson(chapterInfoText3);
                if (category != null) {
                    if (!StringUtils.isEmpty(String.valueOf(category.getId()))) {
                        section = category;
                    }
                    sectionView.setText(StringUtils.emptyIfNull(category.getName()));
                }
            }
        }

        // In vc-lib mode, a section already set above is replaced by one built from chapter_id and
        // chapter_name. chapterId must be a decimal long, or Long.valueOf throws
        // NumberFormatException. If chapterId is empty, the replacement has no id or name and the
        // shown section text stays as it was.
        if (vcLibCreateHomework) {
            if (section != null) {
                categoryArrow.setVisibility(View.VISIBLE);
                categoryArrow.setOnClickListener(this);
                section = new CategoryResp.Category();
                if (!StringUtils.isEmpty(chapterId)) {
                    section.setId(Long.valueOf(chapterId));
                    section.setName(chapterName);
                    sectionView.setText(StringUtils.emptyIfNull(section.getName()));
                }
            }
        }

    }

    @Override
    protected boolean hasContent() {
        // A chosen course alone counts as content, in addition to whatever the inherited check
        // finds.
        return (courseView != null && !StringUtils.isEmpty(courseView.getText().toString())) || super.hasContent();
    }

    /**
     * In vc-lib mode a finished upload returns the built message to the caller instead of taking
     * the inherited path.
     */
    @Override
    public void onAllUploaded(Message m, int messageId) {
        if (vcLibCreateHomework) {
            finishWithResult();
        } else {
            super.onAllUploaded(m, messageId);
        }

    }
}
