/*
 * Creates one group for a newly registered user and builds MainActivity from the sign-in intent.
 * It adds SessionListFragment straight into the activity's content view with commitNow. It checks
 * that the list holds exactly one row, showing the group name and chat_group_title_fmt filled with
 * it. A click on that row must start a chat whose extras carry the group name and chat_type "2".
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.oem.acvtivity.MainActivity;

/** The sessions page of the tabbed home lists a chat for each of the user's groups. */
public class SessionListTest extends AppTest {

    @Test
    public void eachGroupShowsAsAChatThatOpens() throws Exception {
        register("13800000037", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000037", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Five\",\"type\":\"1\"}]}");

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(main).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        SessionListFragment sessions = SessionListFragment.newInstance();
        // commitNow attaches the fragment synchronously, so its view exists for the lookup below.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, sessions).commitNow();
        settle();

        ListView list = (ListView) sessions.getView().findViewById(R.id.list);
        // Exactly one row, for the user's only group.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(showsText(row, "Class Five"));
        assertTrue(showsText(row, home.getString(R.string.chat_group_title_fmt, "Class Five")));

        // The row from getView is clicked at position 0 with id 0.
        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("Class Five", chat.getStringExtra("chat_user_name"));
        assertEquals("2", chat.getStringExtra("chat_type"));
    }
}
