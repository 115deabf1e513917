/*
 * Tests setting a form's default handlers. openPicker signs in, creates a group and an approval
 * form named "Purchase" in it, and opens the form list screen. It taps the first row below the
 * list's headers and builds the pick screen from the intent that tap started for a result. forms,
 * pick and picker keep those three for the test. One test chooses a contact and taps OK, then
 * checks the form's stored handlers and, once the picker's result is returned, the list's handler
 * count. The other test taps OK with nobody chosen.
 */
package cn.soldalix.architecture.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A form's default handlers are picked on the pick screen and kept when its OK button is tapped. */
public class ApprovalDefaultHandlerTest extends AppTest {

    /**
     * The form list screen, kept so the picker's result can be delivered back to it.
     */
    private Activity forms;
    /**
     * The pending for-result start of the pick screen. Its intent is needed again when the result
     * is returned.
     */
    private ShadowActivity.IntentForResult pick;
    /**
     * The pick screen, built from pick's intent.
     */
    private Activity picker;

    /** Opens the default handlers' form list, as the app's settings row does, and taps form "Purchase". */
    private void openPicker(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/category/addApprovalForm.json?groupId=" + group.get("id").getAsString(),
                "{\"approveFrom\":{\"name\":\"Purchase\"}}");
        Intent intent = NormalActivity.createFragmentIntent(RuntimeEnvironment.getApplication(), "1",
                group.get("number").getAsString(), ApprovalDefaultHandlerFragment.class)
                .putExtra("group_id", group.get("id").getAsString()).putExtra("group_name", "Office");
        forms = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        ListView list = forms.findViewById(R.id.list);
        assertTrue(showsText(list, forms.getString(R.string.approval_item_add_handler)));
        // The first data row sits after the header views, so its position equals the header count.
        // It is clicked with id 0.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        pick = shadowOf(forms).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
    }

    @Test
    public void pickedHandlerIsKeptOnOk() throws Exception {
        openPicker("13800002701");
        // Row 1 is the first order's add row; the contact picker hands back the user.
        RecyclerView rows = picker.findViewById(R.id.recycle_view);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the add row starts the contact picker for a result, and that start must exist.
        ShadowActivity.IntentForResult contacts = shadowOf(picker).getNextStartedActivityForResult();
        assertNotNull(contacts);
        // The contact picker's reply is simulated. The "text" extra carries a JSON array holding
        // the first stored relation.
        shadowOf(picker).receiveResult(contacts.intent, Activity.RESULT_OK, new Intent().putExtra("text",
                "[" + server.getStore().list("relations").get(0) + "]"));
        picker.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(picker.isFinishing());
        JsonArray kept = server.getStore().list("approvalForms").get(0).getAsJsonArray("approveFromPersons");
        // Exactly one person is kept, with type "to" and approveOrder "1".
        assertEquals(1, kept.size());
        assertEquals("to", kept.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("1", kept.get(0).getAsJsonObject().get("approveOrder").getAsString());
        // Back on the form list, the form counts its handler.
        shadowOf(forms).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // The handler-count string is formatted with a count of 1.
        assertTrue(showsText(forms.findViewById(R.id.list), forms.getString(R.string.approval_item_add_handler_size, 1)));
    }

    @Test
    public void okWithNobodyPickedIsRefused() throws Exception {
        openPicker("13800002702");
        picker.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(picker.getString(R.string.approval_item_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
        // No approveFromPersons field on the form means nothing was stored.
        assertTrue(!server.getStore().list("approvalForms").get(0).has("approveFromPersons"));
    }
}
