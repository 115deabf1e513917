/*
 * Checks the courses tab of MainActivity, tab index 3 of its bottom TabLayout, against categories
 * and courses seeded on the test server. The first test creates two categories with one course
 * each. It checks that group_tab_layout has a tab per category and that the list shows only the
 * selected category's course. The second test creates eleven courses in one category and checks
 * that the first load holds ten, and that laying out the whole list brings in the eleventh. Every
 * check measures and lays out recycle_view explicitly so that rows exist as children.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.oem.acvtivity.MainActivity;

/** The courses tab of the tabbed home lists the courses of the column picked in its tabs. */
public class FindCourseListTest extends AppTest {

    @Test
    public void coursesTabListsTheColumnsCourses() throws Exception {
        register("13800000145", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000145", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\",\"type\":\"1\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // Store order decides which id is Maths and which is Art; the column tabs are expected in
        // the same order, with Maths at index 0.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Maths\"},{\"name\":\"Art\"}]}");
        String maths = server.getStore().list("categories").get(0).get("id").getAsString();
        String art = server.getStore().list("categories").get(1).get("id").getAsString();
        postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"Algebra\",\"Type\":\"" + maths + "\"}");
        postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"Drawing\",\"Type\":\"" + art + "\"}");

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(main).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        View pages = home.findViewById(R.id.main_pages);
        ViewGroup column = (ViewGroup) pages.getParent();
        ((TabLayout) column.getChildAt(column.getChildCount() - 1)).getTabAt(3).select();
        settle();
        settle();

        TabLayout columns = (TabLayout) pages.findViewById(R.id.group_tab_layout);
        // One column tab for each of the two categories created above.
        assertEquals(2, columns.getTabCount());
        RecyclerView list = (RecyclerView) pages.findViewById(R.id.recycle_view);
        // Rows exist as children only after an exact measure and layout, here at 1000 by 2000 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // No column tab is picked by hand, yet only Algebra must show, so the first column is the
        // one loaded on entry.
        assertTrue(showsText(list, "Algebra"));
        assertFalse(showsText(list, "Drawing"));

        columns.getTabAt(1).select();
        settle();
        // Layout is forced again so that the rows of the newly picked column are bound before they
        // are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertTrue(showsText(list, "Drawing"));
        assertFalse(showsText(list, "Algebra"));
    }

    @Test
    public void theListsEndLoadsTheColumnsNextPage() throws Exception {
        register("13800000148", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000148", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\",\"type\":\"1\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Maths\"}]}");
        String maths = server.getStore().list("categories").get(0).get("id").getAsString();
        // Eleven courses, one more than the ten the first load returns, so exactly one row must
        // come from a next page.
        for (int i = 1; i <= 11; i++) {
            postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"Course " + i + "\",\"Type\":\"" + maths + "\"}");
        }

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(main).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        View pages = home.findViewById(R.id.main_pages);
        ViewGroup column = (ViewGroup) pages.getParent();
        ((TabLayout) column.getChildAt(column.getChildCount() - 1)).getTabAt(3).select();
        settle();
        settle();
        RecyclerView list = (RecyclerView) pages.findViewById(R.id.recycle_view);
        // The first load holds ten courses even though eleven exist.
        assertEquals(10, ((BaseQuickAdapter) list.getAdapter()).getData().size());
        // Laid out whole, the list binds its last row, which asks for the next page.
        for (int i = 0; i < 2; i++) {
            // A height of 20000 px fits all ten rows, so the last row is bound. The pass runs
            // twice with a settle each time, so that the row added by the next page is also laid
            // out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 20000);
            settle();
        }
        // 10 + 1: the next page added the one remaining course.
        assertEquals(11, ((BaseQuickAdapter) list.getAdapter()).getData().size());
        assertTrue(showsText(list, "Course 11"));
    }
}
