/*
 * Publishes a sign-in meeting (message type 1040) whose settings turn sign-in and the QR code on,
 * then opens its detail page as the sender and checks that the QR code view is visible. The
 * settings page runs as its own activity, built from the intent that the meeting_setting row
 * started. Its result intent is handed back to the publish page before the meeting is sent. The
 * sent meeting is then read from the server store to build the detail intent.
 */
package app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A sign-in meeting published with its QR code ticked shows the code's picture on its detail to its sender. */
public class MeetingQrCodeTest extends AppTest {

    @Test
    public void theSendersMeetingDetailShowsItsQrCode() throws Exception {
        register("13800002231", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002231", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        // A type 1 group created through GroupManager and then read back from the server store.
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        // A category of type 193 named Sign in is posted before the publish page opens.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"type\":\"193\",\"name\":\"Sign in\"}]}");

        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", "1040")).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.meeting_title)).setText("Parents' evening");
        ((EditText) page.findViewById(R.id.text)).setText("Bring the reports");
        // Members are picked as a JSON array holding the first stored relation.
        pick(page, R.id.member_item, "[" + server.getStore().list("relations").get(0) + "]");
        // The start is 24 * 3600_000 = 86,400,000 ms, one day, from now; the end below adds
        // 7,200,000 ms, two hours.
        Date start = new Date(System.currentTimeMillis() + 24 * 3600_000L);
        pickTime(page, R.id.start_time_item, start);
        pickTime(page, R.id.end_time_item, new Date(start.getTime() + 2 * 3600_000L));
        // The place is picked as JSON with id 7 and name Hall A.
        pick(page, R.id.address_time_item, "{\"id\":7,\"name\":\"Hall A\"}");

        // Sign-in at a picked place, with its QR code.
        page.findViewById(R.id.meeting_setting).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        Activity setting = Robolectric.buildActivity(NormalActivity.class, opened.intent).setup().get();
        // First the sign-in switch, then the QR code switch, each toggled through its own
        // chk_is_work_on box.
        setting.findViewById(R.id.meeting_switch).findViewById(R.id.chk_is_work_on).performClick();
        setting.findViewById(R.id.meeting_qr_code).findViewById(R.id.chk_is_work_on).performClick();
        setting.findViewById(R.id.sign_address).performClick();
        ShadowActivity.IntentForResult place = shadowOf(setting).getNextStartedActivityForResult();
        // The place picker answers with Hall A at latitude 30.5 and longitude 114.3.
        shadowOf(setting).receiveResult(place.intent, Activity.RESULT_OK, new Intent().putExtra("address", "Hall A")
                .putExtra("latitude", 30.5).putExtra("longitude", 114.3));
        ((EditText) setting.findViewById(R.id.sign_range)).setText("200");
        // Saving sets the settings page's result intent, which is passed back to the publish page
        // on the next line.
        setting.findViewById(R.id.title_right_img_btn).performClick();
        shadowOf(page).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject meeting = server.getStore().list("messages").get(0);
        // The detail is opened for the stored meeting with the group's number, name, type 1 and
        // id, while the sender is still signed in.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, MeetingDetailFragment.createIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString(), "Class One", "1",
                group.get("id").getAsString(), meeting.get("id").getAsString())).setup().get();
        settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.qr_code_view).getVisibility());
        // The meeting's rows stand one under another.
        assertEquals(android.widget.LinearLayout.VERTICAL, ((android.widget.LinearLayout) detail.findViewById(R.id.ll_content)).getOrientation());
    }
}
