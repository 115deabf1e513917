/*
 * A praxis of one question with two options is posted to a new group as a message of type "1069",
 * and an answer picking option 712 is submitted for it. The student detail fragment is then opened
 * in NormalActivity for the signed-in account's own answers, its list is laid out, and the
 * question's row is tapped. The intent this records must target PraxisQuestionDetail, which is
 * built from it and must show the question and the option "Blue". textView finds the row to tap by
 * its exact text.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import cn.soldalix.groups.ui.fragment.SingleStudentPraxisDetailFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A question of a student's answered praxis, tapped in the student's detail, opens on its own page. */
public class PraxisQuestionDetailTest extends AppTest {

    /**
     * Question 71 holds options 711 "Red" and 712 "Blue", and only 712 has isCorrent set to 1; the
     * answer sent below picks 712.
     */
    private static final String PRAXIS = "{\"id\":7,\"title\":\"Colours\",\"questions\":["
            + "{\"id\":71,\"title\":\"The sky is\",\"type\":\"6\",\"options\":["
            + "{\"id\":711,\"questionId\":71,\"content\":\"Red\",\"serialNumber\":\"A\",\"isCorrent\":0},"
            + "{\"id\":712,\"questionId\":71,\"content\":\"Blue\",\"serialNumber\":\"B\",\"isCorrent\":1}]}]}";

    private static TextView textView(View root, String text) {
        // The whole text must equal the wanted string, so a view reading "1. The sky is blue"
        // would not match; the first match in depth-first order is returned, or null if none.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void questionTappedInTheStudentsDetailOpensItsPage() throws Exception {
        register("13800000161", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000161", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        JsonObject message = new JsonObject();
        // The message's groupId carries the group number, not the group id.
        message.addProperty("groupId", groupNumber);
        message.addProperty("type", "1069");
        message.addProperty("content", PRAXIS);
        JsonObject pair = new JsonObject();
        pair.add("message", message);
        // The server takes the message wrapped under a "message" key.
        postAsUser("/business/message/add", pair.toString());
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("id", msgId);
        // The answer names question 71 and option 712, with msgJson given as a JSON string inside
        // the JSON body.
        answer.addProperty("msgJson", "{\"questions\":[{\"id\":71,\"options\":[{\"id\":712}]}]}");
        JsonObject submitted = new JsonObject();
        submitted.add("message", answer);
        postAsUser("/business/praxis/submitPraxis.json", submitted.toString());

        // contact_id is the signed-in account's own id, so the detail shows the answers it just
        // submitted.
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(),
                SingleStudentPraxisDetailFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_number", groupNumber)
                .putExtra("contact_id", UserInfo.getInstance().getUserId());
        Activity detail = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        ListView list = detail.findViewById(R.id.list);
        // A ListView builds rows only when laid out; 1080 by 4000 gives it room for all rows of
        // this praxis.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The row shows the question's position before its title, "1." plus "The sky is"; if the
        // row were missing, the null from textView would make this click throw.
        textView(list, "1. The sky is").performClick();

        // The tap only records the intent in the shadow, so the question page is built from it by
        // hand below.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(PraxisQuestionDetail.class.getName(), next.getComponent().getClassName());
        Activity question = Robolectric.buildActivity(PraxisQuestionDetail.class, next).setup().get();
        settle();
        assertTrue(showsText(question.getWindow().getDecorView(), "1. The sky is"));
        assertTrue(showsText(question.getWindow().getDecorView(), "Blue"));
    }
}
