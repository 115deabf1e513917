package cn.soldalix.groups.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;

/** The notice page's voice: the microphone permission is asked and answered, then recorded and played. */
public class VoiceRecordTest extends AppTest {

    private Activity openNoticePage() throws Exception {
        register("13800000081", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000081", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1006");
        Activity publish = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        return publish;
    }

    @Test
    public void microphoneIsAskedThenTheGrantOpensTheRecordPanel() throws Exception {
        Activity publish = openNoticePage();
        publish.findViewById(R.id.bar_record).performClick();
        settle();

        ShadowActivity.PermissionsRequest asked = shadowOf(publish).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        publish.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();

        View button = publish.findViewById(R.id.record_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(publish.findViewById(R.id.bar_record).isSelected());
    }
}
