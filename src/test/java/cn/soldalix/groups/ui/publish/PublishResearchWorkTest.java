/*
 * Publishes a research work message of type 1203 from a group's publish page. openPage builds the
 * group, two categories and one app on the test server, opens the page with a type 1203 intent and
 * fills in the text. One test picks the app through the picker page and checks the stored
 * message's msgJson for the app's id and type; the other leaves the app unset and checks that
 * nothing is stored.
 */
package cn.soldalix.groups.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** Research work (1203) is published from the group's publish menu with its priority, category and app. */
public class PublishResearchWorkTest extends AppTest {

    /** The publish page of a group with a priority, a work category and an app to file work under. */
    private Activity openPage() throws Exception {
        register("13800002131", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002131", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Lab One\",\"type\":\"1\"}]}");
        // The intent takes the group's id, while the category and app posts take its number, so
        // both are read back from the store.
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        // Two categories of different types; the page shows Urgent under priority and Feature
        // under category, as the first test checks.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Urgent\",\"type\":\"164\",\"groupId\":\""
                + number + "\"},{\"name\":\"Feature\",\"type\":\"241\",\"groupId\":\"" + number + "\"}]}");
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\"" + number
                + "\",\"type\":\"1203\",\"name\":\"Lab notes\"}]}");
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), number, "Lab One", "1", "1203");
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.text)).setText("Measure the noise");
        return page;
    }

    @Test
    public void workIsPublishedWithItsAppPicked() throws Exception {
        Activity page = openPage();
        assertTrue(showsText(page.findViewById(R.id.work_priority_item), "Urgent"));
        assertTrue(showsText(page.findViewById(R.id.category_item), "Feature"));
        page.findViewById(R.id.app_item).performClick();
        // The picker is started for a result, and this same intent is used to hand its result
        // back.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity apps = Robolectric.buildActivity(NormalActivity.class, pick).setup().get();
        settle();
        RecyclerView list = (RecyclerView) apps.findViewById(R.id.recycle_view);
        // Row 0 is the group's single app, Lab notes.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(apps).getResultIntent());
        settle();
        assertTrue(showsText(page.findViewById(R.id.app_item), "Lab notes"));

        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1203", kept.get("type").getAsString());
        String work = kept.get("msgJson").getAsString();
        String app = server.getStore().list("groupApps").get(0).get("id").getAsString();
        // The app's id follows the colon without quotes, so it is expected as a JSON number, e.g.
        // "appCategoryId":7 for an app with id 7; the whole msgJson is the failure message.
        assertTrue(work, work.contains("\"appCategoryId\":" + app));
        assertTrue(work, work.contains("\"appType\":\"1203\""));
    }

    @Test
    public void workWithoutAnAppIsNotSent() throws Exception {
        Activity page = openPage();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // The toast is the select prompt formatted with the section name string, and the messages
        // store stays empty.
        assertEquals(page.getString(R.string.please_select_fmt_toast, page.getString(R.string.crm_contract_product_section)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
