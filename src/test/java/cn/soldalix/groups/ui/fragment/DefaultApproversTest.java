/*
 * Tests how a manager picks the default approvers of a work order category on the approval person
 * page. `openAndAdd` builds the shared state for both tests: two accounts, a group, and optionally
 * a stored default. It then opens the page and taps the grid's add slot, returning the picker
 * request. Each test feeds a picker reply back through `receiveResult` and checks the store's
 * `defaultApprovers` list.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A manager sets who a work order category goes to, as the approval managers' list opens it. */
public class DefaultApproversTest extends AppTest {

    /**
     * Id of the first registered user, read from index 0 of the store's users list; it must be
     * read before the second registration adds another user.
     */
    private String colleague;
    /**
     * Page built by `openAndAdd`; the tests deliver the picker's result to it, so it must be set
     * before `receiveResult`.
     */
    private Activity page;

    /** Opens the to-people of category 41 and taps the grid's add slot. */
    private ShadowActivity.IntentForResult openAndAdd(boolean alreadySet) throws Exception {
        // Registered first so that this user sits at index 0 of the users list.
        register("13800000097", "secret1");
        colleague = server.getStore().list("users").get(0).get("id").getAsString();
        register("13800000096", "secret1");
        // Signing in as the second account makes the later `postAsUser` calls act as this manager.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000096", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        // Index 0 is the only group, created just above.
        JsonObject group = server.getStore().list("groups").get(0);
        if (alreadySet) {
            // Stores the colleague as the default before the page opens, so the page's first load
            // already shows them; the entry names the group by its number, not its id.
            postAsUser("/business/approve/audit.json", "{\"metaDatas\":[{\"userId\":" + colleague + ",\"categoryId\":\"41\",\"groupNumber\":\""
                    + group.get("number").getAsString() + "\",\"value\":\"1\",\"status\":\"1\"}]}");
        }
        Intent intent = NormalActivity.newApprovalPersonIntent(RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "North School", "1", "41", "Repairs", "1", null);
        // `setup()` drives the activity through create, start and resume; `settle` then lets its
        // first load finish before the grid is read.
        page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        // The add slot follows the people, before the delete slot.
        GridView grid = page.findViewById(R.id.grid);
        // The delete slot is last and the add slot comes just before it. With no people the count
        // is 2 and position 0 is the add slot; with one person the count is 3 and position 1 is.
        grid.performItemClick(null, grid.getCount() - 2, 0);
        // Tapping add must start the picker for a result; null here means nothing was started.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(picker);
        return picker;
    }

    @Test
    public void pickedPersonBecomesTheDefault() throws Exception {
        ShadowActivity.IntentForResult picker = openAndAdd(false);
        // The picker's reply is a JSON array of objects with a `userId`, carried in the `text`
        // extra.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "[{\"userId\":\"" + colleague + "\"}]"));
        settle();

        // The one stored default, checked for its person, category 41 and value "1".
        JsonObject kept = server.getStore().list("defaultApprovers").get(0);
        assertEquals(colleague, kept.get("userId").getAsString());
        assertEquals("41", kept.get("categoryId").getAsString());
        assertEquals("1", kept.get("value").getAsString());
        // The list is read again and shows the person.
        assertTrue(showsText(page.findViewById(R.id.grid), "13800000097"));
    }

    @Test
    public void personLeftOutOfThePickIsRemoved() throws Exception {
        ShadowActivity.IntentForResult picker = openAndAdd(true);
        assertTrue(showsText(page.findViewById(R.id.grid), "13800000097"));
        // An empty array means nobody was picked, so the colleague stored by `openAndAdd(true)`
        // must be taken off.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("text", "[]"));
        settle();

        // Nothing is left stored for the category.
        assertTrue(server.getStore().list("defaultApprovers").isEmpty());
    }
}
