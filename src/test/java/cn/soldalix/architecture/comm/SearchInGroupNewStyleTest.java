/*
 * Registers and signs in a user, creates one group through the test server, and builds the group's
 * search page from a ParameterEntity that holds that group's number, id, name, type "2" and the
 * manager flag. Tapping the header's avatar must start an activity whose na_zz extra names
 * GroupInfoFragment and whose group_number extra is the created group's number.
 */
package cn.soldalix.architecture.comm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's search page, as its message list's search entry opens it: the header's avatar opens the group's info. */
public class SearchInGroupNewStyleTest extends AppTest {

    @Test
    public void avatarOpensTheGroupsInfo() throws Exception {
        register("13800000831", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000831", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The store holds only the group added just above, so index 0 is that group, and its
        // server-assigned number and id feed the page's entity.
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        ParameterEntity entity = new ParameterEntity.Builder().groupNumber(number).groupId(group.get("id").getAsString())
                .groupName("Class One").groupType("2").manager(Boolean.TRUE).build();
        Activity search = Robolectric.buildActivity(NormalActivity.class,
                SearchInGroupNewStyleFragment.newIntent(RuntimeEnvironment.getApplication(), entity)).setup().get();
        settle();
        recyclerRow(search, 0);
        search.findViewById(R.id.user_avatar).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals("cn.soldalix.groups.ui.fragment.GroupInfoFragment", opened.getStringExtra("na_zz"));
        assertEquals(number, opened.getStringExtra("group_number"));
    }
}
