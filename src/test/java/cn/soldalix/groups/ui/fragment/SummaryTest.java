/*
 * Posts three messages to a group, two of type "1186" and one of type "1001". It then opens the
 * summary for "1186" through NormalActivity.createSummaryIntent. The summary must list the
 * sender's mobile with a count of 2. That row opens the rank page for the same group number. A
 * second test leaves "1186" without messages and expects the empty view and no sender row. The
 * local find helper looks up a TextView by its exact text.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's summary of a message type, and the rank list its rows open. */
public class SummaryTest extends AppTest {

    @Test
    public void summaryRowOpensTheRankList() throws Exception {
        String number = signInWithGroup("13800000241");
        send(number, "1186", "first");
        send(number, "1186", "second");
        send(number, "1001", "other");

        Activity summary = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createSummaryIntent(
                RuntimeEnvironment.getApplication(), "Class One", "", "1186", number, null, false)).setup().get();
        settle();
        View root = summary.getWindow().getDecorView();
        assertTrue(showsText(root, "13800000241"));
        // "2" is the count of the two 1186 messages, since the 1001 message is not counted; find
        // returns the first TextView reading exactly "2".
        TextView count = find(root, "2");
        assertNotNull(count);

        // The row opens the ranked pages of the group.
        ((View) count.getParent()).performClick();
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(number, next.getStringExtra("group_number"));
        Activity ranks = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        View board = ranks.findViewById(R.id.recycle_view);
        // The board must show rank 1, the sender's mobile and the count 2.
        assertTrue(showsText(board, "1"));
        assertTrue(showsText(board, "13800000241"));
        assertTrue(showsText(board, "2"));
    }

    @Test
    public void typeWithNoMessagesShowsEmpty() throws Exception {
        String number = signInWithGroup("13800000242");
        send(number, "1001", "other");

        Activity summary = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createSummaryIntent(
                RuntimeEnvironment.getApplication(), "Class One", "", "1186", number, null, false)).setup().get();
        settle();
        // Only a 1001 message exists, so type 1186 has nothing to summarize.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.empty_view).getVisibility());
        assertFalse(showsText(summary.getWindow().getDecorView(), "13800000242"));
    }

    private String signInWithGroup(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The group is matched by name, not by index. The method returns null when no "Class One"
        // group exists.
        for (JsonObject g : server.getStore().list("groups")) {
            if ("Class One".equals(g.get("name").getAsString())) return g.get("number").getAsString();
        }
        return null;
    }

    private void send(String group, String type, String title) throws Exception {
        // The JSON is built by string concatenation, so type and title must not contain quotes.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group + "\",\"type\":\"" + type
                + "\",\"title\":\"" + title + "\"}}");
    }

    /**
     * Searches depth first, children in order, and returns the first match. contentEquals compares
     * the characters of any CharSequence, such as a Spanned, not its type.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView) {
            // A TextView ends its branch either way, since it has no children to search.
            return text.contentEquals(((TextView) root).getText()) ? (TextView) root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
