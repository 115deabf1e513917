/*
 * Checks that a pen stroke written in a practice grid is drawn on the word detail page even when
 * no model character or score comes back. The test registers and signs in a new user, then hands
 * the page four dots that form one stroke: the pen goes down, moves twice and lifts. It builds the
 * page from the intent that the static start call leaves on the login activity, and counts inked
 * pixels on the page's drawing surface. It also checks that the model image is empty and the
 * rating is zero.
 */
package cn.soldalix.hardware.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.tqltech.tqlpencomm.Dot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.DrawView;

/** A character written with the pen in a practice grid is shown on its own page, drawn over the grid. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeWordDetailTest extends AppTest {

    /**
     * Every dot in the stroke sits on the same book 3 and page 12, and only the type, position and
     * pressure change. A PEN_UP dot is given force 0.
     */
    private static Dot dot(Dot.DotType type, int x, int y, int force) {
        Dot d = new Dot();
        d.BookID = 3;
        d.PageID = 12;
        d.x = x;
        d.y = y;
        d.force = force;
        d.type = type;
        return d;
    }

    @Test
    public void writtenCharacterIsDrawnWithoutAModelWhileRecognitionIsUnavailable() throws Exception {
        register("13800000198", "secret1");
        Activity login = AppStartTest.signIn("13800000198", "secret1");
        assertNotNull(awaitNextStarted(login));

        // The stroke runs from (2,2) to (10,12). It is passed with an origin of (0,0) and a 240 by
        // 240 grid rectangle, so every point lies inside the grid.
        PracticeWordDetailFragment.start(login, Arrays.asList(dot(Dot.DotType.PEN_DOWN, 2, 2, 80),
                dot(Dot.DotType.PEN_MOVE, 6, 8, 90), dot(Dot.DotType.PEN_MOVE, 10, 12, 90),
                dot(Dot.DotType.PEN_UP, 10, 12, 0)), new PointF(0, 0), new RectF(0, 0, 240, 240));
        // The start call only queues an intent on the login activity, so the test takes it from
        // the shadow and builds and sets up the page itself.
        Activity page = Robolectric.buildActivity(NormalActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        settle();

        Bitmap written = ((DrawView) page.findViewById(R.id.draw_view)).getBitmap();
        int inked = 0;
        // Samples every second pixel in each direction, so only a quarter of the pixels are read.
        // Any pixel other than 0 (fully transparent) counts as ink, so a single sampled stroke
        // pixel is enough.
        for (int x = 0; x < written.getWidth(); x += 2) {
            for (int y = 0; y < written.getHeight(); y += 2) {
                if (written.getPixel(x, y) != 0) inked++;
            }
        }
        assertTrue(inked > 0);
        // The recognizer can't name the character, so no model is fetched and nothing is scored.
        assertNull(((ImageView) page.findViewById(R.id.modelWordImageView)).getDrawable());
        assertEquals(0f, ((RatingBar) page.findViewById(R.id.rating_bar)).getRating(), 0f);
    }
}
