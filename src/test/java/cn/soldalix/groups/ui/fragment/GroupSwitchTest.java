/*
 * Checks that switching off a group app on the group's switch page reaches the server and shows on
 * the row. A group is created, an app relation of type 1265 is attached to it on the server, and
 * GroupApi.requestGroup is called and settled before the page opens. The page's list is measured
 * and laid out so its rows exist, and the row showing the app is found by its text. Its checkbox
 * must start checked, and one click on the row must leave the server's app with displayMode "2"
 * and the box unchecked.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupApi;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's app switches: an app tapped off is kept off by the server and shows off. */
public class GroupSwitchTest extends AppTest {

    @Test
    public void appSwitchedOffIsKept() throws Exception {
        register("13800022401", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800022401", "secret1"));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        String id = group.get("id").getAsString();
        String number = group.get("number").getAsString();
        // The relation is posted by group id, with the app's type, name and category name.
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\"" + id
                + "\",\"type\":\"1265\",\"name\":\"School fees\",\"categoryName\":\"Finance\"}]}");
        new GroupApi(RuntimeEnvironment.getApplication())
                .requestGroup(UserInfo.getInstance().getUserId(), number, null, null);
        settle();

        // As the work summary page's app setting row opens it.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createGroupSwitchIntent(
                RuntimeEnvironment.getApplication(), id, number, "Class One", "1")).setup().get();
        settle();
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "School fees"));
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycle_view);
        // A MeasureSpec of 0 is UNSPECIFIED with size 0 in both directions; laying the list out at
        // 480x800 afterwards creates the rows the loop below searches.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = null;
        // If several rows show the text, the last one wins; if none does, row stays null and the
        // test fails on the next line.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), "School fees")) row = list.getChildAt(i);
        }
        assertTrue(((CheckBox) row.findViewById(R.id.chk_is_work_on)).isChecked());
        // The click is on the row itself, not on the checkbox, and it must also flip the checkbox.
        row.performClick();
        settle();

        JsonObject app = server.getStore().list("groupApps").get(0);
        // After switching off, the server's app record holds displayMode "2".
        assertEquals("2", app.get("displayMode").getAsString());
        assertFalse(((CheckBox) row.findViewById(R.id.chk_is_work_on)).isChecked());
    }
}
