/*
 * Checks that the clothing, dormitory and articles welcome notices reach the stub server as one
 * message record carrying the title, the receiving group and the picked ids. Every test goes
 * through fillForm, which signs in, creates and syncs a school, marks it as the open group and
 * fills and sends a PublishMessage form of the given type. The tests then read the first stored
 * "messages" record and parse its msgJson string a second time to check the details. fillForm also
 * sets the school field, so it has to run before any assertion reads that field.
 */
package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** Freshmen welcome: clothing, dormitory and articles notices are published from the school's publish menu. */
public class PublishWelcomeNoticeTest extends AppTest {

    /**
     * Holds the server's first group record; fillForm sets it and the group-id assertions read it,
     * so it has no value before fillForm runs.
     */
    private JsonObject school;

    /**
     * Signs in with a school group synced to the device, opens the form of the type and fills it,
     * handing back the choice row's pick.
     */
    private Activity fillForm(String type, String title, int choiceRow, String choice) throws Exception {
        // Every test can use the same mobile because each one gets a fresh in-memory stub server
        // from AppTest's setup.
        register("13800000133", "secret1");
        Activity login = AppStartTest.signIn("13800000133", "secret1");
        // A sign-in that starts no next page within about 10 s returns null, and the test fails
        // here rather than on a later, less clear step.
        assertNotNull(awaitNextStarted(login));
        // The group is created on the server with the user's token, so the app only learns of it
        // through the sync below.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        // The sync reply arrives asynchronously; settle runs the main looper for about a second so
        // that it is applied.
        settle();
        // get(0) depends on the store holding only the one group added above.
        school = server.getStore().list("groups").get(0);
        // The school's page was opened: the publish menu belongs to it.
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "North School",
                school.get("id").getAsString(), "1", null, null, true);
        // setup() takes the form through create, start and resume, so its rows exist before they
        // are clicked.
        Activity form = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), school.get("id").getAsString(),
                school.get("number").getAsString(), "North School", "1", type)).setup().get();
        ((EditText) form.findViewById(R.id.title_item).findViewById(R.id.value)).setText(title);
        // pick clicks the row and hands back its JSON as the "text" extra with RESULT_OK, as the
        // picker page would.
        pick(form, R.id.person_item, "{\"groupIds\":[\"" + school.get("id").getAsString() + "\"],\"totalCount\":30}");
        pick(form, R.id.publish_role_item, "{\"finishMethod\":\"1\"}");
        pick(form, choiceRow, choice);
        ((EditText) form.findViewById(R.id.text_wrapper).findViewById(R.id.text)).setText("See the sheet");
        // The right button of the title bar sends the form.
        form.findViewById(R.id.title_right_img_btn).performClick();
        // The loop allows up to five settle rounds (about 5 s) and stops as soon as the form
        // finishes. A form that never finishes is still returned open, which is what the no-title
        // test checks.
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }
        return form;
    }

    @Test
    public void clothingNoticeIsPublishedWithTheChosenClothing() throws Exception {
        Activity form = fillForm("1358", "Uniforms", R.id.clothing_item, "{\"clothingIds\":[11,12]}");

        assertTrue(form.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1358", sent.get("type").getAsString());
        // msgJson is stored as a string holding JSON, so it is parsed again to reach its fields.
        JsonObject detail = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals("Uniforms", detail.get("title").getAsString());
        // Reading index 1 checks that the order is kept: from [11,12] the second id must be 12.
        assertEquals(12, detail.get("clothingIds").getAsJsonArray().get(1).getAsInt());
        assertEquals(school.get("id").getAsString(), detail.get("groupIds").getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void dormitoryNoticeIsPublishedWithTheDormsToChooseFrom() throws Exception {
        // The school's room 12 on Floor 1, with its bed.
        server.getStore().put("dormitoryPlaces", "11", JsonParser.parseString(
                "{\"id\":11,\"rooms\":[{\"id\":12,\"name\":\"Room 101\",\"floorName\":\"Floor 1\"}]}").getAsJsonObject());
        // The bed links to room 12 through dormId "12", so the room shows one bed.
        server.getStore().put("dormBeds", "14", JsonParser.parseString("{\"id\":14,\"dormId\":\"12\",\"bedNo\":\"1\"}").getAsJsonObject());
        Activity form = fillForm("1356", "Dorms", R.id.optional_dormitory_item, "{\"selectedIds\":[\"12\",\"13\"]}");

        assertTrue(form.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1356", sent.get("type").getAsString());
        JsonObject detail = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        // From the picked [12,13], index 1 must be 13, although only room 12 exists in the store.
        assertEquals(13, detail.get("dormIds").getAsJsonArray().get(1).getAsInt());
        // The card's publication (its categoryId), as a freshman's Choose opens it: the room's floor and bed.
        Activity floors = Robolectric.buildActivity(NormalActivity.class, StudentDormitoryBuildingDetailFragment.newIntent(
                RuntimeEnvironment.getApplication(), sent.get("categoryId").getAsString(), sent.get("id").getAsString())).setup().get();
        // Lets the floors page load its data from the server before its views are searched.
        settle();
        assertTrue(showsText(floors.getWindow().getDecorView(), "Floor 1"));
        // The format arguments 0 and 1 follow from the single bed record stored for room 12 in
        // this fresh store.
        assertTrue(showsText(floors.getWindow().getDecorView(), floors.getString(R.string.dormitory_beds_used_fmt, 0, 1)));
    }

    @Test
    public void articlesReservationIsPublishedWithTheArticles() throws Exception {
        Activity form = fillForm("1357", "Bedding", R.id.reserve_item, "{\"articleIds\":[21,22]}");

        assertTrue(form.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1357", sent.get("type").getAsString());
        JsonObject detail = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals(22, detail.get("articleIds").getAsJsonArray().get(1).getAsInt());
        assertEquals("Bedding", detail.get("title").getAsString());
    }

    @Test
    public void noticeWithoutTitleIsNotSent() throws Exception {
        // A title made only of spaces counts as missing: the form stays open after the five settle
        // rounds, and the store holds no message.
        Activity form = fillForm("1358", "  ", R.id.clothing_item, "{\"clothingIds\":[11]}");

        assertFalse(form.isFinishing());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
