/*
 * Shows the options of one questionnaire question, with the chosen options highlighted and, when
 * allowed, each option's join count and percentage. onCreate reads the group name and message id
 * from the arguments, and onViewCreated builds the option adapter. onActivityCreated then shows
 * any cached detail and starts a network load. Both the cache path and the response path (request
 * id 4365) go through showQuestionnaire, which rebuilds the header and the rows. The adapter must
 * exist before onActivityCreated runs, so the fragment depends on onViewCreated being called
 * first.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StateDrawableFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

@FragmentName("AnswerResultFragment")
public class AnswerResultFragment extends SimpleAdapterFragment<QuestionInfo.Option> implements View.OnClickListener {
    /**
     * groupName becomes the subtitle, and msgId is the key for both the cache lookup and the load.
     * onCreate sets both from the arguments.
     */
    private String groupName;
    private String msgId;
    /**
     * Created in onViewCreated with no data. showQuestionnaire later fills it, so any call before
     * onViewCreated would hit null.
     */
    private QuestionOptionAdapter optionAdapter;

    @Override
    protected int getItemLayoutId() {
        return R.layout.answer_option_item_tv_green;
    }

    /**
     * Binds one option per row. The two backgrounds are built once per adapter and shared by every
     * row.
     */
    private class QuestionOptionAdapter extends SimpleAdapter<QuestionInfo.Option> {
        private final Drawable selectedBackground;
        private final Drawable dividerBackground;
        /**
         * Stays false until showQuestionnaire sets it, so rows bound before then hide the
         * percentage line.
         */
        private boolean showPercent;

        public QuestionOptionAdapter(int layoutResId, @Nullable List<QuestionInfo.Option> data) {
            super(layoutResId, data);
            selectedBackground = getActivity().getResources().getDrawable(R.drawable.bg_question);
            selectedBackground.setBounds(0, 0, selectedBackground.getIntrinsicWidth(), selectedBackground.getIntrinsicHeight());
            dividerBackground = getActivity().getResources().getDrawable(R.drawable.bg_pref_item_divider_none);
            dividerBackground.setBounds(0, 0, dividerBackground.getIntrinsicWidth(), dividerBackground.getIntrinsicHeight());
        }

        @Override
        protected void convert(BaseRVHolderWrapper helper,  QuestionInfo.Option item) {
            super.convert(helper, item);
            int position =  helper.getAdapterPosition();
            String percentStr = item.percent;
            Double percent;
            // A missing percent counts as 0, so the text reads "0.0%". A value such as "33.5"
            // parses and shows as "33.5%". Text that is not numeric makes parseDouble throw.
            if (percentStr == null) {
                percent = 0d;
            } else {
                percent = Double.parseDouble(percentStr);
            }
            Resources r = getResources();
            String numberDes;
            // With no numeral order, the row number is the adapter position, which already counts
            // the single header, followed by "、". Position 2 gives "2、".
            if (StringUtils.isEmpty(item.getNumeralOrder())) {
                numberDes = position + "、";
            } else {
                numberDes = StringUtils.nullToEmpty(item.getNumeralOrder());
            }
            TextView numberView = helper.getView(R.id.number);
            numberView.setText(StringUtils.nullToEmpty(numberDes));
            numberView.setTextColor(r.getColor(R.color.pref_item_key_normal));
            Drawable bg = numberView.getBackground();
            // Wraps the layout's own background in a selected-state drawable, so the setSelected
            // call further down switches the number badge to the link colour.
            bg = StateDrawableFactory.createSelectedStateDrawable(getActivity(), bg, R.color.link_text);
            numberView.setBackground(bg);
            TextView tv = helper.getView(R.id.value);
            // The content text is hidden when empty, which leaves only the media view for options
            // that carry media alone.
            tv.setVisibility(StringUtils.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
            tv.setText(StringUtils.nullToEmpty(item.getContent()));
            tv.setTextColor(r.getColor(R.color.pref_item_key_normal));
            QuestionnaireMediaView mb = helper.getView(R.id.questionnaire_media_view);

            mb.setMedias(item.getMedias());

            tv = helper.getView(R.id.key);
            tv.setVisibility(View.VISIBLE);
            tv.setTextColor(r.getColor(R.color.first_text_color));
            // The key line is set on every bind, visible with text or gone, so recycled rows never
            // keep an earlier state.
            if (showPercent) {
                tv.setText(getString(R.string.answer_join_person_percent_fmt, item.getJoinCount(), percent + "%"));
            } else {
                tv.setVisibility(View.GONE);
            }
            View item_container = helper.getView(R.id.item);
            Boolean selected = item.getSelected();

            // Both branches set a background, so a recycled row does not keep a highlight from
            // another option.
            item_container.setBackground(selected ? selectedBackground : dividerBackground);
            numberView.setSelected(selected);
            numberView.setTextColor(selected ? r.getColor(R.color.white) : r.getColor(R.color.pref_item_key_normal));
        }

        public void setShowPercent(boolean showPercent) {
            this.showPercent = showPercent;
        }
    }

    /**
     * The extras are keyed by the same names that onCreate reads back from the arguments.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupName, String msgId, String messageType) {
        Intent intent = BaseFragment.createIntent(context, AnswerResultFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("message_type", messageType);
        return intent;
    }

    /**
     * Shows a cached result at once, before the network answer arrives. The cache is keyed by user
     * id, share id and msgId, and only an entry with code 1 is shown.
     */
    private void requestDetail(String shareId) {
        QuestionnaireData2 response = Utility.getCacheByKeys(getActivity(),
                getCurrentUserId(), QuestionnaireData2.class, getCurrentUserId(), shareId, msgId);

        if (response != null && response.getCode() == 1)  {
            showQuestionnaire(response);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        if (requestId != 4365) {
            super.handleResponse(response);
            return;
        }
        // The dialog is hidden before the result is checked, so a failed load still dismisses it.
        // Any rows already shown from the cache stay in place.
        hideProgressDialog();
        QuestionnaireData2 responseData = (QuestionnaireData2) response.getData();
        if (responseData == null || responseData.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }

        showQuestionnaire(responseData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a message id there is nothing to load, so the screen closes before any request
        // is sent.
        if (StringUtils.isEmpty(msgId)) {
            finishSelf();
            return;
        }

        // The same share id is passed to the cache lookup and to the load.
        String shareId = "questionnaire_detail";
        requestDetail(shareId);

        showProgressDialog();

        PraxisManager praxisManager = new PraxisManager(getActivity().getApplicationContext());
        praxisManager.loadQuestionnaireDetail(getCurrentUserId(), msgId, shareId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here, and a fragment created without them would fail on the next
        // line.
        Bundle args = getArguments();
        groupName = args.getString("group_name");
        msgId = args.getString("msg_id");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.answer_detail_title);
        UIAction.setSubTitle(this, groupName);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        optionAdapter = new QuestionOptionAdapter(getItemLayoutId(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(optionAdapter);
    }

    /**
     * Returns without changes when the questionnaire, its question list or its first question is
     * missing. Only the first question is ever shown.
     */
    private void showQuestionnaire(QuestionnaireData2 data) {
        QuestionInfo.Questionnaire questionnaire = data.getQuestionnaire();
        if (questionnaire == null) {
            return;
        }

        List<QuestionInfo.Question> questions = questionnaire.getQuestions();
        if (questions == null || questions.isEmpty()) {
            return;
        }

        final QuestionInfo.Question question = questions.get(0);
        if (question == null) {
            return;
        }

        // Removing the old header first keeps exactly one header when this runs twice, once for
        // the cache and once for the network. The row numbering relies on that single header.
        optionAdapter.removeAllHeaderView();
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.pref_item, null, false);
        TextView tv = header.findViewById(R.id.key);
        tv.setText(StringUtils.nullToEmpty(question.getTitle()));
        optionAdapter.addHeaderView(header);
        // Percentages appear when isDisplay or getIsCreator is true.
        optionAdapter.setShowPercent(questionnaire.isDisplay() || questionnaire.getIsCreator());
        optionAdapter.setDataList(question.getOptions());
    }
}
