package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** An exam report's grade settings: the group's grades listed with their sections. */
public class ExamGradeSettingTest extends AppTest {

    @Override
    protected File dataFolder() throws Exception {
        return copyData(new File("src/test/resources/drive/school"), new File("target/exam-grade-setting-data"));
    }

    @Test
    public void examGradeSetListsTheGroupsGrades() throws Exception {
        register("13800019101", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800019101", "secret1"));
        postAsUser("/business/category/addExamGradeSetting.json", "{\"groupId\":\"77\",\"settings\":["
                + "{\"grade\":\"1\",\"gradeName\":\"Grade One\",\"extension\":\"5 sections\",\"sectionScore\":20}]}");

        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createExamGradeSetIntent(
                RuntimeEnvironment.getApplication(), "77", "1123")).setup().get();
        settle();

        View root = page.getWindow().getDecorView();
        assertFalse(page.isFinishing());
        assertTrue(showsText(root, "Grade One"));
        assertTrue(showsText(root, "5 sections"));
    }

    @Test
    public void schoolExamSummaryRowOpensTheGradeSettings() throws Exception {
        // The school's exam app summary for a manager of the school (Ben Wu): its grade-set row.
        Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn("13900028001", "teach2"))).setup();
        settle();
        Intent summary = NormalActivity.createSummaryIntent(RuntimeEnvironment.getApplication(), "Exam", "North School",
                "1123", "101", null, false);
        summary.putExtra("group_type", "5");
        Activity page = Robolectric.buildActivity(NormalActivity.class, summary).setup().get();
        settle();

        tapText(page.getWindow().getDecorView(), "Exam score grade set");
        Intent next = awaitNextStarted(page);
        assertNotNull(next);
        assertEquals(ExamGradeSettingFragment.class.getName(), next.getStringExtra("na_zz"));
    }
}
