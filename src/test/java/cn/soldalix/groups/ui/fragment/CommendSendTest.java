/*
 * Covers the praise flow (1048) for a class of type "2". A teacher and a student register, the
 * teacher creates the class, and the student joins it with userType 4. On the praise page the
 * student is picked from the class's members. The title button then opens the send step,
 * SendToFragment, for a result. That step stores the message with the student in toUserIds and in
 * praiseInfos and returns RESULT_OK, and handing that result back closes the praise page. A praise
 * text made only of spaces stops at a toast, and the send step is never started.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A praise (1048) written for a student picked from the class's students goes on to its send step, which sends it and closes both pages. */
public class CommendSendTest extends AppTest {

    /**
     * Filled by praisePage with the student's server id. The assertions compare stored recipients
     * against it.
     */
    private String student;

    /** The praise page of a class with a student (the student's account joined as userType 4). */
    private Activity praisePage(String mobile, String studentMobile) throws Exception {
        // The student registers first and only the teacher signs in, so every API post below runs
        // as the teacher.
        register(studentMobile, "secret2");
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\",\"type\":\"2\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // The student's id is found by mobile. If nothing matches, the field keeps whatever value
        // it had before.
        for (JsonObject u : server.getStore().list("users")) {
            if (studentMobile.equals(u.get("mobile").getAsString())) student = u.get("id").getAsString();
        }
        // The relation uses the group's number as groupId, and userType "4" makes the joined user
        // a student of the class.
        postAsUser("/base/group/join.json", "{\"relations\":[{\"groupId\":\"" + group.get("number").getAsString()
                + "\",\"userId\":\"" + student + "\",\"userType\":\"4\"}]}");
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class One", "2", "1048")).setup().get();
        settle();
        return publish;
    }

    /** Picks the student on the picker the person row opens (the class's students) and goes on to the send step. */
    private Activity toSendStep(Activity publish, String studentMobile) throws Exception {
        publish.findViewById(R.id.item_commend_person).performClick();
        Intent intent = shadowOf(publish).getNextStartedActivityForResult().intent;
        // visible() attaches the picker's views so tapText can find and tap the student's mobile.
        Activity picker = Robolectric.buildActivity(GroupMembers.class, intent).setup().visible().get();
        settle();
        tapText(picker.getWindow().getDecorView(), studentMobile);
        picker.findViewById(R.id.title_right_img_btn).performClick();
        // The picker's own result code and intent are handed back to the praise page, the same way
        // the framework delivers a result.
        shadowOf(publish).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The right title button checks the praise and, if it passes, starts the send step.
        publish.findViewById(R.id.title_right_btn).performClick();
        return publish;
    }

    @Test
    public void praiseIsSentFromItsSendStep() throws Exception {
        Activity publish = praisePage("13800024801", "13800024803");
        // The type and the text are picked from the platform's praise types (category type 108) and
        // texts (142), which the type row and the template button open; the school level goes to the class.
        pickCategory(publish, R.id.item_commend_type, 0);
        assertEquals("School level", ((TextView) publish.findViewById(R.id.item_commend_type).findViewById(R.id.value)).getText().toString());
        pickCategory(publish, R.id.custom_id, 0);
        assertEquals("Helped a classmate", ((EditText) publish.findViewById(R.id.text)).getText().toString());
        toSendStep(publish, "13800024803");
        ShadowActivity.IntentForResult next = shadowOf(publish).getNextStartedActivityForResult();
        // A request started from a support fragment carries the fragment's index in its high 16
        // bits, so only the low 16 bits are compared with 403.
        assertEquals(403, next.requestCode & 0xffff);
        assertEquals(SendToFragment.class.getName(), next.intent.getStringExtra("na_zz"));

        Activity send = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().visible().get();
        // The send page names the class it sends to through the send_to_fmt string.
        assertTrue(showsText(send.getWindow().getDecorView(), send.getString(R.string.send_to_fmt, "Class One")));
        send.findViewById(R.id.title_right_btn).performClick();
        settle();
        // The sent praise is the first stored message. Its type, text and recipients are checked.
        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1048", kept.get("type").getAsString());
        assertTrue(kept.toString().contains("Helped a classmate"));
        assertEquals(student, kept.getAsJsonArray("toUserIds").get(0).getAsString());
        assertEquals(student, kept.getAsJsonArray("praiseInfos").get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());

        // Handing the send page's OK result back to the praise page makes the praise page finish,
        // so both pages close.
        shadowOf(publish).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        assertTrue(publish.isFinishing());
    }

    @Test
    public void praiseWithoutTextGoesNowhere() throws Exception {
        Activity publish = praisePage("13800024802", "13800024804");
        ((EditText) publish.findViewById(R.id.text)).setText(" ");
        toSendStep(publish, "13800024804");
        assertEquals(publish.getString(R.string.please_input_commend_content), ShadowToast.getTextOfLatestToast());
        // This loop takes every request the page started. That includes the picker opened by the
        // person row, and none of them may be the send step.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(publish).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(SendToFragment.class.getName(), r.intent.getStringExtra("na_zz"));
        }
    }
}
