/*
 * Drives the gallery share page from picking pictures to the message stored on the test server.
 * openShare registers and signs in a user, adds one group on the server and opens PublishMessage
 * for that group with message type 1107, settling before it returns the page. The first test
 * answers the picker that the page started with a freshly written PNG, types text, taps the title
 * bar's right button, checks the stored message and then loads that message's media back through
 * LoaderListeners. The second test taps send on the untouched page and expects nothing stored.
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
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A gallery share: the picker opens with the page, the pictures picked are published with the words. */
public class GalleryShareTest extends AppTest {

    private Activity openShare(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Six\",\"type\":\"1\"}]}");
        // The group is read back as the first entry of the store's groups list, so this relies on
        // the group just added being first.
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Six", "1", "1107")).setup().get();
        settle();
        return publish;
    }

    @Test
    public void picturesPickedArePublished() throws Exception {
        Activity publish = openShare("13800004501");
        // The page has already started the picker for a result as it opened; picker.intent is what
        // the result below must be matched to.
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sports.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 ARGB bitmap compressed to PNG at quality 100 gives a real image file whose
            // path can be returned as the picker's answer.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The paths come back under "selected_paths" as a String array, here with one entry.
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Sports day");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // settle runs twice after the tap, so any work queued during the first round has also run
        // before the store is read.
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        // "1107" is the type passed to createIntentWithType in openShare, so the stored message
        // keeps the type the page was opened with.
        assertEquals("1107", kept.get(0).get("type").getAsString());
        assertEquals("Sports day", kept.get(0).get("content").getAsString());
        // One media entry for the one picture picked.
        assertEquals(1, kept.get(0).getAsJsonArray("medias").size());
        // The sender's detail shows the uploaded picture, kept with its copy, as a picture.
        GroupMessage shown = new GroupMessage();
        shown.setMsgId(kept.get(0).get("id").getAsString());
        // Loads media rows for the single message id into the list that holds shown, with no
        // callback; the next assertion reads the images from shown itself, so the load has to fill
        // that object.
        LoaderListeners.load(publish, ContentUris2.Media.uri, new String[]{shown.getMsgId()}, UserInfo.getInstance().getUserId(),
                new ArrayList<>(List.of(shown)), (LoaderListeners.MediaCallback) null);
        assertEquals(1, shown.getImages().size());
    }

    @Test
    public void nothingPickedOrWrittenIsNotSent() throws Exception {
        Activity publish = openShare("13800004502");
        // No picture picked and no text typed, so the tap must leave the server's messages list
        // empty.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
