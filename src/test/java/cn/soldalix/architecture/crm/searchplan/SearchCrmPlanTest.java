/*
 * Checks the sales plan search, which lists plans (type 1093) that contain a word, below a table
 * headed "Plans". The first test opens the search straight from SearchOptions carrying a type and
 * a keyword. The second reaches it by pressing the title button of the sales records summary (app
 * 1046). In both cases listShows builds every adapter row to look for text, and settle is repeated
 * until the expected rows appear.
 */
package cn.soldalix.architecture.crm.searchplan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.SummaryFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** The plans of a sales group are searched by a word, above the group's plan record. */
public class SearchCrmPlanTest extends AppTest {

    /**
     * Posts a message of the given type, using the title as its content too.
     */
    private void publish(String groupId, String type, String title) throws Exception {
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId + "\",\"type\":\"" + type
                + "\",\"title\":\"" + title + "\",\"content\":\"" + title + "\"}}");
    }

    @Test
    public void plansWithTheWordAreFoundBelowThePlanRecord() throws Exception {
        register("13800000091", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000091", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        // Two plans and one notice; the notice has the word "North" but type 0, so it checks the
        // type filter separately from the keyword.
        publish(groupId, "1093", "Visit North School");
        publish(groupId, "1093", "Call South School");
        publish(groupId, "0", "North road notice");

        // Arguments are group id, group number, group type "1" and grade name "Sales".
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                groupId, group.get("number").getAsString(), "1", "Sales");
        options.setMessageType("1093");
        options.setKeyword("North");
        Activity search = Robolectric.buildActivity(NormalActivity.class, SearchCrmPlanFragment.createIntent(
                RuntimeEnvironment.getApplication(), options)).setup().get();
        ListView list = ((MGSwipeRefreshListView) search.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // Up to five rounds, stopping once both the table header and the matching plan show.
        for (int i = 0; i < 5 && !(listShows(list, "Plans") && listShows(list, "Visit North School")); i++) {
            settle();
        }
        assertTrue(listShows(list, "Plans"));
        // The group holds two type-1093 plans, and the table is expected to show a 2.
        assertTrue(listShows(list, "2"));
        assertTrue(listShows(list, "Visit North School"));
        // Same type, but without the word.
        assertFalse(listShows(list, "Call South School"));
        // Has the word, but is not a plan.
        assertFalse(listShows(list, "North road notice"));
    }

    /** The sales records' summary (app 1046) opens the plans' search on its group (SummaryFragment:274). */
    @Test
    public void salesRecordsSummaryOpensThePlansSearch() throws Exception {
        register("13800000092", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000092", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        publish(group.get("id").getAsString(), "1093", "Visit North School");
        // The summary reads its message type, group and grade from these argument keys; 1046 is
        // the sales records app.
        Bundle args = new Bundle();
        args.putString("message_type", "1046");
        args.putString("group_id", group.get("id").getAsString());
        args.putString("group_number", group.get("number").getAsString());
        args.putString("grade_name", "Sales");
        args.putString("group_type", "1");
        // The fragment's onClick is called directly with the title-right button, as a tap on it
        // would do.
        FragmentActivity summary = (FragmentActivity) Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), SummaryFragment.class, args)).setup().get();
        ((SummaryFragment) summary.getSupportFragmentManager().findFragmentById(R.id.content_frame))
                .onClick(summary.findViewById(R.id.title_right_btn));

        // The summary started the search; that intent is built into the activity checked below.
        Activity search = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(summary)).setup().get();
        ListView list = ((MGSwipeRefreshListView) search.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // This path gets up to ten rounds, twice the direct search's five.
        for (int i = 0; i < 10 && !(listShows(list, "Plans") && listShows(list, "Visit North School")); i++) {
            settle();
        }
        assertTrue(listShows(list, "Plans"));
        assertTrue(listShows(list, "Visit North School"));
    }

    /** True when a row of the list (its table header among them) shows the text. */
    private static boolean listShows(ListView list, String text) {
        // The adapter is checked on each pass, so a list with no adapter yet reports false instead
        // of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so rows outside the
            // visible area are checked too.
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && showsText(row, text)) {
                return true;
            }
        }
        return false;
    }
}
