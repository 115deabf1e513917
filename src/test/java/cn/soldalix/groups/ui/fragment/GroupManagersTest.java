/*
 * Checks the group managers page, opened through NormalActivity.groupManagers, for a manager and
 * for a plain member. openManagers signs in a fresh user, empties the sign-in's queue of started
 * activities, adds one group with the given userType, syncs the group list and opens the page. It
 * returns the GroupManagersFragment hosted in content_frame. Tests read the fragment's members
 * list directly and the flags of its MemberGridExtGridView.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;

/** A group's managers page from its info page: the managers listed, and managing only for a manager. */
public class GroupManagersTest extends AppTest {

    private GroupManagersFragment openManagers(String mobile, String userType) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call takes one started-for-result entry off the sign-in activity's queue, so the
        // empty body runs until none are left.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Five\",\"type\":\"1\",\"userType\":\"" + userType + "\"}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        NormalActivity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.groupManagers(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class Five", "1")).setup().get();
        settle();
        // The cast relies on the page hosting a GroupManagersFragment in content_frame.
        return (GroupManagersFragment) page.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static int gridFlags(GroupManagersFragment managers) {
        return ((MemberGridExtGridView) managers.getView().findViewById(R.id.grid)).getFlags();
    }

    @Test
    public void managerSeesTheManagersAndMayAddOrRemove() throws Exception {
        GroupManagersFragment managers = openManagers("13800019301", "1");
        // With userType "1" the list holds exactly one manager, the signed-in user.
        assertEquals(1, managers.members.size());
        assertEquals(UserInfo.getInstance().getUserId(), managers.members.get(0).getUserId());
        // A manager's grid gets flags 3, compared with 0 for a plain member in the next test.
        assertEquals(3, gridFlags(managers));
    }

    @Test
    public void plainMemberOnlySeesTheManagers() throws Exception {
        GroupManagersFragment managers = openManagers("13800019302", "2");
        // With userType "2" the members list is empty and the grid has no flags set.
        assertEquals(0, managers.members.size());
        assertEquals(0, gridFlags(managers));
    }
}
