/*
 * Checks the money page that a sales group's project form (message type 108501) opens. signIn
 * creates the Sales group and a type-5 North School group under parent 501, then the school's
 * products Pad at 300 and Pen at 20. openMoney builds the project form, clicks its money row, and
 * keeps both the form and the request in fields so a test can return the money page's result to
 * that form. With counts 2 and 5 the total is 2×300 + 5×20 = 700. Other tests cover a cents price,
 * a return with no counts, and a stored project's money view.
 */
package cn.soldalix.architecture.crm.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A project's predicted money, from its school's CRM products with their counts, handed back to the project form; a project's money shown. */
public class ProjectMoneyPredictTest extends AppTest {

    /**
     * Project form from the latest openMoney call; it receives the money page's result.
     */
    private Activity form;
    /**
     * The request the form started from its money row, reused when the result is handed back.
     */
    private ShadowActivity.IntentForResult asked;

    /** The money page that a sales group's project form opens, its school keeping the products Pad (300) and Pen (20). */
    private Activity openMoney(String mobile) throws Exception {
        // Registers a new user each time, so every test needs its own mobile number.
        return openMoney(signIn(mobile));
    }

    private Activity openMoney(JsonObject g) throws Exception {
        // Opens a publish form of message type 108501 for group type "1", using the id and number
        // of the Sales group.
        form = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Sales", "1", "108501")).setup().get();
        settle();
        form.findViewById(R.id.crm_project_money_item).performClick();
        // The money row starts the money page for a result; its intent is built into a real
        // activity on the next line.
        asked = shadowOf(form).getNextStartedActivityForResult();
        Activity money = Robolectric.buildActivity(NormalActivity.class, asked.intent).setup().get();
        settle();
        return money;
    }

    /** Signs in with the sales group Sales of school 501 (and its school group), whose school keeps Pad and Pen. */
    private JsonObject signIn(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        assertNotNull(awaitNextStarted(login));
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        // Two groups under 501; "type":"5" makes North School the school that the products belong
        // to.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\",\"parentId\":501},"
                + "{\"name\":\"North School\",\"parentId\":501,\"type\":\"5\"}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        // Both products are type 54 and name their group by name ("North School") rather than by
        // id.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":["
                + "{\"name\":\"Pad\",\"type\":\"54\",\"groupId\":\"North School\",\"price\":300},"
                + "{\"name\":\"Pen\",\"type\":\"54\",\"groupId\":\"North School\",\"price\":20}]}");
        // Returns the first group posted, Sales, which is the group the project form is opened
        // for.
        return server.getStore().list("groups").get(0);
    }

    @Test
    public void countedProductsGiveTheProjectsMoney() throws Exception {
        Activity money = openMoney("13800021011");
        ViewGroup products = money.findViewById(R.id.product_list);
        // One row per product of the school: Pad first, then Pen.
        assertEquals(2, products.getChildCount());
        assertEquals(money.getString(R.string.crm_project_money), ((TextView) money.findViewById(R.id.title_text)).getText().toString());
        // Pad gets a count of 2 and Pen a count of 5.
        find(products.getChildAt(0), EditText.class).setText("2");
        find(products.getChildAt(1), EditText.class).setText("5");
        // 2×300 = 600 plus 5×20 = 100 gives 700, shown with no decimal part.
        assertEquals("700", ((TextView) money.findViewById(R.id.crm_total_money)).getText().toString());

        money.findViewById(R.id.title_right_img_btn).performClick();
        // Returns the money page's result to the form on the same request.
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(money).getResultIntent());
        // The form's money row now shows the total that came back.
        assertEquals("700", ((TextView) form.findViewById(R.id.crm_project_money_item).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void aPriceWithCentsGivesAPlainTotal() throws Exception {
        JsonObject g = signIn("13800021014");
        // Adds a third product, Ruler, at 0.1, so it is listed after Pad and Pen.
        postAsUser("/business/category/editCategory.json", "{\"categorys\":["
                + "{\"name\":\"Ruler\",\"type\":\"54\",\"groupId\":\"North School\",\"price\":0.1}]}");
        ViewGroup products = openMoney(g).findViewById(R.id.product_list);
        // Row 2 is Ruler; only it is counted, 3 of them.
        find(products.getChildAt(2), EditText.class).setText("3");
        // 3 × 0.1 must read "0.3", with no floating-point tail such as 0.30000000000000004.
        assertEquals("0.3", ((TextView) products.getRootView().findViewById(R.id.crm_total_money)).getText().toString());
    }

    @Test
    public void noCountedProductHandsNothingBack() throws Exception {
        Activity money = openMoney("13800021012");
        money.findViewById(R.id.title_right_img_btn).performClick();
        // With no count entered, confirming sets no result and the page shows the empty-input
        // toast instead.
        assertNull(shadowOf(money).getResultIntent());
        assertEquals(money.getString(R.string.crm_contract_product_input_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProjectsMoneyShowsItsProductsAndTotal() throws Exception {
        JsonObject g = signIn("13800021013");
        // msgJson is a JSON string inside the message JSON, hence the doubled escapes; the stored
        // amounts are 2×300 = 600 and 5×20 = 100.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + g.get("id").getAsString()
                + "\",\"type\":\"108501\",\"msgJson\":\"{\\\"name\\\":\\\"Smart classrooms\\\",\\\"products\\\":["
                + "{\\\"id\\\":5,\\\"name\\\":\\\"Pad\\\",\\\"price\\\":300,\\\"count\\\":2,\\\"amount\\\":600},"
                + "{\\\"id\\\":6,\\\"name\\\":\\\"Pen\\\",\\\"price\\\":20,\\\"count\\\":5,\\\"amount\\\":100}]}\"}}");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // The money view is opened from the stored message's id, not from a form.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createMoneyIntent(
                RuntimeEnvironment.getApplication(), msgId)).setup().get();
        settle();

        ViewGroup products = detail.findViewById(R.id.product_list);
        assertEquals(2, products.getChildCount());
        // Row 1 is Pen, with the count of 5 from msgJson.
        assertEquals("Pen", ((TextView) products.getChildAt(1).findViewById(R.id.section_title)).getText().toString());
        assertEquals("5", ((TextView) products.getChildAt(1).findViewById(R.id.crm_contract_num)).getText().toString());
        // 600 + 100 = 700, which this view prints as "700.0", unlike the money page's "700".
        assertEquals("700.0", ((TextView) detail.findViewById(R.id.crm_total_money)).getText().toString());
    }
}
