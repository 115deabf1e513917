/*
 * Drives the exchange form (publish type 1236) of a Sales group. open signs in, creates the group,
 * keeps the user's relation named Ann Lee in me and opens PublishMessage. The first test answers
 * each row directly, submits, checks the stored message and has the form's fragment build its
 * message. It then feeds the stored message to a second form, as when editing. The second test
 * runs the product and address pages for real, and the third submits an empty form.
 */
package cn.soldalix.architecture.crm.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.Utility;

/** Goods of a client are asked to be exchanged: what, why, who approves, and where they go from and to. */
public class PublishCrmExchangeTest extends AppTest {

    /**
     * The user's relation with a name added, set by open and used as auditor, proposer and
     * receiver.
     */
    private JsonObject me;

    private Activity open() throws Exception {
        register("13800000078", "secret1");
        Activity login = AppStartTest.signIn("13800000078", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call takes one started intent off the queue, so the loop stops once none are left.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        me = server.getStore().list("relations").get(0);
        me.addProperty("name", "Ann Lee");
        // The publish menu's Exchange app (1236) opens the page.
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1236")).setup().get();
    }

    /**
     * Like the inherited pick, but with the extra named, since the cause row's answer goes under
     * "json_string" while the other rows use "text".
     */
    private static void pick(Activity page, int row, String extra, String json) {
        page.findViewById(row).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(extra, json));
    }

    @Test
    public void exchangeIsSentWithItsGoodsCausesAndAddresses() throws Exception {
        Activity page = open();
        pick(page, R.id.publish_exchange_client, "text", "{\"id\":77,\"name\":\"North School\"}");
        pick(page, R.id.publish_exchange_product, "text", "[{\"productId\":5,\"productName\":\"Pad\",\"num\":1}]");
        pick(page, R.id.publish_exchange_cause, "json_string", "[{\"id\":41,\"name\":\"Broken screen\"}]");
        pick(page, R.id.publish_exchange_audit, "text", me.toString());
        pick(page, R.id.publish_exchange_proposer, "text", me.toString());
        // An address answer holds a contact name, an address and the user it belongs to, nested as
        // userInfo.
        pick(page, R.id.publish_exchange_proposer_info, "text", "{\"name\":\"Ann Lee\",\"address\":\"1 Hill Road\",\"userInfo\":" + me + "}");
        pick(page, R.id.publish_exchange_receiver, "text", me.toString());
        pick(page, R.id.publish_exchange_receiver_info, "text", "{\"name\":\"Bo Chen\",\"address\":\"2 Lake Road\",\"userInfo\":" + me + "}");

        page.findViewById(R.id.title_right_img_btn).performClick();
        // Runs up to five settle rounds, stopping once a message is stored.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("1236", sent.get(0).get("type").getAsString());
        String users = sent.get(0).get("toUsers").toString();
        // The recipients must include a "to" entry, an executor and a creator.
        assertTrue(users, users.contains("\"to\"") && users.contains("executor") && users.contains("creator"));
        String json = sent.get(0).get("msgJson").getAsString();
        assertTrue(json, json.contains("North School") && json.contains("Broken screen")
                && json.contains("1 Hill Road") && json.contains("2 Lake Road"));
        // The message the page builds keeps its people as ContactData, the creator last.
        for (Fragment f : ((PublishMessage) page).getSupportFragmentManager().getFragments()) {
            if (f instanceof PublishCrmExchangeFragment) {
                List<ContactData> people = ((PublishCrmExchangeFragment) f).buildMessage(false).getToUsers();
                assertEquals("creator", people.get(people.size() - 1).getType());
            }
        }

        // Handed back for editing, each address comes back on its own row.
        JsonObject g = server.getStore().list("groups").get(0);
        // A second form is built the same way to take the stored message as if for editing.
        PublishMessage edit = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1236")).setup().get();
        // The message is rebuilt from the stored msgJson and toUsers alone, with no id or type
        // set.
        Message kept = new Message();
        kept.setMsgJson(json);
        kept.setToUsers(Utility.fromJsonList(sent.get(0).get("toUsers").toString(), ContactData.class));
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            // submitMessage on the new form's fragment is what fills its rows, which the address
            // checks below read.
            if (f instanceof PublishCrmExchangeFragment) ((PublishCrmExchangeFragment) f).submitMessage(kept);
        }
        String from = ((TextView) edit.findViewById(R.id.publish_exchange_proposer_info).findViewById(R.id.value)).getText().toString();
        String to = ((TextView) edit.findViewById(R.id.publish_exchange_receiver_info).findViewById(R.id.value)).getText().toString();
        assertTrue(from + " / " + to, from.contains("1 Hill Road") && to.contains("2 Lake Road"));
    }

    /** Taps a row, acts on the page it opens, OKs it and hands its result back. */
    private void fill(Activity page, int row, int[] fields, String... values) throws Exception {
        page.findViewById(row).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity sub = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        // fields[i] gets values[i], so values needs at least as many entries as fields or the loop
        // throws.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) sub.findViewById(fields[i])).setText(values[i]);
        }
        // The sub page is confirmed with its title button before its result intent is handed back.
        sub.findViewById(R.id.title_right_img_btn).performClick();
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
    }

    @Test
    public void goodsAndAddressesComeFromTheirPages() throws Exception {
        Activity page = open();
        JsonObject pad = new JsonObject();
        pad.addProperty("id", 9001);
        // This prototype's schoolId is the group's own id, not a parent school.
        pad.addProperty("schoolId", server.getStore().list("groups").get(0).get("id").getAsString());
        pad.addProperty("title", "Pad");
        server.getStore().put("crmPrototypes", "9001", pad);
        pick(page, R.id.publish_exchange_client, "text", "{\"id\":77,\"name\":\"North School\"}");
        pick(page, R.id.publish_exchange_cause, "json_string", "[{\"id\":41,\"name\":\"Broken screen\"}]");
        pick(page, R.id.publish_exchange_audit, "text", me.toString());
        pick(page, R.id.publish_exchange_proposer, "text", me.toString());
        pick(page, R.id.publish_exchange_receiver, "text", me.toString());
        // Only the number field of the product page is set, to 1, yet the sent msgJson must still
        // name Pad, the one prototype stored.
        fill(page, R.id.publish_exchange_product, new int[]{R.id.number}, "1");
        // The address pages share these three fields: contact name, phone and address.
        int[] address = {R.id.address_name, R.id.address_phone, R.id.address};
        fill(page, R.id.publish_exchange_proposer_info, address, "Bo Chen", "13900000099", "1 Hill Road");
        fill(page, R.id.publish_exchange_receiver_info, address, "Cy Ng", "13900000098", "2 Lake Road");

        page.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        JsonObject sent = server.getStore().list("messages").get(0);
        assertTrue(sent.get("msgJson").getAsString(), sent.get("msgJson").getAsString().contains("Pad"));
        String users = sent.get("toUsers").toString();
        // The contact names typed on the two address pages must appear among the recipients.
        assertTrue(users, users.contains("Bo Chen") && users.contains("Cy Ng"));
    }

    @Test
    public void exchangeWithoutClientIsNotSent() throws Exception {
        Activity page = open();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // With no client, the submit is refused at once with the select-client hint and nothing is
        // stored.
        assertEquals(page.getString(R.string.crm_exchange_hint_select_client), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
