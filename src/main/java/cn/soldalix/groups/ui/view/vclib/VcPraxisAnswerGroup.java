package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.soldalix.groups.logic.transport.data.AnswerStats;

/**
 * The answers of the class to an in-class question, by answer; a tap on an answer tells the
 * event listener which answer at which position.
 */
public class VcPraxisAnswerGroup extends LinearLayout {

    private OnEventListener eventListener;

    public VcPraxisAnswerGroup(Context context) {
        this(context, null);
    }

    public VcPraxisAnswerGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * One row an answer: who answered and what, marked right or wrong; a tap on a row is told to
     * the event listener. No answers leave the group empty.
     */
    public void setAnswers(java.util.List<AnswerStats.AnswerItem> answers, String questionType) {
        removeAllViews();
        if (answers == null) {
            return;
        }
        for (int i = 0; i < answers.size(); i++) {
            final int pos = i;
            final AnswerStats.AnswerItem item = answers.get(i);
            StringBuilder text = new StringBuilder(item.userName == null ? "" : item.userName).append(": ");
            if (item.options != null) {
                for (cn.soldalix.groups.logic.transport.data.QuestionOption o : item.options) {
                    text.append(o.getSerialNumber() != null ? o.getSerialNumber()
                            : (o.getAnswerContent() != null ? o.getAnswerContent() : "")).append(' ');
                }
            }
            android.widget.TextView row = new android.widget.TextView(getContext());
            row.setText(text.toString().trim());
            row.setTextColor(item.isCorrent == 1 ? 0xFF2E7D32 : 0xFFC62828);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    fireEvent(pos, item);
                }
            });
            addView(row);
        }
    }

    void fireEvent(int pos, AnswerStats.AnswerItem item) {
        if (eventListener != null) {
            eventListener.onEvent(pos, item);
        }
    }

    public interface OnEventListener {
        void onEvent(int pos, AnswerStats.AnswerItem answerItem);
    }
}
