/*
 * Shows one text input for the written answer of a questionnaire question and reports each edit to
 * an EssayInputListener. The caller sets the cache with setCacheData before calling bindQuestion,
 * which fills the input from the cache and takes the focus when asked. While bindQuestion sets
 * that text, the binding flag is on, so afterTextChanged reports only what the user types.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The written answer of a questionnaire question. The typed text is told to the listener, and
 * the input at the focus position takes the focus.
 */
public class QuestionnaireEssayInputView extends LinearLayout implements TextWatcher {

    private final EditText input;
    private HashMap<Long, ArrayList<QuestionInfo.Option>> cacheData;
    private EssayInputListener listener;
    private QuestionInfo.Question question;
    /**
     * True only while bindQuestion puts the cached text into the input; without it, filling the
     * input would be sent back to the listener as a new answer.
     */
    private boolean binding;

    public QuestionnaireEssayInputView(Context context) {
        this(context, null);
    }

    public QuestionnaireEssayInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        input = new EditText(context);
        input.addTextChangedListener(this);
        addView(input);
    }

    public void setCacheData(HashMap<Long, ArrayList<QuestionInfo.Option>> cacheData) {
        this.cacheData = cacheData;
    }

    public void setListener(EssayInputListener listener) {
        this.listener = listener;
    }

    public void bindQuestion(QuestionInfo.Question question, int position, int focusPosition) {
        this.question = question;
        binding = true;
        input.setText(answerOf(question));
        binding = false;
        // Only the row whose position equals focusPosition takes the focus, e.g. a bind at
        // position 3 with focusPosition 3.
        if (position == focusPosition) {
            input.requestFocus();
        }
    }

    /**
     * The written answer kept in the cache for the question, or empty.
     */
    private String answerOf(QuestionInfo.Question question) {
        if (cacheData == null) {
            return "";
        }
        // The answer is kept as the content of the first option under the question id; a missing
        // entry, an empty list or null content gives empty text.
        ArrayList<QuestionInfo.Option> answer = cacheData.get(question.getId());
        if (answer == null || answer.isEmpty() || answer.get(0).getContent() == null) {
            return "";
        }
        return answer.get(0).getContent();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!binding && listener != null && question != null) {
            // Emptied text clears the answer instead of sending empty content; typed text is sent
            // with a null option id, since a written answer has no option.
            if (s.length() == 0) {
                listener.clearAnswer(question.getId());
            } else {
                listener.onValueChanged(question.getId(), null, s.toString());
            }
        }
    }

    public interface EssayInputListener {
        default void onValueChanged(Long questionId, Long optionId, String content) {
        }

        default void clearAnswer(Long questionId) {
        }
    }
}
