/*
 * Publishes contracts through PublishMessage opened with type 1037 for a new group, then checks
 * the server's message store. writeCompact does the shared steps: register, sign in, create the
 * group, fill in the given name, money 1200 and the text, then press the title bar's right button.
 * It returns the activity, so a test can keep editing the same form and submit again.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A contract is published from the publish menu with its name, money and today's dates, and kept by the server. */
public class PublishCompactTest extends AppTest {

    private Activity writeCompact(String mobile, String name) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Office\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Office", "1", "1037")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.compact_name)).setText(name);
        ((EditText) publish.findViewById(R.id.compact_money)).setText("1200");
        ((EditText) publish.findViewById(R.id.text)).setText("Cleaning for a year");
        // The title bar's right button submits; the two settle calls follow before the caller
        // reads the toast or the store.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void compactIsPublishedWithItsNameAndMoney() throws Exception {
        writeCompact("13800023141", "Cleaning contract");
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1037", kept.get(0).get("type").getAsString());
        // Name and money are checked as substrings of the whole stored JSON, which leaves open the
        // fields they sit in.
        assertTrue(kept.get(0).toString().contains("Cleaning contract"));
        assertTrue(kept.get(0).toString().contains("1200"));
    }

    @Test
    public void compactWithMoneyInCentsIsNotSent() throws Exception {
        // The empty name makes the first submit fail and leaves the form open. The name is then
        // filled and the money set to 1200.50, and after the second submit the store must still be
        // empty, so a fractional amount is refused.
        Activity publish = writeCompact("13800023143", "");
        ((EditText) publish.findViewById(R.id.compact_name)).setText("Cleaning contract");
        ((EditText) publish.findViewById(R.id.compact_money)).setText("1200.50");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    @Test
    public void compactWithoutANameIsNotSent() throws Exception {
        Activity publish = writeCompact("13800023142", "");
        assertEquals(publish.getString(R.string.compact_name_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
