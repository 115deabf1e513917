/*
 * Tests the admission notice publish form (type 1354), opened as PublishMessage for a school group
 * that has been created and synced to the device. The form's fields are filled through pick and
 * the date picker, and the title button sends. The asserts read the message the fake server stored
 * and its parsed msgJson. The last test checks which of the school's child groups the person
 * picker offers.
 */
package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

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
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** Freshmen welcome: an admission notice is published from the school's publish menu. */
public class PublishAdmissionNoticeTest extends AppTest {

    /**
     * The school group as the store records it; its id and number address the form.
     */
    private JsonObject school;

    /** Signs in with a school group synced to the device and opens the admission notice form. */
    private Activity openForm() throws Exception {
        signInWithSchool();
        return open();
    }

    private void signInWithSchool() throws Exception {
        register("13800000016", "secret1");
        Activity login = AppStartTest.signIn("13800000016", "secret1");
        assertNotNull(awaitNextStarted(login));
        // Empties the queue of activities the sign-in page started for a result. The loop body is
        // empty because each call already removes one.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // What the sign-in opened is not this test's screen.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"North School\"}]}");
        // The sync stores the new group on the device, and settle waits for it, since the form
        // reads the group locally.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        school = server.getStore().list("groups").get(0);
    }

    private Activity open() {
        // The form is not settled here; callers settle when they need loaded data.
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), school.get("id").getAsString(),
                school.get("number").getAsString(), "North School", "1", "1354")).setup().get();
    }

    private static void send(Activity form) {
        form.findViewById(R.id.title_right_img_btn).performClick();
    }

    @Test
    public void admissionNoticeIsPublishedToTheChosenFreshmen() throws Exception {
        Activity form = openForm();
        pick(form, R.id.avatar_item, "http://127.0.0.1/cover.png");
        // The person pick returns JSON holding the chosen groupIds and a totalCount; the groupIds
        // end up in the message.
        pick(form, R.id.person_item, "{\"groupIds\":[\"" + school.get("id").getAsString() + "\"],\"totalCount\":30}");
        form.findViewById(R.id.time_item).performClick();
        DateHourPicker picker = form.findViewById(R.id.date_picker);
        // The end date is two days ahead: 2*24*3600*1000L is 172,800,000 ms, computed as a long.
        picker.setDate(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L));
        picker.findViewById(R.id.ok).performClick();
        pick(form, R.id.content_item, "{\"title\":\"Welcome, freshmen\"}");

        send(form);
        for (int i = 0; i < 5 && !form.isFinishing(); i++) {
            settle();
        }

        assertTrue(form.isFinishing());
        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1354", sent.get("type").getAsString());
        JsonObject notice = JsonParser.parseString(sent.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals("Welcome, freshmen", notice.get("title").getAsString());
        assertEquals("http://127.0.0.1/cover.png", notice.get("cover").getAsString());
        // The audience in msgJson is the group the person pick returned.
        assertEquals(school.get("id").getAsString(), notice.get("groupIds").getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void noticeWithoutCoverIsNotSent() throws Exception {
        Activity form = openForm();
        // Only the content is filled in: without a cover, send leaves the form open and stores
        // nothing.
        pick(form, R.id.content_item, "{\"title\":\"Welcome, freshmen\"}");

        send(form);
        settle();

        assertTrue(!form.isFinishing());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void freshmenAreOfferedTheSchoolsClassesThatHadNoNoticeYet() throws Exception {
        signInWithSchool();
        // This closing fragment ends each new group's JSON with the school as its parent; the
        // three groups have types 2, 2 and 3.
        String parent = ",\"parentId\":" + school.get("id").getAsString() + "}";
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"2\"" + parent
                + ",{\"name\":\"Class 2\",\"type\":\"2\"" + parent + ",{\"name\":\"Staff\",\"type\":\"3\"" + parent + "]}");
        // get(1) is the first group added after the school, which relies on the store keeping
        // insertion order.
        String class1 = server.getStore().list("groups").get(1).get("id").getAsString();
        // An admission notice went to Class 1 before.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + school.get("number").getAsString()
                + "\",\"type\":\"1354\",\"msgJson\":\"{\\\"title\\\":\\\"Welcome\\\",\\\"groupIds\\\":[\\\"" + class1 + "\\\"]}\"}}");
        // The school's page was opened before its publish menu.
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "North School",
                school.get("id").getAsString(), "1", null, null, true);
        Activity form = open();
        settle();

        // The person field starts the class picker for a result; its intent is opened and settled.
        form.findViewById(R.id.person_item).performClick();
        Activity classes = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(form).getNextStartedActivityForResult().intent).setup().get();
        settle();
        recyclerRow(classes, 0);
        View rows = classes.getWindow().getDecorView();
        assertTrue(showsText(rows, "Class 2"));
        // The picker leaves out the class that already had a notice, and the type-3 group.
        assertFalse(showsText(rows, "Class 1") || showsText(rows, "Staff"));
    }
}
