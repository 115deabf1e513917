/*
 * Runs the school DLL publish page (type "1011") against the test server. writeSchoolDll signs in
 * a new user, creates a group, answers the category picker and the cover picker with canned
 * results, types a title and body, and sends. The first test checks the kept title, category id
 * and content. The second passes a blank title and expects the please-input toast and an empty
 * store.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A school DLL is published from the publish menu with its category, title and cover, and kept by the server. */
public class PublishSchoolDllTest extends AppTest {

    /**
     * The steps run in page order: category, then cover (with a settle after the picked file
     * arrives), then the text fields, then send.
     */
    private Activity writeSchoolDll(String mobile, String title) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School One\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "School One", "1", "1011")).setup().get();
        settle();
        publish.findViewById(R.id.category_item).performClick();
        ShadowActivity.IntentForResult category = shadowOf(publish).getNextStartedActivityForResult();
        // The category comes back as JSON with id 4, and the first test expects that id as the
        // kept categoryId.
        shadowOf(publish).receiveResult(category.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"id\":4,\"name\":\"Reading\"}"));
        publish.findViewById(R.id.cover_item).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        // A real 8×8 PNG is written to the app's cache directory so the cover picker's result
        // names an existing file. Its path goes in the "selected_paths" string-array extra.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
        settle();
        ((EditText) publish.findViewById(R.id.title_item).findViewById(R.id.value)).setText(title);
        ((EditText) publish.findViewById(R.id.text)).setText("Read a chapter\neach night");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void schoolDllIsPublishedWithItsCategoryAndTitle() throws Exception {
        writeSchoolDll("13800023195", "Reading month");
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1011", kept.get(0).get("type").getAsString());
        assertEquals("Reading month", kept.get(0).get("title").getAsString());
        assertEquals(4L, kept.get(0).get("categoryId").getAsLong());
        // Here the newline typed in the body is gone, so the two lines are joined with nothing
        // between them.
        assertEquals("Read a chaptereach night", kept.get(0).get("content").getAsString());
    }

    @Test
    public void schoolDllWithoutATitleIsNotSent() throws Exception {
        // A single space counts as no title. The toast is please_input_fmt filled with the title
        // hint text, and nothing is kept.
        Activity publish = writeSchoolDll("13800023196", " ");
        assertEquals(String.format(publish.getString(R.string.please_input_fmt),
                publish.getString(R.string.publish_school_dll_hint_title)), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
