/*
 * Drives the hand-over publish page end to end against the test server. writeHandOver registers
 * and signs in a new user, creates a group, opens PublishMessage with type "1447", types the text,
 * optionally answers the post and member pickers with canned results, and presses send. Each test
 * then reads the server's "messages" store. One test checks the kept message and its extension.
 * The other checks that leaving out the post stops the send with a toast.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A hand-over is published from the publish menu with its post and included member, and kept by the server. */
public class PublishHandOverTest extends AppTest {

    /**
     * Each test passes its own mobile number. The group's id and number come from the server's
     * store rather than the UI. They go to createIntentWithType together with the type string that
     * the first test later finds on the kept message.
     */
    private Activity writeHandOver(String mobile, boolean pickPost) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Front Office\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Front Office", "1", "1447")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Keys are in the drawer");
        // With pickPost false, both pickers are skipped, not only the post. Each picker is
        // answered by receiveResult on the intent it started, with a "text" extra holding JSON.
        if (pickPost) {
            publish.findViewById(R.id.post_view).performClick();
            ShadowActivity.IntentForResult post = shadowOf(publish).getNextStartedActivityForResult();
            shadowOf(publish).receiveResult(post.intent, Activity.RESULT_OK,
                    new Intent().putExtra("text", "{\"id\":7,\"name\":\"Reception\"}"));
            publish.findViewById(R.id.including_people_view).performClick();
            ShadowActivity.IntentForResult members = shadowOf(publish).getNextStartedActivityForResult();
            shadowOf(publish).receiveResult(members.intent, Activity.RESULT_OK,
                    new Intent().putExtra("text", "[{\"id\":21,\"name\":\"Lin\"}]"));
        }
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void handOverIsPublishedWithItsPostAndMember() throws Exception {
        writeHandOver("13800023193", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1447", kept.get(0).get("type").getAsString());
        // The hand-over's details are not top-level fields. "extension" holds a JSON string,
        // parsed here: its postName comes from the post picker's name and its content is the typed
        // text.
        JsonObject diary = JsonParser.parseString(kept.get(0).get("extension").getAsString()).getAsJsonObject();
        assertEquals("Reception", diary.get("postName").getAsString());
        assertEquals("Keys are in the drawer", diary.get("content").getAsString());
    }

    @Test
    public void handOverWithoutAPostIsNotSent() throws Exception {
        Activity publish = writeHandOver("13800023194", false);
        // Without a post, the page shows the choose-post toast and the store stays empty.
        assertEquals(publish.getString(R.string.publish_hand_over_chose_post), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
