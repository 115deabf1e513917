package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of an ExpandTextLayout. It keeps the last width measure spec that a text view was
 * measured with, so that images in the text can be sized to the text width before layout.
 */
public class ExpandTextView extends TextView {

    private static int widthMeasureSpec = -1;

    public ExpandTextView(Context context) {
        super(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns -1 until some text view has been measured.
     */
    public static int getWidthMeasureSpec() {
        return widthMeasureSpec;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (MeasureSpec.getSize(widthSpec) > 0) {
            widthMeasureSpec = widthSpec;
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
