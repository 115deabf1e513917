/*
 * Caps the scroll view's height at 200 dp: it measures its first child with the incoming specs and
 * reports the child's width with the smaller of the child's height and that cap, so short content
 * shrinks the view while taller content scrolls within the capped height.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.soldalix.groups.utils.UiUtils;

public class AutoFitScrollView  extends ScrollView {

    private int maxHeight;

    public AutoFitScrollView(Context context) {
        super(context);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Recomputed on every measure pass from the current context's screen density.
        maxHeight = UiUtils.dpToPx(getContext(), 200.0F);
        View c = getChildAt(0);
        c.measure(widthMeasureSpec, heightMeasureSpec);
        int h = Math.min(c.getMeasuredHeight(),maxHeight);
        setMeasuredDimension(c.getMeasuredWidth(),h);
    }
}
