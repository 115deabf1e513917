/*
 * Tests for signing a screen in from the phone. A helper builds a type "6" JSON scan with the code
 * in its mobile field, then opens the confirm page the scanner starts for a result. The stored
 * screen code's status shows the flow. For platform "0", the stored status goes from "0" to "1"
 * when the page opens and to "2" after OK. For platform "1", it stays "0" until OK makes it "2".
 * An unknown code shows the server's error toast and leaves the page open.
 */
package cn.soldalix.architecture.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A screen's sign-in code is scanned, and the screen is signed in from the phone. */
public class ScanLoginTest extends AppTest {

    /** Signs in, scans a sign-in code and opens the confirm page that the scanner starts. */
    private Activity scanLoginCode(String code) throws Exception {
        // Platform "0" is the default.
        return scanLoginCode(code, "0");
    }

    /**
     * Registers the same number in every test.
     */
    private Activity scanLoginCode(String code, String platform) throws Exception {
        register("13800000131", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000131", "secret1")));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Result mode, so the scanner hands the decoded code to the confirm page.
        Activity scanner = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createScanIntent(
                RuntimeEnvironment.getApplication()).putExtra("scan_result", true)).setup().get();
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult("{\"type\":\"6\",\"mobile\":\"" + code + "\",\"terminal\":\"client\",\"platform\":\"" + platform + "\"}", null);
        // The confirm page is started for a result, so it is taken from the for-result queue.
        ShadowActivity.IntentForResult next = shadowOf(scanner).getNextStartedActivityForResult();
        assertNotNull(next);
        Activity page = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        // Lets the call made on opening the page finish before the status is read.
        settle();
        return page;
    }

    @Test
    public void confirmedCodeSignsTheScreenIn() throws Exception {
        JsonObject code = new JsonObject();
        code.addProperty("code", "SC131");
        code.addProperty("status", "0");
        // Seeded with status "0", so the status checks later in the test show what opening the
        // page and tapping OK each change.
        server.getStore().put("screenCodes", "SC131", code);

        Activity page = scanLoginCode("SC131");
        // Opening the page tells the screen the code was scanned; only OK signs it in.
        assertEquals("1", server.getStore().get("screenCodes", "SC131").get("status").getAsString());
        assertFalse(page.isFinishing());

        page.findViewById(R.id.ok).performClick();
        settle();

        JsonObject kept = server.getStore().get("screenCodes", "SC131");
        assertEquals("2", kept.get("status").getAsString());
        // The signing-in user id is the phone's signed-in user.
        assertEquals(UserInfo.getInstance().getUserId(),
                kept.get("userId").getAsString());
        assertTrue(page.isFinishing());
        // The page finishes with RESULT_OK for the scanner that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void unknownCodeShowsTheServersErrorAndKeepsThePage() throws Exception {
        // "NOPE" is never put in the store.
        Activity page = scanLoginCode("NOPE");

        page.findViewById(R.id.ok).performClick();
        settle();

        assertEquals("no such code", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void platformCodeIsSignedInOnlyByOk() throws Exception {
        JsonObject code = new JsonObject();
        code.addProperty("code", "PC131");
        code.addProperty("status", "0");
        server.getStore().put("screenCodes", "PC131", code);

        Activity page = scanLoginCode("PC131", "1");
        // Unlike platform "0", opening the page leaves the status at "0".
        assertEquals("0", server.getStore().get("screenCodes", "PC131").get("status").getAsString());

        page.findViewById(R.id.ok).performClick();
        settle();

        assertEquals("2", server.getStore().get("screenCodes", "PC131").get("status").getAsString());
        assertTrue(page.isFinishing());
    }
}
