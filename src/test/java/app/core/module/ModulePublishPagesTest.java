/*
 * Opens PublishMessage once for each of four message types from the group's publish menu, checks
 * the page title and sends a typed text. Each send must add one stored message with that type and
 * text. pages and titles are parallel arrays: titles[i] is the title expected for the type in
 * pages[i][0], so both must keep the same length and order.
 */
package app.core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** The module pages of the publish menu: each publishes its message type to the group. */
public class ModulePublishPagesTest extends AppTest {

    @Test
    public void eachModulePagePublishesItsType() throws Exception {
        register("13800002451", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002451", "secret1"));
        // The group is created with type "1", matching the group type passed to
        // createIntentWithType below.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String[][] pages = {{"1289", "Campus news"}, {"1142", "Desk check"}, {"1301", "Hand in forms"}, {"1061", "Read chapter 2"}};
        int[] titles = {R.string.publish_campus_title, R.string.publish_check_title, R.string.publish_submit_title,
                R.string.publish_homework_message_title};
        for (int i = 0; i < pages.length; i++) {
            Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                    RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                    group.get("number").getAsString(), "Class One", "1", pages[i][0])).setup().get();
            settle();
            assertTrue(showsText(publish.getWindow().getDecorView(), publish.getString(titles[i])));
            ((EditText) publish.findViewById(R.id.text)).setText(pages[i][1]);
            publish.findViewById(R.id.title_right_img_btn).performClick();
            settle();
            List<JsonObject> kept = server.getStore().list("messages");
            // Messages pile up in the store across the loop, so after i + 1 sends the newest is at
            // index i and the count shows one message per send.
            assertEquals(i + 1, kept.size());
            assertEquals(pages[i][0], kept.get(i).get("type").getAsString());
            assertEquals(pages[i][1], kept.get(i).get("content").getAsString());
        }
    }
}
