/*
 * Drives the payment publish flow end to end in Robolectric against the stub server. fillPayment
 * fills the publish page, picks the signed-in member as the only payer through the member picker,
 * sets a deadline and submits. The tests then check what the stub server's store kept, open the
 * detail page the payment's card opens, and try the pay options: card balance, WeChat through the
 * stub client, and the situation page's reminder. Each test signs in with its own mobile number,
 * and each reads the first stored message and relation as its own, so those lists need to start
 * with this test's records.
 */
package app.publish.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import stubserver.WeChatClient;

/** A payment published to members of a class. */
public class PaymentTest extends AppTest {

    /** The payment page as the group's publish menu opens it, with its payer and deadline set. */
    private Activity fillPayment(JsonObject group, String amount) throws Exception {
        // The last argument becomes the stored message's type, as the first test checks with
        // "1265".
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class One", "1", "1265")).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.publish_payment_title).findViewById(R.id.value)).setText("Books");
        ((EditText) page.findViewById(R.id.publish_payment_money).findViewById(R.id.value)).setText(amount);
        ((EditText) page.findViewById(R.id.text)).setText("For the new term");
        // The payer picker: my row ticked, then its OK.
        page.findViewById(R.id.publish_payment_target).performClick();
        // The payer row's click started the member picker for a result; building the picker from
        // that same intent gives it the payment page's extras.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        Activity payers = Robolectric.buildActivity(GroupMembers.class, picker.intent).setup().get();
        settle();
        // getChildAt returns only views that have been laid out, so the list is laid out before a
        // row is clicked. Rows come after the header views, so with one header the first member
        // row is child 1.
        ListView rows = layOutList(payers);
        int mine = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(mine), mine, 0);
        payers.findViewById(R.id.title_bar).findViewById(R.id.title_right_img_btn).performClick();
        // The OK click must finish the picker, which sets the result intent handed back next.
        assertTrue(payers.isFinishing());
        // Delivers the picker's result to the payment page as onActivityResult would, keyed by the
        // same request intent.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(payers).getResultIntent());
        DateHourPicker datePicker = page.findViewById(R.id.picker);
        page.findViewById(R.id.end_time_item).performClick();
        // 48 * 3,600,000 ms is 172,800,000 ms, two days ahead; the long literal keeps the product
        // from overflowing int.
        datePicker.setDate(new Date(System.currentTimeMillis() + 48 * 3600_000L));
        datePicker.findViewById(R.id.ok).performClick();
        // The title bar's right button submits; the page finishes only when the publish succeeds.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return page;
    }

    @Test
    public void paymentIsPublishedToThePickedPayers() throws Exception {
        JsonObject group = signInWithClassGroup("13800000061");
        Activity page = fillPayment(group, "12.5");

        // The amount is kept in msgJson as the plain string the field held, not as JSON.
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("Books", kept.get("title").getAsString());
        assertEquals("12.5", kept.get("msgJson").getAsString());
        assertEquals("1265", kept.get("type").getAsString());
        JsonObject me = server.getStore().list("relations").get(0);
        // The payer is checked as a substring of the serialized message, which matches only if the
        // userId is stored as an unquoted number.
        assertTrue(kept.toString().contains("\"userId\":" + me.get("userId").getAsString()));
        assertTrue(page.isFinishing());
        // The sender's card keeps the reply's msgType, by which its tap opens the situation.
        try (android.database.Cursor c = page.getContentResolver().query(cn.soldalix.groups.logic.MessageManager.buildGroupUri(
                kept.get("groupId").getAsString()), new String[]{"mType"}, "type='1265'", null, null)) {
            // The sent message is also stored on the device under the group's URI; moveToFirst
            // fails if no row of this type was written.
            assertTrue(c.moveToFirst());
            assertEquals("1", c.getString(0));
        }

        // Its detail, as a tap on the payment's card opens it, lists me as not yet paid.
        Activity detail = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class,
                PaymentDetailFragment.newIntent(RuntimeEnvironment.getApplication(), kept.get("id").getAsString(),
                        12.5, group.get("number").getAsString(), null)).setup().get();
        settle();
        android.view.View root = detail.getWindow().getDecorView();
        // The per-capita line formats the amount with the same "12.5" string the payment was sent
        // with.
        assertTrue(showsText(root, detail.getString(R.string.payment_per_capita_money_fmt, "12.5")));
        assertTrue(showsText(root, me.get("name").getAsString()));
        assertTrue(showsText(root, detail.getString(R.string.payment_pay_state_not)));
    }

    @Test
    public void paymentOfNothingIsNotSent() throws Exception {
        JsonObject group = signInWithClassGroup("13800000062");
        Activity page = fillPayment(group, "0");

        // A zero amount is refused on the device: a toast, nothing stored on the server, and the
        // page stays open for correction.
        assertEquals(page.getString(R.string.money_not_zero_and_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
        assertFalse(page.isFinishing());
    }

    /** The payment's detail with my school card, as a tap on my row offers its pay options. */
    private Activity openMyPayOptions(String mobile) throws Exception {
        JsonObject group = signInWithClassGroup(mobile);
        // Publishes a 12.5 payment, so a card balance of 20 leaves 7.5 after paying.
        fillPayment(group, "12.5");
        JsonObject kept = server.getStore().list("messages").get(0);
        JsonObject me = server.getStore().list("relations").get(0);
        // The school card the school gave me.
        JsonObject card = new JsonObject();
        // The card is written straight into the store, so its fields must be the ones the app
        // reads back: the payer's userId and name, the group id and a balance.
        card.addProperty("id", 7001L);
        card.addProperty("cardId", "C-1");
        card.addProperty("userId", me.get("userId").getAsLong());
        card.addProperty("userName", me.get("name").getAsString());
        card.addProperty("groupId", group.get("id").getAsString());
        card.addProperty("balance", 20f);
        card.addProperty("status", "1");
        // The key "7001" matches the card's id and is the key later tests read the balance by.
        server.getStore().put("vcards", "7001", card);
        Activity detail = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class,
                PaymentDetailFragment.newIntent(RuntimeEnvironment.getApplication(), kept.get("id").getAsString(),
                        12.5, group.get("number").getAsString(), null)).setup().get();
        settle();
        // The name is a TextView inside the row, so clickable climbs to the row that holds the
        // click listener.
        clickable(findText(detail.getWindow().getDecorView(), me.get("name").getAsString())).performClick();
        settle();
        return detail;
    }

    private static void pickOption(int position) {
        // Takes the most recently shown dialog, so it must be called after the options dialog
        // opens; both position and id are passed as the position.
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView list = options.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void payerPaysFromTheCardBalance() throws Exception {
        Activity detail = openMyPayOptions("13800000063");
        // Option 0 pays from the card balance and asks for confirmation before charging.
        pickOption(0);
        confirmDialog();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        JsonObject me = server.getStore().list("relations").get(0);
        // 20 - 12.5 = 7.5; the 0.001 delta absorbs float rounding.
        assertEquals(7.5f, server.getStore().get("vcards", "7001").get("balance").getAsFloat(), 0.001f);
        // A payment record is keyed by message id and payer's userId joined by a colon.
        assertNotNull(server.getStore().get("payments", kept.get("id").getAsString() + ":" + me.get("userId").getAsString()));
        Intent success = shadowOf(detail).getNextStartedActivity();
        assertNotNull(success);
        // The success page receives the amount as its "remark" extra.
        assertEquals("12.5", success.getStringExtra("remark"));
        assertEquals(me.get("name").getAsString(), success.getStringExtra("userName"));
        // The success page names the payer and the amount under its title bar.
        Activity paid = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class, success).setup().get();
        assertTrue(showsText(paid.getWindow().getDecorView(), paid.getString(R.string.payment_obj, me.get("name").getAsString())));
        assertTrue(showsText(paid.findViewById(R.id.title_bar), paid.getString(R.string.payment_pay_success)));
    }

    /** Pays by WeChat: the order's prepay goes to the WeChat client, whose answer comes back to the page. */
    private Activity payByWeChat(String mobile, boolean clientPays) throws Exception {
        // The stub client is installed before the detail page opens, but told how to answer only
        // afterwards, just before option 1 is picked.
        WeChatClient.install(RuntimeEnvironment.getApplication());
        Activity detail = openMyPayOptions(mobile);
        WeChatClient.setPays(clientPays);
        pickOption(1);
        settle();
        // The pay request is started from the application context, so it is read from the
        // application's shadow, not the detail activity's.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(WeChatClient.isPayRequest(request));
        // The answer is the intent the client sends back; building WXPayEntryActivity from it
        // delivers the result to the waiting detail page.
        Robolectric.buildActivity(cn.soldalix.groups.wxapi.WXPayEntryActivity.class,
                WeChatClient.answer(request, server)).setup();
        settle();
        return detail;
    }

    @Test
    public void weChatAnsweringUnpaidLeavesThePaymentUnpaid() throws Exception {
        Activity detail = payByWeChat("13800000064", false);

        assertEquals(detail.getString(R.string.confirm_select_greeting_card_pay_failed), ShadowToast.getTextOfLatestToast());
        // A declined WeChat payment leaves no payment record and does not touch the card, still at
        // 20.
        assertTrue(server.getStore().list("payments").isEmpty());
        assertEquals(20f, server.getStore().get("vcards", "7001").get("balance").getAsFloat(), 0.001f);
        assertTrue(showsText(detail.getWindow().getDecorView(), detail.getString(R.string.payment_pay_state_not)));
    }

    @Test
    public void weChatPayingMarksThePaymentPaid() throws Exception {
        Activity detail = payByWeChat("13800000065", true);

        JsonObject kept = server.getStore().list("messages").get(0);
        JsonObject me = server.getStore().list("relations").get(0);
        assertNotNull(server.getStore().get("payments", kept.get("id").getAsString() + ":" + me.get("userId").getAsString()));
        Intent success = shadowOf(detail).getNextStartedActivity();
        assertNotNull(success);
        assertEquals(me.get("name").getAsString(), success.getStringExtra("userName"));
        // After a WeChat payment the not-paid state must no longer be shown anywhere on the detail
        // page.
        assertFalse(showsText(detail.getWindow().getDecorView(), detail.getString(R.string.payment_pay_state_not)));
    }

    @Test
    public void situationCountsTheUnpaidAndRemindsThem() throws Exception {
        JsonObject group = signInWithClassGroup("13800000066");
        fillPayment(group, "12.5");
        JsonObject kept = server.getStore().list("messages").get(0);
        // A tap on the sender's own payment card in the group's messages opens it.
        Intent list = cn.soldalix.groups.ui.NormalActivity.createGroupMessageIntent(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("id").getAsString());
        list.putExtra("group_number", group.get("number").getAsString());
        list.putExtra("group_name", "Class One");
        Activity messages = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class, list).setup().get();
        run();
        Intent opened = tapCard(messages, "Books");
        // The "na_zz" extra names the fragment NormalActivity hosts, so a tap on the sender's card
        // opens the situation page, not the detail.
        assertEquals(PaymentSituationFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity situation = Robolectric.buildActivity(cn.soldalix.groups.ui.NormalActivity.class, opened).setup().get();
        settle();
        android.view.View root = situation.getWindow().getDecorView();
        assertTrue(showsText(root, "Class One"));
        assertTrue(showsText(root, "Unpaid"));

        // The title's right button offers options; option 0 sends a reminder to the unpaid.
        root.findViewById(R.id.title_right_btn).performClick();
        pickOption(0);
        settle();
        assertEquals(situation.getString(R.string.call_for_payment_success), ShadowToast.getTextOfLatestToast());
        JsonObject me = server.getStore().list("relations").get(0);
        // The reminder stores the unpaid userIds as a JSON array of strings, one per unpaid payer;
        // here only the sender, for example ["42"].
        assertEquals("[\"" + me.get("userId").getAsString() + "\"]",
                server.getStore().list("payReminders").get(0).get("userIds").toString());
    }

    /**
     * Depth-first search for the first TextView, or subclass such as a Button, whose text equals
     * the given text exactly; returns null when none matches.
     */
    private static android.view.View findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Climbs from a view to its nearest ancestor, or itself, that has a click listener; the view
     * needs such an ancestor, since the cast fails once the climb leaves the view tree.
     */
    private static android.view.View clickable(android.view.View v) {
        while (!v.hasOnClickListeners()) v = (android.view.View) v.getParent();
        return v;
    }
}
