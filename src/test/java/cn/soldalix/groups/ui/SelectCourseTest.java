/*
 * A group is created through GroupManager rather than a direct server call, and two courses, Maths
 * and Music, are added to it by group number. A homework page of type "1002" is opened, its course
 * row is tapped, and SelectCourse is built from the intent that tap recorded. The Music row is
 * found by its data and clicked, and the result it sets is handed back to the homework page, whose
 * course text must then read "Music".
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;

/** Courses chosen: the homework page's course row opens the group's courses, and the one tapped comes back. */
public class SelectCourseTest extends AppTest {

    @Test
    public void courseTappedComesBackToTheHomeworkPage() throws Exception {
        register("13800000151", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000151", "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        // The group goes through the app's GroupManager, and the settle after it runs the pending
        // work before the store is read.
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        // Both courses are sent under "categorys" with type "1" and the group number as their
        // groupId.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Maths\",\"type\":\"1\",\"groupId\":\""
                + number + "\"},{\"name\":\"Music\",\"type\":\"1\",\"groupId\":\"" + number + "\"}]}");
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), number, "Class One", "1", "1002"))
                .setup().get();
        settle();

        page.findViewById(R.id.course_view).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SelectCourse.class.getName(), opened.intent.getComponent().getClassName());
        Activity courses = Robolectric.buildActivity(SelectCourse.class, opened.intent).setup().get();
        settle();
        ListView list = (ListView) courses.findViewById(R.id.list);
        // Starts at -1 and is set by scanning every row; null rows are skipped, the rest are cast
        // to CategoryResp.Category, and the last row named "Music" wins.
        int music = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row != null && "Music".equals(((CategoryResp.Category) row).getName())) {
                music = i;
            }
        }
        // The click passes no view and id 0; only the position found above picks the row.
        list.performItemClick(null, music, 0);
        // The course page sets its result as soon as a row is clicked, and that intent is what the
        // homework page receives.
        Intent chosen = shadowOf(courses).getResultIntent();
        shadowOf(page).receiveResult(opened.intent, Activity.RESULT_OK, chosen);

        // The homework page's course field shows the name that came back.
        assertEquals("Music", ((TextView) page.findViewById(R.id.course)).getText().toString());
    }
}
