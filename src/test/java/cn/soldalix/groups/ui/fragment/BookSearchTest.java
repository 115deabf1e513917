/*
 * Puts books straight into the fake server's store for a school created through GroupManager,
 * opens the book search for type I, and checks what its list shows and loads. The search lists
 * only the school's books of that type and narrows them when a word is submitted from the search
 * bar. It loads more in pages as the list is scrolled to its end. layOut is called after each load
 * because the RecyclerView only creates rows it has laid out, and showsText reads those rows.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Books are searched: the school's books of a type are listed, then narrowed by a word. */
public class BookSearchTest extends AppTest {

    /**
     * Stores one book under its id; the same id is parsed into the numeric id field, so it must
     * parse as a long.
     */
    private void book(String id, String school, String type, String name, String author) {
        JsonObject b = new JsonObject();
        b.addProperty("id", Long.parseLong(id));
        b.addProperty("schoolId", school);
        b.addProperty("bookType", type);
        b.addProperty("name", name);
        b.addProperty("author", author);
        b.addProperty("publisher", "Campus Press");
        server.getStore().put("books", id, b);
    }

    private String openSchool(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // The school is created as the app's group page does, which keeps it on the device too.
        GroupInfo info = new GroupInfo();
        info.setName("North School");
        // The school is added through GroupManager, and settle() must run before the store is read
        // for the id the server assigned.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        JsonObject g = server.getStore().list("groups").get(0);
        String school = g.get("id").getAsString();
        // updateGroup records the stored number and id as the session's school before the search
        // opens.
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "North School", school,
                "1", null, null, true);
        return school;
    }

    private Activity openSearch() {
        return Robolectric.buildActivity(NormalActivity.class, BookSearchFragment.newIntent(
                RuntimeEnvironment.getApplication(), "book", "I", "Literature")).setup().get();
    }

    @Test
    public void booksOfTheTypeAreListedAndSearchedByName() throws Exception {
        String school = openSchool("13800000092");
        book("1", school, "I", "Moby Dick", "Melville");
        book("2", school, "I", "Dubliners", "Joyce");
        book("3", school, "K", "Histories", "Herodotus");

        Activity search = openSearch();
        settle();
        View list = search.findViewById(R.id.recycle_view);
        layOut(list);
        assertTrue(showsText(list, "Moby Dick"));
        assertTrue(showsText(list, "Dubliners"));
        assertFalse(showsText(list, "Histories"));

        EditText word = search.findViewById(R.id.search_bar).findViewById(R.id.text);
        word.setText("Dub");
        // The word is submitted the way the keyboard's search key would submit it.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        layOut(list);

        // Dub matches only Dubliners, and its row also shows the author.
        assertTrue(showsText(list, "Dubliners"));
        assertTrue(showsText(list, "Joyce"));
        assertFalse(showsText(list, "Moby Dick"));
    }

    /** A longer list comes a page at a time: more brings the next page, not the first again. */
    @Test
    public void moreBringsTheNextPage() throws Exception {
        String school = openSchool("13800000093");
        // There are 25 books of type I, so a first page of 20 leaves 5 for the next page.
        for (int i = 1; i <= 25; i++) {
            book(String.valueOf(i), school, "I", "Volume " + i, "Anon");
        }
        Activity search = openSearch();
        settle();
        RecyclerView list = search.findViewById(R.id.recycle_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Before any scroll, only the first page is loaded: 20 of the 25 books.
        assertEquals(20, adapter.getData().size());

        layOut(list);
        // Scrolls to the last row and lays out again, so the list reaches its end and asks for
        // more.
        list.scrollToPosition(adapter.getItemCount() - 1);
        layOut(list);
        settle();

        // The first 20 plus the remaining 5 make 25. Index 24 being Volume 25 shows that the
        // second page brought the last volumes and did not repeat the first page.
        assertEquals(25, adapter.getData().size());
        assertEquals("Volume 25", ((BookPage.BookInfo) adapter.getData().get(24)).getName());
    }

    private static void layOut(View list) {
        // A fixed, exact size of 480 by 800, so rows are created and bound the same way on every
        // call.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
