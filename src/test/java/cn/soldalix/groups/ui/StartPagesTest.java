package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** The other starts: the open version's start page from the login page, and a tapped NFC card. */
public class StartPagesTest extends AppTest {

    @Test
    public void tourOnTheLoginPageOpensTheOpenVersionStart() {
        Activity login = Robolectric.buildActivity(Login.class,
                Login.createBaseIntent(RuntimeEnvironment.getApplication())).setup().get();
        confirmDialog();
        ShadowLooper.idleMainLooper();

        login.findViewById(R.id.tour).performClick();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OVStart.class.getName(), next.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(OVStart.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(showsText(start.getWindow().getDecorView(), start.getString(R.string.app_name)));
    }

    @Test
    public void cardBoundToNobodyIsRefused() throws Exception {
        register("13800000121", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000121", "secret1")));

        // As the system starts it through the manifest's NFC filter.
        Intent tag = new Intent(RuntimeEnvironment.getApplication(), NfcStart.class)
                .setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x0A, (byte) 0xFF, 0x12, 0x34});
        Activity nfc = Robolectric.buildActivity(NfcStart.class, tag).setup().get();
        assertTrue(nfc.isFinishing());
        for (int i = 0; i < 5 && ShadowToast.getTextOfLatestToast() == null; i++) {
            settle();
        }

        assertEquals(nfc.getString(R.string.nfc_start_err_unbind_card), ShadowToast.getTextOfLatestToast());
    }
}
