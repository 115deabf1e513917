/*
 * Tests the recharge of a class member's virtual card. A school is set up with one class and two
 * cards in that class, and the test walks from the school's class list through the class members
 * and one member's cards to the recharge form. One test checks that a recharge of 10 raises only
 * the first card's balance and that the card list then shows the new balance. The other checks
 * that an empty amount is refused with a toast and that no record reaches the server. The shared
 * helper returns the submitted form and passes back the card list through a one-element array,
 * because the first test needs it after the form finishes.
 */
package cn.soldalix.hardware.terminal.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.hardware.terminal.TerminalGroupListFragment;

/** A class's virtual cards, picked from the school's class list, are listed by member; one card is recharged from its owner's list. */
public class VCardRechargeTest extends AppTest {

    /**
     * Stores a card under its own id with status "1". The groupId is the class number, which ties
     * the card to that class's member list.
     */
    private void card(String id, String cardId, String userId, String name, float balance, String groupId) {
        JsonObject c = new JsonObject();
        c.addProperty("id", Long.parseLong(id));
        c.addProperty("cardId", cardId);
        c.addProperty("userId", Long.parseLong(userId));
        c.addProperty("userName", name);
        c.addProperty("groupId", groupId);
        c.addProperty("balance", balance);
        c.addProperty("status", "1");
        server.getStore().put("vcards", id, c);
    }

    /**
     * Signs in, opens the school's virtual cards app (its class list), taps Class 1 for its
     * members' cards, opens Ann's cards and her card's recharge form.
     */
    private Activity rechargeForm(String amount, Activity[] cardsOut) throws Exception {
        register("13800000152", "secret1");
        Activity login = AppStartTest.signIn("13800000152", "secret1");
        assertNotNull(awaitNextStarted(login));
        // The school, under its district, is one of the user's groups on the device.
        GroupInfo info = new GroupInfo();
        info.setName("North School");
        info.setParentId(5001L);
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject school = server.getStore().list("groups").get(0);
        // Adds Class 1 under the school through the server's group API. The class is then the
        // second group in the store, and its number is what the seeded cards refer to.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"parentId\":"
                + school.get("id").getAsString() + "}]}");
        String classNumber = server.getStore().list("groups").get(1).get("number").getAsString();
        // The first card starts at 20.5, so a recharge of 10 should give 30.5. The second card, at
        // 5, must stay unchanged.
        card("901", "C-1", "31", "Ann", 20.5f, classNumber);
        card("902", "C-2", "32", "Bob", 5f, classNumber);

        // The school's virtual cards app (1131) opens its class list like this (ChatEntryRouter).
        ParameterEntity entity = new ParameterEntity.Builder().setGroupNumber(school.get("number").getAsString())
                .setGroupId(school.get("id").getAsString()).setManager(Boolean.TRUE).setTitle("Cards")
                .setMessageType("1131").build();
        Activity classes = Robolectric.buildActivity(NormalActivity.class,
                TerminalGroupListFragment.newIntent(login, entity)).setup().get();
        settle();
        // The class list shows Class 1 in its first row, and tapping it opens that class's
        // members.
        assertTrue(showsText(recyclerRow(classes, 0), "Class 1"));
        recyclerRow(classes, 0).performClick();
        Activity members = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(classes).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(showsText(recyclerRow(members, 0), "Ann"));
        recyclerRow(members, 0).performClick();
        Activity cards = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(members).getNextStartedActivityForResult().intent).setup().get();
        // The card list is handed back to the caller, which later passes the form's result to it.
        cardsOut[0] = cards;
        // The recharge link on the first card row opens the form for a result.
        recyclerRow(cards, 0).findViewById(R.id.rechargeTextView).performClick();
        ShadowActivity.IntentForResult next = shadowOf(cards).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        ((EditText) form.findViewById(R.id.amount_edit_text)).setText(amount);
        // Submitting with an empty amount makes the form show a toast instead of sending a
        // request.
        form.findViewById(R.id.title_right_img_btn).performClick();
        return form;
    }

    @Test
    public void cardIsRechargedAndItsListShowsTheNewBalance() throws Exception {
        Activity[] cards = new Activity[1];
        Activity form = rechargeForm("10", cards);
        // Settles at most five times and stops as soon as the form finishes, because the request
        // and the form's close take more than one round.
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }

        assertTrue(form.isFinishing());
        // 20.5 + 10 = 30.5. The tolerance of 0.001 allows for float rounding in the stored
        // balance.
        assertEquals(30.5f, server.getStore().get("vcards", "901").get("balance").getAsFloat(), 0.001f);
        assertEquals(5f, server.getStore().get("vcards", "902").get("balance").getAsFloat(), 0.001f);
        // Handing the form's result back lets the card list reload. Its first row then shows 30.5
        // through the v_card_amount_fmt string.
        shadowOf(cards[0]).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle();
        assertTrue(showsText(recyclerRow(cards[0], 0), cards[0].getString(R.string.v_card_amount_fmt, 30.5f)));
    }

    @Test
    public void rechargeWithoutAmountIsNotSent() throws Exception {
        Activity form = rechargeForm("", new Activity[1]);
        settle();

        assertEquals(form.getString(R.string.publish_expenditure_input_amount), ShadowToast.getTextOfLatestToast());
        // An empty vcardRecords list shows that no recharge reached the server.
        assertTrue(server.getStore().list("vcardRecords").isEmpty());
    }
}
