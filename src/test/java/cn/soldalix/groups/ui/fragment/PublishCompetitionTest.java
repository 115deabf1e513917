/*
 * Publishes competitions through PublishMessage opened with type 1118 for a new group.
 * writeCompetition fills in the name and text, picks Zhejiang then Hangzhou for the city only when
 * asked, and submits. The tests then read the toast or the server's message store.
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

/** A competition is published from the publish menu with its name and the city picked, and kept by the server. */
public class PublishCompetitionTest extends AppTest {

    private Activity writeCompetition(String mobile, boolean pickCity) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Eight\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Eight", "1", "1118")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.competition_name)).setText("Robot cup");
        ((EditText) publish.findViewById(R.id.text)).setText("Teams of four");
        if (pickCity) {
            // Province first, then city; the stored message later holds them joined as
            // ZhejiangHangzhou, with no separator.
            pickRegion(publish, R.id.competition_city_view, "Zhejiang", "Hangzhou");
        }
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void competitionIsPublishedWithItsCity() throws Exception {
        writeCompetition("13800023121", true);
        List<JsonObject> kept = server.getStore().list("messages");
        // Exactly one message, so the single submit sent once.
        assertEquals(1, kept.size());
        assertEquals("1118", kept.get(0).get("type").getAsString());
        assertTrue(kept.get(0).toString().contains("Robot cup"));
        assertTrue(kept.get(0).toString().contains("ZhejiangHangzhou"));
    }

    @Test
    public void competitionWithoutACityIsNotSent() throws Exception {
        Activity publish = writeCompetition("13800023122", false);
        // The expected toast is the please_select_fmt_toast format filled with the
        // competition_city label, so it follows the app's strings and not fixed text.
        assertEquals(publish.getString(R.string.please_select_fmt_toast, publish.getString(R.string.competition_city)),
                ShadowToast.getTextOfLatestToast());
        // Nothing is kept, because the missing city stops the send.
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
