package cn.soldalix.groups.ui.view.vclib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The question of the in-class practice page.
 */
public class VcPraxisView extends LinearLayout {

    public VcPraxisView(Context context) {
        this(context, null);
    }

    public VcPraxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
