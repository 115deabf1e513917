/*
 * Seeds a school, its Class One, a one-week period (2026-12-14 to 2026-12-20) and two Maths cells:
 * the signed-in user's Monday lesson and another teacher's Wednesday one. It then drives the
 * mediation page through substitution (type "2") or exchange (type "1"). The helpers build on one
 * another in order: open seeds and opens the page, substitute taps the user's lesson and feeds
 * back a picked teacher, publish sets the user as approver and taps the title's right button, and
 * agree approves on ApprovalCommendFragment. Assertions read the store's courseChanges and
 * messages and the grid's tappable cells.
 */
package cn.soldalix.architecture.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import cn.soldalix.architecture.approval.ApprovalCommendFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A lesson of the teacher's is substituted or exchanged, and the change published for approval or reverted. */
public class PublishMediationCourseTest extends AppTest {

    /**
     * Every cell uses period "2" and subject 31, the Maths category that open stores, so cells
     * differ only by id, class, weekday and teacher.
     */
    private void cell(String id, String classId, String weekday, String teacher, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("groupId", classId);
        c.addProperty("weekday", weekday);
        c.addProperty("period", "2");
        c.addProperty("teacherId", teacher);
        c.addProperty("teacherName", name);
        c.addProperty("subjectId", "31");
        server.getStore().put("courseCells", id, c);
    }

    /**
     * Unlike ClassCourseTableTest.holdsText, only a TextView that has a click listener counts, so
     * plain header labels are skipped and a match is a tappable lesson cell. Returns the first
     * match in depth-first order, or null if there is none.
     */
    private static TextView cellShowing(View v, String part) {
        if (v instanceof TextView && v.hasOnClickListeners() && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = cellShowing(((ViewGroup) v).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Opens the page of Class One (type 1 adjust, 2 substitute) with the teacher's Monday Maths and Cai's Wednesday one. */
    private Activity open(String mobile, String type) throws Exception {
        return open(mobile, type, false);
    }

    /** crossSubject: the school's setting m_substitute_cross_subject "1", as its administration keeps it. */
    private Activity open(String mobile, String type, boolean crossSubject) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // The school is added first and Class One second under its parentId, so list index 0 is
        // the school and index 1 is the class.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"5\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\",\"parentId\":\"" + school + "\"}]}");
        JsonObject classOne = server.getStore().list("groups").get(1);
        JsonObject maths = new JsonObject();
        maths.addProperty("id", 31);
        maths.addProperty("name", "Maths");
        server.getStore().put("categories", "31", maths);
        JsonObject period = new JsonObject();
        period.addProperty("name", "Week 16");
        period.addProperty("startTime", "2026-12-14");
        period.addProperty("endTime", "2026-12-20");
        server.getStore().put("coursePeriods", "1", period);
        // This cell's teacher id is the signed-in user's id, which makes it the user's own lesson;
        // "Me" is the name it shows.
        cell("901", classOne.get("id").getAsString(), "1", UserInfo.getInstance().getUserId(), "Me");
        cell("903", classOne.get("id").getAsString(), "3", "503", "Cai");
        if (crossSubject) {
            JsonObject setting = new JsonObject();
            setting.addProperty("id", 7);
            setting.addProperty("groupId", school);
            setting.addProperty("key", "m_substitute_cross_subject");
            setting.addProperty("value", "1");
            setting.addProperty("ts", 1);
            // The setting is stored under the school id joined to its key, with value "1" for the
            // cross-subject case.
            server.getStore().put("metaDatas", school + "/m_substitute_cross_subject", setting);
        }
        // Runs a group list sync from timestamp 0 only after every record above is stored and
        // before the page is built.
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();

        Activity page = Robolectric.buildActivity(NormalActivity.class, PublishMediationCourseMessageFragment.newIntent(
                RuntimeEnvironment.getApplication(), classOne.get("id").getAsString(), classOne.get("number").getAsString(),
                "Class One", type)).setup().get();
        settle();
        return page;
    }

    /** Taps the teacher's Monday Maths on the substitution page and picks Cai as substitute. */
    private Activity substitute(String mobile) throws Exception {
        Activity page = open(mobile, "2");
        TextView lesson = cellShowing(page.findViewById(R.id.time_table), "Maths");
        // Fails at once if no tappable Maths cell is shown, instead of failing later with a null
        // click.
        assertNotNull(lesson);
        lesson.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // Tapping the lesson must start the substitute picker for a result; which picker it is
        // shows in the na_zz extra.
        assertEquals(SelectSubstituteTeacherFragment.class.getName(), pick.intent.getStringExtra("na_zz"));
        // The faked result is a User with the other cell's teacher id 503 and course 31, returned
        // under the select_course_substitution_user extra.
        SubstitutionCourseUserResp.User cai = new SubstitutionCourseUserResp.User();
        cai.userId = "503";
        cai.name = "Cai";
        cai.courseId = "31";
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("select_course_substitution_user", cai));
        settle();
        return page;
    }

    /** Publishes the page's change with the teacher as its approver. */
    private void publish(Activity page) throws Exception {
        page.findViewById(R.id.approval_person_view).performClick();
        ShadowActivity.IntentForResult approvers = shadowOf(page).getNextStartedActivityForResult();
        JsonObject me = server.getStore().list("relations").get(0);
        // The first stored relation is serialised into a one-element JSON array string and
        // returned in the "text" extra as the approver pick.
        shadowOf(page).receiveResult(approvers.intent, Activity.RESULT_OK, new Intent().putExtra("text", "[" + me + "]"));
        // Tapped only after an approver is set; publishingWithoutApproverIsRefused shows that
        // publishing without one is refused.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
    }

    /** The approver agrees to the published change on the approval page (its first option). */
    private void agree(Activity page) throws Exception {
        // Builds the approval page for the first stored message, taken to be the published one,
        // with type "1234" and the group number and id from the mediation page's intent. Tapping
        // its right title button stands for agreeing.
        Activity review = Robolectric.buildActivity(NormalActivity.class, ApprovalCommendFragment.newIntent(page,
                page.getIntent().getStringExtra("group_number"), server.getStore().list("messages").get(0).get("id").getAsString(),
                "1234", page.getIntent().getStringExtra("group_id"), "Class One", null, ApprovalCommendFragment.class)).setup().get();
        review.findViewById(R.id.title_right_img_btn).performClick();
        settle();
    }

    @Test
    public void publishedChangeShowsOnceApproved() throws Exception {
        Activity page = substitute("13800002426");
        publish(page);
        Activity pending = Robolectric.buildActivity(NormalActivity.class, page.getIntent()).setup().get();
        settle();
        // The page is rebuilt from the same intent; before approval its cell still shows the
        // user's own name, so the substitution is not yet shown.
        assertNotNull(cellShowing(pending.findViewById(R.id.time_table), "Me"));
        agree(page);
        Activity approved = Robolectric.buildActivity(NormalActivity.class, page.getIntent()).setup().get();
        settle();
        assertNotNull(cellShowing(approved.findViewById(R.id.time_table), "Cai"));
    }

    @Test
    public void classTimetableShowsTheApprovedChange() throws Exception {
        Activity page = substitute("13800002427");
        publish(page);
        agree(page);
        Activity table = Robolectric.buildActivity(NormalActivity.class, ClassCourseTableFragment.newIntent(page,
                page.getIntent().getStringExtra("group_id"), page.getIntent().getStringExtra("group_number"), "Class One")).setup().get();
        settle();
        // Cai takes the teacher's Monday lesson of that week.
        assertTrue(ClassCourseTableTest.holdsText(table.findViewById(R.id.time_table), "Cai"));
        // The user's name is gone from the class table, so the substitute replaces the lesson
        // rather than appearing beside it.
        assertFalse(ClassCourseTableTest.holdsText(table.findViewById(R.id.time_table), "Me"));
    }

    @Test
    public void substitutionIsAppliedAndPublished() throws Exception {
        Activity page = substitute("13800002421");
        // The change is stored as soon as the substitute is picked, before publishing. Its date is
        // 2026-12-14, the Monday that starts the stored week, because the tapped cell is on
        // weekday 1.
        JsonObject change = server.getStore().list("courseChanges").get(0);
        assertEquals("901", change.get("sourceId").getAsString());
        assertEquals("503", change.get("substituteUserId").getAsString());
        assertEquals("2026-12-14", change.get("date").getAsString());
        assertNotNull(cellShowing(page.findViewById(R.id.time_table), "Cai"));
        // The table fills the page below its rows; the other-week button shows only for an exchange.
        assertTrue(page.findViewById(R.id.time_table).getHeight() > 0);
        // For this type the other-week button is GONE; lessonIsMovedIntoAnotherWeek taps it on the
        // exchange page.
        assertEquals(View.GONE, page.findViewById(R.id.change_btn).getVisibility());

        publish(page);
        List<JsonObject> kept = server.getStore().list("messages");
        // Publishing adds exactly one message, of type "1234", with msgType "2" (the same value as
        // the page type) and the change's date in its content, and then finishes the page.
        assertEquals(1, kept.size());
        assertEquals("1234", kept.get(0).get("type").getAsString());
        assertEquals("2", kept.get(0).get("msgType").getAsString());
        assertTrue(kept.get(0).toString().contains("2026-12-14"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void crossSubjectSchoolPicksTheCourseFirst() throws Exception {
        Activity page = open("13800002424", "2", true);
        cellShowing(page.findViewById(R.id.time_table), "Maths").performClick();
        // With the cross-subject setting on, tapping a lesson opens SelectCourseFragment instead
        // of the substitute picker.
        assertEquals(SelectCourseFragment.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getStringExtra("na_zz"));
    }

    @Test
    public void publishingWithoutApproverIsRefused() throws Exception {
        Activity page = substitute("13800002422");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Without an approver the page shows the publish_approval_person_empty toast and stores no
        // message.
        assertEquals(page.getString(R.string.publish_approval_person_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void lessonIsExchangedWithAnotherOfItsClass() throws Exception {
        Activity page = open("13800002423", "1");
        cellShowing(page.findViewById(R.id.time_table), "Me").performClick();
        settle();
        // The class's table: the tapped lesson is selected, Cai's is open to take its place.
        assertNull(cellShowing(page.findViewById(R.id.time_table), "Me"));
        cellShowing(page.findViewById(R.id.time_table), "Cai").performClick();
        // Tapping the other lesson asks for confirmation, and only the confirmed exchange is
        // stored.
        confirmDialog();
        settle();
        JsonObject change = server.getStore().list("courseChanges").get(0);
        assertEquals("901", change.get("sourceId").getAsString());
        assertEquals("903", change.get("targetId").getAsString());
        // 2026-12-16 is the Wednesday of the stored week: the target cell 903's weekday 3 counted
        // from the week's start of 2026-12-14.
        assertEquals("2026-12-16", change.get("date").getAsString());
        // Once an exchange is stored, the title's publish button is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_right_img_btn).getVisibility());
        // The teacher's table, reloaded, shows Cai's lesson in place of the Monday one.
        assertNotNull(cellShowing(page.findViewById(R.id.time_table), "Cai"));
    }

    @Test
    public void leavingRevertsTheUnpublishedChange() throws Exception {
        Activity page = substitute("13800002424");
        // A change exists before leaving, so the empty list checked after leaving comes from the
        // revert.
        assertEquals(1, server.getStore().list("courseChanges").size());
        // The back key, as the title's left button, asks first (the page is an editable one).
        page.onBackPressed();
        // The change is reverted and the page finishes only after this confirmation.
        confirmDialog();
        settle();
        assertTrue(server.getStore().list("courseChanges").isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void lessonIsMovedIntoAnotherWeek() throws Exception {
        Activity page = open("13800002425", "1");
        JsonObject next = new JsonObject();
        next.addProperty("name", "Week 17");
        next.addProperty("startTime", "2026-12-21");
        next.addProperty("endTime", "2026-12-27");
        // Week 17 is stored only after the page has opened, and is reached here only through the
        // week picker.
        server.getStore().put("coursePeriods", "2", next);
        cellShowing(page.findViewById(R.id.time_table), "Me").performClick();
        settle();
        // On the exchange page this button opens the week picker for a result.
        page.findViewById(R.id.change_btn).performClick();
        ShadowActivity.IntentForResult weeksPick = shadowOf(page).getNextStartedActivityForResult();
        Activity weeks = Robolectric.buildActivity(NormalActivity.class, weeksPick.intent).setup().get();
        settle();
        RecyclerView list = weeks.findViewById(R.id.recycle_view);
        // The list gets an exact 480 by 800 layout so that findViewHolderForAdapterPosition can
        // return the holder at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();   // the latest, Week 17
        ShadowActivity.IntentForResult lessonPick = shadowOf(weeks).getNextStartedActivityForResult();
        Activity week = Robolectric.buildActivity(NormalActivity.class, lessonPick.intent).setup().get();
        settle();
        cellShowing(week.findViewById(R.id.time_table), "Cai").performClick();
        // Both pickers are NormalActivity intents, so each result goes back by its own request code.
        shadowOf(weeks).callOnActivityResult(lessonPick.requestCode, Activity.RESULT_OK, shadowOf(week).getResultIntent());
        // Results pass back from the inside out: the lesson picker's result goes to the weeks
        // page, and then the weeks page's result goes to the mediation page.
        shadowOf(page).callOnActivityResult(weeksPick.requestCode, Activity.RESULT_OK, shadowOf(weeks).getResultIntent());
        confirmDialog();
        settle();
        JsonObject change = server.getStore().list("courseChanges").get(0);
        assertEquals("901", change.get("sourceId").getAsString());
        assertEquals("903", change.get("targetId").getAsString());
        // 2026-12-23 is the Wednesday of Week 17, two days after its start of 2026-12-21, matching
        // the target cell's weekday 3.
        assertEquals("2026-12-23", change.get("date").getAsString());
    }

    @Test
    public void todayIsMarkedInTheHeader() throws Exception {
        Activity page = open("13800002428", "2");
        String today = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}
                // The same mapping as in ClassCourseTableTest: DAY_OF_WEEK minus one, so Sunday
                // (1) gives "Sun".
                [Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        View grid = page.findViewById(R.id.time_table);
        // The header row's column marked as today's (its text in the marked colour).
        View marked = find(grid, TableRow.class).getChildAt((Integer) field(grid, "todayIndex"));
        assertEquals(today, ((TextView) marked).getText().toString());
    }
}
