/*
 * Opens the recommend page for a message through NormalActivity.newRecommendIntent. Before that,
 * openColumns adds a school group, posts two categories of types 138 and 36, and posts a type "1"
 * message to the group. The list must show School news but not Sick leave. Tapping the first row
 * records recommend "2" and the category's id on the message, then closes the page. If the
 * category is marked deleted after the list has loaded, the tap leaves the page open and the
 * message without a recommend field.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A message recommended to the school: the school's columns listed, the one tapped kept on the message. */
public class RecommendToSchoolTest extends AppTest {

    /**
     * Id of the message openColumns creates, used to read the message back from the store.
     */
    private String messageId;

    private Activity openColumns(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        String groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        // School news is posted first, so the tests take the store's first category to be the
        // tapped column.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"School news\",\"type\":\"138\"}]}");
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Sick leave\",\"type\":\"36\"}]}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupNumber
                + "\",\"type\":\"1\",\"content\":\"Our class won the match\"}}");
        messageId = server.getStore().list("messages").get(0).get("id").getAsString();
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                NormalActivity.newRecommendIntent(RuntimeEnvironment.getApplication(), messageId, "1")).setup().get();
        settle();
        return page;
    }

    private static void tapFirst(ListView list) {
        // Header views take the first positions in a ListView, so the first data row sits at the
        // header count.
        int row = list.getHeaderViewsCount();
        // The row's view is built from the adapter and passed along with its position and an id of
        // 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    @Test
    public void columnTappedKeepsTheMessage() throws Exception {
        Activity page = openColumns("13800020001");
        ListView list = (ListView) page.findViewById(android.R.id.list);
        assertTrue(showsText(list, "School news"));
        assertFalse(showsText(list, "Sick leave"));

        tapFirst(list);
        settle();

        assertTrue(page.isFinishing());
        JsonObject message = server.getStore().get("messages", messageId);
        // A successful tap stores recommend as "2" and the first category's id as the message's
        // categoryId.
        assertEquals("2", message.get("recommend").getAsString());
        JsonObject column = server.getStore().list("categories").get(0);
        assertEquals(column.get("id").getAsString(), message.get("categoryId").getAsString());
    }

    @Test
    public void columnGoneMeanwhileKeepsThePageOpen() throws Exception {
        Activity page = openColumns("13800020002");
        // The status "d" is posted after the page has loaded its list, so the page still shows the
        // column when it is tapped.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"id\":"
                + server.getStore().list("categories").get(0).get("id").getAsString() + ",\"status\":\"d\"}]}");

        tapFirst((ListView) page.findViewById(android.R.id.list));
        settle();

        assertFalse(page.isFinishing());
        // The page stays open and the message gets no recommend field.
        assertFalse(server.getStore().get("messages", messageId).has("recommend"));
    }
}
