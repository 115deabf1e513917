/*
 * Drives the IP broadcast publish page under Robolectric and checks what the server stores when a
 * broadcast is sent. Each test first calls signInWithPlaces, which signs in a new user, adds a
 * School and a Class One group and two speaker places. numberOf and placeId then look those up by
 * name in the server's store. The publish page is built from
 * PublishIpBroadcastFragment.createPublishIntent, and record puts a voice clip on it before the
 * title button sends. The stored message's extension JSON is parsed to check which places it
 * reaches, and a send with no voice must be refused.
 */
package app.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;

/** An IP broadcast is published to the places chosen of the school, with a recorded voice. */
public class IpBroadcastTest extends AppTest {

    @Test
    public void broadcastGoesToTheChosenPlaces() throws Exception {
        signInWithPlaces("13800000091");
        // Group numbers are read back from the store because the server assigns them;
        // signInWithPlaces posts the groups with names only.
        String school = numberOf("School");
        String klass = numberOf("Class One");

        // As the publish menu of the class opens it: the school, the class's unit type, the class
        // and its parent.
        Activity publish = Robolectric.buildActivity(NormalActivity.class, PublishIpBroadcastFragment.createPublishIntent(
                RuntimeEnvironment.getApplication(), school, "1", klass, school)).setup().get();
        settle();
        // With unit type "1" the page opens on the whole-school range, which the
        // select_whole_school text confirms.
        assertTrue(showsText(publish.getWindow().getDecorView(), publish.getString(R.string.select_whole_school)));

        // The range page: the hall is taken off.
        publish.findViewById(R.id.item_play_range).performClick();
        // The range button starts the picker for a result, so the recorded intent is built as its
        // own activity to drive its list.
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        Activity range = Robolectric.buildActivity(NormalActivity.class, pick.intent).setup().get();
        settle();
        ListView list = range.findViewById(android.R.id.list);
        // Rows are matched by their rendered text, not by position, and only the row showing
        // "Hall" is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (showsText(list.getAdapter().getView(i, null, list), "Hall")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The title button confirms the picker and sets its result intent. That intent is passed
        // to the publish page through receiveResult, because the two activities were built apart.
        range.findViewById(R.id.title_right_img_btn).performClick();
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        settle();
        // One place is left after the Hall is taken off, so the count hint is formatted with 1.
        assertTrue(showsText(publish.getWindow().getDecorView(), publish.getString(R.string.select_place_count_hint, 1)));

        // A voice is needed before sending; broadcastWithoutVoiceIsNotSent shows the refusal
        // without one.
        record(publish);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        assertEquals("1228", kept.get("type").getAsString());
        // groupId is the class number passed as the third argument of createPublishIntent, not the
        // school's.
        assertEquals(klass, kept.get("groupId").getAsString());
        assertEquals("audio", kept.getAsJsonArray("medias").get(0).getAsJsonObject().get("type").getAsString());
        // extension is kept as a JSON string, so it is parsed again before ranges and count are
        // read.
        JsonObject extension = JsonParser.parseString(kept.get("extension").getAsString()).getAsJsonObject();
        JsonArray ranges = extension.getAsJsonArray("ranges");
        assertEquals(1, ranges.size());
        assertEquals(placeId("Class One room"), ranges.get(0).getAsJsonObject().get("id").getAsString());
        // count is asserted as 2 while ranges holds one entry, so the two values are not expected
        // to agree.
        assertEquals(2, extension.get("count").getAsInt());
        // A successful send finishes the publish page.
        assertTrue(publish.isFinishing());

        // Its card opens the details: the chosen place, and not the hall.
        IpBroadcastDetailsFragment.startDetailsActivity(publish, school, klass, kept.get("id").getAsString());
        Activity details = Robolectric.buildActivity(NormalActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup().get();
        settle();
        assertTrue(showsText(details.getWindow().getDecorView(), "Class One room"));
        // The details list only the chosen range; the Hall must not appear.
        assertFalse(showsText(details.getWindow().getDecorView(), "Hall"));
    }

    @Test
    public void classBroadcastIsNotMarkedForAllPlaces() throws Exception {
        signInWithPlaces("13800000093");
        String school = numberOf("School");
        String klass = numberOf("Class One");

        // Unit type "2": the class's own place is the one choice, and the hall is left out.
        Activity publish = Robolectric.buildActivity(NormalActivity.class, PublishIpBroadcastFragment.createPublishIntent(
                RuntimeEnvironment.getApplication(), school, "2", klass, school)).setup().get();
        settle();
        // With unit type "2" the class room is already shown, with no range picking step.
        assertTrue(showsText(publish.getWindow().getDecorView(), "Class One room"));

        record(publish);
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();
        settle();

        JsonObject kept = server.getStore().list("messages").get(0);
        // toAll may be missing; the assertion fails only when it is present and equal to "1".
        assertFalse(kept.has("toAll") && "1".equals(kept.get("toAll").getAsString()));
        JsonArray ranges = JsonParser.parseString(kept.get("extension").getAsString()).getAsJsonObject().getAsJsonArray("ranges");
        assertEquals(1, ranges.size());
        assertEquals(placeId("Class One room"), ranges.get(0).getAsJsonObject().get("id").getAsString());
    }

    /** Signs in a user with a school and a class group, the school having two speaker places. */
    private void signInWithPlaces(String mobile) throws Exception {
        // External storage is reported mounted and RECORD_AUDIO is granted before any page opens,
        // for the recorder that record() uses later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        // Both groups come from one call; their numbers are assigned by the server.
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"School\"},{\"name\":\"Class One\"}]}");
        String school = numberOf("School");
        // The class room's number is the Class One group's number, while the Hall gets the fixed
        // number H1.
        postAsUser("/stub/places", "{\"schoolId\":\"" + school + "\",\"name\":\"Class One room\",\"number\":\""
                + numberOf("Class One") + "\"}");
        postAsUser("/stub/places", "{\"schoolId\":\"" + school + "\",\"name\":\"Hall\",\"number\":\"H1\"}");
    }

    @Test
    public void broadcastWithoutVoiceIsNotSent() throws Exception {
        signInWithPlaces("13800000092");
        String school = numberOf("School");
        Activity publish = Robolectric.buildActivity(NormalActivity.class, PublishIpBroadcastFragment.createPublishIntent(
                RuntimeEnvironment.getApplication(), school, "1", numberOf("Class One"), school)).setup().get();
        settle();

        // Send is pressed without recording first.
        publish.findViewById(R.id.title_right_img_btn).performClick();
        settle();

        assertEquals(publish.getString(R.string.input_audio_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getStore().list("messages").isEmpty());
        // The page stays open after the refusal.
        assertFalse(publish.isFinishing());
    }

    /**
     * Scans the stored groups in order and returns the number of the first one with the name, or
     * null if none has it.
     */
    private String numberOf(String groupName) {
        for (JsonObject g : server.getStore().list("groups")) {
            if (groupName.equals(g.get("name").getAsString())) return g.get("number").getAsString();
        }
        return null;
    }

    /**
     * Same scan over the stored places, returning the first matching place's id, or null.
     */
    private String placeId(String name) {
        for (JsonObject p : server.getStore().list("places")) {
            if (name.equals(p.get("name").getAsString())) return p.get("id").getAsString();
        }
        return null;
    }

    /** Records a voice as the user holds the record button (the test stands in for the microphone). */
    private static void record(Activity publish) throws Exception {
        // The record entry of the input bar, the one the page leaves (messageBar.hide()), opens the record panel.
        assertTrue(publish.findViewById(R.id.bar_record).isShown());
        // The face entry must be hidden while the record entry shows.
        assertFalse(publish.findViewById(R.id.bar_face).isShown());
        publish.findViewById(R.id.bar_record).performClick();
        settle();
        // The first click on press_to_record starts a take; the second, after two seconds on the
        // main looper, stops it.
        publish.findViewById(R.id.press_to_record).performClick();
        // The recorder and its output path are read through field(), so the test can write the
        // file at the recorder's path.
        Object manager = field(publish.findViewById(R.id.record_btn), "recorder");
        File take = new File((String) field(manager, "outputPath"));
        // A short AMR header is written so the file exists with content.
        Files.write(take.toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        // ShadowMediaPlayer reports a 3000 ms duration with no preparation delay for that path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        publish.findViewById(R.id.press_to_record).performClick();
        settle();
        // Stopping the take adds exactly one view to the audios row.
        assertEquals(1, ((ViewGroup) publish.findViewById(R.id.audios)).getChildCount());
    }
}
