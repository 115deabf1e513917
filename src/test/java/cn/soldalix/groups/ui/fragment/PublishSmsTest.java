/*
 * Checks the SMS publish page (type "1327") against the test server. writeSms signs in a new user,
 * creates a group, types the text, optionally picks one member as the target, and sends. With a
 * target, the send goes through a confirm dialog, and the first test finds the message kept with
 * its text and the member's id. The second test sends with no target and expects a toast with
 * nothing kept.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** An SMS is written from the publish menu, sent to the members picked, and kept by the server. */
public class PublishSmsTest extends AppTest {

    private Activity writeSms(String mobile, String text, boolean pickTarget) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Six\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Six", "1", "1327")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText(text);
        // The picked target is one member, with userId "77" and type "3", in this group. The first
        // test looks for "77" in the kept message.
        if (pickTarget) {
            publish.findViewById(R.id.send_target).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
            shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("text",
                    "[{\"userId\":\"77\",\"type\":\"3\",\"groupId\":\"" + group.get("id").getAsString() + "\",\"name\":\"Ann\"}]"));
        }
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // A confirm dialog is answered only when a target was picked. Without one, the test
        // expects the need-target toast instead.
        if (pickTarget) {
            confirmDialog();
        }
        settle();
        settle();
        return publish;
    }

    @Test
    public void smsIsSentToThePickedMembers() throws Exception {
        writeSms("13800023101", "School closes at noon", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1327", kept.get(0).get("type").getAsString());
        // The kept content is exactly the text typed into the page.
        assertEquals("School closes at noon", kept.get(0).get("content").getAsString());
        // The target id is found by searching the whole kept message's JSON text, not a particular
        // field.
        assertTrue(kept.get(0).toString().contains("77"));
    }

    @Test
    public void smsWithoutTargetsIsNotSent() throws Exception {
        Activity publish = writeSms("13800023102", "School closes at noon", false);
        assertEquals(publish.getString(R.string.sms_need_select_send_target), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
