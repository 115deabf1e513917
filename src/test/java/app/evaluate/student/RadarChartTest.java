/*
 * Opens a reports page for the evaluation app and checks its radar chart tab, which is a web page
 * served by the fake app server. The app is registered with a template of report type 5, and the
 * page is opened with a date range. The test expects a chart URL with the class number and both
 * dates. After a student is returned from the picker, the chart reloads with that user's id
 * appended and the name shows on the picker row.
 */
package app.evaluate.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An evaluation's reports page with a radar chart tab: the chart is the app server's page, for a picked student. */
public class RadarChartTest extends AppTest {

    @Test
    public void chartLoadsForThePickedStudent() throws Exception {
        register("13800002531", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002531", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        // Registers the 1005 app with one template whose report type is 5; the test expects this
        // to give a radar chart tab.
        postAsUser("/base/group/app/edit.json", "{\"apps\":[{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1005\",\"name\":\"Evaluation\",\"templets\":[{\"id\":\"31\",\"name\":\"Radar\",\"reportType\":\"5\"}]}]}");

        // The third argument is the date filter as JSON, whose start and end dates are expected to
        // appear in the chart URL's query.
        Activity page = Robolectric.buildActivity(NormalActivity.class, CommonReportsContainerFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1005", number,
                "{\"startDate\":\"2026-12-01\",\"endDate\":\"2026-12-15\",\"timeType\":\"3\"}", "Evaluation", "1",
                "Class One", group.get("id").getAsString(), null)).setup().get();
        settle();
        WebView chart = page.findViewById(R.id.webview);
        String url = shadowOf(chart).getLastLoadedUrl();
        // The message argument prints the actual URL if the check fails.
        assertTrue(url, url.startsWith(server.getUrl() + "/html5/pages/1005/chart/"));
        assertTrue(url, url.contains("/chart/" + number + "?startDate=2026-12-01&endDate=2026-12-15"));

        page.findViewById(R.id.item).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // A picker result is faked with one user (id 901), so the chart must reload for that user.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("json", "[{\"userId\":\"901\",\"name\":\"Li Lei\"}]"));
        settle();
        // The reload keeps the earlier query and adds the user, so the URL ends with &userId=901.
        assertTrue(shadowOf(chart).getLastLoadedUrl().endsWith("&userId=901"));
        assertEquals("Li Lei", ((TextView) page.findViewById(R.id.item).findViewById(R.id.value)).getText().toString());
    }
}
