/*
 * openConsole signs in a user, creates a group and saves one vision place with a single camera,
 * using the given box URL as its central control address. It opens Main with the sign-in's intent
 * so the user's groups are kept, then opens the streaming console for the group's number. The
 * tests tap start_live and stop_live and find the live message in the store by its type "128001".
 * They then check the message's status and whether state_liveing is visible. VboxStandIn is
 * stopped in finally in each test that starts it, and an empty address gives the case with no box.
 */
package cn.soldalix.architecture.streaming_console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import stubserver.VboxStandIn;

/** The streaming console of a class's place drives its recording box's live stream. */
public class SteamingConsoleTest extends AppTest {

    @Test
    public void consoleStartsAndEndsTheLiveStream() throws Exception {
        // The box starts before the console opens, because its url goes into the saved place.
        VboxStandIn box = VboxStandIn.start();
        try {
            Activity console = openConsole("13800000531", box.url());
            assertTrue(showsText(console.getWindow().getDecorView(), "Room 101"));

            console.findViewById(R.id.start_live).performClick();
            settle();
            JsonObject live = liveMessage();
            // Starting stores a live message with status "1", and the page shows state_liveing and
            // enables its stop button.
            assertEquals("1", live.get("status").getAsString());
            assertEquals(View.VISIBLE, console.findViewById(R.id.state_liveing).getVisibility());
            assertTrue(console.findViewById(R.id.stop_live).isEnabled());

            console.findViewById(R.id.stop_live).performClick();
            settle();
            // After stopping, the same message's status reads "6".
            assertEquals("6", liveMessage().get("status").getAsString());
            assertEquals(View.GONE, console.findViewById(R.id.state_liveing).getVisibility());
        } finally {
            box.stop();
        }
    }

    @Test
    public void stoppingATimeLimitedLiveDoesNotStartItAgain() throws Exception {
        VboxStandIn box = VboxStandIn.start();
        try {
            Activity console = openConsole("13800000533", box.url());
            JsonObject limit = new JsonObject();
            limit.addProperty("limitedFlag", "1");
            limit.addProperty("limitType", 0);
            limit.addProperty("remainingTime", 600);
            // The limit is keyed by the group's id and stored after the console opened, before the
            // start below is tapped.
            server.getStore().put("liveLimits", server.getStore().list("groups").get(0).get("id").getAsString(), limit);

            console.findViewById(R.id.start_live).performClick();
            settle();
            // With a limit stored, the start passes through a dialog, which confirmDialog accepts.
            confirmDialog();
            settle();
            assertEquals("1", liveMessage().get("status").getAsString());

            console.findViewById(R.id.stop_live).performClick();
            settle();
            // Stopping must not create a second live message, so the count stays at one.
            assertEquals(1, liveMessageCount());
            assertEquals("6", liveMessage().get("status").getAsString());
            assertEquals(View.GONE, console.findViewById(R.id.state_liveing).getVisibility());
        } finally {
            box.stop();
        }
    }

    @Test
    public void placeWithoutBoxStartsNoStream() throws Exception {
        // With an empty box address, the console shows a toast as soon as it opens.
        Activity console = openConsole("13800000532", "");

        assertEquals(console.getString(R.string.current_place_not_bind_vbox), ShadowToast.getTextOfLatestToast());
        console.findViewById(R.id.start_live).performClick();
        settle();
        // With no box, the tap starts nothing and state_liveing stays hidden.
        assertEquals(View.GONE, console.findViewById(R.id.state_liveing).getVisibility());
    }

    /** Binds a place with one camera and the box's address to a new group and opens its console. */
    private Activity openConsole(String mobile, String boxUrl) throws Exception {
        register(mobile, "secret1");
        // The intent started after sign-in is kept and passed to Main below.
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        postAsUser("/terminal/vision/place/save", "{\"visionPlaces\":[{\"name\":\"Room 101\",\"placeId\":5,"
                + "\"schoolId\":\"" + group.get("id").getAsString() + "\",\"quality\":\"1\","
                + "\"streamingServerAddress\":\"stream.school\",\"recordingServerAddress\":\"rec.school\","
                + "\"screenAddress\":\"pc.school\",\"centralControlAddress\":\"" + boxUrl + "\","
                + "\"devices\":[{\"name\":\"Front\",\"localAddress\":\"cam1.school\"}]}]}");
        // The main page keeps the user's groups on the device.
        Activity page = Robolectric.buildActivity(Main.class, main).setup().get();
        // settle lets Main finish keeping the user's groups before the console is opened.
        settle();
        Activity console = Robolectric.buildActivity(NormalActivity.class, SteamingConsoleFragment.createIntent(page,
                group.get("number").getAsString(), "1280")).setup().get();
        settle();
        return console;
    }

    /**
     * Counts the stored messages of type "128001", which is zero if there are none. A repeated
     * start would show as two.
     */
    private int liveMessageCount() {
        int n = 0;
        for (JsonObject m : server.getStore().list("messages")) {
            if ("128001".equals(m.get("type").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first message of type "128001" in store order. If there is none it fails with an
     * AssertionError rather than returning null.
     */
    private JsonObject liveMessage() {
        for (JsonObject m : server.getStore().list("messages")) {
            if ("128001".equals(m.get("type").getAsString())) {
                return m;
            }
        }
        throw new AssertionError("no live message");
    }
}
