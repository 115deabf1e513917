/*
 * Checks that the sound and vibration switches on the settings page persist when the page opens
 * again. The test records each switch's state and clicks both, then finishes the first page and
 * opens a new one. Both switches must show the opposite of what they first showed, whatever that
 * first state was.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertNotEquals;

import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.oem.ly_fragment.LYAboutMeFragmentV2;

/** The settings page keeps the choices made on it. */
public class SettingsKeepChoicesTest extends AppTest {

    /**
     * Every opening passes the same two true flags, so the two pages can differ only in the state
     * saved between them.
     */
    private static NormalActivity openSettings() {
        return Robolectric.buildActivity(NormalActivity.class,
                LYAboutMeFragmentV2.createIntent(RuntimeEnvironment.getApplication(), true, true)).setup().get();
    }

    @Test
    public void switchesTurnedOnTheSettingsPageStayWhenItOpensAgain() throws Exception {
        register("13800000021", "secret21");
        awaitNextStarted(AppStartTest.signIn("13800000021", "secret21"));

        NormalActivity first = openSettings();
        CheckBox sound = first.findViewById(R.id.chk_is_sound_on);
        CheckBox vibrate = first.findViewById(R.id.chk_is_vibrate_on);
        // The starting states are recorded rather than assumed, because the defaults of a new
        // account are not fixed by this test.
        boolean soundBefore = sound.isChecked();
        boolean vibrateBefore = vibrate.isChecked();
        sound.performClick();
        vibrate.performClick();
        first.finish();

        NormalActivity again = openSettings();
        // Each switch must be flipped from its recorded start, so the test holds whichever way the
        // defaults lie.
        assertNotEquals(soundBefore, ((CheckBox) again.findViewById(R.id.chk_is_sound_on)).isChecked());
        assertNotEquals(vibrateBefore, ((CheckBox) again.findViewById(R.id.chk_is_vibrate_on)).isChecked());
    }
}
