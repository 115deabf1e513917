/*
 * Drives the scan flow against the test server. scanScreen signs in a new user, creates one school
 * group and stores a virtual screen record tied to that school's id. It then opens the scanner
 * page and passes the first fragment a scan result that names the screen's clientId. The intent
 * this starts must name ScanVScreenBindingFragment in "na_zz", and that same intent is built into
 * the binding page that the tests inspect. The tests unbind a screen that has no place, check that
 * a placed screen hides its unbind button, and scan an unknown clientId to get only a toast.
 */
package cn.soldalix.architecture.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A virtual screen's code, scanned, opens its binding page, where it is unbound from its school. */
public class ScanVScreenBindingTest extends AppTest {

    /** Signs in, adds the school's screen and scans its code; returns the binding page. */
    private Activity scanScreen(String mobile, String placeName) throws Exception {
        register(mobile, "secret1");
        // Registering does not sign the user in. The launch page returned by signIn must start its
        // next page before the group is posted as that user.
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School One\"}]}");
        JsonObject screen = new JsonObject();
        screen.addProperty("id", "501");
        screen.addProperty("serialNumber", "VS-501");
        screen.addProperty("clientId", "client-501");
        // The server assigns the group's id, so the screen's schoolId is read back from the stored
        // group.
        screen.addProperty("schoolId", server.getStore().list("groups").get(0).get("id").getAsString());
        // A null placeName leaves placeId and placeName off the record, which is the unplaced case
        // the unbind test relies on.
        if (placeName != null) {
            screen.addProperty("placeId", 9);
            screen.addProperty("placeName", placeName);
        }
        // The key "501" is the same value as the record's id field.
        server.getStore().put("vscreens", "501", screen);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The page is built with setup() only. The scan result is then handed straight to its
        // fragment's callback, with no camera involved.
        Activity scanner = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createScanIntent(
                RuntimeEnvironment.getApplication()).putExtra("scan_result", true)).setup().get();
        // The camera permission asked for at the start is not the page looked for.
        shadowOf(scanner).clearNextStartedActivities();
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult("{\"type\":\"7\",\"clientId\":\"client-501\"}", null);
        // The result's type "7" and clientId "client-501" match the stored screen, so a page
        // starts. The unknown-code test shows that another clientId starts none.
        Intent binding = awaitNextStarted(scanner);
        assertNotNull(binding);
        assertEquals(ScanVScreenBindingFragment.class.getName(), binding.getStringExtra("na_zz"));
        // The page is built from the very intent the scanner started, so its fragment gets the
        // arguments the scan produced.
        Activity page = Robolectric.buildActivity(NormalActivity.class, binding).setup().visible().get();
        // settle lets the page's request for the screen return before any text is checked.
        settle();
        return page;
    }

    @Test
    public void anUnplacedScreenIsUnboundFromItsSchool() throws Exception {
        Activity page = scanScreen("13800002311", null);
        assertTrue(showsText(page.getWindow().getDecorView(), "VS-501"));
        page.findViewById(R.id.unbind_btn).performClick();
        confirmDialog();
        settle();
        // Unbinding removes the only stored screen, so the list is empty afterwards.
        assertTrue(server.getStore().list("vscreens").isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anUnknownScreensCodeOpensNoPage() throws Exception {
        register("13800002313", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002313", "secret1")));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Activity scanner = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createScanIntent(
                RuntimeEnvironment.getApplication()).putExtra("scan_result", true)).setup().get();
        shadowOf(scanner).clearNextStartedActivities();
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult("{\"type\":\"7\",\"clientId\":\"client-404\"}", null);
        settle();
        // The unknown clientId starts no activity at all; the only sign of it is the server's
        // message in a toast.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertEquals("no such screen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlacedScreenShowsItsPlaceWithoutUnbinding() throws Exception {
        Activity page = scanScreen("13800002312", "Hall A");
        assertTrue(showsText(page.getWindow().getDecorView(), "Hall A"));
        // The placed screen's button is INVISIBLE rather than GONE, so it still takes up its
        // space.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.unbind_btn).getVisibility());
    }
}
