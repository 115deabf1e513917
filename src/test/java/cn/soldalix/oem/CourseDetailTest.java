/*
 * Checks the course detail page, hosted in NormalActivity, against courses seeded on the test
 * server. The course helper registers and signs in a user and creates a group. It then builds a
 * course in that group, posts one chapter holding the given medias, and returns the course id read
 * back from the store. Each test builds the detail activity from createCourseDetailIntent,
 * settles, and picks a tab by index: 2 for related resources, 1 for the chapter directory. The
 * last test checks that, once the page is destroyed, a completion posted on RxBus produces no
 * FileInfo post.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import cn.soldalix.architecture.live.LiveRoomTest;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.logic.transport.data.CompleteFlag;
import cn.soldalix.groups.logic.transport.data.FileInfo;
import cn.soldalix.groups.ui.adapter.CourseRelatedAdapter;
import cn.soldalix.groups.utils.RxBus;

/** A course's page shows its introduction and, on its related tab, the resources of its chapters. */
public class CourseDetailTest extends AppTest {

    /** The signed-in user's course of the name and brief, its one chapter holding the medias (JSON): its id. */
    private String course(String mobile, String name, String brief, String medias) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        // The course post needs the group number the server assigned, read from the first stored
        // group.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/rest/course/build/myself.json", "{\"GroupNumber\":\"" + number
                + "\",\"Name\":\"" + name + "\",\"Briefintro\":\"" + brief + "\",\"Type\":\"1\"}");
        // The course id is the stored course's groupId field; it serves both as the catalogue path
        // suffix and as the id the detail intent opens.
        String courseId = server.getStore().list("courses").get(0).get("groupId").getAsString();
        // medias is spliced in as raw JSON, so callers pass an array literal such as [{...}], not
        // a quoted string.
        postAsUser("/business/course/catalogue/" + courseId, "{\"courseOutlines\":[{\"name\":\"Chapter 1\",\"medias\":" + medias + "}]}");
        return courseId;
    }

    @Test
    public void introductionAndResourcesShow() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String courseId = course("13800000221", "Algebra", "Numbers and their rules",
                "[{\"fileName\":\"Counting.mp4\",\"type\":\"video\",\"url\":\"v1\"}]");
        Activity detail = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createCourseDetailIntent(app, courseId, null)).setup().get();
        settle();
        View root = detail.getWindow().getDecorView();
        assertTrue(showsText(root, "Algebra"));
        assertTrue(showsText(root, "Numbers and their rules"));

        TabLayout tabs = find(root, TabLayout.class);
        // Tab index 2 is taken as the related tab; its list is found by related() through its
        // CourseRelatedAdapter.
        tabs.getTabAt(2).select();
        settle();
        // Each resource shows under its name without the extension.
        assertTrue(LiveRoomTest.listShows(related(root), "Counting"));
    }

    @Test
    public void directoryRowOfACourseWithoutVideoOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String courseId = course("13800000222", "Geometry", "Shapes",
                "[{\"fileName\":\"Notes\",\"type\":\"doc\",\"url\":\"d1\"}]");

        Activity detail = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createCourseDetailIntent(app, courseId, null)).setup().get();
        settle();
        View root = detail.getWindow().getDecorView();
        // Tab 1 holds the chapter directory, where the chapter row must be tapped before its
        // entries can be tapped.
        find(root, TabLayout.class).getTabAt(1).select();
        settle();
        // The chapter opens, and its only entry, a document, is tapped.
        tapText(root, "Chapter 1");
        settle();
        tapText(root, "Notes");
        settle();
        // The check is that, after the document entry is tapped, the page still shows its name; an
        // exception thrown by the tap would fail the test instead.
        assertTrue(showsText(root, "Notes"));
    }

    @Test
    public void aClosedCoursePageNoLongerAdvancesPlayback() throws Exception {
        // Two videos, so after the first one completes there is a next file the page could move
        // to.
        String courseId = course("13800000223", "Music", "Scales", "[{\"fileName\":\"Steps\",\"type\":\"video\",\"url\":\"v1\"},"
                + "{\"fileName\":\"Scales\",\"type\":\"video\",\"url\":\"v2\"}]");
        ActivityController<NormalActivity> page = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.createCourseDetailIntent(RuntimeEnvironment.getApplication(), courseId, null)).setup();
        settle();
        View root = page.get().getWindow().getDecorView();
        find(root, TabLayout.class).getTabAt(1).select();
        settle();
        // The directory's first video is played; then the page is closed.
        tapText(root, "Chapter 1");
        settle();
        tapText(root, "Steps");
        settle();
        // Driving the controller runs pause, stop and destroy in that order before the completion
        // is posted.
        page.pause().stop().destroy();

        List<FileInfo> played = new ArrayList<>();
        // The subscriber is added only after destroy, so anything it captures is a reaction to the
        // completion posted next; disposing keeps it from outliving the test.
        Disposable watch = RxBus.getInstance().subscribe(FileInfo.class, played::add);
        RxBus.getInstance().post(new CompleteFlag().setComplete(true));
        settle();
        watch.dispose();
        // An empty list means nothing posted a next file once the page was gone.
        assertTrue(played.isEmpty());
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is a CourseRelatedAdapter; it
     * returns null when the tree holds none.
     */
    private static RecyclerView related(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof CourseRelatedAdapter) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = related(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
