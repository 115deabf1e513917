/*
 * Exercises the approval review screen of ApprovalCommendFragment. openReview signs a user in,
 * adds an office group with a parent id through GroupManager and posts an approval message to it.
 * It keeps the message id in msgId and opens the review screen for that message. list, edit and
 * choose then find and tap parts of the screen's view tree. Two tests submit from the screen
 * directly and check the stored message. The third reaches the same screen from a main page card
 * and its detail page, checks the review intent's extras, and checks that the detail shows the new
 * remark.
 */
package cn.soldalix.architecture.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** An approval is reviewed by a member of its group: disagreed with a remark. */
public class ApprovalCommendTest extends AppTest {

    /**
     * Set by openReview and used by the tests to read the message back from the store.
     */
    private String msgId;

    private Activity openReview(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // The office group lies under a school, as the approval's settings are the school's.
        GroupInfo info = new GroupInfo();
        info.setName("Office");
        info.setParentId(5001L);
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        // openReview adds one group, so index 0 is it.
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1001\",\"title\":\"Purchase\",\"msgJson\":\"{\\\"name\\\":\\\"Paper\\\"}\"}}");
        msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        Activity page = Robolectric.buildActivity(NormalActivity.class, ApprovalCommendFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString(), msgId, "1001",
                group.get("id").getAsString(), "Office", null, ApprovalCommendFragment.class)).setup().get();
        settle();
        return page;
    }

    /**
     * A depth-first search in child order that returns the first RecyclerView found, or null if
     * there is none.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The remark box, the last text field below the options. */
    private static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            // Children are searched from last to first, so the EditText found is the last one in
            // layout order. The remark box is found this way because it comes after the options.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Taps the option row at index (agree, next step, disagree), laid out as on screen. */
    private static RecyclerView choose(Activity page, int index) {
        // The list is laid out at a fixed size so that its rows exist as children. The
        // RecyclerView is returned so callers can find the remark field inside it.
        RecyclerView rv = list(page.getWindow().getDecorView());
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 3000);
        rv.getChildAt(index).performClick();
        return rv;
    }

    @Test
    public void approvalIsDisagreedWithARemark() throws Exception {
        Activity page = openReview("13800000711");
        // Index 2 is the third row.
        RecyclerView rv = choose(page, 2);
        edit(rv).setText("Too dear");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject m = server.getStore().get("messages", msgId);
        // After the send, the message holds status "5", a first approve record naming the reviewer
        // and the remark, and a remark text that ends with "refused: " followed by the remark.
        assertEquals("5", m.get("approveStatus").getAsString());
        JsonObject review = m.getAsJsonArray("approveRecords").get(0).getAsJsonObject();
        assertEquals(UserInfo.getInstance().getUserId(), review.get("userId").getAsString());
        assertEquals("Too dear", review.get("content").getAsString());
        assertTrue(m.get("remark").getAsString().endsWith("refused: Too dear"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void nextStepWithoutPersonIsNotSent() throws Exception {
        Activity page = openReview("13800000712");
        // Row 1 starts a person picker for a result. The test takes that pending start off the
        // queue and never answers it, so no person is chosen.
        choose(page, 1);
        shadowOf(page).getNextStartedActivityForResult();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // A missing approveStatus shows that nothing was sent.
        assertTrue(!server.getStore().get("messages", msgId).has("approveStatus"));
        assertEquals(page.getString(R.string.please_selected_approval_person), ShadowToast.getTextOfLatestToast());
    }

    /** The approver taps the approval's card on the main page: its detail offers the review. */
    @Test
    public void approverReviewsFromTheMainPageCard() throws Exception {
        register("13800000713", "secret1");
        // The main intent returned by sign-in is kept so the Main activity can be built from it.
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000713", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"parentId\":5001}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        // The current user is listed in toUsers, which puts this message in front of them for
        // review.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1001\",\"msgType\":\"1\",\"content\":\"Twenty dictionaries\",\"toUsers\":[{\"userId\":"
                + UserInfo.getInstance().getUserId() + ",\"name\":\"Me\",\"type\":\"to\",\"status\":\"1\"}]}}");
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        // tapCard returns the intent that the tapped card started, and the detail page is built
        // from it.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, tapCard(home, "Twenty dictionaries")).setup().get();
        settle();

        tapText(detail.getWindow().getDecorView(), detail.getString(R.string.approval_start_agree));
        Intent review = awaitNextStarted(detail);
        // The review intent's extras must name the fragment and carry the stored message's id and
        // the group's number.
        assertEquals(ApprovalCommendFragment.class.getName(), review.getStringExtra("na_zz"));
        assertEquals(server.getStore().list("messages").get(0).get("id").getAsString(), review.getStringExtra("msg_id"));
        assertEquals(server.getStore().list("groups").get(0).get("number").getAsString(), review.getStringExtra("group_number"));

        // The agreement submitted, the open detail shows it at once.
        Robolectric.buildActivity(NormalActivity.class, review).setup().get().findViewById(R.id.title_right_img_btn).performClick();
        settle();
        String remark = server.getStore().list("messages").get(0).get("remark").getAsString();
        assertTrue(remark.endsWith(" approved"));
        // The detail page, still open, is expected to show the remark without being rebuilt.
        assertTrue(showsText(detail.getWindow().getDecorView(), remark));
    }
}
