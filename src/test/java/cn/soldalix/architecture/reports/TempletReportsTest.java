/*
 * Checks the app reports page built by CommonReportsContainerFragment: its rank and table tabs,
 * its time picker, and school-level reports over a child class. Each test signs in, creates groups
 * and apps with templets through the API, puts messages straight into the server store, and opens
 * the container in a NormalActivity. RecyclerView rows are counted only after layOut forces a
 * fixed measure and layout. The page helper reaches the tab fragments as children of the fragment
 * held in content_frame.
 */
package cn.soldalix.architecture.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.ui.comm_view.pickerview.view.WheelView;

/** An app's reports page with a rank tab and a common table tab: the group's senders of the app's messages, most first. */
public class TempletReportsTest extends AppTest {

    /**
     * Measures and lays out the whole window at exactly 720 by 2000 pixels, so the RecyclerViews
     * have a size and create their visible rows; it is repeated after each tab switch.
     */
    private static void layOut(FragmentActivity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
    }

    /**
     * Returns the first child fragment of the content_frame fragment that is an instance of the
     * type, or null if there is none; content_frame must already hold a fragment.
     */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        Fragment container = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void rankAndTableListTheSendersMostFirst() throws Exception {
        String mobile = "13800002891";
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        // The app carries two templets, Ranking with reportType 1 and Totals with reportType 2;
        // the test expects a rank tab and a table titled Totals.
        postAsUser("/base/group/app/edit.json", "{\"apps\":[{\"groupId\":\"" + groupId + "\",\"type\":\"1255\",\"name\":\"Clock-in\","
                + "\"templets\":[{\"id\":\"41\",\"name\":\"Ranking\",\"reportType\":\"1\"},{\"id\":\"42\",\"name\":\"Totals\",\"reportType\":\"2\"}]}]}");
        // Two messages from the signed-in user, so the first rank row shows their phone number
        // with a count of 2.
        for (int i = 0; i < 2; i++) {
            postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId + "\",\"type\":\"1255\",\"title\":\"Day " + i + "\"}}");
        }
        // One message of another member, as their device sent it.
        JsonObject other = new JsonObject();
        other.addProperty("id", "9001");
        other.addProperty("groupId", groupId);
        other.addProperty("type", "1255");
        other.addProperty("fromUserId", 9002);
        other.addProperty("fromUserName", "Ann");
        // Stored directly with a different fromUserId, so the rank has a second sender, Ann, with
        // one message, listed after the user's two.
        server.getStore().put("messages", "9001", other);

        FragmentActivity reports = Robolectric.buildActivity(NormalActivity.class, CommonReportsContainerFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1255", group.get("number").getAsString(),
                "{\"timeType\":\"3\"}", "Clock-in", "1",
                "Class One", groupId, null)).setup().get();
        settle();
        layOut(reports);
        RecyclerView ranks = page(reports, CommRankFragment.class).getView().findViewById(R.id.recycle_view);
        // Two rank rows, one per sender, ordered by count: the user's 2 before Ann's 1.
        assertEquals(2, ranks.getChildCount());
        assertTrue(showsText(ranks.getChildAt(0), mobile));
        assertTrue(showsText(ranks.getChildAt(0), "2"));
        assertTrue(showsText(ranks.getChildAt(1), "Ann"));

        RecyclerView tabs = reports.findViewById(R.id.switch_list);
        // The switch list's second child is the table tab; layout is redone after settling so that
        // the table's view has its rows.
        tabs.getChildAt(1).performClick();
        settle();
        layOut(reports);
        View table = page(reports, CommonTableFragment.class).getView();
        assertTrue(showsText(table, "Totals"));
        assertTrue(showsText(table, "Ann"));
    }

    @Test
    public void timePickerOffersTheMonthsWithMessages() throws Exception {
        String mobile = "13800002892";
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // Homework of October and of December 2026.
        for (long time : new long[]{1791964800000L, 1797400000000L}) {
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(time));
            m.addProperty("groupId", group.get("id").getAsString());
            m.addProperty("type", "1002");
            m.addProperty("createTime", time);
            // Each message's id and store key are its createTime, which keeps the two entries
            // distinct.
            server.getStore().put("messages", String.valueOf(time), m);
        }
        FragmentActivity reports = Robolectric.buildActivity(NormalActivity.class, CommonReportsContainerFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1002", group.get("number").getAsString(),
                "{\"timeType\":\"2\"}", "Homework", "1", "Class One", group.get("id").getAsString(), "2026-12")).setup().get();
        settle();
        reports.findViewById(R.id.title_date).performClick();
        // The first wheel starts on the kind of period (Month), the second lists its periods.
        List<?> months = ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_wheel_2)).getItems();
        // The second wheel must list only the months that have messages, newest first, with no
        // empty months between them.
        assertEquals("[2026-12, 2026-10]", months.toString());
    }

    @Test
    public void schoolTableCountsThePickedMonthOnly() throws Exception {
        register("13800002893", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002893", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School\",\"type\":\"5\"}]}");
        JsonObject school = server.getStore().list("groups").get(0);
        String schoolId = school.get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\",\"parentId\":\"" + schoolId + "\"}]}");
        // The school is at index 0, so index 1 is taken as the class just added under it.
        String classId = server.getStore().list("groups").get(1).get("id").getAsString();
        // Only the school's app carries a templet (Classes, reportType 2); the class gets an app
        // of the same type with no templet.
        postAsUser("/base/group/app/edit.json", "{\"apps\":[{\"groupId\":\"" + schoolId + "\",\"type\":\"1002\",\"name\":\"Homework\","
                + "\"templets\":[{\"id\":\"43\",\"name\":\"Classes\",\"reportType\":\"2\"}]},"
                + "{\"groupId\":\"" + classId + "\",\"type\":\"1002\",\"name\":\"Homework\"}]}");
        // The class's homework: once in October, twice in December 2026.
        for (long time : new long[]{1791964800000L, 1797400000000L, 1797400000001L}) {
            JsonObject m = new JsonObject();
            m.addProperty("id", String.valueOf(time));
            m.addProperty("groupId", classId);
            m.addProperty("type", "1002");
            // The last two createTimes differ by one millisecond, so both fall in the same month
            // while keeping distinct ids.
            m.addProperty("createTime", time);
            server.getStore().put("messages", String.valueOf(time), m);
        }
        FragmentActivity reports = Robolectric.buildActivity(NormalActivity.class, CommonReportsContainerFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1002", school.get("number").getAsString(),
                "{\"timeType\":\"2\"}", "Homework", "5", "School", schoolId, "2026-12")).setup().get();
        settle();
        reports.findViewById(R.id.title_date).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_wheel_2)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_submit).performClick();
        settle();
        layOut(reports);
        View table = page(reports, CommonTableFragment.class).getView();
        assertTrue(showsText(table, "Class One"));
        assertTrue(showsText(table, "1"));
    }

    @Test
    public void schoolRankListsItsClassesSenders() throws Exception {
        register("13800002894", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002894", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School\",\"type\":\"5\"}]}");
        JsonObject school = server.getStore().list("groups").get(0);
        String schoolId = school.get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\",\"parentId\":\"" + schoolId + "\"}]}");
        String classId = server.getStore().list("groups").get(1).get("id").getAsString();
        postAsUser("/base/group/app/edit.json", "{\"apps\":[{\"groupId\":\"" + schoolId + "\",\"type\":\"1002\",\"name\":\"Homework\","
                + "\"templets\":[{\"id\":\"44\",\"name\":\"Ranking\",\"reportType\":\"1\"}]},"
                + "{\"groupId\":\"" + classId + "\",\"type\":\"1002\",\"name\":\"Homework\"}]}");
        // The class's homework, sent by its teacher Ann from her device.
        JsonObject m = new JsonObject();
        // Sent by another user to the class rather than the school; the school's rank must still
        // list Ann as its only row.
        m.addProperty("id", "9003");
        m.addProperty("groupId", classId);
        m.addProperty("type", "1002");
        m.addProperty("fromUserId", 9002);
        m.addProperty("fromUserName", "Ann");
        server.getStore().put("messages", "9003", m);

        FragmentActivity reports = Robolectric.buildActivity(NormalActivity.class, CommonReportsContainerFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1002", school.get("number").getAsString(),
                "{\"timeType\":\"3\"}", "Homework", "5", "School", schoolId, null)).setup().get();
        settle();
        layOut(reports);
        RecyclerView ranks = page(reports, CommRankFragment.class).getView().findViewById(R.id.recycle_view);
        assertEquals(1, ranks.getChildCount());
        assertTrue(showsText(ranks.getChildAt(0), "Ann"));
    }
}
