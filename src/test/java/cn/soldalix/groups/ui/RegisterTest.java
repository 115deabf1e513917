package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** A new user registers: number, SMS code, password, then is signed in. */
public class RegisterTest extends AppTest {

    @Test
    public void newUserRegistersWithSmsCodeAndIsSignedIn() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(Register.class,
                Register.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View step = top(page);
        type(step, R.id.mobile_num, "13800000081");
        step.findViewById(R.id.btn).performClick();
        settle();
        type(step, R.id.verify_code, server.lastSmsCode("13800000081"));
        step.findViewById(R.id.title_right_btn).performClick();
        // The first check after a while asks the user to pass the swipe captcha.
        ShadowActivity.IntentForResult captcha = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).getNextStartedActivity();
        FragmentActivity swipe = Robolectric.buildActivity(SwipeCaptchaConfirm.class, captcha.intent).setup().get();
        ((SeekBar) swipe.findViewById(R.id.captcha_seek_bar)).setProgress(100);
        shadowOf(page).receiveResult(captcha.intent, shadowOf(swipe).getResultCode(), shadowOf(swipe).getResultIntent());
        settle();

        View pwd = top(page);
        type(pwd, R.id.pwd, "secret81");
        type(pwd, R.id.confirm_pwd, "secret81");
        pwd.findViewById(R.id.title_right_img_btn).performClick();
        Intent next = awaitNextStarted(page);

        // Signed in with the new password, the login page opens (it goes on to the main page).
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals("secret81", server.getStore().get("accounts", "13800000081").get("password").getAsString());
    }

    /** The view of the step on top of the page. */
    private static View top(FragmentActivity page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static void type(View step, int rowId, String text) {
        ((EditText) step.findViewById(rowId).findViewById(R.id.text)).setText(text);
    }
}
