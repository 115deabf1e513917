/*
 * Feeds every event to a ScaleGestureDetector first, then acts on the masked action. The scaling
 * flag, shared by both paths, keeps one-finger calls from the handler from the moment a second
 * finger comes down until the gesture ends. Zoom calls pass the scale factor, the focus point and
 * how far the focus moved since the last call.
 */
package cn.soldalix.ui.comm_view.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns a board's touch events into the handler's calls: one finger goes down, moves and up; two
 * fingers zoom around their focus and pan with it.
 */
public class DoodleTouchDetector {

    private final DoodleTouchHandler handler;
    private final ScaleGestureDetector scaleDetector;
    private boolean scaling;
    private float lastFocusX;
    private float lastFocusY;

    public DoodleTouchDetector(Context context, DoodleTouchHandler handler) {
        this.handler = handler;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                // The focus is recorded so the first onScale reports only the movement since the
                // gesture began.
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                DoodleTouchDetector.this.handler.onScaleBegin();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float fx = detector.getFocusX();
                float fy = detector.getFocusY();
                DoodleTouchDetector.this.handler.onScale(detector.getScaleFactor(), fx, fy, fx - lastFocusX, fy - lastFocusY);
                lastFocusX = fx;
                lastFocusY = fy;
                return true;
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                handler.onDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends one-finger handling at once, whether or not the scale
                // detector has started its gesture yet.
                if (!scaling) {
                    scaling = true;
                    handler.onScaleBegin();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaling && event.getPointerCount() == 1) {
                    handler.onMove(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that turned into a zoom ends with no onUp, so the lift does not finish
                // a stroke or a drag.
                if (!scaling) {
                    handler.onUp(event.getX(), event.getY());
                }
                scaling = false;
                break;
            default:
                break;
        }
        // Always true, so the view keeps getting the rest of the gesture.
        return true;
    }
}
