/*
 * Covers the lesson design page, with message type 1073, hosted in NormalActivity. openDesign
 * registers and signs in a user, adds a group, stores a course template with id 88 tied to that
 * group, and opens PublishVcLibMessageFragment with the group's extras. The first test walks both
 * result round trips the page starts, first the template picker and then the image picker, and
 * feeds each result back through the shadow activity before publishing. It then checks the stored
 * message text. The second test publishes with nothing designed and expects a toast and no
 * message.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A lesson is designed (a picture and an evaluation template) and published to its group. */
public class PublishVcLibMessageTest extends AppTest {

    /**
     * Returns the design page with neither a template nor a picture chosen. Callers supply a
     * different mobile number each time so that each test registers its own user.
     */
    private Activity openDesign(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        JsonObject template = new JsonObject();
        // The id 88 is the value the first test later expects to see as evaluationId in the
        // published message.
        template.addProperty("id", 88L);
        template.addProperty("groupId", group.get("id").getAsString());
        template.addProperty("title", "Reading aloud");
        // The template is stored under the key "88" to match its id, with the new group's id as
        // groupId so that it belongs to this group.
        server.getStore().put("courseTemplates", "88", template);
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(),
                PublishVcLibMessageFragment.class)
                .putExtra("group_id", group.get("id").getAsString())
                .putExtra("group_number", group.get("number").getAsString())
                .putExtra("group_name", "Class One")
                .putExtra("group_type", "1")
                .putExtra("message_type", "1073");
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void lessonWithAPictureIsPublished() throws Exception {
        Activity page = openDesign("13800000701");

        // The evaluation row opens the group's templates; one is picked for the lesson.
        page.findViewById(R.id.evaluate_item).findViewById(R.id.add_content).performClick();
        // Under Robolectric the click only records the intent it started for a result, so the test
        // builds the template page itself from that intent.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        Activity templates = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        ListView list = templates.findViewById(android.R.id.list);
        // Clicks position and id 1, the row the test expects to hold the seeded template.
        list.performItemClick(null, 1, 1);
        // The template page's result goes back to the design page as RESULT_OK, and that is how
        // the chosen title reaches the evaluation row.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
        assertTrue(showsText(page.findViewById(R.id.evaluate_item), "Reading aloud"));

        // The design menu's first row picks a picture.
        page.findViewById(R.id.class_design).findViewById(R.id.add_content).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The first dialog row starts an image picker for a result, which the test answers itself
        // below.
        ShadowActivity.IntentForResult images = shadowOf(page).getNextStartedActivityForResult();
        // A three-byte temporary file gives the page a real path to read; its content is never
        // checked.
        File photo = File.createTempFile("board", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        // The picked path comes back under the selected_paths extra as a one-element array.
        shadowOf(page).receiveResult(images.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[] {photo.getPath()}));

        page.findViewById(R.id.title_right_img_btn).performClick();
        // Calls settle() up to five times, stopping as soon as a message is stored. If none ever
        // arrives, the size assertion below fails.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }
        assertEquals(1, server.getStore().list("messages").size());
        String sent = server.getStore().list("messages").get(0).toString();
        // The whole message is checked as JSON text. evaluationId appears with escaped quotes
        // because it sits inside a string value nested in the stored message, and passing sent as
        // the failure text shows that JSON when the check fails.
        assertTrue(sent, sent.contains("1073") && sent.contains("1100") && sent.contains("evaluationId\\\":\\\"88"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void lessonWithoutDesignIsNotSent() throws Exception {
        Activity page = openDesign("13800000702");
        // Nothing was designed, so the send should stop at the page's empty-design check.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(server.getStore().list("messages").isEmpty());
        assertEquals(page.getString(R.string.publich_vc_lib_err_empty_design), ShadowToast.getTextOfLatestToast());
    }
}
