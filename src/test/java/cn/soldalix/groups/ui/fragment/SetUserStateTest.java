package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.Settings;

/** The user's state: opened from the settings row (a new user's too), a listed state picked for half an hour. */
public class SetUserStateTest extends AppTest {

    private Activity openStates(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"In a meeting\",\"type\":\"96\"}]}");
        Activity settings = Robolectric.buildActivity(Settings.class,
                Settings.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        settle();
        settings.findViewById(R.id.user_state).performClick();
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        settle();
        return page;
    }

    private static int firstRow(ListView list) {
        return list.getHeaderViewsCount();
    }

    @Test
    public void statePickedIsKept() throws Exception {
        Activity page = openStates("13800020011");
        // A new user has set no state yet: the row opens the page all the same.
        assertEquals("", ((TextView) page.findViewById(R.id.current_state)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.list);
        int row = firstRow(list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        page.findViewById(R.id.ok).performClick();
        settle();

        JsonObject user = server.getStore().get("users", UserInfo.getInstance().getUserId());
        assertEquals("In a meeting", user.getAsJsonObject("userState").get("state").getAsString());
        assertEquals("In a meeting", ((TextView) page.findViewById(R.id.current_state)).getText().toString());
    }

    @Test
    public void systemStateCantBeEdited() throws Exception {
        Activity page = openStates("13800020012");
        ListView list = (ListView) page.findViewById(R.id.list);
        int row = firstRow(list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0);

        assertEquals(page.getString(R.string.user_state_system_cant_edit), ShadowToast.getTextOfLatestToast());
    }
}
