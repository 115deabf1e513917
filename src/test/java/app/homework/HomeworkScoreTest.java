package app.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The teacher scores a student's answer to a homework (type 1002) on the score page. */
public class HomeworkScoreTest extends AppTest {

    private String answerId;

    /** The teacher's homework in a new group, a student's answer to it, and the score page of that answer. */
    private Activity openScorePage(String teacher, String student) throws Exception {
        register(student, "secret2");
        register(teacher, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(teacher, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String studentId = null;
        for (JsonObject u : server.getStore().list("users")) {
            if (student.equals(u.get("mobile").getAsString())) studentId = u.get("id").getAsString();
        }
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + studentId + "\",\"groupId\":\""
                + group.get("id").getAsString() + "\",\"userType\":\"3\"}]}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("number").getAsString()
                + "\",\"type\":\"1002\",\"content\":\"Exercises 1 to 5\"}}");
        String homeworkId = server.getStore().list("messages").get(0).get("id").getAsString();

        assertNotNull(awaitNextStarted(AppStartTest.signIn(student, "secret2")));
        settle();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("number").getAsString()
                + "\",\"type\":\"1002\",\"parentId\":" + homeworkId + ",\"content\":\"My answers\"}}");
        answerId = server.getStore().list("messages").get(1).get("id").getAsString();

        assertNotNull(awaitNextStarted(AppStartTest.signIn(teacher, "secret1")));
        settle();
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
        assertNull(server.getStore().get("messages", answerId).get("rating"));
        assertFalse(page.isFinishing());
    }
}
