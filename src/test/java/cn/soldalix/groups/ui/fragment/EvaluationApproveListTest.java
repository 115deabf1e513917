/*
 * Tests the approve record list. It sends a passing approval for report r-31 straight through
 * `SummaryLogic`, opens the record page for that report, and checks that the title, the approver's
 * mobile and the pass label are shown.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An evaluation report approved: its approve records list the approver and the result. */
public class EvaluationApproveListTest extends AppTest {

    @Test
    public void approvedReportListsItsApprover() throws Exception {
        register("13800022411", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800022411", "secret1"));
        // As the summary page's approve dialog sends a pass.
        ReportData.ApproveRecord record = new ReportData.ApproveRecord();
        // The same report id is used to open the record page below, which ties the two together.
        record.reportId = "r-31";
        // Result 1 is a pass, shown as "Evaluation approve pass".
        record.approveResult = 1;
        ReportData.ApproveRecord request = new ReportData.ApproveRecord();
        // The record is sent wrapped in an outer `ApproveRecord`.
        request.record = record;
        new SummaryLogic(RuntimeEnvironment.getApplication()).submitApprove("77", request, null);
        // Lets the approval finish before the list is read.
        settle();

        // As the summary page's approve-record button opens it.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createApproveRecordIntent(
                RuntimeEnvironment.getApplication(), "r-31")).setup().get();
        settle();
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Approve records"));
        // The approver is shown by the mobile they registered with.
        assertTrue(showsText(root, "13800022411"));
        assertTrue(showsText(root, "Evaluation approve pass"));
    }
}
