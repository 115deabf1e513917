/*
 * Lists the questions of one praxis, passed in as JSON, and opens a question's detail screen when
 * it is tapped. The title and the error-count flag are read from the arguments in onCreate. The
 * adapter is attached in onViewCreated, and its items are filled in onActivityCreated.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.ui.PraxisQuestionDetail;
import cn.soldalix.groups.ui.adapter.PraxisListAdapter;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PraxisListDetailFragment")
public class PraxisListDetailFragment extends BaseListFragment implements PraxisView.PraxisViewListener {

    private boolean showErrorCount;
    private String title;

    private PraxisListAdapter praxisAdapter;

    private Praxis praxisDetail;

    /**
     * Created lazily, so onViewCreated and onActivityCreated share one adapter whichever reaches
     * it first; showErrorCount has already been read in onCreate by then.
     */
    private PraxisListAdapter getOrCreateAdapter() {
        if (praxisAdapter == null) {
            praxisAdapter = new PraxisListAdapter(getActivity(), showErrorCount, true, false, this, null);
        }
        return praxisAdapter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Keys missing from the arguments keep the defaults, a null title and showErrorCount
        // false.
        if (bundle.containsKey("title")) {
            title = bundle.getString("title");
        }
        if (bundle.containsKey("show_error_count")) {
            showErrorCount = bundle.getBoolean("show_error_count", false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, resolveTitle());
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        listView.setAdapter(getOrCreateAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String text = bundle.getString("text");
        // Without parseable praxis JSON in "text", the page is closed instead of showing an empty
        // list.
        if (StringUtils.isEmpty(text)) {
            finishPage();
            return;
        }

        praxisDetail = Praxis.fromJson(text);
        if (praxisDetail == null) {
            finishPage();
            return;
        }

        // The questions are copied before conversion; a null question list is passed on as null.
        List<Question> list = praxisDetail.getQuestions() == null ? null : new ArrayList<Question>(praxisDetail.getQuestions());
        PraxisListAdapter adapter = getOrCreateAdapter();
        adapter.setItems(QuestionInfo2.fromQuestions(list));
        adapter.notifyDataSetChanged();
    }

    private String resolveTitle() {
        // An empty or missing title falls back to the recite_detail string.
        return StringUtils.isEmpty(title) ? getString(R.string.recite_detail) : title;
    }

    @Override
    public void onPraxisClick(Question question, int position) {
        if (question == null)
            return;

        // The question's JSON, not an id, is passed together with its list position.
        // setDispUncorrect(true) is set on the intent before the detail screen starts.
        String questionId = question.toJson();
        Intent intent = PraxisQuestionDetail.createIntent(getActivity(), questionId, position);
        PraxisQuestionDetail.setDispUncorrect(intent, true);
        startActivity(intent);
    }

    @Override
    public void onPraxisSelected(Question question) {

    }


}
