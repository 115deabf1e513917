/*
 * Tests the execute screen of an account opening (type 1287) against the test server. open() signs
 * in, posts the opening with this user as executor and adds a school. It then lets Main keep the
 * group's messages on the phone and builds OpenAccountFragment for that message. chooseSchool()
 * walks the school picker and hands its result back. The tests check the state, data and replies
 * kept on the server and the executor's status kept on the phone, or that nothing changes when no
 * school is chosen.
 */
package cn.soldalix.architecture.crm.open_an_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** An account opening, kept on the phone from the group's list, is executed for a school of the server's. */
public class OpenAnAccountExecuteTest extends AppTest {

    /**
     * Id of the posted opening, set by open() and read back from the store by each test.
     */
    private String msgId;
    /**
     * The group's number, which builds the phone-side URI of its messages.
     */
    private String groupNumber;

    private Activity open() throws Exception {
        register("13800000078", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000078", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        String groupId = server.getStore().list("groups").get(0).get("id").getAsString();
        // data is a JSON string naming client 77, and the executor entry for this user starts with
        // status "1".
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + groupId + "\",\"type\":\"1287\","
                + "\"content\":\"Open the school's account\",\"data\":\"{\\\"clientId\\\":77,\\\"clientName\\\":\\\"North School\\\"}\","
                + "\"toUsers\":[{\"userId\":" + UserInfo.getInstance().getUserId() + ",\"type\":\"executor\",\"status\":\"1\"}]}}");
        // The school that the picker will list.
        postAsUser("/business/group/addSchool.json", "{\"school\":{\"name\":\"North Primary\",\"areaId\":\"5\","
                + "\"groupId\":\"31\",\"schoolType\":\"1\"}}");
        msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        // The main page's list keeps the group's messages on the phone.
        Robolectric.buildActivity(Main.class, main).setup();
        run();
        // The card's execute action opens the screen with the message's id and group.
        return Robolectric.buildActivity(NormalActivity.class, OpenAccountFragment.newIntent(
                RuntimeEnvironment.getApplication(), msgId, groupId)).setup().get();
    }

    private static void chooseSchool(Activity page) throws Exception {
        page.findViewById(R.id.relevance_school_item).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        // visible() attaches the window, so the list can be measured and laid out.
        Activity schools = Robolectric.buildActivity(NormalActivity.class, pick).setup().visible().get();
        settle();
        RecyclerView list = (RecyclerView) schools.findViewById(R.id.recycle_view);
        // A RecyclerView creates its rows only after measure and layout, so a 480 × 800 layout is
        // forced before row 0 is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(schools).getResultIntent());
    }

    @Test
    public void openingIsExecutedForTheChosenSchool() throws Exception {
        Activity page = open();
        chooseSchool(page);
        assertEquals("North Primary", ((TextView) page.findViewById(R.id.relevance_school_item)
                .findViewById(R.id.value)).getText().toString());
        ((EditText) page.findViewById(R.id.text)).setText("done");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().get("messages", msgId);
        // Executing moves the server copy to state "8".
        assertEquals("8", kept.get("state").getAsString());
        String data = kept.get("data").getAsString();
        // The school is added to data beside the original clientId 77.
        assertTrue(data, data.contains("\"clientId\":77") && data.contains("\"peSchoolName\":\"North Primary\""));
        // The reply joins the school name and the typed text with a comma: North Primary,done.
        assertTrue(kept.get("replies").toString(), kept.get("replies").toString().contains("North Primary,done"));
        assertTrue(page.isFinishing());
        // The executor's place in the kept copy reads "8", which its card takes as executed (no "Immediately execute").
        String items = ContentQueries.Message2.queryProperty(page, MessageManager.buildGroupUri(groupNumber), "nuIds",
                msgId, UserInfo.getInstance().getUserId());
        assertTrue(items, items.contains("\"status\":\"8\""));
    }

    @Test
    public void nothingIsSentBeforeASchoolIsChosen() throws Exception {
        Activity page = open();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // Without a school the message gets no state, and the screen stays open.
        assertFalse(server.getStore().get("messages", msgId).has("state"));
        assertFalse(page.isFinishing());
    }
}
