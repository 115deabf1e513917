/*
 * Exercises the discover tab of LYTeacherMainActivity against data seeded on the test server.
 * openDiscover signs in and creates a group, a Maths category, an Algebra course in it and a
 * Drawing course with no Type. It gives each course one chapter whose video is named after the
 * course. It then builds the home from the sign-in intent, selects tab 1 of the bottom TabLayout
 * and returns main_pages. laidOut forces an exact measure and layout of recycle_view so that its
 * rows exist as children before the tests search them.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.oem.acvtivity.LYTeacherMainActivity;

/** The discover tab of the teacher's home shows the course columns, each with its lessons; a lesson opens its detail. */
public class DiscoverCourseTest extends AppTest {

    /** Signs in, keeps an Algebra course under Maths and a Drawing course of no column, each with a lesson. */
    private View openDiscover(String mobile) throws Exception {
        register(mobile, "secret1");
        // The intent started by sign-in is reused below for the home, with only its target class
        // replaced.
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\",\"type\":\"1\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Maths\"}]}");
        String column = server.getStore().list("categories").get(0).get("id").getAsString();
        // Type carries the category id, which places Algebra under Maths; Drawing is posted
        // without it and so belongs to no column.
        postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"Algebra\",\"Type\":\"" + column + "\"}");
        postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"Drawing\"}");
        // Each course's video file name is its course name plus " 1.mp4", for example "Algebra
        // 1.mp4", which is the text the tests search for.
        for (com.google.gson.JsonObject c : server.getStore().list("courses")) {
            postAsUser("/business/course/catalogue/" + c.get("groupId").getAsString(), "{\"courseOutlines\":[{\"name\":\"Chapter 1\",\"medias\":["
                    + "{\"fileName\":\"" + c.get("name").getAsString() + " 1.mp4\",\"type\":\"video\",\"url\":\"/files/1.mp4\"}]}]}");
        }

        LYTeacherMainActivity home = Robolectric.buildActivity(LYTeacherMainActivity.class,
                new Intent(main).setClass(RuntimeEnvironment.getApplication(), LYTeacherMainActivity.class)).setup().get();
        settle();
        View pages = home.findViewById(R.id.main_pages);
        // The bottom tab bar is taken as the last child of main_pages' parent, so this depends on
        // the home layout keeping it last.
        ViewGroup column0 = (ViewGroup) pages.getParent();
        ((TabLayout) column0.getChildAt(column0.getChildCount() - 1)).getTabAt(1).select();
        settle();
        // Two settle passes run before the pages are handed to callers that read loaded rows.
        settle();
        return pages;
    }

    private static RecyclerView laidOut(View pages) {
        // The list is measured exactly at 1000 by 3000 px and laid out to those bounds; a
        // RecyclerView creates child rows only on layout, so without this step the searches below
        // find nothing.
        RecyclerView list = (RecyclerView) pages.findViewById(R.id.recycle_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    @Test
    public void discoverTabShowsLessonsUnderTheirColumn() throws Exception {
        RecyclerView list = laidOut(openDiscover("13800000144"));
        assertTrue(showsText(list, "Maths"));
        assertTrue(showsText(list, "Algebra 1.mp4"));
        // Drawing has no column, so its lesson must not appear under any column.
        assertTrue(!showsText(list, "Drawing 1.mp4"));
    }

    @Test
    public void twoLessonCardsFitSideBySideInTheScreensWidth() throws Exception {
        RecyclerView list = laidOut(openDiscover("13800000149"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), "Algebra 1.mp4")) {
                // Reads the layout params width of the card's window view, not its measured size.
                // It must be a positive pixel count, and two cards must fit the display width: a
                // 540 px card on a 1000 px screen fails, because 1080 > 1000.
                int card = list.getChildAt(i).findViewById(R.id.window).getLayoutParams().width;
                assertTrue(card > 0 && 2 * card <= list.getResources().getDisplayMetrics().widthPixels);
                return;
            }
        }
        // Reaching here means no laid-out row showed the Algebra lesson.
        throw new AssertionError("no lesson card");
    }

    @Test
    public void aLessonOpensItsDetailUnderItsCourse() throws Exception {
        View pages = openDiscover("13800000233");
        RecyclerView list = laidOut(pages);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Rows that show the lesson but not "Maths" are taken as lesson cards rather than the
            // column row, and each such row is clicked.
            if (showsText(item, "Algebra 1.mp4") && !showsText(item, "Maths")) {
                item.performClick();
            }
        }
        // The started intent is read from the application's shadow, not from an activity's.
        Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        View page = Robolectric.buildActivity(NormalActivity.class, detail).setup().get()
                .getWindow().getDecorView();
        settle();
        // The detail opened from a lesson shows its course's name as title and the lesson's file
        // name as resource title.
        assertEquals("Algebra", ((TextView) page.findViewById(R.id.tv_course_title)).getText().toString());
        assertEquals("Algebra 1.mp4", ((TextView) page.findViewById(R.id.tv_res_title)).getText().toString());
    }

    @Test
    public void albumTabShowsTheColumnsCoursesWithTheirLessonCount() throws Exception {
        View pages = openDiscover("13800000147");
        ((TabLayout) pages.findViewById(R.id.group_tab_layout)).getTabAt(1).select();
        settle();
        RecyclerView list = laidOut(pages);
        assertTrue(showsText(list, "Algebra"));
        // The expected count is resource_num formatted with 1, matching the single video each
        // course was given.
        assertTrue(showsText(list, pages.getContext().getString(R.string.resource_num, 1)));
        assertTrue(!showsText(list, "Drawing"));
    }
}
