/*
 * Tests the approval page for a document message. The single test registers two users, signs in as
 * the first and adds an office group with a parent id. It posts a document message that lists the
 * signed-in user both in toUsers and in msgJson, and opens the page with
 * ApprovalExamCommendFragment. It then taps the add-reviewer control and answers the picker with
 * the second user. Finally it checks the reviewer the server stored and the names shown on the
 * control. layOut gives the page a size after each change, so views are measured and placed before
 * their text is read.
 */
package cn.soldalix.architecture.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A document's approval page: its approvers' chain and its reviewers, one of them added by the approver. */
public class DocumentApprovalTest extends AppTest {

    /**
     * Measures and lays out the whole window at an exact 720 by 3000 pixels.
     */
    private static void layOut(Activity page) {
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 3000);
    }

    @Test
    public void reviewerAddedByTheApproverIsListed() throws Exception {
        // The second user is only registered so that a reviewer exists. The test signs in as the
        // other user.
        register("13800002862", "secret2");
        register("13800002861", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002861", "secret1"));
        // The office group lies under a school, as the approval's settings are the school's.
        GroupInfo info = new GroupInfo();
        info.setName("Office");
        info.setParentId(5001L);
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        String me = UserInfo.getInstance().getUserId();
        String other = null;
        // Finds the second user's server id by mobile number.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800002862".equals(u.get("mobile").getAsString())) other = u.get("id").getAsString();
        }
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1248\",\"title\":\"Holiday plan\",\"toUsers\":[{\"userId\":" + me
                + ",\"name\":\"Me\",\"sort\":1}],\"msgJson\":\"[{\\\"userId\\\":\\\"" + me + "\\\",\\\"name\\\":\\\"Me\\\"}]\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // Records the group in the local session before the page opens.
        GroupSession.updateGroup(null, number, null, "Office", group.get("id").getAsString(), "1", null, null, true);

        // The approval page as its approver's card (BaseMessageFragment.onCommendClick) opens it for a document.
        Activity page = Robolectric.buildActivity(NormalActivity.class, ApprovalCommendFragment.newIntent(
                RuntimeEnvironment.getApplication(), number, msgId, "1248", group.get("id").getAsString(), "Office",
                null, ApprovalExamCommendFragment.class)).setup().get();
        settle();
        layOut(page);
        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.edit_approval_per)));
        // The approvers' chain shows the signed-in user's name.
        assertTrue(showsText(page.findViewById(R.id.item), "Me"));

        page.findViewById(R.id.custom_id).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // The picker's reply is simulated with a "text" extra holding a JSON array of one user.
        // The stored reviewer must carry that user's id and the group number as groupId.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("text",
                "[{\"userId\":\"" + other + "\",\"name\":\"Ann\"}]"));
        settle();
        layOut(page);

        JsonObject reviewer = server.getStore().get("messages", msgId).getAsJsonArray("reviewers").get(0).getAsJsonObject();
        assertEquals(other, reviewer.get("userId").getAsString());
        assertEquals(number, reviewer.get("groupId").getAsString());
        // The control is expected to join the names with "、", showing the signed-in user and then
        // the second user's mobile number rather than the picked name.
        assertTrue(showsText(page.findViewById(R.id.custom_id), "Me、13800002862"));
    }
}
