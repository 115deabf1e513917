/*
 * open builds the page from ConsumptionTableFragment.newIntent, then measures and lays out the
 * decor view at 720 by 2000 pixels so that views have sizes before they are read.
 * eachSchoolShowsItsOwnTrades creates two schools and posts one trade to each. It then groups the
 * table's child ConsumptionRecordFragments by their "school_id" argument and checks that each list
 * shows only its own school's trade. For a user in no school, the table has no child fragments.
 */
package cn.soldalix.architecture.user_base_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The consumption page of the user's own page: a tab for each school of the user, each with that school's trades. */
public class ConsumptionTableTest extends AppTest {

    /** The page as the user's own page opens it. */
    private FragmentActivity open() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(NormalActivity.class,
                ConsumptionTableFragment.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        View root = page.getWindow().getDecorView();
        // Exact specs give the root a fixed size, and the layout pass follows the measure as
        // Android requires.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        return page;
    }

    private void signIn(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
    }

    /**
     * Returns the id of the first stored group with that name, or null if there is none. Names
     * must differ between calls for the right id to come back.
     */
    private String addSchool(String name) throws Exception {
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"" + name + "\"}]}");
        for (JsonObject g : server.getStore().list("groups")) {
            if (name.equals(g.get("name").getAsString())) return g.get("id").getAsString();
        }
        return null;
    }

    @Test
    public void eachSchoolShowsItsOwnTrades() throws Exception {
        String mobile = "13800002881";
        signIn(mobile);
        // The id is read after sign-in, so the trades belong to the signed-in user.
        String userId = cn.soldalix.groups.logic.UserInfo.getInstance().getUserId();
        String hill = addSchool("Hill School");
        String lake = addSchool("Lake School");
        postAsUser("/stub/trades", "{\"userId\":\"" + userId + "\",\"schoolId\":\"" + hill
                + "\",\"tradeTime\":\"2026-11-02 12:00:00\",\"amount\":\"-3.00\",\"remark\":\"Canteen\"}");
        postAsUser("/stub/trades", "{\"userId\":\"" + userId + "\",\"schoolId\":\"" + lake
                + "\",\"tradeTime\":\"2026-11-03 12:00:00\",\"amount\":\"-5.00\",\"remark\":\"Shop\"}");
        FragmentActivity page = open();
        // A further settle after layout lets each tab's list load its trades.
        settle();
        View root = page.getWindow().getDecorView();

        // Each tab's text is the mobile number directly followed by the school's name.
        assertTrue(showsText(root, mobile + "Hill School"));
        assertTrue(showsText(root, mobile + "Lake School"));
        Fragment table = page.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Map<String, ConsumptionRecordFragment> bySchool = new HashMap<>();
        for (Fragment f : table.getChildFragmentManager().getFragments()) {
            // Lists are keyed by their school_id argument, so two lists with the same id would
            // collapse into one entry.
            if (f instanceof ConsumptionRecordFragment) bySchool.put(f.getArguments().getString("school_id"), (ConsumptionRecordFragment) f);
        }
        // Exactly one list for each school.
        assertEquals(2, bySchool.size());
        assertTrue(showsText(bySchool.get(hill).getView(), "Canteen"));
        // The other school's trade must not appear in this school's list.
        assertFalse(showsText(bySchool.get(hill).getView(), "Shop"));
        assertTrue(showsText(bySchool.get(lake).getView(), "Shop"));
    }

    @Test
    public void userInNoSchoolGetsNoTabs() throws Exception {
        signIn("13800002882");
        FragmentActivity page = open();
        Fragment table = page.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // With no school there are no child fragments; this is checked without a settle after
        // open.
        assertTrue(table.getChildFragmentManager().getFragments().isEmpty());
    }
}
