/*
 * Tests that the contact of a client's news (message type 1084) is picked from the contacts that
 * the client was created with, and only after the client has been picked. open() signs in, makes a
 * Sales group, adds a client to it with two contacts, Ann Lee then Bo Chen, and opens the 1084
 * form. The main test picks the client in the real picker, then picks the second contact in the
 * contact list. It delivers each result back to the form and checks that the sent message names
 * Bo's server id.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A client's news names one of its contacts, chosen from the contacts the client was made with. */
public class CrmContactSelectTest extends AppTest {

    private Activity open() throws Exception {
        register("13800000093", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000093", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // The client's parentId is the Sales group's id, so it appears in that group's picker.
        postAsUser("/business/crm/add/client.json", "{\"clients\":[{\"name\":\"North School\",\"parentId\":"
                + g.get("id").getAsString() + "}],\"contacts\":[{\"name\":\"Ann Lee\",\"mobile\":\"13900000001\"},"
                + "{\"name\":\"Bo Chen\",\"mobile\":\"13900000002\"}]}");
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1084")).setup().get();
    }

    @Test
    public void contactOfTheClientIsChosenAndSent() throws Exception {
        Activity form = open();
        // The client row opens the group's client picker, whose pick the form reads.
        form.findViewById(R.id.client_item).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Activity clients = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        ListView found = clients.findViewById(R.id.list);
        // The first row after the headers is North School, the group's only client.
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(clients).getResultIntent());
        assertTrue(showsText(form.findViewById(R.id.client_item), "North School"));
        form.findViewById(R.id.client_contact_item).performClick();
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        Activity contacts = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        settle();
        ListView list = contacts.findViewById(android.R.id.list);
        assertTrue(showsText(list, "Ann Lee"));
        // One past the headers is the second contact, Bo Chen.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertTrue(contacts.isFinishing());
        shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertTrue(showsText(form.findViewById(R.id.client_contact_item), "Bo Chen"));

        ((EditText) form.findViewById(R.id.text)).setText("Met the head teacher");
        form.findViewById(R.id.title_right_img_btn).performClick();
        // Up to five settle rounds run until the server has a message.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }
        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        // Bo is at index 1, having been added after Ann.
        String bo = server.getStore().list("crmContacts").get(1).get("id").getAsString();
        assertEquals(bo, sent.get(0).get("contactId").getAsString());
    }

    @Test
    public void contactIsNotChosenBeforeTheClient() throws Exception {
        Activity form = open();
        while (shadowOf(form).getNextStartedActivityForResult() != null) {
            // What the sign-in opened is not this test's screen.
        }
        // No client has been chosen yet, so the contact row must start no screen.
        form.findViewById(R.id.client_contact_item).performClick();

        assertEquals(null, shadowOf(form).getNextStartedActivityForResult());
    }
}
