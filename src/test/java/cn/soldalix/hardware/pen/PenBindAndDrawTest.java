/*
 * Tests the virtual pen with native graphics, so drawn pixels can be counted. connectForm seeds a
 * pen record, opens the pen users' list and the connect form of its first row, and types a MAC.
 * Saving binds the pen only when PenCommAgent has that address switched on. The drawing tests
 * write dots through PenCommAgent and compare inked pixels before and after. The first test also
 * reads the dots back from PenDataCache by user, MAC, book and page.
 */
package cn.soldalix.hardware.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.PenCommAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.hardware.pen.device.PenConnector;
import cn.soldalix.hardware.pen.device.PenDataCache;

/** A pen is bound to a user from the pen users' list; what it writes is drawn and cached for that user. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenBindAndDrawTest extends AppTest {

    /**
     * Every dot lies on book 3, page 12, with fraction parts fx 50 and fy 25. Only position,
     * force, type and time vary.
     */
    private static Dot dot(Dot.DotType type, int x, int y, int force, long time) {
        Dot d = new Dot();
        d.BookID = 3;
        d.PageID = 12;
        d.x = x;
        d.fx = 50;
        d.y = y;
        d.fy = 25;
        d.force = force;
        d.type = type;
        d.timelong = time;
        return d;
    }

    /**
     * Counts non-zero pixels on every second column and row. That is enough to see that a stroke
     * was added, since transparent pixels are 0.
     */
    private static int inked(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x += 2) {
            for (int y = 0; y < b.getHeight(); y += 2) {
                if (b.getPixel(x, y) != 0) n++;
            }
        }
        return n;
    }

    /** Signs in, opens the pen users' list and Ann's connect form, and types the pen's address. */
    private Activity connectForm(String mobile, String mac) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        JsonObject pen = new JsonObject();
        pen.addProperty("id", 81L);
        pen.addProperty("userId", 31L);
        pen.addProperty("name", "Ann");
        pen.addProperty("schoolId", 9L);
        pen.addProperty("schoolName", "North School");
        // The record is stored under the text key "81", while its id is a number.
        server.getStore().put("vpens", "81", pen);

        SelectUserBindVPenFragment.start(login);
        // start opens the list from the signed-in activity, and the list page is built from the
        // intent taken from its started queue.
        Activity users = Robolectric.buildActivity(NormalActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        settle();
        RecyclerView rv = users.findViewById(R.id.recycle_view);
        rv.measure(0, 0);
        // Laying out the list creates its first row, which can then be checked and clicked.
        rv.layout(0, 0, 480, 1600);
        assertTrue(showsText(rv.getChildAt(0), "Ann"));
        rv.getChildAt(0).performClick();
        // Clicking the row starts the connect form for a result, which the test builds from the
        // captured intent.
        ShadowActivity.IntentForResult next = shadowOf(users).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        ((EditText) form.findViewById(R.id.serial_num_edit_text)).setText(mac);
        return form;
    }

    @Test
    public void penIsBoundAndItsStrokeDrawnAndCached() throws Exception {
        Activity form = connectForm("13800000181", "c4:be:84:00:00:01");
        // The pen is switched on under the upper-case address, and the form is given lower case.
        // The server record ends up with the upper-case form.
        PenCommAgent.switchOn("C4:BE:84:00:00:01");
        form.findViewById(R.id.title_right_img_btn).performClick();
        // Binding waits on the pen and the server, so the test settles up to five times, until the
        // form finishes.
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }
        assertTrue(form.isFinishing());
        assertEquals("C4:BE:84:00:00:01", server.getStore().get("vpens", "81").get("macAddress").getAsString());

        // The user's pen card opens what the pen writes, as the hardware summary does.
        Activity page = Robolectric.buildActivity(NormalActivity.class, DisplayVPenDataFragment.newIntent(
                RuntimeEnvironment.getApplication(), "81", "31", "C4:BE:84:00:00:01", false)).setup().get();
        DrawView canvas = page.findViewById(R.id.draw_view);
        // The ink count before anything is written is the baseline the stroke must exceed.
        int before = inked(canvas.getBitmap());
        PenCommAgent.GetInstance(page).write(dot(Dot.DotType.PEN_DOWN, 10, 10, 80, 1000L),
                dot(Dot.DotType.PEN_MOVE, 14, 12, 90, 1010L), dot(Dot.DotType.PEN_MOVE, 18, 14, 90, 1020L),
                dot(Dot.DotType.PEN_UP, 18, 14, 0, 1030L));
        settle();
        assertTrue(inked(canvas.getBitmap()) > before);

        // The dots are kept for Ann's pen, page by page, and read back as written.
        assertEquals(java.util.Collections.singletonList(12),
                PenDataCache.getInstance().listPageIds("31", "C4:BE:84:00:00:01", 3));
        final List<Dot> read = new ArrayList<Dot>();
        // requestPage answers through this handler with the page's dots as a List in msg.obj. The
        // handler runs on the main looper, so settle delivers the answer.
        PenDataCache.getInstance().requestPage("31", "C4:BE:84:00:00:01", 3, 12, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                read.addAll((List<Dot>) msg.obj);
            }
        });
        settle();
        assertEquals(4, read.size());
        assertEquals(Dot.DotType.PEN_MOVE, read.get(1).type);
        // ab_x joins x and fx: x 14 with fx 50 gives 14 + 50 / 100 = 14.5.
        assertEquals(14.5f, read.get(1).ab_x, 0.001f);
        assertEquals(1010L, read.get(1).timelong);
    }

    @Test
    public void recordPageConnectsItsPenAndDrawsItsStroke() throws Exception {
        register("13800000183", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000183", "secret1")));
        // The bound pen, switched on and connected; the publish menu lets it go before it opens its record page.
        PenCommAgent.switchOn("C4:BE:84:00:00:02");
        BleDevice pen = new BleDevice();
        pen.mac = "C4:BE:84:00:00:02";
        PenConnector.getInstance().getPenSdk();
        // The pen is connected through PenConnector and then let go, so the record page must
        // connect it again itself before the stroke can be drawn.
        PenConnector.getInstance().connect(pen);
        PenConnector.getInstance().disconnectDevice("C4:BE:84:00:00:02");
        Activity page = Robolectric.buildActivity(NormalActivity.class, VcVPenDataRecordFragment.newIntent(
                RuntimeEnvironment.getApplication(), "81", "31", "C4:BE:84:00:00:02", false)).setup().get();
        settle();
        DrawView canvas = page.findViewById(R.id.draw_view);
        int before = inked(canvas.getBitmap());
        PenCommAgent.GetInstance(page).write(dot(Dot.DotType.PEN_DOWN, 10, 10, 80, 1000L),
                dot(Dot.DotType.PEN_MOVE, 20, 16, 90, 1010L), dot(Dot.DotType.PEN_UP, 20, 16, 0, 1020L));
        settle();
        assertTrue(inked(canvas.getBitmap()) > before);
    }

    @Test
    public void penOutOfReachIsNotBound() throws Exception {
        // This address is never switched on, so connecting to it fails.
        Activity form = connectForm("13800000182", "C4:BE:84:00:00:09");
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertFalse(form.isFinishing());
        // A failed connect shows the connect-failed toast and leaves the form open, and the server
        // record gets no MAC.
        assertEquals(form.getString(R.string.hw_pen_connect_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(server.getStore().get("vpens", "81").has("macAddress"));
    }
}
