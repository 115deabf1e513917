/*
 * Checks what a read task's page does after a member reports their progress. readTo adds a class,
 * posts a read task carrying BOOK, opens the task page through NormalActivity.createVoteIntent
 * with the same BOOK, types the number of pages read and taps update. It saves the group number
 * and task id for later assertions. One test follows the result view into the ranking page and
 * looks for the member and their count. The other reports the last page, finds the completion page
 * among the started intents and checks the extras on the praxis intent it starts.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A read task's results: the members ranked by pages read, and the completion page its last page opens. */
public class ReadTaskResultTest extends AppTest {

    /**
     * The book data goes both into the task's msgJson and onto the page's intent. A pageCount of
     * 100 is the denominator in the 40/100 the ranking shows.
     */
    private static final String BOOK = "{\"book\":{\"id\":41,\"bookName\":\"Treasure Island\",\"pageCount\":100}}";

    /**
     * Saved by readTo so the praxis test can compare them with the intent's group_number and
     * task_id extras.
     */
    private String number;
    private String msgId;

    /** A read task (1089) in a new class, opened as its card opens it, with the pages read reported. */
    private Activity readTo(String mobile, String pages) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        number = group.get("number").getAsString();
        // BOOK's quotes are escaped before it is spliced into msgJson, so it stays one JSON string
        // inside the post.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number + "\",\"type\":\"1089\","
                + "\"title\":\"Read Treasure Island\",\"msgJson\":\"" + BOOK.replace("\"", "\\\"") + "\"}}");
        msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The options carry the group id, number, type "1" and name. The setters add source 7, the
        // task's message id and type 1090, which is not the task's own type 1089.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), number, "1", "Class One");
        options.setSource(7);
        options.setMsgId(msgId);
        options.setType("1090");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createVoteIntent(
                RuntimeEnvironment.getApplication(), options, BOOK, msgId)).setup().get();
        settle();

        ((EditText) page.findViewById(R.id.input_view).findViewById(R.id.text)).setText(pages);
        // The pages read are typed into the text field inside input_view, and update_read_task
        // sends them.
        page.findViewById(R.id.update_read_task).performClick();
        settle();
        settle();
        return page;
    }

    @Test
    public void resultRanksTheMembersByPagesRead() throws Exception {
        Activity page = readTo("13800025602", "40");
        page.findViewById(R.id.result_view).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        // The result view opens NormalActivity with the na_zz extra holding the ranking fragment's
        // class name.
        assertEquals(ReadTaskRankListFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity rank = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        assertTrue(showsText(rank.getWindow().getDecorView(), "13800025602"));
        // Shows the 40 pages readTo reported, out of the book's 100.
        assertTrue(showsText(rank.getWindow().getDecorView(), "40/100"));
    }

    @Test
    public void lastPageOpensTheCompletionPageAndItsPraxis() throws Exception {
        Activity page = readTo("13800025601", "100");
        // Reporting page 100 of 100 leads to the completion page. The loop skips any other started
        // intents until one names ReadTaskCompletedFragment in na_zz.
        Intent completed = shadowOf(page).getNextStartedActivity();
        while (completed != null && !ReadTaskCompletedFragment.class.getName().equals(completed.getStringExtra("na_zz"))) {
            completed = shadowOf(page).getNextStartedActivity();
        }
        Activity done = Robolectric.buildActivity(NormalActivity.class, completed).setup().get();
        done.findViewById(R.id.read_start_praxis).performClick();

        // The praxis intent carries the group number, the task id, and the book id 41 and name
        // taken from BOOK.
        Intent praxis = shadowOf(done).getNextStartedActivity();
        assertEquals(PraxisFragment.class.getName(), praxis.getStringExtra("na_zz"));
        assertEquals(number, praxis.getStringExtra("group_number"));
        assertEquals(msgId, praxis.getStringExtra("task_id"));
        assertEquals("41", praxis.getStringExtra("book_id"));
        assertEquals("Treasure Island", praxis.getStringExtra("book_name"));
    }
}
