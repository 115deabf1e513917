/*
 * Runs the praxis flow against the test server. One user registers, signs in, creates a group,
 * posts a praxis message into it and answers it, and Main is then built from the intent that
 * sign-in started. The first home card that starts a page must open PraxisRankFragment in
 * NormalActivity. That page shows the title, the answering user and their score, and a tap on a
 * member row must start SingleStudentPraxisDetailFragment.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** The publisher's praxis card opens the praxis's rank: who answered, most right first. */
public class PraxisRankTest extends AppTest {

    /**
     * Two questions, each with two options, and one option per question marked isCorrent 1 (712
     * and 721); the answer posted below picks 712 and 722, so one of the two is right.
     */
    private static final String PRAXIS = "{\"id\":7,\"title\":\"Colours\",\"questions\":["
            + "{\"id\":71,\"title\":\"The sky is\",\"type\":\"6\",\"options\":["
            + "{\"id\":711,\"isCorrent\":0},{\"id\":712,\"isCorrent\":1}]},"
            + "{\"id\":72,\"title\":\"Grass is\",\"type\":\"6\",\"options\":["
            + "{\"id\":721,\"isCorrent\":1},{\"id\":722,\"isCorrent\":0}]}]}";

    @Test
    public void publishersCardOpensTheRank() throws Exception {
        register("13800025201", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800025201", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The message below is posted with the group's number as its groupId.
        String groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupNumber
                + "\",\"type\":\"1069\",\"content\":" + new com.google.gson.JsonPrimitive(PRAXIS) + "}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The publisher answers too: the sky right, grass wrong.
        postAsUser("/business/praxis/submitPraxis.json", "{\"message\":{\"id\":" + msgId + ",\"msgJson\":"
                + new com.google.gson.JsonPrimitive("{\"questions\":[{\"id\":71,\"options\":[{\"id\":712}]},"
                + "{\"id\":72,\"options\":[{\"id\":722}]}]}") + "}}");

        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        ListView list = find(home.getWindow().getDecorView(), MGSwipeRefreshListView.class).getRefreshableView();
        // The group's only message is the praxis: its card is the first one that opens a page.
        Intent opened = null;
        // Cards are clicked in turn until one starts an activity, and the second loop condition
        // stops there; if none starts anything, opened stays null and the assertion below fails.
        for (int i = 0; i < list.getAdapter().getCount() && opened == null; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            settle();
            opened = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(PraxisRankFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity rank = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        View root = rank.getWindow().getDecorView();
        assertTrue(showsText(root, "Colours"));
        assertTrue(showsText(root, "13800025201"));
        // One right out of two questions, from the 712 and 722 answer traced above.
        assertTrue(showsText(root, "1/2"));
        // A member's row holds the name and value alone: no star bar or search row around it.
        assertNull(shownView(root, R.id.rating_bar));
        assertNull(find(root, cn.soldalix.groups.ui.view.SearchBar.class));
        // The member's row opens the member's answered praxis.
        ListView rows = find(root, ListView.class);
        // Every row is clicked and not one chosen position; getNextStartedActivity then returns
        // the first page started, so the check holds whichever row is the member's.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            rows.performItemClick(null, i, 0);
        }
        assertEquals(SingleStudentPraxisDetailFragment.class.getName(),
                org.robolectric.Shadows.shadowOf(rank).getNextStartedActivity().getStringExtra("na_zz"));
    }
}
