/*
 * Exercises publishing homework (message type 1002) from a group's publish page, its refusal when
 * no course is chosen, a member's answer to it, and the record button of the answer page.
 * publishHomework posts two homework kinds, opens the publish page, answers the course picker
 * through pick, drives the kind page in its own activity and hands that page's result back before
 * sending. Each test reads what was sent from the server store's messages list, where the homework
 * comes first and an answer after it.
 */
package app.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import app.module.ui.homework.HomeworkSubmitFragment;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** Homework is published from the publish menu of a group (message type 1002). */
public class HomeworkTest extends AppTest {

    /** Answers the picker that a row opened, as the user's choice there would. */
    private static void pick(Activity page, int row, Intent choice) {
        // The click must start an activity for result; that request is then answered with
        // RESULT_OK and the given choice, as the picker would return it.
        page.findViewById(row).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(picker);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, choice);
    }

    /**
     * Fills the homework page opened from the group's publish menu, with the course chosen and the kind
     * tapped on its kind page (the platform's homework kinds, category type 39), and sends it.
     */
    private Activity publishHomework(JsonObject group) throws Exception {
        // Two kinds of category type 39: Online with extension 1002 and Written with extension
        // 1001. The message later must carry 1001, which shows Written was the kind sent.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Online\",\"type\":\"39\","
                + "\"extension\":\"1002\"},{\"name\":\"Written\",\"type\":\"39\",\"extension\":\"1001\"}]}");
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1002");
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        // Course id 3 named Maths, which the sent message must carry as its courseName.
        pick(page, R.id.course_view, new Intent().putExtra("category_id", "3").putExtra("category_name", "Maths"));
        page.findViewById(R.id.category_view).performClick();
        ShadowActivity.IntentForResult kinds = shadowOf(page).getNextStartedActivityForResult();
        // The kind page is built from the intent that the category row started, so it answers that
        // same request.
        Activity kindPage = Robolectric.buildActivity(NormalActivity.class, kinds.intent).setup().get();
        settle();
        ListView rows = kindPage.findViewById(R.id.list);
        // Scans every row; rows without an item are skipped, and only the one named Written is
        // clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row != null && "Written".equals(((CategoryResp.Category) row).getName())) {
                rows.performItemClick(null, i, 0);
            }
        }
        // The kind page's result intent is delivered to the publish page as the answer to its
        // request.
        shadowOf(page).receiveResult(kinds.intent, Activity.RESULT_OK, shadowOf(kindPage).getResultIntent());
        ((EditText) page.findViewById(R.id.text)).setText("Exercises 1 to 5");
        // The title bar's right button sends the homework.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return page;
    }

    @Test
    public void homeworkIsPublishedToTheGroup() throws Exception {
        Activity page = publishHomework(signInWithClassGroup("13800000111"));

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1002", kept.get(0).get("type").getAsString());
        assertEquals("Maths", kept.get(0).get("courseName").getAsString());
        // 1001 is the extension of the Written kind picked in publishHomework.
        assertEquals("1001", kept.get(0).get("categoryExtension").getAsString());
        // Sending closes the publish page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void homeworkWithoutCourseIsNotSent() throws Exception {
        JsonObject group = signInWithClassGroup("13800000112");
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1002");
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.text)).setText("Exercises 1 to 5");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // With no course chosen the page shows the choose-subject toast and nothing reaches the
        // server.
        assertEquals(page.getString(R.string.exam_select_subject_please), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void memberSubmitsTheHomework() throws Exception {
        // The student registers first; then the teacher signs in with a class group and publishes.
        register("13800000114", "secret2");
        JsonObject group = signInWithClassGroup("13800000113");
        publishHomework(group);
        JsonObject homework = server.getStore().list("messages").get(0);
        String student = null;
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800000114".equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        // Joined as userType 3 while the teacher is still signed in; the student signs in only
        // afterwards.
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + student + "\",\"groupId\":\""
                + group.get("id").getAsString() + "\",\"userType\":\"3\"}]}");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000114", "secret2")));
        settle();

        // The answer page is built from the stored homework record, and message_type is added to
        // the intent separately.
        Intent intent = HomeworkSubmitFragment.newIntent(RuntimeEnvironment.getApplication(),
                Message.fromJson(homework.toString()), group.get("id").getAsString(),
                group.get("number").getAsString(), null, "1", "");
        intent.putExtra("message_type", "1002");
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.text)).setText("My answers");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(2, kept.size());
        JsonObject answer = kept.get(1);
        // The answer is the second stored message and points back to the homework through
        // parentId.
        assertEquals(homework.get("id").getAsString(), answer.get("parentId").getAsString());
        assertEquals("My answers", answer.get("content").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void recordOpensItsPanelOnceTheMicrophoneIsAllowed() throws Exception {
        JsonObject group = signInWithClassGroup("13800000115");
        // Microphone permission is granted before the tap, so the record button opens its panel
        // and ends up selected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A task card's answer page, its record button tapped.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createSubmitIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "1", "Class One", "1")).setup().get();
        settle();
        page.findViewById(R.id.record).performClick();
        settle();
        assertTrue(page.findViewById(R.id.record).isSelected());
    }
}
