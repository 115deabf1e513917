/*
 * RelativeLayout version of the checkable list item: isChecked, setChecked, toggle and
 * setCheckableChild delegate to a CheckableHelper built with this view, and the checked state is
 * merged into the drawable state so backgrounds and child selectors can show it.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements CheckableHelper.CheckableItemView{

    protected CheckableHelper checkableHelper = new CheckableHelper(this);

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checkableHelper.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (checkableHelper == null || !isChecked()) {
            return super.onCreateDrawableState(extraSpace);
        }
        // One extra slot is reserved for the single entry of CHECKED_STATE_SET; the null guard
        // above covers calls made before field initialisers run.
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
