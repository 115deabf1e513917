/*
 * Draws a circular progress ring around a white disc that holds a value text, a unit sign and a
 * correction line below it. The constructors set defaults, read the styled attributes and then
 * build the paints, in that order because the paints use the sizes and colours just read.
 * onSizeChanged derives the ring bounds and the text baselines from the view size, and onDraw
 * paints the ring and then the content from those cached values. setValue animates progress, a
 * fraction of maxValue, from its current value and redraws on every frame.
 */
package cn.soldalix.groups.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;

public class CustomProgressView extends View {
    private Paint circlePaint;              //画笔
    private TextPaint valuePaint;              //数值文本画笔
    private TextPaint correctionPaint;      //订正文本画笔
    private TextPaint unitPaint;            //单位画笔
    private Paint dividerPaint;             //分割线

    private Point center;                   //圆心
    private float radius;                   //画圆半径
    private float displayValue;             //显示的数值
    private float valueTextSize;           //数值文本大小
    private float unitTextSize;             //单位大小
    private float correctionTextSize;      //订正文本大小
    private String valueText;
    private String correctionText;          //订正文本
    private float valueBaseline;           //数值文本基线
    private float unitBaseline;             //单位基线
    private float correctionBaseline;      //订正基线

    /**
     * The fraction value / maxValue written by the animator; setValue clamps it only from above.
     */
    private float progress;
    private Paint progressPaint;
    private Paint trackPaint;
    /**
     * The number of degrees that a full progress of 1 covers.
     */
    private float sweepAngle;
    /**
     * The canvas rotation that moves angle 0 from three o'clock to twelve o'clock, so the arcs
     * start at the top.
     */
    private float startAngle;

    private RectF arcBounds;
    private int ringWidth;
    private int ringHeight;
    private ValueAnimator animator;
    private int maxValue;
    private CharSequence unitText;
    private int progressColor;
    private int tagMargin;
    private int lineWidth;

    public CustomProgressView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgressArc(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 200 by 200 view with radius 60 and a ring size of 20, the centre is (100, 100) and
        // the bounds run from 30 to 170 on each axis, putting the arc 10 pixels outside the disc.
        int max = Math.max(ringWidth, ringHeight);
        center.x = w / 2;
        center.y = h / 2;
        arcBounds.left = center.x - radius - max / 2.0f;
        arcBounds.top = center.y - radius - max / 2.0f;
        arcBounds.right = center.x + radius + max / 2.0f;
        arcBounds.bottom = center.y + radius + max / 2.0f;
        center.x = w / 2;
        center.y = h / 2;
        // Adding textCenterOffset to the centre puts each baseline where its text is vertically
        // centred on the disc.
        valueBaseline = center.y + textCenterOffset(valuePaint);
        unitBaseline = center.y + textCenterOffset(unitPaint);
        final Paint.FontMetrics fontMetrics = valuePaint.getFontMetrics();
        final Paint.FontMetrics unitMetrics = correctionPaint.getFontMetrics();
        // The correction line sits below the value text by the value font's descent, the full
        // height of the correction font and a fixed 20 pixels.
        correctionBaseline = center.y + fontMetrics.descent + Math.abs(unitMetrics.ascent) + unitMetrics.descent + 20;
    }

    public void setCorrText(String corretText) {
        this.correctionText = corretText;
    }

    public void setValue(float value) {
        // A value above maxValue is clamped and also replaces the text, so 150 with maxValue 100
        // shows "100.0"; other values leave valueText unchanged.
        if (value > maxValue) {
            value = maxValue;
            valueText = String.valueOf(value);
        }
        // Animates over 500 ms from the current progress, so a new call continues from where the
        // ring is now; a value of 40 gives a target of 0.4.
        animateProgress(progress, value / ((float) this.maxValue), 500);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Rect bounds = new Rect();
        unitText = "%";
        sweepAngle = 360f;
        startAngle = 270;
        ringWidth = 20;
        ringHeight = 20;
        maxValue = 100;
        // Attributes must be read before initPaints, which uses the text sizes, progressColor and
        // lineWidth set here.
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomProgressView);
        a.getDimension(4, 20);
        radius = a.getDimension(3, 10);
        valueText = a.getString(6);
        correctionText = a.getString(1);
        valueTextSize = a.getDimension(7, 20);
        correctionTextSize = a.getDimension(2, 20);
        unitTextSize = a.getDimension(5, 10);
        progressColor = a.getColor(0, 0);
        // The tag margin and the line width come from fixed dimension resources, not from
        // attributes.
        tagMargin = context.getResources().getDimensionPixelOffset(R.dimen.model_essay_tag_margin);
        lineWidth = context.getResources().getDimensionPixelOffset(R.dimen.begin_line_width);

        a.recycle();
    }

    private void drawContent(Canvas canvas) {
        int height = getHeight() / 2;
        int width = getWidth() / 2;
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);
        canvas.drawCircle((float) width, (float) height, radius, circlePaint);
        // valueText comes from attribute 6 or from a clamped setValue; until then it is drawn
        // as empty.
        final String valueStr = valueText == null ? "" : valueText;
        float valueWidth = valuePaint.measureText(valueStr);
        canvas.drawText(valueStr, center.x, valueBaseline, valuePaint);
        final Paint.FontMetrics valueMetrics = valuePaint.getFontMetrics();
        if (unitText != null) {
            final String unitStr = unitText.toString();
            // The unit paint is centre-aligned, so the unit is centred tagMargin plus 5 pixels
            // right of the value text's right edge. Its baseline is the unit baseline moved down
            // by the value font's descent and up by tagMargin.
            canvas.drawText(unitStr, center.x + valueWidth / 2 + tagMargin+5,
                    unitBaseline + valueMetrics.descent - tagMargin, unitPaint);
        }
        // A null correction text is replaced once it is drawn, so later reads see an empty string.
        if (correctionText == null) {
            correctionText = "";
        }
        canvas.drawText(correctionText, center.x, correctionBaseline, correctionPaint);
    }

    public CustomProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Uses the same defaults and the same order of steps as the three-argument constructor,
        // and the two must be kept in step.
        final Rect bounds = new Rect();
        unitText = "%";
        sweepAngle = 360f;
        startAngle = 270;
        ringWidth = 20;
        ringHeight = 20;
        maxValue = 100;
        readAttributes(context, attrs);
        initPaints();
    }

    private void initPaints() {
        int mainColor = Color.parseColor("#FF0069FF");

        int secondColor = getResources().getColor(R.color.second_text_color);
        int firstColor = getResources().getColor(R.color.first_text_color);

        center = new Point();
        arcBounds = new RectF();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        // This colour is overwritten with white on every draw in drawContent.
        circlePaint.setColor(firstColor);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(2);
        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(firstColor);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        unitPaint = new TextPaint();
        unitPaint.setAntiAlias(true);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(firstColor);
        unitPaint.setTextAlign(Paint.Align.CENTER);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        dividerPaint = new Paint(1);
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(Color.GRAY);
        correctionPaint = new TextPaint(1);
        correctionPaint.setAntiAlias(true);
        correctionPaint.setTextSize(correctionTextSize);
        correctionPaint.setColor(secondColor);
        correctionPaint.setTextAlign(Paint.Align.CENTER);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        // The progress and track paints share one stroke width, so the filled arc covers the track
        // exactly.
        progressPaint.setStrokeWidth(lineWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(Color.parseColor("#f2f4f9"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(lineWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private float textCenterOffset(Paint paint) {
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // With an ascent of -30 and a descent of 8 this gives (30 - 8) / 2 = 11, and a baseline 11
        // pixels below the centre centres the text on it.
        return (Math.abs(fontMetrics.ascent) - fontMetrics.descent) / 2.0f;
    }

    private void drawProgressArc(Canvas canvas) {
        canvas.save();
        // With progress 0.25 the sweep is 90 degrees: the track runs from 90 for 272 degrees and
        // the progress arc from 2 for 90, both measured from the top after the rotation.
        float sweep = sweepAngle * progress;
        canvas.rotate(startAngle, center.x, center.y);
        canvas.drawArc(arcBounds, sweep, sweepAngle - sweep + 2, false, trackPaint);
        canvas.drawArc(arcBounds, 2, sweep, false, progressPaint);
        // Restoring undoes the rotation, so drawContent draws unrotated.
        canvas.restore();
    }

    private void animateProgress(float from, float to, long duration) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                displayValue = progress * CustomProgressView.this.maxValue;
                invalidate();
            }
        });
        animator.start();
    }
}
