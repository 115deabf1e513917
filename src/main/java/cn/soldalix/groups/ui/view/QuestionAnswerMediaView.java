package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The pictures, recordings and files of an answer.
 */
public class QuestionAnswerMediaView extends LinearLayout {

    public QuestionAnswerMediaView(Context context) {
        super(context);
    }

    public QuestionAnswerMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when a picture, recording or file of an answer is added or opened.
     */
    public interface MediaActionListener {
    }
}
