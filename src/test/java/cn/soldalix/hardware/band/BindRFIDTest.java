/*
 * Tests binding a wearer's card to a band through the card page. The helper signs in, opens
 * BindRFIDFragment with a fixed band MAC, card type 9 and id 55, and taps manual entry. It then
 * builds the EditSingleText form from the captured intent. One test types a number and follows the
 * result back to the card page, checking the band record and the next page. The other saves with
 * an empty field.
 */
package cn.soldalix.hardware.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.CountEditTextView;

/** After a band is bound, its wearer's RFID card is bound to it by typing the card number. */
public class BindRFIDTest extends AppTest {

    /** Signs in and opens the card page as the band's connect page opens it, then the manual entry form. */
    private Activity[] cardForm(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        // The MAC is passed in lower case, and the store lookups below find the band under its
        // upper-case form. The 55 comes back as the id extra of the next page.
        Activity page = Robolectric.buildActivity(NormalActivity.class, BindRFIDFragment.newIntent(login,
                UserInfo.getInstance().getUserId(), "Ann", "9", "c8:fd:19:00:00:02", false, false, false, 55L)).setup().get();
        settle();
        page.findViewById(R.id.input_manual_tv).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        // Manual entry is expected to open EditSingleText for a result.
        assertEquals(EditSingleText.class.getName(), edit.intent.getComponent().getClassName());
        Activity form = Robolectric.buildActivity(EditSingleText.class, edit.intent).setup().get();
        return new Activity[]{page, form};
    }

    @Test
    public void typedCardIsBoundToTheBandAndTheSportPageOpens() throws Exception {
        Activity[] pages = cardForm("13800000196");
        Activity page = pages[0], form = pages[1];
        ((CountEditTextView) form.findViewById(R.id.edit)).getEditText().setText("0A1B2C3D");
        form.findViewById(R.id.title_right_img_btn).performClick();
        // The form finishes as soon as it is saved, since no settle runs before this check.
        assertTrue(form.isFinishing());
        // The result is delivered by hand. The page then binds the card on the server, so the test
        // settles up to five times, until the page finishes.
        shadowOf(page).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        for (int i = 0; i < 5 && !page.isFinishing(); i++) {
            settle();
        }

        JsonObject band = server.getStore().get("bands", "C8:FD:19:00:00:02");
        // The band record holds the typed card, type 9 from the intent and the signed-in user's
        // id.
        assertEquals("0A1B2C3D", band.get("cardId").getAsString());
        assertEquals("9", band.get("cardType").getAsString());
        assertEquals(UserInfo.getInstance().getUserId(), band.get("userId").getAsString());
        Intent sport = shadowOf(page).getNextStartedActivity();
        // The next page gets the card id, and it gets 55 as its id, as given to the card page.
        assertEquals("0A1B2C3D", sport.getStringExtra("card_id"));
        assertEquals(55L, sport.getLongExtra("id", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyCardNumberIsRefused() throws Exception {
        Activity[] pages = cardForm("13800000197");
        Activity form = pages[1];
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // With an empty field the form stays open and shows the hint toast for the card, and no
        // band record is made.
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.hint_input_what, form.getString(R.string.rfid)), ShadowToast.getTextOfLatestToast());
        assertNull(server.getStore().get("bands", "C8:FD:19:00:00:02"));
    }
}
