/*
 * Exercises a group's info page for different group types and user roles. openInfo signs in a
 * fresh user, empties the sign-in's queue of started activities, adds one group with the given
 * type and userType, syncs the group list and opens the group detail page, keeping groupId for
 * later server checks. edit taps a row, runs the single-field editor it started, saves and feeds
 * the editor's result back to the info page, so a test can check both the server record and the
 * row's text. Tests cover a manager (userType 1) renaming the group and changing a type 23 group's
 * teaching place, face registration on a type 25 group, the online view of a group that was not
 * synced, and a member (userType 2) tapping an empty description.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.architecture.brushface.UserFacesListFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A group's info page: its name shows, a manager renames the group, a member can't edit. */
public class GroupInfoTest extends AppTest {

    /**
     * Set by openInfo and read by the tests to look up the group's server record after an edit.
     */
    private String groupId;

    /** Signs in, keeps a group where the user has the given user type and opens its info page. */
    private Activity openInfo(String mobile, String userType) throws Exception {
        // Group type "1" is used when the caller gives only the user type.
        return openInfo(mobile, "1", userType);
    }

    private Activity openInfo(String mobile, String type, String userType) throws Exception {
        register(mobile, "secret1");
        Activity login = AppStartTest.signIn(mobile, "secret1");
        awaitNextStarted(login);
        // getNextStartedActivityForResult takes one entry off the sign-in activity's queue each
        // pass, so the empty body loops until that queue is empty.
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
            // The main page and what the sign-in opened are not this test's screens.
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Chess Club\",\"type\":\"" + type + "\",\"userType\":\"" + userType + "\"}]}");
        // The group list is synced before the detail page opens;
        // anOnlineGroupsInfoShowsTheGroupFetched skips this step and opens the page with
        // "group_online" instead.
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
        settle();
        JsonObject group = server.getStore().list("groups").get(0);
        groupId = group.get("id").getAsString();
        Activity info = Robolectric.buildActivity(NormalActivity.class, NormalActivity.createGroupDetailIntent(
                RuntimeEnvironment.getApplication(), groupId, group.get("number").getAsString(), "Chess Club", null)).setup().get();
        settle();
        return info;
    }

    @Test
    public void groupInfoShowsAndAManagerRenamesTheGroup() throws Exception {
        Activity info = openInfo("13800000231", "1");
        TextView name = (TextView) info.findViewById(R.id.group_name);
        assertEquals("Chess Club", name.getText().toString());

        // The name's parent view is the row that is tapped to start editing.
        edit(info, (View) name.getParent(), "Go Club");
        // The new name must reach the server record and, once the result is delivered, the row's
        // text too.
        assertEquals("Go Club", server.getStore().get("groups", groupId).get("name").getAsString());
        assertEquals("Go Club", name.getText().toString());
    }

    /** Saves the text in the single text editor that the tapped row asked for. */
    private static void edit(Activity info, View row, String text) throws Exception {
        row.performClick();
        // The tap is expected to have started the editor for a result; its intent builds the
        // editor and later matches the result.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(NormalActivity.class, asked.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit).findViewById(R.id.text)).setText(text);
        editor.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // A saved editor finishes, and its result intent is then delivered to the info page as
        // RESULT_OK.
        assertTrue(editor.isFinishing());
        shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** The online view of a group that the phone keeps nowhere shows the group that the server sends. */
    @Test
    public void anOnlineGroupsInfoShowsTheGroupFetched() throws Exception {
        register("13800000237", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000237", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Chess Club\",\"type\":\"1\",\"userType\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // No sync is done before this page opens, and "group_online" is set, so the name shown has
        // to come from the server.
        Activity info = Robolectric.buildActivity(NormalActivity.class, NormalActivity.newGroupDetailIntent(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString()).putExtra("group_online", true)).setup().get();
        settle();
        assertEquals("Chess Club", ((TextView) info.findViewById(R.id.group_name)).getText().toString());
    }

    @Test
    public void aCourseGroupsManagerChangesItsTeachingPlace() throws Exception {
        Activity info = openInfo("13800000234", "23", "1");
        View place = info.findViewById(R.id.teaching_place_view);
        // For a type "23" group the manager can edit the teaching place row, which goes through
        // the same editor flow as the name.
        edit(info, place, "Room 101");
        // The teaching place is stored in the group's address field.
        assertEquals("Room 101", server.getStore().get("groups", groupId).get("address").getAsString());
        assertEquals("Room 101", ((TextView) place.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void aPersonGroupsInfoOpensFaceRegistrationForItsManager() throws Exception {
        Activity info = openInfo("13800000236", "25", "1");
        assertEquals(View.VISIBLE, info.findViewById(R.id.person_basic_item).getVisibility());
        info.findViewById(R.id.face_register_layout).performClick();
        // The face list is started from the application's shadow rather than the activity's, and
        // "na_zz" must name UserFacesListFragment.
        assertEquals(UserFacesListFragment.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("na_zz"));
    }

    @Test
    public void aMemberTappingAnEmptyDescriptionIsToldItIsEmpty() throws Exception {
        Activity info = openInfo("13800000232", "2");
        info.findViewById(R.id.group_desc_layout).performClick();
        // A member's tap on the empty description opens no editor; a toast with the
        // empty-description text is shown instead.
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        assertEquals(info.getString(R.string.group_info_group_desc_empty), ShadowToast.getTextOfLatestToast());
    }
}
