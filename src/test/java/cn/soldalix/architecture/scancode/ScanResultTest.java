/*
 * Tests for the scanner's result mode against two kinds of codes: a terminal's door (JSON type
 * "11") and a sign sheet (JSON type "2"). Each test creates a class for the signed-in user through
 * GroupManager. It then seeds a door or sheet record whose groupId is either that class's id or
 * "99999". Next it scans the matching JSON and builds the page the scanner opens. With the class's
 * id, the button acts and a doorOpenings or signs record appears. With "99999", the door page
 * hides its buttons, and the sheet page refuses with the server's toast and stays open.
 */
package cn.soldalix.architecture.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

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
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Codes scanned in the scanner's result mode: a terminal's door opened, a sign sheet signed. */
public class ScanResultTest extends AppTest {

    /** Signs in and makes a class of the user's; returns its id. */
    private String signInWithClass() throws Exception {
        register("13800000281", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000281", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        // Adds the class through the app's GroupManager instead of posting to the server directly.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        // The class is the store's first group, and its id is returned for seeding records.
        return server.getStore().list("groups").get(0).get("id").getAsString();
    }

    /** Scans text as the camera's decoder hands it on; returns the page the scanner opens. */
    private Activity scanToPage(String text) throws Exception {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Activity scanner = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createScanIntent(
                RuntimeEnvironment.getApplication()).putExtra("scan_result", true)).setup().get();
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult(text, null);
        // Lets the scan's handling finish before the started intent is looked for.
        settle();
        ShadowActivity.IntentForResult forResult = shadowOf(scanner).getNextStartedActivityForResult();
        // The page may be started either for a result or as a plain start. The for-result queue is
        // checked first, with the plain one as the fallback.
        Intent next = forResult != null ? forResult.intent : awaitNextStarted(scanner);
        assertNotNull(next);
        Activity page = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        return page;
    }

    private Activity scanDoorOf(String groupId) throws Exception {
        JsonObject door = new JsonObject();
        // The door record is keyed by the same clientId the scanned JSON carries.
        door.addProperty("clientId", "POS28");
        door.addProperty("terminalType", "3");
        door.addProperty("groupId", groupId);
        server.getStore().put("doors", "POS28", door);
        // The values in the scanned JSON are taken as they stand.
        return scanToPage("{\"type\":\"11\",\"clientId\":\"POS28\",\"terminalType\":\"3\",\"signTime\":\"1700000000\"}");
    }

    private Activity scanSheetOf(String groupId) throws Exception {
        JsonObject sheet = new JsonObject();
        sheet.addProperty("title", "Morning assembly");
        sheet.addProperty("content", "Sign in for today's assembly");
        sheet.addProperty("buttonText", "Sign");
        sheet.addProperty("groupId", groupId);
        // The sheet is keyed "F28", which matches the scanned fileId.
        server.getStore().put("signSheets", "F28", sheet);
        return scanToPage("{\"type\":\"2\",\"fileId\":\"F28\"}");
    }

    @Test
    public void memberOpensTheDoorOfTheScannedTerminal() throws Exception {
        Activity page = scanDoorOf(signInWithClass());

        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_layout).getVisibility());
        // the button a user taps: worded, inside the shown buttons' row
        assertEquals("Open", ((TextView) page.findViewById(R.id.ok)).getText().toString());
        // Checks that the OK button sits inside the buttons row checked as visible above.
        assertEquals(page.findViewById(R.id.btn_layout), page.findViewById(R.id.ok).getParent());
        page.findViewById(R.id.ok).performClick();
        settle();

        // The first stored opening is for the scanned terminal and the signed-in user.
        JsonObject opening = server.getStore().list("doorOpenings").get(0);
        assertEquals("POS28", opening.get("clientId").getAsString());
        assertEquals(UserInfo.getInstance().getUserId(), opening.get("userId").getAsString());
        assertEquals(page.getString(R.string.scan_v_pos_open_door_opend),
                ((TextView) page.findViewById(R.id.tip)).getText().toString());
    }

    @Test
    public void doorOfAnotherGroupShowsNoPermissionAndNoButtons() throws Exception {
        signInWithClass();
        // The door belongs to a groupId other than the user's class.
        Activity page = scanDoorOf("99999");

        assertEquals(View.GONE, page.findViewById(R.id.btn_layout).getVisibility());
        assertEquals(page.getString(R.string.scan_v_pos_open_door_no_permission),
                ((TextView) page.findViewById(R.id.tip)).getText().toString());
        // No opening is recorded when the buttons are hidden.
        assertTrue(server.getStore().list("doorOpenings").isEmpty());
    }

    @Test
    public void scannedSignSheetShowsItsSurfaceAndConfirmsTheSign() throws Exception {
        Activity page = scanSheetOf(signInWithClass());

        assertTrue(showsText(page.getWindow().getDecorView(), "Sign in for today's assembly"));
        TextView confirm = page.findViewById(R.id.confirm);
        // The button's text comes from the sheet's buttonText field.
        assertEquals("Sign", confirm.getText().toString());
        confirm.performClick();
        settle();

        assertEquals(UserInfo.getInstance().getUserId(),
                server.getStore().get("signs", "F28_" + UserInfo.getInstance().getUserId()).get("userId").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void signSheetOfAnotherGroupIsRefusedAndThePageStays() throws Exception {
        signInWithClass();
        // The sheet belongs to a group the user is not in.
        Activity page = scanSheetOf("99999");

        page.findViewById(R.id.confirm).performClick();
        settle();

        assertEquals("not a member of this group", ShadowToast.getTextOfLatestToast());
        // The refused sign writes no record.
        assertTrue(server.getStore().list("signs").isEmpty());
        assertTrue(!page.isFinishing());
    }
}
