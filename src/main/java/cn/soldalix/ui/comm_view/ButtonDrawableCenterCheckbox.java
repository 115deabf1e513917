/*
 * Draws a checkbox's button drawable itself, centred horizontally in the view and placed
 * vertically by the view's gravity, instead of at the start edge. setButtonDrawable keeps the
 * drawable and registers this view as its callback, drawableStateChanged pushes each new view
 * state into it, and onDraw positions and paints it after the normal checkbox drawing.
 * setCenterIncludePadding switches the centring between the area inside the compound paddings and
 * the full view.
 */
package cn.soldalix.ui.comm_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

public class ButtonDrawableCenterCheckbox extends CheckBox {

    private boolean centerIncludePadding = false;
    private Drawable buttonDrawable;

    public ButtonDrawableCenterCheckbox(Context context) {
        super(context);
    }

    public ButtonDrawableCenterCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonDrawableCenterCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without copying the view's state, the drawable would not switch to its checked or
        // pressed images when they change.
        if (buttonDrawable != null) {
            int[] myDrawableState = getDrawableState();
            buttonDrawable.setState(myDrawableState);
            invalidate();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        final Drawable buttonDrawable = this.buttonDrawable;
        if (buttonDrawable != null) {
            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int drawableWidth = buttonDrawable.getIntrinsicWidth();
            final int drawableHeight = buttonDrawable.getIntrinsicHeight();
            final int width = getWidth();
            int left = 0;
            int top = 0;
            // For example, with width 100, a drawable of 20 and compound paddings of 10 and 30,
            // left is 30. When padding is included, left is 40.
            if (!centerIncludePadding) {
                left = (width - drawableWidth + getCompoundPaddingLeft() - getCompoundPaddingRight()) / 2;
            }else {
                left = (width - drawableWidth) / 2;
            }

            // Only bottom and centre-vertical gravities move the drawable; top or any other value
            // leaves top at 0. For example, height 60, a drawable of 20 and a bottom compound
            // padding of 10 give top 30 under BOTTOM.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    if (!centerIncludePadding) {
                        top = getHeight() - drawableHeight - getCompoundPaddingBottom();
                    }else {
                        top = getHeight() - drawableHeight;
                    }
                    break;
                case Gravity.CENTER_VERTICAL:
                    if (!centerIncludePadding) {
                        top = (getHeight() - drawableHeight + getCompoundPaddingTop() - getCompoundPaddingBottom()) / 2;
                    }else {
                        top = (getHeight() - drawableHeight) / 2;
                    }
                    break;
            }

            buttonDrawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);
            buttonDrawable.draw(canvas);
        }
    }


    @Override
    public void setButtonDrawable(Drawable d) {
        if (d != null) {
            // Detaching the old drawable stops it from invalidating or scheduling animation on
            // this view after it has been replaced.
            if (buttonDrawable != null) {
                buttonDrawable.setCallback(null);
                unscheduleDrawable(buttonDrawable);
            }
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
            buttonDrawable = d;
            buttonDrawable.setState(null);
            // Keeps the view at least as tall as the drawable so the button image is not clipped.
            setMinHeight(buttonDrawable.getIntrinsicHeight());
        }
        refreshDrawableState();
    }

    /* 是否使用包括padding的部分绘制居中,主要用于checkbox的文字在右边,按钮在左边,
       此时是不想虽按钮居中,还包括文字也同时居中的那种效果
     */
    public void setCenterIncludePadding(boolean centerIncludePadding){
        // Takes effect on the next onDraw; nothing here invalidates the view.
        this.centerIncludePadding = centerIncludePadding;
    }


    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets state changes and animation frames from the button drawable invalidate this view,
        // since the superclass does not know about this drawable.
        return super.verifyDrawable(who) || who == buttonDrawable;
    }

}
