/*
 * Tests the asset return and scrap pages, each hosted in NormalActivity, against the test server's
 * store. openGroupWith prepares a signed-in user, a current group in GroupSession, asset type 601
 * named Projector and one earlier asset message whose applys entry the caller gives. openReturn
 * then opens the return page and fills in a returner and a return date. sentAfterClick presses
 * send and returns the second stored message, since the first is the one openGroupWith posted. The
 * tests check the sent msgType and msgJson, and the cases where nothing may be sent or the item
 * list may not open.
 */
package cn.soldalix.architecture.assets_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DatePicker;

/** Borrowed assets are returned and stored ones scrapped, each from the group's earlier asset messages. */
public class AssetsReturnScrapTest extends AppTest {

    /** Signs in, opens a group with a fixed-asset type and sends it one asset message of the msgType
     * (its apply's $me standing for the user); gives the message's id. */
    private String openGroupWith(String mobile, String msgType, String apply) throws Exception {
        // Each test passes its own mobile number, so every test signs in as a fresh account.
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // The page intents built later carry only a context and a title, so this call is what
        // makes the new group the current one for them.
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "Office", g.get("id").getAsString(),
                "1", null, null, true);
        // The asset type is written straight into the store under key "601", with type "1",
        // without going through an endpoint.
        JsonObject type = new JsonObject();
        type.addProperty("id", 601);
        type.addProperty("name", "Projector");
        type.addProperty("type", "1");
        server.getStore().put("assetTypes", "601", type);
        // The $me token is replaced by the user id, then JsonPrimitive's toString quotes and
        // escapes the whole applys object, so msgJson is posted as a JSON string holding JSON, as
        // the tests later read it back.
        postAsUser("/business/message/add", "{\"groupId\":\"" + g.get("number").getAsString()
                + "\",\"type\":\"130501\",\"msgType\":\"" + msgType + "\",\"msgJson\":"
                + new com.google.gson.JsonPrimitive("{\"applys\":[" + apply.replace("$me", UserInfo.getInstance().getUserId()) + "]}") + "}");
        // The id of the only message; tests multiply it by 100 when matching the ids in a later
        // request.
        return server.getStore().list("messages").get(0).get("id").getAsString();
    }

    /**
     * Sends from the page and returns the message that send stored.
     */
    private JsonObject sentAfterClick(Activity a) throws Exception {
        a.findViewById(R.id.title_right_img_btn).performClick();
        // Waits up to five settle rounds for a second message, the first being the one
        // openGroupWith posted.
        for (int i = 0; i < 5 && server.getStore().list("messages").size() < 2; i++) {
            settle();
        }
        // The latest toast text is the assertion's failure message, so a refused send reports the
        // page's reason.
        assertEquals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), 2, server.getStore().list("messages").size());
        // Index 1 is the newly sent message.
        return server.getStore().list("messages").get(1);
    }

    /**
     * Opens the return page with a returner and a return date set but no borrow ticked.
     */
    private Activity openReturn() throws Exception {
        Activity back = Robolectric.buildActivity(NormalActivity.class, PublishAssetsReturnFragment.createIntent(
                RuntimeEnvironment.getApplication(), "Return")).setup().get();
        // Lets the page load the group's borrows before its rows are used.
        settle();
        // The returner is picked from the group's contacts.
        back.findViewById(R.id.return_person_layout).performClick();
        // The contacts pick started by the returner row is captured and answered with a single
        // JSON object, not an array.
        ShadowActivity.IntentForResult person = shadowOf(back).getNextStartedActivityForResult();
        // Returner Ann, userId "10077", is handed back as the "text" extra.
        shadowOf(back).receiveResult(person.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"userId\":\"10077\",\"name\":\"Ann\"}"));
        settle();
        // The date picker opens inside the same activity, so it is found by id on the page.
        back.findViewById(R.id.return_time_layout).performClick();
        DatePicker picker = back.findViewById(R.id.picker);
        // One day ahead: 24 × 3600 × 1000 = 86,400,000 ms past now, a future return date.
        picker.setDate(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        // Confirms the date with the picker's OK button.
        picker.findViewById(R.id.ok).performClick();
        return back;
    }

    /**
     * The one open borrow is listed, ticked and returned, and is no longer offered afterwards.
     */
    @Test
    public void borrowedProjectorIsReturned() throws Exception {
        // The seeded message has msgType "4" and an applys entry of type "4" for the user, one
        // projector.
        String borrow = openGroupWith("13800000731", "4", "{\"categoryId\":601,\"applyAmount\":1,\"type\":\"4\",\"userId\":\"$me\"}");
        Activity back = openReturn();
        // The page keeps its title; the borrows list has its own header.
        assertEquals("Add option: Return", ((android.widget.TextView) back.findViewById(R.id.title_text)).getText().toString());
        // One row per borrow offered; the single seeded message gives exactly one.
        LinearLayout rows = back.findViewById(R.id.in_borrow_container);
        assertEquals(1, rows.getChildCount());
        assertTrue(showsText(rows, "Projector"));
        // Clicking a row ticks that borrow for return.
        rows.getChildAt(0).performClick();

        JsonObject sent = sentAfterClick(back);
        // A return is sent with msgType "2".
        assertEquals("2", sent.get("msgType").getAsString());
        String json = sent.get("msgJson").getAsString();
        // The expected borrowId is the borrow's message id × 100: a stored id of 12 must appear as
        // "borrowId":1200; a giveBackTime must be present too.
        assertTrue(json, json.contains("\"borrowId\":" + Long.parseLong(borrow) * 100) && json.contains("giveBackTime"));
        // Once returned, the borrow is no longer offered.
        assertEquals(0, ((LinearLayout) openReturn().findViewById(R.id.in_borrow_container)).getChildCount());
    }

    /**
     * With no returner picked, the sent return names the signed-in user.
     */
    @Test
    public void defaultReturnerIsSentAsTheSignedInUser() throws Exception {
        openGroupWith("13800000736", "4", "{\"categoryId\":601,\"applyAmount\":1,\"type\":\"4\",\"userId\":\"$me\"}");
        // Built directly, skipping openReturn, so the returner row is never used.
        Activity back = Robolectric.buildActivity(NormalActivity.class, PublishAssetsReturnFragment.createIntent(
                RuntimeEnvironment.getApplication(), "Return")).setup().get();
        settle();
        // Only the return date is set, one day ahead, the same way as in openReturn.
        back.findViewById(R.id.return_time_layout).performClick();
        DatePicker picker = back.findViewById(R.id.picker);
        picker.setDate(new Date(System.currentTimeMillis() + 24L * 3600 * 1000));
        picker.findViewById(R.id.ok).performClick();
        ((LinearLayout) back.findViewById(R.id.in_borrow_container)).getChildAt(0).performClick();

        // msgJson is parsed so userId can be compared as a JSON value rather than as text.
        JsonObject info = com.google.gson.JsonParser.parseString(sentAfterClick(back).get("msgJson").getAsString()).getAsJsonObject();
        // The userId must be the signed-in user's id as a JSON string.
        assertEquals(new com.google.gson.JsonPrimitive(UserInfo.getInstance().getUserId()), info.get("userId"));
    }

    /**
     * Sending with no borrow ticked must store nothing new.
     */
    @Test
    public void returnWithNothingTickedIsNotSent() throws Exception {
        openGroupWith("13800000732", "4", "{\"categoryId\":601,\"applyAmount\":1,\"type\":\"4\",\"userId\":\"$me\"}");
        Activity back = openReturn();
        back.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Only the seeded message remains.
        assertEquals(1, server.getStore().list("messages").size());
    }

    /**
     * Ticks made before the returner changes must not be sent.
     */
    @Test
    public void returnerPickedAgainDropsEarlierTicks() throws Exception {
        openGroupWith("13800000735", "4", "{\"categoryId\":601,\"applyAmount\":1,\"type\":\"4\",\"userId\":\"$me\"}");
        Activity back = openReturn();
        ((LinearLayout) back.findViewById(R.id.in_borrow_container)).getChildAt(0).performClick();
        // Picking the returner again reloads the borrows, whose rows come back unticked.
        back.findViewById(R.id.return_person_layout).performClick();
        // A second returner, Bob with userId "10078", replaces Ann.
        ShadowActivity.IntentForResult person = shadowOf(back).getNextStartedActivityForResult();
        shadowOf(back).receiveResult(person.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"userId\":\"10078\",\"name\":\"Bob\"}"));
        // settle lets the borrow list reload before the send.
        settle();
        back.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // The send after the reload stores nothing new, as no row is ticked any more.
        assertEquals(1, server.getStore().list("messages").size());
    }

    /**
     * A stored projector is picked by type and item and sent for scrapping.
     */
    @Test
    public void storedProjectorIsScrapped() throws Exception {
        // The seeded message has msgType "1", with model EB-X05 and serial SN-77 for one
        // projector.
        String storage = openGroupWith("13800000733", "1",
                "{\"categoryId\":601,\"modelName\":\"EB-X05\",\"serialNumber\":\"SN-77\",\"applyAmount\":1}");
        // The scrap page opens without a chosen scrap type or item.
        Activity scrap = Robolectric.buildActivity(NormalActivity.class, PublishScrappedFragment.newIntent(
                RuntimeEnvironment.getApplication(), "Scrap")).setup().get();
        // The scrap type dialog's first row is picked; performItemClick is given null for the row
        // view.
        scrap.findViewById(R.id.scrapped_type_item).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        // With a scrap type set, the item row starts the item list for a result.
        scrap.findViewById(R.id.assets_type_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scrap).getNextStartedActivityForResult();
        Activity items = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        // Lets the item list load the stored items.
        settle();
        RecyclerView list = items.findViewById(R.id.recycle_view);
        // Robolectric does not lay out views by itself, and a RecyclerView makes view holders only
        // during layout; without this measure and layout, findViewHolderForAdapterPosition(0)
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The row shows the type name, a newline, then model and serial separated by a space.
        assertTrue(showsText(list, "Projector\nEB-X05 SN-77"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // This list confirms with title_right_btn, not the image button used for sending.
        items.findViewById(R.id.title_right_btn).performClick();
        shadowOf(scrap).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(items).getResultIntent());

        JsonObject sent = sentAfterClick(scrap);
        // A scrap is sent with msgType "5".
        assertEquals("5", sent.get("msgType").getAsString());
        String json = sent.get("msgJson").getAsString();
        // inventoryId is the stored message's id × 100, and the item's serial and amount 1 are
        // carried along.
        assertTrue(json, json.contains("\"inventoryId\":" + Long.parseLong(storage) * 100)
                && json.contains("\"serialNumber\":\"SN-77\"") && json.contains("\"applyAmount\":1"));
    }

    /**
     * With no scrap type picked, the item list must not open.
     */
    @Test
    public void scrapListNeedsATypeFirst() throws Exception {
        openGroupWith("13800000734", "1", "{\"categoryId\":601,\"applyAmount\":1}");
        Activity scrap = Robolectric.buildActivity(NormalActivity.class, PublishScrappedFragment.newIntent(
                RuntimeEnvironment.getApplication(), "Scrap")).setup().get();
        // Each call removes one recorded start, so the empty loop drains them; afterwards only a
        // start caused by the click below would show.
        while (shadowOf(scrap).getNextStartedActivityForResult() != null) {
            // the screens opened before this one
        }
        // Clicked before any scrap type is chosen.
        scrap.findViewById(R.id.assets_type_layout).performClick();
        // No screen was started.
        assertNull(shadowOf(scrap).getNextStartedActivityForResult());
    }
}
