package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

/** The main page after sign-in: the groups on the left and the chosen group's message cards. */
public class MainPageTest extends AppTest {

    /** Taps the title's menu button; the drawer slides open as frames are drawn. */
    private static void openMenu(Activity page) {
        shownView(page.getWindow().getDecorView(), R.id.title_left_img_btn).performClick();
        drawFrames(page);
    }

    /** Draws the page's frames for a second, as the drawer slides. */
    private static void drawFrames(Activity page) {
        View root = page.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            root.draw(frame);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** True while a dialog (the loading one) covers the page. */
    private static boolean dialogShows() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void mainListsGroupsAndSwitchesToAnotherGroupsCards() throws Exception {
        register("13800000002", "secret2");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000002", "secret2"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class Two\"}]}");
        for (JsonObject g : server.getStore().list("groups")) {
            postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + g.get("id").getAsString()
                    + "\",\"type\":\"1035\",\"content\":\"Hello from " + g.get("name").getAsString() + "\"}}");
            postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\""
                    + g.get("id").getAsString() + "\",\"type\":\"1006\",\"name\":\"Notice\"}]}");
        }

        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        View root = page.getWindow().getDecorView();
        ExpandableListView groups = find(root, ExpandableListView.class);
        assertTrue(showsText(groups, "Class One"));
        assertTrue(showsText(groups, "Class Two"));
        // The cards are laid out on the page, with no loading dialog left over them.
        View cards = find(root, MGSwipeRefreshListView.class);
        assertTrue(showsText(cards, "Hello from Class One"));
        assertFalse(dialogShows());

        openMenu(page);
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (showsText(groups.getChildAt(i), "Class Two")) {
                groups.performItemClick(groups.getChildAt(i), groups.getFirstVisiblePosition() + i, 0);
            }
        }
        run();
        // The group table changes (as when a group's reply is saved), so the menu loads again.
        page.getContentResolver().notifyChange(ContentUris2.GroupUris.CONTENT_URI, null);
        run();
        drawFrames(page);

        // The menu closes on the group tapped, which stays shown once the menu has loaded again.
        assertFalse(((DrawerLayout) page.findViewById(R.id.drawer_layout)).isDrawerOpen(page.findViewById(R.id.left_menu)));
        assertTrue(showsText(cards, "Hello from Class Two"));
        assertFalse(showsText(cards, "Hello from Class One"));
        // Its publish menu lists the notice app once, though both groups hold it.
        page.findViewById(R.id.new_msg).performClick();
        run();
        ArrayList<View> notices = new ArrayList<View>();
        root.findViewsWithText(notices, "Notice", View.FIND_VIEWS_WITH_TEXT);
        int shown = 0;
        for (View v : notices) {
            if (v.isShown()) shown++;
        }
        assertEquals(1, shown);
    }

    @Test
    public void openGroupTappedAgainShowsADictationSharedIntoItFromACourse() throws Exception {
        register("13800000007", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000007", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        // A dictation of a course's chapter library.
        JsonObject dictation = new JsonObject();
        dictation.addProperty("type", "1208");
        dictation.addProperty("content", "Spring words");
        server.getStore().put("messages", "9", dictation);
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        // Shared from the course's library to the class, as its library page sends it: the app keeps no copy.
        postAsUser("/business/resource/publish.json", "{\"shareInfo\":{\"messageId\":9,\"chapterId\":1,\"groupNumber\":\""
                + server.getStore().list("groups").get(0).get("number").getAsString() + "\"}}");
        View cards = find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class);
        assertFalse(showsText(cards, "Spring words"));

        openMenu(page);
        ExpandableListView groups = find(page.getWindow().getDecorView(), ExpandableListView.class);
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (showsText(groups.getChildAt(i), "Class One")) {
                groups.performItemClick(groups.getChildAt(i), groups.getFirstVisiblePosition() + i, 0);
            }
        }
        assertTrue(cardsShow(cards, "Spring words"));
    }

    @Test
    public void courseGroupTappedInTheMenuShowsItsCards() throws Exception {
        register("13800000008", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000008", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Chinese Dictation\",\"type\":\"23\"}]}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + server.getStore().list("groups").get(1)
                .get("id").getAsString() + "\",\"type\":\"1035\",\"content\":\"Spring words\"}}");
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        openMenu(page);
        tapText(find(page.getWindow().getDecorView(), ExpandableListView.class), "Chinese Dictation");
        assertTrue(cardsShow(find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class), "Spring words"));
    }

    /**
     * Registers and signs in, then makes the class "Class 3A" on the form that the menu's add-group
     * row opens; returns the main page that the form starts.
     */
    private Intent classMadeFromTheMenu(String mobile) throws Exception {
        register(mobile, "secret1");
        Activity page = Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn(mobile, "secret1")))
                .setup().visible().get();
        run();
        openMenu(page);
        tapText(page.getWindow().getDecorView(), page.getString(R.string.main_left_menu_act_add_group));
        Activity form = Robolectric.buildActivity(NormalActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.name_item).findViewById(R.id.value)).setText("Class 3A");
        form.findViewById(R.id.title_right_img_btn).performClick();
        return awaitNextStarted(form);
    }

    @Test
    public void classIsMadeFromTheMenusAddGroupRow() throws Exception {
        Intent main = classMadeFromTheMenu("13800000003");

        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        JsonObject group = server.getStore().list("groups").get(0);
        assertEquals("Class 3A", group.get("name").getAsString());
        // A class, as the app's pages read one, managed by its maker.
        assertEquals("2", group.get("type").getAsString());
        assertEquals("1", server.getStore().list("relations").get(0).get("userType").getAsString());
    }

    @Test
    public void menusSettingsRowOpensTheSettings() throws Exception {
        register("13800000004", "secret1");
        Activity page = Robolectric.buildActivity(Main.class, awaitNextStarted(AppStartTest.signIn("13800000004", "secret1")))
                .setup().visible().get();
        run();
        openMenu(page);
        shownView(page.getWindow().getDecorView(), R.id.setting_item).performClick();

        assertEquals(Settings.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main page of a class made from the menu, with the notice app set for it as the back office does. */
    private Activity classWithNoticeApp(String mobile) throws Exception {
        Intent main = classMadeFromTheMenu(mobile);
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\""
                + server.getStore().list("groups").get(0).get("id").getAsString() + "\",\"type\":\"1006\",\"name\":\"Notice\"}]}");
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        return page;
    }

    @Test
    public void appsTabListsTheClassApps() throws Exception {
        Activity page = classWithNoticeApp("13800000005");
        View root = page.getWindow().getDecorView();
        assertNull(shownText(root, "Notice"));
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\""
                + server.getStore().list("groups").get(0).get("id").getAsString()
                + "\",\"type\":\"1006\",\"title\":\"Sports day\",\"content\":\"Bring water.\"}}");

        // The tabs: newest, apps, members, notifications.
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).select();
        run();

        assertNotNull(shownText(root, "Notice"));
        // The app's row shows its latest message.
        assertNotNull(shownText(root, "Sports day"));
    }

    @Test
    public void appsTabAppListsOnlyItsOwnMessages() throws Exception {
        Activity page = classWithNoticeApp("13800000009");
        String group = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group
                + "\",\"type\":\"1006\",\"title\":\"Sports day\",\"content\":\"Bring water.\"}}");
        postAsUser("/business/message/add", "{\"message\":{\"groupId\":\"" + group
                + "\",\"type\":\"1035\",\"content\":\"Hello class\"}}");
        ((TabLayout) page.findViewById(R.id.tab_layout)).getTabAt(1).select();
        run();
        tapText(page.getWindow().getDecorView(), "Notice");

        // The app's list (a search of its type) shows the notice, not the class's other messages.
        View root = Robolectric.buildActivity(SearchMessage.class, awaitNextStarted(page)).setup().get().getWindow().getDecorView();
        assertTrue(cardsShow(root, "Sports day"));
        assertFalse(cardsShow(root, "Hello class"));
        // Nothing more to load: the list's footer shows no "Load more".
        assertNull(shownText(root, page.getString(R.string.load_more)));
    }

    @Test
    public void appsTabTappedAgainShowsTheGridUnderTheAppsUsedLately() throws Exception {
        Activity page = classWithNoticeApp("13800000007");
        View root = page.getWindow().getDecorView();
        page.findViewById(R.id.new_msg).performClick();
        run();
        tapText(root, "Notice");
        run();

        // The apps tab shows the list; tapped again, the grid with the apps used lately on top.
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        run();
        tabs.getTabAt(1).select();
        run();

        assertNotNull(shownText(root, "Recently used"));
    }

    @Test
    public void appsGridLeftOpenShowsTheClassAppsOnceTheyArrive() throws Exception {
        Intent main = classMadeFromTheMenu("13800000008");
        String group = server.getStore().list("groups").get(0).get("id").getAsString();
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\"" + group + "\",\"type\":\"1006\",\"name\":\"Notice\"}]}");
        // The main page was left on the class's Apps tab in its grid (as a member signed out of it),
        // and this user's copy of the class's apps comes only with the group's reply.
        String number = server.getStore().list("groups").get(0).get("number").getAsString();
        AppPreferences.saveCardShowType(number, 2);
        AppPreferences.saveAppShowStyle(number, "1");
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();

        assertNotNull(shownText(page.getWindow().getDecorView(), "Notice"));
    }

    @Test
    public void newMessageButtonOpensTheNoticeAppOfTheFooter() throws Exception {
        Intent main = classMadeFromTheMenu("13800000006");
        postAsUser("/base/group/app/edit.json", "{\"appRelations\":[{\"groupId\":\""
                + server.getStore().list("groups").get(0).get("id").getAsString() + "\",\"type\":\"1006\",\"name\":\"Notice\"}]}");
        // A parent ("3"; a student is "4") publishes too.
        server.getStore().list("relations").get(0).addProperty("userType", "3");
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();

        View newMessage = page.findViewById(R.id.new_msg);
        assertTrue(newMessage.isShown());
        newMessage.performClick();
        run();
        tapText(page.getWindow().getDecorView(), "Notice");

        Intent publish = shadowOf(page).getNextStartedActivity();
        assertEquals(PublishMessage.class.getName(), publish.getComponent().getClassName());
        assertEquals("1006", publish.getStringExtra("message_type"));
        // The page publishes to the group the menu picked, by its server id (a praise's student
        // picker and the template list ask by it).
        assertEquals(server.getStore().list("groups").get(0).get("id").getAsString(), publish.getStringExtra("group_id"));
    }

    /** An evaluation's card shows its medal and the student its text mentions, as the evaluation page sends them. */
    @Test
    public void evaluationCardShowsItsMedalAndStudent() throws Exception {
        register("13800000009", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000009", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject message = new JsonObject();
        message.addProperty("groupId", server.getStore().list("groups").get(0).get("id").getAsString());
        message.addProperty("type", "1005");
        message.addProperty("content", cn.soldalix.groups.ui.view.MentionUtil.buildMention("Tom", "7", true));
        message.addProperty("extensionType", "{\"id\":8,\"name\":\"Tidy\",\"datas\":[{\"id\":8,\"name\":\"Tidy\"}]}");
        JsonObject pair = new JsonObject();
        pair.add("message", message);
        postAsUser("/business/message/add", pair.toString());
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        View cards = find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class);
        assertTrue(showsText(cards, "Tidy"));
        assertTrue(showsText(cards, "@Tom "));
    }

    /** An evaluation's card with four of the group's medals shows three tiles; the third, masked, opens them under their medal group. */
    @Test
    public void evaluationCardsThirdTileOpensTheMedalsByGroup() throws Exception {
        register("13800000019", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000019", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        String number = group.get("number").getAsString();
        postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"Conduct\",\"type\":\"4\",\"groupId\":\"" + number + "\"}]}");
        String parent = server.getStore().list("categories").get(0).get("id").getAsString();
        for (String name : new String[]{"Tidy", "Kind", "Quick", "Neat"}) {
            postAsUser("/business/category/editCategory.json", "{\"categorys\":[{\"name\":\"" + name
                    + "\",\"type\":\"4\",\"value\":\"1\",\"groupId\":\"" + number + "\",\"parentId\":\"" + parent + "\"}]}");
        }
        // The medals as the evaluation page has them from the server, all four given.
        JsonObject medals = call("GET", "/business/category/getEvaluationCategroy.json?groupId=" + number, null, null,
                cn.soldalix.groups.logic.UserInfo.getInstance().getToken());
        JsonObject given = new JsonObject();
        given.add("datas", medals.getAsJsonArray("categorys").get(0).getAsJsonObject().get("childs"));
        JsonObject message = new JsonObject();
        message.addProperty("groupId", group.get("id").getAsString());
        message.addProperty("type", "1005");
        message.addProperty("extensionType", given.toString());
        JsonObject pair = new JsonObject();
        pair.add("message", message);
        postAsUser("/business/message/add", pair.toString());
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        android.view.ViewGroup tiles = find(page.getWindow().getDecorView(), MultipleEncourageView.class);
        assertEquals(3, tiles.getChildCount());
        tiles.getChildAt(2).performClick();

        Activity rewards = Robolectric.buildActivity(NormalActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        run();
        assertTrue(showsText(rewards.getWindow().getDecorView(), "Conduct"));
    }

    /** A contract's card shows its name and money, as the contract page sends them in its extension. */
    @Test
    public void contractCardShowsItsNameAndMoney() throws Exception {
        register("13800000010", "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn("13800000010", "secret1"));
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class One\"}]}");
        JsonObject message = new JsonObject();
        message.addProperty("groupId", server.getStore().list("groups").get(0).get("id").getAsString());
        message.addProperty("type", "1037");
        message.addProperty("content", "The school bus");
        message.addProperty("extensionType", "{\"name\":\"Bus service\",\"money\":1200,\"time\":\"2026-09-01\",\"endTime\":\"2027-01-31\"}");
        JsonObject pair = new JsonObject();
        pair.add("message", message);
        postAsUser("/business/message/add", pair.toString());
        Activity page = Robolectric.buildActivity(Main.class, main).setup().visible().get();
        run();
        View cards = find(page.getWindow().getDecorView(), MGSwipeRefreshListView.class);
        assertTrue(showsText(cards, "Contract name: Bus service\nAmount: 1200\nStart date: 2026-09-01\nEnd date: 2027-01-31"));
    }
}
