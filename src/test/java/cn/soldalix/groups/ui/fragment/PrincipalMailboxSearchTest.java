/*
 * Checks that the principal's mailbox page filters by message type. The same user posts two
 * messages to one group that differ only in type, and the page built from createPrincipalIntent
 * must show the letter's card and not the other.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The principal's mailbox, opened from a class's summary: the letters (type 1039) of the class, and no other messages. */
public class PrincipalMailboxSearchTest extends AppTest {

    @Test
    public void mailboxListsTheClassLetters() throws Exception {
        register("13800027041", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800027041", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Three\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String id = group.get("id").getAsString();
        // Both messages use the group's id as groupId, so only their type tells them apart.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + id
                + "\",\"type\":\"1039\",\"content\":\"The gate is broken\"}}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + id
                + "\",\"type\":\"1\",\"content\":\"Sports day on Friday\"}}");

        // The last argument matches the letter type posted above; run() is called before the cards
        // are checked.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createPrincipalIntent(
                RuntimeEnvironment.getApplication(), id, group.get("number").getAsString(), "Class Three", "1", "1039"))
                .setup().get();
        run();

        View root = page.getWindow().getDecorView();
        assertTrue(cardsShow(root, "The gate is broken"));
        assertFalse(cardsShow(root, "Sports day on Friday"));
    }
}
