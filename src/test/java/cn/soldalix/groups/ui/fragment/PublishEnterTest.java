/*
 * Publishes enrolments of type 1020 through PublishMessage for a new group. writeEnrolment types
 * the given title and a fixed text into the form and submits, and each test then checks the kept
 * message or the toast.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** An enrolment is published from the publish menu with its title, and kept by the server. */
public class PublishEnterTest extends AppTest {

    private Activity writeEnrolment(String mobile, String title) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Twelve\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Twelve", "1", "1020")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.notice_title)).setText(title);
        ((EditText) publish.findViewById(R.id.text)).setText("Sign up for the choir");
        // Submits through the title bar's right button, then settles twice before the caller reads
        // the toast or the store.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void enrolmentIsPublishedWithItsTitle() throws Exception {
        writeEnrolment("13800023171", "Choir");
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1020", kept.get(0).get("type").getAsString());
        // The title is read back from the stored message's title field.
        assertEquals("Choir", kept.get(0).get("title").getAsString());
    }

    @Test
    public void enrolmentWithoutATitleIsNotSent() throws Exception {
        // A single space as the title is refused with please_enroll_title_toast, so a title of
        // only whitespace counts as missing.
        Activity publish = writeEnrolment("13800023172", " ");
        assertEquals(publish.getString(R.string.please_enroll_title_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
