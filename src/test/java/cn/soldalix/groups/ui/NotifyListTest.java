/*
 * Two accounts are registered; the first creates a group, adds the second to it with userType "3"
 * and posts a notice, then the second signs in, posts a note of its own and opens NotifyList for
 * that group. After the page settles, the test reads text from the window's views: the first
 * account's notice must appear and the viewer's own note must not. showsPart does the view search
 * depth-first and matches substrings.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertFalse;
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

/** A member opens the notices of a group (as the group's page does) and sees what others sent. */
public class NotifyListTest extends AppTest {

    @Test
    public void groupNoticesListWhatOthersSent() throws Exception {
        register("13800000071", "secret71");
        register("13800000072", "secret72");
        awaitNextStarted(AppStartTest.signIn("13800000071", "secret71"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String groupId = group.get("id").getAsString();
        String groupNumber = group.get("number").getAsString();
        // The second account's id is only known from the server store, so the stored users are
        // scanned by mobile number and that id is put into the join request.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800000072".equals(u.get("mobile").getAsString())) {
                postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + u.get("id").getAsString()
                        + "\",\"groupId\":\"" + groupId + "\",\"userType\":\"3\"}]}");
            }
        }
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"Sports day moves to Friday\"}}");

        awaitNextStarted(AppStartTest.signIn("13800000072", "secret72"));
        // This note is posted after the second account has signed in, and the assertion at the end
        // expects the list to leave it out.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1035\",\"content\":\"My own note\"}}");
        Activity page = Robolectric.buildActivity(NotifyList.class, NotifyList.createIntent(
                RuntimeEnvironment.getApplication(), groupId, groupNumber, "Class One", "1")).setup().get();
        // The page is settled three times in a row before any view is read.
        for (int i = 0; i < 3; i++) {
            settle();
        }
        View root = page.getWindow().getDecorView();
        assertTrue(showsPart(root, "Sports day moves to Friday"));
        // Because showsPart matches substrings, this fails if any text view holds the note
        // anywhere in its text.
        assertFalse(showsPart(root, "My own note"));
    }

    /** True when a text view under root shows the text within its own. */
    private static boolean showsPart(View root, String text) {
        // A text view matches when its text contains the wanted string, so a row reading "Sports
        // day moves to Friday, Class One" still counts.
        if (root instanceof TextView) {
            return ((TextView) root).getText().toString().contains(text);
        }
        // Children are searched in order and the first hit returns at once; views that are neither
        // text views nor groups give false.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsPart(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
