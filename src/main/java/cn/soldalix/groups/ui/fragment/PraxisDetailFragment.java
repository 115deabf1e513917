/*
 * Shows one practice question with its correct answer and explanation as a read-only answer
 * screen. onCreate parses the question from the "text" argument as JSON and reads the position and
 * display flags. onViewCreated looks up the views and inflates the image, match and sort stubs
 * once. onActivityCreated then binds the question to the PraxisView and decides by question type
 * which answer widgets show; match ("16") and sort ("17") questions are drawn twice, once plain
 * and once with analysis. onDestroyView releases the PraxisView and drops the stub views so a
 * recreated hierarchy inflates fresh ones.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.Question;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.adapter.PraxisSortAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 练习题查看答案
 *
 * @see cn.soldalix.groups.ui.view.PraxisView
 */
@FragmentName("PraxisQuestionDetailFragment")
public class PraxisDetailFragment extends BaseFragment2 implements View.OnClickListener {

    // 当当前的用户是老师的时候传入
    public static String TEACHER_KEY = "IS_TEACHER";
    private TextView answerTip;
    /**
     * Each stub is paired with the view it inflates; the view field stays null when the layout
     * lacks that stub, and every later use of these views checks for null first.
     */
    private ViewStub singleImageStub;
    private PraxisSingleImageView singleImageView;
    private ViewStub matchViewStub;
    private PraxisMatchView matchView;
    private ViewStub matchContentStub;
    private PraxisMatchView matchContentView;
    private ViewStub sortViewStub;
    private RecyclerView sortView;
    private ViewStub sortContentStub;
    private RecyclerView sortContentView;
    /**
     * Question parsed once in onCreate; onActivityCreated and both fill helpers read it from here.
     */
    private Question praxis;
    private PraxisView praxisView;
    private MGWebView rightAnswerWebView,answerWebView ;
    /**
     * Passed to PraxisView.setData; read from the "position" argument.
     */
    private int position;
    /**
     * From the "disp_uncorrect" argument, false by default, and handed to the PraxisView.
     */
    private boolean dispUncorrect;
    private View rightAnswerView;
    private View answerView;

    private boolean fromVc;
    private boolean isTeacher;
    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.praxis_detail,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The teacher, analysis and uncorrect-display flags are set before setData binds the
        // question.
        praxisView.setJoinFlag(true);
        praxisView.setIsTeacher(isTeacher);
        praxisView.setDisplayUncorrect(dispUncorrect);
        praxisView.setAnalysis(true);
        praxisView.setData(position, praxis,false,false,false,null,null,null,-1);

        // 题类型
        String type = praxis.getType();
        // 正确答案
        if (!StringUtils.isEmpty(praxis.getRightAnswer()) || "13".equals(type) || "16".equals(type) || "17".equals(type)) {
            // The section opens when there is answer text or the type is 13, 16 or 17, but it is
            // forced visible only when the text is empty or the type is one of those three; a
            // plain type with answer text keeps the layout's own visibility. Example: type 16 with
            // no answer text passes both tests, so the section shows, the web view below is hidden
            // and only the match views carry the answer.
            if (StringUtils.isEmpty(praxis.getRightAnswer()) || "13".equals(type) || "16".equals(type) || "17".equals(type)) {
                rightAnswerView.setVisibility(View.VISIBLE);
            }
            if (!StringUtils.isEmpty(praxis.getRightAnswer())) {
                rightAnswerWebView.setVisibility(View.VISIBLE);
                String text = praxis.getRightAnswer();
                Utility.loadHtmlContentWithColor(rightAnswerWebView, text , Constants.PRAXIS_CLASS_PATH);
            } else {
                rightAnswerWebView.setVisibility(View.GONE);
            }
            //匹配题的处理
            if ("16".equals(type)) {
                // The content view gets the plain match and matchView the one with analysis
                // switched on.
                fillMatchView(matchContentView, false);
                fillMatchView(this.matchView, true);
            } else {
                // Non-match types hide both match views, since onViewCreated inflates them
                // whatever the type.
                if (matchView != null) {
                    matchView.setVisibility(View.GONE);
                }
                if (matchContentView != null) {
                    matchContentView.setVisibility(View.GONE);
                }
            }
            //排序题处理
            if ("17".equals(type)) {
                // The content list is filled before fillSortList sorts the options for the
                // analysis list.
                fillSortList(sortContentView, false);
                fillSortList(this.sortView, true);
            } else {
                if (sortView != null) {
                    sortView.setVisibility(View.GONE);
                }
                if (sortContentView != null) {
                    sortContentView.setVisibility(View.GONE);
                }
            }
            // Single-image questions (type 13) show the image view only when the question has a
            // normal logo; every other type hides it.
            if (singleImageView != null) {
                if ("13".equals(type)) {
                    if (StringUtils.isEmpty(praxis.getNormalLogo())) {
                        singleImageView.setVisibility(View.GONE);
                    } else {
                        singleImageView.setVisibility(View.VISIBLE);
                        singleImageView.bindPraxis(praxis, null,true, true);
                    }
                } else {
                    singleImageView.setVisibility(View.GONE);
                }
            }
        } else {
            // No answer text and no special type: the whole right-answer section is hidden.
            rightAnswerView.setVisibility(View.GONE);
        }

        // The explanation section does not depend on the right answer and shows whenever explain
        // text exists.
        if (!StringUtils.isEmpty(praxis.getExplain())) {
            answerView.setVisibility(View.VISIBLE);
            Utility.loadHtmlContentWithColor(answerWebView, praxis.getExplain() , Constants.PRAXIS_CLASS_PATH);
        } else {
            answerView.setVisibility(View.GONE);
        }
        // Type 12 gets a different caption for the answer tip.
        if ("12".equals(type)) {
            answerTip.setText(R.string.praxis_right_answer_text);
        } else {
            answerTip.setText(R.string.praxis_right_answer);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow registered in onViewCreated is handled.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing or unparsable JSON question ends the fragment before any field is set.
        String json = bundle.getString("text");
        if (StringUtils.isEmpty(json)) {
            finishSelf();
            return;
        }

        Question praxis = Question.fromJson(json);
        if (praxis == null) {
            finishSelf();
            return;
        }
        this.praxis = praxis;
        position = bundle.getInt("position");

        dispUncorrect = bundle.getBoolean("disp_uncorrect", false);
        fromVc = bundle.getBoolean("from_vc", false);
        isTeacher = bundle.getBoolean(TEACHER_KEY,false);
        if (fromVc) {
            String parentId = bundle.getString("parent_id");
            String groupNumber = bundle.getString("group_number");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards the case where no view was ever created.
        if (praxisView!=null) {
            praxisView.release();
        }
        // Clearing these makes the null checks in onViewCreated inflate fresh stubs when the view
        // is recreated.
        singleImageView = null;
        matchView = null;
        matchContentView = null;
        sortView = null;
        sortContentView = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.praxis_answer_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        praxisView = (PraxisView) view.findViewById(R.id.praxis_view);
        UIAction.setBackgroundResourceKeepPadding(praxisView, R.drawable.bg_pref_item_divider_none);
        rightAnswerWebView = (MGWebView) view.findViewById(R.id.right_answer);

        answerWebView = (MGWebView) view.findViewById(R.id.answer_web_view);
        rightAnswerView = view.findViewById(R.id.right_answer_view);
        answerView = view.findViewById(R.id.answer_view);
        answerTip = (TextView) view.findViewById(R.id.answer_tip);
        singleImageStub = (ViewStub) view.findViewById(R.id.single_image_stub);
        // A stub is inflated only while its view field is null, because a ViewStub can be inflated
        // just once.
        if (singleImageView == null && singleImageStub != null) {
            singleImageView = (PraxisSingleImageView) singleImageStub.inflate();
        }
        matchViewStub = (ViewStub) view.findViewById(R.id.match_view_stub);

        if (matchView == null && matchViewStub != null) {
            View v = matchViewStub.inflate();
            // Both match stubs hold a widget with id match_view and both sort stubs one with id
            // text_sort_view, so each lookup runs inside its own inflated root.
            matchView = (PraxisMatchView) v.findViewById(R.id.match_view);
        }
        matchContentStub = (ViewStub) view.findViewById(R.id.match_view_content_stub);

        if (matchContentView == null && matchContentStub != null) {
            View v = matchContentStub.inflate();
            matchContentView = (PraxisMatchView) v.findViewById(R.id.match_view);
        }

        sortContentStub = (ViewStub) view.findViewById(R.id.text_sort_view_content_stub);

        if (sortContentView == null && sortContentStub != null) {
            View v = sortContentStub.inflate();
            sortContentView = (RecyclerView) v.findViewById(R.id.text_sort_view);
        }
        sortViewStub = (ViewStub) view.findViewById(R.id.text_sort_view_stub);

        if (sortView == null && sortViewStub != null) {
            View v = sortViewStub.inflate();
            sortView = (RecyclerView) v.findViewById(R.id.text_sort_view);
        }
    }


    /**
     * Binds the question to a match view and shows it, or hides the view when there is no
     * question. Analysis is only ever switched on, never off, so a view passed with false keeps
     * its own setting. The question id is passed as a string.
     */
    private void fillMatchView(PraxisMatchView matchView, boolean showAnalysis) {
        if (matchView == null) {
            return;
        } else {
            if (praxis != null) {
                if (showAnalysis) {
                    matchView.setAnalysis(showAnalysis);
                }
                matchView.bindPraxis(praxis, String.valueOf(praxis.getId()));
                matchView.setVisibility(View.VISIBLE);
            } else {
                matchView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills a sort list with the question's options in a vertical LinearLayoutManager; with no
     * options the view is left untouched. With showAnalysis the options are sorted in place by
     * sort value before the adapter is made, e.g. sort values 3, 1, 2 become 1, 2, 3.
     */
    private void fillSortList(RecyclerView recyclerView, boolean showAnalysis) {
        if (recyclerView == null) {
            return;
        } else {
            final List<QuestionOption> options = praxis.getOptions();
            if (options == null || options.isEmpty()) {
                return;
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            if (showAnalysis) {
                Collections.sort(options, new PraxisAnswerComparator());
            }
            recyclerView.setAdapter(new PraxisSortAdapter(options));
        }
    }

    /**
     * Orders options by getSort ascending; if either side has no sort value the pair compares as
     * equal.
     */
    class PraxisAnswerComparator implements Comparator<QuestionOption> {

        @Override
        public int compare(QuestionOption lhs, QuestionOption rhs) {
            if(lhs.getSort()!=null&&rhs.getSort()!=null) {
                return lhs.getSort().compareTo(rhs.getSort());
            } else {
                return 0;
            }

        }
    }
}
