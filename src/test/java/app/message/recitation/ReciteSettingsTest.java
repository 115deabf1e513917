/*
 * Tests the recitation settings page, ReciteAppSettingFragment in NormalActivity, against what the
 * server stores under homeworkSettings. openSettings signs in and creates a group only while group
 * is null, so a later call with null simply reopens the page for the same group. kind and leader
 * lay the list out by hand before reading row check boxes. kept searches each stored setting's
 * metaDatas for a metaType. addKind opens the add form, fills its level rows and saves, leaving
 * add set for the caller's callOnActivityResult.
 */
package app.message.recitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A recitation's settings (the summary page's setting row): the score kind picked is kept for the group. */
public class ReciteSettingsTest extends AppTest {

    /**
     * Cached by the first openSettings call. JUnit builds a fresh instance per test, so every test
     * starts with it null.
     */
    private JsonObject group;
    /**
     * Set by addKind to the add form's started intent, whose request code later routes the result.
     */
    private ShadowActivity.IntentForResult add;

    private Activity openSettings(String mobile) throws Exception {
        if (group == null) {
            register(mobile, "secret1");
            awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
            GroupInfo info = new GroupInfo();
            info.setName("Class One");
            info.setType("1");
            GroupManager.getInstance(RuntimeEnvironment.getApplication())
                    .addGroup(info, UserInfo.getInstance().getUserId(), null);
            settle();
            group = server.getStore().list("groups").get(0);
        }
        Activity page = Robolectric.buildActivity(NormalActivity.class, ReciteAppSettingFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString(), group.get("id").getAsString(),
                "Class One", "1", "1186")).setup().get();
        settle();
        return page;
    }

    /** The row of the score kind at index (after the header) laid out, as the list shows it. */
    private static CheckBox kind(ListView list, int index) {
        // An unspecified measure followed by a 480 by 2000 layout creates the row views. index + 1
        // then skips the header view.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return (CheckBox) list.getChildAt(index + 1).findViewById(R.id.checkbox);
    }

    /** The header's leader-can-evaluate box, the list laid out. */
    private static CheckBox leader(Activity page) {
        // Calling kind lays the list out, so the header box exists when it is looked up.
        kind(page.findViewById(R.id.list), 0);
        return page.findViewById(R.id.group_leader_can_evaluate_item).findViewById(R.id.chk_is_work_on);
    }

    private String keptKind() {
        return kept("m_recite_score_type");
    }

    /**
     * Returns the obj of the first metaData whose metaType matches, across all stored settings, or
     * null when none does.
     */
    private String kept(String type) {
        for (JsonObject kept : server.getStore().list("homeworkSettings")) {
            for (com.google.gson.JsonElement m : kept.getAsJsonArray("metaDatas")) {
                if (type.equals(m.getAsJsonObject().get("metaType").getAsString())) {
                    return m.getAsJsonObject().get("obj").getAsString();
                }
            }
        }
        return null;
    }

    @Test
    public void scoreKindPickedIsKept() throws Exception {
        Activity page = openSettings("13800002531");
        ListView list = page.findViewById(R.id.list);
        // The first score kind is checked when the page opens.
        assertTrue(kind(list, 0).isChecked());
        // Child 2 is the second kind, index 1 after the header, and tapping its left root picks
        // it.
        list.getChildAt(2).findViewById(R.id.group_left_root).performClick();
        settle();

        // Categories entry 1 is that second kind, and its id is what m_recite_score_type keeps.
        JsonObject grade = server.getStore().list("homeworkSettings").get(0).getAsJsonArray("categories").get(1).getAsJsonObject();
        assertEquals(grade.get("id").getAsString(), keptKind());
        // Passing null works because group is already cached, so the same group's page reopens.
        ListView reopened = openSettings(null).findViewById(R.id.list);
        assertTrue(kind(reopened, 1).isChecked());
        assertTrue(!kind(reopened, 0).isChecked());
    }

    /** The leader-can-evaluate box is kept as its own setting, the score kind untouched. */
    @Test
    public void leaderCanEvaluateIsKept() throws Exception {
        Activity page = openSettings("13800002534");
        // Records the score kind stored before the taps, to show the box leaves it unchanged.
        String first = keptKind();
        CheckBox leader = leader(page);
        leader.performClick();
        settle();
        leader.performClick();
        settle();
        // The second tap is stored as "0", so each tap is saved and not only the first.
        assertEquals("0", kept("m_recite_allow_student_score"));
        leader.performClick();
        settle();

        assertEquals("1", kept("m_recite_allow_student_score"));
        // Toggling the leader box leaves the stored score kind unchanged.
        assertEquals(first, keptKind());
        Activity reopened = openSettings(null);
        assertTrue(leader(reopened).isChecked());
        assertTrue(kind((ListView) reopened.findViewById(R.id.list), 0).isChecked());
    }

    /** The leader-can-evaluate box off on the server: the user's first tap is kept. */
    @Test
    public void leaderCanEvaluateFirstTapIsKept() throws Exception {
        Activity page = openSettings("13800002535");
        leader(page).performClick();
        settle();

        assertEquals("1", kept("m_recite_allow_student_score"));
        assertTrue(leader(openSettings(null)).isChecked());
    }

    /** Opens the add row (the list's footer) and types the kind's levels, leaving the row at skip empty. */
    private Activity addKind(Activity page, int skip) {
        page.findViewById(0).performClick();
        add = shadowOf(page).getNextStartedActivityForResult();
        Activity form = Robolectric.buildActivity(NormalActivity.class, add.intent).setup().get();
        android.view.ViewGroup rows = form.findViewById(R.id.root_view);
        // Four levels are typed, the row at skip is left empty, and a skip of -1 fills every row.
        String[] levels = {"Fluent", "Good", "Fair", "Weak"};
        for (int i = 0; i < levels.length; i++) {
            if (i != skip) ((EditText) rows.getChildAt(i).findViewById(R.id.input_score)).setText(levels[i]);
        }
        form.findViewById(R.id.title_right_img_btn).performClick();
        return form;
    }

    @Test
    public void scoreKindAddedJoinsTheList() throws Exception {
        Activity page = openSettings("13800002532");
        // A skip of -1 fills all four levels, so the form saves with RESULT_OK.
        Activity form = addKind(page, -1);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(page).callOnActivityResult(add.requestCode, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Subtracting 2 for the header and footer leaves 4 kinds: the three already stored plus
        // the new one.
        assertEquals(4, ((ListView) page.findViewById(R.id.list)).getAdapter().getCount() - 2);

        JsonObject kept = server.getStore().list("homeworkSettings").get(0).getAsJsonArray("categories").get(3).getAsJsonObject();
        // The new kind's name is the four levels joined in order followed by the record_not_hand
        // string. It has five childs, one more than the levels typed.
        assertEquals("FluentGoodFairWeak" + page.getString(R.string.record_not_hand), kept.get("name").getAsString());
        assertEquals(5, kept.getAsJsonArray("childs").size());
    }

    @Test
    public void scoreKindWithAnEmptyLevelIsNotSent() throws Exception {
        Activity page = openSettings("13800002533");
        Activity form = addKind(page, 2);
        settle();

        // An empty level is refused with the leave_reason_hint toast, and the stored categories
        // stay at 3.
        assertEquals(form.getString(R.string.leave_reason_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.getStore().list("homeworkSettings").get(0).getAsJsonArray("categories").size());
    }
}
