/*
 * Tests a grade's detail page opened from the exam grade list. `openGradeDetail` stores one grade
 * with one band, opens the list for group 77, and clicks its first data row. It then builds the
 * detail activity from the request that click started. The second test adds a band through the
 * band editor, returns it to the detail page, saves, and reads the grade back from the store under
 * "77/1".
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A grade opened from the exam grade list shows its detail; a band added there is saved. */
public class ExamGradeDetailTest extends AppTest {

    private Activity openGradeDetail(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // One grade, "1", with section score 20 and one band, Excellent from 90 to 100.
        postAsUser("/business/category/addExamGradeSetting.json", "{\"groupId\":\"77\",\"settings\":["
                + "{\"grade\":\"1\",\"gradeName\":\"Grade One\",\"sectionScore\":20,"
                + "\"childs\":[{\"value\":\"Excellent\",\"floor\":90,\"ceiling\":100}]}]}");
        Activity list = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createExamGradeSetIntent(
                RuntimeEnvironment.getApplication(), "77", "1123")).setup().get();
        settle();
        ListView grades = (ListView) list.findViewById(R.id.list);
        // Falls back to the platform list id when the app's own id is absent or has no adapter.
        if (grades == null || grades.getAdapter() == null) grades = (ListView) list.findViewById(android.R.id.list);
        // The first data row comes after the headers; with one header it is position 1.
        int row = grades.getHeaderViewsCount();
        // Clicks with a real row view from the adapter.
        grades.performItemClick(grades.getAdapter().getView(row, null, grades), row, 0);
        // The detail page is started for a result.
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(NormalActivity.class, detail).setup().get();
        settle();
        return page;
    }

    @Test
    public void gradeFromTheListShowsItsDetail() throws Exception {
        Activity page = openGradeDetail("13800022421");
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Grade One"));
        assertTrue(showsText(root, "20"));
        assertTrue(showsText(root, "Excellent"));
        // Bands are shown as "floor - ceiling".
        assertTrue(showsText(root, "90 - 100"));
    }

    @Test
    public void bandAddedIsSavedAndANamelessOneRefused() throws Exception {
        Activity page = openGradeDetail("13800022422");
        ViewGroup rows = (ViewGroup) page.findViewById(R.id.root_view);
        // The last child of the rows is the add row.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        // The band editor is started for a result.
        Intent add = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity edit = Robolectric.buildActivity(NormalActivity.class, add).setup().get();
        ViewGroup fields = (ViewGroup) edit.findViewById(R.id.root_view);
        // Saving with no name shows the name tip and keeps the editor open.
        edit.findViewById(R.id.title_right_img_btn).performClick();
        assertEquals(edit.getString(R.string.exam_grade_name_input_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Fields in order: name, ceiling, floor; "Good", 89 and 75 are then shown as "75 - 89".
        String[] values = {"Good", "89", "75"};
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i).findViewById(R.id.input_score)).setText(values[i]);
        }
        edit.findViewById(R.id.title_right_img_btn).performClick();
        // Returns the new band to the detail page, which lists it.
        shadowOf(page).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(showsText(page.getWindow().getDecorView(), "75 - 89"));
        // Saves the grade with both bands.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().get("examGrades", "77/1");
        // The stored grade has the first band and the new one, with the new one at index 1.
        assertEquals(2, kept.getAsJsonArray("childs").size());
        assertEquals("Good", kept.getAsJsonArray("childs").get(1).getAsJsonObject().get("value").getAsString());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }
}
