/*
 * Builds an incoming video call message and opens the call page through the app's own intent
 * factory. The message carries a serialized live record and the LIVE extension, comes from another
 * user, and is addressed to the signed-in user. The page must show the caller's name, a visible
 * answer button and the video-chat label in its time field.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.LiveInfo;
import cn.soldalix.groups.logic.transport.data.Message;

/** Video call: an incoming call from another user shows its caller and the answer button. */
public class VideoChatTest extends AppTest {

    @Test
    public void incomingCallShowsCallerToAnswer() throws Exception {
        register("13800000051", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000051", "secret1"));
        Application app = RuntimeEnvironment.getApplication();
        // Audio and camera permissions are granted before the page is built, so setup runs with
        // both held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LiveInfo live = new LiveInfo();
        live.setLiveId("900");
        live.setLiveFromUserId(77L);
        Message call = new Message();
        call.setId(900L);
        // The LIVE extension and the live record as message JSON mark this message as a call.
        call.setExtension("LIVE");
        call.setMsgJson(live.toJsonString());
        call.setFromUserId(77L);
        call.setFromUserName("Bo");
        // Addressed to the signed-in user's id, so the call arrives for this user.
        call.setToUserId(Long.valueOf(UserInfo.getInstance().getUserId()));

        Activity video = Robolectric.buildActivity(VideoChat.class,
                MGApp.getInstance().getVideoChatIntent(app, call)).setup().get();
        settle();

        assertTrue(showsText(video.getWindow().getDecorView(), "Bo"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.answer).getVisibility());
        assertEquals(video.getString(R.string.im_footer_panel_video_chat),
                ((android.widget.TextView) video.findViewById(R.id.time)).getText().toString());
    }
}
