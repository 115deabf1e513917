package cn.soldalix.groups.logic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;


import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;

/** A message another member posts reaches the signed-in user as a push: stored, and notified. */
public class PushTest extends AppTest {

    private ServiceController<CoreService> service;
    private ActivityController<Main> main;


    @After
    public void stopBroker() {
        // The main page's list receivers would answer the next test's pushes.
        if (main != null) {
            if (main.get().isResumed()) {
                main.pause();
            }
            if (main.get().isStarted()) {
                main.stop();
            }
            main.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        if (broker != null) {
            broker.destroy();
        }
    }

    /** True once the user's device holds a connection to the channel server, its topics subscribed. */
    private static boolean connected(CoreService core) {
        return core.getMqttManager().isClientConnected() && !core.getMqttManager().isConnecting();
    }

    /**
     * Signs in a member of a group that another member shares, opens the main page and starts the
     * core service as the app does; returns the group number, the other's token and the user's id.
     */
    private String[] signInSharingAGroup(String mobile, String other) throws Exception {
        startBroker(null);
        register(mobile, "secret1");
        register(other, "secret2");
        Intent next = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        assertNotNull(next);
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        String token = join(other, "secret2", number);
        main = Robolectric.buildActivity(Main.class, next).setup();
        settle();
        return new String[]{number, token, UserInfo.getInstance().getUserId()};
    }

    /** Starts the core service from the app's own intent and waits for its connection. */
    private void startCoreService() throws InterruptedException {
        service = Robolectric.buildService(CoreService.class, MGApp.getInstance().getCoreServiceIntent())
                .create().startCommand(0, 1);
        for (int i = 0; i < 100 && !connected(service.get()); i++) {
            Thread.sleep(50);
        }
        assertTrue(connected(service.get()));
    }

    /** Runs the main looper until the user's store holds the group's message, or 5 s pass. */
    private static String awaitStored(String number, String userId) throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            try (Cursor c = app.getContentResolver().query(MessageManager.buildGroupUri(number),
                    new String[]{"content"}, "userId=?", new String[]{userId}, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void postAsOther(String number, String token, String content) throws Exception {
        call("POST", "/business/message/add", "application/json", "{\"message\":{\"groupId\":\"" + number
                + "\",\"type\":\"1035\",\"content\":\"" + content + "\"}}", token);
    }

    @Test
    public void messageOfAnotherMemberArrivesAsPushAndIsNotified() throws Exception {
        String[] s = signInSharingAGroup("13800000081", "13800000082");
        // The user leaves the app; the core service keeps the push line.
        main.pause().stop();
        startCoreService();

        postAsOther(s[0], s[1], "Bring your shoes");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Bring your shoes"));
        assertEquals("Bring your shoes", awaitStored(s[0], s[2]));
    }

    /**
     * The sign-in starts the app's push line (its job service, which starts the core service), so a
     * message another member posts while the user is away is notified, and its notification opens it.
     */
    @Test
    public void signInStartsThePushLineAndTheNotificationOpensTheMessage() throws Exception {
        String[] s = signInSharingAGroup("13800000085", "13800000086");
        Intent job = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            job = i.getComponent() != null && MGJobServer.class.getName().equals(i.getComponent().getClassName()) ? i : job;
        }
        assertNotNull(job);
        Robolectric.buildService(MGJobServer.class, job).create().startCommand(0, 1);
        Intent core = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CoreService.class.getName(), core.getComponent().getClassName());
        service = Robolectric.buildService(CoreService.class, core).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !connected(service.get()); i++) {
            Thread.sleep(50);
        }
        main.pause().stop();

        postAsOther(s[0], s[1], "Fire drill on Friday");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.getStore().list("messages").get(0).get("id").getAsString(), opened.getStringExtra("msg_id"));
    }

    @Test
    public void pushWhileTheAppIsInFrontIsStoredWithoutNotice() throws Exception {
        String[] s = signInSharingAGroup("13800000083", "13800000084");
        startCoreService();

        postAsOther(s[0], s[1], "Lunch at noon");

        assertEquals("Lunch at noon", awaitStored(s[0], s[2]));
        settle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
