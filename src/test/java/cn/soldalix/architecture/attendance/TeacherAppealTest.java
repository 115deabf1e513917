/*
 * Tests the attendance appeal screen against the in-memory server. The appeal helper signs a user
 * in, creates a group and posts one check-in message. It then builds the json the screen receives,
 * with that message's id or an empty id, types the reason and submits. appealIsKeptForTheRecord
 * expects one stored appeal linked to the message and a result intent carrying the reason.
 * appealWithoutARecordIsRefused expects no appeal and no result.
 */
package cn.soldalix.architecture.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.CountEditTextView;

/** A teacher appeals against an attendance record with a reason; the server keeps the appeal. */
public class TeacherAppealTest extends AppTest {

    /** Signs in, records one check-in in a new group and opens the appeal of the record the json names. */
    private Activity appeal(String mobile, boolean ofTheCheckIn, String reason) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Staff\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        // jsonData is itself a string holding a JSON array, so its inner quotes are escaped once
        // for the outer JSON and again for the Java literal.
        postAsUser("/business/message/add", "{\"groupId\":\"" + g.get("number").getAsString()
                + "\",\"type\":\"123701\",\"jsonData\":\"[{\\\"punchAddress\\\":\\\"Gate\\\",\\\"childMethod\\\":\\\"1\\\"}]\"}");
        // The check-in is the only message so far, so get(0) yields its server id.
        String record = server.getStore().list("messages").get(0).get("id").getAsString();
        // As a check-in message's card opens it: the message's json with its id, group and status.
        String json = "{\"id\":\"" + (ofTheCheckIn ? record : "") + "\",\"timeType\":\"3\",\"msgStatus\":\"1\",\"groupId\":\""
                + g.get("number").getAsString() + "\"}";
        // The group id, name and number come from the server record; the json built above is the
        // last argument.
        Activity a = Robolectric.buildActivity(NormalActivity.class, TeacherAppealFragment.newIntent(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), "1", "Staff",
                g.get("number").getAsString(), false, "Check-in", json)).setup().get();
        ((CountEditTextView) a.findViewById(R.id.edit)).getEditText().setText(reason);
        a.findViewById(R.id.title_right_img_btn).performClick();
        // One settle round lets the submit request reach the server before the caller inspects the
        // store.
        settle();
        return a;
    }

    @Test
    public void appealIsKeptForTheRecord() throws Exception {
        Activity a = appeal("13800000771", true, "I was at the gate");
        assertEquals(1, server.getStore().list("attendanceAppeals").size());
        // The appeal's recordId must equal the check-in message's id taken from the store.
        assertEquals(server.getStore().list("messages").get(0).get("id").getAsString(),
                server.getStore().list("attendanceAppeals").get(0).get("recordId").getAsString());
        // The screen returns the record's json in the "json" extra, updated with the typed reason.
        String back = shadowOf(a).getResultIntent().getStringExtra("json");
        assertTrue(back, back.contains("\"appealReason\":\"I was at the gate\""));
    }

    @Test
    public void appealWithoutARecordIsRefused() throws Exception {
        Activity a = appeal("13800000772", false, "No record");
        assertTrue(server.getStore().list("attendanceAppeals").isEmpty());
        // A null result intent shows the screen never called setResult.
        assertNull(shadowOf(a).getResultIntent());
    }
}
