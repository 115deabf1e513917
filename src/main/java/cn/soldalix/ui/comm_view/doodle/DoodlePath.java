/*
 * Records a stroke as a Path of quadratic segments: the constructor starts it at the first point,
 * and lineTo adds each next point, with the last point kept apart. draw sets the item's size and
 * colour on a round-capped stroke paint each time, so changes show at the next draw.
 */
package cn.soldalix.ui.comm_view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import cn.soldalix.ui.comm_view.doodle.core.ColorItem;
import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;
import cn.soldalix.ui.comm_view.doodle.core.ShapeItem;

/**
 * A brush stroke: a free-hand line through the points the finger passed, in picture pixels.
 */
public class DoodlePath extends DoodleItemBase {

    private final Path path = new Path();
    private final ShapeItem shape;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;
    private int points;

    public DoodlePath(DoodleCore core, ShapeItem shape, ColorItem color, float size, float x, float y) {
        super(core, DoodlePen.BRUSH, color, size);
        this.shape = shape;
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        points = 1;
    }

    public ShapeItem getShape() {
        return shape;
    }

    /**
     * Continues the line to the point, smoothed through the middle of the last step.
     */
    public void lineTo(float x, float y) {
        // Example: last point (0,0) and new point (10,0) give a curve ending at (5,0). The second
        // half waits for the next point.
        path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;
        points++;
    }

    public int getPointCount() {
        return points;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(getSize());
        getColor().config(paint);
        if (points == 1) {
            // A tap leaves a dot.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(lastX, lastY, getSize() / 2, paint);
        } else {
            // The stored path ends at the midpoint of the last step, so a copy is extended to the
            // real last point and the stored path stays unchanged.
            Path full = new Path(path);
            full.lineTo(lastX, lastY);
            canvas.drawPath(full, paint);
            canvas.drawLine(lastX, lastY, lastX, lastY, paint);
        }
    }
}
