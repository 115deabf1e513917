/*
 * Tests the CRM contact form that a sales group opens for message type 1080. It checks that a
 * contact is sent only after a client has been chosen, and that the sent message carries the
 * contact and the client. open() registers and signs in, drains the sign-in's started screens,
 * makes a Sales group on the test server, opens PublishMessage for type 1080 and fills in a name
 * and mobile. Each test feeds the client picker's result straight back as a JSON "text" extra,
 * presses the title button and reads the server's stored messages.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A contact is added from a sales group's publish menu (type 1080) for a client chosen on the form. */
public class AddCrmContactTest extends AppTest {

    private Activity open() throws Exception {
        register("13800000094", "secret1");
        Activity login = AppStartTest.signIn("13800000094", "secret1");
        assertNotNull(awaitNextStarted(login));
        // The empty loop takes queued requests off the sign-in screen until none are left.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // Arguments are the group id, group number, group name, "1" and the message type 1080.
        Activity form = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1080")).setup().get();
        ((EditText) form.findViewById(R.id.crm_contact_info_name)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.crm_contact_info_mobile)).setText("13900000001");
        return form;
    }

    @Test
    public void contactIsSentWithItsClient() throws Exception {
        Activity form = open();
        form.findViewById(R.id.custom_item).performClick();
        // The picker is never built: its request is answered directly with a client whose id is 77
        // and whose name the form then shows.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"id\":77,\"name\":\"North School\"}"));
        assertEquals("North School", ((TextView) form.findViewById(R.id.crm_contact_info_customer)).getText().toString());

        form.findViewById(R.id.title_right_img_btn).performClick();
        // Sending runs asynchronously, so up to five settle rounds are run, stopping once the form
        // finishes.
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }

        assertTrue(form.isFinishing());
        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("1080", sent.get(0).get("type").getAsString());
        String data = sent.get(0).get("data").getAsString();
        // The data field must hold the name, the mobile and the client id 77; data is the failure
        // message.
        assertTrue(data, data.contains("Ann Lee") && data.contains("13900000001") && data.contains("77"));
    }

    @Test
    public void contactWithoutClientIsNotSent() throws Exception {
        Activity form = open();
        // No client was chosen, so pressing send neither finishes the form nor stores a message.
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertFalse(form.isFinishing());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void publishMenusContactOpensTheFormThatSendsIt() throws Exception {
        register("13800000095", "secret1");
        Activity login = AppStartTest.signIn("13800000095", "secret1");
        assertNotNull(awaitNextStarted(login));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // The publish menu's Contact (PublishMessageFooter: type 1080 with the group's number).
        Activity form = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createGroupAppIntent(
                RuntimeEnvironment.getApplication(), g.get("number").getAsString(), "Sales", "1080")).setup().get();
        ((EditText) form.findViewById(R.id.crm_contact_info_name)).setText("Kate Lin");
        form.findViewById(R.id.custom_item).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"id\":77,\"name\":\"North School\"}"));
        form.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("1080", sent.get(0).get("type").getAsString());
        // The message is tied to the group by its number.
        assertEquals(g.get("number").getAsString(), sent.get(0).get("groupNumber").getAsString());
        assertTrue(sent.get(0).get("data").getAsString().contains("Kate Lin"));
    }
}
