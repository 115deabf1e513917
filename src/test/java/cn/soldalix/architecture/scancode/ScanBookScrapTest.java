/*
 * Tests for the book scrap scanner. A shared helper registers a fresh number, creates a school
 * through the server API and stores a book carrying TAG as its rfid. It then records the school in
 * GroupSession, opens the scrap scanner and feeds text into its ScanCallback2. One test follows a
 * full tag into the book's page and confirms the scrap; the other feeds a short code and expects a
 * refusal.
 */
package cn.soldalix.architecture.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A library book's RFID tag scanned on the book scrap scanner, and the book scrapped. */
public class ScanBookScrapTest extends AppTest {

    /**
     * Book 501's rfid is set to this value, so scanning exactly this text finds that book.
     */
    private static final String TAG = "E2000017221101441890ABCD";

    /** Signs in, makes the school with a tagged book and scans text on the book scrap scanner. */
    private Activity scan(String mobile, String text) throws Exception {
        // Each test passes a different mobile number to register and sign in with.
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\"}]}");
        // Assumes the newly added school is the only, and so the first, group in the store.
        JsonObject group = server.getStore().list("groups").get(0);
        JsonObject book = new JsonObject();
        book.addProperty("id", 501);
        // schoolId ties the book to the school by the id the server gave it.
        book.addProperty("schoolId", group.get("id").getAsString());
        book.addProperty("name", "Old atlas");
        book.addProperty("rfid", TAG);
        server.getStore().put("books", "501", book);
        // Records the new school in GroupSession on the app side, using the number, name and id
        // the server stored.
        GroupSession.updateGroup(null, group.get("number").getAsString(), null, "Hill School",
                group.get("id").getAsString(), "1", null, null, true);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The last argument, "115007", is the type later checked on the message sent when a book
        // is scrapped.
        Activity scanner = Robolectric.buildActivity(NormalActivity.class, ScanBookScrapFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Hill School", "115007")).setup().get();
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult(text, null);
        // Lets the scan's handling finish, so callers can assert straight away.
        settle();
        return scanner;
    }

    @Test
    public void scannedTagOpensTheBookAndConfirmingScrapsIt() throws Exception {
        Activity scanner = scan("13800000287", TAG);
        // its title bar's Pictures button, through which a user hands the tag's code
        assertEquals("Pictures", ((TextView) scanner.findViewById(R.id.title_right_btn)).getText().toString());
        Intent next = awaitNextStarted(scanner);
        assertNotNull(next);
        Activity detail = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        assertTrue(showsText(detail.getWindow().getDecorView(), "Old atlas"));

        // The title bar's image button confirms the scrap.
        detail.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals("s", server.getStore().get("books", "501").get("status").getAsString());
        JsonObject sent = server.getStore().list("messages").get(0);
        // The sent message's type matches the value given to newIntent.
        assertEquals("115007", sent.get("type").getAsString());
    }

    @Test
    public void shortTagCodeIsRefusedAndTheScannerCloses() throws Exception {
        // Only the first eight characters of TAG, which the scanner refuses.
        Activity scanner = scan("13800000288", "E2000017");

        assertEquals(scanner.getString(R.string.tag_code_error), ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());
        // The refused scan never sets a status on the book.
        assertTrue(server.getStore().get("books", "501").get("status") == null);
    }
}
