/*
 * Shows one practice question as a numbered title, an options block and a join count line, and
 * holds the display settings and listeners a page sets for it. setData stores the index, question
 * and listeners. For a Question it builds the options through bindOptions, which hands several of
 * the stored settings to a PraxisOptionsView. A tap on the title goes to the item listener if
 * there is one, else to the view listener. The setters only store values, so they take effect at
 * the next setData.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.view.praxismatch.PraxisMatchView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A practice question in a list: its number and text, and the settings of how its answers show.
 */
public class PraxisView extends android.widget.LinearLayout {

    private boolean showDragView;
    private boolean analysis;
    private PraxisOptionsView.OptionSelectListener optionSelectListener;
    private PraxisOptionsView.AnswerDetailListener answerDetailListener;
    private QuestionAnswerMediaView.MediaActionListener answerListener;
    private PraxisSingleImageView.SingleImageListener singleImageListener;
    /**
     * Passed unchanged to the options view on each bind.
     */
    private HashMap<String, List<QuestionOption>> optionSelectMap;
    /**
     * Drives the join count line's visibility and is passed to the options view.
     */
    private boolean joinFlag;
    private boolean isTeacher;
    private PraxisCorrectView.CorrectListener correctListener;
    private CompletionInputView.OnCompletionValueChangeListener completionInputListener;
    private boolean displayUncorrect;
    private PraxisMatchView.MatchListener praxisMatchListener;
    private PraxisListener praxisTextSorttListener;
    /**
     * When false, the options view gets no select listener, so option taps are not reported.
     */
    private boolean praxisAnswerControl;
    private PraxisScoreBar.ScoreListener scoreListener;
    private QuestionAnswerMediaValueView.MediaValueListener itemImgClickListener;
    private boolean showLineAuto;
    private boolean correctEnable;
    private int optionIndex;
    private String optionTitle;
    /**
     * A Question gets its title and options shown; any other object is shown through
     * String.valueOf.
     */
    private Object question;
    /**
     * Zero-based; the title shows index + 1.
     */
    private int index;
    private PraxisViewListener praxisViewListener;
    private PraxisItemListener praxisItemListener;
    private TextView titleView;
    private TextView joinCountView;
    /**
     * Created on the first Question and reused after that.
     */
    private PraxisOptionsView optionsView;

    public PraxisView(Context context) {
        this(context, null);
    }

    public PraxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
        joinCountView = new TextView(context);
        joinCountView.setVisibility(GONE);
        addView(joinCountView);
    }

    public void setShowDragView(boolean showDragView) {
        this.showDragView = showDragView;
    }

    /**
     * Used only when praxisAnswerControl is true at the next bind.
     */
    public void setOptionSelectListener(PraxisOptionsView.OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    public void setAnserDetailListener(PraxisOptionsView.AnswerDetailListener answerDetailListener) {
        this.answerDetailListener = answerDetailListener;
    }

    public void setAnswerListener(QuestionAnswerMediaView.MediaActionListener answerListener) {
        this.answerListener = answerListener;
    }

    public void setSingleImageListener(PraxisSingleImageView.SingleImageListener singleImageListener) {
        this.singleImageListener = singleImageListener;
    }

    public void setOptionSelectMap(HashMap<String, List<QuestionOption>> optionSelectMap) {
        this.optionSelectMap = optionSelectMap;
    }

    public void setJoinFlag(boolean joinFlag) {
        this.joinFlag = joinFlag;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setCorrectListener(PraxisCorrectView.CorrectListener correctListener) {
        this.correctListener = correctListener;
    }

    public void setCompletionInputListener(CompletionInputView.OnCompletionValueChangeListener completionInputListener) {
        this.completionInputListener = completionInputListener;
    }

    public void setDisplayUncorrect(boolean displayUncorrect) {
        this.displayUncorrect = displayUncorrect;
    }

    public void setPraxisMatchListener(PraxisMatchView.MatchListener praxisMatchListener) {
        this.praxisMatchListener = praxisMatchListener;
    }

    public void setPraxisTextSorttListener(PraxisListener praxisTextSorttListener) {
        this.praxisTextSorttListener = praxisTextSorttListener;
    }

    public void setPraxisAnswerControl(boolean praxisAnswerControl) {
        this.praxisAnswerControl = praxisAnswerControl;
    }

    public void setScoreListener(PraxisScoreBar.ScoreListener scoreListener) {
        this.scoreListener = scoreListener;
    }

    public void setItemImgClickListener(QuestionAnswerMediaValueView.MediaValueListener itemImgClickListener) {
        this.itemImgClickListener = itemImgClickListener;
    }

    public void setShowLineAuto(boolean showLineAuto) {
        this.showLineAuto = showLineAuto;
    }

    public void setCorrectEnable(boolean correctEnable) {
        this.correctEnable = correctEnable;
    }

    /** Whether the question shows its analysis (the right answer and its explanation). */
    public void setAnalysis(boolean analysis) {
        this.analysis = analysis;
    }

    /** Drops the question and the listeners, as the page that showed it goes away. */
    public void release() {
        // With question cleared, the title's click handler fails its instanceof check and does
        // nothing.
        question = null;
        praxisViewListener = null;
        praxisItemListener = null;
        titleView.setOnClickListener(null);
    }

    public void setOptionTitle(int optionIndex, String optionTitle) {
        this.optionIndex = optionIndex;
        this.optionTitle = optionTitle;
    }

    /**
     * Shows the question as number index + 1 with its text; the current question is marked.
     */
    public void setData(int index, Object question, boolean flagB, boolean flagA, boolean flagC,
                        PraxisViewListener viewListener, PraxisItemListener itemListener,
                        ArrayList<String> selectedIds, int currentIndex) {
        this.index = index;
        this.question = question;
        // The click handler reads these fields when tapped, so a row bound again routes taps to
        // its newest question and listeners.
        this.praxisViewListener = viewListener;
        this.praxisItemListener = itemListener;
        if (question instanceof cn.soldalix.groups.logic.transport.data.Question) {
            cn.soldalix.groups.logic.transport.data.Question q = (cn.soldalix.groups.logic.transport.data.Question) question;
            titleView.setText((index + 1) + ". " + (q.getTitle() != null ? q.getTitle() : ""));
            bindOptions(q);
        } else {
            // Index 2 and a question "abc" give "3. abc"; any options block from an earlier bind
            // is hidden.
            titleView.setText((index + 1) + ". " + String.valueOf(question));
            if (optionsView != null) {
                optionsView.setVisibility(GONE);
            }
        }
        // Activated only for the current index, for state-based backgrounds.
        setActivated(index == currentIndex);
        // A tap on the question goes to the row's listener, else to the page, which opens its detail.
        titleView.setOnClickListener(itemListener == null && viewListener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PraxisView.this.question instanceof cn.soldalix.groups.logic.transport.data.Question) {
                    cn.soldalix.groups.logic.transport.data.Question q = (cn.soldalix.groups.logic.transport.data.Question) PraxisView.this.question;
                    // The view listener is non-null here, since the click handler is set only when
                    // at least one listener was given.
                    if (praxisItemListener != null) {
                        praxisItemListener.onPraxisDetailClick(q, PraxisView.this.index);
                    } else {
                        praxisViewListener.onQuestionClick(q, PraxisView.this.index);
                    }
                }
            }
        });
    }

    /**
     * The question's options, chosen as optionSelectMap holds them; taps go to the option
     * listener while answers may be chosen.
     */
    private void bindOptions(cn.soldalix.groups.logic.transport.data.Question q) {
        if (optionsView == null) {
            optionsView = new PraxisOptionsView(getContext());
            optionsView.setOrientation(VERTICAL);
            // Index 1 puts the options between the title and the join count line.
            addView(optionsView, 1);
        }
        optionsView.setIsTeacher(isTeacher);
        optionsView.setJoinFlag(joinFlag);
        optionsView.setOptionSelectMap(optionSelectMap);
        // Gated by praxisAnswerControl, so options can be shown without reporting choices.
        optionsView.setOptionSelectListener(praxisAnswerControl ? optionSelectListener : null);
        optionsView.setAnserDetailListener(answerDetailListener);
        optionsView.setOptions(q.getOptions(), q.getType());
    }

    /**
     * Shows how many have answered the question.
     */
    public void setJoinCount(Object question) {
        // Visibility follows joinFlag alone.
        joinCountView.setVisibility(joinFlag ? VISIBLE : GONE);
    }

    public Object getQuestion() {
        // Null after release.
        return question;
    }

    /**
     * The pages name these two hooks in several ways; each name falls back to the next, so
     * whichever a page overrides is reached.
     */
    public interface PraxisViewListener extends PraxisListener {
        /**
         * Tap chain: onItemChanged → onQuestionClick → onPraxisClick → openQuestionDetail, so a
         * page that overrides only openQuestionDetail still gets title taps.
         */
        default void onItemChanged(cn.soldalix.groups.logic.transport.data.Question question, int position) {
            onQuestionClick(question, position);
        }

        default void onQuestionClick(cn.soldalix.groups.logic.transport.data.Question question, int position) {
            onPraxisClick(question, position);
        }

        default void onPraxisClick(cn.soldalix.groups.logic.transport.data.Question question, int position) {
            openQuestionDetail(question, position);
        }

        /**
         * Removal chain: onPraxisRemoved → onPraxisReset → onPraxisSelected, which does nothing
         * unless a page overrides it.
         */
        default void onPraxisRemoved(cn.soldalix.groups.logic.transport.data.Question question) {
            onPraxisReset(question);
        }

        default void onPraxisReset(cn.soldalix.groups.logic.transport.data.Question question) {
            onPraxisSelected(question);
        }

        default void onPraxisSelected(cn.soldalix.groups.logic.transport.data.Question question) {
        }

        /** The question's detail is to be opened. */
        default void openQuestionDetail(cn.soldalix.groups.logic.transport.data.Question question, int index) {
        }

        /** The question's picture was shown. */
        default void onImageDisplayed(cn.soldalix.groups.logic.transport.data.Question question) {
        }

        /** The question's answers were tapped. */
        default void onAnswerClick(cn.soldalix.groups.logic.transport.data.Question question) {
        }
    }

    /**
     * Has no defaults, so implementers give both; when set, it takes title taps before the view
     * listener.
     */
    public interface PraxisItemListener {
        /** The question was changed on this row (an answer or a score). */
        void onPraxisUpdated(cn.soldalix.groups.logic.transport.data.Question q);

        /** The row's question was tapped to open its detail. */
        void onPraxisDetailClick(cn.soldalix.groups.logic.transport.data.Question q, int position);
    }

    /**
     * All defaults are empty, so a listener overrides only what it needs; PraxisViewListener
     * inherits both.
     */
    public interface PraxisListener {
        /** The written (or sorted) answer of the question is now answer. */
        default void onTextAnswerChanged(String questionId, String answer) {
        }

        /** The question at index became the current one. */
        default void onCurrentIndexChanged(int index) {
        }
    }
}
