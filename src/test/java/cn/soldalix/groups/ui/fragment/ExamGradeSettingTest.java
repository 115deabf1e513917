package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An exam report's grade settings: the group's grades listed with their sections. */
public class ExamGradeSettingTest extends AppTest {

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
}
