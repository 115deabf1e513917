/*
 * Tests account flows by driving real pages. Controls are found by their shown words or by ids,
 * and each SMS code is read back from the stub server through lastSmsCode. requestSmsCode leaves
 * the login page with a code requested, ready for submitCode. The password change goes through
 * Settings, then ChangePwd, then SmsConfirm, and the result is handed back by hand.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** Accounts: signing in with a code sent by SMS (a wrong code refused), changing the password from the settings row. */
public class AccountTest extends AppTest {

    @Test
    public void registeredUserSignsInWithSmsCodeAndMainOpens() throws Exception {
        Activity login = requestSmsCode("13800000004");
        // submitCode returns the page so it can be passed straight to awaitNextStarted.
        Intent next = awaitNextStarted(submitCode(login, server.lastSmsCode("13800000004")));

        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndLoginStays() throws Exception {
        Activity login = requestSmsCode("13800000005");
        String code = server.lastSmsCode("13800000005");
        // Always submits a code different from the one sent: "222222" if the sent code is
        // "111111", otherwise "111111".
        submitCode(login, code.equals("111111") ? "222222" : "111111");
        settle();

        // A refused code starts no page and shows a toast.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    /** Registers the number, opens the login page's code tab and asks for a code by SMS, by the controls' words. */
    private Activity requestSmsCode(String mobile) throws Exception {
        // The account is registered with a password, although it signs in here with a code.
        register(mobile, "secret4");
        Activity login = Robolectric.buildActivity(Login.class,
                Login.createBaseIntent(RuntimeEnvironment.getApplication())).setup().get();
        confirmDialog();
        ShadowLooper.idleMainLooper();
        View page = login.getWindow().getDecorView();
        // The code tab is found by its shown text, as the page gives it no id here.
        shownText(page, login.getString(R.string.login_with_code)).performClick();
        ((EditText) login.findViewById(R.id.account_name_layout).findViewById(R.id.text)).setText(mobile);
        shownText(page, login.getString(R.string.register_input_mobile_act_get_verify_code)).performClick();
        // Lets the code request run, so that lastSmsCode has a code to return afterwards.
        settle();
        return login;
    }

    /**
     * Puts the code into the password row's field, ticks the check box as signIn does, and presses
     * login.
     */
    private static Activity submitCode(Activity login, String code) {
        ((EditText) login.findViewById(R.id.password_layout).findViewById(R.id.text)).setText(code);
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void passwordIsChangedAfterAnSmsConfirmation() throws Exception {
        register("13800000006", "old6");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000006", "old6")));
        // The settings page's "Change password" row opens the page.
        Activity settings = Robolectric.buildActivity(Settings.class,
                Settings.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        tapText(settings.getWindow().getDecorView(), settings.getString(R.string.change_pwd_title));
        // ChangePwd is built from the intent that the settings row started.
        Activity page = Robolectric.buildActivity(ChangePwd.class, awaitNextStarted(settings)).setup().get();

        type(page, R.id.old_pwd, "old6");
        type(page, R.id.new_pwd, "new6");
        type(page, R.id.confirm_new_pwd, "new6");
        // The title bar's right button submits the three fields.
        page.findViewById(R.id.title_right_img_btn).performClick();
        // A change is confirmed by a code sent to the account's number first.
        ShadowActivity.IntentForResult confirm = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).getNextStartedActivity(); // the same start, so that the page's next one is awaited
        Activity sms = Robolectric.buildActivity(SmsConfirm.class, confirm.intent).setup().get();
        // Requests the code; settle runs before the code is read back from the server.
        sms.findViewById(R.id.btn_get_pic).performClick();
        settle();
        ((EditText) sms.findViewById(R.id.text)).setText(server.lastSmsCode("13800000006"));
        sms.findViewById(R.id.confirm).performClick();
        settle();
        // Robolectric does not pass results between activities built separately, so the SmsConfirm
        // result is delivered to the page here.
        shadowOf(page).receiveResult(confirm.intent, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
        Intent next = awaitNextStarted(page);

        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The server store holds the new password, not the old one.
        assertEquals("new6", server.getStore().get("accounts", "13800000006").get("password").getAsString());
    }

    /**
     * Each form row is a layout; its text field has the shared id text.
     */
    private static void type(Activity page, int rowId, String text) {
        ((EditText) page.findViewById(rowId).findViewById(R.id.text)).setText(text);
    }
}
