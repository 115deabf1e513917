/*
 * Exercises DoodleView with native graphics, so pixels really get drawn. setUp builds a board over
 * a 100 by 100 white picture, and its listener counts onReady calls, sets red at size 6 there, and
 * in onSave keeps the bitmap and reports "saved.png". A DoodleTouchHandler is wired in through a
 * DoodleTouchDetector, and the board is laid out at 200 by 200. The tests send synthetic
 * MotionEvents through dispatchTouchEvent: one draws, saves and undoes a stroke, one drags a text
 * with the text pen, and one has a stroke refused because it starts outside the picture.
 */
package cn.soldalix.ui.comm_view.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.soldalix.ui.comm_view.doodle.core.DoodleCore;
import cn.soldalix.ui.comm_view.doodle.core.DoodleStyle;

/** A picture is drawn on and marked, as the homework correcting page sets its board up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleViewTest {

    /**
     * A fresh board for each test, built over its own picture in setUp.
     */
    private DoodleView board;
    /**
     * Kept so tests can read which item the touch handler selected.
     */
    private DoodleTouchHandler handler;
    /**
     * The bitmap last passed to the listener's onSave.
     */
    private Bitmap saved;
    /**
     * The number of onReady calls, expected to be exactly one after setUp.
     */
    private int readyCalls;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        board = new DoodleView(activity, picture, true, new DoodleListener() {
            @Override
            public void onSave(DoodleCore doodle, Bitmap bitmap, SaveCallback callback) {
                saved = bitmap;
                callback.onSaved("saved.png");
            }

            @Override
            public void onReady(DoodleCore doodle) {
                readyCalls++;
                doodle.setColor(new DoodleColor(Color.RED));
                doodle.setSize(6);
            }
        }, null);
        // The handler gets the board and turns detected gestures into drawing or selection on it.
        handler = new DoodleTouchHandler(board, null);
        board.setDefaultTouchDetector(new DoodleTouchDetector(activity, handler));
        // Measuring and laying out give the board its 200 px size, which fixes the 2:1 scale the
        // touch coordinates rely on.
        board.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        board.layout(0, 0, 200, 200);
    }

    /**
     * Sends one touch event at board coordinates with no meta state and recycles it afterwards;
     * each event gets a fresh timestamp.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        board.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void strokeDrawnByTouchIsSavedOntoThePictureAndUndone() {
        // onReady has already run once, so red at size 6 is in force for the stroke.
        assertEquals(1, readyCalls);
        // The 100 px picture fills the 200 px board, so a board point is twice the picture point.
        touch(MotionEvent.ACTION_DOWN, 20, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 180, 100);
        touch(MotionEvent.ACTION_UP, 180, 100);
        // The down, moves and up make a single item.
        assertEquals(1, board.getAllItem().size());

        final String[] path = new String[1];
        board.save(new SaveCallback() {
            @Override
            public void onSaved(String p) {
                path[0] = p;
            }

            @Override
            public void onSkipped() {
            }
        }, false);
        // The path the listener gave its callback comes back to the caller of save.
        assertEquals("saved.png", path[0]);
        assertNotNull(saved);
        assertEquals(100, saved.getWidth());
        // Picture point (50, 50) lies on the stroke, so it is red; (50, 10) is 40 px from the
        // line, well past a size 6 stroke, so it stays white.
        assertEquals(Color.RED, saved.getPixel(50, 50));
        assertEquals(Color.WHITE, saved.getPixel(50, 10));
        assertFalse(board.isBusy());

        // The first undo removes the only stroke; the second finds nothing left and returns false.
        assertTrue(board.undo());
        assertTrue(board.getAllItem().isEmpty());
        assertFalse(board.undo());
    }

    @Test
    public void textPenSelectsAndDragsATextInsteadOfDrawing() {
        // The text is placed at picture point (10, 10).
        DoodleText text = new DoodleText(board, "ok", 10, new DoodleColor(Color.BLUE), 10, 10);
        board.addItem(text);
        board.setPen(DoodlePen.TEXT);
        // Board (24, 24) is picture (12, 12), just inside the text near its origin, so a touch
        // there selects it.
        touch(MotionEvent.ACTION_DOWN, 24, 24);
        DoodleStyle selected = handler.getSelected();
        assertSame(text, selected);
        // Moving by board (20, 40), which is picture (10, 20), should take the text from (10, 10)
        // to (20, 30).
        touch(MotionEvent.ACTION_MOVE, 44, 64);
        touch(MotionEvent.ACTION_UP, 44, 64);
        assertEquals(20f, text.getX(), 0.01f);
        assertEquals(30f, text.getY(), 0.01f);
        // Still one item: the text pen moved the text and drew no stroke.
        assertEquals(1, board.getAllItem().size());
    }

    @Test
    public void strokeStopsAtThePictureEdgeWhenDrawingOutsideIsOff() {
        // Board x -20 is picture x -10, outside the picture; with drawing outside off, no item is
        // made even though the move enters the picture.
        board.setIsDrawableOutside(false);
        touch(MotionEvent.ACTION_DOWN, -20, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertTrue(board.getAllItem().isEmpty());
    }
}
