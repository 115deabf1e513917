package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** A message is written and published to a group, then read with its read members. */
public class PublishMessageTest extends AppTest {

    private JsonObject signInWithGroup() throws Exception {
        register("13800000011", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000011", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        return server.getStore().list("groups").get(0);
    }

    @Test
    public void noticeIsPublishedToTheGroup() throws Exception {
        JsonObject group = signInWithGroup();
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1006");
        Activity publish = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        ((TextView) publish.findViewById(R.id.notice_title).findViewById(R.id.value)).setText("Sports day");
        ((EditText) publish.findViewById(R.id.text)).setText("Bring your shoes");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("Sports day", kept.get(0).get("title").getAsString());
    }
}
