/*
 * Creates a check-in message on the fake server, gives it a stored remark, and opens the remark
 * editor for that message or for an unknown id. The recordId field carries the created message's
 * id from openRemark to the assertions. Saving writes the typed text to the stored message and
 * closes the page. Saving against an id with no record changes nothing and leaves the page open.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;

/** A check-in record's remark: the kept one shown, a new one saved. */
public class AttendanceRemarkTest extends AppTest {

    /**
     * Set by each openRemark call and read afterwards to find the message whose remark is checked.
     */
    private String recordId;

    /** Signs in, keeps a check-in and opens the remark page of the record given, as the attendance sheet does. */
    private Activity openRemark(String mobile, String id) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\",\"type\":\"1\"}]}");
        String office = server.getStore().list("groups").get(0).get("id").getAsString();
        // jsonData is itself a JSON string, so its quotes are escaped twice: once for the outer
        // JSON and once for Java.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + office + "\",\"type\":\"123701\","
                + "\"jsonData\":\"[{\\\"punchAddress\\\":\\\"Gate\\\",\\\"childMethod\\\":\\\"WIFI\\\"}]\"}}");
        recordId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The remark is set directly on the stored message, so the page has a kept value to show
        // before any edit.
        server.getStore().list("messages").get(0).addProperty("remark", "On time");
        // A null id opens the message just created; any other id is passed as given, as in the
        // missing-record test.
        Intent intent = AttendanceRemarkFragment.newIntent(RuntimeEnvironment.getApplication(), id == null ? recordId : id);
        EditSingleText.putTextExtras(intent, "Remark", null, "Say why", R.string.patrol_content_hint,
                "Say why", 10, true, 1000);
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return page;
    }

    private static EditText input(Activity page) {
        // The editable field is the text view nested inside the edit container.
        return page.findViewById(R.id.edit).findViewById(R.id.text);
    }

    @Test
    public void keptRemarkShowsAndANewOneIsSaved() throws Exception {
        Activity page = openRemark("13800004401", null);
        assertEquals("On time", input(page).getText().toString());

        input(page).setText("Bus late");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals("Bus late", server.getStore().get("messages", recordId).get("remark").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void remarkOfAMissingRecordKeepsThePageOpen() throws Exception {
        Activity page = openRemark("13800004402", "999999");
        input(page).setText("Bus late");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The real record keeps its remark, because the save against 999999 did not touch it.
        assertEquals("On time", server.getStore().get("messages", recordId).get("remark").getAsString());
        assertFalse(page.isFinishing());
    }
}
