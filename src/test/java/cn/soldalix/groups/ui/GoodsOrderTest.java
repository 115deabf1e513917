/*
 * Tests ordering from a cart that is passed to GoodsOrder as JSON. orderPage registers and signs
 * in a user, then opens the order page on the given cart. The first test checks that an order to a
 * saved address is kept with the right amount and address and is shown on OrderDetail. The second
 * checks that an order with no address is refused with a toast. The third checks that a tenths
 * price times a count is shown without floating-point error.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** Goods in the cart are ordered to the user's address, and the order is shown. */
public class GoodsOrderTest extends AppTest {

    /**
     * One cart line: goods 5, named Notebook, priced 2.5 with count 2, so the order's amount is
     * 5.0.
     */
    private static final String CART = "{\"code\":1,\"cartRecords\":[{\"id\":11,\"goodsId\":5,"
            + "\"goodsName\":\"Notebook\",\"goodsPrice\":2.5,\"count\":2}]}";

    private Activity orderPage(String cart) throws Exception {
        register("13800000061", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000061", "secret1")));
        Activity order = Robolectric.buildActivity(GoodsOrder.class,
                GoodsOrder.createIntent(RuntimeEnvironment.getApplication(), cart)).setup().get();
        settle();
        return order;
    }

    @Test
    public void cartIsOrderedAndTheOrderIsShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        register("13800000062", "secret1");
        // The address the user keeps in the shop, as its address page saves it.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000062", "secret1")));
        // The area ends with a space, so area and address joined give "East 1 Park Road", the
        // address the order is expected to keep.
        postAsUser("/business/shop/delivery/save", "{\"addresses\":[{\"receiver\":\"Lee\","
                + "\"mobile\":\"13800000062\",\"area\":\"East \",\"address\":\"1 Park Road\"}]}");
        Activity order = Robolectric.buildActivity(GoodsOrder.class, GoodsOrder.createIntent(app, CART)).setup().get();
        settle();

        order.findViewById(R.id.footer_btn).performClick();
        settle();

        List<JsonObject> kept = server.getStore().list("shopOrders");
        assertEquals(1, kept.size());
        // 2.5 × 2 = 5.0, compared within 0.001.
        assertEquals(5.0, kept.get(0).get("amount").getAsDouble(), 0.001);
        assertEquals("East 1 Park Road", kept.get(0).get("address").getAsString());

        Activity detail = Robolectric.buildActivity(OrderDetail.class,
                OrderDetail.createIntent(app, kept.get(0).get("id").getAsString())).setup().get();
        settle();
        assertTrue(showsText(detail.getWindow().getDecorView(), "Notebook"));
        assertTrue(showsText(detail.getWindow().getDecorView(), detail.getString(R.string.order_amount_fmt, 5.0)));
    }

    @Test
    public void orderWithoutAnAddressIsNotSent() throws Exception {
        // No address was saved for this user before the order page opened.
        Activity order = orderPage(CART);

        order.findViewById(R.id.footer_btn).performClick();
        settle();

        assertEquals(order.getString(R.string.shop_receiver_address_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("shopOrders").isEmpty());
    }

    @Test
    public void totalOfTenthsIsShownExactly() throws Exception {
        // Price 0.1 with count 3: multiplied as doubles this gives 0.30000000000000004, so the
        // page must still show exactly 0.3.
        Activity order = orderPage(CART.replace("2.5", "0.1").replace("\"count\":2", "\"count\":3"));

        View page = order.getWindow().getDecorView();
        assertTrue(showsText(page, "0.3"));
        // The money-formatted string with 0.3 in it must be shown too.
        assertTrue(showsText(page, order.getString(R.string.shop_money_fmt, "0.3")));
    }
}
