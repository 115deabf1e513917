/*
 * openNoticePage registers, signs in, creates a group, keeps it in the group field and opens
 * PublishMessage with type "1006"; write fills the title and text and presses send. One test
 * publishes a notice, checks that it is stored and the page is finishing, finds it by searching
 * "Sports" in SearchMessage as its notice card, then opens it in ViewMessage and expects a read
 * count of "0". The other gives a title of only spaces and expects the empty-title toast and
 * nothing stored.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/**
 * A notice is written and published to a group, then found by a search, shown as its card, and
 * opened with its readers counted.
 */
public class PublishMessageTest extends AppTest {

    /**
     * Filled by openNoticePage, so a test must call that before reading it.
     */
    private JsonObject group;

    /** Signs in with a group of one's own, and opens the notice page of that group. */
    private Activity openNoticePage() throws Exception {
        register("13800000011", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000011", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1006");
        Activity publish = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        return publish;
    }

    /**
     * Fills the title row and the text box, presses the send button and settles, leaving checks to
     * the caller.
     */
    private static void write(Activity publish, String title, String text) throws Exception {
        ((TextView) publish.findViewById(R.id.notice_title).findViewById(R.id.value)).setText(title);
        ((EditText) publish.findViewById(R.id.text)).setText(text);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
    }

    @Test
    public void noticeIsPublishedThenFoundBySearchAsItsCard() throws Exception {
        Activity publish = openNoticePage();
        // The signature row is signed with the user's name (the mobile number the account was registered with).
        assertEquals("13800000011", ((TextView) publish.findViewById(R.id.signature).findViewById(R.id.value)).getText().toString());
        write(publish, "Sports day", "Bring your shoes");

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("Sports day", kept.get(0).get("title").getAsString());
        // A successful send closes the page.
        assertTrue(publish.isFinishing());

        // The search options take the group's id, number, "1" and name, in that order.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class One");
        options.setKeyword("Sports");
        Activity search = Robolectric.buildActivity(SearchMessage.class,
                SearchMessage.createIntent(publish, options)).setup().get();
        settle();
        // The card text is notice_fmt filled with the title and text written above.
        assertTrue(showsText(search.getWindow().getDecorView(),
                search.getString(R.string.notice_fmt, "Sports day", "Bring your shoes")));

        // Opened from its group's messages, the notice shows with its readers counted.
        Intent read = ViewMessage.createIntent(search, group.get("id").getAsString(),
                group.get("number").getAsString(), "1", "Class One", kept.get(0).get("id").getAsString());
        // The view page also gets a group uri built from the group number.
        ViewMessage.setGroupUri(read, MessageManager.buildGroupUri(group.get("number").getAsString()));
        Activity view = Robolectric.buildActivity(ViewMessage.class, read).setup().get();
        settle();
        assertFalse(view.isFinishing());
        // The read count shown is notice_fmt-style read_msg_count_fmt filled with "0".
        assertTrue(showsText(view.getWindow().getDecorView(), view.getString(R.string.read_msg_count_fmt, "0")));
    }

    @Test
    public void noticeWithoutTitleIsNotSent() throws Exception {
        Activity publish = openNoticePage();
        // A title of two spaces is sent, and the toast below shows it is handled as an empty
        // title.
        write(publish, "  ", "Bring your shoes");

        assertEquals(publish.getString(R.string.publish_notice_err_empty_title), ShadowToast.getTextOfLatestToast());
        // The refused notice never reaches the server.
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
