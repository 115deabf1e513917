/*
 * Shows a questionnaire stored in a content provider, lets the user choose one option per
 * question, and submits the choices. onCreate reads msg_id, title and category_id.
 * onActivityCreated registers a ContentChangeObserver built with the handler and the value 1 on
 * the category URI, and handleUiMessage reloads the view on message 1. refreshView loads and
 * parses the stored JSON, fills the header and switches between answering mode and scored mode,
 * where nothing can be changed. Choices live in the answers map (question id to option id):
 * onAnswerSelected fills it and the adapter reads it back to restore selections. The confirm
 * button asks for confirmation and then submitAnswers sends the choices. onDestroyView unregisters
 * the observer and dismisses both dialogs.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseCollegeManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.ResourcePage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.view.ExampleView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.ContentChangeObserver;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("ExampleFragment")
public class ExampleFragment extends BaseListFragment4 implements ExampleView.QuestionListener,
        BackPressListener {

    /**
     * Identifies the stored message row; categoryId selects the content URI it is read from.
     */
    private String msgId;
    private String categoryId;
    private ContentChangeObserver contentObserver;
    private QuestionInfo.Questionnaire question;
    private ExampleAdapter adapter;
    private TextView titleView;
    private ImageButton submitButton;
    /**
     * Maps question id to chosen option id, one entry per question; null until the first choice.
     */
    private HashMap<Long, Long> answers;
    /**
     * Set from the questionnaire's join flag. When true the submit button is hidden, rows take no
     * input, and back press is not intercepted.
     */
    private boolean isScored;
    private View itemView;
    private TextView scoreView;
    private String title;

    private AlertDialogExt exitDialog;
    private AlertDialogExt submitDialog;

    @Override
    public boolean onBackPressed() {
        // Returns true only for an unscored questionnaire with at least one answer, after showing
        // the exit confirmation dialog.
        if (isScored) {
            return false;
        }
        if (answers == null || answers.isEmpty()) {
            return false;
        }
        exitDialog = UIAction.createExitConfirmDialog(getActivity(), this);
        exitDialog.show();
        return true;
    }

    /**
     * Created once and wired to this fragment, so choices made in any row reach onAnswerSelected.
     */
    public ExampleAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ExampleAdapter(getActivity());
            adapter.setQuestionListener(this);
        }
        return adapter;
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        final Request requestInfo = response.getRequestInfo();
        int requestId = requestInfo.getRequestId();
        // The progress dialog is hidden for every reply, before it is dispatched.
        hideProgressDialog();
        // A successful 3077 reply needs no further action here; only a failure is reported.
        if (requestId == 3077) {
            ResourcePage resourcePage = (ResourcePage) response.getData();
            if (resourcePage == null || resourcePage.getCode() != 1) {
                UIAction.handleFailedResponse(this, getActivity(), response, 0);
                return;
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * Callers in this class pass categoryId here.
     */
    protected Uri buildQuestionUri(String msgId) {
        return CourseCollegeManager.buildCourseUri(msgId);
    }

    /**
     * Returns null when the row is missing or its content is empty; otherwise parses the content
     * as questionnaire JSON.
     */
    protected QuestionInfo.Questionnaire loadQuestion(String msgId, String categoryId) {
        ContentQueries.MessageEntity entity = ContentQueries.MessageDetail.loadMessage(getActivity(), buildQuestionUri(categoryId), msgId, getUserId());
        if (entity == null) {
            return null;
        }
        String content = entity.getContent();
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        return QuestionInfo.Questionnaire.fromJson(content);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers only once; onDestroyView clears the field so a new view registers again.
        if (contentObserver != null) {
            return;
        }
        contentObserver = new ContentChangeObserver(getHandler(), 1);
        ContentResolver resolver = getActivity().getContentResolver();
        Uri uri = buildQuestionUri(categoryId);
        // notifyForDescendants is true, so changes to URIs below this one also reach the observer.
        resolver.registerContentObserver(uri, true, contentObserver);
        // First load, which happens before any change notification.
        refreshView(msgId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            if (question == null) {
                return;
            }
            List<QuestionInfo.Question> questions = question.getQuestions();
            if (questions == null || questions.isEmpty()) {
                return;
            }
            String message = getString(R.string.submit_question);
            int count = questions.size();
            // Example: 5 questions with 3 answered replace the plain prompt with the tip that
            // reports 2 unanswered questions.
            int answerCount = answers != null ? answers.size() : 0;
            if (answerCount != count) {
                message = getString(R.string.submit_question_tip_title, count - answerCount);
            }
            submitDialog = UIAction.createAlertDialog(getActivity());
            submitDialog.setTitle(R.string.tip);
            submitDialog.setMessage(message);
            // A null listener means Cancel only dismisses the dialog.
            submitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
            submitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgressDialog(R.string.submitting_data, true);
                            // Sends only the questions answered so far; unanswered ones are left
                            // out of the request.
                            submitAnswers();
                        }
                    });
            submitDialog.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Arguments are required here; a null bundle would throw.
        msgId = args.getString("msg_id");
        title = args.getString("title");
        categoryId = args.getString("category_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters what onActivityCreated registered, and the null lets a new view register
        // again.
        if (contentObserver != null) {
            ContentResolver resolver = getActivity().getContentResolver();
            resolver.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (submitDialog != null) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            submitDialog = null;
        }
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(title));
        submitButton = UIAction.setTitleRightImageButton(view, R.drawable.ic_ok, this);
        // Inflated against the list for layout params but not attached. It is added as a
        // non-selectable header before setAdapter, since older ListView versions reject headers
        // added after the adapter is set.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.example_header_view, listView, false);
        itemView = headerView.findViewById(R.id.item);
        titleView = (TextView) headerView.findViewById(R.id.title);
        scoreView = (TextView) headerView.findViewById(R.id.value);
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(getAdapter());
    }

    private void submitAnswers() {
        // The submitted questionnaire carries only ids: its own id and msgId, and each answered
        // question with its single chosen option.
        QuestionInfo.Questionnaire questionnaire = new QuestionInfo.Questionnaire();
        questionnaire.setId(question.getId());
        questionnaire.setMsgId(question.getMsgId());
        List<QuestionInfo.Question> questionList = new ArrayList<>();
        questionnaire.setQuestions(questionList);
        if (answers != null && !answers.isEmpty()) {
            // Iteration order follows the HashMap, so questions are not sent in display order.
            for (Map.Entry<Long, Long> entry : answers.entrySet()) {
                QuestionInfo.Question question = new QuestionInfo.Question();
                questionList.add(question);
                question.setId(entry.getKey());
                List<QuestionInfo.Option> optionList = new ArrayList<>();
                question.setOptions(optionList);
                QuestionInfo.Option option = new QuestionInfo.Option();
                option.setId(entry.getValue());
                optionList.add(option);
            }
        }
        initHandler();
        // categoryId is passed as the msgId parameter and the user id as groupNumber.
        submitQuestion(questionnaire, categoryId, getUserId(), new WeakRefResponseListener(this));
    }

    protected void submitQuestion(QuestionInfo.Questionnaire questionnaire, String msgId, String groupNumber, Response.ResponseListener listener) {
        CourseCollegeManager collegeManager = new CourseCollegeManager(getActivity().getApplicationContext());
        collegeManager.submitQuestion(questionnaire, msgId, groupNumber, listener);
    }

    @Override
    protected boolean handleUiMessage(Message message) {
        if (!isAdded()) {
            return false;
        }
        // Only message 1 triggers a reload; false is returned in every case.
        if (message.what == 1) {
            refreshView(msgId);
        }
        return false;
    }

    @Override
    public void onAnswerSelected(long questionId, long answerId) {
        if (answers == null) {
            answers = new HashMap<>();
        }
        if (answers.containsKey(questionId)) {
            answers.remove(questionId);
        }
        // put replaces any earlier choice, so each question keeps exactly one option.
        answers.put(questionId, answerId);
        // Rebinds the rows so each shows its stored choice.
        getAdapter().notifyDataSetChanged();

    }

    private void refreshView(String msgId) {
        question = loadQuestion(msgId, categoryId);
        // A missing or empty questionnaire leaves the screen through goBack.
        if (question == null) {
            goBack();
            return;
        }
        isScored = question.isJoinFlagSet();
        if (!isScored) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }
        String title = question.getTitle();
        titleView.setText(StringUtils.nullToEmpty(title));
        itemView.setVisibility(View.VISIBLE);
        // The score line is set only when a full score exists. When scored, it shows the full
        // score text followed by the user's score text, and only the score part is coloured; for
        // example, a 5-character full-score text and a 4-character score text give a span from 5
        // to 9.
        if (question.getFullScore() != null) {
            String fullScoreStr = getString(R.string.full_score_fmt, question.getFullScore());
            if (!isScored) {
                scoreView.setText(StringUtils.nullToEmpty(fullScoreStr));
            } else {
                String questionScore;
                if (question.getScore() != null) {
                    questionScore = getString(R.string.score_fmt, question.getScore());
                } else {
                    // A missing score is shown as 0.
                    questionScore = getString(R.string.score_fmt, 0);
                }
                StringBuilder builder = new StringBuilder();
                builder.append(fullScoreStr)
                        .append(questionScore);
                SpannableStringBuilder ssb = new SpannableStringBuilder(builder.toString());
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.encourage_text_color)), fullScoreStr.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreView.setText(ssb);
            }
        }
        List<QuestionInfo.Question> questions = question.getQuestions();
        ExampleAdapter adapter = getAdapter();
        // The scored flag and the items are set before notifyDataSetChanged, so every rebound row
        // uses the new mode.
        adapter.setScored(isScored);
        adapter.setItems(questions);
        adapter.notifyDataSetChanged();
    }

    private class ExampleAdapter extends ContextListAdapter<QuestionInfo.Question> {
        class ViewHolder {
            TextView titleView;
            ExampleView exampleView;
        }

        /**
         * Colour for the number prefix and the bracketed suffix of each row title.
         */
        private int secondTextColor;
        private ExampleView.QuestionListener questionListener;
        private boolean scored;

        public ExampleAdapter(Context context) {
            super(context);
            secondTextColor = context.getResources().getColor(R.color.second_text_color);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            if (convertView == null) {
                holder = new ViewHolder();
                v = getInflater().inflate(R.layout.example_list_item, parent, false);
                holder.titleView = (TextView) v.findViewById(R.id.title);
                holder.exampleView = (ExampleView) v.findViewById(R.id.example_view);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            QuestionInfo.Question question = (QuestionInfo.Question) getItem(position);
            String title = question.getTitle();
            // A null score is shown as 0.
            int score = question.getScore() != null ? question.getScore() : 0;
            String titleString = getString(R.string.question_title_fmt, position + 1, StringUtils.nullToEmpty(title), score);
            SpannableStringBuilder ssb = new SpannableStringBuilder(titleString);
            int start = 0;
            // Covers the row number and one following character. For example, row 10 gives "10"
            // and end 3.
            int end = String.valueOf(position + 1).length() + start + 1;
            ssb.setSpan(new ForegroundColorSpan(secondTextColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The formatted title must contain a full-width opening bracket; the second span runs
            // from its last occurrence to the end.
            start = titleString.lastIndexOf("（");
            end = titleString.length();
            ssb.setSpan(new ForegroundColorSpan(secondTextColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.titleView.setText(ssb);
            // Unscored rows restore the saved choice and report new ones. Scored rows get no
            // listener, so choices made there are never recorded.
            if (!scored) {
                long queId = question.getId();
                if (answers != null && answers.containsKey(queId)) {
                    long answerId = answers.get(queId);
                    holder.exampleView.setSelectOptionId(answerId);
                }
                holder.exampleView.setQuestionListener(questionListener);
            } else {
                holder.exampleView.setQuestionListener(null);
            }
            holder.exampleView.bindQuestion(getActivity(), question, scored);

            return v;
        }

        public void setQuestionListener(ExampleView.QuestionListener questionListener) {
            this.questionListener = questionListener;
        }

        public void setScored(boolean scored) {
            this.scored = scored;
        }
    }

}
