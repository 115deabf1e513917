/*
 * Tests name editing from settings. `openNameEditor` signs in, opens settings, clicks the name
 * row, then builds the activity named by the request that click started. Each test types into the
 * editor and presses save. The first test checks that the store is updated and that the result
 * handed back to settings changes its name label. The second checks that blank input is refused.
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Settings;

/** Profile fields: the user's name is edited from the settings row, in the name editor, which saves it. */
public class EditProfileFieldTest extends AppTest {

    /**
     * Settings activity, kept so the editor's result can be delivered back to it.
     */
    private Activity settings;
    /**
     * Request the name row started; `receiveResult` needs this same intent to match it.
     */
    private ShadowActivity.IntentForResult asked;

    /** Opens settings, clicks the name row and opens the editor it asks for. */
    private Activity openNameEditor() throws Exception {
        register("13800000091", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000091", "secret1"));
        settings = Robolectric.buildActivity(Settings.class,
                Settings.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Clicking the row starts the editor for a result.
        settings.findViewById(R.id.user_name).performClick();
        asked = shadowOf(settings).getNextStartedActivityForResult();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(asked.intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, asked.intent).setup().get();
    }

    @Test
    public void nameIsSavedAndSettingsShowIt() throws Exception {
        Activity editor = openNameEditor();

        ((EditText) editor.findViewById(R.id.edit).findViewById(R.id.text)).setText("  Ada Lovelace ");
        // Spaces around the name are trimmed before it is sent, so "  Ada Lovelace " is stored as
        // "Ada Lovelace".
        editor.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // The editor sends the name and hands it back once the server keeps it.
        assertEquals("Ada Lovelace", server.getStore().get("users", UserInfo.getInstance().getUserId())
                .get("name").getAsString());
        assertTrue(editor.isFinishing());
        // The result carries the saved name in `text`, which is what settings reads.
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("Ada Lovelace", result.getStringExtra("text"));
        // Delivers the editor's result as if the editor had returned to settings.
        shadowOf(settings).receiveResult(asked.intent, Activity.RESULT_OK, result);
        settle();
        assertEquals("Ada Lovelace", ((TextView) settings.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        Activity editor = openNameEditor();

        ((EditText) editor.findViewById(R.id.edit).findViewById(R.id.text)).setText("   ");
        // Input of only spaces counts as empty.
        editor.findViewById(R.id.title_right_img_btn).performClick();

        // The editor stays open and shows the empty-name toast.
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.user_info_modify_empty_toast), ShadowToast.getTextOfLatestToast());
    }
}
