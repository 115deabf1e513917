package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** Questions picked from the praxis library are published to a group as one praxis message (type 1047). */
public class ClassEditTest extends AppTest {

    @Test
    public void pickedQuestionsArePublishedAsAPraxisMessage() throws Exception {
        register("13800000235", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000235", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Six\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class Six", "1", "1047").putExtra("selected_ids_in", new ArrayList<String>(Arrays.asList("901", "903"))))
                .setup().get();
        settle();

        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1047", kept.get(0).get("messageType").getAsString());
        String extension = kept.get(0).toString();
        assertTrue(extension, extension.contains("901") && extension.contains("903"));
        assertTrue(publish.isFinishing());
    }
}
