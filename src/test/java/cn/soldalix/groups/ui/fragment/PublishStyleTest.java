package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.NormalActivityUtil;

/** A style message is published from the publish menu about the class's manager, and shows in the class's list. */
public class PublishStyleTest extends AppTest {

    private JsonObject group;

    private Activity writeStyle(String mobile, boolean withPicture) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Three\",\"type\":\"2\",\"userType\":\"1\"}]}");
        group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Three", "2", "1143")).setup().get();
        settle();
        if (withPicture) {
            publish.findViewById(R.id.icon_item).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "style.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra("selected_paths", new String[]{picture.getPath()}));
            settle();
        }
        ((EditText) publish.findViewById(R.id.style_title)).setText("Tidy desk week");
        ((EditText) publish.findViewById(R.id.text)).setText("Kept the desks tidy");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void styleIsPublishedAndShowsInTheList() throws Exception {
        writeStyle("13800025101", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("Tidy desk week", kept.get(0).get("title").getAsString());
        assertEquals("1143", kept.get(0).get("type").getAsString());
        // The page picked the class's manager, the signed-in user, as the member the message is about.
        assertEquals(cn.soldalix.groups.logic.UserInfo.getInstance().getUserId(), kept.get(0).get("userId").getAsString());
        assertEquals("photo", kept.get(0).getAsJsonArray("medias").get(0).getAsJsonObject().get("type").getAsString());

        Bundle args = new Bundle();
        args.putString("group_id", group.get("id").getAsString());
        args.putString("group_number", group.get("number").getAsString());
        args.putString("group_name", "Class Three");
        args.putString("group_type", "2");
        Activity page = Robolectric.buildActivity(NormalActivity.class, NormalActivityUtil.createFragmentIntent(
                RuntimeEnvironment.getApplication(), GroupMessageListFragment.class, args)).setup().get();
        run();
        assertTrue(cardsShow(page.getWindow().getDecorView(), "Kept the desks tidy"));
    }

    @Test
    public void styleWithoutAPictureIsNotSent() throws Exception {
        Activity publish = writeStyle("13800025102", false);
        assertEquals(publish.getString(R.string.upload_style_img_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
