package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The teacher's marking of an answer: right or wrong.
 */
public class PraxisCorrectView extends LinearLayout {

    public PraxisCorrectView(Context context) {
        super(context);
    }

    public PraxisCorrectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when the teacher marks an answer.
     */
    public interface CorrectListener {
        /** A user's answer to a question of the given type was tapped, to be marked. */
        void onItemClick(String userId, String questionType, cn.soldalix.groups.logic.transport.data.Question question);

        /** The marking of a question was acted on. */
        void onItemAction(cn.soldalix.groups.logic.transport.data.Question question);
    }
}
