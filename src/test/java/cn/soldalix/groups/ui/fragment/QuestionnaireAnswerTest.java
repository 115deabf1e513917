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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A group questionnaire (message type 1042) is answered and its results are shown. */
public class QuestionnaireAnswerTest extends AppTest {

    private static final String QUESTIONNAIRE = "{\\\"title\\\":\\\"Class survey\\\",\\\"questions\\\":["
            + "{\\\"title\\\":\\\"Favourite colour?\\\",\\\"type\\\":\\\"1\\\",\\\"options\\\":[{\\\"content\\\":\\\"Red\\\"},{\\\"content\\\":\\\"Blue\\\"}]},"
            + "{\\\"title\\\":\\\"Favourite day?\\\",\\\"type\\\":\\\"1\\\",\\\"options\\\":[{\\\"content\\\":\\\"Monday\\\"},{\\\"content\\\":\\\"Friday\\\"}]}]}";

    /** Publishes the questionnaire in a new group and opens its answer page. */
    private Activity openAnswerPage(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("number").getAsString()
                + "\",\"type\":\"1042\",\"title\":\"Class survey\",\"msgJson\":\"" + QUESTIONNAIRE + "\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(),
                QuestionnaireAnswerFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", group.get("number").getAsString())
                .putExtra("group_name", "Class One");
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return page;
    }

    /** Ticks the option showing the text, as the user taps it. */
    private static void tick(View root, String text) {
        if (root instanceof CheckBox && text.contentEquals(((CheckBox) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tick(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void answeredQuestionnaireShowsItsResults() throws Exception {
        Activity page = openAnswerPage("13800000161");
        tick(layOutList(page), "Blue");
        tick(layOutList(page), "Friday");
        page.findViewById(R.id.title_right_img_btn).performClick();
        Intent next = awaitNextStarted(page);
        assertNotNull(next);

        JsonObject kept = server.getStore().list("questionnaireAnswers").get(0);
        assertEquals(2, kept.getAsJsonArray("questions").size());
        assertTrue(page.isFinishing());

        Activity results = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        ListView list = layOutList(results);
        assertTrue(showsText(list, "Class survey"));
        assertTrue(showsText(list, "Favourite colour?"));
        // Each option shows how many chose it: the one answer, for Blue.
        assertTrue(showsText(list, results.getString(R.string.question_join_person_percent_fmt, 1, "100.0%")));
        assertTrue(showsText(list, results.getString(R.string.question_join_person_percent_fmt, 0, "0.0%")));
    }

    @Test
    public void unansweredQuestionStopsTheSubmit() throws Exception {
        Activity page = openAnswerPage("13800000162");
        tick(layOutList(page), "Blue");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.questionnaire_submit_tip, 1), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("questionnaireAnswers").isEmpty());
    }
}
