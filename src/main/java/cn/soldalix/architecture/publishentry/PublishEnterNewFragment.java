/*
 * A compose screen for a sign-up message. It collects a title, start and end times from one shared
 * DateHourPicker, a visible range of members or groups, an audit flag, and a set of form fields
 * (metaDatas) with optional questionnaire questions picked on PublishAssetsDepotFragment. Child
 * screens return through onActivityResult by request code and update the fields. buildMessage then
 * checks them and turns them into a Message with times, recipients and SignUpForm JSON. submit and
 * submitMessage first upload local media files used by the questions; the upload callback swaps in
 * server file ids and resumes the base send path chosen by sendAfterUpload.
 */
package cn.soldalix.architecture.publishentry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.SignUpForm;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DataResponseHandler;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 发布 -- 新版 报名
 */
@FragmentName("PublishEnterNewFragment")
public class PublishEnterNewFragment extends MessageTemplateFragment implements PickerBase.PickerEventListener {

    // 截止时间
    private TextView dateText;

    /**
     * Shows how many form fields are chosen, or an optional-input hint when there are none.
     */
    private TextView messageText;

    /**
     * Summary of who can see the message, rewritten after each range selection returns.
     */
    private TextView visibleRangeText;

    /**
     * Assigned only by setEndDate, which also fills dateText.
     */
    private Date endDate;

    /**
     * One picker serves both the start and end times. isStartDate records which one onConfirm
     * should update.
     */
    private DateHourPicker datePicker;

    private boolean isStartDate;

    private EditText titleEdit;

    /**
     * True means everyone can see the message: buildMessage then adds no recipients and does not
     * mark the message private.
     */
    private boolean selectAll = true;

    /**
     * Groups picked through request 3. Their ids are passed back as the preselection when the
     * group picker reopens.
     */
    private List<GroupInfo> groups;

    /**
     * Members picked through request 1. Their user ids are passed back as the preselection when
     * the member picker reopens.
     */
    private List<GroupRelationInfo> relationInfos;

    /**
     * Upload results keyed by the local file path that was sent.
     */
    private HashMap<String, FileResp.FileInfo> uploadResults;

    private HashMap<String, String> fileMap;

    /**
     * Questionnaire questions. Their media may hold local paths until uploadMedia replaces them
     * with server ids.
     */
    private List<QuestionInfo.Question> questions;

    // 开始时间
    private TextView startDateText;
    /**
     * Set to the current time in onViewCreated, so the start time has a value before the user
     * picks one.
     */
    private Date startDate;

    private CheckBox auditCheckBox;
    /**
     * Chosen form fields. An entry with id -1 marks that a custom questionnaire is attached.
     */
    private List<MetaData> metaDatas;

    /**
     * Same as the full overload with isFromSearch set to false.
     */
    public static Intent createIntent(Context context, String groupName, String groupId, String type, String schoolId) {
        return createIntent(context, groupName, groupId, type, schoolId, false);
    }

    public static Intent createIntent(Context context, String groupName, String groupId, String type, String schoolId, boolean isFromSearch) {
        Intent intent = NormalActivity.createIntent(context, PublishEnterNewFragment.class);
        NormalActivity.putGroupExtras(intent, groupName, groupId, type, schoolId);
        intent.putExtra("message_type", "1055");
        intent.putExtra("is_from_search", isFromSearch);
        return intent;
    }

    @Override
    protected int getTitleResId() {
        return R.string.new_enroll_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_enter;
    }

    @Override
    protected boolean supportsAttachments() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        arguments.getBoolean("is_from_search", false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleEdit = (EditText) UIAction.initEditItem(view, R.id.publish_enter_title,
                R.string.questionnaire_title, Boolean.FALSE);

        dateText = UIAction.initTextItem(view, R.id.publish_enter_date,
                R.string.publish_task_time, this, Boolean.FALSE);

        startDateText = UIAction.initTextItem(view, R.id.publish_start_date,
                R.string.meeting_start_time, this, Boolean.FALSE);

        messageText = UIAction.initTextItem(view, R.id.publish_enter_message,
                R.string.publish_enter_messages, this, Boolean.FALSE);

        int id = R.string.all;

        // Group types "1" and "2" use member selection; every other type uses group selection.
        // onClick branches on the same test.
        if ("1".equals(groupType) || "2".equals(groupType)) {
            id = R.string.publish_notice_members_all;
        }
        visibleRangeText = UIAction.initClickItem(view, R.id.publish_enter_visible_range, R.string.publish_enter_visible_range, this);
        visibleRangeText.setText(id);

        //是否审核
        View auditView = view.findViewById(R.id.publish_enter_auditing);
        ((TextView) auditView.findViewById(R.id.key)).setText(R.string.are_you_audit);
        auditCheckBox = (CheckBox) auditView.findViewById(R.id.chk_is_work_on);
        // Auditing is on by default. buildMessage writes "1" while the box is checked.
        auditCheckBox.setChecked(true);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setDate(new Date());
        datePicker.setPickerEventListener(this);

        resetMessageBar();
        messageBar.setPickImageVisibility(View.VISIBLE);
        messageBar.setFileVisibility(View.VISIBLE);
        // Only the start time gets a default. The end time stays empty until picked, and
        // buildMessage rejects an empty end time.
        setStartDate(new Date());
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.publish_enter_date) {
            // The target flag must be set before show(), because onConfirm reads it to choose
            // between setStartDate and setEndDate.
            isStartDate = false;
            datePicker.show();

        } else if (id == R.id.publish_start_date) {
            isStartDate = true;
            datePicker.show();

        } else if (id == R.id.publish_enter_message) {
            // Passes the current fields and questions. Request code 4 brings them back as JSON in
            // onActivityResult.
            Intent intent = PublishAssetsDepotFragment.createIntent(getActivity(), groupNumber, false, metaDatas, questions);
            startActivityForResult(intent, 4);

        } else if (id == R.id.publish_enter_visible_range) {
            if ("1".equals(groupType) || "2".equals(groupType)) {
                ArrayList<String> selected = null;
                // Builds the preselected user ids with duplicates removed. A null or empty
                // relation list leaves selected null, meaning nothing is preselected.
                if (relationInfos != null && !relationInfos.isEmpty()) {
                    selected = new ArrayList<>();
                    for (GroupRelationInfo relationInfo : this.relationInfos) {
                        String userId = relationInfo.getUserId();
                        if (!selected.contains(userId)) {
                            selected.add(userId);
                        }
                    }
                }
                Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName, true, selected, null);
                GroupMembers.putSelectType(intent, 6);
                GroupMembers.putSelectAll(intent, true);
                GroupMembers.putShowSelectAll(intent, true);
                // Request code 1 is handled by the first case of onActivityResult.
                startActivityForResult(intent, 1);
            } else {
                ArrayList<String> selected = null;
                // Group ids are turned into strings and duplicates removed. If groups is still
                // null, selected stays null.
                if (groups != null) {
                    selected = new ArrayList<>();
                    for (GroupInfo groupInfo : groups) {
                        String groupId = String.valueOf(groupInfo.getId());
                        if (selected.contains(groupId)) {
                            continue;
                        }
                        selected.add(groupId);
                    }
                }
                // The last argument is true only when no groups have been picked yet.
                Intent intent = NormalActivity.createGroupSelectIntent(getActivity(), groupNumber, selected == null);
                intent.putExtra("is_selected", selected);
                startActivityForResult(intent, 3);
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void submitMessage(@NonNull Message message) {
        // Fills the form from an existing Message: title, times, audit flag, form fields and
        // questions.
        String title = message.getTitle();
        titleEdit.setText(StringUtils.emptyIfNull(title));

        List<MsgTime> times = message.getTimes();
        if (Utility.isCollectionNotEmpty(times)) {
            for (MsgTime time : times) {
                String st = time.getSetTime();

                Date date = DateUtils.parseServerDate(getActivity(), st);
                // Only the type "end" sets the end time; any other type, including a missing one,
                // is treated as the start time.
                if ("end".equals(time.getType())) {
                    setEndDate(date);

                } else {
                    setStartDate(date);
                }
            }
        }
        String msgJson = message.getMsgJson();
        if (StringUtils.isNotEmpty(msgJson)) {
            SignUpForm form = SignUpForm.fromJson48(msgJson);
            String auditIng = form.getIsAudit();
            // The audit box is checked only for the exact value "1"; any other value, or none,
            // unchecks it.
            auditCheckBox.setChecked("1".equals(auditIng));

            SignUpForm.EnrollTable table = form.getEnrollTable();
            if (table != null) {
                metaDatas = table.getMetaDatas();
                SignUpForm.EnrollTable.Questionnaire questionnaire = table.getQuestionnaire();
                if (questionnaire != null) {
                    questions = questionnaire.questions;
                    // When questions exist, an "other option" entry with id -1 is added.
                    // buildMessage looks for this id to decide whether to attach the questionnaire
                    // again.
                    if (Utility.isCollectionNotEmpty(questions)) {
                        //加自定义选项
                        MetaData metaData = new MetaData();
                        metaData.setId(-1l);
                        metaData.setKey(getString(R.string.other_option));
                        metaDatas.add(metaData);
                    }
                }
                if (metaDatas != null) {
                    // For example, with three fields the count format is filled with "3".
                    messageText.setText(String.format(getString(R.string.item_count_fmt), "" + metaDatas.size()));
                } else {
                    messageText.setText(R.string.hint_optional);
                }
            }
        }
    }

    @Override
    public void onConfirm() {
        // Any picked time earlier than now is rejected, for both start and end. The message is
        // shown and the picker stays open for another pick. A null pick just closes the picker.
        final Date nowDate = new Date();
        final Date pickerDate = datePicker.getDate();
        if (pickerDate != null) {
            if (pickerDate.before(nowDate)) {
                showMessage(getString(R.string.end_time_toast));
                return;
            } else {
                if (isStartDate) {
                    setStartDate(pickerDate);
                } else {
                    setEndDate(pickerDate);
                }
            }
        }
        datePicker.hide();
    }

    @Override
    public void showFooterPanel(int reqCode) {
        super.showFooterPanel(reqCode);
        // Closes the date picker whenever the base class opens a footer panel. The null check
        // covers calls made before onViewCreated has set the picker.
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    private void setStartDate(Date date) {
        startDateText.setText(DateUtils.formatDisplayDate(getActivity(), date.getTime()));
        this.startDate = date;
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    private void setEndDate(Date date) {
        endDate = date;
        dateText.setText(DateUtils.formatDisplayDate(getActivity(), date.getTime()));
    }

    @Override
    protected int getInputHintResId() {
        return R.string.subscriber_info;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go straight to the base class. OK results with codes 1–5 are handled here
        // and return without calling super; other codes are passed on.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // A missing result, or empty "text", resets the range to all members and
                    // clears the earlier member choice.
                    if (data == null) {
                        relationInfos = null;
                        visibleRangeText.setText(R.string.publish_notice_members_all);
                        selectAll = true;
                        return;
                    }
                    final String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        relationInfos = null;
                        visibleRangeText.setText(R.string.publish_notice_members_all);
                        selectAll = true;
                        return;
                    }

                    // select_all, or a list that parses to nothing, falls back to "all members".
                    // Example: select_all false with two parsed members shows the member-count
                    // format with 2.
                    selectAll = data.getBooleanExtra("select_all", false);
                    relationInfos = Utility.fromJsonList(text, GroupRelationInfo.class);
                    if (selectAll || (relationInfos == null || relationInfos.isEmpty())) {
                        visibleRangeText.setText(R.string.publish_notice_members_all);
                        selectAll = true;
                    } else {
                        if (relationInfos != null && !relationInfos.isEmpty()) {
                            visibleRangeText.setText(getString(R.string.publish_notice_members_fmt, relationInfos.size()));
                        } else {
                            visibleRangeText.setText("");
                        }
                    }
                    return;

                case 3: //选择群组
                    final String rangeStr = data.getStringExtra("text");
                    // Empty text leaves the earlier group choice and label unchanged.
                    if (StringUtils.isEmpty(rangeStr)) {
                        return;
                    } else {
                        List<GroupInfo> rangs = Utility.fromJsonList(rangeStr, GroupInfo.class);
                        // An empty parsed list clears the label but keeps the earlier groups and
                        // selectAll values.
                        if (Utility.isCollectionEmpty(rangs)) {
                            visibleRangeText.setText("");
                            return;
                        }
                        groups = rangs;
                        selectAll = data.getBooleanExtra("select_all", false);
                        if (selectAll) {
                            visibleRangeText.setText(R.string.all);
                            return;
                        } else {
                            // Counts only groups whose type is not "3" or "4", the same filter
                            // buildMessage uses for recipients. Example: three groups, one of type
                            // "3", shows a count of 2.
                            int groupCount = 0;
                            for (GroupInfo rang : rangs) {
                                String type = rang.getType();
                                if (!"3".equals(type) && !"4".equals(type)) {
                                    groupCount = groupCount + 1;
                                }
                            }

                            if (groupCount > 0) {
                                visibleRangeText.setText(getString(R.string.publish_school_notice_members_fmt, groupCount));
                            } else {
                                visibleRangeText.setText("");
                            }
                        }
                    }
                    break;

                case 2: //试题回调
                    if (data == null) {
                        break;
                    }
                    final String list = data.getStringExtra("text");
                    if (StringUtils.isNotEmpty(list)) {
                        // Replaces the questions with the list parsed from the returned JSON.
                        questions = Utility.fromJsonList(list, QuestionInfo.Question.class);
                        String.format(getString(R.string.question_count_fmt), "" + questions.size());
                    } else {
                        questions.clear();
                        getString(R.string.hint_optional);
                    }
                    break;

                case 4:
                    final String metaDatasStr = data.getStringExtra("bunkey_meta_datas");
                    final String questionsStr = data.getStringExtra("bunkey_questions");
                    // Each list is replaced only if its extra is present; a missing extra keeps
                    // the current value.
                    if (metaDatasStr != null) {
                        metaDatas = Utility.fromJsonList(metaDatasStr, MetaData.class);
                    }
                    if (questionsStr != null) {
                        questions = Utility.fromJsonList(questionsStr, QuestionInfo.Question.class);
                    }

                    // The label follows metaDatas after the update: a count when there is a list,
                    // the hint when it is null.
                    if (metaDatas != null) {
                        String questionsCount = String.format(getString(R.string.item_count_fmt), "" + metaDatas.size());
                        messageText.setText(questionsCount);
                    } else {
                        messageText.setText(R.string.hint_optional);
                    }
                    break;

                case 5:
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean hasContent() {
        // Counts as having content if the base class reports content, or if the title or end-time
        // text is non-empty.
        return super.hasContent()
                || !StringUtils.isEmpty(titleEdit.getText().toString())
                || !StringUtils.isEmpty(dateText.getText().toString());
    }

    // 文件上传完成后，是走 submitMessage 还是 submit
    boolean sendAfterUpload;
    /**
     * Set to true once the upload callback has rewritten the media ids.
     */
    boolean uploadDone;

    /**
     * Returns true when an upload was started. The caller then skips sending, and the upload
     * callback sends instead. The loading indicator is shown whenever there are questions, before
     * it is known whether any files need uploading.
     */
    private boolean uploadMedia() {
        boolean hasFiles = false;
        HashMap<String, String> files = new HashMap<>();
        if (Utility.isCollectionNotEmpty(questions)) {
            showLoadingRes(R.string.submitting_data, true);
            for (QuestionInfo.Question question : questions) {
                collectFiles(question.getMedias(), files);
                List<QuestionInfo.Option> options = question.getOptions();
                if (options != null && !options.isEmpty()) {
                    for (QuestionInfo.Option option : options) {
                        collectFiles(option.getMedias(), files);
                    }
                }
            }
        }
        if (Utility.isMapNotEmpty(files)) {
            hasFiles = true;
            //先把文件传了
            uploadFiles(files);
        }
        return hasFiles;
    }

    @Override
    protected void submit(String lightAppType) {
        // After an upload, the callback continues with super.submit using the fixed value "3", not
        // the lightAppType passed here.
        sendAfterUpload = false;
        if (!uploadMedia()) {
            super.submit(lightAppType);
        }
    }

    @Override
    protected void submitMessage() {
        // Tells the upload callback to continue with super.submitMessage() instead of submit.
        sendAfterUpload = true;
        if (!uploadMedia()) {
            super.submitMessage();
        }
    }

    @Override
    protected Message buildMessage(boolean send) {

        // Checks run in this order: title, end-time text, form fields, start time. The first
        // failure shows its message and returns null, so no Message is built.
        final String title = titleEdit.getText().toString().trim();
        final String date = dateText.getText().toString().trim();

        if (StringUtils.isEmpty(title)) {
            showToastText(R.string.publish_school_dll_err_empty_title);
            return null;
        }
        if (StringUtils.isEmpty(date)) {
            showToastText(R.string.meeting_end_time_toast);
            return null;
        }
        if (Utility.isCollectionEmpty(metaDatas)) {
            showToastText(R.string.publish_enter_message_hint);
            return null;
        }
        // A true result from validateInputRes stops the build.
        if (validateInputRes(startDate, 1, R.string.meeting_start_time)) {
            return null;
        }
        Message message = super.buildMessage(true);
        if (message == null) {
            return null;
        }
        // The message is addressed to the current group's number, not to groupId.
        message.setGroupId(groupNumber);

        Utility.fillMessageSender(message);
        prepareMessage(message);

        message.setTitle(title);
        // The end time is added before the start time. submitMessage tells them apart by type,
        // not by position.
        List<MsgTime> times = new ArrayList<>(2);
        MsgTime endTime = new MsgTime();
        endTime.setType("end");
        endTime.setSetTime(DateUtils.formatServerDate(getActivity(), endDate.getTime()));
        times.add(endTime);

        MsgTime startTime = new MsgTime();
        startTime.setType("start");
        startTime.setSetTime(DateUtils.formatServerDate(getActivity(), startDate.getTime()));
        times.add(startTime);
        message.setTimes(times);

        // Recipients are built only for a restricted range. Members and groups both become
        // PraiseInfo entries of type "cc". Groups of type "3" or "4" are skipped, and type "2" is
        // labelled "class", any other type "group". The message is then marked private with "1".
        if (!selectAll) {
            List<PraiseInfo> praiseInfos = new ArrayList<>();
            if (relationInfos != null && !relationInfos.isEmpty()) {
                for (GroupRelationInfo relationInfo : relationInfos) {
                    PraiseInfo praiseInfo = new PraiseInfo();
                    praiseInfos.add(praiseInfo);
                    praiseInfo.setUserId(relationInfo.getUserIdLong());
                    praiseInfo.setName(relationInfo.getName());
                    praiseInfo.setAvatar(relationInfo.getAvatar());
                    praiseInfo.setType("cc");
                    praiseInfo.setUserType(relationInfo.getUserType());
                }
            }
            if (groups != null && !groups.isEmpty()) {
                for (GroupInfo info : groups) {
                    String type = info.getType();
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    PraiseInfo praise = new PraiseInfo();
                    praiseInfos.add(praise);
                    praise.setUserId(info.getId());
                    praise.setName(info.getName());
                    praise.setType("cc");
                    praise.setUserType("2".equals(info.getType()) ? "class" : "group");
                }
            }
            message.setToUsers(praiseInfos);

            message.setIsPrivate("1");
        }

        SignUpForm signUpForm = new SignUpForm();
        // Checked writes "1" and unchecked writes "0"; submitMessage(Message) reads these back.
        String auditIng = "1";
        if (!auditCheckBox.isChecked()) {
            auditIng = "0";
        }
        signUpForm.setIsAudit(auditIng);
        //构建metaDates 和 questions
        SignUpForm.EnrollTable enrollTable = new SignUpForm.EnrollTable();
        if (Utility.isCollectionNotEmpty(metaDatas)) {
            // id 为 -1 的项表示带有自定义问卷
            boolean isHaveQuestion = false;
            // Looks for the id -1 marker. The questionnaire is attached only when the marker is
            // present and questions is non-empty. metaDatas is stored as it stands, marker
            // included.
            for (MetaData metaData : metaDatas) {
                if (metaData.getId() == -1) {
                    isHaveQuestion = true;
                    break;
                }
            }

            if (isHaveQuestion) {
                if (Utility.isCollectionNotEmpty(questions)) {
                    SignUpForm.EnrollTable.Questionnaire questionnaire = new SignUpForm.EnrollTable.Questionnaire(questions);
                    enrollTable.setQuestionnaire(questionnaire);
                }
            }

            enrollTable.setMetaDatas(metaDatas);
        }
        signUpForm.setEnrollTable(enrollTable);
        // toJson48 is the writer that matches the fromJson48 parse in submitMessage(Message).
        message.setMsgJson(signUpForm.toJson48());
        return message;
    }


    /**
     * Collects only media whose fileId is the path of an existing file, so ids that are already on
     * the server are skipped. Each path is both key and value, so a file used by several questions
     * or options is listed once.
     */
    private void collectFiles(List<Media> medias, HashMap<String, String> files) {
        if (medias != null && !medias.isEmpty()) {
            for (Media media : medias) {
                String file = media.getFileId();
                if (new File(file).exists()) {
                    if (!files.containsKey(file)) {
                        files.put(file, file);
                    }
                }
            }
        }
    }

    private void uploadFiles(HashMap<String, String> fileMap) {
        // The map is kept in a field, and the handler is given both the map and the callback
        // below.
        this.fileMap = fileMap;
        new DataResponseHandler(getActivity(), this, this.fileMap, new DataResponseHandler.ResultCallback() {

            @Override
            public void onResult(HashMap<String, FileResp.FileInfo> map) {
                // Each question and option media whose fileId matches an uploaded path gets the
                // server id and remark. Other media stay unchanged. Once rewritten, a media is not
                // collected again on a later submit, unless its new id also names an existing
                // local file.
                uploadResults = map;
                // With no questions there is nothing to rewrite: loading is dismissed and nothing
                // is sent.
                if (questions == null) {
                    dismissLoading();
                    return;
                }
                for (QuestionInfo.Question question : questions) {
                    List<Media> medias = question.getMedias();
                    if (medias != null && !medias.isEmpty()) {
                        for (Media media : medias) {
                            String fileId = media.getFileId();
                            if (uploadResults == null || !uploadResults.containsKey(fileId)) {
                                continue;
                            }
                            FileResp.FileInfo fileInfo = uploadResults.get(fileId);
                            if (fileInfo != null) {
                                media.setFileId(fileInfo.getId());
                                media.setRemark(fileInfo.getRemark());
                            }
                        }
                    }
                    List<QuestionInfo.Option> options = question.getOptions();
                    if (options == null || options.isEmpty()) {
                        continue;
                    }
                    for (QuestionInfo.Option option : options) {
                        medias = option.getMedias();
                        if (medias == null || medias.isEmpty()) {
                            continue;
                        }
                        for (Media media : medias) {
                            String fileId = media.getFileId();
                            if (uploadResults == null || !uploadResults.containsKey(fileId)) {
                                continue;
                            }
                            FileResp.FileInfo fileInfo = uploadResults.get(fileId);
                            if (fileInfo != null) {
                                media.setFileId(fileInfo.getId());
                                media.setRemark(fileInfo.getRemark());
                            }
                        }
                    }
                }
                uploadDone = true;
                // Resumes the send path recorded by submit or submitMessage, through the
                // base-class methods directly, so uploadMedia is not run again.
                if (sendAfterUpload) {
                    PublishEnterNewFragment.super.submitMessage();
                } else {
                    PublishEnterNewFragment.super.submit("3");
                }
            }

            @Override
            public void onError() {
                // On failure nothing is sent and the media keep their local paths, so the next
                // submit collects and uploads them again.
                showToastText(R.string.action_failed);
                dismissLoading();
            }
        });
    }
}
