/*
 * Turns smart-pen dots into strokes on a DrawView. onDot maps each dot's paper coordinates to view
 * pixels, draws it as a line segment on the view's canvas, stores it per page id and files it into
 * a 10 by 15 grid of cells. A pen-down on a different book or page resets the paint and redraws
 * that page's stored points before drawing goes on. build() must run after construction to create
 * the grid and lay out its cells. attachScrollListener lets touches on the view report the dots
 * filed in the touched cell, and replayPage draws a stored page again point by point.
 */
package cn.soldalix.groups.ui.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.hardware.pen.device.PenCanvasInfo;

import com.tqltech.tqlpencomm.Dot;

import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class DrawViewWrapper implements Comparable<DrawViewWrapper>, View.OnTouchListener {

    /**
     * Receives the dots recorded in a touched cell, the cell's column and row as a Point, its
     * top-left corner in view pixels, and a rectangle of one cell's size placed at 0,0.
     */
    public interface CellTouchListener {
        void onCellTouched(View view, List<Dot> cells, Point point, PointF pointF, RectF rectF);
    }

    private boolean disabled = false;
    private int defaultStrokeWidth = 3;
    private int strokeWidth = defaultStrokeWidth;
    /**
     * Position of the current point within its stroke: 0 at pen-down, raised on each move and on
     * pen-up, and -1 between strokes or after a redraw or replay.
     */
    private int strokeIndex = -1;
    /**
     * Stored points per page id, in arrival order, read by redrawPage and replayPage; the book id
     * is not part of the key.
     */
    private Map<Integer, List<PenCanvasInfo>> strokesByPage = new HashMap<Integer, List<PenCanvasInfo>>();
    private boolean paused;
    private Handler progressHandler;
    private int pageId = -1;
    private int bookId = -1;
    private float scale = 1;
    private float originX;
    private float originY;
    private float cellWidth;
    private float cellHeight;
    private float viewHeight;
    private float viewWidth;
    private int colorIndex = 6;
    private float penX, penY;
    private int pressure;
    private int pointCount;
    private float lastX;
    private float lastY;
    private float offsetX = 0;
    private float offsetY = 0;
    private float offsetXInput;
    private float offsetYInput;
    private int order;
    /**
     * Paper size used to scale dot coordinates to the view; static, so setDpi on any instance
     * changes it for all of them.
     */
    private static double paperWidth = 144.10266450246175;
    private static double paperHeight = 204.0466636021932;
    private float scaleX = 1F;
    private float scaleY = 1F;
    /**
     * Last dot position after the scaleX/scaleY factors; mappedX/mappedY hold the same position
     * before them.
     */
    public float scaledX, scaledY;
    public float mappedX, mappedY;
    public DrawView canvasView;
    /**
     * Dots recorded per cell, indexed [column][row] over 10 columns and 15 rows; null until
     * build(), and each cell's list is created on its first dot.
     */
    private List<Dot>[][] cellGrid = null;
    private CellTouchListener scrollListener;
    /**
     * End point of the last drawn segment; the next segment starts here unless it is a pen-down.
     */
    public float lastDrawX, lastDrawY;
    public float curDrawX, curDrawY;

    public DrawViewWrapper(DrawView canvasView, float viewWidth, float viewHeight,
                           int marginInput, int marginInputTop) {
        this.canvasView = canvasView;

        // Margins are taken off the view size, so all later mapping and cell layout use the
        // reduced width and height.
        this.viewWidth = viewWidth - marginInput;
        this.viewHeight = viewHeight - marginInputTop;

        // Both input offsets evaluate to 0 here; setOffsetXInput and setOffsetYInput change where
        // the paper lands in the view.
        this.offsetXInput = (this.viewWidth - this.viewWidth)/2;
        this.offsetYInput = (this.viewHeight - this.viewHeight)/2;
    }

    /**
     * Scales a margin of 162 of 1702 units across and 172 of 2410 down to the view size, then
     * splits the rest into 10 columns and 15 rows. For a 1702 by 2410 view, originX is 162 and
     * cellWidth is (1702 - 324) / 10 = 137.8.
     */
    private void computeCellLayout() {
        float paperOriginX = (float) (162 / (1702f / this.viewWidth));
        float paperOriginY = (float) (172 / (2410f / this.viewHeight));
        originX = paperOriginX;
        originY = paperOriginY;
        cellWidth = (this.viewWidth - 2 * originX) / 10;
        cellHeight = (this.viewHeight - 2 * originY) / 15;
    }

    private void createCellGrid() {
        cellGrid = new ArrayList[10][15];
    }

    /**
     * Does nothing when there is no canvas view; otherwise this wrapper becomes the view's touch
     * listener and forwards touches to the callback.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void attachScrollListener(CellTouchListener callback) {
        if (canvasView != null) {
            canvasView.setOnTouchListener(this);
            scrollListener = callback;
        }
    }

    /**
     * Reports only cells that already hold recorded dots, and returns false so the view still
     * handles the touch itself.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        if (scrollListener != null) {
            forCellAt(event.getX(), event.getY(), new BiConsumer<Integer, Integer>() {
                @Override
                public void accept(Integer x, Integer y) throws Exception {
                    if (cellGrid != null && cellGrid[x][y] != null) {
                        float cellLeft = originX + x * cellWidth;
                        float cellTop = originY + y * cellHeight;
                        PointF pointF = new PointF(cellLeft, cellTop);
                        Point point = new Point(x, y);
                        RectF rectF = new RectF(0, 0, cellWidth, cellHeight);
                        scrollListener.onCellTouched(v, cellGrid[x][y], point, pointF, rectF);
                    }
                }
            });
        }
        return false;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getViewWidth() {
        return viewWidth;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Must run before dots arrive for the grid to record them and before touches for cells to be
     * found; returns this for chaining.
     */
    public DrawViewWrapper build() {
        createCellGrid();
        computeCellLayout();
        return this;
    }

    public void setOffsetYInput(float offsetYInput) {
        this.offsetYInput = offsetYInput;
    }

    public void setStrokeWidth2(int width) {
        strokeWidth = width;
    }

    public float getViewHeight() {
        return viewHeight;
    }

    /**
     * Maps a dot to view pixels, files it in the grid, then draws and stores it: pen-down starts a
     * stroke, pen-move extends it, pen-up ends it. Dots with negative force are dropped, pen-up is
     * handled only with force 0, and pen-down or pen-move only with force above 0.
     */
    private void handleDot(final Dot myDot) {

        pressure = myDot.force;
        int cnt = myDot.Counter;
        if (pressure < 0) return;

        // Whole coordinate plus hundredths: x 10 and fx 50 give 10.5. With viewWidth 1000 and the
        // default paper width, 10.5 * 1000 / (144.10 / 1.524) is about 111.05 pixels.
        int x = myDot.x;
        penX = myDot.fx;

        penX = (float) (penX / 100.0);
        penX += x;
        int y = myDot.y;
        penY = myDot.fy;
        penY = (float) (penY / 100.0);
        penY += y;
        penX *= viewWidth;
        penX /= (float) (paperWidth / 1.524);
        penY *= viewHeight;
        penY /= (float) (paperHeight / 1.524);
        /*Move the paper to the top left corner. */
        penX += offsetXInput;
        penY += offsetYInput;
        mappedX = penX;
        mappedY = penY;

        penX *= scaleX;
        penY *= scaleY;

        scaledX = penX;
        scaledY = penY;
        // Every dot with non-negative force is filed by its scaled position, including a pen-down
        // that is then rejected for a negative page or book id.
        recordDot(myDot, penX, penY);
        /*find out the current page ID, update it if necessary after recording lines of the former page.*/
        if (pressure > 0) {
            if (myDot.type == Dot.DotType.PEN_DOWN) {
                strokeIndex = 0;
                int pageIDThis = myDot.PageID;
                int bookIDThis = myDot.BookID;
                // A dot without a valid page or book id is neither drawn nor stored.
                if (pageIDThis < 0 || bookIDThis < 0) {
                    return;
                }
                // A new page resets the paint and redraws that page's stored points before the new
                // stroke is drawn on top.
                if (pageIDThis != pageId || bookIDThis != bookId) {
                    pageId = pageIDThis;
                    bookId = bookIDThis;
                    resetPaint();
                    redrawPage(canvasView, bookId, pageId);
                }

                setPenColor(colorIndex);
                // Type 0 makes the segment start and end at this point, so the stroke does not
                // join the previous one.
                drawSegmentAndInvalidate(canvasView, scale, offsetX, offsetY, strokeWidth, penX, penY, pressure, 0);
                storeStroke(bookId, pageId, penX, penY, pressure, 0, strokeWidth, colorIndex, myDot.Counter, myDot.angle);

                lastX = penX;
                lastY = penY;
            } else if (myDot.type == Dot.DotType.PEN_MOVE) {
                strokeIndex++;

                pointCount++;
                lastX = penX;
                lastY = penY;
                setPenColor(colorIndex);
                drawSegmentAndInvalidate(canvasView, scale, offsetX, offsetY, strokeWidth, penX, penY, pressure, 1);
                storeStroke(bookId, pageId, penX, penY, pressure, 1, strokeWidth, colorIndex, myDot.Counter, myDot.angle);
            }
        } else {
            if (myDot.type == Dot.DotType.PEN_UP) {
                // ignore pen move to up and draw a line, when force is 0.
                if (myDot.x == 0 || myDot.y == 0) {
                    // Reusing the last drawn position makes the closing segment zero length.
                    penX = lastX;
                    penY = lastY;
                }

                strokeIndex++;
                drawSegmentAndInvalidate(canvasView, scale, offsetX, offsetY, strokeWidth, penX, penY, pressure, 2);
                storeStroke(bookId, pageId, penX, penY, pressure, 2, strokeWidth, colorIndex, myDot.Counter, myDot.angle);
                canvasView.postInvalidate();
                penX = 0;
                penY = 0;
                pointCount = 0;
                strokeIndex = -1;
            }
        }
    }

    /**
     * invalidate, unlike postInvalidate, has to be called on the UI thread.
     */
    public void clearCanvas() {
        canvasView.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
        canvasView.invalidate();
    }

    /**
     * Restores a round-capped, filled, anti-aliased brush in the current pen color; postInvalidate
     * lets this run off the UI thread.
     */
    public void resetPaint() {
        canvasView.init();
        canvasView.setVcolor(Color.WHITE);
        canvasView.setVwidth(1);
        setPenColor(colorIndex);
        canvasView.getPaint().setStrokeCap(Paint.Cap.ROUND);
        canvasView.getPaint().setStyle(Paint.Style.FILL);
        canvasView.getPaint().setAntiAlias(true);
        canvasView.postInvalidate();
    }

    /**
     * Skipped until build() has created the grid; points outside the grid area are dropped by
     * forCellAt.
     */
    private void recordDot(final Dot dot, float x, float y) {
        if (cellGrid == null) {
            return;
        }
        forCellAt(x, y, new BiConsumer<Integer, Integer>() {
            @Override
            public void accept(Integer x, Integer y) throws Exception {
                if (cellGrid[x][y] == null) {
                    cellGrid[x][y] = new ArrayList<>();
                }
                cellGrid[x][y].add(dot);
            }
        });
    }

    // Maps a point to its cell in the 10 x 15 grid and passes the cell indices on.
    private void forCellAt(float x, float y, BiConsumer<Integer, Integer> callback) {
        float centerX = x - originX;
        float centerY = y - originY;
        // Ceil minus one gives a zero-based cell, and a point on a boundary goes to the lower
        // cell: with cellWidth 100, 250 gives 2, 200 gives 1, and 0 gives -1, which is outside.
        // Exceptions from the callback are swallowed.
        int cellX = (int) (Math.ceil((double) (centerX / cellWidth)) - 1);
        int cellY = (int) (Math.ceil((double) (centerY / cellHeight)) - 1);
        if (cellX >= 0 && cellX < 10 && cellY >= 0 && cellY < 15) {
            try {
                callback.accept(cellX, cellY);
            } catch (Exception ignored) {
            }
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setOffsetXInput(float offsetXInput) {
        this.offsetXInput = offsetXInput;
    }

    public void onDot(final Dot dot) {
        if (disabled) {
            return;
        }
        handleDot(dot);
    }

    /**
     * Sets the static paper size to dpi / 300 * 25.4, so 300 gives 25.4 and 600 gives 50.8, for
     * every instance.
     */
    public void setDpi(int xdpi, int ydpi) {
        paperWidth = (xdpi / 300.0 * 25.4f);
        paperHeight = (ydpi / 300.0 * 25.4f);
    }

    /**
     * Draws the stored points of the page whose key equals mPageID, then schedules a redraw and
     * marks no stroke in progress. Returns without invalidating when nothing is stored. The
     * Integer key is unboxed for the comparison, so values are compared, not references.
     */
    public void redrawPage(DrawView currentView, int mBookid, int mPageID) {
        if (strokesByPage.isEmpty()) {
            return;
        }
        for (Integer item : strokesByPage.keySet()) {
            if (item == mPageID) {
                List<PenCanvasInfo> list = strokesByPage.get(item);
                int listLength = list.size();
                for (int i = 0; i < listLength; i++) {
                    PenCanvasInfo info = list.get(i);
                    drawSegmentWithWidth(currentView, scale, offsetX, offsetY, info.pageWidth, info.scaleX, info.scaleY, info.originX, info.originY, info.pageHeight);
                }
            }
        }
        currentView.postInvalidate();
        strokeIndex = -1;
    }

    /**
     * Sets colorIndex and the canvas view's paint color for indices 0 to 6; any other value
     * changes neither.
     */
    public void setPenColor(int color) {
        switch (color) {
            case 0:
                colorIndex = 0;
                canvasView.getPaint().setColor(Color.GRAY);
                break;
            case 1:
                colorIndex = 1;
                canvasView.getPaint().setColor(Color.RED);
                break;
            case 2:
                colorIndex = 2;
                canvasView.getPaint().setColor(Color.rgb(0xc0, 0xc0, 0x00));
                break;
            case 3:
                colorIndex = 3;
                canvasView.getPaint().setColor(Color.rgb(0x00, 0x80, 0x00));
                break;
            case 4:
                colorIndex = 4;
                canvasView.getPaint().setColor(Color.rgb(0x00, 0x00, 0xc0));
                break;
            case 5:
                colorIndex = 5;
                canvasView.getPaint().setColor(Color.BLUE);
                break;
            case 6:
                colorIndex = 6;
                canvasView.getPaint().setColor(Color.BLACK);
                break;
        }
    }

    /**
     * Draws one segment from the previous end point with the given width and color index; type 0
     * first moves the start to this point. It does not invalidate, so callers do that.
     */
    private void drawSegmentWithWidth(DrawView currentView, float mScale, float mOffsetX, float mOffsetY, int strokeWidth, float x, float y, int pressure, int type, int color) {
        float cx, cy;

        if (type == 0) {
            lastDrawX = x;
            lastDrawY = y;
            curDrawX = x;
            curDrawY = y;
        }
        if (type == 2) {
            cx = x;
            cy = y;
            curDrawX = cx;
            curDrawY = cy;
            Log.i("TEST", "--------draw pen up--------");
        } else {
            cx = x;
            cy = y;
            curDrawX = cx;
            curDrawY = cy;
        }
        currentView.getPaint().setStrokeWidth(strokeWidth);

        setPenColor(color);

        currentView.canvas.drawLine(lastDrawX, lastDrawY, curDrawX, curDrawY, currentView.getPaint());
        lastDrawX = curDrawX;
        lastDrawY = curDrawY;
    }

    /**
     * Appends one point to its page's list, creating the list on that page's first point; the put
     * stores a newly created list in the map.
     */
    private void storeStroke(Integer bookID, Integer pageID, float x, float y, int pressure, int type, int strokeWidth, int color, int counter, int angle) {
        PenCanvasInfo info = new PenCanvasInfo(x, y, pressure, type, strokeWidth, color, counter, angle);
        List<PenCanvasInfo> list = strokesByPage.get(pageID);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(info);
        strokesByPage.put(pageID, list);
    }

    /**
     * Draws with the paint's current color, then asks for a redraw of only a box around the
     * segment.
     */
    private void drawSegmentAndInvalidate(DrawView view, float scale, float offsetX, float offsetY, int strokeWidth, float x, float y, int pressure, int type) {
        float cx, cy;

        if (type == 0) {
            lastDrawX = x;
            lastDrawY = y;
            curDrawX = x;
            curDrawY = y;
        }
        if (type == 2) {
            cx = x;
            cy = y;
            curDrawX = cx;
            curDrawY = cy;
            Log.i("TEST", "--------draw pen up--------");
        } else {
            curDrawX = x;
            curDrawY = y;
        }
        view.getPaint().setStrokeWidth(strokeWidth);
        view.canvas.drawLine(lastDrawX, lastDrawY, curDrawX, curDrawY, view.getPaint());
        /*  Let android to redraw dirty region only. */
        int left = (int) Math.min(lastX, x) - 30;
        int top = (int) Math.min(lastY, y) - 30;
        int right = (int) Math.max(lastX, x) + 30;
        int bottom = (int) Math.max(lastY, y) + 30;

        // The box spans lastX/lastY to the new point, padded by 30 pixels on each side.
        view.postInvalidate(left, top, right, bottom);
        lastDrawX = curDrawX;
        lastDrawY = curDrawY;
    }

    /**
     * Redraws a page's stored points one at a time on the calling thread, sleeping endTime
     * milliseconds after each. After each point it sends the progress handler, if set, a message
     * with what 124 and arg1 as percent done: 4 points give 25, 50, 75 and 100. Setting paused
     * makes it return before the next point without resetting strokeIndex.
     */
    public void replayPage(DrawView currentView, int mPageID, int endTime) {
        for (Integer item : strokesByPage.keySet()) {
            FileLogger.debug("DrawViewWrapper", "=========pageID=======" + mPageID + "=====Key=====" + item);
            if (item == mPageID) {
                List<PenCanvasInfo> list = strokesByPage.get(item);
                int listLength = list.size();
                for (int i = 0; i < listLength; i++) {
                    PenCanvasInfo info = list.get(i);
                    try {
                        if (paused) {
                            return;
                        }
                        drawSegmentWithWidth(currentView, scale, offsetX, offsetY, info.pageWidth, info.scaleX, info.scaleY, info.originX, info.originY, info.pageHeight);
                        currentView.postInvalidate();
                        SystemClock.sleep(endTime);
                    } catch (Exception e) {
                        // A failing point is logged and skipped; its progress message is still
                        // sent.
                        e.printStackTrace();
                    }
                    int percentProgress = ((i + 1) * 100 / listLength);
                    if (progressHandler != null) {
                        Message message = Message.obtain();
                        message.what = 124;
                        message.arg1 = percentProgress;
                        progressHandler.sendMessage(message);
                    }
                }
            }
        }
        strokeIndex = -1;
    }

    /**
     * Returns null for a negative page id without touching the canvas. Otherwise resets the paint
     * and clears the canvas on the calling thread, then runs replayPage on the executor.
     * SystemClock.sleep ignores interrupts, so setPaused is what ends a replay early.
     */
    public Future replayPageAsync(final DrawView currentView,
                                  ExecutorService executorService,
                                  final Integer mPageID, final Integer endTime) {
        if (mPageID < 0) return null;
        resetPaint();
        currentView.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);
        return executorService.submit(new Runnable() {
            @Override
            public void run() {
                replayPage(currentView, mPageID, endTime);
            }
        });
    }

    public void setProgressHandler(Handler progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public int compareTo(@NonNull DrawViewWrapper o) {
        return Utility.compareInts(this.order, o.order);
    }

    public void release() {
        if (Utility.isMapNotEmpty(strokesByPage)) {
            strokesByPage.clear();
            strokesByPage = null;
        }
        if (canvasView != null) {
            canvasView.release();
        }
    }
}
