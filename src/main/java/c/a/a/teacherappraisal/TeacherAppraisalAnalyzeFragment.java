/*
 * Shows the results of an appraisal questionnaire question by question. createIntent packs the
 * message id, subtitle, sender id and group number, and onCreate reads them back. onViewCreated
 * shows the subtitle, attaches ResultAdapter and asks TeacherManager for the data. A successful
 * reply of request 11015 fills the adapter with the questionnaire's questions, and ResultAdapter
 * picks a row layout from each question's type. Tapping an option view or an essay question opens
 * the question result screen with the ids kept here.
 */
package c.a.a.teacherappraisal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TeacherManager;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.view.QuestionOptionResultView;
import cn.soldalix.groups.ui.view.QuestionnaireEssayResultView;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 考评问卷结果查看 - 老师
 */
@SuppressWarnings("unused")
@FragmentName("TeacherAppraisalAnalyzeFragment")
public class TeacherAppraisalAnalyzeFragment extends BaseListFragment implements
        QuestionnaireEssayResultView.OnQuestionClickListener {

    private String messageFromUserId;
    private String msgId;
    private String subTitle;
    private ResultAdapter resultAdapter;

    private String groupNumber;

    /**
     * A public no-argument constructor is needed so the framework can recreate the fragment; the
     * arguments carry the state instead.
     */
    public TeacherAppraisalAnalyzeFragment() {
        super();
    }

    public static Intent createIntent(Context context, String msgId, String messageFromUserId,
                                      String subTitle, String groupNumber) {
        Intent intent = NormalActivity.createIntent(context, TeacherAppraisalAnalyzeFragment.class);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("sub_title", subTitle);
        // The misspelt key must match what onCreate here and TeacherAnalyzeTableFragment read.
        intent.putExtra("messaeg_from_user_id", messageFromUserId);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.pref_sub_list_view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.teacher_appraisal_title_detail;
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // Request 11015 is handled here; every other id goes to the superclass.
        if (requestId == 11015) {
            QuestionnaireData2 reportData = (QuestionnaireData2) response.getData();
            // Code 1 means success; otherwise the response message is shown and the list is left
            // unchanged.
            if (reportData == null || reportData.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            QuestionInfo.Questionnaire questionnaire = reportData.getProject();
            // A reply without a project also leaves the list unchanged.
            if (questionnaire == null) return;
            List<QuestionInfo.Question> questions = questionnaire.getQuestions();

            resultAdapter.setItems(questions);
            resultAdapter.notifyDataSetChanged();
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // subTitle is already filled, since onCreate runs before onViewCreated.
        UIAction.setSubTitleText(this, subTitle);
        resultAdapter = new ResultAdapter(getActivity());
        resultAdapter.setListener(this);
        getListView().setAdapter(resultAdapter);

        // The handler is set up before the request is sent, and the reply comes back to
        // handleResponse through the weak listener.
        initHandler();
        new TeacherManager(getActivity().getApplicationContext()).loadTargetByUserId(messageFromUserId, msgId, new WeakRefResponseListener(this));
    }

    @Override
    public void onClick(View v) {
        // Views with custom_id are expected to carry a QuestionInfo.Option tag, whose question id
        // and option id go into the intent.
        if (v.getId() == R.id.custom_id) {
            QuestionInfo.Option tag = (QuestionInfo.Option) v.getTag();
            Intent intent = NormalActivity.createQuestionResultIntent(getActivity(), tag.getQuestionId(), tag.getId(), msgId, messageFromUserId, groupNumber);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Left empty, so option selection does nothing on this results screen.
     */
    @Override
    public void onOptionSelected(Long selected, int maxScore) {

    }

    @Override
    public void onQuestionClick(View v) {
        QuestionInfo.Question question = (QuestionInfo.Question) v.getTag();
        if (question == null) return;
        // Unlike onClick, this passes null as the option id; String.valueOf turns a null sender id
        // into the text "null".
        Intent intent = NormalActivity.createQuestionResultIntent(getActivity(), question.getId(), null, msgId, String.valueOf(messageFromUserId), groupNumber);
        startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments, all four fields stay null.
        if (data != null) {
            messageFromUserId = data.getString("messaeg_from_user_id");
            subTitle = data.getString("sub_title");
            msgId = data.getString("msg_id");
            groupNumber = data.getString("group_number");
        }
    }

    private class ResultAdapter extends ContextListAdapter<QuestionInfo.Question> {

        /**
         * Set to the fragment in onViewCreated and handed to each essay row, so essay rows report
         * taps back to the fragment.
         */
        private QuestionnaireEssayResultView.Listener listener;

        public ResultAdapter(Context context) {
            super(context);
        }

        public void setListener(QuestionnaireEssayResultView.Listener listener) {
            this.listener = listener;
        }

        @Override
        public int getViewTypeCount() {
            // Six types, 0 to 5; getItemViewType returns the parsed question type, which must fall
            // in that range for the list's row recycling.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            QuestionInfo.Question question = (QuestionInfo.Question) getItem(position);
            // The type string is parsed as is, so "3" gives 3; a non-numeric type throws
            // NumberFormatException.
            return Integer.parseInt(question.getType());
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            QuestionInfo.Question question = (QuestionInfo.Question) getItem(position);
            int viewType = getItemViewType(position);
            View view = convertView;
            MediaHolder holder;
            // 类型 0、1、2、4 使用选项结果布局，3、5 使用问答结果布局
            switch (viewType) {
                // Types 0, 1, 2 and 4 share one layout and holder. Since the list only recycles rows
                // of the same view type, the tag cast matches the branch.
                case 0:
                case 1:
                case 2:
                case 4: {
                    if (view == null) {
                        // A new row creates its holder and stores it as the view's tag, so
                        // recycled rows skip the findViewById calls.
                        SingleHolder singleHolder = new SingleHolder();
                        view = getInflater().inflate(R.layout.questionnaire_result_single_item, parent, false);
                        singleHolder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        singleHolder.optionResultView = (QuestionOptionResultView) view.findViewById(R.id.option_result_view);
                        view.setTag(singleHolder);
                        holder = singleHolder;
                    } else {
                        holder = (SingleHolder) view.getTag();
                    }
                    // These types all use the single-score label. position + 1 is the question number
                    // shown, so position 0 shows 1.
                    holder.mediaView.setTypeFourStrResId(R.string.questionnaire_single_score);
                    bindMedia(question, holder, position + 1);
                    ((SingleHolder) holder).optionResultView.setOtherPercentage(true);
                    ((SingleHolder) holder).optionResultView.setClickLisenter(TeacherAppraisalAnalyzeFragment.this);
                    ((SingleHolder) holder).optionResultView.setOptions(question, true);
                    break;
                }
                // Type 3 uses the essay layout and binds the question through bind with its
                // 1-based index.
                case 3: {
                    if (view == null) {
                        EssayHolder essayHolder = new EssayHolder();
                        view = getInflater().inflate(R.layout.questionnaire_result_essay_item, parent, false);
                        essayHolder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        essayHolder.essayResultView = (QuestionnaireEssayResultView) view.findViewById(R.id.result_view);
                        view.setTag(essayHolder);
                        holder = essayHolder;
                    } else {
                        holder = (EssayHolder) view.getTag();
                    }
                    // Essay rows skip setTypeFourStrResId, so only the option layouts get the
                    // single-score label.
                    bindMedia(question, holder, position + 1);
                    ((EssayHolder) holder).essayResultView.setListener(listener);
                    ((EssayHolder) holder).essayResultView.bind(question, true, position + 1);
                    break;
                }
                // Type 5 reuses the essay layout but shows a score: setScoreInfo takes it from the
                // first option, then bindScore runs instead of bind.
                case 5: {
                    EssayHolder essayHolder;
                    if (view == null) {
                        essayHolder = new EssayHolder();
                        view = getInflater().inflate(R.layout.questionnaire_result_essay_item, parent, false);
                        essayHolder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        essayHolder.essayResultView = (QuestionnaireEssayResultView) view.findViewById(R.id.result_view);
                        view.setTag(essayHolder);
                        holder = essayHolder;
                    } else {
                        holder = (EssayHolder) view.getTag();
                    }
                    // Only the first option's score is used; null or empty options, or a null
                    // first option, skip setScoreInfo.
                    List<QuestionInfo.Option> options = question.getOptions();
                    if (options != null && !options.isEmpty()) {
                        QuestionInfo.Option option = options.get(0);
                        if (option != null) {
                            Integer score = option.getScore();
                            ((EssayHolder) holder).mediaView.setScoreInfo(true, score);
                        }
                    }
                    bindMedia(question, holder, position + 1);
                    ((EssayHolder) holder).essayResultView.setListener(listener);
                    ((EssayHolder) holder).essayResultView.bindScore(question, position + 1);
                    break;
                }
                // Other types get convertView back unchanged.
                default:
                    return convertView;
            }
            return view;
        }

        /**
         * Shared by all three cases through the MediaHolder base type; index is the 1-based number
         * passed in.
         */
        private void bindMedia(QuestionInfo.Question question, MediaHolder holder, int index) {
            holder.mediaView.bind(question, index);
        }

        /**
         * Base holder so bindMedia can take either subtype; SingleHolder adds the option result
         * view and EssayHolder adds the essay view.
         */
        public class MediaHolder {
            QuestionnaireMediaView mediaView;
        }

        public class SingleHolder extends MediaHolder {
            QuestionOptionResultView optionResultView;
        }

        public class EssayHolder extends MediaHolder {
            QuestionnaireEssayResultView essayResultView;
        }

    }
}
