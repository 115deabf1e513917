/*
 * Drives the category picker level by level against the test server. Categories are created over
 * the edit endpoint, and each picker level is built from the intent its parent started for a
 * result. Rows are tapped by the name they show. Each level is a separately built activity, so
 * results are carried back by hand, deepest level first, through callOnActivityResult. The top
 * level's result intent is then checked for the ids chosen on the way down.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;

/** The grade, subject and version picker that the chapter and course screens open (type "5"). */
public class SelectExampleCourseTest extends AppTest {

    /**
     * Creates one category as the signed-in user and finds its id in the server store by name.
     * With duplicate names the first stored match wins. A name that never reached the store fails
     * the test, with the name as the message. The JSON is built by concatenation, so names must
     * not contain quotes. When parentId is null it is left out, which makes a top-level category.
     */
    private String category(String name, String type, String parentId) throws Exception {
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"" + name + "\",\"type\":\""
                + type + "\"" + (parentId == null ? "" : ",\"parentId\":\"" + parentId + "\"") + "}]}");
        for (JsonObject c : server.getStore().list("categories")) {
            if (name.equals(c.get("name").getAsString())) return c.get("id").getAsString();
        }
        throw new AssertionError(name);
    }

    /** Taps the row named name; returns what it opened (or null when the screen finished). */
    private static ShadowActivity.IntentForResult tap(Activity level, String name) {
        ListView list = level.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only rows whose item is a Category can match, so rows holding anything else are
            // skipped. The first row with the matching name is clicked.
            if (item instanceof CategoryResp.Category && name.equals(((CategoryResp.Category) item).getName())) {
                list.performItemClick(null, i, i);
                // A level that starts the next level returns its request here. A level that
                // finishes with its result starts nothing, so this is null.
                return shadowOf(level).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static Activity open(Intent intent) throws Exception {
        // setup runs create, start and resume. settle follows so the level's list can be read as
        // soon as this returns.
        Activity a = Robolectric.buildActivity(SelectExampleCourse.class, intent).setup().get();
        settle();
        return a;
    }

    private void signIn() throws Exception {
        register("13800000151", "secret1");
        Activity login = AppStartTest.signIn("13800000151", "secret1");
        assertNotNull(awaitNextStarted(login));
    }

    @Test
    public void gradeSubjectAndVersionReturnToTheCaller() throws Exception {
        signIn();
        // Builds a three-level chain: a grade of type 5, a subject of type 7 under it, and a
        // version of type 8 under the subject. Each id is the parent of the next.
        String grade = category("Grade 7", "5", null);
        String subject = category("Math", "7", grade);
        String version = category("Edition A", "8", subject);

        // The picker starts at type "5", the grade level. A title and a group number are added to
        // the intent before the first level is built.
        Intent intent = SelectExampleCourse.createIntent(RuntimeEnvironment.getApplication(), "5");
        AddCourse.putTitle("Grade", intent);
        SelectExampleCourse.putGroupNumber(intent, "g1");
        Activity grades = open(intent);
        ShadowActivity.IntentForResult toSubjects = tap(grades, "Grade 7");
        Activity subjects = open(toSubjects.intent);
        ShadowActivity.IntentForResult toVersions = tap(subjects, "Math");
        Activity versions = open(toVersions.intent);
        // The last level starts nothing and finishes with its result, so the returned request is
        // not needed.
        tap(versions, "Edition A");

        assertTrue(versions.isFinishing());
        // Results go up deepest first. The subjects level finishes only once the versions result
        // reaches it. Only after that does its own result exist to hand to the grades level.
        shadowOf(subjects).callOnActivityResult(toVersions.requestCode, Activity.RESULT_OK, shadowOf(versions).getResultIntent());
        assertTrue(subjects.isFinishing());
        shadowOf(grades).callOnActivityResult(toSubjects.requestCode, Activity.RESULT_OK, shadowOf(subjects).getResultIntent());
        assertTrue(grades.isFinishing());
        // The top result carries the grade, subject and version ids and the subject's name,
        // gathered from all three levels.
        Intent result = shadowOf(grades).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(grades).getResultCode());
        assertEquals(grade, result.getStringExtra("grade_id"));
        assertEquals("Math", result.getStringExtra("subject_name"));
        assertEquals(subject, result.getStringExtra("subject_id"));
        assertEquals(version, result.getStringExtra("version_id"));
    }

    /** A period (type "47", the course list's model "1") hands its second level back as the subject. */
    @Test
    public void periodsSecondLevelReturnsAsTheSubject() throws Exception {
        signIn();
        // A period of type 47 with one child of type 48, so this chain has only two levels.
        String period = category("Junior", "47", null);
        String point = category("Listening", "48", period);

        Activity periods = open(SelectExampleCourse.createIntent(RuntimeEnvironment.getApplication(), "47"));
        ShadowActivity.IntentForResult toPoints = tap(periods, "Junior");
        Activity points = open(toPoints.intent);
        tap(points, "Listening");
        // One hand-off is enough, because the chain ends at the second tap.
        shadowOf(periods).callOnActivityResult(toPoints.requestCode, Activity.RESULT_OK, shadowOf(points).getResultIntent());

        Intent result = shadowOf(periods).getResultIntent();
        assertEquals(period, result.getStringExtra("grade_id"));
        assertEquals(point, result.getStringExtra("subject_id"));
        assertEquals("Listening", result.getStringExtra("subject_name"));
        // No third level was visited, so no version id is present.
        assertNull(result.getStringExtra("version_id"));
    }
}
