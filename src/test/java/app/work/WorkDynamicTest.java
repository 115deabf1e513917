/*
 * Checks publishing a message of type "1339", a work dynamic, whose customer and work type are
 * chosen through pickers. openWorkPage signs in a new user, creates a group and opens the publish
 * page for that type. pick clicks a row, runs the picker it starts, optionally types a search,
 * clicks the row showing the wanted text and hands the picker's result back to the page. The first
 * test seeds two schools and a two-level work type, fills every field and checks the fields kept
 * in msgJson; the second submits without a customer and is refused.
 */
package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A work dynamic (message type 1339) with its customer searched and its work type picked. */
public class WorkDynamicTest extends AppTest {

    /**
     * Set by openWorkPage and read by the first test for the group id it seeds data under.
     */
    private JsonObject group;

    private Activity openWorkPage(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Sales Team");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        group = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Sales Team", "1", "1339")).setup().get();
        settle();
        return page;
    }

    /** Opens the picker a row starts, lets the user pick the row showing the text, and hands the pick back. */
    private Activity pick(Activity page, int row, String search, String text) throws Exception {
        page.findViewById(row).performClick();
        // The row's click must have started an activity for a result, or started is null.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(NormalActivity.class, started.intent).setup().get();
        settle();
        if (search != null) {
            // The first EditText found depth-first is taken as the picker's search box.
            findEditText(picker.getWindow().getDecorView()).setText(search);
            settle();
        }
        View found = findText(picker.getWindow().getDecorView(), text);
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
        // Hands the picker's result back under the request intent the row started.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return picker;
    }

    @Test
    public void workDynamicIsPublishedWithTheSearchedCustomerAndPickedType() throws Exception {
        Activity page = openWorkPage("13800000121");
        String id = group.get("id").getAsString();
        postAsUser("/business/group/addSchool.json", "{\"school\":{\"name\":\"North School\",\"areaId\":7,\"groupId\":\"" + id + "\"}}");
        postAsUser("/business/group/addSchool.json", "{\"school\":{\"name\":\"South School\",\"areaId\":7,\"groupId\":\"" + id + "\"}}");
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Visits\",\"type\":\"work_type\",\"groupId\":\"" + id + "\"}]}");
        // The first stored category's id becomes the second one's parentId, making "Home visit" a
        // child of "Visits".
        String visits = server.getStore().list("categories").get(0).get("id").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Home visit\",\"type\":\"work_type\",\"groupId\":\""
                + id + "\",\"parentId\":" + visits + "}]}");

        Activity customers = pick(page, R.id.customer, "North", "North School");
        // Searching "North" must leave the South school out of the customer list.
        assertFalse(showsText(customers.getWindow().getDecorView(), "South School"));
        Activity types = pick(page, R.id.work_type, null, "Home visit");
        // The type picker shows the parent category as well as its child.
        assertTrue(showsText(types.getWindow().getDecorView(), "Visits"));
        ((EditText) page.findViewById(R.id.work_time)).setText("1.5");
        JsonObject me = server.getStore().list("relations").get(0);
        page.findViewById(R.id.related_man).performClick();
        ShadowActivity.IntentForResult members = shadowOf(page).getNextStartedActivityForResult();
        // The related-man picker is not run; its result is built directly as a JSON array holding
        // the one relation object.
        shadowOf(page).receiveResult(members.intent, Activity.RESULT_OK, new Intent().putExtra("text", "[" + me + "]"));
        ((EditText) page.findViewById(R.id.text)).setText("Met the head teacher");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1339", kept.get("type").getAsString());
        // msgJson holds JSON as a string, so it is parsed before its "workDynamic" object is read.
        JsonObject dynamic = com.google.gson.JsonParser.parseString(kept.get("msgJson").getAsString())
                .getAsJsonObject().getAsJsonObject("workDynamic");
        assertEquals("North School", dynamic.get("customerName").getAsString());
        assertEquals("Home visit", dynamic.get("categoryName").getAsString());
        assertEquals("Visits", dynamic.get("parentCategoryName").getAsString());
        // The work time typed as "1.5" is kept as "manweeks".
        assertEquals("1.5", dynamic.get("manweeks").getAsString());
    }

    @Test
    public void workDynamicWithoutCustomerIsNotSent() throws Exception {
        Activity page = openWorkPage("13800000122");
        ((EditText) page.findViewById(R.id.text)).setText("Met the head teacher");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // Without a customer the page shows this toast and publishes nothing.
        assertEquals(page.getString(R.string.toast_select_customer), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; null
     * when none matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first EditText under a view; null when there is none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
