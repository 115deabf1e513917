/*
 * Drives the work order form (publish type 1039) of a freshly made Sales group. open registers and
 * signs in, drains the pages the sign-in started, creates the group and starts PublishMessage with
 * its id and number, typing the body text. The first test runs the real work-type page to pick the
 * type, picks the handler and an end date two days out, submits and checks the stored message. The
 * second shows that an end date of today raises a toast and nothing is sent.
 */
package cn.soldalix.architecture.crm.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** A work order is published from a sales group's publish menu: its type picked from the group's work types, its handler and end date. */
public class PublishWorkOrderTest extends AppTest {

    private Activity open() throws Exception {
        register("13800000074", "secret1");
        Activity login = AppStartTest.signIn("13800000074", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call takes one started intent off the shadow's queue, so the empty body repeats
        // until none are left.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1039")).setup().get();
        ((EditText) page.findViewById(R.id.text)).setText("Fix the projector in room 3");
        return page;
    }

    /**
     * The picker view is looked up before the end date row is clicked. The date is then set on it
     * and confirmed with the picker's own OK button.
     */
    private static void pickDate(Activity page, Date date) {
        DateHourPicker picker = page.findViewById(R.id.date_picker);
        page.findViewById(R.id.end_date).performClick();
        picker.setDate(date);
        picker.findViewById(R.id.ok).performClick();
    }

    @Test
    public void workOrderIsSentToItsHandlerWithItsEndDate() throws Exception {
        Activity page = open();
        JsonObject g = server.getStore().list("groups").get(0);
        // The work type is created after the page is open and is tied to the group by its id, so
        // it exists when the type page is built below.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Repair\",\"type\":\"work_type\",\"groupId\":\""
                + g.get("id").getAsString() + "\"}]}");
        String repair = server.getStore().list("categories").get(0).get("id").getAsString();
        // The type row opens the group's work types, one tapped.
        page.findViewById(R.id.type_item).performClick();
        // Instead of answering directly, the intent the type row started is run as a real
        // NormalActivity, and that page's result intent is handed back to the form.
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity types = Robolectric.buildActivity(NormalActivity.class, asked).setup().get();
        settle();
        tapText(types.getWindow().getDecorView(), "Repair");
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        JsonObject me = server.getStore().list("relations").get(0);
        // The handler is the signed-in user's own relation, sent as a one-element JSON array.
        pick(page, R.id.approval_item, "[" + me + "]");
        // 2 * 24 * 3600_000 ms is 172,800,000 ms, two days ahead, which stays clear of the today
        // check the second test trips.
        pickDate(page, new Date(System.currentTimeMillis() + 2 * 24 * 3600_000L));

        page.findViewById(R.id.title_right_img_btn).performClick();
        // Runs up to five settle rounds, stopping as soon as a message is stored.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        JsonObject m = sent.get(0);
        assertEquals("1039", m.get("type").getAsString());
        assertEquals("Repair", m.get("title").getAsString());
        assertEquals(repair, m.get("categoryId").getAsString());
        // The message itself is the failure text, so a missing handler or end time shows what was
        // actually sent.
        assertTrue(m.toString(), m.get("toUsers").toString().contains(me.get("userId").getAsString()));
        assertTrue(m.toString(), m.get("times").toString().contains("end"));
    }

    @Test
    public void endDateTodayIsRefused() throws Exception {
        Activity page = open();
        // Here the type row is answered directly with JSON carrying categoryId 12, skipping the
        // type page.
        pick(page, R.id.type_item, "{\"categoryId\":12,\"name\":\"Repair\"}");
        pick(page, R.id.approval_item, "[" + server.getStore().list("relations").get(0) + "]");
        pickDate(page, new Date());
        // The toast appears as soon as today's date is picked, before any submit.
        assertEquals(page.getString(R.string.publish_task_start_before_now_toast), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // Submitting after the refused date stores no message.
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
