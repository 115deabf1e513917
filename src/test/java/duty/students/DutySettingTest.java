/*
 * Checks that a class's duty settings page shows a pick from a row's option dialog and stores it.
 * Each test signs in a fresh user, adds a class through GroupManager and reads the class back from
 * the test server's store. It then points GroupSession at a group and builds NormalActivity around
 * DutyStudentsSettingFragment with Robolectric. pickSecond taps a row and chooses the second
 * dialog option, and keptAtTwo scans the stored dutyMeta records for that setting type. The second
 * test loads the page against a group that is not there and only then switches the session to the
 * real class, so the save runs without any loaded setting.
 */
package duty.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A class's duty settings, as the duty page's setting button opens them. */
public class DutySettingTest extends AppTest {

    /** The signed-in user's class, kept in the store. */
    private JsonObject signInWithClass(String mobile) throws Exception {
        // The same password goes to register and to the sign-in, and sign-in must come before
        // addGroup, which is given the signed-in user's id.
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        // Type "1" is the same type both tests pass to GroupSession.updateGroup for the class.
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        // get(0) takes the first stored group as the one just added, which holds only while the
        // store keeps no other group.
        return server.getStore().list("groups").get(0);
    }

    /** Picks the second option of a row's dialog, as a tap there would. */
    private static void pickSecond(Activity setting, int row) throws InterruptedException {
        setting.findViewById(row).performClick();
        // getLatestDialog is the dialog that the row click just opened, and its list holds the
        // options.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Index 1 is the second option (child 1, position 1, id 1), which matches only while the
        // list shows its options from the first one.
        options.performItemClick(options.getChildAt(1), 1, 1);
        settle();
    }

    /** Whether the store keeps the class's setting of the type at 2. */
    private boolean keptAtTwo(String type) {
        boolean kept = false;
        // Every record of the type is visited and the last one wins: with no record the result
        // stays false, and with several only the last in store order counts.
        for (JsonObject m : server.getStore().list("dutyMeta")) {
            if (type.equals(m.get("metaType").getAsString())) kept = "2".equals(m.get("obj").getAsString());
        }
        return kept;
    }

    @Test
    public void dutyTimeTypeIsChanged() throws Exception {
        JsonObject group = signInWithClass("13800000141");
        // The class is the open group, as its page leaves it.
        GroupSession.updateGroup(null, group.get("number").getAsString(), null, "Class One",
                group.get("id").getAsString(), "1", null, null, true);

        Activity setting = Robolectric.buildActivity(NormalActivity.class,
                DutyStudentsSettingFragment.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        TextView timeType = setting.findViewById(R.id.type).findViewById(R.id.value);
        // Before any pick, the time type row shows the duty_time_type_all text.
        assertEquals(setting.getString(R.string.duty_time_type_all), timeType.getText().toString());

        pickSecond(setting, R.id.type);

        // The same TextView is read again, so the row must update in place. The second option
        // reads as duty_time_type_am_pm and is stored as "2".
        assertEquals(setting.getString(R.string.duty_time_type_am_pm), timeType.getText().toString());
        assertTrue(keptAtTwo("m_class_duty_time_type"));
    }

    @Test
    public void loopTypeIsSavedWhenTheSettingsHaveNotLoaded() throws Exception {
        JsonObject group = signInWithClass("13800000142");
        // The settings are asked of a group that isn't there, so no row has its setting.
        GroupSession.updateGroup(null, "999999", null, "Class One", "999999", "1", null, null, true);
        Activity setting = Robolectric.buildActivity(NormalActivity.class,
                DutyStudentsSettingFragment.newIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        // The switch comes after the page has loaded but before the pick, so the save goes to the
        // real class while the cycle_style row holds no loaded setting.
        GroupSession.updateGroup(null, group.get("number").getAsString(), null, "Class One",
                group.get("id").getAsString(), "1", null, null, true);

        pickSecond(setting, R.id.cycle_style);

        // The second loop option is kept as "2", as with the time type.
        assertTrue(keptAtTwo("m_class_duty_loop_type"));
    }
}
