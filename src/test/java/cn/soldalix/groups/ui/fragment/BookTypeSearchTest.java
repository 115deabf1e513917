package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.architecture.scancode.ScanISBNFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/**
 * The library page's search lists the school's book types with their counts; a type opens its books,
 * whose search's scan image button opens the scanner.
 */
public class BookTypeSearchTest extends AppTest {

    private void book(String id, String school, String type) {
        JsonObject b = new JsonObject();
        b.addProperty("id", Long.parseLong(id));
        b.addProperty("schoolId", school);
        b.addProperty("bookType", type);
        b.addProperty("name", "Book " + id);
        server.getStore().put("books", id, b);
    }

    /** A group made as the app's group page creates it, so searches find it on the device. */
    private JsonObject group(String name) throws Exception {
        GroupInfo info = new GroupInfo();
        info.setName(name);
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        java.util.List<JsonObject> groups = server.getStore().list("groups");
        return groups.get(groups.size() - 1);
    }

    /** Signs in and makes the school as the app's group page creates it, so searches find it on the device. */
    private JsonObject school(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        JsonObject g = group("North School");
        GroupSession.updateGroup(null, g.get("number").getAsString(), null, "North School", g.get("id").getAsString(),
                "1", null, null, true);
        return g;
    }

    @Test
    public void typesAreCountedFilteredAndOpenTheirBooks() throws Exception {
        String school = school("13800023301").get("id").getAsString();
        // The library app sits in a class's publish menu: the page asks by the class, whose books are its
        // school's (the back office puts the class under its school).
        JsonObject c = group("Class 1A");
        c.addProperty("parentId", school);
        server.getStore().put("groups", c.get("id").getAsString(), c);
        GroupSession.updateGroup(null, c.get("number").getAsString(), null, "Class 1A", c.get("id").getAsString(),
                "2", null, null, true);
        book("1", school, "I");
        book("2", school, "I");
        book("3", school, "K");

        // The library page as the group's publish menu opens it for its library app (1150).
        Activity access = Robolectric.buildActivity(NormalActivity.class,
                BookAccessFragment.newIntent(RuntimeEnvironment.getApplication(), "1150")).setup().get();
        access.findViewById(R.id.search).performClick();
        Activity types = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(access)).setup().get();
        settle();
        RecyclerView list = types.findViewById(R.id.recycle_view);
        layOut(list);
        assertTrue(showsText(list, "2"));
        assertTrue(showsText(list, "K"));

        EditText word = list.findViewById(R.id.search_bar).findViewById(R.id.text);
        word.setText("K");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        layOut(list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(1, adapter.getData().size());
        assertFalse(showsText(list, "2"));

        adapter.getOnItemClickListener().onItemClick(adapter, list, 0);
        Intent books = awaitNextStarted(types);
        Activity search = Robolectric.buildActivity(NormalActivity.class, books).setup().get();
        settle();
        View found = search.findViewById(R.id.recycle_view);
        layOut(found);
        assertTrue(showsText(found, "Book 3"));
        assertFalse(showsText(found, "Book 1"));
    }

    /** The book search's scan image button opens the scanner for the class's books of that type. */
    @Test
    public void scanButtonOpensTheScannerForTheBooks() throws Exception {
        String number = school("13800000221").get("number").getAsString();
        Activity search = Robolectric.buildActivity(NormalActivity.class, BookSearchFragment.newIntent(
                RuntimeEnvironment.getApplication(), "book", "I", "Literature")).setup().get();
        settle();

        search.findViewById(R.id.title_right_img_btn).performClick();

        Intent scan = shadowOf(search).getNextStartedActivity();
        assertEquals(ScanISBNFragment.class.getName(), scan.getStringExtra("na_zz"));
        assertEquals("book", scan.getStringExtra("message_type"));
        assertEquals(number, scan.getStringExtra("group_number"));
    }

    /** The type search's scan image button opens the ISBN scanner, whose scanned ISBN finds the school's book. */
    @Test
    public void typeSearchScanFindsTheBookByItsIsbn() throws Exception {
        JsonObject b = new JsonObject();
        b.addProperty("id", 7);
        b.addProperty("schoolId", school("13800000222").get("id").getAsString());
        b.addProperty("name", "Pride and Prejudice");
        b.addProperty("isbn", "9780141439518");
        server.getStore().put("books", "7", b);
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Activity types = Robolectric.buildActivity(NormalActivity.class,
                BookTypeSearchFragment.newIntent(RuntimeEnvironment.getApplication(), "book")).setup().get();
        settle();

        types.findViewById(R.id.title_right_img_btn).performClick();
        Activity scanner = Robolectric.buildActivity(NormalActivity.class, awaitNextStarted(types)).setup().get();
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult("9780141439518", null);
        settle();

        assertTrue(awaitNextStarted(scanner).getStringExtra("text").contains("Pride and Prejudice"));
    }

    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
