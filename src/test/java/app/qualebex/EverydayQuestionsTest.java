/*
 * Checks the everyday-questions page, which needs a grade before its course can open. openPage
 * signs in a new user, adds a group and an app of type "1244", and opens the fragment with that
 * group's arguments. Opening the page starts a grade picker for a result at once. A picked grade
 * is shown, stored as the group's app subscription, and passed on to the course search; with no
 * grade the course tap only shows a toast.
 */
package app.qualebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** The everyday-questions page, opened for a group's app without a grade: the grade is picked first. */
public class EverydayQuestionsTest extends AppTest {

    /**
     * Set by openPage and read by the first test to check the subscription's group.
     */
    private String groupId;

    private Activity openPage(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        groupId = group.get("id").getAsString();
        postAsUser("/base/group/app/edit.json", "{\"apps\":[{\"groupId\":\"" + groupId
                + "\",\"type\":\"1244\",\"name\":\"Everyday questions\",\"description\":\"<p>A question a day</p>\"}]}");
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putString("group_number", group.get("number").getAsString());
        args.putString("group_type", "1");
        args.putString("group_name", "Class One");
        // "1244" matches the app type added above.
        args.putString("message_type", "1244");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), EverydayQualeBexFragment.class, args)).setup().get();
        settle();
        return page;
    }

    @Test
    public void gradePickedThenTheCourseOpens() throws Exception {
        Activity page = openPage("13800002501");
        TextView enter = page.findViewById(R.id.sort_item).findViewById(R.id.value);
        // Before a grade is picked the row shows the enter-course label.
        assertEquals(page.getString(R.string.enter_course), enter.getText().toString());
        // No click precedes this: the grade picker was started when the page opened.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("json_string", "[{\"id\":77,\"name\":\"Grade Three\"}]"));
        settle();

        assertTrue(showsText(page.getWindow().getDecorView(), "Grade Three"));
        // The picked grade's id becomes the subscription's "extension", kept as the string "77".
        JsonObject kept = server.getStore().list("appSubscriptions").get(0);
        assertEquals("77", kept.get("extension").getAsString());
        assertEquals(groupId, kept.get("groupId").getAsString());

        page.findViewById(R.id.sort_item).performClick();
        Intent search = shadowOf(page).getNextStartedActivity();
        // The search is told it comes from app type "1244" and gets the grade as "categoryId"
        // inside its JSON "options".
        assertEquals("1244", search.getStringExtra("from_where"));
        assertEquals("77", JsonParser.parseString(search.getStringExtra("options")).getAsJsonObject()
                .get("categoryId").getAsString());
    }

    @Test
    public void noCourseWithoutAGrade() throws Exception {
        Activity page = openPage("13800002502");
        // The grade picker opened with the page is left unanswered.
        while (shadowOf(page).getNextStartedActivity() != null) {
        }
        page.findViewById(R.id.sort_item).performClick();
        assertEquals(page.getString(R.string.please_select_grade), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }
}
