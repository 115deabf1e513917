package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The score given to an answer.
 */
public class PraxisScoreBar extends LinearLayout {

    public PraxisScoreBar(Context context) {
        super(context);
    }

    public PraxisScoreBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when a score is given.
     */
    public interface ScoreListener {
    }
}
