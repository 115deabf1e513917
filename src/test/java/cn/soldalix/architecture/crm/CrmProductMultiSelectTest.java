/*
 * Exercises the contract product picker from end to end. open signs a user in, creates a group
 * under school 501 and two product prototypes on the test server, then starts NormalActivity with
 * the picker intent for that group's number and the names already on the contract. rowOf maps a
 * product name to its list position. The tests use it to click a row or to check that a row is
 * absent, and the picker's answer comes back as a JSON list under the result intent's "text"
 * extra.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.Contract;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.Utility;

/** A contract's products are ticked from the products of its school and handed back to the form. */
public class CrmProductMultiSelectTest extends AppTest {

    /** Signs in with a group of school 501 that has two products; opens the picker as a contract does. */
    private Activity open(String... chosen) throws Exception {
        register("13800000092", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000092", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Products\",\"parentId\":501}]}");
        for (String title : new String[]{"Math Book", "Reading Pen"}) {
            postAsUser("/business/crmscheme/prototype/add", "{\"prototype\":{\"schoolId\":501,\"type\":\"book\","
                    + "\"typeName\":\"Books\",\"title\":\"" + title + "\"}}");
        }
        // The picker is keyed by the group's number, read from the first stored group, which is
        // the one posted just above.
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        // The chosen names are wrapped in a new ArrayList before being handed to the intent
        // factory.
        Activity picker = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createProductSelectIntent(
                RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(chosen)), number)).setup().get();
        settle();
        return picker;
    }

    /**
     * Scans the adapter from the top and returns the first position whose product name matches, or
     * -1 when none does. Calling equals on the given name keeps a null product name from throwing.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Contract.ContractProduct) list.getAdapter().getItem(i)).getProductName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tickedProductsGoBackToTheContract() throws Exception {
        Activity picker = open();
        ListView list = picker.findViewById(android.R.id.list);
        // The row is clicked with a null view and id 0, so only the position found by rowOf
        // matters.
        list.performItemClick(null, rowOf(list, "Reading Pen"), 0);
        picker.findViewById(R.id.title_right_img_btn).performClick();

        // Pressing the title bar's right button ends the picker, which then reports its ticked
        // products in the result intent.
        assertTrue(picker.isFinishing());
        List<Contract.ContractProduct> back = Utility.fromJsonList(
                shadowOf(picker).getResultIntent().getStringExtra("text"), Contract.ContractProduct.class);
        assertEquals(1, back.size());
        assertEquals("Reading Pen", back.get(0).getProductName());
        // Reading Pen was posted second by open's loop, so its server id is that of the stored
        // prototype at index 1.
        assertEquals(server.getStore().list("crmPrototypes").get(1).get("id").getAsLong(),
                back.get(0).getProductId().longValue());
    }

    @Test
    public void productsTheContractHoldsAreNotListed() throws Exception {
        ListView list = open("Math Book").findViewById(android.R.id.list);

        // Math Book was passed as already chosen, so it is missing from the list while Reading Pen
        // stays.
        assertEquals(-1, rowOf(list, "Math Book"));
        assertFalse(rowOf(list, "Reading Pen") < 0);
    }
}
