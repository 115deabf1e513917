/*
 * Seeds periodical issues straight into the test server's store and walks the periodical pages in
 * NormalActivity. The first test opens the issue list for one periodical name, taps the first row
 * to reach that issue's detail, opens the editor from the title button, and saves a changed volume
 * number with the publishing date left blank. The second test posts two record messages whose
 * msgJson carries the periodical's name and an issue number, then opens the issue's detail and its
 * record report. It checks that only the message matching that issue number is listed. Both tests
 * create a school of type 5 to own the issues.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A periodical's issues listed from its record row, one issue's detail shown and its numbers edited. */
public class PeriodicalCycleTest extends AppTest {

    /**
     * Every seeded issue gets the same total, volume "12", date and counts; only id, school, name
     * and issue number differ, and because the store is keyed by id, a repeated id replaces the
     * earlier issue.
     */
    private void issue(String id, String school, String name, String number) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("schoolId", school);
        p.addProperty("name", name);
        p.addProperty("periodicalNo", number);
        p.addProperty("periodicalTotal", "101");
        p.addProperty("volumeNo", "12");
        p.addProperty("publishingDate", "2026-01-05");
        p.addProperty("bookCount", "3");
        p.addProperty("ableCount", "2");
        server.getStore().put("periodicalIssues", id, p);
    }

    @Test
    public void issuesListedShownAndEdited() throws Exception {
        register("13800025701", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800025701", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"5\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        issue("1", school, "Science Weekly", "2026-01");
        // A second issue under another name in the same school, so the list can be shown to keep
        // to one periodical.
        issue("2", school, "Art Monthly", "2026-02");

        Activity list = Robolectric.buildActivity(NormalActivity.class, PeriodicalCycleFragment.newIntent(
                RuntimeEnvironment.getApplication(), "Science Weekly", "135306")).setup().get();
        settle();
        assertTrue(showsText(list.getWindow().getDecorView(), "2026-01"));
        assertFalse(showsText(list.getWindow().getDecorView(), "2026-02"));
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        // A RecyclerView only creates its rows when laid out, so it is measured and placed at a
        // fixed 480 by 800 before getChildAt(0) can return the first row.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).performClick();

        Activity detail = Robolectric.buildActivity(NormalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        View root = detail.getWindow().getDecorView();
        // "101", "12" and "3" are the seeded periodicalTotal, volumeNo and bookCount.
        assertTrue(showsText(root, "101"));
        assertTrue(showsText(root, "12"));
        assertTrue(showsText(root, "3"));
        detail.findViewById(R.id.title_right_btn).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PeriodicalCycleEditFragment.class.getName(), editIntent.getStringExtra("na_zz"));

        Activity edit = Robolectric.buildActivity(NormalActivity.class, editIntent).setup().get();
        ((TextView) edit.findViewById(R.id.item_volume_number).findViewById(R.id.value)).setText("13");
        // A field left blank keeps the issue's value.
        ((TextView) edit.findViewById(R.id.item_data).findViewById(R.id.value)).setText("");
        edit.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().get("periodicalIssues", "1");
        assertEquals("13", kept.get("volumeNo").getAsString());
        assertEquals("2026-01-05", kept.get("publishingDate").getAsString());
        assertTrue(edit.isFinishing());
    }

    private void record(String school, String type, String msgJson) throws Exception {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("groupId", school);
        // msgJson is added as a string property, so the JSON text travels inside the message as a
        // string rather than as nested JSON.
        m.addProperty("msgJson", msgJson);
        postAsUser("/business/message/add", m.toString());
    }

    @Test
    public void issueRecordListsItsMessages() throws Exception {
        register("13800025702", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800025702", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"5\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        issue("1", school, "Science Weekly", "2026-01");
        // A storage message holds a one-item list; another issue's scrap is not this issue's record.
        record(school, "135301", "[{\"name\":\"Science Weekly\",\"periodicalNo\":\"2026-01\"}]");
        record(school, "135303", "{\"name\":\"Science Weekly\",\"periodicalNo\":\"2025-12\"}");

        // The detail is opened for issue 2026-01, which only the first record carries, so
        // "Stocked" must show and "Scrapped" must not.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, PeriodicalCycleDetailFragment.newIntent(
                RuntimeEnvironment.getApplication(), "Science Weekly", "2026-01", "135306")).setup().get();
        settle();
        detail.findViewById(R.id.item_record).performClick();
        Intent reportIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookDetailReportFragment.class.getName(), reportIntent.getStringExtra("na_zz"));
        Activity report = Robolectric.buildActivity(NormalActivity.class, reportIntent).setup().get();
        settle();
        View root = report.getWindow().getDecorView();
        assertTrue(showsText(root, "Stocked"));
        assertFalse(showsText(root, "Scrapped"));
    }
}
