package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid of a panel page (faces, media, apps): it shows at most maxLines rows, and spreads its
 * rows over the panel's height with the given vertical spacing.
 */
public class PanelOptimizedGridView extends GridView {

    private int maxLines = 2;
    private int verticalSpacingOrigin;
    /** True while a measure pass asks for views after the rows are laid out. */
    private boolean measuring;

    public PanelOptimizedGridView(Context context) {
        super(context);
    }

    public PanelOptimizedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelOptimizedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = Math.max(1, maxLines);
    }

    public int getMaxLines() {
        return maxLines;
    }

    /**
     * Lays the grid out again with the current maximum of rows.
     */
    public void applyMaxLines() {
        requestLayout();
    }

    public void setVerticalSpacingOrigin(int spacing) {
        this.verticalSpacingOrigin = spacing;
    }

    public void applySpacing() {
        setVerticalSpacing(verticalSpacingOrigin);
    }

    /**
     * Whether the adapter may hand back a recycled view unbound: the grid only measures it, and its
     * rows already show their items.
     */
    public boolean shouldSkipBind() {
        return measuring;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = getChildCount() > 0;
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } finally {
            measuring = false;
        }
        if (getChildCount() > 0) {
            int rowHeight = getChildAt(0).getMeasuredHeight();
            int max = rowHeight * maxLines + getVerticalSpacing() * (maxLines - 1)
                    + getPaddingTop() + getPaddingBottom();
            if (rowHeight > 0 && getMeasuredHeight() > max) {
                setMeasuredDimension(getMeasuredWidth(), max);
            }
        }
    }
}
