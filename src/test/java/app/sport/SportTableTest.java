/*
 * Checks that the user's sport tables show a tab for each classmate with a band. Three users are
 * registered and the one ending 131 signs in and creates a class group on the device. The other
 * two are joined to it, each is bound a band card, and the sport table page is opened as the
 * user's own page would open it. Both band wearers' names must be shown.
 */
package app.sport;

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
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The sport tables of the user's page: a tab for each classmate who wears a band. */
public class SportTableTest extends AppTest {

    @Test
    public void sportTablesHaveATabPerBandWearer() throws Exception {
        register("13800000132", "secret2");
        register("13800000133", "secret3");
        register("13800000131", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000131", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        // Counts the classmates in store order, so the first other user listed is named Lucy and
        // the second Jack.
        int n = 0;
        for (JsonObject u : server.getStore().list("users")) {
            String mobile = u.get("mobile").getAsString();
            if (!"13800000131".equals(mobile)) {
                postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + u.get("id").getAsString()
                        + "\",\"groupId\":\"" + group.get("id").getAsString() + "\",\"userType\":\"3\"}]}");
            }
            if (!"13800000131".equals(mobile)) {
                n++;
                // The MAC's last octet is "0" followed by n, for example AA:BB:CC:00:00:01 for n =
                // 1, so n is assumed to stay a single digit.
                postAsUser("/business/vcard/bind", "{\"vcard\":{\"cardId\":\"B-" + n + "\",\"userId\":\"" + u.get("id").getAsString()
                        + "\",\"userName\":\"" + (n == 1 ? "Lucy" : "Jack") + "\",\"macAddress\":\"AA:BB:CC:00:00:0" + n + "\"}}");
            }
        }

        // As the user's own page opens it.
        Activity sport = Robolectric.buildActivity(NormalActivity.class,
                SportTableContainerFragment.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        android.view.View root = sport.getWindow().getDecorView();
        assertTrue(showsText(root, "Lucy"));
        assertTrue(showsText(root, "Jack"));
    }
}
