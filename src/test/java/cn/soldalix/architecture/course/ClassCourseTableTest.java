/*
 * Seeds the test server's store with a class, one term period, a Maths category and, optionally,
 * one lesson cell, then opens the class timetable as the class's info page does. With a lesson,
 * the title shows the term name and the grid holds the subject, teacher and weekday text. Without
 * one, the empty view shows and the grid is gone. The third case reads the grid's private
 * todayIndex field and checks the header column at that index against the current weekday.
 */
package cn.soldalix.architecture.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A class's timetable shows its lessons of the latest period. */
public class ClassCourseTableTest extends AppTest {

    /**
     * Depth-first search that returns true as soon as any TextView at or under v contains part as
     * a substring, so "Mon" also matches "Mon 2". Any other leaf view yields false. The method is
     * package-private so PublishMediationCourseTest can reuse it.
     */
    static boolean holdsText(View v, String part) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(part);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holdsText(((ViewGroup) v).getChildAt(i), part)) return true;
            }
        }
        return false;
    }

    /** Signs in, makes a class with the school's period, with Ann's Monday Maths when asked, and opens its table. */
    private Activity open(String mobile, boolean withLesson) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        JsonObject period = new JsonObject();
        period.addProperty("name", "Autumn term");
        period.addProperty("startTime", "2026-09-01");
        period.addProperty("endTime", "2027-01-20");
        // The period is written straight into the store under key "1" rather than posted, so it is
        // the only period the table can load.
        server.getStore().put("coursePeriods", "1", period);
        JsonObject maths = new JsonObject();
        maths.addProperty("id", 31);
        maths.addProperty("name", "Maths");
        maths.addProperty("type", "1");
        server.getStore().put("categories", "31", maths);
        // Without this cell the class has no lessons, which is the state the empty-view case
        // needs.
        if (withLesson) {
            JsonObject c = new JsonObject();
            c.addProperty("id", "901");
            c.addProperty("groupId", g.get("id").getAsString());
            // Weekday "1" with period "2" places the lesson in Monday's column, which the "Mon"
            // assertion depends on.
            c.addProperty("weekday", "1");
            c.addProperty("period", "2");
            c.addProperty("teacherName", "Ann");
            c.addProperty("subjectId", "31");
            server.getStore().put("courseCells", "901", c);
        }
        // As the class's info page opens its timetable row.
        Activity table = Robolectric.buildActivity(NormalActivity.class, ClassCourseTableFragment.newIntent(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Class One")).setup().get();
        settle();
        return table;
    }

    @Test
    public void classLessonsShowForTheTerm() throws Exception {
        Activity table = open("13800000801", true);
        assertEquals("Autumn term", ((TextView) table.findViewById(R.id.title_date)).getText().toString());
        View grid = table.findViewById(R.id.time_table);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(holdsText(grid, "Maths") && holdsText(grid, "Ann") && holdsText(grid, "Mon"));
    }

    @Test
    public void classWithoutLessonsShowsTheEmptyView() throws Exception {
        Activity table = open("13800000802", false);
        assertEquals(View.VISIBLE, table.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, table.findViewById(R.id.time_table).getVisibility());
    }

    @Test
    public void todayIsMarkedInTheHeader() throws Exception {
        Activity table = open("13800000803", true);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes this array;
        // on a Tuesday, 3 - 1 = 2 gives "Tue".
        String today = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}
                [Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        View grid = table.findViewById(R.id.time_table);
        // The header row's column marked as today's (its text in the marked colour).
        View marked = find(grid, TableRow.class).getChildAt((Integer) field(grid, "todayIndex"));
        assertEquals(today, ((TextView) marked).getText().toString());
    }
}
