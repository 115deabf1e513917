/*
 * Checks the traffic report and freshmen notice forms end to end, including the sub-pages their
 * rows open, and checks the clothing picker's list. form() signs in, creates and syncs a school,
 * makes it the open group, opens a PublishMessage of the type and picks the receivers. The send
 * helpers then fill the remaining rows and click send. For the picker rows, the helpers build the
 * started intent in NormalActivity, confirm it there and pass that page's result intent back to
 * the form. Each test then reads the first stored message, or finds none, and checks the latest
 * toast.
 */
package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** Freshmen welcome: the traffic report (1355) and the freshmen notice (1360) are published from the school's publish menu. */
public class WelcomePublishTest extends AppTest {

    /**
     * Set by form() from the server's first group. It is read by the freshmen notice setup, the
     * clothing test and the assertions, so form() must run first.
     */
    private String schoolId;

    /** Signs in with a school synced to the device and opens its publish form of the type. */
    private Activity form(String mobile, String type) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject school = server.getStore().list("groups").get(0);
        schoolId = school.get("id").getAsString();
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "North School",
                schoolId, "1", null, null, true);
        Activity form = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), schoolId, school.get("number").getAsString(),
                "North School", "1", type)).setup().get();
        // The groupInfos name "Class 1" is what the tests later expect as the first toUsers name
        // of the sent message.
        pick(form, R.id.person_item, "{\"groupIds\":[\"" + schoolId + "\"],\"groupInfos\":[{\"groupId\":\""
                + schoolId + "\",\"name\":\"Class 1\"}],\"totalCount\":30}");
        return form;
    }

    /** Sends the form, waiting for it to close. */
    private static Activity send(Activity form) throws InterruptedException {
        // Shares the wait of up to five settle rounds; a form that is refused stays open and is
        // returned unfinished.
        form.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }
        return form;
    }

    /** The traffic report form filled with the address. */
    private Activity sendTrafficReport(String address) throws Exception {
        Activity form = form("13800000135", "1355");
        ((EditText) form.findViewById(R.id.title_item).findViewById(R.id.value)).setText("Arrivals");
        // Each time row opens the date picker, and OK is pressed without setting a date. The test
        // then expects today at 00:00 and 23:59, so the form turns the picked day into whole-day
        // start and end times.
        for (int row : new int[]{R.id.start_time_item, R.id.end_time_item}) {
            form.findViewById(row).performClick();
            form.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        }
        ((EditText) form.findViewById(R.id.address_item).findViewById(R.id.value)).setText(address);
        // The rules page the row opens, confirmed as it stands (finished by the freshman).
        form.findViewById(R.id.publish_role_item).performClick();
        // Clicking the row started the rules page for a result; its intent is taken here to build
        // that page.
        Intent rules = shadowOf(form).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(NormalActivity.class, rules).setup().get();
        // Confirms the rules unchanged; the sent report's setting is then expected to have
        // finishType 1.
        page.findViewById(R.id.title_right_btn).performClick();
        // The rules page's own result intent is handed back to the form under the same request
        // intent.
        shadowOf(form).receiveResult(rules, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        return send(form);
    }

    /** The freshmen notice form with the lists, when given. */
    private Activity sendFreshmenNotice(boolean lists) throws Exception {
        Activity form = form("13800000136", "1360");
        if (lists) {
            // The school's admission notice is its freshmen list, picked on the page the row opens.
            JsonObject notice = new JsonObject();
            // The id 32 is what the sent batch must carry as the noticeId of its first item.
            notice.addProperty("id", 32);
            // The schoolId ties the notice to this school, so the picker page can list it.
            notice.addProperty("schoolId", schoolId);
            notice.addProperty("title", "Welcome");
            server.getStore().put("admissionNotices", "32", notice);
            form.findViewById(R.id.freshmen_list_item).performClick();
            Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
            Activity page = Robolectric.buildActivity(NormalActivity.class, picker).setup().get();
            // Lets the picker page load the notices from the server before a row is read.
            settle();
            // Row 0 is the only notice stored, laid out 480 x 1600 so that the row exists.
            recyclerRow(page, 0).performClick();
            page.findViewById(R.id.title_right_btn).performClick();
            shadowOf(form).receiveResult(picker, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        }
        ((EditText) form.findViewById(R.id.text_wrapper).findViewById(R.id.text)).setText("Bring your lists");
        return send(form);
    }

    @Test
    public void trafficReportIsPublishedForWholeDaysWithItsRules() throws Exception {
        Activity form = sendTrafficReport("North Station");

        assertTrue(form.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1355", sent.get("type").getAsString());
        assertEquals("Arrivals", sent.get("title").getAsString());
        assertEquals("Class 1", sent.get("toUsers").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        JsonObject report = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals("North Station", report.get("address").getAsString());
        // Today is formatted with the default locale's calendar, matching the day the picker was
        // confirmed on.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals(today + " 00:00", report.get("startTime").getAsString());
        assertEquals(today + " 23:59", report.get("endTime").getAsString());
        assertEquals(1, report.getAsJsonObject("setting").get("finishType").getAsInt());
    }

    @Test
    public void reportWithoutAddressIsNotSent() throws Exception {
        // An address of a single space counts as empty, so the form refuses to send.
        Activity form = sendTrafficReport(" ");

        assertFalse(form.isFinishing());
        // The expected toast is built from the same string resources the form uses, so the check
        // holds in any locale.
        assertEquals(form.getString(R.string.please_input_fmt, form.getString(R.string.report_traffic_address)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void freshmenNoticeIsPublishedWithThePickedLists() throws Exception {
        Activity form = sendFreshmenNotice(true);

        assertTrue(form.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1360", sent.get("type").getAsString());
        assertEquals("Class 1", sent.get("toUsers").getAsJsonArray().get(0).getAsJsonObject().get("name").getAsString());
        JsonObject batch = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        // Only one item is expected, taken from the notice picked on the list page.
        assertEquals(32, batch.get("itemDTOList").getAsJsonArray().get(0).getAsJsonObject().get("noticeId").getAsInt());
        // finishable is sent as the string "1".
        assertEquals("1", batch.get("finishable").getAsString());
        assertEquals(schoolId, batch.get("groupIds").getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void noticeWithoutListsIsNotSent() throws Exception {
        Activity form = sendFreshmenNotice(false);

        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.please_select_fmt, form.getString(R.string.select_freshmen_list_title)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void clothingRowListsTheSchoolsClothing() throws Exception {
        Activity form = form("13800000137", "1358");
        // The jacket is stored only after the form has opened, so it can appear only if the picker
        // page fetches the clothing when it opens.
        JsonObject jacket = new JsonObject();
        jacket.addProperty("id", 41);
        jacket.addProperty("schoolId", schoolId);
        jacket.addProperty("name", "School jacket");
        server.getStore().put("clothings", "41", jacket);

        form.findViewById(R.id.clothing_item).performClick();
        // The picker page is opened from the started intent; no result is handed back, because
        // only its list is checked.
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        settle();

        assertTrue(showsText(page.getWindow().getDecorView(), "School jacket"));
    }
}
