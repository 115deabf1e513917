package cn.soldalix.architecture.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;

/** A relay (type 1257) is started from the group's publish menu; its card opens the relay, which its starter has joined (read). */
public class RelayTest extends AppTest {

    @Test
    public void relayIsStartedAndItsCardOpensIt() throws Exception {
        register("13800002721", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800002721", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(NormalActivity.class, PublishRelayFragment.newIntent(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1")).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.relay_title)));
        ((EditText) page.findViewById(R.id.text)).setText("Name a book you liked");
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1257", kept.get("type").getAsString());
        assertTrue(page.isFinishing());

        // Its card on the main page opens the relay with its message.
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        Intent opened = tapCard(home, "Name a book you liked");
        assertEquals(RelayTypeFragment.class.getName(), opened.getStringExtra("na_zz"));
        assertEquals(kept.get("id").getAsString(), opened.getStringExtra("msg_id"));
        Activity relay = Robolectric.buildActivity(NormalActivity.class, opened).setup().get();
        settle();
        // The relay's group and message are found: the detail stays open under the group's name.
        assertTrue(!relay.isFinishing());
        assertTrue(showsText(relay.getWindow().getDecorView(), "Class One"));
        assertTrue(showsText(relay.getWindow().getDecorView(), "Name a book you liked"));
    }
}
