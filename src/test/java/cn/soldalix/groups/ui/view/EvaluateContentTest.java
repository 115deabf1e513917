/*
 * Checks how the sender's edit of an evaluation message (type 1005) is saved. openEvaluation signs
 * a new user in, creates a group, sends the evaluation to the test server, lets the main page take
 * in the group's messages and opens the edit page straight from an intent. The card test reaches
 * the same page by tapping the message's card on a visible main page. Saving stores the original
 * text, a newline and the sender's name; a blank comment is refused.
 */
package cn.soldalix.groups.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** The sender of an evaluation (1005) edits it: the kept message is signed with their name in the group. */
public class EvaluateContentTest extends AppTest {

    /**
     * The message as the server stored it at send time; the tests read its id and the name the
     * server filled in as fromUserName.
     */
    private JsonObject sent;

    /** Sends an evaluation in a new group and opens its edit page as the sender. */
    private Activity openEvaluation(String mobile) throws Exception {
        register(mobile, "secret1");
        // The next started intent after sign-in is the main page's, kept to build Main below.
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1005\",\"content\":\"Well done\"}}");
        sent = server.getStore().list("messages").get(0);

        // The main page keeps the group's messages; the evaluation opens from the stored copy.
        Robolectric.buildActivity(Main.class, main).setup();
        run();
        String groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        // The edit intent names the message by its server id and carries the group's content URI
        // built from the group number.
        Intent edit = PublishEvaluateContentFragment.newIntent(RuntimeEnvironment.getApplication(), groupId, groupNumber,
                "Class One", sent.get("id").getAsString(), 0, MessageManager.buildGroupUri(groupNumber));
        Activity page = Robolectric.buildActivity(NormalActivity.class, edit).setup().get();
        settle();
        return page;
    }

    @Test
    public void evaluationIsSignedWithTheSendersName() throws Exception {
        Activity page = openEvaluation("13800000531");
        // The first EditText found in the page's view tree takes the comment.
        find(page.getWindow().getDecorView(), EditText.class).setText("Keep going");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().get("messages", sent.get("id").getAsString());
        // The typed comment is not part of the expected content: for a sender named Ann the
        // content would read "Well done\nAnn".
        assertEquals("Well done\n" + sent.get("fromUserName").getAsString(), kept.get("content").getAsString());
        assertTrue(page.isFinishing());
    }

    /** The sender taps the evaluation's card in the group's list: its page shows the send button and signs it. */
    @Test
    public void evaluationIsSignedFromItsCard() throws Exception {
        register("13800000533", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000533", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        // extensionType is itself a JSON string nested inside the message JSON, so its quotes are
        // escaped twice.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1005\",\"content\":\"Well done\",\"extensionType\":"
                + "\"{\\\"id\\\":8,\\\"name\\\":\\\"Tidy\\\",\\\"datas\\\":[{\\\"id\\\":8,\\\"name\\\":\\\"Tidy\\\"}]}\"}}");
        sent = server.getStore().list("messages").get(0);
        // Built visible so its views are attached to a window and show as on screen.
        Activity home = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();

        Activity page = Robolectric.buildActivity(NormalActivity.class, tapCard(home, "Well done")).setup().visible().get();
        settle();
        // isShown is true only when the button and all its ancestors are visible, so this page is
        // built visible too.
        assertTrue(page.findViewById(R.id.title_right_img_btn).isShown());
        find(page.getWindow().getDecorView(), EditText.class).setText("Keep going");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().get("messages", sent.get("id").getAsString());
        assertEquals("Well done\n" + sent.get("fromUserName").getAsString(), kept.get("content").getAsString());
        // Right after signing, the card's kept copy reads the signed content (the update's reply).
        assertEquals(kept.get("content").getAsString(), ContentQueries.Message2.queryColumn(
                RuntimeEnvironment.getApplication(), MessageManager.buildGroupUri(server.getStore().list("groups").get(0)
                        .get("number").getAsString()), "content", sent.get("id").getAsString(), UserInfo.getInstance().getUserId()));
    }

    @Test
    public void blankCommentIsNotSent() throws Exception {
        Activity page = openEvaluation("13800000532");
        // Only spaces count as blank: the page shows the empty-content error, the server keeps
        // "Well done" and the page stays open.
        find(page.getWindow().getDecorView(), EditText.class).setText("   ");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.publish_evaluate_content_err_empty_content), ShadowToast.getTextOfLatestToast());
        assertEquals("Well done", server.getStore().get("messages", sent.get("id").getAsString()).get("content").getAsString());
        assertFalse(page.isFinishing());
    }
}
