/*
 * Exercises the freshmen-welcome pages through the fake server store: choosing a bed (type 1356),
 * reserving articles and having them scanned (1357), the teacher's traffic report (1355) and the
 * home-page card of a bed choice. put seeds store rows and message builds a card's message JSON.
 * open builds each fragment's intent as a NormalActivity and settles it. Steps that end a page
 * loop settle at most five times until the page finishes, so a reply chain can take more than one
 * round. The asserts then read the rows the pages wrote back to the store.
 */
package cn.soldalix.architecture.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.AppTest;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.scanner.ScanCallback2;
import cn.soldalix.groups.ui.AppStartTest;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.Utility;

/** Freshmen pick a dormitory bed and reserve articles; a verifying teacher scans them. */
public class FreshmenWelcomeTest extends AppTest {

    /**
     * Registers and signs in a new user, checks that sign-in started a screen, and returns the
     * user's id.
     */
    private String signIn(String mobile) throws Exception {
        register(mobile, "secret1");
        assertNotNull(awaitNextStarted(AppStartTest.signIn(mobile, "secret1")));
        return UserInfo.getInstance().getUserId();
    }

    /**
     * pairs alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key. "id" is always set and used as the store key, and a pair named "id" would
     * overwrite the property but not the key.
     */
    private void put(String table, String id, String... pairs) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        server.getStore().put(table, id, o);
    }

    /** Publication 5001: floor "Floor 1", room "Room 101" with a free bed 1 and bed 2 taken. */
    private void dormitory() {
        // The rows are linked by id: floor to publication 5001, room to that floor and
        // publication, beds to room 5201. The userId on bed 5302 marks it as taken.
        put("dormFloors", "5101", "publishId", "5001", "name", "Floor 1");
        put("dormRooms", "5201", "publishId", "5001", "floorId", "5101", "dormName", "Room 101");
        put("dormBeds", "5301", "dormId", "5201", "bedNo", "1", "price", "800");
        put("dormBeds", "5302", "dormId", "5201", "bedNo", "2", "price", "800", "userId", "999", "userName", "Lee");
    }

    private static String message(String type, String categoryId, String msgId) {
        GroupMessage m = new GroupMessage();
        m.setType(type);
        m.setCategoryId(categoryId);
        m.setMsgId(msgId);
        m.setTitle("Welcome " + type);
        // Group number 77 matches the class that openBeds records locally.
        m.setGroupNumber("77");
        // The message is passed to the pages as a JSON string, the form the fragment intents take.
        return Utility.toJsonString(m);
    }

    private static Activity open(Intent intent) throws InterruptedException {
        Activity a = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
        settle();
        return a;
    }

    /** From the building to the floor to the room's beds, as a 1356 card of class 77 opens them. */
    private Activity openBeds() throws Exception {
        GroupSession.updateGroup(null, "77", null, "Class 77", null, "2", null, null, false);
        // Opens publication 5001's building page, for message 6001.
        Activity building = open(StudentDormitoryBuildingDetailFragment.newIntent(RuntimeEnvironment.getApplication(),
                "5001", "6001"));
        assertTrue(showsText(recyclerRow(building, 0), "Floor 1"));
        // Each tap starts the next page for a result; its intent is taken from the shadow and
        // opened, going from building to floor to the room's beds.
        recyclerRow(building, 0).performClick();
        Activity floor = open(shadowOf(building).getNextStartedActivityForResult().intent);
        // A floor row shows the floor name and room name joined with no separator.
        assertTrue(showsText(recyclerRow(floor, 0), "Floor 1Room 101"));
        recyclerRow(floor, 0).performClick();
        return open(shadowOf(floor).getNextStartedActivityForResult().intent);
    }

    @Test
    public void aFreshmanTakesAFreeBedByBuildingAndFloor() throws Exception {
        String me = signIn("13800000401");
        dormitory();

        Activity beds = openBeds();
        // The first row is the free bed 5301; tapping it opens a confirmation dialog whose
        // positive button claims it.
        recyclerRow(beds, 0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive).performClick();
        for (int i = 0; i < 5 && !beds.isFinishing(); i++) {
            settle();
        }

        assertTrue(beds.isFinishing());
        // The claim is written to the store: bed 5301 now carries this user's id.
        assertEquals(me, server.getStore().get("dormBeds", "5301").get("userId").getAsString());

        // The freshman's bed, as the selection's confirmation shows it, is confirmed.
        Activity mine = open(StudentDormConfirmFragment.createIntent(RuntimeEnvironment.getApplication(),
                message("1356", "5001", "6001")));
        // The confirm page for the same publication shows floor, room and bed number together.
        assertTrue(showsText(mine.getWindow().getDecorView(), "Floor 1Room 101 " + mine.getString(R.string.bed_no_fmt, "1")));
        mine.findViewById(R.id.confirm_btn).performClick();
        for (int i = 0; i < 5 && !mine.isFinishing(); i++) {
            settle();
        }
        assertTrue(mine.isFinishing());
        // Confirming sets the bed's confirmStatus to "1".
        assertEquals("1", server.getStore().get("dormBeds", "5301").get("confirmStatus").getAsString());
    }

    @Test
    public void aTakenBedIsNotOffered() throws Exception {
        signIn("13800000402");
        dormitory();

        Activity beds = openBeds();
        // The second row is bed 5302, already held by another user; tapping it only toasts.
        recyclerRow(beds, 1).performClick();
        settle();

        assertEquals(beds.getString(R.string.student_dormitory_un_enable), ShadowToast.getTextOfLatestToast());
        assertFalse(beds.isFinishing());
        // The taken bed keeps its holder.
        assertEquals("999", server.getStore().get("dormBeds", "5302").get("userId").getAsString());
    }

    @Test
    public void reservedArticlesAreHandedOutWhenTheTeacherScansTheFreshman() throws Exception {
        String me = signIn("13800000403");
        // Two articles belong to publication 5002; the first row is expected to be the first
        // article.
        put("welcomeArticles", "5401", "publishId", "5002", "name", "Quilt", "price", "120");
        put("welcomeArticles", "5402", "publishId", "5002", "name", "Basin", "price", "15");
        // One 1357 message serves both the freshman's reserve page and the teacher's scan page.
        String msg = message("1357", "5002", "6002");

        Activity reserve = open(StudentSelectArticlesReserveFragment.newIntent(RuntimeEnvironment.getApplication(), msg));
        assertTrue(showsText(recyclerRow(reserve, 0), "Quilt"));
        // Tapping the row selects the article, and the title button sends the reservation.
        recyclerRow(reserve, 0).performClick();
        reserve.findViewById(R.id.title_right_btn).performClick();
        for (int i = 0; i < 5 && !reserve.isFinishing(); i++) {
            settle();
        }
        assertTrue(reserve.isFinishing());
        JsonObject order = server.getStore().list("articleOrders").get(0);
        assertEquals("5401", order.get("articleId").getAsString());
        // A new reservation is stored with status "1".
        assertEquals("1", order.get("status").getAsString());
        Activity again = open(StudentSelectArticlesReserveFragment.newIntent(RuntimeEnvironment.getApplication(), msg));
        // Reopening the page marks the reserved article as checked.
        assertTrue(showsText(recyclerRow(again, 0), again.getString(R.string.checked)));

        // The verifying teacher's scan page of the publication opens the scanner.
        Activity scanPage = open(ArticlesReserveScanCodeFragment.newIntent(RuntimeEnvironment.getApplication(), msg));
        assertTrue(showsText(scanPage.getWindow().getDecorView(), scanPage.getString(R.string.articles_reserve_title)));
        scanPage.findViewById(R.id.scan_btn).performClick();
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity scanner = open(shadowOf(scanPage).getNextStartedActivity());
        ((ScanCallback2) ((FragmentActivity) scanner).getSupportFragmentManager().getFragments().get(0))
                .onScanResult("{\"type\":\"1357\",\"publishId\":\"5002\",\"studentId\":\"" + me
                        + "\",\"teacherId\":\"" + me + "\"}", null);
        // The scanner then starts a confirm page, which is opened from the intent it started.
        Activity confirm = open(awaitNextStarted(scanner));
        confirm.findViewById(R.id.confirm_btn).performClick();
        for (int i = 0; i < 5 && !confirm.isFinishing(); i++) {
            settle();
        }

        assertTrue(confirm.isFinishing());
        // Confirming the handout moves the order's status from "1" to "2".
        assertEquals("2", server.getStore().list("articleOrders").get(0).get("status").getAsString());
    }

    @Test
    public void theTeachersTrafficReportShowsItsTwoTables() throws Exception {
        signIn("13800000404");

        // A 1355 message with no category and message id 6003.
        Activity report = open(TrafficTeacherReportFragment.newIntent(RuntimeEnvironment.getApplication(),
                message("1355", null, "6003")));

        // The statistics tab shows first; the station detail is the second tab and page.
        assertTrue(showsText(report.getWindow().getDecorView(), report.getString(R.string.report_traffic_statistics)));
        RecyclerView tabs = report.findViewById(R.id.switch_list);
        // Both the tab list and the pager hold exactly two entries.
        assertEquals(2, tabs.getAdapter().getItemCount());
        ViewPager pages = report.findViewById(R.id.vp);
        assertEquals(2, pages.getAdapter().getCount());
    }

    /** A bed choice (1356) the school posted to the class: its card's button opens its publication's floors. */
    @Test
    public void theBedChoiceCardOpensItsPublication() throws Exception {
        Activity home = bedChoiceCard("13800000405", false);
        cardButton(home, R.id.key_action_one).performClick();
        Intent opened = awaitNextStarted(home);
        // The card's button passes the message's categoryId as "publish_id" and its id as
        // "msg_id".
        assertEquals("5001", opened.getStringExtra("publish_id"));
        assertEquals("6004", opened.getStringExtra("msg_id"));
    }

    /** Once the freshman holds a bed of the publication, her card offers its details instead. */
    @Test
    public void theBedChoiceCardOffersDetailsOnceABedIsTaken() throws Exception {
        Activity home = bedChoiceCard("13800000406", true);
        // With a bed held, the same button shows the detail label.
        assertEquals(home.getString(R.string.action_message_detail),
                ((TextView) cardButton(home, R.id.key_action_one)).getText().toString());
    }

    /**
     * Signs in, seeds a 1356 message for a newly created class and returns the home page built
     * from the sign-in intent. When bedTaken is true it first gives the user a third bed in room
     * 5201 of publication 5001.
     */
    private Activity bedChoiceCard(String mobile, boolean bedTaken) throws Exception {
        register(mobile, "secret1");
        Intent main = awaitNextStarted(AppStartTest.signIn(mobile, "secret1"));
        if (bedTaken) {
            dormitory();
            // This bed has no price, unlike the seeded ones.
            put("dormBeds", "5303", "dormId", "5201", "bedNo", "3", "userId", UserInfo.getInstance().getUserId());
        }
        postAsUser("/base/group/add.json", "{\"groups\":[{\"name\":\"Class 77\"}]}");
        JsonObject group = server.getStore().list("groups").get(0);
        if (bedTaken) {
            // a freshman (a student member) of the class, holding a bed of publication 5001
            JsonObject me = server.getStore().list("relations").get(0);
            me.addProperty("userType", "4");
            server.getStore().put("relations", me.get("id").getAsString(), me);
        }
        JsonObject m = new JsonObject();
        // The id is numeric here, yet the card hands it on as the string "6004".
        m.addProperty("id", 6004);
        m.addProperty("groupId", group.get("id").getAsString());
        m.addProperty("groupNumbers", group.get("number").getAsString());
        m.addProperty("type", "1356");
        m.addProperty("title", "Choose your bed");
        // categoryId links the message to the dormitory publication 5001 seeded above.
        m.addProperty("categoryId", "5001");
        m.addProperty("msgJson", "{\"endTime\": \"2099-09-01 00:00:00\"}");
        m.addProperty("status", "1");
        m.addProperty("createTime", System.currentTimeMillis());
        m.addProperty("ts", 1);
        server.getStore().put("messages", "6004", m);

        // Built from the intent the sign-in started, so the home page loads as it would after a
        // real sign-in.
        Activity home = Robolectric.buildActivity(Main.class, main).setup().get();
        run();
        return home;
    }
}
