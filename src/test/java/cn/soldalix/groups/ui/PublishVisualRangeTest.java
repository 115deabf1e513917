package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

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
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity range = Robolectric.buildActivity(NormalActivity.class, pick).setup().get();
        range.findViewById(R.id.visual_private).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(range).getResultCode());
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        settle();
        assertEquals(publish.getString(R.string.message_visual_private),
                ((TextView) publish.findViewById(R.id.bar_visual_range)).getText().toString());

        ((TextView) publish.findViewById(R.id.notice_title).findViewById(R.id.value)).setText("Staff meeting");
        ((EditText) publish.findViewById(R.id.text)).setText("At four");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("Staff meeting", kept.get("title").getAsString());
        assertEquals("1", kept.get("isPrivate").getAsString());
        assertTrue(publish.isFinishing());
    }
}
