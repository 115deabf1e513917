/*
 * Signs a type-1016 notice on the signature page hosted by NormalActivity. openSigning creates a
 * group and a notice through the server, opens the page made visible, and keeps the stored notice
 * in a field. stroke draws one line on the canvas with a down, a move and an up event. The tests
 * check three things: a confirmed stroke stores a sign tied to the notice with an uploaded file; a
 * reader's message card offers the signing page and stops offering it after signing; and clearing
 * the pad before confirming stores nothing and keeps the page open.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** A school notice (1016) is signed with a signature drawn on the signing page. */
public class SignatureFeedbackTest extends AppTest {

    /**
     * Set by openSigning and read by the first test to match the stored sign's msgId.
     */
    private JsonObject notice;

    private Activity openSigning() throws Exception {
        register("13800002121", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002121", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School One\"}]}");
        // The only group this user has just added is the one at get(0).
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1016\",\"content\":\"Sports day on Friday\"}}");
        notice = server.getStore().list("messages").get(0);
        // visible() shows and lays out the window before the strokes are drawn on the canvas.
        Activity page = Robolectric.buildActivity(NormalActivity.class, SignatureFeedbackFragment.createIntent(
                RuntimeEnvironment.getApplication(), groupId, notice.get("id").getAsString())).setup().visible().get();
        settle();
        return page;
    }

    private static void stroke(View canvas) {
        // All three events share the down time t, and their event times step by 10 ms. The line
        // runs from (10,10) to (60,40).
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    @Test
    public void theDrawnSignatureIsKeptForTheNotice() throws Exception {
        Activity page = openSigning();
        stroke(page.findViewById(R.id.canvas_view));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        JsonObject sign = server.getStore().list("signs").get(0);
        assertEquals(notice.get("id").getAsString(), sign.get("msgId").getAsString());
        // The sign refers to its drawing by signFileId, and that id must exist in the "files"
        // store.
        assertNotNull(server.getStore().get("files", sign.get("signFileId").getAsString()));
        assertTrue(page.isFinishing());
    }

    /** A notice published with signing: its card offers a reader the signing page until they sign. */
    @Test
    public void aReadersCardOffersTheSigningPage() throws Exception {
        register("13800002122", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800002122", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School Two\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // The message is built by hand and put in the store directly, as if sent by user 99. Its
        // extensionType "sign_on" is what the card is expected to act on.
        JsonObject m = new JsonObject();
        m.addProperty("id", 6101);
        m.addProperty("groupId", group.get("id").getAsString());
        m.addProperty("groupNumbers", group.get("number").getAsString());
        m.addProperty("type", "1016");
        m.addProperty("fromUserId", "99");
        m.addProperty("title", "Sports day");
        m.addProperty("content", "Sports day on Friday");
        m.addProperty("extensionType", "sign_on");
        m.addProperty("ts", 1);
        server.getStore().put("messages", "6101", m);
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        // run lets the main page load its messages before the card's button is looked up.
        run();
        View sign = cardButton(home, R.id.key_action_two);
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();
        Intent signing = awaitNextStarted(home);
        // The signing intent names the message by its "msg_id" extra, matching the id put in the
        // store.
        assertEquals("6101", signing.getStringExtra("msg_id"));
        // Once signed, the card reads its text and offers the signing no more, without the list loaded again.
        Activity page = Robolectric.buildActivity(NormalActivity.class, signing).setup().visible().get();
        settle();
        stroke(page.findViewById(R.id.canvas_view));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        assertTrue(page.isFinishing());
        // run again lets Main react to the finished signing before the button is checked.
        run();
        assertFalse(View.VISIBLE == cardButton(home, R.id.key_action_two).getVisibility());
    }

    @Test
    public void aClearedPadSendsNothing() throws Exception {
        Activity page = openSigning();
        stroke(page.findViewById(R.id.canvas_view));
        // Clearing after a stroke leaves the pad empty, so confirming sends no sign and the page
        // stays open.
        page.findViewById(R.id.clear_canvas).performClick();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(server.getStore().list("signs").isEmpty());
        assertFalse(page.isFinishing());
    }
}
