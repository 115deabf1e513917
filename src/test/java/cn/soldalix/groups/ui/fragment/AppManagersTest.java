/*
 * Builds a school and optionally a child group, makes the signed-in user an app manager of the
 * school, and reaches the managers page the way a user would, through the app's settings list.
 * openManagers posts to the fake server, syncs the device's group list, opens settings for the
 * last stored group, taps its second row and returns the page that starts. The tests then read the
 * fragment's members list, or check that the page closes when the opened group is the school
 * itself.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.architecture.setting.SettingEntryFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An app's managers in a class's school, opened from the app's settings. */
public class AppManagersTest extends AppTest {

    /** Signs in, makes the groups (the last one opened) and opens its managers from the app's settings. */
    private NormalActivity openManagers(String mobile, String groupsJson) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\",\"type\":\"1\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        // The SCHOOL placeholder in the JSON is replaced with the new school's id, so the child
        // group is linked to it as parent.
        if (groupsJson != null) postAsUser("/base/group/add.json", groupsJson.replace("SCHOOL", school));
        // The manager entry is set on the school for the signed-in user, with app type 1045, the
        // same value passed to the settings page below.
        postAsUser("/business/group/setAppManager.json", "{\"appManagers\":[{\"schoolId\":\"" + school
                + "\",\"type\":\"1045\",\"userId\":\"" + UserInfo.getInstance().getUserId() + "\"}]}");
        // The group list is synced before settings opens, so the device holds the groups just
        // created on the server.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        java.util.List<JsonObject> groups = server.getStore().list("groups");
        // The last stored group is opened: the child class when groupsJson is given, otherwise the
        // school.
        JsonObject group = groups.get(groups.size() - 1);
        Activity settings = Robolectric.buildActivity(NormalActivity.class, SettingEntryFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("name").getAsString(), group.get("number").getAsString(),
                group.get("id").getAsString(), group.get("type").getAsString(), "1045", null, null, true)).setup().get();
        settle();
        RecyclerView rows = settings.findViewById(R.id.recycle_view);
        // The RecyclerView creates its rows only when it is laid out; child 1 is the second row of
        // the settings list.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(1).performClick();
        NormalActivity page = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        settle();
        return page;
    }

    @Test
    public void aClassAppsManagersAreListed() throws Exception {
        NormalActivity page = openManagers("13800004301",
                "{\"groups\":[{\"name\":\"Class Two\",\"type\":\"2\",\"parentId\":\"SCHOOL\"}]}");
        AppManagersFragment managers = (AppManagersFragment) page.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The class lists one manager, the signed-in user, although the manager was set on its
        // school.
        assertEquals(1, managers.members.size());
        assertEquals(UserInfo.getInstance().getUserId(), managers.members.get(0).getUserId());
    }

    @Test
    public void aGroupWithoutASchoolClosesThePage() throws Exception {
        NormalActivity page = openManagers("13800004302", null);
        // With no child group the page opens for the school itself and is expected to finish.
        assertTrue(page.isFinishing());
    }
}
