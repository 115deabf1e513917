package cn.soldalix.groups.ui.view.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The content area of a class's stage page. The page hands it the meeting, the class state, the
 * listener of the stage toggles and whether the user may change the stage.
 */
public class StageContentEntryPanel extends FrameLayout {

    public Object meetingContext;
    public Object stateProvider;
    public Object toggleListener;
    public boolean editable;

    public StageContentEntryPanel(Context context) {
        super(context);
    }

    public StageContentEntryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
