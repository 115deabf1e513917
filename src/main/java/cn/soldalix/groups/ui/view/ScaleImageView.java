/*
 * Image view that pans, pinch-zooms and rotates its drawable with a matrix, and also acts as a
 * draggable, swappable tile. One touch listener drives a state machine. DOWN snapshots the matrix
 * and arms a delayed long-press message on a Handler. Moves transform the image or, after a long
 * press, forward drag positions. UP either reports a quick tap through SwapListener or ends a drag
 * through DragListener. handleMessage runs the delayed messages on the same Handler and shares the
 * longPressed flag with the touch code. A dashed border can be drawn to mark the view as selected.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 可缩放的imageView ，支持拖拽
 */

@SuppressLint("ClickableViewAccessibility")
public class ScaleImageView extends ImageView implements Handler.Callback {

	/**
	 * matrix is the live image matrix, and savedMatrix is its snapshot at gesture start. Each move
	 * rebuilds tempMatrix from the snapshot, so per-event deltas do not pile up.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix tempMatrix = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
    /**
     * RECHECK_TIME is the delay in milliseconds before the long-press check is sent again after
     * movement or zoom.
     */
    private static final int MSG_CHECK_TOUCH_DURATION = 1;
    private static final int MSG_CHECK_END = 2;
    private static final int RECHECK_TIME = 2500;
    /**
     * Compared against uptimeMillis, which is wall time: a press shorter than the platform's
     * long-press timeout is a tap.
     */
    private static final int TOUCH_TO_SWAP_DURATION = ViewConfiguration.getLongPressTimeout();
    /**
     * Measured in raw screen pixels from the down point on either axis.
     */
    private static final int TOUCH_TO_SWAP_DISTANCE = 20;

	private int touchMode = NONE; // 拖动,旋转,缩放

	private float oldRotation = 0; // 刚触摸时的角度,旋转中间值

	private PointF startPoint = new PointF(); // 刚开始触摸时出事点;
	private PointF midPoint = new PointF(); // 缩放时,中间点

	/**
	 * Finger distance when the second finger went down, used as the baseline for the zoom ratio.
	 */
	private float oldSpacing = 1f; // 缩放时,距离中间值

	private boolean drawSelected = false;

	/**
	 * Copy of the view's drawing taken on every DOWN and handed to onlongpress.
	 */
	private Bitmap cachedBitmap;
    private Handler handler = new Handler(this);
    /**
     * Set when the long-press message fires. While it is set, moves go to ondrag instead of moving
     * the image.
     */
    private boolean longPressed;
    private Vibrator vibrator;
    private DragListener listener;
    private int position;
    private int downRawX;
    private int downRawY;
    private int rawX;
    private int rawY;
    private SwapListener swapListener;

	public ScaleImageView(Context context) {
		super(context);
        init();
	}


	/**
	 * Call order: onlongpress once when the press is held, ondrag on each later move, then
	 * dragprepare followed by ondrop on release. locate is called before every draw.
	 */
	public interface DragListener {
		void onlongpress(Bitmap bmp, int rawX, int rawY);

		void ondrag(int rawX, int rawY);

		void ondrop(int rawX, int rawY);

		void dragprepare();

		void locate(int pos, int[] loc, int w, int h);
	}

	public interface SwapListener {
	    void swap(int pos);
    }

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

    /**
     * 计算旋转角度
     */
    public float calculateRotation(MotionEvent event) {
        // Example: pointer 0 at (20,20) and pointer 1 at (10,10) give dx = dy = 10 and 45 degrees.
        // The result lies between -180 and 180, and the event must have two pointers.
        double deltaX = (event.getX(0) - event.getX(1));

        double deltaY = (event.getY(0) - event.getY(1));

		double radians = Math.atan2(deltaY, deltaX);

        return (float) Math.toDegrees(radians);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Without a DragListener the long press does nothing and longPressed stays false.
        // Otherwise the device vibrates for 50 ms and the snapshot is reported with the original
        // down coordinates. false is returned in every case.
        switch (msg.what) {
            case MSG_CHECK_TOUCH_DURATION:// 长按
                if (listener == null) {
                    return false;
                }
                longPressed = true;
                vibrator.vibrate(50L);
                listener.onlongpress(cachedBitmap, downRawX, downRawY);
                break;
            case MSG_CHECK_END:
                // The flag is always cleared, but the pending check is cancelled only when a
                // listener is set.
                longPressed = false;
                if (listener == null) {
                    return false;
                }
                handler.removeMessages(MSG_CHECK_TOUCH_DURATION);
                break;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Paint is made on every draw. The selected border is a dashed 10 px stroke in
        // link_text or the user's resolved color, and the unselected color 0 is fully transparent.
        final Paint paint = new Paint();
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        PathEffect pathEffect = new DashPathEffect(new float[] { 5, 4 }, 0);
        paint.setPathEffect(pathEffect);
        if (drawSelected) {
            int selectedColor = getContext().getResources().getColor(R.color.link_text);
            UserInfo ui = UserInfo.getInstance();
            if (ui != null && !StringUtils.isEmpty(ui.getColor2())) {
                selectedColor = ui.resolveColor(getContext());
            }
            paint.setColor(selectedColor);
        } else {
            paint.setColor(0);
        }
        // The rectangle is shifted by the left and top padding, and with zero padding it traces
        // the view's bounds.
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() + getPaddingLeft(), getHeight()
                + getPaddingTop());
        canvas.drawRect(rect, paint);
    }

    public void setSwapListener(SwapListener swapListener) {
        this.swapListener = swapListener;
    }

    public void setdrawSelected(boolean draw) {
        drawSelected = draw;
        invalidate();
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void setListener(final int position, DragListener listener) {
        // The pre-draw callback reports the window location and measured size, with the position
        // captured in this call. It reads the listener field each time, so clearing the field
        // later stops the reports.
        this.listener = listener;
        this.position = position;
        if (this.listener != null) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int[] loc = new int[2];
                    getLocationInWindow(loc);
                    if (ScaleImageView.this.listener != null) {
                        ScaleImageView.this.listener.locate(position, loc, getMeasuredWidth(), getMeasuredHeight());
                    }
                    return true;
                }
            });
        }
    }

    public void init() {
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // MATRIX scale type is what makes setImageMatrix take effect. The touch listener returns
        // true for every event, so the view's own onTouchEvent handling does not run.
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        setBackgroundResource(R.drawable.white);
        setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:// 单点触摸
                        savedMatrix.set(matrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = DRAG;

                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();

                        setDrawingCacheEnabled(true);
                        // createBitmap copies the cache so the bitmap outlives
                        // destroyDrawingCache. The long-press check is armed for 1500 ms after the
                        // down.
                        cachedBitmap = Bitmap.createBitmap(getDrawingCache());
                        destroyDrawingCache();
                        handler.sendEmptyMessageDelayed(MSG_CHECK_TOUCH_DURATION, 1500L);
                        lastDownTime = SystemClock.uptimeMillis();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:// 多点触摸
                        // The baseline is always updated, but ZOOM starts only when the fingers
                        // are more than 10 px apart. Otherwise DRAG continues from the first
                        // finger's start point.
                        oldSpacing = spacing(event);
                        if (spacing(event) > 10f) {
                            savedMatrix.set(matrix);
                            oldRotation = calculateRotation(event);
                            // 中间值
                            midPoint(midPoint, event);
                            touchMode = ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        long currentTime = SystemClock.uptimeMillis();
                        // 按下时间很短算点击
                        if ((currentTime - lastDownTime) < TOUCH_TO_SWAP_DURATION) {
                            if (swapListener != null) {
                                swapListener.swap(position);
                            }
                            handler.removeMessages(MSG_CHECK_TOUCH_DURATION);
                        } else {
                            if (longPressed) {
                                if (listener != null) {
                                    listener.dragprepare();
                                    int x = (int) event.getRawX();
                                    int y = (int) event.getRawY();
                                    listener.ondrop(x, y);
                                }
                                // The end message is handled later on the Handler, while the flag
                                // is also cleared at once just below.
                                handler.sendEmptyMessage(MSG_CHECK_END);
                            }
                            handler.removeMessages(MSG_CHECK_TOUCH_DURATION);
                            longPressed = false;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        handler.removeMessages(MSG_CHECK_TOUCH_DURATION);
                        longPressed = false;
                        touchMode = NONE;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:// 一个手指弹起，重新设置下按下点
                        savedMatrix.set(matrix);
                        // NONE makes moves of the remaining finger do nothing until the next DOWN.
                        // The snapshot keeps the zoomed matrix as the new base.
                        touchMode = NONE;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        rawX = (int) event.getRawX();
                        rawY = (int) event.getRawY();
                        // 长按后交给监听器拖拽
                        if (longPressed && listener != null) {
                            listener.ondrag(rawX, rawY);
                        } else if (touchMode == DRAG) {// 单点触控拖拽
                            tempMatrix.set(savedMatrix);
                            // The offset of the finger from its start point is applied to the
                            // snapshot taken at DOWN.
                            tempMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            // Each move more than 20 px from the down point restarts the
                            // long-press check at 2500 ms, so a long press fires only once the
                            // finger has rested that long.
                            if (Math.abs(downRawX - rawX) > TOUCH_TO_SWAP_DISTANCE
                                    || Math.abs(downRawY - rawY) > TOUCH_TO_SWAP_DISTANCE) {
                                handler.removeMessages(MSG_CHECK_TOUCH_DURATION);
                                handler.sendEmptyMessageDelayed(MSG_CHECK_TOUCH_DURATION, RECHECK_TIME);
                            }
                            matrix.set(tempMatrix);
                            invalidate();
                        } else if (touchMode == ZOOM) {
                            float newSpacing = spacing(event);
                            if (newSpacing > 10f) {
                                tempMatrix.set(savedMatrix);
                                // Example: fingers moving from 100 px to 150 px apart give scale
                                // 1.5. Scale and rotation both pivot on the midpoint fixed when
                                // the second finger went down.
                                float scale = newSpacing / oldSpacing;
                                float rotation = calculateRotation(event) - oldRotation;
                                tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                tempMatrix.postRotate(rotation, midPoint.x, midPoint.y);
                                matrix.set(tempMatrix);
                                invalidate();
                            }
                            // Zoom moves always push the long-press check back by 2500 ms.
                            handler.removeMessages(MSG_CHECK_TOUCH_DURATION);
                            handler.sendEmptyMessageDelayed(MSG_CHECK_TOUCH_DURATION, RECHECK_TIME);
                        }
                }
                // The matrix is applied after every event, including those that did not change it.
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /**
     * Stores uptime from the last down, for the tap check on up.
     */
    private long lastDownTime = 0;

    /**
     * The average of pointers 0 and 1 is written into the given point, which avoids allocating
     * during the gesture.
     */
    private void midPoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }
}
