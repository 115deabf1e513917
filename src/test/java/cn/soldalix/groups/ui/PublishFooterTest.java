/*
 * A notice page of type "1006" is opened for a new group, and its picture button is expected to
 * start SelectImages for a result. The test writes an 8 by 8 PNG to the cache and hands its path
 * back as if it had been picked, fills in the title and text and presses send. It then checks that
 * the one stored message has one photo media whose fileId points at a stored ".png" file, and that
 * the stored bytes decode to an image 8 pixels wide.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** The tool bar under a message being written adds a picture to it. */
public class PublishFooterTest extends AppTest {

    @Test
    public void pictureAddedFromTheBarIsSentWithTheMessage() throws Exception {
        register("13800000091", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000091", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1006");
        Activity publish = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();

        publish.findViewById(R.id.bar_image).performClick();
        // The picker is not run; the shadow only records the intent it was started with.
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(SelectImages.class.getName(), picker.intent.getComponent().getClassName());
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sports.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8 by 8 ARGB_8888 bitmap is written as PNG; the quality of 100 has no effect for
            // PNG, which is lossless.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered straight to the page with RESULT_OK and a one-entry
        // "selected_paths" array, as if SelectImages had returned it.
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
        settle();

        ((TextView) publish.findViewById(R.id.notice_title).findViewById(R.id.value)).setText("Sports day");
        ((EditText) publish.findViewById(R.id.text)).setText("Bring your shoes");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Send is followed by two settle rounds before the store is read.
        settle();
        settle();

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        JsonArray medias = kept.get(0).getAsJsonArray("medias");
        assertNotNull(medias);
        // Exactly one media entry, for the one picture added.
        assertEquals(1, medias.size());
        // The picture went to the file host first, and the message names the uploaded file.
        JsonObject media = medias.get(0).getAsJsonObject();
        assertEquals("photo", media.get("type").getAsString());
        String fileId = media.get("fileId").getAsString();
        JsonObject file = server.getStore().get("files", fileId);
        assertNotNull(file);
        assertTrue(file.get("name").getAsString().endsWith(".png"));
        // The page sends the picture as a compressed copy, still a picture of the same size.
        byte[] sent = server.getStore().getBlob(fileId);
        Bitmap sentPicture = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Only the width is compared, 8 against the 8 of the bitmap written above.
        assertEquals(8, sentPicture.getWidth());
    }
}
