/*
 * Tests the forgotten-password flow, whose steps replace one another as fragments in
 * content_frame. toPasswordStep types the mobile and the picture code the test server last issued,
 * then the SMS code it sent to that mobile. It also passes the swipe captcha that the SMS check
 * opens. The tests then set a new password and expect Login to open with the stored password
 * changed. They also refuse two differing passwords, and refuse an empty picture code with a toast
 * while staying on the first step and sending no SMS.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** A forgotten password: picture code, SMS code, then a new password that signs in. */
public class ForgetPwdTest extends AppTest {

    /** Passes the picture and SMS code steps of a forgotten password, up to the new password's step. */
    private FragmentActivity toPasswordStep(String mobile) throws Exception {
        FragmentActivity page = Robolectric.buildActivity(ForgetPwd.class,
                ForgetPwd.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        // top() reads the view of whichever step fragment is in content_frame at this moment.
        View picture = top(page);
        type(picture, R.id.mobile_num, mobile);
        // The picture code is read from the server, as a user would read it off the image.
        type(picture, R.id.pic_verify_code, server.lastPictureCode());
        picture.findViewById(R.id.title_right_btn).performClick();
        settle();

        // The SMS step opens over it and asks for a code at once.
        View sms = top(page);
        type(sms, R.id.verify_code, server.lastSmsCode(mobile));
        sms.findViewById(R.id.title_right_btn).performClick();
        // The first check after a while asks the user to pass the swipe captcha.
        ShadowActivity.IntentForResult captcha = shadowOf(page).getNextStartedActivityForResult();
        // Also takes the captcha start off the plain started-activity queue, so a later
        // awaitNextStarted does not return it.
        shadowOf(page).getNextStartedActivity();
        FragmentActivity swipe = Robolectric.buildActivity(SwipeCaptchaConfirm.class, captcha.intent).setup().get();
        ((android.widget.SeekBar) swipe.findViewById(R.id.captcha_seek_bar)).setProgress(100);
        // Once the seek bar reaches 100, the swipe page holds a result code and intent; these are
        // delivered to the forget page as the captcha's answer.
        shadowOf(page).receiveResult(captcha.intent, shadowOf(swipe).getResultCode(), shadowOf(swipe).getResultIntent());
        settle();

        return page;
    }

    @Test
    public void passwordIsResetWithPictureAndSmsCodes() throws Exception {
        register("13800000071", "old71");
        FragmentActivity page = toPasswordStep("13800000071");
        View pwd = top(page);
        type(pwd, R.id.pwd, "newpass71");
        type(pwd, R.id.confirm_pwd, "newpass71");
        pwd.findViewById(R.id.title_right_img_btn).performClick();
        // A matching pair of passwords sends the reset, and the next page started must be Login.
        Intent next = awaitNextStarted(page);

        assertNotNull(next);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // The store keys accounts by mobile, so the new password is read back under that key.
        assertEquals("newpass71", server.getStore().get("accounts", "13800000071").get("password").getAsString());
    }

    @Test
    public void passwordsThatDifferAreNotSent() throws Exception {
        register("13800000073", "old73");
        FragmentActivity page = toPasswordStep("13800000073");
        View pwd = top(page);
        type(pwd, R.id.pwd, "newpass73");
        // The confirmation differs from the password, so nothing may be sent.
        type(pwd, R.id.confirm_pwd, "newpass37");
        pwd.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.register_input_pwd_err_not_equals), ShadowToast.getTextOfLatestToast());
        // The stored password is still the one given at registration.
        assertEquals("old73", server.getStore().get("accounts", "13800000073").get("password").getAsString());
    }

    @Test
    public void emptyPictureCodeIsAskedForAndNothingIsSent() throws Exception {
        register("13800000072", "old72");
        FragmentActivity page = Robolectric.buildActivity(ForgetPwd.class,
                ForgetPwd.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        View picture = top(page);
        type(picture, R.id.mobile_num, "13800000072");
        // The step's right button is clicked with no picture code typed.
        picture.findViewById(R.id.title_right_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.register_input_mobile_hint_verify_code), ShadowToast.getTextOfLatestToast());
        // assertSame shows the very same step view is still on top, so no step replaced it.
        assertSame(picture, top(page));
        // No SMS code exists for this mobile, so the SMS request was never made.
        assertNull(server.lastSmsCode("13800000072"));
    }

    /** The view of the step on top of the page. */
    private static View top(FragmentActivity page) {
        // Needs a fragment in content_frame; when there is none, findFragmentById returns null and
        // getView throws.
        return page.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /**
     * Each form row is a container whose EditText has the id text, and the row's id picks which
     * field is typed.
     */
    private static void type(View step, int rowId, String text) {
        ((EditText) step.findViewById(rowId).findViewById(R.id.text)).setText(text);
    }
}
