/*
 * Keeps its selected state only from setSelectedFlag: the overrides of setSelected and
 * dispatchSetSelected ignore their argument and apply selectedFlag, so selection changes pushed by
 * a ListView or a parent do not alter this layout or its children.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/***
 * 在ListView中的选中状态使用
 */
public class SelectedLinearLayoutInListView extends LinearLayout {

    private boolean selectedFlag;

    public SelectedLinearLayoutInListView(Context context) {
        super(context);
    }


    public SelectedLinearLayoutInListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectedLinearLayoutInListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectedLinearLayoutInListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Stores the flag before calling setSelected, because setSelected and dispatchSetSelected read
     * the field instead of their argument.
     */
    public void setSelectedFlag(boolean flag) {
        selectedFlag = flag;
        setSelected(flag);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selectedFlag);
    }


    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selectedFlag);
    }
}
