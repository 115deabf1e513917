/*
 * Covers answering a praxis and showing its results. openAnswerPage registers a user and creates a
 * group. It posts PRAXIS as a type 1069 message and opens PraxisAnswerFragment with the message
 * id, group number and praxis text. The tests tap options with choose and submit from the title
 * bar. They then check the praxisAnswers store, the confirmation dialog or the result page. The
 * last test instead puts a question into the server's library and posts a message that names it by
 * id.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A practice (praxis) sent to a group is answered, and the student's answers are shown. */
public class PraxisAnswerTest extends AppTest {

    /**
     * There are two questions, each with one option whose isCorrent is 1: Blue for question 71 and
     * Green for question 72. Choosing Blue and Pink scores 1/2, and choosing Blue and Green scores
     * 2/2.
     */
    private static final String PRAXIS = "{\"id\":7,\"title\":\"Colours\",\"questions\":["
            + "{\"id\":71,\"title\":\"The sky is\",\"type\":\"6\",\"options\":["
            + "{\"id\":711,\"questionId\":71,\"content\":\"Red\",\"serialNumber\":\"A\",\"isCorrent\":0},"
            + "{\"id\":712,\"questionId\":71,\"content\":\"Blue\",\"serialNumber\":\"B\",\"isCorrent\":1}]},"
            + "{\"id\":72,\"title\":\"Grass is\",\"type\":\"6\",\"options\":["
            + "{\"id\":721,\"questionId\":72,\"content\":\"Green\",\"serialNumber\":\"A\",\"isCorrent\":1},"
            + "{\"id\":722,\"questionId\":72,\"content\":\"Pink\",\"serialNumber\":\"B\",\"isCorrent\":0}]}]}";

    /**
     * Set by openAnswerPage and read later in the same test.
     */
    private String msgId;
    private String groupNumber;

    /** Sends the praxis to a new group and opens its answer page with the praxis it carries. */
    private Activity openAnswerPage(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        JsonObject message = new JsonObject();
        // Here groupId carries the group's number, not its id.
        message.addProperty("groupId", groupNumber);
        message.addProperty("type", "1069");
        message.addProperty("content", PRAXIS);
        JsonObject pair = new JsonObject();
        // The add endpoint's body wraps the message under a message key.
        pair.add("message", message);
        postAsUser("/business/message/add", pair.toString());
        msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The page gets the praxis JSON itself in the text extra, beside the message id and group
        // number.
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(),
                PraxisAnswerFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("text", PRAXIS);
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return page;
    }

    /** Taps the option row showing the text, as the user chooses it. */
    private static boolean choose(View root, String text) {
        // Walks the view tree depth first. A ViewGroup counts as an option row only when
        // praxis_option_value is its direct child and shows the wanted text. That keeps an outer
        // container holding the row deeper down from matching. The tap goes to
        // option_item_selected in that row, and the result is false when no row shows the text.
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            View value = g.findViewById(R.id.praxis_option_value);
            if (value != null && value.getParent() == g && text.contentEquals(((TextView) value).getText())) {
                g.findViewById(R.id.option_item_selected).performClick();
                return true;
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                if (choose(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void answeredPraxisShowsInTheStudentsDetail() throws Exception {
        Activity page = openAnswerPage("13800000181");
        // Each choice lays the list out again before searching it.
        assertTrue(choose(layOutList(page), "Blue"));
        assertTrue(choose(layOutList(page), "Pink"));
        page.findViewById(R.id.title_right_btn).performClick();
        settle();

        // Answers are kept under the message id, a colon and the user id, for example "12:34".
        JsonObject kept = server.getStore().get("praxisAnswers", msgId + ":" + UserInfo.getInstance().getUserId());
        assertNotNull(kept);
        // Both questions were answered, so both are kept.
        assertEquals(2, kept.getAsJsonArray("questions").size());
        assertTrue(page.isFinishing());

        // The detail page for the signed-in student is opened directly with the same message and
        // group.
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(),
                SingleStudentPraxisDetailFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("contact_id", UserInfo.getInstance().getUserId());
        Activity detail = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        ListView list = layOutList(detail);
        // One of the two answers is right: Blue for the sky, not Pink for grass.
        assertTrue(showsText(list, "1/2"));
        assertTrue(showsText(list, "1. The sky is"));
    }

    @Test
    public void unansweredQuestionAsksBeforeSubmitting() throws Exception {
        Activity page = openAnswerPage("13800000182");
        assertTrue(choose(layOutList(page), "Blue"));
        page.findViewById(R.id.title_right_btn).performClick();
        settle();

        // Submitting with one of the two questions answered shows a dialog, stores nothing and
        // keeps the page open.
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(asked);
        assertTrue(asked.isShowing());
        assertTrue(server.getStore().list("praxisAnswers").isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void answeredPraxisOpensItsResultPage() throws Exception {
        Activity page = openAnswerPage("13800000183");
        assertTrue(choose(layOutList(page), "Blue"));
        assertTrue(choose(layOutList(page), "Green"));
        page.findViewById(R.id.title_right_btn).performClick();
        settle();

        // With every question answered, the page starts the result page itself. na_zz names the
        // fragment that the NormalActivity intent hosts.
        Intent opened = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SingleStudentPraxisDetailFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity result = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        // Both answers are right, so the result shows 2/2.
        assertTrue(showsText(layOutList(result), "2/2"));
    }

    /**
     * A practice published from the publish menu (1047) names its questions by id; a member's card
     * opens its answer page (NormalActivity.createLeaveApprovalIntent, MessageClickHandler's 1047
     * route), which lists the library's questions on screen, an option chosen by a tap on its text.
     */
    @Test
    public void publishedPracticeOpensOnItsAnswerPage() throws Exception {
        register("13800036001", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800036001", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // The question is put straight into the server store under 36001. The message's extension
        // names only that id, so the title on screen has to come from the library.
        server.getStore().put("questions", "36001", com.google.gson.JsonParser.parseString("{\"id\":36001,\"title\":\"The sky is\","
                + "\"type\":\"6\",\"options\":[{\"id\":36101,\"questionId\":36001,\"content\":\"Blue\",\"isCorrent\":1}]}").getAsJsonObject());
        // This message uses the groupNumber and messageType keys and an escaped extension string,
        // where the other tests use groupId, type and content.
        postAsUser("/business/message/add", "{\"message\":{\"groupNumber\":\"" + number + "\",\"messageType\":\"1047\","
                + "\"extension\":\"{\\\"questions\\\":[{\\\"id\\\":36001}]}\"}}");
        JsonObject kept = server.getStore().list("messages").get(0);

        // The page is opened through createLeaveApprovalIntent with type 1047, and the stored
        // message content goes in the text extra.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createLeaveApprovalIntent(
                RuntimeEnvironment.getApplication(), number, kept.get("id").getAsString(), "1047")
                .putExtra("text", kept.get("content").getAsString())).setup().get();
        settle();
        View root = page.getWindow().getDecorView();
        // The decor view is measured at 320 by 480 and laid out so heights and positions are real;
        // the list must then have a positive height.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);
        assertTrue(page.findViewById(R.id.list).getHeight() > 0);
        assertTrue(showsText(root, "1. The sky is"));
        View blue = find(root, "Blue");
        // The tap target option_item_selected shares a parent with the option text. It must be
        // clickable and cover the text vertically, so a tap on the text lands on it.
        View over = ((ViewGroup) blue.getParent()).findViewById(R.id.option_item_selected);
        assertTrue(over.isClickable() && over.getTop() <= blue.getTop() && over.getBottom() >= blue.getBottom());
    }

    /**
     * Searches depth first for the first TextView whose text equals the given text, and returns
     * null if there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
