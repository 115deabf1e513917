/*
 * Builds a class with a teacher's homework of type "1002" and one student's answer, then drives
 * the score page and the statistics page. `homeworkAnswered` sets the four fields in order: group
 * number, homework id, first student's id and answer id. It switches sign-ins from teacher to
 * student and back, so the pages that follow act as the teacher. `openScorePage` wraps the answer
 * in a GroupMessage and opens the score fragment on it. The statistics test relies on only the
 * first of two students having answered.
 */
package app.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.LaunchParams;

/** The teacher scores a student's answer to a homework (type 1002) on the score page. */
public class HomeworkScoreTest extends AppTest {

    /**
     * Set by `homeworkAnswered`; each of these four fields stays null until it runs.
     */
    private String answerId;
    private String homeworkId;
    private String studentId;
    private String groupNumber;

    /**
     * The teacher's homework in a new group of the students, and the first student's answer to
     * it; the teacher is signed in again at the end.
     */
    private void homeworkAnswered(String teacher, String... students) throws Exception {
        // Every student is registered before the teacher, so each exists when the teacher adds
        // them to the group.
        for (String s : students) {
            register(s, "secret2");
        }
        register(teacher, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(teacher, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        groupNumber = group.get("number").getAsString();
        for (String s : students) {
            // Finds each student's user id by mobile; only `students[0]` is kept as the answering
            // student.
            for (JsonObject u : server.getStore().list("users")) {
                if (s.equals(u.get("mobile").getAsString())) {
                    postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + u.get("id").getAsString()
                            + "\",\"groupId\":\"" + group.get("id").getAsString() + "\",\"userType\":\"3\"}]}");
                    if (s.equals(students[0])) studentId = u.get("id").getAsString();
                }
            }
        }
        // Unlike the other tests, the homework is posted to the group number rather than the group
        // id.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupNumber
                + "\",\"type\":\"1002\",\"content\":\"Exercises 1 to 5\"}}");
        // The homework is the first kept message, and the answer below becomes the second.
        homeworkId = server.getStore().list("messages").get(0).get("id").getAsString();

        // The first student signs in so that the answer is posted as that student.
        assertNotNull(awaitNextStarted(AppStartTest.signIn(students[0], "secret2")));
        settle();
        // `parentId` ties the answer to the homework; it is sent as a bare number, not a string.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupNumber
                + "\",\"type\":\"1002\",\"parentId\":" + homeworkId + ",\"content\":\"My answers\"}}");
        answerId = server.getStore().list("messages").get(1).get("id").getAsString();

        // The teacher signs in again, so the score page and statistics act as the teacher.
        assertNotNull(awaitNextStarted(AppStartTest.signIn(teacher, "secret1")));
        settle();
    }

    /** The score page of the student's answer. */
    private Activity openScorePage(String teacher, String student) throws Exception {
        homeworkAnswered(teacher, student);
        // Hand-builds the answer message the score page works on: its id, its homework and its
        // author.
        GroupMessage answer = new GroupMessage();
        answer.setMsgId(answerId);
        answer.setParentMsgId(homeworkId);
        answer.setUserId(studentId);
        answer.setUserName("Student");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                HomeworkScoreFragment.createIntent(RuntimeEnvironment.getApplication(), "0", null, answer)).setup().get();
        settle();
        return page;
    }

    @Test
    public void answerIsScoredWithAComment() throws Exception {
        Activity page = openScorePage("13800000171", "13800000172");
        EditText score = page.findViewById(R.id.edit);
        // The typed score starts at full marks.
        assertEquals("100", score.getText().toString());
        score.setText("85");
        ((EditText) page.findViewById(R.id.text)).setText("Well done");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject answer = server.getStore().get("messages", answerId);
        assertEquals("85", answer.getAsJsonObject("rating").get("score").getAsString());
        // The comment is kept as the answer's first reply, separate from its rating.
        assertEquals("Well done", answer.getAsJsonArray("replys").get(0).getAsJsonObject().get("content").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyScoreIsNotSent() throws Exception {
        Activity page = openScorePage("13800000173", "13800000174");
        ((EditText) page.findViewById(R.id.edit)).setText("");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.evaluate_score_empty_toast), ShadowToast.getTextOfLatestToast());
        // An empty score adds no rating to the answer, and the page stays open.
        assertNull(server.getStore().get("messages", answerId).get("rating"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void statisticsShowWhoSubmitted() throws Exception {
        // Two students join, but only the first answers.
        homeworkAnswered("13800000175", "13800000176", "13800000177");
        LaunchParams.SearchParams options = new LaunchParams.SearchParams();
        options.setKey(homeworkId);
        options.setGroupNumber(groupNumber);
        options.setMessageType("1002");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                HomeWorkStatisticsDetailsFragment.createIntent(RuntimeEnvironment.getApplication(), options)).setup().get();
        settle();
        // Page 0 lists who submitted, so the first student shows and the second does not.
        ViewPager pager = page.findViewById(R.id.homw_work_vp);
        assertTrue(showsText(pager, "13800000176"));
        assertFalse(showsText(pager, "13800000177"));

        // Moving to page 1 checks the not-submitted tab, which lists the second student.
        pager.setCurrentItem(1);
        settle();
        assertTrue(((RadioButton) page.findViewById(R.id.rb_un_commited)).isChecked());
        assertTrue(showsText(pager.getChildAt(1), "13800000177"));
    }
}
