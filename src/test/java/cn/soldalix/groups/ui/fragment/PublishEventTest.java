/*
 * Publishes events of type 1169 with a title, a start day and one picture through PublishMessage,
 * then finds the event with the message search. writeEvent creates the group, answers the image
 * picker with a real 8x8 PNG and checks the picture cell. It then fills in the form, confirms the
 * date picker when asked, and submits. It keeps the created group in the group field, which the
 * search step reads later, so writeEvent must run first.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import cn.soldalix.groups.ui.SearchMessage;

/** An event is published with its title, day and a picture, then is found in the group's messages. */
public class PublishEventTest extends AppTest {

    /**
     * Set by writeEvent; null until it runs.
     */
    private JsonObject group;

    private Activity writeEvent(String mobile, boolean pickDay) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Four\",\"type\":\"1\"}]}");
        group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Four", "1", "1169")).setup().get();
        settle();

        publish.findViewById(R.id.bar_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        // The picker's answer must name a real file, so an 8x8 PNG is written into the app cache
        // first; try-with-resources closes the stream before the path is handed over.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fair.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // selected_paths carries the chosen files as a String array, here holding one path.
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
        settle();
        // The picture's cell holds the picture alone, not a second text box or bar.
        assertNull(publish.findViewById(R.id.image_grid).findViewById(R.id.text));

        ((EditText) publish.findViewById(R.id.event_title)).setText("Spring fair");
        ((EditText) publish.findViewById(R.id.text)).setText("Stalls by every class");
        if (pickDay) {
            publish.findViewById(R.id.start_time_item).performClick();
            // The date picker is confirmed without being changed, so the start day is whatever the
            // picker shows first.
            publish.findViewById(R.id.date_picker).findViewById(R.id.ok).performClick();
        }
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void eventIsPublishedAndFoundInTheGroup() throws Exception {
        Activity publish = writeEvent("13800004141", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("Spring fair", kept.get(0).get("title").getAsString());
        // The first msgTimes entry has type start, from the day confirmed above.
        assertEquals("start", kept.get(0).getAsJsonArray("msgTimes").get(0).getAsJsonObject().get("type").getAsString());

        // The search is scoped to the same group by its id, number, type 1 and name, with the
        // keyword Stalls taken from the text.
        SearchMessageFragment.SearchOptions options = new SearchMessageFragment.SearchOptions(
                group.get("id").getAsString(), group.get("number").getAsString(), "1", "Class Four");
        options.setKeyword("Stalls");
        Activity search = Robolectric.buildActivity(SearchMessage.class,
                SearchMessage.createIntent(publish, options)).setup().get();
        settle();
        assertTrue(showsText(search.getWindow().getDecorView(), "Stalls by every class"));
    }

    @Test
    public void eventWithoutADayIsNotSent() throws Exception {
        Activity publish = writeEvent("13800004142", false);
        // Without a day, the please_select_fmt_toast format with the publish_event_date label is
        // shown and nothing is kept.
        assertEquals(publish.getString(R.string.please_select_fmt_toast, publish.getString(R.string.publish_event_date)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
