/*
 * Tests the delivery address editor reached from the GoodsOrder page. openAddress signs in, opens
 * the order page with a one-record cart, taps the empty receiver row and builds the NormalActivity
 * that the tap started for a result. It keeps the order activity and that request in fields so a
 * test can hand the editor's result back. The first test fills in name, mobile and street, answers
 * the area picker and saves, then checks the stored address and the order page's receiver text.
 * The second saves without an area and expects the editor to stay open with nothing stored.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.GoodsOrder;
import cn.soldalix.groups.ui.NormalActivity;

/** The delivery address is written from the order page's address row and comes back to it. */
public class GoodsReceiveAddressTest extends AppTest {

    /**
     * Kept so that addressIsSavedAndShownOnTheOrder can deliver the editor's result to the order
     * page.
     */
    private Activity order;
    /**
     * The request the order page made; its intent both builds the editor and matches the result
     * delivered back.
     */
    private ShadowActivity.IntentForResult asked;

    private Activity openAddress() throws Exception {
        register("13800000081", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000081", "secret1")));
        // The JSON is the cart handed to the order page: code 1 and one record of two notebooks at
        // 2.5 each.
        order = Robolectric.buildActivity(GoodsOrder.class, GoodsOrder.createIntent(RuntimeEnvironment.getApplication(),
                "{\"code\":1,\"cartRecords\":[{\"id\":11,\"goodsId\":5,\"goodsName\":\"Notebook\",\"goodsPrice\":2.5,\"count\":2}]}"))
                .setup().get();
        settle();
        order.findViewById(R.id.receiver_empty_item).performClick();
        asked = shadowOf(order).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(NormalActivity.class, asked.intent).setup().get();
        settle();
        return page;
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void addressIsSavedAndShownOnTheOrder() throws Exception {
        Activity page = openAddress();
        type(page, R.id.shop_receiver_name, "Lee");
        type(page, R.id.shop_order_mobile, "13800000081");
        type(page, R.id.shop_order_address, "1 Park Road");
        page.findViewById(R.id.shop_order_area_item).performClick();
        ShadowActivity.IntentForResult area = shadowOf(page).getNextStartedActivityForResult();
        // The area comes back as JSON under "text" and the province under the key "provice_name"
        // as spelled here; the province's trailing space is what separates the two parts in the
        // expected "Beijing " + "Haidian" = "Beijing Haidian".
        shadowOf(page).receiveResult(area.intent, Activity.RESULT_OK, new Intent()
                .putExtra("text", "{\"areaId\":110108,\"areaName\":\"Haidian\"}").putExtra("provice_name", "Beijing "));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // A successful save closes the editor.
        assertTrue(page.isFinishing());
        // The saved address sits in the addresses array of the first deliveries entry.
        JsonObject kept = server.getStore().list("deliveries").get(0).getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("Beijing Haidian", kept.get("area").getAsString());
        // areaId is kept as the number 110108 taken from the area JSON.
        assertEquals(110108, kept.get("areaId").getAsLong());
        // Hands the editor's result intent to the order page as RESULT_OK, as if the editor had
        // returned to it.
        shadowOf(order).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // The receiver row is expected to read the name, two spaces, then the mobile.
        assertTrue(showsText(order.findViewById(R.id.receiver_name), "Lee  13800000081"));
    }

    @Test
    public void addressWithoutAreaIsNotSaved() throws Exception {
        Activity page = openAddress();
        type(page, R.id.shop_receiver_name, "Lee");
        type(page, R.id.shop_order_mobile, "13800000081");
        type(page, R.id.shop_order_address, "1 Park Road");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // Without an area the save is refused: the editor stays open and the server's deliveries
        // list stays empty.
        assertFalse(page.isFinishing());
        assertTrue(server.getStore().list("deliveries").isEmpty());
    }
}
