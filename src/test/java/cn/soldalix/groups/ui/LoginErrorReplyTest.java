/*
 * Checks that a wrong password keeps the user on the login page and shows the server's error text
 * as a toast.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;

/** A request's error reply comes back to the screen that asked. */
public class LoginErrorReplyTest extends AppTest {

    @Test
    public void wrongPasswordShowsTheServersMessageOnTheLoginPage() throws Exception {
        register("13800000012", "secret12");

        android.app.Activity login = AppStartTest.signIn("13800000012", "not-my-password");
        settle();

        assertEquals("wrong account name or password", ShadowToast.getTextOfLatestToast());
        // A null next intent means the login page started no other screen.
        assertNull(awaitNextStarted(login));
    }
}
