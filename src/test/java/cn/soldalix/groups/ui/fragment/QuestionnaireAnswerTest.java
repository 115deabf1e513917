/*
 * Runs a questionnaire through three users' views. publish registers a publisher and a member,
 * signs the publisher in, adds a group, has the member join it and posts the questionnaire
 * message. openAnswerPage then signs the member in and follows the card's start button to the
 * answer page. The fields memberToken and memberHome carry state from these helpers into the
 * tests: the token is used for direct API calls, and the home page is rechecked after the member
 * submits. The tests tick options by their text, submit, and inspect the stored answers, the card
 * buttons, the toasts and the publisher's results list.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** A group questionnaire (message type 1042) is answered from its card and its results are shown to the publisher. */
public class QuestionnaireAnswerTest extends AppTest {

    /**
     * Written pre-escaped (\\\" in source, \" at run time) because it is spliced into the msgJson
     * string value of the message post. It has two questions of type "1" with two options each,
     * and an expiration date far in the future.
     */
    private static final String QUESTIONNAIRE = "{\\\"title\\\":\\\"Class survey\\\",\\\"expirationDate\\\":\\\"2099-12-31 18:00:00\\\",\\\"questions\\\":["
            + "{\\\"title\\\":\\\"Favourite colour?\\\",\\\"type\\\":\\\"1\\\",\\\"options\\\":[{\\\"content\\\":\\\"Red\\\"},{\\\"content\\\":\\\"Blue\\\"}]},"
            + "{\\\"title\\\":\\\"Favourite day?\\\",\\\"type\\\":\\\"1\\\",\\\"options\\\":[{\\\"content\\\":\\\"Monday\\\"},{\\\"content\\\":\\\"Friday\\\"}]}]}";

    /** The member's token (their own phone). */
    private String memberToken;
    /** The member's main page, from which the answer page was opened. */
    private Activity memberHome;

    private String publish(String publisher, String member) throws Exception {
        // Uses the two-question questionnaire above.
        return publish(publisher, member, QUESTIONNAIRE);
    }

    /** Publishes the questionnaire in a new group of the publisher's, which the member has joined; its id. */
    private String publish(String publisher, String member, String questionnaire) throws Exception {
        // Both users are registered first, but only the publisher signs in here. The member joins
        // through join(), and the token it returns is kept for direct API calls.
        register(publisher, "secret1");
        register(member, "secret2");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(publisher, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // join must come after the group is added because it needs the group's number.
        memberToken = join(member, "secret2", group.get("number").getAsString());
        // The questionnaire text is inserted as it is, so callers must pass it already escaped for
        // a JSON string.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("number").getAsString()
                + "\",\"type\":\"1042\",\"title\":\"Class survey\",\"msgJson\":\"" + questionnaire + "\"}}");
        // Returns the id of the store's first message, which is the questionnaire just posted.
        return server.getStore().list("messages").get(0).get("id").getAsString();
    }

    /** The member signs in and opens the answer page from the questionnaire card's start button. */
    private Activity openAnswerPage(String member, String msgId) throws Exception {
        // The member's home page is also kept in memberHome, so its card can be checked again
        // after the answer page finishes.
        Activity home = memberHome = Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn(member, "secret2"))).setup().get();
        settle();
        View start = cardButton(home, R.id.key_action_two);
        // The start button must be visible while the member has not answered.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Intent opened = awaitNextStarted(home);
        // The answer page's intent must carry the questionnaire's message id as msg_id.
        assertEquals(msgId, opened.getStringExtra("msg_id"));
        Activity page = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        return page;
    }

    /** Ticks the option showing the text, as the user taps it. */
    private static void tick(View root, String text) {
        // Compares the text with contentEquals because getText() returns a CharSequence. Every
        // matching CheckBox in the tree is clicked, not only the first one found.
        if (root instanceof CheckBox && text.contentEquals(((CheckBox) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            // Walks all children depth first. Views that are neither a CheckBox nor a ViewGroup
            // are passed over.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tick(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void answeredQuestionnaireShowsItsResults() throws Exception {
        String msgId = publish("13800000161", "13800000163");
        Activity page = openAnswerPage("13800000163", msgId);
        // Ticks one option for each question: Blue for the first question and Friday for the
        // second.
        tick(layOutList(page), "Blue");
        tick(layOutList(page), "Friday");
        page.findViewById(R.id.title_right_img_btn).performClick();
        // A successful submit starts another page, so the next started intent must not be null.
        Intent next = awaitNextStarted(page);
        assertNotNull(next);

        JsonObject kept = server.getStore().list("questionnaireAnswers").get(0);
        // The stored answer holds entries for both questions.
        assertEquals(2, kept.getAsJsonArray("questions").size());
        assertTrue(page.isFinishing());
        // Back on the member's list, the card then offers the results, no longer the start: their copy says answered.
        settle();
        assertEquals(View.GONE, cardButton(memberHome, R.id.key_action_two).getVisibility());
        assertEquals(View.VISIBLE, cardButton(memberHome, R.id.key_action_one).getVisibility());

        // The publisher sees the results from the card's detail button.
        Activity home = Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn("13800000161", "secret1"))).setup().get();
        settle();
        cardButton(home, R.id.key_action_one).performClick();
        Activity results = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(home)).setup().get();
        settle();
        ListView list = layOutList(results);
        assertTrue(showsText(list, "Class survey"));
        assertTrue(showsText(list, "Favourite colour?"));
        // Each option shows how many chose it: the one answer, for Blue.
        assertTrue(showsText(list, results.getString(R.string.question_join_person_percent_fmt, 1, "100.0%")));
        // With one answer in all, Blue shows a count of 1 and 100.0%, and an unchosen option such
        // as Red shows 0 and 0.0%. The format takes the count first, then the percentage text.
        assertTrue(showsText(list, results.getString(R.string.question_join_person_percent_fmt, 0, "0.0%")));
    }

    @Test
    public void publisherReadsTheEssayAnswers() throws Exception {
        // An essay question, as the publish page sends it: one empty option.
        String msgId = publish("13800000165", "13800000166", "{\\\"title\\\":\\\"Lunch survey\\\",\\\"questions\\\":["
                + "{\\\"title\\\":\\\"What would you add?\\\",\\\"type\\\":\\\"3\\\",\\\"options\\\":[{\\\"content\\\":\\\"\\\"}]}]}");
        // The essay answer is sent straight to the API with the member's token. The question's
        // server id is read from the detail call first, because the submit names questions by id.
        String question = call("GET", "/business/questionnaire/query/detail/" + msgId, null, null, memberToken)
                .getAsJsonObject("questionnaire").getAsJsonArray("questions").get(0).getAsJsonObject().get("id").getAsString();
        // msgId and the question id are spliced in unquoted as JSON numbers, and the answer text
        // goes in the option's content.
        call("POST", "/business/questionnaire/submit/answer", "application/json", "{\"questionnaire\":{\"msgId\":" + msgId
                + ",\"questions\":[{\"id\":" + question + ",\"options\":[{\"content\":\"Fish on Fridays\"}]}]}}", memberToken);

        Activity home = Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn("13800000165", "secret1"))).setup().get();
        settle();
        cardButton(home, R.id.key_action_one).performClick();
        Activity results = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(home)).setup().get();
        settle();
        // The essay answers show as one text: the header formatted with a count of 1, a newline,
        // then the answer.
        assertTrue(showsText(layOutList(results), results.getString(R.string.questionnaire_essay_answers, 1) + "\nFish on Fridays"));
    }

    @Test
    public void unansweredQuestionStopsTheSubmit() throws Exception {
        // The inner publish call runs first and supplies the message id for the member's answer
        // page.
        Activity page = openAnswerPage("13800000164", publish("13800000162", "13800000164"));
        // Only the first question is ticked, so the second is left unanswered.
        tick(layOutList(page), "Blue");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The submit is refused. The tip is formatted with the argument 1, and no answer reaches
        // the store.
        assertEquals(page.getString(R.string.questionnaire_submit_tip, 1), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("questionnaireAnswers").isEmpty());
    }
}
