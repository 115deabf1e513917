package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Members are added to a class from the group page's "add members" entry. */
public class AddMembersTest extends AppTest {

    @Test
    public void memberIsAddedToTheClass() throws Exception {
        register("13800000066", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000066", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"1\"}]}");
        JsonObject klass = server.getStore().list("groups").get(0);

        Activity add = Robolectric.buildActivity(NormalActivity.class, NormalActivity.newAddMembersIntent(
                RuntimeEnvironment.getApplication(), klass.get("id").getAsString(), klass.get("number").getAsString(),
                "Class 1", "1", null)).setup().get();
        assertTrue(showsText(add.findViewById(R.id.content), add.getString(R.string.add_group_member_from_other_group)));
        ((EditText) add.findViewById(R.id.nick_name)).setText("Lee");
        ((EditText) add.findViewById(R.id.mobile_num)).setText("13800000067");
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(add.isFinishing());
        assertEquals(2, server.getStore().list("relations").size());
        assertEquals("Lee", server.getStore().list("relations").get(1).get("name").getAsString());
    }
}
