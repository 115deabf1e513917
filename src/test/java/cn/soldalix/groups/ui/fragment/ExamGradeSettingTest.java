/*
 * Tests the exam grade settings list. One test posts a grade for group 77 and opens the list
 * directly. The other signs in as an account from the copied school data, opens the Exam settings
 * entry, taps the grade set item, and opens the page it starts. The test data is copied in from
 * resources by `dataFolder`.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.soldalix.architecture.setting.SettingEntryFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** An exam report's grade settings: the group's grades listed with their sections. */
public class ExamGradeSettingTest extends AppTest {

    @Override
    protected File dataFolder() throws Exception {
        // The copy goes to a folder only this test uses.
        return copyData(new File("src/test/resources/drive/school"), new File("target/exam-grade-setting-data"));
    }

    @Test
    public void examGradeSetListsTheGroupsGrades() throws Exception {
        register("13800019101", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800019101", "secret1"));
        // The `extension` text is shown on the grade's row.
        postAsUser("/business/category/addExamGradeSetting.json", "{\"groupId\":\"77\",\"settings\":["
                + "{\"grade\":\"1\",\"gradeName\":\"Grade One\",\"extension\":\"5 sections\",\"sectionScore\":20}]}");

        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createExamGradeSetIntent(
                RuntimeEnvironment.getApplication(), "77", "1123")).setup().get();
        settle();

        View root = page.getWindow().getDecorView();
        // The page stays open when grades are found.
        assertFalse(page.isFinishing());
        assertTrue(showsText(root, "Grade One"));
        assertTrue(showsText(root, "5 sections"));
    }

    @Test
    public void schoolExamAppsSettingsListTheSchoolsGrades() throws Exception {
        // Ann Lee's North School, Apps, Exam: its list's settings button (crm/GroupListFragment).
        Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn("13900000001", "teach1"))).setup();
        // Lets the main page finish loading the user's groups.
        settle();
        // Opens the settings entry for the school's Exam app, as the list's settings button does.
        Activity settings = Robolectric.buildActivity(NormalActivity.class, SettingEntryFragment.newIntent(
                RuntimeEnvironment.getApplication(), "North School", "101", "101", "5", "1123", "Exam",
                "item_type_setting", false)).setup().get();
        settle();

        // Taps the row that shows this text.
        tapText(settings.getWindow().getDecorView(), "Exam score grade set");
        Intent next = awaitNextStarted(settings);
        // The row opens `ExamGradeSettingFragment`, named in `na_zz`.
        assertEquals(ExamGradeSettingFragment.class.getName(), next.getStringExtra("na_zz"));
        Activity grades = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        // "Grade One" comes from the copied data, since this test posts no setting.
        assertTrue(showsText(grades.getWindow().getDecorView(), "Grade One"));
    }
}
