package cn.soldalix.groups.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.soldalix.groups.AppTest;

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
}
