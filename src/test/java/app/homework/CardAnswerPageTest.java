package app.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A task card (1129) and a recite card (1059) open the answer page; the answer goes back as the card's reply. */
public class CardAnswerPageTest extends AppTest {

    private JsonObject group;
    private String msgId;

    private void classWithMessage(String mobile, String type) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"" + type + "\",\"content\":\"Read chapter one\"}}");
        msgId = server.getStore().list("messages").get(0).get("id").getAsString();
    }

    private Activity answer(android.content.Intent card, String text) throws Exception {
        Activity page = Robolectric.buildActivity(NormalActivity.class, card).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.answer_text)).setText(text);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return page;
    }

    @Test
    public void taskCardsAnswerIsSentAsItsReply() throws Exception {
        classWithMessage("13800026031", "1129");
        // As an unread task card opens it for a student.
        android.content.Intent card = NormalActivity.createSubmitIntent(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class One", msgId);
        card.putExtra("message_type", "1129");
        Activity page = answer(card, "Chapter one read");

        JsonObject reply = server.getStore().list("messages").get(1);
        assertEquals("1130", reply.get("type").getAsString());
        assertEquals(msgId, reply.get("parentId").getAsString());
        assertEquals("Chapter one read", reply.get("content").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void reciteCardOpensTheReciteDetail() throws Exception {
        classWithMessage("13800026032", "1059");
        Activity page = answer(NormalActivity.createReviewIntent(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class One", msgId), "Recited");

        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.recite_detail)));
        JsonObject reply = server.getStore().list("messages").get(1);
        assertEquals("1067", reply.get("type").getAsString());
        assertEquals(msgId, reply.get("parentId").getAsString());
    }

    @Test
    public void emptyAnswerIsNotSent() throws Exception {
        classWithMessage("13800026033", "1129");
        android.content.Intent card = NormalActivity.createSubmitIntent(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class One", msgId);
        answer(card, "  ");

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.img_text_homework_empty_toast),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getStore().list("messages").size());
    }
}
