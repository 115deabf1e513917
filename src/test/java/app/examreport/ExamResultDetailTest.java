/*
 * Opens ExamResultDetailFragment for a message stored by the fake server and checks what it shows.
 * group() signs in a user and creates a class through GroupManager, and open() starts the page for
 * a message id and exam type. A type 1123 message with two subjects and two students shows each
 * student's total. A message of another type shows no results and a "no such exam" toast.
 */
package app.examreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An exam message's results, as its card opens them. */
public class ExamResultDetailTest extends AppTest {

    /**
     * settle() lets addGroup reach the store, whose only group is then returned.
     */
    private JsonObject group() throws Exception {
        register("13800001801", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800001801", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        return server.getStore().list("groups").get(0);
    }

    private View open(String msgId, JsonObject group, String type) throws Exception {
        Activity detail = Robolectric.buildActivity(NormalActivity.class, ExamResultDetailFragment.newIntent(
                RuntimeEnvironment.getApplication(), msgId, group.get("number").getAsString(), type)).setup().get();
        settle();
        // The decor view is returned so showsText can search the whole window.
        return detail.getWindow().getDecorView();
    }

    @Test
    public void resultsShowWithEachStudentsTotal() throws Exception {
        JsonObject group = group();
        // msgJson is a JSON string inside JSON, hence the double escaping. It holds two subjects
        // and two students with one score per subject.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1123\",\"title\":\"Midterm\",\"msgJson\":\"{\\\"subjects\\\":[\\\"Maths\\\",\\\"English\\\"],"
                + "\\\"students\\\":[{\\\"name\\\":\\\"Li Lei\\\",\\\"scores\\\":[91,78]},"
                + "{\\\"name\\\":\\\"Han Mei\\\",\\\"scores\\\":[88,95]}]}\"}}");
        View root = open(server.getStore().list("messages").get(0).get("id").getAsString(), group, "1123");
        assertTrue(showsText(root, "Maths"));
        assertTrue(showsText(root, "Han Mei"));
        // Totals per student: Han Mei has 88 + 95 = 183 and Li Lei has 91 + 78 = 169.
        assertTrue(showsText(root, "183"));
        assertTrue(showsText(root, "169"));
    }

    @Test
    public void aMessageThatIsNoExamShowsNoResults() throws Exception {
        JsonObject group = group();
        // A type 0 message with no msgJson, opened below as if it were exam type 1123.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"0\",\"title\":\"Sports day\"}}");
        View root = open(server.getStore().list("messages").get(0).get("id").getAsString(), group, "1123");
        assertFalse(showsText(root, "Total"));
        assertEquals("no such exam", ShadowToast.getTextOfLatestToast());
    }
}
