/*
 * Drives the lend form of PublishMessage under type 1105 through Robolectric, against the test
 * server's store. open() registers and signs in a fresh user, adds a Sales group, takes the first
 * relation as the member and builds the form. Each test then fills rows, taps the title's right
 * button and reads what reached the store's messages. The me field is set only by open(), so every
 * test calls it first.
 */
package cn.soldalix.architecture.crm.lend;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** Goods are asked to be lent from a sales group's publish menu: to whom, what, where, and when they come back. */
public class PublishLendGoodsTest extends AppTest {

    /**
     * The signed-in member's relation from the store, renamed Ann Lee; its JSON fills every person
     * row the tests pick.
     */
    private JsonObject me;

    private Activity open() throws Exception {
        register("13800000075", "secret1");
        Activity login = AppStartTest.signIn("13800000075", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call removes one pending started-for-result activity, so the empty loop drains them
        // until it returns null.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // Index 0 is taken as this user's relation in the new group; the name is added because the
        // form shows it.
        me = server.getStore().list("relations").get(0);
        me.addProperty("name", "Ann Lee");
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1105")).setup().get();
        settle();
        return page;
    }

    @Test
    public void lendingIsSentWithItsGoodsAddressAndReturnDate() throws Exception {
        Activity page = open();
        pick(page, R.id.item_lend_user, me.toString());
        // pick is given a row's id and the JSON that row is to hold; here Pad has useNum 2 while
        // Pen has 0.
        pick(page, R.id.item_want_borrow_goods, "[{\"id\":5,\"name\":\"Pad\",\"useNum\":2},{\"id\":6,\"name\":\"Pen\",\"useNum\":0}]");
        pick(page, R.id.item_receive_address, "{\"name\":\"Ann Lee\",\"phone\":\"13900000001\",\"address\":\"1 Hill Road\"}");
        pick(page, R.id.to_person, "[" + me + "]");
        pick(page, R.id.consigner_item, me.toString());
        DateHourPicker picker = page.findViewById(R.id.date_picker);
        page.findViewById(R.id.lend_remand_date_item).performClick();
        // A week ahead: 7 × 24 × 3,600,000 ms = 604,800,000 ms added to now.
        picker.setDate(new Date(System.currentTimeMillis() + 7 * 24 * 3600_000L));
        picker.findViewById(R.id.ok).performClick();

        page.findViewById(R.id.title_right_img_btn).performClick();
        // Up to five settle passes let the send reach the store; a send that never arrives ends
        // the loop and fails the size check instead of hanging.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("1105", sent.get(0).get("type").getAsString());
        assertTrue(sent.get(0).get("toUsers").toString().contains("executor"));
        String json = sent.get(0).get("msgJson").getAsString();
        // Pad, with 2, is in msgJson while Pen, with 0, is left out.
        assertTrue(json, json.contains("Pad") && !json.contains("Pen") && json.contains("1 Hill Road")
                && json.contains("returnDate"));
    }

    @Test
    public void goodsToLendAreCountedOnTheGroupsGoods() throws Exception {
        Activity page = open();
        JsonObject pad = new JsonObject();
        pad.addProperty("id", 9001);
        // schoolId carries the group's id, so the goods list of this group includes the pad.
        pad.addProperty("schoolId", server.getStore().list("groups").get(0).get("id").getAsString());
        pad.addProperty("title", "Pad");
        server.getStore().put("crmPrototypes", "9001", pad);

        page.findViewById(R.id.item_want_borrow_goods).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity goods = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        assertTrue(showsText(goods.findViewById(R.id.product_list), "Pad"));
        ((EditText) goods.findViewById(R.id.number)).setText("2");
        goods.findViewById(R.id.title_right_img_btn).performClick();
        // Hands the goods screen's result back to the form as if the picker had closed with
        // RESULT_OK.
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(goods).getResultIntent());

        // The row's value is the num_product_hint string formatted with the count 2 typed above.
        assertEquals(page.getString(R.string.num_product_hint, 2),
                ((TextView) page.findViewById(R.id.item_want_borrow_goods).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void lendingWithoutGoodsIsNotSent() throws Exception {
        Activity page = open();
        pick(page, R.id.item_lend_user, me.toString());
        // The only item has useNum 0, so there are no goods to lend.
        pick(page, R.id.item_want_borrow_goods, "[{\"id\":6,\"name\":\"Pen\",\"useNum\":0}]");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(server.getStore().list("messages").isEmpty());
        // Passes if a toast was shown or the form stayed open.
        assertTrue(ShadowToast.shownToastCount() > 0 || !page.isFinishing());
    }
}
