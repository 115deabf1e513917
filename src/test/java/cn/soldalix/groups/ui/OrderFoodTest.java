/*
 * cookBook registers and signs in, creates a group, posts a message, attaches a cook book holding
 * one dish to it, opens Main and returns the message id. pickRice opens OrderFood with that id,
 * lays out the food list by hand and taps the dish's counter once; commit presses the commit
 * button and confirms the dialog that follows. The tests check three paths: one Rice is ordered
 * and stored, a card in the group's message list opens the ordering page, and an order for a dish
 * already gone is refused with the server's text while the page stays open. The server store is
 * read and written directly for setup and checks.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.architecture.cook_book.CookBookDetailFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.view.ControlCountView;

/** A meal is ordered from the canteen's cook book of a group message. */
public class OrderFoodTest extends AppTest {

    /** Signs in, has the canteen enter a cook book of one dish (Rice, 2 in all, 2 a person), and returns its message id. */
    private String cookBook() throws Exception {
        register("13800000081", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000081", "secret1"));
        assertNotNull(main);
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Canteen\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"title\":\"This week's menu\"}");
        // Takes the first stored message, which is the one just posted as long as the store holds
        // no other.
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // One dish, Rice, at "2.50", with totalCount 2 and limitPerPerson 2; the sold-out test
        // depends on both being 2.
        postAsUser("/business/cookbook/add", "{\"msgId\":\"" + msgId + "\",\"cookbooks\":[{\"name\":\"Lunch\","
                + "\"foods\":[{\"name\":\"Rice\",\"value\":\"2.50\",\"totalCount\":2,\"limitPerPerson\":2}]}]}");
        // The main page brings the user's groups into the app.
        Robolectric.buildActivity(Main.class, main).setup();
        settle();
        return msgId;
    }

    /** Opens the ordering page of the message's cook book and picks one Rice. */
    private Activity pickRice(String msgId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // The intent built for the cook book fragment is reused with its extras (user id, message
        // id, group number) and only its target class is changed to OrderFood.
        Intent intent = CookBookDetailFragment.newIntent(app, UserInfo.getInstance().getUserId(), msgId, number)
                .setClass(app, OrderFood.class);
        Activity order = Robolectric.buildActivity(OrderFood.class, intent).setup().get();
        settle();
        RecyclerView foods = (RecyclerView) order.findViewById(R.id.food_list);
        // A RecyclerView creates its rows only during layout, so it is measured and laid out at
        // 1000 by 1000 to give getChildAt(0) a row to return.
        foods.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        foods.layout(0, 0, 1000, 1000);
        assertTrue(showsText(foods, "Rice"));
        ControlCountView counter = (ControlCountView) foods.getChildAt(0).findViewById(R.id.count_view);
        // The third child of the counter is tapped once; the price check of "2.50" and the stored
        // count of 1 show that this raises the count from 0 to 1.
        counter.getChildAt(2).performClick();
        return order;
    }

    private static void commit(Activity order) throws Exception {
        order.findViewById(R.id.commit_button).performClick();
        // The latest dialog at this point is the confirmation shown by the commit button, and its
        // positive button sends the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        settle();
    }

    @Test
    public void dishIsPickedAndTheMealOrdered() throws Exception {
        Activity order = pickRice(cookBook());
        // One Rice at 2.50 gives a footer price of 1 × 2.50 = "2.50", put through the
        // food_unpaid_price_fmt string.
        assertTrue(showsText(order.findViewById(R.id.footer_price),
                order.getString(R.string.food_unpaid_price_fmt, "2.50")));

        commit(order);

        List<JsonObject> kept = server.getStore().list("foodOrders");
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).get("count").getAsInt());
        // After commit's settle the latest dialog is no longer the confirmation but the one
        // telling the order is done.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(showsText(done.getWindow().getDecorView(), "Your meal is ordered."));
    }

    @Test
    public void menuCardOfTheGroupOpensItsOrderingPage() throws Exception {
        String msgId = cookBook();
        // The stored message is changed to type "1058" directly in the store, so the list loads it
        // with that type.
        JsonObject menu = server.getStore().get("messages", msgId);
        menu.addProperty("type", "1058");
        server.getStore().put("messages", msgId, menu);
        JsonObject group = server.getStore().list("groups").get(0);
        Intent list = NormalActivity.createGroupMessageIntent(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("id").getAsString());
        // The group number goes in as a separate "group_number" extra next to the ids passed to
        // createGroupMessageIntent.
        list.putExtra("group_number", group.get("number").getAsString());
        Activity messages = Robolectric.buildActivity(NormalActivity.class, list).setup().get();
        run();

        Intent opened = tapCard(messages, "This week's menu");
        // The page opened from the card names its fragment in the "na_zz" extra.
        assertEquals(CookBookDetailFragment.class.getName(), opened.getStringExtra("na_zz"));
        // The whole Bundle is printed as a string, so the message id passes whichever extra holds
        // it.
        assertTrue(opened.getExtras().toString().contains(msgId));
    }

    @Test
    public void dishGoneMeanwhileIsRefusedWithTheServersWord() throws Exception {
        String msgId = cookBook();
        Activity order = pickRice(msgId);
        // Meanwhile both are ordered for someone else.
        String riceId = server.getStore().list("cookbooks").get(0).getAsJsonArray("cookbooks").get(0)
                .getAsJsonObject().getAsJsonArray("foods").get(0).getAsJsonObject().get("id").getAsString();
        // Another user ("42") orders 2, so of the 2 in all 2 − 2 = 0 are left before this page
        // commits its 1.
        postAsUser("/business/cookbook/order", "{\"userId\":\"42\",\"orders\":[{\"foodId\":" + riceId + ",\"count\":\"2\"}]}");

        commit(order);

        // The only stored order is the other user's, so the page's order was not kept.
        assertEquals(1, server.getStore().list("foodOrders").size());
        assertEquals("Rice: only 0 left", ShadowToast.getTextOfLatestToast());
        // The page stays open after the refusal instead of finishing.
        assertFalse(order.isFinishing());
    }
}
