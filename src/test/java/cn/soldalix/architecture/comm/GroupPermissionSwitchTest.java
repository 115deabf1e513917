/*
 * Opens a group's permission switches page as either a manager or a plain member. openSwitches
 * registers, creates a group and syncs the group list and its members through GroupManager,
 * settling after each call. It then sets the local role of the group's member rows to "1" or "2"
 * before building the page. box finds a row's checkbox. In the manager test, tapping the chat
 * switch must make the server store isChat as "1". In the member test, the switch must be disabled
 * and the server must have no isChat at all.
 */
package cn.soldalix.architecture.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.CheckBox;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's permission switches show its settings, and a manager's change is kept by the server. */
public class GroupPermissionSwitchTest extends AppTest {

    private Activity openSwitches(String mobile, boolean asManager) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\",\"userType\":\"1\"}]}");
        GroupManager manager = GroupManager.getInstance(RuntimeEnvironment.getApplication());
        // The group list must be local before the members are requested, so settle follows each
        // sync.
        manager.syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        manager.getMembers(UserInfo.getInstance().getUserId(), null, group.get("id").getAsString(), "1", true, 0L, null);
        settle();
        // The member sync keeps no role, so the user's row is marked as the group's manager here.
        ContentValues role = new ContentValues();
        // The selection gNo=? updates every member row kept for the group's number, not only the
        // signed-in user's row.
        role.put("type", asManager ? "1" : "2");
        RuntimeEnvironment.getApplication().getContentResolver().update(ContentUris2.Members.CONTENT_URI,
                role, "gNo=?", new String[]{group.get("number").getAsString()});
        // As the group's info page opens its settings row.
        return Robolectric.buildActivity(NormalActivity.class, GroupPermissionSwitchFragment.createIntent(
                RuntimeEnvironment.getApplication(), false, group.get("number").getAsString())).setup().get();
    }

    /**
     * Each switch row holds its checkbox under the same id, chk_is_work_on.
     */
    private static CheckBox box(Activity a, int row) {
        return a.findViewById(row).findViewById(R.id.chk_is_work_on);
    }

    @Test
    public void managerTurnsMemberChatOn() throws Exception {
        Activity switches = openSwitches("13800000761", true);
        // Opened as a manager, the page stays open. Chat starts unchecked and can be changed.
        assertFalse(switches.isFinishing());
        CheckBox chat = box(switches, R.id.chat_layout);
        assertFalse(chat.isChecked());
        assertTrue(chat.isEnabled());

        // The tap is sent to the server, and settle lets the request finish before the store is
        // read.
        chat.performClick();
        settle();
        assertEquals("1", server.getStore().list("groups").get(0).get("isChat").getAsString());
    }

    @Test
    public void plainMemberOnlySeesTheSwitches() throws Exception {
        CheckBox chat = box(openSwitches("13800000762", false), R.id.chat_layout);
        // A plain member's switch is disabled. The group on the server has no isChat field, so no
        // change was sent.
        assertFalse(chat.isEnabled());
        assertFalse(server.getStore().list("groups").get(0).has("isChat"));
    }
}
