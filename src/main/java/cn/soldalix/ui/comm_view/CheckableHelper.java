package cn.soldalix.ui.comm_view;

import android.view.View;
import android.widget.Checkable;

/**
 * Keeps the checked state of a checkable item view, passes it on to a checkable child (such as
 * its check box) and refreshes the view's drawable state when it changes.
 */
public class CheckableHelper implements Checkable {

    private final View view;
    private Checkable checkableChild;
    private boolean checked;

    public CheckableHelper(View view) {
        this.view = view;
    }

    public void setCheckableChild(Checkable checkable) {
        this.checkableChild = checkable;
        if (checkable != null) {
            checkable.setChecked(checked);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (checkableChild != null) {
            checkableChild.setChecked(checked);
        }
        view.refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /**
     * A view whose checked state is kept by a CheckableHelper.
     */
    public interface CheckableItemView extends Checkable {

        int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

        void setCheckableChild(Checkable checkable);
    }
}
