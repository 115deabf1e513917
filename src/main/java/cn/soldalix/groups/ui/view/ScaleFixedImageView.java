/*
 * Sizes an image view so its height follows its measured width by set scale factors, capped by the
 * value given to setMaxHeight. When the width is 0 or no positive height scale is set, ImageView's
 * normal measuring is used.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleFixedImageView extends RoundImageView {


    /**
     * -1 marks the width scale as unset, and it is used only when the mode is not 0.
     */
    private float widthScale = -1F;//宽度比例
    private float heightScale;//高度比例
    private int maxHeight;
    protected int scaleMode = 0;
    public ScaleFixedImageView(Context context) {
        super(context);
    }

    public ScaleFixedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0 && heightScale > 0) {
            // Despite its name, the local holds the target height. Example: width 300 with height
            // scale 0.5 in mode 0 gives 150. In mode 1 with width scale 4 and height scale 3 it
            // gives 300 / 4 * 3 = 225.
            int widthScale = (int) (scaleMode == 0 || this.widthScale <= 0 ? (width * heightScale)
                    : (width / this.widthScale * heightScale));
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // A positive exact height from the parent overrides the scale.
            if (heightMode == MeasureSpec.EXACTLY) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                if (size > 0) {
                    setMeasuredDimension(width, size);
                    return;
                }
            }
            // Both branches end as min(target, maxHeight), and the AT_MOST size from the parent is
            // not consulted. If setMaxHeight was never called the height is 0.
            int limit = heightMode == MeasureSpec.AT_MOST ? Math.min(widthScale, maxHeight) : maxHeight;
            setMeasuredDimension(width, Math.min(widthScale, limit));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * @param mode 尺寸计算模式,0表示按宽度乘高度比例计算,非0时按宽高比例计算
     */
    public void setMode(int mode) {
        this.scaleMode = mode;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }
}
