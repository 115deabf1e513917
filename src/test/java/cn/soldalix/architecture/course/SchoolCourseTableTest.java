/*
 * Builds a school with Class One, a Timetable app shown on the school's about page, an autumn term
 * and, optionally, one lesson. It then reaches the timetable as a user would: tapping the about
 * page's first row starts CourseTableContainerFragment, and that intent is built into the page
 * under test. The checks cover the class tab's cell text, the teachers' tab, the progress bar
 * hiding for a school with no lessons, and picking another term, which finishes this page and
 * starts a new one for that term.
 */
package cn.soldalix.architecture.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.about.AboutAppFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupApi;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.JsonUtils;

/** A school's timetable opens from its timetable app in three tabs: classes, teachers and places, for a term picked. */
public class SchoolCourseTableTest extends AppTest {

    /**
     * True when any TextView at or under v contains part as a substring; a non-text leaf view
     * yields false.
     */
    private static boolean holdsText(View v, String part) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(part);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holdsText(((ViewGroup) v).getChildAt(i), part)) return true;
            }
        }
        return false;
    }

    /**
     * Measures and lays out the list at exactly 480 by 800 pixels so that
     * findViewHolderForAdapterPosition can return bound holders for its first rows. Returns the
     * same list so a call can be chained.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** A school with Class One, its timetable app, the autumn term and, when asked, Ann's Monday Maths in Room 3. */
    private Activity open(String mobile, boolean withLesson) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // The school is added first and the class second, so index 0 is the school and index 1 is
        // the class whose id the lesson cell uses below.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"5\"}]}");
        JsonObject school = server.getStore().list("groups").get(0);
        String schoolId = school.get("id").getAsString();
        String number = school.get("number").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\",\"parentId\":\"" + schoolId + "\"}]}");
        // An app relation of type "10020" with isShowInAbout "1" in category "Info" is what the
        // about page, opened below with "Info", lists; its row at position 0 is the one tapped.
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\"" + schoolId
                + "\",\"type\":\"10020\",\"name\":\"Timetable\",\"categoryName\":\"Info\",\"isShowInAbout\":\"1\"}]}");
        JsonObject period = new JsonObject();
        period.addProperty("name", "Autumn term");
        period.addProperty("startTime", "2026-09-01");
        period.addProperty("endTime", "2027-01-20");
        server.getStore().put("coursePeriods", "1", period);
        // Without a lesson, the Maths category is left out too, so the store has no category and
        // no cell.
        if (withLesson) {
            JsonObject maths = new JsonObject();
            maths.addProperty("id", 31);
            maths.addProperty("name", "Maths");
            server.getStore().put("categories", "31", maths);
            JsonObject c = new JsonObject();
            c.addProperty("id", "901");
            c.addProperty("groupId", server.getStore().list("groups").get(1).get("id").getAsString());
            c.addProperty("weekday", "1");
            c.addProperty("period", "2");
            c.addProperty("teacherId", "501");
            c.addProperty("teacherName", "Ann");
            c.addProperty("subjectId", "31");
            c.addProperty("place", "Room 3");
            server.getStore().put("courseCells", "901", c);
        }
        // Three calls run in order before the about page is built: a group list sync from
        // timestamp 0, a request for the school by its number, and GroupSession.updateGroup with
        // the school's type "5", name and id.
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        new GroupApi(RuntimeEnvironment.getApplication()).requestGroup(UserInfo.getInstance().getUserId(), number, null, null);
        settle();
        GroupSession.updateGroup(null, number, "5", "North School", schoolId, null, null, null, true);

        Activity about = Robolectric.buildActivity(NormalActivity.class, AboutAppFragment.newIntent(
                RuntimeEnvironment.getApplication(), "Info", number)).setup().get();
        settle();
        laidOut((RecyclerView) about.findViewById(R.id.recycle_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is checked and then built into its own activity.
        Intent next = awaitNextStarted(about);
        assertEquals(CourseTableContainerFragment.class.getName(), next.getStringExtra("na_zz"));
        Activity table = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        return table;
    }

    @Test
    public void schoolTimetableShowsEachTab() throws Exception {
        Activity table = open("13800002401", true);
        assertEquals("Autumn term", ((TextView) table.findViewById(R.id.title_date)).getText().toString());
        View page = table.getWindow().getDecorView();
        // "Mon 2" matches the stored cell's weekday 1 and period 2. On the class tab a cell's text
        // is the subject, teacher and place, each followed by a newline.
        assertTrue(showsText(page, "Mon 2") && holdsText(page, "Class One"));
        assertTrue(showsText(page, "Maths\nAnn\nRoom 3\n"));
        // The pages keep the container's title bar and draw their table.
        assertTrue(table.findViewById(R.id.title_bar).isShown() && table.findViewById(R.id.table).getHeight() > 0);
        // The teachers' tab adds the class before the place.
        laidOut((RecyclerView) table.findViewById(R.id.switch_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertTrue(showsText(page, "Maths\nAnn\nClass One\nRoom 3\n"));
    }

    @Test
    public void schoolWithoutLessonsShowsNoRows() throws Exception {
        Activity table = open("13800002402", false);
        assertFalse(holdsText(table.getWindow().getDecorView(), "Class One"));
        // The progress bar is gone even though there are no rows, so an empty result still ends
        // the loading state.
        assertEquals(View.GONE, table.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void anotherTermOpensInItsPlace() throws Exception {
        Activity table = open("13800002403", true);
        // The spring term is never stored; it reaches the page only as the picker's result,
        // converted with Gson to CourseTablePeriodResp.Data under the select_course_period extra.
        JsonObject spring = new JsonObject();
        spring.addProperty("name", "Spring term");
        spring.addProperty("startTime", "2027-02-20");
        spring.addProperty("endTime", "2027-07-01");
        table.findViewById(R.id.title_date).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(table).getNextStartedActivityForResult();
        shadowOf(table).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("select_course_period",
                JsonUtils.getGson().fromJson(spring, CourseTablePeriodResp.Data.class)));
        // Picking a term starts a new page and finishes this one instead of reloading in place.
        // The new page's title shows the picked term, and the seeded lesson still shows.
        Intent next = shadowOf(table).getNextStartedActivity();
        assertTrue(table.isFinishing());
        Activity term = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        assertEquals("Spring term", ((TextView) term.findViewById(R.id.title_date)).getText().toString());
        assertTrue(showsText(term.getWindow().getDecorView(), "Maths\nAnn\nRoom 3\n"));
    }
}
