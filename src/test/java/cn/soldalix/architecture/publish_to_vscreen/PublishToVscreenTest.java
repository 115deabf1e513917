/*
 * Checks the picker that chooses the screens a message is published to. A school group is created
 * through GroupManager, and a class (type 2) and a staff group (type 3) are added under it through
 * parentId. The picker, opened with message type 1143 and the school's number, must list three
 * rows. Tapping rows 1 and 2 and then the title bar's right button sets a result intent.
 * Utility.parseSelection reads that intent once per key, the class under one key and the group
 * under the other.
 */
package cn.soldalix.architecture.publish_to_vscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSelection2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;

/** The screens a message is published to are picked by the school's classes and groups. */
public class PublishToVscreenTest extends AppTest {

    @Test
    public void pickedClassAndGroupAreTheMessagesScreens() throws Exception {
        register("13800002741", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002741", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("North School");
        info.setType("1");
        // The school is added through GroupManager with type 1 and the current user's id; settle()
        // lets its request reach the store before the school's record is read.
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject school = server.getStore().list("groups").get(0);
        String id = school.get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1A\",\"type\":\"2\",\"parentId\":\"" + id
                + "\"},{\"name\":\"Staff room\",\"type\":\"3\",\"parentId\":\"" + id + "\"}]}");
        // The publish pages open the picker with the school's number and no earlier pick.
        Activity picker = Robolectric.buildActivity(NormalActivity.class, SelectPublishToVscreenFragment.newIntent(
                RuntimeEnvironment.getApplication(), "1143", school.get("number").getAsString(), null, null, null))
                .setup().get();
        settle();
        RecyclerView rows = picker.findViewById(R.id.recycle_view);
        // Three rows: the two children tapped below at positions 1 and 2, plus a row at position 0
        // that is never tapped.
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        picker.findViewById(R.id.title_right_btn).performClick();

        // The class and the group come back under the keys the publish pages read.
        Intent result = shadowOf(picker).getResultIntent();
        GroupSelection2 classes = Utility.parseSelection(result, JsonUtils.getGson(), "class_is_open_anonymous");
        GroupSelection2 groups = Utility.parseSelection(result, JsonUtils.getGson(), "end_class_initiative ");
        assertEquals("Class 1A", classes.data.get(0).getName());
        // Each selection must hold exactly one entry, so a pick that lands in both lists or in
        // neither fails here.
        assertEquals(1, classes.data.size());
        assertEquals("Staff room", groups.data.get(0).getName());
        assertEquals(1, groups.data.size());
    }
}
