/*
 * Drives a group's homework summary page against server data built through its endpoints.
 * homeworkAnswered makes a teacher (prefix + 00), two students joined to the group, one homework
 * and one scored answer, and leaves the group's number in a field. openSummary then opens the tab
 * page for that number. Each test uses its own mobile prefix, and the signIn helper registers a
 * user only when the store has no one with that mobile.
 */
package app.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's homework summary page (opened from the group's summary rows): its tabs and tables. */
public class HomeworkSummaryTest extends AppTest {

    /**
     * Group number set by homeworkAnswered; openSummary reads it, so homeworkAnswered must run
     * first.
     */
    private String number;

    /** A teacher's group with homework, answered and scored 8 by one student (…01) and not by another (…02). */
    private void homeworkAnswered(String prefix) throws Exception {
        register(prefix + "01", "secret2");
        register(prefix + "02", "secret2");
        signIn(prefix + "00");
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        number = group.get("number").getAsString();
        for (JsonObject u : server.getStore().list("users")) {
            // Joins every stored user whose mobile starts with the prefix, except the teacher
            // ending in 00, as userType 3. A user registered after this loop, such as the outsider
            // in anOutsiderIsRefused, is not joined.
            if (u.get("mobile").getAsString().startsWith(prefix) && !u.get("mobile").getAsString().endsWith("00")) {
                postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + u.get("id").getAsString()
                        + "\",\"groupId\":\"" + group.get("id").getAsString() + "\",\"userType\":\"3\"}]}");
            }
        }
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number + "\",\"type\":\"1002\",\"title\":\"Exercises\"}}");
        // The homework is the first stored message, and the answer posted next is read back as the
        // second.
        String homework = server.getStore().list("messages").get(0).get("id").getAsString();
        signIn(prefix + "01");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number + "\",\"type\":\"1002\",\"parentId\":\""
                + homework + "\",\"content\":\"My answers\"}}");
        String answer = server.getStore().list("messages").get(1).get("id").getAsString();
        // Back to the teacher, who scores the answer 8 with status 1; the ranking tab later shows
        // that 8.
        signIn(prefix + "00");
        postAsUser("/business/homework/score/create.json", "{\"msgId\":\"" + homework + "\",\"datas\":[{\"answerMsgId\":\""
                + answer + "\",\"score\":\"8\",\"status\":\"1\"}]}");
    }

    private void signIn(String mobile) throws Exception {
        // Registers only when the mobile is missing, so calling this again for the same user does
        // not register twice; the assert then needs sign-in to start the next activity.
        if (server.getStore().list("users").stream().noneMatch(u -> mobile.equals(u.get("mobile").getAsString()))) {
            register(mobile, "secret2");
        }
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret2")));
    }

    private Activity openSummary() throws Exception {
        // Message type "1002" with the summary fragment class; the empty strings fill the intent's
        // other fields.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createTabPageIntent(
                RuntimeEnvironment.getApplication(), number, "", "", "1002", "", "", HomeworkSummaryPageFragment.class))
                .setup().get();
        settle();
        return page;
    }

    @Test
    public void summaryShowsWhoSubmittedAndTheRanking() throws Exception {
        homeworkAnswered("138000021");
        Activity page = openSummary();
        View root = page.getWindow().getDecorView();

        assertTrue(showsText(root, "Submissions"));
        assertTrue(showsText(root, "138000021" + "01"));
        assertFalse(showsText(root, "138000021" + "02"));
        // The ranking tab's page: the student with the score of the answer.
        assertTrue(showsText(root, "8"));
    }

    @Test
    public void missingStudentsAreListedUnderTheirSwitch() throws Exception {
        homeworkAnswered("138000022");
        Activity page = openSummary();

        // The switch list sits inside the view pager; measuring and laying it out at 480 by 100
        // creates its child views so getChildAt can return the second switch.
        RecyclerView switches = page.findViewById(R.id.view_pager).findViewById(R.id.switch_list);
        switches.measure(0, 0);
        switches.layout(0, 0, 480, 100);
        // The second switch lists the students without a submission, so …02 appears after it.
        switches.getChildAt(1).performClick();
        settle();

        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "138000022" + "02"));
    }

    @Test
    public void anOutsiderIsRefused() throws Exception {
        homeworkAnswered("138000023");
        // 13800002399 shares the prefix but registers only now, after the join loop, so it stays
        // outside the group.
        signIn("13800002399");
        Activity page = openSummary();

        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        assertFalse(showsText(page.getWindow().getDecorView(), "Submissions"));
    }
}
