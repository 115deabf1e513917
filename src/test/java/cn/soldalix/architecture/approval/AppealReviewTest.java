/*
 * Covers appeals from both sides. appeal() signs a new user in, fills the reply screen built by
 * ReplyInputFragment.newIntent with the appeal text and sends it. It returns the record the server
 * stored in the named table. review() opens the review screen for a ReviewAppeal, taps one option
 * row, types a remark and sends. The tests compare the stored record's status and fields. The last
 * test follows an open evaluation card in a group's message list to the appeal screen it launches.
 */
package cn.soldalix.architecture.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ReviewAppeal;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ReplyInputFragment;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.ui.fragment.SiteShareMessageListFragment;
import cn.soldalix.groups.ui.fragment.SubmitReviewAppealFragment;
import cn.soldalix.groups.ui.view.ApprovalView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.ui.view.FaceEditText;

/** A member appeals an evaluation or a critical event; a reviewer of the appeal answers it. */
public class AppealReviewTest extends AppTest {

    /**
     * The application context, used to build intents and look up strings.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Signs in and sends an appeal of the type against message 777 from the appeal screen the message card opens. */
    private JsonObject appeal(String mobile, String type, String table) throws Exception {
        register(mobile, "secret1");
        // Unlike the teacher list setup, the started intent is not checked here.
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // The appeal is aimed at message "777" in group "5", and no such message is stored by
        // these tests. The type string selects the kind of appeal, and each caller passes the
        // table that matches it.
        Activity page = Robolectric.buildActivity(NormalActivity.class, ReplyInputFragment.newIntent(ctx,
                type, "Appeal", "Why", null, R.string.evalution_reply_hint, false, "777", "5")).setup().get();
        ((EditText) page.findViewById(R.id.input_edit)).setText("Not me");
        page.findViewById(R.id.title_right_btn).performClick();
        settle();
        // The screen finishes itself after a send, so finishing is taken as success.
        assertTrue(page.isFinishing());
        // Index 0 holds because each test sends a single appeal.
        return server.getStore().list(table).get(0);
    }

    /** Opens the review of the appeal as the message card does, picks the option row (agree, disagree), remarks and sends. */
    private Activity review(ReviewAppeal appeal, int option, String remark) throws Exception {
        // The review intent is built from these fields. They repeat the message and group that
        // appeal() used, so the review refers to the same subject.
        appeal.setMsgId("777");
        appeal.setGroupNumber("5");
        appeal.setName("Appeal");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                ReviewAppealFragment.newIntent(ctx, appeal, appeal.getMsgType())).setup().get();
        settle();
        // A RecyclerView has no children until it is measured and laid out. It is given an exact
        // 720 by 3000 pixel size before the option rows are read by child index.
        RecyclerView rv = find(page.getWindow().getDecorView(), RecyclerView.class);
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 3000);
        // option is a child index, as the tests pass it: 0 for the first row, 1 for the second.
        rv.getChildAt(option).performClick();
        // The remark field is looked for inside the last laid-out child.
        find(rv.getChildAt(rv.getChildCount() - 1), FaceEditText.class).setText(remark);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return page;
    }

    @Test
    public void criticalEventAppealIsAgreedByItsReviewer() throws Exception {
        JsonObject kept = appeal("13800000931", "1190", "criticalEventAppeals");
        assertEquals("Not me", kept.get("content").getAsString());

        ReviewAppeal appeal = new ReviewAppeal();
        appeal.setMsgType("1190");
        // Row 0 with remark "Checked" is expected to leave the stored appeal with status "4" and
        // the remark as approverContent.
        Activity page = review(appeal, 0, "Checked");

        kept = server.getStore().get("criticalEventAppeals", kept.get("id").getAsString());
        assertEquals("4", kept.get("status").getAsString());
        assertEquals("Checked", kept.get("approverContent").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void evaluationAppealIsDisagreedWithByItsReviewer() throws Exception {
        JsonObject kept = appeal("13800000932", "1005", "evaluationAppeals");
        // The stored studentId is expected to equal the appellant's own userId.
        assertEquals(kept.get("userId").getAsString(), kept.get("studentId").getAsString());

        ReviewAppeal appeal = new ReviewAppeal();
        appeal.setMsgType("1005");
        // Here the stored appeal's id and a reply id are given, and the reply id is expected back
        // unchanged on the stored record.
        appeal.setId(kept.get("id").getAsString());
        appeal.setReplyId("r1");
        Activity page = review(appeal, 1, "Fair mark");

        kept = server.getStore().get("evaluationAppeals", kept.get("id").getAsString());
        // Row 1 is expected to leave status "5".
        assertEquals("5", kept.get("status").getAsString());
        assertEquals("r1", kept.get("replyId").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void answerToAnUnknownAppealKeepsTheReviewOpen() throws Exception {
        register("13800000933", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000933", "secret1"));
        ReviewAppeal appeal = new ReviewAppeal();
        appeal.setMsgType("1005");
        // Id "404" matches no stored appeal, so the send is expected to fail and leave the screen
        // open.
        appeal.setId("404");
        Activity page = review(appeal, 0, "");

        assertFalse(page.isFinishing());
    }

    @Test
    public void aStudentsTapOnAnOpenEvaluationCardsAppealOpensTheAppeal() throws Exception {
        register("13800000935", "secret2");
        // The student is registered first but signs in only after the teacher has set up the group
        // and the card.
        JsonObject group = signInWithClassGroup("13800000934");
        String id = group.get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + id + "\",\"type\":\"1005\","
                + "\"isPrivate\":\"1\",\"openStatus\":\"1\",\"content\":\"Late twice\"}}");
        String student = null;
        // Finds the student's server id by mobile number. If no user matched, student would stay
        // null.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800000935".equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        // The join is posted while the teacher is still signed in. Only afterwards does the
        // student sign in.
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + student + "\",\"groupId\":\""
                + id + "\",\"userType\":\"3\"}]}");
        awaitNextStarted(AppStartTest.signIn("13800000935", "secret2"));
        // Syncs the student's group list so that the message list screen has the group.
        GroupManager.getInstance(ctx).syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        Bundle args = new Bundle();
        // The message list screen takes its search options as JSON under the "options" argument.
        args.putString("options", new SearchMessageFragment.SearchOptions(id, group.get("number").getAsString(),
                "1", "Class One").toJson());
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(ctx,
                SiteShareMessageListFragment.class, args)).setup().get();
        settle();
        ListView list = find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class).getRefreshableView();
        View appeal = null;
        // Stops at the first row whose ApprovalView has a child with id 12. Rows without such a
        // card leave appeal null, and the loop moves on.
        for (int i = 0; appeal == null && i < list.getAdapter().getCount(); i++) {
            ApprovalView card = find(list.getAdapter().getView(i, null, list), ApprovalView.class);
            appeal = card == null ? null : card.findViewById(12);
        }
        // If no row had such a child, appeal is still null and this line throws.
        assertEquals(ctx.getString(R.string.appeal_hint), ((TextView) appeal.findViewById(R.id.key)).getText().toString());
        appeal.performClick();

        Intent next = awaitNextStarted(page);
        // The started intent names the fragment to show in its "na_zz" extra.
        assertEquals(SubmitReviewAppealFragment.class.getName(), next.getStringExtra("na_zz"));
    }
}
