/*
 * A signed-in user creates a class, opens the main page, switches to the members tab and taps the
 * add-members row, which starts the add page. The identity is answered by hand with "2", a
 * nickname and mobile number are typed, and the form is sent. The test then checks the new
 * relation in the server store and the name shown on the class's members page.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.ContactListView;

/** Members are added to a class from the "add members" row of the main page's Members tab. */
public class AddMembersTest extends AppTest {

    @Test
    public void memberIsAddedToTheClass() throws Exception {
        register("13800000066", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000066", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"2\",\"userType\":\"1\"}]}");
        JsonObject klass = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        // The tabs: newest, apps, members, notifications; the members' list scrolled up to its top rows.
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(2).select();
        run();
        ((ListView) find(page.getWindow().getDecorView(), ContactListView.class).findViewById(R.id.list)).scrollListBy(-10000);
        run();
        tapText(page.getWindow().getDecorView(), page.getString(R.string.group_members_add_members));

        // The page the tap started is built from the intent recorded on the main page's shadow.
        Activity add = Robolectric.buildActivity(NormalActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(showsText(add.findViewById(R.id.content), add.getString(R.string.add_group_member_from_other_group)));
        // The person is a teacher of the class, as the identity page hands it back.
        add.findViewById(R.id.identity_view).performClick();
        // The identity picker's result is delivered by hand. Its "text" extra, "2", is what the
        // stored member's userType is checked against.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "2"));
        ((EditText) add.findViewById(R.id.nick_name)).setText("Lee");
        ((EditText) add.findViewById(R.id.mobile_num)).setText("13800000067");
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(add.isFinishing());
        // Index 1, because one relation is already in the store before the member is added.
        JsonObject lee = server.getStore().list("relations").get(1);
        assertEquals("Lee", lee.get("name").getAsString());
        assertEquals("2", lee.get("userType").getAsString());
        Activity members = Robolectric.buildActivity(GroupMembers.class, GroupMembers.createIntent(page,
                klass.get("id").getAsString(), klass.get("number").getAsString(), "Class 1", "2")).setup().get();
        settle();
        assertTrue(showsText(members.getWindow().getDecorView(), "Lee"));
    }
}
