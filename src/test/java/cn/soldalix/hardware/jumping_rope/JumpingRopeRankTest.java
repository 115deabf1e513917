/*
 * Checks the jumping-rope report. Results for two messages are seeded in the server store, and the
 * report for one of them is opened as a message card opens it. The first JumpingRopeRankFragment
 * among the container's child fragments is then checked: how many rows it has, their order, and
 * how the list marks ranks.
 */
package cn.soldalix.hardware.jumping_rope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ReportTemplate;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A jumping-rope message opens its report under its title bar: a tab per count, each ranking the results. */
public class JumpingRopeRankTest extends AppTest {

    /**
     * Each result is stored under its user id, so each user holds one result in the store.
     */
    private void result(String msgId, String userId, String name, int jumps) {
        JsonObject r = new JsonObject();
        r.addProperty("msgId", msgId);
        r.addProperty("userId", userId);
        r.addProperty("userName", name);
        r.addProperty("jumpCount", jumps);
        r.addProperty("createDate", "2026-12-14");
        server.getStore().put("jumpRopeResults", userId, r);
    }

    @Test
    public void resultsAreRankedByJumps() throws Exception {
        register("13800000151", "secret1");
        Activity login = AppStartTest.signIn("13800000151", "secret1");
        assertNotNull(awaitNextStarted(login));
        result("m1", "21", "Ann", 120);
        result("m1", "22", "Bob", 180);
        result("m1", "23", "Cid", 90);
        result("m1", "24", "Dee", 60);
        result("m2", "25", "Eve", 500);

        // The message card of a jumping-rope message opens the report like this.
        NormalActivity report = Robolectric.buildActivity(NormalActivity.class,
                JumpinRopeReportsContainerFragment.newIntent(login, "m1")).setup().get();
        settle();
        settle();
        assertEquals(report.getString(R.string.detail), ((TextView) report.findViewById(R.id.title_text)).getText().toString());

        JumpingRopeRankFragment rank = null;
        // The tab pages live in the child manager of the fragment in content_frame, and the first
        // rank fragment found is used.
        for (Fragment f : report.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            if (f instanceof JumpingRopeRankFragment && rank == null) rank = (JumpingRopeRankFragment) f;
        }
        assertNotNull(rank);
        List<ReportTemplate.ReportTable.ReportRow> rows = rank.getAdapter().getData();
        // The result for the other message is left out, so only four of the five results are
        // ranked.
        assertEquals(4, rows.size());
        // Column 2 holds the name. Rows run from most jumps to fewest, so 180 comes first and 60
        // last.
        assertEquals("Bob", rows.get(0).getColumns().get(2));
        assertEquals("Dee", rows.get(3).getColumns().get(2));
        RecyclerView list = rank.getView().findViewById(R.id.recycle_view);
        // The list is measured and laid out by hand, so its item views exist and can be read with
        // getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // The first three show a medal; the fourth its number.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.number).getVisibility());
        assertTrue(showsText(list.getChildAt(3).findViewById(R.id.number), "4"));
        // The title bar's back button leaves the report.
        report.findViewById(R.id.title_left_img_btn).performClick();
        assertTrue(report.isFinishing());
    }
}
