/*
 * Creates a school, gives it a "Grade" tag category with two tags, "Grade 1" and "Grade 2", and
 * opens the course tag page for that school. Picking a tag and confirming closes the page and
 * returns the pick as JSON in the "json" extra. Confirming with no pick keeps the page open and
 * shows a toast that names the category.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A course group's tags are picked, one from each of the school's tag categories. */
public class CourseTagTest extends AppTest {

    private Activity openTags() throws Exception {
        register("13800000099", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000099", "secret1")));
        // The school is created through the API, so it is the only group and get(0) returns it.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Grade\",\"groupId\":\"" + school + "\"}]}");
        // The category list holds only "Grade" at this point, so the first category is its parent.
        String grade = server.getStore().list("categories").get(0).get("id").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Grade 1\",\"parentId\":\"" + grade
                + "\",\"groupId\":\"" + school + "\"},{\"name\":\"Grade 2\",\"parentId\":\"" + grade + "\",\"groupId\":\"" + school + "\"}]}");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                CourseTagFragment.createIntent(RuntimeEnvironment.getApplication(), school)).setup().get();
        settle();
        return page;
    }

    @Test
    public void pickedTagIsHandedBack() throws Exception {
        Activity page = openTags();
        ViewGroup grid = page.findViewById(R.id.grid);
        // The grid shows one cell for each of the two tags.
        assertEquals(2, grid.getChildCount());
        // The second cell is "Grade 2".
        grid.getChildAt(1).performClick();
        page.findViewById(R.id.title_right_img_btn).performClick();

        assertTrue(page.isFinishing());
        String json = shadowOf(page).getResultIntent().getStringExtra("json");
        // The JSON itself is the failure message, so a mismatch shows what was returned.
        assertTrue(json, json.contains("\"name\":\"Grade 2\""));
        // Only the picked tag is returned. The other tag in the same category is left out.
        assertFalse(json.contains("Grade 1"));
    }

    @Test
    public void categoryWithoutAPickIsNotHandedBack() throws Exception {
        Activity page = openTags();
        // Nothing was picked, so the "Grade" category is still without a tag.
        page.findViewById(R.id.title_right_img_btn).performClick();

        assertFalse(page.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Grade"));
    }
}
