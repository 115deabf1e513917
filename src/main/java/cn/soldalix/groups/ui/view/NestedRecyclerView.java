/*
 * A RecyclerView whose measuring keeps any exact size it is given. Otherwise it takes the display
 * width, and a height equal to its layout manager's content height plus top and bottom padding, so
 * the layout manager must be a VcGroupAnswerLayoutManager.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.vclib.VcGroupAnswerLayoutManager;

public class NestedRecyclerView extends RecyclerView {
    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 非精确尺寸时，宽度取屏幕宽度，高度取布局管理器给出的高度加上下内边距
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The normal measure runs first, and setMeasuredDimension below replaces its result.
        super.onMeasure(widthSpec, heightSpec);
        // The cast throws ClassCastException if another kind of layout manager is set, whatever
        // the measure modes are.
        VcGroupAnswerLayoutManager layoutManager = (VcGroupAnswerLayoutManager) getLayoutManager();
        int widthMode = MeasureSpec.getMode(widthSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        int width, height;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // In AT_MOST and UNSPECIFIED modes the width is the full display width, whatever
            // widthSize allows.
            width = getContext().getResources().getDisplayMetrics().widthPixels;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // heightSize is ignored here. With getContentHeight() at 300 and paddings of 16 and 16, the height is
            // 332.
            height = layoutManager.getContentHeight() +
                    getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }
}
