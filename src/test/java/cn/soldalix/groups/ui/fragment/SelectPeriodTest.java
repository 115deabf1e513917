/*
 * Drives the period picker inside NormalActivity under Robolectric, after registering and signing
 * in a user and posting two periods for group 501 to the test server's stub endpoint. One test
 * taps the second period row and parses the JSON handed back in the result intent's "text" extra.
 * The other opens the picker with an empty group id and expects the page to finish at once, with
 * no sign-in needed.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.transport.data.ExtraDataResp;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The attendance period picker: the group's periods listed, the one tapped handed back. */
public class SelectPeriodTest extends AppTest {

    @Test
    public void periodTappedIsHandedBack() throws Exception {
        register("13800011001", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800011001", "secret1"));
        postAsUser("/stub/attendancePeriods", "{\"groupId\":\"501\",\"type\":\"1\",\"value\":\"Morning\"}");
        postAsUser("/stub/attendancePeriods", "{\"groupId\":\"501\",\"type\":\"2\",\"value\":\"Evening\"}");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createIntent(RuntimeEnvironment.getApplication(), "501")).setup().get();
        // settle lets the periods load from the stub server before the rows are read.
        settle();

        ListView list = (ListView) page.findViewById(android.R.id.list);
        assertTrue(showsText(list, "Morning"));
        // Positions passed to performItemClick count header views, so the header count is added
        // first. With no header, row 1 is the second period posted, "Evening", which the
        // assertions below expect.
        int row = list.getHeaderViewsCount() + 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);

        assertTrue(page.isFinishing());
        // The result is read from the "text" extra and turned back into an ExtraItem, so both the
        // value and the type "2" posted for it can be checked.
        ExtraDataResp.ExtraItem picked = ExtraDataResp.ExtraItem.fromJson(shadowOf(page).getResultIntent().getStringExtra("text"));
        assertEquals("Evening", picked.getValue());
        assertEquals("2", picked.getType());
    }

    @Test
    public void pickerWithoutAGroupCloses() {
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        assertTrue(page.isFinishing());
    }
}
