/*
 * Builds a model essay in a single flow and checks what a class member can do with it. openEssay
 * registers a member and a teacher, has the teacher create a class and publish the essay from the
 * lesson page, and optionally adds a teacher's note under it as a type 1182 message. It then adds
 * the member to the class, signs the member in and taps the essay's card on the main page. The
 * essay's page is returned after its header and web body are checked. One test sends a long enough
 * note and expects it stored under the essay, with the page closed and SearchMessage started; the
 * other sends a short note and expects a toast and nothing new stored.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;

/** A model essay's card opens the essay's page, where a member writes what they read. */
public class ModelEssayMessageDetailTest extends AppTest {

    /** A teacher publishes an essay to a class from its page; the member signs in and taps its card. */
    private Activity openEssay(String teacher, String member, boolean note) throws Exception {
        register(member, "secret2");
        register(teacher, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(teacher, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // The class's publish menu opens the essay's page (PublishMessageFooter) with the group's id and number.
        Activity publish = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createLessonPrepareIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "2", "1181")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Spring rain");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // The essay is the first message kept, since it is published before any note.
        String essayId = server.getStore().list("messages").get(0).get("id").getAsString();
        // parentId is written as an unquoted JSON value, unlike groupId.
        if (note) postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1182\",\"parentId\":" + essayId + ",\"content\":\"A note of the teacher\"}}");
        String student = null;
        for (JsonObject u : server.getStore().list("users")) {
            // The member's user id is found by matching the mobile number across all stored users;
            // if none matches, student stays null.
            if (member.equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        postAsUser("/base/group/join.json", "{\"relations\":[{\"userId\":\"" + student + "\",\"groupId\":\""
                + group.get("id").getAsString() + "\",\"userType\":\"3\"}]}");
        // Signing the member in last makes the main page built next belong to the member, not to
        // the teacher.
        Intent main = awaitNextStarted(AppStartTest.signIn(member, "secret2"));
        Activity page = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        Intent next = tapCard(page, "Spring rain");
        assertEquals(ModelEssayMessageDetailFragment.class.getName(), next.getStringExtra("na_zz"));
        Activity essay = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        // The read count "1" is only checked when a note was added; without a note the condition
        // is true at once.
        assertTrue(!note || showsText(essay.findViewById(R.id.model_essay_message_header_view),
                essay.getString(R.string.read_model_essay_count, "1")));
        // The essay's body is the page's header, as HTML.
        assertTrue(shadowOf((WebView) essay.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Spring rain"));
        return essay;
    }

    @Test
    public void aMemberWritesWhatTheyReadUnderTheEssay() throws Exception {
        Activity essay = openEssay("13800023601", "13800023602", true);
        assertTrue(cardsShow(essay.getWindow().getDecorView(), "A note of the teacher"));
        ((EditText) essay.findViewById(R.id.answer_text)).setText("The rain made the garden new.");
        essay.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        // The reply is taken as the last message stored, after the essay and the teacher's note.
        JsonObject reply = kept.get(kept.size() - 1);
        assertEquals("1182", reply.get("type").getAsString());
        // Element 0 is the essay, so the reply must point at it.
        assertEquals(kept.get(0).get("id").getAsString(), reply.get("parentId").getAsString());
        assertEquals("The rain made the garden new.", reply.get("content").getAsString());
        assertTrue(essay.isFinishing());
        // The notes under the essay open next.
        assertEquals(SearchMessage.class.getName(), shadowOf(essay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShortNoteIsRefused() throws Exception {
        Activity essay = openEssay("13800023603", "13800023604", false);
        // With no note yet the page still shows the essay and the note input.
        assertTrue(essay.findViewById(R.id.answer_text).isShown());
        ((EditText) essay.findViewById(R.id.answer_text)).setText("Nice.");
        essay.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(essay.getString(R.string.write_after_read_model_essay_limit_toast), ShadowToast.getTextOfLatestToast());
        // Only the essay is stored, because openEssay was called without a note and the short note
        // is refused.
        assertEquals(1, server.getStore().list("messages").size());
    }
}
