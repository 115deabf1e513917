/*
 * Checks that a reply to a sport message is sent with a title built from the shown result.
 * replyPage registers and signs in a user, adds a group, and seeds message 601 of type "124401"
 * directly into the store. It then opens the reply page for the given message id with the result
 * "30 min", "120" and "4000", types a text and submits. The first test replies to 601, which
 * exists; the second to 602, which does not, so the server refuses it.
 */
package app.qualebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A day's sport message gets a reply: the text sent with the shown result as its title. */
public class CommitReplyTest extends AppTest {

    private Activity replyPage(String mobile, String msgId) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        JsonObject message = new JsonObject();
        message.addProperty("id", 601);
        message.addProperty("type", "124401");
        // The message's groupId is the group's number, not its id.
        message.addProperty("groupId", g.get("number").getAsString());
        // The store key "601" matches the id, so a reply to "601" finds this message and one to
        // "602" finds none.
        server.getStore().put("messages", "601", message);
        Activity page = Robolectric.buildActivity(NormalActivity.class, CommitReplyFragment.newIntent(
                RuntimeEnvironment.getApplication(), msgId, g.get("number").getAsString(), "30 min", "120", "4000",
                "1", g.get("id").getAsString(), "Class 1")).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.content)).setText("Ran well today");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return page;
    }

    @Test
    public void replyIsSentAndHandedBack() throws Exception {
        Activity page = replyPage("13800000861", "601");
        // Replies are kept in the message's "replys" array; this is the first and only one.
        JsonObject kept = server.getStore().get("messages", "601").getAsJsonArray("replys").get(0).getAsJsonObject();
        assertEquals("Ran well today", kept.get("content").getAsString());
        assertEquals("Sport reply title result: 30 min Step count fmd: 4000 Calorie count fmd: 120",
                kept.get("title").getAsString());
        assertTrue(page.isFinishing());
        // The page hands the sent reply back as JSON in the result's "json" extra.
        Reply handed = Reply.fromJson(shadowOf(page).getResultIntent().getStringExtra("json"));
        assertEquals("Ran well today", handed.getContent());
    }

    @Test
    public void replyToAnUnknownMessageIsRefused() throws Exception {
        Activity page = replyPage("13800000862", "602");
        // The server refuses it, so nothing is handed back and the text stays for another try.
        assertFalse(page.isFinishing());
        assertEquals("Ran well today", ((EditText) page.findViewById(R.id.content)).getText().toString());
    }
}
