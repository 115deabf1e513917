package cn.soldalix.architecture.comm.messageaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;

/** A card of the main page's message list opens the screen that its message's type calls for. */
public class MessageCardClickTest extends AppTest {

    @Test
    public void cardsOpenTheScreenOfTheirType() throws Exception {
        register("13800000411", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000411", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"Sports day\"}}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1193\",\"content\":\"Join the choir\"}}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1157\",\"content\":\"School paper\"}}");

        Activity page = Robolectric.buildActivity(Main.class, main).setup().get();
        run();

        // An application (1193) opens the page to apply, under the group's name as the applicant.
        Intent apply = tapCard(page, "Join the choir");
        assertEquals("cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinClassFragment", apply.getStringExtra("na_zz"));
        assertEquals(server.getStore().list("messages").get(1).get("id").getAsString(), apply.getStringExtra("msg_id"));
        // An official account's message (1157) opens in the official account's page.
        assertEquals(ViewOfficalAccountMessage.class.getName(), tapCard(page, "School paper").getComponent().getClassName());
        // A notice (1035) has no page of its own: it opens as a message.
        Intent notice = tapCard(page, "Sports day");
        assertEquals("cn.soldalix.groups.ui.fragment.ViewMessageFragment", notice.getStringExtra("na_zz"));
        assertEquals(server.getStore().list("messages").get(0).get("id").getAsString(), notice.getStringExtra("msg_id"));
        Activity detail = Robolectric.buildActivity(NormalActivity.class, notice).setup().get();
        settle();
        assertTrue(showsText(detail.getWindow().getDecorView(), "Sports day"));
        // Its sender's name heads it, as on the card.
        assertTrue(showsText(detail.getWindow().getDecorView(), "13800000411"));
    }
}
