/*
 * Drives the product add/edit form against the test server, first adding a product and then
 * renaming it. open() does the sign-in and data setup once per test and keeps the group number and
 * period id in fields, so a second call only builds a fresh form. With null it opens an empty
 * form; given a stored product's JSON it opens that product. submit() presses the title-bar
 * button, settles until the form finishes, and reads back the first stored crmPrototypes record.
 * The second test shows that a form with no document shows a tip and stores nothing.
 */
package cn.soldalix.architecture.crm.productedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** A scheme product of a sales group is added with its periods and Word document, then renamed. */
public class AddEditProductTest extends AppTest {

    /**
     * Null at the start of every test, because JUnit makes a new instance per test method, so the
     * first open() in each test runs the full setup.
     */
    private String groupNumber;
    /**
     * Id of the single period category created in setup, compared later with the product's first
     * categoryRelations entry.
     */
    private String period;

    /**
     * productJson is null for a new product; for an edit it is a stored product's JSON, which
     * opens the form read-only.
     */
    private Activity open(String productJson) throws Exception {
        if (groupNumber == null) {
            register("13800000072", "secret1");
            Activity login = AppStartTest.signIn("13800000072", "secret1");
            assertNotNull(awaitNextStarted(login));
            // Each call takes one intent off the shadow's queue, so the empty loop ends once every
            // request started by sign-in is removed and the form's own picker request is the next
            // one.
            while (shadowOf(login).getNextStartedActivityForResult() != null) {
                // The main page and what the sign-in opened are not this test's screens.
            }
            postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Sales\",\"parentId\":501}]}");
            // Syncs the signed-in user's group list so the app side holds the Sales group created
            // just above.
            GroupManager.getInstance(RuntimeEnvironment.getApplication())
                    .syncGroupList(UserInfo.getInstance().getUserId(), 0L, null);
            settle();
            postAsUser("/business/category/editCategory.json",
                    "{\"categorys\":[{\"name\":\"Grade 1\",\"type\":\"282\",\"remark\":\"1\"}]}");
            // Takes the first record of each kind; this setup creates exactly one category and one
            // group.
            period = server.getStore().list("categories").get(0).get("id").getAsString();
            groupNumber = server.getStore().list("groups").get(0).get("number").getAsString();
        }
        // Passes the group number, the type "book" with its name "Books", and productJson, which
        // may be null.
        return Robolectric.buildActivity(NormalActivity.class, AddEditProductFragment.createIntent(
                RuntimeEnvironment.getApplication(), groupNumber, "book", "Books", productJson)).setup().get();
    }

    /** Submits the form and waits for the server to keep a product. */
    private JsonObject submit(Activity form) throws Exception {
        form.findViewById(R.id.title_right_img_btn).performClick();
        // Settles at most 10 times and stops early once the form finishes; if it never does, the
        // caller's isFinishing assertion fails.
        for (int i = 0; i < 10 && !form.isFinishing(); i++) {
            settle();
        }
        // Returns null when nothing was kept, otherwise the first product, which in these tests is
        // the only one.
        return server.getStore().list("crmPrototypes").isEmpty() ? null : server.getStore().list("crmPrototypes").get(0);
    }

    @Test
    public void productIsAddedWithItsPeriodAndDocumentThenRenamed() throws Exception {
        Activity form = open(null);
        ((EditText) form.findViewById(R.id.crm_product_name)).setText("Math Book");
        form.findViewById(R.id.scheme_period_parent).performClick();
        // The period row has just started the picker for a result, so this is the picker's
        // request.
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(NormalActivity.class, next.intent).setup().get();
        settle();
        ((ListView) picker.findViewById(R.id.list)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.title_right_img_btn).performClick();
        // Hands the picker's result intent back to the form as an OK result on the same request.
        shadowOf(form).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.docx");
        // The file must exist on disk so the form can upload it when submitting.
        Files.write(doc.toPath(), "a plan".getBytes("UTF-8"));
        form.findViewById(R.id.product_document_parent).performClick();
        // Answers the document request as the file picker would, with a "text" extra whose items
        // list holds the file's path.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"items\":[{\"path\":\"" + doc.getPath() + "\"}]}"));

        JsonObject kept = submit(form);
        assertTrue(form.isFinishing());
        assertEquals("Math Book", kept.get("title").getAsString());
        // 501 is the parentId the Sales group was created under, so the product's school comes
        // from the group's parent.
        assertEquals("501", kept.get("schoolId").getAsString());
        assertEquals(period, kept.getAsJsonArray("categoryRelations").get(0).getAsJsonObject()
                .get("categoryId").getAsString());
        // A fileId that resolves to a stored file shows that the document was uploaded, not only
        // named.
        assertNotNull(server.getStore().get("files", kept.get("fileId").getAsString()));

        // Opened again it is read-only until Edit is pressed; the new name is kept on the same product.
        Activity edit = open(kept.toString());
        // The name field is disabled until Edit is pressed.
        assertTrue(!edit.findViewById(R.id.crm_product_name).isEnabled());
        edit.findViewById(R.id.title_right_btn).performClick();
        ((EditText) edit.findViewById(R.id.crm_product_name)).setText("Math Book 2");
        JsonObject renamed = submit(edit);
        // Still one record, so the edit updated the product instead of adding a second one.
        assertEquals(1, server.getStore().list("crmPrototypes").size());
        assertEquals("Math Book 2", renamed.get("title").getAsString());
        // The rename keeps the document that was uploaded with the first save.
        assertEquals(kept.get("fileId").getAsString(), renamed.get("fileId").getAsString());
    }

    @Test
    public void productWithoutDocumentIsNotSent() throws Exception {
        Activity form = open(null);
        ((EditText) form.findViewById(R.id.crm_product_name)).setText("Math Book");
        form.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        // No document picked, so the form stops with the Word-file tip, stays open and stores
        // nothing.
        assertEquals(form.getString(R.string.crm_scheme_word_file_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        assertTrue(server.getStore().list("crmPrototypes").isEmpty());
    }
}
