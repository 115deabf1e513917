/*
 * Drives the approval publishing screen under Robolectric and checks the results on the test
 * server's store. openPublish registers and signs in a user, creates a group and an approval form
 * whose approver is that user, and starts PublishMessage for the group. pickForm then completes
 * the type-picking round trip by hand, because Robolectric only records the started screen. Each
 * test must call openPublish first, since it sets the group field and the signed-in user that
 * later steps read. Outcomes are read from the store's messages list and the latest toast, with
 * settle calls letting queued work run before each assertion.
 */
package cn.soldalix.architecture.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.AppStartTest;

/** An approval is published from the group's approval app: a form is picked, filled and sent. */
public class PublishApprovalTest extends AppTest {

    /**
     * Group record read back from the store in openPublish; its id and number build the publish
     * intent and the form request.
     */
    private JsonObject group;

    /** Signs in, makes a group with one approval form whose default approver is the user. */
    private Activity openPublish() throws Exception {
        // Sign-in is awaited before the posts below, so the user id later read from UserInfo
        // belongs to the account registered here.
        register("13800000021", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000021", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\"}]}");
        // The store's first group is taken, which only picks the one made above if the store held
        // no groups before this test.
        group = server.getStore().list("groups").get(0);
        // The user's own id goes into the form's approver list, so the user is the default
        // approver the first test later looks for in the sent message.
        String me = UserInfo.getInstance().getUserId();
        // The form has one field named Item and one approver with approveOrder 1; the groupId
        // query parameter is the group's id, not its number.
        postAsUser("/business/category/addApprovalForm.json?groupId=" + group.get("id").getAsString(),
                "{\"approveFrom\":{\"name\":\"Purchase\",\"approveProjects\":[{\"name\":\"Item\",\"type\":\"1\",\"length\":\"20\"}],"
                        + "\"approveFromPersons\":[{\"userId\":\"" + me + "\",\"name\":\"Me\",\"type\":\"to\",\"approveOrder\":1}]}}");
        // The trailing "1001" is the type the page is opened with, and the first test expects the
        // sent message's type to equal it; setup() runs the activity through creation before it is
        // returned.
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Office", "1", "1001")).setup().get();
    }

    /** Picks the approval type on the form list the type row opens. */
    private void pickForm(Activity publish) throws Exception {
        // The shadow records the start of the form list for a result instead of launching it, so
        // the next line reads that request back.
        publish.findViewById(R.id.approval_type_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        // Makes sure the started screen is a NormalActivity before one is built from the same
        // intent.
        assertEquals(NormalActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The form list is built by hand from the captured intent; settle then lets it load the
        // forms before its rows are read.
        Activity forms = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        ListView list = forms.findViewById(R.id.list);
        // The first row is the only form created in openPublish; clicking it should leave a result
        // intent on the list activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Hands the list's result back to the publish screen under the original request intent, as
        // the system would on return.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(forms).getResultIntent());
    }

    /**
     * With a form picked, its first field filled and a text typed, sending must produce one
     * message of the opened type naming the approver.
     */
    @Test
    public void approvalIsPublishedWithItsFormAndApprover() throws Exception {
        Activity publish = openPublish();
        pickForm(publish);
        ((EditText) ((android.view.ViewGroup) publish.findViewById(R.id.container)).getChildAt(0)
                .findViewById(R.id.value)).setText("Paper");
        ((EditText) publish.findViewById(R.id.text)).setText("For the office");
        // The right image button in the title bar sends the message.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Sending may need several rounds of queued work: up to five settle calls run, stopping
        // once a message appears, so a page that never sends fails on the size check below instead
        // of looping.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = new ArrayList<>(server.getStore().list("messages"));
        // Exactly one message, which also catches a send that happened twice.
        assertEquals(1, sent.size());
        JsonObject m = sent.get(0);
        assertEquals("1001", m.get("type").getAsString());
        // The value "Paper" typed into the form's first field must travel inside the msgJson
        // string.
        assertTrue(m.get("msgJson").getAsString().contains("Paper"));
        // The approver's id is searched for anywhere in the message's JSON text, not in one named
        // field.
        assertTrue(m.toString().contains(UserInfo.getInstance().getUserId()));
    }

    /**
     * Approvers added on the pick screen are counted on the publish page's approver row.
     */
    @Test
    public void approversPickedOnThePickScreenShowTheirCount() throws Exception {
        Activity publish = openPublish();
        pickForm(publish);
        // The approver row opens a pick screen for a result, captured the same way as the form
        // list.
        publish.findViewById(R.id.approval_person_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        // settle lets the pick screen fill its list so the view holder at position 2 exists.
        settle();
        // Step 1's add row (after its header and the form's approver) takes two from the contacts.
        ((android.support.v7.widget.RecyclerView) picker.findViewById(R.id.recycle_view))
                .findViewHolderForAdapterPosition(2).itemView.performClick();
        // The contacts screen the add row started is answered with a two-user JSON array in the
        // "text" extra; its length, 2, is the count checked at the end.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new android.content.Intent().putExtra("text", "[{\"userId\":\"9\",\"name\":\"Ben\"},{\"userId\":\"8\",\"name\":\"Cy\"}]"));
        // Confirming sets the pick screen's result, which is then returned to the publish page
        // under its request intent.
        picker.findViewById(R.id.title_right_img_btn).performClick();
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The expected text is the members format string filled with 2, the two users returned
        // above.
        assertEquals(publish.getString(R.string.publish_notice_members_fmt, 2), ((android.widget.TextView)
                publish.findViewById(R.id.approval_person_view).findViewById(R.id.value)).getText().toString());
    }

    /**
     * Without a picked approval type, sending must be refused with a toast and nothing stored.
     */
    @Test
    public void approvalWithoutTypeIsNotSent() throws Exception {
        // pickForm is skipped, so no approval type is chosen.
        Activity publish = openPublish();
        ((EditText) publish.findViewById(R.id.text)).setText("For the office");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // No message may reach the store.
        assertTrue(server.getStore().list("messages").isEmpty());
        // The toast is please_select_fmt_toast filled with the approval type label.
        assertEquals(publish.getString(R.string.please_select_fmt_toast, publish.getString(R.string.approval_type_key)),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
