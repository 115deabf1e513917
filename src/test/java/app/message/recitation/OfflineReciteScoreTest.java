/*
 * Tests the offline scoring page of a recitation. openGradePage registers a student and a teacher,
 * signs the teacher in and creates a class group. It then joins the student to that group with
 * userType 3, posts a type 1186 message and opens OfflineReciteEvaluateFragment for it. msgId and
 * studentId are set there and read by keptRating and the assertions, so openGradePage must run
 * first in each test.
 */
package app.message.recitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A recitation scored offline on the grade page: each student of the class gets a typed score. */
public class OfflineReciteScoreTest extends AppTest {

    /**
     * Both fields are filled by openGradePage and are null until it runs.
     */
    private String msgId;
    private String studentId;

    private Activity openGradePage(String teacher, String student) throws Exception {
        register(student, "secret2");
        register(teacher, "secret1");
        awaitNextStarted(AppStartTest.signIn(teacher, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // Scans the stored users for the student's mobile to find the id the server assigned.
        for (JsonObject u : server.getStore().list("users")) {
            if (student.equals(u.get("mobile").getAsString())) studentId = u.get("id").getAsString();
        }
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + studentId + "\",\"groupId\":\""
                + group.get("id").getAsString() + "\",\"userType\":\"3\"}]}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1186\",\"title\":\"Spring Dawn\"}}");
        // get(0) is the only message posted, the recitation being scored.
        msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        Activity page = Robolectric.buildActivity(NormalActivity.class, OfflineReciteEvaluateFragment.newIntent(
                RuntimeEnvironment.getApplication(), msgId, group.get("number").getAsString(), "Spring Dawn")).setup().get();
        settle();
        return page;
    }

    /**
     * Returns the first rating stored on the recitation, which belongs to the class's single
     * student.
     */
    private JsonObject keptRating() {
        return server.getStore().get("messages", msgId).getAsJsonArray("ratings").get(0).getAsJsonObject();
    }

    @Test
    public void typedScoreIsKept() throws Exception {
        Activity page = openGradePage("13800002521", "13800002522");
        EditText score = page.findViewById(R.id.edit);
        // Typed scores start at full marks.
        assertEquals("100", score.getText().toString());
        score.setText("85");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(studentId, keptRating().get("userId").getAsString());
        assertEquals("85", keptRating().get("score").getAsString());
        assertTrue(page.isFinishing());
    }

    /**
     * Clearing the score asks for confirmation. After confirmDialog, the empty field is stored as
     * "0" and the page finishes.
     */
    @Test
    public void emptyScoreIsConfirmedAndSentAsZero() throws Exception {
        Activity page = openGradePage("13800002523", "13800002524");
        ((EditText) page.findViewById(R.id.edit)).setText("");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        confirmDialog();
        settle();

        assertEquals("0", keptRating().get("score").getAsString());
        assertTrue(page.isFinishing());
    }
}
