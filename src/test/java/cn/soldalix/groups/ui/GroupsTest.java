/*
 * Tests group membership and the pickers built on it, against the test server. ownerWithGroup
 * registers and signs in an owner and creates Class A. Each test then adds to that group through a
 * page and checks what the server stored or what the page lists. The cases cover adding a member
 * directly and opening their page, refusing a short mobile, picking one notice group among a
 * school's subgroups, and creating a client under a parent. They also cover the member pickers:
 * select type 6 lists only the group's own members, while type 2 lists the people of all the
 * owner's groups.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupResp;

/** Groups: members are added to a group and listed, and the member pickers list them. */
public class GroupsTest extends AppTest {

    /** Signs the owner in and creates a group on the server; returns the group. */
    private JsonObject ownerWithGroup() throws Exception {
        register("13800000021", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000021", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class A\",\"type\":\"1\"}]}");
        // The store holds only this group so far, so index 0 is it.
        return server.getStore().list("groups").get(0);
    }

    private static String str(JsonObject o, String name) {
        // A missing member makes get return null, and getAsString then throws a
        // NullPointerException.
        return o.get(name).getAsString();
    }

    @Test
    public void memberIsAddedDirectlyAndListed() throws Exception {
        JsonObject group = ownerWithGroup();
        Context app = RuntimeEnvironment.getApplication();

        Activity add = Robolectric.buildActivity(DirectAddPerson.class, DirectAddPerson.newIntent(app,
                str(group, "number"), "Class A", "1")).setup().get();
        ((EditText) add.findViewById(R.id.nick_name)).setText("Lee");
        ((EditText) add.findViewById(R.id.mobile_num)).setText("13800000022");
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // Creating the group already leaves one relation (the refused case below still counts 1),
        // so 2 means Lee's relation was added.
        assertEquals(2, server.getStore().list("relations").size());
        Activity members = Robolectric.buildActivity(GroupMembers.class, GroupMembers.createIntent(app,
                str(group, "id"), str(group, "number"), "Class A", "1")).setup().get();
        settle();
        assertTrue(showsText(members.getWindow().getDecorView(), "Lee"));

        // A member's row opens the member's page (it closes at once without the member's id).
        tapText(members.getWindow().getDecorView(), "Lee");
        // The row's tap starts a NormalActivity, which is built from that intent; it must stay
        // open and show Lee.
        Activity person = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(members).getNextStartedActivity()).setup().get();
        settle();
        assertFalse(person.isFinishing());
        assertTrue(showsText(person.getWindow().getDecorView(), "Lee"));
    }

    @Test
    public void shortMobileNumberIsRefusedBeforeSending() throws Exception {
        JsonObject group = ownerWithGroup();

        Activity add = Robolectric.buildActivity(DirectAddPerson.class, DirectAddPerson.newIntent(
                RuntimeEnvironment.getApplication(), str(group, "number"), "Class A", "1")).setup().get();
        ((EditText) add.findViewById(R.id.nick_name)).setText("Lee");
        ((EditText) add.findViewById(R.id.mobile_num)).setText("138000");
        // "138000" has six digits, so the page refuses it.
        add.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(add.getString(R.string.phone_length_error), ShadowToast.getTextOfLatestToast());
        // Still only the relation left by creating the group, so no add request was sent.
        assertEquals(1, server.getStore().list("relations").size());
    }

    @Test
    public void noticeGroupIsPickedFromTheSchoolsGroups() throws Exception {
        JsonObject school = ownerWithGroup();
        // Ends each subgroup object with the school's id as parentId and closes the object.
        String parent = ",\"parentId\":" + str(school, "id") + "}";
        // Adds two type-2 classes and one type-3 group under the school; the picker is asked for
        // type 2, so it must list 2 rows.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\",\"type\":\"2\"" + parent
                + ",{\"name\":\"Class 2\",\"type\":\"2\"" + parent + ",{\"name\":\"Staff\",\"type\":\"3\"" + parent + "]}");

        Activity pick = Robolectric.buildActivity(SelectNoticeGroup.class, SelectNoticeGroup.createIntent(
                RuntimeEnvironment.getApplication(), str(school, "id"), "2", str(school, "number"), null, false))
                .setup().get();
        settle();
        ListView list = (ListView) pick.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        // Checks the second row; the result must hold only Class 2.
        list.setItemChecked(1, true);
        pick.findViewById(R.id.ok).performClick();

        Intent result = shadowOf(pick).getResultIntent();
        // The result's text extra is group JSON, which GroupResp parses.
        GroupResp chosen = GroupResp.parseJson(result.getStringExtra("text"));
        assertEquals("Class 2", chosen.getGroups().get(0).getName());
        assertEquals(1, chosen.getGroups().size());
    }

    /** Answers the screen that the form opened last, as the user would fill it in. */
    private static void answer(Activity form, int rowId, Intent data) {
        // Clicks the row, takes the screen it started for a result, and answers it at once with
        // RESULT_OK and the given data, without building that screen.
        form.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(opened.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void clientGroupIsCreatedUnderItsParent() throws Exception {
        JsonObject parent = ownerWithGroup();
        Intent intent = CreateGroup.newIntent(RuntimeEnvironment.getApplication());
        // The parent id is passed as a long, so the stored id string must parse as one.
        CreateGroup.putParentExtras(intent, Long.parseLong(str(parent, "id")), "Class A");
        CreateGroup.putParentGroupNumber(intent, str(parent, "number"));
        Activity form = Robolectric.buildActivity(CreateGroup.class, intent).setup().get();

        // Each row's screen answers through its own extra: text for the name, count and contact,
        // and place for the address.
        answer(form, R.id.name_item, new Intent().putExtra("text", "Sunrise School"));
        answer(form, R.id.address_item, new Intent().putExtra("place", "1 Main Street"));
        answer(form, R.id.class_count_item, new Intent().putExtra("text", "12"));
        // The contact comes back as JSON text with a name and a mobile, and is expected to be
        // stored as a crmContact.
        answer(form, R.id.add_contact_item, new Intent().putExtra("text", "{\"name\":\"Ann\",\"mobile\":\"13800000099\"}"));
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The client is checked for its name and its parent group's id; the form must be finishing
        // after the send.
        JsonObject client = server.getStore().list("crmClients").get(0);
        assertEquals("Sunrise School", str(client, "name"));
        assertEquals(str(parent, "id"), str(client, "parentId"));
        assertEquals("Ann", str(server.getStore().list("crmContacts").get(0), "name"));
        assertTrue(form.isFinishing());
    }

    /**
     * Opens the member picker of a list type three times, as a user comes back to it (the list
     * shows from what the visits before kept), and returns its screen with the list laid out.
     */
    private View picker(JsonObject group, int selectType) throws Exception {
        // Keeps the last of the three pages; each visit builds a fresh GroupMembers from an equal
        // intent and settles it before the next visit.
        Activity page = null;
        for (int visit = 0; visit < 3; visit++) {
            Intent intent = GroupMembers.createMultiSelectIntent(RuntimeEnvironment.getApplication(),
                    str(group, "id"), str(group, "number"), "Class A", true, null, null);
            GroupMembers.putSelectType(intent, selectType);
            page = Robolectric.buildActivity(GroupMembers.class, intent).setup().get();
            settle();
        }
        ListView list = find(page.getWindow().getDecorView(), ListView.class);
        // Measured exactly at 1080 × 4000 px and laid out, so the list creates row views that
        // showsText can search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    @Test
    public void gridPickerListsTheMembers() throws Exception {
        JsonObject group = ownerWithGroup();
        // Lee is added to Class A by the group's number, not its id.
        postAsUser("/business/classmanage/addPersons.json", "{\"persons\":[{\"groupId\":\"" + str(group, "number")
                + "\",\"name\":\"Lee\",\"mobile\":\"13800000023\"}]}");
        Intent intent = GroupMembers.createMultiSelectIntent(RuntimeEnvironment.getApplication(),
                str(group, "id"), str(group, "number"), "Class A", true, null, null);
        // Select type 6 and default show 1 are set on the intent before the page is built; the
        // added Lee must appear.
        GroupMembers.putSelectType(intent, 6);
        GroupMembers.putDefaultShow(intent, 1);
        Activity page = Robolectric.buildActivity(GroupMembers.class, intent).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), "Lee"));
    }

    @Test
    public void pickersListTheGroupsAccountsAndTheUsersWorkMates() throws Exception {
        JsonObject classA = ownerWithGroup();
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class B\",\"type\":\"1\"}]}");
        // Class B is the second stored group.
        JsonObject classB = server.getStore().list("groups").get(1);
        // Lee joins Class A and Kim joins Class B, both by group number.
        postAsUser("/business/classmanage/addPersons.json", "{\"persons\":[{\"groupId\":\"" + str(classA, "number")
                + "\",\"name\":\"Lee\",\"mobile\":\"13800000023\"},{\"groupId\":\"" + str(classB, "number")
                + "\",\"name\":\"Kim\",\"mobile\":\"13800000024\"}]}");
        // Someone else's class, which the owner does not belong to.
        register("13800000025", "secret1");
        // Signs the third user in with a form post and keeps the token; the next two calls use it
        // to name that user Zed and to create Class C as them.
        String other = call("POST", "/base/aas/auth.json", "application/x-www-form-urlencoded",
                "accountName=13800000025&password=secret1", null).getAsJsonObject("userData").get("tokenId").getAsString();
        call("POST", "/base/user/update.json", "application/json", "{\"user\":{\"name\":\"Zed\"}}", other);
        call("POST", "/base/group/add.json", "application/json", "{\"groups\":[{\"name\":\"Class C\",\"type\":\"1\"}]}", other);

        // The accounts of Class A (as a meeting's or a questionnaire's range picks them): its members only.
        View accounts = picker(classA, 6);
        assertTrue(showsText(accounts, "Lee"));
        assertFalse(showsText(accounts, "Kim") || showsText(accounts, "Zed"));

        // The work mates (as a work order's executors are picked): the people of all the owner's groups.
        View mates = picker(classA, 2);
        assertTrue(showsText(mates, "Lee") && showsText(mates, "Kim"));
        assertFalse(showsText(mates, "Zed"));
    }
}
