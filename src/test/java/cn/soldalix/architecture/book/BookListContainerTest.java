/*
 * Checks that the library's book page builds tabs only from the signed-in user's school. The test
 * signs a user in and adds a school group through GroupManager. It seeds two books in the store,
 * one for that school and one for another school id, then opens the page. Finally it scans the
 * whole view tree for the expected and unexpected texts.
 */
package cn.soldalix.architecture.book;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** The library's book report: a tab a book type of the user's school, each showing its books. */
public class BookListContainerTest extends AppTest {

    /**
     * Stores one book under its id; the record holds the id as a number, and Long.parseLong throws
     * on a non-numeric id.
     */
    private void book(String id, String school, String type, String name) {
        JsonObject b = new JsonObject();
        b.addProperty("id", Long.parseLong(id));
        b.addProperty("schoolId", school);
        b.addProperty("bookType", type);
        b.addProperty("name", name);
        b.addProperty("author", "Melville");
        b.addProperty("publisher", "Campus Press");
        server.getStore().put("books", id, b);
    }

    @Test
    public void bookTypesShowAsTabsWithTheirBooks() throws Exception {
        register("13800002603", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002603", "secret1"));
        GroupInfo info = new GroupInfo();
        info.setName("North School");
        // The group is added through the app's own manager, and the settle below lets its request
        // reach the server, so the store holds the group on the next read.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        // The school id is the server id of the group just created.
        String school = server.getStore().list("groups").get(0).get("id").getAsString();
        book("1", school, "Novels", "Moby Dick");
        // This book's school id matches no group, so neither its type nor its name should appear.
        book("2", "elsewhere", "Atlases", "World Atlas");

        Activity page = Robolectric.buildActivity(NormalActivity.class, BookListContainerFragment.createIntent(
                RuntimeEnvironment.getApplication(), "Library")).setup().get();
        // The page loads asynchronously; two settle rounds run before the decor view is scanned.
        settle();
        settle();
        View root = page.getWindow().getDecorView();
        assertTrue(showsText(root, "Novels"));
        assertTrue(showsText(root, "Moby Dick"));
        // Atlases belongs only to the other school's book, so its absence shows the filter by
        // school.
        assertFalse(showsText(root, "Atlases"));
    }
}
