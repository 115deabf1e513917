/*
 * Checks which page a tapped message card opens, by the message's type and by who reads it. Each
 * test signs in a user, adds a Class One group and posts one message through
 * /business/message/add. groupPage then signs in the reading member and opens
 * GroupMessageListFragment for that group inside NormalActivity. tapCard returns the intent the
 * card started; the test checks its target and builds it to see that the card's text shows there.
 */
package app.core.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.core.module.feedback.ActivityFeedbackFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.GroupMessageListFragment;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** The module pages that a message card opens for its type and its reader. */
public class ModuleCardPagesTest extends AppTest {

    /** The group's message page, as the member with the mobile number opens it. */
    private Activity groupPage(JsonObject group, String mobile) throws Exception {
        // groupPage signs in by itself, so the caller must have registered the mobile first.
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        Bundle args = new Bundle();
        args.putString("group_id", group.get("id").getAsString());
        args.putString("group_number", group.get("number").getAsString());
        args.putString("group_name", "Class One");
        args.putString("group_type", "1");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), GroupMessageListFragment.class, args)).setup().get();
        run();
        return page;
    }

    @Test
    public void forwardCardOpensItsMessageInTheSearchPage() throws Exception {
        register("13800002443", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002443", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // The one group just added is the first in the store.
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1290\",\"content\":\"Pass it on\"}}");

        // Another member taps the card: the message shows, though its sender is not the reader.
        register("13800002444", "secret1");
        // The second user joins by the group's number, so the reader is a member but not the
        // sender.
        join("13800002444", "secret1", group.get("number").getAsString());
        Intent search = tapCard(groupPage(group, "13800002444"), "Pass it on");
        // Type 1290 opens the SearchMessage activity itself rather than a fragment in
        // NormalActivity.
        assertEquals(SearchMessage.class.getName(), search.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SearchMessage.class, search).setup().get();
        run();
        assertTrue(cardsShow(page.getWindow().getDecorView(), "Pass it on"));
    }

    @Test
    public void activityCardOpensItsFeedbackForItsPublisher() throws Exception {
        register("13800002445", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002445", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1208\",\"content\":\"Spring outing\",\"msgJson\":\"{\\\"type\\\":\\\"2\\\"}\"}}");

        // Here the reader is the same user who published the message.
        Intent feedback = tapCard(groupPage(group, "13800002445"), "Spring outing");
        // The feedback intent names ActivityFeedbackFragment in its na_zz extra and is built as a
        // NormalActivity.
        assertEquals(ActivityFeedbackFragment.class.getName(), feedback.getStringExtra("na_zz"));
        Activity page = Robolectric.buildActivity(NormalActivity.class, feedback).setup().get();
        run();
        assertTrue(cardsShow(page.getWindow().getDecorView(), "Spring outing"));
    }
}
