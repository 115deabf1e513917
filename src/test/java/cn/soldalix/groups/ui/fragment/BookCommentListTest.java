/*
 * Opens the comment list for book 77 in a new group, writes comments through the page its add
 * button starts, and checks both the stored review and the list after it reloads. openList returns
 * the ActivityController rather than the activity, so a test can pause and resume the list after
 * writing. write taps the add button, builds the started writer, fills the comment box and sends
 * it; the caller then checks whether the writer finished.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A book's comments are listed, and a comment written from the list's add button joins them. */
public class BookCommentListTest extends AppTest {

    /**
     * The group made by openList; its id is compared with the stored review's groupId.
     */
    private JsonObject group;

    /** Signs in with a group, and opens the comments of book 77 in it. */
    private ActivityController<NormalActivity> openList() throws Exception {
        register("13800000032", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000032", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Readers\"}]}");
        group = server.getStore().list("groups").get(0);
        // The arguments name the book and group the list is for; book_id 77 becomes the relationId
        // of comments written from it.
        Bundle args = new Bundle();
        args.putString("book_id", "77");
        args.putString("book_name", "The Fox");
        args.putString("group_id", group.get("id").getAsString());
        args.putString("group_number", group.get("number").getAsString());
        args.putString("group_name", "Readers");
        ActivityController<NormalActivity> list = Robolectric.buildActivity(NormalActivity.class,
                NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(),
                        BookCommentListFragment.class, args)).setup();
        settle();
        return list;
    }

    /** Opens the writing page from the list's add button and sends the text. */
    private static Activity write(Activity list, String text) throws Exception {
        list.findViewById(R.id.title_right_img_btn).performClick();
        Activity writer = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) writer.findViewById(R.id.comment_text)).setText(text);
        writer.findViewById(R.id.title_right_btn).performClick();
        settle();
        return writer;
    }

    @Test
    public void commentIsWrittenAndListedWithTheBooksComments() throws Exception {
        ActivityController<NormalActivity> controller = openList();
        // A review of another book, relation 78, is stored first, so the new comment lands at
        // index 1 and the reloaded list must leave the other review out.
        postAsUser("/business/readingtask/add/book/review.json",
                "{\"message\":{\"relationId\":\"78\",\"content\":\"Another book\"}}");
        Activity list = controller.get();

        Activity writer = write(list, "A brave little fox");
        assertTrue(writer.isFinishing());
        JsonObject kept = server.getStore().list("bookReviews").get(1);
        assertEquals("A brave little fox", kept.get("content").getAsString());
        assertEquals("77", kept.get("relationId").getAsString());
        assertEquals(group.get("id").getAsString(), kept.get("groupId").getAsString());

        // Back on the list, it reloads with the book's comments only.
        controller.pause().resume();
        settle();
        assertTrue(showsText(list.getWindow().getDecorView(), "A brave little fox"));
        assertFalse(showsText(list.getWindow().getDecorView(), "Another book"));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        // Three spaces count as empty: the writer shows the empty-comment toast, stays open, and
        // nothing is stored.
        Activity writer = write(openList().get(), "   ");
        assertEquals(writer.getString(R.string.book_comment_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());
        assertTrue(server.getStore().list("bookReviews").isEmpty());
    }
}
