/*
 * Walks a library book from its detail page to its editor and then reads the server store. Each
 * test calls edit, which signs in, creates a school on the device and as the session's group, and
 * puts book 503 of that school in the store. It then opens the detail page, follows its edit
 * button into the editor, types a name and optionally a price, and submits. A valid edit finishes
 * the editor and changes only the name. A refused edit leaves the stored name as it was and shows
 * a toast.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A library book edited on the editor that its detail page's edit button opens. */
public class AlmsBookEditTest extends AppTest {

    /**
     * One value used for both the book's rfid and targetCode fields.
     */
    private static final String TAG = "E2000017221101441890ABCE";

    /** Signs in with a school holding a tagged book, opens the book's detail and its editor, and types the name. */
    private Activity edit(String mobile, String newName) throws Exception {
        // A null price leaves the price row as the editor filled it.
        return edit(mobile, newName, null);
    }

    private Activity edit(String mobile, String newName, String price) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        GroupInfo info = new GroupInfo();
        info.setName("Hill School");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).addGroup(info, UserInfo.getInstance().getUserId(), null);
        // The server assigns the new group's number and id, so they are read from the store only
        // after settle().
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        // updateGroup records the stored school for the session before any book page opens.
        GroupSession.updateGroup(null, group.get("number").getAsString(), null, "Hill School",
                group.get("id").getAsString(), "1", null, null, true);
        // The book is written straight into the store under key 503, and its schoolId ties it to
        // the school created above.
        JsonObject book = new JsonObject();
        book.addProperty("id", 503);
        book.addProperty("schoolId", group.get("id").getAsString());
        book.addProperty("name", "Old atlas");
        book.addProperty("author", "Ann Lee");
        book.addProperty("isbn", "9787020002207");
        book.addProperty("rfid", TAG);
        book.addProperty("targetCode", TAG);
        server.getStore().put("books", "503", book);

        Activity detail = Robolectric.buildActivity(NormalActivity.class,
                AlmsBookDetailFragment.createIntent(RuntimeEnvironment.getApplication(), "115008", "503")).setup().get();
        settle();
        // Confirms the detail page shows book 503 before its edit button is tapped.
        assertTrue(showsText(detail.getWindow().getDecorView(), "Old atlas"));
        detail.findViewById(R.id.title_right_btn).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The detail page starts a NormalActivity whose na_zz extra names the fragment to host;
        // checking it proves the editor is what opened.
        assertEquals(AlmsBookEditFragment.class.getName(), next.getStringExtra("na_zz"));
        Activity editor = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        TextView name = (TextView) editor.findViewById(R.id.name_item).findViewById(R.id.value);
        // The editor starts with the stored name filled in, so the test overwrites a prefilled
        // value.
        assertEquals("Old atlas", name.getText().toString());
        name.setText(newName);
        if (price != null) {
            ((TextView) editor.findViewById(R.id.price_item).findViewById(R.id.value)).setText(price);
        }
        editor.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return editor;
    }

    @Test
    public void anEditedNameIsKeptOnTheBook() throws Exception {
        Activity editor = edit("13800023501", "New atlas");
        assertTrue(editor.isFinishing());
        assertEquals("New atlas", server.getStore().get("books", "503").get("name").getAsString());
        // The author is checked to show that the edit changed the name and left the other stored
        // fields as they were.
        assertEquals("Ann Lee", server.getStore().get("books", "503").get("author").getAsString());
    }

    @Test
    public void aPriceWithACommaIsRefused() throws Exception {
        Activity editor = edit("13800023503", "New atlas", "12,50");
        assertEquals(editor.getString(R.string.v_book_price), ShadowToast.getTextOfLatestToast());
        // A refused price stops the whole save, so the name typed in the same pass is not stored
        // either.
        assertEquals("Old atlas", server.getStore().get("books", "503").get("name").getAsString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        // A name of a single space is refused like an empty one, and the stored name stays.
        Activity editor = edit("13800023502", " ");
        assertEquals(editor.getString(R.string.please_input_book_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Old atlas", server.getStore().get("books", "503").get("name").getAsString());
    }
}
