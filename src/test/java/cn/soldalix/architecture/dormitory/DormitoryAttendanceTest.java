/*
 * Checks taking attendance for one dormitory room and storing it as a message. openRoom registers
 * a student and a signed-in user, creates a school group, and records the school in GroupSession.
 * It puts the student into place 711 straight into the server's store and, when asked, adds an
 * attendance period for the school. It then opens the room page and lays it out at a fixed size.
 * With a period, submitting stores a type-128401 message with the student's row; without one, a
 * please-select toast appears and nothing is sent.
 */
package cn.soldalix.architecture.dormitory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A dormitory room's attendance taken for a period of the school and kept as its message. */
public class DormitoryAttendanceTest extends AppTest {

    /**
     * Server user id of the student, found by mobile number in openRoom.
     */
    private String student;

    private Activity openRoom(boolean withPeriod) throws Exception {
        // The first number is the student living in the room; the second is the user who signs in
        // and takes attendance.
        register("13800002882", "secret2");
        register("13800002881", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800002881", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Hill School\"}]}");
        JsonObject school = server.getStore().list("groups").get(0);
        String schoolId = school.get("id").getAsString();
        // Looks up the student by mobile; if no user matches, student stays null.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800002882".equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        // Records the school group on the app side with its number, name, id and group type "1".
        GroupSession.updateGroup(null, school.get("number").getAsString(), null, "Hill School", schoolId, "1", null, null, true);
        JsonObject lives = new JsonObject();
        lives.addProperty("placeId", 711);
        lives.addProperty("userId", student);
        // Writes the relation straight into the store, so the student lives in place 711, the room
        // that is opened below.
        server.getStore().put("dormitoryRelations", "1", lives);
        if (withPeriod) {
            // The period belongs to the school, with type "2" and value "21"; the stored message's
            // extension later reports this type "2".
            JsonObject period = new JsonObject();
            period.addProperty("groupId", schoolId);
            period.addProperty("type", "2");
            period.addProperty("value", "21");
            server.getStore().put("attendancePeriods", "1", period);
        }
        // Opens room 711, labeled "Floor 1" and "101", in the given school.
        Activity page = Robolectric.buildActivity(NormalActivity.class, DormitoryAttendanceFragment.newIntent(
                RuntimeEnvironment.getApplication(), 71L, Long.parseLong(schoolId), 711, "Floor 1", "101")).setup().get();
        settle();
        View root = page.getWindow().getDecorView();
        // Measures and lays out the whole window at exactly 720×2000, so the room's rows have a
        // size before the tests look at them.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        return page;
    }

    @Test
    public void roomAttendanceIsTakenAndKept() throws Exception {
        Activity page = openRoom(true);
        // The student's row shows their mobile number.
        assertTrue(showsText(page.getWindow().getDecorView(), "13800002882"));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(page.isFinishing());

        JsonObject kept = server.getStore().list("messages").get(0);
        // Attendance is stored as a message of type 128401.
        assertEquals("128401", kept.get("type").getAsString());
        // extension is itself a JSON string; its type is the period's type "2".
        assertEquals("2", JsonParser.parseString(kept.get("extension").getAsString()).getAsJsonObject().get("type").getAsString());
        // Each entry of tableData.data is a JSON string of one row, so it is parsed again to read
        // its fields.
        JsonObject row = JsonParser.parseString(kept.getAsJsonObject("tableData").getAsJsonArray("data").get(0).getAsString())
                .getAsJsonObject();
        assertEquals(student, row.get("userId").getAsString());
        assertEquals(711, row.get("placeId").getAsInt());
        // The student's row carries status "1", taken without being changed on the page.
        assertEquals("1", row.get("status").getAsString());
    }

    @Test
    public void withoutAPeriodNothingIsSent() throws Exception {
        Activity page = openRoom(false);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // The toast is the please-select format filled with the work-time-type label, and the page
        // stays open.
        assertEquals(page.getString(R.string.please_select_fmt_toast, page.getString(R.string.work_time_type)),
                ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
