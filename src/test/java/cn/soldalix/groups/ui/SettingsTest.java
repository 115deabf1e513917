/*
 * Opens the settings page as a freshly signed-in user and checks two behaviours. Tapping the sound
 * switch stores sound as on for that user. The update entry either opens the version update page
 * with the server's description, or shows a toast and stays open when no newer version is stubbed.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;

/** Settings: a switch is kept, and the update check offers a newer version. */
public class SettingsTest extends AppTest {

    /**
     * Signs in before building the page, because the sound preference is read and written per user
     * id.
     */
    private Activity openSettings() throws Exception {
        register("13800000031", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000031", "secret1"));
        return Robolectric.buildActivity(Settings.class,
                Settings.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void soundIsSwitchedOnAndNewVersionIsOffered() throws Exception {
        // The version stub is posted before the page opens. It describes build count 2, with a
        // download address on the test server.
        post("/stub/versions", "{\"currentVersion\":\"2.0\",\"buildCount\":2,\"versionDesc\":\"Faster lists\","
                + "\"downLoadUrl\":\"" + server.getUrl() + "/app-2.0.apk\",\"status\":4}");
        Activity settings = openSettings();
        String userId = UserInfo.getInstance().getUserId();

        settings.findViewById(R.id.chk_is_sound_on).performClick();
        // The preference is read back under the signed-in user's id.
        assertTrue(UserPreferences.isSoundOn(settings, userId));

        settings.findViewById(R.id.check_update_layout).performClick();
        Intent next = awaitNextStarted(settings);
        // A newer version starts the update page, whose content field shows the stub's
        // description.
        assertEquals(VersionUpdate.class.getName(), next.getComponent().getClassName());
        Activity update = Robolectric.buildActivity(VersionUpdate.class, next).setup().get();
        assertEquals("Faster lists", ((TextView) update.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        // No version stub is posted here, so the check finds nothing newer.
        Activity settings = openSettings();

        settings.findViewById(R.id.check_update_layout).performClick();
        settle();

        assertEquals(settings.getString(R.string.settings_no_version_update), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }
}
