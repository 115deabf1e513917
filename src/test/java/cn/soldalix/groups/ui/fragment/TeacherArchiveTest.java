/*
 * Opens two archive pages after sign-in, one that adds a title and one that adds an education
 * entry, each from its NormalActivity intent. Before either page opens, a category of type "134"
 * named "Senior teacher" is posted. The tests fill the rows and tap the title's right button. They
 * then check the stored "teacherTitles" or "resumes" entry, or, when the school is missing, the
 * toast and an empty store. pickStart and type are shared row helpers.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DatePickerBase;

/** A teacher adds a title and an education entry to the archive, as the archive pages open them. */
public class TeacherArchiveTest extends AppTest {

    private Activity open(String mobile, Intent intent) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        // The title test reads this category back: its name must become the title's job and its id
        // the categoryId.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Senior teacher\",\"type\":\"134\"}]}");
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return page;
    }

    /** Picks a past date for the start row. */
    private static void pickStart(Activity page) {
        page.findViewById(R.id.item_start_time).performClick();
        DatePickerBase picker = page.findViewById(R.id.picker);
        // 400L keeps the product in long arithmetic: 400 × 24 × 3,600,000 = 34,560,000,000 ms,
        // about 400 days back, far past the int limit of 2,147,483,647.
        picker.setDate(new Date(System.currentTimeMillis() - 400L * 24 * 3600_000L));
        // The picker is found on the page itself, and its ok button confirms the date.
        picker.findViewById(R.id.ok).performClick();
    }

    private static void type(Activity page, int rowId, String text) {
        ((EditText) page.findViewById(rowId).findViewById(R.id.value)).setText(text);
    }

    @Test
    public void titleIsAdded() throws Exception {
        Activity page = open("13800000093", NormalActivity.createTeacherArchiveIntent(RuntimeEnvironment.getApplication(), 1, null));
        pickStart(page);
        page.findViewById(R.id.item_end_time).performClick();
        // The end row opens a dialog list instead of a date picker, and option 0 is chosen.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        options.performItemClick(options.getChildAt(0), 0, 0);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(page.isFinishing());
        JsonObject kept = server.getStore().list("teacherTitles").get(0);
        assertEquals("Senior teacher", kept.get("job").getAsString());
        // The category id is read from the store, so the check holds whatever id the server gave
        // it.
        assertEquals(server.getStore().list("categories").get(0).get("id").getAsString(), kept.get("categoryId").getAsString());
        assertEquals(UserInfo.getInstance().getUserId(), kept.get("userId").getAsString());
    }

    @Test
    public void educationIsAdded() throws Exception {
        Activity page = open("13800000094", NormalActivity.newResumeIntent(RuntimeEnvironment.getApplication(), 7, null));
        pickStart(page);
        type(page, R.id.item_school, "Normal University");
        type(page, R.id.item_major, "Mathematics");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(page.isFinishing());
        JsonObject kept = server.getStore().list("resumes").get(0);
        assertEquals("Normal University", kept.get("schoolName").getAsString());
        assertEquals("Mathematics", kept.get("major").getAsString());
        // An education entry is stored with type "1".
        assertEquals("1", kept.get("type").getAsString());
    }

    @Test
    public void educationWithoutSchoolIsNotSent() throws Exception {
        Activity page = open("13800000095", NormalActivity.newResumeIntent(RuntimeEnvironment.getApplication(), 7, null));
        pickStart(page);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // Without a school the page stays open, shows the school hint as a toast and sends
        // nothing.
        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.teacher_development_archive_resume_school_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("resumes").isEmpty());
    }
}
