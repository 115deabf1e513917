/*
 * Checks the page where a teacher picks students to answer a message again. openPicker registers a
 * student and a teacher, signs the teacher in, creates a class group and joins the student to it
 * as user type 4. It then opens the picker for message 77 of type 1002 and keeps the student's id
 * in a field. One test picks the student's row and confirms, then expects the page to finish and
 * the server to hold a 1002 message with originalId 77 addressed to the student. The other
 * confirms with nobody picked and expects a toast and no message.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A teacher picks the students who answer a message again (its card's menu); they get it as a private 1002. */
public class SelectAgainAnswerTest extends AppTest {

    private String student;

    private Activity openPicker() throws Exception {
        register("13800027102", "secret2");
        // The student registers first, but only the teacher, registered second, is signed in.
        register("13800027101", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800027101", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Seven\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        // Finds the student's server id by mobile, both to join them to the class and to match
        // their row later.
        for (JsonObject u : server.getStore().list("users")) {
            if ("13800027102".equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        postAsUser("/base/group/join.json", "{\"relations\":[{\"groupId\":\"" + number + "\",\"userId\":\""
                + student + "\",\"userType\":\"4\"}]}");
        Activity picker = Robolectric.buildActivity(NormalActivity.class, NormalActivity.newAgainAnswerIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), null, number, "1", "77", "1002"))
                .setup().get();
        settle();
        return picker;
    }

    @Test
    public void pickedStudentIsAskedToAnswerAgain() throws Exception {
        Activity picker = openPicker();
        ListView list = find(picker.findViewById(R.id.content_frame), ListView.class);
        // Stays -1 until a row for the student is found; if several match, the last one wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GroupRelationInfo && student.equals(((GroupRelationInfo) item).getUserId())) row = i;
        }
        assertTrue(row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        picker.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(picker.isFinishing());
        // Nothing was posted before, so the first stored message is the one the picker sent.
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1002", kept.get("type").getAsString());
        // originalId is the "77" passed to the picker intent, read back as a number.
        assertEquals(77L, kept.get("originalId").getAsLong());
        assertEquals(student, kept.getAsJsonArray("toUsers").get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void noStudentPickedSendsNothing() throws Exception {
        Activity picker = openPicker();
        picker.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.please_select_again_answer_student), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
