/*
 * Walks the help centre from the settings page. The help row's started intent is built into a
 * NormalActivity. On that page, the FAQ row must open ViewWebPage titled with R.string.fnq, and
 * the privacy row must open the URL from ApiUrls.getPrivacyUrl. The account-cancel row must show a
 * dialog that carries the account_unregist_fmt text.
 */
package cn.soldalix.architecture.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.ViewWebPage;

/** The help centre opens from the settings row and shows its pages; cancelling an account is explained. */
public class HelpCenterTest extends AppTest {

    @Test
    public void helpPagesOpenFromSettings() throws Exception {
        // The pages are opened by a signed-in account.
        register("13800000741", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000741", "secret1"));
        Activity settings = Robolectric.buildActivity(Settings.class,
                Settings.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settings.findViewById(R.id.help_item).performClick();
        // The help page is built from the intent that the settings row started.
        Activity help = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(settings)).setup().get();

        help.findViewById(R.id.fnq).performClick();
        Intent faq = awaitNextStarted(help);
        // The FAQ opens in ViewWebPage, titled with the help page's own fnq string.
        assertEquals(ViewWebPage.class.getName(), faq.getComponent().getClassName());
        assertEquals(help.getString(R.string.fnq), faq.getStringExtra("page_title"));
        help.findViewById(R.id.user_privacy_policy).performClick();
        // The privacy row opens ApiUrls.getPrivacyUrl as its page_url.
        assertEquals(ApiUrls.getPrivacyUrl(), awaitNextStarted(help).getStringExtra("page_url"));

        // The cancel row shows a dialog rather than starting a page, so the latest dialog's views
        // are searched for the text.
        help.findViewById(R.id.account_unregist).performClick();
        assertTrue(showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                help.getString(R.string.account_unregist_fmt)));
    }
}
