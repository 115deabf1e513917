/*
 * Builds the form for publishing a clock-in message, holding the title, clock period, question
 * list, target groups and reward rule in fragment fields until a message is built. Each row opens
 * a picker fed with the current value as JSON, and the picker's result updates a field and its
 * label. The period result returns through onActivityResult; the other pickers return through
 * callbacks. buildMessage validates the fields and serializes them into a PunchCardInfo body,
 * while submitMessage does the reverse to refill the form from an existing Message. For type-three
 * users, a metadata query can hide the whole form when its answer is "0".
 */
package cn.soldalix.architecture.clock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.publish_to_vscreen.SelectPublishClassFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataList;
import cn.soldalix.groups.logic.transport.data.PunchCardInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.MessageTemplateFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.NumberParser;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发布打卡
 */
@FragmentName("PublishClockFragment")
public class PublishClockFragment extends MessageTemplateFragment {

    // 标题
    private TextView titleView;

    // 日期
    private TextView dateView;

    // 打卡时间
    private ActivityInfo punchData;

    // 问答信息
    private List<QuestionInfo.Question> questions;

    /**
     * Copied from punchData.punchCategorys after a period is picked or a message is restored;
     * buildMessage reads the categories from punchData instead of this field.
     */
    private List<CategoryResp.Category> categorys;

    /**
     * Last selectAll flag returned by the publish-object picker; it is passed back when the picker
     * reopens and decides whether the label reads "all".
     */
    private boolean selectAll;
    /**
     * Target groups chosen in the picker; null means none. buildMessage requires a non-empty list
     * for type-five groups.
     */
    private List<GroupInfo> groupInfos;

    // 内容配置
    private TextView contentView;

    // 打卡规则
    private PunchCardInfo.PunchCardRewardItem rule;
    private TextView ruleView;
    /**
     * Assigned only in onViewCreated for type-five groups, so it stays null for any other group
     * type.
     */
    private TextView objView;

    @Override
    protected int getTitleResId() {
        return R.string.publish_commuter_title;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_clock_fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(View v) {
        // Each branch opens a picker and hands it the current value so it opens pre-filled; an
        // unknown id falls through to the superclass.
        int id = v.getId();
        if (id == R.id.clock_date) {
            Intent intent = SelectClockPeriodFragment.newIntent(getActivity());
            // With no earlier period, no "json_string" extra is sent and the picker starts empty.
            if (punchData != null) {
                intent.putExtra("json_string", punchData.toJson());
            }
            // The period picker uses a plain request code, so its result is handled in
            // onActivityResult rather than in a callback.
            startActivityForResult(intent, REQUEST_CODE_SELECT_PERIOD);

        } else if (id == R.id.clock_content) {
            String json = null;
            if (Utility.isNotEmpty(questions)) {
                json = JsonUtils.getInstance().toJson(questions);
            }
            Intent intent = SelectClockContentFragment.newIntent(getActivity(), json);
            startActivityWithCallback(intent, REQUEST_CODE_SELECT_CONTENT, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String json = Utility.getResultString(data);
                    // A missing or empty result keeps the previous questions and label.
                    if (StringUtils.isEmpty(json)) {
                        return;
                    }
                    questions = Utility.parseList(json, QuestionInfo.Question.class);
                    // questions already holds the parsed value here, so an empty parse result
                    // replaces the stored list while the label keeps its old text.
                    if (Utility.isEmpty(questions)) {
                        return;
                    }
                    contentView.setText(R.string.select_count_title);
                }
            });

        } else if (id == R.id.public_clock_obj) {
            // Builds distinct id strings for preselection; groups with ids 7, 7 and 9 give ["7",
            // "9"]. A null groupInfos passes null, meaning nothing was chosen.
            ArrayList<String> selectedData = null;
            if (groupInfos != null) {
                selectedData = new ArrayList<String>();
                for (GroupInfo item : groupInfos) {
                    Long id1 = item.getId();
                    if (selectedData.contains(String.valueOf(id1))) {
                        continue;
                    }
                    selectedData.add(String.valueOf(id1));
                }
            }
            Intent intent = SelectPublishClassFragment.newIntent(getActivity(), selectedData, messageType, groupNumber, selectAll, true);
            startActivityWithCallback(intent, REQUEST_CODE_PUBLISH_OBJ, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    GroupSelection2 selection = JsonUtils.getInstance().fromJson(text, GroupSelection2.class);
                    if (selection == null) {
                        return;
                    }

                    List<GroupInfo> selectedGroups = selection.data;

                    // An empty selection clears the label and the earlier groupInfos, and takes
                    // selectAll from the selection.
                    if (Utility.isEmpty(selectedGroups)) {
                        groupInfos = null;
                        selectAll = selection.selectAll;
                        objView.setText("");
                        return;
                    }
                    groupInfos = selectedGroups;
                    selectAll = selection.selectAll;
                    // With selectAll on, the list is kept as returned and the label reads "all"
                    // without counting.
                    if (selectAll) {
                        objView.setText(R.string.all);
                        return;
                    }
                    // Groups of type "3" or "4" are removed from groupInfos itself, so
                    // buildMessage only sends the rest. Types 1, 3, 2 leave two groups and
                    // classCount 2. If all are removed, groupInfos is an empty list and
                    // buildMessage asks for a target.
                    int classCount = 0;
                    Iterator<GroupInfo> iterator = groupInfos.iterator();
                    while (iterator.hasNext()) {
                        GroupInfo groupInfo = iterator.next();
                        if ("3".equals(groupInfo.getType()) || "4".equals(groupInfo.getType())) {
                            iterator.remove();
                            continue;
                        }
                        classCount++;
                    }
                    if (classCount > 0) {
                        objView.setText(getString(R.string.publish_school_notice_class_members_fmt, classCount));
                    } else {
                        objView.setText("");
                    }
                }
            });

        } else if (id == R.id.clock_rule_item) {
            String json = null;
            // The current rule is serialized so the rule editor opens showing it; null opens a
            // blank editor.
            if (rule != null) {
                json = JsonUtils.getInstance().toJson(rule);
            }
            Intent intent = ClockRuleFragment.newIntent(getActivity(), json);
            startActivityWithCallback(intent, REQUEST_CODE_RULE, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    String json = Utility.getResultString(data);
                    if (StringUtils.isEmpty(json)) {
                        // An empty result resets the label to the optional hint and clears the
                        // previous rule object.
                        rule = null;
                        ruleView.setText(R.string.hint_optional);
                        return;
                    }
                    // A result that does not parse leaves rule null while the label keeps its
                    // previous text.
                    rule = JsonUtils.getInstance().fromJson(json, PunchCardInfo.PunchCardRewardItem.class);
                    if (rule == null) {
                        return;
                    }
                    ruleView.setText(R.string.select_count_title);
                }
            });

        } else {
            // Ids not handled here, such as rows owned by the template superclass, go to
            // super.onClick.
            super.onClick(v);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hints are built from shared format strings with the clock name inserted, and the same
        // strings are reused as validation messages in buildMessage.
        String titleHint = getFormattedString(R.string.comm_name_fmt, R.string.clock);
        titleView = UIAction.setupItem(view, R.id.clock_title, titleHint, this, false);
        String dateHint = getFormattedString(R.string.comm_time_fmt, R.string.clock);
        dateView = UIAction.setupItem(view, R.id.clock_date, dateHint, this, false);

        contentView = UIAction.setupItemWithRes(view, R.id.clock_content, R.string.clock_content, this, true);

        ruleView = UIAction.setupItem(view, R.id.clock_rule_item, getFormattedString(R.string.comm_rule_fmt, R.string.clock), this, true);
        // The publish-object row is created and shown only under this condition, and buildMessage
        // checks and sends groups under the same condition, so the two checks must stay in step.
        if (CommUtils.isTypeFive(groupType)) {
            objView = UIAction.setupItemWithRes(view, R.id.public_clock_obj, R.string.publish_clock_obj, this, false);
            ViewUtil.showViews(view, R.id.public_clock_obj);
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected void loadRecommendation(View view) {
    }

    /**
     * Request codes tell the results apart; only the period code is matched in onActivityResult,
     * and the others are passed to startActivityWithCallback.
     */
    private static final int REQUEST_CODE_SELECT_PERIOD = 1;
    private static final int REQUEST_CODE_SELECT_CONTENT = 16386;
    private static final int REQUEST_CODE_PUBLISH_OBJ = 45083;

    /**
     * 0x1000 + 12 evaluates to 4108.
     */
    private static final int REQUEST_CODE_RULE = 0x1000 + 12;

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the fragment is detached are dropped, because getString and
        // the label updates need an attached fragment.
        if (!isAdded()) {
            return;
        }

        // Non-OK results, such as a cancelled picker, go to the superclass untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SELECT_PERIOD:
                if (data != null) {
                    String s = data.getStringExtra("json_string");
                    if (StringUtils.isNotEmpty(s)) {
                        // The parsed period replaces punchData and the categories; a count of 21
                        // shows the task_time_input_fmt text formatted with 21.
                        punchData = ActivityInfo.parse(s);
                        dateView.setText(getString(R.string.task_time_input_fmt, punchData.getCount()));
                        categorys = punchData.punchCategorys;
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // messageType is set after super.onCreate and is later passed to the publish-object
        // picker.
        messageType = "1255";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user type is first looked up as a member of the current group, and falls back to the
        // profile type when there is no group number or the lookup returns empty.
        String type = null;
        if (!StringUtils.isEmpty(groupNumber)) {
            type = ContentQueries.Member.queryUserType(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
        }
        if (StringUtils.isEmpty(type)) {
            type = ContentQueries.UserProfile.queryType(getActivity(), getCurrentUserId());
        }
        /*
         * 查询 m_parent_create_punchcard 权限配置
         */
        if (CommUtils.isTypeThree(type)) {
            // Only type-three users send this metadata query; handleResponse matches the reply by
            // request id 9747.
            MessageManager.getInstance(getAppContext()).queryMetaDataByUser(getCurrentUserId(), getGroupNumber(), "m_parent_create_punchcard", createWeakResponseListener());
        }
    }

    @Override
    protected void submitMessage(Message message) {
        // Refills the form from an existing message, the reverse of buildMessage; it needs the
        // views from onViewCreated.
        if (message == null) {
            return;
        }

        titleView.setText(StringUtils.nullToEmpty(message.getTitle()));

        // If the body does not parse, only the title is restored and the other fields keep their
        // previous values.
        PunchCardInfo info = JsonUtils.getInstance().fromJson(message.getMsgJson(), PunchCardInfo.class);
        if (info == null) {
            return;
        }

        // A new ActivityInfo is rebuilt from the body's count, categories and notify time instead
        // of being parsed from JSON.
        punchData = new ActivityInfo();
        punchData.setCount(info.count);
        punchData.punchCategorys = info.punchCategorys;
        punchData.setNotifyTime(info.notifyTime);
        dateView.setText(getString(R.string.task_time_input_fmt, punchData.getCount()));
        loadCategorys();

        // Questions and rule are restored from the same parsed body; each resets its own label
        // when its part is missing.
        readQuestionnaire(info);
        restoreRule(message, info);
    }

    /**
     * Copies the period's categories into categorys when there are any; an empty or null list
     * keeps the previous value.
     */
    private void loadCategorys() {
        List<CategoryResp.Category> punchCategorys = punchData.punchCategorys;
        if (Utility.isEmpty(punchCategorys)) {
            return;
        }
        categorys = punchCategorys;
        List<CategoryResp.Category> strings = new ArrayList<CategoryResp.Category>();
        for (CategoryResp.Category category : categorys) {
            strings.add(category);
        }
    }

    @Override
    protected int getInputHintResId() {
        return R.string.input_content_please;
    }

    @Override
    protected Message buildMessage(boolean isGroup) {
        String title = titleView.getText().toString();
        // The || short-circuits, so only the first failing field is reported, and a missing title
        // or period stops the build with null.
        if (validateInputText(title, 0, getFormattedString(R.string.comm_name_fmt, R.string.clock))
                || validateInputText(punchData, 1, getFormattedString(R.string.comm_time_fmt, R.string.clock))) {
            return null;
        }
        // For type-five groups, a null or empty groupInfos (including one emptied by the type
        // filter) shows a prompt instead of building.
        if (CommUtils.isTypeFive(groupType)) {
            if (Utility.isEmpty(groupInfos)) {
                showMessage(getFormattedString(R.string.teacher_development_archive_input, R.string.publish_clock_obj));
                return null;
            }
        }

        // A null from the superclass is returned as it is, so callers treat null as "do not send".
        Message message = super.buildMessage(isGroup);
        if (message == null) {
            return message;
        }

        message.setTitle(title);

        // The body carries the period count and categories, then the questions and the rule, and
        // is serialized into msgJson.
        PunchCardInfo info = new PunchCardInfo();
        info.count = punchData.getCount();
        info.punchCategorys = punchData.punchCategorys;
        //内容 问题
        fillQuestionnaire(info);
        if (CommUtils.isTypeFive(groupType)) {
            if (Utility.isNotEmpty(groupInfos)) {
                // Recipients are set only for type-five groups with a non-empty selection.
                message.setToUsers(GroupInfo.convertList(groupInfos));
            }
        }
        // 填充规则
        fillPunchReward(message, info);
        message.version = "2";
        String s = JsonUtils.getInstance().toJson(info);
        message.setMsgJson(s);
        return message;
    }

    private void fillQuestionnaire(PunchCardInfo info) {
        if (Utility.isEmpty(questions)) {
            return;
        }
        // The questionnaire is attached only when there are questions, so a body without questions
        // has no questionnaire.
        info.questionnaire = new QuestionInfo.Questionnaire();
        // The copies come from a JSON round trip of questions, which yields new objects that the
        // loop below can change.
        List<QuestionInfo.Question> copies = Utility.parseList(JsonUtils.getInstance().toJson(questions), QuestionInfo.Question.class);
        info.questionnaire.setQuestions(copies);
        for (QuestionInfo.Question question : copies) {
            // Questions are edited with type "10" and sent with type "4". readQuestionnaire maps
            // "4" back to "10", so the two mappings must stay inverse. This loop changes copies,
            // so the question objects held in this fragment keep their edit types.
            if ("10".equals(question.getType())) {
                question.setType("4");
            }
        }
    }

    private void readQuestionnaire(PunchCardInfo info) {
        QuestionInfo.Questionnaire questionnaire = info.questionnaire;
        // With no questionnaire, stored questions are cleared and the label falls back to the
        // optional hint.
        if (questionnaire == null) {
            questions = null;
            contentView.setText(R.string.hint_optional);
            return;
        }
        // The parsed list is kept and its types are changed in place; types "4" and "1" become
        // "10" and "1". An empty list leaves the label as it was.
        questions = questionnaire.getQuestions();
        if (Utility.isNotEmpty(questions)){
            contentView.setText(R.string.select_count_title);
            for (QuestionInfo.Question question : questions) {
                if ("4".equals(question.getType())) {
                    question.setType("10");
                }
            }
        }
    }

    /**
     * Without a rule, no remark, notify time, remedy number or reward is written, so the body
     * holds only period and questions.
     */
    private void fillPunchReward(Message message, PunchCardInfo info) {
        if (rule == null) {
            return;
        }
        message.setRemark(rule.remark);
        info.notifyTime = rule.notifyTime;
        info.remedyNumber = rule.remedyNumber;
        // The reward is built only when reward categories exist; the reward and condition types
        // are fixed to "1", and the group id is the current groupNumber.
        if (Utility.isNotEmpty(rule.rewardContent)) {
            PunchCardInfo.PunchCardReward punchCardReward = new PunchCardInfo.PunchCardReward();
            info.punchCardReward = punchCardReward;
            punchCardReward.groupId = groupNumber;
            List<PunchCardInfo.NamedIdItem> rewardContent = new ArrayList<PunchCardInfo.NamedIdItem>();
            punchCardReward.rewardContent = rewardContent;
            punchCardReward.rewardType = "1";
            punchCardReward.conditionType = "1";
            punchCardReward.condition = rule.condition;

            for (CategoryResp.Category category : rule.rewardContent) {
                // Null categories and categories without an id are skipped; ids 5 and null give a
                // single item with id "5".
                if (category == null) {
                    continue;
                }
                Long id1 = category.getId();
                if (id1 == null) {
                    continue;
                }
                PunchCardInfo.NamedIdItem item = new PunchCardInfo.NamedIdItem();
                item.id = String.valueOf(id1);
                item.name = category.getName();
                rewardContent.add(item);
            }
        }
    }

    /**
     * Inverse of fillPunchReward: the rule is rebuilt only when a reward exists, so a body with a
     * notify time but no reward restores no rule.
     */
    private void restoreRule(Message message, PunchCardInfo info) {
        if (info.punchCardReward == null) {
            rule = null;
            ruleView.setText(R.string.hint_optional);
            return;
        }
        ruleView.setText(R.string.select_count_title);
        PunchCardInfo.PunchCardReward punchCardReward = info.punchCardReward;
        rule = new PunchCardInfo.PunchCardRewardItem();
        rule.remedyNumber = info.remedyNumber;
        rule.condition = punchCardReward.condition;
        rule.notifyTime = info.notifyTime;
        rule.remark = message.getRemark();

        List<PunchCardInfo.NamedIdItem> rewardContent = punchCardReward.rewardContent;
        if (Utility.isNotEmpty(rewardContent)) {
            List<CategoryResp.Category> list = new ArrayList<CategoryResp.Category>();
            for (PunchCardInfo.NamedIdItem item : rewardContent) {
                CategoryResp.Category category = new CategoryResp.Category();
                // Ids were stored as strings in fillPunchReward and are parsed back to Long here.
                category.setId(NumberParser.parseLong(item.id));
                category.setName(item.name);
                list.add(category);
            }
            rule.rewardContent = list;
        }
    }

    /**
     * Only the first metadata entry is examined; an empty list changes nothing.
     */
    private void handleMetaData(List<MetaData> metaList) {
        if (Utility.isEmpty(metaList)) {
            return;
        }
        MetaData metaData = metaList.get(0);
        if (metaData == null) {
            return;
        }

        if ("m_parent_create_punchcard".equals(metaData.getMetaType())) {
            // A value of "0" blocks publishing: the no-access view is shown, and the template
            // buttons, title button, scroll view and footer are hidden. Any other value leaves the
            // form usable.
            if ("0".equals(metaData.getObj())) {
                templateSelectHidden = true;
                View v = getView();
                // templateSelectHidden is set even when the view is gone, and the views are
                // changed only while it exists.
                if (v != null) {
                    v.findViewById(R.id.no_access).setVisibility(View.VISIBLE);
                    ViewUtil.setGone(saveTemplateView);
                    ViewUtil.setGone(selectTemplateView);
                    ImageButton titleRight = (ImageButton) v.findViewById(R.id.title_right_img_btn);
                    titleRight.setVisibility(View.GONE);
                    titleRight.setOnClickListener(null);
                    View scrollView = v.findViewById(R.id.scroll_view);
                    scrollView.setVisibility(View.GONE);
                    scrollView = v.findViewById(R.id.footer);
                    scrollView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses with request id 9747 are cast to MetaDataList and routed to handleMetaData;
        // all other responses go to the superclass.
        if (9747 == response.getRequestInfo().getRequestId()) {
            MetaDataList list = (MetaDataList) response.getData();
            if (list != null) {
                handleMetaData(list.getMetas());
            }

        } else {
            super.handleResponse(response);
        }
    }
}
