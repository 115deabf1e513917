/*
 * Draws one stroked circle of startRadius at the view's center and plays it as a ripple by scaling
 * the whole view up while fading it out. Each finished animation reports to
 * OnEchoesAnimationEndListener, which EchoesGroups uses to count finished ripples and restart
 * them. Sizes come from layout attributes, with defaults based on a margin dimension.
 */
package cn.soldalix.groups.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.soldalix.groups.R;

public class EchoesView extends View {

    private int centerX;
    private int centerY;
    private Paint circlePaint;
    private float startRadius;
    private float endRadius;
    private OnEchoesAnimationEndListener animationEndListener;

    public EchoesView(Context context) {
        // Passes null attrs, so both radii fall back to their defaults.
        this(context, null, 0, 0);
    }

    public EchoesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The color is fixed, and the stroke width comes from the divider dimension.
        circlePaint.setColor(Color.parseColor("#CEE4EE"));
        circlePaint.setStrokeWidth(getContext().getResources()
                .getDimensionPixelSize(R.dimen.divider_v_width));
        circlePaint.setStyle(Paint.Style.STROKE);
        int margin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EchoesView);
        // 起始半径与结束半径
        startRadius = ta.getDimension(1, margin);
        endRadius = ta.getDimension(0, 4 * margin);
        ta.recycle();
    }

    public EchoesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    public EchoesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs);
    }

    public AnimatorSet startAnimation(int duration) {
        // Scaling the view by end/start makes the drawn circle reach endRadius on screen. A start
        // of 20 px and an end of 80 px scale from 1 to 4.
        float ratio = endRadius / startRadius;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, ratio);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, ratio);
        // The view stays scaled and fully transparent after the animation ends, until the caller
        // resets it.
        ObjectAnimator animatorA = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        animatorA.setDuration(duration);
        animatorX.setDuration(duration);
        animatorY.setDuration(duration);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY, animatorA);
        set.setDuration(duration);
        set.start();
        // The listener fires once per call, when the set ends.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animationEndListener != null) {
                    animationEndListener.onEchoesAnimationEnd(EchoesView.this);
                }
            }
        });
        // Returned so the caller can cancel or observe this run.
        return set;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, startRadius, circlePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center is recomputed on each size change and used by onDraw.
        centerX = w / 2;
        centerY = h / 2;
    }

    public void setAnimationEnd(OnEchoesAnimationEndListener animationEnd) {
        this.animationEndListener = animationEnd;
    }

    public interface OnEchoesAnimationEndListener {
        void onEchoesAnimationEnd(EchoesView echoesView);
    }
}
