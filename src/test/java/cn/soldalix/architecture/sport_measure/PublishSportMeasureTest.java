/*
 * The first test builds the class's page from the intent that PublishSportMeasureFragment.launch
 * starts and checks that the stored measurement's key is shown. It then taps one button twice: the
 * stored status goes to "2" and then "3", and the button's text goes from start to end to reset. A
 * second page opened on the running measurement must have message 2 queued on its fragment's
 * handler. The second test answers the location permission request with a grant and idles the
 * handler's looper. It then expects an LE scan callback, none after destroy, and one again on
 * reopening without a second request.
 */
package cn.soldalix.architecture.sport_measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A class's sport measurement, as the publish menu opens its page: started and ended. */
public class PublishSportMeasureTest extends AppTest {

    @Test
    public void theMeasurementIsStartedAndEnded() throws Exception {
        register("13800002321", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002321", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // launch is given the group's number, not its id.
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // What the class's publish menu does with the sport measure app (PublishMessageFooter).
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        PublishSportMeasureFragment.launch(menu, null, number);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull(intent);
        ActivityController<NormalActivity> controller = Robolectric.buildActivity(NormalActivity.class, intent);
        Activity page = controller.setup().visible().get();
        settle();
        // The first stored determination is taken as the page's measurement, and its key must
        // appear on the page.
        JsonObject measure = server.getStore().list("determinations").get(0);
        assertTrue(showsText(page.getWindow().getDecorView(), measure.get("key").getAsString()));
        Button start = (Button) page.findViewById(R.id.start_btn);
        // Before any tap, the single button shows the start string.
        assertEquals(page.getString(R.string.sport_measure_start), start.getText().toString());

        start.performClick();
        settle();
        // One tap sets the stored status to "2" and turns the same button into the end action.
        assertEquals("2", server.getStore().get("determinations", measure.get("id").getAsString()).get("status").getAsString());
        assertEquals(page.getString(R.string.sport_measure_end), start.getText().toString());
        // The running measurement opened again: its page uploads the bands' data too.
        ActivityController<NormalActivity> again = Robolectric.buildActivity(NormalActivity.class, intent);
        // The fragment is taken straight from the fragment manager so that its "handler" field can
        // be read through field().
        Object reopened = again.setup().get().getSupportFragmentManager().getFragments().get(0);
        settle();
        // hasMessages(2) only checks that a message with what equal to 2 is queued; the message is
        // not run.
        assertTrue(((Handler) field(reopened, "handler")).hasMessages(2));
        // This tap goes to the first page's button, not to the reopened page.
        start.performClick();
        settle();
        assertEquals("3", server.getStore().get("determinations", measure.get("id").getAsString()).get("status").getAsString());
        assertEquals(page.getString(R.string.sport_measure_reset), start.getText().toString());
        // Leaving the page stops its timers and scan.
        controller.pause().stop().destroy();
        again.pause().stop().destroy();
    }

    @Test
    public void allowingTheLocationStartsTheBandsScan() throws Exception {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // signInWithClassGroup returns the group's record, and its number is what launch takes.
        PublishSportMeasureFragment.launch(menu, null, signInWithClassGroup("13800002322").get("number").getAsString());
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<NormalActivity> controller = Robolectric.buildActivity(NormalActivity.class, intent);
        Activity page = controller.setup().visible().get();
        settle();
        // The page asks for the location that the bands' scan needs, and the user taps Allow.
        ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        // Other activities may be started for result first, so they are skipped until one carries
        // the request-permissions action. If none does, ask becomes null and the loop throws.
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(ask.intent.getAction())) {
            ask = shadowOf(page).getNextStartedActivityForResult();
        }
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // There is one grant code for each requested name, so the two arrays have the same length.
        int[] granted = new int[names.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granting on the application's shadow makes later permission checks pass, which the
        // reopened page relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // The result is shaped as the framework's permission screen returns it, with names and
        // results side by side.
        shadowOf(page).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        settle();
        Handler handler = (Handler) field(controller.get().getSupportFragmentManager().getFragments().get(0), "handler");
        // Idling the looper for three seconds runs any delayed posts that fall due in that window.
        shadowOf(handler.getLooper()).idleFor(Duration.ofSeconds(3));

        // Bluetooth is on and the scan hears the bands.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(adapter.isEnabled());
        // A non-empty callback list on the LE scanner's shadow shows that the page started a scan.
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        controller.pause().stop().destroy();

        // Opened again with the location already allowed, the page scans without asking.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        controller = Robolectric.buildActivity(NormalActivity.class, intent).setup().visible();
        settle();
        handler = (Handler) field(controller.get().getSupportFragmentManager().getFragments().get(0), "handler");
        shadowOf(handler.getLooper()).idleFor(Duration.ofSeconds(3));
        // No request is answered this time; the scan relies on the grant kept from before.
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        controller.pause().stop().destroy();
    }
}
