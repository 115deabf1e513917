/*
 * Tests opening a file from a message attachment. A real upload to the test file host yields an
 * id. ViewFile is then started with that id, its resolved address and a target path in the
 * external cache. The test settles until the file appears, then checks the copy byte for byte, the
 * result carrying the local path, and the hand-off to the video player. A second case gives
 * neither an address nor an existing copy, and expects the page to close without creating the
 * file.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

/** A video kept on the file host is opened: it downloads into the app's folder and goes to the player. */
public class ViewFileTest extends AppTest {

    @Test
    public void videoOnTheFileHostDownloadsAndPlays() throws Exception {
        // External storage must read as mounted, and write permission must be held, for the cache
        // target to be usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register("13800000097", "secret97");
        awaitNextStarted(AppStartTest.signIn("13800000097", "secret97"));
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.mp4");
        Files.write(source.toPath(), "a recorded lesson".getBytes(StandardCharsets.UTF_8));
        BlockingQueue<Response> replies = new LinkedBlockingQueue<Response>();
        // The upload answers through a callback, so replies are queued and the test blocks on
        // poll. After ten seconds poll returns null and the test fails on getData.
        FileManager.getInstance(RuntimeEnvironment.getApplication()).upload(source.getPath(), null, null, null, replies::add);
        FileResp.FileInfo info = ((FileResp) replies.poll(10, TimeUnit.SECONDS).getData()).getFile();

        // As a message's attachment opens it (FileViewLauncher).
        File local = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "lesson.mp4");
        Activity page = Robolectric.buildActivity(ViewFile.class, ViewFile.createIntentWithDownload(
                RuntimeEnvironment.getApplication(), null, info.getId(), ApiUrls.resolveFileUrl(info.getId()),
                local.getPath(), "lesson.mp4", source.length())).setup().get();
        // Settles up to five times until the file exists, then once more so the steps after the
        // write, such as setting the result and starting the player, have run.
        for (int i = 0; i < 5 && !local.exists(); i++) {
            settle();
        }
        settle();

        assertArrayEquals("a recorded lesson".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(local.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result hands the caller the local path under "local_uri".
        assertEquals(local.getPath(), shadowOf(page).getResultIntent().getStringExtra("local_uri"));
        // A video goes on to the player with the downloaded copy.
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        // Building the player from the intent checks that it sets up with the downloaded copy.
        Robolectric.buildActivity(VideoPlayer.class, player).setup();
    }

    @Test
    public void fileWithNoAddressAndNoCopyClosesThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        register("13800000098", "secret98");
        awaitNextStarted(AppStartTest.signIn("13800000098", "secret98"));
        // The path points at a file that is never written.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.pdf");

        Activity page = Robolectric.buildActivity(ViewFile.class, ViewFile.createIntentWithDownload(
                RuntimeEnvironment.getApplication(), null, null, null, local.getPath(), "missing.pdf", 0L)).setup().get();
        settle();

        assertTrue(page.isFinishing());
        // Closing must not leave an empty file behind at the target path.
        assertFalse(local.exists());
    }
}
