/*
 * Checkable wrapper that, after each measure, pushes its own text size down to the inner template
 * found by R.id.template_layout.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.CheckableRelativeLayout;

public class VScreenTextMessageTemplateSelectLayout extends CheckableRelativeLayout {

    private VScreenTextMessageTemplateLayout templateLayout;
    private int textSize;

    public VScreenTextMessageTemplateSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VScreenTextMessageTemplateSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VScreenTextMessageTemplateSelectLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        templateLayout = (VScreenTextMessageTemplateLayout) findViewById(R.id.template_layout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure has already measured the template, so updateTextSize sees its final
        // width. Nothing happens without the template or with a size of 0.
        if (templateLayout != null && textSize > 0) {
            templateLayout.updateTextSize(textSize);
        }
    }

    /**
     * Stored only; it is applied at the next measure pass.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
