package app.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;

/** A task card (1129) and a recite card (1059) open the answer page; the answer goes back as the card's reply. */
public class CardAnswerPageTest extends AppTest {

    private JsonObject group;
    private String msgId;

    @Override
    protected File dataFolder() throws Exception {
        return copyData(new File("src/test/resources/drive/school"), new File("target/card-answer-data"));
    }

    private void classWithMessage(String mobile, String type) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        for (JsonObject g : server.getStore().list("groups")) {
            if ("Class One".equals(g.get("name").getAsString())) group = g;
        }
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"" + type + "\",\"content\":\"Read chapter one\"}}");
        msgId = classMessages().get(0).get("id").getAsString();
    }

    private Activity answer(android.content.Intent card, String text) throws Exception {
        Activity page = Robolectric.buildActivity(NormalActivity.class, card).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.answer_text)).setText(text);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return page;
    }

    /** On the school folder: the teacher's task in Class 1A, whose card the student, signed in next, taps on the main page. */
    @Test
    public void taskCardsAnswerIsSentAsItsReply() throws Exception {
        // The teacher signs in on the same phone first, so the student's answer goes out after a second sign-in.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13900000001", "teach1")));
        cn.soldalix.groups.logic.transport.data.Message task = new cn.soldalix.groups.logic.transport.data.Message();
        task.setGroupId("102");
        task.setType("1129");
        task.setContent("Read chapter one");
        MessageManager.getInstance(RuntimeEnvironment.getApplication()).sendMessage(task, "301", response -> { });
        settle();
        msgId = classMessages().get(0).get("id").getAsString();
        Activity main = Robolectric.buildActivity(Main.class,
                awaitNextStarted(AppStartTest.signIn("13900000002", "study1"))).setup().visible().get();
        run();
        Activity page = answer(tapCard(main, "Read chapter one"), "Chapter one read");

        JsonObject reply = classMessages().get(1);
        assertEquals("1130", reply.get("type").getAsString());
        assertEquals(msgId, reply.get("parentId").getAsString());
        assertEquals("Chapter one read", reply.get("content").getAsString());
        assertEquals("302", reply.get("fromUserId").getAsString());
        assertTrue(page.isFinishing());
        // The search page that follows shows the task with the answer under it.
        Activity search = Robolectric.buildActivity(SearchMessage.class, awaitNextStarted(page)).setup().get();
        assertTrue(cardsShow(search.getWindow().getDecorView(), "Chapter one read"));
    }

    @Test
    public void reciteCardOpensTheReciteDetail() throws Exception {
        classWithMessage("13800026032", "1059");
        Activity page = answer(NormalActivity.createReviewIntent(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class One", msgId), "Recited");

        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.recite_detail)));
        JsonObject reply = classMessages().get(1);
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
        assertEquals(1, classMessages().size());
    }

    /** The messages sent in the test, not the folder's course library's (group 17000). */
    private List<JsonObject> classMessages() {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : server.getStore().list("messages")) {
            if (!"17000".equals(m.get("groupId").getAsString())) {
                found.add(m);
            }
        }
        return found;
    }
}
