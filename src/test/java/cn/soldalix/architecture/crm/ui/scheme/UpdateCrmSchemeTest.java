/*
 * Checks the update screen of a published scheme: a Word file is chosen there and saved into the
 * scheme's msgJson, then shown on the scheme's detail page. scheme() signs in, posts a type-1344
 * scheme in a new Sales group, and stores that group in a field that chooseFile reads, so scheme()
 * must run first. card builds the GroupMessage the screens take from a stored message. chooseFile
 * writes a real file and returns it as the file picker's result, and a non-Word file (.pdf) leaves
 * the page open and uploads nothing.
 */
package cn.soldalix.architecture.crm.ui.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A published scheme gets its Word document from its update screen, and its detail shows the document. */
public class UpdateCrmSchemeTest extends AppTest {

    /**
     * Set by scheme(); chooseFile uses its id and number, so it is null until scheme() has run.
     */
    private JsonObject group;

    /** Signs in with a sales group holding a scheme (type 1344); the scheme as its card holds it. */
    private GroupMessage scheme() throws Exception {
        register("13800000098", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000098", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\"}]}");
        group = server.getStore().list("groups").get(0);
        // msgJson is a JSON string inside the message JSON, holding only the scheme's name.
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group.get("id").getAsString()
                + "\",\"type\":\"1344\",\"content\":\"Spring plan\",\"msgJson\":\"{\\\"name\\\":\\\"Spring plan\\\"}\"}}");
        return card(server.getStore().list("messages").get(0));
    }

    /**
     * Copies only the id and msgJson from the stored message and always sets type 1344.
     */
    private static GroupMessage card(JsonObject kept) {
        GroupMessage m = new GroupMessage();
        m.setMsgId(kept.get("id").getAsString());
        m.setType("1344");
        m.setMsgJson(kept.get("msgJson").getAsString());
        return m;
    }

    /** Opens the update screen and hands it a file as the file picker would. */
    private Activity chooseFile(GroupMessage scheme, String name) throws Exception {
        // Opens the update screen for the group field's id and number together with the scheme
        // card.
        Activity page = Robolectric.buildActivity(NormalActivity.class, UpdateCrmSchemeFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                scheme)).setup().get();
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes the file so the path handed back points to real bytes that can be uploaded.
        Files.write(doc.toPath(), "Spring plan: two visits a week".getBytes("UTF-8"));
        page.findViewById(R.id.select_file_view).performClick();
        // The result's "text" extra lists one item with the path, the display name and the file
        // length as a string.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"items\":[{\"path\":\"" + doc.getPath() + "\",\"displayName\":\""
                        + name + "\",\"size\":\"" + doc.length() + "\"}]}"));
        return page;
    }

    @Test
    public void schemeDocumentIsUpdatedAndShown() throws Exception {
        GroupMessage scheme = scheme();
        Activity page = chooseFile(scheme, "plan.docx");
        page.findViewById(R.id.title_right_img_btn).performClick();
        // Settles up to ten times until the page finishes.
        for (int i = 0; i < 10 && !page.isFinishing(); i++) {
            settle();
        }

        assertTrue(page.isFinishing());
        JsonObject kept = server.getStore().list("messages").get(0);
        String json = kept.get("msgJson").getAsString();
        // The updated msgJson keeps the name and now includes the file name.
        assertTrue(json, json.contains("Spring plan") && json.contains("plan.docx"));
        // The detail page is built from the stored message after the update, so it shows what was
        // saved.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, CrmSchemeDetailFragment.newIntent(
                RuntimeEnvironment.getApplication(), card(kept))).setup().get();
        assertEquals("plan.docx", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void documentOtherThanWordIsRefused() throws Exception {
        // scheme() runs as an argument, before chooseFile's body, so the group field is set when
        // chooseFile reads it.
        Activity page = chooseFile(scheme(), "plan.pdf");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertFalse(page.isFinishing());
        // No file was stored, so the pdf was refused before any upload.
        assertTrue(server.getStore().list("files").isEmpty());
    }
}
