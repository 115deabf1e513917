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
    }
}
