/*
 * Covers two entry points besides the normal launch. The tour button on the login page opens the
 * open version's start page, which shows the app name. NFC tag intents are built as the system
 * delivers ACTION_TECH_DISCOVERED, with the tag id as bytes in EXTRA_ID. NfcStart finishes during
 * setup, and its outcome appears later as a toast or a started activity. For that reason the NFC
 * tests settle up to five times while polling for the outcome.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;

/** The other starts: the open version's start page from the login page, and a tapped NFC card. */
public class StartPagesTest extends AppTest {

    @Test
    public void tourOnTheLoginPageOpensTheOpenVersionStart() {
        Activity login = Robolectric.buildActivity(Login.class,
                Login.createBaseIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The login page's opening dialog is confirmed and the main looper idled before the tour
        // button is tapped.
        confirmDialog();
        ShadowLooper.idleMainLooper();

        login.findViewById(R.id.tour).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OVStart.class.getName(), next.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(OVStart.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // The start page must show the app name somewhere in its view tree.
        assertTrue(showsText(start.getWindow().getDecorView(), start.getString(R.string.app_name)));
    }

    @Test
    public void cardBoundToNobodyIsRefused() throws Exception {
        register("13800000121", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000121", "secret1")));

        // As the system starts it through the manifest's NFC filter.
        Intent tag = new Intent(RuntimeEnvironment.getApplication(), NfcStart.class)
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x0A, (byte) 0xFF, 0x12, 0x34});
        Activity nfc = Robolectric.buildActivity(NfcStart.class, tag).setup().get();
        // NfcStart is already finishing when setup returns, before any lookup has answered.
        assertTrue(nfc.isFinishing());
        // Settles up to five times, stopping as soon as a toast appears.
        for (int i = 0; i < 5 && ShadowToast.getTextOfLatestToast() == null; i++) {
            settle();
        }

        // No card record is stored in this test, and the result is the unbound-card message.
        assertEquals(nfc.getString(R.string.nfc_start_err_unbind_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boundCardOpensTheQuickEvaluationOfItsHoldersGroup() throws Exception {
        register("13800000173", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000173", "secret1")));
        String me = UserInfo.getInstance().getUserId();
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager groups = GroupManager.getInstance(RuntimeEnvironment.getApplication());
        // Adds a class (type 1) and settles, then reads its group number from the store.
        groups.addGroup(info, me, null);
        settle();
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // Gives the group an app relation of type 1005 with display mode 1.
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\"" + number
                + "\",\"type\":\"1005\",\"name\":\"Evaluation\",\"displayMode\":\"1\"}]}");
        // Adds a type-4 category to the group; its name is later expected in the categories extra.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Tidy\",\"type\":\"4\",\"groupId\":\""
                + number + "\"}]}");
        // Loads the group's app relations into the client before the tag arrives.
        groups.getGroupAppRelations(me, number, 0L, null);
        settle();
        // Puts a card record straight into the store, bound to a holder in the group. The started
        // page is expected to carry this holder.
        JsonObject card = new JsonObject();
        card.addProperty("cardId", "0AFF5678");
        card.addProperty("userId", "7777");
        card.addProperty("userName", "Tom");
        card.addProperty("groupId", number);
        server.getStore().put("vcards", "7002", card);

        Intent tag = new Intent(RuntimeEnvironment.getApplication(), NfcStart.class)
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x0A, (byte) 0xFF, 0x56, 0x78});
        // NfcStart finishes itself, so what it starts is read from the application's shadow,
        // polling over up to five settles.
        Robolectric.buildActivity(NfcStart.class, tag).setup();
        Intent next = null;
        for (int i = 0; i < 5 && next == null; i++) {
            settle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }

        // The quick evaluation page receives the group number, the holder's record as JSON and the
        // group's categories.
        assertEquals(PublishEvaluationQuickly.class.getName(), next.getComponent().getClassName());
        assertEquals(number, next.getStringExtra("group_number"));
        assertTrue(next.getStringExtra("json_string").contains("Tom"));
        assertTrue(next.getStringExtra("categories").contains("Tidy"));
    }
}
