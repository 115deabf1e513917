/*
 * Runs the user-state page against a copy of a prepared school data folder, signing in as a parent
 * account from that data. openStates opens Settings, taps its user-state row and builds the
 * activity that row started for result. The tests pick the first listed state, add a custom state
 * through an editor page, long-press a listed state to get a refusal, or send a custom state from
 * the leave-time page with an end two hours ahead. Each result is read from the userState object
 * of the user's "users" entry in the server store.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.architecture.comm.CustomLeaveTimeFragment;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.view.picker.DateMinutePicker;

/**
 * The user's state, on a school's folder: opened from the settings row (by a member who has set none
 * yet), a state the school lists (category type 96) picked for half an hour.
 */
public class SetUserStateTest extends AppTest {

    @Override
    protected File dataFolder() throws Exception {
        // The school resources are copied under target, and that copy is returned as the data
        // folder for these tests.
        return copyData(new File("src/test/resources/drive/school"), new File("target/school-data"));
    }

    private Activity openStates() throws Exception {
        // The parent account comes from the copied school data, so no register call is made here.
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13900000003", "parent1")));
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
        // Adapter positions start after any header views, so this is the position of the first
        // listed state.
        return list.getHeaderViewsCount();
    }

    @Test
    public void statePickedIsKept() throws Exception {
        Activity page = openStates();
        // The parent has set no state yet: the row opens the page all the same.
        assertEquals("", ((TextView) page.findViewById(R.id.current_state)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.list);
        int row = firstRow(list);
        // The first state in the school's list is expected to be "In class", the value asserted
        // below.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        // OK sends the picked state, and settle lets the request reach the store before it is
        // read.
        page.findViewById(R.id.ok).performClick();
        settle();

        JsonObject user = server.getStore().get("users", UserInfo.getInstance().getUserId());
        assertEquals("In class", user.getAsJsonObject("userState").get("state").getAsString());
        // The page's own current-state label must show the new state as well as the server.
        assertEquals("In class", ((TextView) page.findViewById(R.id.current_state)).getText().toString());
    }

    @Test
    public void ownStateIsAddedToTheList() throws Exception {
        Activity page = openStates();
        page.findViewById(R.id.user_state_custom).performClick();
        android.content.Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(NormalActivity.class, open).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.edit).findViewById(R.id.text)).setText("Out for lunch");
        editor.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // The editor's result code and intent are handed to the states page by hand, with the
        // intent it was opened with.
        shadowOf(page).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle();

        ListView list = (ListView) page.findViewById(R.id.list);
        // A 320 by 2000 layout gives the list room to create its rows, which the lookup below
        // needs.
        list.layout(0, 0, 320, 2000);
        assertNotNull(shownText(list, "Out for lunch"));
    }

    @Test
    public void systemStateCantBeEdited() throws Exception {
        Activity page = openStates();
        ListView list = (ListView) page.findViewById(R.id.list);
        int row = firstRow(list);
        // The long-click listener is called directly with the first row's view. A state from the
        // school's list answers with the cannot-edit toast.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, 0);

        assertEquals(page.getString(R.string.user_state_system_cant_edit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customStateIsSentUntilThePickedTime() throws Exception {
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13900000003", "parent1")));
        // This test skips the settings path and opens the leave-time page directly with the state
        // text "Away".
        Activity page = Robolectric.buildActivity(NormalActivity.class, CustomLeaveTimeFragment.createIntent(
                RuntimeEnvironment.getApplication(), "Away")).setup().get();

        page.findViewById(R.id.item_select_time).performClick();
        DateMinutePicker picker = page.findViewById(R.id.date_picker);
        // Two hours ahead of now: 2 × 3,600,000 ms = 7,200,000 ms.
        picker.setDate(new Date(System.currentTimeMillis() + 2 * 3600_000L));
        picker.findViewById(R.id.ok).performClick();
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject state = server.getStore().get("users", UserInfo.getInstance().getUserId()).getAsJsonObject("userState");
        assertEquals("Away", state.get("state").getAsString());
        // The times are compared as strings. This orders them in time only while both use the same
        // zero-padded, largest-unit-first format.
        assertTrue(state.get("endTime").getAsString().compareTo(state.get("beginTime").getAsString()) > 0);
        assertTrue(page.isFinishing());
    }
}
