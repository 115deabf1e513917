/*
 * Drives the place-search page end to end under Robolectric. A new user registers and signs in,
 * and the page is opened with search turned on. A place name is typed into its search bar, and the
 * single result row is tapped. The test then checks that the page finishes and that its result
 * intent carries the typed address and a latitude.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/**
 * A place searched: the map stand-in finds the typed place, listed on the page; picking it hands
 * it back with its point.
 */
public class BaseSearchLocationTest extends AppTest {

    @Test
    public void placeSearchedIsListedAndPicked() throws Exception {
        register("13800000131", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000131", "secret1")));
        // As the meeting's sign-in place row opens it.
        Intent intent = BaseSearchLocation.newIntent(RuntimeEnvironment.getApplication());
        // Sets the flag that the next assertion depends on: the search bar layout must be visible
        // before text is typed into it.
        intent.putExtra("extra_support_search", true);
        Activity page = Robolectric.buildActivity(BaseSearchLocation.class, intent).setup().get();
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_bar_layout).getVisibility());

        ((EditText) page.findViewById(R.id.search_bar).findViewById(R.id.text)).setText("City Library");
        settle();

        ListView list = ((MGSwipeRefreshListView) page.findViewById(R.id.pull_list)).getRefreshableView();
        // Header and footer views are subtracted from the count, so only result rows are compared
        // with one.
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first data row comes right after any headers, so its position equals the header
        // count; with no headers it is 0.
        int row = list.getHeaderViewsCount();
        // Builds the row's view through the adapter and clicks it as a tap would, passing its
        // position and an id of 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        assertTrue(page.isFinishing());
        Intent picked = shadowOf(page).getResultIntent();
        assertEquals("City Library", picked.getStringExtra("address"));
        assertTrue(picked.hasExtra("latitude"));
    }
}
