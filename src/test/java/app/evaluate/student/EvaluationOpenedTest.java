/*
 * Covers two ways the evaluation page is opened. From the video class's online list, tapping a
 * medal alone hands a message back as the activity result, and nothing is posted to the server.
 * From the publish menu with no receiver, sending must show the pick-a-person toast and store
 * nothing. classWithMedal sets the shared fields and the Tidy medal that both tests tap through
 * tapMedal.
 */
package app.evaluate.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MessagePair;
import cn.soldalix.groups.logic.transport.data.User;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.JsonUtils;

/** The evaluation page as the video class's online list and the class's publish menu open it. */
public class EvaluationOpenedTest extends AppTest {

    /**
     * Both fields are set by classWithMedal, so it must run before either is read.
     */
    private String student;
    private String number;

    /** A class with one medal, Tidy, and its student Tom. */
    private void classWithMedal() throws Exception {
        register("13800002202", "secret2");
        register("13800002201", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002201", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        number = server.getStore().list("groups").get(0).get("number").getAsString();
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800002202".equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Conduct\",\"type\":\"4\",\"groupId\":\""
                + number + "\"}]}");
        String parent = server.getStore().list("categories").get(0).get("id").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Tidy\",\"type\":\"4\",\"value\":\"2\",\"groupId\":\""
                + number + "\",\"parentId\":\"" + parent + "\"}]}");
    }

    /**
     * Clicks grid position 0, the first medal, using a freshly made item view and an id of 0.
     */
    private static void tapMedal(Activity page) {
        GridView medals = (GridView) page.findViewById(R.id.grid);
        medals.performItemClick(medals.getAdapter().getView(0, null, medals), 0, 0);
    }

    @Test
    public void anOnlineStudentsMedalIsHandedBackToTheVideoClass() throws Exception {
        classWithMedal();
        User tom = new User();
        // Long.valueOf throws if the stored id is not numeric, which would fail the test early.
        tom.setUserId(Long.valueOf(student));
        tom.setName("Tom");
        tom.setType("4");
        ArrayList<String> online = new ArrayList<>();
        online.add(student);
        // What InClassOnlineUsersFragment.openEvaluation starts.
        Intent intent = NormalActivity.createEvaluationIntent(RuntimeEnvironment.getApplication(), "", "Class One", number, "1005", null, null);
        intent.putExtra("data", tom);
        intent.putExtra("vc_online_users", online);
        intent.putExtra("from_vc", true);
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        // Only the medal is tapped and the send button is never pressed, yet a result is expected.
        tapMedal(page);

        Intent result = shadowOf(page).getResultIntent();
        assertNotNull(result);
        // The result carries the message as JSON under "text", wrapped in a "message" object.
        JsonObject message = JsonUtils.getGson().fromJson(result.getStringExtra("text"), JsonObject.class).getAsJsonObject("message");
        assertEquals("1005", message.get("type").getAsString());
        assertEquals(number, message.get("groupId").getAsString());
        assertEquals(student, message.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsString());
        assertTrue(message.get("extensionType").getAsString().contains("Tidy"));
        // The message is returned to the caller and not posted, so the server store stays empty.
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void aMedalWithNobodyToGetItIsNotSent() throws Exception {
        classWithMedal();
        // What the publish menu's evaluation entry (1005) starts for a teacher.
        Intent intent = NormalActivity.createEvaluationIntent(RuntimeEnvironment.getApplication(),
                server.getStore().list("groups").get(0).get("id").getAsString(), "Class One", number, "1005");
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        tapMedal(page);
        // A medal is chosen first, so the toast can only come from the missing receiver.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertEquals(page.getString(R.string.please_select_encourage_person_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
