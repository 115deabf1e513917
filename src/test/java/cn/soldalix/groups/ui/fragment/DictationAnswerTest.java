/*
 * Tests the dictation card. Each test signs in, creates a class group and posts a 1208 dictation
 * whose extension is the `PRAXIS` text, then opens the card with that text and a mode. In mode "1"
 * words are typed per question and sent from the title button, and the result page opens. In mode
 * "2" the title button leads to a written answer page, and that page's result closes the card.
 * Replies are read back from the store's messages list at index 1.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/**
 * A dictation card (message type 1208) opens its questions: answered in the app, or heard and then
 * answered in writing; the answers go back as its reply.
 */
public class DictationAnswerTest extends AppTest {

    /**
     * Two questions, ids 11 and 12, each with one option whose content is the word the tests type.
     */
    private static final String PRAXIS = "{\"praxisId\":\"p7\",\"questions\":[{\"id\":11,\"options\":[{\"id\":111,\"content\":\"spring\"}]},"
            + "{\"id\":12,\"options\":[{\"id\":121,\"content\":\"dawn\"}]}]}";

    /**
     * Id of the dictation message, set by `openCard` before the card opens.
     */
    private String dictationId;

    /** The reply (120801) sent to the dictation. */
    private JsonObject reply() {
        // Index 0 is the dictation itself, so the reply is at index 1; this only holds after
        // exactly one reply was sent.
        return server.getStore().list("messages").get(1);
    }

    private Activity openCard(String mobile) throws Exception {
        // Mode "1" is the card answered in the app; the heard card uses "2".
        return openCard(mobile, "1");
    }

    private Activity openCard(String mobile, String mode) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // `new JsonPrimitive(PRAXIS)` writes the JSON text as a quoted, escaped string, so the
        // extension is stored as a string rather than as a nested object.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1208\",\"title\":\"Spring words\",\"extension\":" + new JsonPrimitive(PRAXIS) + "}}");
        // Read before the card opens, because the intent below carries this id.
        dictationId = server.getStore().list("messages").get(0).get("id").getAsString();
        // As the unread card of a student opens it, with the card's mode and questions.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createJoinActivityIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", "1208", mode, PRAXIS, dictationId)).setup().get();
        // Lets the card's start-up work finish before its views are used.
        settle();
        return page;
    }

    @Test
    public void answersAreSentAsTheDictationsReply() throws Exception {
        Activity page = openCard("13800026011");
        EditText text = page.findViewById(R.id.text);
        text.setText("spring");
        // `next` moves to the second question, which reuses the same text field.
        page.findViewById(R.id.next).performClick();
        text.setText("dawn");
        // Sends the answers.
        page.findViewById(R.id.title_right_img_btn).performClick();
        // Waits for the result page the send starts and returns its intent.
        Intent result = awaitNextStarted(page);

        // The `na_zz` extra names the fragment that `NormalActivity` hosts.
        assertEquals(AnswerResultFragment.class.getName(), result.getStringExtra("na_zz"));
        assertEquals(dictationId, result.getStringExtra("msg_id"));
        JsonObject reply = reply();
        assertEquals("120801", reply.get("messageType").getAsString());
        assertEquals(dictationId, reply.get("parentId").getAsString());
        String answers = reply.get("extension").getAsString();
        // The extension is passed as the failure message, so a miss shows what was sent.
        assertTrue(answers, answers.contains("spring") && answers.contains("dawn"));

        // The result page shows the first word, marked as the one written.
        Activity shown = Robolectric.buildActivity(NormalActivity.class, result).setup().get();
        settle();
        View word = shownText(shown.getWindow().getDecorView(), "spring");
        assertNotNull(word);
        // The first option's number view is selected, which marks it as the written word.
        assertTrue(shownView(shown.getWindow().getDecorView(), R.id.number).isSelected());
    }

    @Test
    public void resultNumbersTheFirstOptionOne() throws Exception {
        Activity page = openCard("13800026014");
        EditText text = page.findViewById(R.id.text);
        text.setText("spring");
        page.findViewById(R.id.next).performClick();
        text.setText("dawn");
        page.findViewById(R.id.title_right_img_btn).performClick();
        Activity shown = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(page)).setup().get();
        settle();
        // Options are numbered from 1, followed by the "、" separator.
        assertEquals("1、", ((TextView) shownView(shown.getWindow().getDecorView(), R.id.number)).getText().toString());
    }

    @Test
    public void heardDictationIsAnsweredInWritingOnTheNextStep() throws Exception {
        Activity page = openCard("13800026013", "2");
        // In mode "2" the text button in the title moves to the writing step.
        page.findViewById(R.id.title_right_btn).performClick(); // next step
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        // The writing step is asked for by fragment name as a string.
        assertEquals("app.homework.ImgTextHomeworkMessageDetailFragment", next.intent.getStringExtra("na_zz"));

        Activity answer = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        settle();
        ((EditText) answer.findViewById(R.id.answer_text)).setText("spring dawn");
        answer.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject reply = reply();
        // The written reply is read through `type` and `content`, whereas the in-app reply is read
        // through `messageType` and `extension`.
        assertEquals("120801", reply.get("type").getAsString());
        assertEquals(dictationId, reply.get("parentId").getAsString());
        assertEquals("spring dawn", reply.get("content").getAsString());
        // The answer page closes itself once it has sent.
        assertTrue(answer.isFinishing());

        // The written answer's result closes the dictation too.
        shadowOf(page).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(answer).getResultIntent());
        // Handing the answer page's result back to the card closes the card too.
        assertTrue(page.isFinishing());
    }

    @Test
    public void unansweredQuestionAsksBeforeSending() throws Exception {
        Activity page = openCard("13800026012");
        ((EditText) page.findViewById(R.id.text)).setText("spring");
        // Only the first of two questions is answered when send is pressed.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                page.getString(R.string.praxis_confirm_title)));
        // Only the dictation is stored, so nothing was sent while the confirm dialog was showing.
        assertEquals(1, server.getStore().list("messages").size());
    }
}
