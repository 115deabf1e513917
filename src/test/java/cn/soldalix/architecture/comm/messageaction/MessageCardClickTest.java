package cn.soldalix.architecture.comm.messageaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** A card of the main page's message list opens the screen that its message's type calls for. */
public class MessageCardClickTest extends AppTest {

    @Test
    public void cardsOpenTheScreenOfTheirType() throws Exception {
        register("13800000411", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000411", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"Sports day\"}}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1193\",\"content\":\"Join the choir\"}}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1157\",\"content\":\"School paper\"}}");

        Activity page = Robolectric.buildActivity(Main.class, main).setup().get();
        run();

        // An application (1193) opens the page to apply, under the group's name as the applicant.
        Intent apply = opened(page, "Join the choir");
        assertEquals("cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinClassFragment", apply.getStringExtra("na_zz"));
        assertEquals(server.getStore().list("messages").get(1).get("id").getAsString(), apply.getStringExtra("msg_id"));
        // An official account's message (1157) opens in the official account's page.
        assertEquals(ViewOfficalAccountMessage.class.getName(), opened(page, "School paper").getComponent().getClassName());
        // A notice (1035) has no page of its own: it opens as a message.
        Intent notice = opened(page, "Sports day");
        assertEquals("cn.soldalix.groups.ui.fragment.ViewMessageFragment", notice.getStringExtra("na_zz"));
        assertEquals(server.getStore().list("messages").get(0).get("id").getAsString(), notice.getStringExtra("msg_id"));
        Activity detail = Robolectric.buildActivity(NormalActivity.class, notice).setup().get();
        settle();
        assertTrue(showsText(detail.getWindow().getDecorView(), "Sports day"));
    }

    /** Taps the card that shows the text and returns the screen it starts. */
    private static Intent opened(Activity page, String text) throws InterruptedException {
        ListView list = find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View card = list.getAdapter().getView(i, null, list);
            if (card != null && showsText(card, text)) {
                list.performItemClick(card, i, list.getAdapter().getItemId(i));
                Intent next = awaitNextStarted(page);
                assertNotNull(text, next);
                return next;
            }
        }
        throw new AssertionError("no card shows " + text);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the list's refresh scroll run its frames while replies arrive. */
    private static void run() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
