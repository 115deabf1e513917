/*
 * Checks the welcome person-info page of the signed-in user, hosted in NormalActivity after a
 * school has been entered. open(synced) shares all the setup, and the two cases differ only in
 * whether the group list is synced to the device. When it is synced, the page shows the user's
 * mobile and the school name; when it is not, the page closes.
 */
package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Freshmen welcome: a person's admission details, asked for at the current school. */
public class WelcomePersonInfoTest extends AppTest {

    /** Signs in, enters a school (synced to the device when synced is set) and opens the person's page. */
    private Activity open(boolean synced) throws Exception {
        register("13800000031", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000031", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        // When this is false, the group exists only on the server, yet GroupSession below still
        // names it, so only the device's own group list differs between the two tests.
        if (synced) {
            GroupManager.getInstance(RuntimeEnvironment.getApplication())
                    .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
            settle();
        }
        JsonObject school = server.getStore().list("groups").get(0);
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "North School",
                school.get("id").getAsString(), "1", null, null, true);
        // The user id comes from UserInfo, which sign-in filled in.
        Activity page = Robolectric.buildActivity(NormalActivity.class, WelcomePersonInfoFragment.newIntent(
                RuntimeEnvironment.getApplication(), UserInfo.getInstance().getUserId())).setup().get();
        settle();
        return page;
    }

    @Test
    public void personDetailsAreShownFromTheSchool() throws Exception {
        Activity page = open(true);
        assertFalse(page.isFinishing());
        // The mobile shown is the account name that was registered above.
        assertTrue(showsText(page.getWindow().getDecorView(), "13800000031"));
        assertTrue(showsText(page.getWindow().getDecorView(), "North School"));
    }

    @Test
    public void pageClosesWithoutTheSchoolOnTheDevice() throws Exception {
        // Only the finishing state is checked; nothing on the page is inspected.
        assertTrue(open(false).isFinishing());
    }
}
