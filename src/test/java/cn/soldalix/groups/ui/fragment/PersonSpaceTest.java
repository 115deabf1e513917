/*
 * Checks the person space page and the routes that open it. Each test registers users on the test
 * server and creates a group. It posts messages of type 1035, either as the signed-in user or with
 * a token that join returns for another member. It then opens the page directly through
 * NormalActivity's intents, or taps an avatar on Main or on a message page. Finally it checks what
 * is shown or the contact_id extra of the next started activity.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** A person's space in a group lists the messages that person sent there. */
public class PersonSpaceTest extends AppTest {

    @Test
    public void personSpaceShowsThePersonsMessages() throws Exception {
        register("13800000033", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000033", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Three\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1035\",\"content\":\"My homework notes\"}}");

        // The intent carries the signed-in user's id, the group's number and name, and false.
        // run() lets the page load before it is checked.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createPersonInfoIntent(
                RuntimeEnvironment.getApplication(), UserInfo.getInstance().getUserId(),
                group.get("number").getAsString(), "Class Three", false)).setup().get();
        run();

        View root = page.getWindow().getDecorView();
        // Given a person id, the page stays open, unlike in personSpaceWithoutAPersonCloses.
        assertFalse(page.isFinishing());
        assertTrue(showsText(root, "Class Three"));
        assertTrue(cardsShow(root, "My homework notes"));
    }

    /** A member's row (GroupMembersFragment:1053) opens that member's page: only what they sent, under a title bar. */
    @Test
    public void membersRowShowsThatMembersMessages() throws Exception {
        register("13800000037", "secret1");
        register("13800000038", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000038", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Four\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // join adds the other user to the group and returns her token. Posting with that token
        // stores the message as hers.
        String token = join("13800000037", "secret1", group.get("number").getAsString());
        call("POST", "/business/message/add", "application/json", "{\"message\":{\"groupId\":\""
                + group.get("id").getAsString() + "\",\"type\":\"1035\",\"content\":\"Her lab notes\"}}", token);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1035\",\"content\":\"My own notes\"}}");
        JsonObject her = null;
        // Finds her user record by mobile; her stays null if no record matches.
        for (JsonObject u : server.getStore().list("users")) if ("13800000037".equals(u.get("mobile").getAsString())) her = u;

        // viewPersonInfo takes the person's id as a long read from her stored record.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.viewPersonInfo(
                RuntimeEnvironment.getApplication(), her.get("id").getAsLong(), group.get("number").getAsString(),
                "Her", false)).setup().get();
        run();

        View root = page.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.title_bar).isShown());
        assertTrue(cardsShow(root, "Her lab notes"));
        // The signed-in user's own message in the same group must not appear, so only the chosen
        // member's messages are listed.
        assertFalse(cardsShow(root, "My own notes"));
    }

    @Test
    public void personSpaceWithoutAPersonCloses() throws Exception {
        register("13800000036", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000036", "secret1"));

        // With a null person id, the page finishes.
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createPersonInfoIntent(
                RuntimeEnvironment.getApplication(), null, "1", "Class Three", false)).setup().get();
        run();

        assertTrue(page.isFinishing());
    }

    /** The sender's avatar on a card's message page (ViewMessageFragment:1258) opens the sender's page. */
    @Test
    public void messagePageAvatarOpensTheSendersPage() throws Exception {
        register("13800000039", "secret1");
        register("13800000040", "secret1");
        // The intent started by sign-in is kept so Main can be built from it later.
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000040", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Five\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        call("POST", "/business/message/add", "application/json", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1035\",\"content\":\"His notes\"}}", join("13800000039", "secret1", group.get("number").getAsString()));
        String his = null;
        for (JsonObject u : server.getStore().list("users")) if ("13800000039".equals(u.get("mobile").getAsString())) his = u.get("id").getAsString();

        // tapCard returns the intent started by tapping the card on Main. Building it gives the
        // message page, which is settled before its avatar is tapped.
        Activity detail = Robolectric.buildActivity(NormalActivity.class,
                tapCard(Robolectric.buildActivity(Main.class, main).setup().get(), "His notes")).setup().get();
        settle();
        shownView(detail.getWindow().getDecorView(), R.id.avatar).performClick();
        // The avatar starts the next activity with the sender's id as a string in contact_id.
        assertEquals(his, awaitNextStarted(detail).getStringExtra("contact_id"));
    }

    /** A card's author on the group's list (CardMessageListFragment:3250 onUserClick) opens the author's page. */
    @Test
    public void cardAuthorOpensTheAuthorsPage() throws Exception {
        register("13800000041", "secret1");
        register("13800000042", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000042", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Six\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        call("POST", "/business/message/add", "application/json", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1035\",\"content\":\"His card\"}}", join("13800000041", "secret1", group.get("number").getAsString()));
        String his = null;
        for (JsonObject u : server.getStore().list("users")) if ("13800000041".equals(u.get("mobile").getAsString())) his = u.get("id").getAsString();

        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue(cardsShow(root, "His card"));
        // The avatar is searched for only inside the swipe-refresh list, so only an avatar on a
        // card is tapped.
        shownView(find(root, MGSwipeRefreshListView.class), R.id.avatar).performClick();
        assertEquals(his, awaitNextStarted(home).getStringExtra("contact_id"));
    }
}
