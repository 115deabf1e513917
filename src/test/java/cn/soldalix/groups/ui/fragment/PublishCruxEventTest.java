/*
 * Publishes crux events of type 1190 through PublishMessage and checks the server's store and the
 * home list. writeCruxEvent fills in the text and answers the member picker with a result naming
 * userId 88. It picks the first event type from the dialog only when asked, then submits. The
 * third test answers the picker with a real GroupMembers screen built from the picker's intent, so
 * the member comes from the server's relations. It then checks that the new card in Main names
 * that member.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.PublishMessage;

/** A crux event about a picked member is published from the publish menu, and kept by the server with its type. */
public class PublishCruxEventTest extends AppTest {

    private Activity writeCruxEvent(String mobile, boolean pickType) throws Exception {
        register(mobile, "secret1");
        awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Eleven\",\"type\":\"1\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Eleven", "1", "1190")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Helped a classmate home");
        publish.findViewById(R.id.person_item).performClick();
        // getNextStartedActivityForResult returns the request the person_item tap started;
        // receiveResult feeds the given intent back as that request's RESULT_OK answer.
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "{\"userId\":\"88\",\"name\":\"Bo\",\"type\":\"3\"}"));
        if (pickType) {
            publish.findViewById(R.id.item_type).performClick();
            // The type list sits in the latest dialog, and its first child row is clicked, so
            // whichever type comes first is chosen.
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
            list.performItemClick(list.getChildAt(0), 0, 0);
        }
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();
        return publish;
    }

    @Test
    public void cruxEventIsPublishedAboutThePickedMember() throws Exception {
        writeCruxEvent("13800023161", true);
        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1190", kept.get(0).get("type").getAsString());
        // msgJson is a string holding the event's JSON, so the member id and the text are checked
        // as substrings of it.
        String record = kept.get(0).get("msgJson").getAsString();
        assertTrue(record.contains("88"));
        assertTrue(record.contains("Helped a classmate home"));
    }

    @Test
    public void cruxEventWithoutATypeIsNotSent() throws Exception {
        Activity publish = writeCruxEvent("13800023162", false);
        // Without a type, the send stops with the home_work_type_select_tips toast and nothing is
        // stored, even though a member was picked.
        assertEquals(publish.getString(R.string.home_work_type_select_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    /** The member is picked among the class's members, as the server lists them, and the event's card names them. */
    @Test
    public void memberIsPickedAmongTheClassMembersAndTheCardNamesThem() throws Exception {
        register("13800023163", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800023163", "secret1"));
        // A type 2 group, matched by the 2 passed to createIntentWithType below.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Twelve\",\"type\":\"2\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        // The first relation's name is the member tapped in GroupMembers and looked for on the
        // card.
        String name = server.getStore().list("relations").get(0).get("name").getAsString();
        Activity publish = Robolectric.buildActivity(PublishMessage.class, PublishMessage.createIntentWithType(
                RuntimeEnvironment.getApplication(), group.get("id").getAsString(),
                group.get("number").getAsString(), "Class Twelve", "2", "1190")).setup().get();
        settle();
        ((EditText) publish.findViewById(R.id.text)).setText("Led the morning run");
        publish.findViewById(R.id.person_item).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(publish).getNextStartedActivityForResult();
        Activity members = Robolectric.buildActivity(GroupMembers.class, picker.intent).setup().get();
        settle();
        tapText(members.getWindow().getDecorView(), name);
        // The members screen's own result intent is handed back, so the page gets exactly what
        // GroupMembers produced for the tap.
        shadowOf(publish).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        publish.findViewById(R.id.item_type).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        // Main is built from the sign-in intent only after the send, and visible() makes its
        // window visible before the list is searched.
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        // The card names the member as @ followed by the name and a trailing space.
        assertTrue(showsText(find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class), "@" + name + " "));
    }
}
