/*
 * Checks that the score kind picked on a school group's homework settings list is saved and then
 * shown again. openSettings signs in and creates the school group on its first call only, caching
 * the group's server record in a field, and opens a new settings page on every call. The test taps
 * the third row, reads the saved setting from the server store, then reopens the page to see which
 * box is ticked.
 */
package app.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** Homework's app settings (a school's summary page's setting row): the score kind picked is kept for the group. */
public class HomeworkSettingsTest extends AppTest {

    /**
     * Server record of the school group; null until the first openSettings call, after which the
     * second call reuses it and opens the same group without registering again.
     */
    private JsonObject group;

    private ListView openSettings() throws Exception {
        if (group == null) {
            register("13800002541", "secret1");
            awaitNextStarted(AppStartTest.signIn("13800002541", "secret1"));
            GroupInfo info = new GroupInfo();
            info.setName("School One");
            info.setType("5");
            GroupManager.getInstance(RuntimeEnvironment.getApplication())
                    .addGroup(info, UserInfo.getInstance().getUserId(), null);
            settle();
            group = server.getStore().list("groups").get(0);
        }
        // A new activity on each call, so the reopened page can only show the choice it reads
        // back, not what the earlier page held in memory.
        Activity page = Robolectric.buildActivity(NormalActivity.class, HomeworkAppSettingFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString(), group.get("id").getAsString(),
                "School One", "5", "1002")).setup().get();
        settle();
        ListView list = page.findViewById(R.id.list);
        // Measuring and laying out at 480 by 2000 makes the list create its row views; without
        // this getChildAt has no rows for kind() to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Checkbox of the laid-out row at index; openSettings must have laid the list out first.
     */
    private static CheckBox kind(ListView list, int index) {
        return (CheckBox) list.getChildAt(index).findViewById(R.id.checkbox);
    }

    @Test
    public void scoreKindPickedIsKept() throws Exception {
        ListView list = openSettings();
        assertTrue(kind(list, 0).isChecked());
        // Tapping the third row's left area picks that kind; index 2 is the same position as
        // categories[2], checked below.
        list.getChildAt(2).findViewById(R.id.group_left_root).performClick();
        settle();

        JsonObject kept = server.getStore().list("homeworkSettings").get(0);
        JsonObject meta = kept.getAsJsonArray("metaDatas").get(0).getAsJsonObject();
        assertEquals("m_homework_score_type", meta.get("metaType").getAsString());
        // The saved meta points at the id of the third category, the same position as the row that
        // was tapped.
        assertEquals(kept.getAsJsonArray("categories").get(2).getAsJsonObject().get("id").getAsString(), meta.get("obj").getAsString());
        ListView reopened = openSettings();
        assertTrue(kind(reopened, 2).isChecked());
        assertFalse(kind(reopened, 0).isChecked());
    }
}
