/*
 * Checks that a prize published through the shared PublishMessage page is stored on the test
 * server. A signed-in user's new group is passed by id, number and name together with the type
 * 1141. The text typed into the form is sent with the title bar's right button. The stored message
 * must carry type 1141 and that content, and the page must be finishing.
 */
package cn.soldalix.architecture.prize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import cn.soldalix.groups.ui.PublishMessage;

/** A prize (type 1141) is given out in the group from its publish menu. */
public class PrizeTest extends AppTest {

    @Test
    public void prizeIsPublishedToTheGroup() throws Exception {
        register("13800002761", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002761", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", "1141")).setup().get();
        settle();
        // The prize title confirms that type 1141 chose the prize form on the shared page before
        // any text is entered.
        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.prize_title)));
        ((EditText) page.findViewById(R.id.text)).setText("Best reader of the month");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1141", kept.get("type").getAsString());
        assertEquals("Best reader of the month", kept.get("content").getAsString());
        assertTrue(page.isFinishing());
    }
}
