/*
 * Publishes a clock-in task (type 1255) through the publish screen of a new group. In
 * clockInTaskIsPublishedForEveryDay the test fills the title and content and confirms the period
 * picker with its default days. It checks the single stored message's type, title and days, then
 * queries the app's content provider to see the task kept locally for the group.
 * periodOutsideSevenToNinetyDaysIsRefused types a 5-day period and expects a toast with the picker
 * left open.
 */
package cn.soldalix.architecture.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A clock-in task is published from the group's clock-in app: its name and its days. */
public class PublishClockTest extends AppTest {

    private Activity openPublish() throws Exception {
        register("13800000041", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000041", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Class 1", "1", "1255")).setup().get();
    }

    @Test
    public void clockInTaskIsPublishedForEveryDay() throws Exception {
        Activity publish = openPublish();
        ((EditText) publish.findViewById(R.id.clock_title).findViewById(R.id.value)).setText("Reading");
        ((EditText) publish.findViewById(R.id.text)).setText("Read for twenty minutes");
        publish.findViewById(R.id.clock_date).performClick();
        // Keeps the picker's intent and request code so its result can be returned to the publish
        // page.
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        Activity period = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        // Lets the picker load the days before its texts are checked.
        settle();
        // The days of a week are the platform's (the server's defaults): the picker lists them all.
        assertTrue(showsText(period.getWindow().getDecorView(), "Monday"));
        assertTrue(showsText(period.getWindow().getDecorView(), "Sunday"));
        period.findViewById(R.id.title_right_img_btn).performClick();
        // Returns the chosen days to the publish page under the original request code.
        shadowOf(publish).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(period).getResultIntent());

        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Polls at most five rounds until the task is stored.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("1255", sent.get(0).get("type").getAsString());
        assertEquals("Reading", sent.get(0).get("title").getAsString());
        String json = sent.get(0).get("msgJson").getAsString();
        // The confirmed defaults include Monday and Sunday, so both must appear in the sent
        // msgJson.
        assertTrue(json, json.contains("Monday") && json.contains("Sunday"));
        // The page posts it straight away: the reply's message is kept for the group's list (its card).
        settle();
        // The group uri comes from the sent message's groupId, and the selection keeps only type
        // 1255 rows; try-with-resources closes the cursor.
        try (Cursor c = publish.getContentResolver().query(MessageManager.buildGroupUri(
                sent.get(0).get("groupId").getAsString()), new String[]{"title"}, "type='1255'", null, null)) {
            // moveToFirst is false when no such row was kept, which fails the test.
            assertTrue(c.moveToFirst());
            assertEquals("Reading", c.getString(0));
        }
    }

    @Test
    public void periodOutsideSevenToNinetyDaysIsRefused() throws Exception {
        Activity publish = openPublish();
        publish.findViewById(R.id.clock_date).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        Activity period = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        ((EditText) period.findViewById(R.id.clock_period).findViewById(R.id.value)).setText("5");
        period.findViewById(R.id.title_right_img_btn).performClick();

        assertEquals(period.getString(R.string.input_clock_day_count_wrongful), ShadowToast.getTextOfLatestToast());
        // The picker does not finish on a refused period, so it can be corrected.
        assertTrue(!period.isFinishing());
    }
}
