/*
 * Checks the share entry point. A plain-text ACTION_SEND intent opens the group picker. Tapping a
 * group starts the publish page and closes the picker. Publishing then stores one message in that
 * group holding the shared text. A second case opens the picker signed out and expects a dialog
 * whose confirm button closes the page.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** Text shared from another app goes to a group picked in the share page, as a notice. */
public class SelectShareGroupTest extends AppTest {

    /**
     * Builds what another app would send: ACTION_SEND with type text/plain and the text in
     * EXTRA_TEXT, aimed at the picker explicitly.
     */
    private static Intent sharedText(String text) {
        return new Intent(RuntimeEnvironment.getApplication(), SelectShareGroup.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void sharedTextIsPublishedToThePickedGroup() throws Exception {
        register("13800000051", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000051", "secret1")));
        // Two groups are created in one request. The second one is the target, so the test shows
        // the pick is not simply the first row.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"},{\"name\":\"Class Two\"}]}");
        JsonObject two = server.getStore().list("groups").get(1);

        Activity share = Robolectric.buildActivity(SelectShareGroup.class, sharedText("Look at this")).setup().get();
        settle();
        ListView list = (ListView) share.findViewById(android.R.id.list);
        int picked = -1;
        // Scans every row and keeps the last one named Class Two. picked stays -1 when no row
        // matches.
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
            if ("Class Two".contentEquals(name.getText())) {
                picked = i;
            }
        }
        assertTrue(picked >= 0);
        // A freshly built row view is passed as the clicked view, with its position used as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(picked, null, list), picked, picked);

        Intent publishIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(PublishMessage.class.getName(), publishIntent.getComponent().getClassName());
        assertTrue(share.isFinishing());
        Activity publish = Robolectric.buildActivity(PublishMessage.class, publishIntent).setup().get();
        settle();
        ((TextView) publish.findViewById(R.id.notice_title).findViewById(R.id.value)).setText("Shared");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        // The message is kept under the picked group's id, and its content includes the shared
        // text.
        assertEquals(two.get("id").getAsString(), kept.get(0).get("groupId").getAsString());
        assertTrue(kept.get(0).get("content").getAsString().contains("Look at this"));
    }

    @Test
    public void signedOutUserIsToldToSignInAndThePageCloses() throws Exception {
        // Nobody registers or signs in here, so the picker opens signed out.
        Activity share = Robolectric.buildActivity(SelectShareGroup.class, sharedText("Look at this")).setup().get();
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(showsText(dialog.getWindow().getDecorView(), share.getString(R.string.share_un_login)));
        // The dialog's positive button is expected to close the share page.
        dialog.findViewById(R.id.positive).performClick();
        settle();
        assertTrue(share.isFinishing());
    }
}
