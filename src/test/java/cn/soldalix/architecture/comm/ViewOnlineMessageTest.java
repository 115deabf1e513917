/*
 * Opens the online message page through ViewOnlineMessageFragment.createIntent with only group
 * details and a message id, as a push would. One case posts a real message and expects its text on
 * screen. The other passes a null group id and ids that nothing here created, and expects the page
 * to stay open without that text.
 */
package cn.soldalix.architecture.comm;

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

/** A message opened by its id alone (a push) is fetched and shown online. */
public class ViewOnlineMessageTest extends AppTest {

    /**
     * Both cases pass "1" and "Class Four" as the fixed middle arguments, and only the group id,
     * group number and message id vary.
     */
    private static Activity open(String groupId, String groupNumber, String msgId) {
        return Robolectric.buildActivity(NormalActivity.class, ViewOnlineMessageFragment.createIntent(
                RuntimeEnvironment.getApplication(), groupId, groupNumber, "1", "Class Four", msgId)).setup().get();
    }

    @Test
    public void onlineMessageShows() throws Exception {
        register("13800002601", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002601", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Four\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1\",\"content\":\"Sports day moved to Friday\"}}");
        // Only one message was posted, so index 0 of the store's message list is that message, and
        // its server id is what the page must fetch.
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();

        Activity page = open(groupId, group.get("number").getAsString(), msgId);
        settle();
        assertFalse(page.isFinishing());
        assertTrue(showsText(page.getWindow().getDecorView(), "Sports day moved to Friday"));
    }

    @Test
    public void unknownMessageKeepsThePageOpen() throws Exception {
        register("13800002602", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002602", "secret1")));
        // Neither the group number nor the message id was created in this test, so the page is
        // asked for a message the store does not hold, and it must not finish itself.
        Activity page = open(null, "900001", "424242");
        settle();
        assertFalse(page.isFinishing());
        assertFalse(showsText(page.getWindow().getDecorView(), "Sports day"));
    }
}
