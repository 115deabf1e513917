/*
 * Tests the live channel page against the test server. openLive registers a user and publishes a
 * type-1021 live message whose begin time is offset from now, then opens ChannelMain on it. A
 * start an hour in the past shows the local camera, and the RTC call id stays set until the page
 * is destroyed. A start an hour ahead shows the live view and sets no call id. The last two tests
 * reuse the message openLive stored and check that the live icon, on the class page and on a
 * message's detail page, starts ChannelMain with that message's id.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.live.RtcController;
import cn.soldalix.groups.utils.DateUtils;

/** A live message's channel: its anchor joins it through the RTC controller and leaves on closing. */
public class ChannelMainTest extends AppTest {

    @Test
    public void anchorJoinsTheChannelAndLeavesOnClose() throws Exception {
        ActivityController<ChannelMain> channel = openLive("13800000521", -3600_000L);
        // The app's data manager is read as an RtcController; a non-null call id is what this test
        // takes as having joined the channel.
        RtcController rtc = MGApp.getInstance().getDataManager();

        assertNotNull(rtc.getCallId());
        // The anchor's own camera shows at once, with the running time.
        ViewGroup player = channel.get().findViewById(R.id.user_local_view);
        // The local view container's first child must be a SurfaceView, the surface the anchor's
        // camera shows on.
        assertTrue(player.getChildAt(0) instanceof SurfaceView);
        assertEquals(View.VISIBLE, channel.get().findViewById(R.id.time_view).getVisibility());
        assertEquals(View.GONE, channel.get().findViewById(R.id.live_view).getVisibility());

        // Drives the activity through pause, stop and destroy in that order, as closing the page
        // does; the call id must be cleared afterwards.
        channel.pause().stop().destroy();
        assertNull(rtc.getCallId());
    }

    @Test
    public void liveNotStartedShowsItsStartAndJoinsNoChannel() throws Exception {
        // startIn is +3600000 ms, one hour ahead, so the live has not begun when the page opens.
        ActivityController<ChannelMain> channel = openLive("13800000522", 3600_000L);

        assertEquals(View.VISIBLE, channel.get().findViewById(R.id.live_view).getVisibility());
        assertEquals(View.GONE, channel.get().findViewById(R.id.user_local_view).getVisibility());
        assertNull(MGApp.getInstance().getDataManager().getCallId());
    }

    @Test
    public void detailsLivePartOpensTheChannel() throws Exception {
        ActivityController<ChannelMain> channel = openLive("13800000523", -3600_000L);
        // Only the group and message that openLive leaves on the server are used here; its channel
        // is torn down before the class page is built.
        channel.pause().stop().destroy();
        // The anchor taps the live message's card on its class's page; its detail shows the live part.
        Activity page = classPage();
        // The intent produced by tapping the card is used to build the detail page directly.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, tapCard(page, "Maths live")).setup().get();
        settle();
        detail.findViewById(R.id.live_small_icon).performClick();
        Intent opened = awaitNextStarted(detail);
        assertEquals(ChannelMain.class.getName(), opened.getComponent().getClassName());
        // The store holds one message at this point, so index 0 is the live message openLive
        // posted.
        assertEquals(server.getStore().list("messages").get(0).get("id").getAsString(), opened.getStringExtra("msg_id"));
    }

    @Test
    public void cardsLivePartOpensTheChannel() throws Exception {
        // Opened and torn down at once; only the server data it leaves behind is used.
        openLive("13800000524", -3600_000L).pause().stop().destroy();
        // The live message's card on its class's page shows the live part; its tap opens the channel.
        Activity page = classPage();
        page.findViewById(R.id.live_small_icon).performClick();
        Intent opened = awaitNextStarted(page);
        assertEquals(ChannelMain.class.getName(), opened.getComponent().getClassName());
        assertEquals(server.getStore().list("messages").get(0).get("id").getAsString(), opened.getStringExtra("msg_id"));
    }

    /** The message page of the user's class. */
    private Activity classPage() throws Exception {
        android.os.Bundle args = new android.os.Bundle();
        // Uses the first stored group, the one openLive created, to open GroupMessageListFragment
        // inside NormalActivity with group type "1".
        args.putString("group_id", server.getStore().list("groups").get(0).get("id").getAsString());
        args.putString("group_number", server.getStore().list("groups").get(0).get("number").getAsString());
        args.putString("group_name", "Class One");
        args.putString("group_type", "1");
        Activity page = Robolectric.buildActivity(NormalActivity.class, cn.soldalix.groups.utils.NormalActivityUtil
                .createFragmentIntent(RuntimeEnvironment.getApplication(), cn.soldalix.groups.ui.fragment.GroupMessageListFragment.class, args)).setup().get();
        run();
        return page;
    }

    /** Publishes a two-hour live starting startIn ms from now and opens its channel as its anchor. */
    private ActivityController<ChannelMain> openLive(String mobile, long startIn) throws Exception {
        register(mobile, "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        Application app = RuntimeEnvironment.getApplication();
        // Grants the record-audio permission on the shadow application before any page is built.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        String groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        // Start time in epoch ms. With startIn of -3600000 the live began an hour ago, and with a
        // length of 7200000 ms it ends an hour from now.
        long start = System.currentTimeMillis() + startIn;
        // The extension is a JSON string nested inside the message JSON, so its quotes are escaped
        // twice. It carries the live's name plus its begin and end times as formatted by
        // DateUtils.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId
                + "\",\"type\":\"1021\",\"content\":\"Maths live\",\"extension\":\"{\\\"name\\\":\\\"Maths\\\","
                + "\\\"beginTime\\\":\\\"" + DateUtils.formatDateTime(start)
                + "\\\",\\\"endTime\\\":\\\"" + DateUtils.formatDateTime(start + 7200_000L) + "\\\"}\"}}");
        // Main is built from the intent that sign-in started, and it serves as the context for
        // ChannelMain's intent.
        Activity page = Robolectric.buildActivity(Main.class, main).setup().get();
        settle();
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // setup() runs create, start and resume; the controller itself is returned so callers can
        // pause, stop and destroy the page later.
        ActivityController<ChannelMain> channel = Robolectric.buildActivity(ChannelMain.class,
                ChannelMain.newIntent(page, msgId, groupId, groupNumber)).setup();
        settle();
        return channel;
    }
}
