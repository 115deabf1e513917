/*
 * Binds the card-reader band from the other hardware page over Bluetooth LE. Tapping its row
 * starts the connect page for a result. That page is built step by step, so location can be turned
 * on before it starts. Two scan results with the same reader name are fed through the shadow
 * scanner, and the looper is moved on three seconds. The test then checks that the stronger reader
 * is saved in preferences, that the device page opens, and that the row shows the band as bound
 * once the result returns.
 */
package cn.soldalix.hardware.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BleDeviceFragment;
import cn.soldalix.groups.ui.fragment.OtherHareFragment;

/** The teacher band (a card reader) is bound from the hardware page over Bluetooth LE. */
public class ConnectNfcBandTest extends AppTest {

    @Test
    public void strongestReaderIsBoundAndShown() throws Exception {
        register("13800000062", "secret1");
        Activity login = AppStartTest.signIn("13800000062", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call takes one started intent off the sign-in's queue, and the empty loop stops at
        // null, leaving the queue empty.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted before any scan page is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        Activity hare = Robolectric.buildActivity(NormalActivity.class, OtherHareFragment.createIntent(app)).setup().get();
        hare.findViewById(R.id.teacher_band).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(hare).getNextStartedActivityForResult();
        // Only create runs here, so the location settings are in place before start and resume.
        ActivityController<NormalActivity> controller = Robolectric.buildActivity(NormalActivity.class, bind.intent).create();
        // Location is on, as the scan asks before it starts.
        LocationManager location = controller.get().getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity connect = controller.start().postCreate(null).resume().visible().get();

        // The screen turned Bluetooth on and scans; two readers answer, the nearer one is taken.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The page is expected to have turned Bluetooth on by itself.
        assertTrue(adapter.isEnabled());
        // The first registered scan callback is taken as the page's.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(ScanSettingsCallbackType.ALL, reader(adapter, "00:11:22:33:44:01", -80));
        // An RSSI of -40 is stronger than -80, so this second reader is the one expected to be
        // kept.
        scan.onScanResult(ScanSettingsCallbackType.ALL, reader(adapter, "00:11:22:33:44:02", -40));
        // Three seconds of main-looper time run the page's delayed work before the choice is
        // checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // The chosen device is saved under the reader name and the user's id, and the saved text
        // contains its MAC.
        String kept = AppPreferences.getBleDevice(app, "FW_ble_card_reader", UserInfo.getInstance().getUserId());
        assertTrue(kept, kept.contains("00:11:22:33:44:02"));
        Intent page = shadowOf(connect).getNextStartedActivity();
        assertEquals("FW_ble_card_reader", page.getStringExtra("name"));
        // The next page is the BleDeviceFragment page for the reader name, and the connect page
        // finishes.
        assertTrue(page.toUri(0).contains(BleDeviceFragment.class.getName()));
        assertTrue(connect.isFinishing());

        // Both screens are NormalActivity pages, so the result goes back by its request code.
        shadowOf(hare).callOnActivityResult(bind.requestCode, Activity.RESULT_OK, shadowOf(connect).getResultIntent());
        // Once the result is handled, the teacher band row is expected to show the bound text.
        assertTrue(showsText(hare.findViewById(R.id.teacher_band), hare.getString(R.string.ble_binded)));
    }

    /**
     * Builds a scan result for a device named as a card reader, with the given signal strength, no
     * scan record and a zero timestamp.
     */
    private static ScanResult reader(BluetoothAdapter adapter, String mac, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("FW_ble_card_reader");
        return new ScanResult(device, null, rssi, 0L);
    }

    /** ScanSettings.CALLBACK_TYPE_ALL_MATCHES. */
    private static final class ScanSettingsCallbackType {
        static final int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
