/*
 * Measures an image view so it keeps a width-to-height ratio while fitting inside the limits given
 * to setMaxWidth and setMaxHeight. The ratio comes from setSourceSize when both sizes are
 * positive, otherwise from the drawable's intrinsic size. onMeasure clamps a base width, derives
 * the height from the ratio, clamps that, then derives the width back from the height so both
 * sides agree. With no drawable, the size from RoundImageView's measuring is kept.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ResizingImageView extends RoundImageView {

    private int maxHeight;
    private int maxWidth;
    private float aspectRatio;
    private int sourceWidth;
    private int sourceHeight;

    public ResizingImageView(Context context) {
        super(context);
    }

    public ResizingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ratio is stored only when both sizes are positive, but onMeasure checks the sizes again,
     * so passing zero or a negative value makes it fall back to the drawable. No relayout is
     * requested here.
     */
    public void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;

        if (sourceWidth > 0 && sourceHeight > 0) {
            aspectRatio = ((float) sourceWidth) / sourceHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        int widthSize;
        int heightSize;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The limits come only from the two setters, so if a setter was never called its limit is
        // 0 and that side measures 0. Under AT_MOST the parent can only lower a limit; EXACTLY and
        // UNSPECIFIED specs leave it as set.
        widthSize = maxWidth;

        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), widthSize);
        }


        heightSize = maxHeight;
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(MeasureSpec.getSize(heightMeasureSpec), heightSize);
        }

        // 已设置原始尺寸时按原始宽度计算，否则按图片自身宽度
        int baseWidth = sourceWidth;
        float aspectRatio;
        if (sourceWidth > 0 && sourceHeight > 0) {
            aspectRatio = this.aspectRatio;
        } else {
            baseWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            aspectRatio = (float) baseWidth / (float) drawableHeight;
        }

        // Example: source 800x400 gives ratio 2; with maxWidth 600 and maxHeight 200, width is
        // min(800, 600) = 600, height is min(300, 200) = 200, and the width is recomputed as 400,
        // so the view measures 400x200.
        int finalWidth = Math.min(Math.max(baseWidth,
                getSuggestedMinimumWidth()), widthSize);
        int finalHeight = Math.min(Math.max((int) (finalWidth / aspectRatio),
                getSuggestedMinimumHeight()), heightSize);


        int adjustedWidth = (int) (finalHeight * aspectRatio);

        // Suggested minimum sizes can push the width derived from the height past the width limit,
        // so it is clamped again and the height is recomputed to keep the ratio.
        if (adjustedWidth > widthSize) {
            adjustedWidth = widthSize;
            finalHeight = (int) (adjustedWidth / aspectRatio);
        }

        setMeasuredDimension(adjustedWidth, finalHeight);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // ImageView keeps its own limit through the super call, and the copy stored here feeds
        // onMeasure.
        super.setMaxHeight(maxHeight);
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidth = maxWidth;
    }

}
