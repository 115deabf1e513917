/*
 * Tests the clock-in task detail page reached by tapping its card on the main page. openTask signs
 * in, creates and records a group, posts a task (type 1255) and posts each given text as a 125501
 * record under it. It then builds Main from the sign-in intent, taps the card and opens the
 * started detail screen. With one record the page shows the record and ranking and hides the
 * clock-in button. With none the button shows and leads to a record page that posts a new record.
 */
package cn.soldalix.architecture.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** A clock-in task opened from its card: its days, today's record and the ranking. */
public class ClockDetailTest extends AppTest {

    /**
     * Set by openTask and used as each record's parentId.
     */
    private String taskId;

    /** The task's detail opened from its card on the main page, after the records are posted. */
    private Activity openTask(String mobile, String... records) throws Exception {
        register(mobile, "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "Class 1", g.get("id").getAsString(),
                "1", null, null, true);
        // msgJson is a string holding a JSON object, so its quotes are escaped for both the outer
        // JSON and the Java literal.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + g.get("id").getAsString()
                + "\",\"type\":\"1255\",\"title\":\"Reading\",\"content\":\"Read for twenty minutes\",\"msgJson\":\"{\\\"count\\\":\\\"7\\\"}\"}}");
        taskId = server.getStore().list("messages").get(0).get("id").getAsString();
        // With no records given, today has no record, which the second test relies on to show the
        // clock-in button.
        for (String r : records) {
            postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + g.get("id").getAsString()
                    + "\",\"type\":\"125501\",\"parentId\":\"" + taskId + "\",\"content\":\"" + r + "\"}}");
        }
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        // The main page's pending work is run before its card is searched for.
        run();
        Intent opened = tapCard(home, "Read for twenty minutes");
        // The "na_zz" extra carries the name of the fragment class the NormalActivity will host.
        assertEquals(ClockDetailFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity detail = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        // Four settle rounds run before the detail page is inspected.
        for (int i = 0; i < 4; i++) {
            settle();
        }
        return detail;
    }

    @Test
    public void taskShowsTodaysRecordAndRanking() throws Exception {
        Activity detail = openTask("13800002851", "Read a chapter");
        View root = detail.getWindow().getDecorView();
        // Its own title, not the search page's it is built on.
        assertEquals(detail.getString(R.string.detail), ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        assertTrue(cardsShow(root, "Read a chapter"));
        // The text joins the task title, a full-width colon and the user's mobile, followed by 1,
        // matching the single record posted.
        assertTrue(cardsShow(root, "Reading：13800002851 1"));
        assertFalse(cardsShow(root, "This app is switched off"));
        // The clock-in button is hidden once today has a record.
        assertEquals(View.GONE, detail.findViewById(R.id.create_btn).getVisibility());
    }

    @Test
    public void todayWithoutRecordOffersClockIn() throws Exception {
        Activity detail = openTask("13800002852");
        View clockIn = detail.findViewById(R.id.create_btn);
        assertEquals(View.VISIBLE, clockIn.getVisibility());
        clockIn.performClick();
        Intent record = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The button opens PublicClockRecordFragment for result.
        assertEquals(PublicClockRecordFragment.class.getName(), record.getStringExtra("na_zz"));
        // The record page takes the text and sends it as the task's record.
        Activity page = Robolectric.buildActivity(NormalActivity.class, record).setup().get();
        ((EditText) page.findViewById(R.id.text)).setText("Read a chapter");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Index 0 is the task, so the new record is at index 1.
        assertEquals("125501", server.getStore().list("messages").get(1).get("type").getAsString());
    }
}
