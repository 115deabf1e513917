/*
 * Tests the class join page. A signed-in user creates a type "1" group through GroupManager, and
 * the test reads the group's id back from the server store. It then opens
 * TreeGroupApplyJoinClassFragment in NormalActivity with that id and the group as GroupInfo JSON.
 * One test submits a reason and expects a stored join request holding that text and the user's id,
 * and the start of Main. The other submits with no reason and expects a hint toast and no request.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** A class of a school's group tree is joined with a reason; the request waits for approval. */
public class TreeGroupJoinClassTest extends AppTest {

    /** The join page of a class, as the school's class list opens it. */
    private Activity openJoinPage() throws Exception {
        // A fresh user per test, so the group and join request lists start from this test's own
        // actions.
        register("13800001602", "secret16");
        awaitNextStarted(AppStartTest.signIn("13800001602", "secret16"));
        GroupInfo created = new GroupInfo();
        created.setName("Class Two");
        created.setType("1");
        // settle lets the add request reach the server before the store is read on the next line.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(created, UserInfo.getInstance().getUserId(), null);
        settle();
        // Takes the first stored group, which is expected to be the one just created.
        JsonObject group = server.getStore().list("groups").get(0);
        // A second GroupInfo carries the id the server assigned, which created was never given,
        // and is passed to the page as JSON.
        GroupInfo info = new GroupInfo();
        info.setGroupId(group.get("id").getAsString());
        info.setName("Class Two");
        info.setType("1");
        Intent intent = TreeGroupApplyJoinClassFragment.createIntent(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), "Class Two", "1", "1", info.toJsonString(), false);
        return Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
    }

    @Test
    public void theJoinRequestIsKeptWithItsReasonAndMainOpens() throws Exception {
        Activity page = openJoinPage();
        ((EditText) page.findViewById(R.id.text)).setText("My son is in this class");
        page.findViewById(R.id.submit).performClick();
        // awaitNextStarted yields the intent the page started after submitting, which must target
        // Main.
        Intent next = awaitNextStarted(page);

        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        // Reading the request from the server store shows the submission travelled all the way,
        // with the reason as content and the signed-in user's id.
        JsonObject request = server.getStore().list("joinRequests").get(0);
        assertEquals("My son is in this class", request.get("content").getAsString());
        assertEquals(UserInfo.getInstance().getUserId(), request.get("userId").getAsString());
    }

    @Test
    public void withNoReasonNothingIsSent() throws Exception {
        Activity page = openJoinPage();
        page.findViewById(R.id.submit).performClick();
        // settle gives any toast or request a chance to happen before the checks.
        settle();

        // The blank reason is answered with the leave_reason_hint text, and the empty joinRequests
        // list shows nothing was posted.
        assertEquals(page.getString(R.string.leave_reason_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("joinRequests").isEmpty());
    }
}
