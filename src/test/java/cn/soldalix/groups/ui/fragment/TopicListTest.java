/*
 * Tests the topic list of a group, which holds the tags of the group's messages. openTopics signs
 * in, adds a class, posts one message with the given tags and opens the topic page for that class.
 * Clicking a topic starts SearchMessage with the topic inside its "options" extra. The third test
 * reaches the same page through ChatEntryRouter, as the Apps tab's grid does, and runs the search
 * the topic starts.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.ChatEntryRouter;

/** A group's topics (its messages' tags), as its info page's topic row opens them; a topic searches its messages. */
public class TopicListTest extends AppTest {

    /**
     * The tags string is put raw inside the JSON array, so callers pass quoted names separated by
     * commas, or "" for an empty array.
     */
    private Activity openTopics(String mobile, String tags) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1016\",\"content\":\"Bring shoes\",\"tagging\":[" + tags + "]}}");
        // The intent carries the group's id, number and name, plus "1".
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.newTopicIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), number, "Class One", "1")).setup().get();
        settle();
        return page;
    }

    @Test
    public void groupsTopicsListedAndOneSearched() throws Exception {
        Activity page = openTopics("13800025801", "\"Sports day\",\"Trips\"");
        View root = page.getWindow().getDecorView();
        // Each topic is shown wrapped in # signs.
        assertTrue(showsText(root, "#Sports day#"));
        assertTrue(showsText(root, "#Trips#"));

        ListView list = ((MGSwipeRefreshListView) page.findViewById(R.id.pull_list)).getRefreshableView();
        // The header count is the position of the first topic, here "Sports day", the first tag
        // posted.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Intent search = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchMessage.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getStringExtra("options").contains("Sports day"));
    }

    @Test
    public void groupWithoutTopicsSaysSo() throws Exception {
        // An empty tags string posts an empty tagging array, so the page has no topics and shows
        // its empty text.
        Activity page = openTopics("13800025802", "");
        View root = page.getWindow().getDecorView();
        assertFalse(showsText(root, "#Sports day#"));
        assertTrue(showsText(root, page.getString(R.string.topic_list_empty_text)));
    }

    @Test
    public void appsTabTopicsEntryListsTopicsAndItsSearchKeepsTaggedMessages() throws Exception {
        register("13800025803", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800025803", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1016\",\"content\":\"#Sports day# Bring shoes\",\"tagging\":[\"Sports day\"]}}");
        // This second message has no tagging, so it must not turn up in the topic's search.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1016\",\"content\":\"Bring lunch\"}}");
        // The Apps tab's grid: its Topics tool, opened as the grid opens an entry.
        android.content.Context app = RuntimeEnvironment.getApplication();
        ChatEntryRouter router = ChatEntryRouter.getInstance(app);
        String userId = UserInfo.getInstance().getUserId();
        ContentQueries.GroupAppRecord topics = null;
        // The last menu record named Topics is kept. If none exists, topics stays null and is
        // passed on as null.
        for (ContentQueries.GroupAppRecord r : router.buildMenuItems(app, "1", false, userId, number)) {
            if ("Topics".equals(r.getName())) topics = r;
        }
        // A bare Activity acts as the host, so the Intent that openApp starts can be read from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        router.openApp(host, topics, number, "1", group.get("id").getAsString(), "Class One", userId,
                false, null, null, null);
        // The topic page is built from the Intent that the router started.
        Activity page = Robolectric.buildActivity(NormalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "#Sports day#"));

        ListView list = ((MGSwipeRefreshListView) page.findViewById(R.id.pull_list)).getRefreshableView();
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Activity search = Robolectric.buildActivity(SearchMessage.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settle();
        // The expected text holds only the tagged message, so "Bring lunch" is left out of the
        // results.
        assertEquals("#Sports day# Bring shoes|", searchResults(search));
    }
}
