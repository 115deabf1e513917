/*
 * Drives the lesson design's resource picker end to end against the stub server. openChapter
 * builds a course group with one chapter that holds two published resources, one with a video
 * media and one without. It then opens the course's chapter list for picking, clicks the chapter
 * and builds the resource library page from the intent the list started for a result. It leaves
 * that request in toResources and the chapter page in chapters, so the tests can feed the
 * library's result back. The first two tests check that a resource with media is returned through
 * both pages and that one without media is refused with a toast; the third publishes a chapter
 * resource into a class group from the library's more menu.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.ResourceLibMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** A lesson design's resource picker: a course chapter opens its resources, and the ones picked go back. */
public class ResourcePickTest extends AppTest {

    /**
     * The request the chapter page started for the library; its intent is handed back with the
     * picked result so the chapter page sees the reply to its own request.
     */
    private ShadowActivity.IntentForResult toResources;
    /**
     * The chapter list page opened by openChapter, replaced on each call.
     */
    private Activity chapters;

    /** A course with a chapter holding a video resource and a note without media; its chapter's resources opened. */
    private Activity openChapter(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        GroupInfo info = new GroupInfo();
        info.setName("Algebra");
        // Group type "23", the same type the course intent below is opened with.
        info.setType("23");
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        // The group's id addresses its messages, while its number is what the category, the
        // publish call and the course intent use as the group number.
        String id = server.getStore().list("groups").get(0).get("id").getAsString();
        String course = server.getStore().list("groups").get(0).get("number").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Unit 1\",\"groupId\":\"" + course + "\"}]}");
        String chapter = server.getStore().list("categories").get(0).get("id").getAsString();
        // The first message carries one video media and the second, posted next, has none, so in
        // posting order the stored messages at index 0 and 1 are the one with media and the one
        // without.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + id + "\",\"type\":\"1072\",\"content\":\"Fractions video\","
                + "\"medias\":[{\"type\":\"video\",\"url\":\"v1\",\"fileName\":\"fractions.mp4\"}]}}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + id + "\",\"type\":\"1072\",\"content\":\"Blank notes\"}}");
        // Publishes both messages into the chapter, so the chapter's library lists two resources.
        for (int i = 0; i < 2; i++) {
            postAsUser("/business/resource/publish.json", "{\"shareInfo\":{\"messageId\":" + server.getStore().list("messages").get(i)
                    .get("id").getAsString() + ",\"chapterId\":" + chapter + ",\"groupNumber\":\"" + course + "\"}}");
        }

        // As the lesson design's resource rows open it for a course group.
        Intent intent = ResourceMainTab.createCourseIntent(RuntimeEnvironment.getApplication(), null, "1072", "23", "23", course, "Algebra");
        ResourceMainTab.putGroupNumber(intent, course);
        // The tab is opened for picking, which the first test relies on when the library's result
        // comes back and the chapter page finishes with it.
        ResourceMainTab.putIsSelected(intent, true);
        ResourceMainTab.putVcType(intent, "2");
        chapters = Robolectric.buildActivity(ResourceMainTab.class, intent).setup().get();
        settle();
        // Empties the queue of intents started for a result, so the one read after the chapter
        // click is the chapter page's own request.
        while (shadowOf(chapters).getNextStartedActivityForResult() != null) {
            // the pages started before this one (sign-in's main page)
        }
        ListView list = ((MGSwipeRefreshListView) chapters.findViewById(R.id.refresh_list_view)).getRefreshableView();
        // Clicks every row that holds a category; with one chapter that is a single click, and
        // only the next started request is read below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CategoryResp.Category) {
                list.performItemClick(null, i, 0);
            }
        }
        toResources = shadowOf(chapters).getNextStartedActivityForResult();
        assertEquals(ResourceLibMessage.class.getName(), toResources.intent.getComponent().getClassName());
        Activity resources = Robolectric.buildActivity(ResourceLibMessage.class, toResources.intent).setup().get();
        settle();
        return resources;
    }

    /**
     * Clicks the first library row whose message content equals the given text; rows of other
     * kinds are skipped by the type check, and the test fails if no row matches.
     */
    private static void tap(Activity page, String content) {
        ListView rows = ((MGSwipeRefreshListView) page.findViewById(R.id.pull_list)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof GroupMessage && content.equals(((GroupMessage) item).getContent())) {
                rows.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no resource " + content);
    }

    @Test
    public void resourcePickedInAChapterGoesBack() throws Exception {
        Activity resources = openChapter("13800002211");
        tap(resources, "Fractions video");
        // The title's right button confirms the picks and sets the page's result.
        resources.findViewById(R.id.title_right_btn).performClick();
        Intent picked = shadowOf(resources).getResultIntent();
        assertTrue(picked.getStringExtra("text").contains("Fractions video"));

        // Hands the library's result to the chapter page as the reply to toResources; the chapter
        // page passes it on as its own result and finishes.
        shadowOf(chapters).receiveResult(toResources.intent, Activity.RESULT_OK, picked);
        assertTrue(shadowOf(chapters).getResultIntent().getStringExtra("text").contains("Fractions video"));
        assertTrue(chapters.isFinishing());
    }

    @Test
    public void resourceWithoutMediaIsNotPickedForTheDesign() throws Exception {
        Activity resources = openChapter("13800002212");
        tap(resources, "Blank notes");
        // A resource without media raises this toast instead of being picked, so the confirm below
        // leaves no result.
        assertEquals(resources.getString(R.string.vc_design_selecet_no_attachment_tip), ShadowToast.getTextOfLatestToast());
        resources.findViewById(R.id.title_right_btn).performClick();
        assertNull(shadowOf(resources).getResultIntent());
    }

    @Test
    public void resourcePublishedFromItsChapterIsSentToTheClass() throws Exception {
        // signInWithClassGroup stores a class group first, so the course added next sits at index
        // 1 of the stored groups.
        JsonObject group = signInWithClassGroup("13800002213");
        GroupInfo info = new GroupInfo();
        info.setName("Dictation");
        info.setType("23");
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject course = server.getStore().list("groups").get(1);
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Unit 1\",\"groupId\":\""
                + course.get("number").getAsString() + "\"}]}");
        String chapter = server.getStore().list("categories").get(0).get("id").getAsString();
        // A 1208 message whose extension names the chapter's id as its category.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + course.get("id").getAsString() + "\",\"type\":\"1208\","
                + "\"content\":\"Spring words\",\"extension\":\"{\\\"category\\\":{\\\"id\\\":" + chapter + "}}\"}}");
        postAsUser("/business/resource/publish.json", "{\"shareInfo\":{\"messageId\":" + server.getStore().list("messages").get(0)
                .get("id").getAsString() + ",\"chapterId\":" + chapter + "}}");

        // The chapter's library, as the class's course picker opens it.
        Intent intent = ResourceLibMessage.createIntent(RuntimeEnvironment.getApplication(), chapter, "Unit 1", null);
        // The group number given is the class's, not the course's, so publishing from the library
        // sends to the class.
        ResourceLibMessage.putGroupNumber(intent, group.get("number").getAsString());
        Activity resources = Robolectric.buildActivity(ResourceLibMessage.class, intent).setup().get();
        settle();
        // The more button opens a dialog, and its publish entry is then tapped by its text.
        shownView(resources.getWindow().getDecorView(), R.id.more).performClick();
        settle();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), resources.getString(R.string.praxis_publish_title));
        settle();

        // Looks for any stored message in the class group with the resource's content; the |=
        // keeps the flag true once one matches.
        boolean sent = false;
        for (JsonObject m : server.getStore().list("messages")) {
            sent |= group.get("id").getAsString().equals(m.get("groupId").getAsString()) && "Spring words".equals(m.get("content").getAsString());
        }
        assertTrue(sent);
        assertTrue(resources.isFinishing());
    }
}
