/*
 * Tests the time locker page reached from Settings. lockOnAndConfirm opens the page through the
 * settings row, turns the switch on and taps confirm, then returns the password dialog that
 * appears. enter types into that dialog and submits it. The lock is only stored, and its job
 * service only started, when the password matches the one used at registration.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.services.TimeLockJobServer;
import cn.soldalix.groups.logic.transport.data.StudyTimer;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.Settings;

/** The time locker set from the settings page: kept only after the user's password is checked. */
public class TimeLockerTest extends AppTest {

    /** Signs in, opens the time locker from its settings row, turns the lock on and taps OK. */
    private Dialog lockOnAndConfirm(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        Activity settings = Robolectric.buildActivity(Settings.class,
                Settings.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The row starts NormalActivity naming the locker fragment in "na_zz", and the page is
        // built from that Intent.
        settings.findViewById(R.id.time_locker_item).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(TimeLockerFragment.class.getName(), opened.getStringExtra("na_zz"));
        Activity page = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        page.findViewById(R.id.time_locker_switch_item).performClick();
        page.findViewById(R.id.title_right_img_btn).performClick();
        // The password dialog is taken as the latest dialog shown.
        return ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog dialog, String password) throws Exception {
        ((EditText) dialog.findViewById(R.id.text)).setText(password);
        // In this dialog the view with id negative is the one that submits the typed password.
        dialog.findViewById(R.id.negative).performClick();
        settle();
    }

    @Test
    public void lockTurnedOnIsKeptAfterThePasswordAndItsTimerStarts() throws Exception {
        Dialog dialog = lockOnAndConfirm("13800025301");
        enter(dialog, "secret1");

        Application app = RuntimeEnvironment.getApplication();
        // The timer is stored per user id, and the kept timer has its switch checked and a user
        // time of 60.
        StudyTimer timer = UserPreferences.getUserTimeLocker(app, UserInfo.getInstance().getUserId());
        assertNotNull(timer);
        assertTrue(timer.isCheck());
        assertEquals(60, timer.getUserTime());
        Intent service = shadowOf(app).getNextStartedService();
        // Started services are taken in order until the TimeLockJobServer one turns up. If the
        // queue runs out, service is null and the next assert fails.
        while (service != null && !TimeLockJobServer.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
    }

    @Test
    public void emptyOrWrongPasswordKeepsNothing() throws Exception {
        Dialog dialog = lockOnAndConfirm("13800025302");
        // An empty password only shows the password hint toast and leaves the dialog open for
        // another try.
        enter(dialog, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_input_pwd_hint_pwd),
                ShadowToast.getTextOfLatestToast());
        // "secret2" differs from the registered "secret1", so nothing is stored after it either.
        enter(dialog, "secret2");

        assertTrue(dialog.isShowing());
        assertNull(UserPreferences.getUserTimeLocker(RuntimeEnvironment.getApplication(), UserInfo.getInstance().getUserId()));
    }
}
