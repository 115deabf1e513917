/*
 * Overrides the hook through which ViewGroup passes its pressed state to its children. Pressing
 * the layout therefore changes only its own drawable state, and the children keep theirs.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose pressed state is not passed on to its children.
 */
public class NoDispatchSetPressedLinearLayout extends LinearLayout {

    public NoDispatchSetPressedLinearLayout(Context context) {
        super(context);
    }

    public NoDispatchSetPressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDispatchSetPressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoDispatchSetPressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Not calling super is what keeps the children from turning pressed along with the layout.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }
}
