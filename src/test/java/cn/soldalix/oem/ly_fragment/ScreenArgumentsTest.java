/*
 * Checks that the boolean arguments of LYAboutMeFragmentV2.createIntent reach the fragment's
 * mIsShowBack and mIsShowFooter fields and shape its layout. The first opening, with both flags
 * false, shows the header. Tapping the settings row starts a new intent, and opening it yields
 * back and footer set, the footer shown and the header gone.
 */
package cn.soldalix.oem.ly_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A screen opened with arguments gets them in its @SimpleAutowire fields. */
public class ScreenArgumentsTest extends AppTest {

    /**
     * Hosts the intent in NormalActivity and returns the fragment in content_frame; the cast
     * throws if a different fragment is hosted there.
     */
    private static LYAboutMeFragmentV2 open(Intent intent) {
        NormalActivity activity = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        return (LYAboutMeFragmentV2) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void settingsRowOpensTheScreenWithItsArgumentsInItsFields() throws Exception {
        register("13800000005", "secret5");
        awaitNextStarted(AppStartTest.signIn("13800000005", "secret5"));

        // Both flags false: no back button, and the header is expected to show.
        LYAboutMeFragmentV2 me = open(LYAboutMeFragmentV2.createIntent(RuntimeEnvironment.getApplication(), false, false));
        assertFalse(me.mIsShowBack);
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.header).getVisibility());

        me.getView().findViewById(R.id.setting_item).performClick();
        // The intent comes from the fragment's own settings row, so its arguments are set by the
        // screen, not by the test.
        Intent next = awaitNextStarted(me.getActivity());

        LYAboutMeFragmentV2 settings = open(next);
        assertTrue(settings.mIsShowBack);
        assertTrue(settings.mIsShowFooter);
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.footer).getVisibility());
        // In the settings form the header and footer swap visibility compared with the first
        // opening.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.header).getVisibility());
    }
}
