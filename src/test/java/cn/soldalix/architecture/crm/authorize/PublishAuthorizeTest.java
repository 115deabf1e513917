/*
 * Drives the authorization form (publish type 1266) of a new Sales group. open registers, signs
 * in, drains the started pages, creates the group and returns the PublishMessage page. The tests
 * answer each row directly through the shared pick helper. Then they either submit and read the
 * stored message, check which picker the project row starts, or check that a form with no approver
 * stays open and sends nothing.
 */
package cn.soldalix.architecture.crm.authorize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.soldalix.architecture.crm.contract.CrmProjectSelectFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A product authorization is asked of an approver: its project and the prices asked per product. */
public class PublishAuthorizeTest extends AppTest {

    private Activity open() throws Exception {
        register("13800000073", "secret1");
        Activity login = AppStartTest.signIn("13800000073", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Each call takes one started intent off the queue, so the empty body runs until the queue
        // is empty.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // The publish menu's Authorization app (1266) opens the page.
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "1266")).setup().get();
    }

    @Test
    public void authorizationIsSentToItsApprover() throws Exception {
        Activity form = open();
        pick(form, R.id.project_item, "{\"id\":31,\"name\":\"Campus net\"}");
        // The approver comes back as a single JSON object, not an array, and its name is what the
        // row then shows.
        pick(form, R.id.approval_item, "{\"userId\":\"9001\",\"name\":\"Ann Lee\"}");
        // The price result carries a discount, an asked total and a product list, here 2 pads at
        // 450.0 each, making the asked 900.
        pick(form, R.id.authorize_price_item, "{\"discount\":\"9.0\",\"requestPrice\":\"900\",\"products\":"
                + "[{\"productId\":5,\"productName\":\"Pad\",\"num\":2,\"price\":450.0,\"productPrice\":500.0}]}");
        assertEquals("Ann Lee", ((TextView) form.findViewById(R.id.approval_item).findViewById(R.id.value))
                .getText().toString());
        ((EditText) form.findViewById(R.id.text)).setText("Please approve the school price");

        form.findViewById(R.id.title_right_img_btn).performClick();
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }

        List<JsonObject> sent = server.getStore().list("messages");
        assertEquals(1, sent.size());
        assertEquals("1266", sent.get(0).get("type").getAsString());
        // The approver's userId 9001 must appear among the recipients.
        assertTrue(sent.get(0).toString(), sent.get(0).get("toUsers").toString().contains("9001"));
        String json = sent.get(0).get("msgJson").getAsString();
        // requestPrice is matched with its quotes, so msgJson must keep it as the string it was
        // given.
        assertTrue(json, json.contains("Campus net") && json.contains("\"requestPrice\":\"900\"")
                && json.contains("Pad"));
    }

    @Test
    public void projectRowOpensTheCrmProjectPicker() throws Exception {
        Activity form = open();
        form.findViewById(R.id.project_item).performClick();
        // The started intent names the fragment to host by its class name, in the "na_zz" extra.
        assertEquals(CrmProjectSelectFragment.class.getName(),
                shadowOf(form).getNextStartedActivityForResult().intent.getStringExtra("na_zz"));
    }

    @Test
    public void authorizationWithoutApproverIsNotSent() throws Exception {
        Activity form = open();
        pick(form, R.id.project_item, "{\"id\":31,\"name\":\"Campus net\"}");
        ((EditText) form.findViewById(R.id.text)).setText("Please approve the school price");
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // No approver was picked, so the form must not be finishing and the server stores nothing.
        assertTrue(!form.isFinishing());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
