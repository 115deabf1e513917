package cn.soldalix.architecture.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.ImFooterPanel;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** An online message's page lists its replies and sends a new one from its input bar. */
public class OnlineMessageRepliesTest extends AppTest {

    private String msgId;

    /** Signs in, publishes a notice in Class Four with one reply, and opens its online page. */
    private Activity open(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Four\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1\",\"content\":\"Sports day moved to Friday\"}}");
        msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        postAsUser("/base/reply/add.json", "{\"reply\":{\"parentId\":" + msgId + ",\"content\":\"Bring trainers\"}}");
        Activity page = Robolectric.buildActivity(NormalActivity.class, ViewOnlineMessageFragment.createIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "1", "Class Four", msgId)).setup().get();
        settle();
        return page;
    }

    private int keptReplies() {
        return server.getStore().get("messages", msgId).getAsJsonArray("replys").size();
    }

    /** Scrolls the page's list row by row, as a reader does, looking for the text. */
    private static boolean shows(Activity page, String text) {
        View root = page.getWindow().getDecorView();
        ListView list = ((MGSwipeRefreshListView) page.findViewById(R.id.list)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1600);
            if (showsText(root, text)) return true;
        }
        return false;
    }

    private static void send(Activity page, String text) {
        ((ImFooterPanel) page.findViewById(R.id.footer_panel_stub)).getEditText().setText(text);
        page.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void repliesShowAndANewOneIsSent() throws Exception {
        Activity page = open("13800002411");
        assertTrue(shows(page, "Bring trainers"));
        send(page, "Water too");
        settle();
        assertEquals(2, keptReplies());
        assertTrue(shows(page, "Water too"));
    }

    /** After a reply sent from the page's Reply, the input bar takes its row again, not the list's room. */
    @Test
    public void sentReplyLeavesTheListItsRoom() throws Exception {
        Activity page = open("13800002413");
        page.findViewById(R.id.reply_view).performClick();
        send(page, "Water too");
        settle();
        // The input bar, back to its row, leaves the list (the message and its replies) its room.
        assertEquals(2, keptReplies());
        assertTrue(page.findViewById(R.id.list).getHeight() > page.findViewById(R.id.footer_panel_stub).getHeight());
    }

    @Test
    public void emptyReplyIsNotSent() throws Exception {
        Activity page = open("13800002412");
        send(page, "   ");
        settle();
        assertEquals(1, keptReplies());
    }
}
