/*
 * Drives a class patrol record from start to end against the test server. A user is registered and
 * signed in, a group is created through the API, and the patrol page is opened for that group's
 * number. Typing text and tapping the title bar's right button must store a message of type 1286
 * tied to the group's id and close the page. The main page is then built from the intent that
 * sign-in started, and its card for that text must open the detail fragment, which stays open and
 * shows the text.
 */
package cn.soldalix.architecture.patrol_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** A class patrol record (type 1286) is published from the group's publish menu, and its card opens it. */
public class PatrolClassTest extends AppTest {

    @Test
    public void patrolRecordIsPublishedAndItsCardOpensIt() throws Exception {
        register("13800002731", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800002731", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // The patrol page is opened by the group's number, while the stored message is checked
        // below against the group's id; both are read from the same store record.
        Activity page = Robolectric.buildActivity(NormalActivity.class, PatrolClassMainFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString())).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.patrol_class_title)));
        ((EditText) page.findViewById(R.id.text)).setText("Second period: all seated");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1286", kept.get("type").getAsString());
        assertEquals(group.get("id").getAsString(), kept.get("groupId").getAsString());
        assertTrue(page.isFinishing());

        // Its card on the main page opens the record, found in its group.
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        Intent opened = tapCard(home, "Second period: all seated");
        // The na_zz extra carries the class name of the fragment that the NormalActivity built
        // from this intent will host, so comparing it checks where the card leads before the
        // detail is started.
        assertEquals(PatrolClassDetailFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity detail = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        assertTrue(!detail.isFinishing());
        assertTrue(showsText(detail.getWindow().getDecorView(), "Second period: all seated"));
    }
}
