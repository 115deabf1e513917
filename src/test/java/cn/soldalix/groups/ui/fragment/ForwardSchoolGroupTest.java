/*
 * Tests forwarding a school notice to its classes. `openForward` builds a school with two child
 * classes and a 1016 notice, opens the main page so the app loads the groups, then opens the
 * forward page. `list` lays the recycler out so its rows exist; `copies` finds forwarded messages
 * by their `refId`. One test picks the second class; the other sends with nothing picked.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** A school's notice forwarded to the school's groups picked from its list. */
public class ForwardSchoolGroupTest extends AppTest {

    /**
     * Id of the notice; copies point back to it through `refId`.
     */
    private String messageId;

    private Activity openForward(String mobile) throws Exception {
        register(mobile, "secret1");
        // The main page's intent is kept so the main page can be built after the groups exist.
        android.content.Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\"}]}");
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        // Two classes of type 2 under the school, linked by `parentId`.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\",\"parentId\":\"" + school
                + "\"},{\"name\":\"Class Two\",\"type\":\"2\",\"parentId\":\"" + school + "\"}]}");
        // The notice, type 1016, posted in the school.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + school
                + "\",\"type\":\"1016\",\"title\":\"Open day\",\"content\":\"Parents are welcome\"}}");
        messageId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The main page brings the user's groups into the app.
        Robolectric.buildActivity(Main.class, main).setup();
        // Lets the main page load the groups before the forward page reads them.
        settle();
        Activity page = Robolectric.buildActivity(NormalActivity.class, ForwardSchoolGroupFragment.newIntent(
                RuntimeEnvironment.getApplication(), messageId, "1016", school, null)).setup().get();
        settle();
        return page;
    }

    private static RecyclerView list(Activity page) {
        RecyclerView list = page.findViewById(R.id.recycle_view);
        // A RecyclerView creates its row views only once measured and laid out; without this,
        // `getChildAt` finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private List<JsonObject> copies() {
        List<JsonObject> found = new ArrayList<>();
        // Only messages whose `refId` is the notice's id count, so the notice itself is left out.
        for (JsonObject m : server.getStore().list("messages")) {
            if (m.has("refId") && messageId.equals(m.get("refId").getAsString())) found.add(m);
        }
        return found;
    }

    @Test
    public void noticeIsForwardedToThePickedGroup() throws Exception {
        Activity page = openForward("13800004201");
        RecyclerView list = list(page);
        assertTrue(showsText(list, "Class One"));
        assertTrue(showsText(list, "Class Two"));

        // Row 0 selects all; row 2 is the second class.
        list.getChildAt(2).performClick();
        // Sends the forward to the picked class.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        List<JsonObject> copies = copies();
        // Exactly one copy was made, for Class Two only.
        assertEquals(1, copies.size());
        assertEquals("Class Two", copies.get(0).get("groupName").getAsString());
        assertEquals("Open day", copies.get(0).get("title").getAsString());
        assertEquals(page.getString(R.string.select_groups_to_forward_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void nothingPickedForwardsNothing() throws Exception {
        Activity page = openForward("13800004202");
        // Lays the list out but picks no row.
        list(page);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(copies().isEmpty());
        // With nothing picked, nothing is sent and the page stays open.
        assertFalse(page.isFinishing());
    }
}
