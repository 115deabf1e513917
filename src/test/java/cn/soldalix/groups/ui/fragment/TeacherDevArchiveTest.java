/*
 * A Robolectric test that signs a new user in, opens the me page hosted in NormalActivity and
 * follows its teacher row to the archive page, then follows one archive row to the process table.
 * Each screen is built from the Intent the one before it started, so the test checks that Intent's
 * extras: the fragment class name under "na_zz", "select_type" and "history".
 */
package cn.soldalix.groups.ui.fragment;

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
import cn.soldalix.oem.AboutMeFragment;

/** The me page's teacher row opens the teacher's own archive, filled from the server. */
public class TeacherDevArchiveTest extends AppTest {

    @Test
    public void teacherRowOpensTheOwnArchive() throws Exception {
        register("13800000271", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000271", "secret1"));

        Activity me = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), AboutMeFragment.class)).setup().get();
        // The me page is settled before its teacher row is clicked.
        settle();
        me.findViewById(R.id.teacher_dev_item).performClick();
        Intent opened = shadowOf(me).getNextStartedActivity();
        assertEquals(TeacherDevelopmentBaseFragment.class.getName(), opened.getStringExtra("na_zz"));

        Activity archive = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        // The archive rows come from the server, so the page is settled before the texts
        // "Research" and the user's number are looked for.
        settle();
        assertTrue(showsText(archive.getWindow().getDecorView(), "Research"));
        assertTrue(showsText(archive.getWindow().getDecorView(), "13800000271"));

        // A type 3 row (the server's "Titles") opens the teaching process table with its history.
        tapText(archive.getWindow().getDecorView(), "Titles");
        Intent table = shadowOf(archive).getNextStartedActivity();
        assertEquals(TeacherDevTableFragment.class.getName(), table.getStringExtra("na_zz"));
        // A missing "select_type" would read as the default 0 and fail here, so this proves the
        // row sent 10.
        assertEquals(10, table.getIntExtra("select_type", 0));
        assertTrue(table.getBooleanExtra("history", false));
    }
}
