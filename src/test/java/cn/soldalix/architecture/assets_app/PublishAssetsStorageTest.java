/*
 * Drives the asset-storage screen under Robolectric and checks what reaches the test server's
 * in-memory store. openStorage signs a new user in, creates a group through the server and records
 * it in GroupSession, seeds one asset type, then launches the storage screen. The first test opens
 * the nested add-item and type-picker screens and hands each screen's result back by hand. It then
 * checks that exactly one message with the expected type and item json was stored. The second test
 * submits with no items and expects a hint toast and an empty message list.
 */
package cn.soldalix.architecture.assets_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Assets are stored: the storage request lists typed items and goes to the group. */
public class PublishAssetsStorageTest extends AppTest {

    /** Signs in, makes a group and opens it, with one consumable type in the school's list. */
    private Activity openStorage() throws Exception {
        register("13800000031", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000031", "secret1"));
        // The group is created through the server endpoint so the store assigns its number and id;
        // get(0) on the next line relies on this being the user's only group.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // Records the new group in GroupSession with the server's number and id; the null and
        // literal arguments are passed as they stand.
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "Office", g.get("id").getAsString(),
                "1", null, null, true);
        // The type is written straight into the store under key 501, the categoryId the first test
        // later expects in the sent json; it is the only row the type picker can show.
        JsonObject type = new JsonObject();
        type.addProperty("id", 501);
        type.addProperty("name", "Paper");
        type.addProperty("parentName", "Stationery");
        type.addProperty("type", "2");
        server.getStore().put("assetTypes", "501", type);
        return Robolectric.buildActivity(NormalActivity.class, PublishAssetsStorageFragment.newIntent(
                RuntimeEnvironment.getApplication(), "Storage")).setup().get();
    }

    /**
     * Robolectric does not lay out a RecyclerView by itself, so the list is measured and laid out
     * at a fixed 480x800 to create view holders; a position outside the rows bound at that size
     * gives a null holder and a NullPointerException.
     */
    private static void clickRow(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recycle_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void consumablesAreStored() throws Exception {
        Activity storage = openStorage();
        storage.findViewById(R.id.assets_type_layout).performClick();
        ListView kinds = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Chooses the dialog's second entry (position and id 1), while
        // storageWithoutItemsIsNotSent picks the first.
        kinds.performItemClick(null, 1, 1);

        storage.findViewById(R.id.add_item_layout).performClick();
        // The add tap starts a screen for result; its intent builds the item screen, and its
        // request code is reused below to route the item back.
        ShadowActivity.IntentForResult add = shadowOf(storage).getNextStartedActivityForResult();
        Activity item = Robolectric.buildActivity(NormalActivity.class, add.intent).setup().get();
        item.findViewById(R.id.assets_type_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(item).getNextStartedActivityForResult();
        Activity types = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        // Lets the picker load its rows from the store; without it clickRow finds no holder at
        // position 0.
        settle();
        clickRow(types, 0);
        // Delivers the picker's result intent to the item screen under the original request
        // intent, as if the picker had returned.
        shadowOf(item).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        ((EditText) item.findViewById(R.id.amount_edit_text).findViewById(R.id.value)).setText("20");
        // Confirming the item sets the item screen's result intent, which the storage screen then
        // receives.
        item.findViewById(R.id.title_right_btn).performClick();
        // Both screens are NormalActivity intents, so the result goes back by its request code.
        shadowOf(storage).callOnActivityResult(add.requestCode, Activity.RESULT_OK, shadowOf(item).getResultIntent());

        storage.findViewById(R.id.title_right_img_btn).performClick();
        // Polls for at most five settle rounds and stops as soon as a message is stored.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("130501", sent.get(0).get("type").getAsString());
        String json = sent.get(0).get("msgJson").getAsString();
        // The json is the assertion message, so a failure shows what was sent; 501 comes from the
        // seeded type and 20 from the amount typed on the item screen.
        assertTrue(json, json.contains("\"categoryId\":501") && json.contains("\"applyAmount\":20"));
    }

    @Test
    public void storageWithoutItemsIsNotSent() throws Exception {
        Activity storage = openStorage();
        storage.findViewById(R.id.assets_type_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);

        // No item was added, so the screen must stop before posting.
        storage.findViewById(R.id.title_right_img_btn).performClick();
        // One round is enough here, since nothing should be posted and only the store and the
        // toast are checked.
        settle();

        assertTrue(server.getStore().list("messages").isEmpty());
        assertEquals(storage.getString(R.string.hint_add_assets), ShadowToast.getTextOfLatestToast());
    }
}
