/*
 * Checks that a pushed message's detail lists each group member with their read state. Two users
 * are registered and the first signs in, creates a class group on the device and adds the second
 * by user id. A message of type "1354" is then posted to the group and its detail page is opened
 * for it. Every stored relation's name must appear, together with both "No" and "Yes".
 */
package app.push.detail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A pushed admission notice's detail, as its card opens it for the school's staff. */
public class PushMessageDetailTest extends AppTest {

    @Test
    public void detailListsWhoReadThePush() throws Exception {
        // The second user is registered only to be joined to the group; the sign-in is as the
        // first.
        register("13800000102", "secret2");
        register("13800000101", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000101", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        // The group is created through the app's own manager, so the device and the server both
        // know it before settle returns control.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        String other = null;
        // Finds the other user's server id by mobile; if no user matches, other stays null and the
        // join posts a null id.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800000102".equals(u.get("mobile").getAsString())) other = u.get("id").getAsString();
        }
        // Joins the other user as userType "3", posted as the signed-in user.
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + other + "\",\"groupId\":\""
                + group.get("id").getAsString() + "\",\"userType\":\"3\"}]}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1354\",\"title\":\"Admission notice\"}}");
        JsonObject push = server.getStore().list("messages").get(0);

        Activity detail = Robolectric.buildActivity(NormalActivity.class, PushMessageDetailFragment.newIntent(
                RuntimeEnvironment.getApplication(), push.get("id").getAsString(), group.get("number").getAsString(),
                "1354")).setup().get();
        settle();
        android.view.View root = detail.getWindow().getDecorView();
        for (JsonObject r : server.getStore().list("relations")) {
            assertTrue(showsText(root, r.get("name").getAsString()));
        }
        // With one member who has read the message and one who has not, the read column must show
        // each answer at least once.
        assertTrue(showsText(root, "No"));
        assertTrue(showsText(root, "Yes"));
    }
}
