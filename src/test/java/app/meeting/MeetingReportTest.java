/*
 * Covers a member signing in from a meeting's detail page and the sign-in report reached from that
 * page. meeting() registers a teacher and two members, joins the members to the teacher's group
 * and posts a type 1040 meeting addressed to both. It stores the group's id and number in fields
 * that openReport and openDetail use. openReport opens the report as the publisher and expects two
 * pages: the first lists who signed in, the second who did not. openDetail puts the device at
 * latitude 30.5, longitude 114.3 before opening the detail page.
 */
package app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/**
 * A member signing in from a meeting's detail page, and the sign-in report opened from it: who
 * signed in and who did not.
 */
public class MeetingReportTest extends AppTest {

    /**
     * Id of the stored user with this mobile, or null when none matches.
     */
    private String userId(String mobile) {
        for (JsonObject u : server.getStore().list("users")) {
            if (mobile.equals(u.get("mobile").getAsString())) return u.get("id").getAsString();
        }
        return null;
    }

    /**
     * Set by meeting(); openReport and openDetail read them, so meeting() must run first.
     */
    private String groupId;
    private String number;

    /** A meeting sent to two members of the teacher's group (…01 and …02); returns its id. */
    private String meeting() throws Exception {
        return meeting("");
    }

    /** The same, with the publisher's further fields (",name:value..."). */
    private String meeting(String more) throws Exception {
        // Both members register before the teacher (…00), who then signs in and stays signed in
        // while the group, the joins and the meeting are posted.
        register("13800002401", "secret2");
        register("13800002402", "secret2");
        register("13800002400", "secret2");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002400", "secret2")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        groupId = group.get("id").getAsString();
        number = group.get("number").getAsString();
        for (String mobile : new String[]{"13800002401", "13800002402"}) {
            postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + userId(mobile) + "\",\"groupId\":\""
                    + groupId + "\",\"userType\":\"3\"}]}");
        }
        // more is spliced in just before the message object closes, so it must be empty or start
        // with a comma; the user ids go in unquoted.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number + "\",\"type\":\"1040\",\"msgType\":\"1\","
                + "\"title\":\"Parents' evening\",\"toUsers\":[{\"type\":\"enroll\",\"userId\":" + userId("13800002401")
                + "},{\"type\":\"enroll\",\"userId\":" + userId("13800002402") + "}]" + more + "}}");
        return server.getStore().list("messages").get(0).get("id").getAsString();
    }

    /** The report that the detail page's sign-in detail row opens, as the meeting's publisher. */
    private ViewGroup openReport(String meeting) throws Exception {
        Activity detail = Robolectric.buildActivity(NormalActivity.class, MeetingDetailFragment.createIntent(
                RuntimeEnvironment.getApplication(), number, "Class One", "1", groupId, meeting)).setup().get();
        settle();
        detail.findViewById(R.id.sign_detail).performClick();
        // The row starts a plain activity, not one for result, so getNextStartedActivity returns
        // the report's intent.
        Intent next = shadowOf(detail).getNextStartedActivity();
        Activity report = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        assertTrue(showsText(report.getWindow().getDecorView(), "Signed in"));
        assertTrue(showsText(report.findViewById(R.id.title_bar), report.getString(R.string.summary_title)));
        ViewGroup pages = report.findViewById(R.id.view_pager);
        // Exactly two pages: index 0 is read as signed in and index 1 as not signed in.
        assertEquals(2, pages.getChildCount());
        return pages;
    }

    @Test
    public void signDetailShowsWhoSignedIn() throws Exception {
        String meeting = meeting();
        // The first member signs in, as the meeting's sign button sends it.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002401", "secret2")));
        // Signed in as member …01, the sign-in is posted as a message update with signedStatus 6
        // and that member's id.
        postAsUser("/business/message/update", "{\"message\":{\"id\":" + meeting + ",\"type\":\"1040\",\"signedStatus\":\"6\","
                + "\"userIdValue\":" + userId("13800002401") + ",\"groupId\":\"" + number + "\"}}");
        // Back to the teacher, because the report is opened as the meeting's publisher.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002400", "secret2")));

        ViewGroup pages = openReport(meeting);
        assertTrue(showsText(pages.getChildAt(0), "13800002401"));
        assertFalse(showsText(pages.getChildAt(0), "13800002402"));
        assertEquals(View.GONE, pages.getChildAt(0).findViewById(R.id.empty_view).getVisibility());
        assertTrue(showsText(pages.getChildAt(1), "13800002402"));
    }

    /** The meeting's detail page as a member opens it, at the meeting's place. */
    private Activity openDetail(String meeting) throws Exception {
        // Location permissions and an enabled network provider are set up first, so the detail
        // page can get the simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The same point as the mapLocation in memberSignsInFromTheDetailPage, stamped with the
        // current time.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.5);
        here.setLongitude(114.3);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Activity detail = Robolectric.buildActivity(NormalActivity.class, MeetingDetailFragment.createIntent(
                RuntimeEnvironment.getApplication(), number, "Class One", "1", groupId, meeting)).setup().get();
        settle();
        return detail;
    }

    @Test
    public void memberSignsInFromTheDetailPage() throws Exception {
        // The meeting window runs from five minutes ago (now - 300,000 ms) to one hour ahead (now
        // + 3,600,000 ms), in the yyyy-MM-dd HH:mm:ss form, so the sign-in falls inside it.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // msgJson is a JSON string inside JSON: each \\\" in Java becomes \" in the posted text
        // and a plain quote once msgJson itself is parsed. It places the meeting at Hall A, 30.5
        // and 114.3, with openSignTime 15.
        String meeting = meeting(",\"msgJson\":\"{\\\"mapLocation\\\":{\\\"title\\\":\\\"Hall A\\\","
                + "\\\"point\\\":{\\\"lat\\\":30.5,\\\"lng\\\":114.3}},\\\"openSignTime\\\":15}\","
                + "\"addressDates\":[{\"startTime\":\"" + f.format(new Date(now - 300000)) + "\",\"endTime\":\""
                + f.format(new Date(now + 3600000)) + "\"}]");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002401", "secret2")));

        Activity detail = openDetail(meeting);
        Button sign = detail.findViewById(R.id.bt_sign);
        assertEquals(detail.getString(R.string.meeting_sign_now), sign.getText().toString());
        sign.performClick();
        settle();
        // The server keeps the sign under the key meetingId/userId.
        assertNotNull(server.getStore().get("meetingSigns", meeting + "/" + userId("13800002401")));
        // The sign-in's reply shows the meeting as signed on the same page.
        assertEquals(detail.getString(R.string.signed), sign.getText().toString());
    }

    @Test
    public void memberLocatedAtAMeetingWithoutItsSignPlaceKeepsItsDetail() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // Sign-in is on, but the publisher sent no sign place (no msgJson).
        String meeting = meeting(",\"addressDates\":[{\"startTime\":\"" + f.format(new Date(now - 300000))
                + "\",\"endTime\":\"" + f.format(new Date(now + 3600000)) + "\"}]");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002401", "secret2")));

        // The page gets a location fix but the meeting has no sign place; it must stay open with
        // its button still offering to sign now.
        Activity detail = openDetail(meeting);
        assertFalse(detail.isFinishing());
        assertEquals(detail.getString(R.string.meeting_sign_now), ((Button) detail.findViewById(R.id.bt_sign)).getText().toString());
    }

    @Test
    public void nobodySignedInShowsTheEmptyPage() throws Exception {
        // No one has signed in, so the first page shows its empty view and the second lists both
        // members.
        ViewGroup pages = openReport(meeting());

        assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById(R.id.empty_view).getVisibility());
        assertTrue(showsText(pages.getChildAt(1), "13800002401"));
        assertTrue(showsText(pages.getChildAt(1), "13800002402"));
    }
}
