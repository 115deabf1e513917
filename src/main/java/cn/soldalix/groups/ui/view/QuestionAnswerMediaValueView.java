package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The pictures of an answer, shown.
 */
public class QuestionAnswerMediaValueView extends LinearLayout {

    public QuestionAnswerMediaValueView(Context context) {
        super(context);
    }

    public QuestionAnswerMediaValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when a picture of an answer is tapped.
     */
    public interface MediaValueListener {
    }
}
