/*
 * Exercises the user-info page hosted by NormalActivity for the signed-in user. open registers and
 * signs in a new mobile, then builds the page for UserInfo's current user id. The tests set the
 * nickname and press the title bar's confirm button, or check the birthday picker's default date.
 * The last test checks that an empty nickname raises a toast and keeps the page open with nothing
 * launched.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** The user's own info filled in: the nickname kept by the server, then the main page; an empty one refused. */
public class SetUserInfoTest extends AppTest {

    /**
     * Sign-in has to finish before the page is built, because the intent takes its user id from
     * UserInfo.
     */
    private Activity open(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        return Robolectric.buildActivity(NormalActivity.class, NormalActivity.newIntent(
                RuntimeEnvironment.getApplication(), UserInfo.getInstance().getUserId(), false)).setup().get();
    }

    @Test
    public void nicknameIsKeptAndMainOpens() throws Exception {
        Activity page = open("13800011041");
        String userId = UserInfo.getInstance().getUserId();

        ((EditText) page.findViewById(R.id.nickname)).setText("Little Star");
        page.findViewById(R.id.title_right_img_btn).performClick();
        // Waiting for the next started activity gives the save time to reach the server before the
        // store is read.
        Intent next = awaitNextStarted(page);

        // The nickname is read back from the server's "users" entry for this user, not from the
        // page.
        assertEquals("Little Star", server.getStore().get("users", userId).get("nickname").getAsString());
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void birthdayPickerKeepsTheDateShown() throws Exception {
        Activity page = open("13800011043");

        page.findViewById(R.id.birthday_layout).performClick();
        // The wheels show their first rows, 1 January 1900: OK without turning one keeps that date.
        page.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();

        assertEquals("1900-01-01", ((TextView) page.findViewById(R.id.birthday)).getText().toString());
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        Activity page = open("13800011042");

        ((EditText) page.findViewById(R.id.nickname)).setText("");
        page.findViewById(R.id.title_right_img_btn).performClick();

        // The refusal comes as a toast with the empty-nickname string. The page does not finish
        // and starts no activity.
        assertEquals(page.getString(R.string.user_info_input_nike_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertTrue(shadowOf(page).getNextStartedActivity() == null);
    }
}
