package cn.soldalix.architecture.assets_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DatePicker;

/** An asset is borrowed: the borrow request names the borrower, the type, the count and the return date. */
public class PublishAssetsBorrowTest extends AppTest {

    /** Signs in, opens a group with one fixed-asset type in the school's list, picks that type. */
    private Activity openBorrow(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "Office", g.get("id").getAsString(),
                "1", null, null, true);
        JsonObject type = new JsonObject();
        type.addProperty("id", 601);
        type.addProperty("name", "Projector");
        type.addProperty("parentName", "Devices");
        type.addProperty("type", "1");
        server.getStore().put("assetTypes", "601", type);
        Activity borrow = Robolectric.buildActivity(NormalActivity.class, PublishAssetsBorrowFragment.createIntent(
                RuntimeEnvironment.getApplication(), "Borrow")).setup().get();

        borrow.findViewById(R.id.assets_type_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(borrow).getNextStartedActivityForResult();
        Activity types = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        RecyclerView list = types.findViewById(R.id.recycle_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(borrow).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        ((EditText) borrow.findViewById(R.id.borrow_num_item).findViewById(R.id.value)).setText("2");

        // The borrower is picked from the group's contacts.
        borrow.findViewById(R.id.borrow_person_item).performClick();
        ShadowActivity.IntentForResult person = shadowOf(borrow).getNextStartedActivityForResult();
        shadowOf(borrow).receiveResult(person.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"userId\":\"10077\",\"name\":\"Ann\"}"));
        return borrow;
    }

    /** Turns the return date picker to the date and confirms it. */
    private static void pickReturnDate(Activity borrow, Date date) {
        borrow.findViewById(R.id.plan_to_return_item).performClick();
        DatePicker picker = borrow.findViewById(R.id.picker);
        picker.setDate(date);
        picker.findViewById(R.id.ok).performClick();
    }

    @Test
    public void projectorIsBorrowedUntilItsReturnDate() throws Exception {
        Activity borrow = openBorrow("13800000721");
        pickReturnDate(borrow, new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000));
        borrow.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(ShadowToast.getTextOfLatestToast(), 1, sent.size());
        assertEquals("130501", sent.get(0).get("type").getAsString());
        String json = sent.get(0).get("msgJson").getAsString();
        assertTrue(json, json.contains("\"categoryId\":601") && json.contains("\"applyAmount\":2")
                && json.contains("\"type\":\"4\"") && json.contains("predictGiveBackTime")
                && json.contains("\"userId\":\"10077\"")
                && json.contains("\"fromUserId\":\"" + UserInfo.getInstance().getUserId() + "\""));
    }

    @Test
    public void returnDateInThePastIsRefused() throws Exception {
        Activity borrow = openBorrow("13800000722");
        pickReturnDate(borrow, new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        assertEquals(borrow.getString(R.string.time_before_now_toast), ShadowToast.getTextOfLatestToast());

        borrow.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
