package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** An SMS (message type 1327) to the members picked, or an outside SMS (1352) to numbers, is sent and kept with its targets. */
public class PublishSmsTest extends AppTest {

    private JsonObject group;

    private Activity smsPage(String mobile) throws Exception {
        return smsPage(mobile, "1327");
    }

    private Activity smsPage(String mobile, String type) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        group = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", type)).setup().get();
        settle();
        return page;
    }

    @Test
    public void smsIsSentToThePickedMembers() throws Exception {
        Activity page = smsPage("13800002431");
        ((EditText) page.findViewById(R.id.text)).setText("School closes at noon");
        page.findViewById(R.id.send_target).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        JsonObject me = server.getStore().list("relations").get(0);
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("text",
                "[{\"userId\":\"" + me.get("userId").getAsString() + "\",\"groupId\":\"" + group.get("id").getAsString()
                        + "\",\"type\":\"2\",\"name\":\"Lee\"}]"));
        page.findViewById(R.id.title_right_img_btn).performClick();
        confirmDialog();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1327", kept.get(0).get("type").getAsString());
        assertEquals("School closes at noon", kept.get(0).get("content").getAsString());
        assertTrue(kept.get(0).get("extension").getAsString().contains(me.get("userId").getAsString()));
    }

    @Test
    public void outsideSmsIsSentToTheNumbersGiven() throws Exception {
        Activity page = smsPage("13800002433", "1352");
        ((EditText) page.findViewById(R.id.text)).setText("Exam results are out");
        page.findViewById(R.id.send_target).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"mobiles\":[\"13900000001\",\"13900000002\"]}"));
        page.findViewById(R.id.title_right_img_btn).performClick();
        confirmDialog();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1352", kept.get(0).get("type").getAsString());
        assertTrue(kept.get(0).get("msgJson").getAsString().contains("13900000002"));
    }

    @Test
    public void smsWithoutTargetsIsNotSent() throws Exception {
        Activity page = smsPage("13800002432");
        ((EditText) page.findViewById(R.id.text)).setText("School closes at noon");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.sms_need_select_send_target), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
