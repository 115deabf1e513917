/*
 * Drives the cloud classroom pages through Robolectric against the test server that AppTest holds.
 * publishClassroom registers and signs in an anchor, creates a group, posts a classroom message
 * and then builds by hand the GroupMessage card that the anchor and watcher pages are opened with.
 * open hosts each page in a NormalActivity and records its controller in pages, so closePages can
 * tear every one of them down after each test. The tests check four things: the anchor's start
 * button, the watcher's title, the status the watcher writes into the local message table when it
 * leaves, and what the publish page sends.
 */
package cn.soldalix.architecture.cloud_classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** A cloud classroom is opened by its anchor and joined by a member of the class. */
public class CloudClassroomTest extends AppTest {

    /**
     * Controllers of every page built through open, kept in opening order. Pages built directly
     * with Robolectric are not added here.
     */
    private final List<ActivityController<NormalActivity>> pages = new ArrayList<>();
    /**
     * Set by publishClassroom and read by the tests afterwards, so publishClassroom must run
     * before any use of it.
     */
    private String groupNumber;

    /**
     * The card is assembled from the stored message rather than read from the client's list. Its
     * fields are what the pages receive through toJson6.
     */
    private GroupMessage publishClassroom() throws Exception {
        register("13800000201", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000201", "secret1")));
        // The recording and camera permissions are granted to the application before any classroom
        // page is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The group just created is read back from the server's store to get its id and number.
        JsonObject group = server.getStore().list("groups").get(0);
        groupNumber = group.get("number").getAsString();
        // The lesson goes in as the message's extension. Wrapping it in JsonPrimitive embeds it as
        // an escaped JSON string, not as a nested object.
        String lesson = "{\"title\":\"Maths classroom\",\"startTime\":\"2026-12-16 09:00\"}";
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1345\",\"content\":\"Fractions\",\"extension\":" + new com.google.gson.JsonPrimitive(lesson) + "}}");
        // The server assigns the message id, so the kept message is read back for it.
        JsonObject kept = server.getStore().list("messages").get(0);
        GroupMessage card = new GroupMessage();
        card.setMsgId(kept.get("id").getAsString());
        card.setType("1345");
        // The same lesson JSON is set as extension, msgJson and content.
        card.setExtension(lesson);
        card.setMsgJson(lesson);
        card.setContent(lesson);
        // As a card of the list holds it: its content parsed for display.
        card.setParsedContent(new android.text.SpannableString("Fractions"));
        // The sender is the account signed in at this point, the anchor.
        card.setFromUserId(UserInfo.getInstance().getUserId());
        card.setGroupNumber(groupNumber);
        return card;
    }

    /**
     * setup runs the activity through create, start, resume and visible. settle then lets pending
     * work finish before the activity is returned.
     */
    private Activity open(Intent intent) throws InterruptedException {
        ActivityController<NormalActivity> page = Robolectric.buildActivity(NormalActivity.class, intent).setup();
        pages.add(page);
        settle();
        return page.get();
    }

    /**
     * Every recorded page is paused, stopped and destroyed in the order it was opened.
     */
    @After
    public void closePages() {
        for (ActivityController<NormalActivity> page : pages) {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void anchorOpensTheClassroom() throws Exception {
        GroupMessage card = publishClassroom();
        // The anchor's page takes the card as toJson6 together with the group number.
        Activity anchor = open(CcrAnchorFragment.newIntent(RuntimeEnvironment.getApplication(), card.toJson6(), groupNumber));

        // The anchor starts the lesson: the stop button comes up beside the pause button.
        assertNotEquals(View.VISIBLE, anchor.findViewById(R.id.stop_live).getVisibility());
        // Start is tapped and the page settles before the stop button is checked.
        anchor.findViewById(R.id.start_or_pause_live).performClick();
        settle();
        assertEquals(View.VISIBLE, anchor.findViewById(R.id.stop_live).getVisibility());
    }

    @Test
    public void memberJoinsTheClassroom() throws Exception {
        GroupMessage card = publishClassroom();
        // A second account signs in, so the watcher page is opened by a member who is not the
        // anchor.
        register("13800000202", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000202", "secret1")));
        Activity watcher = open(CloudClassroomWatcherFragment.newIntent(RuntimeEnvironment.getApplication(), card.toJson6(), groupNumber));
        // The title shown comes from the lesson JSON carried by the card.
        assertTrue(showsText(watcher.getWindow().getDecorView(), "Maths classroom"));
    }

    @Test
    public void viewerLeavingTheLiveLessonReportsItsStatus() throws Exception {
        GroupMessage card = publishClassroom();
        // groupId is set to the group number here, not to the server's group id.
        card.setGroupId(groupNumber);
        register("13800000202", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000202", "secret1")));
        // The lesson's card, as the viewer's list keeps it.
        Uri messages = MessageManager.buildGroupUri(groupNumber);
        // The row carries only userId, msgId, type and cTime and sets no status, so any status
        // read later was written by the page.
        ContentValues row = new ContentValues();
        row.put("userId", UserInfo.getInstance().getUserId());
        row.put("msgId", card.getMsgId());
        row.put("type", "1345");
        row.put("cTime", String.valueOf(System.currentTimeMillis()));
        RuntimeEnvironment.getApplication().getContentResolver().insert(messages, row);
        Activity watcher = open(CloudClassroomWatcherFragment.newIntent(RuntimeEnvironment.getApplication(), card.toJson6(), groupNumber));
        // The first fragment of the activity is taken as the watcher. The cast fails if some other
        // fragment comes first.
        CloudClassroomWatcherFragment page = (CloudClassroomWatcherFragment)
                ((FragmentActivity) watcher).getSupportFragmentManager().getFragments().get(0);
        // The anchor's room notice says the lesson is live; the viewer then leaves the room.
        VideoMeetingInfo.JoinNotice notice = new VideoMeetingInfo.JoinNotice();
        notice.status = "1";
        // The notice is handed straight to the fragment's onCommand, with no server round trip.
        page.onCommand(7, notice, null);
        // Back raises a leave prompt, which confirmDialog accepts.
        watcher.onBackPressed();
        confirmDialog();
        String status = null;
        // Polls for at most five settle rounds and stops once status is non-null. Each pass also
        // asserts that the row still exists.
        for (int i = 0; i < 5 && status == null; i++) {
            settle();
            try (Cursor c = watcher.getContentResolver().query(messages, new String[]{"status"}, "msgId=?",
                    new String[]{card.getMsgId()}, null)) {
                assertTrue(c.moveToFirst());
                status = c.getString(0);
            }
        }
        // The status kept on leaving equals the one the notice carried.
        assertEquals("1", status);
    }

    @Test
    public void publishPageSendsTheClassroom() throws Exception {
        register("13800000202", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000202", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // The page is built directly rather than through open, so it is not in pages and
        // closePages does not destroy it.
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1345")).setup().get();
        settle();
        // The type row shows for the message type the page was opened with.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.type_item).getVisibility());

        ((EditText) publish.findViewById(R.id.live_name_item).findViewById(R.id.value)).setText("Maths classroom");
        // Tapping the start-time row brings up the date picker. 3600000 ms sets the time one hour
        // from now, and ok confirms it.
        publish.findViewById(R.id.start_time_item).performClick();
        ((DateHourPicker) publish.findViewById(R.id.date_picker)).setDate(new Date(System.currentTimeMillis() + 3600000L));
        publish.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        ((EditText) publish.findViewById(R.id.text)).setText("Fractions");
        // The send button shows in the page's title bar and sends the classroom.
        View send = publish.findViewById(R.id.title_right_img_btn);
        assertTrue(send.isShown());
        send.performClick();
        settle();
        // Only one message has been sent, so the first stored message is this one.
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1345", kept.get("type").getAsString());
        // The classroom keeps its start time with the picked hour, as the lesson (its extension) does.
        assertEquals(ActivityInfo.fromJson(kept.get("extension").getAsString()).startTime,
                ActivityInfo.fromJson(kept.get("msgJson").getAsString()).startTime);
    }
}
