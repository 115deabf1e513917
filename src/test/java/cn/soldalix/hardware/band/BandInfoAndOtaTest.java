/*
 * Drives the band's base info page and its firmware update page against the test server that
 * AppTest holds. The base info tests seed the signed-in user's record in the server store, open
 * the page as the hardware summary does, and change values through the sex picker and the height
 * form. They then check the server record and the JSON handed to the connect page in its "text"
 * extra. The update test connects a BleDevice through BleManager and fakes the band's GATT service
 * with ShadowBluetoothGatt. It then plays the band: it reads each written packet, checks the
 * checksum and answers on the extra characteristic until the image is complete.
 */
package cn.soldalix.hardware.band;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BleDevice;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.BleManager;
import cn.soldalix.hardware.band.gatt.BandDevice;

/** A band's wearer gives the base info the band needs; a connected band is updated over the air in blocks. */
public class BandInfoAndOtaTest extends AppTest {

    /**
     * Waits until the sign-in starts its next screen, so UserInfo holds the new user's id before
     * any page opens. Returns the sign-in activity, which the pages use as their context.
     */
    private Activity signIn(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        return login;
    }

    /** Opens the base info page of the signed-in user, as the hardware summary opens it. */
    private Activity baseInfo(Activity login) throws Exception {
        // The page is settled after setup, so the values it loads from the server are shown before
        // the test reads any row.
        Activity page = Robolectric.buildActivity(NormalActivity.class, InputBaseInfoFragment.newIntent(login, null,
                UserInfo.getInstance().getUserId(), null, null)).setup().get();
        settle();
        return page;
    }

    /**
     * Each info row holds a child with the id value, and this reads that child's text, so the rows
     * must keep that id.
     */
    private static String value(Activity page, int row) {
        return ((TextView) page.findViewById(row).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void baseInfoIsKeptAndHandedToTheConnectPage() throws Exception {
        Activity login = signIn("13800000191");
        // Properties added to this record before baseInfo opens the page are the values the page
        // shows.
        JsonObject me = server.getStore().get("users", UserInfo.getInstance().getUserId());
        me.addProperty("birthDay", "2015-03-02");
        me.addProperty("height", 140);
        me.addProperty("weight", 35);
        Activity page = baseInfo(login);
        assertEquals("2015-03-02", value(page, R.id.item_birthday));

        // Sex: the second choice of the picker.
        page.findViewById(R.id.item_sex).performClick();
        // The picker is a dialog holding a list. Item 1, the second choice, is shown as woman and
        // saved on the server as sex 2.
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(choices).performItemClick(1);
        settle();
        assertEquals(page.getString(R.string.sex_woman), value(page, R.id.item_sex));
        // The choice is saved at once, before Next is pressed.
        assertEquals(2, server.getStore().get("users", UserInfo.getInstance().getUserId()).get("sex").getAsInt());

        // Height: typed in its own form.
        page.findViewById(R.id.item_height).performClick();
        // The height row starts its form for a result. The test builds that form from the captured
        // intent, because Robolectric does not launch it.
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(NormalActivity.class, edit.intent).setup().get();
        EditText height = form.findViewById(R.id.value);
        // The form is prefilled with the stored height of 140.
        assertEquals("140", height.getText().toString());
        height.setText("152");
        form.findViewById(R.id.title_right_img_btn).performClick();
        // Saving goes through the server, so the test settles up to five times, until the form
        // finishes.
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }
        assertTrue(form.isFinishing());
        assertEquals(152, server.getStore().get("users", UserInfo.getInstance().getUserId()).get("height").getAsInt());
        // The form's result is handed back to the page by hand. Without this step the row would
        // still show 140.
        shadowOf(page).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // The row shows the number followed by the length unit string.
        assertEquals("152" + page.getString(R.string.unit_of_length), value(page, R.id.item_height));

        // Next: the connect page gets the info for the band.
        page.findViewById(R.id.title_right_btn).performClick();
        Intent connect = shadowOf(page).getNextStartedActivity();
        // The connect page gets the base info as a JSON string, holding the new sex and height and
        // the seeded weight of 35.
        JsonObject info = com.google.gson.JsonParser.parseString(connect.getStringExtra("text")).getAsJsonObject();
        assertEquals(2, info.get("sex").getAsInt());
        assertEquals(152, info.get("height").getAsInt());
        assertEquals(35, info.get("weight").getAsInt());
        assertEquals(UserInfo.getInstance().getUserId(), connect.getStringExtra("userId"));
    }

    @Test
    public void sexFromTheServerIsHandedOnWithoutPickingItAgain() throws Exception {
        Activity login = signIn("13800000195");
        JsonObject me = server.getStore().get("users", UserInfo.getInstance().getUserId());
        // Sex is already on the server, so Next goes on even though the picker is never used.
        me.addProperty("sex", 2);
        me.addProperty("birthDay", "2015-03-02");
        me.addProperty("height", 140);
        me.addProperty("weight", 35);
        Activity page = baseInfo(login);

        page.findViewById(R.id.title_right_btn).performClick();
        Intent connect = shadowOf(page).getNextStartedActivity();
        assertEquals(2, com.google.gson.JsonParser.parseString(connect.getStringExtra("text")).getAsJsonObject().get("sex").getAsInt());
    }

    @Test
    public void baseInfoWithoutSexIsNotHandedOn() throws Exception {
        Activity login = signIn("13800000192");
        Activity page = baseInfo(login);

        page.findViewById(R.id.title_right_btn).performClick();

        // Without a sex, Next shows the base info toast and starts no page.
        assertEquals(page.getString(R.string.input_base_info_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void boundBandsPageShowsItsHoldersBaseInfoAndCard() throws Exception {
        Activity login = signIn("13800000194");
        String me = UserInfo.getInstance().getUserId();
        JsonObject user = server.getStore().get("users", me);
        user.addProperty("sex", 2);
        user.addProperty("birthDay", "2015-03-02");
        user.addProperty("height", 140);
        // The band record is keyed by its MAC and ties card type 9 and the card id to this user.
        JsonObject band = new JsonObject();
        band.addProperty("id", 77);
        band.addProperty("macAddress", "C8:FD:19:00:00:03");
        band.addProperty("cardType", "9");
        band.addProperty("cardId", "0A1B2C3D");
        band.addProperty("userId", me);
        server.getStore().put("bands", "C8:FD:19:00:00:03", band);

        // As the hardware summary opens a bound band's row.
        Activity page = Robolectric.buildActivity(NormalActivity.class, AboutBandFragment.newIntent(login, me, false,
                77L, null, 9L, "C8:FD:19:00:00:03")).setup().get();
        // Settling lets the page's loads finish, so the rows show the seeded user and band values.
        settle();

        // Sex code 2 is shown as the woman text, and the card id comes from the band record for
        // the MAC in the intent.
        assertEquals(page.getString(R.string.sex_woman), value(page, R.id.item_sex));
        assertEquals("2015-03-02", value(page, R.id.item_birthday));
        assertEquals("140" + page.getString(R.string.unit_of_length), value(page, R.id.item_height));
        assertEquals("0A1B2C3D", value(page, R.id.item_card_id));
    }

    /**
     * Makes a characteristic that can be written, read and notified, and adds it to the service.
     * Every characteristic of the fake band gets these same properties.
     */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        return c;
    }

    @Test
    public void firmwareIsSentInBlocksAndTheNewVersionKept() throws Exception {
        Activity login = signIn("13800000193");
        // The bytes follow i * 7 + 3, so neighbouring bytes differ, and a dropped or reordered
        // byte shows up in the final comparison.
        byte[] firmware = new byte[150];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7 + 3);
        }
        // The image is written to the app's cache dir, and the update page reads it from the path
        // in its intent.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "band-2.1.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }

        // The band, connected as the connect page leaves it.
        BleDevice band = new BleDevice();
        band.mac = "C8:FD:19:00:00:01";
        band.type = 2;
        // The app opens the GATT connection itself. The shadow device then holds the BluetoothGatt
        // the app made, and the test takes the first one.
        assertTrue(BleManager.getInstance().connect(band));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(band.mac);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt bandSide = shadowOf(gatt);
        // The fake band offers BandDevice's service with four ordinary characteristics and the
        // extra one, which carries the update acknowledgements.
        BluetoothGattService service = new BluetoothGattService(BandDevice.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{BandDevice.writeCharUuid, BandDevice.notifyCharUuid, BandDevice.stepCharUuid, BandDevice.infoCharUuid}) {
            characteristic(service, uuid);
        }
        BluetoothGattCharacteristic ota = characteristic(service, BandDevice.extraCharUuid);
        bandSide.addDiscoverableService(service);
        // Reporting the connected state lets the app go on with the service just added.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);

        // The band's about page opens the update with the new version and the downloaded image.
        Activity update = Robolectric.buildActivity(NormalActivity.class,
                BandOTAFragment.newIntent(login, "2.1", file.getAbsolutePath())).setup().get();
        // Moving the main looper on by 2.1 seconds runs the page's delayed steps, so the first
        // block is written before the loop reads it.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);

        // The band takes each block: a block and its checksum, then acknowledges it with its progress.
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The loop expects the whole image in exactly three packets.
        for (int block = 0; block < 3; block++) {
            byte[] packet = bandSide.getLatestWrittenBytes();
            // Each packet is a data chunk followed by one checksum byte.
            byte[] chunk = Arrays.copyOf(packet, packet.length - 1);
            int sum = 0;
            // The checksum is the low byte of the sum of the chunk's unsigned bytes. For chunk
            // bytes 3, 10 and 17 the sum is 30, so the last byte must be 30.
            for (byte b : chunk) sum += b & 0xff;
            assertEquals((byte) sum, packet[packet.length - 1]);
            received.write(chunk);
            // The band reports progress 33 and 66, then 0xff for the last block.
            int progress = block == 2 ? 0xff : (block + 1) * 33;
            // The acknowledgement: the block's position (high byte first), "f0" and the progress.
            ota.setValue(new byte[]{0, 0, 0, (byte) block, 0, (byte) 0xf0, (byte) progress});
            // The notification is delivered by calling the app's GATT callback directly. The main
            // looper then runs, so the reply is handled and the next block is written.
            bandSide.getGattCallback().onCharacteristicChanged(gatt, ota);
            ShadowLooper.idleMainLooper();
            if (block == 0) {
                // After the first acknowledgement, with progress 33, the page is expected to show
                // 34 followed by the progress format string.
                assertEquals("34" + update.getString(R.string.process_fmt),
                        ((TextView) update.findViewById(R.id.process)).getText().toString());
            }
        }
        settle();

        // The chunks joined in order must equal the image byte for byte.
        assertArrayEquals(firmware, received.toByteArray());
        // After the last acknowledgement, the version passed in the intent is stored on the band's
        // server record.
        assertEquals("2.1", server.getStore().get("bands", "C8:FD:19:00:00:01").get("version").getAsString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
