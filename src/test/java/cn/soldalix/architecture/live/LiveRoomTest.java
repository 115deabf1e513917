package cn.soldalix.architecture.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.GroupMessageListFragment;
import cn.soldalix.groups.ui.view.EvroVexCardVideoView;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A live lesson is started by its anchor on the live page, and watched by a member of its class. */
public class LiveRoomTest extends AppTest {

    private String groupNumber;
    private final List<ActivityController<NormalActivity>> pages = new ArrayList<>();


    /** Opens a page as the app's intent starts it; it is closed after the test. */
    private Activity open(Intent intent) throws InterruptedException {
        ActivityController<NormalActivity> page = Robolectric.buildActivity(NormalActivity.class, intent).setup();
        pages.add(page);
        settle();
        return page.get();
    }

    @After
    public void closePages() {
        // A room's message channel is one per process until its page goes.
        for (ActivityController<NormalActivity> page : pages) {
            page.pause().stop().destroy();
        }
        if (broker != null) {
            broker.destroy();
        }
    }

    /** Signs in the anchor, who publishes a live lesson in a new class; the card's message. */
    private GroupMessage publishLesson() throws Exception {
        register("13800000181", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000181", "secret1")));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        groupNumber = group.get("number").getAsString();
        String lesson = "{\"title\":\"Physics live\",\"startTime\":\"2026-12-16 09:00\"}";
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1304\",\"content\":\"Chapter three\",\"extension\":" + new com.google.gson.JsonPrimitive(lesson) + "}}");
        JsonObject kept = server.getStore().list("messages").get(0);
        GroupMessage card = new GroupMessage();
        card.setMsgId(kept.get("id").getAsString());
        card.setType("1304");
        card.setContent("Chapter three");
        card.setExtension(lesson);
        card.setMsgJson(lesson);
        card.setFromUserId(UserInfo.getInstance().getUserId());
        card.setGroupNumber(groupNumber);
        return card;
    }

    /**
     * Taps the lesson's card on its class's message page, then the video part of the message
     * page that it opens; the screen that opens.
     */
    private Intent tapLessonCard() throws Exception {
        Bundle args = new Bundle();
        args.putString("group_id", server.getStore().list("groups").get(0).get("id").getAsString());
        args.putString("group_number", groupNumber);
        args.putString("group_name", "Class One");
        args.putString("group_type", "1");
        Activity page = open(NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(),
                GroupMessageListFragment.class, args));
        run();
        Activity message = open(tapCard(page, "Chapter three"));
        find(message.getWindow().getDecorView(), EvroVexCardVideoView.class).performClick();
        return awaitNextStarted(message);
    }

    @Test
    public void anchorEntersTheRoomAndGoesLive() throws Exception {
        publishLesson();
        Intent room = tapLessonCard();
        assertNotNull(room);
        Activity anchor = open(room);
        assertEquals(LiveAnchorFragment.class.getName(), room.getStringExtra("na_zz"));

        assertEquals(anchor.getString(R.string.liveing_title),
                ((TextView) anchor.findViewById(R.id.live_status_tv)).getText().toString());
        assertEquals(View.VISIBLE, anchor.findViewById(R.id.stop_live).getVisibility());
    }

    @Test
    public void pauseWaitsForTheRoomsChannel() throws Exception {
        GroupMessage card = publishLesson();
        Activity anchor = open(LiveAnchorFragment.createIntent(RuntimeEnvironment.getApplication(), card.toJson6(), groupNumber));

        // No broker here: the room's channel is not connected, so the lesson can't be paused yet.
        anchor.findViewById(R.id.start_or_pause_live).performClick();
        settle();
        assertEquals(anchor.getString(R.string.network_loading_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(anchor.getString(R.string.liveing_title),
                ((TextView) anchor.findViewById(R.id.live_status_tv)).getText().toString());
    }

    @Test
    public void memberWatchesTheLessonAndComments() throws Exception {
        startBroker(null);
        GroupMessage card = publishLesson();
        register("13800000182", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000182", "secret1")));
        Activity watcher = open(LiveViewFragment.createIntent(RuntimeEnvironment.getApplication(), card.toJson6(), groupNumber));

        // The watcher turns to the comments tab (the tabs show once built) and writes one.
        TabLayout tabs = watcher.findViewById(R.id.tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("comment".equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
        ((EditText) watcher.findViewById(R.id.reply_edit)).setText("Can you repeat the second law?");
        watcher.findViewById(R.id.send_reply).performClick();
        settle();
        // The line names its sender (the member's name, the mobile number they registered with).
        assertTrue(listShows((RecyclerView) watcher.findViewById(R.id.portrait_rv), "13800000182：Can you repeat the second law?"));
        assertEquals("", ((EditText) watcher.findViewById(R.id.reply_edit)).getText().toString());
        // The comment went out on the rooms' channel, where the server keeps it for the room.
        for (int i = 0; i < 100 && server.getStore().list("liveReplies").isEmpty(); i++) {
            settle();
        }
        JsonObject kept = server.getStore().list("liveReplies").get(0);
        assertEquals("Can you repeat the second law?", kept.get("content").getAsString());
        assertEquals(card.getMsgId(), kept.get("msgId").getAsString());
    }

    /** True when a line of the list, as its adapter binds it, holds the text. */
    public static boolean listShows(RecyclerView list, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (textHolds(holder.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean textHolds(View v, String text) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString().contains(text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (textHolds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
