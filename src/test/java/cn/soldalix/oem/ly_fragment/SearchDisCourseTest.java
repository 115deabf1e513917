/*
 * Tests SearchDisCourseFragment hosted in NormalActivity; the flag given to newIntent picks course
 * search (false) or lesson search (true). Each test signs in a fresh user, posts a group, reads
 * its server "number" and builds courses for it. It then opens the search page, waits for the
 * field's delayed focus, types a lowercase prefix and starts the search with the title button or
 * the keyboard key. Results sit in a RecyclerView that must be measured and laid out before its
 * rows exist. The lesson test also opens the one hit and checks the DiscoverDetailFragment page it
 * leads to.
 */
package cn.soldalix.oem.ly_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.DiscoverDetailFragment;
import cn.soldalix.groups.ui.view.SearchBar;

/** Courses, and their lessons, are searched by a word of their name; a lesson found opens its page. */
public class SearchDisCourseTest extends AppTest {

    @Test
    public void coursesAreFoundByAWordOfTheirName() throws Exception {
        register("13800000095", "secret1");
        // Asserting that sign-in moved on makes sure the session exists before the posts that
        // follow.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000095", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\"}]}");
        // Courses are tied to a group through its "number" field, not its id.
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // Two courses, only one of which holds the typed prefix.
        for (String name : new String[]{"Algebra", "Geometry"}) {
            postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"" + name + "\"}");
        }

        Activity search = Robolectric.buildActivity(NormalActivity.class,
                SearchDisCourseFragment.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // The search field takes focus a moment after the page shows.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ((SearchBar) search.findViewById(R.id.search_bar)).getEditText().setText("alg");
        // title_right_btn starts the search from the title bar.
        search.findViewById(R.id.title_right_btn).performClick();
        settle();

        // A RecyclerView makes child views only during layout; exact 1000 by 1500 sizes give the
        // rows room, so showsText can find them.
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycle_view);
        results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1000, 1500);
        assertTrue(showsText(results, "Algebra"));
        // Geometry's absence shows the results are filtered, not just listed.
        assertFalse(showsText(results, "Geometry"));
    }

    @Test
    public void theKeyboardsSearchKeyFindsCoursesToo() throws Exception {
        register("13800000097", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000097", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class C\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"Algebra\"}");

        Activity search = Robolectric.buildActivity(NormalActivity.class,
                SearchDisCourseFragment.newIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        SearchBar bar = (SearchBar) search.findViewById(R.id.search_bar);
        bar.getEditText().setText("alg");
        // The same search started by the keyboard's search key in place of the title button.
        bar.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycle_view);
        results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1000, 1500);
        assertTrue(showsText(results, "Algebra"));
    }

    @Test
    public void aLessonFoundOpensItsPageWithTheCoursesOtherLessons() throws Exception {
        register("13800000096", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000096", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class B\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"Algebra\"}");
        // The course record's groupId serves as the course key in the catalogue path.
        String course = server.getStore().list("courses").get(0).get("groupId").getAsString();
        // One chapter with two videos, of which only Fractions.mp4 holds "frac".
        postAsUser("/business/course/catalogue/" + course, "{\"courseOutlines\":[{\"name\":\"Chapter 1\",\"medias\":["
                + "{\"fileName\":\"Fractions.mp4\",\"type\":\"video\",\"url\":\"/files/fractions.mp4\"},"
                + "{\"fileName\":\"Equations.mp4\",\"type\":\"video\",\"url\":\"/files/equations.mp4\"}]}]}");

        // The lesson search is the page in its grid (media) form.
        Activity search = Robolectric.buildActivity(NormalActivity.class,
                SearchDisCourseFragment.newIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ((SearchBar) search.findViewById(R.id.search_bar)).getEditText().setText("frac");
        search.findViewById(R.id.title_right_btn).performClick();
        settle();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recycle_view);
        results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1000, 1500);
        // Exactly one hit for "frac": Equations.mp4 is left out.
        assertEquals(1, results.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns a holder only after the layout above.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = awaitNextStarted(search);
        // The "na_zz" extra names the fragment class that NormalActivity hosts for the opened
        // page.
        assertEquals(DiscoverDetailFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity page = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        // The lesson's name, its course and the course's lessons head the list of replies.
        View root = page.getWindow().getDecorView();
        // The pull-to-refresh list sizes its inner list after a first layout, so it is laid out twice.
        for (int pass = 0; pass < 2; pass++) {
            // The whole window is laid out at 1000 by 2400 so the list header and its rows get
            // views.
            root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1000, 2400);
            // Runs work posted during layout before the next pass or the checks.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(showsText(root, "Fractions.mp4"));
        assertTrue(showsText(root, "Algebra"));
        RecyclerView lessons = (RecyclerView) page.findViewById(R.id.rv_course);
        // rv_course lists both of the course's lessons, including the one the search left out.
        assertEquals(2, lessons.getAdapter().getItemCount());
    }
}
