/*
 * Robolectric test of the about page. It registers and signs in, creates a group, then posts three
 * app relations to the test server for that group: two in Finance, one shown in about and one not,
 * and one shown in News. Requesting the group lets the client fetch its apps, after which
 * AboutAppFragment opens for Finance. Only School fees may appear: Homework is filtered out by its
 * isShowInAbout flag and Notices by its category.
 */
package app.about;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.GroupApi;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The about page of a group lists the group's apps of one category that are marked for it. */
public class AboutAppTest extends AppTest {

    @Test
    public void aboutPageListsTheCategorysMarkedApps() throws Exception {
        register("13800000091", "secret1");
        // Sign-in must start a next screen, or the user calls below have no signed-in user.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000091", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        // The new group is read back from the server's store for the id and number it was given.
        JsonObject group = server.getStore().list("groups").get(0);
        String id = group.get("id").getAsString();
        // Three relations, each testing one rule: shown and in Finance, hidden but in Finance, and
        // shown but in another category.
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":["
                + "{\"groupId\":\"" + id + "\",\"type\":\"1265\",\"name\":\"School fees\",\"categoryName\":\"Finance\",\"isShowInAbout\":\"1\"},"
                + "{\"groupId\":\"" + id + "\",\"type\":\"1002\",\"name\":\"Homework\",\"categoryName\":\"Finance\",\"isShowInAbout\":\"0\"},"
                + "{\"groupId\":\"" + id + "\",\"type\":\"1040\",\"name\":\"Notices\",\"categoryName\":\"News\",\"isShowInAbout\":\"1\"}]}");
        // As the group's message page asks for its apps.
        new GroupApi(RuntimeEnvironment.getApplication())
                .requestGroup(UserInfo.getInstance().getUserId(), group.get("number").getAsString(), null, null);
        // The group request must finish before the about page opens, so the apps are known when it
        // reads them.
        settle();

        // As a category row of the group's info page opens it.
        Activity about = Robolectric.buildActivity(NormalActivity.class, AboutAppFragment.newIntent(
                RuntimeEnvironment.getApplication(), "Finance", group.get("number").getAsString())).setup().get();
        settle();
        android.view.View root = about.getWindow().getDecorView();
        // The only relation that is both in Finance and marked for about.
        assertTrue(showsText(root, "School fees"));
        // Same category, but isShowInAbout is 0.
        assertFalse(showsText(root, "Homework"));
        // Marked for about, but in the News category.
        assertFalse(showsText(root, "Notices"));
    }
}
