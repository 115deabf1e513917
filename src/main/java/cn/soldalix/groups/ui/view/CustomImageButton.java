/*
 * Image button that paints its own filled circle behind a bitmap and switches the circle between a
 * normal and a pressed colour as the user touches it. Colours and the bitmap resource are read
 * from styled attributes in the constructor. onFinishInflate fills in resource defaults for any
 * that are zero, builds the paint, decodes the bitmap and installs the touch listener. The bitmap
 * is recycled on detach and decoded again on attach, and onDraw skips it while it is recycled.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.groups.R;

public class CustomImageButton extends AppCompatImageButton {
    private Paint paint;
    private int normalColor;
    private int pressedColor;
    private Bitmap bitmap;
    private int bitmapResId;
    private boolean pressed = false;
    public CustomImageButton(Context context) {
        this(context, null);
        // Building the view in code does not trigger onFinishInflate, so it is called here to run
        // the same setup as an inflated view.
        onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a recycled bitmap is reloaded, using the default drawable when no resource id was
        // given; on the first attach the bitmap from onFinishInflate is still live.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId == 0 ? R.drawable.ic_publish_new_normal : bitmapResId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is decoded in onFinishInflate, recycled here and decoded again in
        // onAttachedToWindow when the view is reattached.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height and half the width; the circle uses half the width as its radius, so it
        // fills a square view.
        int mHeight = getHeight() >> 1;
        int mWidth = getWidth() >> 1;
        if (pressed) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(normalColor);
        }
        canvas.drawCircle(mWidth, mHeight, mWidth, paint);
        canvas.save();

        if (bitmap != null && !bitmap.isRecycled()) {
            // Subtracts half the bitmap's width and height so that the bitmap is centred on the
            // point (mHeight, mHeight), which is the view centre in a square view.
            canvas.drawBitmap(bitmap, mHeight - (bitmap.getWidth() >> 1), mHeight - (bitmap.getHeight() >> 1), paint);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Zero means the attribute was absent, because getColor defaults to 0, so an explicitly
        // given fully transparent colour is also replaced.
        if (pressedColor == 0) {
            pressedColor = getResources().getColor(R.color.bg_new_pressed);
        }
        if (normalColor == 0) {
            normalColor = getResources().getColor(R.color.bg_new_normal);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        if (bitmapResId == 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_publish_new_normal);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
        }
        // Returning false leaves normal click and pressed handling to the button. Only DOWN, UP and
        // CANCEL change the circle color.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        invalidate();
                        pressed = true;
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pressed = false;
                        invalidate();
                        break;
                }
                return false;
            }
        });
    }

    public CustomImageButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Indices 0, 1 and 2 are the normal colour, the pressed colour and the bitmap resource;
        // their defaults of 0 are resolved in onFinishInflate.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton);
        normalColor = a.getColor(0, 0);
        pressedColor = a.getColor(1, 0);
        bitmapResId = a.getResourceId(2, 0);
        a.recycle();
    }
}
