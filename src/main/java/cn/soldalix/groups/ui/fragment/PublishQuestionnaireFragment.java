/*
 * Lets a user compose a questionnaire for a group and turns it into a Message whose JSON body is
 * the questionnaire. The form holds a title, an explanation, an end time, visibility switches, a
 * publish range and a list of questions. Questions are added and edited in separate editor screens
 * started for a result: request 1 appends a question, and request 4 replaces or deletes the one at
 * selectedPosition. Requests 2 and 3 set the range from a group picker or a member picker.
 * buildMessage validates the form and rebuilds questionnaire; if any question or option media
 * names an existing local file, it uploads those files first, parks the message in pendingMessage
 * and returns null. onResult then swaps the local paths for uploaded file ids and resumes sending,
 * and the next buildMessage call returns the parked message with regenerated JSON.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.PraiseInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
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
 * 发布问卷调查
 */
@FragmentName(value = "PublishQuestionnaireFragment")
public class PublishQuestionnaireFragment extends MessageTemplateFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, BackPressListener,
        PickerBase.PickerEventListener, DataResponseHandler.ResultCallback {

    /**公开/匿名按钮*/
    private CheckBox anonymousCheck;
    /**是否可见按钮*/
    private CheckBox visibleCheck;
    /** 允许分享 */
    private CheckBox shareCheck;
    /**问卷标题*/
    private EditText titleEdit;
    /**问卷内容*/
    private EditText contentEdit;

    /**
     * Questions in display order. The adapter is handed this list after each change, so an index
     * here equals the adapter position. It stays null until the first question is added or a saved
     * message is loaded.
     */
    private List<QuestionInfo.Question> questions;
    private QuestionAdapter adapter;

    private DateHourPicker datePicker;
    /**
     * Chosen answer deadline, set only by onConfirm after it checks that the date is not in the
     * past. It is required when buildMessage is called with submit true and optional otherwise.
     */
    private Date endTime;

    private ListView listView;
    private TextView endTimeView;

    /**
     * 已选择的数据(主要用于UI界面选取对象)
     */
    private ArrayList<String> selectedIds;

    /** 选择的发布范围名称 */
    private TextView rangeValue;

    /**
     * Groups returned by the range picker (request 2). Entries of type "3" or "4" are not counted
     * in the range label and are not added as recipients.
     */
    private List<GroupInfo> selectedGroups;

    /**
     * Holds the cancel-edit dialog shown on back press, so onDestroyView can dismiss it.
     */
    private AlertDialogExt progressDialog;

    /**已上传的文件信息*/
    private HashMap<String, FileResp.FileInfo> uploadResults;
    /**待上传的文件列表*/
    private HashMap<String, String> mediaFiles;

    /**
     * Group context read from the fragment arguments in onCreate. groupType decides which range
     * picker the range row opens and which initial range label is shown.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    /**
     * Remembers the submit flag of the buildMessage call that started a media upload. onResult
     * uses it to choose between resuming with submitMessage() and submit("3").
     */
    private boolean submitting;
    /**
     * Message built while media uploads run. The next buildMessage call returns it once, with its
     * JSON regenerated, and then clears this field.
     */
    private Message pendingMessage;

    /**
     * Member ids passed to the member picker. The list is created lazily and holds only the
     * current user's id the first time the picker opens.
     */
    private ArrayList<String> selectedMemberIds;

    /**
     * Index into questions of the item being edited through request 4. It is -1 until a question
     * row is clicked.
     */
    private int selectedPosition = -1;

    /**
     * True means the questionnaire goes to everyone in range, so buildMessage sets no explicit
     * recipients. Either picker result can change it.
     */
    private boolean selectAll = true;
    private List<GroupRelationInfo> selectedMembers;

    /**
     * Last questionnaire built by buildMessage or parsed by submitMessage. onBeforeSubmit copies
     * its title and explanation onto the message, and onResult rewrites its media ids.
     */
    private QuestionInfo.Questionnaire questionnaire;

    private TextView rangeLabel;

    /**
     * Created lazily because onActivityResult and submitMessage may need the adapter.
     * onViewCreated binds this same instance to the list.
     */
    private QuestionAdapter getQuestionAdapter() {
        if (adapter == null) {
            adapter = new QuestionAdapter(getActivity());
        }
        return adapter;
    }

    /**
     * The tag is the row index set in addFooterItems. Rows 0 and 1 open the choice editor with
     * type "1" or "2", row 2 the essay editor, row 3 the statics editor and row 4 the score
     * editor. Each starts with no existing question and uses request code 1, so the result is
     * appended.
     */
    private void onAddTypeClick(View view) {
        Integer type = (Integer) view.getTag();
        if (type.intValue() == 0) {
            startActivityForResult(NormalActivity.createChoiceQuestionIntent(getActivity(), "1", null), 1);
        } else if (type.intValue() == 1) {
            startActivityForResult(NormalActivity.createChoiceQuestionIntent(getActivity(), "2", null), 1);
        } else if (type.intValue() == 2) {
            startActivityForResult(NormalActivity.createEssayQuestionIntent(getActivity(), (String) null), 1);
        } else if (type.intValue() == 3) {
            startActivityForResult(NormalActivity.createStaticsQuestionIntent(getActivity(), (String) null), 1);
        } else if (type.intValue() == 4) {
            startActivityForResult(NormalActivity.createScoreQuestionIntent(getActivity(), (String) null), 1);
        }
    }

    /**
     * 创建添加题目的Footer视图
     */
    protected void addFooterItems() {
        // The string array must hold at least five entries, since rows 0 to 4 read types[i].
        String[] types = getResources().getStringArray(R.array.question_type);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < 5; i++) {
            View view = inflater.inflate(R.layout.pref_item_a, listView, false);
            // The tag and the shared id let onClick route every footer row to onAddTypeClick,
            // which reads the tag to pick the editor.
            view.setTag(i);
            view.setId(R.id.custom_id);
            view.setOnClickListener(this);
            TextView valueTextView = (TextView) view.findViewById(R.id.key);
            valueTextView.setText(types[i]);
            root.addView(view);
        }

        // Added as a non-selectable footer, so the list's item click never fires for these rows;
        // only their own click listeners do.
        listView.addFooterView(root, listView, false);
    }

    /**
     * 根据传入信息创建Header视图
     */
    protected void addHeaderView() {
        // A single header row sits above the questions; onItemClick subtracts it to turn a list
        // position into a question index.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.questionnaire_header, listView, false);
        View view = root.findViewById(R.id.end_time_item);
        view.setOnClickListener(this);
        endTimeView = (TextView) root.findViewById(R.id.end_time_value);

        titleEdit = (EditText) root.findViewById(R.id.questionnaire_title);
        contentEdit = (EditText) root.findViewById(R.id.questionnaire_content);

        anonymousCheck = (CheckBox) root.findViewById(R.id.chk_is_role_on_anonymity);
        // The anonymity and visibility boxes start checked and sharing starts unchecked.
        // buildMessage maps these states into the questionnaire's enable states.
        anonymousCheck.setChecked(true);
        anonymousCheck.setOnCheckedChangeListener(this);

        visibleCheck = (CheckBox) root.findViewById(R.id.chk_is_role_on_visible);
        visibleCheck.setChecked(true);
        visibleCheck.setOnCheckedChangeListener(this);

        shareCheck = (CheckBox) root.findViewById(R.id.chk_allow_share);
        shareCheck.setChecked(false);
        shareCheck.setOnCheckedChangeListener(this);

        rangeLabel = (TextView) root.findViewById(R.id.key);
        rangeLabel.setText(R.string.investigate_rang);

        rangeValue = (TextView) root.findViewById(R.id.value);
        // Group types "1" and "2" show the all-members label and other types show the plain all
        // label. Either way the range starts as everyone, which matches the default of selectAll.
        if ("1".equals(groupType) || "2".equals(groupType)) {
            rangeValue.setText(R.string.publish_notice_members_all);
        } else {
            rangeValue.setText(R.string.all);
        }

        view = root.findViewById(R.id.item);
        view.setOnClickListener(this);
        UIAction.setItemBackground(view, R.drawable.bg_pref_item_divider);

        listView.addHeaderView(root, listView, false);
    }

    @Override
    public boolean onBackPressed() {
        // When the title, explanation or question list has content, back is consumed and a
        // cancel-edit dialog asks first. Returning false lets the host handle back normally.
        if (hasContent()) {
            progressDialog = UIAction.createCancelEditDialog(getActivity(), (DialogInterface.OnClickListener) this);
            progressDialog.show();
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_list_divider, container, false);
    }

    @Override
    public void showFooterPanel(int state) {
        super.showFooterPanel(state);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void handleResponse(Response resp) {
        if (!isAdded()) {
            return;
        }
        // Only the response with request id 1026 is handled here; any other response goes to the
        // superclass unchanged.
        if (resp.getRequestInfo().getRequestId() != 1026) {
            super.handleResponse(resp);
            return;
        }
        dismissLoading();
        MessageListResp r = (MessageListResp) resp.getData();
        // A missing body or a code other than 1 shows the server's message and keeps the screen
        // open. Success closes the screen with an empty result intent.
        if (r == null || r.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), resp, 0);
            return;
        }
        finishWithResult(new Intent());
    }

    @Override
    protected void submitMessage(@NonNull Message msg) {
        // Fills the form from a message whose JSON body is a questionnaire. Empty or unparsable
        // JSON leaves the form as it is, and a null question list leaves the adapter unchanged.
        String json = msg.getMsgJson();
        if (!StringUtils.isNotEmpty(json)) {
            return;
        }
        questionnaire = QuestionInfo.Questionnaire.fromJson(json);
        if (questionnaire == null) {
            return;
        }
        questions = questionnaire.getQuestions();
        if (questions != null) {
            getQuestionAdapter().setItems(questions);
            getQuestionAdapter().notifyDataSetChanged();
        }
        titleEdit.setText(StringUtils.nullToEmpty(questionnaire.getTitle()));
        contentEdit.setText(StringUtils.nullToEmpty(questionnaire.getExplain()));

        // Reverses the mapping used in buildMessage. An anonymous value of disabled means the
        // anonymity box was checked, and an isAnonymous value of enabled means the visibility box
        // was checked.
        anonymousCheck.setChecked(questionnaire.anonymous.equals(Constants.EnableState.disabled));
        visibleCheck.setChecked(questionnaire.getIsAnonymous().equals(Constants.EnableState.enabled));
    }

    @Override
    protected void onBeforeSubmit(Message msg) {
        super.onBeforeSubmit(msg);
        // Relies on questionnaire having been set by buildMessage or submitMessage before the
        // message reaches this step.
        msg.setTitle(questionnaire.getTitle());
        msg.setContent(questionnaire.getExplain());
    }

    @Override
    protected Message buildMessage(boolean submit) {
        // Stored for onResult, which needs to know how to resume if this call starts an upload.
        submitting = submit;
        Message pendingMsg = pendingMessage;
        // Second pass after uploads. The parked message gets JSON regenerated from questionnaire,
        // whose media ids onResult has replaced, and is returned without validating the form
        // again.
        if (pendingMsg != null) {
            pendingMsg.setMsgJson(questionnaire.toJson());
            pendingMessage = null;
            return pendingMsg;
        }
        // Validation runs in order: the title, then at least one question, then an end time only
        // when submitting. The first failure shows a hint and returns null, so nothing is sent.
        String title = titleEdit.getText().toString().trim();
        if (StringUtils.isEmpty(title)) {
            showMessage(getFormattedString(R.string.hint_input_what, R.string.questionnaire_title));
            return null;
        }

        if (questions == null || questions.isEmpty()) {
            showToastText(R.string.questionnaire_question_empty);
            return null;
        }
        if (submit) {
            if (endTime == null) {
                showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.answer_end_time));
                return null;
            }
        }

        // The questionnaire is rebuilt from scratch on each pass, so a field cleared in the form,
        // such as an emptied explanation, is not carried over from an earlier questionnaire.
        QuestionInfo.Questionnaire t = new QuestionInfo.Questionnaire();
        t.setTitle(title);

        if (endTime != null) {
            t.setExpirationDate(DateUtils.formatServerDate(getActivity(), endTime.getTime()));
        }

        String content = contentEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(content)) {
            t.setExplain(content);
        }
        // A checked anonymity box maps to anonymous disabled. Checked visibility and checked
        // sharing boxes map to enabled.
        t.setAnonymous(anonymousCheck.isChecked() ? Constants.EnableState.disabled : Constants.EnableState.enabled);
        t.setIsAnonymous(visibleCheck.isChecked() ? Constants.EnableState.enabled : Constants.EnableState.disabled);
        t.setAllowShare(shareCheck.isChecked() ? Constants.EnableState.enabled : Constants.EnableState.disabled);
        t.setQuestions(questions);

        questionnaire = t;

        // The loading state stays on until handleResponse, onError or onResult ends it, including
        // while media upload is pending.
        showLoadingRes(R.string.submitting_data, true);
        // Gathers the paths of local files referenced by question media and by each option's
        // media. Each path is kept once, even if several items use it.
        HashMap<String, String> mediaFiles = new HashMap<String, String>();
        for (QuestionInfo.Question q : questions) {
            collectExistingFiles(q.getMedias(), mediaFiles);
            List<QuestionInfo.Option> options = q.getOptions();
            if (options != null && !options.isEmpty()) {
                for (QuestionInfo.Option option : options) {
                    collectExistingFiles(option.getMedias(), mediaFiles);
                }
            }
        }
        // The superclass message is built before the recipient list and the upload check, so a
        // parked message already carries the questionnaire JSON and its recipients.
        Message message = super.buildMessage(submit);
        message.setMsgJson(questionnaire.toJson());

        // Explicit recipients are set only when the range is restricted. Each picked member, and
        // each picked group except types "3" and "4", becomes a PraiseInfo of type "cc". If both
        // lists are empty, the message gets an empty recipient list.
        if (!selectAll) {
            List<PraiseInfo> toInfos = new ArrayList<PraiseInfo>();
            List<GroupRelationInfo> members = selectedMembers;
            if (members != null && !members.isEmpty()) {
                for (GroupRelationInfo m : selectedMembers) {
                    PraiseInfo info = new PraiseInfo();
                    toInfos.add(info);
                    info.setUserId(m.getUserIdLong());
                    info.setName(m.getName());
                    info.setAvatar(m.getAvatar());
                    info.setType("cc");
                    info.setUserType(m.getUserType());
                }
            }
            List<GroupInfo> groups = selectedGroups;
            if (groups != null && !groups.isEmpty()) {
                for (GroupInfo g : selectedGroups) {
                    String type = g.getType();
                    if ("3".equals(type) || "4".equals(type)) {
                        continue;
                    }
                    PraiseInfo info = new PraiseInfo();
                    toInfos.add(info);
                    info.setUserId(g.getId());
                    info.setName(g.getName());
                    info.setType("cc");
                    info.setUserType(g.getUserType());
                }
            }
            message.setToUsers(toInfos);
        }

        // Any local file means upload first. The message is parked and null is returned, so this
        // call sends nothing, and onResult resumes the send later.
        if (!mediaFiles.isEmpty()) {
            uploadMedia(mediaFiles);
            pendingMessage = message;
            return null;
        }
        return message;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the superclass for every request code.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: {
                if (data == null) {
                    return;
                }

                // Editors return the question as JSON in the "text" extra. Empty or unparsable
                // text adds nothing.
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                QuestionInfo.Question question = QuestionInfo.Question.fromJson(text);
                if (question == null) {
                    return;
                }
                if (questions == null) {
                    questions = new ArrayList<QuestionInfo.Question>();
                }
                questions.add(question);

                QuestionAdapter adapter = getQuestionAdapter();
                adapter.setItems(questions);
                adapter.notifyDataSetChanged();
                break;
            }
            case 4: { // 修改项
                if (data == null) {
                    return;
                }

                // The editor may report a deletion instead of an edited question; the question at
                // selectedPosition is then dropped.
                boolean isDeleted = data.getBooleanExtra("IS_DELETED", false);
                if (isDeleted) {
                    questions.remove(selectedPosition);
                    getQuestionAdapter().notifyDataSetChanged();
                    return;
                }

                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }

                QuestionInfo.Question question = QuestionInfo.Question.fromJson(text);
                if (question == null) {
                    return;
                }

                // Replacing in place keeps the question's order, so its displayed number stays the
                // same.
                questions.remove(selectedPosition);
                questions.add(selectedPosition, question);

                QuestionAdapter adapter = getQuestionAdapter();
                adapter.setItems(questions);
                adapter.notifyDataSetChanged();
                break;
            }
            case 3: { // 班级外发布人员设置
                // No data, or no member JSON, resets the range to all members.
                if (data == null) {
                    selectedMembers = null;
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                String text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    selectedMembers = null;
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                    return;
                }
                // A true select_all flag or an empty parsed list both fall back to all members.
                // Otherwise the label shows the count; for example, three picked members fill the
                // members format with 3.
                selectAll = data.getBooleanExtra("select_all", false);
                selectedMembers = Utility.fromJsonList(text, GroupRelationInfo.class);
                if (!selectAll && selectedMembers != null && !selectedMembers.isEmpty()) {
                    if (selectedMembers != null && !selectedMembers.isEmpty()) {
                        rangeValue.setText(getString(R.string.publish_notice_members_fmt, selectedMembers.size()));
                    } else {
                        rangeValue.setText("");
                    }
                } else {
                    rangeValue.setText(R.string.publish_notice_members_all);
                    selectAll = true;
                }
                break;
            }
            case 2: { // 选择发布范围
                // The picked ids are kept so the next picker launch starts with them, even when no
                // group JSON came back.
                String text = data.getStringExtra("text");
                selectedIds = data.getStringArrayListExtra("selected_ids_in");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                List<GroupInfo> g = Utility.fromJsonList(text, GroupInfo.class);
                // An empty group list blanks the label and clears any previously picked groups,
                // while selectAll keeps its previous value.
                if (Utility.isCollectionEmpty(g)) {
                    rangeValue.setText("");
                    if (selectedGroups != null) {
                        selectedGroups.clear();
                    }
                    return;
                }
                selectedGroups = g;
                selectAll = data.getBooleanExtra("select_all", false);
                if (selectAll) {
                    rangeValue.setText(R.string.all);
                } else {
                    // Counts only groups that buildMessage will turn into recipients, skipping
                    // types "3" and "4". For example, groups of types "1", "3" and "2" give a
                    // count of 2, and a count of 0 blanks the label.
                    int count = 0;
                    for (GroupInfo info : selectedGroups) {
                        if ("3".equals(info.getType()) || "4".equals(info.getType())) {
                            continue;
                        }
                        count++;
                    }

                    if (count > 0) {
                        rangeValue.setText(getString(R.string.publish_school_notice_members_fmt, count));
                    } else {
                        rangeValue.setText("");
                    }
                }
                break;
            }

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        // Cancelling only hides the picker; endTime and its label keep any earlier choice.
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The boxes' states are read again when buildMessage runs, so nothing else is stored here.
        int id = buttonView.getId();
        if (id == R.id.chk_is_role_on_anonymity) {
            anonymousCheck.setChecked(isChecked);
        } else if (id == R.id.chk_is_role_on_visible) {
            visibleCheck.setChecked(isChecked);
        } else if (id == R.id.chk_allow_share) {
            shareCheck.setChecked(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // The header end-time row opens the date picker, footer rows add questions and the range
        // row opens a picker. Other clicks, such as the title bar buttons registered in
        // onViewCreated, go to the superclass.
        int id = v.getId();
        if (id == R.id.end_time_item) {
            if (datePicker != null) {
                datePicker.show();
            }
            return;
        } else if (R.id.custom_id == id) {
            onAddTypeClick(v);
            return;
        } else if (id == R.id.item) {
            // Group type "5" opens the range picker with request 2. It passes whether the creator
            // role id found for this group number counts as special, along with any ids picked
            // earlier.
            if ("5".equals(groupType)) {
                String creatorRoleId = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                        ContentUris2.GroupUris.CONTENT_URI, getGroupNumber(), getCurrentUserId()).getOType();
                boolean special = CommUtils.isSpecialNumber(creatorRoleId);
                Intent intent = SelectDisplayRangeFragment.createIntentWithType(getActivity(), getGroupId(),
                        getGroupName(), getGroupNumber(), special);
                if (Utility.isCollectionNotEmpty(selectedIds)) {
                    intent.putStringArrayListExtra("selected_ids_in", selectedIds);
                }
                startActivityForResult(intent, 2);
            } else {
                // Other group types open the multi-select member picker with request 3, seeded
                // with the ids of members picked earlier and the current selectAll state.
                ArrayList<String> largeSelection = Utility.getGroupIdList(selectedMembers);

                if (selectedMemberIds == null) {
                    selectedMemberIds = new ArrayList<String>();
                    selectedMemberIds.add(getCurrentUserId());
                }
                Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId,
                        groupNumber, groupName, true, largeSelection, selectedMemberIds);
                GroupMembers.putSelectType(intent, 6);
                GroupMembers.putSelectAll(intent, selectAll);
                startActivityForResult(intent, 3);
            }
            return;
        }
        super.onClick(v);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments must be present. The group fields are read here so that onViewCreated and
        // addHeaderView can use them.
        this.groupId = bundle.getString("group_id");
        this.groupNumber = bundle.getString("group_number");
        this.groupName = bundle.getString("group_name");
        this.groupType = bundle.getString("group_type");

        bundle.getString("message_type");
    }

    @Override
    public void onDestroyView() {
        // Dismisses the cancel-edit dialog together with the view, so it does not outlive its
        // window.
        super.onDestroyView();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            // Clicks on the header row are ignored.
            if (position - listView.getHeaderViewsCount() < 0) {
                return;
            }
        }
        // Position 0 is the header, so position 1 is question index 0. This index is used when
        // request 4 returns.
        selectedPosition = position - 1;

        QuestionInfo.Question question = (QuestionInfo.Question) parent.getItemAtPosition(position);
        if (question == null) {
            return;
        }

        // Type "1" or "2" opens the choice editor, "3" the essay editor, "4" the statics editor
        // and "5" the score editor. Each gets the question's JSON and request code 4; other types
        // open nothing.
        String type = question.getType();
        if ("1".equals(type) || "2".equals(type)) {
            startActivityForResult(NormalActivity.createChoiceQuestionIntent(getActivity(), type, question.toJson()), 4);
        } else if ("3".equals(type)) {
            startActivityForResult(NormalActivity.createEssayQuestionIntent(getActivity(), question.toJson()), 4);
        } else if ("4".equals(type)) {
            startActivityForResult(NormalActivity.createStaticsQuestionIntent(getActivity(), question.toJson()), 4);
        } else if ("5".equals(type)) {
            startActivityForResult(NormalActivity.createScoreQuestionIntent(getActivity(), question.toJson()), 4);
        }


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.questionnaire_new_title);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setRightButton(view, R.drawable.ic_ok, this);
        UIAction.setSubTitle(this, groupName);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setHourEnabled(true);
        // The picker starts at the current time, but endTime stays null until onConfirm accepts a
        // choice.
        datePicker.setDate(new Date());

        // The header and footer are added before setAdapter binds the question list.
        addHeaderView();
        addFooterItems();

        listView.setAdapter(getQuestionAdapter());
    }


    @Override
    public void onError() {
        // Ends the loading state that buildMessage started before the upload.
        showToastText(R.string.action_failed);
        dismissLoading();
    }

    @Override
    protected boolean hasContent() {
        // Content exists when the title or explanation has non-blank text or at least one question
        // is present.
        if (StringUtils.isEmpty(titleEdit.getText().toString().trim())
                && StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
            if (questions == null || questions.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 收集已经存在的媒体文件
     */
    private void collectExistingFiles(List<Media> medias, HashMap<String, String> files) {
        // Media file ids are treated as file paths. Ids that do not name an existing file are
        // skipped, and a path already in the map is not added twice.
        if (medias == null || medias.isEmpty()) {
            return;
        }

        for (Media media : medias) {
            String fileId = media.getFileId();
            File file = new File(fileId);
            if (file.exists()) {
                if (!files.containsKey(fileId)) {
                    files.put(fileId, fileId);
                }
            }
        }
    }

    private void uploadMedia(HashMap<String, String> files) {
        // Keeps the pending file map and starts the upload, passing this fragment as the handler's
        // result callback.
        mediaFiles = files;
        new DataResponseHandler(getActivity(), this,
                mediaFiles, this);
    }

    @Override
    public void onResult(HashMap<String, FileResp.FileInfo> result) {
        // A null result map leaves every media id unchanged.
        uploadResults = result;

        if (questionnaire == null) {
            dismissLoading();
            return;
        }

        // Each media whose id is a local path found in the result map gets the uploaded file's id
        // and remark, for question media and for each option's media. Paths with no entry, or with
        // a null entry, stay as they were.
        for (QuestionInfo.Question q : questions) {
            List<Media> medias = q.getMedias();
            if (medias != null && !medias.isEmpty()) {
                for (Media m : medias) {
                    String value = m.getFileId();
                    if (uploadResults != null && uploadResults.containsKey(value)) {
                        FileResp.FileInfo info = uploadResults.get(value);
                        if (info != null) {
                            m.setFileId(info.getId());
                            m.setRemark(info.getRemark());
                        }
                    }
                }
            }

            List<QuestionInfo.Option> options = q.getOptions();
            if (options != null && !options.isEmpty()) {
                for (QuestionInfo.Option o : options) {
                    List<Media> opMedias = o.getMedias();
                    if (opMedias == null || opMedias.isEmpty()) {
                        continue;
                    }
                    for (Media m : opMedias) {
                        String value = m.getFileId();
                        if (uploadResults != null && uploadResults.containsKey(value)) {
                            FileResp.FileInfo info = uploadResults.get(value);
                            if (info != null) {
                                m.setFileId(info.getId());
                                m.setRemark(info.getRemark());
                            }
                        }
                    }
                }
            }
        }
        // Resumes sending with the submit flag from the buildMessage call that started the upload.
        questionnaire.setQuestions(questions);
        if (submitting) {
            submitMessage();
        } else {
            submit("3");
        }

    }

    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }

        // A date before now shows a toast and leaves the picker open, and endTime keeps its
        // earlier value.
        if (date.before(new Date())) {
            showToastText(R.string.answer_end_time_toast);
            return;
        }

        endTime = date;
        datePicker.hide();

        // The header label shows the accepted deadline in display format, while buildMessage sends
        // it in server format.
        endTimeView.setText(DateUtils.formatDisplayDate(getActivity(), endTime.getTime()));
    }

    @Override
    protected int getScrollViewId() {
        return R.id.list;
    }

    @Override
    protected boolean allowEmptySend() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.questionnaire_new_title;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    /**
     * Grid adapter for score questions. It shows count cells numbered from 1 to count, and getItem
     * returns the position itself.
     */
    private class ScoreAdapter extends FlaggedBaseAdapter {
        int count;

        public ScoreAdapter(int count) {
            this.count = count;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            ScoreHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.score_item, parent, false);
                holder = new ScoreHolder();
                holder.scoreText = (TextView) convertView.findViewById(R.id.score_text);
                convertView.setTag(holder);
            } else {
                holder = (ScoreHolder) convertView.getTag();
            }

            // Cells are numbered from 1, so position 0 shows "1"; with a count of 5 the cells read
            // 1 to 5.
            holder.scoreText.setText(String.valueOf(position + 1));

            return convertView;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        private class ScoreHolder {
            TextView scoreText;
        }
    }

    /**
     * Binds questions to four row layouts chosen by getItemViewType. Every layout has a media
     * view, which is bound with the question and its one-based number.
     */
    private class QuestionAdapter extends ContextListAdapter<QuestionInfo.Question> {

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            QuestionInfo.Question question = (QuestionInfo.Question) getItem(position);
            switch (viewType) {
                case 0: {
                    SingleHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_single_item, parent, false);
                        holder = new SingleHolder();
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.optionView = (QuestionnaireOptionView) convertView.findViewById(R.id.options_view);
                        convertView.setTag(holder);
                    } else {
                        holder = (SingleHolder) convertView.getTag();
                    }
                    // The displayed number is position plus one, because adapter positions start
                    // at 0 for the first question.
                    bindItem(question, holder, position + 1);

                    holder.optionView.setOptionInfos(question.getOptions());
                    break;
                }
                case 1: {
                    BaseHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_essay_item, parent, false);
                        holder = new BaseHolder();
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        convertView.setTag(holder);
                    } else {
                        holder = (BaseHolder) convertView.getTag();
                    }
                    bindItem(question, holder, position + 1);

                    break;
                }
                case 2: {
                    StaticsHolder holder;
                    if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.questionnaire_statics_item, parent, false);
                        holder = new StaticsHolder();
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.valueView = (TextView) convertView.findViewById(R.id.statics_value);
                        convertView.setTag(holder);
                    } else {
                        holder = (StaticsHolder) convertView.getTag();
                    }
                    bindItem(question, holder, position + 1);

                    // Statics rows show the first option's start value, end value and unit through
                    // a format string. With no options, the value line is hidden.
                    List<QuestionInfo.Option> options = question.getOptions();
                    if (options != null && !options.isEmpty()) {
                        QuestionInfo.Option option = options.get(0);
                        int startValue = option.getStartValue();
                        int endValue = option.getEndValue();
                        String unit = StringUtils.nullToEmpty(option.getUnit());

                        holder.valueView.setVisibility(View.VISIBLE);
                        holder.valueView.setText(PublishQuestionnaireFragment.this.getString(
                                R.string.questionnaire_statics_fmt, startValue, endValue, unit));

                    } else {
                        holder.valueView.setVisibility(View.GONE);
                    }

                    break;
                }
                case 3: {
                    MediaScoreHolder holder;
                    if (convertView == null) {
                        holder = new MediaScoreHolder();
                        convertView = getInflater().inflate(R.layout.questionnaire_score_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) convertView.findViewById(R.id.questionnaire_media_view);
                        holder.gridView = (MemberGridExtGridView) convertView.findViewById(R.id.grid);
                        holder.gridView.setInScrollContainer(true);
                        convertView.setTag(holder);
                    } else {
                        holder = (MediaScoreHolder) convertView.getTag();
                    }

                    bindItem(question, holder, position + 1);

                    List<QuestionInfo.Option> options = question.getOptions();
                    if (options != null && !options.isEmpty()) {
                        // The score grid gets one cell per point, using the first option's start
                        // value as the cell count; for example, a start value of 5 shows cells 1
                        // to 5. A new adapter is set on every bind, so recycled rows show the
                        // current question's count.
                        int count = options.get(0).getStartValue();
                        ScoreAdapter adapter = new ScoreAdapter(count);
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.gridView.setMembers(adapter);
                        holder.gridView.refresh();
                    } else {
                        holder.gridView.setVisibility(View.GONE);
                    }
                    break;
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Types "1" and "2" share layout 0, "3" is 1, "4" is 2 and "5" is 3; any other type
            // falls back to layout 0.
            QuestionInfo.Question question = (QuestionInfo.Question) getItem(position);
            String type = question.getType();
            if ("1".equals(type) || "2".equals(type)) {
                return 0;
            } else if ("3".equals(type)) {
                return 1;
            } else if ("4".equals(type)) {
                return 2;
            } else if ("5".equals(type)) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four values that getItemViewType can return, so recycled views reach
            // the matching holder type.
            return 4;
        }

        private void bindItem(QuestionInfo.Question question, BaseHolder holder, int index) {
            QuestionnaireMediaView mediaView = holder.mediaView;
            mediaView.bindQuestion(question, index);
        }

        /**
         * Every holder extends this one, so bindItem can set the media view for any layout.
         */
        public class BaseHolder {
            QuestionnaireMediaView mediaView;
        }

        public class SingleHolder extends BaseHolder {
            QuestionnaireOptionView optionView;
        }

        public class StaticsHolder extends BaseHolder {
            TextView valueView;
        }

        public class MediaScoreHolder extends BaseHolder {
            MemberGridExtGridView gridView;
        }


    }
}
