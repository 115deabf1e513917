/*
 * Publishes a VR class, message type 1077, from PublishMessage in a newly added group.
 * writeVrClass always fills in the name. When asked to, it also seeds two categories for the
 * group, picks the course through the picker's result round trip, chooses the form from a dialog
 * and sets the start time on the date-hour picker, then sends. The time it picks is saved in the
 * picked field so the first test can compare it with the stored message. Without the course step,
 * the second test expects a toast and no stored message.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.utils.DateUtils;

/** A VR class is published from the publish menu with its name and the course picked among the class's VR courses, and kept by the server. */
public class PublishVrClassTest extends AppTest {

    /**
     * The date the picker reported after setDate. It is set only when a course is picked, and
     * compared with the stored setTime after formatting by DateUtils.formatServerTime.
     */
    private Date picked;

    /**
     * With pickCourse false only the name is typed before the send. With true, the course, form
     * and start time are set as well.
     */
    private Activity writeVrClass(String mobile, boolean pickCourse) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Ten\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Ten", "1", "1077")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.name)).setText("Volcano tour");
        if (pickCourse) {
            // The group's categories: a medal group, and its VR course; the picker lists the course
            // alone and hands it back.
            server.getStore().put("categories", "40", JsonParser.parseString("{\"id\":40,\"type\":\"4\",\"name\":\"Conduct\",\"groupId\":\""
                    + group.get("number").getAsString() + "\",\"status\":\"1\"}").getAsJsonObject());
            server.getStore().put("categories", "41", JsonParser.parseString("{\"id\":41,\"type\":\"1077\",\"name\":\"Geography\",\"groupId\":\""
                    + group.get("number").getAsString() + "\",\"status\":\"1\"}").getAsJsonObject());
            publish.findViewById(R.id.course).performClick();
            // The picker is built from the intent the click started for a result, and its result
            // intent goes back to the publish page as RESULT_OK.
            Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
            Activity courses = Robolectric.buildActivity(NormalActivity.class, picker).setup().get();
            settle();
            assertFalse(showsText(courses.getWindow().getDecorView(), "Conduct"));
            tapText(courses.getWindow().getDecorView(), "Geography");
            shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, shadowOf(courses).getResultIntent());
            // Live and recorded, starting at the hour picked on the date-hour picker.
            publish.findViewById(R.id.form).performClick();
            ((android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
            publish.findViewById(R.id.start_time).performClick();
            DateHourPicker time = publish.findViewById(R.id.date_picker);
            // The date is set one hour ahead of now. The date the picker then reports is kept,
            // rather than the Date passed in, so the assertion compares against what the picker
            // holds.
            time.setDate(new Date(System.currentTimeMillis() + 3600000L));
            picked = time.getDate();
            time.findViewById(R.id.ok).performClick();
        }
        // The send is followed by two settle() calls before the tests read the store.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void vrClassIsPublishedWithItsCourse() throws Exception {
        writeVrClass("13800023151", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1077", kept.get(0).get("type").getAsString());
        assertEquals("Volcano tour", kept.get(0).get("title").getAsString());
        // The course is checked only by its name appearing somewhere in the stored message's JSON.
        assertTrue(kept.get(0).toString().contains("Geography"));
        // The start time is read from the first entry of the times array and must equal the picked
        // date in the server time format.
        assertEquals(DateUtils.formatServerTime(picked), kept.get(0).getAsJsonArray("times").get(0).getAsJsonObject().get("setTime").getAsString());
    }

    @Test
    public void vrClassWithoutACourseIsNotSent() throws Exception {
        Activity publish = writeVrClass("13800023152", false);
        // With no course, the publish page shows the empty-course toast and nothing is stored.
        assertEquals(publish.getString(R.string.publish_vr_class_err_empty_course), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
