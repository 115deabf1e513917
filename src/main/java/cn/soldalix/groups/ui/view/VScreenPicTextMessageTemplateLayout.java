package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.ui.comm_view.FixedAspectRelativeLayout;

/**
 * The frame of one picture-and-text page of a screen message preview; it keeps the screen's
 * aspect (see FixedAspectRelativeLayout).
 */
public class VScreenPicTextMessageTemplateLayout extends FixedAspectRelativeLayout {

    public VScreenPicTextMessageTemplateLayout(Context context) {
        super(context);
    }

    public VScreenPicTextMessageTemplateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VScreenPicTextMessageTemplateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
