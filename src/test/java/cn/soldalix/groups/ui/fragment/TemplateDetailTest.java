/*
 * Tests the online evaluation template list and template detail, using a template written straight
 * into the mock server's store. openList signs in, adds a class, stores template 61 under that
 * class and opens the list page. openDetail clicks the list's first row and builds the detail from
 * the Intent that the click started. The detail's rows are read through freshly built adapter
 * views, so headers and items are searched alike.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An online evaluation's template picked from the publish menu's list: its detail, subjects and total score. */
public class TemplateDetailTest extends AppTest {

    /** Signs in, keeps a template of the new class and opens the class's template list. */
    private Activity openList(String mobile, String title) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The first stored group is taken as the class that was just added.
        JsonObject group = server.getStore().list("groups").get(0);
        // The extension is itself a JSON string holding two subjects, Teaching and Discipline, so
        // the subjects row counts 2. The two top categories score 40 and 60, which gives the total
        // of 100 that the detail shows. The type 1315 matches the type the list intent asks for.
        server.getStore().put("courseTemplates", "61", JsonParser.parseString("{\"id\":61,\"groupId\":\""
                + group.get("id").getAsString() + "\",\"type\":\"1315\",\"title\":\"" + title + "\","
                + "\"extension\":\"[{\\\"id\\\":1,\\\"name\\\":\\\"Teaching\\\"},{\\\"id\\\":2,\\\"name\\\":\\\"Discipline\\\"}]\","
                + "\"extensionType\":\"5\",\"categories\":[{\"id\":11,\"name\":\"Preparation\",\"serialNumber\":\"1\",\"score\":\"40\","
                + "\"childs\":[{\"id\":12,\"name\":\"Plan written\",\"serialNumber\":\"1.1\",\"score\":40}]},"
                + "{\"id\":13,\"name\":\"Delivery\",\"serialNumber\":\"2\",\"score\":\"60\"}]}").getAsJsonObject());
        // The list is opened for the class's number with the template type 1315, so template 61 is
        // its only candidate row.
        Activity list = Robolectric.buildActivity(NormalActivity.class, SelectOnLinePlaceListFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString(), "1", "Class One", "1315", null)).setup().get();
        settle();
        return list;
    }

    /** Opens the template's detail from the class's template list. */
    private Activity openDetail(String mobile, String title) throws Exception {
        Activity list = openList(mobile, title);
        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Clicking position 0 with a null view still starts the detail, and the detail is built
        // from that started Intent.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        return detail;
    }

    /** The list's row (header or item) that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Each getView call has a null convertView, so every row is inflated anew. The first match
        // is returned, and null comes back if no row shows the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (showsText(v, text)) return v;
        }
        return null;
    }

    @Test
    public void templateShowsItsItemsAndTotalAndItsSubjects() throws Exception {
        Activity detail = openDetail("13800002201", "Lesson review");
        ListView items = detail.findViewById(R.id.list);
        // The detail lists the title, then each item as its serial number and name (1.1 is a child
        // of category 1), then the total score of 40 + 60 = 100.
        assertTrue(row(items, "Lesson review") != null);
        assertTrue(row(items, "1.1 Plan written") != null);
        assertTrue(row(items, "2 Delivery") != null);
        assertTrue(row(items, detail.getString(R.string.publish_subject_measurement_value, "100")) != null);

        // This throws if no row shows the count text, so it also checks that the count is 2.
        row(items, detail.getString(R.string.evaluation_subjects_count, 2)).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(TemplateEvaResultFragment.class.getName(), next.getStringExtra("na_zz"));
        Activity subjects = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        assertTrue(row(find(subjects.getWindow().getDecorView(), ListView.class), "Discipline") != null);

        // The right title button hands the template's title back in the result's "text" extra.
        detail.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals("Lesson review", shadowOf(detail).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void templateListShowsItsTitle() throws Exception {
        Activity list = openList("13800002203", "Lesson review");
        // Checks only the list page's own title string.
        assertTrue(showsText(list.getWindow().getDecorView(), list.getString(R.string.select_online_place_title)));
    }

    @Test
    public void templateWithoutATitleIsNotHandedBack() throws Exception {
        // With an empty title the categories still show, but confirming neither finishes the page
        // nor sets a result.
        Activity detail = openDetail("13800002202", "");
        assertTrue(row((ListView) detail.findViewById(R.id.list), "1 Preparation") != null);
        detail.findViewById(R.id.title_right_img_btn).performClick();
        assertFalse(detail.isFinishing());
        assertNull(shadowOf(detail).getResultIntent());
    }
}
