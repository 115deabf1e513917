/*
 * Drives the group leave settings pages and the leave publishing pages against the test server,
 * then checks what the server store keeps. Each test creates a fresh group through
 * `signInWithGroup`, which registers, signs in and adds the group the way the app's group page
 * does. One path adds leave types, one sets backup persons, and one sets a day-limited rule whose
 * approvers a later leave is sent to. The rest cover refusals: no name, no day limit, no approver.
 * The last test sends a teacher's leave through the publish page and reads back its table data,
 * times and the card's locally kept content.
 */
package app.groups.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Leave settings of a group: its leave types and backup persons. */
public class LeaveTest extends AppTest {

    /**
     * Returns the first group in the store, so it relies on the new group being the only one kept
     * at that point.
     */
    private JsonObject signInWithGroup(String mobile, String type) throws Exception {
        register(mobile, "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // A null intent here means sign-in never reached the main page, and the rest would act as
        // nobody.
        assertNotNull(main);
        // The group is created as the app's group page does, which keeps it on the device too.
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType(type);
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        // Waits for the add request to reach the server before the store is read.
        settle();
        return server.getStore().list("groups").get(0);
    }

    @Test
    public void leaveTypeIsAddedToTheGroup() throws Exception {
        JsonObject group = signInWithGroup("13800000042", "1");
        String number = group.get("number").getAsString();
        // The type page saves the name under this group's number when the title-bar button is
        // tapped.
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                LeaveTypeSettingFragment.newIntent(RuntimeEnvironment.getApplication(), number)).setup().get();
        ((EditText) page.findViewById(R.id.edit)).setText("Sick leave");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("categories").get(0);
        assertEquals("Sick leave", kept.get("name").getAsString());
        // The page files every leave type it saves under category type "36".
        assertEquals("36", kept.get("type").getAsString());
        assertEquals(number, kept.get("groupId").getAsString());
        // A successful save closes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void leaveTypeWithoutNameIsNotSent() throws Exception {
        signInWithGroup("13800000043", "1");
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                LeaveTypeSettingFragment.newIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.leave_setting_input_type_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("categories").isEmpty());
        // The page stays open so the user can type a name.
        assertFalse(page.isFinishing());
    }

    @Test
    public void backupPersonsAreSetFromTheGroupsMembers() throws Exception {
        JsonObject group = signInWithGroup("13800000044", "1");
        String number = group.get("number").getAsString();
        Activity page = Robolectric.buildActivity(NormalActivity.class, GroupLeaveSettingFragment.newIntent(
                RuntimeEnvironment.getApplication(), number, "Class One", group.get("id").getAsString())).setup().get();
        settle();
        // The backups row starts the member picker for a result.
        page.findViewById(R.id.backups_person_item).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(picker);
        // The member picker hands back the chosen members of the group.
        JsonObject me = server.getStore().list("relations").get(0);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "[" + me + "]"));
        settle();

        // Leave settings are kept per group under the group's number.
        JsonObject kept = server.getStore().get("leaveSettings", number);
        assertEquals(me.get("userId").getAsString(),
                kept.getAsJsonArray("persons").get(0).getAsJsonObject().get("userId").getAsString());
        // A fresh page must read the saved persons back from the server and show the member's name
        // in the row's value.
        Activity reopened = Robolectric.buildActivity(NormalActivity.class, GroupLeaveSettingFragment.newIntent(
                RuntimeEnvironment.getApplication(), number, "Class One", group.get("id").getAsString())).setup().get();
        settle();
        TextView persons = reopened.findViewById(R.id.backups_person_item).findViewById(R.id.value);
        assertEquals(me.get("name").getAsString(), persons.getText().toString());
    }

    @Test
    public void leaveIsSentToTheApproversOfTheRuleCoveringItsDays() throws Exception {
        JsonObject group = signInWithGroup("13800000045", "1");
        String number = group.get("number").getAsString();
        String id = group.get("id").getAsString();
        // The signed-in user's relation serves as the approver both for the rule and for the
        // leave's check.
        JsonObject me = server.getStore().list("relations").get(0);
        // The group's rule: leaves of up to 3 days go to me, as the rule page keeps it.
        Activity rulePage = Robolectric.buildActivity(NormalActivity.class, LeaveRuleDetailFragment.newIntent(
                RuntimeEnvironment.getApplication(), number, "Class One", id)).setup().get();
        settle();
        ((EditText) rulePage.findViewById(R.id.value)).setText("3");
        // Add opens the member picker for this rule's approvers.
        rulePage.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(rulePage).getNextStartedActivityForResult();
        shadowOf(rulePage).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "[" + me + "]"));
        // Saving the rule closes the page once the server has kept it.
        rulePage.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(rulePage.isFinishing());

        // The leave as the publish page hands it on to the approver page.
        cn.soldalix.groups.logic.transport.data.LeaveMessageData leave =
                new cn.soldalix.groups.logic.transport.data.LeaveMessageData();
        leave.setGroupId(number);
        leave.setContent("Fever");
        // The two date strings give a span well inside the 3-day rule, so the page must find this
        // rule's approver.
        Activity page = Robolectric.buildActivity(NormalActivity.class, PublishLeaveFragment.newIntent(
                RuntimeEnvironment.getApplication(), "2026-12-15", "2026-12-16", number, id, "Class One",
                cn.soldalix.groups.utils.JsonUtils.getGson().toJson(leave))).setup().get();
        settle();
        // The approver's name shows before sending, proving the rule was looked up on opening.
        assertTrue(showsText(page.getWindow().getDecorView(), me.get("name").getAsString()));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("Fever", kept.get("content").getAsString());
        // Each approver is sent as a praise info of type "to" carrying the approver's user id.
        JsonObject to = kept.getAsJsonArray("praiseInfos").get(0).getAsJsonObject();
        assertEquals(me.get("userId").getAsString(), to.get("userId").getAsString());
        assertEquals("to", to.get("type").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void ruleWithoutDayLimitIsNotSent() throws Exception {
        JsonObject group = signInWithGroup("13800000222", "1");
        JsonObject me = server.getStore().list("relations").get(0);
        Activity rulePage = Robolectric.buildActivity(NormalActivity.class, LeaveRuleDetailFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString(), "Class One",
                group.get("id").getAsString())).setup().get();
        settle();
        // Picks an approver but types no day limit.
        rulePage.findViewById(R.id.add).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(rulePage).getNextStartedActivityForResult();
        shadowOf(rulePage).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "[" + me + "]"));
        rulePage.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(rulePage.getString(R.string.upper_limit_day_emty_hint), ShadowToast.getTextOfLatestToast());
        // No leave setting is stored, and the page stays open.
        assertTrue(server.getStore().list("leaveSettings").isEmpty());
        assertFalse(rulePage.isFinishing());
    }

    @Test
    public void leaveWithoutApproverIsNotSent() throws Exception {
        JsonObject group = signInWithGroup("13800000046", "1");
        cn.soldalix.groups.logic.transport.data.LeaveMessageData leave =
                new cn.soldalix.groups.logic.transport.data.LeaveMessageData();
        leave.setGroupId(group.get("number").getAsString());
        leave.setContent("Fever");
        Activity page = Robolectric.buildActivity(NormalActivity.class, PublishLeaveFragment.newIntent(
                RuntimeEnvironment.getApplication(), "2026-12-15", "2026-12-16", group.get("number").getAsString(),
                group.get("id").getAsString(), "Class One",
                cn.soldalix.groups.utils.JsonUtils.getGson().toJson(leave))).setup().get();
        settle();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // With no rule in place the page has no approver to send to, so it raises this toast and
        // stores no message.
        assertEquals(page.getString(R.string.crm_exchange_hint_selcet_audit), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void teachersLeaveIsSentWithItsTypeAndTimes() throws Exception {
        // Group type "2" is passed here in place of the "1" the other tests use.
        JsonObject group = signInWithGroup("13800000047", "2");
        String number = group.get("number").getAsString();
        // Posts one category straight to the server, so the category page's grid holds exactly
        // this one entry.
        postAsUser("/business/category/editCategory.json",
                "{\"categorys\":[{\"name\":\"Sick leave\",\"type\":\"36\",\"groupId\":\"" + number + "\"}]}");
        JsonObject me = server.getStore().list("relations").get(0);
        Activity page = Robolectric.buildActivity(cn.soldalix.groups.ui.PublishMessage.class,
                cn.soldalix.groups.ui.PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                        group.get("id").getAsString(), number, "Class One", "2", "1235")).setup().get();
        settle();
        page.findViewById(R.id.leave_person_item).performClick();
        // The leave-person picker replies with a single member object, not an array.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", me.toString()));
        // The leave type is picked on the category page the row opens.
        page.findViewById(R.id.approval_type_view).performClick();
        Intent categoryIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity categoryPage = Robolectric.buildActivity(NormalActivity.class, categoryIntent).setup().get();
        settle();
        // The category grid sits somewhere inside the container, so it is found by a recursive
        // search.
        android.widget.GridView grid = findGrid(categoryPage.findViewById(R.id.category_container));
        // Item 0 is the only category, "Sick leave".
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The category page's result goes back to the publish page under the same intent that
        // opened it.
        shadowOf(page).receiveResult(categoryIntent, Activity.RESULT_OK, shadowOf(categoryPage).getResultIntent());
        ((EditText) page.findViewById(R.id.text)).setText("Fever, resting at home");
        java.util.Date start = new java.util.Date(System.currentTimeMillis() + 24 * 3600_000L);
        pickTime(page, R.id.start_time_item, start);
        pickTime(page, R.id.end_time_item, new java.util.Date(start.getTime() + 48 * 3600_000L));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        // `tableData.data[0]` is itself a JSON string, so it is parsed a second time to reach the
        // fields.
        JsonObject detail = com.google.gson.JsonParser.parseString(
                kept.getAsJsonObject("tableData").getAsJsonArray("data").get(0).getAsString()).getAsJsonObject();
        assertEquals("Sick leave", detail.get("categoryText").getAsString());
        assertEquals(me.get("name").getAsString(), detail.get("userName").getAsString());
        assertEquals("Fever, resting at home", detail.get("remark").getAsString());
        // One entry for the start time and one for the end time.
        assertEquals(2, kept.getAsJsonArray("times").size());
        // The cards and the detail page read its content: the person, the kind and the reason, then the times.
        assertTrue(kept.get("content").getAsString(), kept.get("content").getAsString().startsWith(
                me.get("name").getAsString() + ", Sick leave, Fever, resting at home\n"));
        assertTrue(page.isFinishing());
        // Right after sending, the card's kept copy reads the content that the reply carries.
        assertEquals(kept.get("content").getAsString(), ContentQueries.Message2.queryColumn(
                RuntimeEnvironment.getApplication(), MessageManager.buildGroupUri(kept.get("groupNumbers").getAsString()),
                "content", kept.get("id").getAsString(), UserInfo.getInstance().getUserId()));
    }

    /**
     * Depth-first search that returns the first GridView at or under `v`, or null when none is
     * found.
     */
    private static android.widget.GridView findGrid(android.view.View v) {
        if (v instanceof android.widget.GridView) return (android.widget.GridView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.GridView found = findGrid(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
