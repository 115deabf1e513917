/*
 * Covers the style publish page (type "1143") against the test server. openStyle signs in a new
 * user and creates a class group with type "2" and userType "1", keeping it in the group field.
 * writeStyle then optionally picks a picture, types a title and body, and sends. The tests check
 * three things: that the kept message shows in the class's message list, that picking another
 * member loads that member's earlier style into the form, and that a style without a picture is
 * refused with a toast.
 */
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

    /**
     * Set by openStyle or by signInWithClassGroup, then read for the group's id and number later
     * in the same test.
     */
    private JsonObject group;

    private Activity openStyle(String mobile) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Three\",\"type\":\"2\",\"userType\":\"1\"}]}");
        group = server.getStore().list("groups").get(0);
        // The page is opened with group type "2", matching the class group just created.
        return Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Three", "2", "1143")).setup().get();
    }

    private Activity writeStyle(String mobile, boolean withPicture) throws Exception {
        Activity publish = openStyle(mobile);
        settle();
        // The picture is the only optional step. With withPicture false, the title and body are
        // still filled in, so the missing picture is the only gap.
        if (withPicture) {
            publish.findViewById(R.id.icon_item).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
            // A real 8×8 PNG in the cache directory stands behind the picker's result, passed by
            // path in "selected_paths", and a settle follows before the text is typed.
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
        // The picked picture is kept as the first media entry, with type "photo".
        assertEquals("photo", kept.get(0).getAsJsonArray("medias").get(0).getAsJsonObject().get("type").getAsString());

        // The group's id, number, name and type go in as fragment arguments under these keys. The
        // list is opened through NormalActivityUtil and given a run() before the card text is
        // looked for.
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
    public void anotherMemberPickedBringsTheirStyleToTheForm() throws Exception {
        // The second member is registered before join is called with their mobile, password and
        // the class number. join returns the token used below to post as them.
        register("13800025104", "secret2");
        group = signInWithClassGroup("13800025103");
        String number = group.get("number").getAsString();
        String token = join("13800025104", "secret2", number);
        // Posting as that member, a style message titled "Helped a friend" is sent straight to the
        // server, so it exists before the page opens.
        call("POST", "/business/message/add", "application/json", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1143\",\"title\":\"Helped a friend\"}}", token);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), number, "Class One", "1", "1143")).setup().get();
        settle();
        // The other member's id is read from the server's users store by their mobile number.
        String other = server.getStore().list("users").stream().filter(u -> "13800025104".equals(u.get("mobile").getAsString()))
                .findFirst().get().get("id").getAsString();
        // The other member picked: their earlier style comes back as the message to edit.
        PublishStyleFragment page = (PublishStyleFragment) ((PublishMessage) publish).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PublishStyleFragment).findFirst().get();
        // The fragment's onActivityResult is called directly with a member-picker result naming
        // the other member, rather than going through a started picker.
        page.onActivityResult(308, Activity.RESULT_OK, new Intent().putExtra("text", "{\"userId\":\"" + other + "\",\"name\":\"Bo Li\"}"));
        settle();
        settle();
        // After two settles, the title field holds that member's earlier title.
        assertEquals("Helped a friend", ((EditText) publish.findViewById(R.id.style_title)).getText().toString());
    }

    @Test
    public void styleWithoutAPictureIsNotSent() throws Exception {
        // No picture is picked, so sending shows the upload-picture toast and nothing is kept.
        Activity publish = writeStyle("13800025102", false);
        assertEquals(publish.getString(R.string.upload_style_img_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
