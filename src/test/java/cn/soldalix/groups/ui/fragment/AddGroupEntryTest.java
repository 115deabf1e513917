/*
 * Checks that, with camera permission already granted, tapping the add-group page's title button
 * starts an activity whose "na_zz" extra holds the QR code scan fragment's class name.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.oem.AddGroupEntryFragment;

/** The add-group page's scan button. */
public class AddGroupEntryTest extends AppTest {

    @Test
    public void scanButtonWithCameraAllowedOpensTheScanner() throws Exception {
        register("13800079321", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800079321", "secret1"));
        // The camera is granted on the application before the page is built, which is the case
        // this test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                AddGroupEntryFragment.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();

        page.findViewById(R.id.title_right_img_btn).performClick();
        // The class name is compared as a plain string, so moving or renaming that fragment class
        // breaks this test without any compile error.
        assertEquals("cn.soldalix.architecture.scan.QrCodeScanFragment",
                awaitNextStarted(page).getStringExtra("na_zz"));
    }
}
