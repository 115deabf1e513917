/*
 * Checks that LYTeacherMainActivity puts LyBabeGroupFragment in content_frame for a user with one
 * group and one posted message. The fragment must show the group's name and, in its list, the
 * message. The group and message are created through the server endpoints first, and the activity
 * is then built from the sign-in's next intent.
 */
package cn.soldalix.oem.ly_fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.oem.acvtivity.LYTeacherMainActivity;

/** The teacher's home shows the class page: the group opened, under its name, with its cards. */
public class LyBabeGroupTest extends AppTest {

    @Test
    public void classPageShowsTheGroupWithItsCards() throws Exception {
        register("13800000123", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000123", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        // The message is linked to the group by its groupId and carries a type code passed as it
        // stands.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"Sports day\"}}");

        LYTeacherMainActivity home = Robolectric.buildActivity(LYTeacherMainActivity.class,
                new Intent(main).setClass(RuntimeEnvironment.getApplication(), LYTeacherMainActivity.class)).setup().get();
        // Settled twice, so loads started by the first pass also complete.
        settle();
        settle();

        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(page instanceof LyBabeGroupFragment);
        assertTrue(showsText(page.getView().findViewById(R.id.group_name), "Class One"));
        // Rows are made straight from the adapter with getView, because the list is never laid out
        // here.
        ListView list = ((LyBabeGroupFragment) page).getListView();
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The or-assignment keeps shown true once any row holds the text; one matching row is
            // enough.
            shown |= showsText(list.getAdapter().getView(i, null, list), "Sports day");
        }
        assertTrue(shown);
    }
}
