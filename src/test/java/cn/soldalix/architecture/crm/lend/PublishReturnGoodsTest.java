/*
 * Tests the return form against goods that a posted 1105 lend message says the user borrowed.
 * open() signs in, names the user on both the user record and the relation, syncs the group list
 * and posts a lend of 2 pads before building the form, so the held count starts at 2. The tests
 * read the held row, enter return counts through count(), and check what is clipped, kept or sent,
 * including the held count on a rebuilt form.
 */
package cn.soldalix.architecture.crm.lend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** Goods lent to a member are given back: the form lists what they hold and sends how many of each return. */
public class PublishReturnGoodsTest extends AppTest {

    /**
     * Set by open(): the member's relation, whose userId is the borrower in the posted lend.
     */
    private JsonObject me;

    /** Signs in as Ann, who borrowed 2 pads in the sales group; opens the return form. */
    private Activity open() throws Exception {
        register("13800000097", "secret1");
        Activity login = AppStartTest.signIn("13800000097", "secret1");
        assertNotNull(awaitNextStarted(login));
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        // The name goes on the user record here and on the relation below; the return-user row is
        // checked for it.
        server.getStore().get("users", UserInfo.getInstance().getUserId()).addProperty("name", "Ann Lee");
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        // Syncs the group list to the phone before the form is built, with settle() letting it
        // finish.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject g = server.getStore().list("groups").get(0);
        me = server.getStore().list("relations").get(0);
        me.addProperty("name", "Ann Lee");
        // msgJson is a JSON string inside the JSON body, so its quotes are escaped for both Java
        // and the outer JSON; it records 2 pads lent to this user.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + g.get("id").getAsString()
                + "\",\"type\":\"1105\",\"content\":\"Pads for the fair\",\"msgJson\":\"{\\\"borrow\\\":{\\\"userId\\\":\\\""
                + me.get("userId").getAsString() + "\\\",\\\"products\\\":[{\\\"id\\\":5,\\\"name\\\":\\\"Pad\\\",\\\"useNum\\\":2}]}}\"}}");
        // The publish menu's Return goods app (1211) opens the page.
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1211")).setup().get();
        settle();
        return page;
    }

    private static EditText count(Activity page) {
        // The number field sits in the product list's child at index 1, where the send form's
        // count() uses index 0.
        return ((LinearLayout) page.findViewById(R.id.product_list)).getChildAt(1).findViewById(R.id.number);
    }

    @Test
    public void heldGoodsAreGivenBack() throws Exception {
        Activity page = open();
        assertEquals("Ann Lee", ((TextView) page.findViewById(R.id.item_return_user).findViewById(R.id.value)).getText().toString());
        assertEquals("2", ((TextView) page.findViewById(R.id.item_has_borrowed).findViewById(R.id.value)).getText().toString());
        count(page).setText("1");
        page.findViewById(R.id.item_receive_user).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", me.toString()));
        page.findViewById(R.id.item_return_date).performClick();
        DateHourPicker picker = page.findViewById(R.id.date_picker);
        picker.setDate(new Date());
        picker.findViewById(R.id.ok).performClick();
        ((EditText) page.findViewById(R.id.text)).setText("One pad back");

        page.findViewById(R.id.title_right_img_btn).performClick();
        // Two messages are awaited: the lend posted by open() and this return.
        for (int i = 0; i < 5 && server.getStore().list("messages").size() < 2; i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(2, sent.size());
        // The return is read at index 1, after the lend stored in open().
        String json = sent.get(1).get("msgJson").getAsString();
        // One of the two pads goes back, so the return's useNum is 1.
        assertTrue(json, json.contains("restitution") && json.contains("\"useNum\":1"));
        // What Ann still holds is one pad.
        Activity again = Robolectric.buildActivity(PublishMessage.class, page.getIntent()).setup().get();
        settle();
        // 2 lent minus 1 returned leaves 1 on the rebuilt form.
        assertEquals("1", ((TextView) again.findViewById(R.id.item_has_borrowed).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void heldRowListsTheGoodsHeld() throws Exception {
        Activity page = open();
        page.findViewById(R.id.item_has_borrowed).performClick();
        // The held row starts a plain activity, not one for a result, so getNextStartedActivity is
        // read.
        Activity held = Robolectric.buildActivity(NormalActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settle();

        // The first row of the held list shows the lent Pad with its count of 2.
        View row = ((LinearLayout) held.findViewById(R.id.product_list)).getChildAt(0);
        assertEquals("Pad", ((TextView) row.findViewById(R.id.product_name)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void moreThanHeldIsCutToWhatIsHeld() throws Exception {
        Activity page = open();
        // Typing 5 against 2 held is clipped back to 2.
        count(page).setText("5");

        assertEquals("2", count(page).getText().toString());
    }

    @Test
    public void aDecimalCountIsKeptAsTyped() throws Exception {
        Activity page = open();
        // A fractional count is neither rounded nor clipped: 0.5 stays as typed.
        count(page).setText("0.5");

        assertEquals("0.5", count(page).getText().toString());
    }
}
