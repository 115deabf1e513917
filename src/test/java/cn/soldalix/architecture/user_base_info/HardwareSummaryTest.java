/*
 * Checks the hardware summary page that the group info page opens: a band or pen stored on the
 * test server for the signed-in user must appear in its list with its bound state. Each test
 * registers and signs in, puts a device record into the server store, opens NormalActivity with
 * the intent from HardwareSummaryFragment.newIntent, and lays out the RecyclerView so its rows
 * exist to be searched. The second test also drives the pen's connect form and checks that the
 * address typed there reaches the summary.
 */
package cn.soldalix.architecture.user_base_info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.tqltech.tqlpencomm.PenCommAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The hardware summary lists the user's cards with what is bound. */
public class HardwareSummaryTest extends AppTest {

    @Test
    public void boundBandShowsUnderTheUser() throws Exception {
        // The band's userId is read from UserInfo, so sign-in has to finish before the record is
        // built.
        register("13800000132", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000132", "secret1"));
        JsonObject band = new JsonObject();
        band.addProperty("macAddress", "AA:BB:CC:00:11:32");
        band.addProperty("cardType", "9");
        band.addProperty("cardId", "C-132");
        band.addProperty("name", "Blue band");
        band.addProperty("userId", UserInfo.getInstance().getUserId());
        // Stored in the bands table, keyed by its MAC address, before the page opens so the page's
        // first load can find it.
        server.getStore().put("bands", "AA:BB:CC:00:11:32", band);

        // As the group info page's hardware row opens it.
        Activity page = Robolectric.buildActivity(NormalActivity.class, HardwareSummaryFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1249", null)).setup().get();
        // Lets the page's loading run before the list is inspected.
        settle();

        RecyclerView rv = page.findViewById(R.id.recycle_view);
        // In a test there is no window to lay the RecyclerView out, so it has no child rows until
        // it is measured and laid out by hand; 480 by 1600 gives room for the few rows expected
        // here.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        assertTrue(showsText(rv, "Blue band"));
        // The band's row must carry the bound label as well as the band's name.
        assertTrue(showsText(rv, page.getString(R.string.ble_binded)));
        // The user's own row is a section title: no "Bind now" beside it.
        assertFalse(showsText(rv, page.getString(R.string.bind_imm)));
    }

    @Test
    public void penBoundFromItsCardShowsOnTheSummary() throws Exception {
        register("13800000133", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000133", "secret1"));
        JsonObject pen = new JsonObject();
        // Unlike the band, the pen record has no MAC address; it is keyed by its id, and its
        // address is given only through the connect form below.
        pen.addProperty("id", 133L);
        pen.addProperty("cardType", "11");
        pen.addProperty("name", "Smart pen");
        pen.addProperty("schoolId", "9");
        pen.addProperty("userId", UserInfo.getInstance().getUserId());
        server.getStore().put("bands", "133", pen);
        Activity page = Robolectric.buildActivity(NormalActivity.class, HardwareSummaryFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1249", 9L)).setup().get();
        settle();

        // The pen card opens the connect page; the pen switched on is bound and the summary shows its address.
        tapText(recyclerRow(page, 1), "Smart pen");
        settle();
        // Robolectric only records the started intent, so the connect page is built from it by
        // hand.
        Activity form = Robolectric.buildActivity(NormalActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.serial_num_edit_text)).setText("C4:BE:84:00:01:33");
        PenCommAgent.switchOn("C4:BE:84:00:01:33");
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // A second settle gives work queued during the first round a turn before the summary is
        // checked.
        settle();
        recyclerRow(page, 1);
        assertTrue(showsText(page.findViewById(R.id.recycle_view), "C4:BE:84:00:01:33"));
    }
}
