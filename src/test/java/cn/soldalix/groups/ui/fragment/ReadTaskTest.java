/*
 * Opens a read task's page and reports pages read against the book's page count. openTask signs in
 * a new user, adds a class, posts a read task whose msgJson holds BOOK, and opens the page through
 * NormalActivity.createVoteIntent with the same options and BOOK. The tests type a page count and
 * tap update. A count within the book is stored and shown as a percentage and as a fraction; a
 * count beyond it brings a toast and nothing is stored.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A read task's card opens its page, where the reader reports the pages read and sees the progress. */
public class ReadTaskTest extends AppTest {

    /**
     * pageCount 100 is the bound: 50 shows as 50.0% and 50/100, while 120 is beyond it.
     */
    private static final String BOOK = "{\"book\":{\"id\":41,\"bookName\":\"Treasure Island\",\"pageCount\":100}}";

    /** A read task (1089) in a new class, opened as its card opens it. */
    private Activity openTask(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        // BOOK's quotes are escaped so that it fits inside the msgJson string of the post.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number + "\",\"type\":\"1089\","
                + "\"title\":\"Read Treasure Island\",\"msgJson\":\"" + BOOK.replace("\"", "\\\"") + "\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), number, "1", "Class One");
        // Source 7, the message id and type 1090 go on the options, alongside the group id,
        // number, type "1" and name given to the constructor.
        options.setSource(7);
        options.setMsgId(msgId);
        options.setType("1090");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createVoteIntent(
                RuntimeEnvironment.getApplication(), options, BOOK, msgId)).setup().get();
        settle();
        return page;
    }

    @Test
    public void pagesReadAreKeptAndTheProgressShown() throws Exception {
        Activity page = openTask("13800002421");
        ((EditText) page.findViewById(R.id.input_view).findViewById(R.id.text)).setText("50");
        page.findViewById(R.id.update_read_task).performClick();
        settle();
        settle();

        JsonObject kept = server.getStore().list("readProgress").get(0);
        // The stored progress holds the page as a number, 50.
        assertEquals(50, kept.get("page").getAsInt());
        // 50 of 100 pages is shown as 50.0%, with one decimal place.
        assertEquals("50.0%", ((TextView) page.findViewById(R.id.progress_text)).getText().toString());
        assertEquals("50/100", ((TextView) page.findViewById(R.id.progress_tip)).getText().toString());
    }

    @Test
    public void aPageBeyondTheBookIsNotSent() throws Exception {
        Activity page = openTask("13800002422");
        ((EditText) page.findViewById(R.id.input_view).findViewById(R.id.text)).setText("120");
        page.findViewById(R.id.update_read_task).performClick();
        settle();

        // The page-count tip is shown, and nothing reaches the readProgress store.
        assertEquals(page.getString(R.string.book_page_count_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("readProgress").isEmpty());
    }
}
