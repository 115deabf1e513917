/*
 * Tests the V-show follow list, whose rows carry a checkbox showing whether a V-show is followed.
 * openList signs in, adds the user's own V-show group (type 22) and puts another V-show group
 * straight into the mock server's store. It then syncs the group list and opens the list page
 * through newVShowIntent. Rows are found and clicked by their text, and the store's
 * "vshowSubscribes" records show what was sent.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** V-shows followed: another class's V-show ticked is followed; one's own stays followed. */
public class VShowSubscriberTest extends AppTest {

    /** Opens the list from the user's own V-show group, with another class's V-show beside it. */
    private ListView openList(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        awaitNextStarted(login);
        // The loop has an empty body. It only drains the activities that sign-in started for a
        // result.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One Show\",\"type\":\"22\"}]}");
        // Class Two Show is written straight into the store, so the user is not a member of it.
        JsonObject other = new JsonObject();
        other.addProperty("id", "990001");
        other.addProperty("number", "990001");
        other.addProperty("name", "Class Two Show");
        other.addProperty("type", "22");
        other.addProperty("status", "1");
        server.getStore().put("groups", "990001", other);
        // The group list is synced and settled after the store change, before the page opens.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        // The first listed group is taken as the user's own, which was added before the other was
        // stored.
        JsonObject own = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.newVShowIntent(
                RuntimeEnvironment.getApplication(), own.get("id").getAsString(), own.get("number").getAsString(),
                "Class One Show", "22")).setup().get();
        settle();
        // The list is read from the first fragment of the NormalActivity, which is cast to
        // VShowSubscriberFragment.
        return ((VShowSubscriberFragment) ((NormalActivity) page).getSupportFragmentManager().getFragments().get(0)).getListView();
    }

    /**
     * Each row is built with a null convertView, so its checkbox reflects the adapter's state at
     * the moment of the call.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (showsText(v, name)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Every row showing the name is clicked, not only the first.
     */
    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (showsText(list.getAdapter().getView(i, null, list), name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
    }

    private static boolean checked(ListView list, String name) {
        // This throws if no row shows the name.
        return ((CheckBox) row(list, name).findViewById(R.id.checkbox)).isChecked();
    }

    @Test
    public void anotherClassShowTickedIsFollowed() throws Exception {
        ListView list = openList("13800027011");
        assertTrue(checked(list, "Class One Show"));
        assertFalse(checked(list, "Class Two Show"));

        click(list, "Class Two Show");
        settle();

        // A follow is stored under the user id joined to the V-show's id 990001 with "-".
        assertNotNull(server.getStore().get("vshowSubscribes", UserInfo.getInstance().getUserId() + "-990001"));
        assertTrue(checked(list, "Class Two Show"));
    }

    @Test
    public void ownClassShowIsNotSwitchedOff() throws Exception {
        ListView list = openList("13800027012");
        // Toasts are reset first, so a null toast afterwards means the click showed none.
        ShadowToast.reset();
        click(list, "Class One Show");
        settle();

        // Nothing is sent: the server would have refused it with a message.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(checked(list, "Class One Show"));
        // The store holds no follow records at all after the click.
        assertEquals(0, server.getStore().list("vshowSubscribes").size());
    }
}
