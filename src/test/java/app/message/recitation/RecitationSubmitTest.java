/*
 * Records a recitation on a student's recite page and submits it. Storage is mounted and
 * RECORD_AUDIO granted before the page is built, and a class group and a type 1186 recitation are
 * created through the server first. Recording is started and stopped with two taps on
 * press_to_record. Between the taps the test writes the take file itself and registers its
 * playback length. The submission is expected as a second stored message of type 1187 whose parent
 * is the recitation.
 */
package app.message.recitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A recitation recited on a student's recite page (as the class's child list opens it) and sent; the page closes. */
public class RecitationSubmitTest extends AppTest {

    @Test
    public void theRecitingIsRecordedAndSubmitted() throws Exception {
        // Mounted storage and the audio permission are set before the page is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        register("13800001821", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800001821", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1186\",\"title\":\"Spring Dawn\",\"msgJson\":\"{\\\"author\\\":\\\"Meng Haoran\\\"}\"}}");
        // The recitation's id is passed to the recite page and later checked as the submission's
        // parentId.
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();

        String me = UserInfo.getInstance().getUserId();
        Activity submit = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createStudentReciteIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "1", "Class One", msgId, "1186", me, null, me)).setup().get();
        settle();
        submit.findViewById(R.id.press_to_record).performClick();
        // The recorder behind record_btn is reached through its recorder field, and its outputPath
        // field tells where the take is written.
        Object manager = field(submit.findViewById(R.id.record_btn), "recorder");
        File take = new File((String) field(manager, "outputPath"));
        // The test gives the take file content itself before registering it with
        // ShadowMediaPlayer.
        Files.write(take.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // MediaInfo(3000, 0) makes the take report a 3000 ms length with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Two seconds of main looper time pass between the start tap and the stop tap.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        submit.findViewById(R.id.press_to_record).performClick();
        settle();
        submit.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();

        // Index 1 is the submission, because the recitation was stored first at index 0.
        JsonObject sent = server.getStore().list("messages").get(1);
        assertEquals("1187", sent.get("type").getAsString());
        assertEquals(msgId, sent.get("parentId").getAsString());
        assertEquals(1, sent.getAsJsonArray("medias").size());
        // The page closes on the server's reply and opens the recitation's list.
        assertTrue(submit.isFinishing());
        assertNotNull(shadowOf(submit).getNextStartedActivity());
    }
}
