/*
 * Publishes course messages of type 1030 through PublishMessage for a new group and checks what
 * the server keeps. The two writeCourseMessage overloads share every step. The short one passes a
 * null chapter; the long one puts the chapter JSON under chapter_info_text, as if the page had
 * been opened from that chapter. groupType only reaches the intent: the stored group is created
 * with type 1 in every case.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A course message is published from the publish menu with its text, and kept by the server. */
public class PublishCourseMessageTest extends AppTest {

    private Activity writeCourseMessage(String mobile, String groupType) throws Exception {
        return writeCourseMessage(mobile, groupType, null);
    }

    /** Writes the message, opened from a chapter when chapter (its category as JSON) is given. */
    private Activity writeCourseMessage(String mobile, String groupType, String chapter) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Fourteen\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // A null chapter goes in as a null chapter_info_text extra, which the page reads back as
        // null.
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Fourteen", groupType, "1030")
                .putExtra("chapter_info_text", chapter)).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Chapter three notes");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void courseMessageIsPublishedWithItsText() throws Exception {
        writeCourseMessage("13800023191", "1");
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1030", kept.get(0).get("type").getAsString());
        // content must equal the typed text exactly.
        assertEquals("Chapter three notes", kept.get(0).get("content").getAsString());
    }

    @Test
    public void courseMessageFromAChapterIsPublished() throws Exception {
        writeCourseMessage("13800023197", "1", "{\"id\":5,\"name\":\"Chapter three\"}");
        // Only the count is checked: a message opened from a chapter is sent, but what it stores
        // is not examined.
        assertEquals(1, server.getStore().list("messages").size());
    }

    @Test
    public void courseGroupMessageWithoutAColumnIsNotSent() throws Exception {
        // Group type 23 in the intent, with no column picked, stops the send with the
        // course_group_add_column_hit toast.
        Activity publish = writeCourseMessage("13800023192", "23");
        assertEquals(publish.getString(R.string.course_group_add_column_hit), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
