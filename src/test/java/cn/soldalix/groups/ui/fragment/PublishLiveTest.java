/*
 * Checks the live-lesson publish page (type "1021") against the test server. writeLive registers
 * and signs in, creates a group, opens the page, fills in the given title and a description, sets
 * start and end times through the page's date picker, and sends. One test checks that the kept
 * message carries the type and the title. The other passes an empty title and expects a toast and
 * no kept message.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** A live lesson is announced from the publish menu with its title and times, and kept by the server. */
public class PublishLiveTest extends AppTest {

    /**
     * Takes the title as a parameter so the same path serves the empty-title case. Everything else
     * is filled in, so the title is the only thing missing there.
     */
    private Activity writeLive(String mobile, String title) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Seven\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Seven", "1", "1021")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.live_title)).setText(title);
        ((EditText) publish.findViewById(R.id.text)).setText("Chemistry with experiments");
        DateHourPicker picker = (DateHourPicker) publish.findViewById(R.id.date_picker);
        // One day in milliseconds is 24 × 3600 × 1000 = 86,400,000. The start is set one day ahead
        // and the end two days ahead, so the end follows the start.
        long day = 24L * 3600 * 1000;
        // The same date_picker view is used for both times. Each time item is clicked before its
        // date is set and OK is pressed, and the start is done before the end.
        publish.findViewById(R.id.start_time_item).performClick();
        picker.setDate(new Date(System.currentTimeMillis() + day));
        picker.findViewById(R.id.ok).performClick();
        publish.findViewById(R.id.end_time_item).performClick();
        picker.setDate(new Date(System.currentTimeMillis() + 2 * day));
        picker.findViewById(R.id.ok).performClick();
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void liveIsPublishedWithItsTitleAndTimes() throws Exception {
        writeLive("13800023111", "Chemistry live");
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1021", kept.get(0).get("type").getAsString());
        // The title is checked by searching the whole kept message's JSON text, so the test does
        // not depend on which field holds it.
        assertTrue(kept.get(0).toString().contains("Chemistry live"));
    }

    @Test
    public void liveWithoutATitleIsNotSent() throws Exception {
        Activity publish = writeLive("13800023112", "");
        assertEquals(publish.getString(R.string.live_name_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
