/*
 * Checks that the style page stores one home style at a time in UserPreferences and sends a local
 * "style_change" broadcast only when the page goes away, not on each tap. The test signs in,
 * listens on LocalBroadcastManager, opens the style page inside NormalActivity and taps check
 * boxes. It then tears the page down and counts broadcasts. It repeats this with a reopened page,
 * so the count must reach two.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.logic.UserPreferences;

/** The home style (any of the four) is chosen on the style page, one at a time, and the home page is told on leaving. */
public class StyleSettingTest extends AppTest {

    @Test
    public void styleIsChosenAndHomeIsTold() throws Exception {
        register("13800000211", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000211", "secret1"));
        // Holds every "style_change" intent received; the list outlives both page openings, so
        // later counts are cumulative.
        final List<Intent> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("style_change"));
        ActivityController<NormalActivity> page = Robolectric.buildActivity(NormalActivity.class,
                StyleSettingFragment.createIntent(RuntimeEnvironment.getApplication())).setup();
        settle();
        CheckBox one = page.get().findViewById(R.id.cb_one);
        CheckBox three = page.get().findViewById(R.id.cb_three);

        three.performClick();
        assertTrue(three.isChecked());
        assertFalse(one.isChecked());
        // The third box stores 2 and, further down, the fourth stores 3, so the stored value runs
        // one below the box's position.
        assertEquals(2, UserPreferences.getStyle());
        // Tapping the chosen style again keeps it chosen.
        three.performClick();
        assertTrue(three.isChecked());
        // No broadcast has been sent yet, though the style has already changed; the announcement
        // waits for teardown.
        assertTrue(told.isEmpty());

        // LocalBroadcastManager hands broadcasts over through the main looper, so the count is
        // read only after settle.
        page.pause().stop().destroy();
        settle();
        assertEquals(1, told.size());

        // The fourth style, chosen on the page opened again, is told too.
        page = Robolectric.buildActivity(NormalActivity.class, page.get().getIntent()).setup();
        settle();
        ((CheckBox) page.get().findViewById(R.id.cb_four)).performClick();
        assertEquals(3, UserPreferences.getStyle());
        page.pause().stop().destroy();
        settle();
        // Two broadcasts in all, one per page lifetime: each teardown adds one, whatever the
        // number of taps.
        assertEquals(2, told.size());
    }
}
