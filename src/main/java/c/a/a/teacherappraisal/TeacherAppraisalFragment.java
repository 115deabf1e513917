/*
 * Lets the user answer an appraisal's questions for one teacher and submits the answers.
 * createIntent packs the appraisal JSON and the teacher's details as extras. onCreate parses the
 * questions and any earlier answers from the arguments, and onViewCreated builds a title and a
 * RadioGroup of option buttons for each question, checking earlier choices again. optionGroups is
 * filled in the same order as questions, and the submit handler relies on that index match to pair
 * each checked option with its question. A successful submit finishes the screen with an empty
 * result intent.
 */
package c.a.a.teacherappraisal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.AppraisalResp;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师考评: the appraisal's questions for one teacher, each answered by one of its options; the
 * user's earlier answers are chosen again. Submitting hands the result back to the teacher list.
 */
@FragmentName("TeacherAppraisalFragment")
public class TeacherAppraisalFragment extends BaseFragment {

    /**
     * handleResponse compares the response's request id with this value to recognise the submit
     * answer; any other id goes to the base class.
     */
    private static final int REQUEST_SUBMIT = 11016;

    private String title;
    private String targetName;
    private int targetId;
    private String userId;
    /**
     * Parsed from "appraisal_json". When that extra is empty this stays null: no question is
     * drawn, and submit then sends an empty list.
     */
    private List<AppraisalResp.Appraisal.AppraisalQuestion> questions;
    /**
     * Earlier answers read from "self_answer_json" and matched to questions by question id.
     * createIntent puts no such extra, so this is null unless the arguments carry it.
     */
    private List<AppraisalResp.Appraisal.AppraisalQuestion> answers;
    /**
     * Holds one group per question, in question order, so index i here and index i in questions
     * belong together.
     */
    private final List<RadioGroup> optionGroups = new ArrayList<RadioGroup>();

    /**
     * @param appraisalJson the appraisal with its questions, as Appraisal.toJson gives it
     * @param targetId      the appraised teacher's row in the appraisal
     * @param userId        the user who appraises
     */
    public static Intent createIntent(Context context, String appraisalJson, String title, String targetName,
                                      int targetId, String userId) {
        Intent intent = NormalActivity.createIntent(context, TeacherAppraisalFragment.class);
        intent.putExtra("appraisal_json", appraisalJson);
        intent.putExtra("title", title);
        intent.putExtra("target_name", targetName);
        intent.putExtra("target_id", targetId);
        intent.putExtra("userId", userId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments is used without a null check, so the fragment must be started with
        // arguments.
        title = args.getString("title");
        targetName = args.getString("target_name");
        targetId = args.getInt("target_id");
        userId = args.getString("userId");
        String json = args.getString("appraisal_json");
        AppraisalResp.Appraisal appraisal = StringUtils.isEmpty(json) ? null
                : JsonUtils.getGson().fromJson(json, AppraisalResp.Appraisal.class);
        questions = appraisal != null ? appraisal.getQuestions() : null;
        String mine = args.getString("self_answer_json");
        answers = StringUtils.isEmpty(mine) ? null : JsonUtils.getGson().<List<AppraisalResp.Appraisal.AppraisalQuestion>>fromJson(mine,
                new TypeToken<List<AppraisalResp.Appraisal.AppraisalQuestion>>() {
                }.getType());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.teacher_appraisal_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the teacher_appraisal_choose_title string when no title was passed.
        setTitle(StringUtils.isEmpty(title) ? getString(R.string.teacher_appraisal_choose_title) : title);
        UIAction.setRightTextButton(view, R.string.submit, this);
        ((TextView) view.findViewById(R.id.target_name)).setText(StringUtils.nullToEmpty(targetName));
        LinearLayout list = (LinearLayout) view.findViewById(R.id.question_list);
        // Without questions, only the title, the submit button and the teacher name are shown.
        if (questions == null) {
            return;
        }
        for (AppraisalResp.Appraisal.AppraisalQuestion question : questions) {
            TextView titleView = new TextView(getActivity());
            titleView.setText(StringUtils.nullToEmpty(question.getTitle()));
            titleView.setTextColor(0xFF333333);
            titleView.setPadding(0, 24, 0, 8);
            list.addView(titleView);
            RadioGroup group = new RadioGroup(getActivity());
            // Looked up once per question, before its buttons are made, so the matching button can
            // be checked as it is added.
            Long chosen = chosenOption(question);
            if (question.getOptions() != null) {
                for (AppraisalResp.Appraisal.AppraisalQuestion option : question.getOptions()) {
                    RadioButton button = new RadioButton(getActivity());
                    // Each button needs its own id because RadioGroup.check and
                    // getCheckedRadioButtonId work by view id.
                    button.setId(View.generateViewId());
                    button.setText(StringUtils.nullToEmpty(option.getContent()));
                    // The option object is stored on the button so that the submit handler can
                    // read the option's id and score back from the checked view.
                    button.setTag(option);
                    group.addView(button);
                    // Long.equals matches only a Long of the same value; for example, a stored 7
                    // checks the option whose id is 7.
                    if (chosen != null && chosen.equals(option.id)) {
                        group.check(button.getId());
                    }
                }
            }
            // A group is added even when the question has no options, which keeps the indexes
            // aligned. Such a group can never be checked, so submit stops at it.
            optionGroups.add(group);
            list.addView(group);
        }
    }

    /** The option the user chose for the question before, or null. */
    private Long chosenOption(AppraisalResp.Appraisal.AppraisalQuestion question) {
        if (answers == null) {
            return null;
        }
        // The first answer with a matching question id wins, and later answers for the same
        // question are ignored.
        for (AppraisalResp.Appraisal.AppraisalQuestion answer : answers) {
            if (answer.getQuestionId() != null && answer.getQuestionId().equals(question.id)) {
                return answer.getOptionId();
            }
        }
        return null;
    }

    /** Every question needs one of its options; the answers go out with the teacher and the user. */
    @Override
    protected void onRightButtonClick(View view, int id) {
        List<QuestionInfo.Question> chosen = new ArrayList<QuestionInfo.Question>();
        for (int i = 0; i < optionGroups.size(); i++) {
            RadioGroup group = optionGroups.get(i);
            // When nothing is checked, getCheckedRadioButtonId gives -1 and findViewById returns
            // null. The submit then stops at the first unanswered question.
            View checked = group.findViewById(group.getCheckedRadioButtonId());
            if (checked == null) {
                showToastText(R.string.teacher_appraisal_answer_all);
                return;
            }
            AppraisalResp.Appraisal.AppraisalQuestion option = (AppraisalResp.Appraisal.AppraisalQuestion) checked.getTag();
            QuestionInfo.Question answer = new QuestionInfo.Question();
            // questions.get(i) lines up only because optionGroups was built one group per
            // question, in the same order.
            answer.setId(questions.get(i).id);
            // The option id is sent as a string, and the score is copied from the option as it is.
            answer.setOptionId(String.valueOf(option.id));
            answer.setScore(option.getScore());
            chosen.add(answer);
        }
        QuestionInfo.Questionnaire participant = new QuestionInfo.Questionnaire();
        // The teacher's row id from the intent, widened to long.
        participant.setTargetId((long) targetId);
        participant.setUserId(userId);
        participant.setQuestions(chosen);
        QuestionInfo info = new QuestionInfo();
        info.setParticipant(participant);
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        MessageManager.getInstance(getAppContext()).submitTeacherAppraisal(info, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A response that arrives after the fragment was detached is dropped without touching any
        // view.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != REQUEST_SUBMIT) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        BaseResponse resp = (BaseResponse) response.getData();
        // A missing body or a code other than 1 shows the response message and keeps the screen
        // open, so the answers can be submitted again.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        // On success the result intent carries no data; the caller learns only that the submit
        // went through.
        finishWithResult(new Intent());
    }
}
