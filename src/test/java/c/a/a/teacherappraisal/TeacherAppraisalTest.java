/*
 * Drives the teacher appraisal flow through the app's screens against the test server.
 * openTeacherList registers and signs in a user, creates a group and posts an appraisal message
 * with two questions and one target. It then opens the teacher list the way the message card does.
 * openTeacher finds a list row by its text, taps it and builds the next page from the intent that
 * the tap started. choose walks a view tree to click answer buttons. The tests check what the
 * server store keeps after a submit, and that the list's status label changes once the appraisal
 * page's result is fed back to it.
 */
package c.a.a.teacherappraisal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A member appraises the teachers of a teacher appraisal, one question at a time. */
public class TeacherAppraisalTest extends AppTest {

    /**
     * The JSON is escaped twice because it travels as the string value of msgJson inside the outer
     * request body. Each question offers two options with scores, and the single target is the
     * teacher whose row the tests tap.
     */
    private static final String APPRAISAL = "{\\\"title\\\":\\\"Term appraisal\\\",\\\"questions\\\":["
            + "{\\\"title\\\":\\\"Lessons are clear?\\\",\\\"options\\\":[{\\\"content\\\":\\\"Yes\\\",\\\"score\\\":5},{\\\"content\\\":\\\"No\\\",\\\"score\\\":1}]},"
            + "{\\\"title\\\":\\\"Homework is fair?\\\",\\\"options\\\":[{\\\"content\\\":\\\"Fair\\\",\\\"score\\\":5},{\\\"content\\\":\\\"Too much\\\",\\\"score\\\":2}]}],"
            + "\\\"targets\\\":[{\\\"name\\\":\\\"Mr Wang\\\"}]}";

    /** Publishes the appraisal in a new group and opens its teacher list as its card does. */
    private Activity openTeacherList(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The group is read back from the store because the add call's reply is not used. Only one
        // group exists per test, so index 0 is it, and its number serves both as the message's
        // groupId and as the key the appraise intent needs.
        String groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupNumber
                + "\",\"type\":\"1067\",\"title\":\"Term appraisal\",\"msgJson\":\"" + APPRAISAL + "\"}}");
        // The message just posted is the only one in the store, so index 0 gives its id.
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        Intent intent = NormalActivity.createAppraiseIntent(RuntimeEnvironment.getApplication(), msgId, groupNumber);
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        // Called before the page is returned, because callers read the list's rows right away.
        settle();
        return page;
    }

    /** Taps the teacher's row and opens the appraisal page that it starts. */
    private static Activity openTeacher(Activity list, String name) throws Exception {
        ListView view = list.findViewById(android.R.id.list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with getView rather than read from the ListView's
            // children, so they exist without a layout pass. performItemClick then passes the same
            // position and id that a tap on the list would.
            View row = view.getAdapter().getView(i, null, view);
            if (showsText(row, name)) {
                view.performItemClick(row, i, view.getAdapter().getItemId(i));
                // The new page is built from the intent the tap started, as the system would
                // launch it, and not from the list.
                Intent next = awaitNextStarted(list);
                assertNotNull(next);
                Activity page = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
                settle();
                return page;
            }
        }
        // Reached only when no adapter row contains the name as text.
        throw new AssertionError("no row shows " + name);
    }

    /**
     * A depth-first search that clicks every RadioButton whose text matches exactly. It does not
     * stop at the first match, so two buttons with the same label would both be clicked. Leaf
     * views that are not radio buttons are ignored.
     */
    private static void choose(View root, String text) {
        if (root instanceof RadioButton && text.contentEquals(((RadioButton) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                choose(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void appraisedTeacherShowsAsAppraised() throws Exception {
        Activity list = openTeacherList("13800000521");
        // Before any answer, the list shows the waiting label for the teacher.
        assertTrue(showsText(list.getWindow().getDecorView(), list.getString(R.string.teacher_appraisal_wait_appraisal)));
        Activity page = openTeacher(list, "Mr Wang");
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Lessons are clear?"));
        // Picks the first question's score-5 option and the second question's score-2 option, so
        // the second kept answer's score is 2 in the assert below.
        choose(root, "Yes");
        choose(root, "Too much");
        page.findViewById(R.id.title_right_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("teacherAppraisals").get(0);
        assertEquals(2, kept.getAsJsonArray("answers").size());
        assertEquals(2, kept.getAsJsonArray("answers").get(1).getAsJsonObject().get("score").getAsInt());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // The result reloads the list: the teacher now reads as appraised.
        shadowOf(list).receiveResult(page.getIntent(), Activity.RESULT_OK, shadowOf(page).getResultIntent());
        settle();
        assertTrue(showsText(list.getWindow().getDecorView(), list.getString(R.string.teacher_appraisal_appraisaled)));
    }

    @Test
    public void unansweredQuestionStopsTheSubmit() throws Exception {
        Activity page = openTeacher(openTeacherList("13800000522"), "Mr Wang");
        // Only the first question is answered.
        choose(page.getWindow().getDecorView(), "Yes");
        page.findViewById(R.id.title_right_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.teacher_appraisal_answer_all), ShadowToast.getTextOfLatestToast());
        // No appraisal is in the store, so the submit was never sent.
        assertTrue(server.getStore().list("teacherAppraisals").isEmpty());
    }
}
