/*
 * Stores client 900 with one custom field, id 501, key "Budget" and value "100". The test opens
 * the custom field editor the way the client's stage view opens it, changes the value to "250" and
 * saves. It then checks that the page closes and that the stored field's obj is now "250".
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;

/** A client's custom field is edited from the client's stage view and kept on the client. */
public class CustomFieldEditTest extends AppTest {

    @Test
    public void customFieldIsKeptOnTheClient() throws Exception {
        register("13800023201", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800023201", "secret1"));
        JsonObject field = new JsonObject();
        field.addProperty("id", 501);
        field.addProperty("metaType", "m_custom");
        field.addProperty("key", "Budget");
        field.addProperty("obj", "100");
        JsonObject client = new JsonObject();
        client.addProperty("id", 900);
        client.addProperty("name", "Campus Foods");
        client.add("metaDatas", new JsonArray());
        // The field is the client's only metadata entry, so get(0) below reads it back.
        client.getAsJsonArray("metaDatas").add(field);
        server.getStore().put("crmClients", "900", client);

        // As ClientStageView opens it for a custom item.
        Context app = RuntimeEnvironment.getApplication();
        String hint = app.getString(R.string.publish_message_text_hint);
        // The intent names group "g1" and field "501" but not the client, so the saved value has
        // to reach client 900 through field 501.
        Intent intent = NormalActivity.newCustomFieldEditIntent(app, "g1", "501");
        // The title, the current value "100" and the hint strings go into the intent the same way
        // EditSingleText fills its text editor.
        EditSingleText.putTextExtras(intent, "Budget", "100", hint, R.string.publish_message_text_hint, hint, 1, true, 20);
        Activity page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.edit).findViewById(R.id.text)).setText("250");
        // The right title button saves the value. settle() lets the update reach the store before
        // it is read.
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertTrue(page.isFinishing());
        // The edited value replaces obj on the same metadata entry, which is still the first one.
        assertEquals("250", server.getStore().get("crmClients", "900").getAsJsonArray("metaDatas")
                .get(0).getAsJsonObject().get("obj").getAsString());
    }
}
