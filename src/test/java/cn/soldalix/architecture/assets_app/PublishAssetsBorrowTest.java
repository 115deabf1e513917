/*
 * Tests asset borrow and use requests, and the depot manager's hand-out of a borrow reached from
 * the main page. openWithType sets up a signed-in user, a current group and asset type 601 of the
 * given kind, opens the page from the intent it is handed and completes the type pick; openBorrow
 * adds a count of 2 and a borrower, and pickReturnDate sets the planned return date.
 * borrowOnMainPage instead builds a class under parent 5001 with the user as the assets app's
 * manager and one borrow message, then opens Main, and handOut agrees to and executes that borrow
 * from its detail. Each result is read from the store's messages list.
 */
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
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DatePicker;

/** An asset is borrowed: the borrow request names the borrower, the type, the count and the return date. */
public class PublishAssetsBorrowTest extends AppTest {

    /** Signs in, opens a group with one asset type (kind "1" fixed, "2" consumable) in the school's list, opens the page, picks that type. */
    private Activity openWithType(String mobile, String kind, Intent intent) throws Exception {
        // A fresh account per caller, from the mobile number it passes.
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // Makes the new group current, since the borrow and use intents carry no group.
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "Office", g.get("id").getAsString(),
                "1", null, null, true);
        // Type 601 is stored directly, with a parent name and the caller's kind.
        JsonObject type = new JsonObject();
        type.addProperty("id", 601);
        type.addProperty("name", "Projector");
        type.addProperty("parentName", "Devices");
        type.addProperty("type", kind);
        server.getStore().put("assetTypes", "601", type);
        // The caller's intent decides which page opens: borrow or use.
        Activity borrow = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();

        // The type row starts the type list for a result, read back from the shadow.
        borrow.findViewById(R.id.assets_type_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(borrow).getNextStartedActivityForResult();
        Activity types = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        // Lets the type list load before it is laid out.
        settle();
        RecyclerView list = types.findViewById(R.id.recycle_view);
        // Measure and layout give the RecyclerView its view holders; without them position 0 has
        // none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The first row is the only type, 601.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returns the list's result to the page under the original request intent.
        shadowOf(borrow).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        return borrow;
    }

    /**
     * Opens the borrow page with a fixed-asset type, a count of 2 and a borrower, but no return
     * date.
     */
    private Activity openBorrow(String mobile) throws Exception {
        // Kind "1", the fixed kind that borrowing uses here.
        Activity borrow = openWithType(mobile, "1", PublishAssetsBorrowFragment.createIntent(RuntimeEnvironment.getApplication(), "Borrow"));
        ((EditText) borrow.findViewById(R.id.borrow_num_item).findViewById(R.id.value)).setText("2");

        // The borrower is picked from the group's contacts.
        borrow.findViewById(R.id.borrow_person_item).performClick();
        // The borrower pick is captured and answered with Ann, userId "10077", as one JSON object.
        ShadowActivity.IntentForResult person = shadowOf(borrow).getNextStartedActivityForResult();
        shadowOf(borrow).receiveResult(person.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"userId\":\"10077\",\"name\":\"Ann\"}"));
        return borrow;
    }

    /** Turns the return date picker to the date and confirms it. */
    private static void pickReturnDate(Activity borrow, Date date) {
        // The date picker opens inside the page, so it is found by id there.
        borrow.findViewById(R.id.plan_to_return_item).performClick();
        DatePicker picker = borrow.findViewById(R.id.picker);
        picker.setDate(date);
        picker.findViewById(R.id.ok).performClick();
    }

    /**
     * A full borrow request carries the type, count, kind, return date, borrower and sender.
     */
    @Test
    public void projectorIsBorrowedUntilItsReturnDate() throws Exception {
        Activity borrow = openBorrow("13800000721");
        // Three days ahead: 3 × 24 × 3600 × 1000 = 259,200,000 ms past now.
        pickReturnDate(borrow, new Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000));
        // Sends, then allows up to five settle rounds for the message.
        borrow.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        // The latest toast is the failure message, so a refused send shows its reason.
        assertEquals(ShadowToast.getTextOfLatestToast(), 1, sent.size());
        assertEquals("130501", sent.get(0).get("type").getAsString());
        String json = sent.get(0).get("msgJson").getAsString();
        // predictGiveBackTime must be four-digit year, two-digit month and day, a space, then
        // two-digit hour, minute and second; userId is the picked borrower and fromUserId the
        // signed-in sender.
        assertTrue(json, json.contains("\"categoryId\":601") && json.contains("\"applyAmount\":2")
                && json.contains("\"type\":\"4\"") && json.matches(".*\"predictGiveBackTime\":\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\".*")
                && json.contains("\"userId\":\"10077\"")
                && json.contains("\"fromUserId\":\"" + UserInfo.getInstance().getUserId() + "\""));
    }

    /**
     * A return date in the past is rejected as soon as it is picked, and the send stores nothing.
     */
    @Test
    public void returnDateInThePastIsRefused() throws Exception {
        Activity borrow = openBorrow("13800000722");
        // One day back: now minus 86,400,000 ms.
        pickReturnDate(borrow, new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
        // The toast comes right after confirming the date, before any send.
        assertEquals(borrow.getString(R.string.time_before_now_toast), ShadowToast.getTextOfLatestToast());

        borrow.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Nothing may be stored.
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    /** A consumable (paper) is used: the use names the type and the count. */
    @Test
    public void paperIsUsed() throws Exception {
        // Kind "2", the consumable kind, on the use page.
        Activity use = openWithType("13800000723", "2", PublishAssetsUseFragment.newIntent(RuntimeEnvironment.getApplication(), "Use"));
        ((EditText) use.findViewById(R.id.use_num_item).findViewById(R.id.value)).setText("20");
        // Sends, then waits as in the borrow test.
        use.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }
        JsonObject sent = server.getStore().list("messages").get(0);
        // A use is sent with msgType "3".
        assertEquals("3", sent.get("msgType").getAsString());
        String json = sent.get("msgJson").getAsString();
        // The amount typed, 20, is carried as a number.
        assertTrue(json, json.contains("\"categoryId\":601") && json.contains("\"applyAmount\":20"));
    }

    /** A member borrows in a class of a school whose depot manager (the assets app's manager) is the user: the main page. */
    private Activity borrowOnMainPage(String mobile) throws Exception {
        // Builds the main page with one borrow in a class whose school has the user as assets app
        // manager.
        register(mobile, "secret1");
        // The intent sign-in started is kept so Main can be built from it.
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // parentId 5001 places the class under the school whose id the manager record below names.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"parentId\":5001}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        // The manager record's schoolId "5001" matches the class's parentId; its type "1305" and
        // the user id make the user that school's assets manager.
        server.getStore().put("appManagers", "901", com.google.gson.JsonParser.parseString("{\"id\":901,\"schoolId\":\"5001\",\"type\":\"1305\",\"userId\":\""
                + UserInfo.getInstance().getUserId() + "\",\"status\":\"1\"}").getAsJsonObject());
        // Gives the class an app of the same type "1305" named "Assets", the name the card test
        // looks for.
        server.getStore().put("groupApps", "902", com.google.gson.JsonParser.parseString("{\"id\":902,\"groupId\":\"" + groupId
                + "\",\"type\":\"1305\",\"name\":\"Assets\",\"status\":\"1\"}").getAsJsonObject());
        // This endpoint gets the message wrapped in a "message" object; its content "A projector"
        // is the text later used to find its card.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"130501\",\"msgType\":\"4\",\"content\":\"A projector\",\"msgJson\":\"{}\"}}");
        // Main is built from the kept sign-in intent.
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        // run lets the main page load its cards before they are read.
        run();
        return home;
    }

    /** The borrow's card names its app, the group's assets app. */
    @Test
    public void borrowCardShowsItsApp() throws Exception {
        // The card should show the class's app name.
        Activity home = borrowOnMainPage("13800000724");
        assertTrue(cardsShow(home.getWindow().getDecorView(), "Assets"));
    }

    /** The depot manager agrees to the borrow on its detail and the hand-out page executes it; the detail is handed back. */
    private static Activity handOut(Activity home) throws Exception {
        // The card with "A projector" is tapped and its detail built from the intent that tap
        // gives.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, tapCard(home, "A projector")).setup().get();
        settle();
        // Tapping the agree text opens the hand-out page.
        tapText(detail.getWindow().getDecorView(), detail.getString(R.string.approval_start_agree));
        // The hand-out page is built from the intent the detail started.
        Activity handOut = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(detail)).setup().get();
        settle();
        // The hand-out page must show the borrow's content.
        assertTrue(showsText(handOut.getWindow().getDecorView(), "A projector"));
        // The execute button carries out the hand-out; settle lets it reach the store.
        handOut.findViewById(R.id.execute_btn).performClick();
        settle();
        return detail;
    }

    /** The depot manager hands the borrow out from its detail, and the detail shows it. */
    @Test
    public void depotManagerHandsOutTheBorrow() throws Exception {
        // The depot manager hands out the borrow from the main page's card.
        Activity detail = handOut(borrowOnMainPage("13800000725"));
        JsonObject m = server.getStore().list("messages").get(0);
        // After the hand-out the stored message's approveStatus must be "8".
        assertEquals("8", m.get("approveStatus").getAsString());
        // The remark the store holds for the message must appear on the detail page.
        assertTrue(showsText(detail.getWindow().getDecorView(), m.get("remark").getAsString()));
    }

    /** The borrow's card on the group's list shows its hand-out (its approval part) once executed. */
    @Test
    public void borrowCardShowsItsHandOut() throws Exception {
        // After the hand-out the main page card must show the same remark.
        Activity home = borrowOnMainPage("13800000726");
        handOut(home);
        // run lets the main page refresh its cards after the hand-out.
        run();
        // The stored message's remark must appear on one of the cards.
        assertTrue(cardsShow(home.getWindow().getDecorView(), server.getStore().list("messages").get(0).get("remark").getAsString()));
    }
}
