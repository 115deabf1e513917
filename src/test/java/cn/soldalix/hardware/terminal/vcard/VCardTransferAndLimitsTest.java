/*
 * Covers four things: moving a card to a new card id, listing members when one card has no owner
 * name, keeping a card list through activity recreation, and changing the teachers' daily limit.
 * The card tests seed cards in group 77 and open its member list directly through
 * VCardsDetailFragment.start with app 1131. They then build each next screen from the intent it
 * started. Where a screen must refresh, the result of the screen it opened is handed back with
 * receiveResult.
 */
package cn.soldalix.hardware.terminal.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A card moves to a new card id from its owner's list; a school's consumption limit is changed. */
public class VCardTransferAndLimitsTest extends AppTest {

    /**
     * Registers and signs in the given mobile number. It returns the login activity only after the
     * next screen has started.
     */
    private Activity signIn(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        return login;
    }

    /** Opens Ann's card list from group 77's members and the transfer form of her card, typing the new id. */
    private Activity transferForm(Activity login, String newId) throws Exception {
        // Card 901 starts with id C-1 and balance 12. The transfer must change only the id, so the
        // balance check later expects 12.
        JsonObject c = new JsonObject();
        c.addProperty("id", 901L);
        c.addProperty("cardId", "C-1");
        c.addProperty("userId", 31L);
        c.addProperty("userName", "Ann");
        c.addProperty("groupId", "77");
        c.addProperty("balance", 12f);
        c.addProperty("status", "1");
        server.getStore().put("vcards", "901", c);
        // The start call leaves the member list's intent on the login activity, and the next line
        // takes it from the shadow.
        VCardsDetailFragment.start(login, "77", "Class 1", "1131", "9", false);
        Activity members = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        settle();
        recyclerRow(members, 0).performClick();
        Activity cards = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(members).getNextStartedActivityForResult().intent).setup().get();
        // The transfer link on the first card row opens the transfer form for a result.
        recyclerRow(cards, 0).findViewById(R.id.transferTextView).performClick();
        Activity form = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(cards).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) form.findViewById(R.id.amount_edit_text)).setText(newId);
        form.findViewById(R.id.title_right_img_btn).performClick();
        return form;
    }

    @Test
    public void cardMovesToTheNewCardId() throws Exception {
        Activity form = transferForm(signIn("13800000161"), "C-7");
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }

        assertTrue(form.isFinishing());
        JsonObject card = server.getStore().get("vcards", "901");
        assertEquals("C-7", card.get("cardId").getAsString());
        // Only the id changes, so the balance stays at the 12 it started with.
        assertEquals(12f, card.get("balance").getAsFloat(), 0.001f);
    }

    @Test
    public void transferWithoutNewIdIsNotSent() throws Exception {
        Activity form = transferForm(signIn("13800000162"), "");
        settle();

        // An empty id brings up the serial-number-empty toast and leaves the card on C-1, so
        // nothing was sent.
        assertEquals(form.getString(R.string.smart_terminal_info_serial_number_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("C-1", server.getStore().get("vcards", "901").get("cardId").getAsString());
    }

    @Test
    public void membersAreListedWhenOneHasNoName() throws Exception {
        Activity login = signIn("13800000164");
        for (long id = 901; id <= 902; id++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("cardId", "C-" + id);
            c.addProperty("userId", id);
            // The second card's userName is null, which Gson stores as a JSON null. The list must
            // still load and show the named member.
            c.addProperty("userName", id == 901 ? "Ann" : null);
            c.addProperty("groupId", "77");
            c.addProperty("balance", 1f);
            server.getStore().put("vcards", String.valueOf(id), c);
        }
        VCardsDetailFragment.start(login, "77", "Class 1", "1131", "9", false);
        Activity members = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        settle();

        recyclerRow(members, 0);
        assertTrue(showsText(members.findViewById(R.id.recycle_view), "Ann"));
    }

    @Test
    public void cardListKeepsItsCardsWhenTheScreenTurns() throws Exception {
        Activity login = signIn("13800000164");
        // The card is parsed from a JSON literal with the same fields that transferForm builds.
        server.getStore().put("vcards", "901", new JsonParser().parse("{\"id\":901,\"cardId\":\"C-1\",\"userId\":31,"
                + "\"userName\":\"Ann\",\"groupId\":\"77\",\"balance\":12,\"status\":\"1\"}").getAsJsonObject());
        VCardsDetailFragment.start(login, "77", "Class 1", "1131", "9", false);
        Activity members = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        settle();
        recyclerRow(members, 0).performClick();
        ActivityController<NormalActivity> cards = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(members).getNextStartedActivityForResult().intent).setup();

        // Recreating destroys and rebuilds the card list, as on a screen turn. The first row must
        // still show the owner after the rebuild.
        cards.recreate();
        settle();
        assertTrue(showsText(recyclerRow(cards.get(), 0), "Ann"));
    }

    @Test
    public void teachersDayLimitIsChangedAndListed() throws Exception {
        Activity login = signIn("13800000163");
        Activity settings = Robolectric.buildActivity(NormalActivity.class,
                VCardSettingFragment.newIntent(login, "1131")).setup().get();
        settle();
        // Header "Teachers", then its day and once limits.
        assertTrue(showsText(recyclerRow(settings, 0), "Teachers"));
        recyclerRow(settings, 1).performClick();
        Activity modify = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        EditText price = modify.findViewById(R.id.price_edit_text);
        // The edit field starts at 0 because no consume settings exist yet.
        assertEquals("0", price.getText().toString());
        price.setText("35");
        modify.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && !modify.isFinishing(); i++) {
            settle();
        }

        assertTrue(modify.isFinishing());
        // The new limit is stored under the consumeSettings key 1131 as teacherDayLimit 35.
        assertEquals(35L, server.getStore().get("consumeSettings", "1131").get("teacherDayLimit").getAsLong());
        shadowOf(settings).receiveResult(modify.getIntent(), Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        settle();
        // Once the modify page's result is handed back, row 1 shows 35.
        assertTrue(showsText(recyclerRow(settings, 1), "35"));
    }
}
