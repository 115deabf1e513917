/*
 * Shows each QuestionInfo2 as a PraxisView row in a list. Three flags and two listeners come from
 * the constructor and all other display options and callbacks from setters. createView hands all
 * of them to a freshly inflated PraxisView before setData loads the question. Setters only store
 * values, so a change appears on rows created after it. Answer selections come either as a ready
 * map through setOptionSelectMap or as JSON through setAnswers; both write the same field, so the
 * later call wins.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.view.CompletionInputView;
import cn.soldalix.groups.ui.view.PraxisCorrectView;
import cn.soldalix.groups.ui.view.PraxisOptionsView;
import cn.soldalix.groups.ui.view.PraxisScoreBar;
import cn.soldalix.groups.ui.view.PraxisSingleImageView;
import cn.soldalix.groups.ui.view.PraxisView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaValueView;
import cn.soldalix.groups.ui.view.QuestionAnswerMediaView;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课件列表适配器
 */
public class PraxisListAdapter extends ContextListAdapter<QuestionInfo2> {
    private boolean displayUncorrect;

    private boolean showDragView;

    private String optionTitle;

    /**
     * Stays -1 until setCurrentIndex is called, and is passed unchanged as the last argument of
     * every row's setData.
     */
    private int currentIndex = -1;//当前第几题

    /**
     * Set together with optionTitle through setOptionTitle, and handed as a pair to every row.
     */
    private int optionIndex = -1;// 第几个选项的值

    private boolean answerControl;//答案是否可选

    private PraxisView.PraxisViewListener praxisViewListener;

    private PraxisView.PraxisItemListener praxisItemListener;

    /**
     * Question ids as strings. A row is marked selected when String.valueOf of its question's id
     * is in this list.
     */
    private ArrayList<String> selectedIds;

    private boolean teacher;

    private boolean joinCountEnabled;

    private boolean flagA;

    private boolean flagB;

    private boolean flagC;

    private PraxisOptionsView.OptionSelectListener optionSelectListener;

    /**
     * Maps a question id to the options chosen. The map held here is handed to every row, and it
     * stays null until setAnswers or setOptionSelectMap is called.
     */
    private HashMap<String, List<QuestionOption>> optionSelectMap;

    private boolean joinFlag = false;

    private boolean correctEnabled;

    private boolean showLineAuto;

    private PraxisView.PraxisListener sortListener;

    private QuestionAnswerMediaView.MediaActionListener answerListener;

    private PraxisCorrectView.CorrectListener correctListener;

    private PraxisMatchView.MatchListener matchListener;

    private CompletionInputView.OnCompletionValueChangeListener completionInputListener;

    private PraxisScoreBar.ScoreListener scoreListener;

    private PraxisSingleImageView.SingleImageListener singleImageListener;

    private PraxisOptionsView.AnswerDetailListener answerDetailListener;

    private QuestionAnswerMediaValueView.MediaValueListener mediaValueListener;

    /**
     * At -1 each row uses its own position as its index. Any other value n makes every row use n -
     * 1, so 3 gives index 2.
     */
    private int indexOverride = -1;

    /**
     * 课件布局
     *
     * @param context Context
     */
    public PraxisListAdapter(Context context, boolean flagA,boolean flagB, boolean flagC, PraxisView.PraxisViewListener praxisViewListener,PraxisView.PraxisItemListener praxisItemListener) {
        // The three flags and two listeners given here have no setters, so they stay fixed for the
        // life of the adapter.
        super(context);

        this.flagA = flagA;

        this.flagB = flagB;

        this.flagC = flagC;

        this.praxisViewListener = praxisViewListener;

        this.praxisItemListener = praxisItemListener;

    }

    /**
     * False by default; it reaches rows through PraxisView.setAnalysis.
     */
    private boolean analysis;

    /** Rows show each question's analysis: the right answer and its explanation. */
    public void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    /**
     * A student's answers as JSON, question id to the options chosen (the form of the answer
     * map), shown as the rows' selections. Unreadable JSON shows none.
     */
    public void setAnswers(String answers) {
        // When parsing throws or yields null, an empty map is stored, so this setter never leaves
        // the field null.
        HashMap<String, List<QuestionOption>> map = null;
        try {
            map = cn.soldalix.groups.utils.JsonUtils.getGson().fromJson(answers,
                    new com.google.gson.reflect.TypeToken<HashMap<String, List<QuestionOption>>>() {}.getType());
        } catch (Exception e) {
            map = null;
        }
        this.optionSelectMap = map != null ? map : new HashMap<String, List<QuestionOption>>();
    }

    public void setSortListener(PraxisView.PraxisListener sortListener) {
        this.sortListener = sortListener;
    }

    public void setDisplayUncorrect(boolean displayUncorrect) {
        this.displayUncorrect = displayUncorrect;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setAnswerControl(boolean answerControl) {
        this.answerControl = answerControl;
    }

    public void setShowDragView(boolean flag) {
        this.showDragView = flag;
    }

    public void setJoinCountEnabled(boolean enabled) {
        joinCountEnabled = enabled;
    }

    public void setShowLineAuto(boolean flag) {
        this.showLineAuto = flag;
    }

    public void setCorrectEnable(boolean flag) {
        this.correctEnabled = flag;
    }

    public void setJoinFlag(boolean flag) {
        this.joinFlag = flag;
    }

    public void setMatchListener(PraxisMatchView.MatchListener listener) {
        this.matchListener = listener;
    }

    public void setSingleImageListener(PraxisSingleImageView.SingleImageListener listener) {
        this.singleImageListener = listener;
    }

    public void setAnswerDetailListener(PraxisOptionsView.AnswerDetailListener listener) {
        this.answerDetailListener = listener;
    }

    public void setScoreListener(PraxisScoreBar.ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    public void setMediaValueListener(QuestionAnswerMediaValueView.MediaValueListener listener) {
        this.mediaValueListener = listener;
    }

    public void setCompletionInputListener(CompletionInputView.OnCompletionValueChangeListener completionInputListener) {
        this.completionInputListener = completionInputListener;
    }

    /**
     * Index and title are stored as a pair; their defaults are -1 and null.
     */
    public void setOptionTitle(int mOptionIndex, String mOptionTitle) {
        this.optionIndex = mOptionIndex;
        this.optionTitle = mOptionTitle;
    }

    public void setCorrectListener(PraxisCorrectView.CorrectListener correctListener) {
        this.correctListener = correctListener;
    }

    /**
     * Replaces any map parsed by setAnswers, and unlike setAnswers it accepts null as given.
     */
    public void setOptionSelectMap(HashMap<String, List<QuestionOption>> data) {
        this.optionSelectMap = data;
    }

    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener listener) {
        this.optionSelectListener = listener;
    }

    public void setAnswerListener(QuestionAnswerMediaView.MediaActionListener listener) {
        this.answerListener = listener;
    }

    /**
     * The list is held by reference, so changes the caller makes to it later affect rows created
     * afterward.
     */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {

        // every row gets a freshly inflated view, convertView is not reused
        ViewHolder viewHolder = new ViewHolder();
        View view = getInflater().inflate(R.layout.praxis_view, parent, false);
        // The praxis_view layout must contain a PraxisView with this id.
        viewHolder.praxisView = ((PraxisView)view.findViewById(R.id.praxis_view));

        QuestionInfo2 questionInfo = getItem(position);

        viewHolder.praxisView.setShowDragView(showDragView);

        viewHolder.praxisView.setOptionSelectListener(optionSelectListener);

        viewHolder.praxisView.setAnserDetailListener(answerDetailListener);

        viewHolder.praxisView.setAnswerListener(answerListener);

        viewHolder.praxisView.setSingleImageListener(singleImageListener);

        viewHolder.praxisView.setOptionSelectMap(optionSelectMap);

        viewHolder.praxisView.setJoinFlag(joinFlag);

        viewHolder.praxisView.setIsTeacher(teacher);

        viewHolder.praxisView.setCorrectListener(correctListener);

        viewHolder.praxisView.setCompletionInputListener(completionInputListener);

        viewHolder.praxisView.setDisplayUncorrect(displayUncorrect);

        viewHolder.praxisView.setPraxisMatchListener(matchListener);

        viewHolder.praxisView.setPraxisTextSorttListener(sortListener);

        viewHolder.praxisView.setPraxisAnswerControl(answerControl);

        viewHolder.praxisView.setScoreListener(scoreListener);

        viewHolder.praxisView.setItemImgClickListener(mediaValueListener);

        // The row's position is the question index passed to setData unless indexOverride is set.
        int index = position;

        if (indexOverride != -1) {
            index = indexOverride - 1;
        }

        viewHolder.praxisView.setShowLineAuto(showLineAuto);

        viewHolder.praxisView.setAnalysis(analysis);

        viewHolder.praxisView.setCorrectEnable(correctEnabled);

        viewHolder.praxisView.setOptionTitle(optionIndex, optionTitle);

        // Passes the index chosen above, the selected ids and currentIndex, after all display
        // settings have been applied.
        viewHolder.praxisView.setData(index, questionInfo, flagB, flagA, flagC, praxisViewListener, praxisItemListener, selectedIds, currentIndex);

        // The question's join count is shown only when setJoinCountEnabled(true) has been called.
        if (joinCountEnabled) {
            viewHolder.praxisView.setJoinCount(questionInfo);
        }
        // A null selectedIds list leaves every row unselected.
        if (selectedIds != null && selectedIds.contains(String.valueOf(questionInfo.getId()))) {
            viewHolder.praxisView.setSelected(true);
        } else {
            viewHolder.praxisView.setSelected(false);
        }
        return view;
    }

    class ViewHolder {

        PraxisView praxisView;//单个课件item（section）
    }
}
