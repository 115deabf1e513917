/*
 * Tests a screen group's settings, reached from the school's screen terminal list. The test seeds
 * screen group 61 with two shown apps and opens the list through message type 1246, then the
 * group's settings from its first row. It hides the first app by unchecking it and turns on
 * teaching-time brightness, checking after each step what the server stored. Finally it builds a
 * fresh settings page from the same intent to check that the page reflects the server's state.
 */
package cn.soldalix.hardware.terminal.vscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.hardware.terminal.TerminalGroupListFragment;

/** A screen group's settings, opened from the school's screen list: an app is hidden and the screens light in teaching time. */
public class VScreenSettingsTest extends AppTest {

    /**
     * Lays the list out at 480 by 3200 so the header and both app rows exist as child views.
     */
    private static View row(Activity a, int index) {
        RecyclerView rv = a.findViewById(R.id.recycle_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 3200);
        return rv.getChildAt(index);
    }

    /**
     * Each app belongs to category 61 with status "1", so it starts out shown. The sort value
     * orders Notices (1) before Weather (2).
     */
    private void app(String id, String type, String name, int sort) {
        JsonObject a = new JsonObject();
        a.addProperty("categoryId", "61");
        a.addProperty("appType", type);
        a.addProperty("appName", name);
        a.addProperty("status", "1");
        a.addProperty("sort", sort);
        server.getStore().put("vscreenApps", id, a);
    }

    @Test
    public void appIsHiddenAndBrightnessFollowsTeachingTime() throws Exception {
        register("13800000171", "secret1");
        Activity login = AppStartTest.signIn("13800000171", "secret1");
        assertNotNull(awaitNextStarted(login));
        GroupInfo info = new GroupInfo();
        info.setName("Front office");
        info.setParentId(5001L);
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        JsonObject category = new JsonObject();
        category.addProperty("id", 61L);
        category.addProperty("name", "Hall screens");
        category.addProperty("schoolId", 5001L);
        server.getStore().put("vscreenCategories", "61", category);
        app("71", "notice", "Notices", 1);
        app("72", "weather", "Weather", 2);

        // The group's screen terminal app opens the list like this.
        ParameterEntity entity = new ParameterEntity.Builder().setGroupNumber(number).setGroupId(number)
                .setManager(Boolean.TRUE).setTitle("Screens").setMessageType("1246").build();
        Activity list = Robolectric.buildActivity(NormalActivity.class,
                TerminalGroupListFragment.newIntent(login, entity)).setup().get();
        settle();
        // The first row is screen group 61, and tapping it opens that group's settings.
        row(list, 0).performClick();
        Activity settings = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        // Row 0 is not an app row. Notices, with sort 1, is expected in row 1.
        assertTrue(showsText(row(settings, 1), "Notices"));

        // Notices is hidden on the screens.
        ((CheckBox) row(settings, 1).findViewById(R.id.checkbox)).performClick();
        settle();
        assertEquals("d", server.getStore().get("vscreenApps", "71").get("status").getAsString());
        assertEquals("1", server.getStore().get("vscreenApps", "72").get("status").getAsString());

        // The screens light in teaching time.
        settings.findViewById(R.id.item_bright).performClick();
        ShadowActivity.IntentForResult bright = shadowOf(settings).getNextStartedActivityForResult();
        Activity brightPage = Robolectric.buildActivity(NormalActivity.class, bright.intent).setup().get();
        // Ticking teaching time hides the periods item, since the screens then light by teaching
        // time and not by set periods.
        brightPage.findViewById(R.id.teaching_time_check_box).performClick();
        assertEquals(View.GONE, brightPage.findViewById(R.id.item_periods).getVisibility());
        brightPage.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The brightness choice is stored per screen group under vscreenSets key 61.
        JsonObject sets = server.getStore().get("vscreenSets", "61");
        assertEquals("1", sets.get("useTeachingTime").getAsString());
        // The brightness page is closed with back, and its result is handed to the settings page.
        brightPage.onBackPressed();
        shadowOf(settings).receiveResult(bright.intent, Activity.RESULT_OK, shadowOf(brightPage).getResultIntent());
        // Opened again, the settings show what the server kept.
        Activity again = Robolectric.buildActivity(NormalActivity.class, new Intent(settings.getIntent())).setup().get();
        settle();
        assertFalse(((CheckBox) row(again, 1).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) row(again, 2).findViewById(R.id.checkbox)).isChecked());
    }
}
