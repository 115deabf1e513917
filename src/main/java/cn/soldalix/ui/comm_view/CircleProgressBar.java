/*
 * Draws a circular progress ring: a full background circle, then the primary arc and the secondary
 * arc, each sweeping clockwise from the top by its percentage. Colours, fill mode, stroke widths
 * and an optional blur come from XML attributes in loadAttributes, which the context-only
 * constructor skips, leaving the paints at their defaults. setProgress and setSecondaryProgress
 * store the value and request a redraw.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.ui.R;

/**
 * <p>Description: 自定义圆形进度条，含一个主要色，一个次要色，还可设置边框宽度，
 * 并且可设置blur</p>
 */

public class CircleProgressBar  extends View{

    /**
     * Percent of a full circle; 0 to 100 map to 0 to 360 degrees, and no range is enforced here.
     */
    private int progress;
    private int secondaryProgress;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint secondaryPaint;
    private boolean fill;
    private float strokeWidth;
    private float progressStrokeWidth;
    private RectF bounds = new RectF();

    public CircleProgressBar(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints(){
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the arc bounds by half the wider stroke so strokes are not clipped at the edges.
        // For example, widths 4 and 6 give an offset of 3.
        float offset = (float)Math.ceil(Math.max(strokeWidth, progressStrokeWidth) / 2);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        bounds.set(paddingLeft + offset, paddingTop + offset, width - paddingRight - offset,
                height - paddingBottom - offset);
        canvas.drawArc(bounds, 0, 360, fill, backgroundPaint);
        // Starts at -90 degrees, the top of the circle. Progress 25 sweeps 90 degrees, ending at
        // the right-hand side.
        canvas.drawArc(bounds, -90, progress * 360.0F / 100.0F, fill, progressPaint);
        // Drawn last, so where it overlaps the primary arc it covers it.
        canvas.drawArc(bounds, -90, secondaryProgress * 360.0F / 100.0F, fill, secondaryPaint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate allows progress updates from threads other than the UI thread.
        postInvalidate();
    }

    public void setSecondaryProgress(int secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        postInvalidate();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        loadAttributes(attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        loadAttributes(attrs, defStyle);
    }

    private void loadAttributes(AttributeSet attrs, int defStyle){
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, defStyle, 0);
        int bgColor = a.getColor(R.styleable.CircleProgressBar_bgColor, 0xff999999);
        backgroundPaint.setColor(bgColor);
        int progressColor = a.getColor(R.styleable.CircleProgressBar_progressColor, Color.WHITE);
        progressPaint.setColor(progressColor);
        int secondaryProgressColor = a.getColor(R.styleable.CircleProgressBar_secondaryProgressColor, 0xffcccccc);
        secondaryPaint.setColor(secondaryProgressColor);
        fill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
        // In fill mode the stroke widths stay 0, onDraw's offset is 0 and drawArc is called with
        // useCenter true, giving pie wedges.
        if(!fill){
            strokeWidth = a.getDimension(R.styleable.CircleProgressBar_strokeWidth, 4);
            progressStrokeWidth = a.getDimension(R.styleable.CircleProgressBar_progressStrokeWidth, 0);
            // A progress stroke width of 0 means unset, so the arcs reuse the background width.
            if(progressStrokeWidth == 0){
                progressStrokeWidth = strokeWidth;
            }
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(progressStrokeWidth);
            secondaryPaint.setStyle(Paint.Style.STROKE);
            secondaryPaint.setStrokeWidth(progressStrokeWidth);
        }
        float blurMaskRadius = a.getDimension(R.styleable.CircleProgressBar_blurMaskRadius, 0);
        if(blurMaskRadius > 0){
            // SOLID blur keeps the shape opaque and adds a blurred halo outside it.
            backgroundPaint.setMaskFilter(new BlurMaskFilter(blurMaskRadius, BlurMaskFilter.Blur.SOLID));
            progressPaint.setMaskFilter(new BlurMaskFilter(blurMaskRadius, BlurMaskFilter.Blur.SOLID));
            secondaryPaint.setMaskFilter(new BlurMaskFilter(blurMaskRadius, BlurMaskFilter.Blur.SOLID));
        }
        // A TypedArray must be recycled once its values have been read.
        a.recycle();
    }

}
