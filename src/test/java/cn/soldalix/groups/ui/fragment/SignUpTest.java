/*
 * writeSummary registers and signs in a new user, creates one group, and opens PublishMessage for
 * it with message type 1036. It then fills the text field and presses the title bar's send button.
 * The tests read the server's "messages" store. Non-empty text leaves one stored message with that
 * type and content, while empty text leaves a toast and no stored message.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A track summary (type 1036) is written on the publish menu's summary page and kept by the server. */
public class SignUpTest extends AppTest {

    private Activity writeSummary(String mobile, String text) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Six\",\"type\":\"1\"}]}");
        // get(0) relies on the group just added being the first in the store. It supplies the id
        // and number the publish intent needs.
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Six", "1", "1036")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText(text);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void summaryIsPublished() throws Exception {
        writeSummary("13800027201", "Term went well");
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1036", kept.get(0).get("type").getAsString());
        // The server keeps the typed text as the message's content.
        assertEquals("Term went well", kept.get(0).get("content").getAsString());
    }

    @Test
    public void emptySummaryIsNotSent() throws Exception {
        Activity publish = writeSummary("13800027202", "");
        assertEquals(publish.getString(R.string.summary_content_empty_toast), ShadowToast.getTextOfLatestToast());
        // With empty text nothing reaches the store, not even an empty message.
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
