/*
 * Tests the reward rule set from a clock-in task's publish page. openRuleWithReward creates a
 * group with a parent category and a child "Gold star" category, opens the publish page for type
 * 1255, then opens the rule page from it. From the rule page it opens the reward page, picks the
 * first medal and returns the result to the rule page. The fields publish and rulePick let a test
 * return the rule page's result to the publish page. One test publishes with a condition and
 * parses the reward from msgJson; the other confirms without one and expects a toast.
 */
package cn.soldalix.architecture.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A clock-in task's rule, set from its publish page: a reward picked from the group's medals and its condition. */
public class ClockRewardRuleTest extends AppTest {

    /**
     * Set by openRuleWithReward; tests send results back to it and publish from it.
     */
    private Activity publish;
    /**
     * Holds the rule page's intent and request code so its result reaches the publish page under
     * that code.
     */
    private ShadowActivity.IntentForResult rulePick;

    /** The rule page opened from the publish page, with a reward picked on the reward page. */
    private Activity openRuleWithReward() throws Exception {
        register("13800002841", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002841", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        String number = g.get("number").getAsString();
        // The class's page is open, as when its clock-in app is tapped.
        GroupSession.updateGroup(null, number, null, "Class 1", g.get("id").getAsString(), "1", null, null, true);
        // The parent category is created first because the child below needs its server id as
        // parentId.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Stars\",\"type\":\"4\",\"groupId\":\""
                + number + "\"}]}");
        // The parent is the only category so far, so get(0) yields its id.
        String parent = server.getStore().list("categories").get(0).get("id").getAsString();
        // The child category carries a value and score and is the one picked on the reward page.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Gold star\",\"type\":\"4\",\"value\":\"2\",\"score\":2,"
                + "\"groupId\":\"" + number + "\",\"parentId\":\"" + parent + "\"}]}");
        publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), number,
                "Class 1", "1", "1255")).setup().get();

        publish.findViewById(R.id.clock_rule_item).performClick();
        rulePick = shadowOf(publish).getNextStartedActivityForResult();
        Activity rule = Robolectric.buildActivity(NormalActivity.class, rulePick.intent).setup().get();
        rule.findViewById(R.id.clock_reward_item).performClick();
        ShadowActivity.IntentForResult rewardPick = shadowOf(rule).getNextStartedActivityForResult();
        Activity reward = Robolectric.buildActivity(NormalActivity.class, rewardPick.intent).setup().get();
        // Lets the reward page load the group's categories into its grid.
        settle();
        GridView medals = (GridView) reward.findViewById(R.id.grid);
        // performItemClick is given a real row view built by the adapter for position 0, the Gold
        // star entry that the later assertions expect.
        medals.performItemClick(medals.getAdapter().getView(0, null, medals), 0, 0);
        reward.findViewById(R.id.title_right_img_btn).performClick();
        // Returns the reward page's result to the rule page under the request code it was started
        // with.
        shadowOf(rule).callOnActivityResult(rewardPick.requestCode, Activity.RESULT_OK, shadowOf(reward).getResultIntent());
        return rule;
    }

    @Test
    public void rewardAndItsConditionArePublishedWithTheTask() throws Exception {
        Activity rule = openRuleWithReward();
        // The rule page shows the picked medal's name in the reward row.
        assertEquals("Gold star", ((TextView) rule.findViewById(R.id.clock_reward_item).findViewById(R.id.value)).getText().toString());
        ((EditText) rule.findViewById(R.id.reward_condition_item).findViewById(R.id.value)).setText("5");
        rule.findViewById(R.id.title_right_img_btn).performClick();
        // The rule page's result must reach the publish page before publishing, or the task
        // carries no reward.
        shadowOf(publish).callOnActivityResult(rulePick.requestCode, Activity.RESULT_OK, shadowOf(rule).getResultIntent());

        ((EditText) publish.findViewById(R.id.clock_title).findViewById(R.id.value)).setText("Reading");
        ((EditText) publish.findViewById(R.id.text)).setText("Read for twenty minutes");
        publish.findViewById(R.id.clock_date).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        Activity period = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        // Confirms the period page with its defaults, since a task needs its days before it can be
        // published.
        period.findViewById(R.id.title_right_img_btn).performClick();
        shadowOf(publish).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(period).getResultIntent());
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Polls at most five rounds until the task message is stored.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        // msgJson is stored as a string, so it is parsed to reach the nested punchCardReward
        // object.
        JsonObject reward = com.google.gson.JsonParser.parseString(server.getStore().list("messages").get(0)
                .get("msgJson").getAsString()).getAsJsonObject().getAsJsonObject("punchCardReward");
        assertEquals("5", reward.get("condition").getAsString());
        // The reward's first rewardContent entry must be the medal picked on the reward page.
        assertEquals("Gold star", reward.getAsJsonArray("rewardContent").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void rewardWithoutConditionIsRefused() throws Exception {
        Activity rule = openRuleWithReward();
        rule.findViewById(R.id.title_right_img_btn).performClick();
        // Without a condition the rule page shows the please-input message formatted with the
        // condition label.
        assertEquals(rule.getString(R.string.please_input_fmt, rule.getString(R.string.clock_reward_condition)),
                ShadowToast.getTextOfLatestToast());
        // The rule page stays open so the condition can be entered.
        assertFalse(rule.isFinishing());
    }
}
