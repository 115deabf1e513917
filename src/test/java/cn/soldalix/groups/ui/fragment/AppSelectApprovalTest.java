/*
 * Opens the approval-steps page with two steps, capped at one and two people, fills the steps
 * through faked picker results, and reads what the title button hands back. openSteps signs in,
 * clears the queued start requests and builds the page. pickIntoStep taps a step's add button and
 * answers the picker request with a JSON member list. The result comes back under the text extra
 * as a JSON list of GroupRelationInfo, and each entry carries its step as level.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.Utility;

/** An approval's people are picked into its steps. */
public class AppSelectApprovalTest extends AppTest {

    private Activity openSteps() throws Exception {
        register("13800000065", "secret1");
        Activity login = AppStartTest.signIn("13800000065", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call removes one queued start-for-result intent, so the empty loop runs until none
        // are left from sign-in.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        // datas names the steps, and max_counts gives each step's cap by position: step 0 takes
        // one person and step 1 takes two.
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(), AppSelectApprovalFragment.class)
                .putExtra("group_id", "7").putExtra("group_number", "7").putExtra("group_name", "North School")
                .putExtra("title", "Approvers")
                .putExtra("datas", new String[]{"Head teacher", "Principal"})
                .putExtra("max_counts", new int[]{1, 2});
        // visible() attaches the window so the list can be laid out and its rows clicked.
        Activity steps = Robolectric.buildActivity(NormalActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return steps;
    }

    /** Taps "add" on a step and hands back the members the picker would return. */
    private static void pickIntoStep(Activity steps, int step, String json) {
        RecyclerView list = steps.findViewById(R.id.approve_list);
        // Lays out the RecyclerView at 720 by 2000, so each step's row exists as a child before it
        // is fetched by position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        View stepView = list.getChildAt(step).findViewById(R.id.select_manager_view);
        stepView.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult next = shadowOf(steps).getNextStartedActivityForResult();
        // Returns the JSON with RESULT_OK against the intent the add button started, as the picker
        // would.
        shadowOf(steps).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra("text", json));
    }

    @Test
    public void peopleArePickedIntoTheirSteps() throws Exception {
        Activity steps = openSteps();
        // The steps are filled out of order to show that the result is ordered by step, not by
        // when people were picked.
        pickIntoStep(steps, 1, "[{\"userId\":\"21\",\"name\":\"Ann\"},{\"userId\":\"22\",\"name\":\"Bo\"}]");
        pickIntoStep(steps, 0, "[{\"userId\":\"23\",\"name\":\"Cy\"}]");
        steps.findViewById(R.id.title_right_img_btn).performClick();

        assertTrue(steps.isFinishing());
        List<GroupRelationInfo> picked = Utility.fromJsonList(
                shadowOf(steps).getResultIntent().getStringExtra("text"), GroupRelationInfo.class);
        // There are three people in all: user 23 from step 0 with level 1, then users 21 and 22
        // from step 1 with level 2, so index 2 is user 22.
        assertEquals(3, picked.size());
        assertEquals("23", picked.get(0).getUserId());
        assertEquals(Integer.valueOf(1), picked.get(0).level);
        assertEquals("22", picked.get(2).getUserId());
        assertEquals(Integer.valueOf(2), picked.get(2).level);
    }

    @Test
    public void aFullStepOpensNoPicker() throws Exception {
        Activity steps = openSteps();
        // Step 0 holds at most one person, so after user 23 is picked it is full.
        pickIntoStep(steps, 0, "[{\"userId\":\"23\",\"name\":\"Cy\"}]");
        RecyclerView list = steps.findViewById(R.id.approve_list);
        list.getChildAt(0).findViewById(R.id.select_manager_view).findViewById(R.id.add).performClick();
        // The full step's add button starts no picker, so nothing is queued.
        assertNull(shadowOf(steps).getNextStartedActivityForResult());
    }
}
