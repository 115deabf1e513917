/*
 * ImageView that clips its drawing to a circle or a rounded rectangle, chosen by a styled
 * attribute read once in the constructor. In circle mode the corner radius is recomputed on every
 * draw from the current size. In rounded mode it stays as read from the attribute or set through
 * setBorderRadius. Shape type and radius are saved into and restored from the view's instance
 * state.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import cn.soldalix.groups.R;

public class RoundImageView extends ImageView {

    // 0: 圆形, 1: 圆角矩形
    private int shapeType;
    private int borderRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by position in the RoundImageView styleable array. Position 0 is the
        // radius, which defaults to 0 px because 0 dip converts to 0. Position 1 is the shape,
        // which defaults to -1, and with -1 nothing is clipped.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        borderRadius = typedArray.getDimensionPixelSize(
                0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics())
        );
        shapeType = typedArray.getInt(1, -1);
        typedArray.recycle();

        // Center crop makes the image fill the clip shape, and it is set only when clipping is
        // active.
        if (shapeType == 1 || shapeType == 0) {
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 圆形时半径取短边的一半
        if (shapeType == 0) {
            // Example: a 200x120 view gives side 120 and radius 60. This overwrites any radius
            // from setBorderRadius. Before layout the side is 0 and the old radius stays.
            final int side = Math.min(getWidth(), getHeight());
            if (side > 0) {
                borderRadius = side / 2;
            }
        }

        // The clip path covers the whole view bounds, padding included. It is applied before
        // super.onDraw so the drawable is painted inside it.
        if (shapeType == 1 || shapeType == 0) {
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                    borderRadius, borderRadius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent state is wrapped in the Bundle so that onRestoreInstanceState can unwrap it.
        // A state that is not a Bundle is passed to the parent unchanged.
        Bundle bundle = new Bundle();
        bundle.putParcelable("state_instance", super.onSaveInstanceState());
        bundle.putInt("state_type", shapeType);
        bundle.putInt("state_border_radius", borderRadius);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
            shapeType = bundle.getInt("state_type");
            borderRadius = bundle.getInt("state_border_radius");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Takes a dimension resource id, not pixels, and has no lasting effect in circle mode.
     */
    public void setBorderRadius(int resId) {
        this.borderRadius = getResources().getDimensionPixelSize(resId);
        invalidate();
    }
}
