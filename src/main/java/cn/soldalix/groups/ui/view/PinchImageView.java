/*
 * Shows an image through a matrix that fits it to the view, then scales it by pinching between 1x
 * and 4x and pans it with one finger while it is zoomed. reset rebuilds the fit. It runs when the
 * drawable or the view size changes, so any zoom is dropped then. The scale detector sees every
 * touch before the pan logic.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view and can be zoomed with two fingers (1x to 4x) and moved when
 * zoomed. reset() fits it again.
 */
public class PinchImageView extends ImageView {

    /**
     * Upper zoom bound; the lower bound 1 is the fitted size.
     */
    private static final float MAX_SCALE = 4f;

    /**
     * Holds the fit, then every zoom and pan after it; reset starts it again.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fit, kept in [1, MAX_SCALE].
     */
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the result: at scale 3.5 a factor of 1.5 would give 5.25, so target is 4
                // and the factor used becomes 4/3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                // Scaling about the focus point keeps the spot between the fingers still.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Fits the image to the view, centred, at scale 1.
     */
    public void reset() {
        scale = 1f;
        matrix.reset();
        Drawable d = getDrawable();
        // The fit needs a laid-out view and a drawable with an intrinsic size; otherwise the
        // identity matrix is used.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can set a drawable before field initialisers run, while matrix
        // is still null.
        if (matrix != null) {
            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only when zoomed, not during a pinch, and only with one finger; the last
                // point is updated on every move, so each step is measured from the previous
                // event.
                if (scale > 1f && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Taps still reach the click listeners.
        return super.onTouchEvent(event) || true;
    }
}
