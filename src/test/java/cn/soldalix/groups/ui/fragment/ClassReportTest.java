/*
 * Opens the send report for a message sent to a class and checks which members it lists. A user
 * registers, signs in and creates "Class One" through the API, then posts a text message (type
 * 1327) to it. The report page is built for that message id and the class number, and it lists
 * members by their mobile. When the message names targets in its extension, only those members are
 * listed. An unknown message id lists nobody and shows the toast "no such message".
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The send report of a text message (1327) to a class, as its card opens it. */
public class ClassReportTest extends AppTest {

    private Activity openReport(String msgId, JsonObject group) throws Exception {
        // settle() lets the report finish loading before any assertion reads the view tree.
        Activity page = Robolectric.buildActivity(NormalActivity.class, ClassReportFragment.newIntent(
                RuntimeEnvironment.getApplication(), msgId, group.get("number").getAsString(), "Class One")).setup().get();
        settle();
        return page;
    }

    private JsonObject signInWithClass() throws Exception {
        register("13800000098", "secret1");
        // The API posts made afterwards run as this signed-in user.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000098", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The class is the first stored group, since it is the only group this helper creates.
        return server.getStore().list("groups").get(0);
    }

    @Test
    public void reportListsTheClassMembers() throws Exception {
        JsonObject group = signInWithClass();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1327\",\"content\":\"School is closed tomorrow\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        Activity page = openReport(msgId, group);

        // With no targets given, the sender is listed as a member of the class.
        assertTrue(showsText(page.getWindow().getDecorView(), "13800000098"));
    }

    @Test
    public void reportListsOnlyTheMembersTheTextWentTo() throws Exception {
        // The second user registers before the helper signs in, so the first account stays the
        // signed-in one.
        register("13800000097", "secret2");
        JsonObject group = signInWithClass();
        String other = null;
        // The other user's server id is looked up by mobile. If no user matches, it stays null.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800000097".equals(u.get("mobile").getAsString())) other = u.get("id").getAsString();
        }
        String groupId = group.get("id").getAsString();
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + other + "\",\"groupId\":\"" + groupId + "\"}]}");
        // The extension is a JSON string nested inside the JSON body, so its quotes are escaped
        // twice. Its targets name only the other user in this class.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId + "\",\"type\":\"1327\",\"content\":\"Hi\","
                + "\"extension\":\"{\\\"targets\\\":[{\\\"groupId\\\":\\\"" + groupId + "\\\",\\\"userId\\\":\\\"" + other + "\\\"}]}\"}}");
        Activity page = openReport(server.getStore().list("messages").get(0).get("id").getAsString(), group);

        assertTrue(showsText(page.getWindow().getDecorView(), "13800000097"));
        // The sender is a member of the class but is not a target, so the sender is left off the
        // report.
        assertFalse(showsText(page.getWindow().getDecorView(), "13800000098"));
    }

    @Test
    public void reportOfAnUnknownMessageShowsNoOne() throws Exception {
        JsonObject group = signInWithClass();
        // No message with id "999999" has been stored.
        Activity page = openReport("999999", group);

        assertFalse(showsText(page.getWindow().getDecorView(), "13800000098"));
        assertEquals("no such message", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
