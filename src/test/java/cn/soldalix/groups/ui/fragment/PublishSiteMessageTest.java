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
import java.util.Date;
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
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** A site message (type 1152) is published with its title, text, picture and end time. */
public class PublishSiteMessageTest extends AppTest {

    private Activity writeSiteMessage(String mobile, boolean pickEnd) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Five\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Five", "1", "1152")).setup().get();
        settle();

        publish.findViewById(R.id.bar_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gate.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
        settle();

        ((EditText) publish.findViewById(R.id.site_title)).setText("Open day");
        ((EditText) publish.findViewById(R.id.text)).setText("Parents welcome from nine");
        if (pickEnd) {
            publish.findViewById(R.id.end_time_item).performClick();
            DateHourPicker end = publish.findViewById(R.id.date_picker);
            end.setDate(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L));
            end.findViewById(R.id.ok).performClick();
        }
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void siteMessageIsPublishedWithItsPictureAndEnd() throws Exception {
        writeSiteMessage("13800002441", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1152", kept.get(0).get("type").getAsString());
        assertEquals("Open day", kept.get(0).get("title").getAsString());
        assertEquals("end", kept.get(0).getAsJsonArray("msgTimes").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals(1, kept.get(0).getAsJsonArray("medias").size());
    }

    @Test
    public void siteMessageWithoutAnEndIsNotSent() throws Exception {
        Activity publish = writeSiteMessage("13800002442", false);
        assertEquals(publish.getString(R.string.please_select_fmt_toast, publish.getString(R.string.publish_site_end_date)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
