package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.architecture.cook_book.CookBookDetailFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.view.ControlCountView;

/** A meal is ordered from the canteen's cook book of a group message. */
public class OrderFoodTest extends AppTest {

    @Test
    public void dishIsPickedAndTheMealOrdered() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        register("13800000081", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000081", "secret1"));
        assertNotNull(main);
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Canteen\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"title\":\"This week's menu\"}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The canteen enters the week's cook book for that message.
        postAsUser("/business/cookbook/add", "{\"msgId\":\"" + msgId + "\",\"cookbooks\":[{\"name\":\"Lunch\","
                + "\"foods\":[{\"name\":\"Rice\",\"value\":\"2.50\",\"totalCount\":10,\"limitPerPerson\":2}]}]}");
        // The main page brings the user's groups into the app.
        Robolectric.buildActivity(Main.class, main).setup();
        settle();

        Intent intent = CookBookDetailFragment.newIntent(app, UserInfo.getInstance().getUserId(), msgId,
                group.get("number").getAsString()).setClass(app, OrderFood.class);
        Activity order = Robolectric.buildActivity(OrderFood.class, intent).setup().get();
        settle();
        RecyclerView foods = (RecyclerView) order.findViewById(R.id.food_list);
        foods.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        foods.layout(0, 0, 1000, 1000);
        assertTrue(showsText(foods, "Rice"));
        ControlCountView counter = (ControlCountView) foods.getChildAt(0).findViewById(R.id.count_view);
        counter.getChildAt(2).performClick();
        assertTrue(showsText(order.findViewById(R.id.footer_price),
                order.getString(R.string.food_unpaid_price_fmt, "2.50")));

        order.findViewById(R.id.commit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        settle();

        List<JsonObject> kept = server.getStore().list("foodOrders");
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).get("count").getAsInt());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(showsText(done.getWindow().getDecorView(), "Your meal is ordered."));
    }
}
