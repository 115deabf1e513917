package cn.soldalix.ui.comm_view.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.ui.comm_view.doodle.core.ColorItem;
import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;
import cn.soldalix.ui.comm_view.doodle.core.DoodleExtras;
import cn.soldalix.ui.comm_view.doodle.core.DoodleItem;
import cn.soldalix.ui.comm_view.doodle.core.DoodleStyle;
import cn.soldalix.ui.comm_view.doodle.core.PenItem;
import cn.soldalix.ui.comm_view.doodle.core.ShapeItem;

/**
 * A board: shows a picture fitted to the view, turned by the board rotation and zoomed by the
 * user, with the items drawn on it. Items live in picture pixels, so a save draws them onto a copy
 * of the picture at its own size. Touches go to the touch detector set with
 * setDefaultTouchDetector.
 */
public class DoodleView extends View implements DoodleCore {

    private final Bitmap bitmap;
    private final boolean isPixel;
    private final DoodleListener listener;
    private final DoodleExtras extras;
    /**
     * Kept in drawing order, so the last item is on top: findStyleAt searches from the end and
     * undo removes the last one.
     */
    private final ArrayList<DoodleItem> items = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Maps picture pixels to view pixels; inverse maps view pixels back, and updateMatrix always
     * rebuilds the two together.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private DoodleTouchDetector touchDetector;
    private DoodlePath currentPath;
    private ColorItem color = new DoodleColor(0xFFFF0000);
    private PenItem pen = DoodlePen.BRUSH;
    private ShapeItem shape = DoodleShape.HAND_WRITE;
    /**
     * Negative means no size set yet; it resolves to 6 units, on first layout or in getSize.
     */
    private float size = -1;
    private int rotation;
    private float fitScale = 1;
    /**
     * The user's zoom over the fit, kept between minScale and maxScale by zoomBy; transX and
     * transY shift the picture's centre from the view's centre, in view pixels.
     */
    private float userScale = 1;
    private float transX;
    private float transY;
    private float minScale = 0.25f;
    private float maxScale = 5f;
    private float zoomerScale;
    private boolean drawableOutside = true;
    private boolean editMode;
    /**
     * Set once, on the first non-empty size; touches are not handed to the detector before that.
     */
    private boolean ready;
    private boolean busy;

    public DoodleView(Context context, Bitmap bitmap, boolean isPixel, DoodleListener listener, DoodleExtras extras) {
        super(context);
        this.bitmap = bitmap;
        this.isPixel = isPixel;
        this.listener = listener;
        // A null set becomes the defaults, so isZoomEnabled never needs a null check.
        this.extras = extras == null ? new DoodleExtras() : extras;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setDefaultTouchDetector(DoodleTouchDetector detector) {
        touchDetector = detector;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * In edit mode the selected text or stamp shows its frame; leaving it drops the selection.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            clearSelection();
        }
        invalidate();
    }

    public boolean isZoomEnabled() {
        return extras.zoomEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
        // Only the first non-empty size does this; later size changes only refit the matrix.
        if (!ready && w > 0 && h > 0) {
            ready = true;
            if (size < 0) {
                // updateMatrix has just set fitScale, which the unit size needs: with isPixel, a
                // 2000-pixel-wide picture fitted into a 1000-pixel view gives fitScale 0.5, a unit
                // of 2 and a default size of 12 picture pixels.
                size = 6 * getUnitSize();
            }
            if (listener != null) {
                listener.onReady(this);
            }
        }
    }

    /**
     * Fits the (turned) picture into the view, centred, then applies the user's zoom and pan.
     */
    private void updateMatrix() {
        matrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            inverse.reset();
            return;
        }
        // At 90 or 270 degrees the picture's sides swap on screen, so width and height are swapped
        // for the fit; -90 counts as turned too.
        boolean turned = rotation % 180 != 0;
        float bw = turned ? bitmap.getHeight() : bitmap.getWidth();
        float bh = turned ? bitmap.getWidth() : bitmap.getHeight();
        // The smaller ratio makes the whole picture fit: 4000x3000 in a 1080x1920 view gives
        // min(0.27, 0.64) = 0.27.
        fitScale = Math.min(getWidth() / bw, getHeight() / bh);
        // Putting the picture's centre at the origin first makes the rotation and scale turn about
        // that centre; the last step moves it to the view's centre plus the pan.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(fitScale * userScale, fitScale * userScale);
        matrix.postTranslate(getWidth() / 2f + transX, getHeight() / 2f + transY);
        matrix.invert(inverse);
    }

    /**
     * A coordinate of the view in picture pixels. On a turned board a picture coordinate depends
     * on both view coordinates, so the other one is taken at the view's centre.
     */
    public float toDoodleX(float x) {
        return toDoodle(x, getHeight() / 2f)[0];
    }

    public float toDoodleY(float y) {
        return toDoodle(getWidth() / 2f, y)[1];
    }

    /**
     * Returns a new array holding the picture x and y.
     */
    float[] toDoodle(float x, float y) {
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    /**
     * A length of the view in picture pixels.
     */
    float toDoodleLength(float length) {
        // Rotation keeps lengths, so only the scale matters: fitScale 0.5 with userScale 4 turns
        // 20 view pixels into 10 picture pixels.
        return length / (fitScale * userScale);
    }

    boolean isInside(float doodleX, float doodleY) {
        // The edges count as inside.
        return bitmap != null && doodleX >= 0 && doodleY >= 0 && doodleX <= bitmap.getWidth() && doodleY <= bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // After this, the picture and every item draw in picture pixels.
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // The clip comes after the picture, so it limits only the items and the stroke in
        // progress.
        if (!drawableOutside) {
            canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        for (DoodleItem item : items) {
            item.draw(canvas);
        }
        if (currentPath != null) {
            currentPath.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout, or with no detector, touches get the plain View handling.
        if (touchDetector != null && ready) {
            return touchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    // ---- strokes, driven by the touch handler ----

    void startPath(float doodleX, float doodleY) {
        // The stroke takes a copy of the current colour with the current size and shape at its
        // start.
        currentPath = new DoodlePath(this, shape, color.copy(), size, doodleX, doodleY);
        invalidate();
    }

    void extendPath(float doodleX, float doodleY) {
        if (currentPath != null) {
            currentPath.lineTo(doodleX, doodleY);
            invalidate();
        }
    }

    void endPath() {
        if (currentPath != null) {
            // A stroke becomes an item only here; cancelPath and clear drop it without adding it.
            items.add(currentPath);
            currentPath = null;
            invalidate();
        }
    }

    void cancelPath() {
        currentPath = null;
        invalidate();
    }

    /**
     * The topmost text or stamp at the picture point, or null.
     */
    DoodleStyle findStyleAt(float doodleX, float doodleY) {
        // Searching from the end makes the topmost item win where items overlap.
        for (int i = items.size() - 1; i >= 0; i--) {
            DoodleItem item = items.get(i);
            if (item instanceof DoodleStyle && ((DoodleStyle) item).contains(doodleX, doodleY)) {
                return (DoodleStyle) item;
            }
        }
        return null;
    }

    void zoomBy(float factor, float focusX, float focusY) {
        // The zoom is clamped, then the factor is recomputed to what is really applied: userScale
        // 4, factor 2 and maxScale 5 give scale 5 and factor 1.25.
        float scale = Math.max(minScale, Math.min(maxScale, userScale * factor));
        factor = scale / userScale;
        // Keeps the focus point still: it moves with the content's centre offset.
        float cx = getWidth() / 2f + transX;
        float cy = getHeight() / 2f + transY;
        // With the content centre at x 540 and the focus at 340, factor 2 adds 200 to transX: the
        // focus, 200 pixels left of the old centre, lies 400 left of the new centre at 740, so it
        // stays at 340.
        transX += (cx - focusX) * (factor - 1);
        transY += (cy - focusY) * (factor - 1);
        userScale = scale;
        updateMatrix();
        invalidate();
    }

    void panBy(float dx, float dy) {
        transX += dx;
        transY += dy;
        updateMatrix();
        invalidate();
    }

    // ---- DoodleCore ----

    @Override
    public List<DoodleItem> getAllItem() {
        // A copy, so callers cannot change the board's own list.
        return new ArrayList<>(items);
    }

    @Override
    public void addItem(DoodleItem item) {
        // A null item, or one already on the board by equals, is ignored, so restoring the same
        // list twice adds nothing twice.
        if (item != null && !items.contains(item)) {
            item.attachTo(this);
            items.add(item);
            invalidate();
        }
    }

    @Override
    public void restoreItems(List<DoodleItem> restored) {
        if (restored == null) {
            return;
        }
        for (DoodleItem item : restored) {
            addItem(item);
        }
    }

    @Override
    public void commit() {
        // invalidate may only run on the main thread; from any other thread postInvalidate queues
        // the redraw.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public boolean undo() {
        if (items.isEmpty()) {
            return false;
        }
        // The last item goes whatever its kind; a text or stamp is also unselected.
        DoodleItem item = items.remove(items.size() - 1);
        if (item instanceof DoodleStyle) {
            ((DoodleStyle) item).setSelected(false);
        }
        invalidate();
        return true;
    }

    @Override
    public void clear() {
        // Zoom, pan and rotation stay as they are.
        items.clear();
        currentPath = null;
        invalidate();
    }

    @Override
    public void clearSelection() {
        for (DoodleItem item : items) {
            if (item instanceof DoodleStyle && ((DoodleStyle) item).isSelected()) {
                ((DoodleStyle) item).setSelected(false);
            }
        }
        // Goes through commit, so it may be called from any thread.
        commit();
    }

    @Override
    public void save(final SaveCallback callback, boolean background) {
        // A second save while one runs, or a save with no usable picture, is refused at once
        // through onSkipped.
        if (busy || bitmap == null || bitmap.isRecycled()) {
            if (callback != null) {
                callback.onSkipped();
            }
            return;
        }
        busy = true;
        clearSelection();
        if (background) {
            // doSave runs later through the view's message queue, after the current event has
            // finished.
            post(new Runnable() {
                @Override
                public void run() {
                    doSave(callback);
                }
            });
        } else {
            doSave(callback);
        }
    }

    private void doSave(final SaveCallback callback) {
        // A mutable copy, so the shown picture is never drawn on.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        // No matrix is needed, as items are in picture pixels; a stroke still in progress is not
        // saved.
        for (DoodleItem item : items) {
            item.draw(canvas);
        }
        // Multiples of 360 are skipped; at 90 a 4000x3000 picture comes out 3000x4000.
        if (rotation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            Bitmap turned = Bitmap.createBitmap(out, 0, 0, out.getWidth(), out.getHeight(), m, true);
            // createBitmap may return the same bitmap, which must not be recycled.
            if (turned != out) {
                out.recycle();
                out = turned;
            }
        }
        // Whichever way the listener ends the save, busy is cleared before the caller hears of it.
        SaveCallback done = new SaveCallback() {
            @Override
            public void onSaved(String path) {
                busy = false;
                if (callback != null) {
                    callback.onSaved(path);
                }
            }

            @Override
            public void onSkipped() {
                busy = false;
                if (callback != null) {
                    callback.onSkipped();
                }
            }
        };
        if (listener != null) {
            listener.onSave(this, out, done);
        } else {
            // With no listener nothing is written, and the save ends as skipped.
            done.onSkipped();
        }
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void release() {
        items.clear();
        currentPath = null;
        // Without a detector, later touches get the plain View handling.
        touchDetector = null;
    }

    @Override
    public void setColor(ColorItem color) {
        if (color != null) {
            this.color = color;
        }
    }

    @Override
    public ColorItem getColor() {
        return color;
    }

    @Override
    public void setSize(float size) {
        this.size = size;
    }

    @Override
    public float getSize() {
        // While no size is set, 6 units are returned without storing them, so the value follows
        // fitScale.
        return size < 0 ? 6 * getUnitSize() : size;
    }

    /**
     * With isPixel a unit is one screen pixel of the fitted picture, in picture pixels; else one
     * picture pixel.
     */
    @Override
    public float getUnitSize() {
        // fitScale 0.25 gives a unit of 4 picture pixels; before the first layout fitScale is 1.
        return isPixel && fitScale > 0 ? 1 / fitScale : 1;
    }

    @Override
    public void setPen(PenItem pen) {
        if (pen != null) {
            this.pen = pen;
        }
    }

    @Override
    public PenItem getPen() {
        return pen;
    }

    @Override
    public void setShape(ShapeItem shape) {
        if (shape != null) {
            this.shape = shape;
        }
    }

    @Override
    public void setDoodleRotation(int degrees) {
        // Degrees are stored as given, so only whether they are a multiple of 180 and of 360
        // matters to the fit and the save.
        rotation = degrees;
        updateMatrix();
        invalidate();
    }

    @Override
    public int getDoodleRotation() {
        return rotation;
    }

    @Override
    public void setDoodleMinScale(float scale) {
        // Values of zero or less are ignored; the minimum is not checked against the maximum.
        if (scale > 0) {
            minScale = scale;
        }
    }

    @Override
    public void setDoodleMaxScale(float scale) {
        if (scale > 0) {
            maxScale = scale;
        }
    }

    @Override
    public void setZoomerScale(float scale) {
        zoomerScale = scale;
    }

    @Override
    public void setIsDrawableOutside(boolean drawableOutside) {
        // No redraw is asked for here: onDraw uses the new value on the next redraw, and the touch
        // handler on the next touch.
        this.drawableOutside = drawableOutside;
    }

    public boolean isDrawableOutside() {
        return drawableOutside;
    }
}
