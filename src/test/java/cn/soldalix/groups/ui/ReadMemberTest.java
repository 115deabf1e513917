/*
 * Two accounts are registered; the first creates a group and posts a notice of type "1006" to it.
 * The second joins through the join helper and fetches the notice's detail with its own token, and
 * ReadMember, opened for that notice, must then list the second account by its mobile number.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;

/** The sender of a message sees who of the group has read it. */
public class ReadMemberTest extends AppTest {

    @Test
    public void senderSeesTheMemberWhoReadTheMessage() throws Exception {
        register("13800000021", "secret1");
        register("13800000022", "secret2");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000021", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // The message's groupId carries the group number here.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1006\",\"title\":\"Sports day\",\"content\":\"Bring your shoes\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();

        // The other member joins the group and opens the message on their phone.
        String token = join("13800000022", "secret2", number);
        // The detail is fetched with the second account's token, with no body and no content type.
        call("GET", "/business/message/query/detail/" + msgId + ".json", null, null, token);

        Activity readers = Robolectric.buildActivity(ReadMember.class,
                ReadMember.createIntent(RuntimeEnvironment.getApplication(), msgId, number, "1006"))
                .setup().get();
        settle();
        // The reader is shown by the mobile number the second account registered with.
        assertTrue(showsText(readers.getWindow().getDecorView(), "13800000022"));
    }
}
