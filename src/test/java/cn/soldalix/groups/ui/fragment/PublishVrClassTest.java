package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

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

/** A VR class is published from the publish menu with its name and the course picked, and kept by the server. */
public class PublishVrClassTest extends AppTest {

    private Activity writeVrClass(String mobile, boolean pickCourse) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Ten\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Ten", "1", "1077")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.name)).setText("Volcano tour");
        if (pickCourse) {
            publish.findViewById(R.id.course).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
            shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra("text", "{\"id\":41,\"name\":\"Geography\"}"));
        }
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void vrClassIsPublishedWithItsCourse() throws Exception {
        writeVrClass("13800023151", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1077", kept.get(0).get("type").getAsString());
        assertEquals("Volcano tour", kept.get(0).get("title").getAsString());
        assertTrue(kept.get(0).toString().contains("Geography"));
    }

    @Test
    public void vrClassWithoutACourseIsNotSent() throws Exception {
        Activity publish = writeVrClass("13800023152", false);
        assertEquals(publish.getString(R.string.publish_vr_class_err_empty_course), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
