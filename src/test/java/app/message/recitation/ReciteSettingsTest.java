package app.message.recitation;

import static org.junit.Assert.assertEquals;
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

/** A recitation's settings (the summary page's setting row): the score kind picked is kept for the group. */
public class ReciteSettingsTest extends AppTest {

    private JsonObject group;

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
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return (CheckBox) list.getChildAt(index + 1).findViewById(R.id.checkbox);
    }

    private String keptKind() {
        for (JsonObject kept : server.getStore().list("homeworkSettings")) {
            for (com.google.gson.JsonElement m : kept.getAsJsonArray("metaDatas")) {
                if ("m_recite_score_type".equals(m.getAsJsonObject().get("metaType").getAsString())) {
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
        assertTrue(kind(list, 0).isChecked());
        list.getChildAt(2).findViewById(R.id.group_left_root).performClick();
        settle();

        JsonObject grade = server.getStore().list("homeworkSettings").get(0).getAsJsonArray("categories").get(1).getAsJsonObject();
        assertEquals(grade.get("id").getAsString(), keptKind());
        ListView reopened = openSettings(null).findViewById(R.id.list);
        assertTrue(kind(reopened, 1).isChecked());
        assertTrue(!kind(reopened, 0).isChecked());
    }
}
