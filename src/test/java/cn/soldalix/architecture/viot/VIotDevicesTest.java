/*
 * Checks the IoT device list of one place and its add and edit form. openPlace signs in, stores
 * one device kind, builds a place from JSON and opens the list through
 * VIotDevicesListFragment.start, the same call the places list makes. row lays the list out and
 * returns the first row that shows a text. addForm taps the kind's add row, builds the form from
 * the started intent, fills in serial number and name and taps save. Tests check the stored viots
 * record, the toast for a missing serial number, renaming, and the scan result filling the serial
 * field.
 */
package cn.soldalix.architecture.viot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VIotPlacesResp;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** IoT devices of a place: one is added under its kind from the place's device list, then listed. */
public class VIotDevicesTest extends AppTest {

    /** Signs in, sets up the school's light kind and opens the device list of room 101. */
    private Activity openPlace() throws Exception {
        register("13800000015", "secret1");
        Activity login = AppStartTest.signIn("13800000015", "secret1");
        assertNotNull(awaitNextStarted(login));
        JsonObject kind = new JsonObject();
        // The kind keeps the store's own keys id2, name4 and extension2 and is stored under key
        // 31; a device added under it must carry categoryId 31.
        kind.addProperty("id2", 31);
        kind.addProperty("name4", "Lights");
        kind.addProperty("extension2", "1");
        server.getStore().put("viotCategories", "31", kind);
        // Parsed with the app's Gson so the place is built the same way the app builds it from a
        // server reply.
        VIotPlacesResp.VIotPlace place = cn.soldalix.groups.utils.JsonUtils.getGson().fromJson(
                "{\"id\":\"501\",\"schoolId\":\"9\",\"name\":\"Room 101\"}", VIotPlacesResp.VIotPlace.class);
        // The places list hands the chosen place on like this.
        VIotDevicesListFragment.start(login, place);
        // start only records the launch, so the list page is built from the recorded intent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return list;
    }

    /** The row of the list that shows the text. */
    private static View row(Activity list, String text) {
        RecyclerView rv = list.findViewById(R.id.recycle_view);
        rv.measure(0, 0);
        // The list has no window, so it has no rows until it is measured and laid out.
        rv.layout(0, 0, 480, 1600);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (showsText(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        // Null when no row shows the text; callers either assert on that or tap the row directly.
        return null;
    }

    /** Opens the add form from the kind's add row and types the serial number and name. */
    private static Activity addForm(Activity list, String serial, String name) {
        // The add row is found by its label text, since it is not a device.
        row(list, list.getString(R.string.add_category_course_title)).performClick();
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        // The form is built from the intent the list started for a result.
        Activity form = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        ((EditText) form.findViewById(R.id.item_vlot_serial_num).findViewById(R.id.value)).setText(serial);
        ((EditText) form.findViewById(R.id.item_vlot_name).findViewById(R.id.value)).setText(name);
        // Taps save; the caller decides how long to wait for it.
        form.findViewById(R.id.title_right_img_btn).performClick();
        return form;
    }

    @Test
    public void deviceIsAddedUnderItsKindAndListed() throws Exception {
        Activity list = openPlace();

        Activity form = addForm(list, "LX-0001", "Front light");
        // Settles up to five times, stopping as soon as the form finishes; if it never does, the
        // assertion below fails.
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }

        assertTrue(form.isFinishing());
        JsonObject kept = server.getStore().list("viots").get(0);
        // The device is stored under the place the list was opened for and the kind it was added
        // under.
        assertEquals("501", kept.get("placeId").getAsString());
        assertEquals("31", kept.get("categoryId").getAsString());
        // Hands the form's result back to the list, which should then show the new device.
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle();
        assertNotNull(row(list, "Front light"));
    }

    @Test
    public void deviceWithoutSerialNumberIsNotSent() throws Exception {
        Activity list = openPlace();

        Activity form = addForm(list, "", "Front light");
        // One settle is enough here, as the empty serial number is refused without a finished
        // request.
        settle();

        assertEquals(form.getString(R.string.smart_terminal_info_serial_number_empty), ShadowToast.getTextOfLatestToast());
        // Nothing reached the store, so the check runs before any request.
        assertTrue(server.getStore().list("viots").isEmpty());
    }

    @Test
    public void tappedDeviceIsRenamedAndListedAnew() throws Exception {
        JsonObject device = new JsonObject();
        device.addProperty("id", "7001");
        device.addProperty("placeId", "501");
        device.addProperty("categoryId", "31");
        device.addProperty("categoryType", "1");
        device.addProperty("serialNumber", "LX-0009");
        device.addProperty("name", "Old light");
        device.addProperty("status", "1");
        // Stored before openPlace so the list's first load includes it.
        server.getStore().put("viots", "7001", device);
        Activity list = openPlace();

        // Tapping a device row opens the form for editing, started for a result.
        row(list, "Old light").performClick();
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        ((EditText) form.findViewById(R.id.item_vlot_name).findViewById(R.id.value)).setText("Hall light");
        form.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }

        assertTrue(form.isFinishing());
        assertEquals("Hall light", server.getStore().get("viots", "7001").get("name").getAsString());
        // The rename keeps the serial number that was stored.
        assertEquals("LX-0009", server.getStore().get("viots", "7001").get("serialNumber").getAsString());
        shadowOf(list).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle();
        assertNotNull(row(list, "Hall light"));
    }

    @Test
    public void scanButtonWithCameraAllowedFillsTheScannedSerialNumber() throws Exception {
        Activity list = openPlace();
        // Camera access is granted before the form opens, so the scan button takes the allowed
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(list, list.getString(R.string.add_category_course_title)).performClick();
        Activity form = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();

        // The title bar's right button, beside the save image button, starts the scan.
        form.findViewById(R.id.title_right_btn).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull(scan);
        // The na_zz extra names the fragment class that NormalActivity is asked to show.
        assertEquals("cn.soldalix.architecture.scan.QrCodeScanFragment", scan.intent.getStringExtra("na_zz"));
        // A scan result carries the scanned code in its id extra.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("id", "LX-0042"));
        assertEquals("LX-0042", ((EditText) form.findViewById(R.id.item_vlot_serial_num)
                .findViewById(R.id.value)).getText().toString());
    }
}
