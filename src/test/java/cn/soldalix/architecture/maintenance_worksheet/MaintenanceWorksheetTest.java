/*
 * Publishes and withdraws maintenance orders against the fake server. Publishing with app type
 * 1302 stores a message of type 130201; withdrawing through DeleteMaintenanceOrderFragment sets
 * its status to "d" with the given closeReason. signInWithGroup fills the shared group field,
 * which withdraw and the publish test read. withdraw posts an order straight to the server, then
 * opens the withdraw page for it. One test reaches withdrawal from the home list's card through
 * the detail page's more menu, and also checks the message is gone from the local store. A blank
 * reason shows a hint and leaves status "1".
 */
package cn.soldalix.architecture.maintenance_worksheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A maintenance work sheet (app 1302) is published as a maintenance order (130201); an order is withdrawn with a reason. */
public class MaintenanceWorksheetTest extends AppTest {

    /**
     * Set by signInWithGroup or by the test that builds the home page; it is the store's only
     * group.
     */
    private JsonObject group;

    /**
     * Must run before withdraw or the publish page, both of which read group.
     */
    private void signInWithGroup(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        group = server.getStore().list("groups").get(0);
    }

    @Test
    public void workSheetIsPublishedToTheGroup() throws Exception {
        signInWithGroup("13800002751");
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "North School", "1", "1302")).setup().get();
        settle();
        // Type 1302 shows the work-sheet title; the text is the only field filled before saving.
        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.maintenance_worksheet_title)));
        ((EditText) page.findViewById(R.id.text)).setText("The tap in room 3 drips");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The sheet is stored with the order type 130201, not the app type 1302.
        assertEquals("130201", server.getStore().list("messages").get(0).get("type").getAsString());
        assertTrue(page.isFinishing());
    }

    /** Opens the withdraw page of an order, as the order's delete menu item does, and confirms the reason. */
    private Activity withdraw(String reason) throws Exception {
        // Posts the order directly, so it is the store's first message; its server id and the
        // group number address the withdraw page.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"130201\",\"content\":\"Broken window\"}}");
        Activity page = Robolectric.buildActivity(NormalActivity.class, DeleteMaintenanceOrderFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString(),
                server.getStore().list("messages").get(0).get("id").getAsString())).setup().get();
        ((EditText) page.findViewById(R.id.content_edit)).setText(reason);
        // The right title button confirms the reason; settle lets the request finish before the
        // caller reads the store.
        page.findViewById(R.id.title_right_btn).performClick();
        settle();
        return page;
    }

    @Test
    public void orderIsWithdrawnWithItsReason() throws Exception {
        signInWithGroup("13800002752");
        Activity page = withdraw("Fixed by the caretaker");

        JsonObject order = server.getStore().list("messages").get(0);
        // Withdrawing keeps the message and marks it "d" with the reason as closeReason.
        assertEquals("d", order.get("status").getAsString());
        assertEquals("Fixed by the caretaker", order.get("closeReason").getAsString());
        assertTrue(page.isFinishing());
    }

    /** The order's page (its more button's Delete) opens its withdrawal; withdrawn, it leaves the group's list. */
    @Test
    public void publishedOrderIsWithdrawnFromItsPage() throws Exception {
        register("13800002754", "secret1");
        // The started main intent is kept so the home page can be built from it after publishing.
        Intent main = awaitNextStarted(AppStartTest.signIn("13800002754", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        group = server.getStore().list("groups").get(0);
        Activity sheet = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "North School", "1", "1302")).setup().get();
        ((EditText) sheet.findViewById(R.id.text)).setText("The tap in room 3 drips");
        sheet.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        // The home page lists the published sheet's card; tapping it yields the detail page's
        // intent.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, tapCard(home, "The tap in room 3 drips")).setup().get();
        settle();

        // The more button opens a dialog list; its last row is checked to read Delete before it is
        // clicked.
        shownView(detail.getWindow().getDecorView(), R.id.more).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // last is count minus one; with three options it is index 2, passed as both position and
        // id.
        int last = options.getAdapter().getCount() - 1;
        View delete = options.getAdapter().getView(last, null, options);
        assertTrue(showsText(delete, detail.getString(R.string.delete)));
        options.performItemClick(delete, last, last);
        // Delete starts the withdraw page; the test builds it from that started intent.
        Activity page = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(detail)).setup().get();
        ((EditText) page.findViewById(R.id.content_edit)).setText("Fixed by the caretaker");
        page.findViewById(R.id.title_right_btn).performClick();
        settle();

        JsonObject order = server.getStore().list("messages").get(0);
        assertEquals("d", order.get("status").getAsString());
        // Besides the server status, the local message for this group, id and user must no longer
        // exist.
        assertFalse(ContentQueries.Message2.existsByMsgId(page, MessageManager.buildGroupUri(group.get("number").getAsString()),
                order.get("id").getAsString(), UserInfo.getInstance().getUserId()));
    }

    @Test
    public void orderWithoutReasonIsKept() throws Exception {
        signInWithGroup("13800002753");
        // A reason of only spaces is rejected: a hint toast, status stays "1" and the page stays
        // open.
        Activity page = withdraw("  ");

        assertEquals(page.getString(R.string.delete_maintenance_order_hint), ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.getStore().list("messages").get(0).get("status").getAsString());
        assertTrue(!page.isFinishing());
    }
}
