/*
 * Tests the recitation publish page, PublishReciteFragment hosted in NormalActivity.
 * openPublishPage registers and signs in a user, creates a class group through GroupManager and
 * opens the page for type 1186. The tests fill the name, author and text rows and supply music,
 * either as a faked result or through the real accompaniment list. Each then sends with the title
 * bar button and reads the recitation's fields from the stored message's msgJson.
 */
package app.message.recitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.fragment.PreListenAccompanimentFragment;
import cn.soldalix.groups.ui.fragment.SelectAccompanimentFragment;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.NormalActivity;

/** A recitation (message type 1186) published from a class's publish menu. */
public class RecitationTest extends AppTest {

    /**
     * Every call registers a new user, so each test passes its own mobile number.
     */
    private Activity openPublishPage(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        // The first stored group is the one addGroup just created.
        JsonObject group = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(NormalActivity.class, PublishReciteFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", "1186")).setup().get();
        settle();
        return page;
    }

    /**
     * The music result is faked as a text extra holding the file's JSON, which is expected back as
     * msgJson's media object.
     */
    @Test
    public void recitationIsPublishedWithItsTypeAndMusic() throws Exception {
        Activity page = openPublishPage("13800000081");
        ((EditText) page.findViewById(R.id.name_item).findViewById(R.id.value)).setText("Spring Dawn");
        ((EditText) page.findViewById(R.id.author_item).findViewById(R.id.value)).setText("Meng Haoran");
        ((EditText) page.findViewById(R.id.text)).setText("Sleeping in spring, unaware of dawn");
        page.findViewById(R.id.select_music_item).performClick();
        ShadowActivity.IntentForResult music = shadowOf(page).getNextStartedActivityForResult();
        // The picker's reply carries fileName and fileId inside one JSON string under "text".
        shadowOf(page).receiveResult(music.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"fileName\":\"flute.mp3\",\"fileId\":\"f1\"}"));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1186", kept.get("type").getAsString());
        assertEquals("Spring Dawn", kept.get("title").getAsString());
        JsonObject recite = com.google.gson.JsonParser.parseString(kept.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals("Meng Haoran", recite.get("author").getAsString());
        // The platform's recite type (the server's defaults), picked as the page opens.
        assertEquals("Recitation", recite.getAsJsonArray("reciteTypes").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("flute.mp3", recite.getAsJsonObject("media").get("fileName").getAsString());
        assertTrue(page.isFinishing());
    }

    /**
     * With only the text filled in, the send is refused with the
     * add_group_entry_err_empty_create_group_name toast and nothing is stored.
     */
    @Test
    public void recitationWithoutNameIsNotSent() throws Exception {
        Activity page = openPublishPage("13800000082");
        ((EditText) page.findViewById(R.id.text)).setText("Sleeping in spring, unaware of dawn");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.add_group_entry_err_empty_create_group_name), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    /**
     * Walks the real music path: the accompaniment list, pre-listening from a row's value view,
     * then picking the row and handing its result back to the publish page.
     */
    @Test
    public void musicIsPickedFromTheAccompanimentListAndPreListened() throws Exception {
        Activity page = openPublishPage("13800000083");
        String flute = null;
        // Two files go into the store, and flute keeps the id of the first one. The list is then
        // expected to show one row.
        for (String name : new String[]{"flute.mp3", "notes.pdf"}) {
            JsonObject f = new JsonObject();
            // nextId gives each stored file a distinct id.
            String id = String.valueOf(server.getStore().nextId());
            if (flute == null) flute = id;
            f.addProperty("id", id);
            f.addProperty("name", name);
            server.getStore().put("files", id, f);
        }
        page.findViewById(R.id.select_music_item).performClick();
        ShadowActivity.IntentForResult music = shadowOf(page).getNextStartedActivityForResult();
        // The started intent names the fragment to host under the na_zz extra, and that is how
        // this NormalActivity intent is told apart.
        assertEquals(SelectAccompanimentFragment.class.getName(), music.intent.getStringExtra("na_zz"));
        Activity list = Robolectric.buildActivity(NormalActivity.class, music.intent).setup().get();
        settle();
        ListView rows = ((MGSwipeRefreshListView) list.findViewById(R.id.pull_list)).getRefreshableView();
        // The adapter count minus its header and footer views leaves the data rows, and exactly
        // one is expected.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The first data row's position equals the number of header views.
        int row = rows.getHeaderViewsCount();
        // getView with no view to reuse builds a fresh row, which the test then inspects and
        // clicks.
        View item = rows.getAdapter().getView(row, null, rows);
        assertTrue(((TextView) item.findViewById(R.id.title)).getText().toString().contains("flute"));

        // Tapping the row's value view opens the pre-listen page rather than picking the file.
        item.findViewById(R.id.value).performClick();
        Intent listen = shadowOf(list).getNextStartedActivity();
        assertEquals(PreListenAccompanimentFragment.class.getName(), listen.getStringExtra("na_zz"));
        Activity preListen = Robolectric.buildActivity(NormalActivity.class, listen).setup().get();
        settle();
        assertTrue(showsText(preListen.getWindow().getDecorView(), "flute.mp3"));

        // Clicking the row itself picks the file and finishes the list with a result.
        rows.performItemClick(item, row, 0);
        assertTrue(list.isFinishing());
        // All NormalActivity intents look alike to receiveResult, so the result is handed over directly.
        ReflectionHelpers.callInstanceMethod(Activity.class, page, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, music.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(list).getResultIntent()));
        ((EditText) page.findViewById(R.id.name_item).findViewById(R.id.value)).setText("Spring Dawn");
        ((EditText) page.findViewById(R.id.text)).setText("Sleeping in spring, unaware of dawn");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject recite = com.google.gson.JsonParser.parseString(server.getStore().list("messages").get(0)
                .get("msgJson").getAsString()).getAsJsonObject();
        // The stored fileId must be the id of the first file put in the store.
        assertEquals(flute, recite.getAsJsonObject("media").get("fileId").getAsString());
    }
}
