/*
 * Opens the publish screen with type 1144 for a newly created class and checks that the medal
 * title is shown. classMedalIsPublishedToTheClass types text, submits and expects one stored
 * message of that type and content, with the screen finishing. emptyMedalIsNotSent submits without
 * text and expects the empty-content toast and no stored message.
 */
package cn.soldalix.architecture.classmedal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** Class medals (type 1144) are published to the class from its publish menu. */
public class ClassMedalTest extends AppTest {

    private Activity openMedals(String mobile) throws Exception {
        register(mobile, "secret1");
        // Fails early if sign-in started no next screen.
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // Builds the publish intent from the created group's server id and number, with type 1144.
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", "1144")).setup().get();
        settle();
        // Checked here so both tests stop early if the wrong page opened.
        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.class_medal_title)));
        return page;
    }

    @Test
    public void classMedalIsPublishedToTheClass() throws Exception {
        Activity page = openMedals("13800002711");
        ((EditText) page.findViewById(R.id.text)).setText("Tidiest class of the week");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The medal is the only message, so get(0) is it.
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1144", kept.get("type").getAsString());
        assertEquals("Tidiest class of the week", kept.get("content").getAsString());
        // The screen finishes only after a successful publish.
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyMedalIsNotSent() throws Exception {
        Activity page = openMedals("13800002712");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.publish_message_err_empty_content), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
