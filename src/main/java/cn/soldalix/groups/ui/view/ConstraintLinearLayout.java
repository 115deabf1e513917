package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height can be capped: it wraps its content up to setMaxHeight, and its
 * children scroll or shrink within that.
 */
public class ConstraintLinearLayout extends LinearLayout {

    private int maxHeight;

    public ConstraintLinearLayout(Context context) {
        super(context);
    }

    public ConstraintLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 0 or less means no cap. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            if (mode == View.MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
