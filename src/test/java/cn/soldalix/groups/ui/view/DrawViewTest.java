/*
 * Checks that a DrawView whose given bitmap is recycled by its owner can be released and
 * initialised again, and then draws on a bitmap that is not recycled.
 */
package cn.soldalix.groups.ui.view;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The pen's drawing view, used again after the bitmap it was given is recycled elsewhere. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest {

    @Test
    public void reusedViewDrawsOnANewBitmap() {
        DrawView view = new DrawView(Robolectric.buildActivity(Activity.class).setup().get());
        Bitmap given = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.setBitmap(given);
        given.recycle();
        view.release();
        view.init();
        // Drawing first puts the canvas from init to use; Android refuses to draw into a recycled
        // bitmap.
        view.getCanvas().drawColor(Color.RED);
        assertFalse(view.getBitmap().isRecycled());
    }
}
