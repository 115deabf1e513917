/*
 * Fixed-aspect template that scales its text child's padding and text size by its own longer
 * measured side, with 342 px as the reference size. onMeasure resets the padding when that size
 * changes. It also applies the scaled text size once setTextSize has stored a positive value.
 * VScreenTextMessageTemplateSelectLayout also calls updateTextSize with its own stored size.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.ui.comm_view.FixedAspectRelativeLayout;

/**
 * 显示文字消息的模板
 */
public class VScreenTextMessageTemplateLayout extends FixedAspectRelativeLayout {

    private TextView textView;
    private int textSize;

    /**
     * Does nothing before the first measure, when the width is still 0. Either orientation scales
     * by the longer side.
     */
    void updateTextSize(int textSize) {
        int parentSize = getMeasuredWidth();
        if (parentSize > 0) {
            int size = Math.max(parentSize, getMeasuredHeight());
            int ts = scaleTextSize(textSize, size);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
        }
    }

    private int lastSize;

    public VScreenTextMessageTemplateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public VScreenTextMessageTemplateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VScreenTextMessageTemplateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VScreenTextMessageTemplateLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentSize = getMeasuredWidth();
        if (parentSize > 0) {
            int size = Math.max(parentSize, getMeasuredHeight());
            if (size != lastSize) {
                // Padding is 20 px per 342 px, truncated, so size 500 gives 29.24 and the padding
                // is 29.
                int padding = (int) (size / 342f * 20f);
                textView.setPadding(padding, padding, padding, padding);
                lastSize = size;
            }
        }

        if (textSize > 0) {
            updateTextSize(textSize);
        }
    }

    /**
     * Truncates to whole pixels, so text size 15 at size 500 gives 15 × 1.462 = 21.9, which
     * becomes 21.
     */
    public static int scaleTextSize(int textSize, int size) {
        return (int) (textSize * (size / 342.0f));
    }

    /**
     * Only stores the size; it takes effect at the next measure.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
