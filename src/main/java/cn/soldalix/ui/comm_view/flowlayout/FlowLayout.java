package cn.soldalix.ui.comm_view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lays its children out in rows like words in a line of text: the flow layout of
 * {@link cn.soldalix.groups.ui.view.keywordview.FlowLayout} under this package's name.
 */
public class FlowLayout extends cn.soldalix.groups.ui.view.keywordview.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
