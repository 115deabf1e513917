/*
 * Tests for ISBN scanning from the school library page. The helper creates a school and a book
 * with a known ISBN, opens BookAccessFragment and taps its enter row. It then builds the scanner
 * from the intent that row started and feeds it the ISBN. A matching ISBN leads to a book page and
 * then to a detail page showing the book's name and ISBN. An unknown ISBN produces the server's
 * toast, and no started intent carries "na_zz".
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

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BookAccessFragment;

/** A book's ISBN scanned from the library's warehousing row, and the book shown. */
public class ScanISBNTest extends AppTest {

    /** Signs in, opens the school library's page, taps warehousing and scans the ISBN. */
    private Activity scanIsbn(String mobile, String isbn) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // Each call creates a school as the new user; the store's first group is taken as that
        // school.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        JsonObject book = new JsonObject();
        book.addProperty("id", 502);
        book.addProperty("schoolId", group.get("id").getAsString());
        book.addProperty("name", "Collected poems");
        // Same ISBN the first test scans, so the lookup matches book 502.
        book.addProperty("isbn", "9787020002207");
        server.getStore().put("books", "502", book);
        // Records the school in GroupSession so the library page has a group to work in.
        GroupSession.updateGroup(null, group.get("number").getAsString(), null, "Hill School",
                group.get("id").getAsString(), "1", null, null, true);
        Activity library = Robolectric.buildActivity(NormalActivity.class,
                BookAccessFragment.newIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
        // The enter row starts the scanner; the test captures that intent rather than building one
        // with createScanIntent.
        library.findViewById(R.id.enter).performClick();
        Intent scan = awaitNextStarted(library);
        assertNotNull(scan);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Built from the captured intent, so the scanner gets the extras the library page gave it.
        Activity scanner = Robolectric.buildActivity(NormalActivity.class, scan).setup().get();
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult(isbn, null);
        settle();
        return scanner;
    }

    @Test
    public void scannedIsbnShowsTheBook() throws Exception {
        Activity scanner = scanIsbn("13800000289", "9787020002207");
        Intent next = awaitNextStarted(scanner);
        assertNotNull(next);
        Activity info = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();

        info.findViewById(R.id.icon).performClick();
        // The icon opens the detail for a result, so it is read from the for-result queue, not the
        // plain started-activity queue.
        ShadowActivity.IntentForResult detail = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull(detail);
        Activity page = Robolectric.buildActivity(NormalActivity.class, detail.intent).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "Collected poems"));
        assertTrue(showsText(page.getWindow().getDecorView(), "9787020002207"));
    }

    @Test
    public void unknownIsbnShowsTheServersMessageAndOpensNoBook() throws Exception {
        // This ISBN matches no stored book.
        Activity scanner = scanIsbn("13800000290", "9780000000000");

        assertEquals("no such book", ShadowToast.getTextOfLatestToast());
        // Only the camera permission was asked for: no page was opened.
        for (Intent i; (i = shadowOf(scanner).getNextStartedActivity()) != null; ) {
            assertNull(i.getStringExtra("na_zz"));
        }
    }
}
