/*
 * Checks that a place reservation published through the shared PublishMessage page reaches the
 * test server with its type and text. After sign-in and group creation, the page is opened with an
 * intent that carries the group's id, number and name plus the type 1212. Finding the
 * place-reserve title string confirms that the type chose this form. The typed text is sent with
 * the title bar's right button, and the stored message must carry type 1212 and the same content
 * while the page is finishing.
 */
package cn.soldalix.architecture.place_reserve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/** A place reservation (type 1212) is published to the group from its publish menu. */
public class PlaceReserveTest extends AppTest {

    @Test
    public void placeReservationIsPublishedToTheGroup() throws Exception {
        register("13800002762", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800002762", "secret1")));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity page = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(), group.get("number").getAsString(),
                "Class One", "1", "1212")).setup().get();
        settle();
        assertTrue(showsText(page.getWindow().getDecorView(), page.getString(R.string.place_reserve_title)));
        ((EditText) page.findViewById(R.id.text)).setText("Hall A, Friday afternoon");
        page.findViewById(R.id.title_right_img_btn).performClick();
        // The store is read only after settle(), because the assertions below need the send to
        // have reached the server.
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1212", kept.get("type").getAsString());
        assertEquals("Hall A, Friday afternoon", kept.get("content").getAsString());
        assertTrue(page.isFinishing());
    }
}
