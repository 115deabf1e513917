/*
 * Exercises the video meeting room pages for both roles. publishMeeting signs in the compere,
 * grants audio and camera permissions, creates a group and posts a meeting message, keeping the
 * group number, meeting id and compere's user id that openMeeting builds its intent from; it must
 * run before openMeeting. openMeeting records each controller in pages so closePages can pause,
 * stop and destroy every page opened during the test. The compere tests send chat lines through
 * the reply box and check the chat list with LiveRoomTest.listShows; the member test checks that
 * the ask-to-speak button rests and comes back.
 */
package cn.soldalix.architecture.video_meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.architecture.live.LiveRoomTest;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A video meeting is run by its compere, who talks in its chat, and attended by a member who asks to speak. */
public class VideoMeetingRoomTest extends AppTest {

    /**
     * Every page opened by openMeeting, kept so closePages can take each one through pause, stop
     * and destroy after the test; without this, opened pages would stay resumed after the test
     * ends.
     */
    private final List<ActivityController<NormalActivity>> pages = new ArrayList<>();
    private String groupNumber;
    private String meetingId;
    /**
     * The compere's user id, read right after the compere signs in; it keeps that value even after
     * a second user signs in.
     */
    private String compereId;

    /** The compere signs in and publishes a meeting in a new group. */
    private void publishMeeting() throws Exception {
        register("13800000191", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000191", "secret1")));
        // Granted before any room page opens, for the whole application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        compereId = UserInfo.getInstance().getUserId();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Staff\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        groupNumber = group.get("number").getAsString();
        // The message is posted with the group's id as its groupId, while openMeeting passes the
        // group's number.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1293\",\"title\":\"Staff call\",\"content\":\"Term plans\"}}");
        // Only one message has been posted, so entry 0 is the meeting.
        meetingId = server.getStore().list("messages").get(0).get("id").getAsString();
    }

    /** Opens the meeting as its card does: the compere's page for the sender, else the attendant's. */
    private Activity openMeeting(Class<? extends BaseVideoMeetingFragment> page) throws InterruptedException {
        // The page class picks the role; the title, compere id, group number and meeting id come
        // from publishMeeting.
        Intent intent = BaseVideoMeetingFragment.newIntent(RuntimeEnvironment.getApplication(), "Staff call",
                compereId, groupNumber, meetingId, page);
        ActivityController<NormalActivity> controller = Robolectric.buildActivity(NormalActivity.class, intent).setup();
        pages.add(controller);
        // Lets the page's loading run before the caller inspects it.
        settle();
        return controller.get();
    }

    @After
    public void closePages() {
        for (ActivityController<NormalActivity> page : pages) {
            // Pause, stop and destroy are called in the order an activity's lifecycle requires.
            page.pause().stop().destroy();
        }
    }

    @Test
    public void compereRunsTheMeetingAndTalksInItsChat() throws Exception {
        publishMeeting();
        Activity meeting = openMeeting(CompereVideoMeetingFragment.class);

        assertEquals("Staff call", ((TextView) meeting.findViewById(R.id.room_name)).getText().toString());
        // Each chat test taps this before typing; the reply box and chat list are used only after
        // it.
        meeting.findViewById(R.id.evaluation_btn).performClick();
        ((EditText) meeting.findViewById(R.id.reply_edit)).setText("We start with the timetable");
        meeting.findViewById(R.id.reply_send).performClick();
        settle();
        assertTrue(LiveRoomTest.listShows((RecyclerView) meeting.findViewById(R.id.rv), "We start with the timetable"));
        // A sent line also clears the reply box.
        assertEquals("", ((EditText) meeting.findViewById(R.id.reply_edit)).getText().toString());

        // A second line goes from the first box on the page: the listed line's row holds none of its own.
        ((EditText) meeting.findViewById(R.id.reply_edit)).setText("Then the lab rota");
        meeting.findViewById(R.id.reply_send).performClick();
        settle();
        assertTrue(LiveRoomTest.listShows((RecyclerView) meeting.findViewById(R.id.rv), "Then the lab rota"));
    }

    @Test
    public void chatLineIsSentByItsShownButtonUnderItsSender() throws Exception {
        publishMeeting();
        Activity meeting = openMeeting(CompereVideoMeetingFragment.class);

        meeting.findViewById(R.id.evaluation_btn).performClick();
        ((EditText) meeting.findViewById(R.id.reply_edit)).setText("We start with the timetable");
        android.view.View send = meeting.findViewById(R.id.reply_send);
        // The button must be visible on screen with a real height, not just present in the view
        // tree.
        assertTrue(send.isShown() && send.getHeight() > 0);
        assertEquals(meeting.getString(R.string.send), ((TextView) send).getText().toString());
        send.performClick();
        settle();
        RecyclerView chat = meeting.findViewById(R.id.rv);
        assertTrue(LiveRoomTest.listShows(chat, "We start with the timetable"));
        // No row may show the literal text null, which is how a missing value would print.
        assertFalse(LiveRoomTest.listShows(chat, "null"));

        // Left and opened again, the chat lists its earlier line under its sender.
        meeting.findViewById(R.id.title_left_img_btn).performClick();
        settle();
        // A fresh page must load the earlier line again rather than keep it from the first page.
        Activity again = openMeeting(CompereVideoMeetingFragment.class);
        again.findViewById(R.id.evaluation_btn).performClick();
        chat = again.findViewById(R.id.rv);
        assertTrue(LiveRoomTest.listShows(chat, "We start with the timetable"));
        assertFalse(LiveRoomTest.listShows(chat, "null"));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        publishMeeting();
        Activity meeting = openMeeting(CompereVideoMeetingFragment.class);

        meeting.findViewById(R.id.evaluation_btn).performClick();
        meeting.findViewById(R.id.reply_send).performClick();
        // An empty box is refused with the reply hint as a toast.
        assertEquals(meeting.getString(R.string.reply_footer_panel_hint_text), ShadowToast.getTextOfLatestToast());
        // The chat list stays empty, so the refused line was not added.
        assertEquals(0, ((RecyclerView) meeting.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void memberAttendsTheMeeting() throws Exception {
        publishMeeting();
        // A second user signs in; the meeting still belongs to the compere stored in compereId.
        register("13800000192", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000192", "secret1")));
        Activity meeting = openMeeting(AttendantVideoMeetingFragment.class);

        assertEquals("Staff call", ((TextView) meeting.findViewById(R.id.room_name)).getText().toString());
        android.view.View ask = meeting.findViewById(R.id.declare_view);
        // The ask-to-speak button is shown on the attendant's page.
        assertEquals(android.view.View.VISIBLE, ask.getVisibility());
        // Asking to speak sends the request to the compere; the button rests for ten seconds.
        ask.performClick();
        // Right after the tap the button is disabled.
        assertFalse(ask.isEnabled());
        // Runs the main looper forward by ten seconds of clock time, so anything timed to end
        // within that span runs now.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ask.isEnabled());
    }
}
