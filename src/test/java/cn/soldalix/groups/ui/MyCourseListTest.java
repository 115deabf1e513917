/*
 * Tests a member's course list for a group and the course page it opens. After sign-in it makes a
 * group, builds the course "Algebra" in it through the server, and posts that course's catalogue
 * with one chapter holding one video. It then opens the list and checks that the course appears.
 * It taps the first row and checks that the started intent names the course-detail fragment and
 * the course. The detail page built from that intent must show the chapter.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.UserInfo;

/** A member's courses of a group are listed, and the one tapped opens its page with its directory. */
public class MyCourseListTest extends AppTest {

    @Test
    public void coursesOfTheGroupAreListedAndOneOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        register("13800000091", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000091", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // The course is tied to the class by the group's number.
        postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number + "\",\"Name\":\"Algebra\",\"Type\":\"1\"}");
        JsonObject course = server.getStore().list("courses").get(0);
        // The catalogue path uses the course's own "groupId", not the class's number. The same
        // value must come back below as "course_detail_id".
        postAsUser("/business/course/catalogue/" + course.get("groupId").getAsString(), "{\"courseOutlines\":[{\"name\":"
                + "\"Chapter 1\",\"medias\":[{\"fileName\":\"Numbers\",\"type\":\"video\",\"url\":\"v1\"}]}]}");

        Activity list = Robolectric.buildActivity(MyCourseList.class, MyCourseList.createIntent(app, number,
                "Class A", UserInfo.getInstance().getUserId(), "2", "")).setup().get();
        settle();
        assertTrue(showsText(list.getWindow().getDecorView(), "Algebra"));

        ListView courses = (ListView) list.findViewById(android.R.id.list);
        // The row view is made straight from the adapter at position 0, the only course, rather
        // than read from the list's laid-out children.
        courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The "na_zz" extra names the fragment that NormalActivity is expected to show.
        assertEquals("cn.soldalix.oem.CourseDetailFragment", next.getStringExtra("na_zz"));
        assertEquals(course.get("groupId").getAsString(), next.getStringExtra("course_detail_id"));
        // The detail page is built from the captured intent. Finding "Chapter 1" there shows it
        // loaded the directory posted above for that course.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        assertTrue(showsText(detail.getWindow().getDecorView(), "Chapter 1"));
    }
}
