/*
 * Robolectric tests drive meeting publishing through PublishMessage with type 1040 and then check
 * what the test server's store keeps. fillMeeting enters a title, text, a member, a start and end
 * time and a place, and leaves sending to its caller. publishMeeting then taps send and settles.
 * setUpSignIn carries a filled page through the settings page and its place picker, handing each
 * result back before the final send. The remaining tests reuse or repeat these steps to cover the
 * detail page, outsider sign items, recycled item rows, and the refusals for missing sign items or
 * a missing room.
 */
package app.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;

/** A meeting is published from the publish menu of a group (message type 1040). */
public class MeetingTest extends AppTest {

    /** Fills the meeting page opened from the group's publish menu and sends it. */
    private Activity publishMeeting(JsonObject group) throws Exception {
        // Filling and sending are separate steps so that tests which need the settings page can
        // run between them.
        Activity page = fillMeeting(group);
        // The title bar's right image button is the send action on this page.
        page.findViewById(R.id.title_right_img_btn).performClick();
        // settle() runs before returning, so callers read the server store only after the send
        // step.
        settle();
        return page;
    }

    private Activity fillMeeting(JsonObject group) throws Exception {
        // The last argument, 1040, is the meeting type that makes PublishMessage open its meeting
        // form. The group's id and number come from the signed-in class group.
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1040");
        // setup() takes the activity through its creation lifecycle, so its views exist before
        // findViewById is called on them.
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.meeting_title)).setText("Parents' evening");
        ((EditText) page.findViewById(R.id.text)).setText("Bring the reports");
        // The first relation held by the store becomes the picked member, passed to pick as a
        // one-element JSON array built from its string form.
        JsonObject me = server.getStore().list("relations").get(0);
        pick(page, R.id.member_item, "[" + me + "]");
        // Start is 86,400,000 ms (24 hours) after now, so the meeting always lies in the future.
        // The L keeps the arithmetic in long.
        Date start = new Date(System.currentTimeMillis() + 24 * 3600_000L);
        pickTime(page, R.id.start_time_item, start);
        // End is start plus 7,200,000 ms, two hours later, so the end always follows the start.
        pickTime(page, R.id.end_time_item, new Date(start.getTime() + 2 * 3600_000L));
        // The place is handed to pick as a JSON object with an id and a name.
        pick(page, R.id.address_time_item, "{\"id\":7,\"name\":\"Hall A\"}");
        return page;
    }

    /**
     * Expects exactly one stored message, with type 1040, the typed title and a start time in
     * yyyy-MM-dd HH:mm:ss form, and expects the page to finish after sending.
     */
    @Test
    public void meetingIsPublishedToTheGroup() throws Exception {
        Activity page = publishMeeting(signInWithClassGroup("13800000051"));

        List<JsonObject> kept = server.getStore().list("messages");
        assertEquals(1, kept.size());
        assertEquals("1040", kept.get(0).get("type").getAsString());
        assertEquals("Parents' evening", kept.get(0).get("title").getAsString());
        // Its times are sent with the hours picked.
        assertTrue(kept.get(0).getAsJsonArray("addressDates").get(0).getAsJsonObject().get("startTime").getAsString()
                .matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // The publish page finishes once the send has gone through.
        assertTrue(page.isFinishing());
    }

    /**
     * Opens the detail page for the stored meeting's id and checks that its title view shows the
     * title typed on the publish page.
     */
    @Test
    public void meetingDetailShowsThePublishedMeeting() throws Exception {
        JsonObject group = signInWithClassGroup("13800000053");
        publishMeeting(group);
        // get(0) relies on the single publish above being the only message stored.
        JsonObject meeting = server.getStore().list("messages").get(0);

        // The detail fragment is hosted in NormalActivity through the intent from
        // MeetingDetailFragment.createIntent, which takes the group number, name, "1", the group
        // id and the message id.
        Activity detail = Robolectric.buildActivity(NormalActivity.class, MeetingDetailFragment.createIntent(
                RuntimeEnvironment.getApplication(), group.get("number").getAsString(), "Class One", "1",
                group.get("id").getAsString(), meeting.get("id").getAsString())).setup().get();
        settle();

        TextView title = detail.findViewById(R.id.tv_meeting_title);
        assertEquals("Parents' evening", title.getText().toString());
    }

    /** The meeting's settings page (its row on the publish page) turns sign-in on at a picked place. */
    private Activity setUpSignIn(Activity page) throws Exception {
        // Tapping the setting row starts the settings page for a result. Robolectric only records
        // that intent, so the page is built from it by hand.
        page.findViewById(R.id.meeting_setting).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        Activity setting = Robolectric.buildActivity(NormalActivity.class, opened.intent).setup().get();
        // Turns on the check box inside the meeting_switch row, which enables sign-in.
        setting.findViewById(R.id.meeting_switch).findViewById(R.id.chk_is_work_on).performClick();
        setting.findViewById(R.id.title_right_img_btn).performClick();
        // The first save, with sign-in on but no place yet, is refused with the choose-address
        // toast, and the page stays open.
        assertEquals(setting.getString(R.string.please_choose_sign_address), ShadowToast.getTextOfLatestToast());

        setting.findViewById(R.id.sign_address).performClick();
        ShadowActivity.IntentForResult place = shadowOf(setting).getNextStartedActivityForResult();
        // The place picker's reply is faked with address, name, latitude 30.5 and longitude 114.3.
        // The address is later expected as the stored mapLocation title.
        shadowOf(setting).receiveResult(place.intent, Activity.RESULT_OK, new Intent().putExtra("address", "Hall A")
                .putExtra("name", "North Road 1").putExtra("latitude", 30.5).putExtra("longitude", 114.3));
        ((EditText) setting.findViewById(R.id.sign_range)).setText("200");
        // The second save, now with a place and a range of 200, is accepted and finishes the
        // settings page.
        setting.findViewById(R.id.title_right_img_btn).performClick();
        assertTrue(setting.isFinishing());
        // The settings result goes back to the publish page, so the meeting carries the sign-in
        // settings before it is sent.
        shadowOf(page).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        return page;
    }

    /**
     * A type 193 category is posted first so that the sign-in meeting has a sign item. Without
     * one, the send is refused, as signInMeetingWithoutSignItemsIsNotSent shows.
     */
    @Test
    public void signInMeetingIsSentWithItsPlaceAndRange() throws Exception {
        JsonObject group = signInWithClassGroup("13800000054");
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"type\":\"193\",\"name\":\"Sign in\"}]}");
        setUpSignIn(fillMeeting(group));

        JsonObject kept = server.getStore().list("messages").get(0);
        // A sign-in meeting is stored with msgType "1", and its settings sit in msgJson as a JSON
        // string that is parsed next.
        assertEquals("1", kept.get("msgType").getAsString());
        JsonObject sign = com.google.gson.JsonParser.parseString(kept.get("msgJson").getAsString()).getAsJsonObject();
        assertEquals("200", sign.get("effectiveRange").getAsString());
        // The range typed on the settings page is kept as text, and the picked address becomes
        // mapLocation.title.
        assertEquals("Hall A", sign.getAsJsonObject("mapLocation").get("title").getAsString());
    }

    /**
     * Switches sign-in on, opens the other_sign items page, ticks an item and names it, then saves
     * back through the settings page to the publish page and sends.
     */
    @Test
    public void outsidersSignWithTheItemsWrittenForThem() throws Exception {
        Activity page = fillMeeting(signInWithClassGroup("13800000056"));
        page.findViewById(R.id.meeting_setting).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        Activity setting = Robolectric.buildActivity(NormalActivity.class, opened.intent).setup().get();
        setting.findViewById(R.id.meeting_switch).findViewById(R.id.chk_is_work_on).performClick();
        setting.findViewById(R.id.other_sign).performClick();
        ShadowActivity.IntentForResult others = shadowOf(setting).getNextStartedActivityForResult();
        Activity items = Robolectric.buildActivity(NormalActivity.class, others.intent).setup().get();
        settle();
        items.findViewById(R.id.item).performClick();
        // The item page's root view is measured and laid out by hand at 480 by 1600, so its rows
        // are in place before the edit field and check box are looked up.
        android.view.View list = items.findViewById(R.id.chk_is_work_on).getRootView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        ((EditText) items.findViewById(R.id.edit)).setText("Company");
        items.findViewById(R.id.chk_is_work_on).performClick();
        items.findViewById(R.id.title_right_img_btn).performClick();
        shadowOf(setting).receiveResult(others.intent, Activity.RESULT_OK, shadowOf(items).getResultIntent());

        setting.findViewById(R.id.sign_address).performClick();
        ShadowActivity.IntentForResult place = shadowOf(setting).getNextStartedActivityForResult();
        // This place reply carries only an address, and it is enough for the settings page to
        // save.
        shadowOf(setting).receiveResult(place.intent, Activity.RESULT_OK, new Intent().putExtra("address", "Hall A"));
        setting.findViewById(R.id.title_right_img_btn).performClick();
        // By its request code: the settings page's own pickers were NormalActivity intents too.
        shadowOf(page).callOnActivityResult(opened.requestCode, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        JsonObject sign = com.google.gson.JsonParser.parseString(server.getStore().list("messages").get(0)
                .get("msgJson").getAsString()).getAsJsonObject();
        // With outsiders allowed, both allowNonuser and genaralQRCode are stored as "1", and the
        // typed name becomes the first meetingItem.
        assertEquals("1", sign.get("allowNonuser").getAsString());
        assertEquals("1", sign.get("genaralQRCode").getAsString());
        assertEquals("Company", sign.getAsJsonArray("meetingItem").get(0).getAsJsonObject().get("name").getAsString());
    }

    /**
     * Posts twelve type 193 categories named Item 0 to Item 11, opens the sign item page and
     * checks that every name survives row recycling.
     */
    @Test
    public void signItemsKeepTheirNamesWhenTheListIsScrolled() throws Exception {
        signInWithClassGroup("13800000057");
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // A comma goes before every entry except the first, so the joined text is a valid JSON
            // array body.
            names.append(i == 0 ? "" : ",").append("{\"type\":\"193\",\"name\":\"Item ").append(i).append("\"}");
        }
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[" + names + "]}");
        // The items page is opened directly, with null and "0" as its arguments.
        Activity items = Robolectric.buildActivity(NormalActivity.class, OtherPersonSignFragment.createIntent(
                RuntimeEnvironment.getApplication(), null, "0")).setup().get();
        settle();
        android.support.v7.widget.RecyclerView list = find(items.getWindow().getDecorView(),
                android.support.v7.widget.RecyclerView.class);
        // An exact 480 by 300 size gives a short viewport, so most of the twelve rows are off
        // screen and their views get reused while scrolling.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        // Scrolled down and back, so rows are recycled for other items.
        for (int i = 0; i < 20; i++) list.scrollBy(0, 100);
        // Scrolls back up by the same 20 × 100 = 2000 pixels, returning to the top.
        for (int i = 0; i < 20; i++) list.scrollBy(0, -100);
        items.findViewById(R.id.title_right_img_btn).performClick();

        // The saved result's json extra must still name every item. The json itself is the
        // assertion message, so a failure shows what was kept.
        String json = shadowOf(items).getResultIntent().getStringExtra("json");
        for (int i = 0; i < 12; i++) {
            assertTrue(json, json.contains("\"Item " + i + "\""));
        }
    }

    /**
     * No type 193 category is posted here, so the sign-in meeting is refused with the
     * empty-message toast and nothing is stored.
     */
    @Test
    public void signInMeetingWithoutSignItemsIsNotSent() throws Exception {
        Activity page = setUpSignIn(fillMeeting(signInWithClassGroup("13800000055")));

        assertEquals(page.getString(R.string.meeting_message_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }

    /**
     * Repeats fillMeeting's steps but leaves out the text and the place, with the end one hour
     * after the start. The send is refused with the address-empty toast.
     */
    @Test
    public void meetingWithoutRoomIsNotSent() throws Exception {
        JsonObject group = signInWithClassGroup("13800000052");
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                group.get("id").getAsString(), group.get("number").getAsString(), "Class One", "1", "1040");
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        ((EditText) page.findViewById(R.id.meeting_title)).setText("Parents' evening");
        pick(page, R.id.member_item, "[" + server.getStore().list("relations").get(0) + "]");
        Date start = new Date(System.currentTimeMillis() + 24 * 3600_000L);
        pickTime(page, R.id.start_time_item, start);
        pickTime(page, R.id.end_time_item, new Date(start.getTime() + 3600_000L));
        page.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(page.getString(R.string.meeting_address_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
    }
}
