/*
 * Tests the chat page against the test server. openChatWithB registers two users, signs in the
 * first one and creates a group. It then joins the second user to that group and opens a
 * one-to-one chat with them. The tests check three things: a typed line is stored under chats with
 * the receiver's name and shown, a group chat shows lines posted to it, and an empty line is
 * refused with a toast.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** Chat: a user writes to another member of a group, as the person page opens the chat. */
public class ChatTest extends AppTest {

    /** A signs in; A and B share a group. Opens A's chat with B. */
    private Activity openChatWithB() throws Exception {
        register("13800000042", "secret2");
        register("13800000041", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000041", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class C\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // Finds B's user id by scanning the stored users for B's mobile; it stays null if none
        // matches.
        String b = null;
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800000042".equals(u.get("mobile").getAsString())) b = u.get("id").getAsString();
        }
        // Joins B to the group through a relation, so both users share it.
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + b + "\",\"groupId\":\""
                + group.get("id").getAsString() + "\"}]}");
        // The name "Bo" given here is the receiver name the stored chat is expected to carry.
        return Robolectric.buildActivity(Chat.class, Chat.newSessionIntent(RuntimeEnvironment.getApplication(),
                b, "1", "Bo", null, group.get("number").getAsString(), null, false)).setup().get();
    }

    @Test
    public void messageIsSentToTheOtherUserAndShown() throws Exception {
        Activity chat = openChatWithB();

        ((EditText) chat.findViewById(R.id.chat_input)).setText("Hello Bo");
        chat.findViewById(R.id.chat_send).performClick();
        settle();

        JsonObject sent = server.getStore().list("chats").get(0);
        assertEquals("Hello Bo", sent.get("content").getAsString());
        assertEquals("Bo", sent.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(showsText(chat.getWindow().getDecorView(), "Hello Bo"));
        // A chat line is kept apart from the group's messages, so it makes no card.
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void groupChatShowsTheMessagesOthersSent() throws Exception {
        openChatWithB();
        JsonObject group = server.getStore().list("groups").get(0);
        // Posts a line to the group as the signed-in user; the group chat opened below must show
        // it.
        postAsUser("/im/chat.json", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"content\":\"Hi class\"}}");

        // The group's chat, as its Apps tab entry (__manager) opens it.
        Activity chat = Robolectric.buildActivity(Chat.class, Chat.newIntent(RuntimeEnvironment.getApplication(),
                group.get("number").getAsString(), "2", "Class C")).setup().get();
        settle();

        assertTrue(showsText(chat.getWindow().getDecorView(), "Hi class"));
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        Activity chat = openChatWithB();

        // Send is clicked without typing anything, so the input is empty.
        chat.findViewById(R.id.chat_send).performClick();
        settle();

        assertEquals(chat.getString(R.string.chat_empty_text), ShadowToast.getTextOfLatestToast());
        // Nothing reached the server: the chats list is still empty.
        assertTrue(server.getStore().list("chats").isEmpty());
    }
}
