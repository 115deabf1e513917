/*
 * Drives the publish page for a video meeting in a new group. openPage signs in, creates the
 * group, opens PublishMessage with the meeting type, and fills in the meeting name, the text and a
 * start time one day ahead. The first test picks members through GroupMembers and checks the
 * single stored message; the second sends with no members and expects a toast naming the missing
 * field and nothing stored. send taps the title bar's right button and then lets the resulting
 * work settle.
 */
package cn.soldalix.architecture.video_meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** A video meeting is published from a group's publish menu (message type 1293). */
public class VideoMeetingPublishTest extends AppTest {

    private Activity openPage() throws Exception {
        register("13800000172", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000172", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The only group, just created; its id, number and name go into the publish intent.
        JsonObject group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1293");
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.video_meeting_name_item).findViewById(R.id.value)).setText("Staff call");
        ((EditText) page.findViewById(R.id.text)).setText("Term plans");
        // The picker is looked up before the start-time row is tapped; the date is then set and
        // confirmed with its OK button.
        DateHourPicker picker = page.findViewById(R.id.date_picker);
        page.findViewById(R.id.video_meeting_start_time_item).performClick();
        // 24 * 3600_000L is one day in milliseconds, so the start time lies a day in the future.
        picker.setDate(new Date(System.currentTimeMillis() + 24 * 3600_000L));
        picker.findViewById(R.id.ok).performClick();
        return page;
    }

    private static void send(Activity page) throws Exception {
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
    }

    @Test
    public void videoMeetingIsPublishedWithItsMembers() throws Exception {
        Activity page = openPage();
        // The members row opens the group's member chooser, which lists them all ticked; its OK
        // hands them back.
        page.findViewById(R.id.video_meeting_person_item).performClick();
        // The members row starts the chooser for a result; Robolectric only records that start, so
        // the chooser is built from the recorded intent.
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(chooser);
        Activity members = Robolectric.buildActivity(GroupMembers.class, chooser.intent).setup().get();
        settle();
        // The first relation record is the creator's membership of the new group; its name and
        // userId stand for "me".
        JsonObject me = server.getStore().list("relations").get(0);
        assertTrue(showsText(members.getWindow().getDecorView(), me.get("name").getAsString()));
        members.findViewById(R.id.title_right_img_btn).performClick();
        assertTrue(members.isFinishing());
        // Passes the chooser's result intent back to the publish page as its result for the
        // chooser's request.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        send(page);

        List<JsonObject> kept = server.getStore().list("messages");
        // Exactly one message, so the members step did not also send anything.
        assertEquals(1, kept.size());
        assertEquals("1293", kept.get(0).get("type").getAsString());
        assertEquals("Staff call", kept.get(0).get("title").getAsString());
        assertEquals("1", kept.get(0).get("subType").getAsString());
        // The first contact on the stored message must be the creator picked in the chooser.
        JsonObject invited = kept.get(0).getAsJsonArray("contacts").get(0).getAsJsonObject();
        assertEquals(me.get("userId").getAsString(), invited.get("userId").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void videoMeetingWithoutMembersIsNotSent() throws Exception {
        Activity page = openPage();
        send(page);

        // The expected toast is please_select_fmt filled with the members row's label.
        assertEquals(String.format(page.getString(R.string.please_select_fmt), page.getString(R.string.video_meeting_person)),
                ShadowToast.getTextOfLatestToast());
        // The store is still empty, so nothing was posted before the members check.
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
