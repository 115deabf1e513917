/*
 * Publishes class evaluation remarks of type 1176 through PublishMessage for a new group.
 * writeRemark types the text and, when asked, taps the select row and answers its picker with
 * category 5 named Tidiness before submitting. The tests then check the stored categoryId or the
 * refusal toast.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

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

/** A class evaluation remark is published from the publish menu under the category picked, and kept by the server. */
public class PublishGroupEvaluateRemarkTest extends AppTest {

    private Activity writeRemark(String mobile, boolean pickCategory) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Thirteen\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Thirteen", "1", "1176")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Desks kept tidy all week");
        if (pickCategory) {
            publish.findViewById(R.id.select).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
            // The picker's answer carries the id as a long under category_id_long and the name
            // under category_name, the keys the page reads.
            shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("category_id_long", 5L).putExtra("category_name", "Tidiness"));
        }
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void remarkIsPublishedUnderItsCategory() throws Exception {
        writeRemark("13800023181", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1176", kept.get(0).get("type").getAsString());
        // The 5L sent as category_id_long comes back as categoryId 5 on the stored message.
        assertEquals(5L, kept.get(0).get("categoryId").getAsLong());
    }

    @Test
    public void remarkWithoutACategoryIsNotSent() throws Exception {
        Activity publish = writeRemark("13800023182", false);
        // With no category, the text alone is not enough: the
        // publish_group_evaluate_remark_err_empty_category toast shows and the store stays empty.
        assertEquals(publish.getString(R.string.publish_group_evaluate_remark_err_empty_category),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
