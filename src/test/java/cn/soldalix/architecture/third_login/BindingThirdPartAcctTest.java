/*
 * signInWithWeChat registers an account, logs out and installs the WeChat client helper. It then
 * accepts the login page's opening dialog, ticks the check box and taps WeChat. The app's request
 * is answered through WXEntryActivity as the given openId. The login page then starts the binding
 * page, which is built and returned. bind() fills the account and password fields and taps login.
 * One test binds with the right password and reaches Main; the other sends an empty password, then
 * a wrong one, and no binding is stored.
 */
package cn.soldalix.architecture.third_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.WXEntryActivity;
import stubserver.WeChatClient;

/** Signing in with a WeChat account that no account holds yet: the page binding one opens. */
public class BindingThirdPartAcctTest extends AppTest {

    /** Taps WeChat on the login page; the WeChat client signs in as openId. Returns the binding page. */
    private Activity signInWithWeChat(String openId) throws Exception {
        // The account to bind to exists but is logged out, so the login page appears.
        register("13800000282", "secret1");
        UserManager.logout(RuntimeEnvironment.getApplication());
        WeChatClient.install(RuntimeEnvironment.getApplication());
        Activity login = Robolectric.buildActivity(Login.class,
                Login.createBaseIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The login page opens with a dialog that must be accepted before its controls are used.
        confirmDialog();
        // Idling the main looper runs the work posted when the dialog closed.
        ShadowLooper.idleMainLooper();
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        // The check box is ticked before this tap.
        login.findViewById(R.id.login_wechat).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // WeChatClient.isPayRequest must accept the started intent before it is answered.
        assertTrue(WeChatClient.isPayRequest(request));
        // answerAuth turns the request into the intent WXEntryActivity receives, for openId with
        // the name "Wei" and using server.
        Robolectric.buildActivity(WXEntryActivity.class,
                WeChatClient.answerAuth(request, server, openId, "Wei")).setup();
        settle();
        // The login page's next started activity is the binding page for a WeChat account that no
        // account holds yet.
        Intent next = awaitNextStarted(login);
        assertNotNull(next);
        Activity page = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        return page;
    }

    private static void bind(Activity page, String account, String password) throws Exception {
        ((EditText) page.findViewById(R.id.account_name_layout).findViewById(R.id.text)).setText(account);
        ((EditText) page.findViewById(R.id.password_layout).findViewById(R.id.text)).setText(password);
        page.findViewById(R.id.login).performClick();
        settle();
    }

    @Test
    public void weChatAccountIsBoundToTheAccountGivenAndSignsIn() throws Exception {
        Activity page = signInWithWeChat("wx-282");

        bind(page, "13800000282", "secret1");

        // The binding is stored under the openId and holds the signed-in user's id.
        JsonObject binding = server.getStore().get("wxBindings", "wx-282");
        assertNotNull(binding);
        assertEquals(UserInfo.getInstance().getUserId(), binding.get("userId").getAsString());
        Intent main = awaitNextStarted(page);
        assertNotNull(main);
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // After binding, Main is started and the binding page finishes.
        assertTrue(page.isFinishing());
    }

    @Test
    public void wrongPasswordBindsNothingAndEmptyPasswordIsNotSent() throws Exception {
        Activity page = signInWithWeChat("wx-283");

        bind(page, "13800000282", "");
        // An empty password gets the empty-password toast from the page itself.
        assertEquals(page.getString(R.string.login_hint_err_empty_password), ShadowToast.getTextOfLatestToast());

        bind(page, "13800000282", "wrong");
        // The wrong password is sent; the server's error text comes back as a toast, no binding is
        // stored and the page stays open.
        assertEquals("wrong account name or password", ShadowToast.getTextOfLatestToast());
        assertNull(server.getStore().get("wxBindings", "wx-283"));
        assertFalse(page.isFinishing());
    }
}
