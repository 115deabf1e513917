/*
 * Tests the send-goods form, which PublishMessage opens under type 1104, for a contract's goods.
 * open(false) signs in, adds a Sales group and picks a client, a contract of 3 pads and the person
 * rows. open(true) instead stores two default people for 1104 and returns once the form has
 * settled. The tests set counts and an address, check the cap at the contract's count, the region
 * label, the contract list and the default people, then read what reached the store's messages.
 */
package cn.soldalix.architecture.crm.lend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** Goods of a client's contract are sent (type 1104): how many of each, to which address, who approves and sends. */
public class PublishSendGoodsTest extends AppTest {

    /**
     * Set by open(): the member's relation named Ann Lee, used for the person rows and the default
     * people.
     */
    private JsonObject me;

    private Activity open() throws Exception {
        // Defaults to the fully picked form.
        return open(false);
    }

    /** Opens the form with its client, contract and people picked, or with the group's default people. */
    private Activity open(boolean defaults) throws Exception {
        register("13800000095", "secret1");
        Activity login = AppStartTest.signIn("13800000095", "secret1");
        assertNotNull(awaitNextStarted(login));
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        me = server.getStore().list("relations").get(0);
        me.addProperty("name", "Ann Lee");
        if (defaults) {
            // Ann's user record gets the name too, and she is stored as the 1104 default at both
            // levels 1 and 2.
            server.getStore().get("users", me.get("userId").getAsString()).addProperty("name", "Ann Lee");
            // Default people are keyed by the group's number, not its id; me.get("userId") is a
            // JSON element, so its JSON text is concatenated as it stands.
            postAsUser("/business/crm/defaultperson/add", "{\"persons\":[{\"userId\":" + me.get("userId")
                    + ",\"groupId\":\"" + g.get("number").getAsString() + "\",\"appType\":\"1104\",\"level\":1},"
                    + "{\"userId\":" + me.get("userId") + ",\"groupId\":\"" + g.get("number").getAsString()
                    + "\",\"appType\":\"1104\",\"level\":2}]}");
        }
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1104")).setup().get();
        // With defaults the form is only settled, so the default people can load; no rows are
        // picked.
        if (defaults) {
            settle();
            return page;
        }
        pick(page, R.id.crm_client_item, "{\"id\":77,\"name\":\"North School\"}");
        // The contract lists Pad with num 3, which becomes the starting count of the first product
        // row.
        pick(page, R.id.crm_contract_item, "{\"id\":88,\"name\":\"Contract 2026\",\"value\":\"100\",\"amount\":500,"
                + "\"products\":[{\"productId\":5,\"productName\":\"Pad\",\"num\":3}]}");
        pick(page, R.id.to_person, "[" + me + "]");
        pick(page, R.id.consigner_item, me.toString());
        return page;
    }

    private static EditText count(Activity page) {
        // The number field of the product list's first child.
        return ((LinearLayout) page.findViewById(R.id.product_list)).getChildAt(0).findViewById(R.id.number);
    }

    @Test
    public void goodsAreSentToTheAddressWithTheirCounts() throws Exception {
        Activity page = open();
        pick(page, R.id.area_item, "{\"area\":\"Hill District\"}");
        ((EditText) page.findViewById(R.id.address)).setText("1 Hill Road");
        ((EditText) page.findViewById(R.id.text)).setText("Two pads for the first grade");
        // Starts at the contract's 3 before being lowered to 2.
        assertEquals("3", count(page).getText().toString());
        count(page).setText("2");

        page.findViewById(R.id.title_right_img_btn).performClick();
        // Up to five settle passes let the send reach the store before the size check.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("1104", sent.get(0).get("type").getAsString());
        assertTrue(sent.get(0).get("toUsers").toString().contains("executor"));
        String json = sent.get(0).get("msgJson").getAsString();
        // msgJson carries the contract name, the lowered count 2, the area and the street address.
        assertTrue(json, json.contains("Contract 2026") && json.contains("\"useNum\":2")
                && json.contains("Hill District") && json.contains("1 Hill Road"));
    }

    @Test
    public void theAreaIsPickedByProvinceAndCity() throws Exception {
        Activity page = open();
        pickRegion(page, R.id.area_item, "Zhejiang", "Hangzhou");

        // Province and city are joined with no separator: Zhejiang + Hangzhou gives
        // ZhejiangHangzhou.
        assertEquals("ZhejiangHangzhou", ((TextView) page.findViewById(R.id.area)).getText().toString());
    }

    @Test
    public void theContractIsPickedAmongTheClientsContracts() throws Exception {
        Activity page = open(true);
        JsonObject g = server.getStore().list("groups").get(0);
        // Adds a client under the group, so its id can tie the contract below to it.
        postAsUser("/business/crm/add/client.json", "{\"clients\":[{\"name\":\"North School\",\"parentId\":\""
                + g.get("id").getAsString() + "\"}]}");
        JsonObject client = server.getStore().list("crmClients").get(0);
        JsonObject contract = new JsonObject();
        contract.addProperty("id", 9001);
        // Stored straight into the messages store as type 106501, with this group's id and a
        // msgJson naming the client; the test expects it among the client's contracts.
        contract.addProperty("type", "106501");
        contract.addProperty("groupId", g.get("id").getAsString());
        contract.addProperty("msgJson", "{\"name\":\"Contract 2026\",\"clientId\":" + client.get("id")
                + ",\"totalAmount\":500,\"products\":[{\"productId\":5,\"productName\":\"Pad\",\"num\":3}]}");
        server.getStore().put("messages", "9001", contract);
        pick(page, R.id.crm_client_item, client.toString());

        page.findViewById(R.id.crm_contract_item).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity contracts = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        // Row 0 is the only contract stored.
        recyclerRow(contracts, 0).performClick();
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(contracts).getResultIntent());

        assertEquals("Contract 2026", ((TextView) page.findViewById(R.id.crm_contract_item).findViewById(R.id.value)).getText().toString());
        // Picking the contract fills the product row with its num of 3.
        assertEquals("3", count(page).getText().toString());
    }

    @Test
    public void moreThanTheContractHoldsIsCutToItsCount() throws Exception {
        Activity page = open();
        // 7 is more than the contract's 3, so the field is reset to 3; submitting afterwards still
        // leaves the store without messages.
        count(page).setText("7");

        assertEquals("3", count(page).getText().toString());
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void groupsDefaultPeopleApproveAndSend() throws Exception {
        Activity page = open(true);

        // Both rows show Ann Lee because both default entries stored by open(true) name her.
        assertEquals("Ann Lee", ((TextView) page.findViewById(R.id.to_person).findViewById(R.id.value)).getText().toString());
        assertEquals("Ann Lee", ((TextView) page.findViewById(R.id.consigner_item).findViewById(R.id.value)).getText().toString());
    }
}
