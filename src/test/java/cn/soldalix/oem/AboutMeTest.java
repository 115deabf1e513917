/*
 * Runs the user's own page in Robolectric. A user is registered and signed in, and the page is
 * built as a NormalActivity hosting AboutMeFragment; after settling it must show the registered
 * mobile. A click on per_space must then start an activity whose na_zz extra names
 * PersonSpaceFragment.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** The user's own page shows the name the server keeps and leads to the user's own messages. */
public class AboutMeTest extends AppTest {

    @Test
    public void ownPageShowsTheUserAndOpensTheirMessages() throws Exception {
        register("13800000038", "secret1");
        // Sign-in comes before the page is built, so the mobile checked below is the one
        // registered here.
        awaitNextStarted(AppStartTest.signIn("13800000038", "secret1"));

        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), AboutMeFragment.class)).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "13800000038"));

        page.findViewById(R.id.per_space).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        // Only the started intent is inspected; the messages page itself is not built.
        assertEquals(PersonSpaceFragment.class.getName(), opened.getStringExtra("na_zz"));
    }
}
