/*
 * Drives the shop pages, each hosted in NormalActivity and opened through open, against the test
 * server's "shopGoods" and "shopCart" entries. The main test goes from a good's detail page to the
 * type page it starts for result, adds one more, and joins the cart. It then checks the stored
 * cart row and the count in the title, opens the cart, and presses its order button, which must
 * start GoodsOrder. Other tests cover a detail page given unreadable JSON, ordering an empty cart
 * or a cleared selection, and the total shown for three of a cheap good.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.GoodsOrder;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** Goods are put in the cart from their detail page, counted on its title and ordered from the cart. */
public class ShopCartTest extends AppTest {

    private Activity open(Intent intent) throws InterruptedException {
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        // settle after setup lets the page's first server load finish before the test reads its
        // views.
        settle();
        return page;
    }

    @Test
    public void goodsPutInTheCartAreCountedAndOrdered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        register("13800002401", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002401", "secret1")));
        // The good has one category, Colour, with Red listed first. The stored cart style below is
        // expected to be Red even though no style is tapped.
        server.getStore().put("shopGoods", "31", JsonParser.parseString("{\"goodsId\":5,\"goodsName\":\"Notebook\","
                + "\"price\":2.5,\"categories\":[{\"id\":1,\"name\":\"Colour\",\"childs\":[{\"id\":11,\"name\":\"Red\","
                + "\"categoryId\":1},{\"id\":12,\"name\":\"Blue\",\"categoryId\":1}]}]}").getAsJsonObject());
        // The detail page gets the shop id and the good as JSON in "text". The good's id 5 matches
        // goodsId in the stored entry.
        Activity detail = open(NormalActivityUtil.createFragmentIntent(app, ShopDetailFragment.class)
                .putExtra("shop_id", "31").putExtra("text", "{\"id\":5,\"name\":\"Notebook\",\"price\":2.5}"));

        detail.findViewById(R.id.buy_btn).performClick();
        Activity types = open(shadowOf(detail).getNextStartedActivityForResult().intent);
        // One tap on add raises the count from its starting value to the 2 checked below.
        types.findViewById(R.id.add).performClick();
        types.findViewById(R.id.join).performClick();
        settle();
        settle();

        List<JsonObject> cart = server.getStore().list("shopCart");
        assertEquals(1, cart.size());
        assertEquals(2, cart.get(0).get("count").getAsInt());
        assertEquals("Red", cart.get(0).getAsJsonArray("styles").get(0).getAsJsonObject().get("styleName").getAsString());
        // The title string, formatted with count 2, must appear somewhere in the type page's
        // window.
        assertTrue(showsText(types.getWindow().getDecorView(), types.getString(R.string.shop_car_title_fmt, 2)));

        types.findViewById(R.id.title_right_btn).performClick();
        // The cart is opened with a plain start, not for result, so getNextStartedActivity
        // supplies its intent.
        Activity cartPage = open(shadowOf(types).getNextStartedActivity());
        assertTrue(showsText(cartPage.getWindow().getDecorView(), "Notebook"));
        cartPage.findViewById(R.id.footer_btn).performClick();
        ShadowActivity.IntentForResult order = shadowOf(cartPage).getNextStartedActivityForResult();
        // Only the class of the order page's intent is checked; the order page itself is not
        // built.
        assertEquals(GoodsOrder.class.getName(), order.intent.getComponent().getClassName());
    }

    @Test
    public void anUnreadableGoodClosesItsDetailPage() throws Exception {
        register("13800002405", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002405", "secret1")));
        Activity detail = open(NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(), ShopDetailFragment.class)
                .putExtra("shop_id", "31").putExtra("text", "not a good"));

        // Text that is not a good's JSON makes the detail page finish during setup.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anEmptyCartIsNotOrdered() throws Exception {
        register("13800002402", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002402", "secret1")));
        // A new user has no cart rows, so the cart opens empty.
        Activity cartPage = open(NormalActivity.getCartIntent(RuntimeEnvironment.getApplication()));

        cartPage.findViewById(R.id.footer_btn).performClick();

        assertEquals(cartPage.getString(R.string.shop_please_select_good), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectAllWithAGoneGoodInTheCartClearsTheSelection() throws Exception {
        register("13800002404", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002404", "secret1")));
        String user = UserInfo.getInstance().getUserId();
        server.getStore().put("shopCart", "41", JsonParser.parseString("{\"id\":41,\"userId\":" + user
                + ",\"shopId\":31,\"goodsId\":5,\"goodsName\":\"Notebook\",\"goodsPrice\":2.5,\"count\":1}").getAsJsonObject());
        // Only this second entry carries goodsStatus "d"; the comment below calls the other one
        // the enabled good.
        server.getStore().put("shopCart", "42", JsonParser.parseString("{\"id\":42,\"userId\":" + user
                + ",\"shopId\":31,\"goodsId\":6,\"goodsName\":\"Pencil\",\"goodsPrice\":0.1,\"count\":1,\"goodsStatus\":\"d\"}").getAsJsonObject());
        Activity cartPage = open(NormalActivity.getCartIntent(RuntimeEnvironment.getApplication()));

        // The enabled good starts checked, so the select-all row clears it.
        cartPage.findViewById(R.id.item).performClick();
        // With nothing selected, the order button answers with the same please-select toast that
        // an empty cart gives.
        cartPage.findViewById(R.id.footer_btn).performClick();

        assertEquals(cartPage.getString(R.string.shop_please_select_good), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeGoodsAtATenthShowThreeTenths() throws Exception {
        register("13800002403", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002403", "secret1")));
        server.getStore().put("shopGoods", "32", JsonParser.parseString("{\"goodsId\":6,\"goodsName\":\"Pencil\","
                + "\"price\":0.1,\"categories\":[]}").getAsJsonObject());
        // getBuyIntent opens the type page directly, without going through the detail page.
        Activity types = open(NormalActivity.getBuyIntent(RuntimeEnvironment.getApplication(), "32",
                "{\"id\":6,\"name\":\"Pencil\",\"price\":0.1}"));

        types.findViewById(R.id.add).performClick();
        // Starting from one, two taps make three, and 3 × 0.1 must appear as 0.3.
        types.findViewById(R.id.add).performClick();
        assertTrue(showsText(types.getWindow().getDecorView(), "0.3"));
    }
}
