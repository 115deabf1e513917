/*
 * Tests that picking a course for a lesson leads to a list of substitute teachers, and that this
 * list holds only teachers of that course who are free when the lesson runs. school() signs a new
 * user in, builds a school with two classes on the test server, and stores the Maths category and
 * Ann's lesson. teachers() needs school() to run first because it reads classOne. It opens the
 * course picker, clicks its first row, opens the teacher screen that the click started and keeps
 * that request in pick. Each test stores extra timetable cells before calling teachers(), and
 * those cells decide who counts as busy or free.
 */
package cn.soldalix.architecture.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A substitute teacher is set for a lesson: a teacher of the picked course who is free at its time. */
public class SelectSubstituteTeacherTest extends AppTest {

    /**
     * Set by school() and read by teachers(), so school() must run first.
     */
    private String classOne;
    /**
     * The course picker's request for the teacher screen, kept so its intent can carry the chosen
     * teacher back to the picker.
     */
    private ShadowActivity.IntentForResult pick;

    /**
     * Stores a timetable cell on the server under its id. The period is always "2", so two cells
     * on the same weekday fall at the same time: cell 902 on weekday 1 clashes with Ann's cell
     * 901, but cell 903 on weekday 3 does not.
     */
    private void cell(String id, String classId, String weekday, String teacher, String name, String subject) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("groupId", classId);
        c.addProperty("weekday", weekday);
        c.addProperty("period", "2");
        c.addProperty("teacherId", teacher);
        c.addProperty("teacherName", name);
        c.addProperty("subjectId", subject);
        server.getStore().put("courseCells", id, c);
    }

    /** A school with two classes, Maths (31) in its course list, and Ann's Monday lesson (cell 901) to cover. */
    private void school(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"5\"}]}");
        // Groups are read back by position: index 0 is the school, the only group so far.
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\",\"parentId\":\"" + school
                + "\"},{\"name\":\"Class Two\",\"type\":\"2\",\"parentId\":\"" + school + "\"}]}");
        // Index 1 is the first class of the second add, Class One, which Ann's lesson belongs to.
        classOne = server.getStore().list("groups").get(1).get("id").getAsString();
        JsonObject maths = new JsonObject();
        // Id 31 is the subject that cell 901 uses and the courseId that the chosen teacher must
        // carry.
        maths.addProperty("id", 31);
        maths.addProperty("name", "Maths");
        maths.addProperty("type", "1");
        server.getStore().put("categories", "31", maths);
        cell("901", classOne, "1", "501", "Ann", "31");
    }

    /**
     * Depth-first search for the first ListView under v. It returns null if the tree has none.
     */
    private static ListView listOf(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listOf(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Picks Maths for Ann's lesson and opens the teacher list it leads to. */
    private Activity[] teachers() throws Exception {
        Activity course = Robolectric.buildActivity(NormalActivity.class, SelectCourseFragment.newIntent(
                RuntimeEnvironment.getApplication(), classOne, "901", "2026-12-14", "2026-12-20")).setup().get();
        settle();
        // Position 0 is the course row that the test treats as Maths, Ann's lesson's subject.
        listOf(course.getWindow().getDecorView()).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(course).getNextStartedActivityForResult();
        Activity teachers = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        this.pick = pick;
        return new Activity[] {course, teachers};
    }

    @Test
    public void freeMathsTeacherTakesTheLesson() throws Exception {
        school("13800000791");
        cell("902", classOne, "1", "502", "Bob", "31");   // busy at the same time
        cell("903", classOne, "3", "503", "Cai", "31");   // free
        cell("904", classOne, "4", "504", "Dee", "32");   // free, another course
        Activity[] screens = teachers();
        RecyclerView list = screens[1].findViewById(R.id.recycle_view);
        // The RecyclerView is measured and laid out at 480 by 800 so it binds its rows; unbound
        // rows have no view holder to click below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Only Cai remains. Ann and Bob both teach on weekday 1 in period 2, when the lesson runs,
        // and Dee teaches subject 32 rather than 31.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(showsText(list, "Cai"));

        // Clicking the row opens a confirm dialog, and its positive button sets the result.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        settle();
        Intent result = shadowOf(screens[1]).getResultIntent();
        SubstitutionCourseUserResp.User user =
                (SubstitutionCourseUserResp.User) result.getSerializableExtra("select_course_substitution_user");
        assertEquals("503", user.userId);
        assertEquals("31", user.courseId);
        // The course picker hands the teacher on to its caller.
        shadowOf(screens[0]).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // The picker finishes with the very intent it received, so the caller gets the teacher
        // unchanged.
        assertEquals(result, shadowOf(screens[0]).getResultIntent());
    }

    @Test
    public void noFreeTeacherSaysSo() throws Exception {
        school("13800000792");
        // Bob shares Ann's weekday and period, so the only other Maths teacher is busy and the
        // list shows its empty message.
        cell("902", classOne, "1", "502", "Bob", "31");
        Activity[] screens = teachers();
        assertTrue(showsText(screens[1].getWindow().getDecorView(),
                screens[1].getString(R.string.substitute_teacher_empty_toast)));
    }
}
