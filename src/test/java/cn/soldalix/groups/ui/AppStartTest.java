/*
 * Tests the app's start: the Welcome page, its two agreement prompts answered through activity
 * results, and the move on to Login or Main. signIn is public and static, so other tests use it to
 * reach a signed-in state. It logs out first, then fills the password tab of the login page and
 * presses the login button.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;

/** The app's start: splash, the agreement and privacy prompts on a first start, login, main. */
public class AppStartTest extends AppTest {

    @Test
    public void firstStartShowsAgreementsThenLogin() {
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);

        // The first start-for-result is the agreement; the test requires request code 2.
        ShadowActivity.IntentForResult agreement = shadow.getNextStartedActivityForResult();
        assertEquals(2, agreement.requestCode);
        // Accepting is a RESULT_OK carrying "result_operate_type" set to true; only then is the
        // second prompt, with code 3, expected.
        shadow.receiveResult(agreement.intent, Activity.RESULT_OK, new Intent().putExtra("result_operate_type", true));
        ShadowActivity.IntentForResult privacy = shadow.getNextStartedActivityForResult();
        assertEquals(3, privacy.requestCode);
        shadow.receiveResult(privacy.intent, Activity.RESULT_OK, new Intent().putExtra("result_operate_type", true));

        // Advances the clock two seconds so that Welcome's pending start of Login runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backOnTheAgreementClosesTheSplash() {
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowActivity shadow = shadowOf(welcome);

        // Cancelling the first prompt with no data must finish Welcome.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertTrue(welcome.isFinishing());
    }

    /** Fills the login page and presses its button (a signed-in user is logged out first, as switching accounts does). */
    public static Activity signIn(String account, String password) {
        // Clears any session left by an earlier sign-in before the login page is built.
        UserManager.logout(RuntimeEnvironment.getApplication());
        Activity login = Robolectric.buildActivity(Login.class,
                Login.createBaseIntent(RuntimeEnvironment.getApplication())).setup().get();
        confirmDialog();
        ShadowLooper.idleMainLooper();
        // The page opens on its code tab; the password tab is picked by its word.
        View passwordTab = shownText(login.getWindow().getDecorView(), login.getString(R.string.login_with_pwd));
        // A missing tab fails here as an assertion rather than as a null pointer on the click.
        assertNotNull(passwordTab);
        passwordTab.performClick();
        View accountRow = login.findViewById(R.id.account_name_layout);
        ((EditText) accountRow.findViewById(R.id.text)).setText(account);
        View passwordRow = login.findViewById(R.id.password_layout);
        ((EditText) passwordRow.findViewById(R.id.text)).setText(password);
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void registeredUserSignsInWithPasswordAndMainOpens() throws Exception {
        register("13800000001", "secret1");

        Intent next = awaitNextStarted(signIn("13800000001", "secret1"));

        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInUserGoesFromWelcomeStraightToMain() throws Exception {
        register("13800000003", "secret3");
        // The sign-in must complete first, so that Welcome finds a signed-in user.
        assertNotNull(awaitNextStarted(signIn("13800000003", "secret3")));

        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Five seconds of clock let Welcome's delayed step run before its next start is awaited.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = awaitNextStarted(welcome);

        assertNotNull(next);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }
}
