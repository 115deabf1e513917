/*
 * Checks the room picker of the meeting publish page for a class whose parent school keeps one
 * room. openMeeting signs in, creates a school group (type 5) and a class under it (type 1), syncs
 * the group list, posts the room Hall A for the school and opens the publish page for the class.
 * One test fills in the meeting, picks the room through the picker activity and checks that the
 * room's id is sent. The other taps the room row before any start time is set and expects a toast
 * and no picker.
 */
package app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.fragment.SelectMeetingRoomFragment;

/** A meeting's room picked from the school's rooms free at its time, shown and sent with the meeting. */
public class MeetingRoomPickTest extends AppTest {

    /**
     * The class group's server record, set by openMeeting.
     */
    private JsonObject group;

    /** The meeting page of a class whose school keeps the room "Hall A". */
    private Activity openMeeting(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        // The loop condition itself takes each pending start-for-result of the sign-in activity
        // until none is left, so the loop needs no body.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School\",\"type\":\"5\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        // The class is created under the school by passing the school's id, unquoted, as parentId.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\",\"parentId\":" + school + "}]}");
        // The group list is synced from 0L after both groups are added, before the publish page
        // opens.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        // The second stored group is the class.
        group = server.getStore().list("groups").get(1);
        postAsUser("/stub/meetingRooms", "{\"groupId\":\"" + school + "\",\"name\":\"Hall A\"}");
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", "1040")).setup().get();
        settle();
        return page;
    }

    @Test
    public void roomPickedIsShownAndSent() throws Exception {
        Activity page = openMeeting("13800027021");
        ((EditText) page.findViewById(R.id.meeting_title)).setText("Parents' evening");
        ((EditText) page.findViewById(R.id.text)).setText("Bring the reports");
        JsonObject me = server.getStore().list("relations").get(0);
        page.findViewById(R.id.member_item).performClick();
        ShadowActivity.IntentForResult members = shadowOf(page).getNextStartedActivityForResult();
        // Members come back in the text extra, as a JSON array holding the first stored relation.
        shadowOf(page).receiveResult(members.intent, Activity.RESULT_OK, new Intent().putExtra("text", "[" + me + "]"));
        Date start = new Date(System.currentTimeMillis() + 24 * 3600_000L);
        pickTime(page, R.id.start_time_item, start);
        pickTime(page, R.id.end_time_item, new Date(start.getTime() + 2 * 3600_000L));

        page.findViewById(R.id.address_time_item).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        NormalActivity picker = Robolectric.buildActivity(NormalActivity.class, asked.intent).setup().get();
        settle();
        // The picker's first fragment is the room list, which must hold exactly one room, Hall A.
        ListView rooms = ((SelectMeetingRoomFragment) picker.getSupportFragmentManager().getFragments().get(0)).getListView();
        assertEquals(1, rooms.getAdapter().getCount());
        assertTrue(showsText(rooms.getAdapter().getView(0, null, rooms), "Hall A"));
        // Clicking the room picks it and finishes the picker; the picker's result intent is then
        // handed to the publish page.
        rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        TextView address = page.findViewById(R.id.address_time_item).findViewById(R.id.value);
        assertEquals("Hall A", address.getText().toString());
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject sent = server.getStore().list("messages").get(0);
        JsonObject room = server.getStore().list("meetingRooms").get(0);
        // The sent meeting's first addressDates entry carries the picked room's id as its
        // addressId.
        assertEquals(room.get("id").getAsString(),
                sent.getAsJsonArray("addressDates").get(0).getAsJsonObject().get("addressId").getAsString());
    }

    @Test
    public void roomsAreNotAskedBeforeTheStartTime() throws Exception {
        Activity page = openMeeting("13800027022");
        // No start time has been picked on this page yet.
        page.findViewById(R.id.address_time_item).performClick();

        assertEquals(page.getString(R.string.meeting_start_time_toast), ShadowToast.getTextOfLatestToast());
        // Only the toast appears; no picker is started.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }
}
