/*
 * Checks a school group's app center page against the stub server. signIn registers and signs in,
 * then drains the sign-in page's started intents. openCenter adds a school-type group, tied to a
 * school by parentId when one is given, syncs the group list and opens the center for the first
 * stored group. One test seeds two apps under one title, checks that the list shows the title row
 * and then the two apps, and checks that clicking an app turns it open both on the server and in
 * its row's switch. The other checks that a group with no school finishes the center.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A school group's app center: the school's apps listed under their titles, one opened by a tap. */
public class SchoolAppCenterTest extends AppTest {

    private void signIn(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        // awaitNextStarted must return a started page, which marks the sign-in as done.
        assertNotNull(awaitNextStarted(login));
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
    }

    /** Keeps a school group (of the school named by parent, if any) and opens its app center. */
    private Activity openCenter(String parent) throws Exception {
        // parent is written in unquoted, as a raw JSON value, and the key is left out when it is
        // null.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"5\",\"userType\":\"1\""
                + (parent == null ? "" : ",\"parentId\":" + parent) + "}]}");
        // The group list is synced from the server so the app knows the new group before its
        // center opens.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        Activity center = Robolectric.buildActivity(NormalActivity.class, NormalActivity.newSchoolAppCenterIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "5", "North School")).setup().get();
        settle();
        return center;
    }

    @Test
    public void schoolAppsAreListedAndOneIsOpened() throws Exception {
        signIn("13800021001");
        postAsUser("/business/group/addSchool.json", "{\"school\":{\"name\":\"North School\"}}");
        String school = server.getStore().list("schools").get(0).get("id").getAsString();
        // Both apps share the title "Office", so the list shows that title once and then the two
        // apps: 3 rows in all.
        postAsUser("/stub/schoolApps", "{\"schoolId\":\"" + school + "\",\"name\":\"Leave\",\"title\":\"Office\"}");
        postAsUser("/stub/schoolApps", "{\"schoolId\":\"" + school + "\",\"name\":\"Dorm\",\"title\":\"Office\",\"remark\":\"Boarders\"}");
        Activity center = openCenter(school);

        ListView list = ((SchoolAppCenterFragment) ((NormalActivity) center).getSupportFragmentManager()
                .getFragments().get(0)).getListView();
        assertEquals(3, list.getAdapter().getCount());
        // The list's reply closed the loading dialog (it stays at least half a second).
        run();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(showsText(list.getAdapter().getView(0, null, list), "Office"));
        assertTrue(showsText(list.getAdapter().getView(2, null, list), "Remark: Boarders"));
        View leave = list.getAdapter().getView(1, null, list);
        assertTrue(showsText(leave, "Leave"));
        // The app starts closed, as it was seeded without isOpen.
        assertFalse(((CheckBox) leave.findViewById(R.id.switch_on)).isChecked());

        list.performItemClick(leave, 1, 0);
        settle();
        // Leave was posted first, so the first stored app is the one just clicked.
        JsonObject kept = server.getStore().list("schoolApps").get(0);
        assertEquals(1, kept.get("isOpen").getAsInt());
        // The row is built again from the adapter, so its switch reflects the list's data after
        // the open.
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.switch_on)).isChecked());
    }

    @Test
    public void aGroupOfNoSchoolClosesTheCenter() throws Exception {
        signIn("13800021002");
        Activity center = openCenter(null);
        assertTrue(center.isFinishing());
    }
}
