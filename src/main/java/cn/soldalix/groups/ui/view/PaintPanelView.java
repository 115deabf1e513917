package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The pen panel of a class's drawing board: the pen sizes to draw with.
 */
public class PaintPanelView extends LinearLayout {

    /**
     * The pen sizes, thin to thick.
     */
    public enum Size {
        SMALL, MIDDLE, LAGE
    }

    public PaintPanelView(Context context) {
        super(context);
    }

    public PaintPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
