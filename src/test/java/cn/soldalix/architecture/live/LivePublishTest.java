/*
 * Opens the publish page with type 1304 for a fresh group and drives its live-lesson form: a name
 * row, a description, a start-time wheel and a place chooser. Each test saves through the title's
 * right button and then reads the server store's messages. The lesson fields sit in a message's
 * extension as a JSON string. With a start time the lesson is stored and the page finishes;
 * without one a please-select toast shows and nothing is stored.
 */
package cn.soldalix.architecture.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

/** A live lesson is written on its publish page (the publish menu's type 1304) and published. */
public class LivePublishTest extends AppTest {

    /**
     * Signs in, creates one group and opens publish type 1304 for it; settle lets the page finish
     * setting up before its fields are touched.
     */
    private Activity openLivePage() throws Exception {
        register("13800000171", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000171", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1304");
        Activity publish = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        return publish;
    }

    /**
     * Sets the name row's value view and the description text directly, without the row's own
     * editor.
     */
    private static void name(Activity publish, String name) {
        ((TextView) publish.findViewById(R.id.live_name_item).findViewById(R.id.value)).setText(name);
        ((EditText) publish.findViewById(R.id.text)).setText("Chapter three, with questions");
    }

    /** The user turns the start time's day wheel to tomorrow and confirms. */
    private static void pickTomorrow(Activity publish) throws InterruptedException {
        // The start-time row opens the wheel picker; settle lets it appear before its wheel is
        // looked up.
        publish.findViewById(R.id.start_time_item).performClick();
        settle();
        ((WheelNumTextView) publish.findViewById(R.id.widget_wheel_1)).setCurrentItem(1);
        publish.findViewById(R.id.ok).performClick();
    }

    @Test
    public void liveLessonIsPublishedWithItsNameAndStartTime() throws Exception {
        Activity publish = openLivePage();
        name(publish, "Physics live");
        pickTomorrow(publish);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // Exactly one message is stored; its extension string is parsed again to read title and
        // startTime.
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        JsonObject message = kept.get(0);
        String extension = message.get("extension").getAsString();
        JsonObject live = JsonParser.parseString(extension).getAsJsonObject();
        assertEquals("Physics live", live.get("title").getAsString());
        // Only that startTime is non-empty is asserted, not which date it holds.
        assertTrue(live.get("startTime").getAsString().length() > 0);
        assertTrue(publish.isFinishing());
    }

    @Test
    public void liveLessonIsPublishedWithThePickedPlace() throws Exception {
        Activity publish = openLivePage();
        // The place row opens the place chooser, which hands the picked place back as it does.
        publish.findViewById(R.id.live_place_item).performClick();
        // The place row starts a chooser for a result; instead of running it, the test answers
        // with the id and name extras the page reads back.
        Intent chooser = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("id", 6101L).putExtra("name", "Hall speaker"));
        name(publish, "Physics live");
        pickTomorrow(publish);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject live = JsonParser.parseString(server.getStore().list("messages").get(0).get("extension").getAsString()).getAsJsonObject();
        // The picked id 6101 reaches the extension as placeId.
        assertEquals(6101L, live.get("placeId").getAsLong());
    }

    @Test
    public void liveLessonWithoutStartTimeIsNotSent() throws Exception {
        Activity publish = openLivePage();
        name(publish, "Physics live");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The toast is please_select_fmt filled with the start-time label; without a start time
        // the save stops before any message is sent.
        assertEquals(String.format(publish.getString(R.string.please_select_fmt), publish.getString(R.string.meeting_start_time)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
