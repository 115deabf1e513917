/*
 * Shows the result of a resubmitted mistake-review exam, with the exam title in a list header and
 * its questions below, including incorrect answers. The exam arrives as JSON in the "text"
 * argument and is parsed in onCreate. onViewCreated then builds the list, adapter and header, and
 * onActivityCreated calls refreshPraxis, which needs both to exist. Tapping a question opens its
 * detail, and the bottom button opens the practice screen and closes this one.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 错题回看更正后的考试提交结果
 * <p/>
 */
@FragmentName("PraxisMistakeAnswerResultFragment")
public class PraxisMistakeAnswerResultFragment extends BaseFragment2 implements View.OnClickListener, PraxisView.PraxisViewListener {
    /** 习题数据 */
    private Praxis praxisDetail;
    private Button praxisButton;
    private TextView headerTitle;

    private ListView listView;
    private PraxisListAdapter answerAdapter;

    private void addSectionHeader() {
        // The header is inflated against the list without being attached; its title view is kept
        // so refreshPraxis can set the exam title later.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_section_item, listView, false);
        headerTitle = (TextView) header.findViewById(R.id.section_title);

        listView.addHeaderView(header);
    }

    private PraxisListAdapter getAnswerAdapter() {
        if (answerAdapter == null) {
            // The display flags are set once, when the adapter is first made: line display is
            // automatic, incorrect answers are shown and the join flag is on.
            answerAdapter = new PraxisListAdapter(getActivity(), false, true, false, this, null);
            answerAdapter.setShowLineAuto(true);
            answerAdapter.setDisplayUncorrect(true);
            answerAdapter.setJoinFlag(true);
        }
        return answerAdapter;
    }

    private void initViews(View v) {
        UIAction.setTitleText(this, R.string.praxis_consolidation);
        UIAction.setLeftTitleImageButton(v, R.drawable.ic_back, this);

        praxisButton = (Button) v.findViewById(R.id.praxis_btn);
        praxisButton.setOnClickListener(this);

        listView = (ListView) v.findViewById(R.id.list);
        listView.setAdapter(getAnswerAdapter());
        addSectionHeader();
    }

    /** 刷新试题 */
    private void refreshPraxis() {
        // With no parsed exam, the header and the list stay empty; otherwise the questions replace
        // the adapter items.
        if (praxisDetail != null) {
            headerTitle.setText(StringUtils.toDisplayText(praxisDetail.getTitle()));
            answerAdapter.setItems(praxisDetail.getQuestions());
            answerAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_mistake_answer_result_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshPraxis();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.praxis_btn) {
            // Replaces this screen with the practice screen instead of stacking on top of it.
            Intent mistake = NormalActivity.createPraxisIntent(getActivity());
            startActivity(mistake);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // A missing argument bundle or an empty "text" leaves praxisDetail null, so refreshPraxis
        // shows nothing.
        if (bundle != null) {
            String praxisString = bundle.getString("text");
            if (!StringUtils.isEmpty(praxisString)) {
                praxisDetail = Praxis.fromJson(praxisString);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onQuestionClick(Question question, int position) {
        if (question == null) {
            return;
        }

        // The question goes to the detail screen as JSON along with its position, and the detail
        // screen is told to show incorrect answers too.
        String questionJson = question.toJson();
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), questionJson, position);
        PraxisQuestionDetail.setDispUncorrect(intent, true);
        startActivity(intent);
    }

    @Override
    public void onPraxisReset(Question question) {

    }
}
