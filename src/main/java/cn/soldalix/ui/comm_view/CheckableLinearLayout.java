/*
 * LinearLayout that can act as a checkable list item: checked state, toggling and the checkable
 * child are all handed to a CheckableHelper built with this view, and onCreateDrawableState adds
 * the checked state so selectors in backgrounds react to it.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements CheckableHelper.CheckableItemView{

    protected CheckableHelper checkableHelper = new CheckableHelper(this);

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checkableHelper.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Field initialisers run only after the superclass constructor returns, so checkableHelper
        // can still be null if drawable state is built during construction.
        if (checkableHelper == null || !isChecked()) {
            return super.onCreateDrawableState(extraSpace);
        }
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        return drawableState;
    }

    @Override
    public void setCheckableChild(Checkable checkable) {
        this.checkableHelper.setCheckableChild(checkable);
    }

    @Override
    public void setChecked(boolean checked) {
        checkableHelper.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkableHelper.toggle();
    }
}
