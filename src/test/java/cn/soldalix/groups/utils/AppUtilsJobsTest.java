/*
 * Exercises app utilities through the screens and helpers that call them: ImageLoader fetching an
 * image by file id into an ImageView, FileLogger's log file receiving a crash on another thread,
 * and the about-me settings page running an update check and a logout. signIn registers and signs
 * one fixed user in for the tests that need the server.
 */
package cn.soldalix.groups.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.oem.ly_fragment.LYAboutMeFragmentV2;

/** The app's utilities as its screens use them: images, the log file, update check and logout. */
public class AppUtilsJobsTest extends AppTest {

    private void signIn() throws Exception {
        register("13800000007", "secret7");
        awaitNextStarted(AppStartTest.signIn("13800000007", "secret7"));
    }

    @Test
    public void imageFromTheFileHostLoadsIntoItsView() throws Exception {
        signIn();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 24 by 16 PNG is made with the desktop ImageIO library, which the test JVM
        // provides.
        ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        JsonObject file = new JsonObject();
        file.addProperty("name", "picture.png");
        // The file's metadata and its bytes are stored under the same id, 901, which is also the
        // id passed to displayImage.
        server.getStore().put("files", "901", file);
        server.getStore().putBlob("901", png.toByteArray());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // Fixed 48 by 48 layout params give the view a size before the image loads.
        activity.setContentView(view, new ViewGroup.LayoutParams(48, 48));
        ImageLoader.displayImage(activity, "901", view);
        // Loading can take several settle rounds, so it retries up to ten times until a drawable
        // is set.
        for (int i = 0; i < 10 && view.getDrawable() == null; i++) {
            settle();
        }

        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void aCrashOnAnyThreadIsWrittenToTheLogFile() throws Exception {
        // External storage is set to mounted before the crash, so the logger sees mounted storage
        // when it writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        t.start();
        // join waits until the thread has ended on its uncaught exception, so the log file is read
        // only afterwards.
        t.join();

        String log = new String(Files.readAllBytes(FileLogger.getLogFile(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("MGException"));
        assertTrue(log.contains("boom in worker"));
    }

    @Test
    public void settingsFindANewerVersionThenLogOutToTheLoginPage() throws Exception {
        signIn();
        // The stub version reply names version 1.1 with build count 2, and its download URL points
        // at the test server.
        postAsUser("/stub/versions", "{\"currentVersion\":\"1.1\",\"buildCount\":2,\"status\":4,"
                + "\"versionDesc\":\"fixes\",\"downLoadUrl\":\"" + server.getUrl() + "/app.apk\"}");
        NormalActivity settings = Robolectric.buildActivity(NormalActivity.class,
                LYAboutMeFragmentV2.createIntent(RuntimeEnvironment.getApplication(), true, true)).setup().get();

        settings.findViewById(R.id.check_update_layout).performClick();
        Intent update = awaitNextStarted(settings);
        assertEquals(VersionUpdate.class.getName(), update.getComponent().getClassName());
        // The version_info extra holds the reply as JSON text, checked here by its currentVersion
        // field.
        assertTrue(update.getStringExtra("version_info").contains("\"currentVersion\":\"1.1\""));

        settings.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation first, and confirmDialog accepts it.
        confirmDialog();
        Intent login = awaitNextStarted(settings);

        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // After logout the page is marked logged out, the user's token is cleared and the settings
        // page finishes as the login page starts.
        assertTrue(MGBaseActivity.isLoggedOut(settings));
        assertEquals(null, UserInfo.getInstance().getToken());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anUpdateCheckWithNothingNewerSaysSo() throws Exception {
        signIn();
        NormalActivity settings = Robolectric.buildActivity(NormalActivity.class,
                LYAboutMeFragmentV2.createIntent(RuntimeEnvironment.getApplication(), true, true)).setup().get();

        // With no stub version posted, the check shows the no-update toast and starts no page.
        settings.findViewById(R.id.check_update_layout).performClick();
        settle();

        assertEquals(settings.getString(R.string.settings_no_version_update), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }
}
