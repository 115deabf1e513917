/*
 * Creates a group of type "1" and posts one message of type "1035" to it. It then opens the
 * subscriber message list fragment with the group's id, number, name and type as arguments. The
 * page must show the group name and the message in its cards. The group is then renamed through
 * the same add endpoint with its id, and the device group list is synced. After that, the title
 * must follow the new name.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A subscriber's page lists the messages the subscriber sent. */
public class SubscriberMessageListTest extends AppTest {

    @Test
    public void subscriberPageShowsItsMessages() throws Exception {
        register("13800000032", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000032", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School News\",\"type\":\"1\"}]}");
        // Index 0 is the one group this test created.
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"Sports day on Friday\"}}");

        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", group.get("number").getAsString());
        args.putString("group_name", "School News");
        args.putString("group_type", "1");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), SubscriberMessageListFragment.class, args)).setup().get();
        run();

        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "School News"));
        assertTrue(cardsShow(root, "Sports day on Friday"));

        // Renamed while the page is open: the synced row's name becomes the title.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"id\":\"" + groupId + "\",\"name\":\"Campus News\",\"type\":\"1\"}]}");
        // The open page serves as the context, and its title changes only after this sync and
        // settle.
        GroupManager.getInstance(page).syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        assertTrue(showsText(root, "Campus News"));
    }
}
