package cn.soldalix.ui.comm_view.doodle;

import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;
import cn.soldalix.ui.comm_view.doodle.core.DoodleStyle;

/**
 * What one finger does on a board: with the brush it draws a stroke; with the text or stamp pen
 * it selects the text or stamp under it and drags it. In move mode, or with two fingers, it pans
 * and zooms the board instead.
 */
public class DoodleTouchHandler {

    public static final int MODE_DRAW = 0;
    public static final int MODE_MOVE = 1;

    public interface TouchListener {
        /**
         * A text or stamp was selected (editing) or the selection was dropped.
         */
        void onStyleChange(DoodleCore doodle, DoodleStyle style, boolean editing);

        /**
         * The selected item moved by (dx, dy) picture pixels.
         */
        void onMove(DoodleCore doodle, float dx, float dy);
    }

    private final DoodleView view;
    private final TouchListener listener;
    private DoodleStyle selected;
    private int mode = MODE_DRAW;
    private float lastX;
    private float lastY;
    private boolean drawing;

    public DoodleTouchHandler(DoodleView view, TouchListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public DoodleStyle getSelected() {
        return selected;
    }

    /**
     * Selects the item (null drops the selection). Dropping a selection tells the listener.
     */
    public void setStyle(DoodleStyle style) {
        DoodleStyle old = selected;
        if (old == style) {
            return;
        }
        if (old != null) {
            old.setSelected(false);
        }
        selected = style;
        if (style != null) {
            style.setSelected(true);
        } else if (listener != null) {
            listener.onStyleChange(view, old, false);
        }
    }

    /**
     * Selects the item and tells the listener that it is being edited.
     */
    public void select(DoodleStyle style) {
        setStyle(style);
        if (style != null && listener != null) {
            listener.onStyleChange(view, style, true);
        }
    }

    void onDown(float x, float y) {
        lastX = x;
        lastY = y;
        drawing = false;
        if (mode == MODE_MOVE) {
            return;
        }
        float[] p = view.toDoodle(x, y);
        if (view.getPen().isSelectable()) {
            DoodleStyle hit = view.findStyleAt(p[0], p[1]);
            if (hit != null) {
                if (hit != selected) {
                    select(hit);
                }
            } else {
                setStyle(null);
            }
        } else if (view.isDrawableOutside() || view.isInside(p[0], p[1])) {
            view.startPath(p[0], p[1]);
            drawing = true;
        }
    }

    void onMove(float x, float y) {
        float dx = x - lastX;
        float dy = y - lastY;
        lastX = x;
        lastY = y;
        if (mode == MODE_MOVE) {
            view.panBy(dx, dy);
            return;
        }
        if (drawing) {
            float[] p = view.toDoodle(x, y);
            if (!view.isDrawableOutside() && !view.isInside(p[0], p[1])) {
                // The finger left the picture: the stroke ends there.
                view.endPath();
                drawing = false;
                return;
            }
            view.extendPath(p[0], p[1]);
        } else if (selected != null && view.getPen().isSelectable()) {
            float[] from = view.toDoodle(x - dx, y - dy);
            float[] to = view.toDoodle(x, y);
            selected.moveBy(to[0] - from[0], to[1] - from[1]);
            if (listener != null) {
                listener.onMove(view, to[0] - from[0], to[1] - from[1]);
            }
        }
    }

    void onUp(float x, float y) {
        if (drawing) {
            view.endPath();
            drawing = false;
        }
    }

    /**
     * A second finger came down: a stroke in progress is dropped and the fingers zoom.
     */
    void onScaleBegin() {
        if (drawing) {
            view.cancelPath();
            drawing = false;
        }
    }

    void onScale(float factor, float focusX, float focusY, float panX, float panY) {
        if (view.isZoomEnabled()) {
            view.zoomBy(factor, focusX, focusY);
        }
        view.panBy(panX, panY);
    }
}
