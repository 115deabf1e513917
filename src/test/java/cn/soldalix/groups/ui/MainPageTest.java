package cn.soldalix.groups.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** The main page after sign-in: the groups on the left and the chosen group's message cards. */
public class MainPageTest extends AppTest {

    @Test
    public void mainListsGroupsAndSwitchesToAnotherGroupsCards() throws Exception {
        register("13800000002", "secret2");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000002", "secret2"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Two\"}]}");
        for (JsonObject g : server.getStore().list("groups")) {
            postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + g.get("id").getAsString()
                    + "\",\"type\":\"1035\",\"content\":\"Hello from " + g.get("name").getAsString() + "\"}}");
        }

        Activity page = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        View root = page.getWindow().getDecorView();
        ExpandableListView groups = find(root, ExpandableListView.class);
        assertTrue(showsText(groups, "Class One"));
        assertTrue(showsText(groups, "Class Two"));
        assertTrue(cardsShow(root, "Hello from Class One"));

        for (int i = 0; i < groups.getChildCount(); i++) {
            if (showsText(groups.getChildAt(i), "Class Two")) {
                groups.performItemClick(groups.getChildAt(i), groups.getFirstVisiblePosition() + i, 0);
            }
        }
        run();

        assertTrue(cardsShow(root, "Hello from Class Two"));
        assertFalse(cardsShow(root, "Hello from Class One"));
    }

    /** True when a card of the message list shows the text. */
    private static boolean cardsShow(View root, String text) {
        ListView list = find(root, MGSwipeRefreshListView.class).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View card = list.getAdapter().getView(i, null, list);
            if (card != null && showsText(card, text)) {
                return true;
            }
        }
        return false;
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
