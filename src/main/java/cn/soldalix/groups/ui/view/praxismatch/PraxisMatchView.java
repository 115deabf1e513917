package cn.soldalix.groups.ui.view.praxismatch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A matching question: items on the left matched to items on the right.
 */
public class PraxisMatchView extends LinearLayout {

    public PraxisMatchView(Context context) {
        super(context);
    }

    public PraxisMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told when two items are matched.
     */
    public interface MatchListener {
    }
}
