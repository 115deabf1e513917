/*
 * A doodle surface that draws strokes both from local touches and from remote point lists onto a
 * shared offscreen bitmap, scaling remote points from the sender's size to this view's size.
 * Remote strokes and received images are drawn on a dedicated HandlerThread, while touch handling
 * stays on the UI thread. Bitmap, canvas and path drawing is guarded by a lock on
 * VcDoodleView.class, which clear2 also takes. Touch input is recorded as a point list and given
 * to a DrawListener when the stroke ends, and touches are refused when the view is read-only.
 * Screen width and height may be set explicitly or come from onSizeChanged, and nothing is drawn
 * while either is zero or less.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ClassroomMessage;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.DoodleView;

import java.util.ArrayList;
import java.util.List;

public class VcDoodleView extends DoodleView {

    private float density;

    private Paint cursorPaint;

    /**
     * Brush diameter in pixels, used only to size the eraser cursor ring.
     */
    private int brushSize;

    private boolean optionPermission;

    /**
     * -1 means no sender density is known; updateStrokeWidth then falls back to scaling by
     * screenCount.
     */
    private float paintDensity = -1;
    /**
     * Points of the stroke currently being touched; a new list is made on each ACTION_DOWN.
     */
    private List<ClassroomMessage.PointInfo> strokePoints;

    private VcDoodleView.DrawListener drawListener;

    /**
     * True while a finger moves and false after up or cancel; onDraw shows the eraser cursor only
     * while this is true.
     */
    private boolean drawing;

    private int screenWidth;

    private int screenHeight;

    /**
     * Background thread for remote drawing; it is quit on detach and recreated on the next attach.
     */
    private HandlerThread drawThread;

    private Handler readerHandler;

    public VcDoodleView(Context context) {
        super(context);
    }

    @Override
    protected void initPaint(Context context) {
        super.initPaint(context);

        // A hardware layer is used, which is what lets the CLEAR xfermode used for erasing take
        // effect.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        density = context.getResources().getDisplayMetrics().density;

        brushSize = UiUtils.dp2px(context, 30.0F);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        // The style is set to FILL and then to STROKE, and the later call wins, so the cursor is
        // drawn as a ring; with a brushSize of 60 the ring is 3 px wide, because of integer
        // division.
        cursorPaint.setStrokeWidth(brushSize / 16);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(0xAAFFFFFF);

        // The reader thread starts here, so readerHandler is usable as soon as paint setup has
        // run.
        drawThread = new HandlerThread("VcDoodleViewThread");
        drawThread.start();
        readerHandler = new Handler(drawThread.getLooper());
    }

    public Handler getReaderHandler() {
        return readerHandler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach has quit the thread, reattaching starts a new thread and replaces
        // readerHandler.
        if (drawThread == null) {
            drawThread = new HandlerThread("VcDoodleViewThread");
            drawThread.start();
            readerHandler = new Handler(drawThread.getLooper());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Quitting the thread ends its looper; runnables that are still queued are not run.
        if (drawThread != null) {
            drawThread.quit();
            drawThread = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Configures the shared paint for a received brush: type "0" erases pixels through the CLEAR
     * mode, type "1" draws normally with a round cap, and any other type keeps the previous cap.
     */
    public void applyBrush(ClassroomMessage.PaintInfo paintInfo) {
        if (paintInfo instanceof VideoMeetingInfo.BrushInfo) {
            // The xfermode is reset first so that an earlier eraser stroke does not carry over to
            // a drawing stroke.
            paint.setXfermode(null);
            VideoMeetingInfo.BrushInfo brushInfo = (VideoMeetingInfo.BrushInfo) paintInfo;

            if ("0".equals(brushInfo.type)) {
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else if ("1".equals(brushInfo.type)) {
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public VcDoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VcDoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VcDoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            if (bitmapPaint == null) {
                bitmapPaint = new Paint(Paint.DITHER_FLAG);
            }
            // Centers the bitmap when it is smaller than the view, for example (1080-1000)/2 = 40
            // px; negative offsets for a larger bitmap are clamped to 0, so it is pinned to the
            // top-left corner.
            int offsetX = (screenWidth - bitmap.getWidth()) / 2;
            int offsetY = (screenHeight - bitmap.getHeight()) / 2;
            canvas.drawBitmap(bitmap, Math.max(offsetX, 0), Math.max(offsetY, 0), bitmapPaint);
        }
        if (path != null) {
            canvas.drawPath(path, paint);
        }
        // The cursor is drawn only while a finger is moving and the paint has a xfermode set, such
        // as the CLEAR mode applyBrush uses for erasing.
        if (paint.getXfermode() != null && drawing && cursorPaint != null) {
            drawCursor(canvas);
        }
    }

    private void drawCursor(Canvas canvas) {
        // With a brushSize of 60 the radius is 30 + 1 = 31, because of integer division, which
        // places the ring just outside the erased area.
        canvas.drawCircle(lastX, lastY, brushSize / 2 + brushSize / 32, cursorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the laid-out size; setScreenWidth and setScreenHeight may override it later.
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here, including on ACTION_DOWN, means the rest of that gesture is not
        // delivered to this view.
        if (!isDoodleEnabled()) {
            return false;
        }

        if (!optionPermission) {    // 只读模式下不能操作画笔
            if (drawListener != null) {
                drawListener.onNoPermissionTouch();
            }
            return false;
        }

        if (drawListener != null) {
            drawListener.onTouchStart();
        }

        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Starts a fresh point list, and creates the bitmap at the current screen size
                // when none exists yet.
                strokePoints = new ArrayList<>();
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                drawing = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawListener != null) {
                    // The listener receives the list before this event's own point is appended
                    // below, so the up point is added to that same list after the callback
                    // returns.
                    drawListener.onStrokeFinished(screenWidth, screenHeight, strokePoints);
                }
                drawing = false;
                break;
            default:
        }
        // Every event, down, move and up, adds its coordinates in view pixels, before any scaling.
        ClassroomMessage.PointInfo pointInfo = new ClassroomMessage.PointInfo();
        pointInfo.setX(x);
        pointInfo.setY(y);
        if (strokePoints != null) {
            strokePoints.add(pointInfo);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        AppResources.toArgbHex(color);
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setOptionPerssion(boolean optionPermission) {
        this.optionPermission = optionPermission;
    }

    public void setPaintColor(String color) {
        if (StringUtils.isEmpty(color)) {
            // An empty color, or one that Color.parseColor rejects, falls back to
            // vc_paint_read_color.
            this.setColor(AppResources.getColor3(R.color.vc_paint_read_color));
        } else {
            try {
                this.setColor(Color.parseColor(color));
            } catch (Exception e) {
                this.setColor(AppResources.getColor3(R.color.vc_paint_read_color));
            }
        }

    }

    /**
     * Pass -1 to go back to screenCount-based scaling in updateStrokeWidth.
     */
    public void setPaintDensity(float paintDensity) {
        this.paintDensity = paintDensity;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    @Override
    protected void initBitmap(int w, int h, int oldw, int oldh) {
    }

    /**
     * Draws a received board image, sent at the sender's size, over the whole view, on the
     * reader thread like the strokes so the two keep their order.
     */
    public void drawBitmap(final Bitmap image, final int sourceWidth, final int sourceHeight) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (VcDoodleView.class) {
                    // Received images are dropped until the view has a positive size.
                    if (screenWidth <= 0 || screenHeight <= 0 || image == null) {
                        return;
                    }
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(bitmap);
                    }
                    // The image is stretched to fill the whole view, whatever its own size.
                    canvas.drawBitmap(image, null, new android.graphics.Rect(0, 0, screenWidth, screenHeight), null);
                }
                postInvalidate();
            }
        };
        // Runs the work at once when already on the reader thread, so nested calls neither wait
        // behind themselves nor change their order.
        if (Looper.myLooper() == readerHandler.getLooper()) {
            r.run();
        } else {
            readerHandler.post(r);
        }
    }

    public void drawPaths(List<ClassroomMessage.PointInfo> points, ClassroomMessage.PaintInfo paintInfo,
                          int sourceWidth, int sourceHeight) {
        drawStrokesDefault(points, paintInfo, sourceWidth, sourceHeight);
    }

    /**
     * Exact match only: for example, a 1080x1920 sender on a 1080x1920 view gives true, and points
     * are then used as they are.
     */
    private boolean isSameSize(float x, float y) {
        if (x == screenWidth && y == screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * Picks the stroke width: a null size uses vc_paint_small_size, halved when there is more than
     * one screen; otherwise size times density, divided by paintDensity when it is set, or else by
     * 2 when screenCount is over 1. For example, size 4 at density 2 gives 8, gives 4 with
     * screenCount 2, and gives about 5.33 with paintDensity 1.5.
     */
    public void updateStrokeWidth(Integer size, int screenCount) {
        if (size == null) {
            if (screenCount > 1) {
                setStrokeWidth(AppResources.getDimensionPixelOffset(R.dimen.vc_paint_small_size) / 2f);
            } else {
                setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.vc_paint_small_size));
            }
        } else {
            if (this.paintDensity != -1) {
                setStrokeWidth(size.intValue() * density / this.paintDensity);
            } else if (screenCount > 1) {
                setStrokeWidth(size.intValue() * density / 2);
            } else {
                setStrokeWidth(size.intValue() * density);
            }
        }
    }

    public void drawStrokesDefault(List<ClassroomMessage.PointInfo> points,
                                   final ClassroomMessage.PaintInfo paintInfo,
                                   final int sourceWidth, final int sourceHeight) {
        // A screenCount of 1 means the remote width is not halved.
        drawStrokes(points, paintInfo, sourceWidth, sourceHeight, 1);
    }

    public void drawStrokes(final List<ClassroomMessage.PointInfo> points,
                            final ClassroomMessage.PaintInfo paintInfo,
                            final int sourceWidth,
                            final int sourceHeight,
                            final int screenCount) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (VcDoodleView.class) {
                    // Logs the case and skips the stroke while the size is unknown, because
                    // scaling and bitmap creation need positive dimensions.
                    if (screenWidth <= 0 || screenHeight <= 0) {
                        FileLogger.error("VcDoodleView", "the width or height are <= 0");
                        return;
                    }

                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(bitmap);
                    }

                    // Brush, color and width are set in this order on the shared paint, and all
                    // inside the lock, so a concurrent clear2 cannot run between setup and
                    // drawing.
                    String color = paintInfo.getColor();
                    applyBrush(paintInfo);
                    setPaintColor(color);
                    Integer size = paintInfo.getSize();
                    updateStrokeWidth(size, screenCount);

                    // The single path object is reused, and rewind empties it before each remote
                    // stroke.
                    if (path == null) {
                        path = new Path();
                    } else {
                        path.rewind();
                    }
                    int index = 0;
                    float preX = 0, preY = 0;
                    // Points are scaled from the sender's size unless it matches this view's size
                    for (ClassroomMessage.PointInfo point : points) {
                        if (index == 0) {
                            if (isSameSize(sourceWidth, sourceHeight)) {
                                preX = point.getX();
                                preY = point.getY();
                            } else {
                                // Proportional scaling: a sender of 1000x500 drawing on a
                                // 2000x1000 view turns (100,50) into (200,100).
                                preX = point.getX() * screenWidth / sourceWidth;
                                preY = point.getY() * screenHeight / sourceHeight;
                            }
                            path.moveTo(preX, preY);
                            index++;
                            continue;
                        }

                        float currentX, currentY;
                        if (isSameSize(sourceWidth, sourceHeight)) {
                            currentX = point.getX();
                            currentY = point.getY();
                        } else {
                            currentX = point.getX() * screenWidth / sourceWidth;
                            currentY = point.getY() * screenHeight / sourceHeight;
                        }

                        // Each segment curves toward the midpoint, using the previous point as the
                        // control point. For the points (0,0), (10,0), (20,10) this gives
                        // moveTo(0,0), then quadTo(0,0,5,0), then quadTo(10,0,15,5), so the curve
                        // ends at the last midpoint and not at the last point.
                        path.quadTo(preX, preY, (currentX + preX) / 2, (currentY + preY) / 2);
                        preX = currentX;
                        preY = currentY;
                        index++;
                    }
                    if (canvas != null) {
                        canvas.drawPath(path, paint);
                    }

                }
                Handler uiHandler = getHandler();
                // Removes any pending message with what 1 from the UI handler, then schedules a
                // single redraw 30 ms later.
                if (uiHandler != null && uiHandler.hasMessages(1)) {
                    uiHandler.removeMessages(1);
                }
                postInvalidateDelayed(30);
            }
        };

        if(Looper.myLooper() == readerHandler.getLooper()){
            r.run();
        }else {
            readerHandler.post(r);
        }
    }

    public void clear2() {
        // Takes the same class lock as remote drawing, so a clear cannot fall in the middle of a
        // stroke being drawn on the reader thread.
        synchronized (VcDoodleView.class) {
            if (path != null) {
                path.rewind();
            }
            if (canvas != null) {
                // Dropping the canvas and bitmap makes the next touch or remote draw create a new
                // blank bitmap at the current size.
                canvas = null;
            }
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
        }
        postInvalidate();
    }

    public static interface DrawListener {

        void onStrokeFinished(int screenWidth, int screenHeight, List<ClassroomMessage.PointInfo> strokePoints);

        void onTouchStart();

        void onNoPermissionTouch();
    }
}
