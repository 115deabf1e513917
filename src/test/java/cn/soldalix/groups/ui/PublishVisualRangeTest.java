/*
 * Two tests cover private notices. The first taps the range button on a new notice page, builds
 * the picker page from the recorded intent, taps its private choice and passes that result back,
 * then checks the button's label, sends a notice and expects isPrivate "1" in the store. The
 * second has a second account join the first's group with userType "4", the first posts one plain
 * notice and one private notice, and then the second account opens the group's message list and
 * must see only the plain one.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.GroupMessageListFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** The publish bar's range button picks who sees the message, and the message goes out so. */
public class PublishVisualRangeTest extends AppTest {

    @Test
    public void aNoticeForTeachersOnlyIsSentPrivate() throws Exception {
        register("13800000731", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000731", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1006");
        Activity publish = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();

        publish.findViewById(R.id.bar_visual_range).performClick();
        // The range page is only recorded by the shadow, so it is built from this intent by hand.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity range = Robolectric.buildActivity(NormalActivity.class, pick).setup().get();
        range.findViewById(R.id.visual_private).performClick();
        // Tapping the private choice sets RESULT_OK on the range page at once.
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        // The range page's result intent is handed to the notice page as if the range page had
        // finished.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        settle();
        // The button's label becomes the message_visual_private string once the result is taken
        // in.
        assertEquals(publish.getString(R.string.message_visual_private),
                ((TextView) publish.findViewById(R.id.bar_visual_range)).getText().toString());

        ((TextView) publish.findViewById(R.id.notice_title).findViewById(R.id.value)).setText("Staff meeting");
        ((EditText) publish.findViewById(R.id.text)).setText("At four");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("Staff meeting", kept.get("title").getAsString());
        // The choice made on the range page reaches the server as isPrivate "1".
        assertEquals("1", kept.get("isPrivate").getAsString());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void aStudentDoesNotSeeANoticeForTeachersOnly() throws Exception {
        register("13800000732", "secret1");
        register("13800000733", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000732", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        // The second account signs in against the server directly with a form body, and its
        // tokenId is taken from userData.
        String token = call("POST", "/base/aas/auth.json", "application/x-www-form-urlencoded",
                "accountName=13800000733&password=secret1", null).getAsJsonObject("userData").get("tokenId").getAsString();
        // The join body names no user; the second account's token is sent with it, with userType
        // "4".
        call("POST", "/base/group/join.json", "application/json",
                "{\"relations\":[{\"groupId\":\"" + groupId + "\",\"userType\":\"4\"}]}", token);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1006\",\"title\":\"Hello class\",\"content\":\"For all\"}}");
        // The private notice carries isPrivate "1" and visibleRange 0; the plain one above carries
        // neither.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1006\",\"title\":\"Staff meeting\",\"content\":\"At four\",\"isPrivate\":\"1\",\"visibleRange\":0}}");

        // From here the app is signed in as the second account.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000733", "secret1")));
        // The fragment's arguments carry the group's id, number, name and type "1".
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", group.get("number").getAsString());
        args.putString("group_name", "Class One");
        args.putString("group_type", "1");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), GroupMessageListFragment.class, args)).setup().get();
        run();
        View root = page.getWindow().getDecorView();
        assertTrue(cardsShow(root, "Hello class"));
        // The plain notice shows and the private one does not.
        assertFalse(cardsShow(root, "Staff meeting"));
    }
}
