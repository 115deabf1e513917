/*
 * Writes a subscriber straight into the server store, then drives its detail page in two ways. In
 * the first test it is opened from the subscriber search list and followed. In the second it is
 * opened directly while already followed, and left. Following is checked in the "relations" store
 * and in the device's group content. Leaving is checked through the relation's status. Each page
 * is built from the intent the previous one started, because Robolectric only records started
 * activities and does not launch them.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A subscriber found by search opens its detail page, which shows it and follows it; a followed one is left there. */
public class SubscriberDetailTest extends AppTest {

    /** Signs in beside the subscriber "Chess Club", which another school keeps. */
    private void signInWithClub(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        awaitNextStarted(login);
        // Each getNextStartedActivityForResult call removes one recorded intent, so the empty loop
        // runs until the sign-in page's queue is empty.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        // The club is written into the store, not posted through the API, so its id, number and
        // description are fixed literals the detail assertions compare against.
        JsonObject club = new JsonObject();
        club.addProperty("id", "990101");
        club.addProperty("number", "990101");
        club.addProperty("name", "Chess Club");
        club.addProperty("type", "22");
        club.addProperty("description", "Moves every Friday");
        club.addProperty("status", "1");
        club.addProperty("ts", 1);
        server.getStore().put("groups", "990101", club);
    }

    @Test
    public void foundSubscriberShowsAndIsFollowed() throws Exception {
        signInWithClub("13800027031");
        Activity search = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), SearchSubscriberFragment.class)).setup().get();
        settle();
        // The rows sit inside the swipe-refresh wrapper. The first data row follows the headers,
        // and getView builds a row view to hand to the click, since none may be laid out yet.
        ListView rows = ((MGSwipeRefreshListView) search.findViewById(R.id.pull_list)).getRefreshableView();
        int row = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);

        // The search page starts the detail page for a result, so it is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        Activity detail = Robolectric.buildActivity(NormalActivity.class, asked.intent).setup().get();
        settle();
        assertEquals("Chess Club", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("990101", ((TextView) detail.findViewById(R.id.number)).getText().toString());
        assertEquals("Moves every Friday", ((TextView) detail.findViewById(R.id.info)).getText().toString());

        detail.findViewById(R.id.exit_view).performClick();
        settle();

        assertTrue(detail.isFinishing());
        // Index 0 is the only relation this test creates.
        JsonObject kept = server.getStore().list("relations").get(0);
        assertEquals("990101", kept.get("groupId").getAsString());
        assertEquals(UserInfo.getInstance().getUserId(), kept.get("userId").getAsString());
        // The followed subscriber is kept among the user's groups on the device.
        assertTrue(ContentQueries.GroupInfo2.findGroupById(detail, ContentUris2.GroupUris.groupUri, "990101",
                UserInfo.getInstance().getUserId()) != null);
    }

    @Test
    public void followedSubscriberIsLeftFromItsPage() throws Exception {
        signInWithClub("13800027032");
        // The subscriber is followed through the API and the group list is synced, so the device
        // knows the subscription before the page opens and the button reads subscriber_cancel.
        postAsUser("/business/subscriber/addSubscriber.json", "[{\"sid\":\"990101\",\"studentNumber\":\"1\"}]");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        Activity detail = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createSubscriberDetailIntent(
                RuntimeEnvironment.getApplication(), "990101", "990101")).setup().get();
        settle();
        assertEquals(detail.getString(R.string.subscriber_cancel),
                ((TextView) detail.findViewById(R.id.exit)).getText().toString());

        detail.findViewById(R.id.exit_view).performClick();
        // On a followed subscriber, exit opens a dialog menu, and its item 0 is picked to confirm
        // leaving.
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        settle();

        assertTrue(detail.isFinishing());
        // Leaving keeps the relation entry but sets its status to "d".
        assertEquals("d", server.getStore().list("relations").get(0).get("status").getAsString());
    }
}
