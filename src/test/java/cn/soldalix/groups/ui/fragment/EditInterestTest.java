/*
 * Tests the hobby picker that a student record's interest row opens. `signInWithHobbies` stores
 * two categories; `openRecord` opens the signed-in user's record; `tapFirstHobby` goes row,
 * interest page, first grid item, confirm. `keptHobby` reads the first hobby back from the user's
 * stored `userJson`. Tapping the same hobby in a second round unticks it, and it is then kept with
 * status "d".
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.CategoryGridView;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A student's hobbies picked on the interest page that the record's row opens, and kept on the archive. */
public class EditInterestTest extends AppTest {

    private Activity openRecord() throws Exception {
        // Opens the record for the signed-in user's own id with role "1" and school "9"; the user
        // must already be signed in.
        Intent intent = NormalActivityUtil.createFragmentIntent(RuntimeEnvironment.getApplication(), StudentRecordFragment.class)
                .putExtra("contact_id", UserInfo.getInstance().getUserId()).putExtra("role", "1").putExtra("school_id", "9");
        Activity record = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return record;
    }

    /** Opens the interest page from the record's row, taps the first hobby of the grid and confirms. */
    private void tapFirstHobby(Activity record) throws Exception {
        // The row starts the interest page for a result; that request's intent is used to build
        // the page.
        record.findViewById(R.id.interest_specialty_layout).performClick();
        Activity page = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(record).getNextStartedActivityForResult().intent).setup().get();
        settle();
        // Looks inside the container for the grid, whatever wraps it.
        CategoryGridView grid = find(page.findViewById(R.id.category_container), CategoryGridView.class);
        // Chess is first because it was the first category posted.
        assertEquals("Chess", ((cn.soldalix.groups.logic.transport.data.CategoryResp.Category) grid.getItemAtPosition(0)).getName());
        // Each tap toggles the hobby: the first round ticks Chess, the second round unticks it.
        grid.performItemClick(null, 0, 0);
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Confirming closes the interest page.
        assertTrue(page.isFinishing());
    }

    private JsonObject keptHobby() {
        // `userJson` is stored as a JSON string, so it is parsed again before the hobbies array is
        // read; index 0 is the first hobby.
        JsonObject user = server.getStore().get("users", UserInfo.getInstance().getUserId());
        return JsonParser.parseString(user.get("userJson").getAsString()).getAsJsonObject()
                .getAsJsonArray("hobbies").get(0).getAsJsonObject();
    }

    private void signInWithHobbies(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        // Stores two categories of type 93, which fill the interest grid.
        postAsUser("/business/category/editCategory.json",
                "{\"categorys\":[{\"name\":\"Chess\",\"type\":\"93\"},{\"name\":\"Drawing\",\"type\":\"93\"}]}");
    }

    @Test
    public void aPickedHobbyIsKeptAndShownOnTheRecord() throws Exception {
        signInWithHobbies("13800023401");
        tapFirstHobby(openRecord());

        assertEquals("Chess", keptHobby().get("name").getAsString());
        assertEquals("1", keptHobby().get("status").getAsString());
        // A fresh record page shows the kept hobby's name.
        assertEquals("Chess", ((TextView) openRecord().findViewById(R.id.interest_specialty)).getText().toString());
    }

    @Test
    public void aKeptHobbyUntickedIsSentAsRemoved() throws Exception {
        signInWithHobbies("13800023402");
        tapFirstHobby(openRecord());
        // The second round taps Chess while it is already kept, so it is sent unticked.
        tapFirstHobby(openRecord());

        // The hobby stays in the array, marked with status "d", and the record then shows empty
        // text.
        assertEquals("d", keptHobby().get("status").getAsString());
        assertEquals("", ((TextView) openRecord().findViewById(R.id.interest_specialty)).getText().toString());
    }
}
