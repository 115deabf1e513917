/*
 * Checks that tapping the online service entry on the login page starts the web page activity.
 * That activity shows the service title and loads the server's visitor path. No user signs in
 * here. The next started intent is read from the login activity's shadow and used to build the web
 * page.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** A web page shown: the login page's online service opens the server's visitor page. */
public class ViewWebPageTest extends AppTest {

    @Test
    public void onlineServiceOpensTheServersVisitorPage() {
        Activity login = Robolectric.buildActivity(Login.class,
                Login.createBaseIntent(RuntimeEnvironment.getApplication())).setup().get();
        // The dialog is confirmed and the main looper idled before the click, so the login page
        // has finished starting when the button is pressed.
        confirmDialog();
        ShadowLooper.idleMainLooper();

        login.findViewById(R.id.online_server).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ViewWebPage.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ViewWebPage.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        String title = page.getString(R.string.class_tree_online_server);
        assertTrue(showsText(page.getWindow().getDecorView(), title));
        WebView web = (WebView) page.findViewById(R.id.webview);
        // The expected URL is built from the test server's own base URL, so the check holds
        // whatever address that server runs on.
        assertEquals(server.getUrl() + "/weixin/#/visitorIM", shadowOf(web).getLastLoadedUrl());
    }
}
