/*
 * Checks the student's view of an in-class praxis. publishPraxis registers, signs in, creates a
 * group and posts a message whose content is the PRAXIS JSON. open then builds the page with
 * NormalActivity.createStudentIntent. The page must list the options, let one be picked and, once
 * an answer is stored, show its spend time and disable the options. publishPraxis sets
 * groupNumber, which open reads, so each test calls it first. textView finds a view by its exact
 * text with a depth-first search of the laid-out window.
 */
package cn.soldalix.architecture.vclib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The student's page of an in-class praxis, as the classroom push opens it. */
public class StudentPraxisTest extends AppTest {

    /**
     * One question (id 71) with options A (711, isCorrent 0) and B (712, isCorrent 1); the answer
     * in the second test refers to ids 71 and 712.
     */
    private static final String PRAXIS = "{\"id\":7,\"title\":\"Colours\",\"questions\":["
            + "{\"id\":71,\"title\":\"The sky is\",\"type\":\"6\",\"options\":["
            + "{\"id\":711,\"questionId\":71,\"content\":\"Red\",\"serialNumber\":\"A\",\"isCorrent\":0},"
            + "{\"id\":712,\"questionId\":71,\"content\":\"Blue\",\"serialNumber\":\"B\",\"isCorrent\":1}]}]}";

    /**
     * Set by publishPraxis and read by open, so it is stale until publishPraxis has run.
     */
    private String groupNumber;

    private String publishPraxis(String phone) throws Exception {
        register(phone, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(phone, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // Only one group exists at this point, so entry 0 is it; its number, not its id, becomes
        // the message's groupId and later the student intent's group.
        groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        JsonObject message = new JsonObject();
        message.addProperty("groupId", groupNumber);
        message.addProperty("type", "1047");
        message.addProperty("content", PRAXIS);
        JsonObject pair = new JsonObject();
        pair.add("message", message);
        postAsUser("/business/message/add", pair.toString());
        // The stored message id is what the student page opens with and what a submitted answer
        // refers to.
        return server.getStore().list("messages").get(0).get("id").getAsString();
    }

    private Activity open(String msgId) throws Exception {
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createStudentIntent(
                RuntimeEnvironment.getApplication(), msgId, groupNumber)).setup().get();
        settle();
        // Lays out the whole window so that rows inside lists are created before they are
        // searched.
        lay(page.getWindow().getDecorView());
        return page;
    }

    private static void lay(View root) {
        // EXACTLY specs fix the window at 1080 by 1920 whatever its content asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static TextView textView(View root, String text) {
        // contentEquals compares characters, so styled text still matches. The search is
        // pre-order, so a parent's text is tested before its children's and the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Null when no view in the subtree shows the text.
        return null;
    }

    @Test
    public void studentSeesTheQuestionsOptionsAndPicksOne() throws Exception {
        String msgId = publishPraxis("13800000281");
        Activity page = open(msgId);
        View root = page.getWindow().getDecorView();
        TextView blue = textView(root, "Blue");
        assertNotNull(textView(root, "Red"));
        assertNotNull(blue);
        blue.performClick();
        // Laid out again and searched afresh instead of reusing blue, so the check reads whatever
        // view shows the option after the click.
        lay(root);
        assertTrue(textView(root, "Blue").isSelected());
    }

    @Test
    public void answeredPraxisShowsItsSpendTimeAndLocksTheOptions() throws Exception {
        String msgId = publishPraxis("13800000282");
        JsonObject answer = new JsonObject();
        answer.addProperty("id", msgId);
        answer.addProperty("msgJson",
                "{\"questions\":[{\"id\":71,\"spendTime\":\"12\",\"options\":[{\"id\":712}]}]}");
        JsonObject submitted = new JsonObject();
        submitted.add("message", answer);
        // Submitted before the page opens, so the page loads a praxis that is already answered.
        postAsUser("/business/praxis/submitPraxis.json", submitted.toString());

        Activity page = open(msgId);
        View root = page.getWindow().getDecorView();
        // The spend time stored with the answer appears as the text "12".
        assertNotNull(textView(root, "12"));
        assertFalse(textView(root, "Red").isEnabled());
    }
}
