/*
 * Two tests for remind periods. The first stores two period categories of type 229 on the server,
 * opens the remind picker for app type "1131" and school "500", and taps a period row. It then
 * checks the record the server kept and the activity's result. The second opens a settings page
 * for the same app type, builds its rows, and checks that the remind row starts an activity for a
 * result carrying that app type as message_type.
 */
package cn.soldalix.groups.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An app's remind period is picked from the school's periods, kept and handed back to its settings row. */
public class SetRemindTest extends AppTest {

    @Test
    public void thePeriodPickedIsKeptAndHandedBack() throws Exception {
        register("13800002111", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002111", "secret1")));
        // Each category's value becomes the kept period and its name the description: picking
        // Weekly stores "7" and "Weekly".
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Daily\",\"type\":\"229\",\"value\":\"1\"},"
                + "{\"name\":\"Weekly\",\"type\":\"229\",\"value\":\"7\"}]}");

        Activity page = Robolectric.buildActivity(NormalActivity.class,
                SetRemindFragment.createIntent(RuntimeEnvironment.getApplication(), "1131", "500")).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "Weekly"));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycle_view);
        // The assertions below show that position 2 holds Weekly, the second of the two posted
        // periods, so one row sits before the periods in this list.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle();

        // get(0) expects the store to hold the single remind set made by this tap.
        JsonObject kept = server.getStore().list("remindSets").get(0);
        assertEquals("1131", kept.get("appType").getAsString());
        assertEquals("500", kept.get("schoolId").getAsString());
        assertEquals("7", kept.get("period").getAsString());
        assertEquals("Weekly", kept.get("description").getAsString());
        // Besides keeping the choice on the server, the picker finishes with RESULT_OK and puts
        // the chosen name in the "text" extra for the settings row.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("Weekly", shadowOf(page).getResultIntent().getStringExtra("text"));
    }

    @Test
    public void settingsRemindRowOpensTheRemindOfItsApp() throws Exception {
        register("13800002112", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002112", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        String group = server.getStore().list("groups").get(0).get("number").getAsString();

        NormalActivity page = Robolectric.buildActivity(NormalActivity.class, SettingFragment.createIntent(
                RuntimeEnvironment.getApplication(), SettingFragment.class, "1131", "1", group)).setup().get();
        // buildItems is called directly to get the rows. The remind row is found by its tag, so
        // "tag_remind" must stay on that row.
        ViewGroup rows = ((SettingFragment) page.getSupportFragmentManager().getFragments().get(0)).buildItems();
        // Each call removes one queued start, so the loop empties the queue. The next read after
        // the click then returns the remind row's start.
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // Sign-in's starts are not this test's.
        }
        rows.findViewWithTag("tag_remind").performClick();
        assertEquals("1131", shadowOf(page).getNextStartedActivityForResult().intent.getStringExtra("message_type"));
    }
}
