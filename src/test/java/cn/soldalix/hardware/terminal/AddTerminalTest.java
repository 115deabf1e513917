/*
 * Drives two flows through the terminal list that TerminalGroupListFragment opens for a group:
 * adding an attendance terminal, and giving a screen terminal one of the school's screen groups.
 * Each test registers and signs in, creates a group under parent 5001 and seeds the server store
 * with categories, places or screen groups. It then moves screen by screen, building each started
 * intent into an activity and handing results back with receiveResult. The first test also answers
 * for the terminal over a shadow Bluetooth GATT connection, and checks that the reported and
 * rewritten network reach the form and the saved record.
 */
package cn.soldalix.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An attendance terminal is added from the school's terminal list: its network set over Bluetooth, bound to a place. */
public class AddTerminalTest extends AppTest {

    /**
     * Each characteristic can be read, written and notified. It is returned so the test can set
     * the value the form reads, or fire a change callback on it.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(c);
        return c;
    }

    /**
     * Measures and lays the list out at 480 by 1600 so its rows exist as child views. Without the
     * layout, getChildAt would have no rows to return.
     */
    private static RecyclerView list(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycle_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    /** Lets the clock run (the terminal client spaces its Bluetooth steps by a few hundred ms) until done. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Makes up to 40 rounds. Each round advances the main looper by 100 ms and sleeps 50 ms of
        // real time so other threads can run. It stops early once the condition holds and returns
        // quietly if the rounds run out, so callers assert the result afterwards.
        for (int i = 0; i < 40 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    @Test
    public void terminalIsAddedWithItsNetworkAndPlace() throws Exception {
        register("13800000201", "secret1");
        Activity login = AppStartTest.signIn("13800000201", "secret1");
        assertNotNull(awaitNextStarted(login));
        GroupInfo info = new GroupInfo();
        info.setName("Front office");
        info.setParentId(5001L);
        // The group is created on the server under parent 5001. Its server-assigned number is read
        // back from the store and used as both the group number and the group id of the list.
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        JsonObject door = new JsonObject();
        door.addProperty("id", 301L);
        door.addProperty("name", "Classroom door");
        door.addProperty("value", "1");
        door.addProperty("type", "187");
        server.getStore().put("categories", "301", door);
        // Seeds two places of school 5001. The picker later taps the second row, so the saved
        // terminal must carry place id 402.
        for (String[] p : new String[][]{{"401", "Room 101"}, {"402", "Room 102"}}) {
            JsonObject place = new JsonObject();
            place.addProperty("id", Long.parseLong(p[0]));
            place.addProperty("schoolId", 5001L);
            place.addProperty("name", p[1]);
            server.getStore().put("places", p[0], place);
        }

        // The group's attendance terminal app opens the list; its add button opens the form.
        ParameterEntity entity = new ParameterEntity.Builder().setGroupNumber(number).setGroupId(number)
                .setManager(Boolean.TRUE).setTitle("Terminals").setMessageType("1227").build();
        Activity terminals = Robolectric.buildActivity(NormalActivity.class,
                TerminalGroupListFragment.newIntent(login, entity)).setup().get();
        settle();
        terminals.findViewById(R.id.new_msg).performClick();
        // The add button starts the form for a result. The test takes that intent from the shadow
        // and builds the form from it.
        ShadowActivity.IntentForResult add = shadowOf(terminals).getNextStartedActivityForResult();
        // Camera permission is granted before the form is created, so the scan button opens the
        // scanner directly rather than asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity form = Robolectric.buildActivity(NormalActivity.class, add.intent).setup().get();
        settle();
        // The scan button, with the camera allowed, opens the scanner for the terminal's code.
        form.findViewById(R.id.title_right_btn).performClick();
        // The scanner runs inside NormalActivity and is named by the na_zz extra, so the test
        // checks that extra's value.
        assertEquals("cn.soldalix.architecture.scan.QrCodeScanFragment",
                shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("na_zz"));
        ((EditText) form.findViewById(R.id.serial_num_edit_text)).setText("VB-0001");
        ((EditText) form.findViewById(R.id.mac_edit_text)).setText("0c:1a:10:00:00:07");

        // Network: the form connects to the terminal, which reports its network.
        form.findViewById(R.id.item_net_cfg).performClick();
        // The started intent is only drained here. The same click also opened a GATT connection to
        // the typed MAC, which the test looks up next.
        shadowOf(form).getNextStartedActivityForResult();
        // The adapter is asked for the upper-case form of the typed address. The first GATT on
        // that device is the one the form opened.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0C:1A:10:00:00:07");
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt terminal = shadowOf(gatt);
        // The service carries four characteristics. The one ending a1 holds the configuration the
        // form reads on connecting, and the one ending a3 carries the terminal's answer to a
        // write.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ipConfig = characteristic(service, "0000ffa1-0000-1000-8000-00805f9b34fb");
        characteristic(service, "0000ffa2-0000-1000-8000-00805f9b34fb");
        BluetoothGattCharacteristic setIp = characteristic(service, "0000ffa3-0000-1000-8000-00805f9b34fb");
        characteristic(service, "0000ffa4-0000-1000-8000-00805f9b34fb");
        // Static (0), 192.168.1.50/24, gateway 192.168.1.1, DNS 8.8.4.4 and 8.8.8.8.
        ipConfig.setValue(new byte[]{0, (byte) 192, (byte) 168, 1, 50, 24, (byte) 192, (byte) 168, 1, 1, 8, 8, 4, 4, 8, 8, 8, 8});
        // The service is added before the connection change is simulated, so it is there when the
        // form discovers services after connecting.
        terminal.addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        final TextView net = form.findViewById(R.id.item_net_cfg).findViewById(R.id.value);
        // Waits until the network row shows the address read from the a1 characteristic. With the
        // layout in the comment above, that is 192.168.1.50.
        waitFor(() -> "192.168.1.50".contentEquals(net.getText()));
        assertEquals("192.168.1.50", net.getText().toString());

        // The user gives it another address; the terminal takes it.
        form.findViewById(R.id.item_net_cfg).performClick();
        // A second click on the network row opens the config page, prefilled with the address the
        // terminal reported.
        ShadowActivity.IntentForResult cfg = shadowOf(form).getNextStartedActivityForResult();
        Activity config = Robolectric.buildActivity(NormalActivity.class, cfg.intent).setup().get();
        EditText ip = config.findViewById(R.id.ip_addr_edit_text);
        assertEquals("192.168.1.50", ip.getText().toString());
        ip.setText("192.168.1.60");
        config.findViewById(R.id.ok_btn).performClick();
        // Waits for the form to write a configuration longer than one byte. Byte 0 is the mode and
        // bytes 1 to 4 are the address, so byte 4 is the last octet. It is masked with 0xff to
        // read it unsigned, giving 60 for 192.168.1.60.
        waitFor(() -> terminal.getLatestWrittenBytes() != null && terminal.getLatestWrittenBytes().length > 1);
        byte[] written = terminal.getLatestWrittenBytes();
        assertEquals(60, written[4] & 0xff);
        // The terminal answers on a3 with a single 0 byte, delivered through the GATT callback as
        // a notification. After that answer the config page finishes.
        setIp.setValue(new byte[]{0});
        terminal.getGattCallback().onCharacteristicChanged(gatt, setIp);
        waitFor(config::isFinishing);
        assertTrue(config.isFinishing());
        // Handing the config page's result to the form updates the network row without another
        // Bluetooth read.
        shadowOf(form).receiveResult(cfg.intent, Activity.RESULT_OK, shadowOf(config).getResultIntent());
        assertEquals("192.168.1.60", net.getText().toString());

        // Place: picked from the school's places.
        form.findViewById(R.id.item_bind_place).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity places = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        // Row 1 is the second place, Room 102 with id 402.
        list(places).getChildAt(1).performClick();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(places).getResultIntent());

        // The title image button saves the terminal. The form finishes once the server has stored
        // a vboxes record.
        form.findViewById(R.id.title_right_img_btn).performClick();
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
        // The single stored record carries the typed serial, the picked place 402, a bluetooth
        // flag of "1" and the rewritten address.
        JsonObject box = server.getStore().list("vboxes").get(0);
        assertEquals("VB-0001", box.get("serialNumber").getAsString());
        assertEquals("1", box.get("type").getAsString());
        assertEquals(402L, box.get("placeId").getAsLong());
        assertEquals("1", box.get("bluetooth").getAsString());
        assertEquals("192.168.1.60", box.get("ipAddress").getAsString());
    }

    @Test
    public void screenIsGivenOneOfTheSchoolsScreenGroups() throws Exception {
        register("13800000202", "secret1");
        Activity login = AppStartTest.signIn("13800000202", "secret1");
        assertNotNull(awaitNextStarted(login));
        GroupInfo info = new GroupInfo();
        info.setName("Front office");
        info.setParentId(5001L);
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // Seeds two screen groups of school 5001. The picker must list exactly these two, and the
        // test picks the second.
        for (String[] c : new String[][]{{"61", "Hall screens"}, {"62", "Gym screens"}}) {
            JsonObject category = new JsonObject();
            category.addProperty("id", Long.parseLong(c[0]));
            category.addProperty("name", c[1]);
            category.addProperty("schoolId", 5001L);
            server.getStore().put("vscreenCategories", c[0], category);
        }

        // The group's screen terminal app opens the list; its add button opens the form.
        ParameterEntity entity = new ParameterEntity.Builder().setGroupNumber(number).setGroupId(number)
                .setManager(Boolean.TRUE).setTitle("Screens").setMessageType("1246").build();
        Activity screens = Robolectric.buildActivity(NormalActivity.class,
                TerminalGroupListFragment.newIntent(login, entity)).setup().get();
        settle();
        screens.findViewById(R.id.new_msg).performClick();
        Activity form = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(screens).getNextStartedActivityForResult().intent).setup().get();
        settle();

        // Its screen group: picked from the school's groups.
        form.findViewById(R.id.item_place_type).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity groups = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        // Two rows means only the two seeded screen groups of the school are offered.
        assertEquals(2, list(groups).getAdapter().getItemCount());
        list(groups).getChildAt(1).performClick();
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        // The picked group's name appears in the form's place type row once the picker's result is
        // handed back.
        assertEquals("Gym screens",
                ((TextView) form.findViewById(R.id.item_place_type).findViewById(R.id.value)).getText().toString());
    }
}
