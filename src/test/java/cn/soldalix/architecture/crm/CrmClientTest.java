/*
 * Tests making a CRM client from a sales group's client picker. The client's name, address and
 * class count come from row results, and its contact from the contact screen. Saving is refused
 * while a name or contact is missing. signInWithGroup() gives a synced Sales group number. Row
 * screens are either answered directly with pick() or driven for real with searchAddress() and
 * contactScreen(), and open() builds whichever host class an intent names. The last step of the
 * main test returns the form's result to the picker, which reloads and hands back the chosen
 * client.
 */
package cn.soldalix.architecture.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ContactInfo;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.CreateGroup;
import cn.soldalix.groups.ui.NormalActivity;

/** CRM clients: made from the client picker of a sales group, with a contact and an address searched, then chosen. */
public class CrmClientTest extends AppTest {

    /** Signs in, makes a sales group on the server and lets the app sync it; returns its number. */
    private String signInWithGroup() throws Exception {
        register("13800000012", "secret1");
        Activity login = AppStartTest.signIn("13800000012", "secret1");
        assertNotNull(awaitNextStarted(login));
        // The empty loop drains every request started by the sign-in screen.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        return server.getStore().list("groups").get(0).get("number").getAsString();
    }

    private static Activity open(Intent intent) {
        // Intents naming CreateGroup are built as CreateGroup; all others are hosted by
        // NormalActivity.
        Class<? extends Activity> c = CreateGroup.class.getName().equals(intent.getComponent().getClassName())
                ? CreateGroup.class : NormalActivity.class;
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Clicks a row and hands back what the screen it opens would return; the request code. */
    private static int pick(Activity form, int rowId, Intent data) {
        form.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, data);
        // The high 16 bits can hold a fragment index, so only the low 16 are the row's code.
        return next.requestCode & 0xffff;
    }

    /**
     * Clicks the form's address row, searches the place on the address page that it opens (the
     * phone in Springfield, its location allowed), picks the place found and hands it back; the
     * request code.
     */
    private static int searchAddress(Activity form, String place) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions, an enabled network provider and a fresh fix near 39.8, -89.6 let
        // the address page locate the phone.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.8);
        here.setLongitude(-89.6);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // Sets "Springfield" as the located city. The finally block clears it even if an assertion
        // fails, so later tests do not inherit it.
        LocationClient.locateIn(null, "Springfield", null);
        try {
            form.findViewById(R.id.address_item).performClick();
            ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
            Activity search = open(next.intent);
            settle();
            ((EditText) search.findViewById(R.id.text)).setText(place);
            // Typing the place and pressing the title button runs the search.
            search.findViewById(R.id.title_right_btn).performClick();
            settle();
            ListView found = layOutList(search);
            assertTrue(showsText(found, place));
            found.performItemClick(found.getChildAt(0), 0, 0);
            settle();
            // Picking a place finishes the address page with its result.
            assertTrue(search.isFinishing());
            shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
            return next.requestCode & 0xffff;
        } finally {
            LocationClient.locateIn(null, null, null);
        }
    }

    /** Opens the client form from the group's client picker. */
    private static Activity openForm(Activity picker) {
        picker.findViewById(R.id.title_right_img_btn).performClick();
        return open(shadowOf(picker).getNextStartedActivityForResult().intent);
    }

    /** Fills the contact screen that the form's add row opens and presses OK. */
    private static Activity contactScreen(Activity form, String name, String mobile) {
        form.findViewById(R.id.add_contact_item).performClick();
        // Peeking leaves the request queued, so callers can later take it with
        // getNextStartedActivityForResult to deliver the contact.
        Activity contact = open(shadowOf(form).peekNextStartedActivityForResult().intent);
        ((EditText) contact.findViewById(R.id.crm_contact_info_name)).setText(name);
        ((EditText) contact.findViewById(R.id.crm_contact_info_mobile)).setText(mobile);
        contact.findViewById(R.id.title_right_img_btn).performClick();
        return contact;
    }

    @Test
    public void clientIsCreatedFromThePickerListedAndChosen() throws Exception {
        String groupNumber = signInWithGroup();
        Activity picker = open(NormalActivity.createCrmClientSelectIntent(
                RuntimeEnvironment.getApplication(), groupNumber, "Sales"));
        Activity form = openForm(picker);
        // Each row uses its own request code: 103 for name, 102 for address and 110 for class
        // count.
        assertEquals(103, pick(form, R.id.name_item, new Intent().putExtra("text", "North School")));
        assertEquals(102, searchAddress(form, "1 Hill Road"));
        assertEquals(110, pick(form, R.id.class_count_item, new Intent().putExtra("text", "12")));
        Activity contact = contactScreen(form, "Ann Lee", "13900000001");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(contact).getResultIntent());

        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(form.isFinishing());
        JsonObject kept = server.getStore().list("crmClients").get(0);
        assertEquals("North School", kept.get("name").getAsString());
        // The address metadata must hold both the searched place and the located city.
        assertTrue(kept.get("metaDatas").toString().contains("1 Hill Road"));
        assertTrue(kept.get("metaDatas").toString().contains("Springfield"));
        assertEquals("Ann Lee", server.getStore().list("crmContacts").get(0).get("name").getAsString());
        // Back in the picker the list reloads with the new client, and a click hands it back.
        shadowOf(picker).receiveResult(new Intent(form.getIntent()), Activity.RESULT_OK, new Intent());
        settle();
        ListView list = picker.findViewById(R.id.list);
        assertTrue(showsText(list, "North School"));
        // The first row after the headers is the new client, and clicking it returns it as JSON
        // text.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        CrmClientInfoResp.ClientInfo chosen = CrmClientInfoResp.ClientInfo.parseJson(
                shadowOf(picker).getResultIntent().getStringExtra("text"));
        assertEquals(kept.get("id").getAsLong(), chosen.getId().longValue());
    }

    @Test
    public void clientWithoutContactOrNameIsNotSent() throws Exception {
        String groupNumber = signInWithGroup();
        Activity form = openForm(open(NormalActivity.createCrmClientSelectIntent(
                RuntimeEnvironment.getApplication(), groupNumber, "Sales")));
        // The first press has every field empty. The second follows a name, an address and a class
        // count but still no contact, and neither press sends anything.
        form.findViewById(R.id.title_right_img_btn).performClick();
        pick(form, R.id.name_item, new Intent().putExtra("text", "North School"));
        // The address is answered with a "place" extra instead of a real search.
        pick(form, R.id.address_item, new Intent().putExtra("place", "1 Hill Road"));
        pick(form, R.id.class_count_item, new Intent().putExtra("text", "12"));
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(!form.isFinishing());
        assertTrue(server.getStore().list("crmClients").isEmpty());
    }

    @Test
    public void contactIsAddedToTheClientForm() throws Exception {
        String groupNumber = signInWithGroup();
        Activity form = openForm(open(NormalActivity.createCrmClientSelectIntent(
                RuntimeEnvironment.getApplication(), groupNumber, "Sales")));

        Activity contact = contactScreen(form, "Ann Lee", "13900000001");
        assertTrue(contact.isFinishing());
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(contact).getResultIntent());

        // The contact screen's result is ContactInfo JSON carrying the typed mobile.
        ContactInfo info = ContactInfo.parse(shadowOf(contact).getResultIntent().getStringExtra("text"));
        assertEquals("13900000001", info.getMobile());
        assertTrue(showsText(form.getWindow().getDecorView(), "Ann Lee"));
    }

    @Test
    public void contactWithoutMobileStaysOnItsScreen() throws Exception {
        String groupNumber = signInWithGroup();
        Activity form = openForm(open(NormalActivity.createCrmClientSelectIntent(
                RuntimeEnvironment.getApplication(), groupNumber, "Sales")));

        // An empty mobile keeps the contact screen open with no result set.
        Activity contact = contactScreen(form, "Ann Lee", "");

        assertTrue(!contact.isFinishing());
        assertEquals(null, shadowOf(contact).getResultIntent());
    }
}
