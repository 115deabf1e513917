/*
 * Opens GroupMessageListFragment for one group through NormalActivityUtil.createFragmentIntent,
 * with the group's id, number, name and type passed as arguments. One message of type 1035 is
 * posted before the page opens and must show as a card, with the group's name also on screen. A
 * second message is posted afterwards and must show only after the refresh step.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A group's own message page: its cards show, and a pull brings the newest. */
public class GroupMessageListTest extends AppTest {

    @Test
    public void groupPageShowsItsCardsAndRefreshes() throws Exception {
        register("13800000031", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000031", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        // This message's groupId field carries the group's id.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"First news\"}}");

        // The fragment reads its group from these arguments, which the intent carries to
        // NormalActivity.
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", group.get("number").getAsString());
        args.putString("group_name", "Class One");
        args.putString("group_type", "1");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), GroupMessageListFragment.class, args)).setup().get();
        run();
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Class One"));
        assertTrue(cardsShow(root, "First news"));
        // The second message is not posted yet, so its absence here shows the later card comes
        // from the refresh.
        assertFalse(cardsShow(root, "Second news"));

        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"Second news\"}}");
        // The refresh is driven by setRefreshing(false) on the page's MGSwipeRefreshListView, and
        // run() follows before the second card is checked.
        find(root, MGSwipeRefreshListView.class).setRefreshing(false);
        run();
        assertTrue(cardsShow(root, "Second news"));
    }
}
