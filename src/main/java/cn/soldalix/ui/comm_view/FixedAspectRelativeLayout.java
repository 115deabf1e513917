/*
 * Turns both measure specs into EXACTLY sizes derived from the incoming width and the aspect
 * before RelativeLayout measures its children. setAspect requests a new layout by itself. The two
 * check flags take effect only at the next measure.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that keeps width / height at the given aspect. The height follows the width;
 * with checkBothWidthAndHeight it also fits within the given height, shrinking the width. With
 * checkExactly the aspect is applied only when the width is exact.
 */
public class FixedAspectRelativeLayout extends RelativeLayout {

    /**
     * Width divided by height. A value of 0 or less leaves all measuring to RelativeLayout.
     */
    private float aspect;
    private boolean checkBothWidthAndHeight;
    private boolean checkExactly = true;

    public FixedAspectRelativeLayout(Context context) {
        super(context);
    }

    public FixedAspectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedAspectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixedAspectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAspect(float aspect) {
        this.aspect = aspect;
        requestLayout();
    }

    public float getAspect() {
        return aspect;
    }

    public void setCheckBothWidthAndHeight(boolean check) {
        this.checkBothWidthAndHeight = check;
    }

    public void setCheckExactly(boolean checkExactly) {
        this.checkExactly = checkExactly;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        // With checkExactly on (the default), a wrap_content width is left to RelativeLayout,
        // since its size is only an upper bound.
        if (aspect > 0 && (!checkExactly || wMode == MeasureSpec.EXACTLY)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 600 at aspect 1.5 gives height 400.
            int height = (int) (width / aspect);
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
            // An UNSPECIFIED height has no limit to fit into. Example: with a 300 high limit,
            // height 400 drops to 300 and width becomes 300 * 1.5 = 450.
            if (checkBothWidthAndHeight && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                    && height > maxHeight) {
                height = maxHeight;
                width = (int) (height * aspect);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
