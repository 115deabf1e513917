/*
 * Exercises publishing an enrolment (type 1055) from PublishEnterNewFragment and what the
 * publisher sees of it afterwards. The fill helper signs a user in, creates a group, fills in the
 * title and a date two days ahead, supplies the form's fields, types the text and sends. Its items
 * argument is either a JSON list handed back as the fields page's result, or null, in which case
 * addName drives the real fields pages to add one field. The tests check the stored message, the
 * sender's local copy, which fragment a card opens, the audit-state counts and lists, and that an
 * empty field list is refused.
 */
package cn.soldalix.architecture.publishentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;

/** An enrolment is published from the publish footer's entry, audited by default. */
public class PublishEnterTest extends AppTest {

    /**
     * Returns the publish activity after the send. A JSON items string becomes the
     * bunkey_meta_datas extra of a hand-built result, while null routes the fields answer through
     * addName.
     */
    private Activity fill(String items) throws Exception {
        register("13800000283", "secret1");
        awaitNextStarted(AppStartTest.signIn("13800000283", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 1\"}]}");
        JsonObject g = server.getStore().list("groups").get(0);
        Activity publish = Robolectric.buildActivity(NormalActivity.class, PublishEnterNewFragment.createIntent(
                RuntimeEnvironment.getApplication(), g.get("id").getAsString(), g.get("number").getAsString(),
                "Class 1", "1")).setup().get();
        ((EditText) publish.findViewById(R.id.publish_enter_title).findViewById(R.id.value)).setText("Choir");
        publish.findViewById(R.id.publish_enter_date).performClick();
        DateHourPicker picker = publish.findViewById(R.id.date_picker);
        // Two days are 2 * 24 * 3600 * 1000 = 172,800,000 ms added to now. The 2L keeps the
        // product in long arithmetic, so it cannot overflow an int.
        picker.setDate(new Date(System.currentTimeMillis() + 2L * 24 * 3600 * 1000));
        picker.findViewById(R.id.ok).performClick();
        publish.findViewById(R.id.publish_enter_message).performClick();
        // Tapping the fields row starts an activity for result; the recorded request is kept so
        // that the answer can later be delivered against its intent.
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        Intent fields = new Intent().putExtra("bunkey_meta_datas", items);
        if (items == null) {
            fields = addName(pick.intent);
            // The fields page's own request took the page's intent: the row is tapped again for the answer to find it.
            publish.findViewById(R.id.publish_enter_message).performClick();
            pick = shadowOf(publish).getNextStartedActivityForResult();
        }
        // receiveResult matches an answer to a pending request by its intent, so pick must be the
        // request the page is still waiting on.
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, fields);
        ((EditText) publish.findViewById(R.id.text)).setText("Sing with us");
        publish.findViewById(R.id.title_right_img_btn).performClick();
        // Polls up to five settle() rounds and stops as soon as a message is stored. When nothing
        // is sent, as with an empty field list, all five rounds run.
        for (int i = 0; i < 5 && server.getStore().list("messages").isEmpty(); i++) {
            settle();
        }
        return publish;
    }

    /** The form's fields page: its add row opens a field's page, where Name is typed and kept; OK hands the fields back. */
    private static Intent addName(Intent page) {
        // Builds the fields page from the intent the publish page asked for, taps its add entry by
        // its label, and builds the field page that this request named.
        Activity fields = Robolectric.buildActivity(NormalActivity.class, page).setup().get();
        tapText(fields.getWindow().getDecorView(), fields.getString(R.string.entry_fields_add));
        ShadowActivity.IntentForResult add = shadowOf(fields).getNextStartedActivityForResult();
        Activity field = Robolectric.buildActivity(NormalActivity.class, add.intent).setup().get();
        find(field.getWindow().getDecorView(), EditText.class).setText("Name");
        field.findViewById(R.id.title_right_img_btn).performClick();
        // The field page's result is handed back to the fields page under the add request's
        // intent, as if the field page had finished.
        shadowOf(fields).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(field).getResultIntent());
        fields.findViewById(R.id.title_right_btn).performClick();
        return shadowOf(fields).getResultIntent();
    }

    @Test
    public void fieldAddedOnItsPageIsPublishedAndTheSendersCardOpensTheAuditStates() throws Exception {
        Activity publish = fill(null);
        JsonObject sent = server.getStore().list("messages").get(0);
        assertTrue(sent.get("msgJson").getAsString().contains("\"key\":\"Name\""));
        // The sender's own copy keeps the reply's msgJson, whose enrollStatus its card's tap reads.
        run();
        // Queries only the mJson column of the sender's local rows for the group, limited to type
        // 1055, through MessageManager's group URI.
        try (android.database.Cursor c = publish.getContentResolver().query(cn.soldalix.groups.logic.MessageManager.buildGroupUri(
                sent.get("groupId").getAsString()), new String[]{"mJson"}, "type='1055'", null, null)) {
            assertTrue(c.moveToFirst() && c.getString(0).contains("enrollStatus"));
        }

        String group = sent.get("groupId").getAsString();
        // The group message list is opened with the group id as both arguments, plus the number
        // and name extras taken from the sent message.
        Intent list = NormalActivity.createGroupMessageIntent(RuntimeEnvironment.getApplication(), group, group)
                .putExtra("group_number", sent.get("groupNumbers").getAsString()).putExtra("group_name", "Class 1");
        Activity messages = Robolectric.buildActivity(NormalActivity.class, list).setup().get();
        run();
        Intent opened = tapCard(messages, "Sing with us");
        assertEquals(PublishEnterAuditStateListFragment.class.getName(), opened.getStringExtra("na_zz"));
    }

    @Test
    public void publishersCardWithoutAnEnrollStatusOpensTheAuditStates() throws Exception {
        Activity publish = fill("[{\"id\":31,\"key\":\"Name\"}]");
        JsonObject sent = server.getStore().list("messages").get(0);
        run();
        String group = sent.get("groupId").getAsString();
        Intent list = NormalActivity.createGroupMessageIntent(RuntimeEnvironment.getApplication(), group, group)
                .putExtra("group_number", sent.get("groupNumbers").getAsString()).putExtra("group_name", "Class 1");
        Activity messages = Robolectric.buildActivity(NormalActivity.class, list).setup().get();
        run();
        // The card keeps the enrolment as it was published, before the server told its enrollStatus.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("mJson", sent.get("msgJson").getAsString());
        // Exactly one local row of type 1055 must be overwritten with the msgJson as it was sent,
        // which has no enrollStatus from the server.
        assertEquals(1, publish.getContentResolver().update(cn.soldalix.groups.logic.MessageManager.buildGroupUri(group),
                values, "type='1055'", null));
        run();
        Intent opened = tapCard(messages, "Sing with us");
        assertEquals(PublishEnterAuditStateListFragment.class.getName(), opened.getStringExtra("na_zz"));
    }

    @Test
    public void enrolmentIsPublishedWithItsItemsToBeAudited() throws Exception {
        fill("[{\"id\":31,\"key\":\"Name\"},{\"id\":32,\"key\":\"Class\"}]");

        JsonObject sent = server.getStore().list("messages").get(0);
        assertEquals("1055", sent.get("type").getAsString());
        assertEquals("Choir", sent.get("title").getAsString());
        String json = sent.get("msgJson").getAsString();
        // Two fields are sent, so msgJson must mention the second key, and isAudit "1" is expected
        // even though the test never sets it.
        assertTrue(json, json.contains("\"isAudit\":\"1\"") && json.contains("Class"));
    }

    @Test
    public void publisherSeesEnrolmentsByAuditStateAndOpensOne() throws Exception {
        fill("[{\"id\":31,\"key\":\"Name\"}]");
        String msgId = server.getStore().list("messages").get(0).get("id").getAsString();
        // Two of the three entries have state "0", so the first row of the state list, Waiting for
        // audit, must count 2 (Ann and Cid).
        String[][] enrolled = {{"Ann", "0"}, {"Bob", "1"}, {"Cid", "0"}};
        for (int i = 0; i < enrolled.length; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("msgId", msgId);
            e.addProperty("userId", 500 + i);
            e.addProperty("name", enrolled[i][0]);
            e.addProperty("state", enrolled[i][1]);
            // Each url carries its loop index, so opening Cid (index 2) must start a form whose
            // extras mention id=2.
            e.addProperty("url", "/enroll/form?id=" + i);
            server.getStore().put("enrollments", String.valueOf(i), e);
        }

        Activity states = Robolectric.buildActivity(NormalActivity.class,
                PublishEnterAuditStateListFragment.createIntent(RuntimeEnvironment.getApplication(), msgId)).setup().get();
        settle();
        ListView counts = states.findViewById(R.id.list);
        View waiting = counts.getAdapter().getView(0, null, counts);
        assertEquals("Waiting for audit", ((TextView) waiting.findViewById(R.id.key)).getText().toString());
        assertEquals("2", ((TextView) waiting.findViewById(R.id.value)).getText().toString());
        counts.performItemClick(waiting, 0, 0);

        Intent next = shadowOf(states).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(NormalActivity.class, next).setup().get();
        settle();
        ListView names = ((MGSwipeRefreshListView) list.findViewById(R.id.pull_list)).getRefreshableView();
        // Adapter positions include header views: data rows begin at the header count, and the
        // number of data rows is the total minus headers and footers. Cid, the second waiting
        // entry, sits at first + 1.
        int first = names.getHeaderViewsCount();
        assertEquals(2, names.getAdapter().getCount() - first - names.getFooterViewsCount());
        View cid = names.getAdapter().getView(first + 1, null, names);
        assertEquals("Cid", ((TextView) cid.findViewById(R.id.key)).getText().toString());
        names.performItemClick(cid, first + 1, 0);
        Intent form = shadowOf(list).getNextStartedActivity();
        assertTrue(String.valueOf(form.getExtras()), String.valueOf(form.getExtras()).contains("/enroll/form?id=2"));
    }

    @Test
    public void enrolmentWithoutItemsIsNotSent() throws Exception {
        Activity publish = fill("[]");

        assertTrue(server.getStore().list("messages").isEmpty());
        // The refusal must be the latest toast, with exactly the publish_enter_message_hint text.
        assertEquals(publish.getString(R.string.publish_enter_message_hint), ShadowToast.getTextOfLatestToast());
    }
}
