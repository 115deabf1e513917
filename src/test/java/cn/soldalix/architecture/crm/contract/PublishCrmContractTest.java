/*
 * Drives the contract form (publish type 106501) of a Sales group under school 501. open signs in,
 * creates the Sales group and a type 5 Products group under 501, syncs the group list, adds three
 * contract types and opens PublishMessage. It also keeps the user's relation, named Ann Lee, in me
 * for the people rows. Rows are filled either by answering their started intent directly (pick) or
 * by running the page a row starts (through). The tests then check the stored message, the texts
 * the form shows, row visibility per contract type, or a refused submit.
 */
package cn.soldalix.architecture.crm.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DatePicker;

/** A contract is published from a sales group of a school: its type, client, project, people, dates, products and payments. */
public class PublishCrmContractTest extends AppTest {

    /**
     * The signed-in user's relation, set by open and handed as the person for the to and confirm
     * rows.
     */
    private JsonObject me;

    /** Signs in with a sales group and a product group of school 501 and a contract type; opens the form. */
    private Activity open() throws Exception {
        register("13800000096", "secret1");
        Activity login = AppStartTest.signIn("13800000096", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call removes one started intent from the queue, and the empty body loops until none
        // remain.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\",\"parentId\":501},"
                + "{\"name\":\"Products\",\"parentId\":501,\"type\":\"5\"}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        // The three types are posted in order New, Renewal, Referral with values 1 to 3. The tests
        // choose them by dialog position 0, 1 and 2.
        postAsUser("/business/category/editCategory.json",
                "{\"categorys\":[{\"name\":\"New contract\",\"type\":\"99\",\"value\":\"1\"},"
                + "{\"name\":\"Renewal contract\",\"type\":\"99\",\"value\":\"2\"},{\"name\":\"Referral contract\",\"type\":\"99\",\"value\":\"3\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        me = server.getStore().list("relations").get(0);
        // Adds a name to the relation JSON that is later handed to the person rows.
        me.addProperty("name", "Ann Lee");
        Activity form = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "106501")).setup().get();
        settle();
        return form;
    }

    /**
     * Overload for rows reached as views, such as the product row inside product_list or the first
     * payment row. Calls made with a row id go to the inherited helper instead. The row's started
     * intent is answered with json under "text".
     */
    private static void pick(Activity form, View row, String json) {
        row.performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", json));
    }

    /**
     * Clicks the date row first, then sets the shared date_picker and confirms with its OK button.
     * The time is in epoch milliseconds.
     */
    private static void date(Activity form, int rowId, long time) {
        form.findViewById(rowId).performClick();
        DatePicker picker = form.findViewById(R.id.date_picker);
        picker.setDate(new Date(time));
        picker.findViewById(R.id.ok).performClick();
    }

    @Test
    public void contractIsPublishedWithItsProductsAndPayments() throws Exception {
        Activity form = open();
        form.findViewById(R.id.crm_contract_client_type_item).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Position 0 is the first type posted, New contract, as the assertion below confirms.
        types.performItemClick(null, 0, 0);
        ((EditText) form.findViewById(R.id.crm_contract_name)).setText("North School 2026");
        assertEquals("New contract", ((TextView) form.findViewById(R.id.crm_contract_type)).getText().toString());
        // The client carries an agent in its metaDatas under the key m_client_agent, and the sent
        // msgJson is later checked for that agent's name.
        pick(form, R.id.crm_contract_client_item, "{\"id\":77,\"name\":\"North School\",\"metaDatas\":"
                + "[{\"id\":9,\"key\":\"m_client_agent\",\"obj\":\"Hill Agents\"}]}");
        pick(form, R.id.crm_contract_project_item, "{\"id\":3,\"name\":\"Smart classrooms\"}");
        pick(form, R.id.crm_contract_to_item, me.toString());
        pick(form, R.id.crm_contract_confirm_item, me.toString());
        long now = System.currentTimeMillis();
        date(form, R.id.crm_contract_sign_date_item, now);
        // 365L * 24 * 3600_000L is 31,536,000,000 ms, one year after the sign date.
        date(form, R.id.crm_contract_over_date_item, now + 365L * 24 * 3600_000L);
        // The products row is reached by the id com.huawei.hms.R.id.action. Its answer holds only
        // an id and a name, and the next pick gives that product its count, price and amount: 2 at
        // 300 make 600.
        pick(form, com.huawei.hms.R.id.action, "[{\"productId\":5,\"productName\":\"Pad\"}]");
        pick(form, form.findViewById(R.id.product_list).findViewById(R.id.custom_id),
                "{\"productId\":5,\"productName\":\"Pad\",\"num\":2,\"price\":300,\"amount\":600}");
        // The first payment row receives money 600 with its pay time.
        pick(form, ((ViewGroup) form.findViewById(R.id.pay_type_container)).getChildAt(0),
                "{\"money\":\"600\",\"payTime\":\"2026-12-31 00:00:00\"}");

        form.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        // The latest toast is the failure text, so a refused submit shows why nothing was stored.
        assertEquals(String.valueOf(ShadowToast.getTextOfLatestToast()), 1, sent.size());
        assertEquals("106501", sent.get(0).get("type").getAsString());
        // One recipient must be marked executor.
        assertTrue(sent.get(0).get("toUsers").toString().contains("executor"));
        String json = sent.get(0).get("msgJson").getAsString();
        assertTrue(json, json.contains("North School 2026") && json.contains("Hill Agents")
                && json.contains("Smart classrooms") && json.contains("Pad") && json.contains("2026-12-31"));
    }

    /** Clicks the row, opens the page it starts, acts on it and hands its result back. */
    private static void through(Activity form, View row, Consumer<Activity> act) throws Exception {
        row.performClick();
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        // The started intent runs as a real NormalActivity, so the page works from the data seeded
        // in the store.
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        act.accept(page);
        // The page's result intent, set by whatever act did, goes back to the form as RESULT_OK.
        shadowOf(form).receiveResult(intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
    }

    @Test
    public void projectAgentAndPaymentArePickedOnTheirPages() throws Exception {
        Activity form = open();
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // Seeds a project as a type 108501 message of this group whose msgJson names client 77,
        // the client picked below, and an agent as a school of the group.
        server.getStore().put("messages", "900", JsonParser.parseString("{\"id\":900,\"type\":\"108501\",\"groupId\":\""
                + number + "\",\"status\":\"1\",\"msgJson\":\"{\\\"name\\\":\\\"Smart classrooms\\\",\\\"clientId\\\":77}\"}").getAsJsonObject());
        server.getStore().put("schools", "901", JsonParser.parseString("{\"id\":901,\"name\":\"Hill Agents\",\"groupId\":\""
                + number + "\"}").getAsJsonObject());
        pick(form, R.id.crm_contract_client_item, "{\"id\":77,\"name\":\"North School\"}");
        // The first list row is clicked on the project and agent pages. The payment page instead
        // gets a price and a date and is confirmed with its OK button.
        through(form, form.findViewById(R.id.crm_contract_project_item), p -> recyclerRow(p, 0).performClick());
        through(form, form.findViewById(R.id.agent), p -> recyclerRow(p, 0).performClick());
        through(form, ((ViewGroup) form.findViewById(R.id.pay_type_container)).getChildAt(0), p -> {
            ((EditText) p.findViewById(R.id.price)).setText("600");
            ((EditText) p.findViewById(R.id.date)).setText("2026-12-31");
            p.findViewById(R.id.ok).performClick();
        });

        View root = form.getWindow().getDecorView();
        // The form's whole window must now show the project, the agent, the amount and the date.
        assertTrue(showsText(root, "Smart classrooms") && showsText(root, "Hill Agents")
                && showsText(root, "600") && showsText(root, "2026-12-31"));
    }

    @Test
    public void productPickedFromTheSchoolsProductsKeepsItsUnit() throws Exception {
        Activity form = open();
        // A prototype of school 501, the parent of this test's groups, with the unit set.
        server.getStore().put("crmPrototypes", "902", JsonParser.parseString("{\"id\":902,\"schoolId\":\"501\","
                + "\"type\":\"book\",\"title\":\"Pad\",\"unit\":\"set\",\"status\":\"1\"}").getAsJsonObject());
        through(form, form.findViewById(com.huawei.hms.R.id.action), p -> {
            tapText(p.getWindow().getDecorView(), "Pad");
            p.findViewById(R.id.title_right_img_btn).performClick();
        });
        // The picked prototype's unit must appear in the product list.
        assertTrue(showsText(form.findViewById(R.id.product_list), "set"));
    }

    @Test
    public void renewalAndReferralTypesOpenTheirRows() throws Exception {
        Activity form = open();
        View related = form.findViewById(R.id.crm_relative_contract_item);
        View referral = form.findViewById(R.id.crm_referral_client_item);
        // The related-contract and referral rows both start hidden.
        assertTrue(related.getVisibility() == View.GONE && referral.getVisibility() == View.GONE);
        form.findViewById(R.id.crm_contract_client_type_item).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        assertTrue(related.getVisibility() == View.VISIBLE && referral.getVisibility() == View.GONE);
        pick(form, R.id.crm_contract_client_item, "{\"id\":77,\"name\":\"North School\"}");
        pick(form, related, "{\"id\":85,\"name\":\"North books\"}");
        // The picked related contract's name then shows on its row.
        assertTrue(showsText(related, "North books"));
        form.findViewById(R.id.crm_contract_client_type_item).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 2, 2);
        assertTrue(related.getVisibility() == View.GONE && referral.getVisibility() == View.VISIBLE);
    }

    @Test
    public void contractWithoutTypeIsNotSent() throws Exception {
        Activity form = open();
        ((EditText) form.findViewById(R.id.crm_contract_name)).setText("North School 2026");
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(server.getStore().list("messages").isEmpty());
        // With no type, nothing is stored and the toast names the contract type field.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains(form.getString(R.string.crm_contract_type)));
    }
}
