/*
 * Tests the card list and the WeChat recharge flow against the stub server. signInWithCard signs
 * in a new user and writes one card, id 8001 with a balance of 20, straight into the store's
 * vcards table. recharge opens CardPayFragment for card C-8, types an amount and presses pay.
 * weChatAnswers then takes the request the app started, checks that it is a WeChat pay request,
 * and builds WXPayEntryActivity with WeChatClient's answer. WeChatClient.setPays decides, before
 * recharging, whether that answer pays.
 */
package app.card;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.wxapi.WXPayEntryActivity;
import stubserver.WeChatClient;

/** The user's school cards listed and recharged through WeChat. */
public class CardTest extends AppTest {

    private void signInWithCard(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        JsonObject card = new JsonObject();
        card.addProperty("id", 8001L);
        card.addProperty("cardId", "C-8");
        // userId is the signed-in user's id parsed to a number, so the card belongs to that user.
        card.addProperty("userId", Long.parseLong(UserInfo.getInstance().getUserId()));
        card.addProperty("userName", "Lily");
        card.addProperty("schoolName", "North School");
        // The balance is a float, so 20f is formatted as "20.0" in v_card_amount_fmt, the text the
        // tests match.
        card.addProperty("balance", 20f);
        card.addProperty("status", "1");
        server.getStore().put("vcards", "8001", card);
    }

    @Test
    public void myCardsAreListedAndOneOpens() throws Exception {
        signInWithCard("13800000071");
        Activity list = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createOrderListIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        android.view.View root = list.getWindow().getDecorView();
        assertTrue(showsText(root, "Lily"));
        assertTrue(showsText(root, list.getString(R.string.v_card_amount_fmt, "20.0")));

        ListView rows = root.findViewById(android.R.id.list);
        // Header views come first in the list, so the first card row is at the header count.
        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        // The detail intent carries the card's cardId and owner name as extras.
        assertEquals("C-8", detail.getStringExtra("card_id"));
        assertEquals("Lily", detail.getStringExtra("user_name"));
    }

    /** The recharge page of the card, its amount typed and paid through the WeChat client. */
    private Activity recharge(String amount) throws Exception {
        Activity pay = Robolectric.buildActivity(NormalActivity.class,
                CardPayFragment.createIntent(RuntimeEnvironment.getApplication(), "C-8")).setup().get();
        settle();
        ((EditText) pay.findViewById(R.id.money)).setText(amount);
        pay.findViewById(R.id.pay_btn).performClick();
        settle();
        return pay;
    }

    private void weChatAnswers(Activity pay) throws Exception {
        // The pay request is taken from the application's shadow, not from the pay activity's.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(WeChatClient.isPayRequest(request));
        // The answer intent from WeChatClient is built with the server and delivered to
        // WXPayEntryActivity.
        Robolectric.buildActivity(WXPayEntryActivity.class, WeChatClient.answer(request, server)).setup();
        settle();
    }

    @Test
    public void cardIsRechargedWhenWeChatPays() throws Exception {
        signInWithCard("13800000072");
        WeChatClient.install(RuntimeEnvironment.getApplication());
        WeChatClient.setPays(true);
        Activity pay = recharge("30");
        // Before WeChat answers, the page still shows the balance of 20.
        assertTrue(showsText(pay.getWindow().getDecorView(), pay.getString(R.string.v_card_amount_fmt, "20.0")));
        weChatAnswers(pay);

        // 20 + 30 = 50: the stored balance rises by the typed amount only after a paying answer.
        assertEquals(50f, server.getStore().get("vcards", "8001").get("balance").getAsFloat(), 0.001f);
        android.app.Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(showsText(result.getWindow().getDecorView(), pay.getString(R.string.confirm_select_pay_ok, "30")));
        result.findViewById(R.id.positive).performClick();
        settle();
        // Confirming the success dialog sets RESULT_OK on the pay page.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void emptyAmountOrdersNothingAndAnUnpaidAnswerKeepsTheBalance() throws Exception {
        signInWithCard("13800000073");
        WeChatClient.install(RuntimeEnvironment.getApplication());
        Activity pay = recharge("");
        assertEquals(pay.getString(R.string.hint_input_what, pay.getString(R.string.v_card_money_hint)),
                ShadowToast.getTextOfLatestToast());
        // An empty amount shows the hint toast and stores no pay order.
        assertTrue(server.getStore().list("payOrders").isEmpty());

        ((EditText) pay.findViewById(R.id.money)).setText("30");
        pay.findViewById(R.id.pay_btn).performClick();
        settle();
        weChatAnswers(pay);
        assertEquals(20f, server.getStore().get("vcards", "8001").get("balance").getAsFloat(), 0.001f);
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                pay.getString(R.string.confirm_select_pay_failed)));
    }
}
