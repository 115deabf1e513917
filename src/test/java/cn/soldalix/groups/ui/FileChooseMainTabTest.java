/*
 * Tests that a document chosen through the file chooser is sent with a published message. Clicking
 * the publish page's file button starts the chooser for a result. The test writes a small PDF to
 * the cache, adds it to DeviceMediaStore, binds the Transcode service and builds the chooser from
 * the captured intent. The single listed row is picked and confirmed, and the chooser's result is
 * fed back to the publish page. Sending must then store one message whose first media points at a
 * file named plan.pdf.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.mediaio.mediaio.transcode.Transcode;
import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.DeviceMediaStore;
import cn.soldalix.groups.R;

/** Files chosen: the message bar's file button opens the file chooser, and the file picked comes back. */
public class FileChooseMainTabTest extends AppTest {

    /**
     * Searches the view tree depth-first for the first ListView with at least one row, and returns
     * null when there is none. An empty ListView is passed over, so the search goes on into later
     * siblings.
     */
    private static ListView listWithRows(View root) {
        if (root instanceof ListView && ((ListView) root).getCount() > 0) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = listWithRows(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void documentPickedInTheChooserIsSentWithTheMessage() throws Exception {
        register("13800000141", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000141", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Application app = RuntimeEnvironment.getApplication();
        // Opens the publish page for message type "1006" in the new group, with group type "1".
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(app,
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1006")).setup().get();
        settle();

        publish.findViewById(R.id.bar_file).performClick();
        // The chooser is not started for real; its intent is taken from the publish page's record
        // of activities started for a result.
        ShadowActivity.IntentForResult opened = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(FileChooseMainTab.class.getName(), opened.intent.getComponent().getClassName());

        // Writes a few bytes starting with a PDF header, so the file exists on disk before it is
        // added to the media store.
        File document = new File(app.getCacheDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write("%PDF-1.4 plan".getBytes("UTF-8"));
        }
        DeviceMediaStore.install().add(document);
        // Read-external-storage permission is granted before the chooser is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Binding to Transcode is routed to a service instance that Robolectric sets up, so a bind
        // made by the chooser receives its binder.
        Intent transcode = new Intent(app, Transcode.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(transcode,
                new ComponentName(app, Transcode.class), Robolectric.setupService(Transcode.class).onBind(transcode));
        // visible() shows the window so the list lays out its row views; getChildAt(0) below needs
        // one.
        Activity chooser = Robolectric.buildActivity(FileChooseMainTab.class, opened.intent).setup().visible().get();
        settle();

        ListView documents = listWithRows(chooser.getWindow().getDecorView());
        assertEquals(1, documents.getCount());
        // Clicks position 0 with its row view to pick the only document, then confirms with the
        // title bar's right button.
        documents.performItemClick(documents.getChildAt(0), 0, 0);
        chooser.findViewById(R.id.title_right_btn).performClick();
        Intent chosen = shadowOf(chooser).getResultIntent();
        // Hands the chooser's result back to the publish page with the request intent and
        // RESULT_OK, as returning from the chooser would.
        shadowOf(publish).receiveResult(opened.intent, Activity.RESULT_OK, chosen);
        settle();

        ((TextView) publish.findViewById(R.id.notice_title).findViewById(R.id.value)).setText("Trip plan");
        ((EditText) publish.findViewById(R.id.text)).setText("Read before Monday");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        JsonObject media = kept.get(0).getAsJsonArray("medias").get(0).getAsJsonObject();
        // The message's first media refers to a stored file by id, and that file's name must be
        // the picked document's.
        assertEquals("plan.pdf", server.getStore().get("files", media.get("fileId").getAsString()).get("name").getAsString());
    }
}
