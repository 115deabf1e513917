/*
 * Exercises the questionnaire publish page against the test server. openQuestionnairePage gets a
 * signed-in user with a group and opens the page. A question is added in one of two ways:
 * addQuestion feeds a canned editor result straight back, while openEssayEditor runs the
 * written-question editor as its own activity so its real result can be passed back. The tests
 * then set an end time, send, and read the kept message's msgJson, or check that a questionnaire
 * with no questions is refused with a toast. The essayEditor field carries the started editor's
 * request from openEssayEditor to the test that answers it.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** A questionnaire (message type 1042) is written on its publish page (a choice or a written question) and sent to the group. */
public class PublishQuestionnaireTest extends AppTest {

    private Activity openQuestionnairePage(String mobile) throws Exception {
        register(mobile, "secret1");
        // Unlike the other helpers in these tests, this one asserts that sign-in started a next
        // activity before going on.
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        // This group is added without a type field.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1042");
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        return page;
    }

    /** Adds a single-choice question as its editor hands it back. */
    private static void addQuestion(Activity page) {
        ListView list = page.findViewById(R.id.list);
        // The row carrying custom_id in the list is the single-choice add entry. Clicking it must
        // start an activity for result, which the assertion below checks.
        list.findViewById(R.id.custom_id).performClick();
        ShadowActivity.IntentForResult editor = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(editor);
        // The canned editor result is one question titled "Favourite colour?", of type "1", with
        // two options. The publish test later finds that title in msgJson.
        shadowOf(page).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("text",
                "{\"title\":\"Favourite colour?\",\"type\":\"1\",\"options\":[{\"content\":\"Red\"},{\"content\":\"Blue\"}]}"));
    }

    @Test
    public void questionnaireIsPublishedToTheGroup() throws Exception {
        Activity page = openQuestionnairePage("13800000061");
        ((EditText) page.findViewById(R.id.questionnaire_title)).setText("Class survey");
        addQuestion(page);
        // An end time one day ahead (24 × 3,600,000 ms = 86,400,000 ms) is set through the date
        // picker before sending.
        page.findViewById(R.id.end_time_item).performClick();
        DateHourPicker picker = page.findViewById(R.id.date_picker);
        picker.setDate(new Date(System.currentTimeMillis() + 24 * 3600_000L));
        picker.findViewById(R.id.ok).performClick();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1042", kept.get(0).get("type").getAsString());
        // The questionnaire, its title and its questions travel in the message's JSON.
        String questionnaire = kept.get(0).get("msgJson").getAsString();
        // The title is matched together with its JSON key and quotes, so the typed title must be
        // stored as a "title" value, not merely appear somewhere in the text.
        assertTrue(questionnaire.contains("\"title\":\"Class survey\""));
        assertTrue(questionnaire.contains("Favourite colour?"));
        // A successful send also closes the publish page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void questionnaireWithoutQuestionsIsNotSent() throws Exception {
        Activity page = openQuestionnairePage("13800000063");
        ((EditText) page.findViewById(R.id.questionnaire_title)).setText("Class survey");
        // Here the title is set but there is no question and no end time. The expected toast is
        // the empty-questions one, and nothing reaches the store.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.questionnaire_question_empty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    /**
     * Set by openEssayEditor and read by writtenQuestionIsAddedAndPublished to hand the editor's
     * result back to the page, so openEssayEditor must run first. It is an instance field, and
     * JUnit builds a new instance for each test.
     */
    private ShadowActivity.IntentForResult essayEditor;

    /** Opens the written-question editor from the page's third add row and types the question. */
    private Activity openEssayEditor(Activity page, String title) throws Exception {
        ListView list = page.findViewById(R.id.list);
        ((android.view.ViewGroup) list.findViewById(R.id.custom_id).getParent()).getChildAt(2).performClick();
        essayEditor = shadowOf(page).getNextStartedActivityForResult();
        // Instead of feeding back a canned result, the editor is built from the intent the page
        // started. The page therefore gets the result intent the editor itself produced.
        Activity essay = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class, essayEditor.intent).setup().get();
        ((cn.soldalix.groups.ui.view.QuestionMediaView) essay.findViewById(R.id.medias_view)).getEditView().setText(title);
        return essay;
    }

    @Test
    public void writtenQuestionIsAddedAndPublished() throws Exception {
        Activity page = openQuestionnairePage("13800000064");
        ((EditText) page.findViewById(R.id.questionnaire_title)).setText("Class survey");
        Activity essay = openEssayEditor(page, "What would you change?");
        essay.findViewById(R.id.title_right_img_btn).performClick();
        // Pressing the editor's title-bar button must finish it. Its result intent is then passed
        // back with RESULT_OK under the original request's intent.
        assertTrue(essay.isFinishing());
        shadowOf(page).receiveResult(essayEditor.intent, Activity.RESULT_OK, shadowOf(essay).getResultIntent());
        page.findViewById(R.id.end_time_item).performClick();
        DateHourPicker picker = page.findViewById(R.id.date_picker);
        picker.setDate(new Date(System.currentTimeMillis() + 24 * 3600_000L));
        picker.findViewById(R.id.ok).performClick();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        String questionnaire = server.getStore().list("messages").get(0).get("msgJson").getAsString();
        assertTrue(questionnaire, questionnaire.contains("What would you change?"));
        // A written question shows up in msgJson as type "3", next to its typed text. On failure,
        // the assertion message prints the whole msgJson.
        assertTrue(questionnaire, questionnaire.contains("\"type\":\"3\""));
    }
}
