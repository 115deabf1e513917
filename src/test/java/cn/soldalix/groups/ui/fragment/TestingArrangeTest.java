/*
 * Tests the testing arrangement page, fed by arrangements posted to the mock server's stub
 * endpoint under a version id. The page is opened with createTestingIntent for that same id, and
 * the tests check the texts it shows. They then click the first room row: a room holding an image
 * value opens ViewImages, and a room holding table data opens a page that shows the table.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;

/** A testing arrangement: its name, time and rooms by group, a room's plan opened as an image. */
public class TestingArrangeTest extends AppTest {

    @Test
    public void arrangementShowsAndARoomPlanOpens() throws Exception {
        register("13800004111", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800004111", "secret1"));
        // The versionId 77 posted here is the id the page's intent asks for below. The room's
        // extension "1" and its image URL value are what the click later turns into an image
        // viewer.
        postAsUser("/stub/testingArrange", "{\"versionId\":\"77\",\"title\":\"Midterm\",\"startDate\":\"2026-12-20\","
                + "\"endDate\":\"2026-12-22\",\"datas2\":[{\"name\":\"Grade One\",\"datas\":[{\"name\":\"Room 101\","
                + "\"value\":\"http://127.0.0.1/plan101.png\",\"extension\":\"1\"}]}]}");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createTestingIntent(RuntimeEnvironment.getApplication(), "77", "1001")).setup().get();
        settle();

        android.view.View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Midterm"));
        assertTrue(showsText(root, "Grade One"));
        assertTrue(showsText(root, "Room 101"));

        ListView list = (ListView) page.findViewById(android.R.id.list);
        // One group holding one room puts the room one position past the first row after the
        // headers.
        int row = list.getHeaderViewsCount() + 1;
        // The click passes a freshly built view for that row, as a tap would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent opened = shadowOf(page).getNextStartedActivity();
        // The room plan opens as an activity of its own, so the component class is checked rather
        // than a "na_zz" fragment extra.
        assertEquals(ViewImages.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void examRoomRowOpensItsTable() throws Exception {
        register("13800011021", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800011021", "secret1"));
        // This room has no image value. Its "data" is a JSON string of table columns and rows
        // (Seat, Student), which the room's page must parse and show.
        postAsUser("/stub/testingArrange", "{\"versionId\":\"78\",\"title\":\"Final\",\"datas2\":[{\"name\":\"Grade Two\","
                + "\"datas\":[{\"name\":\"Room 202\",\"data\":\"{\\\"columns\\\":[\\\"Seat\\\",\\\"Student\\\"],"
                + "\\\"datas\\\":[{\\\"columns\\\":[\\\"1\\\",\\\"Han Mei\\\"]}]}\"}]}]}");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createTestingIntent(RuntimeEnvironment.getApplication(), "78", "1001")).setup().get();
        settle();

        ListView list = (ListView) page.findViewById(android.R.id.list);
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // The table page is built from the Intent the room click started.
        Activity table = Robolectric.buildActivity(NormalActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settle();

        assertTrue(showsText(table.getWindow().getDecorView(), "Room 202"));
        assertTrue(showsText(table.getWindow().getDecorView(), "Han Mei"));
    }
}
