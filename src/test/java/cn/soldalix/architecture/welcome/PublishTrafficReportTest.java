package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** Freshmen welcome: the traffic report (1355) is published from the school's publish menu. */
public class PublishTrafficReportTest extends AppTest {

    /** Signs in with a school synced to the device and fills the traffic report form with the address. */
    private Activity fillForm(String address) throws Exception {
        register("13800000135", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000135", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject school = server.getStore().list("groups").get(0);
        String id = school.get("id").getAsString();
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "North School",
                id, "1", null, null, true);
        Activity form = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), id, school.get("number").getAsString(),
                "North School", "1", "1355")).setup().get();
        ((EditText) form.findViewById(R.id.title_item).findViewById(R.id.value)).setText("Arrivals");
        pick(form, R.id.person_item, "{\"groupIds\":[\"" + id + "\"],\"groupInfos\":[{\"groupId\":\""
                + id + "\",\"name\":\"Class 1\"}],\"totalCount\":30}");
        for (int row : new int[]{R.id.start_time_item, R.id.end_time_item}) {
            form.findViewById(row).performClick();
            form.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        }
        ((EditText) form.findViewById(R.id.address_item).findViewById(R.id.value)).setText(address);
        pick(form, R.id.publish_role_item, "{\"setting\":{\"finishType\":1,\"mustFinish\":true},"
                + "\"relationInfos\":[{\"userId\":\"901\",\"name\":\"Mr Lee\"}]}");
        form.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }
        return form;
    }

    @Test
    public void trafficReportIsPublishedForWholeDaysWithItsVerifier() throws Exception {
        Activity form = fillForm("North Station");

        assertTrue(form.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1355", sent.get("type").getAsString());
        assertEquals("Arrivals", sent.get("title").getAsString());
        assertEquals("Class 1", sent.get("toUsers").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        JsonObject report = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals("North Station", report.get("address").getAsString());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals(today + " 00:00", report.get("startTime").getAsString());
        assertEquals(today + " 23:59", report.get("endTime").getAsString());
        JsonObject verifier = report.getAsJsonObject("setting").getAsJsonArray("verifiers").get(0).getAsJsonObject();
        assertEquals("Mr Lee", verifier.get("name").getAsString());
    }

    @Test
    public void reportWithoutAddressIsNotSent() throws Exception {
        Activity form = fillForm(" ");

        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.please_input_fmt, form.getString(R.string.report_traffic_address)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
