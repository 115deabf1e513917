package app.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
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
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/** A task card (1129) and a recite card (1059) open the answer page; the answer goes back as the card's reply. */
public class CardAnswerPageTest extends AppTest {

    private JsonObject group;
    private String msgId;
    private final Set<String> folderMessages = new HashSet<String>();

    @Before
    public void keepFolderMessages() {
        for (JsonObject m : server.getStore().list("messages")) folderMessages.add(m.get("id").getAsString());
    }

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

    /**
     * On the school folder: the teacher sends a message of the type (and kind) to Class 1A; the student, signed in
     * next on the same phone (so the answer goes out after a second sign-in), taps its card on the main page and
     * answers, and the answer is kept as the message's reply from the student.
     */
    private Activity answerTeachersCard(String type, String kind, String text, String answer) throws Exception {
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13900000001", "teach1")));
        cn.soldalix.groups.logic.transport.data.Message m = new cn.soldalix.groups.logic.transport.data.Message();
        m.setGroupId("102");
        m.setType(type);
        m.setCategoryExtension(kind);
        m.setContent(text);
        MessageManager.getInstance(RuntimeEnvironment.getApplication()).sendMessage(m, "301", response -> { });
        settle();
        msgId = classMessages().get(0).get("id").getAsString();
        Activity main = Robolectric.buildActivity(Main.class,
                awaitNextStarted(AppStartTest.signIn("13900000002", "study1"))).setup().visible().get();
        run();
        Activity page = answer(tapCard(main, text), answer);
        JsonObject reply = classMessages().get(1);
        assertEquals(msgId, reply.get("parentId").getAsString());
        assertEquals(answer, reply.get("content").getAsString());
        assertEquals("302", reply.get("fromUserId").getAsString());
        return page;
    }

    @Test
    public void taskCardsAnswerIsSentAsItsReply() throws Exception {
        Activity page = answerTeachersCard("1129", null, "Read chapter one", "Chapter one read");

        assertEquals("1130", classMessages().get(1).get("type").getAsString());
        assertTrue(page.isFinishing());
        // The search page that follows shows the task with the answer under it.
        Activity search = Robolectric.buildActivity(SearchMessage.class, awaitNextStarted(page)).setup().get();
        assertTrue(cardsShow(search.getWindow().getDecorView(), "Chapter one read"));
    }

    /** An online homework (its kind's extension 1002): its answer page, then the homework's page showing the answer. */
    @Test
    public void onlineHomeworkCardsAnswerIsSentUnderTheStudent() throws Exception {
        Activity page = answerTeachersCard("1002", "1002", "Exercises 1 to 5", "One to five");

        assertEquals("1067", classMessages().get(1).get("type").getAsString());
        Activity detail = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(page)).setup().get();
        assertTrue(cardsShow(detail.getWindow().getDecorView(), "One to five"));
    }

    /**
     * The teacher opens the answered online homework's online detail (as its card does for its sender): the answer
     * shows, and its grade button's page lists the students by name and scores them, the answer keeping its score.
     */
    @Test
    public void teacherGradesTheOnlineHomeworksAnswer() throws Exception {
        answerTeachersCard("1002", "1002", "Exercises 1 to 5", "One to five");
        String answerId = classMessages().get(1).get("id").getAsString();
        Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"))).setup().visible();
        run();
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions("102", "102", "2", "Class 1A");
        options.setOwnerId("301");
        options.setType(7);
        options.setMsgId(msgId);
        options.setMessageType("1002");
        Activity detail = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createHomeworkSubmitIntent(RuntimeEnvironment.getApplication(), options)).setup().get();
        settle();
        assertTrue(cardsShow(detail.getWindow().getDecorView(), "One to five"));

        detail.findViewById(R.id.title_right_btn).performClick();
        Activity grade = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(detail)).setup().get();
        settle();
        assertTrue(showsText(grade.getWindow().getDecorView(), "Tom Lee"));
        View row = shownText(grade.getWindow().getDecorView(), "Tom Lee");
        while (row.findViewById(R.id.edit) == null) {
            row = (View) row.getParent();
        }
        ((EditText) row.findViewById(R.id.edit)).setText("90");
        grade.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals("90", server.getStore().get("messages", answerId).getAsJsonObject("rating").get("score").getAsString());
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

    /** The messages sent in the test, not the school folder's own. */
    private List<JsonObject> classMessages() {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : server.getStore().list("messages")) {
            // Not the school folder's own (its course library's dictation, exam results, bed choice).
            if (!folderMessages.contains(m.get("id").getAsString())) {
                found.add(m);
            }
        }
        return found;
    }
}
