/*
 * Seeds a group named Class Four with one added person and builds Main from the sign-in intent, so
 * the main page has that group open. It then builds GroupContactListFragment in a NormalActivity
 * and checks the page's title and rows. Rows are taken straight from the ListView's adapter
 * through getView rather than from layout, so every row is checked whether or not it would be on
 * screen.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** The contacts page lists the members of the group that the main page has open. */
public class GroupContactListTest extends AppTest {

    @Test
    public void contactsOfTheOpenGroupShow() throws Exception {
        register("13800000034", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000034", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Four\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // addPersons takes the group's number, not its id, as groupId.
        postAsUser("/business/classmanage/addPersons.json", "{\"persons\":[{\"groupId\":\""
                + group.get("number").getAsString() + "\",\"name\":\"Lee\",\"mobile\":\"13800000035\"}]}");

        // Main is built and settled first, because the contacts page shows the group that the main
        // page opened.
        Robolectric.buildActivity(Main.class, main).setup();
        settle();
        Activity contacts = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), GroupContactListFragment.class)).setup().get();
        settle();

        assertTrue(showsText(contacts.getWindow().getDecorView(), "Class Four"));
        ListView list = (ListView) contacts.findViewById(R.id.contact_list).findViewById(R.id.list);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // listed stays true once any row shows the added person's name; a null row counts as
            // no match.
            listed |= row != null && showsText(row, "Lee");
        }
        assertTrue(listed);
    }
}
