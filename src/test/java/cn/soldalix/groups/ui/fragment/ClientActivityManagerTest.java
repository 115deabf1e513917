/*
 * Stores client 900 with no metadata and opens the client activity manager for group number "900".
 * The test then taps the add row, checks that it starts the custom field editor, and saves a name
 * on that editor. A name with text is stored on the client as a metadata entry with metaType
 * "m_custom" and the name in obj, and the editor closes. A name made only of spaces shows the
 * empty-name toast and leaves the client's metadata empty.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A client's activity added from the client activity manager's add row, on the custom field editor. */
public class ClientActivityManagerTest extends AppTest {

    /**
     * Set by addActivity and shared by both tests. The assertions read the client back from the
     * store, not from this object.
     */
    private JsonObject client;

    /** Signs in, keeps a client numbered 900 and types a name on the editor that the add row opens. */
    private Activity addActivity(String mobile, String name) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        client = new JsonObject();
        client.addProperty("id", 900);
        client.addProperty("number", "900");
        client.addProperty("name", "Campus Foods");
        // The metadata array starts empty, so the first entry after a save is the added activity.
        client.add("metaDatas", new JsonArray());
        server.getStore().put("crmClients", "900", client);
        // The group_number "900" matches the client's number, which is how the manager is tied to
        // this client.
        Activity manager = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), ClientActivityManagerFragment.class)
                .putExtra("group_number", "900")).setup().get();
        manager.findViewById(R.id.item).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        // The editor is named by the na_zz extra, which NormalActivity uses to host its fragment.
        assertEquals(CustomFieldEditFragment.class.getName(), next.getStringExtra("na_zz"));
        Activity editor = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        ((EditText) editor.findViewById(R.id.edit).findViewById(R.id.text)).setText(name);
        // The right title button saves. settle() lets the update reach the stored client.
        editor.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return editor;
    }

    @Test
    public void anAddedActivityIsKeptOnTheClient() throws Exception {
        Activity editor = addActivity("13800023301", "Open day");
        assertTrue(editor.isFinishing());
        // The added activity is the first and only entry in the client's metaDatas.
        JsonObject kept = server.getStore().get("crmClients", "900").getAsJsonArray("metaDatas").get(0).getAsJsonObject();
        assertEquals("m_custom", kept.get("metaType").getAsString());
        assertEquals("Open day", kept.get("obj").getAsString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        // A name of two spaces counts as empty.
        Activity editor = addActivity("13800023302", "  ");
        assertEquals(editor.getString(R.string.crm_client_info_action_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getStore().get("crmClients", "900").getAsJsonArray("metaDatas").size());
    }
}
