/*
 * Walks the mobile change as the app does it. The test signs in, taps the settings' mobile row,
 * opens the page that row asks for with a result, types the new number and requests a code, then
 * submits a code after passing the swipe check. The page class is taken from the started intent
 * rather than named here. The success test uses the code the server last sent to the new number
 * and expects the user's mobile and account moved to it. The failure test sends a different code
 * and expects nothing to change.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.SwipeCaptchaConfirm;

/** The user's mobile number is changed from the settings' mobile row, with a code sent to the new number. */
public class ModifyMobileTest extends AppTest {

    private static final String NEW_MOBILE = "13900000082";

    /** Opens the mobile page as settings asks for it, types the new number and asks for a code. */
    private Activity openAndAskCode() throws Exception {
        register("13800000082", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000082", "secret1")));
        Activity settings = Robolectric.buildActivity(Settings.class, Settings.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settings.findViewById(R.id.user_mobile).performClick();
        // The mobile row starts its page for a result, so the intent is read from the pending
        // result request.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        Activity page = Robolectric.buildActivity(pageClass(asked), asked.intent).setup().get();
        ((EditText) page.findViewById(R.id.mobile_num).findViewById(R.id.text)).setText(NEW_MOBILE);
        page.findViewById(R.id.verify_code).findViewById(R.id.btn).performClick();
        settle();
        return page;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> pageClass(ShadowActivity.IntentForResult asked) throws Exception {
        // The cast is unchecked; Class.forName throws if the component names no loadable class.
        return (Class<? extends Activity>) Class.forName(asked.intent.getComponent().getClassName());
    }

    /** Sends the code; the page asks for the swipe check first, which the user passes. */
    private static void submit(Activity page, String code) throws Exception {
        ((EditText) page.findViewById(R.id.verify_code).findViewById(R.id.text)).setText(code);
        page.findViewById(R.id.title_right_img_btn).performClick();
        ShadowActivity.IntentForResult captcha = shadowOf(page).getNextStartedActivityForResult();
        Activity check = Robolectric.buildActivity(SwipeCaptchaConfirm.class, captcha.intent).setup().get();
        ((SeekBar) check.findViewById(R.id.captcha_seek_bar)).setProgress(100);
        // The check's own result code and data are handed back to the mobile page, as if the check
        // had returned, before the code is sent.
        shadowOf(page).receiveResult(captcha.intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        settle();
    }

    @Test
    public void mobileIsChanged() throws Exception {
        Activity page = openAndAskCode();
        submit(page, server.lastSmsCode(NEW_MOBILE));

        assertTrue(page.isFinishing());
        assertEquals(NEW_MOBILE, shadowOf(page).getResultIntent().getStringExtra("text"));
        assertEquals(NEW_MOBILE, server.getStore().list("users").get(0).get("mobile").getAsString());
        assertNotNull(server.getStore().get("accounts", NEW_MOBILE));
    }

    @Test
    public void wrongCodeLeavesTheNumber() throws Exception {
        Activity page = openAndAskCode();
        // The chosen code always differs from the one sent: if the server sent "000000" the test
        // uses "111111", otherwise it uses "000000".
        submit(page, "000000".equals(server.lastSmsCode(NEW_MOBILE)) ? "111111" : "000000");

        assertFalse(page.isFinishing());
        assertEquals("13800000082", server.getStore().list("users").get(0).get("mobile").getAsString());
        assertNull(server.getStore().get("accounts", NEW_MOBILE));
    }
}
