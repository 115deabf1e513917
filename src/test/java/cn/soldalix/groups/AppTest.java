package cn.soldalix.groups;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.MessageSender;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.ServerConfigManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.DbHelper;
import cn.soldalix.groups.logic.content.MsgCacheDatabaseHelper;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.CategoryGridView;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.utils.ChatEntryRouter;
import stubserver.StubServer;

/**
 * Base of the job tests: the app (MGApp) runs against the server replacement, started on a free
 * port of this machine, as the debug domain setting of the login page points it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.ContentService.class)
public abstract class AppTest {

    /**
     * The host's content service: as on Android, a change told on a uri also reaches the observers
     * registered on the uris below it (Robolectric's tells only that uri's and its ancestors').
     */
    @Implements(ContentResolver.class)
    public static class ContentService extends ShadowContentResolver {
        @Implementation
        @Override
        protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
            super.notifyChange(uri, observer, flags);
            for (Object e : (List<?>) ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers")) {
                Uri watched = ReflectionHelpers.getField(e, "uri");
                ContentObserver o = ReflectionHelpers.getField(e, "observer");
                if (o != observer && String.valueOf(watched.getAuthority()).equals(uri.getAuthority())
                        && String.valueOf(watched.getPath()).startsWith(uri.getPath() + "/")) {
                    o.dispatchChange(false, uri);
                }
            }
        }
    }
    protected StubServer server;
    /** Debian's MQTT broker, when a test starts one (startBroker); the test stops it. */
    protected Process broker;
    /** One port for the whole run: the app's services, built once a process, keep their base URL. */
    private static int port;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(port, dataFolder(), null);
        port = server.getPort();
        // The session of an earlier test (kept by the process) would point the app at its server.
        UserInfo.getInstance().setBusinessServerUriBase(null);
        ApiUrls.setBaseUrl(server.getUrl());
        ApiUrls.authBaseUrl = server.getUrl() + "/auth/";
        ApiUrls.openApiBaseUrl = server.getUrl() + "/openapi/";
    }

    /** The folder the server replacement keeps its data in (store.json, files/), or null: in memory. */
    protected File dataFolder() throws Exception {
        return null;
    }

    /** A fresh copy of a data folder (a school's, as its back office keeps it), so a run leaves the folder as it was. */
    protected static File copyData(File folder, File copy) throws Exception {
        Path from = folder.toPath();
        Path to = copy.toPath();
        if (Files.exists(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target);
            }
        }
        return copy;
    }

    /**
     * Starts Debian's MQTT broker on a free port of this machine, and the server again on DATA
     * (null: an empty store) with that address, which it hands to the app at login as the channel
     * server.
     */
    protected void startBroker(File data) throws Exception {
        int brokerPort;
        try (ServerSocket s = new ServerSocket(0)) {
            brokerPort = s.getLocalPort();
        }
        // Debian installs it in /usr/sbin, which a user's PATH may lack.
        String mosquitto = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        broker = new ProcessBuilder(mosquitto, "-p", String.valueOf(brokerPort))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", brokerPort)) {
                break;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        int port = server.getPort();
        server.stop();
        server = StubServer.start(port, data, "tcp://127.0.0.1:" + brokerPort);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // One process holds one provider; each test starts a new one, so the database helpers
        // that the process keeps are dropped with it, and so are the signed-in user, the
        // notifier (bound to this test's application) and the managers bound to this test's
        // server (and the app router, bound to this test's page).
        ServerConfigManager.getInstance().setFileServerUriBase(null);
        // Each test's server numbers its files from 1 again on the same port, so pictures the
        // image cache keeps by address are dropped too.
        com.bumptech.glide.Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
        for (Class<?> c : new Class<?>[]{DbHelper.class, MsgCacheDatabaseHelper.class,
                MessageManager.class, MessageSender.class, UserInfo.class, ChatEntryRouter.class,
                cn.soldalix.groups.logic.NotificationHelper.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The group that the main page opened (GroupSession) is kept by the process too.
        Class<?> session = Class.forName("cn.soldalix.groups.logic.transport.data.GroupSession$GroupSessionImpl");
        Field open = session.getDeclaredField("sInstance");
        open.setAccessible(true);
        for (Field f : session.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            f.set(open.get(null), f.getType() == boolean.class ? (Object) false : null);
        }
        // The apps used lately in a group (kept by the process, by group id) are no later test's.
        cn.soldalix.architecture.comm.ContentHistoryCache.getInstance().clearAll();
        // The local broadcasts of a test's pages (kept by the process) reach no later test's.
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // The shared managers keep the server address of the sign-in that built them.
        for (String name : new String[]{"FileManager", "FaqManager", "DormitoryManager", "CommonFuncManager",
                "SysMessageManager", "GroupManager", "MessageManager", "VideoMeetingManager", "PainterManager"}) {
            Class<?> c;
            try {
                c = Class.forName("cn.soldalix.groups.logic." + name);
            } catch (ClassNotFoundException notInTheBuild) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Posts a form to the server replacement, as another device of the same school would. */
    protected void post(String path, String form) throws Exception {
        send(path, "application/x-www-form-urlencoded", form, null);
    }

    /** Posts JSON as the signed-in user (the token the app got at sign-in). */
    protected void postAsUser(String path, String json) throws Exception {
        send(path, "application/json", json, UserInfo.getInstance().getToken());
    }

    private void send(String path, String type, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        if (token != null) {
            c.setRequestProperty("tokenId", token);
        }
        String form = body;
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException(path + " -> " + c.getResponseCode());
        }
    }

    /** A request of another member's device, with that member's token (or none); returns the JSON reply. */
    protected JsonObject call(String method, String path, String type, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("tokenId", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Signs the member in on their own phone and joins the group (by number); returns their token. */
    protected String join(String mobile, String password, String number) throws Exception {
        String token = call("POST", "/base/aas/auth.json", "application/x-www-form-urlencoded",
                "accountName=" + mobile + "&password=" + password, null)
                .getAsJsonObject("userData").get("tokenId").getAsString();
        call("POST", "/base/group/join.json", "application/json",
                "{\"relations\":[{\"groupId\":\"" + number + "\"}]}", token);
        return token;
    }

    /** Registers and signs in, with a new class group (type 1) of the user's; returns the group as the server keeps it. */
    protected JsonObject signInWithClassGroup(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        GroupInfo info = new GroupInfo();
        info.setName("Class One");
        info.setType("1");
        GroupManager.getInstance(RuntimeEnvironment.getApplication())
                .addGroup(info, UserInfo.getInstance().getUserId(), null);
        settle();
        return server.getStore().list("groups").get(0);
    }

    /** Registers an account with the code the server "sent" by SMS. */
    protected void register(String mobile, String password) throws Exception {
        post("/base/aas/verifycode/send.json", "mobile=" + mobile + "&type=register");
        post("/base/aas/register.json", "mobile=" + mobile + "&password=" + password
                + "&verifyCode=" + server.lastSmsCode(mobile));
    }

    /** Confirms the dialog on top, if one shows (the login page asks on a rooted host). */
    protected static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        View ok = d != null && d.isShowing() ? d.findViewById(R.id.positive) : null;
        if (ok != null) {
            ok.performClick();
        }
    }

    /** Runs the main looper until the activity starts another one, or 10 s pass. */
    protected static Intent awaitNextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Runs the main looper for about a second while replies arrive. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** True when a text view under root shows the text. */
    protected static boolean showsText(View root, String text) {
        if (root instanceof android.widget.TextView) {
            return text.contentEquals(((android.widget.TextView) root).getText());
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (showsText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Taps the shown text under root as a user would: the first clickable view holding it is
     * clicked, or the row of a list (a grid's cell) it stands in.
     */
    protected static void tapText(View root, String text) {
        View v = shownText(root, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** The text view under root that is shown (it and its parents visible) with the text, or null. */
    protected static View shownText(View root, String text) {
        return shown(root, 0, text);
    }

    /** The shown view under root with the id (a page may hold a hidden one of the same id), or null. */
    protected static View shownView(View root, int id) {
        return shown(root, id, null);
    }

    private static View shown(View v, int id, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (text == null ? v.getId() == id
                : v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The action button (by id) of the first card on the home page's list that has one, after the
     * pages the home page started itself are passed over.
     */
    protected static View cardButton(Activity home, int id) {
        ListView cards = find(home.getWindow().getDecorView(), MGSwipeRefreshListView.class).getRefreshableView();
        View button = null;
        for (int i = 0; i < cards.getAdapter().getCount() && button == null; i++) {
            button = cards.getAdapter().getView(i, null, cards).findViewById(id);
        }
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the pages the home page started itself
        }
        return button;
    }

    /** The first view of the type under v. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets a list's refresh run its frames while replies arrive. */
    protected static void run() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Clicks the row and hands back the text as what the picker it opens returns. */
    protected static void pick(Activity page, int row, String text) {
        page.findViewById(row).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", text));
    }

    /**
     * Clicks the row and picks the city in the region pages it opens (the provinces, then the
     * province's cities, served from the province and city records kept here), as a user taps.
     */
    protected void pickRegion(Activity page, int row, String province, String city) throws InterruptedException {
        server.getStore().put("regions", "1", JsonParser.parseString("{\"id\":1,\"name\":\"" + province
                + "\",\"type\":\"1\"}").getAsJsonObject());
        server.getStore().put("regions", "2", JsonParser.parseString("{\"id\":2,\"name\":\"" + city
                + "\",\"type\":\"2\",\"parentId\":\"1\"}").getAsJsonObject());
        page.findViewById(row).performClick();
        ShadowActivity.IntentForResult toProvinces = shadowOf(page).getNextStartedActivityForResult();
        Activity provinces = Robolectric.buildActivity(NormalActivity.class, toProvinces.intent).setup().get();
        settle();
        tapText(layOut(find(provinces.getWindow().getDecorView(), ListView.class)), province);
        Intent toCities = shadowOf(provinces).getNextStartedActivityForResult().intent;
        Activity cities = Robolectric.buildActivity(NormalActivity.class, toCities).setup().get();
        settle();
        tapText(layOut(find(cities.getWindow().getDecorView(), ListView.class)), city);
        shadowOf(provinces).receiveResult(toCities, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // The page's request is called back by its code: the cities' intent, equal to it but for
        // its extras, took its place in the host's table of requests.
        shadowOf(page).callOnActivityResult(toProvinces.requestCode, Activity.RESULT_OK, shadowOf(provinces).getResultIntent());
    }

    /**
     * Clicks the row, opens the category page it starts, taps the category at the position of
     * its grid and hands the page's result back.
     */
    protected static void pickCategory(Activity page, int row, int position) throws InterruptedException {
        page.findViewById(row).performClick();
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).getNextStartedActivity();
        Activity categories = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        CategoryGridView grid = find(categories.findViewById(R.id.category_container), CategoryGridView.class);
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
    }

    /** True when a card of the message list under root shows the text within about 4 s. */
    protected static boolean cardsShow(View root, String text) throws InterruptedException {
        return cardShowing(root, text) >= 0;
    }

    /** Taps the card of the page's message list that shows the text and returns the screen it starts. */
    protected static Intent tapCard(Activity page, String text) throws InterruptedException {
        View root = page.getWindow().getDecorView();
        int i = cardShowing(root, text);
        if (i < 0) {
            throw new AssertionError("no card shows " + text);
        }
        ListView list = find(root, MGSwipeRefreshListView.class).getRefreshableView();
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        Intent next = awaitNextStarted(page);
        assertNotNull(text, next);
        return next;
    }

    /** The position of the list's card that shows the text, running frames while the list loads; -1 if none. */
    private static int cardShowing(View root, String text) throws InterruptedException {
        ListView list = find(root, MGSwipeRefreshListView.class).getRefreshableView();
        for (int tries = 0; tries < 25; tries++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View card = list.getAdapter().getView(i, null, list);
                if (card != null && showsText(card, text)) {
                    return i;
                }
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return -1;
    }

    /** Taps the row and picks the date in the page's date picker. */
    protected static void pickTime(Activity page, int row, Date date) {
        DateHourPicker picker = page.findViewById(R.id.date_picker);
        page.findViewById(row).performClick();
        picker.setDate(date);
        picker.findViewById(R.id.ok).performClick();
    }

    /** The value of the object's own field of that name, private or not. */
    protected static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The row at the index of the page's recycle_view, laid out 480 x 1600. */
    protected static View recyclerRow(Activity a, int index) {
        RecyclerView rv = a.findViewById(R.id.recycle_view);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        return rv.getChildAt(index);
    }

    /** The page's list, laid out 1080 x 4000 so that its rows show. */
    /** The texts of the messages that the search page lists, each followed by "|". */
    protected static String searchResults(Activity search) {
        ListView results = ((MGSwipeRefreshListView) search.findViewById(R.id.refresh_list_view)).getRefreshableView();
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            Object m = results.getAdapter().getItem(i);
            if (m instanceof GroupMessage) listed.append(((GroupMessage) m).getContent()).append('|');
        }
        return listed.toString();
    }

    protected static ListView layOutList(Activity page) {
        return layOut(page.findViewById(R.id.list));
    }

    private static ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }
}
