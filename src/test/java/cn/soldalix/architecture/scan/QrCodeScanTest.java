/*
 * Robolectric tests that drive the app's scanner without a camera. Each test signs in against
 * AppTest's server and builds NormalActivity from a scan intent. It then feeds text to the scanner
 * in one of two ways: straight into the first fragment's ScanCallback2, or as a PNG of an encoded
 * QR code handed back through the Pictures picker. The checks look at the next started intent's
 * "na_zz" extra, the latest toast, records in the server store, or which tab and fragment are
 * shown. settle() lets queued work finish before anything is checked.
 */
package cn.soldalix.architecture.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's QR code is scanned from the add-group page's scanner and its result handled. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeScanTest extends AppTest {

    @Override
    protected File dataFolder() throws Exception {
        // copyData copies the school resources into target/qr-scan-data, and its result is
        // returned as this class's data folder.
        return copyData(new File("src/test/resources/drive/school"), new File("target/qr-scan-data"));
    }

    /** Signs in and opens the scanner as the add-group page does (results handled here). */
    private Activity openScanner() throws Exception {
        register("13800000014", "secret1");
        // A non-null intent means sign-in went on to start a next page. The scanner is opened only
        // after that, so its results apply to the signed-in user.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000014", "secret1")));
        return openScanner(NormalActivity.createScanIntent(RuntimeEnvironment.getApplication()));
    }

    /**
     * Takes any scan intent, so a test can add extras of its own first. The silent ringer and the
     * granted permissions are set before setup(), so they are already in place while the activity
     * is created, started and resumed.
     */
    private static Activity openScanner(Intent intent) {
        // A silent phone: the scanner plays no beep.
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The camera and location the scanner asks for are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The scan_result extra is added to every intent opened here. setup() runs the activity's
        // lifecycle, and get() returns the activity instance.
        return Robolectric.buildActivity(NormalActivity.class, intent.putExtra("scan_result", true)).setup().get();
    }

    /** Hands decoded text on the way the camera's decoder does. */
    private static void scan(Activity scanner, String text) {
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult(text, null);
    }

    /** Picks a picture of the QR code of the text from the scanner's Pictures button, as the picker hands it back. */
    private static void pickPicture(Activity scanner, String text) throws Exception {
        // Encodes the text as a 300 by 300 QR matrix, in which get(x, y) is true for a dark
        // module.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                // Dark modules become opaque black and light ones opaque white, giving a plain
                // two-tone picture for the scanner to decode.
                picture.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The picture is always written to the same code.png in the scanner's cache folder, so
        // each call overwrites the last one.
        File file = new File(scanner.getCacheDir(), "code.png");
        // The stream is closed before the picker result names the file, so the PNG is complete by
        // the time the scanner reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tapping the Pictures button starts the picker; Robolectric records that intent instead
        // of opening a real picker.
        scanner.findViewById(R.id.title_right_btn).performClick();
        Intent picker = shadowOf(scanner).getNextStartedActivity();
        // receiveResult needs the recorded picker intent to route the result back to the scanner.
        // It passes a single path under "selected_paths", the shape the scanner reads.
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{file.getPath()}));
    }

    @Test
    public void scannedClassCodeOfAnotherGroupOpensItsJoinPage() throws Exception {
        Activity scanner = openScanner();
        // A class of another school: the scanning user has no relation to it.
        JsonObject group = new JsonObject();
        group.addProperty("id", 77001);
        group.addProperty("number", "77001");
        group.addProperty("name", "Class Nine");
        group.addProperty("type", "2");
        group.addProperty("status", "1");
        // The group is stored with id and number both 77001, so scanning that number finds it.
        server.getStore().put("groups", "77001", group);

        // The QR text is just the group's number.
        pickPicture(scanner, "77001");

        android.content.Intent next = awaitNextStarted(scanner);
        assertNotNull(next);
        // The "na_zz" extra names the fragment the next page shows.
        assertEquals("cn.soldalix.oem.TreeGroupApplyJoinClassFragment", next.getStringExtra("na_zz"));
    }

    @Test
    public void scannedMemberCodeInAClassOpensThatMembersEvaluation() throws Exception {
        // The school's teacher scans Tom Lee's member code from Class 1A's publish menu (QR scan).
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13900000001", "teach1")));
        Activity scanner = openScanner(NormalActivity.createScanIntent(RuntimeEnvironment.getApplication())
                .putExtra("message_type", "1175").putExtra("group_number", "102").putExtra("group_name", "Class 1A"));

        // The scanned code is a JSON member code with type 3 and userId 302.
        pickPicture(scanner, "{\"type\":\"3\",\"userId\":\"302\"}");

        Intent next = awaitNextStarted(scanner);
        assertEquals("app.evaluate.student.PublishEvaluateFragment", next.getStringExtra("na_zz"));
        Activity page = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        assertTrue(((TextView) page.findViewById(R.id.users)).getText().toString().contains("Tom Lee"));
        GridView medals = page.findViewById(R.id.grid);
        // The view is taken from the adapter at position 0 and clicked with id 0, which selects
        // the first medal in the grid.
        medals.performItemClick(medals.getAdapter().getView(0, null, medals), 0, 0);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject sent = null;
        // Keeps the last type "1005" message in list order, so if several were sent, the latest
        // one is checked.
        for (JsonObject m : server.getStore().list("messages")) {
            if ("1005".equals(m.get("type").getAsString())) sent = m;
        }
        assertNotNull(sent);
        assertEquals("302", sent.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void emptyDecodeSaysTheScanFailedAndKeepsScanning() throws Exception {
        Activity scanner = openScanner();

        scan(scanner, "");
        settle();

        assertEquals(scanner.getString(R.string.scan_fail), ShadowToast.getTextOfLatestToast());
        // An empty decode leaves the scanner open to try again.
        assertTrue(!scanner.isFinishing());
    }

    @Test
    public void savedQrChoiceOpensTheQrTabAgain() throws Exception {
        register("13800000014", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000014", "secret1")));
        // The QR tab, once picked, keeps its choice.
        AppPreferences.saveReviewMethod("0");

        // Opened through the same helper, so the silent ringer, the permissions and scan_result
        // apply here too.
        Activity tabs = openScanner(SmartScanTabFragment.newIntent(RuntimeEnvironment.getApplication(), "9"));

        assertTrue(tabs.findViewById(R.id.qr_code).isSelected());
        assertTrue(((FragmentActivity) tabs).getSupportFragmentManager().findFragmentById(R.id.content)
                instanceof QrCodeScanFragment);
    }
}
