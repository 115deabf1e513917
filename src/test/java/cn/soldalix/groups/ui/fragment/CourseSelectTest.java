/*
 * Opens the course selection page with resource_model "2". The page starts a version selector for
 * a result as soon as it is set up. The test hands back version "7" and "Edition A" and checks
 * that the fragment in content_frame now holds version id "7".
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** The course resources by version: the version picked on the selector becomes the page's version. */
public class CourseSelectTest extends AppTest {

    @Test
    public void pickedVersionIsTaken() throws Exception {
        register("13800079351", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800079351", "secret1"));
        Bundle args = new Bundle();
        args.putString("resource_model", "2");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), CourseSelectFragment.class, args)).setup().get();
        // The selector was started during setup(), so the test does not need to tap anything to
        // open it.
        Intent selector = shadowOf(page).getNextStartedActivityForResult().intent;

        shadowOf(page).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putExtra("version_id", "7").putExtra("version_name", "Edition A"));
        // The fragment hosted in content_frame keeps the chosen version in its versionId field.
        assertEquals("7", ((CourseSelectFragment) ((NormalActivity) page).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).versionId);
    }
}
