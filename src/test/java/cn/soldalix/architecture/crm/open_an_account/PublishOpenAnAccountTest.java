/*
 * Tests the form that asks for an account opening, built through PublishOpenAnAccountFragment with
 * type 1287. open() signs in, adds a Sales group, takes the user's relation as Ann Lee and types
 * the content. The tests pick a client, a contract and people, then check the sent message. They
 * also check that the contract row waits for a client and how a listed contract is labelled.
 */
package cn.soldalix.architecture.crm.open_an_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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

/** An account is asked to be opened for a client school under its contract, with approvers and an executor. */
public class PublishOpenAnAccountTest extends AppTest {

    /**
     * Set by open(): this user's relation, used for the approve list and the executor.
     */
    private JsonObject me;

    private Activity open() throws Exception {
        register("13800000076", "secret1");
        Activity login = AppStartTest.signIn("13800000076", "secret1");
        assertNotNull(awaitNextStarted(login));
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        me = server.getStore().list("relations").get(0);
        me.addProperty("name", "Ann Lee");
        Activity page = Robolectric.buildActivity(NormalActivity.class, PublishOpenAnAccountFragment.newIntent(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1287")).setup().get();
        ((EditText) page.findViewById(R.id.text)).setText("Open the school's account");
        return page;
    }

    @Test
    public void accountOpeningIsSentForTheClientAndContract() throws Exception {
        Activity page = open();
        pick(page, R.id.client_item, "{\"id\":77,\"name\":\"North School\"}");
        // The contract carries an empty extension; below, the approve row takes a JSON array while
        // the execute row takes one object.
        pick(page, R.id.contract_item, "{\"id\":88,\"name\":\"Contract 2026\",\"extension\":\"\"}");
        pick(page, R.id.approve_item, "[" + me + "]");
        pick(page, R.id.execute_item, me.toString());
        assertEquals("North School", ((TextView) page.findViewById(R.id.client_item).findViewById(R.id.value))
                .getText().toString());

        page.findViewById(R.id.title_right_img_btn).performClick();
        // Up to five settle passes let the send reach the store's messages.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        JsonObject m = sent.get(0);
        assertEquals("1287", m.get("type").getAsString());
        // Both names are searched in the whole message JSON, wherever the form put them.
        assertTrue(m.toString(), m.toString().contains("Contract 2026") && m.toString().contains("North School"));
        assertTrue(m.get("toUsers").toString(), m.get("toUsers").toString().contains("executor"));
    }

    @Test
    public void contractIsNotPickedBeforeTheClient() throws Exception {
        Activity page = open();
        page.findViewById(R.id.contract_item).performClick();

        // With no client yet, tapping the contract row starts no picker.
        assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Submitting without a client or contract leaves the store empty.
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void theContractIsPickedAmongTheClientsContracts() throws Exception {
        Activity page = open();
        JsonObject g = server.getStore().list("groups").get(0);
        postAsUser("/business/crm/add/client.json", "{\"clients\":[{\"name\":\"North School\",\"parentId\":\""
                + g.get("id").getAsString() + "\"}]}");
        JsonObject client = server.getStore().list("crmClients").get(0);
        JsonObject contract = new JsonObject();
        contract.addProperty("id", 9001);
        contract.addProperty("type", "106501");
        // This contract has no groupId, only the client's id in its msgJson, and the test expects
        // it to be listed for the client.
        contract.addProperty("msgJson", "{\"name\":\"Contract 2026\",\"clientId\":" + client.get("id") + ",\"totalAmount\":500}");
        server.getStore().put("messages", "9001", contract);
        pick(page, R.id.client_item, client.toString());

        page.findViewById(R.id.contract_item).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity contracts = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        recyclerRow(contracts, 0).performClick();
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(contracts).getResultIntent());

        // The label adds the total as a decimal: a totalAmount of 500 shows as 500.0.
        assertEquals("Contract 2026 (total 500.0)", ((TextView) page.findViewById(R.id.contract_item).findViewById(R.id.value))
                .getText().toString());
    }
}
