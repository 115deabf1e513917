/*
 * Fills the course group form and checks what the server stores. openForm signs a new user in,
 * drains what the login started, and opens the course group form in NormalActivity. Each field is
 * set through pick with a layout id and a value: plain text for the name and JSON for the
 * attribute, range and column. The open range is chosen from a dialog list. The tests cover a full
 * submission, a column picked twice, and a submission with every field empty.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A teacher adds a course group: name, attribute, range, column and open range, then OK. */
public class AddCourseGroupTest extends AppTest {

    private Activity openForm() throws Exception {
        register("13800000068", "secret1");
        Activity login = AppStartTest.signIn("13800000068", "secret1");
        assertNotNull(awaitNextStarted(login));
        // The empty loop drains the login's queued starts, since each read removes one.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        return Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createCourseGroupIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void courseGroupIsAdded() throws Exception {
        Activity form = openForm();
        pick(form, R.id.group_name_layout, "Math Club");
        // The attribute's id, 5, is what the stored group's schoolId is checked against.
        pick(form, R.id.group_attribute_layout, "{\"id\":5,\"name\":\"North School\",\"type\":\"1\"}");
        // The range's subscribe id "31" is what ends up stored as roleId.
        pick(form, R.id.course_group_add_rang_layout, "{\"subscribes\":[{\"id\":\"31\",\"type\":\"5\",\"name\":\"Teachers\"}]}");
        pick(form, R.id.course_group_add_column_layout, "{\"categories\":[{\"id\":41,\"name\":\"Algebra\"}]}");
        form.findViewById(R.id.course_group_add_open_rang_layout).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picking the option at index 0 leads to openRange 2 in the store, so the stored value is
        // not the option's list index.
        options.performItemClick(options.getChildAt(0), 0, 0);
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The form finishes itself once the group is sent. The empty-form test checks the
        // opposite.
        assertTrue(form.isFinishing());
        JsonObject kept = server.getStore().list("courseGroups").get(0);
        assertEquals("Math Club", kept.get("name").getAsString());
        assertEquals("31", kept.get("roleId").getAsString());
        assertEquals(5, kept.get("schoolId").getAsLong());
        assertEquals(2, kept.get("openRange").getAsLong());
        // Only the first column's name is checked here. The next test covers how many columns are
        // kept.
        assertEquals("Algebra", kept.getAsJsonArray("columns").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void columnPickedAgainReplacesTheFirst() throws Exception {
        Activity form = openForm();
        pick(form, R.id.group_name_layout, "Math Club");
        pick(form, R.id.group_attribute_layout, "{\"id\":5,\"name\":\"North School\",\"type\":\"1\"}");
        pick(form, R.id.course_group_add_rang_layout, "{\"subscribes\":[{\"id\":\"31\",\"type\":\"5\",\"name\":\"Teachers\"}]}");
        pick(form, R.id.course_group_add_column_layout, "{\"categories\":[{\"id\":41,\"name\":\"Algebra\"}]}");
        // The second pick replaces the first instead of adding to it, so the store ends up with
        // one column, the later one.
        pick(form, R.id.course_group_add_column_layout, "{\"categories\":[{\"id\":42,\"name\":\"Geometry\"}]}");
        form.findViewById(R.id.course_group_add_open_rang_layout).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(options.getChildAt(0), 0, 0);
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonArray columns = server.getStore().list("courseGroups").get(0).getAsJsonArray("columns");
        assertEquals(1, columns.size());
        assertEquals("Geometry", columns.get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void courseGroupWithoutNameIsNotSent() throws Exception {
        Activity form = openForm();
        // OK is tapped with every field empty. The form stays open and no course group reaches the
        // store.
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertFalse(form.isFinishing());
        assertTrue(server.getStore().list("courseGroups").isEmpty());
    }
}
