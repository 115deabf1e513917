/*
 * Signs a test account in and opens the medal page for that same user, passing a display name and
 * one further value in the intent. It then checks that the page stays open, that
 * MedalCollegeFragment is the fragment in its content frame, and that the medal wall title and the
 * passed name are both shown.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The person card's medal row opens the student's medal wall in the group. */
public class MedalCollegeTest extends AppTest {

    @Test
    public void personCardMedalsOpenTheMedalWall() throws Exception {
        register("13800019201", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800019201", "secret1"));

        NormalActivity page = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createMedalIntent(
                RuntimeEnvironment.getApplication(), UserInfo.getInstance().getUserId(), "Li Lei", "77")).setup().get();
        settle();

        View root = page.getWindow().getDecorView();
        assertFalse(page.isFinishing());
        // The fragment is looked up by its container id, so this fails if a different fragment, or
        // none, was put into content_frame.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MedalCollegeFragment);
        assertTrue(showsText(root, page.getString(R.string.medal_wall_title)));
        assertTrue(showsText(root, "Li Lei"));
    }
}
