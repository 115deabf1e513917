package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** Groups: members are added to a group and listed. */
public class GroupsTest extends AppTest {

    /** Signs the owner in and creates a group on the server; returns the group. */
    private JsonObject ownerWithGroup() throws Exception {
        register("13800000021", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000021", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\",\"type\":\"1\"}]}");
        return server.getStore().list("groups").get(0);
    }

    private static String str(JsonObject o, String name) {
        return o.get(name).getAsString();
    }

    @Test
    public void memberIsAddedDirectlyAndListed() throws Exception {
        JsonObject group = ownerWithGroup();
        Context app = RuntimeEnvironment.getApplication();

        Activity add = Robolectric.buildActivity(DirectAddPerson.class, DirectAddPerson.newIntent(app,
                str(group, "number"), "Class A", "1")).setup().get();
        ((EditText) add.findViewById(R.id.nick_name)).setText("Lee");
        ((EditText) add.findViewById(R.id.mobile_num)).setText("13800000022");
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(2, server.getStore().list("relations").size());
        Activity members = Robolectric.buildActivity(GroupMembers.class, GroupMembers.createIntent(app,
                str(group, "id"), str(group, "number"), "Class A", "1")).setup().get();
        settle();
        assertTrue(showsText(members.getWindow().getDecorView(), "Lee"));
    }

    @Test
    public void shortMobileNumberIsRefusedBeforeSending() throws Exception {
        JsonObject group = ownerWithGroup();

        Activity add = Robolectric.buildActivity(DirectAddPerson.class, DirectAddPerson.newIntent(
                RuntimeEnvironment.getApplication(), str(group, "number"), "Class A", "1")).setup().get();
        ((EditText) add.findViewById(R.id.nick_name)).setText("Lee");
        ((EditText) add.findViewById(R.id.mobile_num)).setText("138000");
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(add.getString(R.string.phone_length_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getStore().list("relations").size());
    }
}
