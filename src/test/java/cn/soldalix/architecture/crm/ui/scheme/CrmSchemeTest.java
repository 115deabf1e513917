/*
 * Checks publishing a CRM scheme (message type 1344) from a sales group's publish form.
 * openPublish signs in, creates a Sales group under school 501, adds one period category (type
 * 282), and then stores a product prototype for school 501 that is tied to that period. pickFirst
 * clicks a form row, builds the picker it starts, and returns the picker's result to the form.
 * Periods are picked before products: the second test shows the product row opens nothing until a
 * period is chosen, and that submitting then stores no message.
 */
package cn.soldalix.architecture.crm.ui.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A CRM scheme is published from a sales group: its client, the periods it fits and its products. */
public class CrmSchemeTest extends AppTest {

    /** Signs in with a sales group of school 501 that has one period and one product of it. */
    private Activity openPublish() throws Exception {
        // Registers a fixed number, so each test in this class builds its own user and data.
        register("13800000071", "secret1");
        Activity login = AppStartTest.signIn("13800000071", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Drains every request started by sign-in, so the next one taken is the form's.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\",\"parentId\":501}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        postAsUser("/business/category/editCategory.json",
                "{\"categorys\":[{\"name\":\"Grade 1\",\"type\":\"282\",\"remark\":\"1\"}]}");
        String period = server.getStore().list("categories").get(0).get("id").getAsString();
        // The prototype refers to the period by its stored id through categoryRelations, with
        // schoolId 501 matching the group's parent.
        postAsUser("/business/crmscheme/prototype/add", "{\"prototype\":{\"schoolId\":501,\"type\":\"book\","
                + "\"typeName\":\"Books\",\"title\":\"Math Book\",\"categoryRelations\":[{\"categoryId\":" + period + "}]}}");
        JsonObject g = server.getStore().list("groups").get(0);
        // Opens the publish form with message type 1344 for group type "1".
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1344")).setup().get();
    }

    /** Clicks a row of the form, ticks the first item of the picker it opens and hands the choice back. */
    private static void pickFirst(Activity form, int rowId) throws Exception {
        form.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        settle();
        // Each row of the list is clicked in turn, so with one item in the list exactly that one
        // is chosen.
        ListView list = picker.findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.performItemClick(null, i, 0);
        }
        picker.findViewById(R.id.title_right_img_btn).performClick();
        // Returns the picker's result on the same request the form started.
        shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void schemeIsPublishedWithItsPeriodsAndProducts() throws Exception {
        Activity form = openPublish();
        ((EditText) form.findViewById(R.id.crm_scheme_name)).setText("Spring plan");
        form.findViewById(R.id.scheme_school_parent).performClick();
        // Answers the school request with a "text" extra holding the chosen school's id 77 and
        // name.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"id\":77,\"name\":\"North School\"}"));
        // The period is picked first; the product row opens no picker while no period is set.
        pickFirst(form, R.id.crm_related_period_parent);
        pickFirst(form, R.id.crm_related_product_parent);
        // The period row shows the name of the picked category.
        assertEquals("Grade 1", ((TextView) form.findViewById(R.id.related_period_value)).getText().toString());

        form.findViewById(R.id.title_right_img_btn).performClick();
        // Settles up to five times, stopping as soon as a message is stored.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("1344", sent.get(0).get("type").getAsString());
        String json = sent.get(0).get("msgJson").getAsString();
        // Passing json as the assertion message prints the stored msgJson when a part is missing.
        assertTrue(json, json.contains("Spring plan") && json.contains("North School")
                && json.contains("Grade 1") && json.contains("Math Book"));
    }

    @Test
    public void productsAreNotPickedBeforeAPeriod() throws Exception {
        Activity form = openPublish();
        form.findViewById(R.id.crm_related_product_parent).performClick();

        // No period was picked, so clicking the product row starts no picker.
        assertEquals(null, shadowOf(form).getNextStartedActivityForResult());
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Submitting the empty form stores no message.
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
