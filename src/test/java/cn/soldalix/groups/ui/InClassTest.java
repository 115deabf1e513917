/*
 * Tests the live-class screens against the test server, with no classroom broker running. The
 * first test registers and signs in a user, makes a group, adds a member named Lee, posts a
 * message, and then opens the class screen for that group and message. It expects the join-failed
 * notice and an online count of one. It then follows the members button into the online-users list
 * and checks that list's contents and the ids it was handed. The second test opens the
 * online-users list for a group and message that were never made and expects the empty view.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;

/**
 * A live class is joined and its online users listed. No classroom screen (MQTT broker) runs
 * here, so joining reports that the classroom can't be reached; the list still comes from the
 * server with the user online.
 */
public class InClassTest extends AppTest {

    @Test
    public void classIsJoinedAndItsOnlineUsersListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        register("13800000071", "secret1");
        // A null from awaitNextStarted would mean the sign-in started no next screen, so
        // everything below runs only for a signed-in user.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000071", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\"}]}");
        // The store holds only the group this test made, so the first entry is it. Its "number"
        // identifies it to the member list and class screen, and its "id" identifies it to the
        // message post.
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/classmanage/addPersons.json", "{\"persons\":[{\"groupId\":\""
                + group.get("number").getAsString() + "\",\"name\":\"Lee\",\"mobile\":\"13800000072\"}]}");
        postAsUser("/business/message/add", "{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"title\":\"Math lesson\"}");
        // The only stored message is the one just posted, and its id picks the lesson the class
        // screen opens.
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();

        // Of the other arguments, null and false are passed as they are, and "1002" and "1" are
        // left undecoded.
        Activity inClass = Robolectric.buildActivity(InClass.class, InClass.createIntent(app,
                group.get("number").getAsString(), msgId, null, false, "1002", "1")).setup().get();
        settle();
        View page = inClass.getWindow().getDecorView();
        // The join attempt has no broker to reach, so the failure text shows, while the online
        // count of 1 still comes from the server's reply.
        assertTrue(showsText(page, inClass.getString(R.string.in_class_join_failed)));
        assertTrue(showsText(page, inClass.getString(R.string.in_class_online_fmt, 1)));

        // The click only records the started intent. The online-users page is built from that same
        // intent below, so it gets exactly the extras the class screen sent.
        inClass.findViewById(R.id.in_class_members).performClick();
        Intent next = shadowOf(inClass).getNextStartedActivity();
        assertEquals(InClassOnlineUsers.class.getName(), next.getComponent().getClassName());
        Activity users = Robolectric.buildActivity(InClassOnlineUsers.class, next).setup().get();
        settle();
        View list = users.getWindow().getDecorView();
        assertTrue(showsText(list, "Lee"));
        // The count string is formatted with 1 and 2, matching what the page renders for this
        // group.
        assertTrue(showsText(list, users.getString(R.string.in_class_members_count_format, 1, 2)));
        assertEquals(UserInfo.getInstance().getUserId(), next.getStringArrayListExtra("user_ids").get(0));
    }

    @Test
    public void classOfAnotherGroupListsNoMembers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        register("13800000073", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000073", "secret1")));
        // Neither "g404" nor message "404" exists on the server. The message id goes in as a plain
        // "msg_id" extra, next to what createIntent sets.
        Intent intent = InClassOnlineUsers.createIntent(app, "g404", null, "1002");
        intent.putExtra("msg_id", "404");

        Activity users = Robolectric.buildActivity(InClassOnlineUsers.class, intent).setup().get();
        settle();

        // With nothing returned for an unknown group, the list shows its empty view.
        assertEquals(View.VISIBLE, users.findViewById(R.id.empty_view).getVisibility());
    }
}
