/*
 * Exercises voice recording on the notice publish page. openNoticePage registers and signs in a
 * user, keeps the main-page intent in main, creates a class group on the test server, and opens
 * PublishMessage for that group with type "1006". The first test answers the microphone permission
 * request by hand and checks that the record panel appears. The second test grants the permission
 * beforehand, records a clip, plays it back, publishes the notice, and plays the voice again on
 * the notice's own page.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.AudioBubbleView;

/**
 * The notice page's voice: the microphone permission is asked and answered, then recorded and
 * played, and once published, played again from the notice's own page.
 */
public class VoiceRecordTest extends AppTest {

    /**
     * Set by openNoticePage. Only the second test reads it, to build the main page after
     * recording.
     */
    private Intent main;

    private Activity openNoticePage() throws Exception {
        register("13800000081", "secret1");
        main = awaitNextStarted(AppStartTest.signIn("13800000081", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // get(0) assumes the group just added is the first entry in the store's group list.
        JsonObject group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1006");
        Activity publish = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        return publish;
    }

    @Test
    public void microphoneIsAskedThenTheGrantOpensTheRecordPanel() throws Exception {
        Activity publish = openNoticePage();
        publish.findViewById(R.id.bar_record).performClick();
        settle();

        // Robolectric records the permission request instead of showing a system dialog, so the
        // test reads the request back and answers it itself.
        ShadowActivity.PermissionsRequest asked = shadowOf(publish).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // The permission is granted on the application before the result is delivered, so any
        // later permission check agrees with the reported grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        publish.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();

        View button = publish.findViewById(R.id.record_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(publish.findViewById(R.id.bar_record).isSelected());
    }

    @Test
    public void voiceIsRecordedThenPlayedWithItsProgress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Unlike the first test, the permission is granted before the page opens, so no permission
        // result has to be delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity publish = openNoticePage();
        publish.findViewById(R.id.bar_record).performClick();
        settle();

        // The first tap on press_to_record starts recording and the second, further down, stops
        // it. In between, the test writes the file and advances the clock.
        publish.findViewById(R.id.press_to_record).performClick();
        // The recorder's shadow writes nothing: the test stands in for the microphone's bytes at
        // the file the recorder was given, and for the player's knowledge of the clip.
        Object manager = field(publish.findViewById(R.id.record_btn), "recorder");
        // field reads private members by name, so renaming recorder or outputPath breaks this test
        // without any compile error.
        File take = new File((String) field(manager, "outputPath"));
        Files.write(take.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // Registers a 3000 ms duration for the recorded file's path, so the shadow player has
        // media info for that source when the row plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Advances the main looper's clock by two seconds while recording is on, before the
        // stopping tap.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        publish.findViewById(R.id.press_to_record).performClick();
        settle();

        ViewGroup audios = (ViewGroup) publish.findViewById(R.id.audios);
        // One recording must produce exactly one audio row.
        assertEquals(1, audios.getChildCount());
        View row = audios.getChildAt(0);
        row.findViewById(R.id.play_or_pause).performClick();
        // Two seconds of playback against the 3000 ms clip is enough to move the seek bar off
        // zero.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        SeekBar bar = (SeekBar) row.findViewById(R.id.seekbar);
        assertTrue(bar.isEnabled());
        assertTrue(bar.getProgress() > 0);

        // Published from the main page, its card opens the notice's page, which lists the voice
        // on the first visit, and a tap on it plays the voice fetched from the server.
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        find(publish.findViewById(R.id.notice_title), EditText.class).setText("Class song");
        find(publish.findViewById(R.id.text), EditText.class).setText("Listen to the class song");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // The published voice is fetched under a path the test does not know in advance, so this
        // provider answers every source with the same 3000 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent open = tapCard(home, "Class song");
        Activity detail = Robolectric.buildActivity(ViewOfficalAccountMessage.class, open).setup().get();
        settle();
        AudioBubbleView voice = find(detail.getWindow().getDecorView(), AudioBubbleView.class);
        assertNotNull(voice);
        voice.performClick();
        settle();
        // playCtrl is read by reflection. A null value would mean the tap created no play
        // controller, and the assertion below catches that.
        AudioBubbleView.AudioPlayController player = (AudioBubbleView.AudioPlayController) field(voice, "playCtrl");
        assertTrue(player != null && player.getPlayer().isPlaying());
    }
}
