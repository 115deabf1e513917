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

    void fireEvent(int pos, AnswerStats.AnswerItem item) {
        if (eventListener != null) {
            eventListener.onEvent(pos, item);
        }
    }

    public interface OnEventListener {
        void onEvent(int pos, AnswerStats.AnswerItem answerItem);
    }
}
