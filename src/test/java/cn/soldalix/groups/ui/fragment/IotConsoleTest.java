/*
 * Drives the IoT console end to end: a test account signs in, the gateway host and port in ApiUrls
 * are pointed at a loopback listener, and the publish page opened with type "IOT" is tapped
 * through a device row and the option dialog that row opens. The gateway settings are static and
 * shared by every test in the run, so they are saved when the test object is built and written
 * back after each test. One test reads what a single connection writes and checks the page
 * afterwards. The other points the console at a port with nothing listening and expects a failure
 * toast.
 */
package cn.soldalix.groups.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.PublishMessage;

/**
 * The IoT console (publish type "IOT") sends its commands over TCP to the gateway setting, here a
 * plain listener on this machine that keeps what one connection writes.
 */
public class IotConsoleTest extends AppTest {

    /**
     * Read when JUnit builds the test object, before any test changes the statics, so the values
     * restored afterwards are the ones that were in force beforehand.
     */
    private final String host = ApiUrls.iotGatewayHost;
    private final int port = ApiUrls.iotGatewayPort;

    @After
    public void restoreGateway() {
        ApiUrls.iotGatewayHost = host;
        ApiUrls.iotGatewayPort = port;
    }

    private Activity openConsole(int gatewayPort) throws Exception {
        register("13800000091", "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn("13800000091", "secret1")));
        // Set after sign-in and before the page is built, so the console already targets the local
        // listener when it is created.
        ApiUrls.iotGatewayHost = "127.0.0.1";
        ApiUrls.iotGatewayPort = gatewayPort;
        Intent intent = PublishMessage.createIntentWithType(RuntimeEnvironment.getApplication(),
                null, null, null, null, "IOT");
        Activity page = Robolectric.buildActivity(PublishMessage.class, intent).setup().get();
        settle();
        return page;
    }

    /** Taps a device row and the option at the given place of the dialog it opens. */
    private static void choose(Activity page, int row, int option) {
        page.findViewById(row).performClick();
        // The option list is looked up in the most recent dialog, which is the one the row click
        // just opened.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The item view comes from the adapter at the same position, and is passed with that
        // position's id, as a real tap would pass them.
        list.performItemClick(list.getAdapter().getView(option, null, list), option,
                list.getAdapter().getItemId(option));
    }

    @Test
    public void turningTheLightOnSendsItsCommandToTheGateway() throws Exception {
        // Port 0 lets the system pick a free port; the loopback address and a backlog of one
        // pending connection keep the listener local and small.
        try (ServerSocket gateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
                try (Socket s = gateway.accept(); InputStream in = s.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // transferTo reads until the console closes its end, so the future completes
                    // only after the whole command has been written.
                    in.transferTo(out);
                    return out.toString();
                } catch (Exception e) {
                    // Returning the exception text instead of throwing makes a failed accept or
                    // read appear in the assertion's message.
                    return e.toString();
                }
            });
            Activity page = openConsole(gateway.getLocalPort());
            choose(page, R.id.light, 0);
            // Taken straight after the option tap, when the newest dialog is the one shown while
            // the command is sent.
            Dialog loading = ShadowDialog.getLatestDialog();
            // The ten-second bound fails the test with a timeout instead of hanging if nothing
            // connects; option 0 of the light row must send exactly "A1".
            assertEquals("A1", received.get(10, TimeUnit.SECONDS));
            run();
            assertFalse(loading.isShowing());
            assertNull(ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aGatewayThatRefusesShowsTheFailure() throws Exception {
        int closed;
        // Opening and then closing a listener yields a loopback port that was just free and now
        // has nothing accepting, so the console's connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        Activity page = openConsole(closed);
        choose(page, R.id.light, 1);
        settle();
        assertEquals(page.getString(R.string.action_failed), ShadowToast.getTextOfLatestToast());
    }
}
