/*
 * Checks that adding a default handler on the work order approval page is saved on the server. The
 * test signs in, creates a Sales group and opens WorkProjectApproveFragment in NormalActivity with
 * the group's number, name and id and the type "12". The add button of the SelectManagerView
 * starts a person picker, which is answered with the user's own relation. The stored audit record
 * and the view's list are then compared with what was sent.
 */
package cn.soldalix.architecture.crm.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.SelectManagerView;

/** The default handlers of a work order type are added by the approver; the server keeps them. */
public class WorkOrderHandlersTest extends AppTest {

    @Test
    public void handlerIsAddedToTheWorkOrderType() throws Exception {
        register("13800000077", "secret1");
        Activity login = AppStartTest.signIn("13800000077", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call removes one started intent from the queue, and the loop ends when none remain.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        JsonObject me = server.getStore().list("relations").get(0);
        Activity page = Robolectric.buildActivity(NormalActivity.class, WorkProjectApproveFragment.createIntent(
                RuntimeEnvironment.getApplication(), g.get("number").getAsString(), "Sales",
                g.get("id").getAsString(), null, "12")).setup().get();
        SelectManagerView manager = page.findViewById(R.id.select_manager);

        manager.findViewById(R.id.add).performClick();
        // The add button's started intent is answered directly with a one-element JSON array under
        // "text", so no picker page is built.
        ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("text", "[" + me + "]"));
        settle();

        List<JsonObject> kept = server.getStore().list("workOrderAudits");
        assertEquals(1, kept.size());
        // The type given as the last createIntent argument comes back as obj, and the group number
        // comes back as extension.
        assertEquals("12", kept.get(0).get("obj").getAsString());
        assertEquals(g.get("number").getAsString(), kept.get(0).get("extension").getAsString());
        assertEquals(me.get("userId").getAsString(), kept.get(0).get("userId").getAsString());
        assertEquals("1", kept.get(0).get("status").getAsString());
        // The view holds exactly the one handler, under the name the server stored for it.
        assertEquals(1, manager.getDatas().size());
        assertEquals(kept.get(0).get("name").getAsString(), manager.getDatas().get(0).getName());
    }
}
