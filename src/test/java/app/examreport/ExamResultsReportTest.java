/*
 * Builds a group's exam results report from several type 1123 messages stored by the fake server.
 * The test expects a Total tab and one tab for each subject. exam() posts one exam in which only
 * the Maths scores vary. open() starts the tab page and lays it out until its rows exist. One test
 * sums two exams per student. The other opens a class number the user is not in and expects an
 * empty view and a toast.
 */
package app.examreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's exam results report, as a summary row of its exams opens it: a tab for the total and each subject. */
public class ExamResultsReportTest extends AppTest {

    private JsonObject group() throws Exception {
        register("13800002221", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002221", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        return server.getStore().list("groups").get(0);
    }

    /**
     * English scores are fixed at 78 and 95; only the Maths scores vary, given as liLei and
     * hanMei.
     */
    private void exam(JsonObject group, String title, int liLei, int hanMei) throws Exception {
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1123\",\"title\":\"" + title + "\",\"msgJson\":\"{\\\"subjects\\\":[\\\"Maths\\\",\\\"English\\\"],"
                + "\\\"students\\\":[{\\\"name\\\":\\\"Li Lei\\\",\\\"scores\\\":[" + liLei + ",78]},"
                + "{\\\"name\\\":\\\"Han Mei\\\",\\\"scores\\\":[" + hanMei + ",95]}]}\"}}");
    }

    private static Activity open(String number) throws Exception {
        // The tab page is given the group number and the exam type 1123, with the other fields
        // left empty.
        Activity report = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createTabPageIntent(
                RuntimeEnvironment.getApplication(), number, "", "", "1123", "", "", ExamResultsReportFragment.class))
                .setup().get();
        // Each round settles pending work and then measures and lays out the window at 720 by
        // 2000. Views that make their rows during layout, such as lists in a pager, can then build
        // them, and the later rounds pick up data loaded after an earlier layout.
        for (int i = 0; i < 3; i++) {
            settle();
            View root = report.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 2000);
        }
        return report;
    }

    @Test
    public void theTotalsOfTheGroupsExamsShowUnderTheirTabs() throws Exception {
        JsonObject group = group();
        exam(group, "Midterm", 91, 88);
        exam(group, "Final", 70, 60);
        View root = open(group.get("number").getAsString()).getWindow().getDecorView();
        assertTrue(showsText(root, "Total"));
        assertTrue(showsText(root, "Maths"));
        assertTrue(showsText(root, "English"));
        // The first tab's page: each student's scores summed over both exams.
        assertTrue(showsText(root, "Han Mei"));
        // Li Lei's total is 91 + 78 + 70 + 78 = 317 and Han Mei's is 88 + 95 + 60 + 95 = 338.
        assertTrue(showsText(root, "317"));
        assertTrue(showsText(root, "338"));
    }

    @Test
    public void aGroupTheUserIsNotInShowsNoReport() throws Exception {
        // The user is signed in and owns a class, so the failure comes only from the unknown
        // number opened below.
        group();
        Activity report = open("99999999");
        assertEquals(View.VISIBLE, report.findViewById(R.id.empty_view).getVisibility());
        assertEquals("no such group", ShadowToast.getTextOfLatestToast());
        assertFalse(showsText(report.getWindow().getDecorView(), "Total"));
    }
}
