/*
 * Opens the clock-in record screen for a freshly posted task and checks what submitting it stores.
 * openRecord signs in, creates and records a group, posts one task and launches the record screen
 * with the task's id. Typed text yields a second message of type 125501 whose parentId is the task
 * and whose content is the text. Submitting empty text shows the reply hint toast and leaves only
 * the task stored.
 */
package cn.soldalix.architecture.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A clock-in is recorded against its task: the record goes to the group under the task. */
public class ClockRecordTest extends AppTest {

    /**
     * Set by openRecord from the task's server id and checked as the record's parentId.
     */
    private String taskId;

    private Activity openRecord(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "Class 1", g.get("id").getAsString(),
                "1", null, null, true);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + g.get("id").getAsString()
                + "\",\"type\":\"1255\",\"title\":\"Reading\",\"content\":\"Read for twenty minutes\"}}");
        taskId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The task id is the only non-null argument given.
        Activity page = Robolectric.buildActivity(NormalActivity.class, PublishClockRecordFragment.newIntent(
                RuntimeEnvironment.getApplication(), taskId, null, null)).setup().get();
        settle();
        return page;
    }

    @Test
    public void clockInIsRecordedUnderItsTask() throws Exception {
        Activity page = openRecord("13800000731");
        ((EditText) page.findViewById(R.id.text)).setText("Read a chapter");
        page.findViewById(R.id.title_right_img_btn).performClick();
        // Polls at most five rounds until there are two messages, the task plus the record.
        for (int i = 0; i < 5 && server.getStore().list("messages").size() < 2; i++) {
            settle();
        }

        List<JsonObject> sent = new ArrayList<>(server.getStore().list("messages"));
        // The latest toast is the assertion message, so a refused send shows its reason.
        assertEquals(ShadowToast.getTextOfLatestToast(), 2, sent.size());
        // Index 0 is the task, so the record is at index 1.
        JsonObject record = sent.get(1);
        assertEquals("125501", record.get("type").getAsString());
        assertEquals(taskId, record.get("parentId").getAsString());
        assertEquals("Read a chapter", record.get("content").getAsString());
    }

    @Test
    public void emptyClockInIsNotSent() throws Exception {
        Activity page = openRecord("13800000732");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // A count of 1 means only the task is stored and the empty record never reached the
        // server.
        assertEquals(1, server.getStore().list("messages").size());
        assertEquals(page.getString(R.string.reply_footer_panel_hint_text), ShadowToast.getTextOfLatestToast());
    }
}
