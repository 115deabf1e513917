/*
 * Opens the send report of a school message and checks its class rows. openReport adds a school
 * group with two class groups under it, optionally posts a 1327 message to the school, and opens
 * the report for that message's id, or for "999999" when nothing was posted. The school's id is
 * kept in a field. One test checks that both classes show and that clicking the first row opens a
 * class report listing the signed-in user's mobile; the other checks that a message the server
 * lacks shows the empty view.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The send report of a text message (1327) to a school: its classes, each opening its own report. */
public class SchoolReportTest extends AppTest {

    private String school;

    private Activity openReport(String mobile, boolean sent) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\",\"type\":\"5\"}]}");
        school = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\",\"parentId\":\"" + school
                + "\"},{\"name\":\"Class Two\",\"type\":\"2\",\"parentId\":\"" + school + "\"}]}");
        // Kept when nothing is posted, so the report asks about an id the test never creates.
        String msgId = "999999";
        if (sent) {
            postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + school
                    + "\",\"type\":\"1327\",\"content\":\"School is closed tomorrow\"}}");
            msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        }
        Activity page = Robolectric.buildActivity(NormalActivity.class, SchoolReportFragment.createIntent(
                RuntimeEnvironment.getApplication(), msgId, school)).setup().get();
        settle();
        return page;
    }

    @Test
    public void reportListsTheClassesAndOpensAClasssReport() throws Exception {
        Activity page = openReport("13800025401", true);
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Class One"));
        assertTrue(showsText(root, "Class Two"));
        assertTrue(showsText(root, "1/1"));

        RecyclerView list = page.findViewById(R.id.recycle_view);
        // A RecyclerView has no child rows until it is measured and laid out; the 480 by 800 box
        // gives its rows room, so getChildAt(0) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        // The started intent names the fragment for NormalActivity to host in its "na_zz" extra.
        assertEquals(ClassReportFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity classReport = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        assertTrue(showsText(classReport.getWindow().getDecorView(), "13800025401"));
    }

    @Test
    public void reportOfAnUnknownMessageListsNoClass() throws Exception {
        Activity page = openReport("13800025402", false);
        assertFalse(showsText(page.getWindow().getDecorView(), "Class One"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
    }
}
