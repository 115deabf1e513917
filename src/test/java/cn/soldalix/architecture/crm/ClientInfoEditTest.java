/*
 * Tests the CRM client info page: editing the client's name, showing kept values and statistics,
 * and asking for storage before a gallery pick. signInWithClient() signs in, makes a type-16
 * client group on the server and syncs groups and members to the phone. It then marks the user's
 * member row with type "1" in the content provider, and that row is what the page reads.
 * openInfo() opens the page for the client's id and number. The edit tests run
 * CRMEditClientInfoField from the intent the name row starts and deliver its result back to the
 * page.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import cn.soldalix.groups.ui.view.CountEditTextView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.CRMEditClientInfoField;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;

/** A CRM client's info, opened from its member list, with its name edited. */
public class ClientInfoEditTest extends AppTest {

    /** Signs in and makes a client group that the app syncs; returns the group as the server keeps it. */
    private JsonObject signInWithClient() throws Exception {
        register("13800000061", "secret1");
        Activity login = AppStartTest.signIn("13800000061", "secret1");
        assertNotNull(awaitNextStarted(login));
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        // Type 16 marks the group as a client, and it is added with userType 1.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\",\"type\":\"16\",\"userType\":\"1\"}]}");
        // Syncs from time 0 with no callback, so settle() is needed before the phone has the
        // group.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject client = server.getStore().list("groups").get(0);
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).getMembers(UserInfo.getInstance().getUserId(),
                null, client.get("id").getAsString(), "16", true, 0L, null);
        settle();
        // The member sync keeps no role, so the user's row is marked as the client's manager here.
        ContentValues role = new ContentValues();
        role.put("type", "1");
        // Exactly one member row must match the client's group number; a count other than 1 fails
        // the test here.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().update(ContentUris2.Members.CONTENT_URI,
                role, "gNo=?", new String[]{client.get("number").getAsString()}));
        return client;
    }

    private static Activity openInfo(JsonObject client) {
        Intent intent = NormalActivity.createClientContactIntent(RuntimeEnvironment.getApplication(),
                client.get("id").getAsString(), client.get("number").getAsString(), "North School");
        return Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
    }

    /** Clicks the name row and opens the editor it starts. */
    private static ShadowActivity.IntentForResult editName(Activity info) {
        // The name row must show the current name before it is edited.
        assertTrue(showsText(info.findViewById(R.id.name_item), "North School"));
        info.findViewById(R.id.name_item).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    @Test
    public void clientNameIsEditedAndKept() throws Exception {
        JsonObject client = signInWithClient();
        Activity info = openInfo(client);
        ShadowActivity.IntentForResult next = editName(info);
        Activity editor = Robolectric.buildActivity(CRMEditClientInfoField.class, next.intent).setup().get();
        ((CountEditTextView) editor.findViewById(R.id.edit)).getEditText().setText("North High");
        editor.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // A finishing editor plus the server's new name show the edit was sent.
        assertTrue(editor.isFinishing());
        assertEquals("North High",
                server.getStore().get("groups", client.get("id").getAsString()).get("name").getAsString());
        // Hands the editor's result to the info page, which must then show the new name in its
        // value view.
        shadowOf(info).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("North High", ((TextView) info.findViewById(R.id.name_item)
                .findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void emptyClientNameIsNotSent() throws Exception {
        JsonObject client = signInWithClient();
        ShadowActivity.IntentForResult next = editName(openInfo(client));
        Activity editor = Robolectric.buildActivity(CRMEditClientInfoField.class, next.intent).setup().get();
        ((CountEditTextView) editor.findViewById(R.id.edit)).getEditText().setText("");
        editor.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertFalse(editor.isFinishing());
        assertEquals("North School",
                server.getStore().get("groups", client.get("id").getAsString()).get("name").getAsString());
    }

    @Test
    public void detailShowsKeptValuesAndStatisticsWhoseRowListsTheClientsMessages() throws Exception {
        JsonObject client = signInWithClient();
        String id = client.get("id").getAsString();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject sales = null;
        // Finds the Sales group by name, since two groups now exist.
        for (JsonObject g : server.getStore().list("groups")) {
            if ("Sales".equals(g.get("name").getAsString())) sales = g;
        }
        client.addProperty("parentId", sales.get("id").getAsString());
        // A Sales app of type 1344 named "Scheme", whose name labels the statistics row.
        JsonObject app = new JsonObject();
        app.addProperty("groupId", sales.get("id").getAsString());
        app.addProperty("type", "1344");
        app.addProperty("name", "Scheme");
        server.getStore().put("groupApps", "1", app);
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        // Sent through the app, so the sales group's table on the phone keeps both schemes (the list's local rows).
        for (String clientId : new String[]{id, "99999"}) {
            // One scheme is sent for this client and one for client 99999, both in the Sales
            // group. msgJson holds clientId as a number.
            Message m = new Message();
            m.setGroupId(sales.get("number").getAsString());
            m.setType("1344");
            m.setContent("Plan " + clientId);
            m.setMsgJson("{\"clientId\":" + clientId + "}");
            MessageManager.getInstance(RuntimeEnvironment.getApplication()).sendMessage(m, UserInfo.getInstance().getUserId(), r -> { });
        }
        // Stores metadata m_class_num with value 12 for this client's number; the page shows it in
        // its class count row.
        postAsUser("/rest/crm/modify/client.json", "{\"metaDatas\":[{\"metaType\":\"m_class_num\",\"obj\":\"12\",\"extension\":\""
                + client.get("number").getAsString() + "\"}]}");
        settle();

        Activity info = openInfo(client);
        settle();
        assertTrue(showsText(info.findViewById(R.id.class_count_item), "12"));
        ViewGroup summary = info.findViewById(R.id.summary_item);
        // The summary shows the app name and a count of 1, since only one scheme belongs to this
        // client.
        assertTrue(showsText(summary, "Scheme") && showsText(summary, "1"));
        summary.getChildAt(0).findViewById(R.id.item).performClick();
        // The row's list holds this client's scheme, not another client's of the same sales group.
        Activity search = Robolectric.buildActivity(SearchMessage.class, shadowOf(info).getNextStartedActivity()).setup().get();
        settle();
        // The reply kept on the phone reloads the local rows after the loader's 200 ms throttle.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        // Only this client's plan is expected; the plan for client 99999 must not appear.
        assertEquals("Plan " + id + "|", searchResults(search));
    }

    @Test
    public void pictureIsPickedOnlyOnceStorageIsAllowed() throws Exception {
        // Storage is marked mounted before the avatar picker is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity info = openInfo(signInWithClient());
        info.findViewById(R.id.avatar).performClick();
        // The picker's second row picks from the gallery, which asks for storage.
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 0);
        assertNotNull(shadowOf(info).getNextStartedActivityForResult()); // the permission asked
        // The permission result goes to the page's first fragment, as the system would deliver it.
        Fragment page = ((NormalActivity) info).getSupportFragmentManager().getFragments().get(0);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 112 with a denial starts nothing.
        page.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        page.onRequestPermissionsResult(112, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the gallery is started with code 7002. The mask keeps the low 16 bits
        // because the support library puts a fragment index in the high bits.
        assertEquals(7002, shadowOf(info).getNextStartedActivityForResult().requestCode & 0xffff);
    }
}
